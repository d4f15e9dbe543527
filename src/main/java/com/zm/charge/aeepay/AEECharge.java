/*
 * Wraps a third-party payment SDK behind a process-wide singleton: the constructor reads the
 * channel from resources and starts SDK initialisation, and doPay copies an order's bundle fields
 * into the instance before calling StartPay. StartPay stores the amount, mode and tip, then posts
 * to the main looper, where Pay builds a PaymentInfo and calls either payFaster or pay, and an
 * analytics event is logged. Results arrive asynchronously: each SDK callback maps code 0 to 0 and
 * any other code to -1, shows a toast and forwards the result to the static handler set by
 * SetAEEChargeHandler. Product id, pay config id, context and handler are static and shared.
 */
package com.zm.charge.aeepay;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.zm.aee.AEEJNIBridge;
import com.zm.aee.AEEUmeng;
import com.zm.charge.ExtendCharge;
import com.evletix.sdk.CallbackListenerNullException;
import com.evletix.sdk.OrderInfo;
import com.evletix.sdk.PaymentInfo;
import com.evletix.sdk.SDKCallbackListener;
import com.evletix.sdk.SDKParam;
import com.evletix.sdk.EvletixSDK;

import java.util.HashMap;

public class AEECharge {
	public static AEECharge mInstance = null;

	private static Context mActivityCtx = null;
	/**
	 * Static, so the constructor and setProuductId overwrite one shared value and the last writer
	 * wins.
	 */
	private static String mProductId = "2";
	private static String mPayConfID = ""; // 支付配置ID，随支付信息一起下发
	private static ExtendCharge.ExtendChargeHandler mAEEHandler = null;

	private String mResultNotifyUrl = "http://pay-notify.example:96/imoms/IMCharge";
	
	private String mPayExpand = "";
	private int mPayMoney = 0;
	private boolean mbInitSucc = true;
	private int mQuickPay = 0;
	private String mChargeTip = "";
	private String mChannelID = "";
	private String mAppKey = "";
	private String mToastTip = "";

	protected AEECharge(Context ctx, String cpId, String productId) {
		mProductId = productId;
		mActivityCtx = ctx;
		mAppKey = cpId;
		// A null or empty resource string keeps the default empty channel.
		String channel = AEEJNIBridge.getResourceString("channel");
		if (!TextUtils.isEmpty(channel)) {
			mChannelID = channel;
		}

		Init();
	}

	public static AEECharge GetInstance(Context ctx, String cpId,
			String productId) {
		// Only the first call builds the instance; later cpId and productId arguments are ignored,
		// but the context is still replaced, so toasts and payments use the most recent context.
		if (mInstance == null) {
			mInstance = new AEECharge(ctx, cpId, productId);
		}
		mActivityCtx = ctx;
		return mInstance;
	}

	public void setChannelId(String channelID) {
		mChannelID = channelID;
	}

	public void setQuickPay(int quickpay) {
		mQuickPay = quickpay;
	}

	public void setProuductId(String productId) {
		mProductId = productId;
	}

	private void Init() {
		// Stays false until the init callback reports code 0.
		mbInitSucc = false;
		SDKParam param = new SDKParam();
		param.setAppKey(mAppKey);
		param.setChannelId(mChannelID);
		Log.i("aee", "EvletixSDK Charge Init appkey:" + mAppKey);
		EvletixSDK sdk = EvletixSDK.defaultSDK();
		try {
			// Exceptions here are only printed, so the constructor still completes and the
			// singleton is still stored.
			sdk.initSDK(mActivityCtx, true, param,
					new SDKCallbackListener<String>() {
						public void callback(int code, String msg) {

							if (code == 0) {
								mbInitSucc = true;
							}

							// sdk初始化后的回调
						}
					}, false);
		} catch (CallbackListenerNullException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 设置异步通知地址
	 */
	public void SetASyncNofityUrl(String strUrl) {
		Log.i("aee", "MZPay notifyURL:" + strUrl);
		mResultNotifyUrl = strUrl;
	}

	/**
	 * 计费参数
	 */
	public void SetPayExpand(String strExpand) {
		mPayExpand = strExpand;

	}
	

	public void showToast(String tip) {
		// The text goes through a field read later on the main thread, so two quick calls can both
		// show the later text.
		mToastTip = tip;
		Handler toastHandler = new Handler(mActivityCtx.getMainLooper());
		Runnable toastRunnable = new Runnable() {

			@Override
			public void run() {
				Toast.makeText(mActivityCtx, mToastTip,
						Toast.LENGTH_LONG).show();
			}

		};
		toastHandler.post(toastRunnable);
	}

	/**
	 * 支付结果通过回调异步返回，此方法总是返回false
	 */
	public boolean Pay(int nMoney, int quickpay, String payTip) {

			try {
				PaymentInfo payInfo = new PaymentInfo();
				// The amount is sent as a decimal string, e.g. 600 becomes "600"; expand and
				// notify values come from the earlier setters.
				payInfo.setAmount(Integer.toString(nMoney));

				payInfo.setExpand(mPayExpand);
				payInfo.setNotify(mResultNotifyUrl);

				payInfo.setFaster(String.valueOf(quickpay));
				payInfo.setPayTip(payTip);

				payInfo.setMZPayConfID(mPayConfID);

				Log.i("aee", "pay money:" + nMoney + "Faster:" + quickpay);
				// Only quickpay 1 selects payFaster; any other value, including 0, uses pay.
				if (quickpay == 1) {
					EvletixSDK.defaultSDK().payFaster(mActivityCtx, payInfo,
							new SDKCallbackListener<OrderInfo>() {

								@Override
								public void callback(int code, OrderInfo data) {
									int ret = 0;
									String strMsg="支付请求已发送,请稍后查看您的账户";
									// Code 0 only means the request was sent; any other code, e.g.
									// 5, gives ret -1 and the message "支付失败，错误码5".
									if(code!=0)
									{
										ret = -1;
										strMsg="支付失败，错误码"+code;
									}
									

									showToast(strMsg);
									// 刷新界面应该给出提示
									if (mAEEHandler != null) {
										mAEEHandler.result(ret, strMsg);
									}
									Log.i("aee",
											"EvletixSDK.defaultSDK().payFaster:"
													+ code);
								}
							});
				} else {
					EvletixSDK.defaultSDK().pay(mActivityCtx, payInfo,
							new SDKCallbackListener<OrderInfo>() {
								public void callback(int code, OrderInfo data) {
									int ret = 0;
									String strMsg="支付请求已发送,请稍后查看您的账户";
									if(code!=0)
									{
										ret = -1;
										strMsg="支付失败，错误码"+code;
									}
																	

									showToast(strMsg);
									// 刷新界面应该给出提示
									if (mAEEHandler != null) {
										mAEEHandler.result(ret, strMsg);
									}

									Log.i("aee",
											"EvletixSDK.defaultSDK().pay:"
													+ code);
								}
							});
				}
			} catch (CallbackListenerNullException e) {

				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		
		return false;
	}

	public void StartPay(int nMoney, int quickpay, String payTip) {
		// These go into fields because the posted runnable reads them only when it runs; a second
		// StartPay before then overwrites them, and both runs use the later values.
		mPayMoney = nMoney;
		mQuickPay = quickpay;
		mChargeTip = payTip;

		Handler tip_handle = new Handler(mActivityCtx.getMainLooper());
		Runnable tip_runnable = new Runnable() {
			public void run() {
				Log.i("aee", "StartPay pay run " + " " + mPayMoney + "quick:"
						+ mQuickPay);
				Pay(mPayMoney, mQuickPay, mChargeTip);
				// The event is logged after Pay returns, whether or not the request was accepted.
				OnUmEvent();
			}
		};
		tip_handle.post(tip_runnable);
		
	}
	
	private void OnUmEvent()
	{
		HashMap<String,String> hash = new HashMap<String,String>();
		hash.put("type", String.valueOf(mQuickPay));
		hash.put("money", String.valueOf(mPayMoney));
		AEEUmeng.onUmEvent(mActivityCtx, "evClickMZPay",hash);
	}
	
	public static void doPay(AEECharge aeeCharge, Bundle data, String channel,String orderID)
	{
		    // Bundle.getInt returns 0 for a missing key, and a missing desc is replaced with an
		    // empty string below.
		    int nMoney = data.getInt("money");
	        int appid =  data.getInt("appid");
	        int quickpay =  data.getInt("quickpay");
	        String desc = data.getString("desc");

	        if(aeeCharge!=null)
	        {
	        	if(desc==null)
	        	{
	        		desc = "";
	        	}
		        
		        aeeCharge.setProuductId(String.valueOf(appid));
		        Log.i("aee", "zmsdk orderID "+orderID);
		        			        
		        // The order id bytes use the platform default charset; a null orderID throws
		        // NullPointerException here.
		        String strBase64Expand = AEEBase64.encode(orderID.getBytes());
		        aeeCharge.SetPayExpand(strBase64Expand);
		        aeeCharge.setChannelId(channel);
		        
		        aeeCharge.StartPay(nMoney,quickpay,desc);
	        }
	        
	        
	}
	
	/**
	 * 
	 * 设置支付配置ID
	 */
	public static void setMZPayConfID(String confID)
	{
		mPayConfID = confID;
	}
	
	public static void SetAEEChargeHandler(ExtendCharge.ExtendChargeHandler handler)
	{
		mAEEHandler = handler;
	}
}
