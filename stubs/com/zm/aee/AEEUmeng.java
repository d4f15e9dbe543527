package com.zm.aee;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

/**
 * Stand-in for the game's analytics (not rebuilt): an event is only logged.
 */
public class AEEUmeng {
	public static void onUmEvent(Context ctx, String event, HashMap<String, String> map) {
		Log.i("aee", "onUmEvent " + event + " " + map);
	}
}
