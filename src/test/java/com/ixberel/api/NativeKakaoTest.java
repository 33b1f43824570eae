/*
 * Calls the static NativeSupport.NativeKakao entry points, which take string arguments and numeric
 * callback ids, and checks the strings delivered to those ids through answer. The @Before step
 * fills the fake session, one app friend, one invitable friend, one chat room and an 80 by 60
 * picture in the cache. Success answers arrive on the first id of a pair and failures on the
 * second, which is why failure reads swap the order. Until initKakao_v3 has run, calls fail with
 * -700; after it they reach the Kakao adapter.
 */
package com.ixberel.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ixberel.test.NativeTest;
import com.teltarix.KGKakaoProfile;
import com.teltarix.KGKakaoTalkGroupChat;
import com.teltarix.KGKakaoTalkMessage;
import com.teltarix.KGLocalPlayer;
import com.teltarix.KGPlayer;
import com.teltarix.KGSession;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Map;

import javax.imageio.ImageIO;

public class NativeKakaoTest extends NativeTest {
	/**
	 * Written fresh for each test in the activity's cache directory and passed to calls by path.
	 */
	File picture;

	@Before
	public void kakaoAccount() throws Exception {
		KGSession.reset();
		KGSession.account = new KGLocalPlayer("player1", new KGKakaoProfile("idp1", 1, "uuid1", "Me", "http://localhost/me.png", true, true, "android"));
		KGPlayer.friends.add(new KGPlayer("player2", new KGKakaoProfile("idp2", 2, "uuid2", "Kim", "http://localhost/2.png", true, true, "android")));
		KGKakaoProfile.invitableFriends.add(new KGKakaoProfile("idp3", 3, "uuid3", "Park", "http://localhost/3.png", true, false, "ios"));
		KGKakaoTalkGroupChat.groupChats.add(new KGKakaoTalkGroupChat(100, "Room", "http://localhost/room.png", 3));
		picture = new File(activity.getCacheDir(), "share.png");
		ImageIO.write(new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB), "png", picture);
	}

	@Test
	public void beforeInitEveryCallFailsWith700() throws Exception {
		// Only initKakao_v3 can create the instance, so both legacy inits refuse and later calls
		// keep failing.
		assertFalse(NativeSupport.NativeKakao.initKakao("client", "secret"));
		assertFalse(NativeSupport.NativeKakao.initKakao_v1("client", "secret"));
		NativeSupport.NativeKakao.login(1, 2);
		assertEquals("{ \"errorCode\":-700, \"errorMsg\":\"kakao instance is not initialized.\", \"otherInfos\":{} }", answer(2, 1));
		NativeSupport.NativeKakao.sendMessageWithImage("2", "{}", picture.getPath(), "photo", 3, 4);
		assertTrue(answer(4, 3).contains("-700"));
	}

	@Test
	public void kakaoCallsReachThePlatform() throws Exception {
		assertTrue(NativeSupport.NativeKakao.initKakao_v3("client", "secret"));
		NativeSupport.NativeKakao.login(1, 2);
		// getFriends then lists Park under friends_info, since he is not app registered.
		assertEquals("Me", new JSONObject(answer(1, 2)).getJSONObject("userinfo").getString("nickname"));
		NativeSupport.NativeKakao.getFriends(3, 4);
		assertEquals("Park", new JSONObject(answer(3, 4)).getJSONArray("friends_info").getJSONObject(0).getString("nickname"));
		NativeSupport.NativeKakao.getChatRooms(5, 6);
		// The chat room answer is a one-element JSON array; stripping its brackets leaves the room
		// object.
		assertEquals("Room", new JSONObject(answer(5, 6).substring(1, answer(5, 6).length() - 1)).getString("title"));

		// Meta arrives as a JSON string; here imagePath is loaded into the attached image and the
		// tag entries join executeurl in the args.
		NativeSupport.NativeKakao.sendLinkMessage("2", "game", "{\"imagePath\":\"" + picture.getPath() + "\",\"executeurl\":\"stage=3\",\"tag\":{\"score\":\"10\"}}", 7, 8);
		assertEquals("", answer(7, 8));
		KGKakaoTalkMessage link = KGKakaoTalkMessage.sent.get(0);
		assertEquals(80, link.image.getWidth());
		assertEquals("stage=3", link.args.get("executeurl"));
		assertEquals("10", link.args.get("score"));

		// sendInvite puts the sender nickname and execute URL into the args as sender_nick and
		// executeurl.
		NativeSupport.NativeKakao.sendInvite("3", "invite", "Me", "from=me", 9, 10);
		assertEquals("", answer(9, 10));
		Map<String, String> invite = KGKakaoTalkMessage.sent.get(1).args;
		assertEquals("Me", invite.get("sender_nick"));
		assertEquals("from=me", invite.get("executeurl"));
		// Park uses iOS, so the Android-only invite fails on the second id.
		NativeSupport.NativeKakao.sendInviteWithSupportedOS("3", "invite", "OPEN_ANDROID_ONLY", "{}", 11, 12);
		assertEquals("{\"status\":-711,\"message\":\"not supported os\"}", answer(12, 11));

		// For image messages sent this way the tag object is required: meta without it fails with
		// the -500 invalid json error.
		NativeSupport.NativeKakao.sendMessageWithImage("2", "{\"tag\":{\"score\":\"10\"}}", picture.getPath(), "photo", 13, 14);
		assertEquals("", answer(13, 14));
		assertNotNull(KGKakaoTalkMessage.sent.get(2).image);
		NativeSupport.NativeKakao.sendMessageWithImage("2", "{\"executeurl\":\"no tag\"}", picture.getPath(), "photo", 15, 16);
		assertEquals("{ \"errorCode\":-500, \"errorMsg\":\"invalid json in kakao\", \"otherInfos\":{} }", answer(16, 15));
		NativeSupport.NativeKakao.sendTagMessageWithImage("{\"receiver\":\"2\",\"msg\":\"hi\"}", 17, 18);
		assertEquals("", answer(18, 17));

		NativeSupport.NativeKakao.sendMessageToChatRoom("100", "chat", "{\"tag\":{\"score\":\"10\"}}", 19, 20);
		assertEquals("", answer(19, 20));
		// Meta that is not valid JSON fails with -500 as well.
		NativeSupport.NativeKakao.sendLinkMessage("2", "game", "{bad", 21, 22);
		assertTrue(answer(22, 21).contains("-500"));
		NativeSupport.NativeKakao.showKakaoMessageBlockDialog(23, 24);
		assertEquals("", answer(23, 24));
		NativeSupport.NativeKakao.postKakaoStory(picture.getPath(), "hello", 25, 26);
		assertTrue(answer(26, 25).contains("-999"));
		NativeSupport.NativeKakao.logout(27, 28);
		assertEquals("", answer(27, 28));
		assertEquals(4, KGKakaoTalkMessage.sent.size());
	}
}
