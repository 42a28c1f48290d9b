/*
 * Parses one page of a category's app catalogue into a list of AppDataInfo plus a hasmore flag.
 * When resultcode is exactly "0", init reads hasmore and the applicationinfos array in separate
 * try blocks and converts each array element with parseApp. parseApp always returns an object and
 * reads each key on its own, leaving a field unset when its key is missing. getAppList never
 * returns null; it is empty after a failed reply.
 */
package com.welmerex.mobileark.net.rsp.app;

import com.welmerex.mobileark.net.obj.AppDataInfo;
import com.welmerex.mobileark.net.rsp.BaseJsonResponseMsg;
import com.welmerex.util.L;
import com.welmerex.util.Utils;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetAppListByCategoryRsp extends BaseJsonResponseMsg {
    private boolean hasMore = false;
    /**
     * Created at construction, so it is empty rather than null when the reply fails or lacks
     * applicationinfos.
     */
    private ArrayList<AppDataInfo> appList = new ArrayList<AppDataInfo>();

    public GetAppListByCategoryRsp() {
        super();
        setMsgno(1037);
    }

    @Override
    public void init(HttpResponse httpresponse) {
        super.init(httpresponse);
        L.d("GetAppListByCategoryRsp", strResult);
        if (isOK()) {

            try {
                String hasMoreStr = jso.getString("hasmore");
                if (StringUtils.isNotEmpty(hasMoreStr)
                        && "1".equals(hasMoreStr)) {
                    hasMore = true;
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            try {
                JSONArray applicationinfos = jso
                        .getJSONArray("applicationinfos");
                // A non-object element throws out of the loop; apps parsed before it remain in
                // appList.
                for (int i = 0; i < applicationinfos.length(); i++) {
                    JSONObject json = applicationinfos.getJSONObject(i);
                    AppDataInfo app = parseApp(json);
                    appList.add(app);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private AppDataInfo parseApp(JSONObject json) {
        AppDataInfo result = new AppDataInfo();
        try {
            String appid = json.getString("appid");
            result.appid_ = appid;
        } catch (JSONException e) {

        }
        try {
            String appname = json.getString("appname");
            result.name_ = appname;
        } catch (JSONException e) {

        }
        try {
            String version = json.getString("version");
            // Only serversion_ is set here, whereas GetAppDetailsRsp also fills version_ from the
            // same key.
            result.serversion_ = version;
        } catch (JSONException e) {

        }
        try {
            String briefdescription = json.getString("briefdescription");
            result.description_ = briefdescription;
        } catch (JSONException e) {

        }
        try {
            String author = json.getString("author");
            result.authorText_ = author;
        } catch (JSONException e) {

        }
        try {
            String updatelog = json.getString("updatelog");
            result.updatelog = updatelog;
        } catch (JSONException e) {

        }
        // A JSON array is read one URL per element, e.g. ["a","b"] becomes {"a", "b"}. Text is
        // split on commas after brackets and quotes are stripped, e.g. "a,b" becomes {"a", "b"}.
        // An empty list leaves screenshoturls unset.
        try {
            // optJSONArray returns null when the value is text rather than an array, which selects
            // the text branch below.
            JSONArray shots = json.optJSONArray("screenshoturls");
            if (shots != null) {
                if (shots.length() > 0) {
                    String[] urls = new String[shots.length()];
                    for (int k = 0; k < urls.length; k++) {
                        urls[k] = shots.getString(k);
                    }
                    result.screenshoturls = urls;
                }
            } else {
                String screenshoturls = json.getString("screenshoturls");
                String str = screenshoturls.replaceAll("\\[", "");
                str = str.replaceAll("\\]", "");
                str = str.replaceAll("\"", "");
                if (StringUtils.isNotEmpty(str)) {
                    // Spaces after commas are not trimmed, so "a, b" gives "a" and " b".
                    String[] urls = str.split(",");
                    result.screenshoturls = urls;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            String releasedate = json.getString("releasedate");
            result.date_ = releasedate;
        } catch (JSONException e) {

        }
        try {
            String appsize = json.getString("filesize");
            // "0.0" means no size: appSizeDescription_ becomes empty, the numeric steps below are
            // skipped and appSize_ stays unset.
            if (appsize.equals("0.0")) {
                result.appSizeDescription_ = "";
            } else {
                result.appSizeDescription_ = appsize;
            }

            // For example, "1536.9" gives appSize_ 1536, and appSizeDescription_ is replaced by
            // the Utils.parseNetSize text for 1536.9, so the raw number is not kept.
            if (result.appSizeDescription_ != null
                    && result.appSizeDescription_.length() > 0) {
                float appSizeFloat = Utils.parseToFloat(
                        result.appSizeDescription_, 0);
                result.appSize_ = (int)appSizeFloat;
                String appSizeDescription_ = Utils
                        .parseNetSize(appSizeFloat);
                result.appSizeDescription_ = appSizeDescription_;
            }
        } catch (JSONException e) {

        }
        try {
            String downloadurl = json.getString("downloadurl");
            result.downloadurl = downloadurl;
        } catch (JSONException e) {

        }
        try {
            String artworkurl = json.getString("artworkurl");
            result.artworkurl = artworkurl;
        } catch (JSONException e) {

        }
        try {
            String updateflag = json.getString("updateflag");
            result.updateflag = updateflag;
        } catch (JSONException e) {

        }
        try {
            String apptype = json.getString("apptype");
            result.apptype = apptype;
            // waitInstall is set only for apptype "2"; other types leave it unchanged.
            if (apptype.equals("2")) {
                result.waitInstall = true;
            }
        } catch (JSONException e) {

        }
        try {
            String pkg = json.getString("apppackage");
            // Surrounding whitespace is removed, so " com.a.b " is stored as "com.a.b".
            pkg = pkg.trim();
            result.apppackage = pkg;
        } catch (JSONException e) {

        }
        try {
            String appactivity = json.getString("appactivity");
            result.appactivity = appactivity;
        } catch (JSONException e) {

        }
        try {
            String iscomponent = json.getString("iscomponent");
            result.iscomponent = iscomponent;
        } catch (JSONException e) {

        }
        try {
            String starnumber = json.getString("starnumber");
            result.starnumber = starnumber;
        } catch (JSONException e) {

        }
        try {
            String comments = json.getString("comments");
            result.comments = comments;
        } catch (JSONException e) {
        }
        
        try {
            result.installedCount = json.getString("installedcount");
        } catch (JSONException e) {
        }
        
        // get throws for a missing isdiffupgrade and parseInt throws for non-integer text; both
        // leave update_State unchanged.
        try {
            result.update_State =  Integer.parseInt(json.get("isdiffupgrade").toString());
        } catch (JSONException e) {
        } catch (NumberFormatException e) {
        }
        
        return result;
    }

    @Override
    public boolean isOK() {
        // Only a resultcode of exactly "0" counts as success.
        return "0".equals(resultcode) ? true : false;
    }

    /**
     * True only when a successful reply had hasmore exactly "1".
     */
    public boolean isHasMore() {
        return hasMore;
    }

    public ArrayList<AppDataInfo> getAppList() {
        return appList;
    }

}
