package cn.egame.terminal.paysdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the telecom billing SDK (billing, not rebuilt). A pay answers unpaid on the main
 * looper; only a test's own call to setResult makes it answer paid or cancelled.
 */
public class EgamePay {
	public static final int UNPAID = 0;
	public static final int PAID = 1;
	public static final int CANCELLED = 2;
	private static int sResult = UNPAID;

	/** Only a test calls this. */
	public static void setResult(int result) {
		sResult = result;
	}

	public static void pay(Context ctx, final String payAlias, final EgamePayListener listener) {
		final int result = sResult;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (result == PAID) {
					listener.paySuccess(payAlias);
				} else if (result == CANCELLED) {
					listener.payCancel(payAlias);
				} else {
					listener.payFailed(payAlias, -1);
				}
			}
		});
	}
}
