package com.ixberel.api;

import android.net.Uri;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One request to the game server, run on a ThreadPool thread; api is a path on the server, or a
 * whole URL. Callers subclass it with onSuccess and onFailure; exactly one of them is called, on
 * the thread that runs the request.
 *
 * The server's address is Pati's setting (the manifest's meta-data com.ixberel.api.serverUrl)
 * unless setTestMode gave another. Each request carries the client key, and the session cookie when useCookie is set.
 */
public abstract class HttpRequest implements Runnable {
	public static final String CLIENT_KEY_HEADER = "X-Client-Key";

	/** The server could not be reached or the connection broke. */
	public static final int ERROR_CONNECTION = -801;
	/** The server answered with an HTTP error status; otherInfos carries it as "status". */
	public static final int ERROR_HTTP_STATUS = -802;
	/** The server's answer is not a JSON object. */
	public static final int ERROR_INVALID_RESPONSE = -803;
	/** A file to upload can't be read; otherInfos carries its path as "file". */
	public static final int ERROR_FILE = -804;

	private static String testUrl = null;
	private static String clientKey = null;
	private static String sessionCookie = null;

	private final String api;
	private final boolean isPost;
	private final JSONObject request;
	private final JSONObject files;
	private final boolean useCookie;

	/** isPost sends the request as a JSON body; otherwise its values go in the query of a GET. */
	public HttpRequest(String api, boolean isPost, JSONObject request, boolean useCookie) {
		this(api, isPost, request, null, useCookie);
	}

	/** files maps form field names to the paths of files sent with the request as a multipart upload. */
	public HttpRequest(String api, boolean isPost, JSONObject request, JSONObject files, boolean useCookie) {
		this.api = api;
		this.isPost = isPost;
		this.request = request;
		this.files = files;
		this.useCookie = useCookie;
	}

	public abstract void onSuccess(JSONObject result);

	public abstract void onFailure(int errorCode, String errorMsg, JSONObject otherInfos);

	public static void setTestMode(String url) {
		testUrl = url;
	}

	public static void setClientKey(String key) {
		clientKey = key;
	}

	public static void setSessionCookie(String cookie) {
		sessionCookie = cookie;
	}

	public static void clearCookie() {
		sessionCookie = null;
	}

	static String serverUrl() {
		return testUrl != null ? testUrl : Pati.getInstance().getServerUrl();
	}

	@Override
	public void run() {
		HttpURLConnection connection = null;
		String body;
		try {
			String url = api.startsWith("http") ? api : serverUrl() + api;
			// request must not be null, for GET or POST; on a GET each value goes into the query
			// as a string.
			if (!isPost) {
				Uri.Builder query = Uri.parse(url).buildUpon();
				for (Iterator<String> keys = request.keys(); keys.hasNext(); ) {
					String key = keys.next();
					query.appendQueryParameter(key, request.optString(key));
				}
				url = query.build().toString();
			}
			connection = (HttpURLConnection) new URL(url).openConnection();
			if (clientKey != null)
				connection.setRequestProperty(CLIENT_KEY_HEADER, clientKey);
			if (useCookie && sessionCookie != null)
				connection.setRequestProperty("Cookie", sessionCookie);
			if (isPost) {
				connection.setDoOutput(true);
				// postMultipart has already answered with onFailure when it returns false, so
				// returning here keeps the answer to exactly one.
				if (files == null)
					postJson(connection);
				else if (!postMultipart(connection))
					return;
			}
			// The body is sent and the answer's status read here; any status from 400 up is a
			// failure.
			int status = connection.getResponseCode();
			if (status >= 400) {
				onFailure(ERROR_HTTP_STATUS, "http status " + status, new JSONObject().put("status", status));
				return;
			}
			body = read(connection.getInputStream());
		} catch (IOException | JSONException e) {
			Log.e("libpatisdk", "[PATI-HTTP] " + api + " failed", e);
			onFailure(ERROR_CONNECTION, "connection failed", null);
			return;
		} finally {
			if (connection != null)
				connection.disconnect();
		}

		// An empty answer is a success without a result.
		JSONObject result = null;
		// body is always set here, because every path that skips reading it has returned.
		if (!body.trim().isEmpty()) {
			try {
				result = new JSONObject(body);
			} catch (JSONException e) {
				onFailure(ERROR_INVALID_RESPONSE, "invalid json from server", null);
				return;
			}
		}
		// onSuccess is outside the try, so an exception it throws is never turned into a second
		// answer through onFailure.
		onSuccess(result);
	}

	private void postJson(HttpURLConnection connection) throws IOException {
		connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
		OutputStream out = connection.getOutputStream();
		out.write(request.toString().getBytes("UTF-8"));
		out.close();
	}

	/** The JSON goes as the part "json", each file as a part named by its field. False when a file is missing. */
	private boolean postMultipart(HttpURLConnection connection) throws IOException, JSONException {
		// Every file is checked before the output stream is opened, so a missing file fails before
		// any of the request is sent.
		for (Iterator<String> fields = files.keys(); fields.hasNext(); ) {
			String path = files.getString(fields.next());
			if (!new File(path).canRead()) {
				onFailure(ERROR_FILE, "can't read file", new JSONObject().put("file", path));
				return false;
			}
		}
		// A random boundary, which the JSON or the file bytes are unlikely to contain.
		String boundary = UUID.randomUUID().toString();
		connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		OutputStream out = connection.getOutputStream();
		out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"json\"\r\n"
				+ "Content-Type: application/json; charset=utf-8\r\n\r\n" + request + "\r\n").getBytes("UTF-8"));
		for (Iterator<String> fields = files.keys(); fields.hasNext(); ) {
			String field = fields.next();
			File file = new File(files.getString(field));
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + field + "\"; filename=\"" + file.getName()
					+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
			InputStream in = new FileInputStream(file);
			copy(in, out);
			in.close();
			out.write("\r\n".getBytes("UTF-8"));
		}
		// The closing boundary ends with "--", after the last part.
		out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
		out.close();
		return true;
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		copy(in, bytes);
		in.close();
		// The answer is decoded as UTF-8, whatever charset the server names.
		return bytes.toString("UTF-8");
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		// read returns -1 at the end of the stream; with a non-empty buffer it never returns 0.
		for (int n; (n = in.read(buffer)) > 0; )
			out.write(buffer, 0, n);
	}
}
