/*
 * Parses the JSON reply to an app check request (message number 1010) into version, download,
 * update, DNS and scheme settings. The constructor sets the message number. init passes the HTTP
 * response to the base class, which fills strResult, resultcode and jso, and copies fields out of
 * jso only when isOK passes. A field keeps its declared default when its key is absent or parsing
 * stops early. The predicate methods then interpret the stored updateflag, schemecode and
 * resultcode strings.
 */
package com.welmerex.mobileark.net.rsp.app;

import android.util.Log;

import com.welmerex.mobileark.net.rsp.BaseJsonResponseMsg;
import com.welmerex.util.StringUtil;
import com.welmerex.util.Utils;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;

public class CheckAppInfoRsp extends BaseJsonResponseMsg {

    private String              latestversion = "";
    private String              artworkurl;
    /**
     * Stays null unless the reply has a non-empty modules array; it is sized to that array when
     * the first element is read.
     */
    private String[]            modules       = null;
    protected String            downloadurl   = "";
    private String              updatescription = "";

    protected String            apptype       = "";
    protected String            appid         = "";
    protected String            updateflag    = "";
    private int                 filesize      = 0;
	/**
	 * Readable size text from Utils.parseNetSize; stays null when filesize is absent, null or
	 * empty.
	 */
	private String 			    fsDiscription;
    private int isdiffupgrade;
    private String passwordflag;
    private ArrayList<String> dnslist;

    private String              jsdnsflag;
    private String 		schemecode;

    public String getArtworkurl() {
        return artworkurl;
    }

    public void setArtworkurl(String artworkurl) {
        this.artworkurl = artworkurl;
    }

    public String getLatestversion() {
        return latestversion;
    }

    public String[] getModules() {
        return modules;
    }

    public String getDownloadurl() {
        return downloadurl;
    }

    public String getUpdatescription() {
        return updatescription;
    }

    public String getApptype() {
        return apptype;
    }

    public String getAppid() {
        return appid;
    }

    public String getUpdateflag() {
        return updateflag;
    }

    public int getFilesize() {
        return filesize;
    }
    
    public int getIsdiffupgrade() {
        return isdiffupgrade;
    }
    
    public String getFsDiscription() {
		return fsDiscription;
	}
    
    
    public String getPasswordflag() {
        return passwordflag;
    }

    public String getJsdnsflag() {
        return jsdnsflag;
    }

    public ArrayList<String> getDnslist() {
        return dnslist;
    }

    public CheckAppInfoRsp() {
        super();
        setMsgno(1010);
    }

    @Override
    public void init(HttpResponse httpresponse) {
        super.init(httpresponse);
        Log.d("CheckAppInfoRsp",strResult );
        Log.d("resultcode:",resultcode );
        if (isOK()) {
            try {
                // isNull is true both for an absent key and for an explicit JSON null, so either
                // case leaves modules null.
                boolean isArray = jso.isNull("modules");
                if (!isArray) {
                    JSONArray appInfos = jso.optJSONArray("modules");
                    for (int i = 0; i < appInfos.length(); i++) {
                        // The array is allocated inside the loop, so an empty JSON array never
                        // allocates and modules stays null rather than zero-length.
                        if (modules == null) {
                            modules = new String[appInfos.length()];
                        }
                        String name = appInfos.getString(i);
                        modules[i] = name;
                    }
                }
                
                boolean isLatestversion = jso.isNull("latestversion");
                if (!isLatestversion) {
                    latestversion = jso.optString("latestversion");
                }
                if (jso.has("downloadurl")) {
					downloadurl = jso.optString("downloadurl");
				}
				if (jso.has("updatescription")) {
					updatescription = jso.optString("updatescription");
				}
				if (jso.has("apptype")) {
					apptype = jso.optString("apptype");
				}
				// applicationid wins over appid when both are present; with neither, appid stays
				// empty.
				if (jso.has("applicationid")) {
                    appid = jso.getString("applicationid");
                } else if(jso.has("appid"))
                {
                    appid = jso.getString("appid");
                }
				if (jso.has("isdiffupgrade")) {
					// A value that is not an integer, such as "1.5" or "yes", is ignored and
					// isdiffupgrade keeps 0.
					try {
						isdiffupgrade = Integer.parseInt(jso.get("isdiffupgrade")
								.toString());
					} catch (NumberFormatException e) {
					}
                }

                if (jso.has("passwordflag")){
                    passwordflag=jso.optString("passwordflag");
                }
                if(jso.has("jsdnsflag")){
                    jsdnsflag=jso.optString("jsdnsflag");
                }else{
                    jsdnsflag="1";
                }
                // optString returns an empty string for a missing key, so an empty or missing
                // appname falls back to the applicationName key.
                applicationName = jso.optString("appname");
                if(StringUtil.isEmpty(applicationName)){
                    applicationName = jso.optString("applicationName");
                }
                applicationVersion = jso.optString("appversion");

                // getJSONArray throws when dnslist is not an array, and the outer catch then ends
                // parsing. Every field read after this point, from updateflag to schemecode, keeps
                // its default.
                if (jso.has("dnslist")) {

                    dnslist=new ArrayList<String>();
                    JSONArray jsonArray = jso.getJSONArray("dnslist");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        dnslist.add(jsonArray.getString(i));
                    }
                }


                if (jso.has("updateflag")) {
					updateflag = jso.optString("updateflag");
				}
				if (jso.has("artworkurl")) {
					artworkurl = jso.optString("artworkurl");
				}
				// The int cast truncates fractional sizes. For example, "2048.7" gives filesize
				// 2048, while fsDiscription is formatted from the full 2048.7.
				if(!jso.isNull("filesize")){
					try{
						String appsize = jso.getString("filesize");
						if(StringUtils.isNotEmpty(appsize)){
							float filesize_num = Utils.parseToFloat(appsize, 0);
							filesize = (int) filesize_num;
							fsDiscription = Utils.parseNetSize(filesize_num);
						}
					}catch (JSONException e) {
					}
				}
				
				if(jso.has("scheme"))
				{
				    scheme = jso.optString("scheme");
				}
				if(jso.has("schemecode"))
				{
				    schemecode = jso.optString("schemecode");
				}
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Any resultcode other than "-1", including null or empty, counts as success here.
     */
    @Override
    public boolean isOK() {
        if (StringUtils.isNotEmpty(resultcode)) {
            if ("-1".equals(resultcode)) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * Stricter than isOK: only a resultcode of exactly "0" permits, and null, empty or any other
     * code denies.
     */
    public boolean isPermit() {
        if (StringUtils.isNotEmpty(resultcode)) {
            return "0".equals(resultcode) ? true : false;
        }
        return false;
    }

    /**
     * True only when updateflag is exactly "2".
     */
    public boolean isNotNeedUpdate() {
        return StringUtils.isNotEmpty(updateflag)&&"2".equals(updateflag);
    }

    /**
     * A flag equal to "1" can never also equal "2", so this is true exactly when updateflag is
     * "1".
     */
    public boolean isForcedUpdate() {
        boolean isForced = (!isNotNeedUpdate())&&("1".equals(updateflag));

        return isForced;
    }

    /**
     * True only when schemecode is exactly "1", so a reply without schemecode yields false.
     */
    public boolean isSchemeBase64Need() {
        return StringUtils.isNotEmpty(schemecode)&&"1".equals(schemecode);
    }
    
    /**
     * Set by init from the scheme key; stays null when the reply lacks it.
     */
    private String scheme;
    
    public String getScheme() {
        return scheme;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }
    
    /**
     * Filled by init from appname or applicationName; once init reaches that step it is empty
     * rather than null when both keys are missing.
     */
    private String applicationName;
    
    /**
     * Taken from appversion via optString, so it is empty rather than null when the key is absent
     * and init reaches that step.
     */
    private String applicationVersion;

    public String getApplicationName() {
        return applicationName;
    }

    public String getApplicationVersion() {
        return applicationVersion;
    }
}
