package com.zm.charge;

import android.util.Log;

import com.zm.charge.aeepay.AEEBase64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 向服务器报告支付成功：内容用 DES 加密后 Base64 编码，在后台线程发送
 */
public class ChargeReport {
	/**
	 * Encrypts unsign with DES/ECB/PKCS5 using the first 8 UTF-8 bytes of deskey, then
	 * Base64-encodes it and posts it. Any encryption failure, including a key shorter than 8
	 * bytes, is logged and nothing is sent.
	 */
	public static void report(final String url, String unsign, String deskey) {
		final String body;
		try {
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES")
					.generateSecret(new DESKeySpec(deskey.getBytes("UTF-8"))));
			body = AEEBase64.encode(cipher.doFinal(unsign.getBytes("UTF-8")));
		} catch (Exception e) {
			Log.e("aee", "ChargeReport encrypt failed: " + e);
			return;
		}

		// The POST runs on a new thread. Its status is only logged, and the caller never sees it.
		new Thread() {
			public void run() {
				try {
					HttpPost post = new HttpPost(url);
					post.setEntity(new StringEntity(body, "UTF-8"));
					HttpResponse response = new DefaultHttpClient().execute(post);
					Log.i("aee", "ChargeReport " + url + " code:"
							+ response.getStatusLine().getStatusCode());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
}
