/*
 * Behaves exactly like CornerTransform; the subclass only gives the gift lists their own type
 * name.
 */
package com.xy.common.xysdk.widget;

import android.content.Context;

/** The gift lists' icon transform: corners rounded by radiusDp. */
public class RoundedCornersTransform extends CornerTransform {

    public RoundedCornersTransform(Context context, int radiusDp) {
        super(context, radiusDp);
    }
}
