package com.zm.pplqc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Iterator;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;

/** The game engine's part in tests and in Start: launches MainActivity and reads its screen. */
public class Host {
	public static Bundle extras(String json) throws Exception {
		Bundle extras = new Bundle();
		JSONObject obj = new JSONObject(json);
		for (Iterator<String> keys = obj.keys(); keys.hasNext();) {
			String key = keys.next();
			Object value = obj.get(key);
			// org.json gives Integer for a whole number that fits an int; longs, doubles, booleans
			// and nested values go in as their strings.
			if (value instanceof Integer) {
				extras.putInt(key, (Integer) value);
			} else {
				extras.putString(key, value.toString());
			}
		}
		return extras;
	}

	public static MainActivity launch(String json) throws Exception {
		Intent intent = new Intent().putExtras(extras(json));
		// setup() runs create, start and resume, so the activity has acted on its extras on
		// return.
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	/** Runs the main looper until done is true or about ten seconds pass. */
	public static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			// Idling before each check runs callbacks posted to the main looper, such as the
			// stubs' answers.
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return true;
			}
			Thread.sleep(20);
		}
		// A timeout is not a failure here; the caller's assertion shows what the screen held.
		return false;
	}

	public static String screen(Activity activity) {
		ViewGroup content = activity.findViewById(android.R.id.content);
		// The content's first child must be a TextView, else this throws ClassCastException.
		return ((TextView) content.getChildAt(0)).getText().toString();
	}

	/** The handler's result once the screen shows one. */
	public static String result(Activity activity) throws InterruptedException {
		idleUntil(() -> screen(activity).startsWith("result"));
		return screen(activity);
	}
}
