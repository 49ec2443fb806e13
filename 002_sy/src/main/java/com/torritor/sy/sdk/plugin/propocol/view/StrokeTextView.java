/*
 * Draws outlined text by painting it twice. The first pass uses the outer color with a stroke of
 * mStrokeWidth and fake bold; the second uses the inner color with no stroke, drawn over the
 * first. Each color reaches TextView's drawing through setTextColorUseReflection, which writes
 * TextView's private mCurTextColor field. The XML constructor reads both colors and the width from
 * the StrokeTextView styleable. The two code constructors take only the colors and leave the width
 * at 0.
 */
package com.torritor.sy.sdk.plugin.propocol.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.torritor.sy.sdk.lib.view.propocol.R;

import java.lang.reflect.Field;

public class StrokeTextView extends TextView {

    int mInnerColor;  // 内部颜色
    int mOuterColor;  // 边沿颜色
    int mStrokeWidth; // 边沿的粗细
    /**
     * Never changed in this class, so the outline pass in onDraw runs on every draw.
     */
    private boolean m_bDrawSideLine = true;
    /**
     * The TextView's own paint from getPaint, so any setting made on it is used by super.onDraw.
     */
    TextPaint m_TextPaint;

    /**
     * This constructor leaves mStrokeWidth at 0, so the outer pass gets no stroke width.
     */
    public StrokeTextView(Context context, int eOuterColor, int eInnerColor) {
        super(context);
        m_TextPaint = getPaint();
        this.mInnerColor = eInnerColor;
        this.mOuterColor = eOuterColor;
    }

    public StrokeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        m_TextPaint = getPaint();
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.StrokeTextView);
        this.mInnerColor = a.getColor(R.styleable.StrokeTextView_inner_Color, Color.WHITE); // 默认内部颜色为 白色
        this.mOuterColor = a.getColor(R.styleable.StrokeTextView_outer_Color, Color.WHITE); // 默认外部颜色为 白色
        // Read as an integer and passed as is to Paint.setStrokeWidth, which takes pixels, so the
        // default 5 is 5 pixels at any density.
        this.mStrokeWidth = a.getInt(R.styleable.StrokeTextView_stroke_Width, 5); // 默认外部线的宽度为 5
        a.recycle();

    }

    public StrokeTextView(Context context, AttributeSet attrs, int defStyle, int eOuterColor, int eInnerColor) {
        super(context, attrs, defStyle);
        m_TextPaint = getPaint();
        this.mInnerColor = eInnerColor;
        this.mOuterColor = eOuterColor;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (m_bDrawSideLine) {
            // 设置 外部的描边文字
            // 第一步，设置TextView的自己颜色为边沿颜色,
            // 第二步，设置画笔的属性，包括画笔风格FILL_AND_STROKE，线宽
            // 第三步，调用 super.onDraw(canvas)函数，绘制文字
            setTextColorUseReflection(mOuterColor);                      // 1
            m_TextPaint.setStrokeWidth(mStrokeWidth);              // 2
            m_TextPaint.setStyle(Paint.Style.FILL_AND_STROKE);                // 2
            m_TextPaint.setFakeBoldText(true); // 设置是否为粗体文字
            m_TextPaint.setShadowLayer(1f, 0f, 0f, Color.TRANSPARENT);// 设置字体阴影
            // First pass: the outer color, widened by the stroke and fake bold.
            super.onDraw(canvas);

            // 设置 内心的文字
            // 第一步，设置TextView的自己颜色为内部颜色,
            // 第二步，设置画笔的属性，包括画笔风格FILL_AND_STROKE，线宽
            // 第三步，调用 super.onDraw(canvas)函数，绘制文字
            setTextColorUseReflection(mInnerColor);                      // 1
            m_TextPaint.setStrokeWidth(0f);                         // 2
            m_TextPaint.setStyle(Paint.Style.FILL_AND_STROKE);   // 2
            m_TextPaint.setFakeBoldText(false); // 设置是否为粗体文字
            m_TextPaint.setShadowLayer(0f, 0f, 0f, Color.TRANSPARENT);// 设置字体阴影
        }
        // Second pass, over the first with no stroke. A stroke spreads half its width on each side
        // of the glyph edge, so with width 5 a rim of about 2.5 pixels of outer color stays
        // visible. When m_bDrawSideLine is false, this is the only pass.
        super.onDraw(canvas);
    }


    /**
     * 使用反射配合使用，使得 TextView 内部颜色配置 mCurTextColor=textColor
     */
    private void setTextColorUseReflection(int textColor) {
        Field textColorField;
        try {
            // TextView.onDraw sets the paint color from mCurTextColor, so changing only the paint
            // would be undone. Writing the field makes super.onDraw use textColor.
            textColorField = TextView.class.getDeclaredField("mCurTextColor");
            textColorField.setAccessible(true);
            textColorField.set(this, textColor);
            textColorField.setAccessible(false);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        // Still runs after any of the caught failures above, whose stack traces are printed and
        // then ignored.
        m_TextPaint.setColor(textColor);
    }
}
