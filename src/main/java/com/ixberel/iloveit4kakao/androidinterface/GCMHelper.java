/*
 * Registers the device for GCM push messages and keeps its registration ID in a static field. init
 * checks device and manifest support, then reads any stored ID. When that ID is empty it starts
 * registration with PROJECT_ID. getGCMRegistrationId returns the field as it stands, which is null
 * before init.
 */
package com.ixberel.iloveit4kakao.androidinterface;

import android.app.Activity;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;

public class GCMHelper {
	

    public static final String PROJECT_ID = "000000000000";
    static Activity sActivity = null;
    public static String regId = null;
	public static void init (Activity activity) {
    	sActivity = activity;
    	GCMRegistrar.checkDevice(sActivity);
        GCMRegistrar.checkManifest(sActivity); 
        regId = GCMRegistrar.getRegistrationId(sActivity);
        if ("".equals(regId)) {
            GCMRegistrar.register(sActivity, PROJECT_ID);
        }
        else {
        	// 등록되어있음 
        	Log.d("==============", "regId : " + regId);        	
        }	
    }
	
	public static String getGCMRegistrationId() {
		return regId;
	}
    
}
