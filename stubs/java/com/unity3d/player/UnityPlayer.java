/*
 * Stand-in for the Unity engine's player (Unity is not here): it holds the current activity, and
 * UnitySendMessage prints the object, method and message that would go to the game's scripts.
 */
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {

    public static Activity currentActivity;

    /**
     * Prints only; Unity calls method on gameObj.
     */
    public static void UnitySendMessage(String gameObj, String method, String message) {
        System.out.println("UnitySendMessage " + gameObj + "." + method + " " + message);
    }
}
