package com.evletix.sdk.sms;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.provider.Telephony;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;

import com.evletix.sdk.LogUtil;
import com.evletix.sdk.SDKFasterPay;

/**
 * 发送计费短信，接收发送结果和计费号码的回复短信。
 */
public class SmsManage {
	private static final String SENT_ACTION = "com.evletix.sdk.SMS_SENT";
	private Context mContext;
	private SDKFasterPay mPay;
	private String mPayNumber;		//计费短信号码，等待它的回复
	private boolean mRegistered = false;

	public SmsManage(Context context) {
		// Uses the application context so that the receiver is not tied to the activity that
		// created this object.
		mContext = context.getApplicationContext();
	}

	public void sendSms(SDKFasterPay pay, Bundle param, boolean paySms) {
		mPay = pay;
		String phone = param.getString("phone");
		// Only a billing SMS sets the number to wait for. Other sends keep the previous number.
		if (paySms) {
			mPayNumber = phone;
		}
		LogUtil.i("sendSms " + phone);
		// Every send uses request code 0 and the same intent, so all sends report through the
		// single SENT_ACTION receiver.
		PendingIntent sent = PendingIntent.getBroadcast(mContext, 0, new Intent(SENT_ACTION), 0);
		SmsManager.getDefault().sendTextMessage(phone, null, param.getString("content"), sent, null);
	}

	public void registerSmsReceiver() {
		// The receiver is registered at most once per instance.
		if (mRegistered) {
			return;
		}
		mRegistered = true;
		IntentFilter filter = new IntentFilter(SENT_ACTION);
		filter.addAction(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
		mContext.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (SENT_ACTION.equals(intent.getAction())) {
					// The result code is RESULT_OK or an SmsManager error code for this send.
					mPay.sendSmsNotify(getResultCode());
					return;
				}
				for (SmsMessage msg : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
					// Only a message from the number of the last billing SMS counts. The first
					// match ends the scan.
					if (msg != null && msg.getOriginatingAddress().equals(mPayNumber)) {
						mPay.replySmsNotify();
						return;
					}
				}
			}
		}, filter);
	}
}
