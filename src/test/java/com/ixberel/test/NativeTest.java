package com.ixberel.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.ixberel.api.HttpRequest;
import com.ixberel.api.NativeSupport;
import com.ixberel.server.GameServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Calls NativeSupport as the game's native code does, on the launched activity with the SDK
 * started and the game server stand-in running; the native answers are recorded.
 */
@Config(shadows = ShadowNativeSupport.class, instrumentedPackages = "com.ixberel.api")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class NativeTest extends ActivityTest {
	protected GameServer server;

	/** Starts the SDK again with a setting of the manifest's meta-data changed. */
	protected void restartSdk(String key, Object value) {
		// Writes into the package info that Robolectric keeps, which initSDK reads again. Only
		// Boolean and String values work; any other type fails the String cast.
		Bundle metaData = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData;
		if (value instanceof Boolean)
			metaData.putBoolean(key, (Boolean) value);
		else
			metaData.putString(key, (String) value);
		activity.initSDK();
	}

	@Before
	public void startSdk() throws Exception {
		// The recorded lists are static, so they are cleared here or answers from the last test
		// would linger.
		ShadowNativeSupport.reset();
		// Granted before initSDK, so the SDK starts with the phone-state permission.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_PHONE_STATE");
		activity.initSDK();
		server = GameServer.start();
		// Points native HTTP requests at the local server started just before.
		NativeSupport.NativeHttpRequest.setTestMode(server.url());
		NativeSupport.NativeHttpRequest.setClientKey("client-key-1");
	}

	@After
	public void stopServer() {
		server.stop();
		HttpRequest.setTestMode(null);
	}

	/** The answers that reached the id, waiting up to 10 s (running the UI thread) for the first. */
	protected static List<String> answers(int id) throws InterruptedException {
		// The trailing space keeps id 1 from matching answers to id 12.
		String prefix = id + " ";
		List<String> answers = new ArrayList<String>();
		// The loop stops at the first poll that finds any answer, so answers arriving after that
		// poll are not included.
		for (long end = System.currentTimeMillis() + 10000; answers.isEmpty() && System.currentTimeMillis() < end; Thread.sleep(10)) {
			shadowOf(Looper.getMainLooper()).idle();
			for (String call : ShadowNativeSupport.calls)
				if (call.startsWith(prefix))
					answers.add(call.substring(prefix.length()));
		}
		return answers;
	}

	/** The one answer that reached id once id and other are both released, waiting up to 10 s for that. */
	protected static String answer(int id, int other) throws InterruptedException {
		// Polls, running the UI thread, until both ids are released or 10 s pass.
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end
				&& !ShadowNativeSupport.released.containsAll(Arrays.asList(id, other)); Thread.sleep(10))
			shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowNativeSupport.released.containsAll(Arrays.asList(id, other)));
		List<String> answers = answers(id);
		assertEquals(answers.toString(), 1, answers.size());
		// The other id must have received no answer at all, unless it is the same id.
		for (String call : ShadowNativeSupport.calls)
			assertTrue(call, id == other || !call.startsWith(other + " "));
		return answers.get(0);
	}
}
