package com.zm.charge.mm;

import android.content.Context;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class MMUtil {
	public static void ShowToast(Context ctx, String tip) {
		Toast.makeText(ctx, tip, Toast.LENGTH_LONG).show();
	}

	/**
	 * 读取打包在应用中的文件，"assets/xxx" 即 asset xxx；没有时返回 null
	 */
	public static String getResFileContent(String path, Context ctx) {
		try {
			// Strips one leading "assets/" because AssetManager paths are relative to the assets
			// root. For example, "assets/a.txt" opens the asset a.txt.
			InputStream is = ctx.getAssets().open(path.replaceFirst("^assets/", ""));
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			for (int len; (len = is.read(buf)) != -1;) {
				out.write(buf, 0, len);
			}
			is.close();
			return out.toString("UTF-8");
		} catch (Exception e) {
			// Any read error, including a missing file, gives null.
			return null;
		}
	}
}
