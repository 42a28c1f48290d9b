/*
 * Previews a list of image paths in a swipeable pager and lets the user toggle each one in the
 * shared static set PhotoInfo.selectedPaths, pick standard or HD quality, and return to the
 * caller. startThis packs the paths, quality flag, start index, origin flag and selection cap into
 * the Intent and starts the activity for a result from the hosting PhotoPadActivity. onCreate
 * reads those extras first, then builds the views and pager, then wires the click handlers, since
 * the layout step needs mPhotos and the handlers need the views. Selection changes go straight
 * into the shared set and are not rolled back on cancel; only Send returns RESULT_OK, carrying the
 * chosen quality flag.
 */
package com.welmerex.mobileark.pad.activity.message.album;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.mobileark.model.PhotoInfo;
import com.welmerex.mobileark.pad.adapter.message.album.PreviewViewPagerPadAdapter;
import com.welmerex.mobileark.ui.widget.ChoicePopupWindow;
import com.welmerex.mobileark.ui.widget.HackyViewPager;
import com.welmerex.util.ActivityManager;
import com.welmerex.util.Utils;
import com.gzcentaline.mobileark.R;

import java.util.ArrayList;

public class PhotoPreviewPadActivity extends Activity{

	/**
	 * Request code passed to startActivityForResult, so the launching activity can recognise this
	 * screen's result.
	 */
	public static final int PHOTOPREVIEW = 10102;
	private ImageView ivTitleBack;//back button
	private TextView tvTitle;//title
	private CheckBox cbTitle;//title Right checkbox
	private HackyViewPager viewPager;//Picture display area
	private TextView tvBottomCategory;//Bottom HD!original picture button
	private TextView tvSend;//Bottom Send button
	private RelativeLayout rlTop; 
	private RelativeLayout rlBottom;
	
	private boolean isHD;//HD!Original image sign
	private ArrayList<String> mPhotos;//images
	private int mCurrentPosition;
	
	private boolean fromChat;
	/**
	 * Default cap on selected photos; initdata replaces it with the "maxSize" extra, which also
	 * falls back to 9.
	 */
	private int maxSize = 9;
	/**
	 * Start this class
	 * @param mContext Source Class
	 * @param photos Picture collection
	 * @param ishd  HD!original picture sign
	 * @param fromchat Identification of Chat interface or the picture select interface
	 * @param position  The position of image
	 * @param maxSize  The biggest seleted count
	 */
	public static void startThis(Context mContext,ArrayList<String> photos,boolean ishd,boolean fromchat,int position,int maxSize){
		// The context must be a PhotoPadActivity, because the cast below throws ClassCastException
		// for any other context.
		Intent intent = new Intent(mContext, PhotoPreviewPadActivity.class);
		intent.putStringArrayListExtra("photos", photos);
		intent.putExtra("isHD", ishd);
		intent.putExtra("position", position);
		intent.putExtra("fromChat", fromchat);
		intent.putExtra("maxSize", maxSize);
		((PhotoPadActivity)mContext).startActivityForResult(intent, PHOTOPREVIEW);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initdata();
		initLayout();
		initButtonCallBack();
		ActivityManager.getScreenManager().pushActivity(this);
	}
	
	public void initdata(){
		mPhotos = new ArrayList<String>();
		Intent intent = getIntent();
		mPhotos = intent.getStringArrayListExtra("photos");
		// Both boolean extras default to true when absent, so a bare launch means HD and chat
		// mode.
		isHD = intent.getBooleanExtra("isHD", true);
		mCurrentPosition = intent.getIntExtra("position", 0);
		fromChat = intent.getBooleanExtra("fromChat", true);
		maxSize = intent.getIntExtra("maxSize", 9);
	}
	
	public void initLayout(){
		setContentView(R.layout.mobark_pad_activity_preview);
		ivTitleBack = (ImageView)findViewById(R.id.iv_preview_title);
		cbTitle = (CheckBox)findViewById(R.id.cb_preview_title);
		tvTitle = (TextView)findViewById(R.id.tv_preview_title);
		tvBottomCategory = (TextView)findViewById(R.id.tv_preview_category);
		tvSend = (TextView)findViewById(R.id.tv_preview_send);
		viewPager = (HackyViewPager)findViewById(R.id.vp_preview_content);
		rlTop = (RelativeLayout)findViewById(R.id.rl_preview_top);
		rlBottom = (RelativeLayout)findViewById(R.id.rl_preview_bottom);
		
		PreviewViewPagerPadAdapter adapter = new PreviewViewPagerPadAdapter(this, mPhotos);
		viewPager.setAdapter(adapter);
		// Keeps mCurrentPosition in step with the visible page, so the checkbox handler and the
		// title always act on the photo being shown.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				 mCurrentPosition = arg0;
				 updateLayout();
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		// updateLayout is called explicitly afterwards because ViewPager does not fire
		// onPageSelected when the requested item is already current, as with a start position of
		// 0.
		viewPager.setCurrentItem(mCurrentPosition);
		updateLayout();
		inittvBottomCategory();
		initTvSend();
		// Raises both bars above the pager so they stay visible over the full-screen image.
		rlBottom.bringToFront();
		rlTop.bringToFront();
	}
	
	public void initButtonCallBack(){
		ivTitleBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				setResult(RESULT_CANCELED, intent);
				finish();
			}
		});
		cbTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // The CheckBox has already flipped its own state by the time this runs. With
                // maxSize 9 and 9 paths selected, tapping an unselected photo hits the last
                // branch: nothing is added, updateLayout resets the box to unchecked, and a toast
                // explains the limit.
                String info = mPhotos.get(mCurrentPosition);
                if (PhotoInfo.selectedPaths.contains(info)) {
                    PhotoInfo.selectedPaths.remove(info);
                } else if (PhotoInfo.selectedPaths.size() < maxSize) {
                    PhotoInfo.selectedPaths.add(info);
                } else {
                    updateLayout();
                    Toast.makeText(PhotoPreviewPadActivity.this, Utils.getString(R.string.tv_photo_morenumberpicture),
                            Toast.LENGTH_SHORT).show();;
                }
                // Refreshes the count and enabled state of Send after every toggle.
                initTvSend();
			}
		});
		tvBottomCategory.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ontvBottomCategory(v);
			}
		});
		tvSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Returns only the quality flag; the chosen paths stay in PhotoInfo.selectedPaths.
				Intent intent = new Intent();
				intent.putExtra("isHD", isHD);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}
	
	private void inittvBottomCategory(){
		// Both branches set the same up arrow, and only the label differs by quality.
		if(isHD){
			tvBottomCategory.setText(R.string.tv_photo_bottomC2);
			tvBottomCategory.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.pad_mplus_arrow_up), null);
			
		}else{
			tvBottomCategory.setText(R.string.tv_photo_bottomC1);
			tvBottomCategory.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.pad_mplus_arrow_up), null);
		}
	}
	
	private void initTvSend(){
		 StringBuffer sbText = new StringBuffer();
	        if (fromChat) {
	            sbText.append(this.getResources().getString(R.string.tv_photo_comment));
	        }else {
	        	sbText.append(Utils.getString(R.string.tv_photo_upload));
	        }
	        // For example, with 3 selected paths the label reads as the base text followed by
	        // "(3)". With none selected, Send shows the bare text and is disabled.
	        if (PhotoInfo.selectedPaths.size() > 0) {
	            String sText = sbText.append("(")
	                    .append(PhotoInfo.selectedPaths.size()).append(")")
	                    .toString();
	            tvSend.setText(sText);
	            tvSend.setEnabled(true);
	        } else {
	            tvSend.setText(sbText.toString());
	            tvSend.setEnabled(false);
	        }
	}
	
	private void updateLayout() {
        if (PhotoInfo.selectedPaths.contains(mPhotos.get(mCurrentPosition))) {
            cbTitle.setChecked(true);
        } else {
            cbTitle.setChecked(false);
        }
        // Shows a 1-based position, so index 2 of 5 photos reads "3/5".
        tvTitle.setText( (mCurrentPosition + 1) + "/" + mPhotos.size());
    }
	
	private void ontvBottomCategory(View v){
		// The first item switches to standard quality and the second to HD. Each item redraws the
		// label and resets the arrow to up.
		final ChoicePopupWindow choiceDialog = new ChoicePopupWindow.Builder(this)// 弹出框
				.addItem(getResources().getString(R.string.popupwindow_text_1), new ChoicePopupWindow.Builder.OnItemClickListener() {//标清
					@Override
					public void onItemClick(View v) {
						isHD = false;
						inittvBottomCategory();
						tvBottomCategory.invalidate();
					}
				}).addItem(getResources().getString(R.string.popupwindow_text_2), new ChoicePopupWindow.Builder.OnItemClickListener() {//高清
					@Override
					public void onItemClick(View v) {
						isHD = true;
						inittvBottomCategory();
						tvBottomCategory.invalidate();
					}
				}).create(0);
		final View pv = v;
		// The popup opens after a 300 ms delay. It is centred horizontally on the button by
		// offsetting half the button width minus half the popup width. It is lifted by ten button
		// heights, so a 40 px button moves it 400 px up. The arrow shows down while the popup is
		// open.
		v.postDelayed(new Runnable() {
			@Override
			public void run() {
				choiceDialog.showAsDropDown(pv, (pv.getWidth() / 2) - choiceDialog.getWidth() / 2, pv.getHeight() * (-10));
				tvBottomCategory.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.pad_mplus_arrow_down), null);
				tvBottomCategory.invalidate();
			}
		}, 300);
	}
	
	@Override
	public void onBackPressed() {
		// Behaves like the title back button: cancels with an empty Intent and leaves the
		// selection set as it is.
		Intent intent = new Intent();
		setResult(Activity.RESULT_CANCELED, intent);
		this.finish();
	}
}
