package com.ixberel.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * The SDK's entry object: one per launch, made by the activity's initSDK. It holds the sign-ins
 * that the build type starts and forwards the activity's lifecycle to them.
 */
public class Pati {
	private static Pati instance = null;

	private final Activity activity;
	private Facebook facebook = null;
	private GooglePlus googlePlus = null;

	private Pati(Activity activity) {
		this.activity = activity;
	}

	public static Pati createInstance(Activity activity) {
		instance = new Pati(activity);
		return instance;
	}

	public static Pati getInstance() {
		return instance;
	}

	public Context getContext() {
		return activity;
	}

	public void initFacebook(Bundle savedInstanceState) {
		facebook = new Facebook(activity, savedInstanceState);
	}

	public void initGooglePlus() {
		googlePlus = new GooglePlus(activity);
	}

	public static Facebook getFacebookInstance() {
		return instance == null ? null : instance.facebook;
	}

	public static GooglePlus getGooglePlusInstance() {
		return instance == null ? null : instance.googlePlus;
	}

	public void onResume() {
		if (facebook != null) facebook.onResume();
	}

	public void onPause() {
		if (facebook != null) facebook.onPause();
	}

	public void onStop() {
		if (facebook != null) facebook.onStop();
		if (googlePlus != null) googlePlus.onStop();
	}

	/** The instance ends with its activity. */
	public void onDestroy() {
		if (facebook != null) facebook.onDestroy();
		if (instance == this) instance = null;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (facebook != null) facebook.onActivityResult(requestCode, resultCode, data);
		if (googlePlus != null) googlePlus.onActivityResult(requestCode, resultCode, data);
	}

	public void onSaveInstanceState(Bundle outState) {
		if (facebook != null) facebook.onSaveInstanceState(outState);
	}
}
