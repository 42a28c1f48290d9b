/*
 * Hosts the tablet main screen, with a menu fragment beside a content area that shows one tab
 * fragment at a time. On creation it builds a map from menu id to tab fragments, created
 * reflectively from the menu configuration, and shows the first enabled tab. It then runs startup
 * work: contacts, reminders, IM cleanup, banner preloading, a startup image request and the
 * analytics agent. Menu clicks reach showTab, which either swaps the visible fragment and updates
 * currentTabId, or posts OPEN_APP for third-party entries. initHandler then sends an app check
 * request, and its 1010 reply launches the app, opens its detail page or shows a toast.
 */
package com.welmerex.mobileark.pad;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import com.welmerex.im.imdb.ImMsgModify;
import com.welmerex.im.remind.db.RemindDb;
import com.welmerex.mobileark.biz.app.AppBiz;
import com.welmerex.mobileark.manager.AppManager;
import com.welmerex.mobileark.menu.Menu;
import com.welmerex.mobileark.menu.MenuUtil;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.model.LogoInfo;
import com.welmerex.mobileark.model.OaSetInfo;
import com.welmerex.mobileark.model.ServerSet;
import com.welmerex.mobileark.net.event.GetStartupImageEvent;
import com.welmerex.mobileark.net.event.app.CheckAppInfoReqEvent;
import com.welmerex.mobileark.net.obj.AppDataInfo;
import com.welmerex.mobileark.net.rsp.GetStartupImageRsp;
import com.welmerex.mobileark.net.rsp.app.TABCheckAppInfoRsp;
import com.welmerex.mobileark.pad.activity.app.AppDetailPadActivity;
import com.welmerex.mobileark.pad.fragment.ContactIndexPadFragment;
import com.welmerex.mobileark.uaa.MobileArkUAAAgent;
import com.welmerex.mobileark.ui.activity.BaseFragmentActivity;
import com.welmerex.mobileark.ui.fragment.Html5Fragment;
import com.welmerex.mobileark.ui.widget.CustomDialog;
import com.welmerex.mos.contact.utils.ActivityUtil;
import com.welmerex.push.db.PushMsgManager;
import com.welmerex.util.ActivityManager;
import com.welmerex.util.IMUtil;
import com.welmerex.util.InitUtil;
import com.welmerex.util.L;
import com.welmerex.util.UAANickNames;
import com.gzcentaline.mobileark.R;
import com.nostra13_.universalimageloader.core.DisplayImageOptions;
import com.nostra13_.universalimageloader.core.ImageLoader;
import com.nostra13_.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;

public class MainPadActivity extends BaseFragmentActivity implements MenuFragment.MenuOnItemClickListener {
	private static final String TAG = MainPadActivity.class.getSimpleName();
	/**
	 * Updated only at the end of a fragment switch in showTab, so it keeps the previous tab when a
	 * third-party entry or an id without a fragment is chosen; getCurrentFragment and
	 * onBackPressed read it.
	 */
	protected String currentTabId = GlobalSet.PAGE_DEFAULT; // 记录当前所显示的tab页id
	private String firstTabId = GlobalSet.PAGE_DEFAULT; // 记录第一个打开的tab页id
	/**
	 * Keyed by menu id. It holds the enabled menu fragments plus the local "userinfo" fragment,
	 * and is also looked up directly with the ids "message" and "contact".
	 */
	private HashMap<String, Fragment> fragments = new HashMap<String, Fragment>();
	/**
	 * Called in registration order. Being a list, it accepts the same listener twice, and
	 * unregister removes only the first occurrence.
	 */
	private ArrayList<FragmentOnTouchListener> onTouchListeners = new ArrayList<FragmentOnTouchListener>(10);
	/**
	 * Cleared by showTab on every fragment switch; nothing in this class sets it back to true.
	 */
	protected boolean isShowFirst;
	private static final int OPEN_APP=101;
	private MenuFragment menuFragment;
	/**
	 * Set when OPEN_APP is posted, and cleared by the dialog's cancel button or by the check
	 * reply; while it is set, further taps on third-party entries are ignored, so only one check
	 * is in flight.
	 */
	private boolean openingThirdApp=false;//控制当前是否为三方应用启动状态
	/**
	 * Set to true for both CONTACT_OK and CONTACT_ERROR, so it marks that contact loading
	 * finished, not that it succeeded.
	 */
	public boolean contactIsOk=false;
	ContactIndexPadFragment contactFragment=null;
	/**
	 * Message codes read by MyHandler; CONTACT_RECIVE has no case there and is dropped.
	 */
	public static final int CONTACT_OK = 1224;
	public static final int CONTACT_RECIVE = 1223;
	public static final int CONTACT_ERROR = 1225;
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev){
		// Every listener sees the event before normal dispatch, and their results are not
		// consulted, so a listener cannot consume a touch.
		for (FragmentOnTouchListener listener : onTouchListeners) {
			listener.onTouch(ev);
		}
		return super.dispatchTouchEvent(ev);
	}

	public void registerFragmentOnTouchListener(FragmentOnTouchListener listener){
		// 注册事件监听
		onTouchListeners.add(listener);
	}

	public void unregisterFragmentOnTouchListener(FragmentOnTouchListener listener){
		onTouchListeners.remove(listener);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setSystemBar();
		// menuFragment must be assigned before setMoreFlag, setIMFlag and selectTab are used,
		// since they dereference it.
		menuFragment=new MenuFragment();
		getSupportFragmentManager().beginTransaction().replace(R.id.menu_fragment, menuFragment).commit();
		// Runs before initFrame so that firstTabId is already known when the first tab is shown.
		initFraments();
		initFrame();
		initBiz();
		RemindDb.getInstance().clearOutdated();
		if(MenuUtil.isLicensePage(this, "contact")){
			// Contact loading only starts when the contact page is licensed; its results come back
			// through MyHandler.
			InitUtil.initContact(this,MyHandler);
		}
		initSystemMsgFlag();
		initWorkspaceBroadcast();
		initAboutIm();
		getStartupImage();
		initUAA();
	}

	private void initUAA(){
		MobileArkUAAAgent uaaAgent = MobileArkUAAAgent.getInstance(getApplicationContext());
		OaSetInfo settingInfo = ServerSet.getSettingInfo(getApplicationContext());
		PackageInfo info = null;
		PackageManager manager = getPackageManager();
		try {
			// The version name reported to the analytics agent comes from this app's own package
			// info.
			info = manager.getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		uaaAgent.init(MobileArkUAAAgent.HttpType.HTTPS, settingInfo.getIp(),String.valueOf(settingInfo.getPort()), settingInfo.getEcid(),
				getPackageName(),info.versionName , 30,""+2);
		UAANickNames.getInstance();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Re-applies the saved language after every configuration change, overriding the locale
		// the change may have brought.
		languageSet();
	}
	
	private void initAboutIm(){
    	IMUtil.initPcisOnline();
		InitUtil.createImDb(Global.getInstance().getContext());
		try {
			// Prunes stored IM messages using the policy retention setting; any exception is
			// swallowed so startup continues.
			ImMsgModify.deleteAllMessageFormTime(0, null, GlobalSet.policy.imlocalmsgsavetime);
		}catch (Exception e){
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		L.d(TAG, "onResume");
		// Login is checked on every resume, not only on first creation.
		checkLogin();		
	}
	
	private void setSystemBar() {
		// The translucent status flag exists only from KitKat on; the tint manager then colours
		// the area behind the status bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			this.setTranslucentStatus(true);
		}

		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		try{
			// A missing colour resource is only logged and does not stop startup.
			tintManager.setStatusBarTintResource(R.color.m_changestyle_pad_tabback);//通知栏所需颜色		
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@TargetApi(19)
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		// OR-ing sets the flag and AND-NOT clears it, leaving the other window flags untouched.
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	@Override
	public void selectItem(Menu menu) {
		// Called back by MenuFragment on a click; the keyboard is closed after the tab changes.
		showTab(menu);
		closeKeybord();
	}

	public void selectTab(String tabId) {
		// Changes the selection through the menu fragment rather than calling showTab directly.
		menuFragment.selectTab(tabId);
	}

	private void initFrame() {
		// Rebuilds the map if it is empty. The bare Menu below carries only the id and has a null
		// type, so showTab takes the fragment path; if no fragment exists for firstTabId, nothing
		// is shown.
		if (fragments == null || fragments.size() == 0) {
			initFraments();
		}
		Menu menu = new Menu();
		menu.setId(firstTabId);
		showTab(menu);
	}

	// 初始化所有fragments,并记录第一个加载的tab页id
	private void initFraments() {
		L.d(TAG, "initFraments");
		ArrayList<Menu> footMenus = MenuUtil.getMenus(this);
		boolean isfirst = true;
		// The first menu with isIn set becomes firstTabId. Classes are created by reflection, so
		// each needs a public no-argument constructor; a class that fails to load leaves that tab
		// without a fragment.
		for (int i = 0; i < footMenus.size(); i++) {
			Menu menu = footMenus.get(i);
			String id = menu.getId();
			boolean isIn = menu.isIn();
			if (isIn) {
				if (isfirst) {
					// 应该先看是不是第三方应用
					firstTabId = id;
					isfirst = false;
				}
				String className = menu.getLeftfragment();
				try {
					Fragment fg = (Fragment) Class.forName(className).newInstance();
					fragments.put(id, fg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// Added after the loop, so it replaces any fragment already stored under the same id with
		// a fresh instance.
		Menu menu = MenuUtil.getLocalMenuById(this, "userinfo");
		if (menu != null) {
			String className = menu.getLeftfragment();
			try {
				Fragment fg = (Fragment) Class.forName(className).newInstance();
				fragments.put(menu.getId(), fg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		L.d(TAG, "initFraments end");
	}

	public void showTab(Menu menu) {
		String tabId = menu.getId();
		Fragment fragment = fragments.get(tabId);
		// Third-party entries skip the fragment map entirely. The open is queued to the handler,
		// so the lookup and dialog run in initHandler after this call returns.
		if (menu.getType() != null && menu.isThird()) { // 应用库中的应用
			if(openingThirdApp==false){
				AppDataInfo currentDataInfo = new AppDataInfo();
				currentDataInfo.appid_ = menu.getParam();
				currentDataInfo.apptype = "2";
				currentDataInfo.scheme=menu.getScheme();
				currentDataInfo.name_=menu.getTitle();
				Message msg = new Message();
				msg.what = OPEN_APP;
				msg.obj = currentDataInfo;
				handler.sendMessage(msg);
				openingThirdApp=true;
			}
		} else {
			if (fragment != null) {
				// The outgoing fragment's onPause is called directly, not through the
				// FragmentManager lifecycle.
				Fragment currentFragment = getCurrentFragment();
				if(currentFragment !=null){
					currentFragment.onPause();
				}
				isShowFirst = false;
				// An attached fragment is only resumed; if that throws, it is removed and added
				// again with a fresh menuid argument.
				if (fragment.isAdded()) {
					// 此fragment已经加载
					L.d(TAG, "fragment:" + fragment.getClass().getSimpleName() + " is do onResume()");
					try{
						fragment.onResume();
					}catch(Exception e1){
						L.d(TAG, "fragment Exception:" + fragment.getClass().getSimpleName() + " is do add()");
						// 重新加载fragment
						try{
							getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
						}catch(Exception e2){
							e2.printStackTrace();
						}
						Bundle bundle = new Bundle();
						bundle.putString("menuid", tabId);
						fragment.setArguments(bundle);
						getSupportFragmentManager().beginTransaction().add(R.id.index_layout, fragment).commitAllowingStateLoss();
						addRightDefault(tabId);
					}
				} else {
					// 重新加载
					L.d(TAG, "fragment:" + fragment.getClass().getSimpleName() + " is do add()");
					try{
						// The remove before add keeps the fragment from being added twice. The
						// AllowingStateLoss commits let the change run even after state has been
						// saved.
						getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
					}catch(Exception e){
						e.printStackTrace();
					}
					Bundle bundle = new Bundle();
					bundle.putString("menuid", tabId);
					fragment.setArguments(bundle);
					getSupportFragmentManager().beginTransaction().add(R.id.index_layout, fragment).commitAllowingStateLoss();
					addRightDefault(tabId);
				}

				// Every known fragment except the selected one is hidden, so only one tab is
				// visible in index_layout at a time. A tab never opened is left alone: support
				// 28 would attach it (without a view) just to hide it.
				Set<String> keySet = fragments.keySet();
				for (String key : keySet) {
					Fragment fragmenttmp=fragments.get(key);
					if (tabId.equals(key)) {
						getSupportFragmentManager().beginTransaction().show(fragmenttmp).commitAllowingStateLoss();
						fragmenttmp.setUserVisibleHint(true);
					} else if (fragmenttmp.isAdded()) {
						getSupportFragmentManager().beginTransaction().hide(fragmenttmp).commitAllowingStateLoss();
					}
				}
				// Recorded last, so a failed lookup leaves the previous tab current.
				currentTabId = tabId;
			}
		}
	}
	private void addRightDefault(String tabId) {
		
	}

	/**
	 * Returns null when no fragment is stored under currentTabId, for example before any tab has
	 * been shown.
	 */
	public Fragment getCurrentFragment() {
		return fragments.get(currentTabId);
	}
	
	public Fragment getImFragment() {
		return fragments.get("message");
	}

	@Override
	public void onBackPressed() {
		// BasePadFragment and Html5Fragment tabs may consume back themselves; if they return
		// false, or for any other tab, the app moves to the home screen.
		Fragment currentFragment = getCurrentFragment();
		if (currentFragment != null && currentFragment instanceof BasePadFragment) {
			BasePadFragment bf = (BasePadFragment) currentFragment;
			boolean onCustomBackPressed = bf.onCustomBackPressed();
			if (!onCustomBackPressed) {
				ExitApp();
			}
		} else if (currentFragment != null && currentFragment instanceof Html5Fragment) {
			Html5Fragment bf = (Html5Fragment) currentFragment;
			boolean onCustomBackPressed = bf.onCustomBackPressed();
			if (!onCustomBackPressed) {
				ExitApp();
			}
		} else {
			ExitApp();
		}
	}

	public void setIMFlag(boolean isShow){
		menuFragment.setIMFlag(isShow);
	}
	
	public void setMoreFlag(boolean isShow){
		menuFragment.setMoreFlag(isShow);
	}
	
	private void ExitApp() {
		// Launches the home screen as a new task, which sends this task to the background without
		// finishing the activity.
		Intent intent = new Intent(Intent.ACTION_MAIN);  
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
        intent.addCategory(Intent.CATEGORY_HOME);  
        startActivity(intent);  
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {

	}

	public MenuFragment getMenuFragment() {
		return menuFragment;
	}
	
	@Override
	public void initHandler(Message msg) {
		switch(msg.what){
		case OPEN_APP:
			showProgressBar();
			final AppDataInfo currentDataInfo=(AppDataInfo) msg.obj;
			// A null result means the app is not known locally; the user is then asked before the
			// check runs with no local info.
			final AppDataInfo appInfo=AppManager.getInstance().getApp(currentDataInfo.appid_,currentDataInfo.apptype);
			if(appInfo==null){
				CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
				customBuilder
					.setIconVisible(false)
					.setTitle(R.string.app_update_tip)
					.setTitleInCenter(true)
					.setMessage(currentDataInfo.name_+getResources().getString(R.string.tab_appinstall))
					.setMessageTxtGravity(Gravity.CENTER)
					.setNegativeButton(R.string.item_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							doCheckApp(currentDataInfo,appInfo);
							dialog.dismiss();
						}
					})
					.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							hideProgressBar();
							openingThirdApp=false;
							dialog.dismiss();
						}
					})
					.create().show();
			}else{
				doCheckApp(currentDataInfo,appInfo);
			}
			
			break;
		case 1010:
			hideProgressBar();
			// Only TABCheckAppInfoRsp payloads are handled. The outcomes are: installed goes to
			// AppBiz, not installed but permitted opens the detail screen, and anything else shows
			// the server message.
			if(msg.obj instanceof TABCheckAppInfoRsp){
				TABCheckAppInfoRsp cir=(TABCheckAppInfoRsp) msg.obj;
				if(cir.isOK()){
					if(cir.isInstalled){//已安装
						AppBiz.doCheckAppBiz(this,cir,cir.currentDataInfo);
					}else if(cir.isPermit()){//未安装,有权限
						Intent intent=new Intent();
						intent.setClass(this, AppDetailPadActivity.class);
						intent.putExtra("appid", cir.currentDataInfo.appid_);
						intent.putExtra("apptype", cir.currentDataInfo.apptype);
						startActivity(intent);
					}else{//无权限
						showToast(cir.getResultmessage());
					}
				}else{
					showToast(cir.getResultmessage());
				}
				openingThirdApp=false;
			}
			break;
		}
	}
	
	private void doCheckApp(AppDataInfo currentDataInfo,AppDataInfo appInfo){
		CheckAppInfoReqEvent cReq=new CheckAppInfoReqEvent();
		cReq.appid_=currentDataInfo.appid_;
		// Example: for an app not known locally, appInfo is null, so the request sends version
		// "1.0", and the response starts with the menu-built info and isInstalled false; for a
		// known app, its stored version and info are used and isInstalled is true.
		cReq.appVersion=appInfo==null?"1.0":appInfo.version_;
		cReq.apptype=currentDataInfo.apptype;
		cReq.scheme=currentDataInfo.scheme;

		TABCheckAppInfoRsp cRsp=new TABCheckAppInfoRsp();
		cRsp.currentDataInfo=((appInfo==null)?currentDataInfo:appInfo);
		cRsp.isInstalled=(appInfo==null)?false:true;
		sendHttpMsg(cReq,cRsp);
	}

	@Override
	public void initLayout() {
		setContentView(R.layout.mobark_pad_activity_main);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.e("onActivityResult","MainPadActivity:onActivityResult");
		super.onActivityResult(requestCode, resultCode, data);
	}

	public Fragment getContactFragment(){
		return fragments.get("contact");
	}
	
	private void initSystemMsgFlag(){
		// When unread push messages exist but the message page is not licensed, the unread mark is
		// shown on "more" instead.
		if(PushMsgManager.getInstance(this).getUnReadMsgCount()>0
			&&!MenuUtil.isLicensePage(this, "message")){
			setMoreFlag(true);
		}
	}

	private void initWorkspaceBroadcast(){
		ArrayList<LogoInfo> infos=GlobalSet.getLogoInfos();
		// Preloads every banner image into the memory and disk caches with no listener, so later
		// displays can come from the cache; the default banner covers empty, failed and loading
		// states.
		if(infos.size()>0){
			ImageLoader imageLoader=ImageLoader.getInstance();
			DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
					.showImageForEmptyUri(R.drawable.mobark_work_banner_default)
					.showImageOnFail(R.drawable.mobark_work_banner_default)
					.showImageOnLoading(R.drawable.mobark_work_banner_default)
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.displayer(new SimpleBitmapDisplayer())
					.build();
			for(int i=0;i<infos.size();i++){
				imageLoader.loadImage(Global.getInstance().getImageUrl(infos.get(i).getLogoImage()),imageOptions,null);
			}
		}
	}
	/**
	 * Only replaces the field. The handler passed to InitUtil.initContact in onCreate keeps the
	 * reference it was given at that time.
	 */
	public void setHandler(Handler handler){
		MyHandler = handler;
	}
	
	public Handler MyHandler = new Handler(){
		public void handleMessage(Message msg){
			// Resolves the main activity through ActivityManager rather than using this, and casts
			// it, so the registered main activity must be a MainPadActivity. Results reach the
			// inner contact fragment only when it exists and has a context.
			MainPadActivity mapa=(MainPadActivity)ActivityManager.getScreenManager().getMainActivity();
			if(mapa!=null){
				contactFragment=(ContactIndexPadFragment)mapa.getContactFragment();
				if(contactFragment!=null){
				switch(msg.what){
				case MainPadActivity.CONTACT_OK:
					contactIsOk=true;
					if(contactFragment.getContactFragment()!=null){
						if(contactFragment.getContactFragment().getContext()!=null){
						contactFragment.getContactFragment().sendHandlerMsg(true);}
					}
					break;
				case MainPadActivity.CONTACT_ERROR:
					contactIsOk=true;
					if(contactFragment.getContactFragment()!=null){
						if(contactFragment.getContactFragment().getContext()!=null){
						contactFragment.getContactFragment().sendHandlerMsg(false);}
					}
					break;
				}
				}
			}
	}
	};
	private void languageSet(){		
	    	// "en" selects English and "cn" selects simplified Chinese; any other value, including
	    	// the empty default, leaves the configuration unchanged.
	    	String language= ActivityUtil.getPreference(getApplicationContext(),"language", "",false);
			if("en".equals(language)){
			    Resources resources = getResources();    
			    Configuration confiObj = resources.getConfiguration();    
			    DisplayMetrics dm = resources.getDisplayMetrics();    
			    confiObj.locale = Locale.ENGLISH;
			    resources.updateConfiguration(confiObj, dm);
			    Log.e("EN",""+confiObj.locale);		    
	    	}else if("cn".equals(language)){
	    		Resources resources = getResources();    
			    Configuration confiObj = resources.getConfiguration();    
			    DisplayMetrics dm = resources.getDisplayMetrics();    
	    		confiObj.locale = Locale.SIMPLIFIED_CHINESE;
	    		resources.updateConfiguration(confiObj, dm);
	    		Log.e("EN",""+confiObj.locale);
	    		}
	}
	
	private void getStartupImage(){
		Log.e("ImageId","getStartupImage********===========mainActivity");
		// Sends the request with an empty response object for sendHttpMsg to fill.
		GetStartupImageEvent req=new GetStartupImageEvent();
		GetStartupImageRsp rsp=new GetStartupImageRsp();
		sendHttpMsg(req,rsp);
		
	}

}
