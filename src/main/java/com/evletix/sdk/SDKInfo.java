package com.evletix.sdk;

/**
 * SDK 与支付页面共享的信息；没有来源的字段为空串
 */
public class SDKInfo {
	/**
	 * Every setter except setOrderPayType maps null to an empty string, so no getter returns null.
	 */
	private String mCpId = "";
	private String mChannelId = "";
	private String mAmount = "";
	private String mOs = "";
	private String mModel = "";
	private String mExpand = "";
	private String mNotify = "";
	private String mNetType = "";
	private String mImsi = "";
	private String mImei = "";
	private String mIccid = "";
	private String mFaster = "";
	private String mPayTip = "";
	/**
	 * payNotify reports the order code and order amount back in OrderInfo.
	 */
	private String mOrderCode = "";
	private String mOrderAmount = "";
	private String mOrderPayType = "";

	public String getCpId() {
		return mCpId;
	}

	public void setCpId(String value) {
		mCpId = value == null ? "" : value;
	}

	public String getChannelId() {
		return mChannelId;
	}

	public void setChannelId(String value) {
		mChannelId = value == null ? "" : value;
	}

	public String getAmount() {
		return mAmount;
	}

	public void setAmount(String value) {
		mAmount = value == null ? "" : value;
	}

	public String getOs() {
		return mOs;
	}

	public void setOs(String value) {
		mOs = value == null ? "" : value;
	}

	public String getModel() {
		return mModel;
	}

	public void setModel(String value) {
		mModel = value == null ? "" : value;
	}

	public String getExpand() {
		return mExpand;
	}

	public void setExpand(String value) {
		mExpand = value == null ? "" : value;
	}

	public String getNotify() {
		return mNotify;
	}

	public void setNotify(String value) {
		mNotify = value == null ? "" : value;
	}

	public String getNetType() {
		return mNetType;
	}

	public void setNetType(String value) {
		mNetType = value == null ? "" : value;
	}

	public String getImsi() {
		return mImsi;
	}

	public void setImsi(String value) {
		mImsi = value == null ? "" : value;
	}

	public String getImei() {
		return mImei;
	}

	public void setImei(String value) {
		mImei = value == null ? "" : value;
	}

	public String getIccid() {
		return mIccid;
	}

	public void setIccid(String value) {
		mIccid = value == null ? "" : value;
	}

	public String getFaster() {
		return mFaster;
	}

	public void setFaster(String value) {
		mFaster = value == null ? "" : value;
	}

	public String getPayTip() {
		return mPayTip;
	}

	public void setPayTip(String value) {
		mPayTip = value == null ? "" : value;
	}

	public String getOrderCode() {
		return mOrderCode;
	}

	public void setOrderCode(String value) {
		mOrderCode = value == null ? "" : value;
	}

	public String getOrderAmount() {
		return mOrderAmount;
	}

	public void setOrderAmount(String value) {
		mOrderAmount = value == null ? "" : value;
	}

	/**
	 * Stored exactly as given, including null.
	 */
	public void setOrderPayType(String value) {
		mOrderPayType = value;
	}

	/**
	 * These getters always return an empty string.
	 */
	public String getProductId() {
		return "";
	}

	public String getProductName() {
		return "";
	}

	public String getUserAccount() {
		return "";
	}

	public String getNickName() {
		return "";
	}

	public String getSdkVersion() {
		return "";
	}

	public String getSdkId() {
		return "";
	}

	public String getSmsCenter() {
		return "";
	}

	public String getSid() {
		return "";
	}

	public String getUnablePay() {
		return "";
	}

	public String getAttachInfo() {
		return "";
	}
}
