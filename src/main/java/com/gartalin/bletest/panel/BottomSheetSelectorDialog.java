/*
 * Bottom-sheet picker that shows the current value of one setting, lists every option, and sends
 * the chosen index to the device over Bluetooth before closing. The caller passes the option
 * labels, one image id per option, the selected index, and the pid, cmd and MAC that address the
 * command. These values are written to and read back from the instance state, so a recreated
 * dialog shows the same list. Picking the current entry just closes the sheet; picking another
 * sends a command through FirePlace and then closes it.
 */
package com.gartalin.bletest.panel;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.gartalin.bletest.R;
import com.inuker.bluetooth.library.BluetoothClient;

import java.util.ArrayList;
import java.util.List;

public class BottomSheetSelectorDialog extends BottomSheetDialogFragment {

    @Bind(R.id.result_text)
    TextView resultText;
    @Bind(R.id.result_iv)
    ImageView resultImg;
    @Bind(R.id.close_btn)
    ImageView closeBtn;
    @Bind(R.id.list_item_view)
    RecyclerView listItemView;
    SelectorAdapter selectorAdapter;
    /**
     * Labels and images share one index, so imgs needs an entry at selectedIndex.
     */
    private List<String> datas;
    private int[] imgs;
    /**
     * Must be a valid index into datas, because onViewCreated reads that entry straight away.
     */
    private int selectedIndex = 0;
    /**
     * pid and cmd become the high and low nibbles of the command's type byte in FirePlace; mac
     * names the target device.
     */
    int pid;
    int cmd;
    String mac;
    /**
     * A type of -1 hides the result image.
     */
    private int type;
    /**
     * A new client is made in onViewCreated, but FirePlace keeps whichever client it received
     * first.
     */
    BluetoothClient mClient;


    /**
     * Empty constructor used when the framework recreates the fragment. onCreate then restores the
     * fields from the saved state.
     */
    public BottomSheetSelectorDialog(){}

    /**
     * Values set here are lost when the system recreates the fragment through the empty
     * constructor, which is why onSaveInstanceState copies them out.
     */
    @SuppressLint("ValidFragment")
    public BottomSheetSelectorDialog(int[] imgs, List<String> datas, int state, int pid, int cmd, String mac, int type) {
        this.datas = datas;
        this.selectedIndex = state;
        this.pid = pid;
        this.cmd = cmd;
        this.mac = mac;
        this.type = type;
        this.imgs = imgs;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a recreated fragment has saved state; a fresh one keeps the constructor's values.
        if (savedInstanceState != null) {
            datas = savedInstanceState.getStringArrayList("datas");
            imgs = savedInstanceState.getIntArray("imgs");
            selectedIndex = savedInstanceState.getInt("selectedIndex");
            pid = savedInstanceState.getInt("pid");
            cmd = savedInstanceState.getInt("cmd");
            mac = savedInstanceState.getString("mac");
            type = savedInstanceState.getInt("type");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A copy is made because putStringArrayList needs an ArrayList, while datas is declared as
        // any List.
        outState.putStringArrayList("datas", new ArrayList<>(datas));
        outState.putIntArray("imgs", imgs);
        outState.putInt("selectedIndex", selectedIndex);
        outState.putInt("pid", pid);
        outState.putInt("cmd", cmd);
        outState.putString("mac", mac);
        outState.putInt("type", type);
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        dialog.setCanceledOnTouchOutside(false);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_bottom_selector, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the bound views so the fragment doesn't hold them after its view is gone.
        ButterKnife.unbind(this);

    }
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mClient = new BluetoothClient(getActivity());
        Log.e("xxxxxxxxxxxxxxxxxxxx", "onViewCreated: "+selectedIndex );
        // The "CYCLE" label gets a 100 by 100 pixel icon to the right of its text;
        // setCompoundDrawables draws nothing unless the bounds are set first.
        if (datas.get(selectedIndex).equals("CYCLE")){
            Drawable mark = ContextCompat.getDrawable(getContext(), R.mipmap.falme11);
            mark.setBounds(0, 0, 100, 100);
            resultText.setCompoundDrawables(null, null, mark, null);
        }
        resultText.setText(datas.get(selectedIndex));
        // The result image's background uses the same index as the label.
        resultImg.setBackgroundResource(imgs[selectedIndex]);
        if (type == -1) {
            resultImg.setVisibility(View.GONE);
        }
        listItemView.setLayoutManager(new WrapContentLinearLayoutManager(view.getContext()));
        selectorAdapter = new SelectorAdapter(datas, selectedIndex, new SelectorAdapter.OnItemClickListener() {
            @Override
            public void onClick(int index) {
                // Tapping the entry that is already selected closes the sheet without sending
                // anything.
                if (index == selectedIndex) {
                    dismiss();
                } else {
                    // Only the label changes here; selectedIndex keeps its passed-in value, since
                    // the sheet is dismissed right after.
                    resultText.setText(datas.get(index));
                    // cmd 2 goes through setHeater with pid as its index, giving type byte (pid <<
                    // 4) + 2; other commands use setPublicCommon, where pid 1 and cmd 5 give 0x15.
                    // In both cases the tapped index is the data byte.
                    if (cmd == 2){
                        FirePlace.getInstance(mClient).setHeater(mac,pid,index);
                    }else {
                        FirePlace.getInstance(mClient).setPublicCommon(mac,pid,cmd,index);
                    }
                    dismiss();
                }
            }
        });
        listItemView.setAdapter(selectorAdapter);
    }


    @OnClick(R.id.close_btn)
    public void onClick(View view) {
            switch (view.getId()) {
            case R.id.close_btn:
                dismiss();
                break;
            default:
                break;
        }
    }

}
