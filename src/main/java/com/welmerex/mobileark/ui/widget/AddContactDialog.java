/*
 * Shows an indeterminate progress dialog with an optional message line, loaded from
 * add_contact_dialog by both constructors. The one-argument constructor also applies the dialog
 * style and a window alpha of 0.95. show(String) shows the message when it is non-empty and hides
 * it otherwise, then opens the dialog.
 */
package com.welmerex.mobileark.ui.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gzcentaline.mobileark.R;

public class AddContactDialog extends AlertDialog {
	
	private ProgressBar mProgress;
	private TextView progressinfo;

	/**
	 * The layout and views are set in the constructor; the onCreate below adds nothing.
	 */
	public AddContactDialog(Context context) {	    
		super(context, R.style.mobark_progress_dialog);
		WindowManager.LayoutParams lp;
        Window window = getWindow();
        lp = window.getAttributes();
        /**
         * 这里的alpha取值范围在0-1之间
         * 0表示完全透明   1表示完全不透明 
         */
        lp.alpha = 0.95f;
        window.setAttributes(lp);
        setContentView(R.layout.add_contact_dialog);
        mProgress=(ProgressBar) findViewById(R.id.exmobi_progress);
        mProgress.setIndeterminate(true);
        // A touch outside does not close the dialog, but setCancelable(true) still lets it be
        // cancelled.
        setCanceledOnTouchOutside(false);
        progressinfo=(TextView) findViewById(R.id.exmobi_progress_tinfo);
        setCancelable(true);
	}	
	
	/**
	 * Uses the caller's theme and keeps the window alpha unchanged.
	 */
	public AddContactDialog(Context context, int theme) {	    
        super(context, theme);
        setContentView(R.layout.add_contact_dialog);
        mProgress=(ProgressBar) findViewById(R.id.exmobi_progress);
        mProgress.setIndeterminate(true);
        setCanceledOnTouchOutside(false);
        progressinfo=(TextView) findViewById(R.id.exmobi_progress_tinfo);
        setCancelable(true);
    }
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	
    }
    
    public void show(String info){
    	// A null or empty message hides the text line, so only the spinner shows.
    	if(info!= null && info.length()>0){
    		progressinfo.setVisibility(View.VISIBLE);
    		progressinfo.setText(info);
    	}else{
    		progressinfo.setVisibility(View.GONE);
    	}
    	show();
    }
}
