package com.evletix.sdk;

import org.json.JSONObject;

/**
 * 快捷支付信息，由页面传来的 JSON 构造
 */
public class FasterInfo {
	/**
	 * Every getter uses optString, so a missing key gives an empty string instead of throwing.
	 */
	private JSONObject mJson;

	public FasterInfo(JSONObject json) {
		mJson = json;
	}

	public String getSmsContent() {
		return mJson.optString("smsContent");
	}

	public String getSpNumber() {
		return mJson.optString("spNumber");
	}

	public String getSmstype() {
		return mJson.optString("smstype");
	}

	public String getNeedmt() {
		return mJson.optString("needmt");
	}

	public String getNeedcount() {
		return mJson.optString("needcount");
	}

	public String getMmsign() {
		return mJson.optString("mmsign");
	}

	public String getMmid() {
		return mJson.optString("mmid");
	}

	public String getMmkey() {
		return mJson.optString("mmkey");
	}

	public String getMmcode() {
		return mJson.optString("mmcode");
	}

	public String getMmcount() {
		return mJson.optString("mmcount");
	}

	public String getMmexdata() {
		return mJson.optString("mmexdata");
	}
}
