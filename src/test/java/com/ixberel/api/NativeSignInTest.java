/*
 * Checks the native sign-in entry points for Google+, Naver and Facebook, each backed by a fake
 * instance whose fields a test sets to stand for the signed-in account. Without restartSdk none of
 * the instances exists, and calls answer a -700 error naming the provider. The GLOBAL build type
 * creates the Google+ and Facebook instances and the NSTORE market the Naver one. Success answers
 * are read from the first callback id and failures from the second.
 */
package com.ixberel.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixberel.test.NativeTest;

import org.json.JSONObject;
import org.junit.Test;

public class NativeSignInTest extends NativeTest {
	/**
	 * The provider name fills %s, as "google+", "naver" or "facebook".
	 */
	static final String NOT_INITIALIZED = "{ \"errorCode\":-700, \"errorMsg\":\"%s instance is not initialized.\", \"otherInfos\":{} }";

	@Test
	public void withoutTheSignInEachCallFailsWith700() throws Exception {
		NativeSupport.NativeGooglePlus.login(1, 2);
		assertEquals(String.format(NOT_INITIALIZED, "google+"), answer(2, 1));
		NativeSupport.NativeNaver.unregister(3, 4);
		assertEquals(String.format(NOT_INITIALIZED, "naver"), answer(4, 3));
		NativeSupport.NativeFacebook.getFriends(5, 6);
		assertEquals(String.format(NOT_INITIALIZED, "facebook"), answer(6, 5));
		// Facebook's permission check and logout take no callback; without an instance the check
		// returns false and logout returns without throwing.
		assertFalse(NativeSupport.NativeFacebook.isGrantedPermission("email"));
		NativeSupport.NativeFacebook.logout();
	}

	@Test
	public void googlePlus() throws Exception {
		restartSdk("kr.co.podos.quiz.buildType", "GLOBAL");
		NativeSupport.NativeGooglePlus.login(1, 2);
		// With no account set, login fails with an error JSON; once account is set, login answers
		// that JSON unchanged.
		assertEquals("{\"error\":\"no google account\"}", answer(2, 1));
		Pati.getGooglePlusInstance().account = new JSONObject("{\"id\":\"g1\",\"name\":\"Kim\"}");
		NativeSupport.NativeGooglePlus.login(3, 4);
		assertEquals("{\"id\":\"g1\",\"name\":\"Kim\"}", answer(3, 4));
		NativeSupport.NativeGooglePlus.logout(5, 6);
		assertEquals("{}", answer(5, 6));
		// After logout, unregister finds no signed-in user.
		NativeSupport.NativeGooglePlus.unregister(7, 8);
		assertEquals("{\"error\":\"not signed in\"}", answer(8, 7));
	}

	@Test
	public void naver() throws Exception {
		restartSdk(Pati.META_MARKET, "NSTORE");
		Pati.getNaverInstance().account = new JSONObject("{\"id\":\"n1\"}");
		NativeSupport.NativeNaver.login(1, 2);
		assertEquals("{\"id\":\"n1\"}", answer(1, 2));
		// Unregister also signs out, so the later logout fails with not signed in.
		NativeSupport.NativeNaver.unregister(3, 4);
		assertEquals("{}", answer(3, 4));
		NativeSupport.NativeNaver.logout(5, 6);
		assertEquals("{\"error\":\"not signed in\"}", answer(6, 5));
	}

	@Test
	public void facebook() throws Exception {
		restartSdk("kr.co.podos.quiz.buildType", "GLOBAL");
		Facebook facebook = Pati.getFacebookInstance();
		NativeSupport.NativeFacebook.login(1, 2);
		// Facebook errors use the error JSON, with -999 when no uid is set and -714 when a call
		// needs a login.
		assertEquals("{ \"errorCode\":-999, \"errorMsg\":\"no facebook account\", \"otherInfos\":{} }", answer(2, 1));
		NativeSupport.NativeFacebook.getPermissions(3, 4);
		assertEquals("{ \"errorCode\":-714, \"errorMsg\":\"not logged in\", \"otherInfos\":{} }", answer(4, 3));

		facebook.uid = "fb1";
		facebook.accessToken = "token-1";
		facebook.name = "Kim";
		facebook.picture = "http://localhost/kim.png";
		facebook.granted.add("public_profile");
		facebook.declined.add("user_friends");
		NativeSupport.NativeFacebook.login(5, 6);
		// The picture URL's slashes come escaped as \/ in the login JSON.
		assertEquals("{\"fbid\":\"fb1\",\"fbname\":\"Kim\",\"fbpic\":\"http:\\/\\/localhost\\/kim.png\",\"fbaccess\":\"token-1\"}", answer(5, 6));
		NativeSupport.NativeFacebook.getPermissions(7, 8);
		assertEquals("{\"granted\":[\"public_profile\"],\"declined\":[\"user_friends\"]}", answer(7, 8));

		// userAccepts decides the fake dialog outcome: false declines the permission request and
		// cancels the request dialog, true grants user_friends.
		facebook.userAccepts = false;
		NativeSupport.NativeFacebook.reAskForDeclinedPermission("user_friends", 9, 10);
		assertEquals("{ \"errorCode\":-714, \"errorMsg\":\"permission declined\", \"otherInfos\":{} }", answer(10, 9));
		NativeSupport.NativeFacebook.requestWithRequestDialog("{\"to\":\"fb2\"}", "Play with me", "Invite", 11, 12);
		assertEquals("user canceled request", answer(12, 11));
		facebook.userAccepts = true;
		NativeSupport.NativeFacebook.reAskForDeclinedPermission("user_friends", 13, 14);
		assertEquals("{}", answer(13, 14));
		assertTrue(NativeSupport.NativeFacebook.isGrantedPermission("user_friends"));

		// App friends are listed by id in app_fids and detailed in app_finfos; other friends
		// appear only in nonapp_finfos.
		facebook.appFriends.put("fb2", new JSONObject("{\"name\":\"Lee\"}"));
		facebook.nonAppFriends.put("fb3", new JSONObject("{\"name\":\"Park\"}"));
		NativeSupport.NativeFacebook.getFriends(15, 16);
		assertEquals("{\"app_fids\":[\"fb2\"],\"app_finfos\":{\"fb2\":{\"name\":\"Lee\"}},\"nonapp_finfos\":{\"fb3\":{\"name\":\"Park\"}}}", answer(15, 16));

		// The request dialog succeeds even when its first argument is not JSON, while the feed
		// dialog rejects non-JSON params.
		NativeSupport.NativeFacebook.requestWithRequestDialog("not json", "Play with me", "Invite", 17, 18);
		assertEquals("request_1", answer(17, 18));
		NativeSupport.NativeFacebook.feedWithFeedDialog("{\"link\":\"http://localhost/game\"}", 19, 20);
		assertEquals("post_2", answer(19, 20));
		NativeSupport.NativeFacebook.feedWithFeedDialog("not json", 21, 22);
		assertEquals("Invalid json params", answer(22, 21));

		// Unregister drops the granted permissions and the login, so friend lookups fail with a
		// plain "not logged in".
		NativeSupport.NativeFacebook.unregister();
		assertFalse(NativeSupport.NativeFacebook.isGrantedPermission("user_friends"));
		NativeSupport.NativeFacebook.getFriends(23, 24);
		assertEquals("not logged in", answer(24, 23));
	}
}
