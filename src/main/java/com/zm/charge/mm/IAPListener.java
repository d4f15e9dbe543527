/*
 * Receives purchase SDK callbacks and passes their results to MMCharge. Init results travel as
 * INIT_FINISH messages through the IAPHandler. Billing results are packed into a Bundle and handed
 * straight to MMCharge.onPayFinishResp on the callback's own thread. If setMMCharge was never
 * called, billing results are dropped. The query, unsubscribe and download callbacks do nothing.
 */
package com.zm.charge.mm;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import java.util.HashMap;

import mm.purchasesdk.OnPurchaseListener;
import mm.purchasesdk.Purchase;

public class IAPListener implements OnPurchaseListener {
	private final String TAG = "aee";
	private Context mCtx = null;
	private IAPHandler mIapHandler = null;
	private MMCharge mMMCharge = null;

	public IAPListener(Context context, IAPHandler iapHandler) {
		mCtx = context;
		mIapHandler = iapHandler;
	}

	public void setMMCharge(MMCharge mMMCharge){
		this.mMMCharge = mMMCharge;
	}
	
	public MMCharge getMMCharge(){
		return this.mMMCharge;
	}
	@Override
	public void onAfterApply() {
	}

	@Override
	public void onAfterDownload() {
	}

	@Override
	public void onBeforeApply() {
	}

	@Override
	public void onBeforeDownload() {
	}

	@Override
	public void onInitFinish(int code) {
		if (mIapHandler != null) {
			Log.i(TAG, "Init finish, status code = " + code);
			
			// arg1 carries the raw status code and obj carries the SDK's reason text; sendToTarget
			// queues the message on the IAPHandler.
			Message message = mIapHandler.obtainMessage(IAPHandler.INIT_FINISH);
			String result = Purchase.getReason(code);
			message.obj = result;
			message.arg1 = code;
			message.sendToTarget();
		}

	}

	@Override
	public void onBillingFinish(int code, HashMap arg1) {
		Log.i(TAG, "billing finish, status code = " + code);
		
		if (mIapHandler != null) {
			String result;
			String orderID = "";
			String paycode = "";
			String leftday = "";
			String tradeID = null;
			String ordertype = null;
			
			Bundle data = new Bundle();
			Message message = mIapHandler.obtainMessage(IAPHandler.BILL_FINISH);
			//报告给APP计费结果
			switch (code) {
				// Only codes 102 and 104 count as accepted: they set succcode 1 and copy the order
				// fields, each null if its key is absent from the map. Any other code sets
				// succcode 0 and uses the SDK reason as the result text.
				case 102:
				case 104:	
					result = "系统已接受支付请求,请稍后查看您的账户";
					if(arg1 != null){
						orderID = (String)arg1.get("OrderId");
						leftday = (String)arg1.get("LeftDay");
						paycode = (String)arg1.get("Paycode");
						tradeID = (String)arg1.get("TradeID");
						ordertype = (String)arg1.get("OrderType");						
					}					
					data.putInt("succcode", 1);
					data.putString("orderid", orderID);
					data.putString("leftday", leftday);
					data.putString("paycode", paycode);
					data.putString("tradeid", tradeID);
					data.putString("ordertype", ordertype);
					break;
				default:
					data.putInt("succcode", 0);
					result = Purchase.getReason(code);		
			}			
			
			if(message != null){
				message.obj = result;
				message.setData(data);
				// The message is never sent; it only carries obj and the Bundle into
				// onPayFinishResp.
				if(mMMCharge != null)
					mMMCharge.onPayFinishResp(message);
			} 			
		}
	}

	@Override
	public void onQueryFinish(int code, HashMap arg1) {
	}

	@Override
	public void onUnsubscribeFinish(int code) {
	}
}
