/*
 * Handles push broadcasts. A registration intent stores its token in a static field and tells Pati
 * about it. Any other intent has its string extras turned into a JSON object and shown as a
 * notification that opens the app with that JSON. A promo flag also rebroadcasts the JSON.
 */
package com.ixberel.api;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageItemInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationReceiver extends BroadcastReceiver {

    public static final String kBroadCastMessage = "com.ixberel.api.BroadCastMessage";
    /**
     * Static so the token outlives each receiver instance within the process; null until a
     * registration intent arrives.
     */
    private static String _pushToken = null;

    public static String getPushToken() {
        return _pushToken;
    }

    @SuppressWarnings({ "deprecation", "unused" })
    @Override
    public void onReceive(Context context, Intent intent) {

        Bundle extras = intent.getExtras();
        if (extras == null) {
            return;
        }

        Set<String> keySet = extras.keySet();
        if (keySet == null) {
            return;
        }

        // A registration intent is recognised by this extra key, not by its action.
        if(keySet.contains("registration_id")) {
            _pushToken = extras.getString("registration_id");
            if(Pati.getInstance() != null)
            {
                // If Pati has no instance yet, the token is only stored and can be read through
                // getPushToken.
                Pati.getInstance().addPushToken();
            }
        }
        else
        {
            // all extras on notifications convert to queue object.
            JSONObject jObj = new JSONObject();
            // Only String extras are kept, since Bundle.getString returns null for values of other
            // types.
            for (String key : keySet) {
                String value = extras.getString(key);
                if(value != null) {
                    try {
                        jObj.put(key, extras.getString(key));
                    } catch (JSONException e) {

                    }
                }
            }

            // The random id is both the notification id and the PendingIntent request code, so
            // FLAG_UPDATE_CURRENT does not overwrite an earlier notification's extras.
            int id = (int)(Math.random() * Integer.MAX_VALUE);
            int icon;
            String title;
            String msg;
            boolean isPromo;

            try
            {
                title = jObj.optString("title");
                // "msg" is required, and getString throws when it is missing, which ends the
                // method without a notification; title falls back to an empty string.
                msg = jObj.getString("msg");
                isPromo = jObj.optBoolean("is_promo");
                // id and icon are added so the opened activity gets them inside
                // notificationContent.
                jObj.put("id", id);

                PackageManager packageManager = context.getPackageManager();
                ApplicationInfo info = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                icon = info.icon;

                jObj.put("icon", icon);
            }
            catch(Exception e)
            {
                String errorMsg = (e.getMessage() != null ? e.getMessage() : "");

                Log.e("libpatisdk", "[PATI-NOFI] error occured on generate notification info :" + errorMsg);

                return;
            }

            NotificationManager nm = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);

            String pkgName = context.getApplicationContext().getPackageName();
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(pkgName);
            // SINGLE_TOP lets a running top activity receive the intent through onNewIntent
            // instead of a new instance being created.
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            launchIntent.putExtra("notificationContent", jObj.toString());

            PendingIntent contentIntent = PendingIntent.getActivity(context, id, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            try
            {
                // A "notificationicon" meta-data entry on this receiver's manifest declaration
                // names a drawable that replaces the app icon as small icon; any exception keeps
                // the app icon.
                PackageItemInfo item = context.getPackageManager().getReceiverInfo(new ComponentName(context, getClass().getName()), PackageManager.GET_META_DATA);

                Bundle bundle = item.metaData ;
                if(bundle != null && bundle.keySet().contains("notificationicon"))
                {
                    String iconName = bundle.getString("notificationicon");
                    icon = context.getResources().getIdentifier(iconName, "drawable", context.getPackageName());
                    Log.d("libpatisdk", "[PATI-NOTI] use custom notification icon : " + String.format("%s (id:%d)", iconName, icon));
                }
            }
            catch(Exception e)
            {
                Log.d("libpatisdk", "[PATI-NOFI] can't find custom notification icon. use default app icon.");
            }

            try
            {
                // Vibration pattern in milliseconds: no delay, buzz 150, pause 150, buzz 150,
                // pause 150, buzz 400.
                NotificationCompat.Builder notiBuilder = new NotificationCompat.Builder(context)
                                                                    .setSmallIcon(icon)
                                                                    .setContentTitle(title)
                                                                    .setContentText(msg)
                                                                    .setContentIntent(contentIntent)
                                                                    .setAutoCancel(true)
                                                                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                                                                    .setVibrate(new long[]{ 0,150, 150, 150, 150, 400});

				Drawable ic = context.getPackageManager().getApplicationIcon(context.getPackageName());
				// Only a BitmapDrawable can give a bitmap, so other kinds of app icon get no large
				// icon.
				if(ic instanceof BitmapDrawable) {
					notiBuilder.setLargeIcon(((BitmapDrawable)ic).getBitmap());
					Log.d("libpatisdk", "[PATI-NOTI] use large notification icon");
				}
                
                nm.notify(id, notiBuilder.build());

                PowerManager powerManager = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
                // Wakes the screen only when it is off; the timed acquire releases itself after 10
                // seconds.
                if( !powerManager.isScreenOn() )
                {
                    WakeLock wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, this.getClass().getSimpleName());
                    wakeLock.acquire(10000);
                }

                Log.i("libpatisdk", "[PATI-NOFI] notification received");
            }
            catch(Exception e)
            {
                Utility.printStackTrace(e);
            }

            // Sent even when building the notification failed, because that catch does not return;
            // skipped only when the earlier JSON step returned.
            if(isPromo){
                Intent it = new Intent("PatiPromoPushArrived");
                it.putExtra("PatiPromoPush", jObj.toString());
                context.sendBroadcast(it);
            }
        }
	}

}
