/*
 * Runs HttpRequest against a local test game server inside a Robolectric activity test. Each test
 * posts through the ThreadPool, waits for its single answer, and checks either what the server
 * sends back (path, client key, cookie, JSON body, uploaded files) or the failure text. The
 * @Before method sets up the SDK, points requests at the server through test mode, and resets the
 * static client key and cookie so every test starts from the same state; the @After method clears
 * the test URL again.
 */
package com.ixberel.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ixberel.server.GameServer;
import com.ixberel.test.ActivityTest;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class HttpRequestTest extends ActivityTest {
	GameServer server;

	/** Runs a request on the ThreadPool as NativeSupport does and keeps every answer it gets. */
	static class Answers {
		final List<String> answers = new ArrayList<String>();
		/**
		 * The count of one lets the first answer, success or failure, release the wait.
		 */
		final CountDownLatch answered = new CountDownLatch(1);
		JSONObject result;
		Thread thread;

		Answers post(String api, JSONObject request, JSONObject files, boolean useCookie) throws Exception {
			ThreadPool.execute(new HttpRequest(api, true, request, files, useCookie) {
				@Override
				public void onSuccess(JSONObject json) {
					result = json;
					thread = Thread.currentThread();
					answers.add("success");
					answered.countDown();
				}

				@Override
				public void onFailure(int errorCode, String errorMsg, JSONObject otherInfos) {
					answers.add(errorCode + " " + errorMsg + " " + otherInfos);
					answered.countDown();
				}
			});
			assertTrue(answered.await(10, TimeUnit.SECONDS));
			// The short pause gives a second, wrong answer time to arrive before the count is
			// checked to be exactly one.
			Thread.sleep(50);
			assertEquals(answers.toString(), 1, answers.size());
			return this;
		}

		String only() {
			return answers.get(0);
		}
	}

	/**
	 * Shorthand for a POST of JSON text without files.
	 */
	static Answers post(String api, String json, boolean useCookie) throws Exception {
		return new Answers().post(api, new JSONObject(json), null, useCookie);
	}

	@Before
	public void startServer() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_PHONE_STATE");
		activity.initSDK();
		server = GameServer.start();
		HttpRequest.setTestMode(server.url());
		HttpRequest.setClientKey("client-key-1");
		// The cookie is static, so a value left by an earlier test would otherwise travel with
		// this one.
		HttpRequest.clearCookie();
	}

	@After
	public void stopServer() {
		server.stop();
		HttpRequest.setTestMode(null);
	}

	@Test
	public void jsonPostReachesTheServerAndAnswersOnAWorker() throws Exception {
		Answers answers = post("/c/7/user/login", "{\"uid\":\"u1\",\"level\":3}", false);
		assertEquals("/c/7/user/login", answers.result.getString("path"));
		assertEquals("client-key-1", answers.result.getString("clientKey"));
		assertEquals(3, answers.result.getJSONObject("json").getInt("level"));
		// The answer comes on a pool worker, not on the main looper's thread.
		assertNotSame(Looper.getMainLooper().getThread(), answers.thread);
	}

	@Test
	public void sessionCookieGoesOnlyWithUseCookie() throws Exception {
		HttpRequest.setSessionCookie("session=abc");
		// The cookie travels only when useCookie is set and a cookie exists; after clearCookie the
		// server sees none even with useCookie.
		assertEquals("session=abc", post("/a", "{}", true).result.getString("cookie"));
		assertTrue(post("/a", "{}", false).result.isNull("cookie"));
		HttpRequest.clearCookie();
		assertTrue(post("/a", "{}", true).result.isNull("cookie"));
	}

	@Test
	public void filesGoAsAMultipartUpload() throws Exception {
		File photo = new File(activity.getCacheDir(), "photo.jpg");
		// Three thousand zero bytes, so the server's reported size can be checked exactly.
		Files.write(photo.toPath(), new byte[3000]);
		JSONObject files = new JSONObject().put("profile", photo.getPath());

		JSONObject result = new Answers().post("/c/7/user/photo", new JSONObject("{\"uid\":\"u1\"}"), files, true).result;
		assertEquals("u1", result.getJSONObject("json").getString("uid"));
		JSONArray uploaded = result.getJSONArray("files");
		assertEquals(1, uploaded.length());
		assertEquals("profile", uploaded.getJSONObject(0).getString("field"));
		assertEquals("photo.jpg", uploaded.getJSONObject(0).getString("name"));
		assertEquals(3000, uploaded.getJSONObject(0).getInt("size"));

		String missing = new File(activity.getCacheDir(), "none.jpg").getPath();
		// The expected text writes each slash of the path as \/ because that is how otherInfos
		// prints as JSON.
		assertEquals(HttpRequest.ERROR_FILE + " can't read file {\"file\":\"" + missing.replace("/", "\\/") + "\"}",
				new Answers().post("/c/7/user/photo", new JSONObject(), new JSONObject().put("profile", missing), true).only());
	}

	@Test
	public void serverAddressComesFromTheManifestWithoutTestMode() throws Exception {
		HttpRequest.setTestMode(null);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
				.applicationInfo.metaData.putString(Pati.META_SERVER_URL, server.url());
		// With test mode off, initSDK builds a new Pati, which rereads the meta-data and so picks
		// up the server URL just put there.
		activity.initSDK();
		assertEquals("/from/manifest", post("/from/manifest", "{}", false).result.getString("path"));
	}

	@Test
	public void failuresAnswerOnceWithTheirCode() throws Exception {
		// Without the client key header, this server answers 401.
		HttpRequest.setClientKey(null);
		assertEquals(HttpRequest.ERROR_HTTP_STATUS + " http status 401 {\"status\":401}", post("/a", "{}", false).only());

		// A second server on a free loopback port answers 200 with HTML, which yields the
		// invalid-response failure.
		HttpServer page = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		page.createContext("/", exchange -> {
			byte[] html = "<html>maintenance</html>".getBytes("UTF-8");
			exchange.sendResponseHeaders(200, html.length);
			OutputStream out = exchange.getResponseBody();
			out.write(html);
			out.close();
		});
		page.start();
		HttpRequest.setTestMode("http://127.0.0.1:" + page.getAddress().getPort());
		assertEquals(HttpRequest.ERROR_INVALID_RESPONSE + " invalid json from server null", post("/a", "{}", false).only());
		// Test mode still points at the stopped server's port, so nothing listens there and the
		// next post fails to connect.
		page.stop(0);

		assertEquals(HttpRequest.ERROR_CONNECTION + " connection failed null", post("/a", "{}", false).only());
	}
}
