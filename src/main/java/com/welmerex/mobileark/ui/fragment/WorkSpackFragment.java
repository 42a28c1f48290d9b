/*
 * Drives the workbench screen: a looping banner carousel, a grid of installed apps, a grid of app
 * modules and an update-count badge. Setup and network work run as messages handled in
 * initHandler. onViewCreated queues INIT to build both grids, and onResume or onHiddenChanged
 * queue ONLOAD, which reloads installed apps and requests the update list. That reply fills update
 * flags, install lists, module data and the param map, then starts a chain of module count
 * requests drained from mQueue one at a time. Taps store the chosen item in currentDataInfo or
 * currentModule and post a check request whose reply decides where to go; a tap on one grid first
 * closes a delete icon left open on the other.
 */
package com.welmerex.mobileark.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welmerex.exmobi.ExmobiUtil;
import com.welmerex.mobileark.biz.app.AppBiz;
import com.welmerex.mobileark.biz.app.AppUtils;
import com.welmerex.mobileark.biz.app.ModuleUtil;
import com.welmerex.mobileark.manager.AppManager;
import com.welmerex.mobileark.model.AppConstant;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.model.LogoInfo;
import com.welmerex.mobileark.net.event.app.CheckAppInfoReqEvent;
import com.welmerex.mobileark.net.event.app.GetAppUpdateListEvent;
import com.welmerex.mobileark.net.event.app.GetExmobiAppNumEvent;
import com.welmerex.mobileark.net.obj.AppDataInfo;
import com.welmerex.mobileark.net.rsp.app.CheckAppInfoMRsp;
import com.welmerex.mobileark.net.rsp.app.CheckAppInfoRsp;
import com.welmerex.mobileark.net.rsp.app.GetAppUpdateListRsp;
import com.welmerex.mobileark.net.rsp.app.GetModuelNumRsp;
import com.welmerex.mobileark.ui.activity.app.AppDetailActivity;
import com.welmerex.mobileark.ui.activity.app.AppHtmlPreviewActivity;
import com.welmerex.mobileark.ui.activity.app.AppSearchActivity;
import com.welmerex.mobileark.ui.activity.app.AppStoreActivity;
import com.welmerex.mobileark.ui.activity.app.ExmobiModuleSetActivity;
import com.welmerex.mobileark.ui.activity.mcm.McmHomeActivity;
import com.welmerex.mobileark.ui.adapter.AppGridAdapter;
import com.welmerex.mobileark.ui.adapter.ExmobiModlueGridAdapter;
import com.welmerex.mobileark.ui.widget.FHLineGridView;
import com.welmerex.mobileark.ui.widget.ScrollViewExtend;
import com.welmerex.mobileark.ui.widget.drag.DragGridView;
import com.welmerex.util.ActivityUtil;
import com.welmerex.util.L;
import com.welmerex.util.Utils;
import com.gzcentaline.mobileark.R;
import com.nostra13_.universalimageloader.core.DisplayImageOptions;
import com.nostra13_.universalimageloader.core.ImageLoader;
import com.nostra13_.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;

import org.apache.commons.lang.StringUtils;

/**
 * 工作台页面
 *
 */
public class WorkSpackFragment extends BaseFragment implements View.OnClickListener{
    /**
     * Broadcast action that makes the receiver registered in onCreate request the update list
     * again; REFRESH_MODULE_ACTION below instead only reruns refreshUI.
     */
    public static final String REFRESH_ACTION = "com.fh.refresh.action";
    public static final String REFRESH_MODULE_ACTION = "com.fh.refresh.exmobimodule.action";
    private BroadcastReceiver updateReceiver;
    private static final String TAG = WorkSpackFragment.class.getSimpleName();
    private View view;// 应用页面布局
    private GridView appGrid;// 应用网格
    private AppGridAdapter appAdapter;// 应用适配器
    private ExmobiModlueGridAdapter exmobiAppMAdapter;// ExmobiApp模块适配器
    /**
     * Message codes handled in initHandler: INIT builds the grids once the view exists, and ONLOAD
     * runs onLoad.
     */
    private static final int ONLOAD = 2002, INIT = 2003;
    /**
     * What value of the carousel handler's auto-advance message; it is removed when a drag starts
     * and sent again once a page change settles.
     */
    private static final int LOOP = 1;
    private GridView exmobi_module_grid;
    /**
     * Placeholder-to-value pairs from the last successful update-list reply; NUM_QUERY_MSGNO
     * replaces each key in a module's params with its value. While this is still null, params go
     * out without that replacement.
     */
    private HashMap<String, String> paramsMap = null;
    private View exmobi_module_layout;//为隐藏第一个网格
    private TextView mTvUpdateNum;

    /*广播*/
    private ImageLoader mImageLoader;
    private DisplayImageOptions mImageOptions;
    private List<LogoInfo> mDrawableSrc;//存放广播图片URL
    /**
     * Carousel pages: the last logo, then every logo in order, then the first logo again, so n
     * logos give n + 2 pages.
     */
    private List<ImageView> mIvThumbnails;
    /**
     * One dot per logo, in logo order; setCurrentDot enlarges the one that matches the current
     * page.
     */
    private List<ImageView> mVDots;
    private LinearLayout mLlDots;//广播点点点
    private ViewPager mVpBroadcast;//广播轮播Viewpagerr
    private Handler mHandlerBroadcast;//handler轮播广播
    private ScheduledExecutorService mBroadcastService;//周期性轮播广播图片
    /**
     * Index into mIvThumbnails of the page on screen, kept within 1..n for real logos; it starts
     * at 1 because index 0 is the copy of the last logo.
     */
    private int mCurrentPosition = 1;
    private RelativeLayout mRlBroadcast;
    /**
     * Set when a page is selected and cleared once scrolling goes idle, so the idle branch only
     * snaps and restarts the timer after a real page change.
     */
    private boolean mIsChanged = false;

    //获取联网获取当前所运用模块详情
    private static final int NUM_QUERY_MSGNO = 3023;
    private static final int GETUPDATEAPP_MSGNO = 2004;
    /**
     * While true, refreshUpdateList leaves the update badge untouched.
     */
    private boolean isEdit = false;// 编辑状态
    private int flag = 0;

    /**
     * Modules still waiting for a count request; refreshUI rebuilds it, each NUM_QUERY_MSGNO
     * message takes one entry, and it is cleared once the fragment is paused.
     */
    private LinkedBlockingQueue<com.welmerex.exmobi.Module> mQueue;

    // 广播图片点击app://链接时，鉴权后进入应用详情
    private Handler appInfoHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1010:
                    hideProgressBar();
                    if (msg.obj instanceof CheckAppInfoRsp) {
                        CheckAppInfoRsp cir = (CheckAppInfoRsp) msg.obj;
                        // Only isPermit gates navigation here; the app grid path in initHandler
                        // checks isOK instead and hands off to AppBiz.
                        if (cir.isPermit()) {
                            Intent intent = new Intent(mActivity, AppDetailActivity.class);
                            intent.putExtra("appid", cir.getAppid());
                            intent.putExtra("apptype", cir.getApptype());
                            startActivity(intent);
                        } else {
                            String resultmessage = cir.getResultmessage();
                            showToast(resultmessage);
                        }
                    }
                    break;
                case CHECKAPP_MSGNO:
                    showProgressBar();
                    CheckAppInfoReqEvent cReq = new CheckAppInfoReqEvent();
                    Bundle bundle = msg.getData();
                    cReq.appid_ = bundle.getString("appid");
                    cReq.apptype = bundle.getString("apptype");
                    CheckAppInfoRsp cRsp = new CheckAppInfoRsp();
                    // This handler is passed as the third argument, and the CheckAppInfoRsp case
                    // above expects the result.
                    sendHttpMsg(cReq, cRsp, this);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);

        // Registered on the activity for the fragment's whole life and unregistered in onDestroy.
        updateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action.equals(REFRESH_ACTION)) {
                    // Sent with no obj, so GETUPDATEAPP_MSGNO sends a null app list rather than
                    // the installed apps.
                    getmHandler().sendEmptyMessage(GETUPDATEAPP_MSGNO);
                } else if (action.equals(REFRESH_MODULE_ACTION)) {
                    L.d(TAG, "receive REFRESH_MODULE_ACTION");
                    refreshUI();
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(REFRESH_ACTION);
        intentFilter.addAction(REFRESH_MODULE_ACTION);
        mActivity.registerReceiver(updateReceiver, intentFilter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        View mContextView = inflater.inflate(R.layout.mobark_fragment_ws,
                container, false);
        return mContextView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d(TAG, "onViewCreated");
        showRightBtnLayout();
        initTopBtnListener();
        mTvUpdateNum = (TextView) view.findViewById(R.id.mobark_img_num);
        exmobi_module_layout = view.findViewById(R.id.exmobi_module_layout);
        // Kept so that INIT, handled later in initHandler, can find both grids inside this view.
        this.view = view;
        // Grid setup waits for INIT. INIT is queued here before onResume queues ONLOAD, and
        // onLoad's doEditOK dereferences both adapters, so INIT has to be handled first.
        getmHandler().sendEmptyMessage(INIT);

        mRlBroadcast = (RelativeLayout) view.findViewById(R.id.rl_ws_broadcast);
        mDrawableSrc = GlobalSet.getLogoInfos();
        // initTopBroadcast reads the first and last logo, so the carousel is only built when at
        // least one logo exists; with none, the whole banner area is taken out of the layout.
        if (mDrawableSrc.size() > 0) {
            mRlBroadcast.setVisibility(View.VISIBLE);
            initTopBroadcast(view);
        } else {
            mRlBroadcast.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the carousel pages and dots from mDrawableSrc, attaches the pager adapter and page
     * listener, and starts auto-advance. The drag, select and idle callbacks below keep
     * mCurrentPosition and the timer in step.
     */
    private void initTopBroadcast(View view) {
        mImageLoader = ImageLoader.getInstance();
        // All pages share one options set: the default banner shows while loading, on failure and
        // for an empty URL, and loaded images are cached both in memory and on disk.
        mImageOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.mobark_work_banner_default)
                .showImageOnFail(R.drawable.mobark_work_banner_default)
                .showImageOnLoading(R.drawable.mobark_work_banner_default).cacheInMemory(true).cacheOnDisk(true)
                .displayer(new SimpleBitmapDisplayer()).build();

        mIvThumbnails = new LinkedList<ImageView>();
        mVDots = new LinkedList<ImageView>();
        mVpBroadcast = (ViewPager) view.findViewById(R.id.vp_ws_broadcast);
        mLlDots = (LinearLayout) view.findViewById(R.id.ll_ws_dots);
        // Auto-advance moves one page forward with animation on each LOOP. With 3 logos at
        // position 3, it goes to page 4, the copy of the first logo; onPageSelected maps 4 back to
        // 1, and the idle state snaps to page 1 without animation.
        mHandlerBroadcast = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        if (LOOP == msg.what) {
                            if (mVpBroadcast != null) {
                                mCurrentPosition++;
                                mVpBroadcast.setCurrentItem(mCurrentPosition, true);
                            }
                        }
                        break;
                }
            }
        };

        // Leading copy of the last logo, with that logo's click link, so a swipe back from the
        // first real page lands on what looks like the last one.
        ImageView ivFirst = new ImageView(mActivity);
        ivFirst.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        ivFirst.setBackgroundResource(R.drawable.mobark_work_banner_default);
        ivFirst.setScaleType(ImageView.ScaleType.FIT_XY);
        mImageLoader.displayImage(Global.getInstance().getImageUrl(mDrawableSrc.get(mDrawableSrc.size() - 1).getLogoImage()), ivFirst,
                mImageOptions);
        ivFirst.setOnClickListener(new BroadcastClickListener(mActivity, mDrawableSrc.get(mDrawableSrc.size() - 1).getLogoClick()));
        mIvThumbnails.add(ivFirst);
        // Real pages and dots are built in the same pass, so dot j always belongs to page j + 1.
        for (int i = 0; i < mDrawableSrc.size(); i++) {
            ImageView ivThumbnail = new ImageView(mActivity);
            ivThumbnail.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            ivThumbnail.setBackgroundResource(R.drawable.mobark_work_banner_default);
            ivThumbnail.setScaleType(ImageView.ScaleType.FIT_XY);
            mImageLoader.displayImage(Global.getInstance().getImageUrl(mDrawableSrc.get(i).getLogoImage()), ivThumbnail,
                    mImageOptions);
            ivThumbnail.setOnClickListener(new BroadcastClickListener(mActivity, mDrawableSrc.get(i).getLogoClick()));
            mIvThumbnails.add(ivThumbnail);

            ImageView ivDot = new ImageView(mActivity);
            ivDot.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            ivDot.setPadding(5, 5, 5, 5);
            ivDot.setImageResource(R.drawable.mobark_broadcast_dot);

            mVDots.add(ivDot);
            mLlDots.addView(ivDot);
        }

        // Trailing copy of the first logo, with that logo's click link.
        ImageView ivLast = new ImageView(mActivity);
        ivLast.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        ivLast.setBackgroundResource(R.drawable.mobark_work_banner_default);
        ivLast.setScaleType(ImageView.ScaleType.FIT_XY);
        mImageLoader.displayImage(Global.getInstance().getImageUrl(mDrawableSrc.get(0).getLogoImage()), ivLast, mImageOptions);
        ivLast.setOnClickListener(new BroadcastClickListener(mActivity, mDrawableSrc.get(0).getLogoClick()));
        mIvThumbnails.add(ivLast);

        // Pages are the prebuilt ImageViews. instantiateItem attaches the stored view for a
        // position and returns it as its key, and isViewFromObject compares that key by identity.
        mVpBroadcast.setAdapter(new PagerAdapter() {

            @Override
            public int getCount() {
                return mIvThumbnails.size();
            }

            @Override
            public void destroyItem(View container, int position, Object object) {
                ((ViewPager) container).removeView((View) object);
            }

            @Override
            public Object instantiateItem(View container, int position) {
                ((ViewPager) container).addView(mIvThumbnails.get(position));
                return mIvThumbnails.get(position);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
        mVpBroadcast.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
                    // 0 and 1 are ViewPager's idle and dragging scroll states.
                    switch (state) {
                        case 0://闲置状态
                            L.d("onPageScrollStateChanged:SCROLL_STATE_IDLE  " + state);
                            if (mIsChanged) {//页面已切换时，无动画跳到修正后的位置并重新开始轮播
                                mVpBroadcast.setCurrentItem(mCurrentPosition, false);
                                mHandlerBroadcast.sendEmptyMessageDelayed(LOOP, 3000);
                                mIsChanged = false;
                            }
                            break;
                        case 1://拖动状态
                            L.d("onPageScrollStateChanged:SCROLL_STATE_DRAGGING  " + state);
                            // Removing pending LOOP messages stops auto-advance while the user
                            // drags.
                            mHandlerBroadcast.removeMessages(LOOP);//手动滑动，停止轮播
                            break;
                        default:
                            break;
                    }



            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                L.d("onPageScrollStateChanged:onPageScrolled  " + position +
                        " positionOffset: " + positionOffset+" positionOffsetPixels: " + positionOffsetPixels);

            }

            @Override
            public void onPageSelected(int position) {
                L.d("onPageScrollStateChanged:onPageSelected  " + position);
                mIsChanged = true;
                // Maps copy pages onto the real page they show: with 3 logos, page 4 becomes 1,
                // page 0 becomes 3, and pages 1 to 3 stay as they are. The snap itself waits for
                // the idle state, so the swipe animation finishes first.
                if (position > mDrawableSrc.size()) {
                    mCurrentPosition = 1;
                } else if (position < 1) {
                    mCurrentPosition = mDrawableSrc.size();
                } else {
                    mCurrentPosition = position;
                }
                // Dots follow the corrected position, so a copy page lights the dot of the logo it
                // shows.
                setCurrentDot(mCurrentPosition);

            }
        });

        // Opens on the first real logo instead of the leading copy, and schedules the first
        // auto-advance three seconds later.
        mVpBroadcast.setCurrentItem(1, false);
        // Every page is kept alive offscreen, so the same ImageView objects stay attached rather
        // than being destroyed and added again.
        mVpBroadcast.setOffscreenPageLimit(mIvThumbnails.size());
        mHandlerBroadcast.sendEmptyMessageDelayed(LOOP, 3000);

    }
    /**
     * Lights the dot for a 1-based page index; an index outside the page range is ignored.
     */
    private void setCurrentDot(int position) {
        // Pages count real logos from 1 while dots count from 0, so page 2 selects dot 1.
        int i = position - 1;
        if (i < 0 || i > mIvThumbnails.size() - 1) {
            return;
        }
        for (int j = 0; j < mVDots.size(); j++) {
            if (j == i) {
                // The selected dot is drawn 12 dp square and the others 10 dp, each converted to
                // pixels for the current screen.
                int size = ActivityUtil.dip2px(mActivity, 12);
                mVDots.get(j).setLayoutParams(new LinearLayout.LayoutParams(size, size));
                mVDots.get(j).setSelected(true);
            } else {
                int size = ActivityUtil.dip2px(mActivity, 10);
                mVDots.get(j).setLayoutParams(new LinearLayout.LayoutParams(size, size));
                mVDots.get(j).setSelected(false);
            }
        }
    }

    /**
     * Each banner page gets its own listener holding that logo's click link.
     */
    private class BroadcastClickListener implements View.OnClickListener {
        private Context mContext;
        private String mUrl;

        public BroadcastClickListener(Context context, String url) {
            mContext = context;
            mUrl = url;
        }

        @Override
        public void onClick(View v) {
            L.d("mUrl:" + mUrl);
            // An empty or null link does nothing; http and https links open in the in-app HTML
            // preview.
            if (!TextUtils.isEmpty(mUrl)) {
                if (mUrl.startsWith("https://") ||
                        mUrl.startsWith("http://")) {
                    AppHtmlPreviewActivity.actionStart(mContext, mUrl);
                } else if (mUrl.startsWith("app://") && Utils.match("app://([^:]*):\\d{1}", mUrl)) {
                    String tempUrl = mUrl.replace("app://", "");
                    String appid = tempUrl.split(":")[0];
                    String apptype = tempUrl.split(":")[1];
                    Bundle data = new Bundle();
                    data.putString("appid", appid);
                    data.putString("apptype", apptype);
                    Message message = appInfoHandler.obtainMessage(CHECKAPP_MSGNO);
                    message.setData(data);
                    message.sendToTarget();
                }
            }

        }
    }

    /**
     * The two top bar buttons open the app store screen and the app search screen.
     */
    private void initTopBtnListener()
    {
        mobark_img_second.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, AppStoreActivity.class);
                startActivity(intent);
            }
        });
        mobark_img_first.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, AppSearchActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "onStart visible:" + isVisible());
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume");
        Log.d(TAG, "isResumed:" + isResumed());
        Log.d(TAG, "visible:" + isVisible());
        Log.d(TAG, "hide:" + isHidden());
        // ONLOAD is queued unless the fragment is both not visible and hidden; a fragment not yet
        // visible but not hidden still loads.
        if(isVisible()) {
            getmHandler().sendEmptyMessage(ONLOAD);
        }

        if(!isVisible()&&!isHidden()){
            getmHandler().sendEmptyMessage(ONLOAD);
        }

        super.onResume();
        // isPaused is cleared here, after ONLOAD is queued; the count chain that ONLOAD leads to
        // only starts later, so it sees the unpaused state.
        isPaused = false;

    }

    /**
     * Leaves edit mode, reloads the installed app list into apps and refreshes the module grid. It
     * then requests the update list with a non-null obj, so the request carries apps.
     */
    public void onLoad()
    {
        Log.d(TAG, "onLoad");
        doEditOK();
        apps = AppManager.getInstance().searchInstalledWidget();
        refreshUI();
        getmHandler().obtainMessage(GETUPDATEAPP_MSGNO,Boolean.valueOf(true)).sendToTarget();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        Log.d(TAG, "onHiddenChanged-->hidden:" + hidden + ",isVisible:" + isVisible() + ",resumed:" + isResumed());
        super.onHiddenChanged(hidden);
        // When the fragment is shown again and is visible, it reloads after a 100 ms delay.
        if(!hidden&&isVisible()) {
            getmHandler().sendEmptyMessageDelayed(ONLOAD,100);
        }
    }

    /**
     * 初始化Exmobi模块
     *
     * @param view
     */
    private void initExmobiModules(View view) {
        exmobi_module_grid = (GridView) view
                .findViewById(R.id.exmobi_module_grid);
        exmobiAppMAdapter = new ExmobiModlueGridAdapter(mActivity);
        exmobiAppMAdapter.setHf(this);

        exmobi_module_grid.setAdapter(exmobiAppMAdapter);
        initModuleListener(exmobi_module_grid, exmobiAppMAdapter);
    }

    /**
     * ExmobiModule模块事件处理
     * @param exmobi_module_grid
     * @param exmobiAppMAdapter
     */
    private void initModuleListener(final GridView exmobi_module_grid, final ExmobiModlueGridAdapter exmobiAppMAdapter)
    {
        // A long press first closes any delete icon left open on the app grid.
        exmobi_module_grid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                L.d(TAG, "onItemLongClick...");

                if (appAdapter.survivePosition()) {
                    appGrid.getChildAt(appAdapter.getmShowPosition())
                            .findViewById(R.id.mobark_grid_item_delete).setVisibility(View.GONE);
                    appAdapter.setShowItemDelIcon(GridView.INVALID_POSITION,false,false);
                }

                // While fewer modules are selected than the maximum, position size is treated as
                // the add slot, which opens ExmobiModuleSetActivity on click, and a long press
                // there is skipped. Once the limit is reached, every position can show its delete
                // icon.
                int size = ModuleUtil.getSelectedModule(mActivity).size();
                if (size < AppConstant.getModuleMaxNum(mActivity)) {
                    if (position != size) {
                        toEditState(position);
                    }
                } else {
                    toEditState(position);
                }
                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        });

        exmobi_module_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapter, final View view,
                                    int position, long id) {
                // Taps are ignored while a progress dialog is up, so a second check request is not
                // started from here.
                if (isProgressDialogShow())
                    return;

                // A tap that only closes an open delete icon, on either grid, is consumed and does
                // nothing else.
                if (appAdapter.survivePosition()) {
                    appGrid.getChildAt(appAdapter.getmShowPosition())
                            .findViewById(R.id.mobark_grid_item_delete).setVisibility(View.GONE);
                    appAdapter.setShowItemDelIcon(GridView.INVALID_POSITION,false,false);
                    return;
                }

                int pos = exmobiAppMAdapter.getmShowPosition();
                if (pos != GridView.INVALID_POSITION && pos != position) {
                    exmobi_module_grid.getChildAt(pos)
                            .findViewById(R.id.module_grid_item_delete).setVisibility(View.GONE);
                    exmobiAppMAdapter
                            .setShowItemDelIcon(GridView.INVALID_POSITION);
                    return;
                }

                com.welmerex.exmobi.Module module = (com.welmerex.exmobi.Module) adapter.getItemAtPosition(position);

                final View delView = view.findViewById(R.id.module_grid_item_delete);

                int visibility = delView.getVisibility();
                // While its delete icon is showing, a tap on the module removes it instead of
                // opening it.
                if (visibility == View.VISIBLE) {
                    AppBiz.deleteModule(mActivity, module,exmobiAppMAdapter);
                    return;
                }

                int size = ModuleUtil.getSelectedModule(mActivity).size();
                if (size < AppConstant.getModuleMaxNum(mActivity)) {
                    if (position == size) {
                        Intent intent = new Intent(mActivity,
                                ExmobiModuleSetActivity.class);
                        startActivity(intent);
                    } else {
                        // currentModule has to be set before the message is queued, since
                        // initHandler reads it when CHECKAPP_MSGNO_MODULE runs.
                        currentModule = module;
                        getmHandler().sendEmptyMessage(CHECKAPP_MSGNO_MODULE);
                    }
                } else {
                    currentModule = module;
                    getmHandler().sendEmptyMessage(CHECKAPP_MSGNO_MODULE);
                }
            }

        });

    }

    /**
     * 模块更新
     */
    public void refreshUI() {
        // Before INIT the module adapter is null and the section stays hidden.
        if (exmobiAppMAdapter != null) {
            exmobiAppMAdapter.notifyDataSetChanged();
            boolean isExist = ModuleUtil.isAppModuleExist(mActivity);
            L.d(TAG, "refreshUI" + isExist);
            // With no app module, the section is hidden and the root view redrawn. Otherwise it is
            // shown and mQueue is rebuilt, so the next count chain covers the current modules.
            if (!isExist) {
                exmobi_module_layout.setVisibility(View.GONE);
                View view = getView();
                if (view != null) {
                    view.postInvalidate();
                }
            } else {
                exmobi_module_layout.setVisibility(View.VISIBLE);
                mQueue = ModuleUtil.getDisplayModuleQueue(mActivity);
            }
        } else {
            exmobi_module_layout.setVisibility(View.GONE);
        }

    }

    /**
     * 初始化应用
     *
     * @param view
     */
    private void initApps(View view) {

        appGrid = (GridView) view.findViewById(R.id.app_module_grid);
        // Only a DragGridView gets the enclosing scroll view and the top bar height read from
        // getHeight at that moment. The scroll view is cast to ScrollViewExtend, so the layout has
        // to use that class there.
        if(appGrid instanceof DragGridView)
        {
            DragGridView mDragGridView = (DragGridView)appGrid;
            ScrollView scollView = (ScrollView) view.findViewById(R.id.mobark_scrollViewExtend);
            int mTopbarHeight = view.findViewById(R.id.mobark_topbar_layout).getHeight();
            mDragGridView.setScrollView(scollView);
            mDragGridView.setmTopbarHeight(mTopbarHeight);
            ((ScrollViewExtend)scollView).setMobark_topbar_height(mTopbarHeight);
        }
        appGrid.setVisibility(View.VISIBLE);
        // The adapter also receives the grid and this fragment.
        appAdapter = new AppGridAdapter(mActivity, appGrid);
        appAdapter.setWsFragment(this);
        appGrid.setAdapter(appAdapter);

        initAppsListener(appGrid, appAdapter);
    }

    private void initOnClickforView(View view)
    {
        // Each grid of a custom type gets a reference to the other grid.
        if(exmobi_module_grid instanceof FHLineGridView)
        {
            ((FHLineGridView) exmobi_module_grid).setGridView(appGrid);
        }
        if(appGrid instanceof DragGridView)
        {
            ((DragGridView) appGrid).setGridView(exmobi_module_grid);
        }
        TextView app_module_txt = (TextView)view.findViewById(R.id.app_module_txt);
        TextView exmobi_module_txt = (TextView)view.findViewById(R.id.exmobi_module_txt);
        app_module_txt.setClickable(true);
        exmobi_module_txt.setClickable(true);
        // Taps on the empty root and on both section titles go to onClick, which closes any open
        // delete icon.
        view.setClickable(true);
        view.setOnClickListener(this);
        app_module_txt.setOnClickListener(this);
        exmobi_module_txt.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Closes whichever delete icons are open on either grid, finding the cell with getChildAt
        // at the adapter's stored position.
        if (appAdapter.survivePosition()) {
            appGrid.getChildAt(appAdapter.getmShowPosition())
                    .findViewById(R.id.mobark_grid_item_delete).setVisibility(View.GONE);
            appAdapter.setShowItemDelIcon(GridView.INVALID_POSITION,false,false);
        }
        if (exmobiAppMAdapter.survivePosition()) {
            exmobi_module_grid.getChildAt(exmobiAppMAdapter.getmShowPosition())
                    .findViewById(R.id.module_grid_item_delete).setVisibility(View.GONE);
            exmobiAppMAdapter.setShowItemDelIcon(GridView.INVALID_POSITION);
        }
    }

    private void initAppsListener(final GridView appGrid, final AppGridAdapter adapter) {

        appGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos,
                                    long id) {
                // AppManager.size(1) gives the position of the store slot: a tap there opens the
                // app store instead of an app.
                int size = AppManager.getInstance().size(1);
                if (isProgressDialogShow())
                    return;

                if (exmobiAppMAdapter.survivePosition()) {
                    exmobi_module_grid.getChildAt(exmobiAppMAdapter.getmShowPosition())
                            .findViewById(R.id.module_grid_item_delete).setVisibility(View.GONE);
                    exmobiAppMAdapter.setShowItemDelIcon(GridView.INVALID_POSITION,false);
                    return;
                }

                int postion = adapter.getmShowPosition();
                // A delete icon open on a different app is closed, and the tap ends there.
                if (postion != GridView.INVALID_POSITION && postion != pos) {
                    appGrid.getChildAt(postion)
                            .findViewById(R.id.mobark_grid_item_delete).setVisibility(View.GONE);
                    adapter.setShowItemDelIcon(GridView.INVALID_POSITION,false,false);
                    return;
                }

                if (pos == size) {
                    Intent intent = new Intent(mActivity,
                            AppStoreActivity.class);
                    startActivity(intent);
                } else {
                    // The visibility of the tapped cell's delete icon decides between uninstalling
                    // and opening.
                    int visibility = view
                            .findViewById(R.id.mobark_grid_item_delete).getVisibility();

                    // Stored in a field because CHECKAPP_MSGNO reads it later in initHandler, and
                    // the check result handler passes it on to AppBiz.
                    currentDataInfo = (AppDataInfo) adapterView
                            .getItemAtPosition(pos);

                    if (visibility == View.VISIBLE) {
                        AppUtils
                                .uninstallApp(mActivity, currentDataInfo, appAdapter, true);
                        return;
                    }
                    //如果是自身APP不进行请求接口详情
                    if(currentDataInfo.isSelfApp())
                    {
                        Intent intent = new Intent(mActivity,
                                McmHomeActivity.class);
                        startActivity(intent);
                    }
                    else
                    {
                        getmHandler().sendEmptyMessage(CHECKAPP_MSGNO);
                    }
                }
            }
        });

        appGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int pos, long id) {

                int size = AppManager.getInstance().size(1);
                if (exmobiAppMAdapter.survivePosition()) {
                    exmobi_module_grid.getChildAt(exmobiAppMAdapter.getmShowPosition())
                            .findViewById(R.id.module_grid_item_delete).setVisibility(View.GONE);
                    exmobiAppMAdapter.setShowItemDelIcon(GridView.INVALID_POSITION,false);
                }

                // A long press on any app cell except the store slot starts a drag with an image
                // of that cell, when the grid supports dragging.
                if (pos != size) {
                    if (appGrid instanceof DragGridView) {
                        DragGridView dragGridView = (DragGridView) appGrid;
                        dragGridView.createDragItemViewImage(view, pos);
                    }
                }
                return true;
            }
        });
        // This top bar button leaves edit mode and requests the update list without the installed
        // app list.
        mobark_img_third.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doEditOK();
                getmHandler().sendEmptyMessage(GETUPDATEAPP_MSGNO);
            }

        });
    }

    /**
     * 切换到编辑状态
     */
    private void toEditState() {
        // Puts both adapters into delete mode, swaps the top bar to the third button and hides the
        // update badge, which refreshUpdateList also leaves alone while isEdit is true.
        isEdit = true;
        appAdapter.setDelete(true);
        appAdapter.notifyDataSetChanged();

        exmobiAppMAdapter.setDelete(true);
        exmobiAppMAdapter.notifyDataSetChanged();

        hideRightBtnLayout();
        showThirdBtnLayout();
        mTvUpdateNum.setVisibility(View.GONE);
    }

    private void toEditState(int pos) {
        // Shows the delete icon on one module position without turning on full delete mode.
        exmobiAppMAdapter.setShowItemDelIcon(pos, true);
    }

    /**
     * Reverses edit mode: clears the open delete icon on both grids, restores the right-side
     * buttons and turns delete mode off in both adapters.
     */
    private void doEditOK() {
        // These two calls need both adapters already built, because they come before the null
        // checks below.
        appAdapter.setShowItemDelIcon(GridView.INVALID_POSITION,false,false);
        exmobiAppMAdapter.setShowItemDelIcon(GridView.INVALID_POSITION);
        isEdit = false;
        showRightBtnLayout();
        hideThirdTtnLayout();

        if (appAdapter != null) {
            appAdapter.setDelete(false);
            appAdapter.notifyDataSetChanged();
        }

        if (exmobiAppMAdapter != null) {
            exmobiAppMAdapter.setDelete(false);
            exmobiAppMAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Dispatcher for this fragment's messages: the codes it queues itself, and the numeric cases
     * that check msg.obj for response types.
     */
    @Override
    public void initHandler(Message msg) {
        String resultmessage;

        switch (msg.what) {
            case ONLOAD:
                onLoad();
                break;
            case INIT:
                initExmobiModules(view);
                initApps(view);
                initOnClickforView(view);
                break;
            case GETUPDATEAPP_MSGNO:
                GetAppUpdateListEvent uReq;
                boolean isget = false;
                // Of the senders in this class, only onLoad passes an obj, so only then does the
                // request carry the installed apps, and only when apps has been loaded.
                if(msg.obj!=null)
                {
                    isget = true;
                }
                uReq = new GetAppUpdateListEvent(mActivity.getApplicationContext(),isget&&apps!=null ? apps : null);
                GetAppUpdateListRsp uRes = new GetAppUpdateListRsp();
                sendHttpMsg(uReq, uRes);
                break;
            case CHECKAPP_MSGNO://工作台
                // Uses the app stored by the last app grid tap.
                showProgressBar();
                CheckAppInfoReqEvent cReq = new CheckAppInfoReqEvent();
                cReq.appid_ = currentDataInfo.appid_;
                cReq.appVersion = currentDataInfo.version_;
                cReq.apptype = currentDataInfo.apptype;

                CheckAppInfoRsp cRsp = new CheckAppInfoRsp();
                sendHttpMsg(cReq, cRsp);
                break;
            case CHECKAPP_MSGNO_MODULE://鉴权exmobi的应用模块
                showProgressBar();
                CheckAppInfoReqEvent cMReq = new CheckAppInfoReqEvent();
                cMReq.appid_ = currentModule.getAppid();
                // Looks up the installed app record for the module and keeps it in
                // currentDataInfo, so the module check result below has both the module and its
                // app.
                currentDataInfo = AppManager.getInstance().getApp(currentModule.getAppid(),currentModule.getAppType());
                cMReq.appVersion = currentDataInfo.version_;
                cMReq.apptype = currentDataInfo.apptype;

                CheckAppInfoMRsp cmRsp = new CheckAppInfoMRsp();
                sendHttpMsg(cMReq, cmRsp);
                break;
            case NUM_QUERY_MSGNO:
                // Count requests are drained one per reply: each reply handled in case 1056 queues
                // the next NUM_QUERY_MSGNO.
                if(mQueue==null) {
                    return;
                }
                // Once paused, the remaining modules are dropped, and the chain stays idle until
                // refreshUI refills mQueue and a later update-list reply sends NUM_QUERY_MSGNO
                // again.
                if(isPaused) {
                    mQueue.clear();
                    return;
                }

                com.welmerex.exmobi.Module m = mQueue.poll();
                if(m!=null) {
                    String url = m.getUrl();
                    String param = m.getParam();
                    // A module with no URL is skipped by moving straight on to the next one.
                    if(StringUtils.isEmpty(url)) {
                        getmHandler().sendEmptyMessage(NUM_QUERY_MSGNO);
                        return;
                    }

                    String moduleUrl = ExmobiUtil.getModuleUrl(url);
                    // A null module URL ends this round of the chain, because no next message is
                    // queued.
                    if(moduleUrl==null) {
                        return ;
                    }

                    GetExmobiAppNumEvent exmobiReq = new GetExmobiAppNumEvent();
                    exmobiReq.bcsUrl = moduleUrl;

                    // Params go through the module-level replacement, then ExmobiUtil, then a
                    // plain text replacement for each paramsMap pair; with paramsMap {"{uid}":
                    // "42"}, uid={uid} becomes uid=42. An empty result leaves exmobiReq.param
                    // unset.
                    param = ModuleUtil.replaceModulesParam(m.getAppid(), m.getAppType(),param);
                    param = ExmobiUtil.getModuleParam(param);
                    if(StringUtils.isNotEmpty(param))
                    {
                        if(paramsMap!=null)
                        {
                            Iterator<Map.Entry<String, String>> iter = paramsMap.entrySet().iterator();
                            while (iter.hasNext()) {
                                Map.Entry<String, String> next = iter.next();
                                String key = next.getKey();
                                String val = next.getValue();
                                param = param.replace(key,val);
                            }
                        }
                        exmobiReq.param = param;
                    }
                    GetModuelNumRsp mRsp = new GetModuelNumRsp();
                    // The module travels with the response object, so the reply handler knows
                    // which module the count belongs to.
                    mRsp.setM(m);
                    sendHttpMsg(exmobiReq,mRsp);

                }
                break;
            case 1056:
                Object obj = msg.obj;
                // Reply to a module count request.
                if(obj instanceof GetModuelNumRsp) {
                    GetModuelNumRsp mr = (GetModuelNumRsp) obj;
                    if(mr.isOK()) {
                        com.welmerex.exmobi.Module module = mr.getM();
                        if(module.isPayload()) {
                            HashMap<String, String> nums = mr.getNums();
                            for (String string : nums.keySet()) {
                                com.welmerex.exmobi.Module mod = new com.welmerex.exmobi.Module();
                                mod.setAppid(module.getAppid());
                                mod.setAppType(module.getAppType());
                                mod.setModulename(string);
                                ExmobiUtil.addModuleMsgNum(mod, nums.get(string));
                            }
                        } else {
                            String msgNum = mr.getMsgNum();
                            L.d(TAG, module.getModulename()+":"+msgNum);
                            ExmobiUtil.addModuleMsgNum(module, msgNum);
                        }
                    }

                    // The next request is queued whether or not this one succeeded, so a failed
                    // module does not stop the chain.
                    getmHandler().sendEmptyMessage(NUM_QUERY_MSGNO);
                    exmobiAppMAdapter.notifyDataSetChanged();

                }

                break;
            case 1003:
                // Update-list reply.
                if (msg.obj instanceof GetAppUpdateListRsp) {
                    GetAppUpdateListRsp r = (GetAppUpdateListRsp) msg.obj;
                    if (r.isOK()) {
                        // paramsMap is stored before the chain starts; the first count request is
                        // only built when NUM_QUERY_MSGNO is handled later, by which time the map
                        // is in place.
                        paramsMap = r.getParamsMap();
                        getmHandler().sendEmptyMessage(NUM_QUERY_MSGNO);
                        refreshUpdateList(r.getUpdateAppList());//工作台应用和模块
                        AppUtils.refreshInstallList(r.getInstallAppList(),mActivity);//工作台
                        AppUtils.refreshUninstallList(r.getUninstallApps(), mActivity);//工作台
                        AppUtils.refreshMustInstallList(r.getResultmessage(), r.getMustinstallapps(), mActivity);//工作台
                        AppUtils.refreshAppModule(mActivity, r.getModules());//Exmobi的应用模块
                    } else {
                        resultmessage = r.getResultmessage();
                        // A failure shows the server message only when there is one and mActivity
                        // is set.
                        if (StringUtils.isNotEmpty(resultmessage) && mActivity != null) {
                            showToast(resultmessage);
                        }
                    }
                }
                break;
            case 1010://工作台应用鉴权结果
                hideProgressBar();
                if (msg.obj instanceof CheckAppInfoRsp) {
                    CheckAppInfoRsp cir = (CheckAppInfoRsp) msg.obj;
                    if (cir.isOK()) {
                        // Passes currentDataInfo, the app stored when the request was sent.
                        AppBiz.doCheckAppBiz(mActivity, cir, currentDataInfo);//来自工作台应用和我的中的应用

                    } else {
                        resultmessage = cir.getResultmessage();
                        showToast(resultmessage);
                    }
                }
                break;
            case 196624://Exmobi应用模型(依赖于工作台)
                hideProgressBar();
                if (msg.obj instanceof CheckAppInfoMRsp) {
                    CheckAppInfoMRsp cir = (CheckAppInfoMRsp) msg.obj;
                    if (cir.isOK()) {
                        // Both currentModule and the currentDataInfo looked up in
                        // CHECKAPP_MSGNO_MODULE go to AppBiz.
                        AppBiz.doCheckAppModuleBiz(mActivity, cir,currentModule,currentDataInfo);//来自工作台应用和我的中的应用

                    } else {
                        resultmessage = cir.getResultmessage();
                        showToast(resultmessage);
                    }
                }
                break;
        }
    }

    /**
     * CHECKAPP_MSGNO serves two paths: appInfoHandler uses it for banner links and initHandler
     * uses it for app grid taps.
     */
    private static final int CHECKAPP_MSGNO = 2005;
    private static final int CHECKAPP_MSGNO_MODULE = 2006;
    /**
     * Last app tapped, or the app record of the last module tapped; read again when the check
     * result arrives.
     */
    private AppDataInfo currentDataInfo;
    private com.welmerex.exmobi.Module currentModule;
    /**
     * Installed apps from the last onLoad, sent with the update-list request.
     */
    private ArrayList<AppDataInfo> apps;

    /**
     * 应用更新版本
     * @param updateAppList
     */
    private void refreshUpdateList(ArrayList<AppDataInfo> updateAppList) {
        boolean isRefresh = false;
        // A null or empty list hides and clears the badge, except in edit mode.
        if (updateAppList != null && !(updateAppList.size() <= 0)) {
            ArrayList<AppDataInfo> installedWidgets = AppManager.getInstance().getInstalledWidgets();
            for (AppDataInfo appDataInfo : updateAppList) {
                String appid_ = appDataInfo.appid_;
                // Only the first installed app with the same appid is updated, and update entries
                // with no installed match still count toward the badge.
                for(AppDataInfo installApp : installedWidgets) {
                    if(appid_.equals(installApp.appid_)) {
                        isRefresh = true;
                        installApp.hasUpdateVersion = true;
                        installApp.updateflag = appDataInfo.updateflag;
                        installApp.serversion_ = appDataInfo.serversion_;
                        installApp.artworkurl = appDataInfo.artworkurl;
                        installApp.update_State = appDataInfo.update_State;
                        installApp.difffilesize = appDataInfo.difffilesize;
                        installApp.appSize_ = appDataInfo.appSize_;
                        installApp.appSizeDescription_ = appDataInfo.appSizeDescription_;
                        break;
                    }
                }
            }

            // The grid is redrawn only when at least one installed app was flagged.
            if (isRefresh) {
                if (appAdapter != null) {
                    appAdapter.notifyDataSetChanged();
                }
            }

            if(!isEdit){
                mTvUpdateNum.setVisibility(View.VISIBLE);
                // The badge shows the size of the update list; for example, 3 entries with 2
                // installed matches show 3 while 2 apps are flagged.
                mTvUpdateNum.setText(String.valueOf(updateAppList.size()));
            }

        } else {
            if(!isEdit){
                mTvUpdateNum.setVisibility(View.GONE);
                mTvUpdateNum.setText("");
            }

        }
    }
	
	@Override
	public void onDestroy() {
		//保存应用排序
        AppManager.saveAppSortState(AppManager.getInstance().getInstalledWidgets(), Global.getInstance().getContext(), "app_index_array");
        super.onDestroy();
        // Any unregister failure is only printed, so destruction carries on.
        try {
            mActivity.unregisterReceiver(updateReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
	}

    @Override
    public void onPause() {
        L.d(TAG,"onPause");
        super.onPause();
        // With isPaused set, the next NUM_QUERY_MSGNO clears mQueue and stops the count chain.
        isPaused = true;
        //退出到后台进行保存排序，重点
        AppManager.saveAppSortState(AppManager.getInstance().getInstalledWidgets(), Global.getInstance().getContext(), "app_index_array");

    }
}
