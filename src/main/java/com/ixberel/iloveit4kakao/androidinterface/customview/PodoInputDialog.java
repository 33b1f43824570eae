/*
 * Shows an input dialog pinned to the bottom of the screen, with its text field set up from a JSON
 * options object, and forwards its events to Unity as JSON messages through
 * PodoKeyboardPluginHandler. Each edit sends a text-change message. The done button or an editor
 * action sends a trimmed submit message and clears the field. A dismiss that does not come from a
 * closing submit sends a cancel. A layout listener resizes the window to follow the field's
 * height, which getHeight exposes.
 */
package com.ixberel.iloveit4kakao.androidinterface.customview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.ixberel.iloveit4kakao.androidinterface.PodoKeyboardPluginHandler;
import com.ixberel.iloveit4kakao.androidinterface.R;

import org.json.JSONException;
import org.json.JSONObject;

public class PodoInputDialog extends Dialog{
	/**
	 * Assigned as the constructor's last step and reset to null in the dismiss listener.
	 */
	public static PodoInputDialog staticDialog = null;
	Context context = null;
	Dialog dialog = null;
	boolean enterAsSubmit = false;
	boolean closeAfterSubmit = false;
	/**
	 * Set only by submitText when closeAfterSubmit is on, so that its own dismiss does not also
	 * send a cancel.
	 */
	boolean doNotFireCancelWhenDismiss = false;
	/**
	 * Measured height of the text field in pixels, updated on every layout change and zeroed when
	 * a cancel is sent.
	 */
	float dialogHeight = 0;
	PodoEditText editText = null;
	public PodoInputDialog(final Context context, JSONObject jsonObj) throws JSONException{
		super(context, R.style.NewDialog);
		this.context = context;
		this.dialog = this;
		
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setCanceledOnTouchOutside(true);
		super.setContentView(R.layout.mobile_input_dialog);
		
		// This starting height is replaced by the layout listener once the field's height changes
		// by more than the threshold.
		dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, (int)context.getResources().getDimension(R.dimen.init_dialog_height));
		WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
		wmlp.gravity = Gravity.BOTTOM;
        // With bottom gravity, y is an offset upward from the bottom edge.
        wmlp.y = (int) context.getResources().getDimension(R.dimen.init_dialog_bottom_margin) ;
        dialog.getWindow().setAttributes(wmlp);
        
		this.setOnDismissListener(new DialogInterface.OnDismissListener() {		
			@Override
			public void onDismiss(DialogInterface dialog) {
				Log.i(PodoKeyboardPluginHandler.LOG_TAG, "dialog dismiss!");
				staticDialog = null;
				// 제출을 눌러서 dismiss한 것이 아닐 때는 cancel 발송 
				if(doNotFireCancelWhenDismiss == false){
					try {
						dialogHeight = 0;
						JSONObject jsonToUnity = new JSONObject();
						jsonToUnity.put("msg", PodoKeyboardPluginHandler.MSG_CANCEL);				
						PodoKeyboardPluginHandler.SendUnityPodoInputMessage(jsonToUnity);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});

		String packName = getContext().getPackageName();
		// Views are looked up by resource name, so the layout must contain DialogDoneBtn and
		// DialogEditText, and the latter must be a PodoEditText or the cast fails.
		int btnId = getContext().getResources().getIdentifier("DialogDoneBtn", "id", packName);
		int editTextId = getContext().getResources().getIdentifier("DialogEditText", "id", packName);
		editText = (PodoEditText)findViewById(editTextId);
		// Back while typing dismisses the dialog, and the dismiss listener then sends a cancel.
		editText.setOnBackBtnPressed(new PodoEditText.OnSpecificBtnPressed() {
			@Override
			public void onPressed() {
				dialog.dismiss();
			}
		});
		// Throws JSONException if a required option is missing, which aborts construction before
		// the button is wired.
		setOptionsInputBox(editText, jsonObj);
		
		RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) editText.getLayoutParams();
		rlp.setMargins(0, 0, 0, 0);
		editText.setLayoutParams(rlp);
		
		final Button done = (Button) findViewById(btnId);
		done.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.i(PodoKeyboardPluginHandler.LOG_TAG, "onclick done!!");
				submitText(editText.getText().toString());
			}
		});
		editText.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

			@Override
			public void onLayoutChange(View v, int left, int top, int right,
					int bottom, int oldLeft, int oldTop, int oldRight,
					int oldBottom) {
				
				int inputHeight = bottom - top;
				int beforeHeight = oldBottom - oldTop;
				PodoInputDialog.this.dialogHeight = v.getMeasuredHeight();
				// Only changes larger than 10 pixels resize the window. For example, if the field
				// grows to 150 pixels, the window becomes 212 high and the field is placed at y
				// 31, with the button centred the same way.
				if(Math.abs(inputHeight - beforeHeight) > 10){
					final int framePadding = 62;
					
					int newFrameHeight = inputHeight + framePadding;
					PodoInputDialog.this.dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, newFrameHeight);
					
					v.setY((newFrameHeight - inputHeight)/2);
					
					int btnHeight = done.getMeasuredHeight();				
					done.setY((newFrameHeight - btnHeight)/2);
				}
			}
		});
		editText.requestFocus();
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		staticDialog = this;
	}
	
	public float getHeight(){
		return this.dialogHeight;
	}

	/**
	 * Every one of the six keys must be present. The hint and the initial text are skipped when
	 * they are empty or the literal text null.
	 */
	void setOptionsInputBox(PodoEditText edit, JSONObject jsonObj) throws JSONException{
		String text = jsonObj.getString("text");
		String placeHolder = jsonObj.getString("placeHolder");
		String contentType = jsonObj.getString("contentType");
		boolean multiline = jsonObj.getBoolean("multiline");
		boolean enterAsSubmit = jsonObj.getBoolean("enterAsSubmit");
		boolean closeAfterSubmit = jsonObj.getBoolean("closeAfterSubmit");

		this.enterAsSubmit = enterAsSubmit;
		this.closeAfterSubmit = closeAfterSubmit;
		
		if(placeHolder != null && (!"".equals(placeHolder)) && (!"null".equals(placeHolder)))
			edit.setHint(placeHolder);
		if(text != null && (!"".equals(text)) && (!"null".equals(text)))
			edit.setText(text);
		
		// Multiline applies only when Enter does not submit. IntegerNumber, DecimalNumber and Pin
		// replace the whole value with a number class, which drops the multiline flag. An unknown
		// contentType leaves plain text.
		int plusTypes = InputType.TYPE_CLASS_TEXT;
		if(multiline && enterAsSubmit == false)
			plusTypes |= InputType.TYPE_TEXT_FLAG_MULTI_LINE;
		
		if(contentType.equals("Autocorrected"))
			plusTypes |= InputType.TYPE_TEXT_FLAG_AUTO_CORRECT;
		else if(contentType.equals("IntegerNumber"))
			plusTypes = InputType.TYPE_CLASS_NUMBER;
		else if(contentType.equals("DecimalNumber"))
			plusTypes = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
		else if(contentType.equals("Alphanumeric"))
			plusTypes |= InputType.TYPE_CLASS_TEXT;
		else if(contentType.equals("Name"))
			plusTypes |= InputType.TYPE_TEXT_VARIATION_PERSON_NAME;
		else if(contentType.equals("EmailAddress"))
			plusTypes |= InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
		else if(contentType.equals("Password"))
			plusTypes |= InputType.TYPE_TEXT_VARIATION_PASSWORD;
		else if(contentType.equals("Pin"))
			plusTypes = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD;
		
		edit.setInputType(plusTypes);
		edit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				Log.i(PodoKeyboardPluginHandler.LOG_TAG, "input key length = " + s.length());
				try {
					JSONObject jsonToUnity = new JSONObject();
					jsonToUnity.put("msg", PodoKeyboardPluginHandler.MSG_TEXT_CHANGE);
					// Sends the full current text, including the empty text produced when
					// submitText clears the field.
					jsonToUnity.put("text", s.toString());
					PodoKeyboardPluginHandler.SendUnityPodoInputMessage(jsonToUnity);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		
		edit.setOnEditorActionListener(new OnEditorActionListener() {
	        @Override
	        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

	            boolean handled = false;
	            // Any of these five actions submits; any other action returns false so the default
	            // handling runs.
	            if (actionId == EditorInfo.IME_ACTION_DONE
	            		| actionId == EditorInfo.IME_ACTION_GO 
	            		| actionId == EditorInfo.IME_ACTION_NEXT
	            		| actionId == EditorInfo.IME_ACTION_SEARCH 
	            		| actionId == EditorInfo.IME_ACTION_SEND)  {
	            	submitText(v.getText().toString());
	            	handled = true;	            }
	            return handled;
	        }
	    });
	}
	
	/**
	 * The text is trimmed before sending. Clearing the field afterwards fires one more text-change
	 * message, and the dialog closes only when closeAfterSubmit was set.
	 */
	void submitText(String text){
		try {
			// unity로 text 값 전송 submit
			JSONObject jsonToUnity = new JSONObject();
			jsonToUnity.put("msg", PodoKeyboardPluginHandler.MSG_SUBMIT);
			jsonToUnity.put("text", text.trim());
			PodoKeyboardPluginHandler.SendUnityPodoInputMessage(jsonToUnity);
			
			editText.setText("");
			if(closeAfterSubmit){
				// Set before dismissing so the dismiss listener skips the cancel message.
				this.doNotFireCancelWhenDismiss = true;
				dialog.dismiss();			
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
