package com.zm.pplqc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.telephony.SmsManager;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.evletix.sdk.SDKActivity;
import com.evletix.sdk.SDKJavaScriptInterface;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSmsManager.TextSmsParams;

import payserver.PayServer;

/**
 * The README's start: the game host's part for one charge request given as -Dextras='{json}'.
 * It starts the pay server stand-in, launches MainActivity and prints its screen. For charge
 * "aee", extras "page" ({"type":..,"info":{..}}) plays the pay page, and a billing SMS goes out.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		PayServer server = PayServer.start(new File("target"));
		try {
			// Without -Dextras the request is "{}".
			JSONObject request = new JSONObject(System.getProperty("extras", "{}"));
			MainActivity main = Host.launch(request.toString());
			JSONObject page = request.optJSONObject("page");
			if (page != null) {
				// getNextStartedActivity below removes the intent, so the wait only peeks.
				Host.idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
				SDKActivity sdk = Robolectric.buildActivity(SDKActivity.class,
						shadowOf(main).getNextStartedActivity()).setup().get();
				WebView web = (WebView) ((ViewGroup) sdk.findViewById(android.R.id.content)).getChildAt(0);
				SDKJavaScriptInterface js = (SDKJavaScriptInterface) shadowOf(web).getJavascriptInterface("EvletixSDK");
				// The order is created before pay, with money passed as a string.
				js.createOrder(new JSONObject().put("orderId", request.optString("orderid"))
						.put("orderAmount", request.optString("money")).put("payWay", page.optString("type")).toString());
				js.pay(page.optString("type"), page.optJSONObject("info").toString());
				// The wait can time out, so sms may still be null.
				Host.idleUntil(() -> shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams() != null);
				TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
				if (sms != null) {
					System.out.println("SMS to " + sms.getDestinationAddress() + ": " + sms.getText());
					// Sending the sent intent with RESULT_OK plays the radio's report that the SMS
					// went out.
					sms.getSentIntent().send(sdk, Activity.RESULT_OK, null);
				}
			}
			System.out.println("screen: " + Host.result(main));
		} finally {
			server.stop();
		}
	}
}
