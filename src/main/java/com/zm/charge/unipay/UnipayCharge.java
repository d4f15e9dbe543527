/*
 * Runs payments through the `com.unicom.dcLoader` SDK (`Utils`), with all state held in static
 * fields. `getSkdParam` calls `parseSetUnipayConfig`, which copies app and company settings from
 * the "reserved" object of the Bundle's "expand" JSON into static fields, and builds a JSON of SDK
 * and device parameters. `AddPayTask` stores the context and one pending `UnipayTask`, then posts
 * to the main thread a runnable that runs `initSDK`, then `pay`, then clears the task. `initSDK`
 * reads the config fields only once until `deInit`, so the config must be parsed first. SDK
 * callbacks reach `PayResultListener`, which shows a toast and forwards a result code to the
 * handler set by `SetAEEChargeHandler`.
 */
package com.zm.charge.unipay;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.unicom.dcLoader.Utils;
import com.zm.charge.ExtendCharge;
import com.zm.charge.ExtendChargeUtil;
import com.zm.charge.mm.MMUtil;
import com.zm.push.util.PhoneUtils;

import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

public class UnipayCharge
{
	/**
	 * Context from the last accepted `AddPayTask`; `pay`, the result toast and the wait dialog all
	 * use it.
	 */
	private static Context mCtx = null;
	private static String mUnipayNotifyServer = "";
	private static String mUniPayAppid = "";
	private static String mUnipayCpid = "";
	private static String mUnipayCpCode = "";
	private static String mUnipayCompany = "";
	private static String mUnipayPhone = "";
	/**
	 * Non-null only while a payment is queued; `AddPayTask` ignores new requests until the posted
	 * runnable clears it.
	 */
	private static UnipayTask mPayTask = null;
	private static boolean mSdkInited = false;	
	/**
	 * This flag and the next are passed to `setBaseInfo` on every `pay`.
	 */
	private static boolean mBVacPay = true;	
	private static boolean mBOtherPay = false;	
	private static String mUnipayItemname = "";
	private static Timer mInitTimer = null;
	private static ExtendCharge.ExtendChargeHandler mAEEHandler = null;
	
	
	/**
	 * Given to the SDK at init; each `pay` creates its own listener instance.
	 */
	private static PayResultListener mUnipayListener = new PayResultListener();	
	
	public static void initSDK(Context ctx)
	{
		if(!mSdkInited)
		{
			
			// Set before calling init, so config changed later by `parseSetUnipayConfig` reaches
			// the SDK only after `deInit` and another init.
			mSdkInited = true;
			Log.i("aee", "begin Unipay init UniPayAppid"
					+ mUniPayAppid 
					+ "\nUnipayCpCode" 
					+ mUnipayCpCode
					+ "\nUnipayCpid" 
					+ mUnipayCpid 
					+ "\nUnipayCompany" 
					+ mUnipayCompany
					+ "\nUnipayPhone" 
					+ mUnipayPhone
					+ "\nAppName" 
					+ ExtendChargeUtil.getAppName(ctx));
			//先调用init
			Utils.getInstances().init(ctx, 
					mUniPayAppid,
					mUnipayCpCode, 
					mUnipayCpid, 
					mUnipayCompany, 
					mUnipayPhone, 
					ExtendChargeUtil.getAppName(ctx), 					
					mUnipayListener);
		}
		
	}
	

	public static void deInit()
	{
		mSdkInited = false;
	}
	
	
	public static class UnipayTask
	{
		/**
		 * Static, so it is shared by every task; each constructor overwrites it with the current
		 * `mUnipayItemname`.
		 */
		private static String mItemname = "";
		private String mOrderID="";
		private int mMoney = 0;
		private String mVacCode = "";
		private String mCustomCode = "";
		private String mStrUID = "";
		
		public UnipayTask(int money,String orderID,Bundle data)
		{
			// `Bundle.getInt` returns 0 for a missing key, giving UID "0".
			int uid = data.getInt("userid");
			mStrUID = String.valueOf(uid);
			mMoney = money;
			mOrderID = orderID;
			
			mItemname = mUnipayItemname;
			
			String paycode = ExtendChargeUtil.getJsonValueString(data.getString("expand"), "paycode");
			if(paycode!=null)
			{
				// Splits at the first '|': "123|456" gives "123" and "456", and "12|34|5" gives
				// "12" and "34|5"; with no '|' both codes stay empty.
				int idx = paycode.indexOf("|");
				if(idx>=0)
				{
					mVacCode = paycode.substring(0,idx);
					mCustomCode = paycode.substring(idx+1);
				}
				
				
			}
		}
		
		
		public String getOrderID()
		{
			return mOrderID;
		}
		
		public String getMoney()
		{
			return String.valueOf(mMoney);
		}
		
		public String getItemname()
		{
			return mItemname;
		}
		

		public String getVacCode()
		{
			return mVacCode;
		}
		
		public String getCustomCode()
		{
			return mCustomCode;
		}
		
		public String getUID()
		{
			return mStrUID;
		}
		
	}
	
	private static void parseSetUnipayConfig(Context ctx,Bundle data)
	{
		// Only keys present overwrite fields, and absent ones keep earlier values; a
		// `JSONException` skips the keys after the failing one.
		JSONObject reserved = ExtendChargeUtil.getJsonValueObject(data.getString("expand"),"reserved");
		if(reserved!=null&&reserved.length()>0)
		{
			try {
					if(reserved.has("uappid"))
						mUniPayAppid = reserved.getString("uappid");						
					if(reserved.has("ucpid"))
						mUnipayCpid = reserved.getString("ucpid");							
					if(reserved.has("uprmcode"))
						mUnipayCpCode = reserved.getString("uprmcode");							
					if(reserved.has("ucompany"))
					mUnipayCompany = reserved.getString("ucompany");						
					if(reserved.has("uphone"))
					mUnipayPhone = reserved.getString("uphone");						
					if(reserved.has("itemname"))
					mUnipayItemname = reserved.getString("itemname");
					
					Log.i("aee", "mUnipayItemname : "+mUnipayItemname);
					
					
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		else
		{
			Log.i("aee", "parseSetUnipayConfig null : "+mUnipayItemname);
		}
	}
	
	private static void pay()
	{
		if(mPayTask!=null)
		{
			Log.i("aee","Unipay do pay"
					+"\nCtx:" + mCtx
					+"\nVacCode:" + mPayTask.getVacCode()
					+"\nCustomCode:" + mPayTask.getCustomCode()					
					+"\nItemname:" + mPayTask.getItemname() 
					+"\nMoney:" + mPayTask.getMoney() 
					+"\nOrderID:" + mPayTask.getOrderID()
					+"\nUID:" + mPayTask.getUID()
					+"\nNotifyServer:" + mUnipayNotifyServer
					);
			// Base info is set again before each payment, so a notify server set by `setServerUrl`
			// applies to the next `pay`.
			Utils.getInstances().setBaseInfo(mCtx, mBVacPay, mBOtherPay, mUnipayNotifyServer);
			// 计费请求			
			Utils.getInstances().pay(mCtx, 
					mPayTask.getVacCode(), 
					mPayTask.getCustomCode(),
					mPayTask.getItemname(), 
					mPayTask.getMoney(), 
					mPayTask.getOrderID(),
					mPayTask.getUID(),
					Utils.VacMode.single,					
					new PayResultListener());
		}
	}
	
	/**
	 * A null context is ignored, and so is a call while another task is still pending, with no
	 * callback.
	 */
	public static void AddPayTask(Context ctx,int money,String orderID,Bundle data)
	{
		if(ctx!=null)
		{
			mCtx = ctx;
			if(mPayTask==null)
			{
				mPayTask = new UnipayTask(money,orderID,data);
				
				// Posting to the main looper makes init and pay run on the UI thread whichever
				// thread calls this method.
				Handler bainaHandler = new Handler(mCtx.getMainLooper());
				Runnable bainaRunnable = new Runnable() {
					public void run() {
						initSDK(mCtx);
						
						if(mPayTask!=null)
						{
							pay();			
							
							// Cleared only after `pay` returns, which reopens `AddPayTask` for the
							// next request.
							mPayTask = null;										
						}						
						
					}
				};
				bainaHandler.post(bainaRunnable);			
			}			
		}
	}

	

	

	
	public static JSONObject getSkdParam(Context ctx,Bundle data)
	{
		// Fills the static config as a side effect, so this must run before the first `AddPayTask`
		// for `initSDK` to see the values.
		parseSetUnipayConfig(ctx,data);
		JSONObject json = new JSONObject();
		
		String paycode = ExtendChargeUtil.getJsonValueString(data.getString("expand"), "paycode");
		String serviceid = "";
		if(paycode!=null)
		{
			int idx = paycode.indexOf("|");
			if(idx>=0)
			{
				// The service id is the text after the first '|', the same part `UnipayTask` uses
				// as the custom code.
				serviceid = paycode.substring(idx+1);
			}
		}
		
		try
		{
			json.put("sdkappid", mUniPayAppid);
			if(ctx!=null)
			{
				String channel = MMUtil.getResFileContent("assets/premessable.txt", ctx);
				Log.i("aee","getSkdParam channel:" + channel);
				// Some keys here carry a trailing space; readers of this JSON must use them
				// exactly as written.
				json.put("channelid ", channel);
				
				PhoneUtils pInfo = PhoneUtils.getInfo(ctx);
				json.put("macaddress ", pInfo.getMacAddress());
				
				json.put("ipaddress", pInfo.getLocalIpAddress());
				
			}			
			
			json.put("serviceid ", serviceid);		
			
			
		}
		catch(Exception e)
		{
			// An exception leaves `json` holding only the keys put before it.
			e.printStackTrace();
		}
		
		return json;
	}
	
	
	
	public static void setServerUrl(int provider,String notifyServer)
	{
		mUnipayNotifyServer = notifyServer;		
	}
	
	public static class PayResultListener implements Utils.UnipayPayResultListener {

		@Override
		public void PayResult(String paycode, int flag, int resultCode,
				String resultContent) {
			String strRet = null;
			int aeeResult = -1;
			// Flag 1 maps to 0 with a sent notice, 2 to -1 with the SDK text, 3 to -2 for cancel,
			// and any other flag to -1 with the SDK text.
			switch (flag) {

			case 1:
				strRet ="支付请求已发送，请稍后查询账户信息";
				aeeResult = 0;
				break;

			case 2:
				strRet = resultContent;		
				aeeResult = -1;
				break;

			case 3:	
				strRet = "支付取消";
				aeeResult = -2;
				break;

			default:	
				strRet = resultContent;				
				break;

			}
			
			Toast.makeText(mCtx, strRet, Toast.LENGTH_LONG).show();
			if(mAEEHandler!=null)
			{
				mAEEHandler.result(aeeResult, strRet);
			}
		}	
	}
	
	/**
	 * One dialog shared by `showWait` and `dismissWait`.
	 */
	private static ProgressDialog mProgressDialog = null;
	private static void showWait()
	{
		Handler wait_handle = new Handler(mCtx.getMainLooper());
		Runnable wait_runnable = new Runnable() {
			public void run() {
				if (mProgressDialog == null) {
					mProgressDialog = new ProgressDialog(mCtx);
					
					mProgressDialog.setIndeterminate(true);
					mProgressDialog.setMessage("计费初始化");
					mProgressDialog.setCancelable(false);
				}

				if (!mProgressDialog.isShowing())
					mProgressDialog.show();

			}
		};
		wait_handle.post(wait_runnable);
	}
	
	public static void dismissWait()
	{
		// Needs `mCtx` to have been set by `AddPayTask` first.
		Handler dismissHandler = new Handler(mCtx.getMainLooper());
		Runnable dismissRunnable = new Runnable() {
			public void run() {
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}

				// Nulled so the next `showWait` builds a fresh dialog.
				mProgressDialog = null;
			}
		};
		dismissHandler.post(dismissRunnable);
		
	}
	
	public static void SetAEEChargeHandler(ExtendCharge.ExtendChargeHandler handler)
	{
		mAEEHandler = handler;
	}
	
	
}
