package com.ixberel.api;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The chat client of the game's message routing server (MeRS). It joins and leaves channels and
 * sends messages through the server's /mers/{gameId}/ API, and long-polls it for the messages of
 * its channels, each of which reaches the native chat callback as JSON with a "command". When the
 * connection ends, the callback gets an ERR message and polling stops until the next init.
 * Join, leave and send run one at a time on the service's own worker, in the order they were made.
 */
public class MessageRoutingService {
	private static String testUrl = null;
	private static MessageRoutingService instance = null;

	private final int gameId;
	private final String uid;
	private final String token;
	/**
	 * Read by the poller and worker threads and set from the caller's, hence volatile.
	 */
	private volatile int msgCallback;
	private volatile boolean running = true;
	/**
	 * A single worker runs join, leave and send one at a time, in the order they were called.
	 */
	private final ExecutorService commands = Executors.newSingleThreadExecutor();

	private MessageRoutingService(int gameId, String uid, String token, int callback) {
		this.gameId = gameId;
		this.uid = uid;
		this.token = token;
		this.msgCallback = callback;
	}

	public static void setTestMode(String url) {
		testUrl = url;
	}

	public static MessageRoutingService getInstanceIfExist() {
		return instance;
	}

	/** Connects the user, ending the connection before it. */
	public static void init(int gameId, String uid, String token, int callback) {
		// The old poller stops after its current request, and its late messages are dropped by
		// deliver; shutdown lets its queued commands finish but rejects new ones.
		if (instance != null) {
			instance.running = false;
			instance.commands.shutdown();
		}
		final MessageRoutingService service = new MessageRoutingService(gameId, uid, token, callback);
		instance = service;
		Thread poller = new Thread(new Runnable() {
			@Override
			public void run() {
				service.poll();
			}
		}, "MeRS");
		// A daemon thread, so it doesn't hold up the process's exit.
		poller.setDaemon(true);
		poller.start();
	}

	public void join(int channel) {
		post("join", request(String.valueOf(channel)));
	}

	public void leave(int channel) {
		post("leave", request(String.valueOf(channel)));
	}

	public void send(int msgType, String channel, String message) {
		JSONObject request = request(channel);
		try {
			request.put("type", msgType);
			request.put("message", message);
		} catch (JSONException e) {
			Utility.printStackTrace(e);
		}
		post("send", request);
	}

	/** The new id takes the messages; the one it replaces is released. */
	public void updateMsgCallback(int callback) {
		// Only a different id is released, so setting the same id again keeps it registered.
		int previous = msgCallback;
		msgCallback = callback;
		if (previous != callback)
			NativeSupport.UnregisterNativeCallbackTS(previous);
	}

	private String url(String command) {
		return (testUrl != null ? testUrl : HttpRequest.serverUrl()) + "/mers/" + gameId + "/" + command;
	}

	private JSONObject request(String channel) {
		JSONObject request = new JSONObject();
		try {
			request.put("uid", uid);
			request.put("token", token);
			// For a poll channel is null, and put with null leaves out the "channel" key.
			request.put("channel", channel);
		} catch (JSONException e) {
			Utility.printStackTrace(e);
		}
		return request;
	}

	private void post(final String command, JSONObject request) {
		commands.execute(new HttpRequest(url(command), true, request, false) {
			@Override
			public void onSuccess(JSONObject result) {
				Log.d("libpatisdk", "[MeRS] " + command + " done");
			}

			@Override
			public void onFailure(int errorCode, String errorMsg, JSONObject otherInfos) {
				// A failed command sends an ERR message to the game, but polling goes on.
				deliver(error(command + " failed: " + errorMsg));
			}
		});
	}

	private void poll() {
		while (running) {
			// Each poll runs on the poller thread and the next starts only after it answers; an
			// empty answer gives a null result and another poll at once.
			new HttpRequest(url("poll"), true, request(null), false) {
				@Override
				public void onSuccess(JSONObject result) {
					JSONArray messages = result == null ? null : result.optJSONArray("messages");
					for (int i = 0; messages != null && i < messages.length(); i++)
						deliver(messages.optJSONObject(i));
				}

				@Override
				public void onFailure(int errorCode, String errorMsg, JSONObject otherInfos) {
					// Any failure ends polling; only init starts a new poller.
					running = false;
					deliver(error("connection lost: " + errorMsg));
				}
			}.run();
		}
	}

	private static JSONObject error(String errorMsg) {
		JSONObject message = new JSONObject();
		try {
			message.put("command", "ERR");
			message.put("errorMsg", errorMsg);
		} catch (JSONException e) {
			Utility.printStackTrace(e);
		}
		return message;
	}

	private void deliver(JSONObject message) {
		// Only the current instance delivers, so a replaced service's late messages and errors go
		// nowhere.
		if (instance == this)
			NativeSupport.CallNativeTS(msgCallback, message.toString());
	}
}
