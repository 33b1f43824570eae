/*
 * Stand-in for the Kakao game platform (sign-in, players, friends, chat rooms, messages), which is
 * not part of this project. It holds no player, friend, chat room or message of its own: a test's
 * own call puts them there. Each call answers on the main thread through its KGResultCallback.
 */
package com.teltarix;

import android.app.Activity;

import java.util.UUID;

public class KGSession {
	/** The Kakao account on the device, put there by a test's own call; login signs it in. */
	public static KGLocalPlayer account;
	static KGLocalPlayer currentPlayer;
	private static String accessToken;

	/** Forgets every account, friend, chat room and message, as a new install sees the platform. */
	public static void reset() {
		account = null;
		currentPlayer = null;
		accessToken = null;
		KGPlayer.friends.clear();
		KGKakaoProfile.invitableFriends.clear();
		KGKakaoTalkGroupChat.groupChats.clear();
		KGKakaoTalkMessage.sent.clear();
	}

	public static void start(Activity activity, KGResultCallback<Void> callback) {
		if (activity.isFinishing())
			KGResult.failure(callback, 500, "the activity is finishing");
		else
			KGResult.success(callback, null);
	}

	public static boolean isLoggedIn() {
		return currentPlayer != null;
	}

	public static String getAccessToken() {
		return accessToken;
	}

	static void signIn(KGLocalPlayer player) {
		currentPlayer = player;
		accessToken = player == null ? null : UUID.randomUUID().toString();
	}
}
