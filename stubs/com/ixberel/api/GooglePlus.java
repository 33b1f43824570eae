/*
 * Stand-in for the Google+ sign-in that Pati.getGooglePlusInstance returns. The sign-in service
 * is not part of this project: it holds no account until a test's own call puts one in account,
 * and logs what reaches it.
 */
package com.ixberel.api;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import java.util.Arrays;

import org.json.JSONObject;

public class GooglePlus {
	static final String LOG_TAG = "GooglePlus";

	final Activity activity;
	/** The Google account on the device, as the JSON that a sign-in answers; null for none. */
	public JSONObject account;
	private boolean signedIn = false;

	GooglePlus(Activity activity) {
		this.activity = activity;
	}

	public void Login(Callback.GooglePlusCallback callback) {
		if (account == null) {
			callback.onGooglePlusCallbackFailure("{\"error\":\"no google account\"}");
			return;
		}
		signedIn = true;
		callback.onGooglePlusCallbackSuccess(account.toString());
	}

	public void Logout(Callback.GooglePlusCallback callback) {
		if (signedIn) {
			signedIn = false;
			callback.onGooglePlusCallbackSuccess("{}");
		} else
			callback.onGooglePlusCallbackFailure("{\"error\":\"not signed in\"}");
	}

	/** Revokes the app's access: the account stays on the device, signed out. */
	public void Unregister(Callback.GooglePlusCallback callback) {
		Logout(callback);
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
