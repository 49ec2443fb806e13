/*
 * On the initActivity lifecycle type, asks the server for the app's age-suitability setting and,
 * when the response has status 1, overlays an age badge near the lower-right of the activity
 * window. Tapping the badge opens a non-cancelable dialog with the server's text. closeSuitAge and
 * showSuitAgeAgain hide and re-show the last badge by posting to the main UI handler. The
 * UtilFactory passed in supplies HTTP access, the app key and dp conversion.
 */
package com.torritor.sy.sdk.core.fun;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.torritor.sy.sdk.core.SyGlobalUtils;
import com.torritor.sy.sdk.core.factory.UtilFactory;
import com.torritor.sy.sdk.core.http.EntityCallback;
import com.torritor.sy.sdk.core.http.SyResp;
import com.torritor.sy.sdk.core.http.entity.SySuitAgeReq;
import com.torritor.sy.sdk.core.http.entity.SySuitAgeResp;
import com.torritor.sy.sdk.core.utils.lifecycle.SyLifeType;
import com.torritor.sy.sdk.core.utils.lifecycle.SyLifecycle;
import com.plugin.sy.base.res.PluginEntry;

public class SuitAgeRemind implements SuitAgeRemindEvent {


    public static final String TAG = "sy-suit-age";
    private final UtilFactory utilFactory;


    public SuitAgeRemind(UtilFactory utilFactory) {
        this.utilFactory = utilFactory;
    }


    /**
     * Holds only the most recently attached badge. closeSuitAge and showSuitAgeAgain act on this
     * one alone.
     */
    private ImageView imageView;


    /**
     * Only ages 8, 12 and 16 produce a badge; a negative age returns at once and any other value,
     * such as 10, returns from the default branch before anything is attached. Each successful
     * call adds another view to the decor view.
     */
    public void showSuitAge(Activity activity, int suitAge, String content) {
        if (suitAge < 0) return;

        Log.d(TAG, "showSuitAge: " + suitAge);
        ImageView imageView = new ImageView(activity);
        // 根据年龄设置图片
        int drawableId = 0;
        switch (suitAge) {
            case 8:
                drawableId = PluginEntry.getDrawableId("sy_age_eight");
                break;
            case 12:
                drawableId = PluginEntry.getDrawableId("sy_age_twelve");
                break;
            case 16:
                drawableId = PluginEntry.getDrawableId("sy_age_sixteen");
                break;
            default:
                return;
        }

        // A zero id means the drawable lookup found nothing, so only a warning is logged and no
        // view is added.
        if (drawableId != 0) {
            imageView.setImageDrawable(PluginEntry.getDrawable(activity, drawableId));

            // 设置图片的位置和大小
            int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
            int screenHeight = activity.getResources().getDisplayMetrics().heightPixels;

            // Example: on a 1080x1920 screen where dp2px(72) gives 216 and dp2px(88) gives 264,
            // the badge is placed at x = 1080-216-30 = 834 and y = 1920-264-40 = 1616, from the
            // window's top-left; the 30 and 40 offsets are raw pixels.
            int width = (int) utilFactory.activity().dp2px(72);
            int height = (int) utilFactory.activity().dp2px(88);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
            params.rightMargin = (int) utilFactory.activity().dp2px(25);
            imageView.setLayoutParams(params);
            imageView.setX(screenWidth - width - 30);
            imageView.setY(screenHeight - height - 40);
            // 添加点击事件
            imageView.setOnClickListener(v -> {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle("适龄提示")
                        .setCancelable(false)
                        .setMessage(content)
                        .setNegativeButton("我已阅读", (dialogInterface, i) -> {
                            builder.show().dismiss();
                        })
                        .create();
                builder.show();
            });
            // 把图片添加到Window上
            FrameLayout decorView = (FrameLayout) activity.getWindow().getDecorView();
            decorView.addView(imageView);
            this.imageView = imageView;
        } else {
            Log.w(TAG, "showSuitAge: drawable not found for age " + suitAge);
        }
    }


    @Override
    public void closeSuitAge() {
        // 关闭图片
        if (null != imageView && imageView.isShown()) {
            SyGlobalUtils.syUtil().mainUiHandler().post(() -> imageView.setVisibility(View.GONE));
        }
    }


    @Override
    public void showSuitAgeAgain() {
        // 显示图片
        if (null != imageView && !imageView.isShown()) {
            // Same pattern as closeSuitAge: a badge that is already shown is left as it is.
            SyGlobalUtils.syUtil().mainUiHandler().post(() -> imageView.setVisibility(View.VISIBLE));
        }
    }


    /**
     * The annotation ties this method to the initActivity type, the same type
     * AnnotationLifecycleImpl.init dispatches.
     */
    @SyLifecycle(SyLifeType.initActivity)
    public void reqSuitAgeConfig(Activity activity) {
        Log.d(TAG, "reqSuitAgeConfig: 检查适龄提醒");
        utilFactory.http().sy().getSuitAge(
                new SySuitAgeReq()
                        .setAppKey(utilFactory.base().appKey())
        ).enqueue(
                new EntityCallback<SyResp<SySuitAgeResp>>() {
                    @Override
                    public void onResponse(SyResp<SySuitAgeResp> resp) throws Exception {
                        SySuitAgeResp content = resp.getContent();
                        if (null == content) {
                            // A response without content ends handling with only a debug log.
                            Log.d(TAG, "onResponse: null == resp");
                            return;
                        }
                        // 检测状态
                        String text = content.getContent();
                        Integer status = content.getStatus();
                        Integer suitAge = content.getSuitAge();
                        // Any status other than 1 shows nothing; the age and text come from the
                        // same response object and go to showSuitAge with the activity captured
                        // when the request was made.
                        if (1 == status) {
                            // 显示
                            showSuitAge(activity, suitAge, text);
                        }
                    }
                }
        );
    }
}
