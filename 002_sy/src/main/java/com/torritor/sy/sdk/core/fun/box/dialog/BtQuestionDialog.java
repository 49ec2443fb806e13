/*
 * Base for a two-button question dialog: subclasses supply the title, both button labels and the
 * right-button action. The left button only dismisses, while the right button calls rightBtnClick
 * and does not dismiss by itself. Two optional hooks run during building: alertDialogBuilder gets
 * the builder before the view is set and the dialog created, and alertDialog gets the created
 * dialog before its window background is made transparent.
 */
package com.torritor.sy.sdk.core.fun.box.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.torritor.sy.sdk.core.R;
import com.plugin.sy.base.res.PluginEntry;

/**
 * 安装盒子提示框
 */
public abstract class BtQuestionDialog extends DialogFragment {

    /**
     * Protected so subclasses can inflate their own views through the plugin, falling back to the
     * activity's inflater when the plugin returns null.
     */
    protected LayoutInflater getPluginLayoutInflater() {
        LayoutInflater inflater = PluginEntry.getPluginLayoutInflater(getActivity());
        return inflater == null ? LayoutInflater.from(getActivity()) : inflater;
    }

    /**
     * 标题-文本内容
     */
    protected abstract CharSequence title();

    /**
     * 左按钮-文本内容
     */
    protected abstract String leftBtnName();

    /**
     * 右按钮-文本内容
     */
    protected abstract String rightBtnName();

    /**
     * 右按钮-点击事件回调
     */
    protected abstract void rightBtnClick();

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view =getPluginLayoutInflater().inflate(R.layout.sy_box_install_box_yes_dialog, null);
        TextView title = view.findViewById(R.id.sdk_dialog_title);
        TextView cancel = view.findViewById(R.id.sdk_cancel);
        TextView start = view.findViewById(R.id.sdk_start);
        title.setText(title());
        cancel.setText(leftBtnName());
        start.setText(rightBtnName());

        cancel.setOnClickListener((v) -> {
            dismiss();
        });
        // A subclass must call dismiss itself if the dialog should close after this action.
        start.setOnClickListener((v) -> {
            rightBtnClick();
        });
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        // Hook runs before setView and create, so builder options set here apply to the created
        // dialog.
        alertDialogBuilder(alertDialogBuilder);
        AlertDialog dialog = alertDialogBuilder.setView(view).create();
        alertDialog(dialog);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        return dialog;
    }
    protected  void alertDialogBuilder(AlertDialog.Builder builder){}
    protected  void alertDialog(AlertDialog dialog){}
}
