package com.evletix.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zm.pplqc.R;
import com.evletix.sdk.sms.SmsManage;

import org.json.JSONObject;

/**
 *
 * 短信快捷支付：发送计费短信，并向服务器查询支付结果。
 *
 */
public class SDKFasterPay {
	static String TAG = "AppDemo4";
	private Context mContext;
	private String mSmsContent;
	private String mSpNumber;	//计费短信发送号码
	private int mSmstype;		//计费短信通道类型
	private int mNeedmt;		//流程是否需要上行 0-不需要 1-需要
	private int mNeedcount;		//需要发送几次短信
	private int mSendcount;		//第一次从0开始，已经发送计费短信的次数
	private int mSendflag = 0;		//已发送成功的步数，0-未发送
	private int payWaitTimes;
	
	Handler mTimeoutHandler;		//超时处理
	Runnable mTimeoutRunnable;		//超时处理
	
	private EditText mEditMessage;
	private TextView mContentView;
	private String mUserUiNumber;	//回复短信的对方号码
	private static String mmtradeid;
	
	private boolean bNotifyRet = false;  //是否已经通知过程序ZmappSDK了支付结果
	private ProgressDialog mProgress = null;
	private RequestHandler mRequestHandler = new RequestHandler();
	//构造
	public SDKFasterPay(Context context) {
		mContext = context;
		if(EvletixSDK.smsManage == null) {
			EvletixSDK.smsManage = new SmsManage(context);
		}
		handler = new Handler() {
			public void handleMessage(Message msg) {
				if (!Thread.currentThread().isInterrupted()) {
					switch(msg.what) {
					case 3:		//完成通知成功,开始支付等待
						payWaitTimes = 5;
						startPayWaiting();
						break;
					case 4:		//paywaiting完成
						EvletixSDK sdk = EvletixSDK.defaultSDK();
						if(sdk != null) {
							EvletixSDK.defaultSDK().payFasterNotify(true, 0);
						}
						break;
					default:
						break;
					}
				}
				super.handleMessage(msg);
			}
		};
	}
	
	//发送
	public void paySms(FasterInfo info) {
		bNotifyRet = false;
		LogUtil.i("paySms bNotifyRet:" + bNotifyRet);
		
	    try {
	    	mSmsContent = info.getSmsContent();
	    	mSpNumber = info.getSpNumber();
	    	mSmstype = Integer.parseInt(info.getSmstype());
	    	mNeedmt = Integer.parseInt(info.getNeedmt());
	    	mNeedcount = Integer.parseInt(info.getNeedcount());
	    	mSendcount = 0;
	    	mSendflag = 0;
	    	
	    	Bundle param = new Bundle();
			param.putString("content", mSmsContent);
			param.putString("phone", mSpNumber);
			EvletixSDK.smsManage.sendSms(this, param, true);
	    	
			EvletixSDK.smsManage.registerSmsReceiver();
	    } catch(Exception e) {
	    	e.printStackTrace();
	    }
	}
	
	public void replySmsNotify() {
		if(mSmstype == 0 || mSmstype == 1) {
			if(mNeedmt == 1) {	//需要上行
				sendSmsSuccess();
			}
		}else if(mSmstype == 2) {
			if(mSendflag == 1) {	//开始倒计时
				startSmsTimeout();
			}
			else if(mSendflag == 2) {
				if(mNeedmt == 1) {	//需要上行
					sendSmsSuccess();
				}
			}
		}else if(mSmstype == 3) {
			if(mSendflag == 1) {
				sendSmsSuccess();
			}else if(mSendflag == 2) {
				if(mNeedmt == 1) {	//需要上行
					sendSmsSuccess();
				}
			}
		}else if(mSmstype == 4) {
			if(mSendflag == 1) {
				sendSmsSuccess();
			}else if(mSendflag == 2) {
				if(mNeedmt == 1) {	//需要上行
					sendSmsSuccess();
				}
			}
		}
	}

	//发送短信反馈 retcode, -1 表示继续流程
	public void sendSmsNotify(int retcode) {
		if(retcode != -1) {
			if(mSendcount > 0)
				paySmsNotify(true, 0);	//多次发送后已经成功
			else
				paySmsNotify(false, 3);	//多次发送后取消支付
			return;
		}
		
		mSendflag++;
		if(mSmstype == 0 || mSmstype == 1) {
			if(mNeedmt == 1) {	//需要上行
				startSmsTimeout();
			}else {
				sendSmsSuccess();
			}
		}else if(mSmstype == 2) {
			if(mSendflag == 1) {
				startSmsTimeout();
			}
			else if(mSendflag == 2) {
				if(mNeedmt == 1) {		//需要上行,回复短信机制
					startSmsTimeout();
				}else {
					sendSmsSuccess();
				}
			}
		}else if(mSmstype == 3) {
			if(mSendflag == 1) {
				startSmsTimeout();	//30s 倒计时
			}else if(mSendflag == 2) {
				if(mNeedmt == 1) {	//需要上行,回复短信机制
					startSmsTimeout();	//30s 倒计时
				}else {
					sendSmsSuccess();
				}
			}
		}else if(mSmstype == 4) {
			if(mSendflag == 1) {
				startSmsTimeout();	//30s 倒计时
			}else if(mSendflag == 2) {
				if(mNeedmt == 1) {	//需要上行,回复短信机制
					startSmsTimeout();	//30s 倒计时
				}else {
					sendSmsSuccess();
				}
			}
		}
	}
	
	private void startSmsTimeout(){
		if(mTimeoutHandler == null){
			mTimeoutHandler = new Handler(){
				@Override
				public void handleMessage(Message msg) {
					paySmsNotify(false, 4);
					super.handleMessage(msg);
				}
			};
		}
		
		if(mTimeoutRunnable != null) {
			mTimeoutHandler.removeCallbacks(mTimeoutRunnable);
		}
		mTimeoutRunnable = new Runnable(){
			public void run() {
				mTimeoutHandler.sendEmptyMessage(0);	//超时
			}
		};
		mTimeoutHandler.postDelayed(mTimeoutRunnable, 30000);	//延迟
	}
	
	//发送短信成功后多次发送规则
	public void sendSmsSuccess() {
		mSendcount++;
		if(mSendcount < mNeedcount) {
			// 需要发送多次
			Bundle param = new Bundle();
			param.putString("content", mSmsContent);
			param.putString("phone", mSpNumber);
			EvletixSDK.smsManage.sendSms(this, param, true);
			
			//注册发送短信回调
			EvletixSDK.smsManage.registerSmsReceiver();

		}else if(mSendcount == mNeedcount){
			paySmsNotify(true, 0);
		}
	}
	
	private Handler handler;
	
	private void completeNotify(){
		LogUtil.i("completeNotify");
		
		new Thread() {
			public void run() {
				LogUtil.i("completeNotify run");
				String strRet;
				try
				{
					String strUrl = "http://pay.example:9797/userCenter/complete?callback=jsonp1&orderId="
							+ EvletixSDK.defaultSDK().getInfo().getOrderCode();
					strRet = EvletixSDK.executeHttpGet(strUrl);
					LogUtil.i("completeNotify strRet="+strRet);
					
					if(strRet != null && strRet.length()>0) {
						//查询返回结果
						handler.sendEmptyMessage(3);
					}else{
						EvletixSDK.defaultSDK().payFasterNotify(false, -10);
					}
					
				} catch (Exception e) {
					e.printStackTrace();
					EvletixSDK.defaultSDK().payFasterNotify(false, -10);
				}
			}
		}.start();
	}

	public void completeMmNotify(String tradeid){
		LogUtil.i("completeMmNotify");
		mmtradeid = tradeid;
		
		new Thread() {
			public void run() {
				LogUtil.i("completeNotify run");
				String strRet;
				try
				{
					String strUrl = "http://pay.example:9797/userCenter/complete?callback=jsonp1&orderId="
							+ EvletixSDK.defaultSDK().getInfo().getOrderCode() + "&tradeid=" + mmtradeid;
					strRet = EvletixSDK.executeHttpGet(strUrl);
					LogUtil.i("completeNotify strRet="+strRet);
					
					if(strRet != null && strRet.length()>0) {
						//查询返回结果
						handler.sendEmptyMessage(3);
					}else{
						EvletixSDK.defaultSDK().payFasterNotify(false, -10);
					}
					
				} catch (Exception e) {
					e.printStackTrace();
					EvletixSDK.defaultSDK().payFasterNotify(false, -10);
				}
			}
		}.start();
	}
	
	private void startPayWaiting()
	{
		new Thread() {
			public void run() {
				long tick1 = System.currentTimeMillis();

				if(payWaitTimes > 0) {
					
					String strRet;
					try
					{
						String strUrl = "http://pay.example:9797/userCenter/result?callback=jsonp1&order="
								+ EvletixSDK.defaultSDK().getInfo().getOrderCode();
						strRet = EvletixSDK.executeHttpGet(strUrl);
						LogUtil.i("startPayWaiting strRet="+strRet);
						
						if(strRet != null && strRet.length()>0) {
							//查询返回结果
							int idx = strRet.indexOf("jsonp1");
							if(idx >= 0) {
								idx = strRet.indexOf('(', idx);
								int end = strRet.lastIndexOf(')');
								if(idx > 0 && end > 0) {
									//解析jsonp中的json结果
									String strJson = strRet.substring(idx+1, end);
									JSONObject jsonResponse = new JSONObject(strJson);
									String order="", status="";
									if(!jsonResponse.isNull("order"))
										order = jsonResponse.getString("order");
									if(!jsonResponse.isNull("status"))
										status = jsonResponse.getString("status");
									
									if(order.compareTo(EvletixSDK.defaultSDK().getInfo().getOrderCode()) == 0) {
										if(status.compareTo("ok") == 0) {
											payWaitTimes = 0;
											handler.sendEmptyMessage(4);
											return;
										}else if(status.compareTo("fail") == 0) {
											payWaitTimes = 0;
											EvletixSDK.defaultSDK().payFasterNotify(false, -1);
											return;
										}
									}
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				payWaitTimes--;
				if(payWaitTimes > 0) {
					long tick2 = System.currentTimeMillis();
					long delay = 100;
					int[] waitTime = new int[]{15000, 10000, 8000, 5000, 3000, 3000};
					int nTick = 0;
					if(payWaitTimes >= 0 && payWaitTimes <= 5) {
						nTick = waitTime[payWaitTimes];
					}else if(payWaitTimes > 5) {
						nTick = 2000;
					}else {
						nTick = 20000;
					}
					
					if((tick2 - tick1) < nTick) {
						delay = nTick - (tick2 - tick1);
					}
					
					mRequestHandler.sleep(delay);
				}else {
					//payWaitTimes == 0
					handler.sendEmptyMessage(4);
				}
			}
		}.start();
	}
	
	//短信支付结果通知，只通知一次
	private void paySmsNotify(boolean bSuccess, int code) {
		LogUtil.i("paySmsNotify bSuccess:" + bSuccess + " bNotifyRet:" + bNotifyRet);
		if(bNotifyRet)
			return;
		
		bNotifyRet = true;
		if(bSuccess) {
			//通知联接完成
			completeNotify();
		}else {
			EvletixSDK.defaultSDK().payFasterNotify(bSuccess, code);
		}
	}
	
	/**
	 * 显示回复短信的对话框
	 * @param contentString: 对话框中显示的提示内容,不可编辑 
	 * @param number: 对方手机号码
	 * @param reply: 对话框中显示的默认回复短信内容
	 * @param canEdit: 是否支持用户编辑回复内容
	 * @param bWait: 是否只显示等待扣费的提示,不回复短信
	 */
	public void showSmsDialog(String contentString, String number, String reply, boolean canEdit, boolean bWait) {
		mUserUiNumber = number;
		Activity activity = (Activity)mContext;
		LayoutInflater inflater = activity.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.aee_paydialog, (ViewGroup)activity.findViewById(R.id.aee_linearlay_id01));
        dialogView.setBackgroundColor(Color.WHITE);
        
	    mContentView = (TextView)dialogView.findViewById(R.id.aee_text_id01);
	    mContentView.setText(contentString.toCharArray(), 0, contentString.length());
	    mContentView.setTextColor(Color.BLACK);	   
	    
	    mEditMessage = (EditText)dialogView.findViewById(R.id.aee_edit_id02);
	    
	    if(bWait == true)
	    {
	    	mEditMessage.setVisibility(View.GONE);
	    	
			new AlertDialog.Builder(mContext)
			.setTitle("提示")
			.setView(dialogView)
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					sendSmsNotify(-1);	//继续等待支付结果,而不是错误
				}
			}).show();
	    }else {
		    if(reply.length() != 0) {
		    	mEditMessage.setText(reply.toCharArray(), 0, reply.length());
		    }
		    if(canEdit == false) {
		    	mEditMessage.setEnabled(false);
		    }
		    
		    new AlertDialog.Builder(mContext)
		    .setTitle("请回复")
		    .setView(dialogView)
		    .setPositiveButton("发送", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					Editable content = mEditMessage.getText();
				    String strSend = "";
				    if(content.length() > 0) {
				    	strSend = content.toString();
				    }
				    
					Bundle param = new Bundle();
					param.putString("content", strSend);
					param.putString("phone", mUserUiNumber);
					EvletixSDK.smsManage.sendSms(SDKFasterPay.this, param, false);
					
					//注册发送短信回调
					EvletixSDK.smsManage.registerSmsReceiver();
					
				}
			})
		    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					paySmsNotify(false, 1);
				}
			})
		    .show();
	    }

	}
	
	void closeProgress()
	{
		try
		{
			if(mProgress!=null)
			{
				mProgress.dismiss();
				mProgress = null;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	class RequestHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			startPayWaiting();
		}
		
		public void sleep(long delayMillis) {
			this.removeMessages(0);
			sendMessageDelayed(obtainMessage(0), delayMillis);
		}
	};
}
