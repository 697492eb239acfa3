/*
 * A progress dialog that plays a frame animation in its icon; it gives BaseDialogFragment a layout
 * and a style, and starts the animation once the custom view is handed over.
 */
package com.gartalin.bletest.login;

import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;

import com.gartalin.bletest.R;
import com.gartalin.bletest.weight.BaseDialogFragment;

public class LoginProgressDialog extends BaseDialogFragment {

    ImageView stateImg;

    @Override
    protected int setCustomLayoutResId() {
        return R.layout.dialog_login_progress;
    }

    @Override
    protected int setCustomStyle() {
        return R.style.LoginProgressDialog;
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        // Touching outside the dialog no longer dismisses it; the back key is not changed here.
        dialog.setCanceledOnTouchOutside(false);
    }

    @Override
    protected void setCustomView(View customView, AlertDialog.Builder builder) {
        stateImg = customView.findViewById(R.id.progress_icon);
        stateImg.setImageResource(R.drawable.login_anim);
        // The cast holds only if login_anim is an animation drawable, and start is needed because
        // an AnimationDrawable otherwise stays on its first frame.
        AnimationDrawable animationDrawable= (AnimationDrawable)stateImg.getDrawable();
        animationDrawable.start();
    }

}
