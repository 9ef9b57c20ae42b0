/*
 * Stand-in for the Unity engine's UnityPlayer, which only a Unity build supplies. It holds the
 * activity that Unity runs in and prints each message sent to a game object, one line each.
 */
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        System.out.println("[UnityPlayer] " + gameObject + "." + method + " : " + message);
    }
}
