package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for Alipay's pay call (billing, not rebuilt). pay answers "4000" (not paid) unless a
 * test's own call to setPaid(true) makes it answer "9000" (paid).
 */
public class PayTask {
	private static boolean sPaid = false;

	public PayTask(Activity activity) {
	}

	/** Only a test calls this. */
	public static void setPaid(boolean paid) {
		sPaid = paid;
	}

	public String pay(String payInfo) {
		return sPaid ? "9000" : "4000";
	}
}
