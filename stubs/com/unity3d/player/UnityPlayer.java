/*
 * Stand-in for Unity's UnityPlayer, the engine that loads this plug-in. UnitySendMessage writes
 * one log line, tag "Unity": what the game would receive.
 */
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        Log.i("Unity", gameObject + "." + methodName + " " + message);
    }
}
