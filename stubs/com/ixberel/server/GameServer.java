/*
 * Stand-in for the game's server, which is not part of this project. It listens on 127.0.0.1 at a
 * free port and answers each JSON post with what it received: the path, the JSON body, the client
 * key, the cookie and each uploaded file's field, name and size. A request without a client key
 * is refused with 401, a body that isn't JSON with 400, and any method but POST with 405.
 *
 * It also validates store receipts at /c/{gameId}/payment/validate/{store}, approving only a
 * receipt signed by the store stand-in that trustStore names, and routes chat messages at
 * /mers/{gameId}/{join|leave|send|poll}, relaying each message to the users in its channel.
 */
package com.ixberel.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import com.ixberel.store.Store;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameServer {
	private final HttpServer server;
	/** Every request answered, as the JSON echo of it, oldest first. */
	public final List<JSONObject> received = new CopyOnWriteArrayList<JSONObject>();
	private final Map<String, PublicKey> storeKeys = new ConcurrentHashMap<String, PublicKey>();
	private final Map<String, Set<String>> channels = new HashMap<String, Set<String>>();
	private final Map<String, BlockingQueue<JSONObject>> inboxes = new ConcurrentHashMap<String, BlockingQueue<JSONObject>>();

	private GameServer(HttpServer server) {
		this.server = server;
	}

	public static GameServer start() throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		final GameServer gameServer = new GameServer(server);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				gameServer.handle(exchange);
			}
		});
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		return gameServer;
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** Receipts of the named store ("google", "naver", "tstore") are checked with its key. */
	public void trustStore(String store, PublicKey key) {
		storeKeys.put(store, key);
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			byte[] body = read(exchange.getRequestBody());
			String clientKey = exchange.getRequestHeaders().getFirst("X-Client-Key");
			if (!"POST".equals(exchange.getRequestMethod()))
				answer(exchange, 405, error("method not allowed"));
			else if (clientKey == null)
				answer(exchange, 401, error("client key required"));
			else {
				JSONObject echo = echo(exchange, clientKey, body);
				String[] path = exchange.getRequestURI().getPath().split("/");
				JSONObject answer = echo;
				if (path.length == 6 && path[3].equals("payment") && path[4].equals("validate"))
					answer = validate(path[5], echo.getJSONObject("json"));
				else if (path.length == 4 && path[1].equals("mers"))
					answer = route(path[3], echo.getJSONObject("json"));
				// recorded once handled, so a test that sees the request also sees its effect
				received.add(echo);
				answer(exchange, 200, answer.toString());
			}
		} catch (JSONException e) {
			answer(exchange, 400, "{\"error\":\"bad request\"}");
		}
	}

	private static JSONObject echo(HttpExchange exchange, String clientKey, byte[] body) throws JSONException {
		JSONObject answer = new JSONObject();
		answer.put("path", exchange.getRequestURI().getPath());
		answer.put("clientKey", clientKey);
		answer.put("cookie", exchange.getRequestHeaders().getFirst("Cookie"));
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		JSONArray files = new JSONArray();
		if (type != null && type.startsWith("multipart/form-data; boundary=")) {
			String boundary = "--" + type.substring(type.indexOf('=') + 1);
			// ISO-8859-1 keeps one char per byte, so part sizes are byte counts.
			String text = new String(body, StandardCharsets.ISO_8859_1);
			for (String part : text.split(boundary)) {
				int headersEnd = part.indexOf("\r\n\r\n");
				if (headersEnd < 0)
					continue;
				String headers = part.substring(0, headersEnd);
				String content = part.substring(headersEnd + 4, part.length() - 2);
				String field = attribute(headers, "name");
				String fileName = attribute(headers, "filename");
				if (fileName == null)
					answer.put(field, new JSONObject(new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8)));
				else
					files.put(new JSONObject().put("field", field).put("name", fileName).put("size", content.length()));
			}
		} else {
			answer.put("json", new JSONObject(new String(body, StandardCharsets.UTF_8)));
		}
		answer.put("files", files);
		return answer;
	}

	/** A receipt signed by the store answers state success with its serial and the store's id to consume. */
	private JSONObject validate(String store, JSONObject receipt) throws JSONException {
		PublicKey key = storeKeys.get(store);
		String data = receipt.optString("data");
		if (key == null || !Store.verify(key, data, receipt.optString("signature")))
			return new JSONObject().put("state", "refused");
		JSONObject purchase = new JSONObject(data);
		JSONObject answer = new JSONObject().put("state", "success").put("productId", purchase.getString("productId"))
				.put("orderId", purchase.getString("orderId")).put("sn", purchase.getString("developerPayload"));
		if (store.equals("google"))
			answer.put("token", purchase.getString("purchaseToken"));
		else if (store.equals("naver"))
			answer.put("paymentseq", purchase.getString("purchaseToken"));
		return answer;
	}

	private BlockingQueue<JSONObject> inbox(String uid) {
		inboxes.putIfAbsent(uid, new LinkedBlockingQueue<JSONObject>());
		return inboxes.get(uid);
	}

	private JSONObject route(String command, JSONObject request) throws JSONException {
		String uid = request.getString("uid");
		String channel = request.optString("channel");
		if (command.equals("poll")) {
			List<JSONObject> messages = new ArrayList<JSONObject>();
			try {
				JSONObject first = inbox(uid).poll(1, TimeUnit.SECONDS);
				if (first != null)
					messages.add(first);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			inbox(uid).drainTo(messages);
			return new JSONObject().put("messages", new JSONArray(messages));
		}
		synchronized (channels) {
			if (!channels.containsKey(channel))
				channels.put(channel, new LinkedHashSet<String>());
			if (command.equals("join"))
				channels.get(channel).add(uid);
			else if (command.equals("leave"))
				channels.get(channel).remove(uid);
			else if (command.equals("send") && channels.get(channel).contains(uid)) {
				JSONObject message = new JSONObject().put("command", "MSG").put("channel", channel).put("uid", uid)
						.put("type", request.getInt("type")).put("message", request.getString("message"));
				for (String member : channels.get(channel))
					inbox(member).add(message);
			} else
				return new JSONObject().put("command", "ERR").put("errorMsg", "not in channel " + channel);
		}
		return new JSONObject().put("command", command.toUpperCase()).put("channel", channel);
	}

	private static String attribute(String headers, String name) {
		String key = " " + name + "=\"";
		int start = headers.indexOf(key);
		return start < 0 ? null : headers.substring(start + key.length(), headers.indexOf('"', start + key.length()));
	}

	private static String error(String message) throws JSONException {
		return new JSONObject().put("error", message).toString();
	}

	private static void answer(HttpExchange exchange, int status, String json) throws IOException {
		byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0; )
			bytes.write(buffer, 0, n);
		return bytes.toByteArray();
	}
}
