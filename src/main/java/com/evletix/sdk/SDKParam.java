package com.evletix.sdk;

/**
 * 初始化参数
 */
public class SDKParam {
	/**
	 * Both start empty. initSDK answers INIT_FAIL when the app key is empty or null.
	 */
	private String mAppKey = "";
	private String mChannelId = "";

	public String getAppKey() {
		return mAppKey;
	}

	public void setAppKey(String appKey) {
		mAppKey = appKey;
	}

	public String getChannelId() {
		return mChannelId;
	}

	public void setChannelId(String channelId) {
		mChannelId = channelId;
	}
}
