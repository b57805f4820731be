/*
 * Builds a SpannableString from the text, styles one or two ranges the same way in mark, and sets
 * it on the TextView. With a listener the ranges become clickable links that call it.
 */
package com.xy.common.xysdk.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

/** Sets a text with one or two coloured, optionally clickable, ranges. */
public class LinkTextHelper {

    /**
     * Colours text[start, end) and, when second is set, text[start2, end2) in color. bold makes
     * the ranges bold; sizeSp, when above 0, gives them that text size. With a listener the ranges
     * are links that call it; with null they are only coloured. Ranges outside the text are skipped.
     */
    public static void setLinkText(Context context, TextView textView, String text, boolean bold, String color,
                                   int start, int end, int sizeSp, boolean second, int start2, int end2,
                                   View.OnClickListener listener) {
        SpannableString spannable = new SpannableString(text);
        // Color.parseColor throws IllegalArgumentException for a malformed colour string, before
        // any text is set.
        int colorInt = Color.parseColor(color);
        mark(spannable, start, end, colorInt, bold, sizeSp, listener);
        if (second) {
            mark(spannable, start2, end2, colorInt, bold, sizeSp, listener);
        }
        textView.setText(spannable);
        // A ClickableSpan only receives taps when the TextView uses LinkMovementMethod, and the
        // transparent highlight stops the tapped range from flashing a background.
        if (listener != null) {
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            textView.setHighlightColor(Color.TRANSPARENT);
        }
    }

    private static void mark(SpannableString s, int start, int end, final int color, boolean bold, int sizeSp,
                             final View.OnClickListener listener) {
        // Out-of-range or empty ranges are dropped quietly instead of letting setSpan throw. With
        // text of length 10, start 4 and end 8 style characters 4 to 7, while end 12, or start 8
        // with end 8, is skipped.
        if (start < 0 || end > s.length() || start >= end) {
            return;
        }
        if (listener != null) {
            s.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    listener.onClick(widget);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(color);
                    ds.setUnderlineText(false);
                }
            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            s.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (bold) {
            s.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (sizeSp > 0) {
            // The true flag makes sizeSp a density-independent size, scaled by screen density.
            s.setSpan(new AbsoluteSizeSpan(sizeSp, true), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
}
