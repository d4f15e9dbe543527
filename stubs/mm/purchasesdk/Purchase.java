package mm.purchasesdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.util.HashMap;

import mm.purchasesdk.core.PurchaseContext;
import mm.purchasesdk.util.Globals;

/**
 * Stand-in for the MM billing SDK's Purchase (billing, served by no registry). Init always
 * succeeds; an order answers unpaid unless a test's own call to setPaid(true) says otherwise.
 * Every answer comes on the main looper.
 */
public class Purchase {
	public static final int INIT_OK = 100;
	public static final int ORDER_OK = 102;
	public static final int ORDER_NOT_PAID = 401;
	private static Purchase sInstance = null;
	private static boolean sPaid = false;
	/** What the last order asked for: "paycode,count,exData". */
	public String lastOrder = null;
	private int mOrderSeq = 0;
	private Handler mMain = new Handler(Looper.getMainLooper());

	public static synchronized Purchase getInstance() {
		if (sInstance == null) {
			sInstance = new Purchase();
		}
		return sInstance;
	}

	/** Only a test calls this. */
	public static void setPaid(boolean paid) {
		sPaid = paid;
	}

	public static String getReason(int code) {
		switch (code) {
		case INIT_OK:
			return "初始化成功";
		case ORDER_OK:
			return "订购成功";
		case ORDER_NOT_PAID:
			return "未付费";
		default:
			return "错误码" + code;
		}
	}

	public void setAppInfo(String appId, String appKey) {
		Globals.setAppId(appId);
		PurchaseContext.getInstance().appConfig.authKey = appKey;
	}

	public void init(Context ctx, final OnPurchaseListener listener) {
		Globals.setContext(ctx);
		try {
			Globals.setImsi(((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE))
					.getSubscriberId());
		} catch (Exception e) {
			Globals.setImsi(null);
		}
		mMain.post(new Runnable() {
			public void run() {
				listener.onInitFinish(INIT_OK);
			}
		});
	}

	public void order(Context ctx, String paycode, int count, String exData,
			final OnPurchaseListener listener) {
		Globals.setPaycode(paycode);
		lastOrder = paycode + "," + count + "," + exData;
		final HashMap<String, String> info = new HashMap<String, String>();
		final int code = sPaid ? ORDER_OK : ORDER_NOT_PAID;
		if (sPaid) {
			mOrderSeq++;
			info.put("OrderId", "MMO" + mOrderSeq);
			info.put("Paycode", paycode);
			info.put("TradeID", "MMT" + mOrderSeq);
			info.put("OrderType", "0");
			info.put("LeftDay", "0");
		}
		mMain.post(new Runnable() {
			public void run() {
				listener.onBillingFinish(code, code == ORDER_OK ? info : null);
			}
		});
	}
}
