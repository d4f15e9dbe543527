/*
 * Forwards result messages, on the main thread, to the notify handler of its MMCharge. It keeps
 * arg1 and obj for INIT_FINISH, adds the data Bundle for BILL_FINISH, and sends only the what code
 * for any other type.
 */
package com.zm.charge.mm;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

public class IAPHandler extends Handler {
	public static final int INIT_FINISH = 10000;
	public static final int BILL_FINISH = 10001;
	public static final int QUERY_FINISH = 10002;
	public static final int UNSUB_FINISH = 10003;
	
	private Context mCtx = null;
	private MMCharge mMMCharge = null;
	
	public IAPHandler(Context ctx, MMCharge mmCharge) {
		// Because the handler is bound to the main looper, handleMessage and everything it
		// forwards run on the UI thread.
		super(ctx.getMainLooper());
		mCtx = ctx;
		mMMCharge = mmCharge;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);

		if (mMMCharge != null) {
			// A new Message is filled because the incoming one is recycled once dispatch ends and
			// cannot be resent.
			Message postmsg = Message.obtain();
			switch (msg.what) {
				case INIT_FINISH:
					postmsg.arg1 = msg.arg1;
					postmsg.obj = msg.obj;
					break;
					
				case BILL_FINISH:
					postmsg.arg1 = msg.arg1;
					postmsg.setData(msg.getData());					
					postmsg.obj = msg.obj;
					break;
					
				case QUERY_FINISH:
					break;
				
				case UNSUB_FINISH:
					break;
				default:
					break;
			}
			postmsg.what = msg.what;
			Handler handler = mMMCharge.GetNotifyHandler();
			if (handler != null)
			{
				handler.sendMessage(postmsg);
			}
		}
	}
}
