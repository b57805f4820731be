/*
 * Closes the soft keyboard through InputMethodManager using a view's window token.
 */
package com.xy.common.xysdk.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtils {

    /** Hides the soft keyboard of the activity's focused view. */
    public static void hideSoftInput(Activity activity) {
        View view = activity.getCurrentFocus();
        // With no focused view, the decor view's token is used, since it belongs to the same
        // window.
        hideSoftInput(view != null ? view : activity.getWindow().getDecorView(), activity);
    }

    /** Hides the soft keyboard opened for the given view. */
    public static void hideSoftInput(View view, Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // A null view or a missing service does nothing.
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
