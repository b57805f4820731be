/*
 * Opens the anti-addiction dialog the way XYLoginCenter does and checks its text and buttons in
 * two cases. open builds a host activity and calls showAntiAddictionDialog. It then builds the
 * dialog activity from the intent that call started, because Robolectric records started
 * activities without creating them.
 */
package com.xy.common.xysdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.xy.AppDriver;
import com.xy.common.xysdk.util.ResourceHelper;
import com.xy.common.xysdk.util.StringUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The anti-addiction dialog as XYLoginCenter.showAntiAddictionDialog opens it. */
@RunWith(RobolectricTestRunner.class)
public class XYAntiAddictionActivityTest {

    private static XYAntiAddictionActivity open(int usertype, int specLimit, int accumLimit) {
        BaseControlActivity host = Robolectric.buildActivity(BaseControlActivity.class).setup().get();
        // usertype, specLimit and accumLimit choose the case. The 3 and the trailing 0 are the
        // same for every test here.
        XYLoginCenter.instance().showAntiAddictionDialog(host, usertype, 3, specLimit, accumLimit, 0);
        return Robolectric.buildActivity(XYAntiAddictionActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
    }

    private static View view(XYAntiAddictionActivity dialog, String id) {
        return dialog.findViewById(ResourceHelper.getResourceId(dialog, "id", id));
    }

    @Test
    public void payLimitDialogClosesWhenThePayScreenIsAlreadyGone() {
        // No pay screen is left while a pay action is marked as in progress. Closing the dialog
        // must still finish it and clear the flag.
        StringUtils.payActivity = null;
        StringUtils.isPayAction = true;
        XYAntiAddictionActivity dialog = open(6, 1, 1);
        assertTrue(((TextView) view(dialog, "xyyou_tv_realname")).getText().toString().endsWith("未满8周岁不可充值"));

        AppDriver.viewWithText(dialog.getWindow().getDecorView(), "知道了").performClick();
        assertTrue(dialog.isFinishing());
        assertFalse(StringUtils.isPayAction);
    }

    @Test
    public void curfewNoticeLinksTheTitleAndTheWholeRule() {
        XYAntiAddictionActivity dialog = open(8, 0, 0);
        // In the curfew case the close icon is gone, and the single button leaves the game.
        assertEquals(View.GONE, view(dialog, "xyyou_iv_close").getVisibility());
        assertEquals("退出游戏", ((TextView) view(dialog, "xyyou_bt_realname")).getText().toString());
        Spanned notice = (Spanned) ((TextView) view(dialog, "xyyou_tv_realname")).getText();
        String text = notice.toString();
        // Every character from the 《 of the title to the end of the rule is a link.
        for (int i = text.indexOf('《'); i < text.length(); i++) {
            assertEquals("character " + i + " " + text.charAt(i), 1, notice.getSpans(i, i + 1, ClickableSpan.class).length);
        }
    }
}
