/*
 * Receives the purchase SDK's callbacks and forwards the init and billing outcomes to an
 * IAPHandler as Messages, so MmCharge handles them on the handler's thread rather than inside the
 * callback. Init results travel as a reason string and billing results as a JSONObject holding the
 * order details plus a result text. The other callbacks send nothing to the handler.
 */
package com.evletix.sdk.mm;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import java.util.HashMap;

import mm.purchasesdk.OnPurchaseListener;
import mm.purchasesdk.Purchase;

import org.json.JSONException;
import org.json.JSONObject;

public class IAPListener implements OnPurchaseListener { 
	private final String TAG = "IAPListener";

	private IAPHandler iapHandler;
	private Context context;

	public IAPListener(Context context, IAPHandler iapHandler) {
		this.context = context;
		this.iapHandler = iapHandler;
	}
	
	@Override
	public void onAfterApply() {
		int test = 0;
		test++;
		test++;
	}

	@Override
	public void onAfterDownload() {
		int test = 0;
		test++;
		test++;
	}

	@Override
	public void onBeforeApply() {
		int test = 0;
		test++;
		test++;
	}

	@Override
	public void onBeforeDownload() {
		int test = 0;
		test++;
		test++;
	}

	@Override
	public void onInitFinish(int code) {
		Log.d(TAG, "Init finish, status code = " + code);
		// obtainMessage ties the Message to iapHandler, so sendToTarget below delivers it there;
		// arg1 keeps the raw code for IAPHandler's success test.
		Message msg = iapHandler.obtainMessage(IAPHandler.INIT_FINISH);
		String result = "初始化支付："+Purchase.getReason(code);
		msg.arg1 = code;
		msg.obj = result;
		msg.sendToTarget();
	}

	@Override
	public void onBillingFinish(int code, HashMap arg1) {
		
		Log.d(TAG, "billing finish, status code = " + code);
		// Starts as the success text; only the failure branch replaces it with the SDK's reason
		// for the code.
		String result = "订购结果：订购成功";
		String Paycode = "";

		Message msg = iapHandler.obtainMessage(IAPHandler.BILL_FINISH);
		JSONObject orderInfo = new JSONObject();
	
		try
		{
			// 102 / 104: order succeeded
			if (code == 102 || code == 104) {
				// Each map value is copied only when non-blank, under a renamed key, e.g. OrderId
				// becomes orderID; a null map leaves just the result field.
				if (arg1 != null) {
					String LeftDay = (String) arg1.get("LeftDay");
					if (!(LeftDay == null || LeftDay.trim().length() == 0)) {
						orderInfo.put("leftday", LeftDay);
					}
	
					String OrderID = (String) arg1.get("OrderId");
					if (!(OrderID == null || OrderID.trim().length() == 0)) {
						orderInfo.put("orderID", OrderID);
					}
	
					Paycode = (String) arg1.get("Paycode");
					if (!(Paycode == null || Paycode.trim().length() == 0)) {
						orderInfo.put("paycode", Paycode);
					}
										
					String tradeID = (String) arg1.get("TradeID");
					if (!(tradeID == null || tradeID.trim().length() == 0)) {
						orderInfo.put("tradeID", tradeID);
					}
										
					String ordertype = (String) arg1.get("OrderType");
					if (!(ordertype == null || ordertype.trim().length() == 0)) {
						orderInfo.put("ordertype", ordertype);
					}
				}
			}else{
				result = "订购结果："+Purchase.getReason(code);
			}
			
			// result is written on every path, so MmCharge.payResult can expect it unless a put
			// throws.
			orderInfo.put("result", result);
		}
		catch (JSONException e1)
		{
			e1.printStackTrace();
		}
		
		// The JSON object is sent even after a JSONException, possibly missing fields added after
		// the failing put.
		msg.arg1 = code;
		msg.obj = orderInfo;
		msg.sendToTarget();


	}

	@Override
	public void onQueryFinish(int code, HashMap arg1) {
		Log.d(TAG, "license finish, status code = " + code);
		Message msg = iapHandler.obtainMessage(IAPHandler.QUERY_FINISH);
		String result = "查询成功,该商品已购买";
	
		// 101: product already licensed
		if (code == 101) {
			String LeftDay = (String) arg1.get("LeftDay");
			if (!(LeftDay == null || LeftDay.trim().length() == 0)) {
				result = result + "," + "剩余时间 ： " + LeftDay;
			}

			String OrderID = (String) arg1.get("OrderId");
			if (!(OrderID == null || OrderID.trim().length() == 0)) {
				result = result + "," + "OrderID ： " + OrderID;
			}
			
			String Paycode = (String) arg1.get("Paycode");
			if (!(Paycode == null || Paycode.trim().length() == 0)) {
				result = result + "," + "Paycode:" + Paycode;
			}
		} else {
			result = "查询结果："+Purchase.getReason(code);
		}


	}

	@Override
	public void onUnsubscribeFinish(int code) {
		String result = "退订结果：" + Purchase.getReason(code);
	}
}
