/*
 * Stand-in for Google Cloud Messaging's client library. The push service is not part of this
 * project: register makes an id for the sender, keeps it, and delivers it to the app as the
 * service does, in a com.google.android.c2dm.intent.REGISTRATION broadcast.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import java.util.UUID;

public final class GCMRegistrar {
	public static final String REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String REGISTRATION_ID = "regId";

	private GCMRegistrar() {
	}

	public static void checkDevice(Context context) {
		// This checks only for a package manager, unlike the library, which also requires the
		// Google services framework package.
		if (context.getPackageManager() == null)
			throw new UnsupportedOperationException("Device does not have package manager");
	}

	/** The app must declare its own C2D_MESSAGE permission, as the push service requires. */
	public static void checkManifest(Context context) {
		String permission = context.getPackageName() + ".permission.C2D_MESSAGE";
		try {
			context.getPackageManager().getPermissionInfo(permission, 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException("Application does not define permission " + permission);
		}
	}

	public static String getRegistrationId(Context context) {
		return preferences(context).getString(REGISTRATION_ID, "");
	}

	public static void register(Context context, String... senderIds) {
		String registrationId = String.join(",", senderIds) + ":" + UUID.randomUUID();
		preferences(context).edit().putString(REGISTRATION_ID, registrationId).commit();
		context.sendBroadcast(new Intent(REGISTRATION).setPackage(context.getPackageName())
				.putExtra("registration_id", registrationId));
	}

	public static void unregister(Context context) {
		preferences(context).edit().remove(REGISTRATION_ID).commit();
		context.sendBroadcast(new Intent(REGISTRATION).setPackage(context.getPackageName())
				.putExtra("unregistered", context.getPackageName()));
	}

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
