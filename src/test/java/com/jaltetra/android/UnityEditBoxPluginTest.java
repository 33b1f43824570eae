/*
 * Tests UnityEditBoxPlugin's static API, which Unity calls with an integer tag for each edit box.
 * InitEditBoxPlugin adds a RelativeLayout overlay as the UnityPlayer's second child. CreateEditBox
 * adds its EditText only once the main looper runs, so create idles the looper before taking the
 * overlay's last child. The tests cover placement from fractional rects, text, visibility, focus,
 * the soft keyboard and key messages, and the defaults answered for a tag whose box does not exist
 * yet.
 */
package com.jaltetra.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.ixberel.test.ActivityTest;

import org.junit.Test;

public class UnityEditBoxPluginTest extends ActivityTest {
	/**
	 * Position and size are fractions of the overlay, and colour channels run from 0 to 1; r=1,
	 * g=0, b=0, a=1 yields Color.RED.
	 */
	static final String BOX = "{\"text\":\"hello\",\"hintText\":\"name\",\"x\":0.25,\"y\":0.5,\"width\":0.5,\"height\":0.1,"
			+ "\"multiline\":false,\"autocorr\":false,\"font\":\"sans-serif\",\"fontSize\":24,"
			+ "\"textColor_r\":1,\"textColor_g\":0,\"textColor_b\":0,\"textColor_a\":1,"
			+ "\"backColor_r\":1,\"backColor_g\":1,\"backColor_b\":1,\"backColor_a\":0.5,\"password\":false,\"v_align\":\"Center\"}";

	ViewGroup unityPlayer() {
		return (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	RelativeLayout overlay() {
		return (RelativeLayout) unityPlayer().getChildAt(1);
	}

	EditText create(int tag) {
		UnityEditBoxPlugin.InitEditBoxPlugin();
		// Runs any UI work the init posted before the box is created.
		shadowOf(Looper.getMainLooper()).idle();
		UnityEditBoxPlugin.CreateEditBox(tag, BOX);
		// Without this idle the box would not yet exist (see
		// boxAskedForBeforeItsCreationRunsAnswersDefaults).
		shadowOf(Looper.getMainLooper()).idle();
		return (EditText) overlay().getChildAt(overlay().getChildCount() - 1);
	}

	@Test
	public void initAddsTheOverlayAndCloseRemovesIt() {
		UnityEditBoxPlugin.InitEditBoxPlugin();
		assertTrue(UnityEditBoxPlugin.IsPluginInitialized());
		assertEquals(2, unityPlayer().getChildCount());
		assertTrue(unityPlayer().getChildAt(1) instanceof RelativeLayout);

		UnityEditBoxPlugin.CloseEditBoxPlugin();
		assertEquals(1, unityPlayer().getChildCount());
	}

	@Test
	public void createPlacesTheBoxByFractionsOfTheOverlay() {
		EditText edit = create(1);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) edit.getLayoutParams();
		int width = overlay().getWidth(), height = overlay().getHeight();
		assertTrue(width > 0 && height > 0);
		assertEquals((int) (0.25 * width), lp.leftMargin);
		assertEquals((int) (0.5 * height), lp.topMargin);
		// The width is the difference of the two truncated edges: with an overlay 1000 wide, the
		// left edge is 250 and the right edge is (int) 750, so the width is 500.
		assertEquals((int) (0.25 * width + 0.5 * width) - (int) (0.25 * width), lp.width);
		assertEquals("hello", UnityEditBoxPlugin.GetText(1));
		assertEquals("name", edit.getHint().toString());
		assertEquals(Color.RED, edit.getCurrentTextColor());
		assertEquals(24f, edit.getTextSize(), 0f);

		UnityEditBoxPlugin.RemoveEditBox(1);
		// Removing the only box leaves the overlay empty but still in place.
		assertEquals(0, overlay().getChildCount());
	}

	@Test
	public void textRectAndVisibility() {
		EditText edit = create(2);
		UnityEditBoxPlugin.SetText(2, "changed");
		assertEquals("changed", UnityEditBoxPlugin.GetText(2));

		UnityEditBoxPlugin.SetRect(2, "{\"x\":0,\"y\":0,\"width\":1,\"height\":0.5}");
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) edit.getLayoutParams();
		assertEquals(0, lp.leftMargin);
		// A rect width of 1 spans the whole overlay.
		assertEquals(overlay().getWidth(), lp.width);

		UnityEditBoxPlugin.SetVisible(2, false);
		// Hiding the box also disables it, and showing it enables it again.
		assertEquals(View.INVISIBLE, edit.getVisibility());
		assertFalse(edit.isEnabled());
		UnityEditBoxPlugin.SetVisible(2, true);
		assertEquals(View.VISIBLE, edit.getVisibility());
		assertTrue(edit.isEnabled());
	}

	@Test
	public void focusAndKeyboard() {
		EditText edit = create(3);
		assertFalse(UnityEditBoxPlugin.IsFocused(3));
		edit.requestFocus();
		assertTrue(UnityEditBoxPlugin.IsFocused(3));

		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		UnityEditBoxPlugin.Showkeyboard(3, true);
		assertTrue(shadowOf(imm).isSoftInputVisible());
		// Asking a second time does not toggle the keyboard off.
		UnityEditBoxPlugin.Showkeyboard(3, true);
		assertTrue("shown twice stays shown", shadowOf(imm).isSoftInputVisible());
		UnityEditBoxPlugin.Showkeyboard(3, false);
		assertFalse(shadowOf(imm).isSoftInputVisible());

		// No layout change follows from the soft input here, so the keyboard height reads 0.
		assertEquals(0, UnityEditBoxPlugin.getKbdHeight());
		assertFalse(UnityEditBoxPlugin.IsKeyboardShown());
		assertEquals(0f, UnityEditBoxPlugin.GetKeyboardHeight(3), 0f);
	}

	@Test
	public void keyMessagesReachTheBox() {
		EditText edit = create(4);
		// The cursor goes to the end so that backspace deletes the last character: "hello" becomes
		// "hell".
		edit.setSelection(edit.length());
		UnityEditBoxPlugin.SendJsonMsg(4, "{\"msg\":\"keydown\",\"data\":\"backspace\"}");
		assertEquals("hell", UnityEditBoxPlugin.GetText(4));
		UnityEditBoxPlugin.SendJsonMsg(4, "{\"msg\":\"keydown\",\"data\":\"escape\"}");
		// Escape and keyup leave the text as it was.
		UnityEditBoxPlugin.SendJsonMsg(4, "{\"msg\":\"keyup\"}");
		assertEquals("hell", UnityEditBoxPlugin.GetText(4));
	}

	@Test
	public void unknownTagFailsOnTheUiThread() {
		create(5);
		// The test thread is the UI thread, so an unknown tag's NullPointerException reaches the
		// test, while GetText for it answers "".
		assertThrows(NullPointerException.class, () -> UnityEditBoxPlugin.SetText(99, "x"));
		assertEquals("", UnityEditBoxPlugin.GetText(99));
	}

	@Test
	public void boxAskedForBeforeItsCreationRunsAnswersDefaults() throws Exception {
		UnityEditBoxPlugin.InitEditBoxPlugin();
		shadowOf(Looper.getMainLooper()).idle();
		final Object[] answers = new Object[2];
		// The worker thread calls without the looper being idled, so the posted creation cannot
		// run before GetText and IsFocused return.
		Thread unity = new Thread(() -> {
			UnityEditBoxPlugin.CreateEditBox(6, BOX);
			answers[0] = UnityEditBoxPlugin.GetText(6);
			answers[1] = UnityEditBoxPlugin.IsFocused(6);
		});
		unity.start();
		// Joining without idling works only because these getters do not wait on the UI thread.
		unity.join();
		assertEquals("", answers[0]);
		assertEquals(false, answers[1]);

		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("hello", UnityEditBoxPlugin.GetText(6));
	}
}
