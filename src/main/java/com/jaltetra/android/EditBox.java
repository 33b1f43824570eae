/*
 * Wraps one Android EditText that sits inside a shared RelativeLayout and is configured from a
 * JSON description whose position and size are fractions of that layout's current width and
 * height. Create must run first, because every other method uses the view that Create assigns and
 * Remove clears to null. Create and SetRect turn fractional geometry into pixel layout params in
 * the same way. ProcessJsonMsg replays backspace and enter key presses on the view. The plugin
 * posts most of these calls to the UI thread, but it calls isFocused and GetText on the caller's
 * thread.
 */
package com.jaltetra.android;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.InputType;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

public class EditBox {
	/**
	 * Parent that the view is added to and removed from; its size is the base for all fractional
	 * geometry.
	 */
	private RelativeLayout layout;
	private EditText edit;
	
	public EditBox(RelativeLayout mainLayout){
		layout = mainLayout;
		edit = null;
	}
	
	public void Create(String json) {	
		try {
			JSONObject jsonObj = new JSONObject(json);
			String defText = jsonObj.getString("text");
			String hintText = jsonObj.getString("hintText");
			// Fractions scale by the layout's size at call time. For example, x 0.25 on a
			// 1080-pixel layout gives 270; a layout not yet measured gives 0.
			double x=jsonObj.getDouble("x") * layout.getWidth();
			double y=jsonObj.getDouble("y") * layout.getHeight();
			double width=jsonObj.getDouble("width") * layout.getWidth();	
			double height=jsonObj.getDouble("height") * layout.getHeight();
			boolean multiline=jsonObj.getBoolean("multiline");
			boolean autocorr= jsonObj.getBoolean("autocorr");
			String font = jsonObj.getString("font");
			double fontSize =jsonObj.getDouble("fontSize");
			// Components arrive in 0..1 and are scaled to 0..255 with truncation, so 0.5 becomes
			// 127.
			int textColor_r=(int)(255*jsonObj.getDouble("textColor_r"));
			int textColor_g=(int)(255*jsonObj.getDouble("textColor_g"));
			int textColor_b=(int)(255*jsonObj.getDouble("textColor_b"));
			int textColor_a=(int)(255*jsonObj.getDouble("textColor_a"));
			int backColor_r=(int)(255*jsonObj.getDouble("backColor_r"));
			int backColor_g=(int)(255*jsonObj.getDouble("backColor_g"));
			int backColor_b=(int)(255*jsonObj.getDouble("backColor_b"));
			int backColor_a=(int)(255*jsonObj.getDouble("backColor_a"));
			boolean password = jsonObj.getBoolean("password");
			String valign = jsonObj.getString("v_align");
			
			Log.i(UnityEditBoxPlugin.LOG_TAG, String.format("%s %s", "create", json));
			// Any missing or mistyped key above throws before this point, so the view is not
			// assigned on bad input.
			edit = new EditText(UnityEditBoxPlugin.unityActivity.getApplicationContext());
			
			// Every box gets the same id, 0.
			edit.setId(0);
			edit.setText(defText);
			edit.setHint(hintText);
			
			// Edges are truncated separately. For example, x 270.6 and width 100.6 give left 270
			// and right 371, so the width is 101.
			Rect rect = new Rect((int)x, (int)y, (int)(x+width), (int)(y+height));
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(rect.width(), rect.height());
			// No RelativeLayout rules are set, so the view starts at the layout's top-left corner
			// and the margins alone place it.
			lp.setMargins(rect.left, rect.top, 0, 0);
			edit.setLayoutParams(lp);
			
			//remove additional padding
			edit.setPadding(0,0,0,0);
			
			// Textview Gravity
			int gravity = Gravity.LEFT;
			// Any other v_align value adds no vertical bit, leaving only LEFT.
			if(valign.equalsIgnoreCase("Top")){
				gravity |= Gravity.TOP;
			}
			else if(valign.equalsIgnoreCase("Center")){
				gravity |= Gravity.CENTER_VERTICAL;
			}
			else if(valign.equalsIgnoreCase("Bottom")){
				gravity |= Gravity.BOTTOM;
			}
			edit.setGravity(gravity);
							
			// The size is applied as raw pixels, not scaled sp units.
			edit.setTextSize(TypedValue.COMPLEX_UNIT_PX,(float) fontSize);
			edit.setTextColor(Color.argb(textColor_a, textColor_r, textColor_g, textColor_b));
			edit.setBackgroundColor(Color.argb(backColor_a, backColor_r, backColor_g, backColor_b));
			Typeface tf = Typeface.create(font, Typeface.NORMAL);
			edit.setTypeface(tf);
			
			// This comes before the input type is read, because setSingleLine rewrites the
			// input-type flags that the next lines extend.
			edit.setSingleLine(!multiline);
			
			int inputType = edit.getInputType();
			if(autocorr){
				inputType |= InputType.TYPE_TEXT_FLAG_AUTO_CORRECT;
			}
			
			if(password){
				// The password variation is ORed onto whatever type the view already has.
				inputType |= InputType.TYPE_TEXT_VARIATION_PASSWORD;
			}
			edit.setInputType(inputType);
			layout.addView(edit);
			
			// The listener only logs the done and next actions. Returning false leaves the action
			// to the default handling.
			edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v,
                                           int actionId, KeyEvent event)
                 {
                       if(actionId==EditorInfo.IME_ACTION_DONE || actionId==EditorInfo.IME_ACTION_NEXT){
                    	   Log.i(UnityEditBoxPlugin.LOG_TAG, String.format("Action Id %d", actionId));
                       }     
                      
                       return false;
               }
           });
			
		} catch (JSONException e) {
			Log.i(UnityEditBoxPlugin.LOG_TAG, String.format("Create editbox error %s", e.getMessage()));
		}		
	}
	
	/**
	 * Afterwards the view field is null, so Create must run again before any other method is used.
	 */
	public void Remove() {
		layout.removeView(edit);
		edit=null;
	}
	
	public void SetText(String newText) {
		edit.setText(newText);
	}
	
	public String GetText() {
		return edit.getText().toString();
	}
	
	public boolean isFocused(){
		return edit.isFocused();
	}
	
	/**
	 * Uses the same scaling and truncation as Create. Malformed JSON is ignored, and the box keeps
	 * its previous geometry.
	 */
	public void SetRect(String jsonRect) {
		try {
			JSONObject jsonObj = new JSONObject(jsonRect);
			double x=jsonObj.getDouble("x") * layout.getWidth();
			double y=jsonObj.getDouble("y") * layout.getHeight();
			double width=jsonObj.getDouble("width") * layout.getWidth();
			double height=jsonObj.getDouble("height") * layout.getHeight();
			
			Rect rect = new Rect((int)x, (int)y, (int)(x+width), (int)(y+height));
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(rect.width(), rect.height());
			lp.setMargins(rect.left, rect.top, 0, 0);
			edit.setLayoutParams(lp);
		}
		catch (JSONException e) {
			
		}
	}
	
	public void showKeyboard(boolean isShow) {
		InputMethodManager imm = (InputMethodManager)UnityEditBoxPlugin.unityActivity.getSystemService(Context.INPUT_METHOD_SERVICE);

		if(isShow) {			
			// Shown for this box, whether or not a keyboard is already up; a toggle would hide it.
			edit.requestFocus();
			imm.showSoftInput(edit, InputMethodManager.SHOW_FORCED);
		}
		else {
			// Clearing focus from the whole window ensures that no view keeps focus after the
			// keyboard hides. The token comes from this box's view.
			View rootView = UnityEditBoxPlugin.unityActivity.getWindow().getDecorView();
			rootView.clearFocus();
			imm.hideSoftInputFromWindow(edit.getWindowToken(),0);
		}
	}
	
	public void SetVisible(boolean bVisible){
		// Disabling as well as hiding stops an invisible box from taking input. INVISIBLE still
		// keeps its layout space.
		edit.setEnabled(bVisible);
		edit.setVisibility(bVisible ? View.VISIBLE : View.INVISIBLE);
	}
	
	public void ProcessJsonMsg(String json) {
		try {
			JSONObject jsonObj = new JSONObject(json);
			String msg=jsonObj.getString("msg");
			String data=jsonObj.getString("data");
			
			if(msg.equalsIgnoreCase("keydown")){				
				
				// The value -1 marks data other than backspace or enter, so such messages send
				// nothing.
				int keyCode=-1;
				
				if(data.equalsIgnoreCase("backspace")){
					keyCode=KeyEvent.KEYCODE_DEL;
				}
				else if(data.equalsIgnoreCase("enter")){
					keyCode=KeyEvent.KEYCODE_ENTER;
				}
			
				if(keyCode>0){
					KeyEvent ke = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
					// The key is sent straight to the view's own handler, so no view in the
					// hierarchy sees it first.
					edit.onKeyDown(keyCode, ke);
				}
			}
			
		}
		catch (JSONException e) {
			
		}
	}
	
}
