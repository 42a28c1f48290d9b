/*
 * Runs a tablet workspace screen with three parts: an auto-advancing banner carousel built from
 * GlobalSet logo entries, a grid of installed apps, and a grid of selected modules that show
 * message counts. Lifecycle callbacks post INIT, ONLOAD and GETUPDATEAPP_MSGNO to the handler.
 * initHandler builds the grids and asks the server for the update list. A good reply merges the
 * update data and starts a chain of NUM_QUERY_MSGNO requests, one module per round, until mQueue
 * is empty or the fragment is paused. Grid taps pass through delete-icon and edit-mode state held
 * in the two adapters, then either open another screen or send an app check request whose reply
 * comes back to initHandler. Banner clicks send the same check request through their own
 * appInfoHandler.
 */
package com.welmerex.mobileark.pad.fragment.app;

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
import android.view.MotionEvent;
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
import com.welmerex.exmobi.Module;
import com.welmerex.mobileark.biz.app.AppBiz;
import com.welmerex.mobileark.biz.app.AppUtils;
import com.welmerex.mobileark.biz.app.ModuleUtil;
import com.welmerex.mobileark.manager.AppManager;
import com.welmerex.mobileark.menu.Menu;
import com.welmerex.mobileark.menu.MenuUtil;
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
import com.welmerex.mobileark.pad.BasePadFragment;
import com.welmerex.mobileark.pad.activity.app.AppDetailPadActivity;
import com.welmerex.mobileark.pad.activity.app.AppHtmlPreviewPadActivity;
import com.welmerex.mobileark.pad.activity.app.AppMainPadActivity;
import com.welmerex.mobileark.pad.activity.app.AppModuleSetPadActivity;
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
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;

import org.apache.commons.lang.StringUtils;

public class AppPadFragment extends BasePadFragment implements View.OnClickListener{
	
	private static final String TAG = AppPadFragment.class.getSimpleName();
	
	/**
	 * Only message used by mHandlerBroadcast; each one moves the banner one page forward, and a
	 * new one is posted only when the scroll settles on a changed page.
	 */
	private static final int LOOP = 1;
	    
	private static final int INIT = 2003;                      //初始化
	
	/**
	 * Posted from onResume with a 100 ms delay; its branch runs onLoad on the handler.
	 */
	private static final int ONLOAD = 2002;
	
	private static final int GETUPDATEAPP_MSGNO = 2004; //获取应用更新
	
	/**
	 * Drives the module count chain. Each time it is handled, one module is polled from mQueue,
	 * and every path that sends no request posts it again, so modules are queried strictly one
	 * after another.
	 */
	private static final int NUM_QUERY_MSGNO = 3023;
	
    
	/**
	 * Key-to-value substitutions from the last good update list reply; every key is replaced in
	 * each module parameter string before a count request goes out.
	 */
	private HashMap<String, String> paramsMap = null;
	
	private GridView appGrid;
	private GridView exmobi_module_grid;
	private ArrayList<AppDataInfo> apps;
	/**
	 * App picked by the last app-grid tap, or looked up for the last module tap; it is read again
	 * when the check reply arrives, so it must still hold that app then.
	 */
	private AppDataInfo currentDataInfo;
	
	/**
	 * Module picked by the last module-grid tap; used by CHECKAPP_MSGNO_MODULE and by its reply
	 * branch.
	 */
	private com.welmerex.exmobi.Module currentModule;
	/**
	 * Root view kept from onViewCreated so the delayed INIT branch can build the grids on it.
	 */
	private View view;
	private AppGridAdapter appAdapter;
	private ExmobiModlueGridAdapter exmobiAppMAdapter;
	/**
	 * Section holding the module grid; refreshUI shows or hides it.
	 */
	private View exmobi_module_layout;
	private BroadcastReceiver updateReceiver;
	
	private static final int CHECKAPP_MSGNO = 2005;
	
	private static final int CHECKAPP_MSGNO_MODULE = 2006;
	
    /**
     * Modules still waiting for a count request; refreshUI replaces it and NUM_QUERY_MSGNO drains
     * it.
     */
    private LinkedBlockingQueue<Module> mQueue;
    	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate");
		super.onCreate(savedInstanceState);
        // The refresh action posts GETUPDATEAPP_MSGNO with no msg.obj, so the app list isn't
        // attached; the module action only redraws the module section.
        updateReceiver = new BroadcastReceiver()  {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if(action.equals("com.fh.refresh.action")) {
                    L.d(TAG, "receive REFRESH_ACTION");
                    getmHandler().sendEmptyMessage(GETUPDATEAPP_MSGNO);
                }else if(action.equals("com.fh.refresh.exmobimodule.action")){
                    L.d(TAG, "receive REFRESH_MODULE_ACTION");
                    refreshUI();
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.fh.refresh.action");
        intentFilter.addAction("com.fh.refresh.exmobimodule.action");
        // Registered on the activity, so onDestroy must unregister it there.
        mActivity.registerReceiver(updateReceiver, intentFilter);
	}

	@Override
    public void onDestroy() {
		// App order is saved here as well as in onPause, before super.onDestroy runs.
		AppManager.saveAppSortState(AppManager.getInstance().getInstalledWidgets(),
				mActivity, "app_index_array");
		super.onDestroy();
        // The catch stops a failed unregister, such as for a receiver that isn't registered, from
        // throwing out of onDestroy.
        try {
        	mActivity.unregisterReceiver(updateReceiver);
        } catch (Exception e) {
           e.printStackTrace();
        }
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView");
		View rootView = inflater.inflate(R.layout.mobark_pad_fragment_app,
				container, false);
		return rootView;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Log.d(TAG, "onViewCreated");
		
		//设置左上角圆角
		setLeftRoundCorner();
		
		//设置标题
		Menu menu = MenuUtil.getMenuById(mActivity, "worktable");
		if (menu != null) {
			setImageOrStringTitle(menu);
		}

		exmobi_module_layout = view.findViewById(R.id.exmobi_module_layout);
		this.view = view;

		view.findViewById(R.id.mobark_righttitle).setVisibility(View.GONE);		
		view.findViewById(R.id.mobark_text_backmenu).setVisibility(View.GONE);
		
		// The grids are built 100 ms later in the INIT branch, and until then appAdapter and
		// exmobiAppMAdapter are null; ONLOAD from onResume is posted later with the same delay, so
		// INIT runs first.
		getmHandler().sendEmptyMessageDelayed(INIT, 100);
		
		mRlBroadcast = (RelativeLayout) view.findViewById(R.id.rl_ws_broadcast);
		mDrawableSrc = GlobalSet.getLogoInfos();
		// initTopBroadcast reads the first and last logos, so it runs only when at least one logo
		// exists; otherwise the banner is hidden.
		if(mDrawableSrc.size() > 0){
			mRlBroadcast.setVisibility(View.VISIBLE);
			initTopBroadcast(view);
		}else{
			mRlBroadcast.setVisibility(View.GONE);
		}
	}
	
	private RelativeLayout mRlBroadcast;
	private ViewPager mVpBroadcast;
	private List<ImageView> mIvThumbnails;
	private List<ImageView> mVDots;
	private ScheduledExecutorService mBroadcastService;
    private Handler mHandlerBroadcast;
    private LinearLayout mLlDots;
    private ImageLoader mImageLoader;
    //顶部广告栏
    private List<LogoInfo> mDrawableSrc;
    private DisplayImageOptions mImageOptions;
    /**
     * A page index into mIvThumbnails, not a logo index; the real logos sit at pages 2..n+1, so 2
     * is the first logo.
     */
    private int mCurrentPosition = 2;//当前选中页的位置

	/**
	 * Set when a page is selected and cleared when scrolling stops, so the jump without animation
	 * and the LOOP re-post happen once per page change.
	 */
	private boolean mIsChanged = false;//控制viewPager滚动状态

	/**
	 * Builds n+4 pages for n logos: two leading copies, the n real pages, then two trailing
	 * copies, so the pager can slide past either end before jumping back without animation. For n
	 * = 3 the order is logo 1, logo 2, logos 0-2, logo 0, logo 1. One dot is added to mLlDots for
	 * each real logo.
	 */
	private void initTopBroadcast(View view) {
		mImageLoader = ImageLoader.getInstance();
		mImageOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.mobark_work_banner_default)
				.showImageOnFail(R.drawable.mobark_work_banner_default)
				.showImageOnLoading(R.drawable.mobark_work_banner_default)
				.cacheInMemory(true).cacheOnDisk(true)
				.displayer(new SimpleBitmapDisplayer())
				.build();
		mIvThumbnails = new LinkedList<ImageView>();
		mVDots = new LinkedList<ImageView>();
		
		mVpBroadcast = (ViewPager) view.findViewById(R.id.vp_ws_broadcast);
		mLlDots = (LinearLayout) view.findViewById(R.id.ll_ws_dots);
		// A LOOP only animates one page forward; the next LOOP is posted by
		// onPageScrollStateChanged once the scroll settles.
		mHandlerBroadcast = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case LOOP:
                    if (mVpBroadcast != null) {
                        mCurrentPosition++;
                        mVpBroadcast.setCurrentItem(mCurrentPosition, true);
                    }
                    break;
                }
            }
        };
        
        //第一页
		ImageView ivFirstPre = new ImageView(mActivity);
		// With a single logo, secondIndex is 0, so every copy shows that one logo.
		int secondIndex = mDrawableSrc.size() > 1 ? 1 : 0;
	    // Index 0: a copy of logo 1 (logo 0 when there is only one), so dragging left past the
	    // first copy still shows an image.
	    ivFirstPre.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));//设置布局 填充父布局
		ivFirstPre.setBackgroundResource(R.drawable.mobark_work_banner_default);
	    ivFirstPre.setScaleType(ImageView.ScaleType.FIT_XY);//设置显示比例类型
	    mImageLoader.displayImage(Global.getInstance().getImageUrl(mDrawableSrc.get(secondIndex).getLogoImage()), ivFirstPre, mImageOptions);
	    ivFirstPre.setTag(mDrawableSrc.get(secondIndex).getLogoImage());
	    ivFirstPre.setOnClickListener(new BroadcastClickListener(mActivity, mDrawableSrc.get(secondIndex).getLogoClick()));
	    mIvThumbnails.add(ivFirstPre);
	    //第零页
	    ImageView ivFirst = new ImageView(mActivity);
	    // Index 1: a copy of the last logo, the page just left of the first real logo.
	    ivFirst.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));//设置布局 填充父布局
	    ivFirst.setBackgroundResource(R.drawable.mobark_work_banner_default);
	    ivFirst.setScaleType(ImageView.ScaleType.FIT_XY);//设置显示比例类型
	    mImageLoader.displayImage(Global.getInstance().getImageUrl(mDrawableSrc.get(mDrawableSrc.size() - 1).getLogoImage()), ivFirst, mImageOptions);
	    ivFirst.setTag(mDrawableSrc.get(mDrawableSrc.size() - 1).getLogoImage());
	    ivFirst.setOnClickListener(new BroadcastClickListener(mActivity, mDrawableSrc.get(mDrawableSrc.size() - 1).getLogoClick()));
	    mIvThumbnails.add(ivFirst);
		// Indices 2..n+1 hold the real logos, each paired with one dot, so dot i matches page i+2.
		for (int i= 0; i < mDrawableSrc.size(); i++) {
			ImageView ivThumbnail = new ImageView(mActivity);
		    ivThumbnail.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));//设置布局 填充父布局
		    ivThumbnail.setBackgroundResource(R.drawable.mobark_work_banner_default);
		    ivThumbnail.setScaleType(ImageView.ScaleType.FIT_XY);//设置显示比例类型
		    mImageLoader.displayImage(Global.getInstance().getImageUrl(mDrawableSrc.get(i).getLogoImage()), ivThumbnail, mImageOptions);
		    ivThumbnail.setTag(mDrawableSrc.get(i).getLogoImage());
		    ivThumbnail.setOnClickListener(new BroadcastClickListener(mActivity, mDrawableSrc.get(i).getLogoClick()));
		    mIvThumbnails.add(ivThumbnail);
		    
		    ImageView ivDot = new ImageView(mActivity);
		    ivDot.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));//设置布局 包裹内容
		    ivDot.setPadding(5, 5, 5, 5);
			ivDot.setImageResource(R.drawable.mobark_broadcast_dot);//设置显示图片
		    mVDots.add(ivDot);
		    mLlDots.addView(ivDot);
		}
		
		//最后一页
		ImageView ivLast = new ImageView(mActivity);
	    // Index n+2: a copy of logo 0, the page just right of the last real logo.
	    ivLast.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));//设置布局 填充父布局
	    ivLast.setBackgroundResource(R.drawable.mobark_work_banner_default);
	    ivLast.setScaleType(ImageView.ScaleType.FIT_XY);//设置显示比例类型
	    mImageLoader.displayImage(Global.getInstance().getImageUrl(mDrawableSrc.get(0).getLogoImage()), ivLast, mImageOptions);
	    ivLast.setTag(mDrawableSrc.get(0).getLogoImage());
	    ivLast.setOnClickListener(new BroadcastClickListener(mActivity, mDrawableSrc.get(0).getLogoClick()));
	    mIvThumbnails.add(ivLast);
	    
	    //最后一页的下一页
	    ImageView ivLast2 = new ImageView(mActivity);
	    // Index n+3: a copy of logo 1 (logo 0 when there is only one), the outermost right-hand
	    // copy.
	    ivLast2.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));//设置布局 填充父布局
	    ivLast2.setBackgroundResource(R.drawable.mobark_work_banner_default);
	    ivLast2.setScaleType(ImageView.ScaleType.FIT_XY);//设置显示比例类型
	    mImageLoader.displayImage(Global.getInstance().getImageUrl(mDrawableSrc.get(secondIndex).getLogoImage()), ivLast2, mImageOptions);
	    ivLast2.setTag(mDrawableSrc.get(secondIndex).getLogoImage());
	    ivLast2.setOnClickListener(new BroadcastClickListener(mActivity, mDrawableSrc.get(secondIndex).getLogoClick()));
	    mIvThumbnails.add(ivLast2);
		
	    // The adapter hands out the prebuilt views by position, adding each one when it is
	    // instantiated and removing it when it is destroyed; the offscreen limit set to the page
	    // count below keeps all pages loaded.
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
			//position：当前位置
			@Override
			public void onPageSelected(int position) {
				   L.d("onPageSelected:"+position);
				   mIsChanged = true;
				   // Maps a copy page to a real page: above n+1 is a trailing copy, so the target
				   // is 2; below 2 is a leading copy, so the target is n+1. For n = 3, landing on
				   // 5 gives 2 and landing on 1 gives 4, which show the same logos as those
				   // copies.
				   if (position > mDrawableSrc.size()+1) {//如果是最后一页的下一页,选中,第1页
				            mCurrentPosition = 2;
				   }else if(position < 2){//如果滑动到第1页,选中最后的编号
					    mCurrentPosition = mDrawableSrc.size()+1;
					}else{
						mCurrentPosition = position;
					}
				   setCurrentDot(mCurrentPosition);
				   setCurrentPageAlpha(mCurrentPosition);
			}
			
			@Override
			public void onPageScrolled(int position, float arg1, int arg2) { 
				
			}
			
            @Override
            public void onPageScrollStateChanged(int state) {
                switch (state) {
                case 0:// 停止滑动
                	 // Only after a page change: jumps without animation to the mapped page, which
                	 // moves off a copy, then re-arms LOOP for 3 s.
                	 if(mIsChanged){
                		 mVpBroadcast.setCurrentItem(mCurrentPosition, false);//false,直接跳转不带滚动动画
     				 	 mHandlerBroadcast.sendEmptyMessageDelayed(LOOP, 3000);// 重新开始轮询
     				 	 mIsChanged = false;
                	 }
                    break;
                // State 1 is dragging; the pending LOOP is dropped, and it is re-armed only if the
                // drag ends on a new page.
                case 1:
				    mHandlerBroadcast.removeMessages(LOOP);// 取消轮询
                    break;
                }
            }
		});
		
		// 将触摸事件交给viewpager处理
        mRlBroadcast.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touches anywhere on the banner container are forwarded to the pager, so the
                // whole area swipes it.
                return mVpBroadcast.dispatchTouchEvent(event);
            }
        });
		// Starts on page 2, the first real logo, matching the initial mCurrentPosition.
		mVpBroadcast.setCurrentItem(2,false);//选中2
	    // 预加载所有页
	    mVpBroadcast.setOffscreenPageLimit(mIvThumbnails.size());
		
		// 启动轮询
		mHandlerBroadcast.sendEmptyMessageDelayed(LOOP, 3000);
	}
    
    /**
     * Gives full opacity to every page whose tag (the logo image value) equals the selected page's
     * tag, and 0.8 to the rest, so copies of the selected logo match it. Positions below 2 are
     * ignored; onPageSelected passes only mapped positions from 2 to n+1.
     */
    private void setCurrentPageAlpha(int position) {
    	if(position < 2||position > mIvThumbnails.size() + 1){
    	}else{
		    ImageView ivSelected = mIvThumbnails.get(position);//当前选中的 页
		    Object tag = ivSelected.getTag();//获取图片地址
		    for(int i = 0;i < mIvThumbnails.size();i++){
		    	ImageView ivItem = mIvThumbnails.get(i);
		    	if(ivItem.getTag().equals(tag)){
        			mIvThumbnails.get(i).setAlpha(1F);
    		    }else{
    		    	mIvThumbnails.get(i).setAlpha(0.8F);
    		    }
		    }
    	}
	}

	/**
	 * Converts a page index to a dot index by subtracting 2 (page 3 gives dot 1); the chosen dot
	 * is drawn 12 dp and selected, the others 10 dp and unselected.
	 */
	private void setCurrentDot(int position) {
        int p = position - 2;
        if(p < 0||p > mIvThumbnails.size()-1){
        	 
        }else{
	        for (int i= 0; i < mVDots.size(); i++) {
	        	if (i == p) {
	        		int size =  ActivityUtil.dip2px(mActivity, 12);
	        		mVDots.get(i).setLayoutParams(new LinearLayout.LayoutParams(size, size));
	        		mVDots.get(i).setSelected(true);
	        	} else {
	        		int size =  ActivityUtil.dip2px(mActivity, 10);
	        		mVDots.get(i).setLayoutParams(new LinearLayout.LayoutParams(size, size));
	        		mVDots.get(i).setSelected(false);
	        	}
	        }
        }
	}

	/**
	 * Creates the app grid adapter and listeners. When the layout's grid is a DragGridView it also
	 * wires in the scroll view and the top bar height, which getHeight returns as 0 if the bar
	 * hasn't been laid out yet.
	 */
	private void initApps(View view) {
		appGrid = (GridView) view.findViewById(R.id.app_module_grid);
		if(appGrid instanceof DragGridView){
			DragGridView mDragGridView = (DragGridView)appGrid;
			ScrollView scollView = (ScrollView) view.findViewById(R.id.mobark_scrollViewExtend);
			int mTopbarHeight = view.findViewById(R.id.mobark_topbar_layout).getHeight();
			
			mDragGridView.setScrollView(scollView);
			mDragGridView.setmTopbarHeight(mTopbarHeight);
			((ScrollViewExtend)scollView).setMobark_topbar_height(mTopbarHeight);
		}
		
		appGrid.setVisibility(View.VISIBLE);
		appAdapter = new AppGridAdapter(mActivity,appGrid);
		appAdapter.setAppFragment(this);
		appGrid.setAdapter(appAdapter);
		initAppsListener(appGrid, appAdapter);
	}

	/**
	 * Cross-links the two grids, so it must run after both initExmobiModules and initApps, as the
	 * INIT branch does. The root view and both section labels share onClick.
	 */
	private void initOnClickforView(View view) {

		if(exmobi_module_grid instanceof FHLineGridView){
			((FHLineGridView)exmobi_module_grid).setGridView(appGrid);
		}
		if(appGrid instanceof DragGridView){
			((DragGridView)appGrid).setGridView(exmobi_module_grid);
		}
		
		TextView app_module_txt = (TextView) view.findViewById(R.id.app_module_txt);
		TextView exmobi_module_txt = (TextView) view.findViewById(R.id.exmobi_module_txt);
				
		app_module_txt.setClickable(true);
		exmobi_module_txt.setClickable(true);
		
		view.setClickable(true);
		view.setOnClickListener(this);
		app_module_txt.setOnClickListener(this);
		exmobi_module_txt.setOnClickListener(this);
	}


	/**
	 * Hides the single delete icon shown on either grid and resets that adapter's shown position
	 * to -1; it doesn't leave edit mode, which only doEditOK does.
	 */
	@Override
	public void onClick(View v) {
		if (appAdapter.survivePosition()) {
			appGrid.getChildAt(appAdapter.getmShowPosition())
					.findViewById(R.id.mobark_grid_item_delete).setVisibility(View.GONE);
			appAdapter.setShowItemDelIcon(-1, false,false);
		}
		
		
		if(exmobiAppMAdapter.survivePosition()){
			exmobi_module_grid.getChildAt(exmobiAppMAdapter.getmShowPosition()).findViewById(R.id.module_grid_item_delete).setVisibility(View.GONE);
			exmobiAppMAdapter.setShowItemDelIcon(-1);
		}
	}
	

	@Override
	public void onPause() {
		L.d(TAG, "onPause");
		super.onPause();
		// Read by NUM_QUERY_MSGNO, which empties mQueue while paused and so stops the count chain.
		isPaused = true;
		
		AppManager.saveAppSortState(AppManager.getInstance().getInstalledWidgets(),
				Global.getInstance().getContext(), "app_index_array");
	}


	@Override
	public void onResume() {
		Log.d(TAG, "onResume");
		Log.d(TAG, "isResumed:"+isResumed());
		Log.d(TAG, "visible:"+isVisible());
		Log.d(TAG, "hide:"+isHidden());
		// Loads when visible, and also when isVisible() is false but the fragment isn't hidden; a
		// hidden fragment loads later from onHiddenChanged instead.
		if(isVisible()){
			getmHandler().sendEmptyMessageDelayed(ONLOAD, 100);
		}
		
		if(!isVisible()&&!isHidden()){
			getmHandler().sendEmptyMessageDelayed(ONLOAD, 100);
		}
		super.onResume();
		isPaused = false;
	}


	private void initExmobiModules(View view) {
		exmobi_module_grid = (GridView)view.findViewById(R.id.exmobi_module_grid);
		exmobiAppMAdapter = new ExmobiModlueGridAdapter(mActivity);
		
		exmobi_module_grid.setAdapter(exmobiAppMAdapter);
		
		initModuleListener(exmobi_module_grid, exmobiAppMAdapter);
	}

	/**
	 * Long press shows a delete icon on a module but never on the trailing add slot. A tap either
	 * dismisses an icon shown elsewhere, deletes the module, opens module settings, or starts the
	 * module app check.
	 */
	private void initModuleListener(final GridView exmobi_module_grid, final ExmobiModlueGridAdapter exmobiAppMAdapter) {
		exmobi_module_grid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				L.d(TAG, "onItemLongClick...");
				
				if (appAdapter.survivePosition()) {
					appGrid.getChildAt(appAdapter.getmShowPosition())
							.findViewById(R.id.mobark_grid_item_delete).setVisibility(View.GONE);
					appAdapter.setShowItemDelIcon(-1, false,false);
				}
				
				// Below the maximum, position size is the extra slot after the selected modules
				// (for example, with 3 selected, positions 0-2 are modules and 3 is the slot); at
				// the maximum every position is a module.
				int size = ModuleUtil.getSelectedModule(mActivity).size();
				if(size < AppConstant.getModuleMaxNum(mActivity)){
					if(position == size){
						//do nothing 
					}else{
						toEditState(position);
					}
				}else{
					toEditState(position);
				}
				
				return true;
			}
		});
		
		exmobi_module_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			

			@Override
			public void onItemClick(AdapterView<?> adapter, View view,  int position, long id) {
				
				// Taps are ignored while the progress bar of a check request is showing.
				if(isProgressDialogShow()){
					//正在检测应用升级和向服务器请求数据,不能操作
					return;
				}
				
				// A tap while a delete icon is shown elsewhere only dismisses it and ends; a tap
				// on the item whose own icon is shown falls through and deletes that module.
				if (appAdapter.survivePosition()) {
					appGrid.getChildAt(appAdapter.getmShowPosition())
							.findViewById(R.id.mobark_grid_item_delete)
							.setVisibility(View.GONE);
					appAdapter.setShowItemDelIcon(-1, false,false);
					return;
				}else{
					
					int pos = exmobiAppMAdapter.getmShowPosition();
					if(pos != -1 && pos != position){
						exmobi_module_grid.getChildAt(pos)
						.findViewById(R.id.module_grid_item_delete)
						.setVisibility(View.GONE);
						exmobiAppMAdapter.setShowItemDelIcon(-1);
						return;
					}
				}
				
				Module module = (Module) adapter.getItemAtPosition(position);
				
				View delView = view.findViewById(R.id.module_grid_item_delete);
				
				// A visible icon on the tapped item means the tap is a delete.
				if(delView.getVisibility() == View.VISIBLE){
					AppBiz.deleteModule(mActivity,module,exmobiAppMAdapter);
				}else{
					int size = ModuleUtil.getSelectedModule(mActivity).size();
					
					if(size < AppConstant.getModuleMaxNum(mActivity)){
						if(position == size){
							Intent intent = new Intent(mActivity,AppModuleSetPadActivity.class);
							startActivity(intent);
						}else{
							// Kept for CHECKAPP_MSGNO_MODULE, which looks up the matching
							// installed app.
							currentModule = module;
							getmHandler().sendEmptyMessage(CHECKAPP_MSGNO_MODULE);
						}
					}else{
						currentModule = module;
						getmHandler().sendEmptyMessage(CHECKAPP_MSGNO_MODULE);
					}
				}
			}
		});
	}
	
	/**
	 * 刷新最新版本列表中的应用
	 * 
	 * @param updateAppList
	 *            新版本的应用列表
	 */
	private void refreshUpdateList(ArrayList<AppDataInfo> updateAppList) {
		// For each update entry, the first installed app with the same appid_ is marked as having
		// an update and takes the server's version, size, state and artwork data. The grid redraws
		// only if at least one app matched; a null or empty list changes nothing.
		boolean isRefresh = false;
		if (updateAppList != null && updateAppList.size() > 0) {
			ArrayList<AppDataInfo> installedWidgets = AppManager.getInstance()
					.getInstalledWidgets();

			for (AppDataInfo appDataInfo : updateAppList) {
				String appid_ = appDataInfo.appid_;

				for (AppDataInfo installApp : installedWidgets) {
					if (appid_.equals(installApp.appid_)) {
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

			if (isRefresh && appAdapter != null) {
				appAdapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Puts both adapters into delete mode and shows mobark_img_first, whose click handler (set in
	 * initAppsListener) leaves that mode through doEditOK.
	 */
	private void toEditState() {
		
		appAdapter.setDelete(true);
		appAdapter.notifyDataSetChanged();
		
		exmobiAppMAdapter.setDelete(true);
		exmobiAppMAdapter.notifyDataSetChanged();
		

		mobark_img_first.setImageResource(R.drawable.mobark_navbar_yes);
		mobark_img_first.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Shows the delete icon on the module at pos only, without entering full edit mode.
	 */
	private void toEditState(int pos) {
		exmobiAppMAdapter.setShowItemDelIcon(pos,true);
	}
	
	
	private void initAppsListener(final GridView appGrid, final AppGridAdapter adapter) {
		appGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int pos,
					long id) {
				
				// size is the index of the trailing cell after the apps; tapping that cell opens
				// AppMainPadActivity, and long-pressing it starts no drag.
				int size = AppManager.getInstance().size(1);
				if(isProgressDialogShow()){
					//正在检测应用升级和向服务器请求数据,不能操作
					return;
				}
				
				
				if (exmobiAppMAdapter.survivePosition()) {
					exmobi_module_grid.getChildAt(exmobiAppMAdapter.getmShowPosition())
					.findViewById(R.id.module_grid_item_delete)
					.setVisibility(View.GONE);
					exmobiAppMAdapter.setShowItemDelIcon(-1, false);
					return;
				}else{
					// An icon shown on another item is dismissed and the tap ends; on the same
					// item the tap goes on and, because the icon is visible, uninstalls the app.
					int postion = adapter.getmShowPosition();
		
					if (postion != -1) {
						if (postion == pos) {
						} else {
							appGrid.getChildAt(postion)
									.findViewById(R.id.mobark_grid_item_delete).setVisibility(View.GONE);
							adapter.setShowItemDelIcon(-1, false,false);
							return;
						}
					}
				}
				
				if (pos == size) {
					Intent intent = new Intent(mActivity,AppMainPadActivity.class);
				   startActivity(intent);
				} else {
					int visibility = view.findViewById(R.id.mobark_grid_item_delete).getVisibility();
					currentDataInfo = (AppDataInfo) adapterView.getItemAtPosition(pos);
					if(visibility == View.VISIBLE){
						AppUtils.uninstallApp(mActivity, currentDataInfo, appAdapter,true);
						
					}else{
						// The fragment's own app opens McmHomeActivity directly, with no server
						// check.
						if(currentDataInfo.isSelfApp()){
							Intent intent = new Intent(mActivity,McmHomeActivity.class);
							startActivity(intent);
						}else{
							// Other apps go through CHECKAPP_MSGNO, which reads the
							// currentDataInfo set just above.
							getmHandler().sendEmptyMessage(CHECKAPP_MSGNO);
						}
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
							.findViewById(R.id.module_grid_item_delete).setVisibility(view.GONE);
					exmobiAppMAdapter.setShowItemDelIcon(-1, false);
				}
				
				//不等于边界,则创造拖动view
				if (pos != size && appGrid instanceof DragGridView) {
					DragGridView dragGridView = (DragGridView)appGrid;
					dragGridView.createDragItemViewImage(view, pos);
				}
				return true;
			}
		});

		// Leaves edit mode and asks for the update list again; no msg.obj is set, so the app list
		// isn't attached.
		mobark_img_first.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				doEditOK();
				getmHandler().sendEmptyMessage(GETUPDATEAPP_MSGNO);
			}
		});

	}
	
	@Override
	public void onStart() {
		super.onStart();
		Log.d(TAG, "onStart visible:"+isVisible());
	}
	
	/**
	 * Resets the edit state, reloads the installed apps into apps, rebuilds the module section and
	 * queue through refreshUI, then requests the update list with msg.obj set so apps is sent.
	 * Both adapters must already exist, which INIT ensures.
	 */
	public void onLoad() {
		Log.d(TAG, "onLoad");
		
		doEditOK();
		apps = AppManager.getInstance().searchInstalledWidget();
		refreshUI();
		getmHandler().obtainMessage(GETUPDATEAPP_MSGNO, true).sendToTarget();
	}
	
	/**
	 * Clears both shown delete icons and delete modes, then hides the edit-done button.
	 */
	private void doEditOK() {
		appAdapter.setShowItemDelIcon(-1, false,false);
		exmobiAppMAdapter.setShowItemDelIcon(-1);
		if(appAdapter!=null){
			appAdapter.setDelete(false);
			appAdapter.notifyDataSetChanged();
		}
		
		if(exmobiAppMAdapter != null){
			exmobiAppMAdapter.setDelete(false);
			exmobiAppMAdapter.notifyDataSetChanged();
		}
		
		mobark_img_first.setVisibility(View.GONE);
	}
	
	/**
	 * Before INIT there is no adapter, so the section is hidden. Otherwise the section is shown
	 * only when a module exists, and mQueue is replaced by a fresh display queue, so a running
	 * count chain carries on with the new queue.
	 */
	public void refreshUI(){
		
		if(exmobiAppMAdapter != null){
			exmobiAppMAdapter.notifyDataSetChanged();
			boolean isExist =ModuleUtil.isAppModuleExist(mActivity);
			if(!isExist){
				exmobi_module_layout.setVisibility(View.GONE);
				View view = getView();
				if(view != null){
					view.postInvalidate();
				}
			}else{
				exmobi_module_layout.setVisibility(View.VISIBLE);
				mQueue = ModuleUtil.getDisplayModuleQueue(mActivity);
			}
		}else{
			exmobi_module_layout.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		Log.d(TAG, "onHiddenChanged-->hidden:"+hidden+",isVisible:"+isVisible()+",resumed:"+isResumed());
		
		// Shown again: reloads the same way the ONLOAD message does.
		if(!hidden&&isVisible()){
			onLoad();
		}
		
		super.onHiddenChanged(hidden);
	}
	

	@Override
	public void initHandler(Message msg) {
		switch (msg.what) {
		
		// Module grid first, then the app grid, then the cross-links that need both.
		case INIT:
			initExmobiModules(view);
			initApps(view);
			initOnClickforView(view);
			break;
			
		case NUM_QUERY_MSGNO:
			// A null queue means refreshUI hasn't filled it yet, and a null poll ends the chain;
			// after that no more count requests go out until the next good update list reply posts
			// this message again.
			if(mQueue!= null){
				if(isPaused){
					mQueue.clear();
				}else{
					Module m = mQueue.poll();
					
					if(m!= null){
						String url = m.getUrl();
						String param = m.getParam();
						
						if(StringUtils.isNotEmpty(url)){
							// Modules with no url, or whose url gives no module url, are skipped
							// by posting straight away, so the chain moves on to the next module.
							String moduleUrl = ExmobiUtil.getModuleUrl(url);
							if(moduleUrl != null){
								GetExmobiAppNumEvent exmobiReq = new GetExmobiAppNumEvent();
								exmobiReq.bcsUrl = moduleUrl;
								
								//参数
								String moduleParam = ExmobiUtil.getModuleParam(ModuleUtil.replaceModulesParam(m.getAppid(),m.getAppType(),param));
								if(StringUtils.isNotEmpty(moduleParam)){
									if(paramsMap != null){
										// Each key of paramsMap is replaced everywhere in the
										// parameter string by its value; for example, with K
										// mapped to v, a=K becomes a=v. Keys are applied in the
										// map's iteration order.
										Iterator<Map.Entry<String, String>> iter = paramsMap.entrySet().iterator();
										while(iter.hasNext()){
											Map.Entry<String, String> next = iter.next();
											String key = next.getKey();
											String val = next.getValue();
											moduleParam = moduleParam.replace(key, val);
										}
									}
									exmobiReq.param = moduleParam;
								}
								
								GetModuelNumRsp mRsp = new GetModuelNumRsp();
								// The module travels with the response so the reply branch knows
								// which module the counts belong to.
								mRsp.setM(m);
								sendHttpMsg(exmobiReq, mRsp);
							}else{
								getmHandler().sendEmptyMessage(NUM_QUERY_MSGNO);
							}
							
						}else{
							getmHandler().sendEmptyMessage(NUM_QUERY_MSGNO);
						}
					}
				}
			}
			
			break;
			
		case GETUPDATEAPP_MSGNO:
			try {
				GetAppUpdateListEvent uReq = new GetAppUpdateListEvent(
						mActivity.getApplicationContext(),
						(((msg.obj != null)) && (apps != null)) ? apps : null);
				GetAppUpdateListRsp uRes = new GetAppUpdateListRsp();
				sendHttpMsg(uReq, uRes);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
			
		case CHECKAPP_MSGNO://从应用管理模块跳转过来
			showProgressBar();
			// Built from currentDataInfo, which the last app-grid tap set.
			CheckAppInfoReqEvent cReq = new CheckAppInfoReqEvent();
			cReq.appid_ = currentDataInfo.appid_;
			cReq.appVersion = currentDataInfo.version_;
			cReq.apptype=currentDataInfo.apptype;
			CheckAppInfoRsp cRsp = new CheckAppInfoRsp();
			sendHttpMsg(cReq, cRsp);

			break;
			
			
		case CHECKAPP_MSGNO_MODULE://从首页模块跳过去
			showProgressBar();
			CheckAppInfoReqEvent cMReq = new CheckAppInfoReqEvent();
			cMReq.appid_ = currentModule.getAppid();
			// Version and type come from the installed app matching the module's appid and type;
			// currentDataInfo is replaced here and read again by the module reply branch.
			currentDataInfo = AppManager.getInstance().getApp(currentModule.getAppid(),currentModule.getAppType());
			cMReq.appVersion = currentDataInfo.version_;
			cMReq.apptype=currentDataInfo.apptype;
			
			CheckAppInfoMRsp cmRsp = new CheckAppInfoMRsp();
			sendHttpMsg(cMReq, cmRsp);

			break;
				
		// Reply to CHECKAPP_MSGNO_MODULE. On success AppBiz receives the reply together with
		// currentModule and currentDataInfo; otherwise the server message is shown.
		case 196624://模块应用检查结果
			hideProgressBar();
			if (msg.obj instanceof CheckAppInfoMRsp) {
				CheckAppInfoMRsp cir = (CheckAppInfoMRsp) msg.obj;
				if (cir.isOK()) {
					AppBiz.doCheckAppModuleBiz(mActivity,cir,currentModule,currentDataInfo);
				} else {
					String resultmessage = cir.getResultmessage();
					showToast(resultmessage);
				}
			}
			
			break;
		case 1010://应用检查结果
			hideProgressBar();
			// On success AppBiz handles the checked currentDataInfo; on failure the server message
			// is shown as a toast.
			if (msg.obj instanceof CheckAppInfoRsp) {
				CheckAppInfoRsp cir = (CheckAppInfoRsp) msg.obj;
				if (cir.isOK()) {
					AppBiz.doCheckAppBiz(mActivity,cir,currentDataInfo);
				} else {
					String resultmessage = cir.getResultmessage();
					showToast(resultmessage);
				}
			}
			break;
		case 1003://应用更新列表结果
			// A good reply saves paramsMap before the count chain starts, so even the first count
			// request uses it, then merges the update, install, uninstall, must-install and module
			// data. On failure only a non-empty message is shown.
			if (msg.obj instanceof GetAppUpdateListRsp) {
				GetAppUpdateListRsp r = (GetAppUpdateListRsp) msg.obj;
				if (r.isOK()) {
					paramsMap = r.getParamsMap();
					getmHandler().sendEmptyMessage(NUM_QUERY_MSGNO);
					
					refreshUpdateList(r.getUpdateAppList());
					AppUtils.refreshInstallList(r.getInstallAppList(),mActivity);
					AppUtils.refreshUninstallList(r.getUninstallApps(),mActivity);
					AppUtils.refreshMustInstallList(r.getResultmessage(),r.getMustinstallapps(),mActivity);
					AppUtils.refreshAppModule(mActivity,r.getModules());
				} else {
					String resultmessage = r.getResultmessage();
					if ((StringUtils.isNotEmpty(resultmessage))&&(mActivity!= null)) {
						showToast(resultmessage);
					}
				}
			}
			break;
			
		case 1056://模块消息数结果
			Object obj = msg.obj;
			
			// On success with isPayload(), one count is recorded for each key of nums, under a
			// module copy named by that key; otherwise the single msgNum goes to the module
			// itself. The next count request is posted on success or failure, then the module grid
			// redraws.
			if(obj instanceof GetModuelNumRsp){
				GetModuelNumRsp mr = (GetModuelNumRsp)obj;
				if(mr.isOK()){
					Module module = mr.getM();
					if(module.isPayload()){
						HashMap<String, String> nums = mr.getNums();
						Set<String> keySet = nums.keySet();
						for (String string : keySet) {
							Module mod = new Module();
							mod.setAppid(module.getAppid());
							mod.setAppType(module.getAppType());
							mod.setModulename(string);
							
							ExmobiUtil.addModuleMsgNum(mod, nums.get(string));
						}
					}else{
						String msgNum = mr.getMsgNum();
						L.d(TAG, module.getModulename()+":"+msgNum);
						ExmobiUtil.addModuleMsgNum(module, msgNum);
					}
				}

				getmHandler().sendEmptyMessage(NUM_QUERY_MSGNO);
				exmobiAppMAdapter.notifyDataSetChanged();
			}
			
			break;
		
		case ONLOAD:
			onLoad();
			break;
		}
	}
	
    private class BroadcastClickListener implements View.OnClickListener {
        private Context mContext;

        private String mUrl;

        public BroadcastClickListener(Context context,String url) {
            this.mContext = context;
            this.mUrl = url;
        }

        @Override
        public void onClick(View v) {
            L.d("mUrl:" + mUrl);
            if (!TextUtils.isEmpty(mUrl)) {
                if (mUrl.startsWith("https://") || mUrl.startsWith("http://")) {// 网页地址
                	AppHtmlPreviewPadActivity.actionStart(mContext, mUrl);
                }else if(mUrl.startsWith("app://") && Utils.match("app://([^:]*):\\d{1}",mUrl)){// 安装应用
                	
                	String tempUrl = mUrl.replace("app://", "");
                	String appid =tempUrl.split(":")[0];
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
     * Kept apart from getmHandler(): it is passed to sendHttpMsg, and its result branch opens
     * AppDetailPadActivity when isPermit() is true, instead of the AppBiz handling that
     * initHandler does.
     */
    private Handler appInfoHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case CHECKAPP_MSGNO:
                	showProgressBar();
                	// Unlike the request built in initHandler, this one carries only the appid_
                	// and apptype taken from the link, with no version.
                	CheckAppInfoReqEvent cReq = new CheckAppInfoReqEvent();
                	Bundle bundle = msg.getData();
            		cReq.appid_ = bundle.getString("appid");
            		cReq.apptype=bundle.getString("apptype");
            		CheckAppInfoRsp cRsp = new CheckAppInfoRsp();
            		sendHttpMsg(cReq, cRsp, appInfoHandler);
                    break;
                case 1010://应用检查结果
        			hideProgressBar();
        			if (msg.obj instanceof CheckAppInfoRsp) {
        				CheckAppInfoRsp cir = (CheckAppInfoRsp) msg.obj;
        				if (cir.isPermit()) {
        					Intent intent = new Intent(mActivity, AppDetailPadActivity.class);
                            intent.putExtra("appid", cir.getAppid());
                            intent.putExtra("apptype", cir.getApptype());
                            startActivity(intent);
        				} else {
        					String resultmessage = cir.getResultmessage();
        					showToast(resultmessage);
        				}
        			}
        			break;
            }
        }
    };
}
