package com.ixberel.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * The SDK's entry object: one per launch, made by the activity's initSDK. It holds the sign-ins
 * that the build type starts and the Kakao adapter, and forwards the activity's lifecycle to them.
 */
public class Pati {
	private static Pati instance = null;

	private final Activity activity;
	private Facebook facebook = null;
	private GooglePlus googlePlus = null;
	private KakaoAPIVersionAdapter kakao = null;

	private Pati(Activity activity) {
		this.activity = activity;
	}

	public static Pati createInstance(Activity activity) {
		instance = new Pati(activity);
		return instance;
	}

	public static Pati getInstance() {
		return instance;
	}

	public Context getContext() {
		return activity;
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

	public void onResume() {
		if (facebook != null) facebook.onResume();
		if (kakao != null) kakao.onResume();
	}

	public void onPause() {
		if (facebook != null) facebook.onPause();
		if (kakao != null) kakao.onPause();
	}

	public void onStop() {
		if (facebook != null) facebook.onStop();
		if (googlePlus != null) googlePlus.onStop();
		if (kakao != null) kakao.onStop();
	}

	/** The instance ends with its activity. */
	public void onDestroy() {
		if (facebook != null) facebook.onDestroy();
		if (kakao != null) kakao.onDestory();
		if (instance == this) instance = null;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (facebook != null) facebook.onActivityResult(requestCode, resultCode, data);
		if (googlePlus != null) googlePlus.onActivityResult(requestCode, resultCode, data);
		if (kakao != null) kakao.onActivityResult(requestCode, resultCode, data);
	}

	public void onSaveInstanceState(Bundle outState) {
		if (facebook != null) facebook.onSaveInstanceState(outState);
	}
}
