package com.evletix.sdk;

/**
 * 支付结果回调中的订单信息
 */
public class OrderInfo {
	private String mOrderCode;
	private String mOrderAmount;

	/**
	 * payNotify builds this from the shared info's order code and order amount.
	 */
	public OrderInfo(String orderCode, String orderAmount) {
		mOrderCode = orderCode;
		mOrderAmount = orderAmount;
	}

	public String getOrderCode() {
		return mOrderCode;
	}

	public String getOrderAmount() {
		return mOrderAmount;
	}
}
