/*
 * A draggable floating-ball container. Touch events become centre-origin coordinates that go to a
 * MoveListener, which places the window; after the finger lifts, the ball snaps to an allowed
 * screen edge and half-hides there. Each touch runs three steps in order: drag tracking, tap
 * detection and snap scheduling. moveX and moveY hold the last reported position, and the snap
 * task reads them on the shared handler thread; animator updates are posted back to the UI thread.
 * Subclasses supply the ball size, the screen bounds and the inner view that slides half off
 * screen.
 */
package com.torritor.sy.sdk.core.fun.floatball.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.torritor.sy.sdk.core.utils.sync.SyHandler;

import java.util.Arrays;
import java.util.List;

public abstract class FloatFrameLayoutView extends FrameLayout {
    private final static String TAG = "sy-float-base";
    /**
     * The snap runnable is posted to this handler's thread, so the animators are started from
     * there rather than from the UI thread. One thread serves every float view.
     */
    private static final SyHandler handler = SyHandler.newThread("sy-float-handler");
    /**
     * Edge chosen by the most recent snap; it starts as LEFT and each snap run rewrites it.
     */
    protected SideType adsorbSideType = SideType.LEFT;
    /**
     * 状态，是否吸住了
     */
    public volatile boolean isSide = false;

    public FloatFrameLayoutView(Context context) {
        super(context);
        initView(context);
    }

    public FloatFrameLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public FloatFrameLayoutView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public FloatFrameLayoutView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    protected void initView(Context context) {

    }

    private View.OnClickListener clickListener = view -> {
        // 防止空指针
    };

    /**
     * Lazily built snap task, reset to null whenever it runs, so the next touch builds a fresh one
     * holding that touch's event for updateParams.
     */
    private Runnable autoMoveToSide = null;
    protected abstract View sideView();

    // 记录移动的位置信息
    private volatile float moveX = 0;
    /**
     * Position last passed to updateParams, in the centre-origin system of getX and getY; both
     * being zero means no position has been reported yet.
     */
    private volatile float moveY = 0;
    /**
     * Origin of the current gesture; the half-ball-size dead zone and the tap test are measured
     * from it.
     */
    private float downY = 0;
    private float downX = 0;
    /**
     * Each snap run overwrites this from the ball's position, so a value from
     * setLandscapeOrientation only lasts until the next snap.
     */
    private boolean isLandscapeOrientation = true;
    /**
     * Edges the ball may snap to; LEFT and RIGHT are also used when this is empty.
     */
    private SideType[] sideTypeSet = new SideType[]{SideType.LEFT, SideType.RIGHT};

    private MoveListener moveListener = (halfWidth, event,x, y) -> {
        // 防止空指针
    };
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Seeds the listener with the current position on the first event, before any move has
        // been reported.
        if (0 == moveX && 0 == moveY) {
            updateParams(event, getX(event), getY(event));
        }

        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN) {
            downX = getX(event);
            downY = getY(event);
        }

        // The down point must already be recorded so the dead-zone checks use this gesture's
        // origin; moveListener runs before autoToSide so the snap reads the newest position.
        moveListener(event);
        clickListener(event);
        autoToSide(event);
        return super.onTouchEvent(event);
    }

    protected void onMoveListener(){

    }

    public void updateMoveParams(float x,float y){
        moveX = x;
        moveY = y;
    }

    /**
     * Screen x relative to the screen centre, shifted left by half the ball size. Example: width
     * 1080, ball 120, rawX 600 gives 600 - 540 - 60 = 0.
     */
    private float getX(MotionEvent event) {
        Rect rect = screenRect();
        return event.getRawX() - (rect.width() / 2f) - (floatSize() / 2f);
    }

    /**
     * Screen y relative to the centre, with no half-size shift, clamped so the ball stays at least
     * one ball size below the top. Example: height 1920, ball 120, rawY 100 gives -860, clamped to
     * 120 - 960 = -840.
     */
    private float getY(MotionEvent event) {
        float halfHeight = screenRect().height() / 2f;
        float y = event.getRawY() - halfHeight;
        float minY = floatSize() - halfHeight;
        if (y < minY) {
            y = minY;
        }
        return y;
    }

    private void moveListener(MotionEvent event) {
        // 移动悬浮窗事件
        float moveToX = getX(event);
        float moveToY = getY(event);
        // Moves inside a square of half the ball size around the down point are ignored, so a tap
        // does not nudge the ball; the check is skipped while downX and downY are both zero.
        if (
                (0 != downX || 0 != downY) &&
                        Math.abs(moveToX - downX) <= floatSize() / 2f &&
                        Math.abs(moveToY - downY) <= floatSize() / 2f
        ) {
            /*
             * 用户移动视图较小，则不做任何处理
             */
            return;
        }

        //初始化moveX,moveY
        updateParams(event, getX(event), getY(event));

        onMoveListener();
    }

    private long downTime;

    /**
     * A tap is a release within 600 ms of the down that never left the dead zone. Leaving it
     * zeroes downTime, so the elapsed time becomes the whole clock value and fails the test.
     */
    private void clickListener(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downTime = System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                downTime = System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_MOVE:
                float moveToX = getX(event);
                float moveToY = getY(event);
                if (
                        Math.abs(moveToX - downX) > floatSize() / 2f ||
                                Math.abs(moveToY - downY) > floatSize() / 2f
                ) {
                    downTime = 0;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                if (System.currentTimeMillis() - downTime < 600) {
                    clickListener.onClick(this);
                }
                downTime = 0;
                break;
        }
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * Stores the position for the snap task and forwards it, with the ball size, to the
     * MoveListener that does the actual placement. Touch handling and UI-posted animator updates
     * both call it.
     */
    public void updateParams(MotionEvent event, float moveX, float moveY) {
        this.moveX = moveX;
        this.moveY = moveY;

        moveListener.move(floatSize(),event, moveX, moveY);
    }

    /**
     * 悬浮的尺寸
     *
     * @return 悬浮球的尺寸
     */
    protected abstract float floatSize();

    protected abstract Rect screenRect();

    public interface MoveListener {
        /**
         * @param floatSize 悬浮球尺寸
         * @param x 浮动x轴坐标
         * @param y 浮动y轴坐标
         */
        void move(float floatSize,MotionEvent event,float x, float y);
    }

    public FloatFrameLayoutView setMoveListener(MoveListener moveListener) {
        this.moveListener = moveListener;
        return this;
    }

    public void setLandscapeOrientation(boolean landscapeAdsorbOrientation){
        this.isLandscapeOrientation = landscapeAdsorbOrientation;
    }

    private AnimatorSet animatorSet;
    /**
     * Runs on every touch event: a down or move cancels any snap, and a single-pointer release
     * after movement schedules one 1500 ms later.
     */
    private void autoToSide(MotionEvent event) {
        isSide = false;
        if (autoMoveToSide == null) {
            // 当触屏没有操作1500毫秒后，自动移动到侧边
            autoMoveToSide = () -> {

                // Taken once, so both animations start from the same position even if moveX or
                // moveY change meanwhile.
                float nowMoveX = moveX;
                float nowMoveY = moveY;

                animatorSet = new AnimatorSet();
                // 偏向左还是右还是上还是下
                float overlapY = Math.abs(screenRect().height() / 2f - Math.abs(nowMoveY));
                float overlapX = Math.abs(screenRect().width() / 2f - Math.abs(nowMoveX));

                isLandscapeOrientation = overlapX < overlapY;
                List<SideType> sideTypeList;
                if(sideTypeSet == null || sideTypeSet.length == 0){
                    sideTypeList = Arrays.asList(SideType.LEFT,SideType.RIGHT);
                }else{
                    sideTypeList = Arrays.asList(sideTypeSet);
                }

                // If the chosen axis has no allowed edge, the other axis is used.
                if(isLandscapeOrientation){
                    if(!sideTypeList.contains(SideType.LEFT) && !sideTypeList.contains(SideType.RIGHT)){
                        isLandscapeOrientation = false;
                    }
                }else{
                    if(!sideTypeList.contains(SideType.TOP) && !sideTypeList.contains(SideType.BOTTOM)){
                        isLandscapeOrientation = true;
                    }
                }

                if (isLandscapeOrientation) {

                    int widthHalf = screenRect().width()/2;
                    // Right is chosen when it is allowed and either the ball is right of centre or
                    // left is not allowed. The (400, 100) example gives +1 and a target of 540.
                    int direction = sideTypeList.contains(SideType.RIGHT) &&
                            (nowMoveX > 0 || !sideTypeList.contains(SideType.LEFT)) ? 1 : -1;
                    adsorbSideType = direction == -1 ? SideType.LEFT : SideType.RIGHT;
                    ValueAnimator animator = ValueAnimator.ofFloat(
                            nowMoveX,
                            direction * widthHalf
                    );
                    animator.setDuration(800);
                    // 防止activity结束异常
                    animator.addUpdateListener(animation -> {
                        if (getParent() != null) {
                            float x = (float) animation.getAnimatedValue();
                            SyHandler.getUi().post(() -> updateParams(event, x, nowMoveY));
                        }
                    });
                    // The second phase slides sideView half the ball size further towards the
                    // edge, leaving half of it off screen. It uses the default animator duration.
                    ValueAnimator hideAndShow = ValueAnimator.ofFloat(
                            0,
                            direction * (floatSize() / 2f)
                    );
                    hideAndShow.addUpdateListener(animation -> {
                        // 防止activity结束异常
                        if (getParent() != null) {
                            float translationX = (float) animation.getAnimatedValue();
                            SyHandler.getUi().post(() -> sideView().setTranslationX(translationX));
                        }
                    });
                    // The slide starts only after the move has reached the edge.
                    animatorSet.play(animator).before(hideAndShow);

                } else {

                    float halfHeight = screenRect().height()/2f;
                    // Bottom is chosen when top is not allowed, or when the ball is below centre
                    // and bottom is allowed; otherwise the ball snaps to the top.
                    int direction = !sideTypeList.contains(SideType.TOP) || (nowMoveY > 0 && sideTypeList.contains(SideType.BOTTOM)) ? 1 : -1;
                    adsorbSideType = direction == -1 ? SideType.TOP : SideType.BOTTOM;
                    ValueAnimator animator = ValueAnimator.ofFloat(
                            nowMoveY,
                            direction * halfHeight
                    );
                    animator.setDuration(800);
                    animator.addUpdateListener(animation -> {
                        if (getParent() != null) {
                            float y = (float) animation.getAnimatedValue();
                            SyHandler.getUi().post(() -> updateParams(event, nowMoveX, y));
                        }
                    });
                    ValueAnimator hideAndShow = ValueAnimator.ofFloat(
                            0,
                            direction * (floatSize() / 2f)
                    );
                    hideAndShow.addUpdateListener(animation -> {
                        // 防止activity结束异常
                        if (getParent() != null) {
                            float translationY = (float) animation.getAnimatedValue();

                            SyHandler.getUi().post(() -> sideView().setTranslationY(translationY));
                        }
                    });
                    animatorSet.play(animator).before(hideAndShow);

                }

                // Runs after both phases, and isSide is set on the UI thread.
                animatorSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        SyHandler.getUi().post(()->onAdsorbFinish());
                    }
                });
                try {
                    if (getParent() != null) {
                        animatorSet.start();
                    } else {
                        Log.d(TAG, "未显示，不启动动画");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The reference is cleared even when nothing started or start threw, so the
                    // next touch builds a new task.
                    autoMoveToSide = null;
                }
            };


        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_POINTER_DOWN:
                // A new touch cancels a pending or running snap and brings a half-hidden ball
                // fully back into view. A running snap is cancelled on the thread that started it.
                handler.removeCallbacks(autoMoveToSide);            // 停止动画
                if (animatorSet != null && animatorSet.isRunning()) {
                    handler.post(animatorSet::cancel);
                }
                // Undoes the half-hide of an earlier snap so the ball is fully visible while
                // dragged.
                if (0 != sideView().getTranslationX()) {
                    sideView().setTranslationX(0);
                }
                if (0 != sideView().getTranslationY()) {
                    sideView().setTranslationY(0);
                }
                if (0 != getTranslationX()) {
                    setTranslationX(0);
                }
                if (0 != getTranslationY()) {
                    setTranslationY(0);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                // isMovedFloat is read before the switch below updates it, so the release itself
                // never counts as movement.
                if (isMovedFloat && event.getPointerCount() == 1) {
                    handler.postDelayed(autoMoveToSide, 1500);
                }
                break;
        }

        // Any event that is not a release marks the ball as moved, which lets the next release
        // schedule a snap.
        switch (event.getAction()){
            case MotionEvent.ACTION_UP,MotionEvent.ACTION_POINTER_UP -> {
                //松手不改状态
            }
            default -> {
                isMovedFloat = true;
            }
        }
    }

    /**
     * Runs on the UI thread after the snap animation set reports its end.
     */
    protected void onAdsorbFinish() {
        isSide = true;
    }

    /**
     * Clears isMovedFloat, so no release schedules a snap until the ball is touched again, then
     * drops a pending snap and cancels a running one on the calling thread.
     */
    public void stopActionAndDismissBefore(){
        isMovedFloat = false;
        handler.removeCallbacks(autoMoveToSide);
        if(animatorSet != null && animatorSet.isRunning()){
            animatorSet.cancel();
        }
    }

    private boolean isMovedFloat = false;

    /**
     * Null or empty input is ignored and the previous edges are kept.
     */
    public void setSideType(SideType... sideTypeSet){
        if(sideTypeSet == null || sideTypeSet.length == 0){
            return;
        }
        this.sideTypeSet = sideTypeSet;
    }

    /**
     * Sets the flag directly; the next touch event clears it again.
     */
    public void setSideStatus(boolean sideStatus){
        this.isSide = sideStatus;
    }
}
