package com.evletix.sdk;

import android.content.Context;
import android.os.Handler;
import android.webkit.WebView;

import org.json.JSONObject;

public final class SDKJavaScriptInterface {
	private SDKActivity mActivity;
	
	private Context mContext;
	private Handler mHandler;
	private WebView mWv;
	private SDKInfo mSDKInfo;
	
	SDKJavaScriptInterface(Context context, SDKActivity activity, WebView wv) {
		mContext = context;
		mActivity = activity;
		mWv = wv;
		mSDKInfo = EvletixSDK.defaultSDK().getInfo();
		mHandler = new Handler();
	}
	
	public void destroy() {
		LogUtil.i("SDKJavaScriptInterface destroy");
		mActivity = null;
	}

	public void onClickExit(String exitPage) {
		mActivity.finish();
	}
	
	/**
	 * 登录
	 * @param jsCallback js登录回调
	 */
	public void onLogin(String jsCallback) {
	}
	
	/**
	 * 充值
	 * @param orderId 订单号
	 */
	
	public void onPayment(String orderId) {
	}
	
	public String getUri() {
		return "http://pay.example:9797/userCenter";
	}
	
	public String getCpId(){
		return mSDKInfo.getCpId();
	}
	
	public String getProductId(){
		return mSDKInfo.getProductId();
	}
	
	public String getChannelId(){
		return mSDKInfo.getChannelId();
	}
	
	public String getProductName(){
		return mSDKInfo.getProductName();
	}

	public String getUserAccount(){
		return mSDKInfo.getUserAccount();
	}

	public String getNickName(){
		return mSDKInfo.getNickName();
	}
	
	public String getAmount(){
		return mSDKInfo.getAmount();
	}
	
	public String getSdkVersion(){
		return mSDKInfo.getSdkVersion();
	}
	
	public String getSdkId(){
		return mSDKInfo.getSdkId();
	}
	
	public String getOs(){
		return mSDKInfo.getOs();
	}
	
	public String getModel(){
		return mSDKInfo.getModel();
	}
	
	public String getExpand(){
		return mSDKInfo.getExpand();
	}
	
	public String getNotify(){
		return mSDKInfo.getNotify();
	}
	
	public String getNetType(){ 
		return mSDKInfo.getNetType();
	}
	
	public String getSmsCenter(){
		return mSDKInfo.getSmsCenter();
	}
	
	public String getImsi(){
		return mSDKInfo.getImsi();
	}
	
	public String getImei(){
		return mSDKInfo.getImei();
	}
	
	public String getIccid(){
		return mSDKInfo.getIccid();
	}
	
	public String getSid(){
		return mSDKInfo.getSid();
	}
	
	public String getFaster(){
		return mSDKInfo.getFaster();
	}
	
	public String getUnablePay(){
		return mSDKInfo.getUnablePay();
	}
	
	public String getPayTip(){
		return mSDKInfo.getPayTip();
	}
	
	public String getAttachInfo(){
		return mSDKInfo.getAttachInfo();
	}
	
	public void createOrder(String str) {
		if (SDKActivity.mSDKActivity != null) {
			try
			{
				JSONObject jsonInfo = new JSONObject(str);
				String orderId = jsonInfo.getString("orderId");
				String amount = jsonInfo.getString("orderAmount");
				String payWay = jsonInfo.getString("payWay");
				
				mSDKInfo.setOrderCode(orderId);
				mSDKInfo.setOrderAmount(amount);
				mSDKInfo.setOrderPayType(payWay);
				
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}


	public void setPage(String page) {
		mActivity.setPayPage(page);
	}
	 
	/**
	 * @param type 支付类型
	 * @param payInfo 支付信息
	 * @return
	 */
	public String pay(String type, String payInfo) {
		System.out.println("进入pay type:" + type);
		if (mActivity != null) {
			if(type.compareTo("1")==0) {
				System.out.println("调用alixdemo");
				mActivity.payAlipay(payInfo);
			} else if(type.compareTo("2")==0) {
				System.out.println("payInfo:"+payInfo);
				mActivity.paySms(payInfo);
			} else if(type.compareTo("3")==0) {
				System.out.println("payInfo:"+payInfo);
				mActivity.payCard();
			}
		}
		return "";
	}
	
	public void paySmsNotify(boolean bSuccess, int code) {
		String ret = "{\"status\":\"";
		if(bSuccess == true) {
			ret += "ok";
		}
		else {
			ret += "fail";
		}
		ret += "\", \"code\":\"" + code + "\"}";
		payNotify(ret);
	}
	
	public void payCardNotify(boolean bSuccess, int code) {
		String ret = "{\"status\":\"";
		if(bSuccess == true) {
			ret += "ok";
		}
		else {
			ret += "fail";
		}
		ret += "\", \"code\":\"" + code + "\"}";
		payNotify(ret);
	}
	
	public void payAliNotify(boolean bSuccess, int code) {
		String ret = "{\"status\":\"";
		if(bSuccess == true) {
			ret += "ok";
		}
		else {
			ret += "fail";
		}
		ret += "\", \"code\":\"" + code + "\"}";
		payNotify(ret);
	}
	
	public void payNotify(final String param){
		if (SDKActivity.mSDKActivity != null && mActivity != null) {
			mHandler.post(new Runnable() {
				public void run() {
					mWv.loadUrl("javascript:payNotify(" + param + ")");
				}
			});
		}
	}
	
	public void pageBack(){
		mHandler.post(new Runnable() {
			public void run() {
				mWv.loadUrl("javascript:pageBack()");
			}
		});
		
	}
}
