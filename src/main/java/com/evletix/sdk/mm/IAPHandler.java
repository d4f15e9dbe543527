/*
 * Receives the purchase listener's result messages on the handler's thread and turns each status
 * code into a success flag for MmCharge. Init replies carry a String in obj and billing replies a
 * JSONObject, which the casts below depend on; query and unsubscribe messages are accepted but do
 * nothing.
 */
package com.evletix.sdk.mm;

import android.os.Handler;
import android.os.Message;

import org.json.JSONObject;

public class IAPHandler extends Handler {
    public static final int INIT_FINISH = 10000;
    public static final int BILL_FINISH = 10001;
    public static final int QUERY_FINISH = 10002;
    public static final int UNSUB_FINISH = 10003;
    private MmCharge mMmCharge;
    
    public IAPHandler(MmCharge mmCharge){
         super();
         mMmCharge = mmCharge;
     }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        
        switch (msg.what) {
        case INIT_FINISH:
            // 100: init succeeded
            if (msg.arg1 == 100) {
                mMmCharge.initResult(true, (String)msg.obj);
            } else {
                mMmCharge.initResult(false, (String)msg.obj);
            }
            break;
        case BILL_FINISH:
            // 102 / 104: order succeeded
            if (msg.arg1 == 102 || msg.arg1 == 104) {
            	mMmCharge.payResult(true, (JSONObject)msg.obj);
            } else {
            	mMmCharge.payResult(false, (JSONObject)msg.obj);
            }
            break;
        case QUERY_FINISH:

            break;
        case UNSUB_FINISH:
            break;
        default:
            break;
        }
    }   
}
