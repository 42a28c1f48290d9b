/*
 * Lets the user edit a group's name. The current name arrives as the "imgroupname" extra and is
 * preloaded into the field. The third toolbar button closes the screen and returns the new name
 * only when it differs from the original.
 */
package com.welmerex.mobileark.ui.activity.im;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.welmerex.mobileark.ui.activity.BaseActivity;
import com.welmerex.util.Utils;
import com.gzcentaline.mobileark.R;

public class IMGroupInfoSetNameActivity extends BaseActivity{
	/**
	 * SETIMGROUPNAME is public, so it is available to callers as a request code.
	 */
	public final static int SETIMGROUPNAME = 1112;
	
	private String titleinfo = "";
	private EditText mobileark_imgroupnameset;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		showLeftBtnLayout();
		initData();
		initCallback();
		setTitle(Utils.getString(R.string.im_groupinfo_groupname));
		 
	}
	
	
	private void initCallback() { 
		mobark_img_third.setVisibility(View.VISIBLE);
		mobark_img_third.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				String newtitleinfo = mobileark_imgroupnameset.getText().toString();
				Intent intent=new Intent();  
				// An unchanged name finishes without setResult, so the caller gets Android's
				// default cancelled result and no extra.
				if(!titleinfo.equals(newtitleinfo)){
					
					intent.putExtra("imgroupnewname", newtitleinfo);
					// 名称有修改时才返回新名称
		            IMGroupInfoSetNameActivity.this.setResult(RESULT_OK,intent);  
				}
				
				IMGroupInfoSetNameActivity.this.finish();
			}
		});
	}


	private void initData() {
		// The "imgroupname" extra must be present, since its length is read two lines below.
		titleinfo = getIntent().getStringExtra("imgroupname"); 
		mobileark_imgroupnameset.setText(titleinfo);
		// The cursor is placed after the last character, e.g. at 5 for "Sales".
		mobileark_imgroupnameset.setSelection(titleinfo.length());
	}


	@Override
	public void initHandler(Message msg) {
		
	}

	@Override
	public void initButtonCallBack() {
		super.initButtonCallBack();
	}
	
	@Override
	public void initLayout() {
		setContentView(R.layout.mobark_activity_imgroupinfo_setname);
		// The field is looked up here so that initData, which runs later in onCreate, can fill it.
		mobileark_imgroupnameset = (EditText) findViewById(R.id.mobileark_imgroupnameset);
	}
}
