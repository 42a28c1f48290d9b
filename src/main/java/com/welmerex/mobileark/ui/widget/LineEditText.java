/*
 * Draws a horizontal rule along the bottom edge of an edit text, in the normal font colour, on top
 * of its usual content.
 */
package com.welmerex.mobileark.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.EditText;

import com.gzcentaline.mobileark.R;

/**
 * 自定义EditText，底部绘制一条横线
 */
public class LineEditText extends EditText
{
    
    /**
     * 横线画笔
     */
    private Paint mPaint;
    
    public LineEditText(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(getResources().getColor(R.color.m_font_color_normal));
    }
    
    @Override
    public void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        // The line sits at getHeight() - 1 so that it falls on the last visible pixel row rather
        // than just outside the view.
        canvas.drawLine(0, getHeight() - 1, getWidth() - 1, getHeight() - 1, mPaint);
    }
    
}
