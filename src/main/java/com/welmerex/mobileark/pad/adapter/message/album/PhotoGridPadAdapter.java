/*
 * Shows local photos in a grid, each with a checkbox whose state lives in the static
 * PhotoInfo.selectedPaths set, keyed by file path. That set is read on every bind, so the check
 * state follows the photo and not the recycled view. A click toggles the photo's path in the set,
 * capped at mMaxSize, and then always calls refreshTvComment on the host, so the context passed in
 * must be a PhotoPadActivity. Thumbnails load from the file path through the shared ImageLoader.
 */
package com.welmerex.mobileark.pad.adapter.message.album;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Toast;

import com.welmerex.mobileark.model.PhotoInfo;
import com.welmerex.mobileark.pad.activity.message.album.PhotoPadActivity;
import com.welmerex.mobileark.ui.widget.PhotoImageView;
import com.welmerex.util.Utils;
import com.gzcentaline.mobileark.R;
import com.nostra13_.universalimageloader.core.DisplayImageOptions;
import com.nostra13_.universalimageloader.core.ImageLoader;
import com.nostra13_.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.List;

public class PhotoGridPadAdapter extends BaseAdapter {
    private Context mContext;
    private List<PhotoInfo> mPhotos;
    private LayoutInflater layoutInflater;

    private DisplayImageOptions options;

    private int mMaxSize;
    private ImageLoader imageLoader;

    /**
     * The list is stored by reference, so the count follows whatever the caller's list holds when
     * the grid asks.
     */
    public PhotoGridPadAdapter(Context context, List<PhotoInfo> list,
            int maxSize) {
        mContext = context;
        this.mPhotos = list;
        this.mMaxSize = maxSize;

        layoutInflater = LayoutInflater.from(context);

        // Only an empty URI gets a placeholder; no image is set for loading or for failure.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.mobark_img_small_default)
                .cacheInMemory(true).cacheOnDisk(true)
                .displayer(new SimpleBitmapDisplayer())
                .build();
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    public int getCount() {
        return mPhotos.size();
    }

    @Override
    public Object getItem(int position) {
        return mPhotos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final int mPosition = position;
        // A fresh holder is made on each bind and filled from the tag's holder on reuse, so the
        // click listener below captures this bind's views.
        final ViewHolder holder = new ViewHolder();

        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.mobark_pad_item_photo,
                    null);

            holder.cbSelected = (CheckBox) convertView
                    .findViewById(R.id.cb_item);

            holder.ivPhoto = (PhotoImageView) convertView
                    .findViewById(R.id.iv_item);
            convertView.setTag(holder);
        } else {
            holder.cbSelected = ((ViewHolder) convertView.getTag()).cbSelected;
            holder.ivPhoto = ((ViewHolder) convertView.getTag()).ivPhoto;
        }

        // The checkbox is set from the shared set every time because a recycled row may still
        // carry another photo's check state.
        if (PhotoInfo.selectedPaths.contains(mPhotos.get(position).getPath())) {
            holder.cbSelected.setChecked(true);
        } else {
            holder.cbSelected.setChecked(false);
        }

        // The photo travels in the checkbox tag so the listener reads it from the clicked view.
        holder.cbSelected.setTag(mPhotos.get(position));
        holder.cbSelected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhotoInfo info = (PhotoInfo) v.getTag();
                // Removing a selection is always allowed, and adding one only while fewer than
                // mMaxSize paths are held; with mMaxSize 9 and 9 selected, a tenth click falls to
                // the else branch.
                if (PhotoInfo.selectedPaths.contains(info.getPath())) {
                    PhotoInfo.selectedPaths.remove(info.getPath());
                } else if (PhotoInfo.selectedPaths.size() < mMaxSize) {
                    PhotoInfo.selectedPaths.add(info.getPath());
                } else {
                    // limit reached: revert the checkbox to its stored state
                    holder.cbSelected.setChecked(PhotoInfo.selectedPaths
                            .contains(mPhotos.get(mPosition)
                                    .getPath()));
                    // The toast tells the user that no more pictures can be picked.
                    Toast.makeText(mContext, Utils.getString(R.string.tv_photo_morenumberpicture), Toast.LENGTH_SHORT).show();
                }

                ((PhotoPadActivity) mContext).refreshTvComment();
            }
        });

        imageLoader.displayImage("file://" + mPhotos.get(position).getPath(),
                holder.ivPhoto, options);

        return convertView;
    }

    private class ViewHolder {
        CheckBox cbSelected;
        PhotoImageView ivPhoto;
    }
}
