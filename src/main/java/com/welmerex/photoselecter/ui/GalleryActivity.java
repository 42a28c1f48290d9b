/*
 * Full-screen swipe preview of photos from the album, from the current selection or from one
 * camera shot, where the user ticks photos, toggles the original-size option and sends. The
 * "position" extra picks the source, and onCreate wraps it in a MyPageAdapter shown by a
 * ViewPager. Ticks, the original-size label and the send button all read and write the shared
 * static list Bimp.tempSelectBitmap, and isShowOkBt recounts it after changes. Back, and send from
 * the album, prune unticked entries through freshSelectedImg. Every exit returns the original-size
 * checkbox state as the ORIGINAL extra, with RESULT_CANCELED on back and RESULT_OK on send.
 */
package com.welmerex.photoselecter.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.welmerex.mobileark.ui.activity.BaseActivity;
import com.welmerex.mobileark.ui.activity.selector.FileHelper;
import com.welmerex.mobileark.ui.widget.PhotoView;
import com.welmerex.photoselecter.util.Bimp;
import com.welmerex.photoselecter.util.ImageItem;
import com.welmerex.util.Utils;
import com.gzcentaline.mobileark.R;
import com.nostra13_.universalimageloader.core.DisplayImageOptions;
import com.nostra13_.universalimageloader.core.ImageLoader;
import com.nostra13_.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GalleryActivity extends BaseActivity{
	/**
	 * These three values are compared against the "position" extra held in mFrom; any other value,
	 * including null, takes the camera path.
	 */
	public static final String FROM_CAMERA = "from_camera";	
	public static final String FROM_ALBUM_ALL = "from_album_a";	
	public static final String FROM_ALBUM_PREVIEW = "from_album_p";	
	
	/**
	 * Holds one true per adapter item; onPageSelected uses only its size, as the denominator of
	 * the page title.
	 */
	public List<Boolean> chooseList;
	private ViewPager pager;
	private String mFrom;// 从哪个界面跳进预览界面
	/**
	 * Index of the page on screen: starts from the "ID" extra in album mode and is updated by
	 * onPageSelected.
	 */
	private int location = 0;
	private Intent intent;
	private MyPageAdapter adapter;
	/**
	 * Prefix of the send button label; the camera path replaces it with the comment string.
	 */
	private String  txtOfRightText = WxAlbumActivity.sendString;
	private DisplayImageOptions options;
	private ImageLoader imageLoader;
	private String path;
	RelativeLayout photo_relativeLayout;
	private CheckBox choosePhoto;
	private CheckBox chooseOriginal;
	/**
	 * Upper bound on Bimp.tempSelectBitmap when ticking in album mode, also shown as the
	 * denominator on the send button.
	 */
	private int maxSize = 9;
	private ImageItem imgItem;
	/**
	 * True only for the full album: CheckLinstener then adds or removes the item in the shared
	 * list. In selected-preview mode only the item's flag flips, and freshSelectedImg removes
	 * unticked items on exit.
	 */
	private boolean defaultval;
	
	private boolean mIsHd = false;
	private boolean mShowOriginal = true;
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The extras are read before super.onCreate so the flags are set if initLayout runs from
		// it, since initLayout reads mShowOriginal and mIsHd.
		intent = getIntent();
		maxSize = intent.getIntExtra("maxSize", 9);
		mIsHd = intent.getBooleanExtra("isHd", false);
		mFrom = intent.getStringExtra("position");
		mShowOriginal = intent.getBooleanExtra("showoriginal", true);
		
		super.onCreate(savedInstanceState);
		this.setSwipeBackEnable(false);
		
		showLeftBtnLayout();
		mobark_righttitle.setVisibility(View.VISIBLE);
		mobark_righttitle.setOnClickListener(new GallerySendListener());
		// Sets the send button from whatever selection already exists before any page is shown.
		isShowOkBt();
		
		pager = (ViewPager)findViewById(R.id.gallery01);
		pager.setOnPageChangeListener(pageChangeListener);

		if(FROM_ALBUM_PREVIEW.equals(mFrom)){		//已经选的照片到预览界面
			adapter = new MyPageAdapter(Bimp.tempSelectBitmap);		
			// Preview of the current selection always opens on its first item, so location stays
			// 0.
			setTitle("1/"+Bimp.tempSelectBitmap.size());
			defaultval = false;
		}else if(FROM_ALBUM_ALL.equals(mFrom)){	//相册到预览界面			
			adapter = new MyPageAdapter(WxAlbumActivity.dataList);		
			location = intent.getIntExtra("ID", 0);
			// Example: ID 4 with 20 album photos opens page index 4 and shows "5/20".
			setTitle(location + 1 + "/" + WxAlbumActivity.dataList.size());
			defaultval = true;
		}else{									//跳转到相机界面
			
			// The camera image is not in the shared list until send, so the button is given a
			// fixed label and made clickable here instead of by isShowOkBt.
			txtOfRightText = Utils.getString(R.string.tv_photo_comment);
			choosePhoto.setVisibility(View.GONE);
			
			ImageItem image = (ImageItem)intent.getSerializableExtra("image");	
			ArrayList<ImageItem> list = new ArrayList<ImageItem>();
			list.add(image);
			adapter = new MyPageAdapter(list);
			setTitle("1/1");
			mobark_righttitle.setText(txtOfRightText);
			mobark_righttitle.setPressed(true);
			mobark_righttitle.setClickable(true);
			// Kept so GallerySendListener can build a fresh ImageItem for the shot.
			path = image.imagePath;		
			
		}

		pager.setAdapter(adapter);
		
		pager.setPageMargin(getResources().getDimensionPixelOffset(
				R.dimen.indicator_right_padding));
		
		pager.setCurrentItem(location);
		
		// imgItem always tracks the visible page's item, so CheckLinstener and the original-size
		// listener act on that photo.
		imgItem = adapter.getItem(location);
		// In HD mode with the original option shown and nothing selected yet, the first photo
		// shown is auto-selected, so the original-size label has a size to show.
		if(mShowOriginal && mIsHd && !FROM_CAMERA.equals(mFrom) && imgItem != null
				&& Bimp.tempSelectBitmap.size() == 0){
			imgItem.setSelected(true);
			Bimp.tempSelectBitmap.add(imgItem);
			chooseOriginal.setText("  " + Utils.getString(R.string.tv_photo_bottomC2)
					+ "(" + FileHelper.FormetFileSize(imgItem.getSize()) + ")");
			isShowOkBt();
		}
		if(imgItem != null){
			if(imgItem.isSelected){
				choosePhoto.setChecked(true);
			}else{
				choosePhoto.setChecked(false);				
			}
		}
		
		// Same exit as onBackPressed, for the title bar back image.
		backImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				freshSelectedImg();
				hideProgressBar();
				Intent data = new Intent();
				data.putExtra("ORIGINAL", chooseOriginal.isChecked());
				setResult(RESULT_CANCELED, data);
				finish();
			}
		});
	}

	
	@Override
	public void onBackPressed() {
		// Unticked entries are pruned even on cancel, so the caller sees only ticked items in the
		// shared list.
		freshSelectedImg();
		hideProgressBar();
		Intent data = new Intent();
		data.putExtra("ORIGINAL", chooseOriginal.isChecked());
		setResult(RESULT_CANCELED, data);
		finish();
	}
	
	/**
	 * Counts ticked entries of the shared list; with none, the button is blanked and disabled.
	 * Example: 3 ticked with maxSize 9 gives txtOfRightText + "(3/9)".
	 */
	public void isShowOkBt(){
		
		if (Bimp.tempSelectBitmap.size() > 0) {
			int num=0; 
			for(ImageItem imgItem:Bimp.tempSelectBitmap){ 
				if(imgItem.isSelected()){ 
					num++; 
				} 
			}  
			if(num == 0){
				mobark_righttitle.setText("");
				mobark_righttitle.setPressed(false);
				mobark_righttitle.setClickable(false);
			}else{
				mobark_righttitle.setText(txtOfRightText + "(" 
				+ num+"/"+maxSize+")");
				mobark_righttitle.setPressed(true);
				mobark_righttitle.setClickable(true);
			}
		} else {
			mobark_righttitle.setText("");
			mobark_righttitle.setPressed(false);
			mobark_righttitle.setClickable(false);
		}
	}
	

	@Override
	public void initHandler(Message msg) {
		
	}

	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		public void onPageSelected(int position) {

			// Updates location, checkbox, title and imgItem together so the tick control matches
			// the new page.
			location = position;
			choosePhoto.setChecked(adapter.getItem(position).isSelected());
			setTitle((location + 1) + "/" + chooseList.size());
			imgItem = adapter.getItem(position);
		}

		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		public void onPageScrollStateChanged(int state) {

		}
	};

	

	/**
	 * Pages over one ImageItem list; constructing it also sets up the activity's image loader,
	 * display options and chooseList.
	 */
	class MyPageAdapter extends PagerAdapter {

		private ArrayList<ImageItem> imgList;
		private int size;

		public MyPageAdapter(ArrayList<ImageItem> imgList){
			this.imgList = imgList;
			// The count is cached here; getCount returns it even if the list changes later.
			size = imgList == null ? 0 : imgList.size();
			
			imageLoader= ImageLoader.getInstance();
			
			 // Uses placeholders for an empty URI and a failed load, and caches decoded images in
			 // memory and on disk.
			 options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.mobark_icon_default)
				.showImageOnFail(R.drawable.mobark_img_default).cacheInMemory(true)
				.cacheOnDisk(true).displayer(new SimpleBitmapDisplayer())
				.build();
			chooseList = new ArrayList<Boolean>();
			for (int i = 0; i < size; i++) {
				chooseList.add(true);
			}
		}

		public ImageItem getItem(int position){
			return imgList == null ? null : imgList.get(position);
		}
		
		/**
		 * Swaps in a new list and appends one true per item to the existing chooseList.
		 */
		public void setListViews(ArrayList<ImageItem> imgList){
			this.imgList = imgList;
			size = imgList == null ? 0 : imgList.size();
			for (int i = 0; i < size; i++) {
				chooseList.add(true);
			}
		}
		
		
		@Override
		public int getCount() {
			return size;
		}

		
		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the ViewPager rebuild every page on notifyDataSetChanged.
			return POSITION_NONE;
		}
		
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The bitmap is let go, not recycled: the loader's memory cache (or, for the
			// placeholder, the resources) still hold it for the next time the page is shown.
			PhotoView photo = (PhotoView) object;
			if(photo != null){
	            photo.setImageBitmap(null);
	        }
			container.removeView((View) object);
		}

		@Override
		public void finishUpdate(View container) {
			
		}
		
		@Override
		public View instantiateItem(ViewGroup container, int position) {
			PhotoView photoView = new PhotoView(container.getContext());
            // Now just add PhotoView to ViewPager and return it
			photoView.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			int h = getResources().getDisplayMetrics().widthPixels;
			int b = getResources().getDisplayMetrics().heightPixels;

			photoView.setBackgroundColor(Color.BLACK);
			if(FROM_ALBUM_PREVIEW.equals(mFrom) || FROM_ALBUM_ALL.equals(mFrom)){
				String path = "file://"+imgList.get(position).getImagePath();
				imageLoader.displayImage(path, photoView, options);
			}else{
				imageLoader.displayImage("file://"+imgList.get(position).getImagePath(), photoView, options);
			}
			container.addView(photoView, ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT);
            return photoView;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The page object returned by instantiateItem is the view itself.
			return view == object;
		}

	}
	
	@Override
	public void initLayout() {
		setContentView(R.layout.mobark_plugin_camera_gallery);
		choosePhoto = (CheckBox)findViewById(R.id.choose_photo);
		chooseOriginal = (CheckBox)findViewById(R.id.choose_original);
		// With the original option shown and HD on, the checkbox starts checked and its label
		// carries the summed size of ticked items; with the option off the checkbox is hidden.
		if(mShowOriginal){
			if(mIsHd){
				long size = 0;
				if(Bimp.tempSelectBitmap.size() == 0 && imgItem != null){
					imgItem.setSelected(true);
					Bimp.tempSelectBitmap.add(imgItem);
					choosePhoto.setChecked(true);
				}
				for (ImageItem image : Bimp.tempSelectBitmap) {
					if (image.isSelected()) {
						size += image.getSize();
					}
				}
				chooseOriginal.setChecked(true);
				chooseOriginal.setText("  " + Utils.getString(R.string.tv_photo_bottomC2)
						+ "(" + FileHelper.FormetFileSize(size) + ")");
			}
		}else{
			chooseOriginal.setVisibility(View.INVISIBLE);
		}
		photo_relativeLayout = (RelativeLayout)findViewById(R.id.bottom_layout_gallery);
	}

	@Override
	public void initButtonCallBack() {
		super.initButtonCallBack();
		choosePhoto.setOnClickListener(new  CheckLinstener());
		// On check, the camera path shows the photo file's length on disk; otherwise the current
		// photo is auto-selected when the shared list is empty and sizes of ticked items are
		// summed. Unchecking drops the size from the label.
		chooseOriginal.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {				
					if (FROM_CAMERA.equals(mFrom)) {
						File f = new File(imgItem.imagePath);
						chooseOriginal.setText("  "
								+ Utils.getString(R.string.tv_photo_bottomC2)
								+ "("
								+ FileHelper.FormetFileSize(f.length())
								+ ")");
					} else {
						long size = 0;
						if (Bimp.tempSelectBitmap.size() == 0) {
							imgItem.setSelected(true);
							Bimp.tempSelectBitmap.add(imgItem);
							choosePhoto.setChecked(true);
						}
						for (ImageItem image : Bimp.tempSelectBitmap) {
							if (image.isSelected()) {
								size += image.getSize();
							}
						}						
						chooseOriginal.setText("  "
								+ Utils.getString(R.string.tv_photo_bottomC2)
								+ "("
								+ FileHelper.FormetFileSize(size)
								+ ")");
					}
				} else {
					chooseOriginal.setText("  "
							+ Utils.getString(R.string.tv_photo_bottomC2));
				}
				// The camera path keeps its fixed button label, so it skips isShowOkBt.
				if(!FROM_CAMERA.equals(mFrom)){
					isShowOkBt();
				}
			}
		});
		
	}
	
	/**
	 * Walks from the last index down, so removing an item never shifts an index still to be
	 * checked; with 3 items, indices 2, 1, 0 are checked in that order.
	 */
	protected void freshSelectedImg() {
		int length = Bimp.tempSelectBitmap.size();
		for(int i = 0; i < length ; i++){
			if(!Bimp.tempSelectBitmap.get(length - i - 1).isSelected()){
				Bimp.tempSelectBitmap.remove(length - i - 1);
			}
		}
	}
	//选择照片按钮
	private class CheckLinstener implements View.OnClickListener{
		public void onClick(View v) {
			// The flag is flipped first; the branches below read its new value.
			imgItem.setSelected(!imgItem.isSelected());
			if (defaultval) {				
				if(imgItem.isSelected()){					
					// Adding past maxSize is refused: the tick and the flag are reverted and a
					// toast is shown.
					if(Bimp.tempSelectBitmap.size() >= maxSize){
						((CheckBox)v).setChecked(false);
						imgItem.setSelected(false);
						showToast(R.string.tv_photo_morenumberpicture);
						return;
					}else{
						Bimp.tempSelectBitmap.add(imgItem);
						if(chooseOriginal.isChecked()){
							long size = 0;						
							for (ImageItem image : Bimp.tempSelectBitmap) {
								if (image.isSelected()) {
									size += image.getSize();
								}
							}							
							chooseOriginal.setText("  "
									+ Utils.getString(R.string.tv_photo_bottomC2)
									+ "("
									+ FileHelper.FormetFileSize(size)
									+ ")");
						}	
					}
					
				}else{
					Bimp.tempSelectBitmap.remove(imgItem);
					if(chooseOriginal.isChecked()){
						long size = 0;				
						// Adding then subtracting unticked sizes leaves the sum of ticked items; a
						// zero sum shows the label with no size.
						for (ImageItem image : Bimp.tempSelectBitmap) {
							size += image.getSize();
							if (!image.isSelected()) {
								size -= image.getSize();
							}
						}												
						if(size != 0){
							chooseOriginal.setText("  "
									+ Utils.getString(R.string.tv_photo_bottomC2)
									+ "("
									+ FileHelper.FormetFileSize(size)
									+ ")");
						}else{
							chooseOriginal.setText("  "
									+ Utils.getString(R.string.tv_photo_bottomC2));
						}
						
					}	
				}
			}
			
			isShowOkBt();
		}
		
	}
	// 点击发送按钮
	private class GallerySendListener implements View.OnClickListener{
		public void onClick(View v) {
			showProgressBar();
			// The camera shot is added to the shared list only now, as a new selected item built
			// from path; the album path prunes unticked items instead.
			if(FROM_CAMERA.equals(mFrom)){
				
				ImageItem image = new ImageItem();
				image.setImagePath(path);
				image.isSelected = true;
				Bimp.tempSelectBitmap.add(image);
				
				Intent data = new Intent();
				data.putExtra("ORIGINAL", chooseOriginal.isChecked());
				setResult(RESULT_OK, data);
				finish();
			}else{
				freshSelectedImg();
				Intent data = new Intent();
				data.putExtra("ORIGINAL", chooseOriginal.isChecked());
				setResult(RESULT_OK, data);
				finish();
			}
		}
		
	}
	
}
