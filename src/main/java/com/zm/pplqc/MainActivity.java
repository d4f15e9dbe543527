package com.zm.pplqc;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.zm.charge.ExtendCharge;
import com.zm.charge.aeepay.AEECharge;
import com.zm.charge.ctccsms.CTCCSmsCharge;
import com.zm.charge.mm.MMCharge;
import com.zm.charge.unipay.UnipayCharge;

/**
 * 启动页：做游戏引擎的那部分，从启动 Intent 读一个计费请求，开始支付，显示计费结果。
 */
public class MainActivity extends Activity implements ExtendCharge.ExtendChargeHandler {
	private TextView mResultView;
	private MMCharge mMMCharge = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mResultView = new TextView(this);
		setContentView(mResultView);

		// A launch with no extras still reaches the unknown-charge branch instead of throwing.
		Bundle extras = getIntent().getExtras();
		if (extras == null) {
			extras = new Bundle();
		}
		String charge = extras.getString("charge");
		if ("aee".equals(charge)) {
			// appid is read as an int and passed as a string. For example, 7 becomes "7", and a
			// missing appid becomes "0".
			AEECharge aee = AEECharge.GetInstance(this, extras.getString("cpid"),
					String.valueOf(extras.getInt("appid")));
			AEECharge.SetAEEChargeHandler(this);
			AEECharge.doPay(aee, extras, extras.getString("channel"), extras.getString("orderid"));
		} else if ("mm".equals(charge)) {
			mMMCharge = new MMCharge(this, extras.getString("mmappid"), extras.getString("mmappkey"));
			mMMCharge.SetAEEChargeHandler(this);
			// Missing int extras read as 0.
			mMMCharge.AddPayTask(extras.getInt("money"), extras.getInt("count"),
					extras.getString("paycode"), extras.getString("extra"));
		} else if ("ctcc".equals(charge)) {
			CTCCSmsCharge ctcc = CTCCSmsCharge.getInstance(this);
			ctcc.setReportParam(extras.getString("appid"), extras.getString("uid"),
					extras.getString("deskey"), extras.getString("channel"));
			ctcc.pay(extras.getInt("money"), extras.getString("paycode"),
					extras.getString("orderid"), extras.getString("expand"), this);
		} else if ("unipay".equals(charge)) {
			UnipayCharge.SetAEEChargeHandler(this);
			UnipayCharge.setServerUrl(0, extras.getString("notifyurl"));
			UnipayCharge.getSkdParam(this, extras);
			UnipayCharge.AddPayTask(this, extras.getInt("money"), extras.getString("orderid"), extras);
		} else {
			mResultView.setText("unknown charge: " + charge);
		}
	}

	@Override
	protected void onDestroy() {
		// Only the MM branch keeps a charge object, so it is the only one stopped here.
		if (mMMCharge != null) {
			mMMCharge.StopPayTask();
		}
		super.onDestroy();
	}

	@Override
	public void result(int code, String msg) {
		mResultView.setText("result " + code + ": " + msg);
	}
}
