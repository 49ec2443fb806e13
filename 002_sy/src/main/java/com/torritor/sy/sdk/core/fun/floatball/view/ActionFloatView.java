/*
 * Shows a draggable floating ball as its own window, added through a WindowManager and built from
 * plugin resources, with a configurable icon, a red dot and attached air bubbles. The Single enum
 * holds the state shared by the one ball: window params, screen rect, and weak references to the
 * window manager and the view. Its showFloatView creates the ball on first use, then on the UI
 * thread adds it at a configured edge and slides it half out of sight. Drag updates move the
 * window through updateParams, and when the ball snaps to an edge the red dot is repositioned and
 * the bubbles are shown. setConfig must run before notifyCheckFloatIcon, or the icon check only
 * logs a warning.
 */
package com.torritor.sy.sdk.core.fun.floatball.view;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.torritor.android.util.picture.loader.SyIMG;
import com.torritor.sy.sdk.core.SyGlobalUtils;
import com.torritor.sy.sdk.core.fun.floatball.Config;
import com.torritor.sy.sdk.core.fun.floatball.popup.AirBubblesConfig;
import com.torritor.sy.sdk.core.utils.sync.SyHandler;
import com.torritor.sy.sdk.plugin.propocol.view.GameUi;
import com.plugin.sy.base.res.PluginEntry;

import java.lang.ref.WeakReference;

/**
 * 操作悬浮view
 */
public abstract class ActionFloatView extends FloatFrameLayoutView {

    private static final String TAG = "sy-float";
    /**
     * Filled once from the first context passed in and reused afterwards, even if a later call
     * passes a different context.
     */
    private static Context mPluginContext;

    public ActionFloatView(Context context) {
        super(getPluginContext(context));
    }

    public ActionFloatView(Context context, AttributeSet attrs) {
        super(getPluginContext(context), attrs);
    }

    @Override
    protected void initView(Context context) {
        // The constructors already passed the plugin context, so this returns the same cached
        // instance.
        context = getPluginContext(context);
        LayoutInflater inflater = PluginEntry.getPluginLayoutInflater(context);
        // Falls back to a standard inflater when the plugin has none for this context.
        if (inflater == null) {
            inflater = LayoutInflater.from(context);
        }
        inflater.inflate(PluginEntry.getLayoutId("sy_float_ball_view"), this, true);
        redPointView = findViewById(PluginEntry.getId("sy_float_red_point"));
        airBubblesConfig = new AirBubblesConfig(context, this);
    }

    private static Context getPluginContext(Context origin){
        if (mPluginContext == null){
            mPluginContext = PluginEntry.getPluginContext(origin);
        }
        return mPluginContext;
    }

    private View redPointView;

    @Override
    protected View sideView() {
        return findViewById(PluginEntry.getId("sy_float_container"));
    }

    /**
     * Shows the dot, then moves it to the corner that fits the current edge.
     */
    public void showRedPoint(){
        redPointView.setVisibility(View.VISIBLE);
        checkRedPointLocation();
    }

    public void checkRedPointLocation(){
        // The cast assumes the dot's parent is a FrameLayout. The dot goes to the corner away from
        // the snapped edge: left or bottom puts it top-end, right puts it top-start, and top puts
        // it bottom-start. Any other side value keeps the current gravity.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) redPointView.getLayoutParams();
        if (layoutParams != null){
            switch (adsorbSideType) {
                case LEFT:
                case BOTTOM:
                    layoutParams.gravity = Gravity.END | Gravity.TOP;
                    break;
                case RIGHT:
                    layoutParams.gravity = Gravity.START | Gravity.TOP;
                    break;
                case TOP:
                    layoutParams.gravity = Gravity.START | Gravity.BOTTOM;
                    break;
            }
        }
        redPointView.setLayoutParams(layoutParams);
    }

    @Override
    protected void onAdsorbFinish() {
        // Runs after the ball has snapped to an edge, so the dot and the bubbles use the final
        // side.
        super.onAdsorbFinish();
        checkRedPointLocation();
        showAirBubbles();
    }

    public void dismissRedPoint(){
        redPointView.setVisibility(View.GONE);
    }

    @Override
    protected Rect screenRect() {
        return Single.INSTANCE.getRect();
    }

    @Override
    protected float floatSize() {
        // Uses the dimension resource if present, otherwise 66dp converted to pixels.
        float defaultSize = SyGlobalUtils.syUtil().dp2px(66);
        return SyGlobalUtils.syUtil().dimensionByName("sy_float_ball_size_new",defaultSize);
    }


    /**
     * Registers this view on the config, so the config and the view refer to each other.
     */
    public void setConfig(Config config) {
        this.config = config;
        config.setFloatView(this);
    }

    public Config getConfig(){
        return config;
    }

    private Config config;


    public void notifyCheckFloatIcon(){
        if (config == null){
            Log.w(TAG, "notifyCheckFloatIcon: 尚未配置 Config");
            return;
        }
        // The callback gives visibility, an image URL, the red-dot flag and a click listener. When
        // show is true the URL is loaded with the default drawable as fallback; when false only
        // the default drawable is set.
        config.check(getContext(), (show, url, redPoint, listener) -> {
            ImageView image = findViewById(PluginEntry.getId("sy_float_fall_iv"));
            // An empty value when the meta-data is absent, which selects the ordinary default
            // icon.
            String gameName = SyGlobalUtils.syUtil().getMetaData("GAME_NAME_UI", "");
            int dhmxDefaultId = PluginEntry.getDrawableId("sy_float_fall_icon_dhmx");
            int defaultId = PluginEntry.getDrawableId("sy_float_fall_icon");

            if (show) {
                if (GameUi.dhmx.name().equals(gameName)) {
                    SyIMG.get().with(getContext())
                            .load(url)
                            .defaultRes(dhmxDefaultId)
                            .centerCrop()
                            .into(image);
                } else {
                    SyIMG.get().with(getContext())
                            .load(url)
                            .defaultRes(defaultId)
                            .centerCrop()
                            .into(image);
                }
            } else {
                if (GameUi.dhmx.name().equals(gameName)) {
                    image.setImageResource(dhmxDefaultId);
                } else {
                    image.setImageResource(defaultId);
                }
            }

            // The same listener handles taps on the ball and on its bubbles.
            setOnClickListener(listener);
            airBubblesConfig.setOnClickListener(listener);
            if (redPoint){
                showRedPoint();
            }else {
                dismissRedPoint();
            }
        });
    }

    /**
     * Last drag position, used as the bubble anchor; zero is read as never dragged.
     */
    private float moveX,moveY;

    @Override
    public void updateParams(MotionEvent event,final float newMoveX, final float newMoveY) {
        super.updateParams(event,newMoveX, newMoveY);
        this.moveX = newMoveX;
        this.moveY = newMoveY;
        // Moves the whole window, not only the content inside it.
        getWindowsManager().updateViewLayout(this,getWindowsParams(newMoveX,newMoveY));
    }

    @Override
    protected void onMoveListener() {
        super.onMoveListener();
        // Bubbles are hidden as soon as a drag starts.
        airBubblesConfig.innerDismiss(getWindowsManager());
    }

    private AirBubblesConfig airBubblesConfig;

    public AirBubblesConfig getAirConfig() {
        return airBubblesConfig;
    }

    public void showAirBubbles(){
        // With no recorded drag, the position comes from the shared params, shifted left by half a
        // ball when it is tucked at the side. With size 198 and params.x 441, hideW is 99 and
        // moveX becomes 342. A drag that ends exactly at x = 0 also takes this path.
        if (moveX == 0){
            final WindowManager.LayoutParams params = Single.INSTANCE.getParams();
            int hideW = isSide ? (int) (SyGlobalUtils.syUtil().dimensionByName("sy_float_ball_size_new", SyGlobalUtils.syUtil().dp2px(66)) /2) : 0;
            moveX = params.x - hideW;
            moveY = params.y;
        }
        airBubblesConfig.showAirBubbles(getWindowsManager(),(int)moveX,(int)moveY);
    }

    public void dismissAirBubble(){
        airBubblesConfig.dismiss(getWindowsManager());
    }


    public void dismissAirBubblesForClick(){
        // Only acts when bubbles are visible: it reports the click to the bubbles, then hides
        // them.
        if (airBubblesConfig.isShow()){
            airBubblesConfig.clickFloat();
            airBubblesConfig.innerDismiss(getWindowsManager());
        }
    }

    /**
     * 获取 WindowsParams
     */
    public abstract WindowManager.LayoutParams getWindowsParams(final float moveX, final float moveY);

    /**
     * 获取WindowManager
     */
    public abstract WindowManager getWindowsManager();


    /**
     * Callback that receives the result of Config.check.
     */
    public interface ConfigCheckResult{

        void iconMake(boolean show,String url, boolean showRedPoint, View.OnClickListener listener);
    }


    /**
     * Enum singleton so that every caller shares one ball and one set of window state.
     */
    public enum Single{
        INSTANCE;


        private WindowManager.LayoutParams params;
        private Rect rect;
        /**
         * Weak references keep this singleton from holding the window manager or the view alive
         * after they are gone.
         */
        private WeakReference<WindowManager> windowManager;
        private WeakReference<ActionFloatView> floatViewWeakReference;

        public ActionFloatView showFloatView(final Activity activity, Config config, InitActionFloatIntercept initActionFloatIntercept){
            // A new ball is built only when none exists or the old one has been collected. Its
            // window params and manager are forwarded to this singleton.
            if (floatViewWeakReference == null || floatViewWeakReference.get() == null){
                ActionFloatView actionFloatView = new ActionFloatView(activity) {
                    @Override
                    public WindowManager.LayoutParams getWindowsParams(float moveX, float moveY) {
                        return Single.this.getWindowLayoutParams(moveX, moveY);
                    }

                    @Override
                    public WindowManager getWindowsManager() {
                        // The manager the ball was last added with, which may be a later activity's
                        WindowManager manager = Single.this.getWindowManager();
                        return manager != null ? manager : activity.getWindowManager();
                    }
                };
                floatViewWeakReference = new WeakReference<>(actionFloatView);
                actionFloatView.setConfig(config);
                actionFloatView.setLandscapeOrientation(false);
                actionFloatView.notifyCheckFloatIcon();
                // The interceptor gets the new ball before it is added to any window.
                initActionFloatIntercept.intercept(actionFloatView);

            }
            ActionFloatView floatView = floatViewWeakReference.get();
            // Adding is posted to the UI thread, so the returned view may not be attached yet when
            // this method returns.
            SyHandler.getUi().post(() -> {
                // Repeated calls do not add the view twice, and no window is added for an activity
                // that is finishing.
                if (floatView.getParent() == null && !activity.isFinishing()){
                    // Clears the drag offsets, so the bubbles fall back to the shared params.
                    floatView.updateMoveParams(0,0);
                    windowManager = new WeakReference<>(activity.getWindowManager());
                    rect = new Rect();
                    windowManager.get().getDefaultDisplay().getRectSize(rect);


                    // Defaults are the left edge and a vertical ratio of 0.5, which centres the
                    // ball vertically.
                    double shiftRatio = 0.5;
                    int multi = -1;
                    Integer position = SyGlobalUtils.config().getFloatPosition();
                    Double configRatio = SyGlobalUtils.config().getShiftRatios();

                    // 0 靠左，1 靠右
                    if (position != null){
                        // A position other than 0 or 1 keeps the left edge.
                        if (position == 0){
                            multi = -1;
                        }else if(position == 1){
                            multi = 1;
                        }
                    }
                    if (configRatio != null){
                        // Clamps the ratio to the range 0 to 1.
                        shiftRatio = configRatio <= 0 ?0 : (configRatio > 1 ? 1 :configRatio);
                    }


                    float defaultSize = SyGlobalUtils.syUtil().dp2px(66);
                    int size =  (int)SyGlobalUtils.syUtil().dimensionByName("sy_float_ball_size_new", defaultSize);
                    params = getWindowLayoutParams();
                    params.gravity = Gravity.CENTER;
                    // Offsets are from the screen centre (Gravity.CENTER), half a ball in from the
                    // chosen edge: width 1080 and size 198 give x = 441 on the right and x = -441
                    // on the left.
                    params.x = (int) (rect.width() / 2f) * multi - multi * size / 2;
                    // Converts the ratio into an offset from the centre. A ratio of 1 gives -h/2
                    // (top), 0 gives +h/2 (bottom), and 0.5 gives 0. With height 2340 and ratio
                    // 0.25, y = -1170 + 1755 = 585.
                    params.y = -(rect.height()/2) + (int) (rect.height() * (1 - shiftRatio));
                    windowManager.get().addView(floatView, params);
                    // Bubbles are placed at the untranslated position; the animator then moves
                    // them along with the ball.
                    floatView.getAirConfig().showAirBubbles(windowManager.get(),params.x,params.y);

                    // Slides the ball's content from 0 to half the ball size toward the chosen
                    // edge, so half of it ends up off screen. Every frame moves the bubbles by the
                    // same amount and marks the ball as side-hidden.
                    ValueAnimator animator = ValueAnimator.ofFloat(0F, multi * floatView.floatSize()/2f * 1F);
                    animator.addUpdateListener(animation -> {
                        float curValue = (float) animation.getAnimatedValue();
                        floatView.sideView().setTranslationX(curValue);
                        floatView.getAirConfig().updateLocation(activity,params.x + (int)curValue, params.y);
                        floatView.setSideStatus(true);

                    });
                    animator.start();
                }
            });
            return floatView;
        }

        public ActionFloatView getFloatView(){
            return floatViewWeakReference != null ? floatViewWeakReference.get() : null;
        }

        /**
         * Builds a new square window of ball size each call. TYPE_APPLICATION ties it to the
         * activity's window. The flags keep it from taking focus and let touches outside it reach
         * the windows below.
         */
        private WindowManager.LayoutParams getWindowLayoutParams(){
            float defaultSize = SyGlobalUtils.syUtil().dp2px(66);
            int size =  (int)SyGlobalUtils.syUtil().dimensionByName("sy_float_ball_size_new", defaultSize);
            return new WindowManager.LayoutParams(
                        size, size,
                        WindowManager.LayoutParams.TYPE_APPLICATION,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                        PixelFormat.RGBA_8888);
        }

        /**
         * Reuses and overwrites the shared params, so getParams and showAirBubbles see the latest
         * drag position.
         */
        private WindowManager.LayoutParams getWindowLayoutParams(final float moveX, final float moveY){
            if (params == null){
                params = getWindowLayoutParams();
            }
            params.x = (int) moveX;
            params.y = (int) moveY;
            return params;
        }

        public WindowManager.LayoutParams getParams() {
            return params;
        }

        public Rect getRect() {
            return rect;
        }

        public WindowManager getWindowManager(){
            return windowManager != null ? windowManager.get() : null;
        }

        public void remove(){
            // Does nothing if either reference has been collected. The view reference is kept, so
            // a later showFloatView adds the same ball again.
            ActionFloatView floatView = getFloatView();
            WindowManager windowManager = getWindowManager();
            if (floatView != null && windowManager != null){
                windowManager.removeView(floatView);
                floatView.getAirConfig().innerDismiss(windowManager);

            }
        }

    }
}
