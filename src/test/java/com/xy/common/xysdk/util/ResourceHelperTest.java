/*
 * Checks that ResourceHelper.getResourceId turns a type and name into the same id as the generated
 * R class, and gives 0 for a name that does not exist, so callers can test for 0.
 */
package com.xy.common.xysdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;

import com.xy.yg2.tap.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourceHelperTest {

    @Test
    public void findsResourcesByNameInTheAppPackage() {
        Context context = RuntimeEnvironment.getApplication();
        int id = ResourceHelper.getResourceId(context, "string", "app_name");
        assertNotEquals(0, id);
        assertEquals(R.string.app_name, id);
        assertEquals(0, ResourceHelper.getResourceId(context, "layout", "no_such_layout"));
    }
}
