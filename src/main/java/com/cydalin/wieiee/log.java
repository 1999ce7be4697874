/*
 * Sends debug messages to Android's log under one fixed tag.
 */
package com.cydalin.wieiee;

import android.util.Log;

public class log {

	private static final String TAG = "SIAPv3";

	public static void d(String message) {
		Log.d(TAG, message);
	}

}
