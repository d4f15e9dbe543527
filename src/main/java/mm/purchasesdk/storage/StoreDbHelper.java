package mm.purchasesdk.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The local store's tables. notBefore and notAfter are INTEGER so that queryAuth's text argument
 * compares as a number.
 */
public class StoreDbHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "mmstore.db";

	public StoreDbHelper(Context context) {
		// Database version 1. onUpgrade does nothing, so raising the version keeps the existing
		// tables as they are.
		super(context, DB_NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table auth (appid text, paycode text, imsi text, notBefore integer, notAfter integer, orderId text, content text)");
		db.execSQL("create table copyright (appid text, imsi text, content text, apksignature text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
