/*
 * A bottom-centred prompt window, shown while the floating ball is dragged, that acts as a drop
 * target for hiding the ball. Callers get a shared instance through Single and pass a window token
 * with setToken. They then feed ball positions to changeXY, which attaches the window if needed,
 * hides it near the left or right edge and hit-tests the ball against the prompt's inner layout.
 * Entering the target highlights the text, enables the icon and vibrates once; isSelectDismiss
 * exposes that state, and dismiss removes the window.
 */
package com.torritor.sy.sdk.core.fun.floatball.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Build;
import android.os.IBinder;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torritor.sy.sdk.core.utils.Utils;
import com.plugin.sy.base.res.PluginEntry;

import java.lang.ref.WeakReference;

/**
 * 当悬浮球移动提示
 */
public class FloatMoveHidePrompt extends FrameLayout {
    public static final String TAG = "sy-float-prompt";

    /**
     * The first context passed in decides the plugin context for every later instance.
     */
    private static Context mPluginContext;
    public FloatMoveHidePrompt(Context context) {
        super(getPluginContext(context));
        init(getPluginContext(context));
    }

    public FloatMoveHidePrompt(Context context, AttributeSet attrs) {
        super(getPluginContext(context), attrs);
        init(getPluginContext(context));
    }

    public FloatMoveHidePrompt(Context context, AttributeSet attrs, int defStyleAttr) {
        super(getPluginContext(context), attrs, defStyleAttr);
        init(getPluginContext(context));
    }

    public FloatMoveHidePrompt(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(getPluginContext(context), attrs, defStyleAttr, defStyleRes);
        init(getPluginContext(context));
    }

    private static Context getPluginContext(Context context){
        if(mPluginContext == null){
            mPluginContext = PluginEntry.getPluginContext(context);
        }

        return mPluginContext;
    }

    public static FloatMoveHidePrompt instance(Activity context) {
        return Single.INSTANCE.getPrompt(context);
    }

    public static WeakReference<FloatMoveHidePrompt> instanceWr(Activity context) {
        return Single.INSTANCE.getPromptWr(context);
    }

    /**
     * Holds the prompt only weakly and builds a new one when Utils.isEmpty reports the reference
     * empty; the Activity passed is used only for that build.
     */
    public static enum Single {
        INSTANCE;
        private WeakReference<FloatMoveHidePrompt> floatMoveHidePrompt;

        /**
         * Builds new params on each call: full width, content height, bottom-centred, and neither
         * touchable nor focusable, so touches reach the window beneath.
         */
        public static WindowManager.LayoutParams getLayoutParams() {
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
                            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.RGBA_8888
            );
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;

            return layoutParams;
        }

        public FloatMoveHidePrompt getPrompt(Activity context) {
            if (Utils.isEmpty(floatMoveHidePrompt)) {
                floatMoveHidePrompt = new WeakReference<>(new FloatMoveHidePrompt(context));
            }
            return floatMoveHidePrompt.get();
        }

        public WeakReference<FloatMoveHidePrompt> getPromptWr(Activity context) {
            if (Utils.isEmpty(floatMoveHidePrompt)) {
                floatMoveHidePrompt = new WeakReference<>(new FloatMoveHidePrompt(context));
            }
            return  floatMoveHidePrompt;
        }
    }

    private ImageView iv;
    private LinearLayout ll;
    private TextView tv;
    private Vibrator vibrator;

    private void init(Context context) {
        LayoutInflater pluginLayoutInflater = PluginEntry.getPluginLayoutInflater(context);
        if(pluginLayoutInflater == null){
            pluginLayoutInflater = LayoutInflater.from(context);
        }
        pluginLayoutInflater.inflate(PluginEntry.getLayoutId("sy_float_hide_prompt"), this, true);
        int prompt_ll_id = PluginEntry.getId("sy_float_prompt_ll");
        int prompt_iv_id = PluginEntry.getId("sy_float_prompt_iv");
        int prompt_tv_id = PluginEntry.getId("sy_float_prompt_tv_tip");

        ll = findViewById(prompt_ll_id);
        iv = findViewById(prompt_iv_id);
        tv = findViewById(prompt_tv_id);
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // Set to true first so changeStatus(false) gets past its no-change check and applies the
        // unselected colour and icon state without vibrating.
        selectDismiss = true;
        changeStatus(false);
    }

    public WindowManager getWindowManager() {

        // The Class-based service lookup exists from API 23; older versions use the service name.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ? getContext().getSystemService(WindowManager.class) :
                (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
    }

    public void show(float moveX, float moveY) {

        addWindow();
        WindowManager windowManager = getWindowManager();
        Rect rect = new Rect();
        windowManager.getDefaultDisplay().getRectSize(rect);

        // Converts the centre-origin x to screen x. The prompt shows only when more than 52 dp
        // from both sides: width 1080 at density 3 gives a 156 px margin, so moveX -500 gives
        // screenX 40 and hides it.
        float screenX = moveX + rect.right / 2f;

        float edgeMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 52, getResources().getDisplayMetrics());
        if (screenX > edgeMargin && screenX < (rect.right - edgeMargin)) {
            setVisibility(VISIBLE);
        } else {
            setVisibility(GONE);
        }

    }

    /**
     * Attaches only once and only after setToken. Without a token the prompt is never added, yet
     * show still sets its visibility. Errors thrown by addView are printed and ignored.
     */
    public void addWindow() {
        if (getParent() != null) {
            return;
        }

        if(windowToken == null){
            return;
        }

        try {

            WindowManager windowManager = getWindowManager();
            WindowManager.LayoutParams layoutParams = Single.getLayoutParams();

            layoutParams.token = windowToken;

            layoutParams.type = layoutParams.type | WindowManager.LayoutParams.TYPE_APPLICATION_MEDIA;
            windowManager.addView(this, layoutParams);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void dismiss() {
        // Does nothing when the prompt is not attached.
        if (getParent() == null) {
            return;
        }
        getWindowManager().removeViewImmediate(this);
    }

    public void changeXY(float r,float moveX, float moveY) {

        show(moveX, moveY);

        WindowManager windowManager = getWindowManager();
                Rect rect = new Rect();
        windowManager.getDefaultDisplay().getRectSize(rect);


        float screenX = moveX + rect.right / 2f;
        float screenY = moveY + rect.bottom/2f;

        // The target box is the inner layout widened by r and heightened by r/2, shifted r/2 to
        // the left. Its top is the layout's y plus the screen height minus the box height, less
        // r/4. The ball's centre-origin position is converted the same way as in show before the
        // hit test.
        int w = (int)(ll.getWidth() + r);
        int h = (int)(ll.getHeight() + r/2f);
        float x = ll.getX() - r/2;
        float y = ll.getY() + (rect.bottom - h) - r/4f;

        changeStatus(screenX >= x && screenX <= (x + w) && screenY >= y && screenY <= (y + h));

    }

    private boolean selectDismiss = false;

    private void changeStatus(boolean status) {
        // Because unchanged input returns early, the vibration fires only on entering the target,
        // not on every move inside it.
        if (status == selectDismiss) {
            return;
        }
        selectDismiss = status;
        iv.setEnabled(selectDismiss);
        Resources pluginResources = PluginEntry.getPluginResources();
        // Falls back to this view's own resources when the plugin gives none.
        if(pluginResources == null){
            pluginResources = getResources();
        }
        int colorId = PluginEntry.getColorId("sy_float_select_color");
        tv.setTextColor(selectDismiss ? pluginResources.getColor(colorId) : Color.WHITE);
        if (selectDismiss) {
            vibrator.vibrate(60);
        }
    }

    public boolean isSelectDismiss() {
        return selectDismiss;
    }

    /**
     * Goes through changeStatus, so setting true while unselected also vibrates.
     */
    public FloatMoveHidePrompt setSelectDismiss(boolean selectDismiss) {
        this.changeStatus(selectDismiss);
        return this;
    }

    /**
     * Token of the window the prompt attaches to; addWindow does nothing until it is set.
     */
    private IBinder windowToken;

    public void setToken(IBinder windowToken) {
        this.windowToken = windowToken;
    }

    public IBinder getToken(){
        return windowToken;
    }
}
