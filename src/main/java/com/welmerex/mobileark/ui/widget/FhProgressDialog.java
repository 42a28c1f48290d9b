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

public class FhProgressDialog extends AlertDialog {
    private ProgressBar mProgress;
    private TextView progressinfo;
    
    /**
     * Only this constructor sets 0.95 window alpha. The int-theme one leaves the window as the
     * theme defines it.
     */
    public FhProgressDialog(Context context) {
        super(context,R.style.mobark_progress_dialog);
        Window window = getWindow(); // 得到对话框窗口
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.alpha = 0.95f; // 这行设置透明度
        window.setAttributes(wl);
    }
    
    public FhProgressDialog(Context context,int flag) {
        super(context,flag);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mobark_pg_progressbar);
        mProgress = (ProgressBar) findViewById(R.id.mobark_progress);
        mProgress.setIndeterminate(true);
        // Touches outside the dialog do not close it, but the back key still does.
        setCanceledOnTouchOutside(false);
        progressinfo = (TextView)findViewById(R.id.mobark_progress_tinfo);
        setCancelable(true); 
    }
    
    /**
     * progressinfo is assigned in onCreate, which the first show() runs, so the dialog is shown
     * before the text is set. Null or empty info hides the text and leaves only the spinner.
     */
    public void show(String info){
        show();
        if(info != null && info.length()>0){
            progressinfo.setVisibility(View.VISIBLE);
            progressinfo.setText(info);
        }else{
            progressinfo.setVisibility(View.GONE);
        }
    }
}
