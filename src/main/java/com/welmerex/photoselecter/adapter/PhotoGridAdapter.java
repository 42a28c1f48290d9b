/*
 * Feeds a RecyclerView grid of album photos for WxAlbumActivity, optionally preceded by a camera
 * tile. setData builds the adapter's own list, and onBindViewHolder fills each recycled
 * PhotoViewHolder. The camera tile starts an image capture. A photo tile loads its thumbnail,
 * opens GalleryActivity when tapped, and shows its check mark from Bimp.tempSelectBitmap. Checkbox
 * taps go through ToggleClickListener to the OnItemClickListener set by setOnItemClickListener, so
 * the selection itself is changed outside this adapter.
 */
package com.welmerex.photoselecter.adapter;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ToggleButton;

import com.welmerex.mobileark.ui.activity.im.MessageChatActivity;
import com.welmerex.mobileark.watchdog.service.LockTask;
import com.welmerex.photoselecter.imageloader.PhotoPicker;
import com.welmerex.photoselecter.imageloader.PhotoPickerImageLoader;
import com.welmerex.photoselecter.ui.GalleryActivity;
import com.welmerex.photoselecter.ui.WxAlbumActivity;
import com.welmerex.photoselecter.util.Bimp;
import com.welmerex.photoselecter.util.ImageItem;
import com.welmerex.util.Utils;
import com.gzcentaline.mobileark.R;

import java.util.ArrayList;

public class PhotoGridAdapter extends RecyclerView.Adapter {
	final String TAG = getClass().getSimpleName();

	/**
	 * The hosting activity: it starts the camera and gallery for result, supplies mIsHd and
	 * mShowOriginal, and shows toasts.
	 */
	private WxAlbumActivity mContext;
	private LayoutInflater inflater;
	private boolean mShowCamera;
	private OnItemClickListener mOnItemClickListener;
	private int mMaxSize;
    private PhotoPickerImageLoader imageLoader;

	/**
	 * Holds the adapter's own copy of the items; when mShowCamera is set, index 0 is the camera
	 * placeholder and every photo sits one index later.
	 */
	private ArrayList<ImageItem> dataList = new ArrayList<ImageItem>();

    public PhotoGridAdapter(WxAlbumActivity c,
                            ArrayList<ImageItem> dataList,
                            int maxSize, boolean showCamera) {
        mContext = c;
        mShowCamera = showCamera;
        mMaxSize = maxSize;
        // Fetched once here; it may be null, so binding checks it before loading.
        imageLoader = PhotoPicker.getInstance().getImageLoader();
        inflater = LayoutInflater.from(c);
        setData(dataList);
    }

    /**
     * Clears and refills the existing list instead of replacing it, adding the camera placeholder
     * first each time.
     */
    public void setData(ArrayList<ImageItem> dataList){
        this.dataList.clear();
        if (mShowCamera) {
            ImageItem item = new ImageItem();
            item.isCamera = true;
            this.dataList.add(item);
        }
        this.dataList.addAll(dataList);
    }

    public ImageItem getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PhotoViewHolder(inflater.inflate(R.layout.mobark_plugin_camera_select_imageview, parent, false));
    }

    public static class PhotoViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public ToggleButton toggleButton;
        public CheckBox choosetoggle;
        public PhotoViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.image_view);
            toggleButton = (ToggleButton) itemView.findViewById(R.id.toggle_button);
            choosetoggle = (CheckBox) itemView.findViewById(R.id.choosedbt);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final PhotoViewHolder viewHolder = (PhotoViewHolder)holder;//0 1 2 --->camera---0---img
        // A position past the end of the list gets the default image and no listeners.
        if (dataList == null || dataList.size() <= position) {
            viewHolder.imageView.setImageResource(R.drawable.mobark_img_small_default);
            return;
        }

        ImageItem item = dataList.get(position);

		if (item.isCamera) {
			// Clears any bitmap left from a recycled photo view before showing the camera icon.
			viewHolder.imageView.setImageBitmap(null);
			viewHolder.imageView.setImageResource(R.drawable.camera);
			viewHolder.toggleButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent getImageByCamera = new Intent(
							android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
					String path = Utils.getPhotoFileName();
					getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(Utils.createNewFile(path)));
					// The output file is already created before this check; the capture starts
					// only if the camera is usable, with request code 1.
					if (MessageChatActivity.isCameraCanUse()) {  
                        mContext.startActivityForResult(  
                                getImageByCamera,  
                                1);
						LockTask.cameraFlag = true;
					} else {

						mContext.showToast(Utils
								.getString(R.string.camera_not_canuse));
					}

				}
			});
			// The camera tile cannot be selected, so its checkbox is hidden.
			viewHolder.choosetoggle.setVisibility(View.GONE);
		} else {
			viewHolder.imageView.setTag(item.imagePath);
			viewHolder.choosetoggle.setVisibility(View.VISIBLE);

            if (imageLoader != null) {
                imageLoader.loadGridItemView(viewHolder.imageView, item.imagePath, -1);
            }

			final int pos  = position;
			viewHolder.toggleButton
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent it = new Intent(mContext,
									GalleryActivity.class);
							it.putExtra("position", "from_album_a");
							it.putExtra("maxSize", mMaxSize);
							it.putExtra("isHd", mContext.mIsHd);
							// Converts the adapter position to a photo index: with the camera
							// tile, position 3 gives ID 2.
							it.putExtra("ID", mShowCamera? pos - 1 : pos);
							it.putExtra("showoriginal",
									mContext.mShowOriginal);
							mContext.startActivityForResult(it,
									2);
						}
					});

			// ToggleClickListener reads this tag back, so it holds the adapter position, camera
			// slot included.
			viewHolder.choosetoggle.setTag(position);
			viewHolder.choosetoggle
					.setOnClickListener(new ToggleClickListener(
							viewHolder.choosetoggle));
			// Both controls are reset first because recycled holders keep their last state; they
			// are checked again only if this item is in Bimp.tempSelectBitmap.
			viewHolder.toggleButton.setChecked(false);
			viewHolder.choosetoggle.setChecked(false);
				
			if (Bimp.tempSelectBitmap.contains(dataList.get(position))) {
				viewHolder.toggleButton.setChecked(true);
				viewHolder.choosetoggle.setChecked(true);
			}

		}

    }

	@Override
	public int getItemCount() {
		return dataList.size();
	}

	private class ToggleClickListener implements View.OnClickListener {

		CheckBox chooseBt;

		public ToggleClickListener(CheckBox choosebt) {
			chooseBt = choosebt;
		}

		@Override
		public void onClick(View view) {
			// The position comes from the view's tag, and isChecked is read after the click has
			// already toggled the box. Nothing is reported if no listener is set or the position
			// is out of range.
			if (view instanceof CheckBox) {
				CheckBox choosetoggle = (CheckBox) view;
				int position = (Integer) choosetoggle.getTag();
				if (dataList != null && mOnItemClickListener != null
						&& position < dataList.size()) {
					mOnItemClickListener.onItemClick(choosetoggle, position,
							choosetoggle.isChecked(), chooseBt);
				}
			}
		}

	}

	/**
	 * Receives the adapter position, not the photo index, and the same checkbox twice: as view and
	 * as choosebt.
	 */
	public interface OnItemClickListener {

		void onItemClick(CheckBox view, int position, boolean isChecked, CheckBox choosebt);
	}

	public void setOnItemClickListener(OnItemClickListener l) {
		mOnItemClickListener = l;
	}

}
