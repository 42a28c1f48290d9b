/*
 * Forwards text-to-speech requests to an engine class resolved by name at runtime and routes its
 * responses back to a script callback. init settles the key pair and calls the engine's init. play
 * remembers the callback in a shared static field and calls startPlay. The engine side then calls
 * onPlayResp with a JSON string, which is wrapped and passed to that callback. Reflection failures
 * are logged and swallowed.
 */
package com.welmerex.gaea.export.baiduvoice;

import android.content.Context;

import com.welmerex.gaea.client.core.ClientGlobal;
import com.welmerex.gaea.client.util.Logger2;

import java.lang.reflect.Method;

import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeJson;

public class ExmobiSdkBaiduTtsEngine {
    static String TAG = "ExmobiSdkBaiduTtsEngine";
    public static String voice_api_key = "YOUR_BAIDU_TTS_API_KEY";
    public static String voice_scret_key = "YOUR_BAIDU_TTS_SECRET_KEY";
    public static Context  mContext;
    static Function recordFunction;

    /**
     * Each key is chosen in this order: a non-empty argument, then a non-empty client config
     * value, then the class default. A config value also overwrites the public static field for
     * later calls. For example, codekey "" with config voiceApiKey "k1" sets voice_api_key to "k1"
     * and passes "k1".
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
                    .forName("com.welmerex.voicesdk.baiduvoice.BaiduTtsSdkEngine");
            Method me = c.getMethod("init", Context.class, String.class, String.class);
            me.setAccessible(true);
            me.invoke(c, context, codekey, clientSecret);
        } catch (Exception e) {
            /**如果执行失败则不处理**/
            Logger2.log(TAG, "=====init fail");
        }
    }
    /**
     * Only the latest callback is kept, so a second play before the first response sends that
     * response to the new callback.
     */
    public static void play(String command, Function recordCallbackFunction ){
        recordFunction = recordCallbackFunction;
        try {
            Class<?> c = Class
                    .forName("com.welmerex.voicesdk.baiduvoice.BaiduTtsSdkEngine");
            Method me = c.getMethod("startPlay", String.class);
            me.setAccessible(true);
            me.invoke(c, command);
        } catch (Exception e) {
            /**如果执行失败则不处理**/
            Logger2.log(TAG, "=== TTS start  fail===");
        }
    }
    public static void onPlayResp(String respString){
        // Null or empty responses are ignored, and the catch also covers exceptions thrown by the
        // callback itself.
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
