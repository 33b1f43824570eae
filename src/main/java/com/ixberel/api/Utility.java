package com.ixberel.api;

import android.util.Log;

public class Utility {
	/** Writes the exception and its stack trace to the SDK's log. */
	public static void printStackTrace(Exception e) {
		// Logged under the SDK's tag, "libpatisdk", with the trace's causes included.
		Log.e("libpatisdk", Log.getStackTraceString(e));
	}
}
