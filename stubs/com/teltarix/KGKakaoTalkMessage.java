/*
 * Stand-in for the Kakao game platform (sign-in, players, friends, chat rooms, messages), which is
 * not part of this project. It holds no player, friend, chat room or message of its own: a test's
 * own call puts them there. Each call answers on the main thread through its KGResultCallback.
 */
package com.teltarix;

import android.app.Activity;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class KGKakaoTalkMessage {
	/** Every message sent, oldest first, for a test to read back. */
	public static final List<KGKakaoTalkMessage> sent = new ArrayList<KGKakaoTalkMessage>();

	public final Object receiver;
	public final String templateId;
	public final Bitmap image;
	public final Map<String, String> args;
	public final boolean invite;

	private KGKakaoTalkMessage(Object receiver, String templateId, Bitmap image, Map<String, String> args, boolean invite) {
		this.receiver = receiver;
		this.templateId = templateId;
		this.image = image;
		this.args = args;
		this.invite = invite;
	}

	public static void sendGameMessage(KGKakaoProfile receiver, String templateId, Map<String, String> args, KGResultCallback<Boolean> callback) {
		send(receiver, new KGKakaoTalkMessage(receiver, templateId, null, args, false), callback);
	}

	public static void sendGameMessage(KGKakaoProfile receiver, String templateId, Bitmap image, Map<String, String> args, KGResultCallback<Boolean> callback) {
		send(receiver, new KGKakaoTalkMessage(receiver, templateId, image, args, false), callback);
	}

	public static void sendInviteMessage(KGKakaoProfile receiver, String templateId, Map<String, String> args, KGResultCallback<Boolean> callback) {
		send(receiver, new KGKakaoTalkMessage(receiver, templateId, null, args, true), callback);
	}

	public static void sendGroupChatMessage(KGKakaoTalkGroupChat chat, String templateId, Map<String, String> args, KGResultCallback<Boolean> callback) {
		send(null, new KGKakaoTalkMessage(chat, templateId, null, args, false), callback);
	}

	/** The view lets the player change whether friends may message them; no one here changes it. */
	public static void showAllowMessageSettingView(Activity activity, KGResultCallback<Boolean> callback) {
		if (KGResult.answerIfLoggedIn(callback))
			KGResult.success(callback, false);
	}

	private static void send(KGKakaoProfile friend, KGKakaoTalkMessage message, KGResultCallback<Boolean> callback) {
		if (!KGResult.answerIfLoggedIn(callback))
			return;
		if (friend != null && !friend.isAllowedMessage()) {
			KGResult.failure(callback, KGResult.FORBIDDEN, "the receiver blocks messages");
			return;
		}
		sent.add(message);
		KGResult.success(callback, true);
	}
}
