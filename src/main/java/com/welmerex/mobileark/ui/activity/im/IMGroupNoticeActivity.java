/*
 * Shows a group's notice in an ImGroupNoticeFragment inside this activity. The fragment is built
 * from the "groupNotice" and "isowner" extras. Only owners get the save button. Saving returns the
 * edited text with RESULT_OK when it changed and is 150 characters or fewer. An unchanged notice
 * just closes the screen.
 */
package com.welmerex.mobileark.ui.activity.im;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.welmerex.mobileark.ui.activity.BaseFragmentActivity;
import com.welmerex.mobileark.ui.fragment.ImGroupNoticeFragment;
import com.welmerex.util.Utils;
import com.gzcentaline.mobileark.R;

public class IMGroupNoticeActivity extends BaseFragmentActivity {
	/**
	 * REFRESH_GROUP_NOTICE is public, so it is available to callers as a request code.
	 */
	public final static int REFRESH_GROUP_NOTICE =1113;
	private ImGroupNoticeFragment imGroupNoticeFragment;
	
	private String groupNotice = "";
    private boolean isowner = false;
	@Override
	public void initHandler(Message msg) {

	}
	
	@Override
	public void initLayout() {

		setContentView(R.layout.mobark_im_group_notice_activity);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		showLeftBtnLayout();
		setTitle(Utils.getString(R.string.im_group_info_declared));
		
		// The "groupNotice" extra must be present, since the save handler calls equals on it.
		groupNotice = getIntent().getStringExtra("groupNotice");
		isowner = getIntent().getBooleanExtra("isowner", false);
		FragmentManager fragmentManager  = this.getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		imGroupNoticeFragment = ImGroupNoticeFragment.actionStart(isowner,groupNotice);
		
		fragmentTransaction.add(R.id.center_frame, imGroupNoticeFragment);
		
		fragmentTransaction.commit();
		imGroupNoticeFragment.hideStatusBar();
		initEvent();
	}

	
	@Override
	public void findAllButton() {
		super.findAllButton();
	
		showLeftBtnLayout();
		// The save button appears only when "isowner" is true; the listener set in initEvent is
		// attached regardless.
		if (getIntent().getBooleanExtra("isowner", false)) {
			showThirdBtnLayout(R.drawable.mobark_navbar_save_selector);
		}
	}
	

	
	
	private void initEvent() {
		mobark_img_third.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						 // The fragment's edit field is read at click time, by which point the
						 // committed fragment has built its view.
						 String groupNoticeEdit =imGroupNoticeFragment.im_group_notice_edit.getText().toString();
						 Intent intent = new Intent();
						if (!groupNotice.equals(groupNoticeEdit)) {
							// A changed notice over 150 characters shows a toast and returns
							// before finish, so the screen stays open for editing; exactly 150 is
							// accepted.
							if (groupNoticeEdit.length() > 150) {
								showToast(Utils.getString(R.string.im_group_declared_max));
								return;
							}else {
								intent.putExtra("groupNoticeEdit", groupNoticeEdit);
				                IMGroupNoticeActivity.this.setResult(RESULT_OK,intent);  
							}
							
						}
						IMGroupNoticeActivity.this.finish();
					}
				});
	}

}
