/*
 * Shows a list of image paths in a swipeable full-screen pager, with a check mark that tracks
 * whether the current image is in a selection list. actionStart packs the paths, the selection,
 * the start page and the local-file flag into the intent, and initData reads them back. The
 * selection list taken from the intent is changed in place, with at most 9 entries.
 * mCurrentPosition follows the visible page, and updateLayout keeps the check mark and the
 * "n/total" title in step with it.
 */
package com.welmerex.mobileark.ui.activity.workcircle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.welmerex.mobileark.ui.activity.BaseActivity;
import com.gzcentaline.mobileark.R;

import java.util.ArrayList;

public class PicturePreviewActivity extends BaseActivity {
    private ViewPager mVpContent;
    private TextView mTvCheck;
    private ArrayList<String> mPaths;
    private ArrayList<String> mSelectedPaths;
    private int mCurrentPosition;
    private boolean isLocalImage;

    /**
     * The context is cast to Activity, so callers must pass an Activity; the request code comes
     * back to that activity's onActivityResult.
     */
    public static void actionStart(Context context, ArrayList<String> paths, ArrayList<String> selectedPaths,
                                   int position, int request, boolean isLocalImage) {
        Intent intent = new Intent(context, PicturePreviewActivity.class);
        intent.putStringArrayListExtra("paths", paths);
        intent.putStringArrayListExtra("selectedPaths", selectedPaths);
        intent.putExtra("position", position);
        intent.putExtra("isLocalImage", isLocalImage);
        ((Activity)context).startActivityForResult(intent, request);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_preview);
        setSwipeBackEnable(false);
        findAllButton();
        // initData must run before initId, because initId builds the pager from mPaths and reads
        // mCurrentPosition.
        initData();
        initId();
    }

    /**
     * Toggles the current image in the selection. When 9 paths are already selected and the
     * current one is not among them, a toast is shown and nothing changes.
     */
    private void updateSelectedPhoto(){
        String path = mPaths.get(mCurrentPosition);
        if (mSelectedPaths.contains(path)){
            mSelectedPaths.remove(path);
            mTvCheck.setSelected(false);
        } else {
            if (mSelectedPaths.size() < 9){
                mSelectedPaths.add(path);
                mTvCheck.setSelected(true);
            } else {
                showToast("最多选择9张照片");
            }
        }
    }

    public void initHandler(Message msg) {

    }

    public void initLayout() {

    }

    private void initId(){

        backImage.setVisibility(View.VISIBLE);
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mTvCheck = (TextView) $(R.id.tv_picture_preview_check);
        mVpContent = (ViewPager) $(R.id.vp_picture_preview_content);
        mVpContent.setAdapter(new PicturePreviewPagerAdapter(this, mPaths, isLocalImage));
        // Each page change updates mCurrentPosition first, since updateLayout reads it to pick the
        // path and build the title.
        mVpContent.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                mCurrentPosition = position;
                updateLayout();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Setting the page that is already shown, such as 0, does not fire onPageSelected, so
        // updateLayout is also called directly afterwards.
        mVpContent.setCurrentItem(mCurrentPosition);
        updateLayout();
    }

    private void updateLayout() {
        String path = mPaths.get(mCurrentPosition);
        if (mSelectedPaths.contains(path)){
            mTvCheck.setSelected(true);
        } else {
            mTvCheck.setSelected(false);
        }
        // The title is 1-based: position 2 of 5 paths shows "3/5".
        setTitle(mCurrentPosition + 1 + "/" + mPaths.size());
    }

    protected void initData() {

        Intent intent = getIntent();
        mPaths = intent.getStringArrayListExtra("paths");
        mSelectedPaths = intent.getStringArrayListExtra("selectedPaths");
        // Defaults to the first image when no position extra is present.
        mCurrentPosition = intent.getIntExtra("position", 0);
        isLocalImage = intent.getBooleanExtra("isLocalImage",false);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

}
