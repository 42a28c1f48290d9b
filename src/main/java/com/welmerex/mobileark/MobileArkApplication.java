/*
 * Application start-up. onCreate initialises, in order: the global context, the SQLCipher
 * libraries, the locale, the map SDK, logging, crash handling, the image loader, MAEngineManager
 * and the download table. The saved language preference forces an English or simplified Chinese
 * locale at start and again on every configuration change.
 */
package com.welmerex.mobileark;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.support.multidex.MultiDex;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.baidu.mapapi.SDKInitializer;
import com.welmerex.exmobi.ExmobiDB;
import com.welmerex.gaea.client.base.GmapApiMan;
import com.welmerex.mobileark.biz.app.AppDBUtil;
import com.welmerex.mobileark.biz.app.AppDownloadItem;
import com.welmerex.mobileark.crash.CrashHandler;
import com.welmerex.mobileark.export.MAEngineManager;
import com.welmerex.mobileark.model.AppConstant;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mos.contact.utils.ActivityUtil;
import com.welmerex.mos.contact.utils.Logger;
import com.welmerex.util.IMUtil;
import com.welmerex.util.Utils;
import com.gzcentaline.mobileark.R;
import com.nostra13_.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13_.universalimageloader.core.ImageLoader;
import com.nostra13_.universalimageloader.core.ImageLoaderConfiguration;

import java.util.Locale;

import net.sqlcipher.database.SQLiteDatabase;

public class MobileArkApplication extends GmapApiMan {
    private static final String TAG = MobileArkApplication.class
            .getSimpleName();
    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so that code reading Global.getInstance().getContext(), such as
        // CommonAbilities, finds it.
        Global.getInstance().setContext(getApplicationContext());
        // Loads SQLCipher's native libraries ahead of the database setup later in this method.
        SQLiteDatabase.loadLibs(getApplicationContext());
        languageSet();
        MAEngineManager.mContext = getApplicationContext();
        // The Baidu map SDK is initialised with this application instance.
        SDKInitializer.initialize(this);
        // Log printing is enabled only for builds that Utils.isApkDebugable reports as debuggable.
        Logger.setPrintLog(Utils.isApkDebugable(getApplicationContext()));
        Log.d(TAG,"MobileArkApplication onCreate");
        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(getApplicationContext());
        // Three loader threads at priority 3, a 3145728-byte (3 × 1024 × 1024, 3 MB) memory cache
        // that keeps one decoded size per image, and MD5-named disk files capped at 1000.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                getApplicationContext()).threadPoolSize(3)
                .threadPriority(3)
                .memoryCacheSize(3145728) // 3MB图片内存缓存
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheFileCount(1000).build();
        ImageLoader.getInstance().init(config);
        Log.d(TAG,"MobileArkApplication Global init...");
        IMUtil.initContactTypeOnline();
        MAEngineManager.getInstance().setMdmProjectName(this, AppConstant.getFileRootPath(getApplicationContext()));
        init();
        // Registers the download table named by APP_TABLE_NAME, built from an AppDownloadItem
        // instance.
        AppDBUtil mdb = new AppDBUtil(getApplicationContext(),null);
        mdb.addTable(AppDBUtil.APP_TABLE_NAME, new AppDownloadItem());
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    private void init(){
        ExmobiDB.getInstance();
        MAEngineManager.getInstance().initContext(getApplicationContext());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplied because a configuration change can bring back the system locale over the
        // forced one.
        languageSet();
    }
    /**
     * On first run the preference is empty, so it is seeded from the language_set string resource,
     * saved, and then read back.
     */
    private void languageSet(){
        String lanCheck = ActivityUtil.getPreference(getApplicationContext(), "language", "", false);
        if (TextUtils.isEmpty(lanCheck)) {
            lanCheck = getResources().getString(R.string.language_set);
            Log.e("language=======",getResources().getString(R.string.language_set)+"------------------"+R.string.language_set);
            ActivityUtil.setPreference(getApplicationContext(),"language",lanCheck,false);
        }

        lanCheck = ActivityUtil.getPreference(getApplicationContext(), "language", "", false);
        Log.e("language",""+lanCheck);
        // Only "en" and "cn" change the locale; any other stored value leaves the system locale in
        // place.
        if ("en".equals(lanCheck)) {
            // 应用内配置语言
            Resources resources = getResources();
            Configuration confiObj = resources.getConfiguration();
            DisplayMetrics dm = resources.getDisplayMetrics();
            confiObj.locale = Locale.ENGLISH; // 强制设置为英文
            resources.updateConfiguration(confiObj, dm);
            Log.e("language",""+confiObj.locale);
        }else if ("cn".equals(lanCheck)) {
            // 应用内配置语言
            Resources resources = getResources();
            Configuration confiObj = resources.getConfiguration();
            DisplayMetrics dm = resources.getDisplayMetrics();
            confiObj.locale = Locale.SIMPLIFIED_CHINESE; // 强制设置为中文
            resources.updateConfiguration(confiObj, dm);
            Log.e("language",""+confiObj.locale);
        }    }
}
