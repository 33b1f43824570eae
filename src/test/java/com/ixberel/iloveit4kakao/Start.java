package com.ixberel.iloveit4kakao;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The program's start: launches the manifest's launcher activity as Android does (create, start,
 * resume) and prints the log, Unity's messages included. Run by the README's start command; not
 * part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void launch() throws Exception {
		// Sends android.util.Log output to the console.
		ShadowLog.stream = System.out;
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		System.out.println("Starting " + launch.getComponent().flattenToShortString());
		// The class comes from the manifest's launcher intent, so whichever activity is marked as
		// launcher is the one started.
		Class<? extends Activity> activity = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		// setup() drives create, start, resume and makes the activity visible.
		Robolectric.buildActivity(activity, launch).setup();
		System.out.println("Started " + launch.getComponent().flattenToShortString());
	}
}
