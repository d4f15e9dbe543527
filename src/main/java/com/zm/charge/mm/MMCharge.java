/*
 * Queues purchase tasks and feeds them one at a time to Purchase.order. AddPayTask queues a task,
 * requests SDK init once and starts this thread. The run loop dispatches the head task through the
 * main-thread handler once init has succeeded and no payment is in flight. A payment ends either
 * in onPayFinishResp, called by IAPListener, or when a 120-second timer fires; both paths clear
 * the current task and mark the queue idle. mMutex guards the queue, the current task and the idle
 * flag across this thread, the timer thread and the callbacks.
 */
package com.zm.charge.mm;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.zm.aee.AEEJNIBridge;
import com.zm.charge.ExtendCharge;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import mm.purchasesdk.Purchase;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class MMCharge extends Thread
{	
	/**
	 * Init states are -1 (not started), 0 (in progress) and 100 (succeeded); OnInitResp also
	 * compares the SDK init code against 100.
	 */
	private final int MMSDK_SDK_STATUS_INIT_SUCC = 100;
	private final int MMSDK_SDK_STATUS_INIT_ING = 0;
	private final int MMSDK_SDK_STATUS_NO_INIT = -1;
	private ArrayList<MMPayTask> mPayList = null;
	private final String mMMChargeReportUrl = "http://pay-report.example:8989/order/sdkcb";
	private int mInitStatus = MMSDK_SDK_STATUS_NO_INIT;
	private boolean mStarted = false;
	/**
	 * False from the moment a task is dispatched until its response or its timeout arrives; run()
	 * dispatches only while this is true.
	 */
	private boolean mPayIdle = true;
	private IAPListener mListener = null;
	private Context mCtx = null;
	private IAPHandler mIAPHandler = null;
	private Purchase mPurchase = null;
	private String mAppid = "YOUR_MM_APP_ID";
	private String mAppKey = "YOUR_MM_APP_KEY";
	private Handler mHandler = null;
	private MMPayTask mCurPayTask = null;
	/**
	 * Holds the task whose timer fired, so a success that arrives after the timeout can still be
	 * reported with its uid and extra data.
	 */
	private MMPayTask mTimeoutTask = null;
	private Object mMutex = new Object();
	private Object mDialogMutex = new Object();
	private ProgressDialog mProgressDialog;
	
	/**
	 * Private what codes for mHandler, kept distinct from the IAPHandler codes that the same
	 * handler also receives.
	 */
	private final int MMSDK_MSG_DO_INIT = 90000;
	private final int MMSDK_MSG_DO_PAY = 90001;
	private final int REPORT_SUCC_2SERVER = 90002;
	
	private ExtendCharge.ExtendChargeHandler mAEEHandler = null;
	private Timer mTimerOut = null;
	private String mDialogTip = null;
	private String mToastTip = "";
	
	public class MMPayTask
	{
		private String mExtraData = "";
		private String mPaycode = "";
		private int mPayCount = 1;
		private int mMoney = 0;
		private int mUid = 0;
		public MMPayTask(int money, int count, String paycode,
				String extraData) {
			mPaycode = paycode;
			mExtraData = extraData;
			mMoney = money;
			// A count below 1 keeps the default of 1, so a count of 0 or -3 orders one item.
			if (count >= 1)
			{
				mPayCount = count;
			}
		}

		public String GetExtraData()
		{
			return mExtraData;
		}
		
		public String GetPaycode()
		{
			return mPaycode;
		}
		
		public int GetMoney()
		{
			return mMoney;
		}
		
		public int GetCount()
		{
			return mPayCount;
		}

		public void SetCount(int count)
		{
			mPayCount = count;
		}
		
		public void SetUID(int uid)
		{
			mUid = uid;
		}
		
		public int GetUID()
		{
			return mUid;
		}
	}
	
	public MMCharge(Context ctx, String strAPPID, String strAPPKEY)
	{
		Log.i("aee", "MMCharge "+strAPPID);	
		if(strAPPID != null && strAPPID.length()>0)
		{
			mAppid = strAPPID;
		}

		if(strAPPKEY!=null && strAPPKEY.length()>0)
		{
			mAppKey = strAPPKEY;
		}
		mCtx = ctx;
		mPayList = new ArrayList<MMPayTask>();

		// Runs on the main looper and handles the INIT_FINISH messages forwarded by IAPHandler,
		// the init and pay requests from AddPayTask and run(), and queued reports.
		mHandler = new Handler(ctx.getMainLooper())
		{
			@Override
			public void handleMessage(Message msg)
			{
				Log.i("aee", "MMCharge msg handler:"+msg.what);
				if(msg.what == IAPHandler.INIT_FINISH)
				{
					OnInitResp(msg);
				}
				else if(msg.what == MMSDK_MSG_DO_INIT)
				{
					Init();
				}
				else if(msg.what == MMSDK_MSG_DO_PAY)
				{
					// Pays mCurPayTask as set by run(). If a timeout or a response has cleared it
					// in the meantime, doPay receives null and does nothing.
					doPay(mCurPayTask);
				} else if (msg.what == REPORT_SUCC_2SERVER) {
					String strContent = (String) msg.obj;
					if (strContent != null && strContent.length() > 0) {
						ReportSucc2ZmServer(strContent);
					}
				}
			}
		};
	}
	
	/**
	 * Returns 0 to the ExtendCharge handler on succcode 1, after posting a report, and -1
	 * otherwise. In both cases it frees the queue, shows obj as a toast and resumes the native
	 * side that doPay paused.
	 */
	public void onPayFinishResp(Message msg)
	{
		if(msg != null){
			String strContent = "";
			int ret = -1;
			Bundle data = msg.getData();
			if(data != null && data.getInt("succcode") == 1)
			{
				Log.i("aee", "charge resp: " + data + "succcode:"+data.getInt("succcode"));
				// The report is built before OnPayResp clears mCurPayTask, so it can still read
				// the current task's uid and extra data.
				strContent = MakeReportContent(data);
				if(strContent != null && strContent.length()>0) {
					ReportSucc2ZmServer(strContent);
				}
				ret = 0;
			} 
			OnPayResp(msg.obj);
			MMUtil.ShowToast(mCtx, (String)msg.obj);
			AEEJNIBridge.onResume();
			
			String strMsg = (String) msg.obj;
			if(mAEEHandler != null) {
				mAEEHandler.result(ret, strMsg);
			}
		}
	}
	
	public void SetContext(Context ctx)
	{
		mCtx = ctx;
	}
	
	public String GetCurAppID()
	{
		return mAppid;
	}
	
	public Handler GetNotifyHandler()
	{
		return mHandler;
	}
	
	public void StopPayTask()
	{
		mStarted = false;
	}
	
	public void SetAEEChargeHandler(ExtendCharge.ExtendChargeHandler handler) {
		mAEEHandler = handler;
	}	
	
	/**
	 * Pushes new app info into an existing Purchase instance. Before Init has run, it only stores
	 * the values, and Init applies them later.
	 */
	public void CheckAppInfo(String strAPPID, String strAPPKEY)
	{	
		if(strAPPID != mAppid || strAPPKEY != mAppKey)
		{
			mAppid = strAPPID;
			mAppKey = strAPPKEY;
			if(mPurchase!= null){
				try {
					mPurchase.setAppInfo(mAppid, mAppKey);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Runs on the main thread in response to the DO_INIT message. The handler and listener are
	 * created once and reused on later retries. The result comes back asynchronously through
	 * onInitFinish, and the dialog shown here stays up until OnInitResp dismisses it.
	 */
	private void Init()
	{
		if(mIAPHandler == null)
		{
			mIAPHandler = new IAPHandler(mCtx, this);
		}
		
		if (mListener == null) {			
			mListener = new IAPListener(mCtx, mIAPHandler);
			mListener.setMMCharge(this);
		}
				
		mPurchase = Purchase.getInstance();
		if(mPurchase != null){
			try {
				mPurchase.setAppInfo(mAppid, mAppKey);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}

		if(mPurchase != null)
		{
			try {				
				mPurchase.init(mCtx, mListener);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		showProgressDialog();
	}
	
	private boolean IsPayIdle()
	{
		return mPayIdle;
	}
	
	private void SetPayIdle(boolean bIdle)
	{
		mPayIdle = bIdle;
	}
		

	public void SetInitStatus(int state) {
		mInitStatus = state;		
	}
	
	private void OnPayResp(Object obj)
	{
		synchronized (mMutex) {
			if(mPayList.size() > 0)
			{
				// The head is removed only if it is still the task being paid. After a timeout,
				// mCurPayTask is null, so a newer head is kept.
				if(mPayList.get(0) == mCurPayTask)
				{				
					mPayList.remove(0);
				}
			}
			
			CancelTimerOut();
			
			dismissProgressDialog();
			
			mCurPayTask = null;
			SetPayIdle(true);		
			
			Log.i("aee", "OnPayResp obj:"+obj);
		}
		
	} 
	
	private void OnInitResp(Message msg)
	{
		Log.i("aee", "OnInitResp arg1:"+msg.arg1+"obj:"+msg.obj);
		if(msg != null)
		{
			// Any code other than 100 counts as a failure. A failure after an earlier success
			// keeps the success state; otherwise the state returns to -1, so the next AddPayTask
			// posts init again.
			if(msg.arg1 != MMSDK_SDK_STATUS_INIT_SUCC)
			{
				showToast((String)msg.obj);
				if(mInitStatus != MMSDK_SDK_STATUS_INIT_SUCC ){
					mInitStatus = MMSDK_SDK_STATUS_NO_INIT;
				}
				if(mAEEHandler != null) {
					mAEEHandler.result(-1, "init failed");
				}
			}
			else
			{
				SetInitStatus(msg.arg1);
			}
			
		}
		dismissProgressDialog();
	}
	
	
	/**
	 * Replaces any running timer with a new one. After 120000 ms (two minutes) it abandons the
	 * current payment: it drops the task from the head of the queue, keeps it as mTimeoutTask and
	 * marks the queue idle, so run() can dispatch the next task.
	 */
	private void SetTimeout()
	{
		if(mTimerOut != null)
		{
			mTimerOut.cancel();
			mTimerOut = null;
		}
		
		mTimerOut = new Timer();
		if(mTimerOut != null)
		{
			TimerTask task = new TimerTask()
			{
				@Override
				public void run()
				{
					synchronized (mMutex) {
						if(mPayList.size() > 0)
						{
							if( mPayList.get(0) == mCurPayTask)
							{				
								mPayList.remove(0);
							}
						} 
						Log.i("aee", "mm pay timeout");
						dismissProgressDialog();
						
						mTimeoutTask = mCurPayTask;
						mCurPayTask = null;
						dismissProgressDialog();
						SetPayIdle(true);									
					}				
				}
			};
			mTimerOut.schedule(task, 120000);
		}
	}
	
	private void CancelTimerOut()
	{
		if(mTimerOut != null)
		{
			mTimerOut.cancel();
			mTimerOut = null;
		}
	}
	
	@Override
	public void run() {	
		// Loops until StopPayTask clears mStarted. The 100 ms sleep sets how quickly a newly
		// queued task is picked up.
		while (mStarted) {
			synchronized (mMutex) {
				// All three conditions must hold: tasks are waiting, init has succeeded and no
				// payment is in flight. Tasks queued while init is still running wait here.
				if (mPayList.size() > 0 && mInitStatus == MMSDK_SDK_STATUS_INIT_SUCC
						&& IsPayIdle()) {
					MMPayTask payTask = mPayList.get(0);
					mCurPayTask = payTask;
					if (mCurPayTask != null) {
						Message msg = Message.obtain();
						msg.what = MMSDK_MSG_DO_PAY;
						mHandler.sendMessage(msg);
						// The task is marked busy under the lock before the pay message is
						// handled, so the next poll cannot dispatch the same head a second time.
						SetPayIdle(false);
					}
				}
			}

			try {
				sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		CancelTimerOut();
	}
	

	private void doPay(MMPayTask task)
	{
		if (mPurchase != null && task != null) {

			SetPayIdle(false);
			
			try {
				if(mListener != null && mListener.getMMCharge() == null ){
					mListener.setMMCharge(this);
				}
				// Pauses the native side before the SDK's payment UI appears; onPayFinishResp
				// resumes it.
				AEEJNIBridge.onPause();
				Log.i("aee", "dopaying money:"+task.GetMoney() + "  paycount:"+task.GetCount() + "  paycode:"+task.GetPaycode() + " extra:"+task.GetExtraData());
				mPurchase.order(mCtx, task.GetPaycode(), task.GetCount(),
						task.GetExtraData(), mListener);
				// The timer is armed only after order returns normally.
				SetTimeout();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Scans the whole queue in order, and paycode takes no part in the match. For example, a
	 * queued task with money 600 and extra "u1-itemA" makes a new request with money 600 and extra
	 * "itemA" a duplicate. An empty extra matches every task with the same money.
	 */
	private boolean PayTaskIsExist(int money, String paycode, String extradata)
	{
		boolean bIsExist = false;
		for(int i=0; i<mPayList.size(); i++)
		{
			MMPayTask request = mPayList.get(i);
			// same amount with the extra data already contained counts as a duplicate
			if(request != null && request.GetMoney() == money && request.GetExtraData().contains(extradata))
			{
				bIsExist = true;
				break;
			}
		}
		return bIsExist;
	}
	
	/**
	 * Returns the new task, or null when it is a duplicate, in which case nothing is queued. The
	 * uid reported on success is read from this task. Init is requested only from state -1, so
	 * repeated calls during init post a single init message.
	 */
	public MMPayTask AddPayTask(int money, int count, String paycode,
			String extradata) {
		MMPayTask payTask = null;
		if( !PayTaskIsExist(money, paycode, extradata)){
			payTask = new MMPayTask(money, count, paycode, extradata);
			mPayList.add(payTask);
		}else{
			Log.i("aee","same paytask money:"+money+"  paycode:"+paycode + " extra:"+extradata);
		}
		if(mInitStatus == MMSDK_SDK_STATUS_NO_INIT)
        {
            mInitStatus = MMSDK_SDK_STATUS_INIT_ING;
        	Message msg = Message.obtain();
			msg.what = MMSDK_MSG_DO_INIT;
			if (mHandler != null)
			{
				mHandler.sendMessage(msg);
			}
        }
		
		// start() is reached only while mStarted is false.
		if(!mStarted)
		{
			mStarted = true;
			start();
		}

		return payTask;
	}
	
	/**
	 * Builds a form-style body from the current task, or from the timed-out task if there is none.
	 * For example, uid 7 and ext "abc" give "type=MMarket&uid=7&ext=abc&orderid=…&ordertype=…".
	 * With no task at all, only "type=MMarket&" is returned, which is still non-empty and so still
	 * gets posted.
	 */
	private String MakeReportContent(Bundle data){
		String strOrderid = "";
		String strLeftday = "";
		String strPaycode = "";
		String strTradeid = "";
        String strOrdertype = "";
        MMPayTask curTask = mCurPayTask;

        if(curTask == null)
        	{curTask = mTimeoutTask;}
        
        if(data != null){
        	strOrderid = data.getString("orderid");
        	strLeftday = data.getString("leftday");
        	strPaycode = data.getString("paycode");
        	strTradeid = data.getString("tradeid");
        	strOrdertype = data.getString("ordertype");
        }
        
        String strContent = "type=MMarket&";
        if(curTask != null){
        	strContent += "uid=" + curTask.GetUID() + "&";
        	strContent += "ext=" + curTask.GetExtraData() + "&";
        	strContent += "orderid=" + strOrderid + "&";        	
        	strContent += "leftday=" + strLeftday + "&";        	        	
        	strContent += "paycode=" + strPaycode + "&";        	 
        	strContent += "tradeid=" + strTradeid + "&";        	 
        	strContent += "ordertype=" + strOrdertype;       	        	        	        
        }
        
        return strContent;
	}
	
	/**
	 * Posts param as a UTF-8 body to the fixed report address. The response body is read only on
	 * status 200, and only for logging. Any exception is printed and swallowed, so a failed report
	 * leaves the payment result unchanged.
	 */
	private void ReportSucc2ZmServer(String param)		
	{	
        try
        {
        	String result = "";
	
	    	HttpClient httpClient = new DefaultHttpClient();  
	    	//发送post请求  
	    	HttpPost post = new HttpPost(mMMChargeReportUrl);  
	    	  
	    	post.setEntity(new StringEntity(param, "UTF-8"));  
	    	  
	    	HttpResponse httpResponse = httpClient.execute(post);  
		    //获取返回值
	    	int code = httpResponse.getStatusLine().getStatusCode();
	    	if(code == 200)
	    	{  
	    		result = EntityUtils.toString(httpResponse.getEntity());
	    	} 
	    	Log.i("aee", "ReportSucc2ZmServer send"+param+"\ncode:" + code + "\nresult:" + result);
        }catch (Exception e){
        	e.printStackTrace();
        }
	}
	
    /**
     * Each dialog method posts its work to the main looper, so it can be called from the timer
     * thread. mDialogMutex serialises access to mProgressDialog, and a dialog that already exists
     * is reused rather than stacked.
     */
    private void showProgressDialog() {
		Handler wait_handle = new Handler(mCtx.getMainLooper());
		Runnable wait_runnable = new Runnable() {
			public void run() {
				synchronized(mDialogMutex)
				{
					if (null == mProgressDialog) {
						mProgressDialog = new ProgressDialog(mCtx);
						mProgressDialog.setIndeterminate(true);
						mProgressDialog.setMessage("支付初始化");
						mProgressDialog.setCancelable(false);
					}

					if ( !mProgressDialog.isShowing() ) {
						mProgressDialog.show();
					}
				}
			}
		};
		wait_handle.post(wait_runnable);
	}
	
	private void updateProgressDialog(String tip) {
		// mDialogTip is read when the runnable runs, so the latest tip wins; a dialog that already
		// exists keeps its old message.
		mDialogTip = tip;
		Handler wait_handle = new Handler(mCtx.getMainLooper());
		Runnable wait_runnable = new Runnable() {
			public void run() {
				synchronized(mDialogMutex)
				{
					if (null == mProgressDialog) {
						mProgressDialog = new ProgressDialog(mCtx);
						mProgressDialog.setIndeterminate(true);
						mProgressDialog.setMessage(mDialogTip);
						mProgressDialog.setCancelable(false);
					}

					if ( !mProgressDialog.isShowing() ) {
						mProgressDialog.show();
					}
				}
			}
		};
		wait_handle.post(wait_runnable);
	}

	public void dismissProgressDialog() {
		Handler dismissHandler = new Handler(mCtx.getMainLooper());
		Runnable dismissRunnable = new Runnable() {
			public void run() {
				synchronized(mDialogMutex)
				{
					if ( null != mProgressDialog ) {
						mProgressDialog.dismiss();
					}
					
					// Cleared so that the next show creates a new dialog.
					mProgressDialog = null;
				}
			}
		};
		dismissHandler.post(dismissRunnable);
	}	
	
	public void showToast(String tip) {
		// As with the dialog tip, the field is read only when the toast runs, so two quick calls
		// may both show the later tip.
		mToastTip = tip;
		Handler toastHandler = new Handler(mCtx.getMainLooper());
		Runnable toastRunnable = new Runnable() {
			public void run() {
				Toast.makeText(mCtx, mToastTip, Toast.LENGTH_LONG).show();
			}
		};
		toastHandler.post(toastRunnable);
	}
}
