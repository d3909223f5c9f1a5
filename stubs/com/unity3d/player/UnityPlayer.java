/*
 * Stand-in for Unity's UnityPlayer (Unity is the host program and can't be had here). It keeps the
 * current activity and prints each message that Unity would receive as one line on standard
 * output: "UnitySendMessage <gameObject> <method> <data>".
 */
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
	public static Activity currentActivity;

	public static void UnitySendMessage(String gameObject, String method, String data) {
		System.out.println("UnitySendMessage " + gameObject + " " + method + " " + data);
	}
}
