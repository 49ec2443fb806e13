/*
 * Builds the account-switch confirmation dialog, picking its layout from the GAME_NAME_UI
 * meta-data value. Four GameUi names get an exit-style layout whose text buttons and titles are
 * rewritten for switching, and every other value gets the default switch layout. The value
 * "tgfml2" restyles that default layout with plugin drawables and a color, each applied only when
 * it is found. Both buttons dismiss the dialog, and the switch button first runs the listener
 * given to setSwitchBtnClickListener, which defaults to doing nothing.
 */
package com.torritor.sy.sdk.core.fun.auth.silent;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torritor.sy.sdk.core.R;
import com.torritor.sy.sdk.core.SyGlobalUtils;
import com.torritor.sy.sdk.plugin.propocol.view.GameUi;
import com.plugin.sy.base.res.PluginEntry;

/**
 * 切号的弹窗
 */
public class SwitchAccountPopup extends DialogFragment {
    //切换按钮的点击
    private View.OnClickListener switchBtnClickListener = v -> {
    };

    /**
     * Prefers the plugin's resources and falls back to the fragment's own when the plugin has
     * none.
     */
    private Resources getPluginResources() {
        Resources pluginResources = PluginEntry.getPluginResources();
        if (pluginResources == null) {
            return getResources();
        } else {
            return pluginResources;
        }
    }

    /**
     * 获取插件化的布局解析器
     */
    private LayoutInflater getPluginLayoutInflater() {
        // Relies on getActivity(), so it only works while the fragment is attached, as it is
        // during onCreateDialog.
        LayoutInflater layoutInflater = PluginEntry.getPluginLayoutInflater(getActivity());
        //为空时使用默认的布局解析器
        if (layoutInflater == null) {
            layoutInflater = LayoutInflater.from(getActivity());
        }
        return layoutInflater;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // An empty default means that a missing meta-data entry falls through to the default
        // switch layout.
        String gameNameUi = SyGlobalUtils.syUtil().getMetaData("GAME_NAME_UI", "");
        View dialogView;
        LayoutInflater layoutInflater = getPluginLayoutInflater();
        // Compares the enum constant's name with the meta-data string, so the value must match
        // exactly, including case.
        if (GameUi.ysmdsl.name().equals(gameNameUi)) {
            dialogView = layoutInflater.inflate(R.layout.sy_popup_exit_ysmdsl, null);
        } else if (GameUi.dhcl.name().equals(gameNameUi)) {
            dialogView = layoutInflater.inflate(R.layout.sy_popup_exit_dhcl, null);
        } else if (GameUi.dhmx.name().equals(gameNameUi)) {
            dialogView = layoutInflater.inflate(R.layout.sy_popup_exit_dhmx, null);
        } else if (GameUi.ssxcz.name().equals(gameNameUi)) {
            dialogView = layoutInflater.inflate(R.layout.sy_popup_exit_ssxcz, null);
        } else {
            dialogView = layoutInflater.inflate(R.layout.sy_popup_switch, null);
        }

        //特殊定制

        //sy-tg2
        if ("tgfml2".equals(gameNameUi)) {
            // "tgfml2" is none of the four GameUi names, so this branch always works on the
            // default switch layout and looks up its ids.
            LinearLayout sy_ll_switch_account = dialogView.findViewById(R.id.sy_ll_switch_account);
            LinearLayout sy_ll_switch_bottom = dialogView.findViewById(R.id.sy_ll_switch_bottom);
            TextView sy_tv_switch_account_title = dialogView.findViewById(R.id.sy_tv_switch_account_title);
            TextView sy_tv_switch_account_content = dialogView.findViewById(R.id.sy_tv_switch_account_content);
            // Padding and height are raw pixel values, not dp, so their visual size changes with
            // screen density.
            sy_tv_switch_account_title.setPadding(0, 90, 0, 90);
            sy_tv_switch_account_content.setHeight(80);
            TextView sy_start_switch_btn_switch = dialogView.findViewById(R.id.sy_start_switch_btn_switch);
            //是否存在背景实心色块
            @SuppressLint("DiscouragedApi")
            int sy_tg2_bg = PluginEntry.getDrawableId( "sy_tg2_bg");
            // A drawable id of 0 means the plugin has no drawable of that name, and the layout
            // keeps its own background.
            if (sy_tg2_bg != 0) {
                sy_ll_switch_account.setBackgroundResource(sy_tg2_bg);
            }
            @SuppressLint("DiscouragedApi")
            int sy_tg2_bg2 = PluginEntry.getDrawableId( "sy_tg2_bg2");
            if (sy_tg2_bg2 != 0) {
                sy_tv_switch_account_content.setBackgroundResource(sy_tg2_bg2);
            }
            @SuppressLint("DiscouragedApi")
            int sy_tg2_white = PluginEntry.getDrawableId("sy_tg2_white");
            if (sy_tg2_white != 0) {
                sy_ll_switch_bottom.setBackgroundResource(sy_tg2_white);
            }
            // Null when the plugin defines no color of that name, in which case the title keeps
            // its layout color.
            Integer default_background_color = PluginEntry.getColorByName(getActivity(), "default_background_color");

            if (default_background_color != null) {
                sy_tv_switch_account_title.setTextColor(default_background_color);
            }
            @SuppressLint("DiscouragedApi")
            int sy_tg2_switch_switch_btn = PluginEntry.getDrawableId("sy_tg2_switch_switch_btn");
            if (sy_tg2_switch_switch_btn != 0) {
                sy_start_switch_btn_switch.setBackgroundResource(sy_tg2_switch_switch_btn);
            }
        }

        // The listeners below are wired after the dialog is created, which still works because the
        // dialog holds the same dialogView.
        Dialog dialog = new AlertDialog.Builder(getActivity()).setView(dialogView).create();
        // These are the same four names that selected an exit layout above, so the ids looked up
        // here belong to those layouts.
        if (GameUi.ysmdsl.name().equals(gameNameUi)
                || GameUi.dhcl.name().equals(gameNameUi)
                || GameUi.dhmx.name().equals(gameNameUi)
                || GameUi.ssxcz.name().equals(gameNameUi)) {
            TextView continueBtn = dialogView.findViewById(R.id.btn_exit_or_switch_left);
            // The exit layouts are reused for switching, so their button labels are overwritten in
            // code.
            continueBtn.setText("继续游戏");
            continueBtn.setGravity(Gravity.CENTER);
            continueBtn.setOnClickListener(v -> {
                dismiss();
            });
            TextView switchBtn = dialogView.findViewById(R.id.btn_exit_or_switch_right);
            switchBtn.setText("切换账号");
            switchBtn.setGravity(Gravity.CENTER);
            switchBtn.setOnClickListener(v -> {
                // The caller's listener runs before the dialog closes.
                switchBtnClickListener.onClick(v);
                dismiss();
            });
            TextView topText = dialogView.findViewById(R.id.tv_exit_or_switch_top);
            // The title and content views are null-checked because not every exit layout provides
            // them.
            if (topText != null)
                topText.setText("切换账号");
            TextView contentText = dialogView.findViewById(R.id.tv_exit_or_switch_content);
            if (contentText != null)
                contentText.setText("是否确定切换账号？");
        } else {
            // The default layout uses Button widgets with their own ids, unlike the text views of
            // the exit layouts.
            Button continueBtn = dialogView.findViewById(R.id.sy_start_switch_btn_continue);
            Button switchBtn = dialogView.findViewById(R.id.sy_start_switch_btn_switch);
            continueBtn.setGravity(Gravity.CENTER);
            switchBtn.setGravity(Gravity.CENTER);
            continueBtn.setOnClickListener(v -> dismiss());
            switchBtn.setOnClickListener(v -> {
                switchBtnClickListener.onClick(v);
                dismiss();
            });
        }
        // A fully transparent window background removes the default dialog frame, so only the
        // layout's own shape shows.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        return dialog;
    }

    /**
     * Returns this for chaining. The field is read at click time, so setting it any time before
     * the click takes effect.
     */
    public SwitchAccountPopup setSwitchBtnClickListener(View.OnClickListener switchBtnClickListener) {
        this.switchBtnClickListener = switchBtnClickListener;
        return this;
    }

}
