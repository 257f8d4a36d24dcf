package com.unity3d.player;

import android.util.Log;

/**
 * Stand-in for the Unity engine's UnityPlayer (Unity is not rebuilt here): each message that the
 * module sends to Unity is written to the log as "object.method(message)" with the tag "Unity".
 */
public class UnityPlayer {

    public static void UnitySendMessage(String objectName, String methodName, String message) {
        Log.i("Unity", objectName + "." + methodName + "(" + message + ")");
    }
}
