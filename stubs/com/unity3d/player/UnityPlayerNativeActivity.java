/*
 * Stand-in for the Unity engine's activity: it sets UnityPlayer.currentActivity and shows the
 * player view as its content.
 */
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

/**
 * Unity's version also forwards pause/resume.
 */
public class UnityPlayerNativeActivity extends Activity {
	protected UnityPlayer mUnityPlayer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UnityPlayer.currentActivity = this;
		mUnityPlayer = new UnityPlayer(this);
		setContentView(mUnityPlayer);
		mUnityPlayer.requestFocus();
	}
}
