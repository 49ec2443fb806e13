/*
 * Shows the first protocol prompt. It has a message text with two clickable protocol titles that
 * open ProtocolWebActivity, a refuse button that asks the host to move on through replaceToTip,
 * and an agree button that calls agreeProtocol. The protocol URLs come from the fragment arguments
 * under UserProtocolActivity's keys, falling back to its defaults; the default privacy URL is
 * built from the SY_APP_KEY meta-data. GAME_NAME_UI meta-data picks the layout and, for tgfml2,
 * restyles it. getMetaData is also used by GuidanceDisagreeTipFragment.
 */
package com.torritor.sy.sdk.plugin.propocol.view;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.torritor.sy.sdk.lib.view.propocol.R;
import com.torritor.sy.sdk.plugin.base.PluginResFragment;

/**
 * 协议引导
 */
public class GuidanceFragment extends PluginResFragment {
  /**
   * The host activity, kept only when it implements OnActivityEventCallback. Refuse and agree
   * clicks call into it.
   */
  private OnActivityEventCallback activityEventCallback;

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    if (context instanceof OnActivityEventCallback) {
      activityEventCallback = (OnActivityEventCallback) context;
    }
  }

  /**
   * Covers hosts where only this overload is called. A callback already set by the Context
   * overload is left as it is.
   */
  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    if (activity instanceof OnActivityEventCallback) {
      if (activityEventCallback == null) {
        activityEventCallback = (OnActivityEventCallback) activity;
      }
    }
  }

  @Override
  public View onCreateView(
      LayoutInflater inflater,
      ViewGroup container,
      Bundle savedInstanceState) {
    // Same selection as GuidanceDisagreeTipFragment: null or unknown values, including tgfml2,
    // fall through to the generic wx_lib_view_guidance layout.
    final String gameUi = getMetaData(getActivity(), "GAME_NAME_UI", "");
    final LayoutInflater li = getPluginLayoutInflater(inflater);

    return GameUi.ysmdsl.name().equals(gameUi)
            ? li.inflate(R.layout.wx_lib_view_guidance_ysmdsl, container, false)
            : GameUi.dhcl.name().equals(gameUi)
            ? li.inflate(R.layout.wx_lib_view_guidance_dhcl, container, false)
            : GameUi.dhmx.name().equals(gameUi)
            ? li.inflate(R.layout.wx_lib_view_guidance_dhmx, container, false)
            : GameUi.ssxcz.name().equals(gameUi)
            ? li.inflate(R.layout.wx_lib_view_guidance_ssxcz, container, false)
            : li.inflate(R.layout.wx_lib_view_guidance, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    Bundle bundle = getArguments();
    // Without arguments, both URL lookups fall back to UserProtocolActivity's defaults.
    if (bundle == null) {
      bundle = new Bundle();
    }
    // Used only to build the default privacy URL. It is the empty string when the app has no
    // meta-data, and null when just this key is absent.
    String appKey = getMetaData(getActivity(), "SY_APP_KEY", "");
    final String userUrl =
        bundle.getString(
            UserProtocolActivity.USER_URL_TAG, UserProtocolActivity.defaultUserProtocolUrl());
    final String privateUrl =
        bundle.getString(
            UserProtocolActivity.PRIVATE_URL_TAG, UserProtocolActivity.defaultPrivateProtocolUrl(appKey));
    // The string must contain both bracketed titles. For a missing title, indexOf gives -1 and
    // setSpan throws IndexOutOfBoundsException. If a title occurs more than once, only its first
    // occurrence becomes a link.
    final String protocolMsg = getString(R.string.wx_person_provider_guidance_protocol_msg);
    Log.w("sy-GuidanceFragment", "privateUrl:\n " + privateUrl);

    // 拒绝
    TextView refuseBtn = view.findViewById(R.id.btn_refuse);
    // 同意
    TextView agreeBtn = view.findViewById(R.id.btn_agree);
    LinearLayout linearLayout = view.findViewById(R.id.ll_guidance);
    ScrollView scrollView = view.findViewById(R.id.sl_guidance_content);
    // tgfml2 keeps the generic layout and is restyled here instead. setPadding takes raw pixels,
    // so the title padding is not scaled for screen density.
    if ("tgfml2".equals(getMetaData(getActivity(), "GAME_NAME_UI", ""))) {
      TextView titleView = view.findViewById(R.id.tx_title);
      titleView.setPadding(20, 80, 0, 30);
      titleView.setTextColor(getResources().getColor(R.color.default_background_color));
      linearLayout.setBackgroundResource(R.drawable.sy_tg2_bg);
      scrollView.setBackgroundResource(R.drawable.sy_tg2_bg2);
      refuseBtn.setBackgroundResource(R.drawable.sy_switch_cancel_btn);
      agreeBtn.setBackgroundResource(R.drawable.sy_tg2_switch_switch_btn);
    }
    final SpannableStringBuilder spannableStringBuilder =
        new SpannableStringBuilder(protocolMsg);
    // 可点击的
    spannableStringBuilder.setSpan(
        new ClickableSpan() {
          @Override
          public void onClick(View view) {
            ProtocolWebActivity.skip(getActivity(), privateUrl);
          }

          @Override
          public void updateDrawState(TextPaint ds) {
            // ClickableSpan's own updateDrawState applies the link color and an underline. Only
            // the color is replaced afterwards, so the underline stays.
            super.updateDrawState(ds);
            ds.setColor(getResources().getColor(R.color.wx_default_primary_color));
          }
        },
        protocolMsg.indexOf("《用户隐私保护协议》"),
        protocolMsg.indexOf("《用户隐私保护协议》") + "《用户隐私保护协议》".length(),
        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    // 可点击的
    spannableStringBuilder.setSpan(
        new ClickableSpan() {
          @Override
          public void onClick(View view) {
            // getActivity is read at click time, while the URL was fixed when the view was
            // created.
            ProtocolWebActivity.skip(getActivity(), userUrl);
          }

          @Override
          public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(getResources().getColor(R.color.wx_default_primary_color));
          }
        },
        protocolMsg.indexOf("《用户服务协议》"),
        protocolMsg.indexOf("《用户服务协议》") + "《用户服务协议》".length(),
        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    TextView tvContent = view.findViewById(R.id.tv_content);
    tvContent.setText(spannableStringBuilder);
    // LinkMovementMethod routes touches on the text to the ClickableSpans. Without it the links
    // are drawn but do not respond.
    tvContent.setMovementMethod(LinkMovementMethod.getInstance());

    // Refusing here does not call disagreeProtocol; it asks the host to move on through
    // replaceToTip. disagreeProtocol is called only from GuidanceDisagreeTipFragment.
    refuseBtn.setOnClickListener(v -> activityEventCallback.replaceToTip());

    agreeBtn.setOnClickListener(v -> activityEventCallback.agreeProtocol());
  }

  /**
   * Reads an application meta-data entry as trimmed text. It returns defaultValue when the package
   * lookup fails or the app has no meta-data Bundle, but null when the Bundle exists without the
   * key.
   */
  public static String getMetaData(Context context, String key, String defaultValue) {
    try {
      ApplicationInfo appInfo =
          context
              .getPackageManager()
              .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
      Bundle bundle = appInfo.metaData;
      if (bundle == null) {
        return defaultValue;
      }
      Object value = bundle.get(key);
      if (value == null) {
        return null;
      }
      // Any value type becomes text, so integer meta-data 5 gives "5". A leading "id=" is cut off
      // before the rest is trimmed, so "id= 42 " gives "42".
      String v = String.valueOf(value);
      return v.startsWith("id=") ? v.substring(3).trim() : v.trim();
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
      return defaultValue;
    }
  }
}
