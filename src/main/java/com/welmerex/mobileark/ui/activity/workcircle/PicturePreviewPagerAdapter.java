package com.welmerex.mobileark.ui.activity.workcircle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.welmerex.mobileark.ui.widget.PhotoView;
import com.gzcentaline.mobileark.R;
import com.nostra13_.universalimageloader.core.DisplayImageOptions;
import com.nostra13_.universalimageloader.core.ImageLoader;
import com.nostra13_.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.List;

/**
 * Supplies one PhotoView per page. A view is created in instantiateItem and removed in
 * destroyItem, where its bitmap is also recycled.
 */
public class PicturePreviewPagerAdapter extends PagerAdapter {
    private List<String> mPaths;
    private ImageLoader mImageLoader;
    private Context mContext;
    private DisplayImageOptions mOptions;
    private boolean isLocalImage;

    public PicturePreviewPagerAdapter(Context context, List<String> paths, boolean isLocalImage) {
        mContext = context;
        // The list is kept by reference, so getCount follows the caller's list.
        mPaths = paths;
        mImageLoader = ImageLoader.getInstance();
        this.isLocalImage=isLocalImage;
        // The default image stands in for an empty uri, a failed load and a load still in
        // progress. Results are cached in memory and on disk.
        mOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.mobark_img_default)//uri为空时前要显示的图片
                .showImageOnFail(R.drawable.mobark_img_default)//加载失败时显示的图片
                .showImageOnLoading(R.drawable.mobark_img_default)//加载过程中显示的图片
                .cacheInMemory(true)//是否缓存到内存中
                .cacheOnDisk(true)//是否在sdcard中缓存
                .displayer(new SimpleBitmapDisplayer())
                .build();
    }

    @Override
    public int getCount() {
        return mPaths.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // The page object is the view itself, as returned by instantiateItem.
        return view == o;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        // The bitmap is recycled before the view is removed, and only if it has not been recycled
        // already.
        PhotoView photo = (PhotoView) object;
        //回收bitmap
        if (photo != null) {
            Drawable drawable = photo.getDrawable();
            if (drawable != null && drawable instanceof BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            // The image is cleared so the view no longer refers to the recycled bitmap.
            photo.setImageBitmap(null);
        }
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public Object instantiateItem(View container, int position) {
        PhotoView photoView = new PhotoView(mContext);
        Log.e("PicturePreview", "instantiateItem=="+position);
        photoView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        int imgWidth=mContext.getResources().getDisplayMetrics().widthPixels;
        if (imgWidth<mContext.getResources().getDisplayMetrics().heightPixels){
            int imgHeight=mContext.getResources().getDisplayMetrics().heightPixels;
        }
        photoView.setBackgroundColor(Color.BLACK);
        String path;
        if (isLocalImage){
            path = "file://" + mPaths.get(position);
        }else {
            path = mPaths.get(position);
        }
        mImageLoader.displayImage(path, photoView, mOptions);
        ((ViewPager) container).addView(photoView);
        return photoView;
    }
}
