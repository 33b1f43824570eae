package com.ixberel.test;

import com.unity3d.player.UnityPlayer;

import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** Reads what the Java side sent to Unity from the Unity stand-in's log. */
public final class UnityLog {
	private UnityLog() {
	}

	/** The messages sent to gameObject.method, oldest first. */
	public static List<String> messages(String gameObject, String method) {
		// The space separates the method from the message, e.g. "Keyboard.OnMsgFromPodoInputPlugin
		// {...}".
		String prefix = gameObject + "." + method + " ";
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.LOG_TAG)) {
			if (item.msg.startsWith(prefix))
				messages.add(item.msg.substring(prefix.length()));
		}
		return messages;
	}

	/** True when any log line of the tag contains the text. */
	public static boolean logged(String tag, String text) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			if (item.msg.contains(text))
				return true;
		}
		return false;
	}
}
