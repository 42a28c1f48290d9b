/*
 * Shows a chat message's text full screen. Callers use actionStart, which passes the text as the
 * "content" extra. The text is rendered with emoji, can scroll, and any tap on the content area
 * closes the screen.
 */
package com.welmerex.mobileark.ui.activity.im;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmerex.mobileark.ui.activity.BaseActivity;
import com.welmerex.mobileark.ui.widget.msg.EmojiConfigUtil;
import com.gzcentaline.mobileark.R;

/**
 * 聊天消息放大
 */
public class IMEnlargeActivity extends BaseActivity {
	private RelativeLayout mRlContent;
	private TextView mTvContent;
	private CharSequence mContent;

	public static void actionStart(Context context,CharSequence content){
		Intent intent = new Intent(context, IMEnlargeActivity.class);
		intent.putExtra("content", content);
		context.startActivity(intent);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Read before super.onCreate so mContent is set if initButtonCallBack runs during it. The
		// extra must be present, since initButtonCallBack calls toString on it.
		mContent = getIntent().getCharSequenceExtra("content");
		super.onCreate(savedInstanceState);
	}
	@Override
	public void initHandler(Message msg) {

	}

	@Override
	public void initLayout() {
		setContentView(R.layout.mobark_activity_imenlarge);
	}

	@Override
	public void findAllButton() {
		super.findAllButton();
		
		mRlContent = (RelativeLayout) findViewById(R.id.rl_imenlarge_content);
		mTvContent = (TextView) findViewById(R.id.tv_imenlarge_content);
	}

	@Override
	public void initButtonCallBack() {
		super.initButtonCallBack();

		mTvContent.setText(EmojiConfigUtil.getInstance(this).getEmojiString(
				mContent.toString(),
				0, 
				36
				)
				);
		
		
		// A scrolling movement method lets long messages scroll inside the TextView.
		mTvContent.setMovementMethod(ScrollingMovementMethod.getInstance());
		// Tapping anywhere on the content area closes the screen.
		mRlContent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
