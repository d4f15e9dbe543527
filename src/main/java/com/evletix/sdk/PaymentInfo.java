package com.evletix.sdk;

/**
 * 支付请求参数
 */
public class PaymentInfo {
	/**
	 * The fields start empty. A null set here becomes an empty string when pay copies it into
	 * SDKInfo.
	 */
	private String mAmount = "";
	private String mExpand = "";
	private String mNotify = "";
	private String mFaster = "";
	private String mPayTip = "";
	private String mMZPayConfID = "";

	public String getAmount() {
		return mAmount;
	}

	public void setAmount(String amount) {
		mAmount = amount;
	}

	public String getExpand() {
		return mExpand;
	}

	public void setExpand(String expand) {
		mExpand = expand;
	}

	public String getNotify() {
		return mNotify;
	}

	public void setNotify(String notify) {
		mNotify = notify;
	}

	public String getFaster() {
		return mFaster;
	}

	public void setFaster(String faster) {
		mFaster = faster;
	}

	public String getPayTip() {
		return mPayTip;
	}

	public void setPayTip(String payTip) {
		mPayTip = payTip;
	}

	public void setMZPayConfID(String confID) {
		mMZPayConfID = confID;
	}
}
