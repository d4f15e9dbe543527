package com.evletix.sdk;

import android.util.Log;

public class LogUtil {
	private static final String TAG = "EvletixSDK";
	private static boolean mDebug = false;

	public static void setDebug(boolean debug) {
		mDebug = debug;
	}

	/**
	 * Logs only when the debug flag is set. initSDK sets the flag from its debug argument.
	 */
	public static void i(String msg) {
		if (mDebug) {
			Log.i(TAG, msg);
		}
	}
}
