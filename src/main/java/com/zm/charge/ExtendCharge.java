package com.zm.charge;

/**
 * 计费结果回调的容器
 */
public class ExtendCharge {
	/**
	 * Called with a result code and a message when a charge ends.
	 */
	public interface ExtendChargeHandler {
		public void result(int code, String msg);
	}
}
