package com.unicom.dcLoader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Unicom billing SDK (billing, not rebuilt). It keeps what init, setBaseInfo
 * and pay were given, and answers a pay on the main looper: unpaid (flag 2) unless a test's own
 * call to setResultFlag makes it paid (1) or cancelled (3).
 */
public class Utils {
	public enum VacMode {
		single
	}

	public interface UnipayPayResultListener {
		void PayResult(String paycode, int flag, int flag2, String error);
	}

	private static Utils sInstance = null;
	private static int sFlag = 2;
	/** What init, setBaseInfo and the last pay were given, joined by ','. */
	public String initInfo = null;
	public String baseInfo = null;
	public String payInfo = null;

	public static synchronized Utils getInstances() {
		if (sInstance == null) {
			sInstance = new Utils();
		}
		return sInstance;
	}

	/** Only a test calls this. */
	public static void setResultFlag(int flag) {
		sFlag = flag;
	}

	public void init(Context ctx, String appid, String cpCode, String cpid, String company,
			String phone, String appName, UnipayPayResultListener listener) {
		initInfo = appid + "," + cpCode + "," + cpid + "," + company + "," + phone + "," + appName;
	}

	public void setBaseInfo(Context ctx, boolean vacPay, boolean otherPay, String url) {
		baseInfo = vacPay + "," + otherPay + "," + url;
	}

	public void pay(Context ctx, final String vacCode, String customCode, String itemName,
			String money, String orderId, String uid, VacMode mode,
			final UnipayPayResultListener listener) {
		payInfo = vacCode + "," + customCode + "," + itemName + "," + money + "," + orderId + ","
				+ uid + "," + mode;
		final int flag = sFlag;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.PayResult(vacCode, flag, 0, flag == 2 ? "未付费" : "");
			}
		});
	}
}
