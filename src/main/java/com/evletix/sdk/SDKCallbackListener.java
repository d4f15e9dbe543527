package com.evletix.sdk;

/**
 * SDK 的结果回调
 */
public interface SDKCallbackListener<T> {
	/**
	 * code is an SDKStatusCode or a negative error code. data may be null, as with NO_INIT.
	 */
	public void callback(int code, T data);
}
