// Stand-in for the Unity engine's message bridge (com.unity3d.player.UnityPlayer): UnitySendMessage logs each
// (object, method, message) and keeps it in a list that a run can read.
package com.unity3d.player;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer {
    /** Every message sent to the game, oldest first, as {object, method, message}. */
    public static final List<String[]> messages = Collections.synchronizedList(new ArrayList<String[]>());

    public static void UnitySendMessage(String obj, String method, String msg) {
        Log.i("Unity", "UnitySendMessage " + obj + "." + method + "(" + msg + ")");
        messages.add(new String[]{obj, method, msg});
    }
}
