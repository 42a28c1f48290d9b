/*
 * Relays phone call state changes to a caller SDK class loaded by name at runtime. For ringing and
 * outgoing calls it first initializes ClientContext and sets the per-user database path.
 * setCompanyDbPath resolves that path once from a USERCODE row in a cache database, keeps it in
 * the static dbPath and passes it to the SDK before the event is forwarded. Idle and off-hook
 * events go straight to the SDK.
 */
package com.welmerex.gaea.export.caller;

import android.content.Context;
import android.content.Intent;

import com.welmerex.gaea.client.core.db.CacheDatabase;
import com.welmerex.gaea.client.core.ClientContext;
import com.welmerex.gaea.client.core.ClientGlobal;
import com.welmerex.gaea.client.util.Logger2;

import java.lang.reflect.Method;

public class ExMobCallerSdkEngine {

	private static final String TAG = "ExMobCallerSdkEngine";
	private static String CACHE_DB_NAME = "cacheData.db";
	private static String CACHE_TABLE_NAME = "cacheData";
	private static String CACHE_TABLE_UID = "uid";
	private static String CACHE_TABLE_KEY = "url";
	private static String CACHE_TABLE_VALUE = "value";

	static CacheDatabase cache_= null;
	/**
	 * Stays empty until a non-empty user code is found. Once set, it is never recomputed while the
	 * class stays loaded.
	 */
	static String dbPath = "";
	static String appImagPath = "";
	/**
	 * Only the first call builds the path, and later calls return that cached string whatever they
	 * pass. For example, a first call with ("logo.png", "a1") gives root + "apps/a1/logo.png", and
	 * a later call with ("x.png", "b2") still returns it.
	 */
	public static String getAppImagePath(Context context, String imageName, String appId){
	    if(appImagPath == null || appImagPath.length()<=0){
	        appImagPath= ClientGlobal.getRootPath()+"apps/"+appId+"/"+imageName;
	    }
	    return appImagPath;
	}
	public static void processCallOutStateRinging(Context context, Intent intent) {
		ClientContext.init(context);
		setCompanyDbPath(context);
		try {
			Class<?> c = Class
					.forName("com.welmerex.gaea.call.sdk.ExmobiCallerSdk");
			Method me = c.getMethod("processCallOut", Context.class,
					Intent.class);
			me.setAccessible(true);
			me.invoke(c, context, intent);
		} catch (Exception e) {
			/**如果执行失败则不处理**/
			Logger2.log(TAG, "===== processCallOutStateRinging fail");
		}
	}

	public static void processCallStateIdle(Context context, Integer loopCount) {
		try {
			Class<?> c = Class
					.forName("com.welmerex.gaea.call.sdk.ExmobiCallerSdk");
			// getMethod matches declared parameter types exactly, so the SDK method must take
			// Integer, not int.
			Method me = c.getMethod("processCallStateIdle", Context.class,
					Integer.class);
			me.setAccessible(true);
			me.invoke(c, context, loopCount);
		} catch (Exception e) {
			/**如果执行失败则不处理**/
			Logger2.log(TAG, "===== processCallStateIdle fail");
		}
	}

	public static void processCallStateOffhook(Context context) {
		try {
			Class<?> c = Class
					.forName("com.welmerex.gaea.call.sdk.ExmobiCallerSdk");
			Method me = c.getMethod("processCallStateOffhook", Context.class);
			me.setAccessible(true);
			me.invoke(c, context);
		} catch (Exception e) {
			/**如果执行失败则不处理**/
			Logger2.log(TAG, "===== processCallStateOffhook fail");
		}
	}

	public static void processCallStateRinging(Context context, Intent intent) {
		ClientContext.init(context);
		setCompanyDbPath(context);
		try {
			Class<?> c = Class
					.forName("com.welmerex.gaea.call.sdk.ExmobiCallerSdk");
			Method me = c.getMethod("processCallStateRinging", Context.class,
					Intent.class);
			me.setAccessible(true);
			me.invoke(c, context, intent);
		} catch (Exception e) {
			/**如果执行失败则不处理**/
			Logger2.log(TAG, "===== processCallStateRinging fail");
		}
	}
	
	
	
	public static void setCompanyDbPath(Context context){
		try {
			// The lookup runs only while dbPath is empty, so a missing user code makes every later
			// call query again.
			if(dbPath== null||dbPath.length()<=0){
				// The cache database object is created and opened for each lookup, with the
				// create-table statement passed to open.
				if(cache_ ==null ){
					cache_ = new CacheDatabase();
					String queryDl = String
							.format("create table %s( %s integer primary key autoincrement, %s TEXT, %s TEXT )",
									CACHE_TABLE_NAME, CACHE_TABLE_UID,
									CACHE_TABLE_KEY, CACHE_TABLE_VALUE);
					cache_.open(CACHE_DB_NAME,queryDl);
				}
				String queryData = String.format("select %s from %s where %s='%s'",CACHE_TABLE_VALUE,CACHE_TABLE_NAME,CACHE_TABLE_KEY,"USERCODE");
				String userCode = cache_.queryString(queryData);
				if(userCode!= null&& userCode.length()>0){
					// For example, user code "u100" gives root + "data/db/u100.db". With no
					// matching row, dbPath stays empty.
					dbPath = ClientGlobal.getRootPath()+"data/db/"+userCode+".db";
				}
				Logger2.log(TAG, "======== dbPath="+dbPath);
				// If an exception is thrown before this point, cache_ keeps its open instance and
				// the next lookup reuses it instead of creating a new one.
				cache_.close();
				cache_ = null;
			}
		} catch (Exception e) {
			/**如果执行失败则不处理**/
			Logger2.log(TAG, "===== getcache fail");
		}
		
		// Runs even when the lookup failed or found nothing, in which case the SDK receives an
		// empty path.
		try {
			Class<?> c = Class
					.forName("com.welmerex.gaea.call.sdk.ExmobiCallerSdk");
			Method me = c.getMethod("setCompanyDbPath",String.class);
			me.setAccessible(true);
			me.invoke(c,dbPath);
		} catch (Exception e) {
			/**如果执行失败则不处理**/
			Logger2.log(TAG, "===== setCompanyDbPath fail");
		}
	}
	
}
