/*
 * Drives one payment through the purchase SDK: doPay initialises the SDK when needed, the init
 * reply comes back through IAPHandler to initResult, which then places the order, and that order's
 * reply arrives at payResult. The init state and the sign it was done with are static, so every
 * instance shares them, and a changed sign forces a fresh init. Outcomes go to the SDK's
 * payMmNotify, with a toast on failure.
 */
package com.evletix.sdk.mm;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.evletix.sdk.FasterInfo;
import com.evletix.sdk.EvletixSDK;

import mm.purchasesdk.Purchase;

import org.json.JSONException;
import org.json.JSONObject;

public class MmCharge {
    private FasterInfo mFasterInfo ;
    private Context mContext;
    private Purchase purchase;
    private static final int INIT_STATUS_UNINIT = 0;
    private static final int INIT_STATUS_DOINIT = 1;
    private static final int INIT_STATUS_INIT = 2;
    /**
     * UNINIT before any init, DOINIT while the init reply is awaited, INIT once the SDK accepted
     * the app info.
     */
    private static int mInit = INIT_STATUS_UNINIT;
    private static String mSign = "";
    /**
     * Bound to the looper of the thread that creates this MmCharge; message 0 makes pay run in a
     * later dispatch, after initResult has returned.
     */
    private Handler handler = new Handler(){
        @Override
        public void dispatchMessage(Message msg)
        {
            super.dispatchMessage(msg);
            if (msg.what == 0){
                pay();
            }
        }
    };
    
    public MmCharge(Context ctx,FasterInfo info){
        mContext = ctx;
        mFasterInfo = info;
        purchase = Purchase.getInstance();
    }
    
    public void doPay(){
        
        // Example: the stored sign is empty before any successful init, so the first call with a
        // non-empty sign takes the init path.
        if (mSign.compareTo(mFasterInfo.getMmsign()) != 0) {
            //资料变动，需要重新初始化
            mInit = INIT_STATUS_UNINIT;
            //复位sign
            mSign = "";
        } 
        
        if (mInit == INIT_STATUS_UNINIT) {
            mInit = INIT_STATUS_DOINIT;
            init();
        } else if (mInit != INIT_STATUS_DOINIT){
            pay();
        }
    }
    
    private void init(){
        IAPHandler iapHandler = new IAPHandler(this);
        IAPListener listener = new IAPListener(mContext, iapHandler);
     
        try
        {
            // Each SDK call has its own try, so a failing setAppInfo still lets init be attempted.
            purchase.setAppInfo(mFasterInfo.getMmid(), mFasterInfo.getMmkey());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
        try
        {
            purchase.init(mContext, listener);

        }
        catch (Exception e1)
        {
            e1.printStackTrace();
        }
        
        
    }
    
    private void pay(){
        IAPHandler iapHandler = new IAPHandler(this);
        IAPListener listener = new IAPListener(mContext, iapHandler);
        // getMmcount must be a decimal integer, otherwise parseInt throws NumberFormatException
        // out of pay.
        purchase.order(mContext, mFasterInfo.getMmcode(), Integer.parseInt(mFasterInfo.getMmcount()), mFasterInfo.getMmexdata(), listener);

    }
    
    public void initResult(boolean bSuccess, String message){
        if (!bSuccess) {
            mInit = INIT_STATUS_UNINIT;
            Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
            EvletixSDK.defaultSDK().payMmNotify(false, null);
        } else {
            mInit = INIT_STATUS_INIT;
            // Recording the sign here is what lets later doPay calls skip init and order at once.
            mSign = mFasterInfo.getMmsign();
            handler.sendEmptyMessage(0);
        }
    }
    
    public void payResult(boolean bSuccess, JSONObject payInfo){
        if (!bSuccess) {
            try
            {
                String msg;
                // Falls back to a fixed message when the listener left no result text.
                if (!payInfo.isNull("result")) {
                    msg = payInfo.getString("result");
                } else {
                    msg = "支付失败,请稍后重试!";
                }
                
                Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        EvletixSDK.defaultSDK().payMmNotify(bSuccess, payInfo);
    }
}
