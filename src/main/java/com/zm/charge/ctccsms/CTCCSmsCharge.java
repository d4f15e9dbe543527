/*
 * Adapts a carrier SMS payment library to the ICharge3th interface as a singleton whose context is
 * replaced on each getInstance call. Only the five-argument pay does any work: it stores the order
 * id, pay code and price, then on the UI thread calls EgamePay.pay and maps success, failure and
 * cancel to results 0, -1 and -2 on the handler, each with a toast. On success it first sends a
 * signed report built from those fields and the values given to setReportParam, so setReportParam
 * must run before pay for the report to carry the app id, key and channel.
 */
package com.zm.charge.ctccsms;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import cn.egame.terminal.paysdk.EgamePay;
import cn.egame.terminal.paysdk.EgamePayListener;

import com.zm.charge.ChargeReport;
import com.zm.charge.ExtendCharge;
import com.zm.charge.ICharge3th;

public class CTCCSmsCharge implements ICharge3th {
	private static CTCCSmsCharge mInstance = null;
	private Context mCtx = null;
	private ExtendCharge.ExtendChargeHandler mPayHandler = null;

	private String mReportUrl = "http://order-report.example:8989/imorder/paycallback";
	private String mIMAppID = "";
	private String mPaycode = "";
	private String mOrderID = "";
	private String mUID = "";
 	private String mDesKey = "";
	private String mMoney = "";
	private String mChannel = "";

	protected CTCCSmsCharge(Context ctx) {
		mCtx = ctx;
		// The subscriber id is the default uid; it stays empty if the context is null or the
		// lookup throws.
		mUID = getImsi(ctx);
	}

	public static CTCCSmsCharge getInstance(Context ctx) {
		if (mInstance == null) {
			mInstance = new CTCCSmsCharge(ctx);
		}
		if (mInstance != null) {
			mInstance.setContext(ctx);
		}
		return mInstance;
	}

	public void setContext(Context ctx) {
		mCtx = ctx;
	}

	@Override
	public void initSDK(Context ctx) {

	}

	@Override
	public void deInit(Context ctx) {

	}

	@Override
	public void setNotifyUrl(String Url) {

	}

	@Override
	public void pay(Bundle data, final ExtendCharge.ExtendChargeHandler handler) {

	}

	@Override
	public void pay(int price, final String payCode, String orderID,
			String expandJSON, final ExtendCharge.ExtendChargeHandler handler) {

		mPayHandler = handler;
		mOrderID = orderID;
		mPaycode = payCode;
		mMoney = String.valueOf(price);
		// The context is cast to Activity, so it must be one; a null context or empty pay code
		// instead reports -1 with a message.
		if (mCtx != null && !TextUtils.isEmpty(payCode)) {
			((Activity) mCtx).runOnUiThread(new Runnable() {
				// The alias is captured when the runnable is created, so a later pay call that
				// changes mPaycode does not alter this request.
				String payAlias = mPaycode;

				@Override
				public void run() {
					EgamePay.pay(mCtx, payAlias, new EgamePayListener() {
						@Override
						public void paySuccess(String payCode) {
							// The report goes out before the handler is told, and mPayHandler is
							// read at callback time, so a newer pay call's handler receives this
							// result; the toast shows only when a handler is set.
							report2zm();
							if (mPayHandler != null) {
								mPayHandler.result(0, "支付成功");
								Toast.makeText(mCtx, "支付成功", Toast.LENGTH_LONG)
										.show();
							}
						}

						@Override
						public void payFailed(String payCode, int errorInt) {
							if (mPayHandler != null) {
								mPayHandler.result(-1, "支付失败");
								Toast.makeText(mCtx, "支付失败", Toast.LENGTH_LONG)
										.show();
							}
						}

						@Override
						public void payCancel(String payCode) {
							if (mPayHandler != null) {
								mPayHandler.result(-2, "支付被取消");
								Toast.makeText(mCtx, "支付被取消", Toast.LENGTH_LONG)
										.show();
							}
						}

					}

					);

				}

			});
		} else {
			String retmsg = "支付参数错误  paycode:" + payCode + " context:" + mCtx;
			if (handler != null) {
				handler.result(-1, retmsg);
			}
		}

	}

	private void report2zm() {
		String url = mReportUrl + "?type=CTCC&appid=" + mIMAppID;
		// The report is signed with deskey over these pairs in this fixed order, with ext always
		// left empty.
		String unsign = "";
		unsign += "appid=" + mIMAppID;
		unsign += "&type=CTCC&ext=";
		unsign += "&orderid=" + mOrderID;
		unsign += "&uid=" + mUID;
		unsign += "&paycod=" + mPaycode;
		unsign += "&money=" + mMoney;
		unsign += "&channel=" + mChannel;

		ChargeReport.report(url, unsign, mDesKey);
	}

	public void setReportParam(String appid,String uid, String deskey,String channel) {
		mIMAppID = appid;
		// A uid must have at least two characters to replace the subscriber id; otherwise the
		// earlier value is kept.
		if (!TextUtils.isEmpty(uid) && uid.length() > 1) {
			mUID = uid;
		}
		mDesKey = deskey;
		mChannel = channel;

	}

	private String getImsi(Context ctx) {

		String imsi = "";
		if (ctx != null) {
			try {
				if (ctx.getSystemService(Context.TELEPHONY_SERVICE) != null) {
					imsi = ((TelephonyManager) ctx
							.getSystemService(Context.TELEPHONY_SERVICE))
							.getSubscriberId();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return imsi;
	}
	
	
}
