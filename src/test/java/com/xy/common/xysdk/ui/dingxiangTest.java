/*
 * Checks that XYLoginCenter.dingxiang starts the dingxiang activity from a plain activity, then
 * builds that activity from the captured intent and taps its button. The button is found by
 * resource name through ResourceHelper, and the test asserts only that it is shown and that
 * clicking it leaves the screen open.
 */
package com.xy.common.xysdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;

import com.xy.common.xysdk.util.ResourceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The dingxiang screen the login centre opens: its layout with its button, which does nothing yet. */
@RunWith(RobolectricTestRunner.class)
public class dingxiangTest {

    @Test
    public void loginCentreOpensTheScreenWithItsButton() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        XYLoginCenter.instance().dingxiang(game);
        // The started intent is only recorded, not launched, so the screen is built by hand from
        // it below.
        Intent start = shadowOf(game).getNextStartedActivity();
        assertEquals(dingxiang.class.getName(), start.getComponent().getClassName());

        dingxiang screen = Robolectric.buildActivity(dingxiang.class, start).setup().get();
        Button button = screen.findViewById(ResourceHelper.getResourceId(screen, "id", "dingxiang"));
        assertTrue(button.isShown());
        button.performClick();
        assertFalse(screen.isFinishing());
    }
}
