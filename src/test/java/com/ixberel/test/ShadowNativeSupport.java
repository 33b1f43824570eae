/*
 * Replaces NativeSupport's CallNative and UnregisterNativeCallback with recorders. Each call
 * appends to static lists that tests read and that reset clears. checkLock reads NativeSupport's
 * private _nativeLock by reflection, and notes the id whenever the calling thread does not hold
 * that lock.
 */
package com.ixberel.test;

import com.ixberel.api.NativeSupport;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The game's native code: records each answer (id, json) and each released id. */
@Implements(NativeSupport.class)
public class ShadowNativeSupport {
	/**
	 * Copy-on-write lists let answers arrive from worker threads while tests iterate them; each
	 * calls entry has the form "id json".
	 */
	public static final List<String> calls = new CopyOnWriteArrayList<String>();
	public static final List<Integer> released = new CopyOnWriteArrayList<Integer>();
	/**
	 * Holds one thread name per CallNative, in the same order as calls.
	 */
	public static final List<String> threads = new CopyOnWriteArrayList<String>();
	/** The ids answered or released outside NativeSupport's lock, which keeps native calls apart. */
	public static final List<Integer> unlocked = new CopyOnWriteArrayList<Integer>();

	static void checkLock(int id) {
		try {
			Field lock = NativeSupport.class.getDeclaredField("_nativeLock");
			lock.setAccessible(true);
			if (!Thread.holdsLock(lock.get(null)))
				unlocked.add(id);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	@Implementation
	protected static void CallNative(int id, String jsonArgs) {
		checkLock(id);
		calls.add(id + " " + jsonArgs);
		threads.add(Thread.currentThread().getName());
	}

	@Implementation
	protected static void UnregisterNativeCallback(int id) {
		checkLock(id);
		released.add(id);
	}

	@Resetter
	public static void reset() {
		calls.clear();
		released.clear();
		threads.clear();
		unlocked.clear();
	}
}
