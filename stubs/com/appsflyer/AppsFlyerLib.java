/*
 * Stand-in for the AppsFlyer attribution SDK: it keeps and logs what it is given and sends
 * nothing anywhere.
 */
package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {
	private static final String LOG_TAG = "AppsFlyer";
	private static final AppsFlyerLib instance = new AppsFlyerLib();

	public String imei;
	public String androidId;
	public String devKey;
	public String customerUserId;
	/**
	 * Lists that record each trackEvent name and value in order for tests to read; the real SDK
	 * exposes nothing like them.
	 */
	public final List<String> events = new ArrayList<String>();
	public final List<Map<String, Object>> eventValues = new ArrayList<Map<String, Object>>();

	public static AppsFlyerLib getInstance() {
		return instance;
	}

	public void setImeiData(String imei) {
		this.imei = imei;
		Log.i(LOG_TAG, "imei " + imei);
	}

	public void setAndroidIdData(String androidId) {
		this.androidId = androidId;
		Log.i(LOG_TAG, "android id " + androidId);
	}

	public void startTracking(Application application, String devKey) {
		this.devKey = devKey;
		Log.i(LOG_TAG, "start tracking " + application.getPackageName() + " with key " + devKey);
	}

	public void sendDeepLinkData(Context context) {
		Log.i(LOG_TAG, "deep link data of " + context);
	}

	public void setCustomerUserId(String customerUserId) {
		this.customerUserId = customerUserId;
		Log.i(LOG_TAG, "customer user id " + customerUserId);
	}

	public void trackEvent(Context context, String eventName, Map<String, Object> eventValue) {
		events.add(eventName);
		eventValues.add(eventValue);
		Log.i(LOG_TAG, "event " + eventName + " " + eventValue);
	}
}
