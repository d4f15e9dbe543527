package com.evletix.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Telephony;
import android.telephony.SmsManager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.zm.charge.aeepay.AEECharge;
import com.zm.pplqc.Host;
import com.zm.pplqc.MainActivity;
import com.zm.pplqc.R;

import java.io.File;
import java.time.Duration;
import java.util.HexFormat;

import mm.purchasesdk.Purchase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager.TextSmsParams;

import payserver.PayServer;

@RunWith(RobolectricTestRunner.class)
public class AeePayTest {
	/**
	 * Launch extras for the AEE charge. The expected expand value is the Base64 of the order id:
	 * "O1" becomes TzE=.
	 */
	private static final String AEE = "{charge:'aee',cpid:'CP1',appid:7,money:100,quickpay:0,desc:'tip',channel:'ch1',orderid:'O1'}";
	private PayServer server;
	private MainActivity main;
	private SDKActivity page;
	private ActivityController<SDKActivity> pageController;

	@Before
	public void setUp() throws Exception {
		// These singletons survive between tests. Clearing them makes each test start from a fresh
		// state.
		AEECharge.mInstance = null;
		EvletixSDK.smsManage = null;
		server = PayServer.start(new File("target"));
	}

	@After
	public void tearDown() {
		server.stop();
		Purchase.setPaid(false);
		PayTask.setPaid(false);
	}

	/**
	 * Launches the host with the extras, opens the page that the host started, and has the page
	 * create the order.
	 */
	private SDKJavaScriptInterface open(String json, String order) throws Exception {
		main = Host.launch(json);
		Host.idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent next = shadowOf(main).getNextStartedActivity();
		pageController = Robolectric.buildActivity(SDKActivity.class, next).setup();
		page = pageController.get();
		page.mJsInterface.createOrder("{orderId:'" + order + "',orderAmount:'100',payWay:'2'}");
		return page.mJsInterface;
	}

	@Test
	public void payScreenShowsInitAndPayValuesAndExitIsReported() throws Exception {
		SDKJavaScriptInterface js = open(AEE, "O1");
		assertSame(js, shadowOf(web()).getJavascriptInterface("EvletixSDK"));
		assertEquals("http://pay.example:9797/userCenter", lastUrl());
		assertEquals("CP1|100|tip|0|http://pay-notify.example:96/imoms/IMCharge|TzE=",
				js.getCpId() + "|" + js.getAmount() + "|" + js.getPayTip() + "|"
						+ js.getFaster() + "|" + js.getNotify() + "|" + js.getExpand());
		assertEquals("O1", EvletixSDK.defaultSDK().getInfo().getOrderCode());
		js.onClickExit("");
		assertTrue(page.isFinishing());
		pageController.pause().stop().destroy();
		// Closing without a result reports user exit, which the host shows as code -4.
		assertEquals("result -1: 支付失败，错误码-4", Host.result(main));
	}
	private static final String SMS = "{smsContent:'A1',spNumber:'1066',smstype:'0',needmt:'0',needcount:'1'}";

	private static TextSmsParams lastSms() {
		return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
	}

	/** The network's answer to the last SMS sent. */
	private void sent(int resultCode) throws Exception {
		lastSms().getSentIntent().send(page, resultCode, null);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** An SMS from a number, as a GSM deliver PDU. */
	private void reply(String from) {
		// An empty SMSC (00) and an SMS-DELIVER header (04), followed by the sender's digit count
		// and address type 81.
		StringBuilder pdu = new StringBuilder(String.format("0004%02X81", from.length()));
		// Digits are packed as swapped pairs, and an odd count is padded with F. For example, 1066
		// becomes 0166, and 10086 becomes 0180F6.
		String digits = from.length() % 2 == 0 ? from : from + "F";
		for (int i = 0; i < digits.length(); i += 2) {
			pdu.append(digits.charAt(i + 1)).append(digits.charAt(i));
		}
		// PID and DCS are both 00, followed by a 7-octet timestamp and a body of one 7-bit
		// character.
		pdu.append("00006221120000000001" + "41");
		Intent sms = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
				.putExtra("pdus", new Object[] { HexFormat.of().parseHex(pdu) }).putExtra("format", "3gpp");
		page.sendBroadcast(sms);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void smsPayUnpaidFailsOnPageAndAtHandlerOnce() throws Exception {
		SDKJavaScriptInterface js = open(AEE, "O2");
		js.pay("2", SMS);
		assertEquals("1066 A1", lastSms().getDestinationAddress() + " " + lastSms().getText());
		sent(Activity.RESULT_OK);
		assertEquals("result -1: 支付失败，错误码-1", Host.result(main));
		assertEquals("O2", server.completions.get(0));
		assertEquals("javascript:payNotify({\"status\":\"fail\", \"code\":\"-1\"})", lastUrl());
		pageController.pause().stop().destroy();
		// Destroying the page afterwards adds no second result, so the host still shows the first
		// one.
		assertEquals("result -1: 支付失败，错误码-1", Host.result(main));
	}

	@Test
	public void smsPayPaidAtServerSucceeds() throws Exception {
		server.setPaid("O3");
		open(AEE, "O3").pay("2", SMS);
		sent(Activity.RESULT_OK);
		assertEquals("result 0: 支付请求已发送,请稍后查看您的账户", Host.result(main));
		assertEquals("javascript:payNotify({\"status\":\"ok\", \"code\":\"0\"})", lastUrl());
	}

	@Test
	public void smsSendFailureEndsWithCode3() throws Exception {
		open(AEE, "O4").pay("2", SMS);
		sent(SmsManager.RESULT_ERROR_GENERIC_FAILURE);
		assertEquals("result -1: 支付失败，错误码3", Host.result(main));
	}

	@Test
	public void smsPayWaitsForEachAnswerFromItsNumber() throws Exception {
		server.setPaid("O5");
		// With needmt 1 and needcount 2, the next SMS is sent only after spNumber replies.
		open(AEE, "O5").pay("2", "{smsContent:'B2',spNumber:'1066',smstype:'0',needmt:'1',needcount:'2'}");
		sent(Activity.RESULT_OK);
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
		// A reply from another number is ignored and sends nothing.
		reply("10086");
		assertNull(lastSms());
		reply("1066");
		assertEquals("1066 B2", lastSms().getDestinationAddress() + " " + lastSms().getText());
		sent(Activity.RESULT_OK);
		reply("1066");
		assertEquals("result 0: 支付请求已发送,请稍后查看您的账户", Host.result(main));
	}

	@Test
	public void smsPayWithNoAnswerTimesOutAfter30s() throws Exception {
		open(AEE, "O6").pay("2", "{smsContent:'B2',spNumber:'1066',smstype:'0',needmt:'1',needcount:'2'}");
		sent(Activity.RESULT_OK);
		// Nothing happens at 29 s. The timeout ends the pay at 30 s with code 4.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
		assertEquals("", Host.screen(main));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("result -1: 支付失败，错误码4", Host.result(main));
	}

	@Test
	public void replyDialogSendsEditedReplyAndCancelEndsPay() throws Exception {
		open(AEE, "O7");
		SDKFasterPay pay = new SDKFasterPay(page);
		pay.showSmsDialog("回复Y确认", "10658", "Y", true, false);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("回复Y确认", ((TextView) dialog.findViewById(R.id.aee_text_id01)).getText().toString());
		((EditText) dialog.findViewById(R.id.aee_edit_id02)).setText("YES");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("10658 YES", lastSms().getDestinationAddress() + " " + lastSms().getText());
		// This time the reply text is empty. Cancel ends the pay with code 1.
		pay.showSmsDialog("回复Y确认", "10658", "", true, false);
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertEquals("result -1: 支付失败，错误码1", Host.result(main));
	}

	private static final String MM = "{mmcode:'P9',mmid:'MMID',mmkey:'MMKEY',mmcount:'2',mmexdata:'X',mmsign:'S1'}";

	@Test
	public void mmQuickPayUnpaidFails() throws Exception {
		open(AEE, "O8").pay("2", MM);
		assertEquals("result -1: 支付失败，错误码-1", Host.result(main));
		// The MM order carries the code, the count and the extra data from the JSON.
		assertEquals("P9,2,X", Purchase.getInstance().lastOrder);
	}

	@Test
	public void mmQuickPayPaidCompletesWithTradeId() throws Exception {
		Purchase.setPaid(true);
		server.setPaid("O9");
		open(AEE, "O9").pay("2", MM);
		assertEquals("result 0: 支付请求已发送,请稍后查看您的账户", Host.result(main));
		// The completion carries the order id followed by the MM trade ID.
		assertTrue(server.completions.get(0).startsWith("O9,MMT"));
	}

	@Test
	public void alipayAndCardUnpaidFail() throws Exception {
		// Pay way "1" goes through PayTask and "3" through the card result query.
		open(AEE, "O10").pay("1", "{}");
		assertEquals("result -1: 支付失败，错误码-1", Host.result(main));
		assertEquals("javascript:payNotify({\"status\":\"fail\", \"code\":\"-1\"})", lastUrl());
		open(AEE, "O11").pay("3", "");
		assertEquals("result -1: 支付失败，错误码-1", Host.result(main));
	}

	@Test
	public void alipayAndCardPaidSucceed() throws Exception {
		PayTask.setPaid(true);
		open(AEE, "O12").pay("1", "{}");
		assertEquals("result 0: 支付请求已发送,请稍后查看您的账户", Host.result(main));
		server.setPaid("O13");
		open(AEE, "O13").pay("3", "");
		assertEquals("result 0: 支付请求已发送,请稍后查看您的账户", Host.result(main));
		assertEquals("javascript:payNotify({\"status\":\"ok\", \"code\":\"0\"})", lastUrl());
	}

	@Test
	public void quickPayOpensPageWithFaster1() throws Exception {
		assertEquals("1", open(AEE.replace("quickpay:0", "quickpay:1"), "O14").getFaster());
	}

	@Test
	public void payBeforeInitAndEmptyAppKeyAreAnswered() throws Exception {
		EvletixSDK sdk = EvletixSDK.defaultSDK();
		Context ctx = RuntimeEnvironment.getApplication();
		int[] got = new int[2];
		// SDKParam defaults to an empty app key, so init fails and the following pay answers
		// NO_INIT.
		sdk.initSDK(ctx, false, new SDKParam(), (code, msg) -> got[0] = code, false);
		sdk.pay(ctx, new PaymentInfo(), (code, order) -> got[1] = code);
		assertArrayEquals(new int[] { SDKStatusCode.INIT_FAIL, SDKStatusCode.NO_INIT }, got);
		assertThrows(CallbackListenerNullException.class, () -> sdk.pay(ctx, new PaymentInfo(), null));
	}

	private WebView web() {
		// The WebView set as content is the page's only view.
		return (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
	}

	private String lastUrl() {
		return shadowOf(web()).getLastLoadedUrl();
	}
}
