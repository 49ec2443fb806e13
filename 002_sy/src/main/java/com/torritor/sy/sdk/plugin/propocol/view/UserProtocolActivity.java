/*
 * Gates the game behind a user-agreement and privacy screen. toSkip reads an agreed flag from
 * SharedPreferences; the file name and key come from the current platform config. If the flag is
 * set, it answers the listener at once. Otherwise it attaches a headless ResultFragment and
 * launches this activity for result with request code 100, saving the flag only on RESULT_OK. The
 * activity sizes its container to a fraction of the screen and hosts a GuidanceFragment built from
 * the intent extras. Its event callbacks swap in a disagree tip or finish with RESULT_OK or
 * RESULT_CANCELED.
 */
package com.torritor.sy.sdk.plugin.propocol.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torritor.sy.sdk.core.platform.SyPlatformConfigProvider;
import com.torritor.sy.sdk.lib.view.propocol.R;
import com.torritor.sy.sdk.plugin.base.PluginResActivity;

public class UserProtocolActivity extends PluginResActivity implements OnActivityEventCallback {
    private static final String TAG = "sy-UserProtocolActivity";
    public static final double LANDSCAPE_RATIO = 0.85;
    public static final double PORTRAIT_RATIO = 0.9;
    public static final String USER_URL_TAG = "User_url_tag";
    public static final String PRIVATE_URL_TAG = "PRIVATE_URL_TAG";
    private static final String FRAGMENT_TAG = "result-fragment";
    /**
     * Height-to-width ratio of the container: portrait height is width times 0.75, and landscape
     * width is height divided by 0.75.
     */
    public static final double rate = 0.75;

    public static void toSkip(Activity context, OnUserProtocolResponseListener listener) {
        // Passes null for both URLs, so the extras bundle carries null under both tags.
        toSkip(context, null, null, listener);
    }

    public static void toSkip(Activity context, String userProtocolUrl, String privateUrl, OnUserProtocolResponseListener listener) {
        SharedPreferences sp = context.getSharedPreferences(userProtocolSpName(), Context.MODE_PRIVATE);
        // A stored agreement returns synchronously through listener.agree, and no fragment or
        // activity is created.
        if (sp.getBoolean(userProtocolAgreeKey(), false)) {
            listener.agree();
            return;
        }

        // 获取或创建 Fragment
        ResultFragment resultFragment = (ResultFragment) context.getFragmentManager().findFragmentByTag(FRAGMENT_TAG);
        // Looking the fragment up by tag first means repeated calls reuse one fragment instead of
        // stacking new ones. commitAllowingStateLoss is asynchronous, so the fragment is not yet
        // added when this method continues.
        if (resultFragment == null) {
            resultFragment = new ResultFragment();
            context.getFragmentManager().beginTransaction().add(resultFragment, FRAGMENT_TAG).commitAllowingStateLoss();
        }

        // 准备 Intent
        Intent intent = new Intent(context, UserProtocolActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString(USER_URL_TAG, userProtocolUrl);
        bundle.putString(PRIVATE_URL_TAG, privateUrl);
        intent.putExtras(bundle);


        ResultFragment finalResultFragment = resultFragment;
        // The post lets the pending add transaction run on the main thread before the fragment's
        // state is checked. If the fragment is still not added, or is detached, the listener gets
        // unAgree and nothing is launched.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!finalResultFragment.isAdded() || finalResultFragment.isDetached()) {
                Log.w(TAG, "ResultFragment not in a valid state to start activity for result.");
                if (listener != null) {
                    listener.unAgree();
                }
            } else {
                Log.w(TAG, "finalResultFragment.setResultListener");
                finalResultFragment
                        .setResultListener(100, (resultCode, result) -> {
                            Log.w(TAG, "finalResultFragment setResultListener resultCode:" + resultCode);
                            if (listener != null) {
                                // Only RESULT_OK writes the flag, before agree() is called, so
                                // later toSkip calls skip the screen. Any other result code
                                // reports unAgree and leaves the flag unchanged.
                                if (resultCode == Activity.RESULT_OK) {
                                    SharedPreferences.Editor editor = sp.edit();
                                    editor.putBoolean(userProtocolAgreeKey(), true);
                                    editor.apply();
                                    Log.w(TAG, "finalResultFragment setResultListener agree");
                                    listener.agree();
                                } else {
                                    Log.w(TAG, "finalResultFragment setResultListener unAgree");
                                    listener.unAgree();
                                }
                            }
                        }).startActivityForResult(intent, 100);
            }
        });
    }

    /**
     * Read from the current config on each call, so toSkip, agree and setAgree all use the same
     * preference file and key as the active platform.
     */
    public static String userProtocolSpName() {
        return SyPlatformConfigProvider.current().protocolSpName();
    }

    public static String userProtocolAgreeKey() {
        return SyPlatformConfigProvider.current().protocolAgreeKey();
    }

    public static boolean agree(Activity context) {
        SharedPreferences sp = context.getSharedPreferences(userProtocolSpName(), Context.MODE_PRIVATE);
        return sp.getBoolean(userProtocolAgreeKey(), false);
    }

    /**
     * Writing false clears the agreement, so the next toSkip shows the screen again.
     */
    public static void setAgree(Activity context, boolean isAgreeProtocol) {
        context.getSharedPreferences(userProtocolSpName(), Context.MODE_PRIVATE).edit().putBoolean(userProtocolAgreeKey(), isAgreeProtocol).apply();
    }

    public static String defaultUserProtocolUrl() {
        return SyPlatformConfigProvider.current().protocolUserServer();
    }

    public static String defaultPrivateProtocolUrl(String appkey) {
        String privateUrl = SyPlatformConfigProvider.current().protocolUserPrivate();
        // The appkey query is appended only when the configured URL is non-empty, has no "?", and
        // appkey is non-empty. For example, p.html with appkey k1 becomes p.html?appkey=k1, while
        // p.html?x=1 is returned unchanged.
        if (!privateUrl.isEmpty() && !privateUrl.contains("?") && appkey != null && !appkey.isEmpty()) {
            // 拼接 URL
            privateUrl = privateUrl + "?appkey=" + appkey;
        }
        return privateUrl;
    }

    private GuidanceFragment guidanceFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing extras become an empty bundle, so the guidance fragment always receives
        // arguments.
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            bundle = new Bundle();
        }
        setPluginContentView(R.layout.wx_lib_protocol_container);

        smallContainer();
        // Transparent root and top view let the calling screen show around the shrunken container.
        findViewById(android.R.id.content)
                .setBackgroundColor(Color.TRANSPARENT);
        findViewById(R.id.wx_protocol_container_top_view)
                .setBackgroundColor(Color.TRANSPARENT);
        // The fragment is added only on first creation. After recreation the fragment manager
        // restores it, and adding again would duplicate it.
        if (savedInstanceState == null) {
            if (guidanceFragment == null) {
                guidanceFragment = new GuidanceFragment();
            }
            guidanceFragment.setArguments(bundle);
            getFragmentManager().beginTransaction()
                    .add(R.id.wx_protocol_container, guidanceFragment)
                    .commit();
        }
    }

    protected void smallContainer() {
        // Portrait uses 90% of the screen width and landscape 85% of the screen height.
        double ratio = PORTRAIT_RATIO;
        if (isLandscape()) {
            ratio = LANDSCAPE_RATIO;
        }
        smallContainer(ratio, rate);
    }

    protected boolean isLandscape() {
        Resources resources = getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        // 横屏 宽大于高
        return (dm.widthPixels > dm.heightPixels);
    }

    /**
     * For portrait 1080x1920 with ratio 0.9, width is 972 and height is 972 × 0.75 = 729. For
     * landscape with height 1080 and ratio 0.85, height is 918 and width is 918 / 0.75 = 1224.
     */
    protected void smallContainer(double ratio, double rate) {
        DisplayMetrics dm = getResources().getDisplayMetrics();

        int width, height;
        // Orientation is re-read here, so the ratio argument scales width in portrait and height
        // in landscape whatever the caller chose it for.
        if (!isLandscape()) {
            width = (int) (dm.widthPixels * ratio);
            height = (int) (width * rate);
        } else {
            height = (int) (dm.heightPixels * ratio);
            width = (int) (height / rate);
        }

        FrameLayout container = findViewById(R.id.wx_protocol_container);
        ViewGroup.LayoutParams lp = container.getLayoutParams();
        // 设置宽、高
        lp.width = width;
        lp.height = height;
        // 应用到容器布局
        container.setLayoutParams(lp);
    }

    @Deprecated
    private void defaultOnCreate(Bundle savedInstanceState) {
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            bundle = new Bundle();
        }
        // Bundle.getString with a default also returns the default when the stored value is null,
        // which is what toSkip's two-argument overload stores.
        String userProtocolUrl = bundle.getString(USER_URL_TAG, "https://static.platform-b.example/Lianyun/yonghu.html");
        String privateUrl = bundle.getString(PRIVATE_URL_TAG, "https://static.platform-b.example/Lianyun/yinsi.html");

        setPluginContentView(R.layout.iyw_lib_view_user_protocol);


        final String privacyText = "《隐私政策》";
        final String userText = "《用户协议》";
        final String privacyPolicy = "感谢使用本游戏，您使用本游戏前应当阅读并同意游戏用户协议和隐私保护指引，如您拒绝，将无法进入游戏。\n 点击查看" + privacyText + "和" + userText;

        SpannableStringBuilder spanBuilder = new SpannableStringBuilder(privacyPolicy);
        // Each span covers the exact characters of its bracketed title, found with indexOf in the
        // composed text. A click opens ProtocolWebActivity with the matching URL.
        spanBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                ProtocolWebActivity.skip(UserProtocolActivity.this, privateUrl);
            }

        }, privacyPolicy.indexOf(privacyText), privacyPolicy.indexOf(privacyText) + privacyText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        spanBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                ProtocolWebActivity.skip(UserProtocolActivity.this, userProtocolUrl);
            }

        }, privacyPolicy.indexOf(userText), privacyPolicy.indexOf(userText) + userText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


        TextView tvTitle = findViewById(R.id.tx_title);
        tvTitle.setText("用户协议和隐私政策说明");

        TextView tvContent = findViewById(R.id.tv_content);
        tvContent.setText(spanBuilder);
        // Without LinkMovementMethod the TextView would not route touches to the ClickableSpans.
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());

        Button btnAgree = findViewById(R.id.btn_agree);
        Button btnRefuse = findViewById(R.id.btn_refuse);
        // These result codes feed the listener registered in toSkip, which maps OK to agree and
        // CANCELED to unAgree.
        btnAgree.setOnClickListener(v -> {
            setResult(Activity.RESULT_OK);
            finish();
        });
        btnRefuse.setOnClickListener(v -> {
            setResult(Activity.RESULT_CANCELED);
            finish();
        });
    }

    /**
     * The empty body swallows Back, so the screen closes only through an agree or disagree
     * callback.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void agreeProtocol() {
        // RESULT_OK makes toSkip's result listener persist the agreed flag and call agree.
        setResult(Activity.RESULT_OK);
        finish();
    }

    private GuidanceDisagreeTipFragment disagreeTipFragment;

    @Override
    public void replaceToTip() {
        // The tip fragment is kept in a field and reused on later calls. The replace is not added
        // to the back stack.
        if (disagreeTipFragment == null) {
            disagreeTipFragment = new GuidanceDisagreeTipFragment();
        }
        getFragmentManager().beginTransaction()
                .replace(R.id.wx_protocol_container, disagreeTipFragment)
                .commit();
    }

    @Override
    public void disagreeProtocol() {
        // RESULT_CANCELED reaches the listener as unAgree and leaves the stored flag unchanged.
        setResult(Activity.RESULT_CANCELED);
        finish();
    }
}
