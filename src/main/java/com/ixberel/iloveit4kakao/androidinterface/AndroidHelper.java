/*
 * Static bridge that lets Unity game code reach Android services: telephony, contacts, device
 * identity, store links, music playback, file writing, KakaoLink messages, runtime permissions and
 * AppsFlyer events. Most methods work on the activity stored by init, so init must run before
 * them, and calls made after onDestroy fail. sendKakaoMsg also needs helperInit to have run.
 * Results that arrive later are pushed back to Unity through UnityPlayer.UnitySendMessage: music
 * preparation and completion, native exceptions, and permission outcomes. Only one MediaPlayer is
 * held at a time; LoadMusic replaces it, and the other music methods act on it only when one is
 * present.
 */
package com.ixberel.iloveit4kakao.androidinterface;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.kakao.kakaolink.KakaoLink;
import com.kakao.kakaolink.KakaoTalkLinkMessageBuilder;
import com.kakao.util.KakaoParameterException;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.StringWriter;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Checksum;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi") 
public class AndroidHelper {
	/**
	 * Set by init and cleared by onDestroy; nearly every method reads it, so it must be non-null
	 * when they run.
	 */
	private static Activity sActivity = null;
	public static String sGCMRegistrationId;

	/**
	 * Permission group codes. The same value is passed as the request code to requestPermissions
	 * and is echoed under the key permission in the JSON result sent to Unity.
	 */
	public static final int PERMISSION_APP_INIT = 0;
	public static final int PERMISSION_CAMERA = 1;
	public static final int PERMISSION_GALLERY = 2;

	public static void init(Activity activity) {
		sActivity = activity;
	}

	private static KakaoLink kakaoLink = null;
	
	/**
	 * Needs init to have run first, because the link is obtained from the stored activity;
	 * sendKakaoMsg uses the link set here.
	 */
	public static void helperInit() throws KakaoParameterException {
		kakaoLink = KakaoLink.getKakaoLink(sActivity);
	}
	
	/**
	 * After this, any method that touches sActivity throws NullPointerException until init is
	 * called again.
	 */
	public static void onDestroy() {
		sActivity = null;
	}
	
	/**
	 * Delegates to GCMHelper, so the value is null until GCMHelper.init has run.
	 */
	public static String getGCMRegistrationID(){
		return GCMHelper.getGCMRegistrationId();
	}
	
	public static String getMyPhoneNumber(){		
		String phoneNumber = "";
		Log.v("tamer", "try to get phone number " + sActivity);
		TelephonyManager telManager;
		telManager  = (TelephonyManager)sActivity.getSystemService(Context.TELEPHONY_SERVICE);
		
		
       
        Log.v("tamer", "telManager " + telManager);
            // Any exception thrown here, such as a refused phone permission, is caught, and the
            // caller gets an empty string instead.
            try {
            	phoneNumber= telManager.getLine1Number();
                Log.v("phoneNumber val : ", phoneNumber);
 
            } catch (Exception e) {
            	Log.v("tamer", "catch exception: " + e.getMessage());
            	phoneNumber = "";
            }
        
		return phoneNumber;
	}
	
	/**
	 * Locale.toString form, with language and country joined by an underscore, e.g. ko_KR.
	 */
	public static String getLanguage() {
		return Locale.getDefault().toString();
	}
	
	/**
	 * ISO country code of the registered network as TelephonyManager reports it, in lower case,
	 * e.g. kr.
	 */
	public static String getMyCountryCode() {
		TelephonyManager telManager;
		telManager  = (TelephonyManager)sActivity.getSystemService(Context.TELEPHONY_SERVICE);
		return telManager.getNetworkCountryIso();
	}
	
	
	/**
	 * No sent or delivery intents are passed, so the caller gets no report of whether the message
	 * went out.
	 */
	public static void sendTextMessage(String phoneNumber, String textMsg) {
		SmsManager smsManager = SmsManager.getDefault();
        smsManager.sendTextMessage(phoneNumber, null, textMsg, null, null);
	}
	
	public static ContactRecord [] buildContactsArray() {
		Cursor phones = sActivity.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, 
				 "HAS_PHONE_NUMBER=1", null, null);
		// The array is sized from the row count up front and filled in cursor order; when no rows
		// match, a zero-length array is returned.
		int length = phones.getCount();
		ContactRecord[] ret_arr = new ContactRecord[length];
		int count = 0;
		while (phones.moveToNext())
		{
			ret_arr[count] = new ContactRecord();
			ret_arr[count].name = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));			
			ret_arr[count].phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
			++count;
		}
		phones.close();
		return ret_arr;
	}
	
	/**
	 * Appends each row's display name and number with no separator, e.g. rows (Al, 12) and (B, 3)
	 * give Al12B3. Returns the CRC32 of that string's default-charset bytes, a value from 0 to
	 * 2^32 - 1. Row order matters as well as content.
	 */
	public static long getContacsCRC32() {
		String contacts_str = "";
		Log.v("CRC", "string make start : ");
		Checksum crc = new CRC32();
		
		Cursor phones = sActivity.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, 
				 "HAS_PHONE_NUMBER=1", null, null);
		while (phones.moveToNext())
		{
			//Cursor 데이터 가지고 오기
			contacts_str += phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)) ;
			contacts_str += phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
		}
		phones.close();
		Log.v("CRC", "calc start : " + contacts_str.length());
		crc.update(contacts_str.getBytes() , 0, contacts_str.getBytes().length);
		long ret = crc.getValue();
		Log.v("CRC", "calc end : ");
		return ret;
	}
	
	/**
	 * Joins five parts and hashes them with MD5: the IMEI, a 15-character code built from Build
	 * field lengths, ANDROID_ID, the Wi-Fi MAC and the Bluetooth MAC.
	 */
	public static String getDeviceID() {
		TelephonyManager TelephonyMgr = (TelephonyManager)sActivity.getSystemService(Context.TELEPHONY_SERVICE);
	    String m_szImei = TelephonyMgr.getDeviceId();
	     
	    // The prefix 35 plus thirteen digits, each the length of one Build field modulo 10. A
	    // field of 12 characters adds the digit 2, giving 15 characters in all.
	    String m_szDevIDShort = "35" +
	                            Build.BOARD.length()%10 + Build.BRAND.length()%10 + 
	                            Build.CPU_ABI.length()%10 + Build.DEVICE.length()%10 + 
	                            Build.DISPLAY.length()%10 + Build.HOST.length()%10 + 
	                            Build.ID.length()%10 + Build.MANUFACTURER.length()%10 + 
	                            Build.MODEL.length()%10 + Build.PRODUCT.length()%10 + 
	                            Build.TAGS.length()%10 + Build.TYPE.length()%10 + 
	                            Build.USER.length()%10; //13 digits
	    String m_szAndroidID = Settings.Secure.getString(sActivity.getContentResolver(), Settings.Secure.ANDROID_ID); 
	     
	    WifiManager wm = (WifiManager) sActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	    String m_szWLANMAC = wm.getConnectionInfo().getMacAddress();
	    String m_szBTMAC;
	    	
	    	 BluetoothAdapter m_BluetoothAdapter = BluetoothAdapter.getDefaultAdapter(); // Local Bluetooth adapter
		     // A device without Bluetooth has no adapter, and counts as one without an address.
		     m_szBTMAC = m_BluetoothAdapter != null ? m_BluetoothAdapter.getAddress() : null;
		    	  System.out.println("m_szBTMAC " + m_szBTMAC);
		
		
	    //compute md5
	    String m_szLongID = m_szImei + m_szDevIDShort + m_szAndroidID + m_szWLANMAC + m_szBTMAC;
	    // The parts above are concatenated directly, so a null value, such as a missing Bluetooth
	    // address, appears as the four letters null inside the hashed string.
	    MessageDigest m = null;
	    try {
			m = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
	    m.update(m_szLongID.getBytes(), 0, m_szLongID.length());
	    // get md5 bytes
	    byte p_md5Data[] = m.digest();
	     
	    // create a hex string
	    String m_szUniqueID = new String();
	    // Each of the 16 digest bytes becomes two hex digits, e.g. 0x0A gives 0a, so the result
	    // always has 32 characters.
	    for (int i=0;i<p_md5Data.length;i++) {
	        int b =  (0xFF & p_md5Data[i]);
	        // if it is a single digit, make sure it have 0 in front (proper padding)
	        if (b <= 0xF)
	            m_szUniqueID+="0";
	        // add number to string
	        m_szUniqueID+=Integer.toHexString(b); 
	    }   // hex string to uppercase
	    // Locale.ENGLISH keeps the upper-casing independent of the device locale.
	    m_szUniqueID = m_szUniqueID.toUpperCase(Locale.ENGLISH);
	
	    return m_szUniqueID;
	}
	
	/**
	 * Tries the Play Store app through the market scheme first. If no app handles that, it opens
	 * the same package's store page as a web address. A failure of the fallback is not caught.
	 */
	public static void showStoreDownloadPage(String bundleIdentifier) {
		try
		{
			String uri = "market://details?id="+bundleIdentifier;
			Log.v("URI : ", uri);
		    sActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
		}
		catch (ActivityNotFoundException anfe)
		{
			sActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id="+bundleIdentifier)));
		}
	}

	/**
	 * Sends the exception text and its full stack trace as one string to the Unity object
	 * PhoneInterface, method OnNativeException.
	 */
	public static void reportException(Exception e) {
		StringWriter sw = new StringWriter();
		e.printStackTrace(new PrintWriter(sw));
		UnityPlayer.UnitySendMessage("PhoneInterface", "OnNativeException", e.toString() +"(Java), stackTrace = " + sw.toString());
	}
	
	/**
	 * The single player shared by all music methods; null means nothing is loaded, and each
	 * control method checks for that.
	 */
	private static MediaPlayer mp;
	
	
	/**
	 * Any previous player is released first. The bytes go to one fixed cache file that each call
	 * overwrites. Preparation is asynchronous, so Unity is told through OnPrepareMusic when
	 * playback can start and through OnEndMusic when it finishes.
	 */
	public static void LoadMusic(byte[] musicData)
	{
		if (mp != null)
		{
			mp.release();
			mp = null;
		}
		
		mp = new MediaPlayer();
		try
		{
			

			File temp = new File(sActivity.getCacheDir() + "/" + "musicfile.3gp");
			FileOutputStream fos = new FileOutputStream(temp);
			try {
				fos.write(musicData);
			} finally {
				fos.close();
			}
			
			mp.setDataSource(sActivity.getCacheDir() + "/" + "musicfile.3gp");
			mp.prepareAsync();
			mp.setOnCompletionListener(
				new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						UnityPlayer.UnitySendMessage("PhoneInterface", "OnEndMusic", "");
					}
				}
			);
		    mp.setOnPreparedListener(
	       		new MediaPlayer.OnPreparedListener() {
					
					@Override
					public void onPrepared(MediaPlayer mp) {
						UnityPlayer.UnitySendMessage("PhoneInterface", "OnPrepareMusic", "");
					}
				}
	        );
		}
		catch (Exception e)
		{
			// Any failure is only logged, and the unusable player is released, so the control
			// methods below act as if none were loaded.
			Log.d("ERROR", "error=", e);
			mp.release();
			mp = null;
		}

	}
	
	public static void StartMusic()
	{
		if (mp != null)
		{
			mp.start();
		}
	}
	public static void PauseMusic()
	{
		if (mp != null)
		{
			mp.pause();
		}
	}
	/**
	 * Releases the player and clears the field, so later control calls do nothing until LoadMusic
	 * runs again.
	 */
	public static void ResetMusic()
	{
		if (mp != null)
		{
			mp.release();
			mp = null;
		}
	}
	
	/**
	 * The same volume goes to both channels; MediaPlayer expects values from 0.0 to 1.0.
	 */
	public static void SetMusicVolume(float vol)
	{
		if (mp != null)
		{
			mp.setVolume(vol, vol);
		}
	}
	public static void SeekToMusic(int msec)
	{
		if (mp != null)
		{
			mp.seekTo(msec);
		}
		
	}
	
	/**
	 * Duration in milliseconds, or 0 when nothing is loaded.
	 */
	public static int GetMusicLength()
	{
		if (mp != null)
		{
			return mp.getDuration();
		}
		else
		{
			return 0;
		}
	}
	
	/**
	 * Playback position in milliseconds, or 0 when nothing is loaded.
	 */
	public static int GetCurrentMusicPosition()
	{
		if (mp != null)
		{
			return mp.getCurrentPosition();
		}
		else
		{
			return 0;
		}
	}
	
	public static boolean IsPlayingMusic()
	{
		if (mp != null)
		{
			return mp.isPlaying();
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * Opened in "rw" mode, which overwrites from the start of the file; the file is then cut to
	 * the new data, so no bytes of a longer existing file remain.
	 */
	public static void SaveBytesToFile(byte [] imgbytes, String savePath) throws IOException {
		RandomAccessFile f = new RandomAccessFile(savePath, "rw");
		try {
			f.write(imgbytes);
			f.setLength(imgbytes.length);
		} finally {
			f.close();
		}
	}
	
	/**
	 * Requires helperInit to have set kakaoLink. The image is added by path with a fixed width of
	 * 200 and height of 355.
	 */
	public static void sendKakaoMsg(String msg, String imgPath) throws KakaoParameterException {
		Log.i("tamer", "msg: "+ msg + ", img = "+ imgPath);
		KakaoTalkLinkMessageBuilder kakaoTalkLinkMessageBuilder = kakaoLink.createKakaoTalkLinkMessageBuilder();
		kakaoTalkLinkMessageBuilder.addText(msg);
		kakaoTalkLinkMessageBuilder.addImage(imgPath, 200, 355);		
		kakaoLink.sendMessage(kakaoTalkLinkMessageBuilder, sActivity);
	}
	
	/**
	 * The name of the receiving Unity object comes from PodoKeyboardPluginHandler.unityName.
	 */
	public static void SendPermissionUnityMessage(JSONObject jsonMsg) {
        UnityPlayer.UnitySendMessage(PodoKeyboardPluginHandler.unityName, "OnRequestPermissionCompleted", jsonMsg.toString());
    }

	/**
	 * True only when every permission the type maps to is already granted; an unknown type throws
	 * from convertPermissions.
	 */
	public static boolean checkPermission(int permission) throws Exception {
		String[] permissions = convertPermissions(permission);
		String[] requiredPermissions = getRequiredPermissions(permissions);
		return (requiredPermissions == null || requiredPermissions.length <= 0);
	}

	// request permission
    public static void requestPermission(int permission) throws Exception {
		// The group code is used as the request code. When nothing is missing, no dialog is shown
		// and Unity gets a granted result at once, e.g. permission 1 and granted true when the
		// camera is already allowed.
		String[] permissions = convertPermissions(permission);
		String[] requiredPermissions = getRequiredPermissions(permissions);
		if (requiredPermissions.length > 0) {
            ActivityCompat.requestPermissions(sActivity, requiredPermissions, permission);
		}
		else {
			try {
				// noti unity message for permission result
				SendPermissionUnityMessage(makePermissionJsonRet(permission, true));
			} catch (JSONException e) {
				e.printStackTrace();
				Log.e("tamer", e.getMessage());
			}
		}
    }

    // request permissions needed at init through the activity
	public static void requestPermissionsForInitSdk(int permission) throws Exception {
		((PoUnityPlayerNativeActivity)sActivity).requestPermissionsForInit(permission);
	}

	/**
	 * Maps a group code to Android permission names; READ_EXTERNAL_STORAGE appears in both the
	 * init and gallery groups. Any other code throws.
	 */
	static String[] convertPermissions(int permissionType) throws Exception {

		String[] permissions;

		switch(permissionType) {
			case PERMISSION_APP_INIT:
				permissions = new String[]{"android.permission.READ_PHONE_STATE", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
				break;
			case PERMISSION_CAMERA:
				permissions = new String[]{"android.permission.CAMERA"};
				break;
			case PERMISSION_GALLERY:
				permissions = new String[]{"android.permission.READ_EXTERNAL_STORAGE"};
				break;
			default:
				throw new Exception("undefined permission = " + permissionType);
		}

		return permissions;
	}

	/**
	 * Builds the JSON sent to Unity, e.g. permission 2 with grantedAll false gives keys permission
	 * = 2 and granted = false.
	 */
	public static JSONObject makePermissionJsonRet(int permission, boolean grantedAll) throws JSONException {
		JSONObject jsonRet = new JSONObject();
		jsonRet.put("permission", permission);
		jsonRet.put("granted", grantedAll);
		return jsonRet;
	}

	/**
	 * Returns the given permissions that are not yet granted, in input order. When all are granted
	 * it returns an empty array, never null.
	 */
	static String[] getRequiredPermissions(String... permissions) {
		List<String> requiredPermissions = new ArrayList<String>();

		for(String permission : permissions)
		{
			if(ContextCompat.checkSelfPermission(sActivity, permission) != PackageManager.PERMISSION_GRANTED) {
				requiredPermissions.add(permission);
			}
		}

		return requiredPermissions.toArray(new String[requiredPermissions.size()]);
	}

	///////////////////////
	// Appsflyer interface
	///////////////////////
	public static void setAppsflyerAccountId(String customerId) {
		// Registers the customer user ID with the shared AppsFlyer instance.
		AppsFlyerLib.getInstance().setCustomerUserId(customerId);
	}

	/**
	 * Same payload as logAfLogin, sent under the registration event name instead.
	 */
	public static void logAfFirstLogin(String customerId, String platform) {
		Map<String, Object> eventValue = new HashMap<String, Object>();
		eventValue.put("af_customer_user_id", customerId);
		eventValue.put("From", platform);
		AppsFlyerLib.getInstance().trackEvent(sActivity, "af_complete_registration", eventValue);
	}

	public static void logAfLogin(String customerId, String platform) {
		Map<String, Object> eventValue = new HashMap<String, Object>();
		eventValue.put("af_customer_user_id", customerId);
		eventValue.put("From", platform);
		AppsFlyerLib.getInstance().trackEvent(sActivity, "af_login", eventValue);
	}

	/**
	 * The price goes in as af_revenue, boxed as a Float; Os is a custom key next to the standard
	 * af_ ones.
	 */
	public static void logAfInAppPurchase(String unique_id, float af_price, String af_currency, String os) {
		Map<String, Object> eventValue = new HashMap<String, Object>();
		eventValue.put("af_revenue", af_price);
		eventValue.put("af_content_id", unique_id);
		eventValue.put("af_currency", af_currency);
		eventValue.put("Os", os);
		AppsFlyerLib.getInstance().trackEvent(sActivity, "af_purchase", eventValue);
	}

}
