/*
 * Stand-in for the Facebook sign-in that Pati.getFacebookInstance returns. The sign-in service is
 * not part of this project: this one holds no account and logs the lifecycle that reaches it.
 */
package com.ixberel.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class Facebook {
	static final String LOG_TAG = "Facebook";

	final Activity activity;

	Facebook(Activity activity, Bundle savedInstanceState) {
		this.activity = activity;
		Log.i(LOG_TAG, "onCreate " + savedInstanceState);
	}

	void onResume() {
		Log.i(LOG_TAG, "onResume");
	}

	void onPause() {
		Log.i(LOG_TAG, "onPause");
	}

	void onStop() {
		Log.i(LOG_TAG, "onStop");
	}

	void onDestroy() {
		Log.i(LOG_TAG, "onDestroy");
	}

	void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i(LOG_TAG, "onActivityResult " + requestCode + " " + resultCode);
	}

	void onSaveInstanceState(Bundle outState) {
		Log.i(LOG_TAG, "onSaveInstanceState");
	}
}
