/*
 * Builds a dialog body that loops a four-frame image animation and offers cancel and dismiss
 * buttons. show wraps it in a non-cancel-on-outside-touch AlertDialog, starts the animation, and
 * stops it whenever the dialog is dismissed; the cancel button also invokes the caller's callback.
 */
package com.torritor.sy.sdk.core.fun.floatball.view;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.torritor.sy.sdk.core.SyGlobalUtils;
import com.plugin.sy.base.res.PluginEntry;

public class FlipPrompt extends FrameLayout {
    public static final String TAG = "sy-float-flip";
    /**
     * Frame order follows the array index, which is the animator value 0 to 3.
     */
    private static final String[] IV_ANIMATION_NAMES = new String[]{
            "sy_float_hide_gif_01",
            "sy_float_hide_gif_03",
            "sy_float_hide_gif_01",
            "sy_float_hide_gif_03",
    };

    public FlipPrompt(Context context) {
        super(context);
        init(context);
    }

    public FlipPrompt(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FlipPrompt(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public FlipPrompt(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private int[] ivAnimationIds;
    private ValueAnimator animator;
    /**
     * Index of the frame on screen; -1 ensures the first update always sets an image.
     */
    private int loadResIndex = -1;

    private void init(Context context){
        ivAnimationIds = new int[IV_ANIMATION_NAMES.length];
        for (int i = 0; i < IV_ANIMATION_NAMES.length; i++) {
            // A drawable the plugin cannot resolve is stored as 0, and that frame is skipped
            // during playback.
            ivAnimationIds[i] = PluginEntry.getDrawableId(IV_ANIMATION_NAMES[i]);
        }
        LayoutInflater inflater = PluginEntry.getPluginLayoutInflater(context);
        if (inflater == null){
            inflater = LayoutInflater.from(context);
        }
        inflater.inflate(PluginEntry.getLayoutId("sy_float_hide_flip_prompt"),this,true);
        ImageView flipIcon = findViewById(PluginEntry.getId("sy_iv_float_flip_prompt_icon"));

        // Over 2000 ms the value runs 0 to 3, then back from 3 to 0 in reverse, repeating until
        // stopped.
        animator = ValueAnimator.ofInt(0,1,2,3);
        animator.addUpdateListener(animation -> {
            int frameIndex = (int) animation.getAnimatedValue();
            // Many animation ticks produce the same integer, so the image is only reset when the
            // frame index changes.
            if (frameIndex == loadResIndex) return;
            loadResIndex = frameIndex;
            Log.d(TAG, "init: "+frameIndex);
            if (ivAnimationIds[frameIndex] != 0){
                flipIcon.setImageResource(ivAnimationIds[frameIndex]);
            }
        });
        animator.setDuration(2000L);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.REVERSE);
    }

    public void start(){
        animator.start();
    }

    public void stop(){
        // Cancels only a running animator, so calling this twice or before start is harmless.
        if (animator.isRunning()){
            animator.cancel();
        }
    }

    public void setCancelClickListener(View.OnClickListener listener){
        findViewById(PluginEntry.getId("sy_btn_cancel")).setOnClickListener(listener);
    }
    public void setDismissClickListener(View.OnClickListener listener){
        findViewById(PluginEntry.getId("sy_btn_dismiss")).setOnClickListener(listener);
    }

    public interface OnCancelListener{
        void cancel();
    }

    public static void show(Activity activity,OnCancelListener cancelListener){
        FlipPrompt flipPrompt = new FlipPrompt(activity);
        flipPrompt.start();
        AlertDialog dialog = new AlertDialog.Builder(activity).setView(flipPrompt).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDismissListener(dismissedDialog -> flipPrompt.stop());
        // The width is set after show, once the dialog window exists, fixing it at 300dp with
        // height from the content.
        dialog.show();
        int width = (int) SyGlobalUtils.syUtil().dp2px(300);
        dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        flipPrompt.setDismissClickListener(view -> dialog.dismiss());
        // Cancel closes the dialog (which also stops the animation through the dismiss listener)
        // and then notifies the caller. Dismiss only closes the dialog.
        flipPrompt.setCancelClickListener(view -> {
            dialog.dismiss();
            cancelListener.cancel();
        });
    }

}
