package mm.purchasesdk.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.evletix.sdk.mm.MmManage;
import com.zm.charge.mm.IAPListener;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import mm.purchasesdk.Purchase;
import mm.purchasesdk.PurchaseCode;
import mm.purchasesdk.auth.AuthVerifier;
import mm.purchasesdk.request.BillingInfo;
import mm.purchasesdk.request.PayRequest;
import mm.purchasesdk.util.Globals;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import payserver.PayServer;

@RunWith(RobolectricTestRunner.class)
public class StoreTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private final Context ctx = RuntimeEnvironment.getApplication();
	/**
	 * Config files are unpacked under this fixed path, which Robolectric does not remove, so
	 * tearDown deletes it.
	 */
	private final File dataDir = new File("/data/data/com.zm.pplqc");
	private final SqliteDataStore store = new SqliteDataStore();
	private String imsi;
	private long now = System.currentTimeMillis();

	@Before
	public void setUp() {
		IAPListener quiet = new IAPListener(ctx, null);
		Purchase.getInstance().setAppInfo("APP", "KEY");
		// init and order leave app APP, paycode P1 and the IMSI in Globals; the auth records below
		// are saved under the same values.
		Purchase.getInstance().init(ctx, quiet);
		Purchase.getInstance().order(ctx, "P1", 1, "", quiet);
		imsi = Globals.getImsi();
	}

	@After
	public void tearDown() throws Exception {
		// The stub check goes back to refusing so a later test starts refused.
		AuthVerifier.setAccept(false);
		new ProcessBuilder("rm", "-rf", dataDir.getPath()).start().waitFor();
	}

	@Test
	public void authIsKeptReplacedExpiredAndRemoved() {
		store.saveAuth("APP", "P1", "C1", now, now + 60000, "ORD1", imsi);
		assertEquals("C1|ORD1", store.queryAuth("content") + "|" + store.queryAuth("orderId"));
		// A second save for the same app, paycode and IMSI replaces the first.
		store.saveAuth("APP", "P1", "C2", now, now + 60000, "ORD2", imsi);
		assertEquals("C2", store.queryAuth("content"));
		// An end time already past makes the record count as missing.
		store.saveAuth("APP", "P1", "C3", now - 2000, now - 1000, "ORD3", imsi);
		assertNull(store.queryAuth("content"));
		store.saveAuth("APP", "P1", "C4", now, now + 60000, "ORD4", imsi);
		store.removeAuth("APP", "P1", imsi);
		assertNull(store.queryAuth("content"));
		store.saveAuth("APP", "P1", "C5", now, now + 60000, "ORD5", imsi);
		// clearAuth drops the record as removeAuth does.
		store.clearAuth(ctx);
		assertNull(store.queryAuth("orderId"));
	}

	@Test
	public void paymentIsVerifiedOnlyWhenTheCheckAccepts() {
		store.saveAuth("APP", "P1", "C1", now, now + 60000, "ORD1", imsi);
		BillingInfo billing = new BillingInfo();
		// The stub check refuses, so the status code is 403 and billing gets no order id.
		assertFalse(store.verifyPayment(new PayRequest(), billing));
		assertEquals(AuthVerifier.REFUSED, PurchaseCode.getStatusCode());
		assertNull(store.getVerifiedOrderId(billing));
		assertNull(billing.getOrderId());
		AuthVerifier.setAccept(true);
		// Once accepted, the stored order id ORD1 is copied into billing.
		assertTrue(store.verifyPayment(new PayRequest(), billing));
		assertEquals("ORD1|ORD1", billing.getOrderId() + "|" + store.getVerifiedOrderId(billing));
	}

	@Test
	public void copyrightNeedsTheAppsSignature() {
		store.saveCopyright("APP", "COPY", imsi);
		assertEquals("COPY", store.getCopyright());
		SQLiteDatabase db = new StoreDbHelper(ctx).getWritableDatabase();
		// A stored signature that differs from the app's makes getCopyright give null and delete
		// the row.
		db.execSQL("update copyright set apksignature = 'other'");
		assertNull(store.getCopyright());
		assertEquals(0, DatabaseUtils.queryNumEntries(db, "copyright"));
		db.close();
	}

	@Test
	public void configIsDownloadedUnpackedAndRead() throws Exception {
		File zip = tmp.newFile("mm.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			// A directory entry, two files, and an entry reaching outside with ../, which must not
			// be written into /data/data.
			for (String[] entry : new String[][] { { "mmconfig/", "" }, { "mmconfig/VERSION", "1.0\n" },
					{ "mmconfig/CopyrightDeclaration.xml", "<c>\npplqc\n</c>" }, { "../evil.txt", "x" } }) {
				out.putNextEntry(new ZipEntry(entry[0]));
				out.write(entry[1].getBytes());
			}
		}
		// Before unpacking there is no version and the mmiap config is the built-in default.
		assertNull(ConfigStore.getVersion(ctx));
		assertEquals("<mmiap><res/></mmiap>", ConfigStore.getMmiapConfig());
		PayServer server = PayServer.start(tmp.getRoot());
		String dest = tmp.getRoot() + "/got.zip";
		MmManage.download(ctx, "http://pay.example:9797/files/mm.zip", dest);
		server.stop();
		// A finished download leaves no "_tmp" file beside it.
		assertTrue(new File(dest).exists() && !new File(dest + "_tmp").exists());
		assertEquals(zip.length(), new File(dest).length());
		MmManage.unzipMMconfig(ctx, dest);
		assertFalse(new File("/data/data/evil.txt").exists());
		assertEquals("1.0\n", MmManage.getResFileContent(dataDir + "/mmconfig/VERSION"));
		// getVersion drops the newline the VERSION file keeps: "1.0\n" gives "1.0".
		assertEquals("1.0", ConfigStore.getVersion(ctx));
		// The declaration's line breaks are dropped: "<c>\npplqc\n</c>" gives "<c>pplqc</c>".
		assertEquals("<c>pplqc</c>", new ConfigStore().getCopyright());
		// A local mmiap.xml takes the place of the default.
		Files.writeString(new File(dataDir, "mmconfig/mmiap.xml").toPath(), "local");
		assertEquals("local", ConfigStore.getMmiapConfig());
	}

	/** Downloads on a thread and fails if that takes more than 20 s. */
	private void download(String uri, String dest) throws Exception {
		Thread thread = new Thread(() -> MmManage.download(ctx, uri, dest));
		thread.start();
		thread.join(20000);
		assertFalse("download hangs", thread.isAlive());
	}

	@Test
	public void failedDownloadRetriesAndLeavesNoFile() throws Exception {
		// This port answers every request with status 500.
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 9798), 0);
		http.createContext("/", ex -> {
			ex.sendResponseHeaders(500, 0);
			ex.getResponseBody().write("error".getBytes());
			ex.close();
		});
		http.start();
		PayServer server = PayServer.start(tmp.getRoot());
		String dest = tmp.getRoot() + "/got.zip";
		try {
			// A 500 reply, and a missing file two lines below, must both end without a file at
			// dest.
			download("http://pay.example:9798/mm.zip", dest);
			assertFalse(new File(dest).exists());
			download("http://pay.example:9797/files/none.zip", dest);
			assertFalse(new File(dest).exists());
		} finally {
			http.stop(0);
			server.stop();
		}
	}

	@Test
	public void downloadFollowsAnAbsoluteRedirectAndResumesWhenRangeIsIgnored() throws Exception {
		// Bytes follow i mod 256, so a part written at the wrong offset fails the compare.
		byte[] data = new byte[4000];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) i;
		}
		AtomicInteger requests = new AtomicInteger();
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 9798), 0);
		http.createContext("/moved", ex -> {
			ex.getResponseHeaders().add("Location", "http://pay.example:9798/file");
			ex.sendResponseHeaders(302, 5);
			ex.getResponseBody().write("moved".getBytes());
			ex.close();
		});
		http.createContext("/file", ex -> {
			// Every reply is 200 with the whole 4000 bytes declared, whatever Range asked, so a
			// resumed download gets the file from byte 0 again.
			ex.sendResponseHeaders(200, data.length);
			OutputStream out = ex.getResponseBody();
			// the second request, the first download, breaks off after 1000 bytes
			out.write(data, 0, requests.incrementAndGet() == 2 ? 1000 : data.length);
			out.flush();
			ex.close();
		});
		http.start();
		String dest = tmp.getRoot() + "/got.bin";
		try {
			download("http://pay.example:9798/moved", dest);
		} finally {
			http.stop(0);
		}
		// More than two requests to /file mean the cut-off one was followed by another.
		assertTrue(requests.get() > 2);
		// The file must hold the 4000 bytes once, without the broken-off 1000 in front.
		assertTrue(Arrays.equals(data, Files.readAllBytes(new File(dest).toPath())));
	}

	@Test
	public void appSignIsNoneUntilSet() {
		// Before setAppSign the sign reads "none".
		assertEquals("none", MmManage.getAppSign(ctx));
		MmManage.setAppSign(ctx, "S1");
		assertEquals("S1", MmManage.getAppSign(ctx));
	}
}
