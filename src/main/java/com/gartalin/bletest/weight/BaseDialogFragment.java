package com.gartalin.bletest.weight;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;

import java.lang.reflect.Field;

public abstract class BaseDialogFragment extends DialogFragment {

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(getActivity(),setCustomStyle());

        LayoutInflater inflater = getActivity().getLayoutInflater();

        // Inflated with no parent, so root layout parameters from the XML are not applied.
        View view = inflater.inflate(setCustomLayoutResId(), null);

        // The subclass hook runs before setView and create, so anything it sets on the builder
        // takes effect.
        setCustomView(view, builder);

        builder.setView(view);

        Dialog dialog = builder.create();
        // A touch outside the dialog does not close it.
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    /**
     * 设置自定义布局
     *
     * @param view    布局view
     * @param builder build
     */
    protected abstract void setCustomView(View view, AlertDialog.Builder builder);

    /**
     * 设置自定义布局id
     *
     * @return 布局id
     */
    protected abstract int setCustomLayoutResId();

    /**
     * 设置对话框的样式
     * @return int res 样式id
     */
    protected abstract int setCustomStyle();

    String getTextFromRes(int resId) {
        return getResources().getText(resId).toString();
    }
    Field mShowingField;
    public void setDialogDismissEnable(DialogInterface dialog, boolean enable) {

        try {
            if (mShowingField == null) {
                // The field is looked up on android.app.Dialog, which declares it, and cached on
                // first use. Lookup or access failures are only printed and leave the dialog as it
                // was.
                mShowingField = Dialog.class.getDeclaredField("mShowing");
                mShowingField.setAccessible(true);
            }
            //当文本框验证不符合条件时，不让对话框消失，如果符合时，则让对话框消失
            mShowingField.set(dialog, enable);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }
}
