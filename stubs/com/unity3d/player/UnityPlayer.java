/* Stand-in for Unity's player, the host program, which no registry serves. */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
	public static Activity currentActivity;

	/** Logged under "Unity", where Unity calls methodName(message) on gameObject. */
	public static void UnitySendMessage(String gameObject, String methodName, String message) {
		Log.d("Unity", gameObject + "." + methodName + "(" + message + ")");
	}
}
