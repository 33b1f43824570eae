/*
 * Catches the Back key before the soft keyboard handles it: once a callback is registered through
 * setOnBackBtnPressed, Back runs that callback and is reported as handled. Without a callback,
 * every key goes to the default handling.
 */
package com.ixberel.iloveit4kakao.androidinterface.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.EditText;

public class PodoEditText extends EditText {
	private OnSpecificBtnPressed onBackBtnPressedEvent = null; 
	
	public PodoEditText(Context context) {
		super(context);
	}

	
	public PodoEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event){
		Log.i("test", "keycode = " + keyCode + ", action = " + event.getAction() + ", flag = " + event.getFlags() + ", code = " + event.getKeyCode());
		if ( keyCode == KeyEvent.KEYCODE_BACK ) {
			Log.i("test", "back btn!!!");
			if(onBackBtnPressedEvent != null){
				onBackBtnPressedEvent.onPressed();
				// Returning true marks the event as consumed, so the default Back handling is
				// skipped.
				return true;
			}
		} 
		 
		return super.onKeyPreIme(keyCode, event);
	}
	
	public void setOnBackBtnPressed(OnSpecificBtnPressed callback){
		onBackBtnPressedEvent = callback;
	}
	
	public interface OnSpecificBtnPressed{
		public void onPressed();
	}
}
