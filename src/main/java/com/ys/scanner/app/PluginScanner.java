/*
 * Checks whether any app from a list the server supplies is installed. init records whether
 * scanning is on and, if it is, fetches the list, decrypts it and stores it in blackApps when the
 * reply arrives. scan asks the package manager about each entry and keeps the first one found.
 * Until a good reply arrives, the list is empty and scan returns false. The list is locked on its
 * own monitor, so the replacement in the callback and the loop in scan do not interleave.
 */
package com.ys.scanner.app;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import com.google.gson.reflect.TypeToken;
import com.xy.common.xysdk.EncryptedResult;
import com.xy.common.xysdk.data.XYCommonResp;
import com.xy.common.xysdk.network.XYJsonCallback;
import com.xy.common.xysdk.util.StringUtils;
import com.ys.soul.Soul;
import com.ys.soul.model.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Looks for cheat tools: fetches the list of forbidden apps from the server and checks whether one
 * of them is installed. The last app found is kept for the report.
 */
public class PluginScanner {

    private static PluginScanner sInstance;

    private boolean enabled;
    /** Forbidden apps as {name, package}. */
    private final List<String[]> blackApps = new ArrayList<>();
    /**
     * Empty until the first hit. A later scan with no hit leaves the previous result in place.
     */
    private String resultName = "";
    private String resultPkg = "";

    public static synchronized PluginScanner instance() {
        if (sInstance == null) {
            sInstance = new PluginScanner();
        }
        return sInstance;
    }

    /**
     * Fetches the list from blackAppUrl (an encrypted request URL). The reply decrypts to an array
     * of {"appname", "apppackage"}.
     */
    public void init(Activity activity, boolean enabled, String blackAppUrl) {
        this.enabled = enabled;
        // When disabled, no request is made, and scan returns false without reading any list kept
        // from an earlier enabled init.
        if (!enabled) {
            return;
        }
        Soul.<XYCommonResp<EncryptedResult>>get(blackAppUrl).execute(new XYJsonCallback<XYCommonResp<EncryptedResult>>(
                new TypeToken<XYCommonResp<EncryptedResult>>() {
                }, activity) {
            @Override
            public void onSuccess(Response<XYCommonResp<EncryptedResult>> response) {
                XYCommonResp<EncryptedResult> resp = response.body();
                // A null body, an unsuccessful response or a missing result leaves the previous
                // list as it was.
                if (resp == null || !resp.isSuccess() || resp.result == null) {
                    return;
                }
                try {
                    JSONArray list = new JSONArray(StringUtils.AESdecrypt(resp.result.data, resp.result.key));
                    // Built in a local list first, so a parse error partway through leaves the old
                    // list whole and the swap happens in one locked step.
                    List<String[]> apps = new ArrayList<>();
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject app = list.getJSONObject(i);
                        // optString gives an empty string for a missing field, and scan skips
                        // entries with an empty package.
                        apps.add(new String[]{app.optString("appname"), app.optString("apppackage")});
                    }
                    synchronized (blackApps) {
                        blackApps.clear();
                        blackApps.addAll(apps);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /** True when an app of the list is installed; its name and package are then kept. */
    public boolean scan(Context context) {
        if (!enabled) {
            return false;
        }
        PackageManager pm = context.getPackageManager();
        synchronized (blackApps) {
            for (String[] app : blackApps) {
                if (app[1].isEmpty()) {
                    continue;
                }
                try {
                    // getPackageInfo throws NameNotFoundException for an absent package, so
                    // reaching the next line means the app is installed. Entries are tried in the
                    // server's order, and the first match wins.
                    pm.getPackageInfo(app[1], 0);
                    resultName = app[0];
                    resultPkg = app[1];
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    // not installed
                }
            }
        }
        return false;
    }

    public String getResultName() {
        return resultName;
    }

    public String getResultPkg() {
        return resultPkg;
    }
}
