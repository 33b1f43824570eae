/*
 * Stand-in for the Kakao game platform (sign-in, players, friends, chat rooms, messages), which is
 * not part of this project. It holds no player, friend, chat room or message of its own: a test's
 * own call puts them there. Each call answers on the main thread through its KGResultCallback.
 */
package com.teltarix;

import android.app.Activity;

public class KGSessionForCustomUI {
	public static void login(Activity activity, KGIdpProfile.KGIdpCode idpCode, KGResultCallback<Void> callback) {
		if (KGSession.account == null || KGSession.account.getIdpProfile().idpCode != idpCode) {
			KGResult.failure(callback, KGResult.NOT_LOGGED_IN, "no " + idpCode + " account on this device");
			return;
		}
		KGSession.signIn(KGSession.account);
		KGResult.success(callback, null);
	}

	public static void logout(Activity activity, KGResultCallback<Void> callback) {
		if (KGResult.answerIfLoggedIn(callback)) {
			KGSession.signIn(null);
			KGResult.success(callback, null);
		}
	}
}
