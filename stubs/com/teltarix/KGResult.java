/*
 * Stand-in for the Kakao game platform (sign-in, players, friends, chat rooms, messages), which is
 * not part of this project. It holds no player, friend, chat room or message of its own: a test's
 * own call puts them there. Each call answers on the main thread through its KGResultCallback.
 */
package com.teltarix;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class KGResult<T> {
	public static final int SUCCESS = 200;
	public static final int NOT_LOGGED_IN = 401;
	public static final int FORBIDDEN = 403;

	private final int code;
	private final String message;
	private final T content;

	private KGResult(int code, String message, T content) {
		this.code = code;
		this.message = message;
		this.content = content;
	}

	public boolean isSuccess() {
		return code == SUCCESS;
	}

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public String getDescription() {
		return message;
	}

	public T getContent() {
		return content;
	}

	@Override
	public String toString() {
		return "KGResult{code=" + code + ", message=" + message + "}";
	}

	static <T> void success(KGResultCallback<T> callback, T content) {
		answer(callback, new KGResult<T>(SUCCESS, "OK", content));
	}

	static <T> void failure(KGResultCallback<T> callback, int code, String message) {
		answer(callback, new KGResult<T>(code, message, null));
	}

	/** Answers the callback on the main thread; false when no player is signed in. */
	static <T> boolean answerIfLoggedIn(KGResultCallback<T> callback) {
		if (KGSession.isLoggedIn())
			return true;
		failure(callback, NOT_LOGGED_IN, "not logged in");
		return false;
	}

	/** The items from offset, at most limit of them. */
	static <E> List<E> page(List<E> all, int offset, int limit) {
		int total = all.size();
		return new ArrayList<E>(all.subList(Math.min(offset, total), Math.min(offset + limit, total)));
	}

	private static <T> void answer(final KGResultCallback<T> callback, final KGResult<T> result) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				callback.onResult(result);
			}
		});
	}
}
