/*
 * Keeps three in-memory lists of AppDataInfo records: apps offered by the server, apps installed
 * locally, and search results. The int type constants pick which list a call acts on. Most
 * mutators end by calling notifyObservers, which calls onChanged on every DataSetObserver still
 * reachable through its weak reference. searchInstalledWidget rebuilds the installed list from
 * AppUtils, keeps server update fields for apps whose version is unchanged, and then applies the
 * user's saved order through initAppSortState. The filter methods derive views from the installed
 * list, and some of them check the device's real install state for Android apps that are waiting
 * to be installed.
 */
package com.welmerex.mobileark.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.DataSetObserver;

import com.welmerex.exmobi.ExmobiDB;
import com.welmerex.mobileark.biz.app.AppUtils;
import com.welmerex.mobileark.menu.MenuUtil;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.net.obj.AppDataInfo;
import com.welmerex.util.ActivityUtil;
import com.welmerex.util.FileUtils;
import com.welmerex.util.L;
import com.welmerex.util.Utils;
import com.gzcentaline.mobileark.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

public class AppManager {
    // Layout Type
    public final static int INSTALLED_WIDGET = 0x01;
    public final static int SERVICE_WIDGET = 0x02;
    public final static int RESULT_WIDGET = 0x03;
    public final static int UNINSTALLED_WIDGET = 0x03;
    
    private static final String TAG = AppManager.class.getSimpleName();
    private static AppManager sInstance;

    /**
     * Server-side app list, selected by SERVICE_WIDGET; the getters return these list objects
     * themselves, not copies.
     */
    private final ArrayList<AppDataInfo> mWidgets = new ArrayList<AppDataInfo>();
    private final ArrayList<AppDataInfo> mInstalledWidgets = new ArrayList<AppDataInfo>();
    private final ArrayList<AppDataInfo> resultWidgets = new ArrayList<AppDataInfo>();
    
    /**
     * Observers are held weakly, so registering here does not keep them alive; entries whose
     * referent has been collected are pruned in notifyObservers.
     */
    private final ArrayList<WeakReference<DataSetObserver>> mObservers = new ArrayList<WeakReference<DataSetObserver>>();

    public final static String APP_INDEX_FILENAME = "app_index_array";
    public final static String APPMODULE_INDEX_FILENAME = "app_index_array";
    /**
     * Both labels are resolved once, when the class is initialised, through Utils.getString.
     */
    public final static String APPINSTALLED_STRING = Utils.getString(R.string.app_store_installed);
    public final static String APPUPDATE_STRING = Utils.getString(R.string.app_update2);
    /**
     * Only removelObserver synchronizes on this object.
     */
    public byte[] lock = new byte[0];
    
    private AppManager() {
    }

    /**
     * Lazily creates the single shared instance on first call.
     */
    public static AppManager getInstance() {
        if (sInstance == null) {
            sInstance = new AppManager();
        }
        return sInstance;
    }
    
    /**
     * 清空
     */
    public void clear(int Type) {
        // An unknown type clears nothing, but observers are still notified.
        switch (Type) {
            case INSTALLED_WIDGET:
                mInstalledWidgets.clear();
                break;
            case SERVICE_WIDGET:
                mWidgets.clear();
                break;
            case RESULT_WIDGET:
                resultWidgets.clear();
                break;
        }
        notifyObservers();
    }

    // 通过id-拿到应用信息
    public AppDataInfo getAppinfoByAppId(String appId, int type) {
        // Matches appid_ ignoring case and returns the first hit; RESULT_WIDGET and unknown types
        // fall through and return null.
        AppDataInfo appinfo = null;
        switch (type) {
            case INSTALLED_WIDGET:
                appinfo = getAppById(mInstalledWidgets, appId);
                break;
            case SERVICE_WIDGET:
                appinfo = getAppById(mWidgets, appId);
        }
        return appinfo;
    }

    // 通过APPID再从baselist 里取出来
    private AppDataInfo getAppById(ArrayList<AppDataInfo> list,
            String appId) {
        // Linear scan in list order. An empty list returns null, the same as no match.
        if (list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                AppDataInfo app = list.get(i);
                if (app.appid_.equalsIgnoreCase(appId)) {
                    return app;
                }
            }
        } else {
            return null;
        }
        return null;
    }
    
    /**
     * Unlike add, this appends without notifying, so observers see the change only at a later
     * notification.
     */
    public void addApp(AppDataInfo item){
    	mWidgets.add(item);
    }
    
    public void addInstalledApp(AppDataInfo item){
    	mInstalledWidgets.add(item);
    	notifyObservers();
    }
    
    public void add(AppDataInfo item) {
        mWidgets.add(item);
        notifyObservers();
    }
    
    public void addServerList(ArrayList<AppDataInfo> apps){
        mWidgets.addAll(apps);
        notifyObservers();
	}
   
    /**
     * Replaces the search results, while addResultList2 below appends to them, for example for
     * further pages of results.
     */
    public void addResultList(ArrayList<AppDataInfo> apps){
    	resultWidgets.clear();
    	resultWidgets.addAll(apps);
    	notifyObservers();
	}
    public void addResultList2(ArrayList<AppDataInfo> apps){
        resultWidgets.addAll(apps);
        notifyObservers();
    }
    
    /**
     * Replaces the whole server list in one step and sends a single notification.
     */
    public void reAddServerList(ArrayList<AppDataInfo> apps){
        mWidgets.clear();
        mWidgets.addAll(apps);
        notifyObservers();
    }
    
  //删除appdatainfo的一项
    public void remove(AppDataInfo item) {
        // Removal uses AppDataInfo equality, and observers are notified even when nothing was
        // removed.
        if(mWidgets.contains(item)){
        	mWidgets.remove(item);
        }
        notifyObservers();
    }
    
    public int size(int type){
    	// An unknown type yields 0.
    	int count=0;
    	switch (type) {
    	case INSTALLED_WIDGET:
    		count= mInstalledWidgets.size();
			break;
		case SERVICE_WIDGET:
			count= mWidgets.size();
			break;
		case RESULT_WIDGET:
			count=resultWidgets.size();
			L.d("count", count+"");
			break;
		}
    	return count;
    }
    
   //获取appdatainfo的一项
    public AppDataInfo get(int position, int type) {
    	// ArrayList.get throws when position is out of range; an unknown type returns null.
    	AppDataInfo appDataInfo = null;
        switch (type) {
            case INSTALLED_WIDGET:
            	appDataInfo = mInstalledWidgets.get(position);
                break;
            case SERVICE_WIDGET:
            	appDataInfo = mWidgets.get(position);
                break;
            case RESULT_WIDGET:
            	appDataInfo = resultWidgets.get(position);
                break;
        }
        return appDataInfo;
    }
    
    /**
     * Returns the live list, so changes made through it bypass notifyObservers.
     */
    public ArrayList<AppDataInfo> getAllWidgets() {
        return mWidgets;
    }
    
    public ArrayList<AppDataInfo> getInstalledWidgets() {
        return mInstalledWidgets;
    }
    
    public ArrayList<AppDataInfo> getSearchWidgets() {
        return resultWidgets;
    }
    
    public ArrayList<AppDataInfo> getCompeleteInstalledApp(){
    	// The self app is always dropped. Android apps flagged waitInstall are kept only if the
    	// device reports their package, or appid_ when the package is empty, as installed. Every
    	// other app is kept as is.
    	ArrayList<AppDataInfo> data = new ArrayList<AppDataInfo>();
    	if(mInstalledWidgets!=null){
    		for(AppDataInfo appInfo:mInstalledWidgets){
    		    if(appInfo.isSelfApp()){
    		        continue;
    		    }
    			if(appInfo.isAndroid()){
    				if(appInfo.waitInstall){
						boolean isInstalled = AppUtils.appIsInstalled(StringUtils.isNotEmpty(appInfo.apppackage) ? appInfo.apppackage : appInfo.appid_, Global.getInstance().getContext());
						if(isInstalled){
							data.add(appInfo);
						}
					}else{
						data.add(appInfo);
					}
    			}else{
    				data.add(appInfo);
    			}
    		}
    	}
    	return data;
    }
	public ArrayList<AppDataInfo> getInstalledApp(boolean isUpdate) {
		// With isUpdate true, the result holds apps that have an update plus waitInstall apps now
		// installed. With isUpdate false, it holds the remaining plain installed apps, so the two
		// calls split the list.
		ArrayList<AppDataInfo> resultList = new ArrayList<AppDataInfo>();
		ArrayList<AppDataInfo> list = getCompeleteInstalledApp();
		for(AppDataInfo appDataInfo:list){
			if(appDataInfo.hasUpdateVersion){
				if(isUpdate){
	    			resultList.add(appDataInfo);
				}
			} else {
				if(appDataInfo.waitInstall){
					boolean isInstalled = AppUtils.appIsInstalled(StringUtils.isNotEmpty(appDataInfo.apppackage) ? appDataInfo.apppackage : appDataInfo.appid_, Global.getInstance().getContext());
					if(isInstalled&&isUpdate){
		    			resultList.add(appDataInfo);
					}
				}else{
					if(!isUpdate){
		    			resultList.add(appDataInfo);
					}
				}
			}
		}
		return resultList;
	}
	
	public ArrayList<Object> getGroupInstalledApp() {

		// Builds one flat list for a sectioned view, with header strings placed in front of their
		// groups.
		ArrayList<Object> data = new ArrayList<Object>();

		ArrayList<AppDataInfo> list1 = new ArrayList<AppDataInfo>();
		ArrayList<AppDataInfo> list2 = new ArrayList<AppDataInfo>();

		ArrayList<AppDataInfo> list = getCompeleteInstalledApp();
		for (AppDataInfo appDataInfo : list) {
			if (appDataInfo.hasUpdateVersion) {
				list2.add(appDataInfo);
			} else {
				if (appDataInfo.waitInstall) {
					boolean isInstalled = AppUtils.appIsInstalled(
							StringUtils.isNotEmpty(appDataInfo.apppackage) ? appDataInfo.apppackage : appDataInfo.appid_, Global.getInstance().getContext());
					if (isInstalled) {
						list2.add(appDataInfo);
					}
				} else {
					list1.add(appDataInfo);
				}
			}
		}

		// A header is added only for a non-empty group. Example: 2 updatable and 3 plain apps give
		// [update header, u1, u2, installed header, p1, p2, p3], which is 7 entries.
		if(list2.size() > 0){
			data.add(Utils.getString(R.string.app_update2));
		}
		data.addAll(list2);
		if(list1.size() > 0){
			data.add(Utils.getString(R.string.app_store_installed));	
		}
		data.addAll(list1);
		return data;
	}
    
	public ArrayList<AppDataInfo> getWaitInstallApp(){
    	// Reports the waitInstall flag only, without checking whether the package is now on the
    	// device.
    	ArrayList<AppDataInfo> data = new ArrayList<AppDataInfo>();
    	if(mInstalledWidgets!=null){
    		for(AppDataInfo appInfo:mInstalledWidgets){
    			if(appInfo.isAndroid()&&appInfo.waitInstall){
					data.add(appInfo);
				}
    		}
    	}
    	return data;
    }
    
    /**
     * 添加监听器
     * @param observer
     */
    public void addObserver(DataSetObserver observer) {
    	// Adding the same observer twice creates two entries, and it is then notified twice.
    	WeakReference<DataSetObserver> obs = new WeakReference<DataSetObserver>(observer);
        mObservers.add(obs);
    }
    
    public void clearAllObserver() {
    	if(null!=mObservers){
    		mObservers.clear();
    	}
    }
    
    /**
     * 通知监听器变化
     */
    public void notifyObservers() {
        ArrayList<WeakReference<DataSetObserver>> observers = mObservers; 
        final int count = observers.size();
        // Iterating from the end lets remove(i) drop dead references without shifting the indices
        // still to be visited.
        for (int i = count - 1; i >= 0; i--) {
        	WeakReference<DataSetObserver> weak = observers.get(i);
        	DataSetObserver obs = weak.get();
        	if(null!=obs){
        		obs.onChanged();
        	}else {
        		observers.remove(i);
        	}
        }
    }

    /**
     * 删除监听器
     * @param ob
     */
    public void removelObserver(DataSetObserver ob) {
        synchronized (lock) {
        	ArrayList<WeakReference<DataSetObserver>> observers = mObservers; 
            final int count = observers.size();
            for (int i = count - 1; i >= 0; i--) {
            	WeakReference<DataSetObserver> weak = observers.get(i);
            	DataSetObserver obs = weak.get();
            	// Compares by identity, so every entry for this exact observer is removed.
            	if(obs==ob){
            		mObservers.remove(weak);
            	}
            }
        }
    }
    
	public ArrayList<AppDataInfo> searchInstalledWidget() {
		// The previous list is copied before clearing so that per-app update data can be carried
		// over below.
		ArrayList<AppDataInfo> oldInfos = (ArrayList<AppDataInfo>) mInstalledWidgets.clone();
		mInstalledWidgets.clear();
		
		// The built-in document app is added only when the "content" module is licensed and the
		// device is not a pad.
		if(MenuUtil.isLicenseModule(Global.getInstance().getContext(), "content") && !ActivityUtil.isPad(Global.getInstance().getContext())){
			addSelfApp();
		}
		ArrayList<AppDataInfo> items = AppUtils.getAllAppDataInfo();
		if (items != null) {
			int size2 = items.size();
			for (int i = 0; i < size2; i++) {				
				// 添加普通解析完成的应用
				AppDataInfo info = items.get(i);
				// indexOf matches by AppDataInfo equality. Update fields are copied only when the
				// version string is unchanged, so an app whose version changed loses its stale
				// update state.
				int index = oldInfos.indexOf(info);
				if (index != -1) {
					AppDataInfo oldAppInfo = oldInfos.get(index);
					if (info.version_.equals(oldAppInfo.version_)) {
						info.hasUpdateVersion = oldAppInfo.hasUpdateVersion;
						info.updateflag = oldAppInfo.updateflag;
						info.serversion_ = oldAppInfo.serversion_;
						info.downloadurl = oldAppInfo.downloadurl;
						info.artworkurl = oldAppInfo.artworkurl;
						info.update_State = oldAppInfo.update_State;
						info.difffilesize = oldAppInfo.difffilesize;
						info.appSize_ = oldAppInfo.appSize_ ;
						info.appSizeDescription_ = oldAppInfo.appSizeDescription_;
					}
				}
				mInstalledWidgets.add(info);
			}
		}
		// Reapplies the saved custom order to the rebuilt list, including the self app.
		initAppSortState(mInstalledWidgets,Global.getInstance().getContext(),APP_INDEX_FILENAME);
		// When AppUtils returns null, observers are not notified, even though the list was cleared
		// and may still hold the self app.
		if (items != null) {
			notifyObservers();
		}
		// Returns the scanned items, which never include the self app added above.
		return items;
	}
	
	private void addSelfApp(){
		AppDataInfo appInfo = new AppDataInfo();
		appInfo.name_ = Utils.getString(R.string.doc);
		appInfo.apptype = "22";
		// This index is overwritten if a saved order entry matches the key appid_#22.
		appInfo.index = -100;
		appInfo.appid_ = "com.welmerex.mobileark.content_mcm";
		mInstalledWidgets.add(appInfo);
	}
    /***
     * 根据appid判断是否有此app
     * @param appId
     * @return
     */
    public AppDataInfo getAppinfoByAppId(String appId,int type,AppDataInfo.APP_TYPE apptype){
        // Same as the two-argument lookup, except that installed apps must also match the
        // requested APP_TYPE.
        AppDataInfo appinfo = null;
        switch (type) {
        case INSTALLED_WIDGET:
            appinfo = getAppById(mInstalledWidgets, appId,apptype);
                break;
            case SERVICE_WIDGET:
                appinfo = getAppById(mWidgets, appId);
        }
        return appinfo;
    }
    
    // 通过APPID再从baselist 里取出来
    private AppDataInfo getAppById(ArrayList<AppDataInfo> list,
            String appId,AppDataInfo.APP_TYPE apptype) {
        if (list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                AppDataInfo app = list.get(i);
                // Android requires isAndroid and ExMobi requires isExmobi. Any other value matches
                // only when it is TYPE_HTML5 and the app is HTML5, so other APP_TYPE values never
                // match.
                if (app.appid_.equalsIgnoreCase(appId)&&
                        (apptype==AppDataInfo.APP_TYPE.TYPE_ANDROID?
                        app.isAndroid():apptype==AppDataInfo.APP_TYPE.TYPE_EXMOBI?
                                app.isExmobi():apptype==AppDataInfo.APP_TYPE.TYPE_HTML5&&app.isHtml5())) {
                    return app;
                }
            }
        } else {
            return null;
        }
        return null;
    }
    
    public void removeWidget(AppDataInfo app,Context context){
        
        // An empty appid_ does nothing; only the first app matching both appid_ (ignoring case)
        // and apptype is removed.
        if (StringUtils.isNotEmpty(app.appid_)) {
            int count = mInstalledWidgets.size();
            for (int i = 0; i < count; i++) {
                AppDataInfo it = mInstalledWidgets.get(i);
                if (it.appid_.equalsIgnoreCase(app.appid_)
                        &&app.apptype.equals(it.apptype)) {
                	// Cleanup order: the unload script, the module folder, the app directory, then
                	// the appmodule and modules database rows, and only after that the list entry.
                	Utils.processUnloadScript(app, context);
                    delModuleFolder(app.appid_, app.apptype);
                    FileUtils.deleteFolder(new File(Utils.getAppDirectory(app.appid_)));
                    //删除appmodule数据库和modules数据库中的内容
                    ExmobiDB.getInstance().deleteAppModlueByAppId(app.appid_, app.apptype);
                    ExmobiDB.getInstance().deleteModluesByAppId(app.appid_, app.apptype);

                    mInstalledWidgets.remove(i);
                    notifyObservers();
                    // The break is required: count was read before removal, so going on after
                    // remove(i) would run past the end of the list.
                    break;
                }
            }
        }
    }
    
    /**
     * 删除应用的资源文件夹
     * 
     * @param appid
     * @param appType
     */
	public static void delModuleFolder(String appid,String appType) {
		String appDirectory = Utils
				.getModuleDirectory(null);// 模块信息存放目录
		// Module folders are named appid&&appType directly under the module directory.
		File oriFile = new File(appDirectory + appid+"&&"+appType);
		if (oriFile.exists()) {
			// The folder is first renamed to a name built from the current time, and that renamed
			// folder is deleted, so the original path is vacated in a single step.
			String path = appDirectory + System.currentTimeMillis();
			File to = new File(path);
			oriFile.renameTo(to);
			FileUtils.deleteFolder(to);
		}
	}
	
    /**
     * Looks up the installed entry with the same appid_ (ignoring case) and exact apptype as the
     * given app.
     */
    public AppDataInfo getAppByAppId(AppDataInfo app){
        if (mInstalledWidgets.size() > 0) {
            for (int i = 0; i < mInstalledWidgets.size(); i++) {
                AppDataInfo widget = mInstalledWidgets.get(i);
                if (widget.appid_.equalsIgnoreCase(app.appid_)
                        &&app.apptype.equals(widget.apptype)) {
                    return widget;
                }
            }
        } 
        return null;
    }
    
    public AppDataInfo getApp(String appid,String appType){
    	AppDataInfo app = null;
        if (mInstalledWidgets.size() > 0) {
            for (int i = 0; i < mInstalledWidgets.size(); i++) {
                AppDataInfo widget = mInstalledWidgets.get(i);
                if (widget.appid_.equalsIgnoreCase(appid)
                        && appType.equals(widget.apptype)) {
                    return widget;
                }
            }
        } 
        return app;
    }
    
    /**
     * Ignores apptype, so when one appid exists under several types, the first in list order wins.
     */
    public AppDataInfo getApp(String appid){
    	AppDataInfo app = null;
        if (mInstalledWidgets.size() > 0) {
            for (int i = 0; i < mInstalledWidgets.size(); i++) {
                AppDataInfo widget = mInstalledWidgets.get(i);
                if (widget.appid_.equalsIgnoreCase(appid)) {
                    return widget;
                }
            }
        } 
        return app;
    }
    
    /**
     *  存储自定义顺序
     * @param sortlist
     */
    public static final void saveAppSortState(ArrayList<AppDataInfo> sortlist,Context context,String filename){
        // A null or empty list saves nothing and leaves any earlier saved order in place.
        if(sortlist!=null&&sortlist.size()>0){

            SharedPreferences sp = context.getSharedPreferences(context.getPackageName() + "." + filename,Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            Set<String> arr = new HashSet<String>();

            for (int pos = 0; pos < sortlist.size(); pos++) {
                AppDataInfo item = sortlist.get(pos);
                // Each entry encodes its own position, for example "com.x#1|3", so the set's lack
                // of order does not matter; two items with the same appid_ and apptype produce two
                // entries.
                arr.add(item.appid_ + "#" + item.apptype + "|" + pos);
                L.d(TAG," saveReorderIndex: " + item.appid_ + " [" + pos + "]");
            }
            editor.putStringSet("Indexs", arr);
            // commit writes synchronously before returning.
            editor.commit();
        }
    }
    /**
     *  加载自定义顺序
     * @param sortlist
     */
    public static final void initAppSortState(ArrayList<AppDataInfo> sortlist,Context context,String filename){
        if(sortlist!=null&&sortlist.size()>0){

            SharedPreferences sp = context.getSharedPreferences(context.getPackageName() + "." + filename,Context.MODE_PRIVATE);
            // When nothing has been saved, no index is changed and no sort happens.
            HashSet<String> oldIndexs = (HashSet<String>)sp.getStringSet("Indexs",null);

            if(oldIndexs!=null){
                Iterator<String> iter = oldIndexs.iterator();
                while (iter.hasNext()) {
                    String itemStr = iter.next();

                    // The pipe is escaped because split takes a regex. "com.x#1|3" yields the key
                    // "com.x#1" and index "3".
                    String appid = itemStr.split("\\|")[0];
                    String index = itemStr.split("\\|")[1];

                    for(AppDataInfo appDataInfo:sortlist){
                        String appkey = appDataInfo.appid_ + "#" + appDataInfo.apptype;
                        if(appkey.equals(appid)){
                            // Only the first app with this key receives the index; saved keys with
                            // no matching app are ignored, and apps with no saved entry keep their
                            // current index.
                            appDataInfo.index = Integer.parseInt(index);
                            L.d(TAG," initItemReorder: " + appid + " [" + index + "]");
                            break;
                        }
                    }
                }
                // Sorts in place by AppDataInfo's natural ordering.
                Collections.sort(sortlist);
            }
        }
    }
    
}
