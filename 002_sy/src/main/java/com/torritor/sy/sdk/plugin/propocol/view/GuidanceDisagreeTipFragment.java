/*
 * Shows a confirm step with refuse and agree buttons and passes the choice to the host activity
 * through OnActivityEventCallback: refuse calls disagreeProtocol and agree calls agreeProtocol.
 * The GAME_NAME_UI manifest meta-data value, read with GuidanceFragment.getMetaData, picks one of
 * five layouts. The layout is inflated with PluginResFragment's plugin-aware inflater.
 */
package com.torritor.sy.sdk.plugin.propocol.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torritor.sy.sdk.lib.view.propocol.R;
import com.torritor.sy.sdk.plugin.base.PluginResFragment;

public class GuidanceDisagreeTipFragment extends PluginResFragment {

    /**
     * The host activity, kept only when it implements OnActivityEventCallback. Both click handlers
     * call into it.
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
     * Older attach path, the only one before API 23. It fills the callback only if the Context
     * overload has not already set it.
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
        // The empty default applies only when the app has no meta-data at all. If just this key is
        // missing, getMetaData returns null, and null matches no GameUi name, so the generic
        // layout is used in both cases.
        final String gameUi = GuidanceFragment.getMetaData(getActivity(), "GAME_NAME_UI", "");
        final LayoutInflater li = getPluginLayoutInflater(inflater);

        // Each of the four GameUi names has its own layout. Any other value, such as tgfml2, gets
        // wx_lib_view_guidance_disagree_tip. attachToRoot is false because the fragment manager
        // adds the returned view to container itself.
        return (GameUi.ysmdsl.name().equals(gameUi))
                ? li.inflate(R.layout.wx_lib_view_guidance_disagree_tip_ysmdsl, container, false)
                : ((GameUi.dhcl.name().equals(gameUi))
                ? li.inflate(R.layout.wx_lib_view_guidance_disagree_tip_dhcl, container, false)
                : ((GameUi.dhmx.name().equals(gameUi))
                ? li.inflate(R.layout.wx_lib_view_guidance_disagree_tip_dhmx, container, false)
                : ((GameUi.ssxcz.name().equals(gameUi))
                ? li.inflate(R.layout.wx_lib_view_guidance_disagree_tip_ssxcz, container, false) :
                li.inflate(R.layout.wx_lib_view_guidance_disagree_tip, container, false))));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // 拒绝
        TextView refuseBtn = view.findViewById(R.id.btn_refuse);
        // 同意
        TextView agreeBtn = view.findViewById(R.id.btn_agree);
        // The lambdas read the callback when clicked, so it must have been set during attach by
        // then.
        refuseBtn.setOnClickListener(v -> activityEventCallback.disagreeProtocol());

        agreeBtn.setOnClickListener(v -> activityEventCallback.agreeProtocol());
    }
}
