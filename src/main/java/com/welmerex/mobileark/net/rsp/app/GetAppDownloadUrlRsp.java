/*
 * Reads the download link and app attributes from the JSON reply to a download URL request,
 * message number 1028. When resultcode is exactly "0", init copies each key with optString, so
 * absent keys become empty strings. A failed reply leaves every String field null.
 */
package com.welmerex.mobileark.net.rsp.app;

import com.welmerex.mobileark.net.rsp.BaseJsonResponseMsg;
import com.welmerex.util.L;
import com.welmerex.util.Utils;

import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpResponse;
import org.json.JSONException;

public class GetAppDownloadUrlRsp extends BaseJsonResponseMsg {
    
    public GetAppDownloadUrlRsp() {
        super();
        setMsgno(1028);
    }

    @Override
    public void init(HttpResponse httpresponse) {
        super.init(httpresponse);
        L.d("GetAppDownloadUrlRsp", strResult);
        if (isOK()) {
            downloadurl = jso.optString("downloadurl");
            artworkurl = jso.optString("artworkurl");
            apptype = jso.optString("apptype");
            filesize = jso.optString("filesize");
            html5url = jso.optString("html5url");
            appName = jso.optString("appname");
            html5opentype = jso.optString("html5opentype");
            try {
                // A missing or non-integer isdiffupgrade leaves update_State at 0.
                update_State =  Integer.parseInt(jso.get("isdiffupgrade").toString());
            } catch (JSONException e) {
            } catch (NumberFormatException e) {
            }
            
            // filesize is kept raw, but difffilesize is replaced by its formatted form from
            // Utils.parseNetSize whenever it is non-empty.
            difffilesize = jso.optString("difffilesize");
            if (StringUtils.isNotEmpty(difffilesize)) {
    			float size = Utils.parseToFloat(difffilesize, 0);
    			difffilesize = Utils.parseNetSize(size);
            }
        }
    }

    @Override
    public boolean isOK() {
        return "0".equals(resultcode) ? true : false;
    }

    public String downloadurl;
    public String artworkurl;
    public String apptype;
    public String filesize;
    public String html5url;
    public String html5opentype;
    public String appName;
    public String difffilesize;
    public int update_State;
}
