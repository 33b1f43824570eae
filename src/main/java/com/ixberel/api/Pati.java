/*
 * Reads the SDK's settings once from the app manifest's meta-data, builds the purchase object of
 * the configured market, and keeps the sign-in objects and Kakao adapter the game initialises. It
 * forwards the activity's lifecycle and activity results to whichever of them exist.
 * createInstance has to run first: the static instance is null before that and after its own
 * onDestroy, and every static getter then returns null. It also opens web pages in dialogs and
 * posts the push token to the game server.
 */
package com.ixberel.api;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's entry object: one per launch, made by the activity's initSDK. It reads the SDK's
 * settings from the manifest's meta-data, sets up the market's store, holds the sign-ins and the
 * Kakao adapter, and forwards the activity's lifecycle to them.
 */
public class Pati {
	/**
	 * The meta-data market string has to match one of these names exactly, since valueOf throws
	 * IllegalArgumentException for any other value.
	 */
	public enum MARKET { GOOGLE, NSTORE, TSTORE, KAKAO }

	public static final String META_MARKET = "com.ixberel.api.market";
	public static final String META_GAME_ID = "com.ixberel.api.gameId";
	public static final String META_PAYMENT_DISABLED = "com.ixberel.api.paymentDisabled";
	public static final String META_SERVER_URL = "com.ixberel.api.serverUrl";

	/** The GCM sender id: the app's string gcm_defaultSenderId, where it has one. */
	public static String kGCMProjectNumber = null;

	/**
	 * Each createInstance replaces this; only the held instance's own onDestroy clears it.
	 */
	private static Pati instance = null;

	private final Activity activity;
	private final MARKET market;
	private final int gameId;
	private final boolean paymentDisabled;
	private final String serverUrl;
	private Facebook facebook = null;
	private GooglePlus googlePlus = null;
	private Naver naver = null;
	private KakaoAPIVersionAdapter kakao = null;
	private SharedPreferences sharedPreferences = null;

	private Pati(Activity activity) {
		this.activity = activity;
		Bundle metaData = null;
		try {
			metaData = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA).metaData;
		} catch (PackageManager.NameNotFoundException e) {
			Utility.printStackTrace(e);
		}
		// A missing package entry or meta-data block leaves an empty bundle, so each setting takes
		// its default: market GOOGLE, game id 0, payments enabled, server URL null.
		if (metaData == null)
			metaData = new Bundle();
		market = MARKET.valueOf(metaData.getString(META_MARKET, MARKET.GOOGLE.name()));
		gameId = metaData.getInt(META_GAME_ID);
		paymentDisabled = metaData.getBoolean(META_PAYMENT_DISABLED);
		serverUrl = metaData.getString(META_SERVER_URL);

		// getIdentifier returns 0 when the app has no such string. kGCMProjectNumber then keeps
		// its earlier value, which is null on a first launch.
		int senderId = activity.getResources().getIdentifier("gcm_defaultSenderId", "string", activity.getPackageName());
		if (senderId != 0)
			kGCMProjectNumber = activity.getString(senderId);
	}

	public static Pati createInstance(Activity activity) {
		instance = new Pati(activity);
		// Each store market gets its purchase object, and NSTORE also gets the Naver sign-in;
		// KAKAO builds nothing here. onDestroy and onActivityResult reach IAPGooglePlay only for
		// GOOGLE, the one case that creates it.
		switch (instance.market) {
			case GOOGLE:
				IAPGooglePlay.createInstance(activity);
				break;
			case NSTORE:
				IAPNaver.createInstance();
				instance.naver = new Naver(activity);
				break;
			case TSTORE:
				IAPTstore.createInstance();
				break;
			default:
				break;
		}
		return instance;
	}

	public static Pati getInstance() {
		return instance;
	}

	public Context getContext() {
		return activity;
	}

	public MARKET getMarketEnum() {
		return market;
	}

	public int getGameId() {
		return gameId;
	}

	public boolean isPaymentDisabled() {
		return paymentDisabled;
	}

	/** The game server's address, which HttpRequest.setTestMode may override. */
	public String getServerUrl() {
		return serverUrl;
	}

	public void initFacebook(Bundle savedInstanceState) {
		facebook = new Facebook(activity, savedInstanceState);
	}

	public void initGooglePlus() {
		googlePlus = new GooglePlus(activity);
	}

	/** Only the v3 Kakao adapter exists in this project. */
	public boolean initKakao(String clientID, String clientSecret) {
		return false;
	}

	public boolean initKakao_v1(String clientID, String clientSecret) {
		return false;
	}

	public boolean initKakao_v3(String clientID, String clientSecret) {
		// Replaces any earlier adapter. The lifecycle methods below reach Kakao only after this,
		// because initKakao and initKakao_v1 leave kakao null.
		kakao = new KakaoAPI_v3(activity, clientID, clientSecret);
		return true;
	}

	public static KakaoAPIVersionAdapter getKakaoInstance() {
		return instance == null ? null : instance.kakao;
	}

	public static Facebook getFacebookInstance() {
		return instance == null ? null : instance.facebook;
	}

	public static GooglePlus getGooglePlusInstance() {
		return instance == null ? null : instance.googlePlus;
	}

	public static Naver getNaverInstance() {
		return instance == null ? null : instance.naver;
	}

	/** Sends the device's push token to the game server. */
	public void addPushToken() {
		JSONObject request = new JSONObject();
		try {
			request.put("token", NotificationReceiver.getPushToken());
			request.put("platform", "android");
		} catch (JSONException e) {
			Utility.printStackTrace(e);
		}
		// With game id 7 the path is /c/7/push/token. useCookie is true, so the session cookie
		// goes along when one is set. The outcome is only logged, and a JSON error above still
		// sends whatever was put.
		ThreadPool.execute(new HttpRequest("/c/" + gameId + "/push/token", true, request, true) {
			@Override
			public void onSuccess(JSONObject result) {
				Log.i("libpatisdk", "[PATI] push token added");
			}

			@Override
			public void onFailure(int errorCode, String errorMsg, JSONObject otherInfos) {
				Log.e("libpatisdk", "[PATI] push token not added. code : " + errorCode + ", msg : " + errorMsg);
			}
		});
	}

	public void openWebView(String url, int orientation) {
		openWebView(url, null, orientation);
	}

	/** A full-screen web page in the given screen orientation, which ends with the page. */
	public void openWebView(final String url, final String postData, final int orientation) {
		// The orientation change and dialog are made on the UI thread, so the method returns
		// before the page shows.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The orientation from before the page is kept so that dismissing the dialog
				// restores it.
				final int previous = activity.getRequestedOrientation();
				activity.setRequestedOrientation(orientation);
				showWebView(url, postData, android.R.style.Theme_Black_NoTitleBar_Fullscreen,
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
						.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								activity.setRequestedOrientation(previous);
							}
						});
			}
		});
	}

	public void openWebViewDialog(String url, int width, int height) {
		openWebViewDialog(url, null, width, height);
	}

	/** A web page in a dialog of width x height pixels. */
	public void openWebViewDialog(final String url, final String postData, final int width, final int height) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showWebView(url, postData, android.R.style.Theme_Dialog, width, height);
			}
		});
	}

	/** postData, where given, is posted to the url as the form body. */
	private Dialog showWebView(String url, String postData, int theme, int width, int height) {
		Dialog dialog = new Dialog(activity, theme);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		WebView webView = new WebView(activity);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		// Without postData the url is loaded with a GET. Otherwise the bytes of postData in the
		// platform's default charset form the POST body.
		if (postData == null)
			webView.loadUrl(url);
		else
			webView.postUrl(url, postData.getBytes());
		dialog.setContentView(webView);
		dialog.show();
		// The size goes on the window of the shown dialog; the full-screen path passes
		// MATCH_PARENT for both sides.
		dialog.getWindow().setLayout(width, height);
		return dialog;
	}

	public void loadSharedPreferences() {
		// The preferences file is private to the app and named after the package plus ".pati".
		sharedPreferences = activity.getSharedPreferences(activity.getPackageName() + ".pati", Context.MODE_PRIVATE);
	}

	/** Null until loadSharedPreferences. */
	public SharedPreferences getSharedPreferences() {
		return sharedPreferences;
	}

	public void onResume() {
		if (facebook != null) facebook.onResume();
		if (kakao != null) kakao.onResume();
	}

	public void onPause() {
		if (facebook != null) facebook.onPause();
		if (kakao != null) kakao.onPause();
	}

	/**
	 * Unlike onResume and onPause, onStop also reaches the Google+ sign-in.
	 */
	public void onStop() {
		if (facebook != null) facebook.onStop();
		if (googlePlus != null) googlePlus.onStop();
		if (kakao != null) kakao.onStop();
	}

	/** The instance ends with its activity. */
	public void onDestroy() {
		if (facebook != null) facebook.onDestroy();
		if (kakao != null) kakao.onDestory();
		// The market check keeps this call to the case in which createInstance built
		// IAPGooglePlay.
		if (market == MARKET.GOOGLE) IAPGooglePlay.getInstance().onDestroy();
		// An older instance destroyed after a newer createInstance leaves the newer one in place.
		if (instance == this) instance = null;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (facebook != null) facebook.onActivityResult(requestCode, resultCode, data);
		if (googlePlus != null) googlePlus.onActivityResult(requestCode, resultCode, data);
		if (kakao != null) kakao.onActivityResult(requestCode, resultCode, data);
		if (market == MARKET.GOOGLE) IAPGooglePlay.getInstance().onActivityResult(requestCode, resultCode, data);
		// Photo always gets the result and ignores request codes that aren't its own.
		Photo.onActivityResult(requestCode, resultCode, data);
	}

	public void onSaveInstanceState(Bundle outState) {
		if (facebook != null) facebook.onSaveInstanceState(outState);
	}
}
