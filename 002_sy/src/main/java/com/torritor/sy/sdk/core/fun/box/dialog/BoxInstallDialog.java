/*
 * Shows a confirmation dialog whose message embeds a given name in a highlight color, with a
 * cancel button and a download button that runs the caller's listener and then closes.
 * createAndShow sets the name and listener fields before show, and onCreateDialog reads them, so
 * they must be set before the dialog is built. Layout and strings come from the plugin entry when
 * it provides them, otherwise from the fragment's own host.
 */
package com.torritor.sy.sdk.core.fun.box.dialog;

import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.torritor.sy.sdk.core.R;
import com.plugin.sy.base.res.PluginEntry;

/**
 * description 安装Box
 */
public class BoxInstallDialog extends DialogFragment {
    /**
     * Tag the fragment is added under in the given FragmentManager.
     */
    public static final String FRAGMENT_TAG = "box_download_install_dialog";
    private String name;
    private View.OnClickListener installClickListener;

    /**
     * Plugin resources are preferred; a null from the plugin falls back to the fragment's own
     * resources.
     */
    private Resources getPluginResources() {
        Resources pluginResources = PluginEntry.getPluginResources();
        return pluginResources == null ? getResources() : pluginResources;
    }

    private LayoutInflater getPluginLayoutInflater() {
        LayoutInflater inflater = PluginEntry.getPluginLayoutInflater(requireActivity());
        return inflater == null ? LayoutInflater.from(requireActivity()) : inflater;
    }

    public static void createAndShow(FragmentManager fm, String name, View.OnClickListener installClickListener) {
        BoxInstallDialog dialog = new BoxInstallDialog();
        dialog.setName(name);
        dialog.setInstallClickListener(installClickListener);
        // name and the listener live only in fields: the instance is kept when the activity is
        // recreated, e.g. on rotation
        dialog.setRetainInstance(true);
        dialog.show(fm, FRAGMENT_TAG);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated with no parent; the Dialog's setContentView attaches it later.
        View contentView = getPluginLayoutInflater().inflate(R.layout.sy_box_download_install_dialog, null);
        TextView tvMessage = contentView.findViewById(R.id.tvMessage);
        // The name fills the string's placeholder, then its first occurrence is located. Example:
        // name "Box" in "Install Box?" gives start 8 and end 11.
        String message = String.format(getPluginResources().getString(R.string.sy_box_download_install_tip_str), name);
        int start = message.indexOf(name);
        int end = start + name.length();
        SpannableStringBuilder spannableString = new SpannableStringBuilder(message);
        // The span only restyles the name: onClick does nothing, and updateDrawState recolors it
        // on each draw and drops the underline, keeping the default link color when the plugin has
        // no such color.
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                Integer color = PluginEntry.getColorByName(requireActivity(), "sy_height_weight_color");
                if (color != null) {
                    ds.setColor(color);
                }
                ds.setUnderlineText(false);
            }
        }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvMessage.setText(spannableString);
        contentView.findViewById(R.id.tvCancel).setOnClickListener(v -> dismiss());
        // The caller's listener runs before the dialog is dismissed.
        contentView.findViewById(R.id.tvDownload).setOnClickListener(v -> {
            installClickListener.onClick(v);
            dismiss();
        });
        Dialog dialog = new Dialog(requireActivity());
        dialog.setContentView(contentView);
        dialog.show();
        // A transparent window background leaves only the inflated layout's own background
        // visible.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        return dialog;
    }

    @Override
    public void onDestroyView() {
        // The kept instance's dialog is only hidden while the activity is recreated; without
        // this its late dismiss message would remove the fragment.
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    /**
     * Private, so only createAndShow sets the name.
     */
    private void setName(String name) {
        this.name = name;
    }

    public void setInstallClickListener(View.OnClickListener installClickListener) {
        this.installClickListener = installClickListener;
    }
}
