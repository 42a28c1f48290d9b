/*
 * Pages through full-size previews of local image paths, making one PhotoView per page on demand
 * and removing it when the pager drops that page. instantiateItem adds the view to the container
 * and returns it as the page key, isViewFromObject matches keys by identity, and destroyItem
 * clears the bitmap and detaches the view. The page count follows the path list passed in, which
 * is held by reference.
 */
package com.welmerex.mobileark.pad.adapter.message.album;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welmerex.mobileark.ui.widget.PhotoView;
import com.gzcentaline.mobileark.R;
import com.nostra13_.universalimageloader.core.DisplayImageOptions;
import com.nostra13_.universalimageloader.core.ImageLoader;
import com.nostra13_.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.List;

public class PreviewViewPagerPadAdapter extends PagerAdapter {

    private List<String> mPhotos;
    private Context mContext;

    private DisplayImageOptions options;

    private ImageLoader imageLoader;

    public PreviewViewPagerPadAdapter(Context context, List<String> photos) {
        this.mContext = context;
        this.mPhotos = photos;

        // The default image stands in while loading, on failure and for an empty URI, so a page
        // never appears blank.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.mobark_img_default)
                .showImageOnFail(R.drawable.mobark_img_default)
                .showImageOnLoading(R.drawable.mobark_img_default)
                .cacheInMemory(true).cacheOnDisk(true)
                .displayer(new SimpleBitmapDisplayer()).build();

        imageLoader = ImageLoader.getInstance();
    }

    @Override
    public int getCount() {
        return mPhotos.size();
    }

    /**
     * object is the PhotoView returned by instantiateItem. Its bitmap is detached before the view
     * is removed from the pager; it is not recycled, as the loader's memory cache (or, for the
     * placeholder, the resources) still hold it for the next time the page is shown.
     */
    @Override
    public void destroyItem(View container, int position, Object object) {
        PhotoView photo = (PhotoView) object;
        if (photo != null) {
            photo.setImageBitmap(null);
        }
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public Object instantiateItem(View container, int position) {
        // A new view is built for each page and not reused; it fills the pager, and FIT_CENTER
        // keeps the whole image visible.
        PhotoView photoView = new PhotoView(mContext);
        photoView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        // Each entry is a plain file path, turned into a URI the loader reads from local storage.
        imageLoader.displayImage("file://" + mPhotos.get(position), photoView,
                options);
        ((ViewPager) container).addView(photoView);
        return photoView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // An identity check works because instantiateItem returns the page view itself as the key.
        return view == (View) object;
    }

}
