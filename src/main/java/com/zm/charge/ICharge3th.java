package com.zm.charge;

import android.content.Context;
import android.os.Bundle;

/**
 * 第三方计费接口
 */
public interface ICharge3th {
	public void initSDK(Context ctx);

	public void deInit(Context ctx);

	public void setNotifyUrl(String Url);

	/**
	 * Neither pay returns a result. Every outcome arrives through the handler.
	 */
	public void pay(Bundle data, ExtendCharge.ExtendChargeHandler handler);

	public void pay(int price, String payCode, String orderID,
			String expandJSON, ExtendCharge.ExtendChargeHandler handler);
}
