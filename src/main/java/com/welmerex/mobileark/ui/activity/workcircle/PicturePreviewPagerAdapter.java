package com.welmerex.mobileark.ui.activity.workcircle;

import android.content.Context;
import android.graphics.Color;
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

public class PicturePreviewPagerAdapter extends PagerAdapter {
    private List<String> mPaths;
    private ImageLoader mImageLoader;
    private Context mContext;
    private DisplayImageOptions mOptions;
    private boolean isLocalImage;

    /**
     * The path list is kept by reference, so getCount reflects the list it was given. The options
     * show the same default drawable while loading, on failure and for an empty uri, and cache
     * images in memory and on disk.
     */
    public PicturePreviewPagerAdapter(Context context, List<String> paths, boolean isLocalImage) {
        mContext = context;
        mPaths = paths;
        mImageLoader = ImageLoader.getInstance();
        this.isLocalImage=isLocalImage;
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
        // instantiateItem returns the page view itself, so the key object and the view are the
        // same instance.
        return view == o;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        // The image is cleared before the view is removed. The bitmap is not recycled: the
        // loader's memory cache (or, for the placeholder, the resources) still hold it for the
        // next time the page is shown.
        PhotoView photo = (PhotoView) object;
        if (photo != null) {
            photo.setImageBitmap(null);
        }
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public Object instantiateItem(View container, int position) {
        PhotoView photoView = new PhotoView(mContext);
        Log.e("PicturePreview", "instantiateItem=="+position);
        // The page fills the pager's width and wraps its height.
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
        // The load runs asynchronously, so the view is added and returned at once and shows the
        // loading drawable until the bitmap arrives.
        mImageLoader.displayImage(path, photoView, mOptions);
        ((ViewPager) container).addView(photoView);
        return photoView;
    }
}
