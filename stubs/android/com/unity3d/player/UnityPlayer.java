/*
 * Stand-in for the Unity engine's UnityPlayer (the engine is not rebuilt here): the host activity
 * that Unity would set, and UnitySendMessage, which logs and keeps each message it is sent.
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
	public static Activity currentActivity;
	/** Each message sent, as "object.method:message" */
	public static final List<String> messages = new ArrayList<String>();

	public static void UnitySendMessage(String gameObject, String method, String message) {
		Log.i("UnityPlayer", gameObject + "." + method + ":" + message);
		messages.add(gameObject + "." + method + ":" + message);
	}
}
