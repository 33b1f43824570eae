/*
 * Stand-in for the Naver sign-in that Pati.getNaverInstance returns. The sign-in service is not
 * part of this project: it holds no account until a test's own call puts one in account.
 */
package com.ixberel.api;

import android.app.Activity;

import org.json.JSONObject;

public class Naver {
	final Activity activity;
	/** The Naver account on the device, as the JSON that a sign-in answers; null for none. */
	public JSONObject account;
	private boolean signedIn = false;

	Naver(Activity activity) {
		this.activity = activity;
	}

	public void login(Callback.NaverCallback callback) {
		if (account == null) {
			callback.onNaverCallbackFailure("{\"error\":\"no naver account\"}");
			return;
		}
		signedIn = true;
		callback.onNaverCallbackSuccess(account.toString());
	}

	public void logout(Callback.NaverCallback callback) {
		if (signedIn) {
			signedIn = false;
			callback.onNaverCallbackSuccess("{}");
		} else
			callback.onNaverCallbackFailure("{\"error\":\"not signed in\"}");
	}

	/** Removes the app's link to the account, signing out. */
	public void unregister(Callback.NaverCallback callback) {
		logout(callback);
	}
}
