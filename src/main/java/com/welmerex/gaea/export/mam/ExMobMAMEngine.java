/*
 * Connects script code to an SDK engine class that is looked up by name, so the client still
 * compiles and runs when that class is absent. Most methods find the same-named static method with
 * reflection, call it, and swallow any failure. Asynchronous requests store the script callback in
 * a static field. The matching response method later wraps the returned JSON string in a
 * NativeJson, passes it to that callback and, except for the app-check callback, clears the field.
 * The file also wipes local caches and data, and opens and closes a reminder page at the bottom of
 * the view stack.
 */
package com.welmerex.gaea.export.mam;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.welmerex.gaea.client.base.BaseApp;
import com.welmerex.gaea.client.resource.ResourceManager;
import com.welmerex.gaea.client.core.page.PageData;
import com.welmerex.gaea.client.core.page.ViewStack;
import com.welmerex.gaea.client.data.config.AppConfig;
import com.welmerex.gaea.client.data.AppInfo;
import com.welmerex.gaea.client.data.Storage;
import com.welmerex.gaea.client.util.UiHandlers;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.util.Logger2;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.way.util.TextUtil;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;

import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeJson;

/**
 * exmobileapp 相关主类,对接MAM中的方法
 */
public class ExMobMAMEngine {

    /**
     * Pending script callbacks, one slot per request type. Each request overwrites its slot, so if
     * two requests of the same type are made before a response arrives, only the most recent
     * callback is called.
     */
    static Function monLoginFunction;
    static Function monLogoutFunction;
    static Function getAppUpdateInfosFunction;
    static Function monunBindFunction;
    static Function checkAppInfoFunction;

    /**
     * Returns null instead of throwing when the application context is not an Activity, because
     * the ClassCastException is caught here.
     */
    public static Activity getExmobiActivity() {
        Activity activity = null;
        try {
            activity = (Activity) BaseApp.getContext();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return activity;
    }

    /**
     * Any failure is only printed: a missing class, a missing method or an exception thrown inside
     * initMam.
     */
    public static void initMam(final Context context) {
        try {
            // If the SDK engine class is not packaged, this throws ClassNotFoundException and the
            // call becomes a no-op.
            Class clazz = Class.forName("com.welmerex.exmobi.mam.exmobi.MamExmobiSdkEngine");
            Method method = clazz.getMethod("initMam", Context.class);
            method.setAccessible(true);
            // The Class object is passed as the receiver, which works because Method.invoke
            // ignores the receiver when the target method is static.
            method.invoke(clazz, context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The callback is stored before the reflective call, so it is in place even if the response
     * arrives during loginMam.
     */
    public static void login(String userNumber, Function monLoginFunction, Context context) {
        ExMobMAMEngine.monLoginFunction = monLoginFunction;

        try {
            Class clazz = Class.forName("com.welmerex.exmobi.mam.exmobi.MamExmobiSdkEngine");
            Method method = clazz.getMethod("loginMam", String.class, Context.class);
            method.setAccessible(true);
            method.invoke(clazz,userNumber, context);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onLoginResp(String jsonRetData) {
        try {
            // An empty or null response string gives the callback a single null argument instead
            // of a parsed object.
            Object[] obj = {TextUtil.isEmpty(jsonRetData) ? null : new NativeJson(jsonRetData)};

            if (monLoginFunction != null) {
                monLoginFunction.call(obj);
            }
            // The slot is cleared after the call, so a second response without a new login calls
            // nothing.
            monLoginFunction = null;
        } catch (Exception e) {
            Logger2.error("MamExmobiSdkEngine", "onLoginFunction " + e.getMessage());
        }
    }

    /**
     * Works the same way as login: the callback is stored first and is consumed by onLogoutResp.
     */
    public static void logout(String userNumber, Function monLogoutFunction, Context context) {
        ExMobMAMEngine.monLogoutFunction = monLogoutFunction;
        try {
            Class clazz = Class.forName("com.welmerex.exmobi.mam.exmobi.MamExmobiSdkEngine");
            Method method = clazz.getMethod("logoutMam", String.class, Context.class);
            method.setAccessible(true);
            method.invoke(clazz,userNumber, context);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Follows the same null-on-empty and clear-after-call rule as onLoginResp.
     */
    public static void onLogoutResp(String jsonRetData) {
        try {
            Object[] obj = {TextUtil.isEmpty(jsonRetData) ? null : new NativeJson(jsonRetData)};

            if (monLogoutFunction != null) {
                monLogoutFunction.call(obj);
            }
            monLogoutFunction = null;
        } catch (Exception e) {
            Logger2.error("MamExmobiSdkEngine", "monLogoutFunction " + e.getMessage());
        }
    }

    /**
     * Failures are swallowed without printing anything.
     */
    public static void onActivityResult(Integer action, Integer resultCode, Intent dataIntent) {
        try {
            Class clazz = Class.forName("com.welmerex.exmobi.mam.exmobi.MamExmobiSdkEngine");
            Method method = clazz.getMethod("onActivityResult", Integer.class, Integer.class, Intent.class, Context.class);
            method.setAccessible(true);
            // The application context from BaseApp is always passed here, because this signature
            // takes no context from its caller.
            method.invoke(clazz,action,resultCode,dataIntent,BaseApp.getContext());

        } catch (Exception e) {
        }
    }

    /**
     * Fire-and-forget call with no callback; failures are only printed.
     */
    public static void startMamListUi(Context context) {
        try {
            Class clazz = Class.forName("com.welmerex.exmobi.mam.exmobi.MamExmobiSdkEngine");
            Method method = clazz.getMethod("startMamListUi", Context.class);
            method.setAccessible(true);
            method.invoke(clazz,context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards the app id unchanged to the SDK engine.
     */
    public static void startMamAppUi(String appId, Context context) {
        try {
            Class clazz = Class.forName("com.welmerex.exmobi.mam.exmobi.MamExmobiSdkEngine");
            Method method = clazz.getMethod("startMamAppUi", String.class, Context.class);
            method.setAccessible(true);
            method.invoke(clazz,appId,context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes no arguments apart from the context, and returns nothing.
     */
    public static void startMamSearchUi(Context context) {

        try {
            Class clazz = Class.forName("com.welmerex.exmobi.mam.exmobi.MamExmobiSdkEngine");
            Method method = clazz.getMethod("startMamSearchUi",Context.class);
            method.setAccessible(true);
            method.invoke(clazz,context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null in three cases: the class or method is missing, the call returns null, or any
     * exception is thrown.
     */
    public static ArrayList getAppInfos(Context context) {
        try {
            Class clazz = Class.forName("com.welmerex.exmobi.mam.exmobi.MamExmobiSdkEngine");
            Method method = clazz.getMethod("getAppInfos",Context.class);
            method.setAccessible(true);
            Object obj = method.invoke(clazz,context);
            if (obj != null) {
                // The unchecked cast throws ClassCastException if the result is not an ArrayList;
                // the catch below then turns that into null.
                return (ArrayList) obj;
            }
            return null;
        } catch (Exception e) {
        }
        return null;
    }


    /**
     * The result is delivered asynchronously through getAppUpDateInfosResponse, not by a return
     * value.
     */
    public static void getAppUpdateInfos(Function mAppUpdateInfosFunction, Context context) {
        getAppUpdateInfosFunction = mAppUpdateInfosFunction;
        try {
            Class clazz = Class.forName("com.welmerex.exmobi.mam.exmobi.MamExmobiSdkEngine");
            Method method = clazz.getMethod("getAppUpdateInfos",Context.class);
            method.setAccessible(true);
            method.invoke(clazz,context);
        } catch (Exception e) {
        }
    }

    /**
     * 将 appinfos 更新结果回调给脚本
     * @param jsonRetData appinfo json 字符串
     */
    public static void getAppUpDateInfosResponse(String jsonRetData) {
        try {
            // The same wrapping and one-shot clearing as the login and logout responses.
            Object[] obj = {TextUtil.isEmpty(jsonRetData) ? null : new NativeJson(jsonRetData)};

            if (getAppUpdateInfosFunction != null) {
                getAppUpdateInfosFunction.call(obj);
            }
            getAppUpdateInfosFunction = null;
        } catch (Exception e) {
            Logger2.error("MamExmobiSdkEngine", "getAppUpDateInfosResponse " + e.getMessage());
        }
    }

    /**
     * Exceptions are swallowed silently, so the caller cannot tell whether the app was opened.
     */
    public static void openApp(String appId, Context context) {

        try {
            Class clazz = Class.forName("com.welmerex.exmobi.mam.exmobi.MamExmobiSdkEngine");
            Method method = clazz.getMethod("openApp", String.class, Context.class);
            method.setAccessible(true);
            method.invoke(clazz,appId,context);
        } catch (Exception e) {
        }
    }

    /**
     * The params string is forwarded unparsed, and errors are not reported back to the caller.
     */
    public static void exeCommand(String params, Context context ) {

        try {
            Class clazz = Class.forName("com.welmerex.exmobi.mam.exmobi.MamExmobiSdkEngine");
            Method method = clazz.getMethod("exeCommand", String.class, Context.class);
            method.setAccessible(true);
            method.invoke(clazz,params,context);
        } catch (Exception e) {
        }
    }

    /**
     * Only a String result is used. A non-String result, null or an exception leaves json empty,
     * and the method then returns null.
     */
    public static Object getSettingInfo() {
        String json = "";
        Object object = null;
        try {
            Class clazz = Class.forName("com.welmerex.exmobi.mam.exmobi.MamExmobiSdkEngine");
            Method method = clazz.getMethod("getSettingInfo");
            method.setAccessible(true);
            object = method.invoke(clazz);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(object != null && object instanceof String){
            json = String.valueOf(object);
        }
        // An empty string skips wrapping; for example, a result of "" returns null instead of an
        // empty NativeJson.
        if (json != null && json.length() > 0) {
            NativeJson obj = new NativeJson(json);
            return obj;
        }
        return null;
    }

    public static boolean setSettingInfo(String jsonStr, Context context ) {

        try {
            Class clazz = Class.forName("com.welmerex.exmobi.mam.exmobi.MamExmobiSdkEngine");
            // The target method takes the context first and the JSON second, the reverse of this
            // method's own parameter order.
            Method method = clazz.getMethod("setSettingInfo",Context.class,String.class);
            method.setAccessible(true);
            method.invoke(clazz,context,jsonStr);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        // True only when the lookup and the call complete without throwing.
        return true;
    }

    public static void setMosAdress(String mosAdress,Context context) {

        try {
            Class clazz = Class.forName("com.welmerex.exmobi.mam.exmobi.MamExmobiSdkEngine");
            // The parameter order is reversed here as well, context before address.
            Method method = clazz.getMethod("setMosAdress",Context.class, String.class);
            method.setAccessible(true);
            method.invoke(clazz,context,mosAdress);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the integer result of a different bridge class. The value is -1 when the lookup
     * fails, the call throws, or the result is not an Integer.
     */
    public static int invoke(String params, Function mFunction, Context context ) {
        int result = -1;
        try {
            Class clazz = Class.forName("com.welmerex.client.gaea.exmobi.mplusbridge.SdkMplusBridgeEngine");
            // The callback is passed as a plain Object and handed back later through invokeRsp. No
            // static slot is used, so several invoke calls can be pending at the same time.
            Method method = clazz.getMethod("invoke", String.class, Context.class, Object.class);
            method.setAccessible(true);
            Object object = method.invoke(clazz,params,context,mFunction);
            if(object != null && object instanceof Integer){
                // The instanceof check already guarantees an Integer, so toInt just unboxes it; -1
                // is its fallback.
                result = UiHandlers.toInt(object, -1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * The callback comes in as an argument instead of a field. A value that is not a Function
     * causes a ClassCastException, which is logged.
     */
    public static void invokeRsp(Object mFunction, String jsonRetData ) {
        try {
            Object[] obj = {(TextUtil.isEmpty(jsonRetData) ? null : new NativeJson(jsonRetData))};
            if (mFunction != null) {

                ((Function) mFunction).call(obj);
            }
        } catch (Exception e) {
            Logger2.error("MamExmobiSdkEngine", "invokeRsp Function " + e.getMessage());
        }
    }

    /**
     * Same pattern as the other SDK calls; errors are only printed.
     */
    public static void stopMDM( Context context) {
        try {
            Class clazz = Class.forName("com.welmerex.exmobi.mam.exmobi.MamExmobiSdkEngine");
            Method method = clazz.getMethod("stopMDM", Context.class);
            method.setAccessible(true);
            method.invoke(clazz,context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Delegates straight to UiHandlers without reflection, so it works even when the SDK engine
     * class is absent.
     */
    public static String getClientId() {
        return UiHandlers.getClientId();
    }

    /**
     * The callback is stored for unBindRsp before the SDK call is made.
     */
    public static void unBind(String clientId, Function monunBind, Context context) {
        monunBindFunction = monunBind;
        try {
            Class clazz = Class.forName("com.welmerex.exmobi.mam.exmobi.MamExmobiSdkEngine");
            Method method = clazz.getMethod("unBind", String.class, Context.class);
            method.setAccessible(true);
            method.invoke(clazz,clientId,context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void unBindRsp(String jsonRetData) {
        try {
            Object[] obj = {TextUtil.isEmpty(jsonRetData) ? null : new NativeJson(jsonRetData)};
            if (monunBindFunction != null) {
                monunBindFunction.call(obj);
            }
            // The slot is cleared after use, like the other one-shot responses.
            monunBindFunction = null;
        } catch (Exception e) {
            Logger2.error("MamExmobiSdkEngine", "monunBindFunction " + e.getMessage());
        }
    }

    /**
     * Failures are swallowed silently.
     */
    public static void closeMamNativeActivity(Context context) {
        try {
            Class clazz = Class.forName("com.welmerex.exmobi.mam.exmobi.MamExmobiSdkEngine");
            Method method = clazz.getMethod("closeMamNativeActivity", Context.class);
            method.setAccessible(true);
            method.invoke(clazz,context);
        } catch (Exception e) {
        }
    }

    /**
     * A single try wraps every step, so an exception in any step silently skips all the steps
     * after it.
     */
    public static void cleanExmobiData() {
        try {
            //清理下载缓存
            FileUtil.deleteDir(Storage.getRootDir() + "data/downloadcache/app/");
            FileUtil.deleteDir(Storage.getRootDir() + "data/downloadcache/normal/");
            FileUtil.deleteDir(Storage.getRootDir() + "data/downloadcache/client/");
            //清理预览缓存
            FileUtil.deleteDir(Storage.getRootDir() + "data/previewcache/excel/");
            FileUtil.deleteDir(Storage.getRootDir() + "data/previewcache/filebox/");
            FileUtil.deleteDir(Storage.getRootDir() + "data/previewcache/img/");
            FileUtil.deleteDir(Storage.getRootDir() + "data/previewcache/text/");
            FileUtil.deleteDir(Storage.getRootDir() + "data/previewcache/zip/");
            //清理打开数据
            FileUtil.deleteDir(Storage.getRootDir() + "data/openedcache/");
            //清理图片缓存
            FileUtil.deleteDir(Storage.getRootDir() + "data/imagecache/");
            //清理上传照片缓存
            FileUtil.deleteDir(Storage.getRootDir() + "data/photoupload/");
            //清理应用数据
            FileUtil.deleteDir(Storage.getRootDir() + "apps/");
            // The cast to AppConfig only picks the getInstance overload; null is passed as the
            // config.
            ResourceManager.getInstance((AppConfig) null).clear();
            //清理图片缓存
            ImageLoader.getInstance().clearMemoryCache();
            ImageLoader.getInstance().clearDiskCache();
            // The cache database is searched in order: the app's private data path, then the files
            // directory, then the client root's data/db. At most one file is deleted, the first
            // one found.
            String patch = "/data/data/" + AppInfo.packageName + "/" + CACHE_DB_NAME;
            File file = new File(patch);
            if (!file.exists()) {
                patch = BaseApp.getContext().getFilesDir().getAbsolutePath() + "/" + CACHE_DB_NAME;
                file = new File(patch);
            }
            if (!file.exists()) {//数据库在客户端根目录 data/db/ 下
                patch = Storage.getRootDir() + "data/db/" + CACHE_DB_NAME;
                file = new File(patch);
                if (file.exists()) {
                    file.delete();
                }
            } else {
                file.delete();
            }
            //清理客户端数据
            if (BaseApp.getContext() != null) {
                // This runs last, after the file deletions, and only when an application context
                // exists.
                BaseApp.getInstance().clearData(BaseApp.getContext(), false);
            }


        } catch (Exception e) {
        }
    }

    /**
     * 获取去掉应用根目录后的文件根路径
     */
    public static String getFileRoot(Context context) {
        // The path returned is the storage root with the app root removed.
        String path = AppInfo.getAppRoot(context);
        // replace removes every occurrence of the app root, not only a leading one. For example,
        // with app root "/a/" and storage root "/a/client/", the result is "client/".
        String NewRootDir = Storage.getRootDir().replace(path, "");
        return NewRootDir;
    }

    /**
     * 检查app更新信息
     */
    public static void checkAppInfo(String mobileappAppInfo, Function checkFunction, Context context) {
        // The result comes back through checkAppInfoRsp.
        checkAppInfoFunction = checkFunction;
        try {
            Class clazz = Class.forName("com.welmerex.exmobi.mam.exmobi.MamExmobiSdkEngine");
            Method method = clazz.getMethod("checkAppInfo", String.class, Context.class);
            method.setAccessible(true);
            method.invoke(clazz,mobileappAppInfo, context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void checkAppInfoRsp(String jsonRetData) {
        try {
            Object[] obj = {TextUtil.isEmpty(jsonRetData) ? null : new NativeJson(jsonRetData)};
            // Unlike the other responses, the callback slot is not cleared here, so later
            // responses call the same callback again.
            if (checkAppInfoFunction != null) {
                checkAppInfoFunction.call(obj);
            }
        } catch (Exception e) {
            Logger2.error("MamExmobiSdkEngine", "checkAppInfoFunction " + e.getMessage());
        }
    }

    /**
     * Uses the application context, because no context is passed in.
     */
    public static void notifyRemind() {
        try {
            Class clazz = Class.forName("com.welmerex.exmobi.mam.exmobi.MamExmobiSdkEngine");
            Method method = clazz.getMethod("notifyRemind", Context.class);
            method.setAccessible(true);
            method.invoke(clazz, BaseApp.getContext());
        } catch (Exception e) {
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////以下是 mam 撤销等 提醒 的实现函数////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////
    private static String CACHE_DB_NAME = "cacheData.db";
    public static void openRemindUndo() {
        ViewStack viewStack = ViewStack.getInstance();
        // Assumes the view at index 0 is a CoreView with a page. A cast failure or a null value
        // throws to the caller, because nothing is caught here.
        com.welmerex.gaea.client.html.HtmlView htmlView = ((com.welmerex.gaea.client.core.view.CoreView) viewStack.get(0)).getPage().getHtmlView();
        PageData pageData = new PageData();
        String uixmlStr = FileUtil.readText("assets:/RemindUndo.uixml", BaseApp.getContext());
        if (uixmlStr != null) {
            // The parse result is not kept; only the raw uixml string becomes the page content.
            new com.welmerex.gaea.client.html.parser.HtmlParser(null).parse(uixmlStr);
            pageData.content = uixmlStr;
            pageData.type = 1;
            // The new page copies the bounds of the existing bottom HtmlView so that it covers the
            // same area.
            pageData.left = htmlView.left;
            pageData.top = htmlView.top;
            pageData.right = htmlView.right;
            pageData.bottom = htmlView.bottom;
            // Inserted at index 0, which is the same position closeRemindUndo reads when closing
            // the page.
            viewStack.insert(0, pageData, BaseApp.getContext());
        }
    }

    public static void closeRemindUndo() {

        ViewStack viewStack = ViewStack.getInstance();
        com.welmerex.gaea.client.html.HtmlView htmlView = null;
        // Unlike openRemindUndo, this checks for null at each level, so it does nothing when there
        // is no view, page or HtmlView.
        com.welmerex.gaea.client.core.view.CoreView coreView = (com.welmerex.gaea.client.core.view.CoreView) viewStack.get(0);
        if (coreView != null && coreView.getPage() != null) {
            htmlView = coreView.getPage().getHtmlView();
            if(htmlView != null){
                htmlView.close(BaseApp.getContext(), true);
            }
        }
    }

}
