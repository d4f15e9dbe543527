package com.evletix.sdk;

/**
 * 回调为空时抛出
 */
public class CallbackListenerNullException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * Thrown by initSDK and pay before they do anything else, when the listener is null.
	 */
	public CallbackListenerNullException() {
		super("callback listener is null");
	}
}
