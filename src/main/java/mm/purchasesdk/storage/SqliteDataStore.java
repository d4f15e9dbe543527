package mm.purchasesdk.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Calendar;

import mm.purchasesdk.PurchaseCode;
import mm.purchasesdk.auth.AuthVerifier;
import mm.purchasesdk.core.PurchaseContext;
import mm.purchasesdk.fingerprint.IdentifyApp;
import mm.purchasesdk.request.BillingInfo;
import mm.purchasesdk.request.PayRequest;
import mm.purchasesdk.util.Globals;
import mm.purchasesdk.util.Logger;

public class SqliteDataStore implements PayDataStore {
	protected StoreDbHelper dbHelper;
	protected SQLiteDatabase db;
	private static final String TAG = SqliteDataStore.class.getSimpleName();
	/**
	 * Uses the passed context instead of Globals; of the methods shown, only clearAuth calls it.
	 */
	protected void init(Context context) {
		dbHelper = new StoreDbHelper(context);
		db = dbHelper.getWritableDatabase();
	}

	public void clearAuth(Context context) {
		init(context);
		// Removes auth rows for every app, paycode and imsi, not just the current ones.
		db.execSQL("delete from auth");
		close();
	}

	@Override
	public String getVerifiedOrderId(BillingInfo billing) {
		String content = queryAuth("content");
		String orderId = queryAuth("orderId");
		Logger.debug(TAG, "content =" + content + " orderID="
				+ orderId);

		if (content != null) {
				// When no valid auth row exists, content is null, verification is skipped, and
				// null is returned.
				int code = AuthVerifier.verify(content, PurchaseContext.getInstance().appConfig.authKey,
						orderId);

				// 104 means the stored authorization is valid
				if (code == 104) {
					return orderId;
				}
		}
		return null;
	}

	@Override
	public String getCopyright() {
		String copyright = null;
		open();
		Cursor c = db.query("copyright", new String[] { "content",
				"apksignature" }, "appid=? and imsi=?",
				new String[] { Globals.getAppId(), Globals.getImsi() },
				null, null, null);
		c.moveToFirst();
		// No row for the current appid and imsi yields null.
		if (c.getCount() == 0) {
			c.close();
			close();
			copyright = null;
		} else {
			String signatureLocal = c.getString(c
					.getColumnIndex("apksignature"));
			Logger.debug(TAG, "database signature="
					+ signatureLocal);
			// Any non-zero result counts as a signature mismatch; the cursor and database are
			// closed before clearCopyright opens its own.
			if (IdentifyApp.checkSignature(signatureLocal) != 0) {
				Logger
						.debug(TAG, "signature is error!");
				c.close();
				close();
				clearCopyright();
				copyright = null;
			} else {
				copyright = c
						.getString(c
								.getColumnIndex("content"));
				c.close();
				close();
			}
		}
		return copyright;
	}

	protected void close() {
		this.dbHelper.close();
	}

	public void saveCopyright(String appId, String copyright, String imsi) {
		ContentValues values = new ContentValues();
		values.put("imsi", imsi);
		values.put("appid", appId);
		values.put("content", copyright);
		// Recording the signature at save time lets getCopyright detect a different signature
		// later.
		values.put("apksignature", IdentifyApp
				.getSignature());

		open();
		// Deleting first keeps at most one row per appId and imsi pair.
		db.delete("copyright", "appID = ? and imsi = ?", new String[] {
				appId, imsi });
		db.insert("copyright", null, values);
		close();
	}

	public void clearCopyright() {
		open();
		db.execSQL("delete from copyright");
		close();
	}

	protected void open() {
		this.dbHelper = new StoreDbHelper(Globals.getContext());
		db = dbHelper.getWritableDatabase();
	}

	public String queryAuth(String needField) {
		String validString = null;
		open();
		// now is in milliseconds since the epoch; a row whose notAfter is 1000 is excluded when
		// now is 2000.
		String now = String.valueOf(Calendar.getInstance().getTimeInMillis());
		Cursor c = db.query("auth", new String[] { needField },
				"appid=? and paycode=? and imsi=? and notAfter>?", new String[] {
						Globals.getAppId(), Globals.getPaycode(), Globals.getImsi(), now },
				null, null, null);
		c.moveToFirst();
		if (c.getCount() == 0) {
			c.close();
			close();
			validString = null;
		} else {
			// When several rows match, only the first row's value is returned.
			validString = c.getString(c.getColumnIndex(needField));
			c.close();
			close();
		}
		return validString;
	}
	public void removeAuth(String appID, String paycode, String imsi){
		open();
		db.delete("auth", "appID = ? and paycode = ? and imsi = ?", new String[] {
				appID, paycode, imsi });
		close();
	}
	public void saveAuth(String appID, String paycode, String content,
			long notBefore, long notAfter, String orderId, String imsi) {
		ContentValues values = new ContentValues();
		values.put("imsi", imsi);
		values.put("appid", appID);
		values.put("paycode", paycode);
		// notBefore is stored, but queryAuth filters only on notAfter.
		values.put("notBefore", Long.valueOf(notBefore));
		values.put("notAfter", Long.valueOf(notAfter));
		values.put("orderId", orderId);
		values.put("content", content);
		open();
		// Deleting first leaves one row per appID, paycode and imsi key.
		db.delete("auth", "appID = ? and paycode = ? and imsi = ?", new String[] {
				appID, paycode, imsi });
		db.insert("auth", null, values);
		close();
	}

	@Override
	public boolean verifyPayment(PayRequest payRequest, BillingInfo billing) {
		String content = queryAuth("content");
		String orderId = queryAuth("orderId");
		if (content != null) {
				int code = AuthVerifier.verify(content, PurchaseContext
						.getInstance().appConfig.authKey, orderId);
				// The status code is recorded even on failure, so callers can read why
				// verification failed.
				PurchaseCode.setStatusCode(code);

				// 104 means the stored authorization is valid
				if (code == 104) {
					// The order id is copied into billing only when verification succeeds.
					billing.setOrderId(orderId);
					return true;
				}

		}
		return false;
	}

	@Override
	public String getOrderInfo(PayRequest payRequest, BillingInfo billing) {
		return null;
	}

	@Override
	public String getPayInfo(PayRequest payRequest, BillingInfo billing) {
		return null;
	}
}
