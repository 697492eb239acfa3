/*
 * A screen that lists nearby BLE devices and drives a ScanPresenter through the ScanContract.view
 * callbacks. onCreate binds the views, builds a DeviceAdapter around the presenter, and makes
 * pull-to-refresh start a new scan. onResume shows a one-time intro popup and starts scanning when
 * Bluetooth is on. The presenter then reports back through addListItem, clearList, scrollToTop and
 * the progress and dialog methods. These act on the adapter's shared device list or on this
 * screen's widgets.
 */
package com.gartalin.bletest.scan;

import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.gartalin.bletest.R;
import com.gartalin.bletest.base.BleDevice;
import com.gartalin.bletest.base.mvp.MvpActivity;
import com.gartalin.bletest.help.HelpActivity;
import com.gartalin.bletest.login.LoginProgressDialog;
import com.gartalin.bletest.welcome.WelcomeActivity;

public class ScanActivity extends MvpActivity<ScanPresenter> implements ScanContract.view {

    @Bind(R.id.device_list_view)
    RecyclerView deviceListView;
    DeviceAdapter deviceAdapter;
    @Bind(R.id.swipe_refresh_layout)
    SwipeRefreshLayout swipeRefreshLayout;
    @Bind(R.id.edit_btn)
    Button editBtn;
    @Bind(R.id.info_btn)
    ImageButton infoBtn;
    LoginProgressDialog dialog;
    /**
     * Time of the last back press that showed the exit toast. Starting at 0 means the first press
     * always shows the toast.
     */
    long startTime = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);
        // Runs after setContentView so that the bound ids exist, and before any bound field is
        // used below.
        ButterKnife.bind(this);
        deviceListView.setLayoutManager(new LinearLayoutManager(this));
        deviceListView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        deviceAdapter = new DeviceAdapter(presenter);
        deviceListView.setAdapter(deviceAdapter);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                presenter.startScan();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is saved right after the popup is scheduled, so the intro appears only on the
        // first resume.
        SharedPreferences sp = getSharedPreferences("swei", MODE_PRIVATE);
        boolean hasShow = sp.getBoolean("hasShowInfo", false);

        if (!hasShow) {
            infoBtn.postDelayed(new Runnable() {
                @Override
                public void run() {

                    showPopupIntro(infoBtn);
                }
            }, 500);
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("hasShowInfo", true);
            editor.apply();
        }

        // Without an adapter nothing is scanned. When Bluetooth is off, enable is requested and no
        // scan starts on this resume.
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null) {
            if (bluetoothAdapter.isEnabled()) {
                showScanProgress(true);
                presenter.startScan();
            } else {
                bluetoothAdapter.enable();
            }
        }
    }

    @Override
    protected ScanPresenter onLoadPresenter() {
        return new ScanPresenter();
    }

    @Override
    public void showScanProgress(boolean visibility) {
        swipeRefreshLayout.setRefreshing(visibility);
    }

    @Override
    public void showLoginProgress(boolean visibility) {
        if (visibility) {
            // Each show creates a new dialog and overwrites the field, so a later false call
            // dismisses only the most recent dialog.
            dialog = new LoginProgressDialog();
            dialog.show(getSupportFragmentManager(), "");

        } else {
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }

    @Override
    public void addListItem(BleDevice device) {

        // Inserts at the top of the adapter's own list, so the newest device appears first and
        // only that row is animated in.
        deviceAdapter.getDevices().add(0, device);
        deviceAdapter.notifyItemInserted(0);
    }


    @Override
    public void onBackPressed() {
       long currentTime = System.currentTimeMillis();
       // Presses at t=10000 and t=11500 differ by 1500 ms, so the second press opens
       // WelcomeActivity with "exist" set to true. A press at t=12500 would instead reset
       // startTime and toast again.
       if ((currentTime-startTime)>=2000){
           startTime = currentTime;
            Toast toast = Toast.makeText(this, "Pressing another second will exit", Toast.LENGTH_SHORT);
            toast.show();
       }else {
           Intent intent = new Intent(this, WelcomeActivity.class);
           intent.putExtra("exist", true);
           startActivity(intent);
       }

    }

    @Override
    public DeviceAdapter getListAdapter() {
        return deviceAdapter;
    }

    @Override
    public void scrollToTop() {
        deviceListView.scrollToPosition(0);
    }

    @Override
    public void clearList() {
        // Clears the shared list in place, which keeps the same instance that getDevices returns.
        deviceAdapter.getDevices().clear();
        deviceAdapter.notifyDataSetChanged();
    }

    @Override
    public void setEditModeView(boolean is) {
        editBtn.setText(is ? "Ok" : "edit");
        deviceAdapter.setEditMode(is);
    }


    @Override
    public void GoToHelp(int which) {
        Intent intent = new Intent(this, HelpActivity.class);
        intent.putExtra("type", which);
        startActivity(intent);
    }

    @Override
    public void showOTADialog() {
        // Closes the login progress first so that it does not cover this non-cancelable choice.
        showLoginProgress(false);
        new AlertDialog.Builder(this)
                .setMessage("This is apply for any software for Android 7.0 version above mobile phone." +
                        " Pls. choose to update")
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // OK takes the OTA verify path and NO takes the plain verify path. Both
                        // read the presenter's mac, name and password fields.
                        presenter.OTARequestVerify(presenter.mac,presenter.name,presenter.password);
                    }
                })
                .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        presenter.requestVerify(presenter.mac,presenter.name,presenter.password);
                    }
                })
                .create().show();
    }

    @Override
    public void back() {
        Log.e("xxxxxxxxxxxxx", "back: " );
        finish();
    }

    @OnClick({R.id.edit_btn, R.id.info_btn})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.edit_btn:

                presenter.setEditMode();
                break;
            case R.id.info_btn:
                presenter.showHelpDialog();
                break;
        }
    }


    void showPopupIntro(View view) {
        // Inflated with a null parent, so the root layout params are ignored and the window
        // applies full width and wrap height. It is focusable and closes when touched outside or
        // on the popup itself.
        View popupView = getLayoutInflater().inflate(R.layout.popup_intro, null);
        final PopupWindow mPopupWindow = new PopupWindow(
                popupView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.showAsDropDown(view);
        popupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPopupWindow.dismiss();
            }
        });
    }
}
