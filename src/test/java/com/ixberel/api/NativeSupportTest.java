/*
 * Exercises NativeSupport's static bridge under Robolectric: push registration and notifications,
 * toasts and browser intents, web view dialogs, photo picking and cropping, buffered shared
 * preferences, JSON HTTP calls, async answers and chat through the routing server. Each test calls
 * the bridge, then checks Robolectric shadows, the requests the fixture's local server recorded,
 * or the strings delivered to numeric callback ids through answer and answers. Work the bridge
 * posts to the main thread only runs when the main looper is idled, so tests idle it before they
 * assert. lastReceived polls the server, and the chat tests poll answers, because those replies
 * arrive on other threads.
 */
package com.ixberel.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.WindowManager;
import android.webkit.WebView;

import com.google.android.gcm.GCMRegistrar;
import com.ixberel.test.NativeTest;
import com.ixberel.test.ShadowNativeSupport;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

public class NativeSupportTest extends NativeTest {

	/**
	 * Polls for up to 10 seconds, every 10 ms, and returns the first recorded request with this
	 * path in list order. It returns null on timeout, so callers that read a field from the result
	 * fail with a NullPointerException rather than hanging.
	 */
	JSONObject lastReceived(String path) throws Exception {
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(10)) {
			// Runs main-thread work the bridge has posted, such as sending the push token, before
			// each scan of the received list.
			shadowOf(Looper.getMainLooper()).idle();
			for (JSONObject request : server.received)
				if (request.getString("path").equals(path))
					return request;
		}
		return null;
	}

	@Test
	public void pushTokenRegistrationAndNotifications() throws Exception {
		// Unregisters first so the token starts empty no matter what earlier tests or the fixture
		// registered.
		GCMRegistrar.unregister(activity);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", NativeSupport.getPushToken());

		NativeSupport.registerRemoteNotification();
		shadowOf(Looper.getMainLooper()).idle();
		String token = NativeSupport.getPushToken();
		// A registered token has the form "<project number>:<id>", so the check is on the prefix
		// only.
		assertTrue(token, token.startsWith(Pati.kGCMProjectNumber + ":"));
		assertEquals("000000000000", Pati.kGCMProjectNumber);
		// Registering also posts the token to the server, which records the request body under
		// "json".
		JSONObject sent = lastReceived("/c/1/push/token");
		assertEquals(token, sent.getJSONObject("json").getString("token"));

		NativeSupport.unregisterRemoteNotification();
		// Unregistering clears the registration id stored for this package.
		assertEquals("", GCMRegistrar.getRegistrationId(activity));

		// the launcher shows the app's icon, which the notification takes as its large icon
		shadowOf(activity.getPackageManager()).setApplicationIcon(activity.getPackageName(), activity.getApplicationInfo().loadIcon(activity.getPackageManager()));
		// Of the two broadcasts, only this one carries a "msg" extra. The assertion of a single
		// shown notification below shows that a push without a message produces no notification.
		Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(activity.getPackageName())
				.putExtra("title", "Event").putExtra("msg", "Double gems today").putExtra("is_promo", "true");
		activity.sendBroadcast(message);
		Intent noMessage = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(activity.getPackageName()).putExtra("title", "Empty");
		activity.sendBroadcast(noMessage);
		shadowOf(Looper.getMainLooper()).idle();

		NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> shown = shadowOf(nm).getAllNotifications();
		assertEquals(1, shown.size());
		assertEquals("Event", shadowOf(shown.get(0)).getContentTitle().toString());
		assertEquals("Double gems today", shadowOf(shown.get(0)).getContentText().toString());
		// The notification's PendingIntent reopens this activity and passes the whole push payload
		// as a JSON string in "notificationContent".
		Intent opens = shadowOf(shown.get(0).contentIntent).getSavedIntent();
		assertEquals(activity.getComponentName(), opens.getComponent());
		assertEquals("Double gems today", new JSONObject(opens.getStringExtra("notificationContent")).getString("msg"));
		// The flag is ORed over every recorded broadcast, so the promo broadcast passes wherever
		// it falls among the others.
		boolean promo = false;
		for (Intent broadcast : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
			promo |= broadcast.getAction().equals("PatiPromoPushArrived");
		assertTrue(promo);
	}

	@Test
	public void toastAndBrowser() {
		NativeSupport.showToastMessage("Saved");
		assertEquals("Saved", ShadowToast.getTextOfLatestToast());

		// The browser is opened with an ACTION_VIEW intent whose data is the URL unchanged.
		NativeSupport.openWebBrowser("http://localhost/notice");
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://localhost/notice", browser.getDataString());
	}

	/**
	 * The web view dialogs put their WebView as the first child of the dialog's content frame. The
	 * cast throws if another view takes that slot.
	 */
	WebView findWebView() {
		android.view.ViewGroup content = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
		return (WebView) content.getChildAt(0);
	}

	@Test
	public void webViews() {
		// The full-screen web view applies the requested orientation to the activity while it is
		// shown. Dismissing it and idling the looper restores another orientation, as the
		// assertion below checks.
		NativeSupport.openWebView("http://localhost/event", ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		assertEquals("http://localhost/event", shadowOf(findWebView()).getLastLoadedUrl());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
		ShadowDialog.getLatestDialog().dismiss();
		shadowOf(Looper.getMainLooper()).idle();
		assertNotEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());

		// The dialog variant takes a width and a height instead of an orientation, and applies
		// them to the dialog window's layout params.
		NativeSupport.openWebViewDialog("http://localhost/notice", 300, 200);
		assertEquals("http://localhost/notice", shadowOf(findWebView()).getLastLoadedUrl());
		WindowManager.LayoutParams size = ShadowDialog.getLatestDialog().getWindow().getAttributes();
		assertEquals(300, size.width);
		assertEquals(200, size.height);

		// Robolectric's WebView keeps no record of a post; the page's dialog and its shape show.
		NativeSupport.openWebViewPostData("http://localhost/board", "uid=u1", ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(findWebView() != null);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
		NativeSupport.openWebViewDialogPostData("http://localhost/board", "uid=u1", 320, 240);
		assertEquals(320, ShadowDialog.getLatestDialog().getWindow().getAttributes().width);
	}

	@Test
	public void photosAreCroppedToTheAskedSize() throws Exception {
		// The picked picture is 400x300, so cropping it to 100x50 changes both dimensions.
		File picture = new File(activity.getCacheDir(), "picked.png");
		ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "png", picture);
		File out = new File(activity.getFilesDir(), "profile.png");

		// Callback id 11 is both the request handed to the bridge and the id under which the
		// result JSON, holding the output path, is answered.
		NativeSupport.cropImageInGallery(out.getPath(), 100, 50, 11);
		ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// The gallery's reply is simulated as RESULT_OK with the picked file's URI as data.
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		JSONObject result = new JSONObject(answer(11, 11));
		assertEquals(out.getPath(), result.getString("path"));
		BufferedImage written = ImageIO.read(out);
		assertEquals(100, written.getWidth());
		assertEquals(50, written.getHeight());

		File shot = new File(activity.getFilesDir(), "shot.jpg");
		NativeSupport.cropImageByTakeshot(shot.getPath(), 64, 64, 12);
		ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
		// The camera intent names its output file in EXTRA_OUTPUT. The test writes a 300x400 image
		// there before replying, and the reply carries no data intent.
		Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		ImageIO.write(new BufferedImage(300, 400, BufferedImage.TYPE_INT_RGB), "png", new File(output.getPath()));
		shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
		assertEquals(shot.getPath(), new JSONObject(answer(12, 12)).getString("path"));
		// Only the height is checked for the 64x64 request taken from a 300x400 shot.
		assertEquals(64, ImageIO.read(shot).getHeight());

		NativeSupport.cropImageInGallery(out.getPath(), 100, 50, 13);
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		// A cancelled pick answers the callback with errorCode -709. The comparison is on the
		// exact string, so its spacing is part of what is checked.
		assertEquals("{ \"errorCode\":-709, \"errorMsg\":\"user canceled\", \"otherInfos\":{} }", answer(13, 13));
	}

	@Test
	public void sharedPreferences() {
		// contain looks at what is already stored, so it is false before load and before any save.
		assertFalse(NativeSupport.NativeSharedPreferences.contain("nick"));
		NativeSupport.NativeSharedPreferences.load();
		NativeSupport.NativeSharedPreferences.set("nick", "Kim");
		NativeSupport.NativeSharedPreferences.set("level", "3");
		// set only buffers edits. Stored values change when save runs.
		assertFalse("nothing is stored before save", NativeSupport.NativeSharedPreferences.contain("nick"));
		// save returns true when there were pending edits and false when there were none.
		assertTrue(NativeSupport.NativeSharedPreferences.save());
		assertFalse("no edits to save", NativeSupport.NativeSharedPreferences.save());
		assertEquals("Kim", NativeSupport.NativeSharedPreferences.get("nick", "none"));

		NativeSupport.NativeSharedPreferences.remove("nick");
		NativeSupport.NativeSharedPreferences.save();
		assertFalse(NativeSupport.NativeSharedPreferences.contain("nick"));
		assertEquals("none", NativeSupport.NativeSharedPreferences.get("nick", "none"));
		assertEquals("3", NativeSupport.NativeSharedPreferences.get("level", "none"));

		// Destroying the activity clears the Pati singleton. Afterwards get returns an empty
		// string rather than the given default, contain is false, and set does not throw.
		controller.pause().stop().destroy();
		assertNull(Pati.getInstance());
		assertEquals("", NativeSupport.NativeSharedPreferences.get("level", "none"));
		assertFalse(NativeSupport.NativeSharedPreferences.contain("level"));
		NativeSupport.NativeSharedPreferences.set("level", "4");
		// Builds a fresh activity so that controller again refers to a live one.
		controller = org.robolectric.Robolectric.buildActivity(com.ixberel.iloveit4kakao.androidinterface.PoUnityPlayerNativeActivity.class).setup();
	}

	@Test
	public void httpRequests() throws Exception {
		// The session cookie set here is sent with later requests until clearCookie. The server's
		// echo shows the cookie, the path and the client key it received.
		NativeSupport.NativeHttpRequest.setSessionCookie("session=abc");
		NativeSupport.NativeHttpRequest.postRequestJSON("/c/1/user/info", "{\"uid\":\"u1\"}", true, 21, 22);
		// Answers go to the request's first id on success and to its second id on failure. The
		// first argument of answer is the id the test expects to be answered.
		JSONObject echo = new JSONObject(answer(21, 22));
		assertEquals("/c/1/user/info", echo.getString("path"));
		assertEquals("session=abc", echo.getString("cookie"));
		assertEquals("client-key-1", echo.getString("clientKey"));

		NativeSupport.NativeHttpRequest.clearCookie();
		File photo = new File(activity.getCacheDir(), "up.bin");
		Files.write(photo.toPath(), new byte[10]);
		// The file map is JSON from field name to file path. The echo lists each uploaded file
		// with its size, here the 10 bytes written above.
		NativeSupport.NativeHttpRequest.postRequestJSONWithFiles("/c/1/user/photo", "{}", "{\"photo\":\"" + photo.getPath() + "\"}", true, 23, 24);
		echo = new JSONObject(answer(23, 24));
		assertTrue(echo.isNull("cookie"));
		assertEquals(10, echo.getJSONArray("files").getJSONObject(0).getInt("size"));

		// Malformed JSON in either argument never reaches the server: the failure id gets
		// errorCode -800.
		NativeSupport.NativeHttpRequest.postRequestJSON("/c/1/user/info", "{bad", true, 25, 26);
		assertEquals("{ \"errorCode\":-800, \"errorMsg\":\"invalid json in native interface\", \"otherInfos\":{} }", answer(26, 25));
		NativeSupport.NativeHttpRequest.postRequestJSONWithFiles("/c/1/user/photo", "{}", "[bad", true, 27, 28);
		assertTrue(answer(28, 27).contains("-800"));

		// Without a client key the server answers 401. The bridge reports it on the failure id as
		// -802, with the status under otherInfos.
		NativeSupport.NativeHttpRequest.setClientKey(null);
		NativeSupport.NativeHttpRequest.postRequestJSON("/c/1/user/info", "{}", true, 29, 30);
		assertEquals("{ \"errorCode\":-802, \"errorMsg\":\"http status 401\", \"otherInfos\":{\"status\":401} }", answer(30, 29));
	}

	@Test
	public void runAsyncAnswersOffTheCallersThread() throws Exception {
		// runAsync answers "{}" on its id. ShadowNativeSupport records the answering thread's
		// name, which must differ from the test thread's.
		NativeSupport.runAsync(31);
		assertEquals("{}", answer(31, 31));
		assertNotEquals(Thread.currentThread().getName(), ShadowNativeSupport.threads.get(0));
	}

	@Test
	public void chatThroughTheRoutingServer() throws Exception {
		// Setting a chat callback before initializeMeRSService answers an ERR "Initialize
		// Required" and releases that callback id. The empty unlocked list shows the release
		// happened while the native lock was held.
		NativeSupport.setChatMessageCallback(40);
		assertEquals(Arrays.asList("{\"command\":\"ERR\",\"errorMsg\":\"Initialize Required\"}"), answers(40));
		assertTrue(ShadowNativeSupport.released.contains(40));
		assertTrue("released inside the native lock", ShadowNativeSupport.unlocked.isEmpty());

		// Initializes the routing service for service 1 as u1, with callback 41 receiving chat
		// events. joinChannel then posts to /mers/1/join.
		NativeSupport.initializeMeRSService(1, "u1", "token-1", 41);
		NativeSupport.joinChannel(7);
		assertEquals("/mers/1/join", lastReceived("/mers/1/join").getString("path"));
		// another user of the game, in the same channel
		MessageRoutingService me = MessageRoutingService.getInstanceIfExist();
		// HttpRequest.run() is called directly, so these two requests complete on the test thread
		// before the callback's answers are read.
		new HttpRequest(server.url() + "/mers/1/join", true, new JSONObject("{\"uid\":\"u2\",\"channel\":\"7\"}"), false) {
			public void onSuccess(JSONObject result) {
			}

			public void onFailure(int errorCode, String errorMsg, JSONObject otherInfos) {
			}
		}.run();
		new HttpRequest(server.url() + "/mers/1/send", true, new JSONObject("{\"uid\":\"u2\",\"channel\":\"7\",\"type\":1,\"message\":\"hi\"}"), false) {
			public void onSuccess(JSONObject result) {
			}

			public void onFailure(int errorCode, String errorMsg, JSONObject otherInfos) {
			}
		}.run();
		// The other user's message reaches callback 41 as a MSG command carrying the sender's uid
		// and text.
		JSONObject heard = new JSONObject(answers(41).get(0));
		assertEquals("MSG", heard.getString("command"));
		assertEquals("u2", heard.getString("uid"));
		assertEquals("hi", heard.getString("message"));

		// Replacing the chat callback releases the old id, 41, and routes later events to 42.
		NativeSupport.setChatMessageCallback(42);
		assertTrue(ShadowNativeSupport.released.contains(41));
		// Sending a message to service 1 and channel "7" also returns it to the sender's own
		// callback, tagged with the sender's uid.
		NativeSupport.sendMessage(1, "7", "hello");
		JSONObject mine = new JSONObject(answers(42).get(0));
		assertEquals("u1", mine.getString("uid"));
		assertEquals("hello", mine.getString("message"));

		NativeSupport.leaveChannel(7);
		// Leaving posts the user's uid to /mers/1/leave.
		assertEquals("u1", lastReceived("/mers/1/leave").getJSONObject("json").getString("uid"));
		assertTrue(me == MessageRoutingService.getInstanceIfExist());
	}

	@Test
	public void chatCommandsMadeAtOnceReachTheServerInOrder() throws Exception {
		NativeSupport.initializeMeRSService(1, "u1", "token-1", 43);
		// Fifteen commands are issued back to back with no waiting. The messages can only arrive
		// in order if the service sends join, send and leave to the server in the order they were
		// called.
		for (int n = 31; n <= 35; n++) {
			NativeSupport.joinChannel(n);
			NativeSupport.sendMessage(1, String.valueOf(n), "hello " + n);
			NativeSupport.leaveChannel(n);
		}
		List<String> heard = answers(43);
		// Polls for up to 10 seconds until all five messages have arrived, re-reading the answers
		// for callback 43 every 10 ms.
		for (long end = System.currentTimeMillis() + 10000; heard.size() < 5 && System.currentTimeMillis() < end; Thread.sleep(10))
			heard = answers(43);
		assertEquals(heard.toString(), 5, heard.size());
		for (int n = 31; n <= 35; n++)
			assertEquals("hello " + n, new JSONObject(heard.get(n - 31)).getString("message"));
	}
}
