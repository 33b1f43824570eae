/*
 * Drives PodoKeyboardPluginHandler as Unity would: it sends JSON commands through
 * SendUnityMsgToPlugin from a separate thread, and reads the plugin's replies from the messages
 * logged for Keyboard.OnMsgFromPodoInputPlugin. The helper show initializes the plugin with the
 * game object "Keyboard", sends a Show command and returns the dialog's edit field, found by
 * resource name. Tests then type, click Done, send an editor action or the back key, and check the
 * Submit, TextChange and Cancel messages and whether PodoInputDialog.staticDialog was cleared. The
 * height tests dispatch a global layout and read the ChangeHeight fraction that follows.
 */
package com.ixberel.iloveit4kakao.androidinterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.RelativeLayout;

import com.ixberel.iloveit4kakao.androidinterface.customview.PodoEditText;
import com.ixberel.iloveit4kakao.androidinterface.customview.PodoInputDialog;
import com.ixberel.test.ActivityTest;
import com.ixberel.test.UnityLog;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplay;

import java.util.Arrays;
import java.util.List;

public class PodoKeyboardPluginHandlerTest extends ActivityTest {
	/**
	 * A format string whose %s takes closeAfterSubmit; "Default" occurs only as the contentType
	 * value, so inputTypeFor can swap it with a plain replace.
	 */
	static final String SHOW = "{\"msg\":\"Show\",\"text\":\"hi\",\"placeHolder\":\"say something\",\"contentType\":\"Default\","
			+ "\"multiline\":false,\"enterAsSubmit\":true,\"closeAfterSubmit\":%s}";

	/**
	 * The list is oldest first, so the tests take get(size - 1) as the latest reply.
	 */
	static List<String> fromPlugin() {
		return UnityLog.messages("Keyboard", "OnMsgFromPodoInputPlugin");
	}

	/** Calls the plugin from Unity's thread, running the UI thread until the call returns. */
	static String sendFromUnityThread(final String json) throws Exception {
		// A one-element array lets the anonymous Runnable hand its result back, since it can only
		// capture final locals.
		final String[] answer = new String[1];
		Thread unity = new Thread(new Runnable() {
			public void run() {
				try {
					answer[0] = PodoKeyboardPluginHandler.SendUnityMsgToPlugin(json);
				} catch (Exception e) {
					// Thrown on the worker thread, this does not fail the test by itself;
					// answer[0] stays null, and the caller's assertion on it fails instead.
					throw new AssertionError(e);
				}
			}
		});
		unity.start();
		// Robolectric's main looper does not run on its own, so any UI work the call waits on runs
		// only through idle() here; without this loop such a call would never return.
		while (unity.isAlive()) {
			shadowOf(Looper.getMainLooper()).idle();
			// Waiting at most 10 ms lets the loop go back to idling the looper.
			unity.join(10);
		}
		return answer[0];
	}

	PodoEditText show(boolean closeAfterSubmit) throws Exception {
		PodoKeyboardPluginHandler.InitPodoKeyboardNativeInterface("Keyboard");
		// Every command is expected to be answered with "{}", even when it shows nothing (see
		// badJsonShowsNothingAndStillAnswers).
		assertEquals("{}", sendFromUnityThread(String.format(SHOW, closeAfterSubmit)));
		PodoInputDialog dialog = PodoInputDialog.staticDialog;
		assertTrue(dialog.isShowing());
		return (PodoEditText) dialog.findViewById(activity.getResources().getIdentifier("DialogEditText", "id", activity.getPackageName()));
	}

	@Test
	public void overlaySitsBesideTheLeafViewAndReportsKeyboardHeight() throws Exception {
		PodoKeyboardPluginHandler.InitPodoKeyboardNativeInterface("Keyboard");
		assertTrue(PodoKeyboardPluginHandler.IsPluginInitialized());
		ViewGroup unityPlayer = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(unityPlayer instanceof UnityPlayer);
		// Initialization adds a RelativeLayout overlay as the UnityPlayer's second child.
		assertEquals(2, unityPlayer.getChildCount());
		assertTrue(unityPlayer.getChildAt(1) instanceof RelativeLayout);

		// Dispatching a global layout makes the plugin send ChangeHeight; no keyboard is shown, so
		// the fraction of the screen stays below 0.15.
		activity.findViewById(android.R.id.content).getViewTreeObserver().dispatchOnGlobalLayout();
		JSONObject height = new JSONObject(fromPlugin().get(0));
		assertEquals("ChangeHeight", height.getString("msg"));
		assertFalse(height.getBoolean("bError"));
		double fraction = height.getDouble("height");
		assertTrue(String.valueOf(fraction), fraction >= 0 && fraction < 0.15);
	}

	@Test
	public void showTakesTheOptionsAndTypingSendsTextChange() throws Exception {
		PodoEditText edit = show(true);
		assertEquals("hi", edit.getText().toString());
		assertEquals("say something", edit.getHint().toString());
		assertEquals(InputType.TYPE_CLASS_TEXT, edit.getInputType());

		// setText alone fires the text watcher, so the newest reply is the TextChange.
		edit.setText("hello");
		assertEquals("{\"msg\":\"TextChange\",\"text\":\"hello\"}", fromPlugin().get(fromPlugin().size() - 1));
	}

	/** The input type of the field that the dialog shows for the content type. */
	int inputTypeFor(String contentType) throws Exception {
		// The caller must have called InitPodoKeyboardNativeInterface first.
		sendFromUnityThread(String.format(SHOW, true).replace("Default", contentType));
		int field = activity.getResources().getIdentifier("DialogEditText", "id", activity.getPackageName());
		return ((PodoEditText) PodoInputDialog.staticDialog.findViewById(field)).getInputType();
	}

	@Test
	public void numberContentTypesTakeTheNumberPad() throws Exception {
		PodoKeyboardPluginHandler.InitPodoKeyboardNativeInterface("Keyboard");
		// DecimalNumber maps to the number class with the decimal flag, and Pin to the number
		// class with the password variation.
		assertEquals(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, inputTypeFor("DecimalNumber"));
		assertEquals(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD, inputTypeFor("Pin"));
	}

	@Test
	public void doneButtonSubmitsAndCloses() throws Exception {
		PodoEditText edit = show(true);
		// The surrounding spaces check that Submit carries the trimmed "answer", and that clearing
		// the field afterwards sends an empty TextChange.
		edit.setText("  answer ");
		PodoInputDialog.staticDialog.findViewById(activity.getResources().getIdentifier("DialogDoneBtn", "id", activity.getPackageName())).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		List<String> messages = fromPlugin();
		assertEquals(Arrays.asList("{\"msg\":\"Submit\",\"text\":\"answer\"}", "{\"msg\":\"TextChange\",\"text\":\"\"}"),
				messages.subList(messages.size() - 2, messages.size()));
		// With closeAfterSubmit true, the dialog is dismissed and staticDialog is set to null.
		assertNull(PodoInputDialog.staticDialog);
	}

	@Test
	public void enterSubmitsAndTheDialogStaysWithoutCloseAfterSubmit() throws Exception {
		PodoEditText edit = show(false);
		// With enterAsSubmit true, the Done action submits the untouched "hi"; the field is
		// cleared, but the dialog stays open.
		edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(fromPlugin().contains("{\"msg\":\"Submit\",\"text\":\"hi\"}"));
		assertTrue(PodoInputDialog.staticDialog.isShowing());
		assertEquals("", edit.getText().toString());
	}

	@Test
	public void backKeyCancels() throws Exception {
		PodoEditText edit = show(true);
		// The back key is caught before the IME; it sends Cancel and closes the dialog.
		edit.onKeyPreIme(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("{\"msg\":\"Cancel\"}", fromPlugin().get(fromPlugin().size() - 1));
		assertNull(PodoInputDialog.staticDialog);
	}

	@Test
	public void badJsonShowsNothingAndStillAnswers() throws Exception {
		PodoKeyboardPluginHandler.InitPodoKeyboardNativeInterface("Keyboard");
		assertEquals("{}", sendFromUnityThread("{not json"));
		// A Show command that lacks the other options is treated like bad JSON: it is answered,
		// but no dialog appears.
		assertEquals("{}", sendFromUnityThread("{\"msg\":\"Show\",\"text\":\"no other options\"}"));
		assertNull(ShadowDialog.getLatestDialog());
	}

	/** The height of the last ChangeHeight sent to Unity. */
	double lastHeight() throws Exception {
		// Stays -1 if no ChangeHeight was sent; the loop keeps the last match.
		double height = -1;
		for (String message : fromPlugin())
			if (message.contains("\"ChangeHeight\""))
				height = new JSONObject(message).getDouble("height");
		return height;
	}

	@Test
	public void heightHoldsTheInputBarWhileItShows() throws Exception {
		show(true);
		View root = activity.findViewById(android.R.id.content);
		float screen = root.getRootView().getHeight();
		// a 188 px keyboard takes the bottom of the visible frame
		shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight((int) screen - 188);
		float bar = PodoInputDialog.staticDialog.getHeight();
		assertTrue(bar > 0);

		root.getViewTreeObserver().dispatchOnGlobalLayout();
		// While the bar shows, its height is added: with screen 800 and bar 50, the fraction is
		// (188 + 50) / 800 = 0.2975.
		assertEquals((188 + bar) / screen, lastHeight(), 0.001);

		PodoInputDialog.staticDialog.dismiss();
		shadowOf(Looper.getMainLooper()).idle();
		root.getViewTreeObserver().dispatchOnGlobalLayout();
		// Once the dialog is dismissed, only the keyboard counts: 188 / 800 = 0.235.
		assertEquals(188 / screen, lastHeight(), 0.001);
	}
}
