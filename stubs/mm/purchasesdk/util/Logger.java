package mm.purchasesdk.util;

import android.util.Log;

/**
 * Stand-in for the MM billing SDK's logger (served by no registry).
 */
public class Logger {
	public static void debug(String tag, String msg) {
		Log.d(tag, msg);
	}
}
