/*
 * Fills the album grid, one cell per ImageItem, with an optional camera cell first. The
 * constructor copies the album into its own list and aliases the caller's selected list. It then
 * rebuilds that selected list from the album's own items matched by path. In getView, the camera
 * cell starts image capture, and a photo cell opens GalleryActivity when its image is tapped. The
 * photo cell's checkbox reports clicks to the registered OnItemClickListener, and its checked
 * state is recomputed from the selected list every time a cell is bound.
 */
package com.welmerex.photoselecter.adapter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.welmerex.mobileark.ui.activity.im.MessageChatActivity;
import com.welmerex.mobileark.watchdog.service.LockTask;
import com.welmerex.photoselecter.ui.GalleryActivity;
import com.welmerex.photoselecter.ui.WxAlbumActivity;
import com.welmerex.photoselecter.util.BitmapCache;
import com.welmerex.photoselecter.util.ImageItem;
import com.welmerex.util.Utils;
import com.gzcentaline.mobileark.R;

import java.util.ArrayList;

/**
 * 相册照片选择界面
 *
 */
public class AlbumGridViewAdapter extends BaseAdapter {

	final String TAG = getClass().getSimpleName();
	private WxAlbumActivity mContext;
	private ArrayList<ImageItem> dataList;
	private ArrayList<ImageItem> selectedDataList;
	private BitmapCache cache;
	private DisplayMetrics dm;
	private boolean mShowCamera;
	private int mMaxSize;
	/**
	 * 图片选择事件监听器
	 */
	private OnItemClickListener mOnItemClickListener;
	/**
	 * Paths of the album items and of the pre-selected items, used by the constructor to match
	 * selections by path.
	 */
	private ArrayList<String> dataListPath;
	private ArrayList<String> selectedDataListPath;
	/**
	 * @param c 相册GridView活动页面
	 * @param dataList 相册数据集
	 * @param selctedLists 已经选择的数据集合
	 * @param maxSize 设置最大选择数
	 * @param showCamera 是否显示照相条目
	 */
	public AlbumGridViewAdapter(WxAlbumActivity c,
			ArrayList<ImageItem> dataList,
			ArrayList<ImageItem> selctedLists, int maxSize, boolean showCamera) {
		mMaxSize = maxSize;
		mContext = c;
		// This must be set before setData, which reads it to decide whether to insert the camera
		// cell.
		mShowCamera = showCamera;
		this.dataList = new ArrayList<ImageItem>();
		this.selectedDataList = new ArrayList<ImageItem>();
		// selectedDataList becomes the caller's list object itself, so the refill below also
		// changes what the adapter shows as selected.
		setData(dataList, selctedLists);
		cache = new BitmapCache(c);
		dataListPath = new ArrayList<String>();
		selectedDataListPath = new ArrayList<String>();
		// Inside the constructor, dataList is the parameter, without the camera cell, so its
		// indices line up with dataListPath.
		for (ImageItem bean:dataList){
			dataListPath.add(bean.getImagePath());
		}
		for(ImageItem bean: selctedLists){
			selectedDataListPath.add(bean.getImagePath());
		}
		// The caller's list is emptied and refilled with the album's own ImageItem objects whose
		// paths were selected. Selected paths not found in the album are dropped, and the contains
		// check skips an item already added.
		selctedLists.clear();
		for(int i=0;i<dataListPath.size();i++){
			if(selectedDataListPath.contains(dataListPath.get(i))&&!selctedLists.contains(dataList.get(i))){
				selctedLists.add(dataList.get(i));
			}
		}
		// Reads the current display metrics of the activity's window into dm.
		dm = new DisplayMetrics();
		mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);
	}
	/**
	 * 设置数据
	 * 
	 * @param list
	 */
	public void setData(ArrayList<ImageItem> list,
			ArrayList<ImageItem> selctedLists) {
		/** 是否需要添加拍照条目 */
		if (mShowCamera) {
			// A placeholder item flagged isCamera goes at index 0, so every photo's adapter
			// position is one more than its index in the album list.
			ImageItem add = new ImageItem();
			add.isCamera = true;
			this.dataList.add(add);
		}
		this.dataList.addAll(list);
		this.selectedDataList = selctedLists;
	}
	/**
	 * 设置已经选择数据
	 * 
	 * @param seleclist
	 */
	public void setSeletedData(ArrayList<ImageItem> seleclist) {
		// Replaces the list reference, so later getView calls check selection against the new
		// list.
		this.selectedDataList = seleclist;
	}
	@Override
	public int getCount() {
		return dataList.size();
	}
	@Override
	public ImageItem getItem(int position) {
		return dataList.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		// Views are recycled: a new cell is inflated only when none is passed in, and its child
		// views are cached in a ViewHolder on the tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.mobark_plugin_camera_select_imageview,
					parent, false);
			viewHolder.imageView = (ImageView)convertView
					.findViewById(R.id.image_view);
			viewHolder.toggleButton = (ToggleButton) convertView.findViewById(R.id.toggle_button);
			viewHolder.choosetoggle=(CheckBox) convertView.findViewById(R.id.choosedbt);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// A position outside the list shows only the default image and installs no listeners.
		if (dataList == null || dataList.size()<=position) {
			// 设置默认背景
			viewHolder.imageView.setImageResource(R.drawable.mobark_img_small_default);
		} else {
			// 设置显示图片
			ImageItem item = dataList.get(position);
			if (item.isCamera) {
				viewHolder.imageView.setImageResource(R.drawable.camera);
				// Capture writes to a new file named by Utils.getPhotoFileName and returns with
				// request code 1. LockTask.cameraFlag is set only when the camera is reported
				// usable.
				viewHolder.toggleButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
							Intent getImageByCamera = new Intent(
									"android.media.action.IMAGE_CAPTURE");
							String path =  Utils.getPhotoFileName();
							getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT,
									Uri.fromFile(Utils.createNewFile(path)));
							if (MessageChatActivity.isCameraCanUse()) {
								mContext.startActivityForResult(getImageByCamera, 1);
								LockTask.cameraFlag = true;
							} else {
								mContext.showToast(Utils.getString(R.string.camera_not_canuse));
							}
					}
				});
				viewHolder.choosetoggle.setVisibility(View.GONE);
				
			} else {
				final int pos = position;
				// The image view is tagged with the path for this binding, before the asynchronous
				// load is requested from the cache.
				viewHolder.imageView.setTag(item.imagePath);
				cache.displayBmp(viewHolder.imageView, item.imagePath,
						new BitmapCache.ImageCallback() {
							@Override
							public void imageLoad(ImageView imageView,
									Bitmap bitmap, Object... params) {
								if (imageView != null && bitmap != null) {
									imageView.setImageBitmap(bitmap);
								} else {
									Log.e(TAG, "callback, bmp null");
								}
							}
						});
				
				viewHolder.toggleButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent it = new Intent(mContext, GalleryActivity.class);
						it.putExtra("position", "from_album_a");
						it.putExtra("maxSize", mMaxSize);
						it.putExtra("isHd", mContext.mIsHd);
						// The adapter position may include the camera offset, so the item's index
						// in the activity's static list is looked up instead. Example: with the
						// camera cell, position 3 is album index 2.
						it.putExtra("ID", WxAlbumActivity.dataList.indexOf(dataList.get(pos)));
						it.putExtra("showoriginal", mContext.mShowOriginal);
						mContext.startActivityForResult(it, 2);
					}
				});
				viewHolder.choosetoggle.setVisibility(View.VISIBLE);
				// A recycled checkbox is retagged on each binding, so a click always reports the
				// position of the item it currently shows.
				viewHolder.choosetoggle.setTag(position);//以方式异步出现的时候复用CHECKBOX记录真实位置
				viewHolder.choosetoggle.setOnClickListener(new ToggleClickListener(viewHolder.choosetoggle));
				// 根据是否选择，显示或隐藏蒙层
				viewHolder.toggleButton.setChecked(false);
				viewHolder.choosetoggle.setChecked(false);
				// An item counts as selected when any selected entry has an equal imagePath.
				for (ImageItem temp : selectedDataList) {
					if (temp.imagePath
							.equals(dataList.get(position).imagePath)) {
						viewHolder.toggleButton.setChecked(true);
						viewHolder.choosetoggle.setChecked(true);
					}
				}
			}
		}
		return convertView;
	}

	/**
	 * 选中按钮监听
	 */
	private class ToggleClickListener implements View.OnClickListener {
		CheckBox chooseBt;

		public ToggleClickListener(CheckBox choosebt) {
			chooseBt = choosebt;
		}

		@Override
		public void onClick(View view) {
			if (view instanceof CheckBox) {
				CheckBox choosetoggle = (CheckBox) view;
				int position = ((Integer) choosetoggle.getTag());//根据CHECKBOX存储的值获取真实的位置
				// The position is the adapter position, including any camera offset, and is
				// checked against the current list size before the listener is called.
				if (dataList != null && mOnItemClickListener != null&&position<dataList.size()) {
					// isChecked is the checkbox state after this click has toggled it; the last
					// argument is the same checkbox captured when the listener was created.
					mOnItemClickListener.onItemClick(choosetoggle, 
							position, choosetoggle.isChecked(), chooseBt);
				}
			}
		}
	}

	public void setOnItemClickListener(OnItemClickListener l) {
		this.mOnItemClickListener = l;
	}

	private class ViewHolder {
		public ImageView imageView;
		public ToggleButton toggleButton;
		public CheckBox choosetoggle;
		public TextView textView;
	}

	/**
	 * 选择监听接口
	 * 
	 */
	public interface OnItemClickListener {
		public void onItemClick(CheckBox choosetoggle, int position,boolean isChecked,
				CheckBox button2);
	}
}
