/*
 * Unity activity that, on creation, hands itself to AndroidHelper and sets the soft keyboard to
 * pan the window. Unity calls requestPermissionsForInit with a request code. Missing permissions
 * go to the system, and the answer arrives in onRequestPermissionsResult; for the init code that
 * callback starts the SDKs, and for the init, camera and gallery codes it sends a JSON result to
 * Unity. initSDK starts AppsFlyer and creates the Pati instance, then reads a build type from
 * manifest meta-data to choose between Facebook/Google Plus setup and AndroidHelper.helperInit.
 * Lifecycle callbacks forward to Pati only when that instance is non-null.
 */
package com.ixberel.iloveit4kakao.androidinterface;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.WindowManager;

import com.appsflyer.AppsFlyerLib;
import com.kakao.util.KakaoParameterException;
import com.ixberel.api.Pati;
import com.unity3d.player.UnityPlayerNativeActivity;

import org.json.JSONException;

public class PoUnityPlayerNativeActivity extends UnityPlayerNativeActivity {

	/**
	 * Kept from onCreate so initSDK can pass it to initFacebook, even when initSDK runs later from
	 * a permission callback; it is null on a fresh start.
	 */
	Bundle _savedInstanceState = null;
	@Override
	@SuppressLint({ "InlinedApi", "NewApi" })
	protected void onCreate(Bundle savedInstanceState)
	{    
		super.onCreate(savedInstanceState);

		_savedInstanceState = savedInstanceState;

		// Hands this activity to AndroidHelper, whose static helpers the permission and SDK paths
		// below use.
		AndroidHelper.init(this);

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
	}


	/**
	 * The int is a request code that AndroidHelper turns into permission strings, which are then
	 * filtered down to the ones still needed. The same code is the system request code, so
	 * onRequestPermissionsResult can switch on it.
	 */
	public void requestPermissionsForInit(int permission) throws Exception
	{
		String[] permissionStrs = AndroidHelper.convertPermissions(permission);
		String[] requiredPermissions = AndroidHelper.getRequiredPermissions(permissionStrs);

		// When nothing is missing, no system callback will arrive, so Unity is notified here
		// directly, and for the init request (code 0) the SDK is started, as the callback would.
		if (requiredPermissions.length > 0) {
			ActivityCompat.requestPermissions(this, requiredPermissions, permission);
		}
		else {
			if (permission == AndroidHelper.PERMISSION_APP_INIT) initSDK();
			AndroidHelper.SendPermissionUnityMessage(AndroidHelper.makePermissionJsonRet(permission, true));
		}
	}


	public void initSDK()
	{
		initAppsflyer();

		Pati.createInstance(this);

		// "LOCAL" stays when the meta-data cannot be read. Any value other than "GLOBAL" takes the
		// Kakao branch, including null from a missing key.
		String buildType = "LOCAL";
		try {
			ApplicationInfo ai = getPackageManager().getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
			// A null metaData bundle throws here and is caught below, leaving buildType as
			// "LOCAL".
			buildType = ai.metaData.getString("kr.co.podos.quiz.buildType");

		} catch (PackageManager.NameNotFoundException e) {
			Log.e("tamer", "Failed to load meta-data, NameNotFound: " + e.getMessage());

		} catch (NullPointerException e) {
			Log.e("tamer", "Failed to load meta-data, NullPointer: " + e.getMessage());
		}


		Log.i("tamer", "buildType = " + buildType);
		if("GLOBAL".equals(buildType)) {
			Pati.getInstance().initFacebook(_savedInstanceState);
			Pati.getInstance().initGooglePlus();
		}
		else {
			// kakao link
			try {
				AndroidHelper.helperInit();
			} catch (KakaoParameterException e) {
				Log.e("tamer", "kakao link init error!", e);
				// A failed Kakao link setup ends the process.
				System.exit(0);
			}
		}
	}


	@SuppressWarnings("deprecation")
	void initAppsflyer(){
		// IMEI and Android ID are handed to AppsFlyer before startTracking is called.
		TelephonyManager telephonyManager= (TelephonyManager)getSystemService(TELEPHONY_SERVICE);

		String imei = telephonyManager.getDeviceId();

		String android_id =  Settings.Secure.getString(getContentResolver(),
				Settings.Secure.ANDROID_ID);

		AppsFlyerLib.getInstance().setImeiData(imei);
		AppsFlyerLib.getInstance().setAndroidIdData(android_id);

		String devKey = this.getResources().getString(R.string.appsflyer_key);

		AppsFlyerLib.getInstance().startTracking(this.getApplication(), devKey);
		AppsFlyerLib.getInstance().sendDeepLinkData(this);
	}



	@Override
	public void onDestroy()
	{
		// Pati exists only after initSDK has run, so each lifecycle hook checks for null; before
		// that, these events go straight to the superclass.
		if(Pati.getInstance() != null) 		Pati.getInstance().onDestroy();
		AndroidHelper.onDestroy();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		if(Pati.getInstance() != null) Pati.getInstance().onResume();
		super.onResume();
	}

	@Override
	protected void onPause() {
		if(Pati.getInstance() != null)	Pati.getInstance().onPause();
		super.onPause();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(Pati.getInstance() != null)	Pati.getInstance().onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onStop() {
		if(Pati.getInstance() != null) 		Pati.getInstance().onStop();
		super.onStop();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		if(Pati.getInstance() != null) 		Pati.getInstance().onSaveInstanceState(outState);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onRequestPermissionsResult(int reqCode, String[] permissions, int[] grantResults) {
		Log.i("tamer", "permission reqCode = " + reqCode);

		// True only when there is at least one result and every result is granted.
		boolean verified = verifyPermissions(grantResults);

		switch (reqCode) {
		// Only the init request starts the SDK; camera and gallery just report the result to Unity.
		case AndroidHelper.PERMISSION_APP_INIT: {
			if (verified) {
				Log.i("tamer", "all permission granted! init sdk start!");

				initSDK();
			}
			else {
				// A denial skips SDK start, but Unity is still sent the result with false.
				Log.i("tamer", "permission denied! show dialog.");
			}

			try {
				AndroidHelper.SendPermissionUnityMessage(AndroidHelper.makePermissionJsonRet(reqCode, verified));
			} catch (JSONException e) {
				e.printStackTrace();
				Log.e("tamer", e.getMessage());
			}
		}
		break;

		case AndroidHelper.PERMISSION_CAMERA: {
			try {
				AndroidHelper.SendPermissionUnityMessage(AndroidHelper.makePermissionJsonRet(reqCode, verified));
			} catch (JSONException e) {
				e.printStackTrace();
				Log.e("tamer", e.getMessage());
			}
		}
		break;

		case AndroidHelper.PERMISSION_GALLERY: {
			try {
				AndroidHelper.SendPermissionUnityMessage(AndroidHelper.makePermissionJsonRet(reqCode, verified));
			} catch (JSONException e) {
				e.printStackTrace();
				Log.e("tamer", e.getMessage());
			}
		}
		break;

		// Any other request code is passed to the Google Plus instance's handler.
		default:
			Log.i("tamer", "on permission super.");
			Pati.getGooglePlusInstance().onRequestPermissionResult(reqCode, permissions, grantResults);

		}
	}

	/**
	 * An empty array, which Android delivers when the request is interrupted, counts as not
	 * granted.
	 */
	boolean verifyPermissions(int[] grantResults)
	{
		if (grantResults.length < 1) {
			return false;
		}

		for (int result: grantResults) {
			if (result != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}


}
