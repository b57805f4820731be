/*
 * Resolves resource ids by type and name at run time in the app's own package, and returns 0 when
 * there is no match.
 */
package com.xy.mid_common.utils;

import android.content.Context;

public class ResourcesId {

    /**
     * Looks a resource up by type and name in the app package; 0 when there is none.
     */
    public static int getResourcesId(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
