// Stand-in for the Tencent GDT user-action SDK (GDTAction). No network: it logs each action.
package com.qq.gdt.action;

import android.util.Log;

import org.json.JSONObject;

public class GDTAction {

    public static void logAction(String actionType, JSONObject params) {
        Log.i("GDTAction", "logAction " + actionType + " " + params);
    }
}
