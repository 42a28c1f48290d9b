/*
 * Static facade over ExMobiEngine that starts the engine from the server URLs and the current
 * user's settings, then forwards app queries, installs, pushes and launches to it. Most query and
 * launch methods check isInit first and, if needed, call init with GlobalSet.BCS_URL and
 * GlobalSet.BCSSSL_URL, logging any exception and returning a default instead of throwing. A
 * launch runs openApp, then isAppExist, then openAppByScheme, which fills placeholders through
 * replaceValue and base64-encodes each value through parseStr before the engine opens the app. The
 * shared msgNums list holds per-module message counts and is only touched inside the synchronized
 * methods here.
 */
package com.welmerex.exmobi;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.welmerex.gaea.export.ExMobiAppInfo;
import com.welmerex.gaea.export.ExMobiEngine;
import com.welmerex.gaea.export.ExMobiEngineListener;
import com.welmerex.gaea.export.ExMobiPushInfo;
import com.welmerex.gaea.export.ExMobiRegisterInfo;
import com.welmerex.gaea.export.ExMobiSettingInfo;
import com.welmerex.mobileark.biz.app.AppUtils;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.net.obj.AppDataInfo;
import com.welmerex.util.ActivityUtil;
import com.welmerex.util.L;
import com.welmerex.util.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.commons.lang.StringUtils;

public class ExmobiUtil {
    private final static String TAG = ExmobiUtil.class.getSimpleName();
    /**
     * Entries are matched by module name, app id and app type together, not by identity, so one
     * entry exists per such triple.
     */
    public static ArrayList<Module> msgNums = new ArrayList<Module>();

    /**
     * Returns without starting the engine when both URLs are empty; later lazy calls will then try
     * init again.
     */
    public static void init(Context cxt, String bcs_url,String bcssl_url,boolean isPad) {
        if (StringUtils.isEmpty(bcs_url) && StringUtils.isEmpty(bcssl_url)) {
            return;
        }
        ExMobiSettingInfo exMobiSettingInfo = new ExMobiSettingInfo();
        // Passed to the engine unchanged; its unit is defined by ExMobiSettingInfo, not here.
        exMobiSettingInfo.cacheTime = 3;
        // The SSL address is applied first and the plain one second, so when both parse the plain
        // host and port win and isSsl ends false, while sslPort keeps the SSL value.
        String[] bcsssls = formatUrl(bcssl_url);
        if(bcsssls!=null){
            exMobiSettingInfo.isSsl = true;
            exMobiSettingInfo.ip = bcsssls[0];
            exMobiSettingInfo.sslPort = bcsssls[1];
        }
        String[] bcss = formatUrl(bcs_url);
        if(bcss!=null){
            exMobiSettingInfo.isSsl = false;
            exMobiSettingInfo.ip = bcss[0];
            exMobiSettingInfo.port = bcss[1];
        }
        exMobiSettingInfo.rootActivityName = "com.welmerex.mobileark.client.activity.WelcomActivity";
        exMobiSettingInfo.clientid = cxt.getApplicationContext()
                .getPackageName();
        ExMobiRegisterInfo exMobiRegisterInfo = new ExMobiRegisterInfo();
        // Reads the enterprise id and account from the Global singleton, so the settings and
        // person info must be loaded before this runs.
        exMobiRegisterInfo.ec = Global.getInstance().getSettinfo().getEcid();
        exMobiRegisterInfo.name = Global.getInstance().getPersonInfo().getAccount();
        exMobiRegisterInfo.phone = "";
        exMobiSettingInfo.isPad=isPad;
        ExMobiEngine.init(cxt, exMobiSettingInfo, exMobiRegisterInfo);
        Log.d(TAG, exMobiSettingInfo.clientid);
    }
    
    public static String[] formatUrl(String url){
        if(StringUtils.isNotEmpty(url)){
            String[] arr = url.split(":");
            if(arr!=null&&arr.length==3){
               String ip = arr[1].replace("/", "");
               String port = arr[2];
               if(arr[2].contains("/")){
                   // port still equals arr[2] here, so the index is taken from the same string and
                   // the port is cut at its first slash.
                   port = arr[2].substring(0,port.indexOf("/"));
               }
               Log.d(TAG, ip+"---"+port);
               String[] strs = new String[2];
               strs[0] = ip;
               strs[1] = port;
               return strs;
            }else if(arr!=null&&arr.length==2){
                String ip = arr[0].replace("/", "");
                String port = arr[1].replace("/", "");
                Log.d(TAG, ip+":"+port);
                String[] strs = new String[2];
                strs[0] = ip;
                strs[1] = port;
                return strs;
            }
        }
        return null;
    }
    
    public static void openApp(Context cxt, String appid, String start_param) {
        // Shows a short toast that the app is not installed when the engine cannot find it,
        // including when lazy init fails.
        boolean isAppExist = isAppExist(cxt,appid);
        if (isAppExist) {
            openAppByScheme(cxt, appid, start_param);
        } else {
            Toast.makeText(cxt, "应用未安装", Toast.LENGTH_SHORT).show();
        }
    }

    public static boolean isInit() {
        boolean bl = ExMobiEngine.isInit();
        return bl;
    }

    /**
     * Any exception from the lazy init or the engine query is logged and false is returned.
     */
    public static boolean isAppExist(Context cxt,String appid) {
        boolean bl = false;     
        if(isInit()){
            bl = ExMobiEngine.isAppExist(cxt, appid);
        }else{
            try{
                init(cxt, GlobalSet.BCS_URL, GlobalSet.BCSSSL_URL,ActivityUtil.isPad(cxt));
                bl = ExMobiEngine.isAppExist(cxt, appid);
            }catch(Exception e){
                L.d("Exmobi init", e.getMessage());
            }
                        
        }

        return bl;
    }

    /**
     * An empty msgType drops the notification without building or sending anything.
     */
    public static void pushNotify(Context cxt, String msgType, String msgId, String msgContent) {
        if(StringUtils.isNotEmpty(msgType)){
        ExMobiPushInfo exMobiPushInfo = new ExMobiPushInfo();
        exMobiPushInfo.id = msgId;
        exMobiPushInfo.message = msgContent;
        exMobiPushInfo.type = msgType;
        Log.d(TAG, exMobiPushInfo.toString());
        if(isInit()){
            ExMobiEngine.pushNotify(cxt, exMobiPushInfo);
        }else{
            try{
            init(cxt, GlobalSet.BCS_URL, GlobalSet.BCSSSL_URL,ActivityUtil.isPad(cxt));
            ExMobiEngine.pushNotify(cxt, exMobiPushInfo);
            }catch(Exception e){
                L.d("Exmobi init", e.getMessage());
            }
        }    
      }  
    }

    /**
     * Always returns true, whatever the engine state.
     */
    public static boolean isExmobiRunning(){
        return true;
    }

    /**
     * Returns null when the lazy init or the engine call throws.
     */
    public static String getDifferencePath(Context cxt,String appid){
        String path = null;
        if(isInit()){
            path = ExMobiEngine.getDifferencePath(cxt, appid);
        }else{
            try{
                init(cxt, GlobalSet.BCS_URL, GlobalSet.BCSSSL_URL,ActivityUtil.isPad(cxt));
                path = ExMobiEngine.getDifferencePath(cxt, appid);
    
        }catch(Exception e){
            L.d("Exmobi init", e.getMessage());
         }        
            
        }
      return path;
    }
    
    /**
     * Returns null on the same failures as getDifferencePath.
     */
    public static ExMobiAppInfo getAppById(Context cxt,String appid){
        ExMobiAppInfo info = null;
        if(isInit()){
            info = ExMobiEngine.getAppInfo(cxt, appid);
        }else{
            try{
            init(cxt, GlobalSet.BCS_URL, GlobalSet.BCSSSL_URL,ActivityUtil.isPad(cxt));
            info = ExMobiEngine.getAppInfo(cxt, appid);
            }catch(Exception e){
                L.d("Exmobi init", e.getMessage());
            }
            
        }
        return info;
    }
    
    /**
     * Unlike the query methods, no lazy init happens here, so the engine must already be started;
     * listener is dereferenced in both callbacks and must be non-null.
     */
    public static void removeApp(Context cxt,String appid,final ExmobiListener listener){
        ExMobiEngine.removeApp(cxt, appid, new ExMobiEngineListener(){

            @Override
            public void onSuccess(int what) {
                listener.onSuccess(what);
            }

            @Override
            public void onError(int what, int errorcode) {
                listener.onError(what, errorcode);
            }
            
        });
    }
    
    /**
     * Same forwarding pattern as removeApp: both engine callbacks are passed to listener with
     * their codes unchanged.
     */
    public static void setupApp(Context cxt,String appid,String path,final ExmobiListener listener){
        
        ExMobiEngine.setupApp(cxt, appid, path, new ExMobiEngineListener(){

            @Override
            public void onSuccess(int what) {
              listener.onSuccess(what);
            }

            @Override
            public void onError(int what, int errorcode) {
               listener.onError(what, errorcode);
            }
            
        });
    }
    
    /**
     * updateState and patchpath are passed through as given; the callbacks forward like
     * removeApp's.
     */
    public static void upadateApp(Context cxt,String appid,int updateState,String patchpath,final ExmobiListener listener){
        ExMobiEngine.upadateApp(cxt, appid, updateState,patchpath, new ExMobiEngineListener(){

            @Override
            public void onSuccess(int what) {
                listener.onSuccess(what);
            }

            @Override
            public void onError(int what, int errorcode) {
                listener.onError(what, errorcode);
            }
            
        });
    }
    
    /**
     * Exceptions from the engine are printed and swallowed so shutdown never throws to the caller.
     */
    public static void exit(Context cxt){
        try{
            ExMobiEngine.exit(cxt);
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    
    public static void initExMobiFontSize(Context cxt){
        try{
            ExMobiEngine.initExMobiFontSize(cxt);
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    
    /**
     * No lazy init or exception handling, so the engine must be started already.
     */
    public static String getSdkVersion(Context cxt){
        String str = ExMobiEngine.getSdkVersion(cxt);
        return str;
    }
    
    //get moduleList which installed
    public static ArrayList<Module> getDisplayModule(Context cxt) {
        // Loads the stored modules for the current account and enterprise id, then keeps only
        // those the engine reports as installed; each check may trigger lazy init.
        ArrayList<Module> ms = ExmobiDB
                .getInstance()
                .queryModules(
                        Global.getInstance().getPersonInfo().getAccount(),
                        Global.getInstance().getSettinfo().getEcid(), null,
                        null);
        // Always returns a list, empty when the database gives null or nothing is installed.
        ArrayList<Module> list = new ArrayList<Module>();
        if (ms != null) {
            for (Module mod : ms) {
                boolean bl = isAppExist(cxt,mod.getAppid());
                if (bl) {
                    list.add(mod);
                }
            }
        }
        return list;
    }
    
    /**
     * Copies the filtered modules into an unbounded queue in list order.
     */
    public static LinkedBlockingQueue<Module> getDisplayModuleQueue(Context cxt){
        LinkedBlockingQueue<Module> linkedBlockingQueue = new LinkedBlockingQueue<Module>();
        ArrayList<Module> list = getDisplayModule(cxt);
        if(list != null){
            for (Module mod : list) {
                linkedBlockingQueue.add(mod);
            }
        }
        return linkedBlockingQueue;
    }
    
    public static synchronized void addModuleMsgNum(Module m ,HashMap<String, String> moduleMsgNum){
        
    }
    
    //save the new msgnum
    public static synchronized void addModuleMsgNum(Module m ,String msgNum){
        // Updates the count on a matching stored entry; otherwise stores the caller's own Module
        // object, so later changes to m show up in msgNums.
        if(m!=null){
            boolean isExist =false;
            for(Module _m:msgNums){
                if(_m.getModulename().equals(m.getModulename())
                        &&_m.getAppid().equals(m.getAppid())
                        &&_m.getAppType().equals(m.getAppType())){
                    _m.setMsgNum(msgNum);
                    isExist=true;
                    break;
                }
            }
            if(!isExist){
                m.setMsgNum(msgNum);
                msgNums.add(m);
            }
        }
    }
    
    //get msgnum
    public static synchronized String getModuleMsgNum(Module m){
        // Null when m is null or no stored entry matches its name, app id and app type.
        String msgnum = null;
        if(m!=null){
            for(Module _m:msgNums){
                if(_m.getModulename().equals(m.getModulename())
                        &&_m.getAppid().equals(m.getAppid())
                        &&_m.getAppType().equals(m.getAppType())){                
                    msgnum = _m.getMsgNum();
                    break;
                }
            }
        }
        return msgnum;
    }
    //get AppDataInfo
    public static AppDataInfo getExmobiModuleApp(String id) {
        // Linear search of the app list by appid_; null for an empty id or no match.
        if (StringUtils.isEmpty(id)) {
            return null;
        }
        ArrayList<AppDataInfo> appList = AppUtils.getExmobiApp();
        for (AppDataInfo app : appList) {
            if (id.equals(app.appid_)) {
                return app;
            }
        }      
        return null;
    }

    /**
     * Uses the module's scheme as the start parameter, then follows the same path as the
     * string-based openApp.
     */
    public static void openApp(Module module,Context cxt){
        String appid = module.getAppid();
        String start_param = module.getScheme();
        boolean isExist = isAppExist(cxt,appid);
        if(isExist){
            openAppByScheme(cxt, appid, start_param);
        }else{
            Toast.makeText(cxt, "应用未安装", Toast.LENGTH_SHORT).show();
        }
    }
    
    private static void openAppByScheme(Context cxt,String appid,String start_param){
        String param = null;
        // With an empty start_param, param stays null and the app opens without parameters.
        if(StringUtils.isNotEmpty(start_param)){
            param = replaceValue(start_param);
            param = parseStr(param);
        }
        if(isInit()){
            // Any running ExMobi app is exited before the requested one is opened.
            ExMobiEngine.exitApp(cxt);
            ExMobiEngine.openApp(cxt, appid, param);
        }else{
            try{
                init(cxt, GlobalSet.BCS_URL, GlobalSet.BCSSSL_URL,ActivityUtil.isPad(cxt));
                ExMobiEngine.exitApp(cxt);
                ExMobiEngine.openApp(cxt, appid, param);
                }catch(Exception e){
                    L.d("Exmobi init", e.getMessage());
                }
        }
    }
    
    /**
     * Rebuilds the string with each '&' piece passed through parseSp. Example: "a=1&b=x" becomes
     * "a=" plus base64 of "1", then "&b=" plus base64 of "x".
     */
    private static String parseStr(String str){
        StringBuffer sb = new StringBuffer();
        String[] strs = str.split("&");
        if(strs !=null ){
            for(int i=0;i<strs.length;i++){
                String spi = strs[i];
                String spiStr = parseSp(spi);
                sb.append(spiStr);
                if(i!=strs.length-1){
                    sb.append("&");
                }
            }
        }
        return sb.toString();
    }

    private static String parseSp(String spi){
        // Splits at the first '=' and keeps it in the key part, so later '=' stay in the value. A
        // piece with no '=' gives index 0, so the whole piece is base64-encoded with no key.
        int a = spi.indexOf("=")+1;
        String spii = spi.substring(0, a);
        String val = spi.substring(a, spi.length());
        String base64Str = Utils.base64Encode(val);
        return spii+base64Str;
    }
    
    /**
     * Fills ${ip} and ${port} from the plain BCS URL only; returns null when that URL does not
     * parse.
     */
    public static String getModuleUrl(String url){
        String bcs_url = url;
        String[] arr = formatUrl(GlobalSet.BCS_URL);
        if(arr!=null){
            String ip = arr[0];
            String port = arr[1];
            bcs_url = bcs_url.replace("${ip}", ip).replace("${port}", port);
        }else{
            bcs_url = null;
        }
        return bcs_url;
    }
   
    /**
     * Swaps '&' and '=' for fullwidth forms so substituted user values cannot break later splits
     * on those characters; decodePassBeforeValue reverses it.
     */
    public static String encodePassBeforeValue(String str) {
        return str.replaceAll("&", "＆").replaceAll("=", "＝");
    }

    public static String decodePassBeforeValue(String str) {
        return str.replaceAll("＆", "&").replaceAll("＝", "=");
    }
    
    /**
     * The one-argument form always includes the password.
     */
    public static String replaceValue(String value) {
        return replaceValue(true, value);
    }
    
    /**
     * Empty input gives "". The password placeholder becomes "" when allowPassword is false, and
     * token and token timeout are inserted without the fullwidth swap.
     */
    public static String replaceValue(boolean allowPassword,String value){
        if(StringUtils.isEmpty(value)){
            value = "";
        }else{
            String replaced = value.replace("${username}", encodePassBeforeValue(Global.getInstance().getPersonInfo().getAccount()))
                    .replace("${password}", allowPassword ? encodePassBeforeValue(Global.getInstance().getPersonInfo().getPassword()): "")
                    .replace("${token}",GlobalSet.secrettoken)
                    .replace("${ecid}", encodePassBeforeValue(Global.getInstance().getSettinfo().getEcid()))
                    .replace("${tokentimeout}", GlobalSet.tokentimeout)
                    .replace("${phonetype}",ActivityUtil.isPad(Global.getInstance().getContext())?"1":"0");
            // Only text after the first '?' is treated as a query, so a bare "a=b&c=d" string only
            // gets placeholder substitution.
            String[] str = replaced.split("\\?");
            if(str.length>1){
                String values1=str[1];
                String[] str1 = values1.split("\\&");
                for(int i=0;i<str1.length;i++){
                    String values2 = str1[i];
                    String[] str2 = values2.split("\\=");
                    if(str2.length>1){
                        String str3 = str2[1];
                        // Each value is turned back from fullwidth form and URL-encoded, then
                        // every occurrence of that text in the whole string is replaced. Example:
                        // "?u=li si" becomes "?u=li+si".
                        str3=decodePassBeforeValue(str3); 
                        try {
                            replaced = replaced.replace(str3, URLEncoder.encode(str3,"UTF-8"));
                        } catch (UnsupportedEncodingException e) {
                            // On encoding failure the original, unsubstituted value is returned.
                            return value;
                        }
                    }
                }
            }
            value = replaced;
        }
        return value;
    }
    
    /**
     * Unlike replaceValue, empty input gives null here, not "".
     */
    public static String getModuleParam(String param){
        String value = null;
        if(StringUtils.isNotEmpty(param)){
            value = replaceValue(param);
        }
        return value;
    }
    
    /**
     * Returns null for an empty scheme. Pieces without '=' are skipped, the limit of 2 keeps
     * further '=' in the value, and a repeated key keeps its last value. Values are turned back
     * from fullwidth form and, when the flag is set, base64-encoded.
     */
    public static HashMap<String, String> splitScheme(String scheme,
            boolean isEncodePassBeforeValue) {
        HashMap<String, String> result = null;
        if (StringUtils.isNotEmpty(scheme)) {
            result = new HashMap<String, String>();
            String[] values = scheme.split("&");
            if (values != null) {
                for (int i = 0; i < values.length; i++) {
                    String param = values[i];
                    if (param.contains("=")) {
                        String[] sub = param.split("=", 2);
                        if (isEncodePassBeforeValue) {
                            result.put(sub[0],
                                    Utils.base64Encode(decodePassBeforeValue(sub[1])));
                        } else {
                            result.put(sub[0], decodePassBeforeValue(sub[1]));
                        }
                    }
                }
            }
        }
        return result;
    }
    
    /**
     * Thin wrapper with no lazy init.
     */
    public static Activity getExmobiTopActivity(){
        Activity  act = ExMobiEngine.getTopActivity();
        return act;
    }
    
    /**
     * Thin wrapper with no lazy init.
     */
    public static String getRunningExmobiAppId(){
        String appid = ExMobiEngine.getRunningApp();
        return appid;
    }
    
    /**
     * Same checks and lazy init as pushNotify, but asks the engine to open the push page rather
     * than post a notification.
     */
    public static void openPushPage(Context cxt, String msgType, String msgId, String msgContent){
        if(StringUtils.isNotEmpty(msgType)){
            ExMobiPushInfo exMobiPushInfo = new ExMobiPushInfo();
            exMobiPushInfo.id = msgId;
            exMobiPushInfo.message = msgContent;
            exMobiPushInfo.type = msgType;
            Log.d(TAG, exMobiPushInfo.toString());
            if(isInit()){
                ExMobiEngine.openPushPage(cxt, exMobiPushInfo);
            }else{
                try{
                init(cxt, GlobalSet.BCS_URL, GlobalSet.BCSSSL_URL,ActivityUtil.isPad(cxt));
                ExMobiEngine.openPushPage(cxt, exMobiPushInfo);
                }catch(Exception e){
                    L.d("Exmobi init", e.getMessage());
                }
            }    
          }  
    }
}
