/*
 * An activity that shows the device's scanned images in a three-column grid and lets the user pick
 * up to maxSize of them. The picks live in the static Bimp.tempSelectBitmap, which survives
 * between visits and is shared with GalleryActivity. initData reads the launch extras and rebuilds
 * that selection against a fresh scan. The grid click listener then adds or removes picks and
 * refreshes the send and preview labels through isShowOkBt. The album button swaps the grid's data
 * via the folder popup and selected(), and send, back or a confirmed gallery result reports to
 * PhotoSelecter.doCallBack with callbackId.
 */
package com.welmerex.photoselecter.ui;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.mobileark.ui.activity.BaseActivity;
import com.welmerex.photoselecter.PhotoSelecter;
import com.welmerex.photoselecter.adapter.PhotoGridAdapter;
import com.welmerex.photoselecter.imageloader.GlideImageLoader;
import com.welmerex.photoselecter.imageloader.PhotoPicker;
import com.welmerex.photoselecter.listener.PauseOnScrollListener;
import com.welmerex.photoselecter.util.AlbumHelper;
import com.welmerex.photoselecter.util.Bimp;
import com.welmerex.photoselecter.util.GridSpacingItemDecoration;
import com.welmerex.photoselecter.util.ImageBucket;
import com.welmerex.photoselecter.util.ImageItem;
import com.welmerex.photoselecter.util.ListImageDirPopupWindow;
import com.welmerex.util.Utils;
import com.gzcentaline.mobileark.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class WxAlbumActivity extends BaseActivity implements ListImageDirPopupWindow.OnImageDirSelected {
    private RecyclerView recyclerView;
    private PhotoGridAdapter gridImageAdapter;
    private TextView photoAlbum;
    public final int TAKEPHOTO_RESULT = 1;
    public final int ADDPHOTOS_RESULT = 2;
    private TextView preview;
    private RelativeLayout bottomLayout;
    private AlbumHelper helper;
    /**
     * Static and filled by initData, so the folder popup, MyAsyncTask and onDestroy all work on
     * the same scan result.
     */
    public static List<ImageBucket> contentList;
    /**
     * Every image of every bucket, sorted newest first; it is also the list handed to the grid
     * adapter when "all" is shown.
     */
    public static ArrayList<ImageItem> dataList; //所有图片数据
    public final static String MAX_SIZE = "maxsize";
    public final static String SENDING_STRING = "sendingstring";
    public final static String CALLBACK_ID = "callbackid";
    /**
     * Upper bound on picks; the launch extra overrides this 9.
     */
    private int maxSize = 9;
    private Intent intent;
    /**
     * initData overwrites this with the SENDING_STRING extra, and getStringExtra yields null when
     * that extra is absent.
     */
    public static String sendString = Utils.getString(R.string.tv_photo_comment);//发送按钮右侧显示的字符串
    private int callbackId;
    /**
     * Original-quality flag, passed to the send callback and to GalleryActivity as "isHd"; reset
     * when the last pick is removed.
     */
    public boolean mIsHd = false;
    private ListImageDirPopupWindow mListImageDirPopupWindow;
    public final static String SHOW_ORIGINAL = "showoriginal"; //是否显示原图选项
    public final static String SHOW_CAMERA = "showcamera"; //是否显示拍照选项
    public boolean mShowOriginal = true; // 是否显示原图选择按钮，默认显示
    private boolean showCamera = false; // 是否显示拍照按钮，默认不显示

    @Override
    public void initHandler(Message msg) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initData runs first because the grid adapter built in initLayout is given dataList,
        // maxSize and showCamera. initListener and isShowOkBt come after super.onCreate because
        // they need the adapter, preview and mobark_righttitle to exist.
        initData();
        super.onCreate(savedInstanceState);
        showLeftBtnLayout();
        mobark_righttitle.setVisibility(View.VISIBLE);
        setTitle(Utils.getString(R.string.tv_photo_picturetitle));
        initListener();
        isShowOkBt();

    }

    private void initData() {
        intent = getIntent();
        maxSize = intent.getIntExtra(MAX_SIZE, 9);
        sendString = intent.getStringExtra(SENDING_STRING);
        showCamera = intent.getBooleanExtra(SHOW_CAMERA, false);
        // -1 when the caller supplied no callback id.
        callbackId = intent.getIntExtra(CALLBACK_ID, -1);
        mShowOriginal = intent.getBooleanExtra(SHOW_ORIGINAL, true);
        helper = new AlbumHelper();
        helper.init(getApplicationContext());
        // The false argument is passed through to the helper unchanged.
        contentList = helper.getImagesBucketList(false);
        dataList = new ArrayList<ImageItem>();
        // The global selection is rebuilt from this fresh scan. Earlier picks are matched by
        // imagePath and replaced by the new ImageItem objects, marked selected, so contains/remove
        // on adapter items finds them and the preview keeps them. Picks whose path is no longer
        // scanned are dropped.
        ArrayList<ImageItem> temp = new ArrayList<ImageItem>();
        temp.addAll(Bimp.tempSelectBitmap);
        Bimp.tempSelectBitmap.clear();
        for (int i = 0; i < contentList.size(); i++) {
            List<ImageItem> tempList = contentList.get(i).imageList;
            dataList.addAll(tempList);

            // 循环判断 相册选图和全局已选图片
            for (ImageItem imgItem : tempList) {
                // Each path match adds an item, so a path repeated in the old selection or found
                // in two buckets is added more than once.
                for (ImageItem temImgItem : temp) {
                    if (imgItem.imagePath.equals(temImgItem.imagePath)) {
                        imgItem.setSelected(true);
                        Bimp.tempSelectBitmap.add(imgItem);
                    }
                }
            }
        }
        // Sorts after merging so selection flags stay on the same objects regardless of order.
        Collections.sort(dataList, new ImageItemComparator());
        // Must happen before initLayout, which only adds the pause-on-scroll listener when
        // PhotoPicker.getInstance() is non-null.
        PhotoPicker.init(new GlideImageLoader());
    }

    @Override
    public void onBackPressed() {
        hideProgressBar();
        // Backing out reports a cancel to the caller's callback.
        PhotoSelecter.doCallBack(true, false, callbackId);
        this.finish();
    }

    @Override
    public void initLayout() {
        setContentView(R.layout.mobark_plugin_camera_album);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        photoAlbum = (TextView) this.findViewById(R.id.album_photo);
        photoAlbum.setOnClickListener(new AlbumListener());
        preview = (TextView) findViewById(R.id.preview);
        preview.setOnClickListener(new PreviewListener());
        bottomLayout = (RelativeLayout) this.findViewById(R.id.bottom_layout);
        recyclerView = (RecyclerView) findViewById(R.id.myGrid);
        // The adapter shares dataList itself, so clearing or appending to dataList changes what
        // the grid shows.
        gridImageAdapter = new PhotoGridAdapter(this, dataList, maxSize, showCamera);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(gridLayoutManager);
        // Three columns with 2 dp gaps, matching the GridLayoutManager span of 3.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(3, Utils.dp2px(2, this), false));
        recyclerView.setAdapter(gridImageAdapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        if (PhotoPicker.getInstance() != null) {
            recyclerView.addOnScrollListener(new PauseOnScrollListener(PhotoPicker.getInstance().getImageLoader()));
        }
    }

    private void initListener() {
        // The toolbar back arrow takes the same path as the hardware back key, so the callback
        // fires there too.
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                onBackPressed();
            }
        });
        gridImageAdapter.setOnItemClickListener(new PhotoGridAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(CheckBox toggleButton, int position, final boolean isChecked, CheckBox chooseBt) {
                // At the cap, a tap can only remove. With maxSize 9 and 9 picks, tapping a picked
                // item removes it and leaves 8/9. Tapping an unpicked item reverts its checkbox
                // and shows the limit toast.
                if (Bimp.tempSelectBitmap.size() >= maxSize) {
                    toggleButton.setChecked(false);
                    if (!removeOneData(gridImageAdapter.getItem(position))) {
                        Toast.makeText(WxAlbumActivity.this, Utils.getString(R.string.tv_photo_morenumberpicture), Toast.LENGTH_SHORT).show();
                    } else {
                        gridImageAdapter.getItem(position).setSelected(false);
                        chooseBt.setChecked(false);
                        isShowOkBt();
                    }
                    return;
                }

                if (isChecked) {
                    chooseBt.setChecked(true);
                    gridImageAdapter.getItem(position).setSelected(true);
                    // The contains check keeps a second check of the same item from adding it
                    // twice.
                    if (!Bimp.tempSelectBitmap.contains(gridImageAdapter.getItem(position))) {
                        Bimp.tempSelectBitmap.add(gridImageAdapter.getItem(position));
                    }
                    mobark_righttitle.setText(sendString + "(" + Bimp.tempSelectBitmap.size() + "/" + maxSize + ")");
                } else {
                    gridImageAdapter.getItem(position).setSelected(false);
                    Bimp.tempSelectBitmap.remove(gridImageAdapter.getItem(position));
                    // Clearing the last pick also drops the original-quality choice.
                    if (Bimp.tempSelectBitmap.size() == 0)
                        mIsHd = false;
                    chooseBt.setChecked(false);
                    mobark_righttitle.setText(sendString + "(" + Bimp.tempSelectBitmap.size() + "/" + maxSize + ")");
                }

                isShowOkBt();

            }
        });
        mobark_righttitle.setOnClickListener(new AlbumSendListener());
    }

    /**
     * Always writes the counter as sendString(count/max), e.g. 3 picks of 9 gives "(3/9)" with the
     * preview showing "(3)". Preview and send are clickable only while at least one image is
     * picked.
     */
    public void isShowOkBt() {
        if (Bimp.tempSelectBitmap.size() > 0) {
            mobark_righttitle.setText(sendString + "(" + Bimp.tempSelectBitmap.size() + "/" + maxSize + ")");
            preview.setText(Utils.getString(R.string.tv_photo_preview) + "(" + Bimp.tempSelectBitmap.size() + ")");
            preview.setPressed(true);
            preview.setClickable(true);
            mobark_righttitle.setPressed(true);
            mobark_righttitle.setClickable(true);
        } else {
            mobark_righttitle.setText(sendString + "(" + Bimp.tempSelectBitmap.size() + "/" + maxSize + ")");
            preview.setText(Utils.getString(R.string.tv_photo_preview));
            preview.setPressed(false);
            preview.setClickable(false);
            mobark_righttitle.setPressed(false);
            mobark_righttitle.setClickable(false);
        }
    }

    @Override
    protected void onResume() {
        // Redraws the grid and counters each time the screen returns to the front, so they match
        // the current item flags and Bimp.tempSelectBitmap.
        gridImageAdapter.notifyDataSetChanged();
        isShowOkBt();
        super.onResume();
    }

    /**
     * 初始化展示文件夹的popupWindw
     */
    private void initListDirPopupWindw() {
        // Built lazily on the first album tap and reused after that; it lists contentList and
        // reports the chosen bucket back through selected().
        mListImageDirPopupWindow = new ListImageDirPopupWindow(
                ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT,
                contentList, LayoutInflater.from(getApplicationContext())
                .inflate(R.layout.mobark_list_dir, null));

        mListImageDirPopupWindow
                .setOnImageDirSelected(this);
    }

    private class AlbumListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            // The popup is created only once, so later taps show the same instance with its last
            // checked folder.
            if (mListImageDirPopupWindow == null) {
                initListDirPopupWindw();
            }

            mListImageDirPopupWindow.setAnimationStyle(R.style.mobark_anim_popup_dir);
            mListImageDirPopupWindow.showAtLocation(bottomLayout, Gravity.BOTTOM, 0, 0);
        }

    }

    private class AlbumSendListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            // Reports the picks with the current mIsHd, then closes; the picks themselves stay in
            // Bimp.tempSelectBitmap.
            showProgressBar();
            PhotoSelecter.doCallBack(false, mIsHd, callbackId);
            finish();
        }
    }

    /**
     * Returns true only if the item was picked, removing it and updating the counter; the caller
     * uses false to mean the tap was an attempt to go past the cap.
     */
    private boolean removeOneData(ImageItem imageItem) {
        if (Bimp.tempSelectBitmap.contains(imageItem)) {
            Bimp.tempSelectBitmap.remove(imageItem);
            mobark_righttitle.setText(sendString + "(" + Bimp.tempSelectBitmap.size() + "/" + maxSize + ")");
            return true;
        }
        return false;
    }

    private class PreviewListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            if (Bimp.tempSelectBitmap.size() > 0) {
                // Reuses the launch intent, so its original extras travel along with the position
                // tag, maxSize, isHd and SHOW_ORIGINAL.
                intent.setClass(WxAlbumActivity.this, GalleryActivity.class);
                intent.putExtra("position", "from_album_p");
                intent.putExtra("maxSize", maxSize);
                intent.putExtra("isHd", mIsHd);
                intent.putExtra(SHOW_ORIGINAL, mShowOriginal);
                // ADDPHOTOS_RESULT routes the gallery's answer back to onActivityResult, where OK
                // sends and cancel restores mIsHd.
                startActivityForResult(intent, ADDPHOTOS_RESULT);
            }
        }

    }

    @Override
    public void selected(ImageBucket floder) {
        // 刷新，根据接口传过来的List<ImageItem> 数据源，重新绑定grid，并为控件绑定item数据
        if (floder == null) {  // 显示全部图片
            gridImageAdapter.setData(dataList);
            photoAlbum.setText(Utils.getString(R.string.tv_photo_all));
        } else {
            // Sorts the bucket's own list in place, newest first. The cast requires the bucket's
            // list to be an ArrayList at runtime.
            Collections.sort(floder.imageList, new ImageItemComparator());
            gridImageAdapter.setData((ArrayList<ImageItem>) floder.imageList);
            photoAlbum.setText(floder.bucketName);
        }
        gridImageAdapter.notifyDataSetChanged();

        mListImageDirPopupWindow.dismiss();
        // Marks the chosen folder (or null for all) so the popup highlights it next time it opens.
        mListImageDirPopupWindow.adapter.setAlbumChecked(floder);
        mListImageDirPopupWindow.adapter.notifyDataSetChanged();
        // Switching folders does not change the picks, but the labels are refreshed anyway.
        isShowOkBt();
    }

    @Override
    protected void onDestroy() {
        // Clears selection flags on the scanned items, while Bimp.tempSelectBitmap keeps them. The
        // next initData rebuilds the selection by matching image paths.
        for (ImageItem item : dataList) {
            if (item.isSelected()) {
                item.setSelected(false);
            }
        }
        // Emptying the static lists also empties the adapter's data, since the adapter holds
        // dataList itself.
        contentList.clear();
        dataList.clear();
        super.onDestroy();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case TAKEPHOTO_RESULT:
                if (RESULT_OK == resultCode) {
                    // The camera writes to this fixed path. The media-scan broadcast asks the
                    // system to index the new file so later scans list it.
                    String filepath = Utils.getWorkCirlePhotoPath();
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    Uri uri = Uri.fromFile(new File(filepath));
                    intent.setData(uri);
                    sendBroadcast(intent);
                    ImageItem takePhoto = new ImageItem();
                    takePhoto.setImagePath(filepath);
                    Intent intent1 = new Intent(WxAlbumActivity.this,
                            GalleryActivity.class);
                    intent1.putExtra("position", "from_camera");
                    intent1.putExtra("image", takePhoto);
                    intent1.putExtra(SHOW_ORIGINAL, mShowOriginal);
                    // Requested as ADDPHOTOS_RESULT so confirming in the gallery finishes this
                    // screen through the branch below.
                    startActivityForResult(intent1, ADDPHOTOS_RESULT);
                }

                break;
            case ADDPHOTOS_RESULT:
                if (RESULT_OK == resultCode) {
                    // The gallery's "ORIGINAL" extra, defaulting to false, replaces mIsHd for this
                    // callback.
                    PhotoSelecter.doCallBack(false, data.getBooleanExtra("ORIGINAL", false), callbackId);
                    this.finish();
                } else if (RESULT_CANCELED == resultCode && Bimp.tempSelectBitmap.size() > 0) {
                    if (data == null) mIsHd = false;
                    else {
                        mIsHd = data.getBooleanExtra("ORIGINAL", false);
                    }
                }
                break;

            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Scans every bucket and keeps only files whose bounds can be decoded, then installs a fresh
     * adapter over the result.
     */
    private class MyAsyncTask extends AsyncTask<Void, Integer, Void> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Void doInBackground(Void... params) {
            BitmapFactory.Options opts = null;
            if (opts == null) {
                opts = new BitmapFactory.Options();
            }
            // Decodes only the header, giving width and height without allocating pixels.
            opts.inJustDecodeBounds = true;
            for (int i = 0; i < contentList.size(); i++) {
                List<ImageItem> list = contentList.get(i).imageList;
                for (int j = 0; j < list.size(); j++) {
                    BitmapFactory.decodeFile(list.get(j).getImagePath(), opts);
                    // outWidth or outHeight of -1 means the header could not be decoded, so that
                    // file is left out.
                    if (!opts.mCancel && opts.outWidth != -1 && opts.outHeight != -1) {
                        dataList.add(list.get(j));
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            Collections.sort(dataList, new ImageItemComparator());
            // A new adapter replaces the old one, so initListener must run again to attach the
            // item listener to it.
            gridImageAdapter = new PhotoGridAdapter(WxAlbumActivity.this, dataList, maxSize, showCamera);
            recyclerView.setAdapter(gridImageAdapter);
            initListener();
            isShowOkBt();
        }
    }

    /**
     * Orders items newest first by modified date. For dates 100 and 200, compare returns 1, so the
     * 200 item comes first. Equal dates, or a null on either side, compare as 0 and keep their
     * relative order, since Collections.sort is stable.
     */
    public class ImageItemComparator implements Comparator<ImageItem> {
        @Override
        public int compare(ImageItem o1, ImageItem o2) {
            if (o1 != null && o2 != null) {
                if (o1.getModifiedDate() == o2.getModifiedDate()) {
                    return 0;
                } else {
                    if (o1.getModifiedDate() > o2.getModifiedDate()) {
                        return -1;
                    } else {
                        return 1;
                    }
                }
            } else {
                return 0;
            }
        }
    }

}
