package com.zm.aee;

import android.util.Log;

/**
 * Stand-in for the bridge to the game's native engine (the engine is not rebuilt): there are no
 * engine resources, and pause and resume are only logged.
 */
public class AEEJNIBridge {
	public static String getResourceString(String name) {
		return null;
	}

	public static void onPause() {
		Log.i("aee", "AEEJNIBridge onPause");
	}

	public static void onResume() {
		Log.i("aee", "AEEJNIBridge onResume");
	}
}
