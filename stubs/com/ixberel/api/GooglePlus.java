/*
 * Stand-in for the Google+ sign-in that Pati.getGooglePlusInstance returns. The sign-in service
 * is not part of this project: this one holds no account and logs what reaches it.
 */
package com.ixberel.api;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import java.util.Arrays;

public class GooglePlus {
	static final String LOG_TAG = "GooglePlus";

	final Activity activity;

	GooglePlus(Activity activity) {
		this.activity = activity;
	}

	public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
		Log.i(LOG_TAG, "onRequestPermissionResult " + requestCode + " " + Arrays.toString(permissions) + " " + Arrays.toString(grantResults));
	}

	void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i(LOG_TAG, "onActivityResult " + requestCode + " " + resultCode);
	}

	void onStop() {
		Log.i(LOG_TAG, "onStop");
	}
}
