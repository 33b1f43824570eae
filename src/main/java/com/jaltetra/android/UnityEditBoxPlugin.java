/*
 * Acts as a static bridge that Unity calls with integer tags, each mapped to one EditBox.
 * InitEditBoxPlugin must run first. It records the activity and creates the map, then, on the UI
 * thread, adds a full-size RelativeLayout beside the first leaf view under the content view and
 * marks the plugin initialized. Commands that change views post Runnables to the UI thread, so
 * they run in call order. IsFocused, GetText and the keyboard queries run on the caller's thread
 * and return defaults until the flag is set. Lock guards the flag and the changes to the map.
 */
package com.jaltetra.android;

import android.app.Activity;
import android.graphics.Rect;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.unity3d.player.UnityPlayer;

public class UnityEditBoxPlugin {
	
	/**
	 * This is set only after the overlay layout is attached, so callers never see a half-built
	 * plugin.
	 */
	static private boolean pluginInitialized=false;
	static private final Object Lock = new Object();
	public static String LOG_TAG = "UnityEditBoxPlugin";
	static private SparseArray<EditBox> mapEditBox;
	static private ViewGroup topViewGroup;
	static private RelativeLayout mainLayout;
	public static Activity unityActivity;
	
	/**
	 * Searches depth-first for the first view that is not a ViewGroup. An empty ViewGroup yields
	 * null, and the search moves on to its next sibling.
	 */
	static private View getLeafView(View view) {
		if(view instanceof ViewGroup) {
			ViewGroup vg = (ViewGroup)view;		
			for (int i=0; i<vg.getChildCount(); i++) {
   				View chview = vg.getChildAt(i);					
   				chview = getLeafView(chview);
   				if(chview != null)
   					return chview;
			}
			
			return null;
		}
		else {
			Log.i(LOG_TAG, "Found leaf view");
			return view;
		}	
	}
	
	static private void SetInitialized() {
		synchronized (Lock)	{
			pluginInitialized=true;
		}		
	}

	static public boolean IsPluginInitialized() {
		synchronized (Lock)	{
			return pluginInitialized;
		}		
	}
	
	static public void InitEditBoxPlugin() {
		unityActivity = UnityPlayer.currentActivity;
		// The map is created on the caller's thread before the UI task is posted, so commands
		// posted later find it.
		mapEditBox = new SparseArray<EditBox>();
		
		unityActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Get reference to top viewgroup
				ViewGroup rootView = (ViewGroup) unityActivity.findViewById(android.R.id.content);
				final View topMostView = getLeafView(rootView);
				// Using the leaf's parent makes the overlay a sibling of that view. Added last,
				// the overlay draws above it.
				topViewGroup= (ViewGroup)topMostView.getParent();
				// Add mainLayout to top viewgroup				
				mainLayout = new RelativeLayout(unityActivity);
				RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT);
				topViewGroup.addView(mainLayout, rlp);
				SetInitialized();
				Log.i(LOG_TAG, "InitEditBoxPlugin okay");				
			}
		});
	}
	
	static public void CloseEditBoxPlugin() {
		unityActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Removing the overlay takes every box's view with it.
				topViewGroup.removeView(mainLayout);
				// The getters read the flag and the map on Unity's thread, so both change under Lock.
				synchronized (Lock) {
					mapEditBox=null;
					pluginInitialized=false;
				}
			}
		});
	}
	
	
	static public void CreateEditBox(final int tag, final String json) {
		unityActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Built on the UI thread because Create reads the layout's size and creates the
				// view.
				EditBox nb = new EditBox(mainLayout);
				nb.Create(json);	
				// append is cheapest when tags increase. An existing tag is overwritten, and its
				// old view is removed first.
				synchronized (Lock) {
					EditBox old = mapEditBox.get(tag);
					if(old != null) old.Remove();
					mapEditBox.append(tag, nb);
				}
			}	
		});	
	}
		
	static public void RemoveEditBox(final int tag) {
		unityActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The view is removed before the map entry is dropped, so the box is still
				// reachable while it detaches.
				EditBox b = mapEditBox.get(tag);
				b.Remove();
				synchronized (Lock) {
					mapEditBox.remove(tag);
				}
			}
		});	
	}
	
	/**
	 * Runs on the caller's thread, not the UI thread. A tag whose creation has not run yet, or an
	 * unknown one, reads as not focused.
	 */
	static public boolean IsFocused(int tag){
		boolean focused=false;
		synchronized (Lock) {
			// Lock is reentrant, so this nested acquisition from the same thread succeeds.
			if(IsPluginInitialized()) {
				EditBox b = mapEditBox.get(tag);
				if(b != null) focused = b.isFocused();
			}
		}
		
		return focused;
	}
	
	static public void Showkeyboard(final int tag, final boolean isShow) {
		// Posted tasks run in order, so a show that follows a create finds the box.
		unityActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				EditBox b = mapEditBox.get(tag);
				b.showKeyboard(isShow);
			}
		});
	}
	
	static public void SetText(final int tag, final String newText) {
		unityActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				EditBox b = mapEditBox.get(tag);
				b.SetText(newText);
			}
		});
	}
	
	static public String GetText(final int tag) {
		// Returns an empty string when the plugin is not initialized or the tag is unknown.
		String s="";
		synchronized (Lock) {
			if(IsPluginInitialized()) {
				EditBox b = mapEditBox.get(tag);
				if(b != null) s = b.GetText();
			}
		}
		
		return s;
	}
	
	static public void SetRect(final int tag, final String jsonRect) {
		unityActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				EditBox b = mapEditBox.get(tag);
				b.SetRect(jsonRect);
			}
		});		
	}
	
	static public void SetVisible(final int tag, final boolean bVisible){
		unityActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				EditBox b = mapEditBox.get(tag);
				b.SetVisible(bVisible);
			}
		});
	}

	static public boolean IsKeyboardShown() {
		// Returns true only when more than 100 pixels of the window are hidden. For example, 80
		// gives false.
		return getKbdHeight() > 100;
	}
	
	static public int getKbdHeight(){
		int kbdHeight = 0;
		
		if(IsPluginInitialized()) {
			Rect r = new Rect();
			View rootView = unityActivity.getWindow().getDecorView();
			int totalHeight = rootView.getHeight();
			rootView.getWindowVisibleDisplayFrame(r);
			// The result is the decor height minus the visible frame height. For example, 2400
			// minus 1600 gives 800.
			kbdHeight = totalHeight-r.height();
		}
		return kbdHeight;
	}
	
	static public float GetKeyboardHeight(int tag) {
		View rootView = unityActivity.getWindow().getDecorView();
		int totalHeight = rootView.getHeight();
		int kbdHeight = getKbdHeight();
		// This gives a fraction of the screen height. For example, 800 / 2400 = 0.333. tag is
		// unused, and the result is 0 if the decor view has not been laid out yet.
		return totalHeight > 0 ? ((float)kbdHeight/totalHeight) : 0;
	}
	
	static public void SendJsonMsg(final int tag, final String jsonMsg){
		unityActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Forwards the message on the UI thread, where it can feed key events to the view.
				EditBox b = mapEditBox.get(tag);
				b.ProcessJsonMsg(jsonMsg);
			}
		});
	}
}
