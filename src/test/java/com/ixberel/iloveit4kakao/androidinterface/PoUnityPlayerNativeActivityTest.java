/*
 * Drives the launcher activity through its permission flow, SDK start-up and lifecycle under
 * Robolectric. requestPermissionsForInit and onRequestPermissionsResult are called directly with
 * request codes. Code 0 starts the Pati SDK only when every permission is granted, codes 1 and 2
 * only report results to Unity, and other codes are passed to the GooglePlus handler. initSDK
 * reads a build type from the application's meta-data, which setBuildType edits, to choose between
 * Facebook with GooglePlus and the kakaolink path. Results are read back through UnityLog and
 * through sdkStarted, which checks the Pati singleton.
 */
package com.ixberel.iloveit4kakao.androidinterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.ViewGroup;

import com.appsflyer.AppsFlyerLib;
import com.ixberel.api.Pati;
import com.ixberel.test.ActivityTest;
import com.ixberel.test.UnityLog;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.List;

public class PoUnityPlayerNativeActivityTest extends ActivityTest {
	/**
	 * GRANTED and ONE_DENIED line up with these permissions by index. ONE_DENIED denies only
	 * READ_EXTERNAL_STORAGE.
	 */
	static final String[] INIT_PERMISSIONS = {"android.permission.READ_PHONE_STATE", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
	static final int[] GRANTED = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};
	static final int[] ONE_DENIED = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED};

	/**
	 * Edits the package's mutable meta-data, which initSDK reads. Passing null removes the key, so
	 * the case with no build type can be tested.
	 */
	static void setBuildType(String buildType) throws Exception {
		Bundle metaData = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).applicationInfo.metaData;
		if (buildType == null)
			metaData.remove("kr.co.podos.quiz.buildType");
		else
			metaData.putString("kr.co.podos.quiz.buildType", buildType);
	}

	static List<String> permissionResults() {
		return UnityLog.messages(PodoKeyboardPluginHandler.unityName, "OnRequestPermissionCompleted");
	}

	/**
	 * Also requires the instance to be bound to this activity, so that a Pati left over from
	 * another activity does not count.
	 */
	boolean sdkStarted() {
		return Pati.getInstance() != null && Pati.getInstance().getContext() == activity;
	}

	@Test
	public void launchShowsUnityAndInitialisesAndroidHelper() throws Exception {
		// Launch makes this activity Unity's current activity and puts the UnityPlayer view first
		// in the content frame. Launch also initializes AndroidHelper, since checkPermission works
		// right away, but does not start the SDK.
		assertSame(activity, UnityPlayer.currentActivity);
		ViewGroup content = activity.findViewById(android.R.id.content);
		assertTrue(content.getChildAt(0) instanceof UnityPlayer);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA");
		assertTrue(AndroidHelper.checkPermission(AndroidHelper.PERMISSION_CAMERA));
		assertFalse(sdkStarted());
	}

	@Test
	public void requestPermissionsForInitStartsSdkWhenGranted() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(INIT_PERMISSIONS);
		// With every init permission already granted, the SDK starts, the AppsFlyer dev key comes
		// from resources, success for code 0 is reported, and the system is asked for nothing.
		activity.requestPermissionsForInit(AndroidHelper.PERMISSION_APP_INIT);

		assertEquals(activity.getString(R.string.appsflyer_key), AppsFlyerLib.getInstance().devKey);
		assertTrue(sdkStarted());
		assertEquals(Arrays.asList("{\"permission\":0,\"granted\":true}"), permissionResults());
		assertNull(shadowOf(activity).getLastRequestedPermission());
	}

	@Test
	public void requestPermissionsForInitAsksForMissingWithBitmaskAsCode() throws Exception {
		// A missing permission is requested with the requested bitmask as the code. Nothing is
		// reported until the system answers.
		activity.requestPermissionsForInit(AndroidHelper.PERMISSION_CAMERA);

		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		assertEquals(AndroidHelper.PERMISSION_CAMERA, request.requestCode);
		assertEquals(Arrays.asList("android.permission.CAMERA"), Arrays.asList(request.requestedPermissions));
		assertFalse(sdkStarted());
		assertTrue(permissionResults().isEmpty());

		// granted already: only reported, as the system's answer for code 1 would be
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA");
		activity.requestPermissionsForInit(AndroidHelper.PERMISSION_CAMERA);
		assertFalse(sdkStarted());
		assertEquals(Arrays.asList("{\"permission\":1,\"granted\":true}"), permissionResults());
	}

	@Test
	public void permissionResultForInitStartsSdkOnlyWhenAllGranted() {
		// One denial, or an empty results array, reports failure for code 0 and leaves the SDK
		// stopped. Only an all-granted result starts it.
		activity.onRequestPermissionsResult(0, INIT_PERMISSIONS, ONE_DENIED);
		assertFalse(sdkStarted());
		activity.onRequestPermissionsResult(0, INIT_PERMISSIONS, new int[0]);
		assertFalse(sdkStarted());

		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(INIT_PERMISSIONS);
		activity.onRequestPermissionsResult(0, INIT_PERMISSIONS, GRANTED);
		assertTrue(sdkStarted());

		assertEquals(Arrays.asList("{\"permission\":0,\"granted\":false}", "{\"permission\":0,\"granted\":false}",
				"{\"permission\":0,\"granted\":true}"), permissionResults());
	}

	@Test
	public void permissionResultForCameraAndGalleryOnlyReports() {
		// Codes 1 and 2 report their own code and grant state, and never start the SDK.
		activity.onRequestPermissionsResult(1, new String[]{"android.permission.CAMERA"}, new int[]{PackageManager.PERMISSION_GRANTED});
		activity.onRequestPermissionsResult(2, new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, new int[]{PackageManager.PERMISSION_DENIED});

		assertFalse(sdkStarted());
		assertEquals(Arrays.asList("{\"permission\":1,\"granted\":true}", "{\"permission\":2,\"granted\":false}"), permissionResults());
	}

	@Test
	public void permissionResultWithOtherCodeReachesGooglePlus() throws Exception {
		setBuildType("GLOBAL");
		activity.initSDK();
		// The handler logs the code, the permissions and the raw results, where 0 is
		// PERMISSION_GRANTED. Nothing is reported to Unity.
		activity.onRequestPermissionsResult(7, new String[]{"android.permission.GET_ACCOUNTS"}, new int[]{PackageManager.PERMISSION_GRANTED});

		assertTrue(UnityLog.logged("GooglePlus", "onRequestPermissionResult 7 [android.permission.GET_ACCOUNTS] [0]"));
		assertTrue(permissionResults().isEmpty());
	}

	@Test
	public void globalBuildStartsFacebookAndGooglePlus() throws Exception {
		setBuildType("GLOBAL");
		activity.initSDK();

		assertNotNull(Pati.getFacebookInstance());
		assertNotNull(Pati.getGooglePlusInstance());
	}

	@Test
	public void otherBuildTypesTakeTheKakaoLink() throws Exception {
		// Both the "KAKAO" build type and no build type at all skip the Facebook and GooglePlus
		// instances and send messages as kakaolink intents.
		for (String buildType : new String[]{"KAKAO", null}) {
			setBuildType(buildType);
			activity.initSDK();

			assertNull(Pati.getFacebookInstance());
			assertNull(Pati.getGooglePlusInstance());
			AndroidHelper.sendKakaoMsg("hello", "http://localhost/a.png");
			Intent kakaoTalk = shadowOf(activity).getNextStartedActivity();
			assertEquals("kakaolink", kakaoTalk.getData().getScheme());
		}
	}

	@Test
	public void lifecycleReachesPatiOnceItExists() throws Exception {
		// Before initSDK there is no Pati, so lifecycle calls and activity results reach no
		// handler.
		controller.pause().resume();
		activity.onActivityResult(3, 0, null);
		assertFalse(UnityLog.logged("Facebook", "onResume"));

		setBuildType("GLOBAL");
		activity.initSDK();
		controller.pause().resume().saveInstanceState(new Bundle());
		activity.onActivityResult(3, -1, null);
		controller.pause().stop().destroy();

		// After initSDK, each lifecycle call and the activity result, with resultCode -1, is
		// logged by the Facebook handler. GooglePlus also gets the result.
		for (String call : new String[]{"onPause", "onResume", "onSaveInstanceState", "onActivityResult 3 -1", "onStop", "onDestroy"})
			assertTrue(call, UnityLog.logged("Facebook", call));
		assertTrue(UnityLog.logged("GooglePlus", "onActivityResult 3 -1"));
		// The activity was destroyed above, so a new one is built so that controller again refers
		// to a live activity.
		controller = Robolectric.buildActivity(PoUnityPlayerNativeActivity.class).setup();
	}
}
