/*
 * Draws the track and fill exactly as XY_SpringProgressView does, except that the fill uses the
 * theme highlight colour while the track keeps the divider colour.
 */
package com.xy.common.xysdk.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.xy.common.xysdk.data.XYTheme;

/** The track under the captcha slider, filled up to the slider's position. */
public class XY_SwipCatchProgressView extends XY_SpringProgressView {

    public XY_SwipCatchProgressView(Context context) {
        this(context, null);
    }

    public XY_SwipCatchProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected String fillColor() {
        return XYTheme.highlightColor;
    }
}
