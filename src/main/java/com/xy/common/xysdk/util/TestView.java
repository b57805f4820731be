/*
 * A TextView made selectable in both constructors, so a long press on its text brings up the
 * system copy action.
 */
package com.xy.common.xysdk.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** TextView for a gift code: the player can select and copy it. */
public class TestView extends TextView {

    public TestView(Context context) {
        this(context, null);
    }

    public TestView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTextIsSelectable(true);
    }
}
