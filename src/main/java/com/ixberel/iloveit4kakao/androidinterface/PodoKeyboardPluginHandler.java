/*
 * Bridges a Unity object to a native text-input dialog and reports the keyboard height back to it.
 * InitPodoKeyboardNativeInterface must run first: it records the current Unity activity and the
 * target object name, adds a full-size RelativeLayout next to the first leaf view, marks the
 * plugin initialized, and installs a layout listener. That listener sends the keyboard height plus
 * the dialog height as a fraction of the screen. SendUnityMsgToPlugin parses a JSON message on the
 * UI thread, opens a PodoInputDialog for "Show", and blocks its caller until that task has run.
 * Replies to Unity are JSON objects carrying bError/strError plus message fields.
 */
package com.ixberel.iloveit4kakao.androidinterface;

import android.app.Activity;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.ixberel.iloveit4kakao.androidinterface.customview.PodoInputDialog;
import com.jaltetra.android.UnityEditBoxPlugin;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class PodoKeyboardPluginHandler {
	public static Activity unityActivity;
	
	static PodoInputDialog dialog;
	
	/**
	 * Guarded by Lock because it is written inside the UI-thread task and may be read from other
	 * threads.
	 */
	private static boolean pluginInitialized = false;
	private final static Object Lock = new Object();
	
	public static String unityName = "";
	
	public static String MSG_SHOW = "Show";
	public static String MSG_TEXT_CHANGE = "TextChange";
	public static String MSG_SUBMIT = "Submit";
	public static String MSG_CANCEL = "Cancel";
	public static String MSG_CHANGE_HEIGHT = "ChangeHeight";
	
	public static String LOG_TAG = "PodoKeyboardPlugin";
	
	/**
	 * Pixels from the last layout pass, including the open dialog's height.
	 */
	static float keyboardHeight = 0;
	
	
	static void SetInitialized()
	{
		synchronized (Lock) {
			pluginInitialized = true;
		}
	}
	
	
	public static boolean IsPluginInitialized()
	{
		synchronized (Lock) {
			return pluginInitialized;
		}
	}
	
	
	/**
	 * Depth-first search that returns the first non-ViewGroup in child order. An empty ViewGroup
	 * yields null, so the search moves on to the next sibling. If no leaf exists at all, the
	 * result is null.
	 */
	static View getLeafView(View view)
	{
		if(view instanceof ViewGroup){
			View leafView = null;

			ViewGroup vg = (ViewGroup)view;

			for (int i = 0; i < vg.getChildCount(); ++i) {

				View chview = vg.getChildAt(i);               
				leafView = getLeafView(chview);

				if ( leafView != null)
					break;
			}
			return leafView;
		}
		else
		{
			Log.i(LOG_TAG, "Found leaf view");
			return view;
		}
	}
	
	
	public static void InitPodoKeyboardNativeInterface(final String name)
	{
		Log.i(LOG_TAG, "init podo keyboard! name = " + name);
		unityActivity = UnityPlayer.currentActivity;
		unityName = name;

		unityActivity.runOnUiThread(new Runnable() {
			public void run()
			{
				final ViewGroup rootView = (ViewGroup)unityActivity.findViewById(android.R.id.content);
				View topMostView = getLeafView(rootView);
				// The new layout is added last to the leaf's parent, so it sits above the existing
				// views in that group.
				ViewGroup topViewGroup = (ViewGroup)topMostView.getParent();

				RelativeLayout mainLayout = new RelativeLayout(unityActivity);

				RelativeLayout.LayoutParams rlp
				= new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

				topViewGroup.addView(mainLayout, rlp);
				
				SetInitialized();
				
				rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						boolean bKeyOpen = false;
						Rect r = new Rect();
						rootView.getWindowVisibleDisplayFrame(r);

						int screenHeight = rootView.getRootView().getHeight();

						// Example: a screen height of 1920 with the visible frame ending at 1200
						// gives 720 px, which is above 288 (15%).
						keyboardHeight = screenHeight - r.bottom;

						// The 15% test only feeds the log line; the height message is sent on
						// every layout pass.
						if (keyboardHeight > screenHeight * 0.15) { // if more than 15% of the screen, its probably a keyboard
							bKeyOpen = true;
						}


						PodoInputDialog dialog = PodoInputDialog.staticDialog;
						if(dialog != null) {
							keyboardHeight += dialog.getHeight();
							Log.i(LOG_TAG, "dialog height = " + dialog.getHeight());
						}


						// Float division. With a 100 px dialog, the example gives 820/1920 ≈
						// 0.427.
						float fKeyHeight = keyboardHeight / screenHeight;

						Log.i(LOG_TAG, "nheight = " + screenHeight + ", kHeight = " + keyboardHeight + ", fHeight = " + fKeyHeight + ", bkeyOpen = " + bKeyOpen);
						
						try {
							JSONObject jsonRet = makeJsonRet(false, "");
							jsonRet.put("msg", MSG_CHANGE_HEIGHT);
							jsonRet.put("height", fKeyHeight);
							
							SendUnityPodoInputMessage(jsonRet);
						}
						catch(JSONException e) 
						{
							
						}
					}
				});
				
				Log.i(LOG_TAG, "InitEditBoxPlugin okay - podo interface!");
			}
		});
	}
	
	
	public static void SendUnityPodoInputMessage(JSONObject jsonMsg)
	{
		Log.i(UnityEditBoxPlugin.LOG_TAG, "input from plugin! " + jsonMsg.toString());
		
		// Unity receives the JSON as a string on method OnMsgFromPodoInputPlugin of the object
		// named at init.
		UnityPlayer.UnitySendMessage(unityName, "OnMsgFromPodoInputPlugin", jsonMsg.toString());
	}
	
	/**
	 * Put failures are ignored, so an object is always returned.
	 */
	public static JSONObject makeJsonRet(boolean isError, String strError)
	{
		JSONObject json = new JSONObject();
		
		try {
			json.put("bError", isError);
			json.put("strError", strError);
		}catch(JSONException e)
		{
		}
		
		return json;	
	}
	
	static JSONObject jsonStaticRet = null;
	
	/**
	 * Returns "{}" after the UI task has run.
	 */
	public static String SendUnityMsgToPlugin(final String jsonMsg) throws JSONException
	{
		Log.i(LOG_TAG, "input to plugin! " + jsonMsg);
		
		
		Runnable task = new Runnable() {
			public void run() {
				
				try {
					JSONObject jsonObj = new JSONObject(jsonMsg);
					String msg = jsonObj.getString("msg");
					
					
					if(MSG_SHOW.equals(msg))
					{	
						PodoInputDialog dialog = new PodoInputDialog(unityActivity, jsonObj);
						dialog.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				// Inside the Runnable, this is the task itself, the same monitor the caller waits
				// on.
				synchronized (this) {
					notify();
				}
			}};

			// The caller holds the task's monitor while posting it. When this is called off the UI
			// thread, the task's notify cannot run until wait releases the monitor.
			synchronized (task) {
				unityActivity.runOnUiThread(task);
				try {
					task.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		
			
			jsonStaticRet = new JSONObject();
			
		return jsonStaticRet.toString();
	}
}
