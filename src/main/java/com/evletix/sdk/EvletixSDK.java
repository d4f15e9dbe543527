package com.evletix.sdk;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.evletix.sdk.mm.HttpClientFactory;
import com.evletix.sdk.sms.SmsManage;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * SDK 入口：初始化、打开支付页面、通知支付结果。
 */
public class EvletixSDK {
	public static SmsManage smsManage = null;
	private static EvletixSDK mInstance = null;

	private SDKInfo mInfo = new SDKInfo();
	private boolean mInited = false;
	private Context mContext;
	private SDKCallbackListener<OrderInfo> mPayListener = null;
	private Handler mMainHandler = new Handler(Looper.getMainLooper());

	/**
	 * Created lazily. The method is synchronized so that two threads cannot each create an
	 * instance.
	 */
	public static synchronized EvletixSDK defaultSDK() {
		if (mInstance == null) {
			mInstance = new EvletixSDK();
		}
		return mInstance;
	}

	public SDKInfo getInfo() {
		return mInfo;
	}

	/**
	 * An empty or null app key answers INIT_FAIL and leaves the SDK uninitialized, so a later pay
	 * answers NO_INIT. The device fields that cannot be read keep their empty defaults.
	 */
	public void initSDK(Context ctx, boolean debug, SDKParam param,
			SDKCallbackListener<String> listener, boolean landscape)
			throws CallbackListenerNullException {
		if (listener == null) {
			throw new CallbackListenerNullException();
		}
		LogUtil.setDebug(debug);
		if (TextUtils.isEmpty(param.getAppKey())) {
			mInited = false;
			listener.callback(SDKStatusCode.INIT_FAIL, "appkey is empty");
			return;
		}

		SDKInfo info = new SDKInfo();
		info.setCpId(param.getAppKey());
		info.setChannelId(param.getChannelId());
		info.setOs("Android " + Build.VERSION.RELEASE);
		info.setModel(Build.MODEL);
		// Any failure while reading telephony or network state is only logged. Init still succeeds
		// with the fields read up to that point.
		try {
			TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
			info.setImsi(tm.getSubscriberId());
			info.setImei(tm.getDeviceId());
			info.setIccid(tm.getSimSerialNumber());
			NetworkInfo net = ((ConnectivityManager) ctx
					.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
			if (net != null) {
				info.setNetType(net.getTypeName());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The shared info is replaced only after every field is set. An init that returns early
		// keeps the previous info.
		mInfo = info;
		mInited = true;
		LogUtil.i("initSDK cpId:" + info.getCpId());
		listener.callback(SDKStatusCode.SUCCESS, "");
	}

	/**
	 * Copies the payment fields into the shared info and opens the pay page. The listener is held
	 * until payNotify delivers one result for it.
	 */
	public void pay(Context ctx, PaymentInfo payInfo,
			SDKCallbackListener<OrderInfo> listener) throws CallbackListenerNullException {
		if (listener == null) {
			throw new CallbackListenerNullException();
		}
		if (!mInited) {
			listener.callback(SDKStatusCode.NO_INIT, null);
			return;
		}
		mInfo.setAmount(payInfo.getAmount());
		mInfo.setExpand(payInfo.getExpand());
		mInfo.setNotify(payInfo.getNotify());
		mInfo.setFaster(payInfo.getFaster());
		mInfo.setPayTip(payInfo.getPayTip());
		// A new pay replaces any listener that is still waiting, so the earlier listener never
		// gets a result.
		mPayListener = listener;
		mContext = ctx;
		ctx.startActivity(new Intent(ctx, SDKActivity.class));
	}

	/**
	 * 短信快捷支付：同一支付页面，faster 为 "1"
	 */
	public void payFaster(Context ctx, PaymentInfo payInfo,
			SDKCallbackListener<OrderInfo> listener) throws CallbackListenerNullException {
		payInfo.setFaster("1");
		pay(ctx, payInfo, listener);
	}

	/**
	 * 快捷支付结束：通知页面和回调（也会在后台线程调用）
	 */
	public void payFasterNotify(boolean bSuccess, int code) {
		// The page may already be closed. The listener is told in either case.
		SDKActivity activity = SDKActivity.mSDKActivity;
		if (activity != null) {
			activity.mJsInterface.paySmsNotify(bSuccess, code);
		}
		payNotify(bSuccess ? SDKStatusCode.SUCCESS : code);
	}

	public void payMmNotify(boolean bSuccess, JSONObject payInfo) {
		if (bSuccess) {
			new SDKFasterPay(mContext).completeMmNotify(payInfo.optString("tradeID"));
		} else {
			payFasterNotify(false, -1);
		}
	}

	/**
	 * 每次支付只回调一次，在主线程
	 */
	void payNotify(final int code) {
		// Posted to the main looper because background threads also call this method. The listener
		// is cleared before it is called, so a second report for the same payment is dropped. An
		// example is onDestroy after a result has been delivered.
		mMainHandler.post(new Runnable() {
			public void run() {
				SDKCallbackListener<OrderInfo> listener = mPayListener;
				if (listener != null) {
					mPayListener = null;
					listener.callback(code,
							new OrderInfo(mInfo.getOrderCode(), mInfo.getOrderAmount()));
				}
			}
		});
	}

	/**
	 * Returns the body only when the status is HTTP 200. Any other status, or any exception, gives
	 * null.
	 */
	public static String executeHttpGet(String url) {
		try {
			HttpResponse response = HttpClientFactory.getThreadSafeClient().execute(new HttpGet(url));
			if (response.getStatusLine().getStatusCode() == 200) {
				return EntityUtils.toString(response.getEntity(), "UTF-8");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
