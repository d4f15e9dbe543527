/*
 * Progress dialog with a custom layout. The static `show` stores the title and message, shows the
 * dialog, then makes it non-cancelable. `onCreate` runs during `show`, inflates `dialog_progress`
 * and applies the stored message; the title is only logged. `updateProgressPercent` then changes
 * the message and the bar.
 */
package com.zm.pplqc;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class CustomProgressDialog extends ProgressDialog {
    private String mStrTitle ="";
    private String mStrMsg = "";
    private TextView mTextView = null;
    private ProgressBar mProgressBar = null;

    public CustomProgressDialog(Context context) {
        super(context);
    }

    public CustomProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_progress);
        mTextView = (TextView)findViewById(R.id.dlgMsgTextView);
        Log.i("aee", "onCreate  title:"+mStrTitle +" msg:"+mStrMsg+" mWaitMsgView:"+mTextView);
        if(mStrMsg!=null&&mStrMsg.length()>0&&mTextView!=null)
            mTextView.setText(mStrMsg);
        // With an empty or null message, the layout background is removed so only the bar remains.
        if(TextUtils.isEmpty(mStrMsg))
        {
        	Log.i("aee","CustomProgressDialog no title:");
        	LinearLayout layout = (LinearLayout)findViewById(R.id.LinearLayout01);        	
            if(layout!=null)
            	layout.setBackgroundDrawable(null);
            if(mStrMsg!=null)
            	mTextView.setText(mStrMsg);            
        }
        mProgressBar = (ProgressBar)findViewById(R.id.progressBar); 
        if(mProgressBar!=null)
        {
        	// A max of 100 lets a percent go straight to `setProgress`.
        	mProgressBar.setMax(100);
        }
    }


    private void setText(String title, String msg)
    {        
    	mStrTitle = title;
    	mStrMsg = msg;
    }
    
    public void updateProgressPercent(int percent,String msg)
    {
    	// A null or empty message keeps the current text.
    	if(mTextView!=null&&msg!=null&&!TextUtils.isEmpty(msg))
    	{
    		mTextView.setText(msg);
    	}
    	
    	// Percents outside 0 to 100, such as -1 or 120, leave the bar unchanged.
    	if(mProgressBar!=null&&percent>=0&&percent<=100)
    	{    		
    		Log.i("aee","updateProgressPercent: "+percent);    		
    		mProgressBar.setProgress(percent);  
    	}
    }

    @SuppressWarnings("deprecation")
	public static CustomProgressDialog show(Context ctx, String title,String msg) {
        CustomProgressDialog d = new CustomProgressDialog(ctx, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        // Must come before `show`, because `onCreate` reads these fields while the dialog is first
        // shown.
        d.setText(title, msg);
        d.show();
        // Back key and outside taps cannot close the dialog, so the caller must dismiss it.
        d.setCancelable(false);
      
        return d;
    }
}
