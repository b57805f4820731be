/*
 * Adds no behaviour; its constructor only passes the context to AccountStore.
 */
package com.xy.common.xysdk.widget;

import android.content.Context;

/**
 * The auto-login and account switcher screens' name for the device's saved logins; the same
 * store as AccountStore.
 */
public class LocalAccountStore extends AccountStore {
    public LocalAccountStore(Context context) {
        super(context);
    }
}
