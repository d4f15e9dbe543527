package mm.purchasesdk.util;

import android.content.Context;

/**
 * Stand-in for the MM billing SDK's globals (served by no registry), filled by Purchase.
 */
public class Globals {
	private static Context sContext;
	private static String sAppId = "";
	private static String sImsi = "";
	private static String sPaycode = "";

	public static Context getContext() {
		return sContext;
	}

	public static void setContext(Context ctx) {
		sContext = ctx;
	}

	public static String getAppId() {
		return sAppId;
	}

	public static void setAppId(String appId) {
		sAppId = appId;
	}

	public static String getImsi() {
		return sImsi;
	}

	public static void setImsi(String imsi) {
		sImsi = imsi == null ? "" : imsi;
	}

	public static String getPaycode() {
		return sPaycode;
	}

	public static void setPaycode(String paycode) {
		sPaycode = paycode;
	}
}
