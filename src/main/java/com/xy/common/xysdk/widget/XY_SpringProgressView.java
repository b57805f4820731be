/*
 * Draws a full-width rounded track, then redraws the same rounded rect cut to the filled width in
 * the fill colour. The two colour hooks let subclasses restyle it.
 */
package com.xy.common.xysdk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.xy.common.xysdk.data.XYTheme;

/** Horizontal progress bar: a rounded track filled to currentCount / maxCount. */
public class XY_SpringProgressView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int maxCount = 100;
    private int currentCount;

    public XY_SpringProgressView(Context context) {
        this(context, null);
    }

    public XY_SpringProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
        invalidate();
    }

    public void setCurrentCount(int currentCount) {
        // The count is clamped to 0..maxCount using the maxCount in force at this call, so set the
        // maximum before the count.
        this.currentCount = Math.max(0, Math.min(currentCount, maxCount));
        invalidate();
    }

    protected String trackColor() {
        return XYTheme.theDividerColor;
    }

    protected String fillColor() {
        return XYTheme.mainColor;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A radius of half the height makes both ends semicircular.
        float radius = getHeight() / 2f;
        rect.set(0, 0, getWidth(), getHeight());
        paint.setColor(Color.parseColor(trackColor()));
        canvas.drawRoundRect(rect, radius, radius, paint);
        // Checking maxCount > 0 avoids dividing by zero; a zero count draws only the track.
        if (maxCount > 0 && currentCount > 0) {
            // For example, with width 300 and a count of 25 out of 100, the fill's right edge is
            // at 75.
            rect.right = getWidth() * (float) currentCount / maxCount;
            paint.setColor(Color.parseColor(fillColor()));
            canvas.drawRoundRect(rect, radius, radius, paint);
        }
    }
}
