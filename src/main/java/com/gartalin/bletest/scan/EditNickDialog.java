/*
 * A dialog fragment that asks for a device nick, pre-filled with the current one, and hands a
 * non-empty entry to an OnSubmitListener. Callers build it with newInstance, which keeps the nick
 * in the fragment arguments, and then call show with a context and a listener. The listener exists
 * only in a field. setCustomLayoutResId and setCustomView supply the layout and the builder setup
 * to BaseDialogFragment, and setCustomView wires the buttons.
 */
package com.gartalin.bletest.scan;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.gartalin.bletest.R;
import com.gartalin.bletest.weight.BaseDialogFragment;

public class EditNickDialog extends BaseDialogFragment {

    private static final String ARG_NICK = "nick";
    private String mNick;
    /**
     * Not stored in the arguments, so it is null when the framework recreates the fragment.
     */
    OnSubmitListener listener;
    EditText nickEdit;
    public EditNickDialog() {
        // Required empty public constructor
    }

    public static EditNickDialog newInstance(String nick) {
        EditNickDialog fragment = new EditNickDialog();
        Bundle args = new Bundle();
        args.putString(ARG_NICK, nick);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mNick = getArguments().getString(ARG_NICK);
        }
        // A dialog that the framework recreates has no listener to hand the nick to, so it closes.
        if (listener == null) {
            dismiss();
        }
    }


    @Override
    protected int setCustomLayoutResId() {
        return R.layout.dialog_device_nick;
    }

    @Override
    protected int setCustomStyle() {
        return 0;
    }

    @Override
    protected void setCustomView(View customView, AlertDialog.Builder builder) {
        TextInputLayout nickInputLayout = customView.findViewById(R.id.device_nick);
        nickEdit = nickInputLayout.getEditText();
        // Pre-fills only when a nick was given and the layout contains an EditText. A nick of
        // "SWEI" is pre-filled as "Great World".
        if (!TextUtils.isEmpty(mNick) && nickEdit != null) {
            if(mNick.equals("SWEI")){
                mNick = "Great World";
            }
            nickEdit.setText(mNick);
        }
        builder.setTitle("Add device name");
        builder.setNegativeButton("Cancel", null);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // An empty entry only shows a toast and the listener is not called. The dialog
                // still closes, as it does for any AlertDialog positive button.
                if (nickEdit.getText() != null && !TextUtils.isEmpty(nickEdit.getText().toString())) {
                    listener.onSubmit(nickEdit.getText().toString());
                } else {
                    Toast.makeText(getContext(), "Name cannot be empty!", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * The context must be a FragmentActivity, or the cast fails. The listener is assigned before
     * show, so onCreate finds it, and it is read when Ok is clicked.
     */
    public void show(Context context, OnSubmitListener listener) {
        FragmentManager fm =((FragmentActivity)context).getSupportFragmentManager();
        this.listener = listener;
        super.show(fm, "");
    }


    /**
     * Receives the entered text exactly as typed, and it is never empty when called.
     */
    interface OnSubmitListener {
        void onSubmit(String nick);
    }

}
