/*
 * Stand-in for the Unity engine's UnityPlayer (the engine is a host, not rebuilt here).
 * It holds only what the plug-in uses: the current activity and UnitySendMessage, which prints
 * each call so that a run shows what Unity would receive.
 */
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
	public static Activity currentActivity;

	public static void UnitySendMessage(String gameObject, String method, String message) {
		System.out.println("UnitySendMessage(" + gameObject + ", " + method + ", " + message + ")");
	}
}
