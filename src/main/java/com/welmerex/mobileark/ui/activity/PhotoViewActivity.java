/*
 * Full-screen image viewer that pages through pictures with a ViewPager, opened either from a chat
 * (fromWhere 0) or from a web page (fromWhere 1). onCreate reads the mode from the intent and lets
 * the matching init method build one PhotoView per image in listViews, choose the starting index
 * pos and set the counter. It then hands listViews to SamplePagerAdapter. Touches go to a
 * GestureDetector, so a single tap toggles the overlay texts. In chat mode a long press opens a
 * forward/save menu. The preview screen can send back a page index to jump to.
 */
package com.welmerex.mobileark.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmerex.im.imdb.YuntxMsgManger;
import com.welmerex.im.iminfo.YuntxBaseMsg;
import com.welmerex.loc.utils.FileUtil;
import com.welmerex.mobileark.ui.widget.ActionSheet;
import com.welmerex.mobileark.ui.widget.PhotoView;
import com.welmerex.photoselecter.ui.PhotoPreviewActivity;
import com.welmerex.util.ActivityUtil;
import com.welmerex.util.IMUtil;
import com.welmerex.util.L;
import com.welmerex.util.Utils;
import com.welmerex.util.YuntxImUtil;
import com.gzcentaline.mobileark.R;
import com.nostra13_.universalimageloader.core.DisplayImageOptions;
import com.nostra13_.universalimageloader.core.ImageLoader;
import com.nostra13_.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PhotoViewActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = PhotoViewActivity.class.getSimpleName();

    private TextView imgnum;
    private ImageView imgMenu;
    private String img_path;

    // 用于判断来自不同的页面
    private int fromWhere;
    public static final int FROM_WEBVEIW = 1;

    /**
     * Built once by the init method and never changed afterwards, so the adapter reuses the same
     * view objects for every page.
     */
    private List<View> listViews; // 图片组
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private SamplePagerAdapter samplePagerAdapter;

    private ViewPager mViewPager;// 用来放置图片的ViewPager
    private TextView content_title;
    private TextView content_summary;
    private YuntxBaseMsg notice;// 要被点击以查看大图的对象
    private String chatID;

    private String path;

    /**
     * Chat image messages of the current session, in the same order as listViews, so a page index
     * is also an index into this list.
     */
    private ArrayList<YuntxBaseMsg> imgList;// 全部大图消息集合

    GestureDetector gd;
    GestureDetector.SimpleOnGestureListener listener;

    /**
     * Whether the title, summary, counter and back button are shown; each single tap flips it.
     */
    private boolean isShow = true;
    /**
     * Total page count shown after the slash in the counter.
     */
    private int imgSize = 0;

    private DisplayImageOptions options;

    /**
     * Index of the page to open on, set by the init methods and later by a preview result.
     */
    int pos = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Default options for chat mode; web mode replaces them with options that show a thumbnail
        // while loading.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.mobark_img_default)
                .displayer(new SimpleBitmapDisplayer()).build();

        Intent data = getIntent();
        fromWhere = data.getIntExtra("fromWhere", 0);
        switch (fromWhere) {
            case 0:
                initWhenFromChatView(data);
                break;
            case FROM_WEBVEIW:
                initWhenFromWebView(data);
            default:
                break;
        }

        // mViewPager and imgnum must already be bound at this point, because both init methods and
        // these lines dereference them.
        samplePagerAdapter = new SamplePagerAdapter(listViews);
        mViewPager.setAdapter(samplePagerAdapter);
        mViewPager.setCurrentItem(pos);
    }

    private void initWhenFromChatView(Intent data) {
        if (data != null) {
            img_path = data.getStringExtra("IMG_PATH");
            notice = (YuntxBaseMsg) data.getSerializableExtra("IMINFORM");
            // The chat id of the clicked message picks the directory whose files are loaded below.
            chatID = IMUtil.getImFileChatId(notice);
            path = IMUtil.getImageSavePath(chatID);
        }

        // Loads every image message of the session; whether the session is a group is worked out
        // from its session id.
        imgList = (ArrayList) YuntxMsgManger.getInstance(this).getChatImgList(YuntxImUtil.IsGroupMessage(notice.getSessionid()), notice.getSessionid());

        listViews = new ArrayList<View>();

        for (int i = 0; i < imgList.size(); i++) {
            PhotoView photoView = new PhotoView(this);
            photoView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            int width = getResources().getDisplayMetrics().widthPixels;
            int height = getResources().getDisplayMetrics().heightPixels;
            if (width < height) {
                height = getResources().getDisplayMetrics().heightPixels;
            }

            String imgPath ="";
            // A message whose file is not in the chat directory is shown with the fallback error
            // picture from getnewimpath instead.
            if (new File(path + imgList.get(i).getFilename()).exists()) {
                imgPath =path + imgList.get(i).getFilename();
            } else {
                 imgPath = getnewimpath(path);
            }

            imageLoader.displayImage("file://" + imgPath, photoView, options);

            listViews.add(photoView);
            YuntxBaseMsg temp = imgList.get(i);
            // Finds the clicked message by message id, so the pager opens on it; for example, if
            // it is the third of four images, pos becomes 2.
            if (temp.getMessageid().equals(notice.getMessageid())) {
                pos = i;
            }
            // Sets imgSize to the list size and the counter to "1/size" on every pass; the value
            // from the last pass is the one kept.
            refreshGallery(imgList);
        }

    }

    /**
     * 图片下载失败时显示的图片
     */
    public String getnewimpath(String path) {
        // The fallback picture is written once per directory and reused, because the file is only
        // created when it is missing.
        String newpathimage  = path + "testdownloaderror.jpg";
        File newpath = new File(newpathimage);

        if (!newpath.exists()) {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.mobark_im_loaderror);

            try {
                File file = new File(path);

                // mkdir creates only the last directory level; if a parent is missing, opening the
                // stream fails and the catch below handles it.
                if (!file.exists()) {
                    file.mkdir();
                }

                FileOutputStream fos = new FileOutputStream(newpathimage);
                // Writes the error drawable as a JPEG at quality 100 so the image loader can read
                // it like any other local file.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                newpathimage = "";
            } catch (IOException e) {
                e.printStackTrace();
                newpathimage = "";
            }
        }
        return newpathimage;

    }

    private void initWhenFromWebView(Intent data) {
        imgMenu.setVisibility(View.GONE);
        // URLs arrive as one string joined by ";"; for "a;b;c" with imgPosition "b", pos becomes 1
        // and the counter reads "2/3". If the same URL appears more than once, the last match
        // wins.
        String[] urls = data.getStringExtra("imageurl").split(";");
        String posUrl = data.getStringExtra("imgPosition");
        String thumbPath = data.getStringExtra("thumbpath");
        for (int i = 0; i < urls.length; i++) {
            if (urls[i].equals(posUrl)) {
                pos = i;
            }
        }
        imgSize = urls.length;
        // With a single image the counter is left blank instead of showing "1/1".
        if (imgSize == 1) {
            imgnum.setText("");
        } else {
            imgnum.setText((pos + 1) + "/" + imgSize);
        }
        listViews = new ArrayList<View>();
        for (int i = 0; i < imgSize; i++) {
            PhotoView photoView = new PhotoView(this);
            photoView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            int width = getResources().getDisplayMetrics().widthPixels;
            int height = getResources().getDisplayMetrics().heightPixels;
            if (width < height) {
                height = getResources().getDisplayMetrics().heightPixels;
            }
            // Options are rebuilt for each page: the local thumbnail is the placeholder while the
            // remote image downloads, and downloads are cached on disk.
            options = new DisplayImageOptions.Builder()
                    .showImageForEmptyUri(R.drawable.mobark_img_default)
                    .showImageOnLoading(Drawable.createFromPath(thumbPath))
                    .cacheOnDisk(true)
                    .displayer(new SimpleBitmapDisplayer()).build();
            imageLoader.displayImage(urls[i], photoView, options);
            listViews.add(photoView);
        }

    }

    @Override
    public void initHandler(Message msg) {
        int what = msg.what;
    }

    @Override
    public void findAllButton() {
        super.findAllButton();
        mViewPager = (ViewPager)findViewById(R.id.vPager);
        content_title = (TextView)findViewById(R.id.content_title);
        content_summary = (TextView)findViewById(R.id.content_summary);
        imgnum = (TextView)findViewById(R.id.imgnum);
        imgMenu = (ImageView)findViewById(R.id.img_backmenu);
    }

    @Override
    public void initButtonCallBack() {
        super.initButtonCallBack();
        // Tap events come from dispatchTouchEvent, so the overlay toggles even when the PhotoView
        // handles the touch itself.
        listener = new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                isShow = !isShow;
                changeVis(isShow);
                return super.onSingleTapUp(e);
            }

        };

        gd = new GestureDetector(this, listener);

        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                L.d(TAG, "onPageSelected");
                // Counter is 1-based, so page 0 of 5 reads "1/5".
                imgnum.setText((position + 1) + "/" + imgSize);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        imgMenu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Opens the preview with the current message; the FROM_WEBVEIW value serves only
                // as the request code that onActivityResult checks.
                Intent it = new Intent(PhotoViewActivity.this,PhotoPreviewActivity.class);
                it.putExtra("IMINFORM", notice);
                startActivityForResult(it,FROM_WEBVEIW);
            }
        });

    }

    private void changeVis(boolean isVis) {
        Log.d(TAG, "changeVis");
        // backImage comes from BaseActivity and is shown and hidden together with the other
        // overlay views.
        if (isVis) {
            content_title.setVisibility(View.VISIBLE);
            content_summary.setVisibility(View.VISIBLE);
            imgnum.setVisibility(View.VISIBLE);
            backImage.setVisibility(View.VISIBLE);
        } else {
            content_title.setVisibility(View.GONE);
            content_summary.setVisibility(View.GONE);
            imgnum.setVisibility(View.GONE);
            backImage.setVisibility(View.GONE);
        }
    }

    private void refreshGallery(ArrayList<YuntxBaseMsg> imgList) {
        // Sets the page count from the chat image list and resets the counter text to the first
        // page.
        imgSize = imgList.size();
        imgnum.setText("1" + "/" + imgSize);
    }

    @Override
    public void initLayout() {
        setContentView(R.layout.mobark_activity_viewpager);
    }



    /** ViewPaper适配 */
    private class SamplePagerAdapter extends PagerAdapter {

        private List<View> listViews;

        /**
         * Keeps the caller's list as is, so its views must not change after the pager is set up.
         */
        public SamplePagerAdapter(List<View> mListViews) {

            listViews = mListViews;
        }

        @Override
        public int getCount() {
            // Reports one page when there is no list at all.
            return listViews != null ? listViews.size() : 1;
        }

        @Override
        public View instantiateItem(ViewGroup container, final int position) {
            // Pages are not inflated here: the prebuilt view for this index is attached and
            // returned as its own key, which isViewFromObject checks by identity.
            View view = listViews.get(position);
            final int pos = position;
            // The long-click listener is set again each time the page is attached; it captures
            // this page's index.
            view.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    // Only chat mode has a message to forward or save, so web mode ignores long
                    // presses.
                    switch (fromWhere) {
                        case 0:
                            showActionSheet(pos);
                            break;
                    }

                    // Returns false, so the long press is not marked as consumed.
                    return false;
                }
            });
            ((ViewPager)container).addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Returns the same object that was added, keeping destroyItem's removal in step with
            // it.
            return listViews.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager)container).removeView(listViews.get(position));
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {

            case FROM_WEBVEIW:
                if (resultCode == RESULT_OK) {
                    // Keeps the current page if the preview returned no position.
                    pos = data.getIntExtra("position",pos);
                    mViewPager.setCurrentItem(pos);
                }

                break;

            default:
                break;
        }

        // Called last so the base activity still sees every result.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // Any view that has this activity as its click listener simply closes the viewer.
        finish();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (gd != null) {
            // Every touch goes to the gesture detector before normal dispatch, and super's result
            // is returned, so swiping and zooming still work alongside tap detection.
            gd.onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    public void showActionSheet(final int position) {
        final ActionSheet menuView = new ActionSheet(this);
        menuView.setCancelButtonTitle(Utils.getString(R.string.contact_cancel));
        menuView.addItems(new String[]{Utils.getString(R.string.contact_transform_transform),
                Utils.getString(R.string.contact_photoview_save)});

        menuView.setItemClickListener(new ActionSheet.MenuItemClickListener() {
            @Override
            public void onItemClick(int itemPosition) {
                if (itemPosition == 0) {//转发消息

                    // On a tablet the message is returned to the calling screen through setResult
                    // and the viewer closes. On a phone the forward screen is started instead and
                    // the viewer stays open.
                    if (ActivityUtil.isPad(PhotoViewActivity.this)) {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        // Wrapped in a bundle under "bundle" with isneedtransform false; the
                        // caller must unpack it using the same keys.
                        bundle.putSerializable("message", imgList.get(position));
                        bundle.putBoolean("isneedtransform", false);
                        intent.putExtra("bundle", bundle);

                        PhotoViewActivity.this.setResult(RESULT_OK, intent);
                        PhotoViewActivity.this.finish();
                    } else {

                        Intent intent = new Intent(PhotoViewActivity.this, TransformInfoActivity.class);
                        intent.putExtra("message", imgList.get(position));
                        intent.putExtra("isneedtransform", false);
                        startActivity(intent);
                        menuView.dismissMenu();
                    }
                } else if (itemPosition == 1) {//保存图片
                    // Copies the message's local file into the camera folder of external storage
                    // under its original file name. The toast after it is shown whatever copyFile
                    // does.
                    FileUtil.copyFile(imgList.get(position).getLocalpath(),
                            Environment.getExternalStorageDirectory() + "/DCIM/Camera/"
                                    + imgList.get(position).getFilename());

                    showToast(Utils.getString(R.string.contact_photoview_save_ok));
                    menuView.dismissMenu();
                }
            }
        });

        // Touching outside the menu dismisses it without choosing an item.
        menuView.setCancelableOnTouchMenuOutside(true);
        menuView.showMenu();
    }
}
