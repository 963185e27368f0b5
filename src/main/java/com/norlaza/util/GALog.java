/*
 * Sends debug messages to the Android log under one fixed tag.
 */
package com.norlaza.util;

import android.util.Log;

public class GALog {

	static final String TAG = "NorlaZa";

	public static void print(String msg) {
		Log.d(TAG, msg);
	}
}
