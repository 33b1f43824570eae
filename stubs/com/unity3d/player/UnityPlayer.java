/*
 * Stand-in for the Unity engine's player view and its message bridge. The engine itself is not
 * part of this project; this gives the Java side a view to sit beside and a log of what it sends
 * to the game's scripts.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.SurfaceView;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
	public static final String LOG_TAG = "Unity";

	public static Activity currentActivity;

	public UnityPlayer(Context context) {
		super(context);
		// The engine draws into a surface; it is the leaf view that the plugins look for.
		addView(new SurfaceView(context));
	}

	/** Writes object, method and message to the log, where the start prints it and tests read it. */
	public static void UnitySendMessage(String gameObject, String methodName, String message) {
		// Only logs; Unity would call that script method.
		Log.i(LOG_TAG, gameObject + "." + methodName + " " + message);
	}
}
