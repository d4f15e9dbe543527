package com.evletix.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import com.alipay.sdk.app.PayTask;
import com.evletix.sdk.mm.MmCharge;

import org.json.JSONObject;

/**
 * 支付页面：WebView 加载 userCenter，页面通过 SDKJavaScriptInterface 调用支付。
 */
public class SDKActivity extends Activity {
	/**
	 * Holds the page while it exists so that payFasterNotify can reach it. It is null again after
	 * onDestroy.
	 */
	public static SDKActivity mSDKActivity = null;
	SDKJavaScriptInterface mJsInterface;
	private String mPayPage = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSDKActivity = this;
		WebView webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		mJsInterface = new SDKJavaScriptInterface(this, this, webView);
		// The page script calls this object under the name EvletixSDK.
		webView.addJavascriptInterface(mJsInterface, "EvletixSDK");
		setContentView(webView);
		webView.loadUrl(mJsInterface.getUri());
	}

	@Override
	protected void onDestroy() {
		mSDKActivity = null;
		// Reports that the user exited. If a result was already delivered, payNotify drops this
		// report because the listener is already cleared.
		mJsInterface.destroy();
		// 没有支付结果就关闭页面
		EvletixSDK.defaultSDK().payNotify(SDKStatusCode.PAY_USER_EXIT);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Back closes the page until the page sets a pay page. After that, Back navigates back
		// inside the page.
		if (TextUtils.isEmpty(mPayPage)) {
			finish();
		} else {
			mJsInterface.pageBack();
		}
	}

	public void setPayPage(String page) {
		mPayPage = page;
	}

	/**
	 * An mmcode in the JSON selects MM billing, and anything else goes to SMS. Bad JSON is only
	 * logged, and no result is sent.
	 */
	public void paySms(final String payInfo) {
		runOnUiThread(new Runnable() {
			public void run() {
				try {
					FasterInfo info = new FasterInfo(new JSONObject(payInfo));
					if (!TextUtils.isEmpty(info.getMmcode())) {
						new MmCharge(SDKActivity.this, info).doPay();
					} else {
						new SDKFasterPay(SDKActivity.this).paySms(info);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	public void payAlipay(final String payInfo) {
		new Thread() {
			public void run() {
				// PayTask.pay blocks, so it runs on its own thread. Only the result string "9000"
				// counts as success.
				boolean bSuccess = "9000".equals(new PayTask(SDKActivity.this).pay(payInfo));
				mJsInterface.payAliNotify(bSuccess, bSuccess ? 0 : -1);
				EvletixSDK.defaultSDK().payNotify(bSuccess ? SDKStatusCode.SUCCESS : -1);
			}
		}.start();
	}

	/**
	 * 页面已提交卡信息，向服务器查询本订单结果
	 */
	public void payCard() {
		new Thread() {
			public void run() {
				String status = "";
				String ret = EvletixSDK.executeHttpGet("http://pay.example:9797/userCenter/result?callback=jsonp1&order="
						+ EvletixSDK.defaultSDK().getInfo().getOrderCode());
				try {
					// The reply is JSONP, so the JSON between the first '(' and the last ')' is
					// parsed. A null reply or missing parentheses leaves status empty, which
					// counts as failure.
					status = new JSONObject(ret.substring(ret.indexOf('(') + 1, ret.lastIndexOf(')')))
							.optString("status");
				} catch (Exception e) {
					e.printStackTrace();
				}
				boolean bSuccess = "ok".equals(status);
				mJsInterface.payCardNotify(bSuccess, bSuccess ? 0 : -1);
				EvletixSDK.defaultSDK().payNotify(bSuccess ? SDKStatusCode.SUCCESS : -1);
			}
		}.start();
	}
}
