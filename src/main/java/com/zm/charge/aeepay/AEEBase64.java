package com.zm.charge.aeepay;

import android.util.Base64;

public class AEEBase64 {
	/**
	 * 不换行的 Base64
	 */
	public static String encode(byte[] data) {
		// NO_WRAP means the output has no line breaks, even for long input.
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}
}
