/*
 * Resolves resource ids by type and name inside the app's own package. Each call with a non-null
 * context refreshes the shared static application context, Resources and package name. The single
 * instance is created lazily by the holder class.
 */
package com.xy.common.xysdk.util;

import android.content.Context;
import android.content.res.Resources;

public class ResourceHelper {

    private static Context appContext;

    private static Resources resources;

    private static String packageName;

    private ResourceHelper() {
    }

    public static int getResourceId(Context context, String type, String name) {
        return getInstance(context).getIdentifier(type, name);
    }

    public static ResourceHelper getInstance(Context context) {
        initContext(context);
        return Holder.instance;
    }

    private static class Holder {
        private static ResourceHelper instance = new ResourceHelper();
    }

    private static void initContext(Context context) {
        if (context != null) {
            appContext = context.getApplicationContext();
            resources = appContext.getResources();
            packageName = appContext.getPackageName();
        }
    }

    public int getIdentifier(String type, String name) {
        if (resources != null) {
            return resources.getIdentifier(name, type, packageName);
        }
        // Returns 0 when no non-null context has ever been passed; Resources.getIdentifier also
        // returns 0 for an unknown name.
        return 0;
    }
}
