/*
 * Checks AndroidHelper's static device helpers under Robolectric, plus GCMHelper. Tests set up
 * device state through shadows: telephony values, granted permissions, media info, package-manager
 * activities, and a contacts provider backed by a static row list. They then call the helper and
 * check either its return value or what it sent out. Outgoing effects include started intents, SMS
 * parameters, permission requests, AppsFlyer's recorded events and messages to Unity objects read
 * through UnityLog. Static state such as Contacts.rows and the AppsFlyer instance is shared across
 * tests, so the tests that use it clear it first.
 */
package com.ixberel.iloveit4kakao.androidinterface;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;

import com.appsflyer.AppsFlyerLib;
import com.ixberel.test.ActivityTest;
import com.ixberel.test.UnityLog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AndroidHelperTest extends ActivityTest {

	/** The phone's contacts: the rows the provider holds, as name and number. */
	public static class Contacts extends ContentProvider {
		/**
		 * Static and shared by every test, so a test must clear it before adding rows.
		 */
		static final List<String[]> rows = new ArrayList<String[]>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER});
			for (String[] row : rows)
				cursor.addRow(row);
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}

	ShadowTelephonyManager telephony() {
		return shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE));
	}

	@Test
	public void deviceInfo() {
		// The phone number is read from the line-1 number and the country code from the network
		// country ISO. Reading them needs READ_PHONE_STATE, granted below.
		telephony().setLine1Number("01012345678");
		telephony().setNetworkCountryIso("kr");
		Locale.setDefault(Locale.KOREA);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_PHONE_STATE");

		assertEquals("01012345678", AndroidHelper.getMyPhoneNumber());
		// The language is the default locale's toString, so Locale.KOREA reads as "ko_KR".
		assertEquals("ko_KR", AndroidHelper.getLanguage());
		assertEquals("kr", AndroidHelper.getMyCountryCode());
	}

	@Test
	public void deviceIdIsAnMd5OfTheDeviceWithOrWithoutTelephonyId() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_PHONE_STATE");
		// The ID is an MD5 shown as 32 uppercase hex digits. Adding a telephony device id changes
		// the hash, and repeated calls with the same inputs give the same value.
		telephony().setDeviceId(null);
		String withoutImei = AndroidHelper.getDeviceID();
		telephony().setDeviceId("356938035643809");
		String withImei = AndroidHelper.getDeviceID();

		assertTrue(withoutImei, withoutImei.matches("[0-9A-F]{32}"));
		assertTrue(withImei, withImei.matches("[0-9A-F]{32}"));
		assertNotEquals(withoutImei, withImei);
		assertEquals(withImei, AndroidHelper.getDeviceID());

		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		assertEquals("no adapter reads as no address", withImei, AndroidHelper.getDeviceID());
	}

	@Test
	public void contactsArrayAndCrc() {
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		Contacts.rows.clear();
		// With no rows the helper returns an empty array, not null.
		assertEquals(0, AndroidHelper.buildContactsArray().length);

		Contacts.rows.add(new String[]{"Kim", "010-1111-2222"});
		Contacts.rows.add(new String[]{"Lee", "010-3333-4444"});
		// Records keep the provider's row order, so the second row becomes index 1.
		ContactRecord[] contacts = AndroidHelper.buildContactsArray();
		assertEquals(2, contacts.length);
		assertEquals("Lee", contacts[1].name);
		assertEquals("010-3333-4444", contacts[1].phoneNumber);

		// The CRC is stable for unchanged contacts, and a single changed digit in one number
		// changes it.
		long crc = AndroidHelper.getContacsCRC32();
		assertEquals(crc, AndroidHelper.getContacsCRC32());
		Contacts.rows.set(1, new String[]{"Lee", "010-3333-4445"});
		assertNotEquals(crc, AndroidHelper.getContacsCRC32());

		// names in Hangul take more bytes than chars; every byte counts
		Contacts.rows.set(0, new String[]{"김철수", "010-1111-2222"});
		Contacts.rows.set(1, new String[]{"이영희", "010-3333-4444"});
		crc = AndroidHelper.getContacsCRC32();
		Contacts.rows.set(1, new String[]{"이영희", "010-3333-4445"});
		assertNotEquals(crc, AndroidHelper.getContacsCRC32());
	}

	@Test
	public void sendTextMessage() {
		// The text goes out through the default SmsManager, with the number and text passed
		// unchanged.
		AndroidHelper.sendTextMessage("01012345678", "hello");

		ShadowSmsManager.TextSmsParams sms = shadowOf(android.telephony.SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("01012345678", sms.getDestinationAddress());
		assertEquals("hello", sms.getText());
	}

	/** An app that opens VIEW intents of the scheme. */
	static void answer(String scheme) throws Exception {
		ComponentName app = new ComponentName(scheme + ".app", scheme + ".app.Main");
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addDataScheme(scheme);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(app);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(app, filter);
	}

	@Test
	public void storePageOpensMarketOrElseTheWebPage() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		answer("http");
		AndroidHelper.showStoreDownloadPage("com.ixberel.iloveit4kakao");
		assertEquals("http://play.google.com/store/apps/details?id=com.ixberel.iloveit4kakao", shadowOf(activity).getNextStartedActivity().getDataString());

		answer("market");
		AndroidHelper.showStoreDownloadPage("com.ixberel.iloveit4kakao");
		assertEquals("market://details?id=com.ixberel.iloveit4kakao", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void reportExceptionSendsTheStackTrace() {
		AndroidHelper.reportException(new IllegalStateException("broken"));

		// Reports go to the Unity object "PhoneInterface", method "OnNativeException", as
		// "<exception>(Java), stackTrace = <trace>".
		String report = UnityLog.messages("PhoneInterface", "OnNativeException").get(0);
		assertTrue(report, report.startsWith("java.lang.IllegalStateException: broken(Java), stackTrace = java.lang.IllegalStateException: broken"));
		assertTrue(report, report.contains("at com.ixberel.iloveit4kakao.androidinterface.AndroidHelperTest.reportExceptionSendsTheStackTrace"));
	}

	@Test
	public void musicPlayer() throws Exception {
		String path = activity.getCacheDir() + "/musicfile.3gp";
		// Registers a 3000 ms media item at the cache path LoadMusic writes to. Before anything is
		// loaded, StartMusic must not throw and nothing plays.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(3000, 0));
		assertFalse(AndroidHelper.IsPlayingMusic());
		AndroidHelper.StartMusic();

		// LoadMusic writes the bytes to the cache file, then prepares asynchronously. Idling the
		// looper delivers OnPrepareMusic with an empty message.
		AndroidHelper.LoadMusic(new byte[]{1, 2, 3});
		assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(new File(path).toPath()));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList(""), UnityLog.messages("PhoneInterface", "OnPrepareMusic"));
		assertEquals(3000, AndroidHelper.GetMusicLength());

		AndroidHelper.SetMusicVolume(0.5f);
		// Seeking to 1000 and playing 500 ms gives position 1500, before the 3000 ms end, so
		// OnEndMusic has not fired yet.
		AndroidHelper.SeekToMusic(1000);
		AndroidHelper.StartMusic();
		assertTrue(AndroidHelper.IsPlayingMusic());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		AndroidHelper.PauseMusic();
		assertFalse(AndroidHelper.IsPlayingMusic());
		assertEquals(1500, AndroidHelper.GetCurrentMusicPosition());
		assertTrue(UnityLog.messages("PhoneInterface", "OnEndMusic").isEmpty());

		AndroidHelper.StartMusic();
		// The remaining 1500 ms reach the end at 3000, which sends OnEndMusic once.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertEquals(Arrays.asList(""), UnityLog.messages("PhoneInterface", "OnEndMusic"));

		// After a reset, the length and position both read 0.
		AndroidHelper.ResetMusic();
		assertEquals(0, AndroidHelper.GetMusicLength());
		assertEquals(0, AndroidHelper.GetCurrentMusicPosition());
	}

	@Test
	public void saveBytesToFileReplacesALongerFile() throws Exception {
		File file = new File(activity.getFilesDir(), "photo.bin");
		Files.write(file.toPath(), new byte[]{9, 9, 9, 9});
		// Writing 2 bytes over a 4-byte file must leave exactly those 2 bytes, so the old file is
		// replaced rather than overwritten in place.
		AndroidHelper.SaveBytesToFile(new byte[]{1, 2}, file.getPath());
		assertArrayEquals(new byte[]{1, 2}, Files.readAllBytes(file.toPath()));
	}

	@Test
	public void kakaoMessageGoesToKakaoTalk() throws Exception {
		// helperInit runs before sendKakaoMsg. The message becomes a kakaolink URI with text,
		// image, width and height query parameters.
		AndroidHelper.helperInit();
		AndroidHelper.sendKakaoMsg("play with me", "http://localhost/invite.png");

		Uri link = shadowOf(activity).getNextStartedActivity().getData();
		assertEquals("kakaolink", link.getScheme());
		assertEquals("play with me", link.getQueryParameter("text"));
		assertEquals("http://localhost/invite.png", link.getQueryParameter("image"));
		assertEquals("200", link.getQueryParameter("width"));
		assertEquals("355", link.getQueryParameter("height"));
	}

	@Test
	public void permissionsAskOnlyForWhatIsMissing() throws Exception {
		// Only READ_PHONE_STATE is granted, so the app-init check fails and the request asks only
		// for the two storage permissions, using the permission constant as its request code.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_PHONE_STATE");
		assertFalse(AndroidHelper.checkPermission(AndroidHelper.PERMISSION_APP_INIT));
		AndroidHelper.requestPermission(AndroidHelper.PERMISSION_APP_INIT);
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		assertEquals(AndroidHelper.PERMISSION_APP_INIT, request.requestCode);
		assertEquals(Arrays.asList("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"), Arrays.asList(request.requestedPermissions));

		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE");
		// When the permission is already granted, requestPermission asks the system for nothing
		// and reports success to Unity straight away.
		assertTrue(AndroidHelper.checkPermission(AndroidHelper.PERMISSION_GALLERY));
		AndroidHelper.requestPermission(AndroidHelper.PERMISSION_GALLERY);
		assertEquals(Arrays.asList("{\"permission\":2,\"granted\":true}"), UnityLog.messages(PodoKeyboardPluginHandler.unityName, "OnRequestPermissionCompleted"));

		AndroidHelper.requestPermissionsForInitSdk(AndroidHelper.PERMISSION_CAMERA);
		assertEquals(AndroidHelper.PERMISSION_CAMERA, shadowOf(activity).getLastRequestedPermission().requestCode);

		// Codes outside the defined set throw with the code in the message.
		Exception unknown = assertThrows(Exception.class, () -> AndroidHelper.checkPermission(5));
		assertEquals("undefined permission = 5", unknown.getMessage());
	}

	@Test
	public void appsFlyerEvents() {
		AppsFlyerLib appsFlyer = AppsFlyerLib.getInstance();
		// The AppsFlyer instance is a singleton shared between tests, so its recorded events are
		// cleared before counting.
		appsFlyer.events.clear();
		appsFlyer.eventValues.clear();
		AndroidHelper.setAppsflyerAccountId("user-1");
		AndroidHelper.logAfFirstLogin("user-1", "kakao");
		AndroidHelper.logAfLogin("user-1", "guest");
		AndroidHelper.logAfInAppPurchase("gem_100", 1.99f, "USD", "android");

		assertEquals("user-1", appsFlyer.customerUserId);
		assertEquals(Arrays.asList("af_complete_registration", "af_login", "af_purchase"), appsFlyer.events);
		Map<String, Object> login = appsFlyer.eventValues.get(1);
		assertEquals("user-1", login.get("af_customer_user_id"));
		assertEquals("guest", login.get("From"));
		Map<String, Object> purchase = appsFlyer.eventValues.get(2);
		// The revenue is stored as a Float, so comparing it with the float 1.99f through
		// assertEquals(Object, Object) passes. A Double would not be equal.
		assertEquals(1.99f, purchase.get("af_revenue"));
		assertEquals("gem_100", purchase.get("af_content_id"));
		assertEquals("USD", purchase.get("af_currency"));
		assertEquals("android", purchase.get("Os"));
	}

	@Test
	public void gcmRegistrationIdIsPickedUpOnTheNextInit() {
		// Clearing the GCM preferences makes the first init find no id. The id registered then is
		// read by the next init, and AndroidHelper returns the same value.
		activity.getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE).edit().clear().commit();
		GCMHelper.init(activity);
		assertEquals("", GCMHelper.getGCMRegistrationId());

		GCMHelper.init(activity);
		String id = GCMHelper.getGCMRegistrationId();
		assertTrue(id, id.startsWith(GCMHelper.PROJECT_ID + ":"));
		assertEquals(id, AndroidHelper.getGCMRegistrationID());
	}
}
