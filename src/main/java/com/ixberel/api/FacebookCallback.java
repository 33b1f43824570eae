/*
 * Holds, as nested interfaces, the success and failure answers of the Facebook sign-in, permission
 * and friends calls.
 */
package com.ixberel.api;

import org.json.JSONObject;

/**
 * The callbacks through which the Facebook sign-in answers NativeSupport.
 */
public class FacebookCallback {

	public interface Login {
		void onLoginSuccess(String uid, String accessToken, JSONObject info);

		void onLoginFailure(String errorMsg);
	}

	public interface GetPermissions {
		void onGetPermissionSuccess(String permissionJson);

		void onGetPermissionFailure(String errorMsg);
	}

	public interface ReAskPermission {
		void onReAskPermissionSuccess();

		void onReAskPermissionFailure(String errorMsg);
	}

	public interface GetFriends {
		/**
		 * The friends come back split in two JSON objects: those who use the app and those who
		 * don't.
		 */
		void onGetFriendsSuccess(JSONObject appFriendsInfo, JSONObject nonAppFriendsInfo);

		void onGetFriendsFailure(String errorMsg);
	}
}
