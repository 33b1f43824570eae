package com.ixberel.api;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the SDK's background work (HTTP requests, native answers) on worker threads, off the
 * caller's thread.
 */
public class ThreadPool {
	/**
	 * A cached pool starts a thread when none is idle, so requests never wait behind each other.
	 */
	private static final ExecutorService pool = Executors.newCachedThreadPool();

	public static void execute(Runnable task) {
		pool.execute(task);
	}
}
