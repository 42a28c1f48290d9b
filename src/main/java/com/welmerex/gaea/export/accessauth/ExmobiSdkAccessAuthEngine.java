/*
 * Passes access authorization calls from scripts to an agent class that is looked up by name at
 * runtime. init and getToken each parse a JSON parameter string, take one field from it and invoke
 * the matching agent method through reflection. When the class or method cannot be reached they
 * log the failure instead of throwing. getToken also stores the script callback in a shared static
 * field, and setTokenResponse later packs its four arguments into JSON for that callback, so
 * getToken has to run before a response can reach anyone.
 */
package com.welmerex.gaea.export.accessauth;

import android.content.Context;

import com.welmerex.gaea.client.util.Logger2;

import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeJson;

/**
 *访问授权接口
 */
public class ExmobiSdkAccessAuthEngine {

    private static final String TAG = ExmobiSdkAccessAuthEngine.class.getSimpleName();

    /**
     * getToken 的回调，由 setTokenResponse 以 JSON（code、token、message、expiresIn）调用。
     */
    private static Function mCallbackFunction;
    /**
     * Stores the callback only when para parses and has a url field. Otherwise the callback is
     * cleared and the agent is still called, with a null url. Only one callback is kept, so a
     * second getToken before the response replaces the first.
     */
    public static void getToken(String para, Context mContext, Function function) {
        String url = null;
        try {
            JSONObject json = new JSONObject(para);
            url = json.getString(EXMOBI_INIT_PARAM_URL);
            mCallbackFunction = function;
        } catch (JSONException e) {
            e.printStackTrace();
            mCallbackFunction = null;
        }
        try {
            Class<?> c = Class.forName("com.welmerex.exmobi.AccessAgent");
            Method me = c.getMethod("getToken", Context.class, String.class);
            me.setAccessible(true);
            me.invoke(c, mContext, url);
        } catch (Exception e) {
            // Any other failure ends up here, such as a missing method or an exception thrown
            // inside the agent and wrapped as InvocationTargetException.
            if (e instanceof ClassNotFoundException) {
                Logger2.log(TAG,
                        "***** Fail to find the class: 'com.welmerex.exmobi.AccessAgent'  *****");
            } else {
                Logger2.log(
                        TAG,
                        "***** Fail to call the method: 'AccessAgent.getToken(Context, String)' *****");
            }
        }
    }

    /**
     * init() 与 getToken() 读取的 JSON 字段名
     */
    private static final String EXMOBI_INIT_PARAM_ACCESSCODE = "accessCode";
    private static final String EXMOBI_INIT_PARAM_URL = "url";
    /**
     * Passes accessCode from para, plus an empty string as the third argument. If para is not JSON
     * or lacks the key, the agent receives null.
     */
    public static void init(String para, Context mContext) {
        String accessCode = null;
        try {
            JSONObject json = new JSONObject(para);
            accessCode = json.getString(EXMOBI_INIT_PARAM_ACCESSCODE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            Class<?> c = Class.forName("com.welmerex.exmobi.AccessAgent");
            Method me = c.getMethod("init", Context.class, String.class, String.class);
            me.setAccessible(true);
            me.invoke(c, mContext, accessCode, "");
        } catch (Exception e) {
            if (e instanceof ClassNotFoundException) {
                Logger2.log(TAG,
                        "***** Fail to find the class: 'com.welmerex.exmobi.AccessAgent'  *****");
            } else {
                Logger2.log(
                        TAG,
                        "***** Fail to call the method: 'AccessAgent.init(Context, String, String)' *****");
            }
        }
    }

    private static final String FIELD_CODE = "code";
    private static final String FIELD_TOKEN = "token";
    private static final String FIELD_MESSAGE = "message";
    private static final String FIELD_EXPIRES_IN = "expiresIn";

    /**
     * Each field is put in its own try, so one failing put does not drop the others. A null code
     * throws NullPointerException, which these JSONException catches do not handle. With Android's
     * org.json, a null token, message or expiresIn leaves that key out of the object.
     */
    public static void setTokenResponse(Integer code, String token, String message,
                                        String expiresIn) {
        JSONObject retJson = new JSONObject();
        try {
            retJson.put(FIELD_CODE, code.intValue());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            retJson.put(FIELD_TOKEN, token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            retJson.put(FIELD_MESSAGE, message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            retJson.put(FIELD_EXPIRES_IN, expiresIn);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        NativeJson oj = null;
        oj = new NativeJson(retJson.toString());

        Object[] params = new Object[] { oj };
        // When no callback is stored, because getToken was never called or its parse failed, the
        // built JSON is dropped.
        if(mCallbackFunction != null) {
            mCallbackFunction.call(params);
        }
    }
}
