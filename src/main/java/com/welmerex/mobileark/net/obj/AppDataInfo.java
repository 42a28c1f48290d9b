/*
 * Holds one application's catalog and install data as a Serializable record shared by list,
 * install and update code. Instances sort by index, count as equal when their appid_ strings
 * match, and take their hashCode from appid_ alone. The string apptype decides the kind of app
 * through isExmobi, isAndroid, isHtml5 and isSelfApp. updateflag decides whether an update is
 * hidden or forced. A downloadurl that is not already an http address is resolved through Global.
 */
package com.welmerex.mobileark.net.obj;

import android.content.Context;

import com.welmerex.mobileark.model.Global;
import com.welmerex.util.Utils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/*定义应用信息*/
public class AppDataInfo implements Serializable,Comparable<AppDataInfo> {
	private static final long serialVersionUID = 1L;

	 public static enum INSTALL_STATE {INSTALL,UPDATE};//安装,更新

	 public static enum UPDATE_STATE {ALL,ADD};//全量,增量更新

	 public static enum APP_TYPE {TYPE_EXMOBI, TYPE_ANDROID, TYPE_HTML5}; // 0 exmobi,1 Android ,2 html5
	
	public	String html5opentype;
	
	public	String html5url;
	
	public	String iscomponent;
	
	public	String defaultHtmlName;
	
	public String appcategoryuuid;
	
	public String appcategory;

	public ArrayList<AppCommentInfo> commentinfos;

	public String difffilesize;

	public String downloadurl;

	public String filesize;

	public String scheme;

	public String[] screenshoturls;

	public String thirdhttpurl;
	
	/**
	 * Defaults to TYPE_EXMOBI's ordinal 0 plus 1, the string "1", which is what isExmobi tests
	 * for.
	 */
	public String apptype = (APP_TYPE.TYPE_EXMOBI.ordinal()+1)+""; // "1" exmobi,"2" Android ,"4" html5
	
	public boolean hasUpdateVersion = false;
	
	public boolean isInstalled = false;

	public String apppackage = "";// "android.exmobile"//android

	public String appactivity;// "com.exmobile.LoadingAppActivity",//android

	public String appid_ = "";// 应用ID

	public String name_ = "";// exmobi应用名称

	public String version_ = "";// exmobi版本号

	public String description_ = "";// "这只是用来测试用的一个超级简单的exmobi应用",

	public String date_ = "";// 日期

	public String email_ = "";// 开发者电子邮件

	public String href_ = "";// 开发者网址

	public String authorText_ = "";// 作者

	public String icon_ = ""; //应用图标

	public String homeurl_ = ""; //应用首页入口

	public String defaultSrc_ = "";

	public boolean isLand_ = true;// 应用处于首页时是否允许横竖屏切换

	public String serversion_ = ""; //应用所需手机版本--iPhone级别

	public int appSize_ = 0; //应用大小

	public String appSizeDescription_ = ""; //显示应用大小

	public String faulteConfigPath = "";// 用来保存用户配置信息的路径

	public boolean landOrientation_ = false;// 标识是否处于横屏状态

	public String starnumber = "0";
	
	public String updatelog;
	
	public boolean isDemo_;

	public String sinaWeiboKey_ = "";
	public String sinaWeiboSecret_ = "";
	public String sinaWeiboRedirectUrl_ = "";
	public String tencentWeiboKey_ = "";
	public String tencentWeiboSecret_ = "";
	public String tencentWeiboRedirectUrl_ = "";

	public String artworkurl = "";// 应用在商城中显示的图标
	
	public boolean hasInstall;
	
	public boolean waitInstall;
	
	public String html5Module = "";
	public String indexHtml = "";
	
	/**
	 * Stored as an ordinal: 0 for INSTALL and 1 for UPDATE.
	 */
	public int installState = INSTALL_STATE.INSTALL.ordinal();

	/**
	 * Ordinal of UPDATE_STATE, which defaults to ADD, that is 1.
	 */
	public int update_State = UPDATE_STATE.ADD.ordinal();
	
	public String installedCount = "0";
	public String hiddenBackButton = "0";
	public String hiddenCloseButton = "1";
	public String hiddenMenuButton = "1";
	public String hiddenTitleButton = "0";
	
	private int modluesCount;
	
	/**
	 * Sort key for compareTo; an app that is never given one keeps 9999 and so sorts after any
	 * smaller index.
	 */
	public Integer index = 9999;
	
	public String passwordflag = "";//登录密码的可用标志位
	
	public String jsdnsflag = "0";//dns标志位
	
	public ArrayList<String> dnslist = null;
	
	public boolean openSystembrowser;
	
	public boolean openBySafeBrowser;
	
	public String comments;
	
	public void setIndex(Integer index) {
		this.index = index;
	}

	public Integer getIndex() {
		return index;
	}

	@Override
	public int compareTo(AppDataInfo obj) {
		// Compares the boxed indexes numerically, so 3 comes before 9999; a null index on either
		// side throws NullPointerException.
		return getIndex().compareTo(obj.getIndex());
	}

	@Override
	public boolean equals(Object o) {
		boolean result = false;
		if (o instanceof AppDataInfo) {
			AppDataInfo appInfo = (AppDataInfo) o;
			// An empty or null appid_ on the argument gives false, so a record without an ID never
			// matches another.
			if (StringUtils.isNotEmpty(appInfo.appid_)
					&& this.appid_.equals(appInfo.appid_)) {
				result = true;
			}
		}

		return result;
	}
	
	@Override
	public int hashCode() {
		return appid_ == null ? 0 : appid_.hashCode();
	}

	public boolean isExmobi(){
		boolean isexmobi = (null != apptype && "1".equals(apptype))?true:false;
		return isexmobi;
	}
	
	public boolean isAndroid(){
		boolean isandroid = (null != apptype && "2".equals(apptype))?true:false;
		return isandroid;
	}
	
	public boolean isHtml5(){
		boolean ishtml5 = (null != apptype && "4".equals(apptype))?true:false;
		return ishtml5;
	}
	
	/**
	 * JSONObject drops a key whose value is null, and a JSONException is ignored, so the result
	 * may hold fewer than these four keys.
	 */
	public JSONObject toJsonObject(){
		JSONObject obj = new JSONObject();
		try{
			obj.put("applicationid", appid_);
			obj.put("applicationversion", version_);
			obj.put("applicationname", name_);
			obj.put("applicationtype", apptype);
		}catch (JSONException e) {
		}
		return obj;
	}
	
	/**
	 * A null or empty updateflag counts as no update to show; otherwise only "2" hides the update.
	 */
	public boolean isNotNeedUpdate()//不显示应用更新
	{
		boolean result = true;
		if (StringUtils.isNotEmpty(updateflag)) {
			result = "2".equals(updateflag);
		}
		return result;
	}

	/**
	 * True only for "1". For example, "1" makes isNotNeedUpdate false and then matches here; "2",
	 * null and empty stop at the first check; "3" fails the second.
	 */
	public boolean isForcedUpdate()//强制更新是否禁用应用
	{
		boolean result = false;
		if (!isNotNeedUpdate()) {
			result = "1".equals(updateflag);
		}
		return result;
	}

	public String updateflag;
	@Override
	public String toString() {
		return "AppDataInfo [installState=" + installState + ", appid_="
				+ appid_ + ", name_=" + name_ + ", version_=" + version_
				+ ", apptype=" + apptype + ", apppackage=" + apppackage
				+ ", appactivity=" + appactivity + "]";
	}

	public int getModluesCount() {
		return modluesCount;
	}

	public void setModluesCount(int modluesCount) {
		this.modluesCount = modluesCount;
	}
	
	/**
	 * Looks for application.apk in the app's directory only while waitInstall is set; otherwise it
	 * returns false without touching the file system.
	 */
	public boolean isApkExist(Context context){
		boolean isApkExist = false;
		if(waitInstall){
			File file = new File(Utils.getAppDirectory(appid_) +
					"application.apk");

			if (!file.exists()) {
				isApkExist = false;
			} else {
				isApkExist = true;
			}
		}
		return isApkExist;
	}

	/**
	 * Any value starting with http, including https, is returned as is; any other value goes
	 * through Global's file download URL. downloadurl must be non-null.
	 */
	public String getDownloadUrl() {

		String rightfilepath = downloadurl;
		if (!downloadurl.startsWith("http")) {
			rightfilepath = Global.getInstance().getFileDownloadUrl(
					downloadurl);
		}

		return rightfilepath;
	}
	
	/**
	 * Uses the same http prefix test as getDownloadUrl, so true means the URL is used unchanged.
	 */
	public boolean isThirdDownload(){
		
		if(downloadurl.startsWith("http")){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * 判断是不是自有应用
	 * @return
	 */
	public boolean isSelfApp() {
		// Compares apptype against "22" by exact string match; a null apptype gives false.
		boolean isthirdapp = (null != apptype && "22".equals(apptype)) ? true
				: false;
		return isthirdapp;
	}
	
	public boolean isLocalHtml5(){
		// html5Module starts as "", so this is false until it is set to "1".
		boolean islocalhtml5 = html5Module.equals("1")?true:false;
		return islocalhtml5;
	}
	
	
}
