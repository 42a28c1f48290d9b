/*
 * Turns the JSON of an app install or removal push into a serializable value. parse works only on
 * a non-empty string. A missing title or appid throws inside it, and the error is printed and null
 * returned. The other keys fall back to empty strings, and operation falls back to "1", so a push
 * without one counts as an install. Any other operation value makes both isInstall and isUnInstall
 * false.
 */
package com.welmerex.push;

import java.io.Serializable;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An "ark_appinstall" push: the server asks to install (operation "1") or remove (operation
 * "2") an app. JSON: title, titlehead, appid, apptype, appversion, operation.
 */
public class PushAppInstall implements Serializable {
    private static final long serialVersionUID = 1L;

    // 通知内容
    private String titleHead;
    // 正文
    private String title;
    private String appid;
    private String appType;
    private String appVersion;
    private String operation;

    public String getTitleHead() {
        return titleHead;
    }

    public String getTitle() {
        return title;
    }

    public String getAppid() {
        return appid;
    }

    public String getAppType() {
        return appType;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public boolean isInstall() {
        return "1".equals(operation);
    }

    public boolean isUnInstall() {
        return "2".equals(operation);
    }

    /**
     * title and appid are required; without them null is returned.
     */
    public static PushAppInstall parse(String string) {
        // StringUtils.isNotEmpty is false for both null and "", and both return null without
        // parsing.
        if (StringUtils.isNotEmpty(string)) {
            try {
                JSONObject json = new JSONObject(string);
                PushAppInstall app = new PushAppInstall();
                // getString throws JSONException when the key is missing, which ends parsing here.
                app.title = json.getString("title");
                app.appid = json.getString("appid");
                app.titleHead = json.optString("titlehead");
                app.appType = json.optString("apptype");
                app.appVersion = json.optString("appversion");
                // A missing operation is read as "1", so isInstall is true.
                app.operation = json.optString("operation", "1");
                return app;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
