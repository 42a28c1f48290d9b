/*
 * Grid of the images in one chat session, shown through PhotoPreviewAdapter. initLayout picks the
 * pad or phone layout, reads the YuntxBaseMsg from the IMINFORM extra and asks YuntxMsgManger for
 * that session's image list, passing whether it is a group session. findAllButton then hides the
 * bottom bar and text and binds the list to the grid, so initLayout must have run before it. Pads
 * get a cancel button that closes the screen, and phones get the back button and a title.
 */
package com.welmerex.photoselecter.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmerex.im.imdb.YuntxMsgManger;
import com.welmerex.im.iminfo.YuntxBaseMsg;
import com.welmerex.mobileark.ui.activity.BaseActivity;
import com.welmerex.photoselecter.adapter.PhotoPreviewAdapter;
import com.welmerex.util.ActivityUtil;
import com.welmerex.util.Utils;
import com.welmerex.util.YuntxImUtil;
import com.gzcentaline.mobileark.R;

import java.util.ArrayList;

public class PhotoPreviewActivity extends BaseActivity{
	private GridView gridView;
	private ArrayList<YuntxBaseMsg> imgList;
	private TextView textview;
	private PhotoPreviewAdapter adapter;
	private YuntxBaseMsg notice;
	private RelativeLayout bottomLayout;
	private TextView mobark_right_title;
	private View mobark_layout_right;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initHandler(Message msg) {
		
	}

	@Override
	public void initLayout() {
		if (ActivityUtil.isPad(this)) {
			setContentView(R.layout.mobark_pad_activity_photo_preview);
		} else {
			setContentView(R.layout.mobark_activity_photo_preview);
		}

		Intent intent = getIntent();
		if (intent != null) {
			notice = (YuntxBaseMsg) intent.getSerializableExtra("IMINFORM");
		}

		// Group or single chat is decided by YuntxImUtil.IsGroupMessage from the session id, and
		// the same id selects the images.
		imgList = (ArrayList) YuntxMsgManger
				.getInstance(PhotoPreviewActivity.this).getChatImgList(
						YuntxImUtil.IsGroupMessage(notice.getSessionid()),
						notice.getSessionid());
	}
	
	@Override
	public void findAllButton() {
		super.findAllButton();
		
		bottomLayout = (RelativeLayout)findViewById(R.id.bottom_layout);
		bottomLayout.setVisibility(View.GONE);
		textview = (TextView)findViewById(R.id.myText);
		textview.setVisibility(View.GONE);
		gridView = (GridView)findViewById(R.id.myGrid);
		adapter = new PhotoPreviewAdapter(this,imgList);
		gridView.setAdapter(adapter);
		// On a pad the right title slot becomes a cancel action that just finishes; phones use the
		// left back layout and a title instead.
		if (ActivityUtil.isPad(PhotoPreviewActivity.this)) {
			mobark_right_title = (TextView)findViewById(R.id.mobark_righttitle);
			mobark_right_title.setText(Utils.getString(R.string.tv_photo_titlecancel));
			mobark_layout_right = findViewById(R.id.mobark_layout_right);
			mobark_layout_right.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}else{
			showLeftBtnLayout();
			setTitle(Utils.getString(R.string.tv_photo_picturetitle));
		}
		
	}	
}
