/*
 * Stand-in for the Facebook sign-in that Pati.getFacebookInstance returns. The sign-in service is
 * not part of this project: it holds no account, permission or friend until a test's own call puts
 * them there, userAccepts is the user's answer to its dialogs, and it logs the lifecycle that
 * reaches it.
 */
package com.ixberel.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Facebook {
	static final String LOG_TAG = "Facebook";

	final Activity activity;
	/** The Facebook account on the device; uid null for none. */
	public String uid, accessToken, name, picture;
	public final Set<String> granted = new LinkedHashSet<String>();
	public final Set<String> declined = new LinkedHashSet<String>();
	public final JSONObject appFriends = new JSONObject();
	public final JSONObject nonAppFriends = new JSONObject();
	/** Whether the user accepts the dialogs that the app shows: re-asked permissions, requests, feeds. */
	public boolean userAccepts = true;
	/** The requests and feeds the user sent, as their params. */
	public final List<JSONObject> sent = new ArrayList<JSONObject>();
	private boolean loggedIn = false;

	Facebook(Activity activity, Bundle savedInstanceState) {
		this.activity = activity;
		Log.i(LOG_TAG, "onCreate " + savedInstanceState);
	}

	public void login(FacebookCallback.Login callback) {
		if (uid == null) {
			callback.onLoginFailure("no facebook account");
			return;
		}
		loggedIn = true;
		try {
			callback.onLoginSuccess(uid, accessToken, new JSONObject().put("fbname", name).put("fbpic", picture));
		} catch (JSONException e) {
			callback.onLoginFailure(e.getMessage());
		}
	}

	public void logout() {
		loggedIn = false;
	}

	/** Removes the app from the account: its permissions go. */
	public void unregister() {
		loggedIn = false;
		granted.clear();
	}

	public boolean isGrantedPermission(String permission) {
		return loggedIn && granted.contains(permission);
	}

	public void getPermissions(FacebookCallback.GetPermissions callback) {
		if (!loggedIn)
			callback.onGetPermissionFailure("not logged in");
		else
			callback.onGetPermissionSuccess("{\"granted\":" + new JSONArray(granted) + ",\"declined\":" + new JSONArray(declined) + "}");
	}

	public void reAskForDeclinedPermission(String permission, FacebookCallback.ReAskPermission callback) {
		if (!loggedIn || !userAccepts) {
			callback.onReAskPermissionFailure(loggedIn ? "permission declined" : "not logged in");
			return;
		}
		declined.remove(permission);
		granted.add(permission);
		callback.onReAskPermissionSuccess();
	}

	public void getFriend(FacebookCallback.GetFriends callback) {
		if (!loggedIn)
			callback.onGetFriendsFailure("not logged in");
		else
			callback.onGetFriendsSuccess(appFriends, nonAppFriends);
	}

	public void requestByDialog(JSONObject params, String title, String message, Callback.FacebookDialogAction callback) {
		showDialog(params, "request_", callback);
	}

	public void publishFeedByDialog(JSONObject params, Callback.FacebookDialogAction callback) {
		showDialog(params, "post_", callback);
	}

	private void showDialog(JSONObject params, String idPrefix, Callback.FacebookDialogAction callback) {
		if (!loggedIn)
			callback.onFacebookDialogActionFailure(false, "not logged in");
		else if (!userAccepts)
			callback.onFacebookDialogActionFailure(true, "user canceled");
		else {
			sent.add(params);
			callback.onFacebookDialogActionSuccess(idPrefix + sent.size());
		}
	}

	void onResume() {
		Log.i(LOG_TAG, "onResume");
	}

	void onPause() {
		Log.i(LOG_TAG, "onPause");
	}

	void onStop() {
		Log.i(LOG_TAG, "onStop");
	}

	void onDestroy() {
		Log.i(LOG_TAG, "onDestroy");
	}

	void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i(LOG_TAG, "onActivityResult " + requestCode + " " + resultCode);
	}

	void onSaveInstanceState(Bundle outState) {
		Log.i(LOG_TAG, "onSaveInstanceState");
	}
}
