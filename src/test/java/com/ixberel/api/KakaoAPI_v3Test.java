/*
 * Drives the version 3 Kakao adapter through Robolectric against the com.teltarix fakes. Each test
 * fills their static lists (session account, friends, invitable friends, group chats) before
 * calling the adapter, and reads the sent messages afterwards. A @Before step resets the session,
 * signs in a fake account and starts the SDK, which accepts only the v3 Kakao init. Every adapter
 * call goes through call: it hands a fresh Answers recorder to the call, idles the main looper so
 * queued answers are delivered, and returns the single "S:" or "F:" string. Friends and chat rooms
 * must be fetched before messages can be addressed to them.
 */
package com.ixberel.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import com.ixberel.test.ActivityTest;
import com.teltarix.KGKakaoProfile;
import com.teltarix.KGKakaoTalkGroupChat;
import com.teltarix.KGKakaoTalkMessage;
import com.teltarix.KGLocalPlayer;
import com.teltarix.KGPlayer;
import com.teltarix.KGSession;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.imageio.ImageIO;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KakaoAPI_v3Test extends ActivityTest {
	/** Records each answer as "S:json" or "F:json". */
	static class Answers implements Callback.KakaoCallback {
		/**
		 * Read through only(), which idles the main looper first so answers queued there are
		 * counted.
		 */
		final List<String> answers = new ArrayList<String>();

		public void onKakaoCallbackSuccess(String jsonString) {
			answers.add("S:" + jsonString);
		}

		public void onKakaoCallbackFailure(String jsonString) {
			answers.add("F:" + jsonString);
		}

		/**
		 * Runs all queued main-looper work first, since adapter answers are posted there, then
		 * fails with the recorded list as message unless exactly one answer came.
		 */
		String only() {
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(answers.toString(), 1, answers.size());
			return answers.get(0);
		}
	}

	static KGKakaoProfile friend(long id, String nickname, boolean appRegistered, String os) {
		return new KGKakaoProfile("idp" + id, id, "uuid" + id, nickname, "http://localhost/" + id + ".png", true, appRegistered, os);
	}

	KakaoAPIVersionAdapter kakao;

	/**
	 * Order matters: the session is reset and its account set before initSDK, and the legacy
	 * initKakao and initKakao_v1 must refuse before initKakao_v3 is accepted and the instance
	 * appears.
	 */
	@Before
	public void startKakao() {
		KGSession.reset();
		KGSession.account = new KGLocalPlayer("player1", new KGKakaoProfile("idp1", 1, "uuid1", "Me", "http://localhost/me.png", false, true, "android"));
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_PHONE_STATE");
		activity.initSDK();
		assertNull(Pati.getKakaoInstance());
		assertFalse(Pati.getInstance().initKakao("client", "secret"));
		assertFalse(Pati.getInstance().initKakao_v1("client", "secret"));
		assertTrue(Pati.getInstance().initKakao_v3("client", "secret"));
		kakao = Pati.getKakaoInstance();
		assertTrue(kakao.isKakaoV3());
	}

	/**
	 * Suits only calls that answer exactly once; a call that answers twice or not at all fails
	 * inside only().
	 */
	String call(java.util.function.Consumer<Answers> call) {
		Answers answers = new Answers();
		call.accept(answers);
		return answers.only();
	}

	void login() {
		assertTrue(call(a -> kakao.login(a)).startsWith("S:"));
	}

	@Test
	public void loginSignsInWithKakaoAndReportsTheUser() throws Exception {
		// substring(2) drops the "S:" prefix so the rest parses as the login JSON.
		JSONObject login = new JSONObject(call(a -> kakao.login(a)).substring(2));
		assertEquals(KGSession.getAccessToken(), login.getString("accesstoken"));
		JSONObject user = login.getJSONObject("userinfo");
		assertEquals("Me", user.getString("nickname"));
		assertEquals("1", user.getString("user_id"));
		assertEquals("uuid1", user.getString("user_uuid"));
		assertEquals("idp1", user.getString("user_game_id"));
		assertEquals("player1", user.getString("player_id"));
		assertEquals("http://localhost/me.png", user.getString("profile_image_url"));
		assertTrue(user.getBoolean("msg_blocked"));

		// With no fake account the second login still succeeds, so the session left signed in by
		// the first login is reused.
		KGSession.account = null;
		assertTrue("the signed-in session is reused", call(a -> kakao.login(a)).startsWith("S:"));
	}

	@Test
	public void loginFailures() {
		// The first login stays unanswered until the looper idles, so the second login arrives
		// while it is in progress and is refused with -718; idling then lets the first one finish
		// with success.
		Answers first = new Answers();
		kakao.login(first);
		assertEquals("F:{\"status\":-718,\"message\":\"same api in progress\"}", call(a -> kakao.login(a)));
		assertTrue(first.only().startsWith("S:"));

		// A reset session has no account, which the adapter reports as status 401.
		KGSession.reset();
		assertEquals("F:{\"status\":401,\"message\":\"no Kakao account on this device\"}", call(a -> kakao.login(a)));

		// Once the activity is finished the failure is -711, whose message is itself the Kakao
		// SDK's -500 error JSON, escaped as one string.
		activity.finish();
		assertEquals("F:{\"status\":-711,\"message\":\"{ \\\"errorCode\\\":-500, \\\"errorMsg\\\":\\\"invalid json in kakao\\\", \\\"otherInfos\\\":{} }\"}",
				call(a -> kakao.login(a)));
	}

	@Test
	public void logoutAndUnregister() {
		login();
		assertEquals("S:", call(a -> kakao.logout(a)));
		assertFalse(KGSession.isLoggedIn());
		login();
		assertEquals("S:", call(a -> kakao.unregister(a)));

		// A login still in progress when logout is called does not receive the logout's 401; it
		// succeeds once the looper runs.
		Answers pendingLogin = new Answers();
		kakao.login(pendingLogin);
		assertEquals("the failure goes to the logout's caller", "F:{\"status\":401,\"message\":\"not logged in\"}", call(a -> kakao.logout(a)));
		assertTrue(pendingLogin.only().startsWith("S:"));
	}

	@Test
	public void friendsComeInPagesAndBecomeReceivers() throws Exception {
		KGPlayer.friends.add(new KGPlayer("player2", friend(2, "Kim", true, "android")));
		// 2500 invitable friends with ids 1000 to 3499 make two pages: 2000 on the first
		// getFriends and 500 on the second, after which both arrays come back empty; the single
		// app friend shows on the first page.
		for (int i = 0; i < 2500; i++)
			KGKakaoProfile.invitableFriends.add(friend(1000 + i, "F" + i, false, "android"));
		login();

		JSONObject page1 = new JSONObject(call(a -> kakao.getFriends(a)).substring(2));
		assertEquals(1, page1.getJSONArray("app_friends_info").length());
		assertEquals("Kim", page1.getJSONArray("app_friends_info").getJSONObject(0).getString("nickname"));
		assertEquals(2000, page1.getJSONArray("friends_info").length());
		JSONObject page2 = new JSONObject(call(a -> kakao.getFriends(a)).substring(2));
		assertEquals(500, page2.getJSONArray("friends_info").length());
		assertEquals("F2499", page2.getJSONArray("friends_info").getJSONObject(499).getString("nickname"));
		assertEquals("S:{\"app_friends_info\":[],\"friends_info\":[]}", call(a -> kakao.getFriends(a)));

		// Receiver "3499" is the last invitable friend, F2499, known only because getFriends
		// loaded it; as it is not app registered the message goes out as an invite.
		assertEquals("S:", call(a -> kakao.sendLinkMessage("3499", "invite", new HashMap<String, Object>(), a)));
		assertTrue(KGKakaoTalkMessage.sent.get(0).invite);
	}

	@Test
	public void chatRoomsComeInPagesOfThirty() throws Exception {
		// 45 rooms with chat ids 100 to 144 come back as 30, then 15, then an empty array; chatId
		// is a string in the answer while memberCount stays a number.
		for (int i = 0; i < 45; i++)
			KGKakaoTalkGroupChat.groupChats.add(new KGKakaoTalkGroupChat(100 + i, "Room " + i, "http://localhost/room.png", 3));
		login();

		JSONArray page1 = new JSONArray(call(a -> kakao.getChatRooms(a)).substring(2));
		assertEquals(30, page1.length());
		assertEquals("100", page1.getJSONObject(0).getString("chatId"));
		assertEquals("Room 0", page1.getJSONObject(0).getString("title"));
		assertEquals(3, page1.getJSONObject(0).getInt("memberCount"));
		assertEquals(15, new JSONArray(call(a -> kakao.getChatRooms(a)).substring(2)).length());
		assertEquals("S:[]", call(a -> kakao.getChatRooms(a)));
	}

	/**
	 * Kim (2, Android) and Lee (3, iOS) are app friends, Park (4, iOS) is only invitable;
	 * getFriends must run so all three become valid receivers.
	 */
	void loadFriends() {
		KGPlayer.friends.add(new KGPlayer("player2", friend(2, "Kim", true, "android")));
		KGPlayer.friends.add(new KGPlayer("player3", friend(3, "Lee", true, "ios")));
		KGKakaoProfile.invitableFriends.add(friend(4, "Park", false, "ios"));
		login();
		assertTrue(call(a -> kakao.getFriends(a)).startsWith("S:"));
	}

	@Test
	public void sendsBeforeTheFriendsAreLoadedFindNoReceiver() {
		// No getFriends call here, so even Kim's id "2" is unknown to every send method and
		// nothing is recorded.
		login();
		String wrongReceiver = "F:{\"status\":-711,\"message\":\"wrong receiver id\"}";
		HashMap<String, Object> meta = new HashMap<String, Object>();
		assertEquals(wrongReceiver, call(a -> kakao.sendLinkMessage("2", "game", meta, a)));
		assertEquals(wrongReceiver, call(a -> kakao.sendInviteWithSupportedOS("2", "invite", "OPEN_ANDROID_ONLY", meta, a)));
		assertEquals(wrongReceiver, call(a -> kakao.sendMessageWithImage("2", "photo", "/sdcard/a.png", meta, a)));
		assertTrue(KGKakaoTalkMessage.sent.isEmpty());
	}

	@Test
	public void linkMessagesGoToAppFriendsAndInvitesToOthers() {
		loadFriends();
		HashMap<String, Object> meta = new HashMap<String, Object>();
		meta.put("executeurl", "stage=3");
		// The imagePath entry does not reach the message: only executeurl shows in the args and no
		// image is attached.
		meta.put("imagePath", "/sdcard/skipped.png");
		assertEquals("S:", call(a -> kakao.sendLinkMessage("2", "game", meta, a)));
		Bitmap image = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
		// A Bitmap under "image" is attached as the very same object.
		meta.put("image", image);
		assertEquals("S:", call(a -> kakao.sendLinkMessage("2", "game", meta, a)));
		// Park, not app registered, is sent an invite; id "99" matches no loaded friend, so that
		// send fails and only three messages are recorded.
		assertEquals("S:", call(a -> kakao.sendLinkMessage("4", "invite", new HashMap<String, Object>(), a)));
		assertEquals("F:{\"status\":-711,\"message\":\"wrong receiver id\"}", call(a -> kakao.sendLinkMessage("99", "game", meta, a)));

		List<KGKakaoTalkMessage> sent = KGKakaoTalkMessage.sent;
		assertEquals(3, sent.size());
		assertEquals("Kim", ((KGKakaoProfile) sent.get(0).receiver).getNickname());
		assertEquals("game", sent.get(0).templateId);
		assertEquals("{executeurl=stage=3}", sent.get(0).args.toString());
		assertNull(sent.get(0).image);
		assertSame(image, sent.get(1).image);
		assertTrue(sent.get(2).invite);
		assertEquals("Park", ((KGKakaoProfile) sent.get(2).receiver).getNickname());
	}

	@Test
	public void chatRoomMessages() {
		login();
		// The tag object's entries are flattened into the message args beside executeurl.
		String meta = "{\"executeurl\":\"room=1\",\"tag\":{\"score\":\"10\"}}";
		// Sending to a room before getChatRooms has run fails with -999.
		assertEquals("F:{\"status\":-999,\"message\":\"not load chatroom list\"}", call(a -> kakao.sendMessageToChatRoom("100", "chat", meta, a)));

		KGKakaoTalkGroupChat.groupChats.add(new KGKakaoTalkGroupChat(100, "Room", "http://localhost/room.png", 3));
		call(a -> kakao.getChatRooms(a));
		assertEquals("S:", call(a -> kakao.sendMessageToChatRoom("100", "chat", meta, a)));
		assertEquals("F:{\"status\":-711,\"message\":\"wrong receiver id\"}", call(a -> kakao.sendMessageToChatRoom("101", "chat", meta, a)));
		assertEquals("S:", call(a -> kakao.sendMessageToChatRoom("100", "chat", "{\"executeurl\":\"room=1\"}", a)));

		assertEquals(2, KGKakaoTalkMessage.sent.size());
		assertEquals(100, ((KGKakaoTalkGroupChat) KGKakaoTalkMessage.sent.get(0).receiver).getChatId());
		// Copied into a TreeMap and reversed so the assertion does not depend on the args map's
		// iteration order.
		assertEquals("{score=10, executeurl=room=1}", new java.util.TreeMap<String, String>(KGKakaoTalkMessage.sent.get(0).args).descendingMap().toString());
		assertEquals("without a tag the executeurl still goes", "{executeurl=room=1}", KGKakaoTalkMessage.sent.get(1).args.toString());
	}

	@Test
	public void inviteWithSupportedOs() {
		loadFriends();
		HashMap<String, Object> meta = new HashMap<String, Object>();
		// Lee uses iOS, so OPEN_ANDROID_ONLY refuses him while OPEN_ALL lets the invite go; Kim on
		// Android passes the Android-only filter.
		assertEquals("F:{\"status\":-711,\"message\":\"not supported os\"}", call(a -> kakao.sendInviteWithSupportedOS("3", "invite", "OPEN_ANDROID_ONLY", meta, a)));
		assertEquals("S:", call(a -> kakao.sendInviteWithSupportedOS("3", "invite", "OPEN_ALL", meta, a)));
		assertEquals("S:", call(a -> kakao.sendInviteWithSupportedOS("2", "invite", "OPEN_ANDROID_ONLY", meta, a)));
		assertEquals(2, KGKakaoTalkMessage.sent.size());
	}

	@Test
	public void messageWithImageIsScaledToFit() throws Exception {
		loadFriends();
		File picture = new File(activity.getCacheDir(), "big.png");
		// A 2000 by 1500 picture is written to the cache so the adapter has to shrink it.
		ImageIO.write(new BufferedImage(2000, 1500, BufferedImage.TYPE_INT_RGB), "png", picture);
		HashMap<String, Object> meta = new HashMap<String, Object>();

		assertEquals("S:", call(a -> kakao.sendMessageWithImage("2", "photo", picture.getPath(), meta, a)));
		KGKakaoTalkMessage sent = KGKakaoTalkMessage.sent.get(0);
		// Scaled by one quarter with the aspect ratio kept: 2000/4 = 500 wide, 1500/4 = 375 high.
		assertEquals(500, sent.image.getWidth());
		assertEquals(375, sent.image.getHeight());
		// The nickname of the signed-in account goes into the args under "${sender_name}".
		assertEquals("{${sender_name}=Me}", sent.args.toString());

		String wrongImage = "F:{\"status\":-711,\"message\":\"wrong image\"}";
		// Receiver checks come before the image: an unknown id, then a friend not registered in
		// the app, then an empty or missing image path; none of these sends is recorded.
		assertEquals("F:{\"status\":-711,\"message\":\"wrong receiver id\"}", call(a -> kakao.sendMessageWithImage("99", "photo", picture.getPath(), meta, a)));
		assertEquals("F:{\"status\":-711,\"message\":\"not registered user\"}", call(a -> kakao.sendMessageWithImage("4", "photo", picture.getPath(), meta, a)));
		assertEquals(wrongImage, call(a -> kakao.sendMessageWithImage("2", "photo", "", meta, a)));
		assertEquals(wrongImage, call(a -> kakao.sendMessageWithImage("2", "photo", new File(activity.getCacheDir(), "none.png").getPath(), meta, a)));
		assertEquals(1, KGKakaoTalkMessage.sent.size());
	}

	@Test
	public void messageBlockDialogAndUnsupportedCalls() {
		login();
		assertEquals("S:", call(a -> kakao.showKakaoMessageBlockDialog(a)));

		// The v3 adapter answers calls it does not support with this JSON error string.
		String unsupported = "{ \"errorCode\":-999, \"errorMsg\":\"invalid api on this pati sdk version\", \"otherInfos\":{} }";
		assertEquals("F:" + unsupported, call(a -> kakao.postKakaoStory("/sdcard/a.png", "hello", a)));
		final List<String> failures = new ArrayList<String>();
		// These two callbacks are checked without idling the looper, so their failures arrive
		// before the calls return, each with code -999 and the whole JSON string as message.
		kakao.retrieveCashProducts(new JSONObject(), new Callback.GetCashProducts() {
			public void onSuccess(JSONObject result) {
				failures.add("success");
			}

			public void onFailure(String errorCode, String errorMsg, JSONObject otherInfos) {
				failures.add(errorCode + " " + errorMsg);
			}
		});
		kakao.requestPayment("gem", "sn1", (errorCode, errorMsg, otherInfos) -> failures.add(errorCode + " " + errorMsg));
		assertEquals(Arrays.asList("-999 " + unsupported, "-999 " + unsupported), failures);
		assertNotNull(kakao);
	}
}
