/*
 * Starts speech recording in a voice engine class resolved by name at runtime and returns its
 * results to a script callback. init picks the key pair and calls the engine's init. record saves
 * the callback in a static field shared with onRecordResp and calls startVoice. onRecordResp wraps
 * the engine's JSON response and invokes that callback. Any reflection failure is only logged.
 */
package com.welmerex.gaea.export.baiduvoice;

import android.content.Context;

import com.welmerex.gaea.client.core.ClientGlobal;
import com.welmerex.gaea.client.util.Logger2;

import java.lang.reflect.Method;

import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeJson;

/**
 * 语音记录引擎
 */
public class ExmobiSdkBaiduVoiceEngine {
	static String TAG = "ExmobiSdkBaiduVoiceEngine";
    public static String voice_api_key = "YOUR_BAIDU_VOICE_API_KEY";
    public static String voice_scret_key = "YOUR_BAIDU_VOICE_SECRET_KEY";
	public static Context  mContext;
    static Function recordFunction;

    /**
     * A non-empty argument key wins; otherwise a non-empty config key is used, and otherwise the
     * class default. For example, a null clientSecret with no config secret falls back to
     * voice_scret_key as is, while a config secret first replaces that public field.
     */
    public static void init(Context context,String codekey,String clientSecret){
        if(ClientGlobal.getConfig()!=null&&ClientGlobal.getConfig().voiceApiKey!=null&&ClientGlobal.getConfig().voiceApiKey.length()>0){
            voice_api_key =ClientGlobal.getConfig().voiceApiKey;
        }
        if(ClientGlobal.getConfig()!=null&&ClientGlobal.getConfig().voiceSecretKey!=null&&ClientGlobal.getConfig().voiceSecretKey.length()>0){
            voice_scret_key = ClientGlobal.getConfig().voiceSecretKey;
        }
        if(codekey==null||codekey.length()<=0){
            codekey = voice_api_key;
        }
        if(clientSecret==null||clientSecret.length()<=0){
            clientSecret = voice_scret_key;
        }

        try {
            Class<?> c = Class
                            .forName("com.welmerex.voicesdk.baiduvoice.BaiduVoiceSdkEngine");
            Method me = c.getMethod("init", Context.class, String.class, String.class);
            me.setAccessible(true);
            me.invoke(c, context,codekey,clientSecret);
        } catch (Exception e) {
            /**如果执行失败则不处理**/
        	Logger2.log(TAG, "=====init fail");
        }
    }
    /**
     * Overwrites any callback left by an earlier record call, so responses go to the function from
     * the most recent call.
     */
    public static void record(String command, Function recordCallbackFunction ){
        recordFunction = recordCallbackFunction;
        try {
            Class<?> c = Class
                            .forName("com.welmerex.voicesdk.baiduvoice.BaiduVoiceSdkEngine");
            Method me = c.getMethod("startVoice", String.class);
            me.setAccessible(true);
            me.invoke(c, command);
        } catch (Exception e) {
            /**如果执行失败则不处理**/
        	Logger2.log(TAG, "=== start record fail===");
        }
    }
    public static void onRecordResp(String respString){
    	// Null or empty responses never reach the callback, and a failure inside NativeJson or the
    	// callback is caught and logged.
    	if(respString!=null&&respString.length()>0){
    		try {
    			NativeJson oj = new NativeJson(respString);
    			if(recordFunction !=null){
		            Object[] params = new Object[] { oj };
		            recordFunction.call(params);
    			}
			} catch (Exception e) {
				Logger2.log(TAG, "=== call record function fail===");
			}
    	}
    	
    }
}
