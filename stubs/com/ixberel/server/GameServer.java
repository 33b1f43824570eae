/*
 * Stand-in for the game's server, which is not part of this project. It listens on 127.0.0.1 at a
 * free port and answers each JSON post with what it received: the path, the JSON body, the client
 * key, the cookie and each uploaded file's field, name and size. A request without a client key
 * is refused with 401, a body that isn't JSON with 400, and any method but POST with 405.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameServer {
	private final HttpServer server;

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
		server.start();
		return gameServer;
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			byte[] body = read(exchange.getRequestBody());
			String clientKey = exchange.getRequestHeaders().getFirst("X-Client-Key");
			if (!"POST".equals(exchange.getRequestMethod()))
				answer(exchange, 405, error("method not allowed"));
			else if (clientKey == null)
				answer(exchange, 401, error("client key required"));
			else
				answer(exchange, 200, echo(exchange, clientKey, body));
		} catch (JSONException e) {
			answer(exchange, 400, "{\"error\":\"bad request\"}");
		}
	}

	private static String echo(HttpExchange exchange, String clientKey, byte[] body) throws JSONException {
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
		return answer.toString();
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
