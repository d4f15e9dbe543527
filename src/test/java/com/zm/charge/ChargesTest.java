package com.zm.charge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.os.Looper;
import android.util.Base64;

import cn.egame.terminal.paysdk.EgamePay;

import com.unicom.dcLoader.Utils;
import com.zm.charge.mm.MMCharge;
import com.zm.charge.unipay.UnipayCharge;
import com.zm.pplqc.Host;
import com.zm.pplqc.MainActivity;

import java.io.File;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import mm.purchasesdk.Purchase;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import payserver.PayServer;

@RunWith(RobolectricTestRunner.class)
public class ChargesTest {
	/**
	 * The stub records count 1, paycode P1 and extra EXT in lastOrder as "P1,1,EXT".
	 */
	private static final String MM = "{charge:'mm',mmappid:'A1',mmappkey:'K1',money:100,count:1,paycode:'P1',extra:'EXT'}";
	private static final String CTCC = "{charge:'ctcc',appid:'IM1',uid:'U1',deskey:'12345678key',channel:'ch1',money:200,paycode:'TOOL1',orderid:'O1',expand:''}";
	/**
	 * The paycode "V1|C2" is split at the bar into the two codes pay gets; reserved feeds init.
	 */
	private static final String UNIPAY = "{charge:'unipay',notifyurl:'http://pay-notify.example:96/unipay',money:300,orderid:'O2',userid:7,"
			+ "expand:'{\"paycode\":\"V1|C2\",\"reserved\":{\"uappid\":\"UA\",\"ucpid\":\"UC\",\"uprmcode\":\"UP\",\"ucompany\":\"CO\",\"uphone\":\"400\",\"itemname\":\"gold\"}}'}";
	private PayServer server;

	@Before
	public void setUp() throws Exception {
		server = PayServer.start(new File("target"));
	}

	@After
	public void tearDown() {
		server.stop();
		// The stubs keep their answers in static fields that outlive a test, so each is put back
		// to unpaid here; flag 2 is the Utils stub's unpaid answer.
		Purchase.setPaid(false);
		EgamePay.setResult(EgamePay.UNPAID);
		Utils.setResultFlag(2);
	}

	@Test
	public void mmUnpaidAnswersReasonAndReportsNothing() throws Exception {
		MainActivity main = Host.launch(MM);
		assertEquals("result -1: 未付费", Host.result(main));
		assertEquals("支付初始化", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage());
		assertEquals("P1,1,EXT", Purchase.getInstance().lastOrder);
		assertTrue(server.reports.isEmpty());
	}

	@Test
	public void mmPaidReportsTheOrder() throws Exception {
		Purchase.setPaid(true);
		MainActivity main = Host.launch(MM);
		assertEquals("result 0: 系统已接受支付请求,请稍后查看您的账户", Host.result(main));
		String[] report = server.reports.get(0);
		assertEquals("/order/sdkcb", report[0]);
		// The stub numbers order and trade ids from a counter that tearDown does not reset, so
		// only digits are matched.
		assertTrue(report[2], report[2].matches(
				"type=MMarket&uid=0&ext=EXT&orderid=MMO\\d+&leftday=0&paycode=P1&tradeid=MMT\\d+&ordertype=0"));
	}

	@Test
	public void mmDropsASecondTaskWithSameMoneyAndExtra() throws Exception {
		MMCharge charge = new MMCharge(Host.launch("{}"), "A1", "K1");
		assertNotNull(charge.AddPayTask(100, 1, "P1", "EXT"));
		// Same money and extra as a pending task gives null even with another paycode; other
		// money, as at the next line, is taken.
		assertNull(charge.AddPayTask(100, 1, "P2", "EXT"));
		assertNotNull(charge.AddPayTask(200, 1, "P1", "EXT"));
		charge.StopPayTask();
	}

	@Test
	public void ctccAnswersUnpaidCancelledAndBadPaycode() throws Exception {
		assertEquals("result -1: 支付失败", Host.result(Host.launch(CTCC)));
		EgamePay.setResult(EgamePay.CANCELLED);
		assertEquals("result -2: 支付被取消", Host.result(Host.launch(CTCC)));
		// Without a paycode the screen shows a parameter error; the context text after it varies,
		// so it is cut off.
		assertEquals("result -1: 支付参数错误  paycode: context:",
				Host.screen(Host.launch(CTCC.replace("TOOL1", ""))).replaceAll("context:.*", "context:"));
		assertTrue(server.reports.isEmpty());
	}

	@Test
	public void ctccPaidReportsDesEncryptedOrder() throws Exception {
		EgamePay.setResult(EgamePay.PAID);
		assertEquals("result 0: 支付成功", Host.result(Host.launch(CTCC)));
		// The report reaches the server some time after the screen shows the result, so the test
		// waits for it.
		Host.idleUntil(() -> !server.reports.isEmpty());
		String[] report = server.reports.get(0);
		// Only the path and query are plain; the body is Base64 of DES output.
		assertEquals("/imorder/paycallback?type=CTCC&appid=IM1", report[0] + "?" + report[1]);
		Cipher des = Cipher.getInstance("DES/ECB/PKCS5Padding");
		// DESKeySpec uses only the first 8 bytes of a key, so "12345678" gives the same key as the
		// deskey "12345678key".
		des.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec("12345678".getBytes())));
		assertEquals("appid=IM1&type=CTCC&ext=&orderid=O1&uid=U1&paycod=TOOL1&money=200&channel=ch1",
				new String(des.doFinal(Base64.decode(report[2], Base64.DEFAULT)), "UTF-8"));
	}

	@Test
	public void reportWithKeyTooShortForDesSendsNothing() throws Exception {
		// "short" has 5 bytes, fewer than the 8 a DES key needs, so no report may reach the
		// server.
		ChargeReport.report("http://order-report.example:8989/imorder/paycallback", "appid=1", "short");
		// The pause lets a late report arrive before the empty check.
		Thread.sleep(300);
		assertTrue(server.reports.isEmpty());
	}

	@Test
	public void unipayConfiguresSdkAndAnswersUnpaid() throws Exception {
		JSONObject param = UnipayCharge.getSkdParam(Host.launch("{}"), Host.extras(UNIPAY));
		assertEquals("UA|00012345|C2", param.getString("sdkappid") + "|" + param.getString("channelid ")
				+ "|" + param.getString("serviceid "));
		assertEquals("result -1: 未付费", Host.result(Host.launch(UNIPAY)));
		Utils sdk = Utils.getInstances();
		// init gets uappid, uprmcode, ucpid, company, phone and then the app name, in that order,
		// not the order of reserved.
		assertEquals("UA,UP,UC,CO,400,pplqc", sdk.initInfo);
		// Vac pay on, other pay off, and the notify url from the extras.
		assertEquals("true,false,http://pay-notify.example:96/unipay", sdk.baseInfo);
		// V1 and C2 from paycode, then itemname, money 300, orderid and userid 7 as strings.
		assertEquals("V1,C2,gold,300,O2,7,single", sdk.payInfo);
	}

	@Test
	public void unipayAnswersCancelledAndPaid() throws Exception {
		Utils.setResultFlag(3);
		assertEquals("result -2: 支付取消", Host.result(Host.launch(UNIPAY)));
		Utils.setResultFlag(1);
		assertEquals("result 0: 支付请求已发送，请稍后查询账户信息", Host.result(Host.launch(UNIPAY)));
	}

	@Test
	public void unipayPaycodeWithoutBarGivesEmptyCodes() throws Exception {
		Host.result(Host.launch(UNIPAY.replace("V1|C2", "V1")));
		// With no bar both codes are empty, so payInfo starts ",,gold".
		assertEquals(",,gold,300,O2,7,single", Utils.getInstances().payInfo);
	}
}
