/*
 * Trims typed or pasted input so the field's weighted length never exceeds max.
 */
package com.xy.common.xysdk.widget;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Caps the length of a field. mode 0 counts characters; any other mode counts a non-ASCII
 * character as two.
 */
public class MaxLengthInputFilter implements InputFilter {

    private final int max;
    private final int mode;

    public MaxLengthInputFilter(int max, int mode) {
        this.max = max;
        this.mode = mode;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // This is the length that remains after the edit: the parts of dest outside the replaced
        // range dstart..dend.
        int kept = length(dest, 0, dstart) + length(dest, dend, dest.length());
        int i = start;
        while (i < end && kept + length(source, i, i + 1) <= max) {
            kept += length(source, i, i + 1);
            i++;
        }
        // Returning null accepts the whole input; otherwise only the leading part that fits is
        // kept. For example, with max 4, a non-zero mode and dest "ab", inserting two CJK
        // characters keeps one: 2+2=4 fits, but the second would make 6.
        return i == end ? null : source.subSequence(start, i);
    }

    private int length(CharSequence s, int from, int to) {
        int n = 0;
        for (int i = from; i < to; i++) {
            n += (mode != 0 && s.charAt(i) > 127) ? 2 : 1;
        }
        return n;
    }
}
