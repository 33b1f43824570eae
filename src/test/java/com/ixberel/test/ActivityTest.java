/*
 * Each test gets a fresh PoUnityPlayerNativeActivity, built and resumed by setup, which subclasses
 * reach through activity and controller.
 */
package com.ixberel.test;

import com.ixberel.iloveit4kakao.androidinterface.PoUnityPlayerNativeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Tests that run on the launcher activity as Robolectric launches it, closed after each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class ActivityTest {
	protected ActivityController<PoUnityPlayerNativeActivity> controller;
	protected PoUnityPlayerNativeActivity activity;

	@Before
	public void launch() {
		controller = Robolectric.buildActivity(PoUnityPlayerNativeActivity.class).setup();
		activity = controller.get();
	}

	@After
	public void close() {
		// Walks the lifecycle down in order, so the activity's pause, stop and destroy code runs
		// after every test.
		controller.pause().stop().destroy();
	}
}
