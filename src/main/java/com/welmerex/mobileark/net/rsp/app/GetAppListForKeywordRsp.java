/*
 * Parses the server's answer to a keyword app search into a more-results flag and a list of
 * AppDataInfo objects. init lets the base class read the response. Only when the result code is
 * "0" does it read "hasmore" and walk "applicationinfos", handing each element to parseApp. Keys
 * are read one by one, so a missing or malformed field leaves only that field unset. Callers read
 * the flag and list through isHasMore and getAppList after init returns.
 */
package com.welmerex.mobileark.net.rsp.app;

import android.util.Log;

import com.welmerex.mobileark.net.obj.AppDataInfo;
import com.welmerex.mobileark.net.rsp.BaseJsonResponseMsg;
import com.welmerex.util.Utils;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 根据 关键字 获取应用列表 应答方法
 *
 */
public class GetAppListForKeywordRsp extends BaseJsonResponseMsg {

	/**
	 * Set only when the response carries "hasmore" exactly equal to "1"; any other value or a
	 * missing key leaves it false.
	 */
	private boolean hasMore = false;
	/**
	 * Filled by init and handed out as-is by getAppList; each init call appends to it.
	 */
	private ArrayList<AppDataInfo> appList = new ArrayList<AppDataInfo>();
	
	public GetAppListForKeywordRsp() {
		super();
		setMsgno(1036);
	}
	
	@Override
	public void init(HttpResponse httpresponse) {
		super.init(httpresponse);
		Log.d("GetAppListForKeywordRsp", strResult);
		
		if(isOK()) {
			try {
				String hasMoreStr = jso.getString("hasmore");
				if(StringUtils.isNotEmpty(hasMoreStr) && "1".equals(hasMoreStr)) {
					this.hasMore = true;
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			
			try {
				JSONArray applicationinfos = jso.getJSONArray("applicationinfos");
				// If an element is not a JSON object, the JSONException ends the loop; apps
				// already added stay in the list and the rest are dropped.
				for (int j = 0; j < applicationinfos.length(); j++) {
					JSONObject json = applicationinfos.getJSONObject(j);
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
		
		// Each key sits in its own try, so a missing key leaves only that field unset and parsing
		// of the element goes on.
		try {
			result.appid_ = json.getString("appid");
		} catch (JSONException e) {
		}
		
		try {
			result.name_ = json.getString("appname");
		} catch (JSONException e) {
		}
		
		try {
			result.serversion_ = json.getString("version");
		} catch (JSONException e) {
		}
		
		try {
			result.authorText_ = json.getString("author");
		} catch (JSONException e) {
		}
		
		try {
			result.updatelog = json.getString("updatelog");
		} catch (JSONException e) {
		}
		
		try {
			result.date_ = json.getString("releasedate");
		} catch (JSONException e) {
		}
		try {
			String appsize = json.getString("filesize");
			// A size of "0.0" becomes an empty description, so the formatting step below is
			// skipped; any other text is turned into a float (0.0f if Utils.parseToFloat cannot
			// read it) and replaced by Utils.parseNetSize's text.
			if(appsize.equals("0.0"))
				result.appSizeDescription_ = "";
			else
				result.appSizeDescription_ = appsize;
				
	        if ((result.appSizeDescription_ != null) && (result.appSizeDescription_.length() > 0)) {
	            float appSize = Utils.parseToFloat(result.appSizeDescription_, 0.0f);
	            String netSize = Utils.parseNetSize(appSize);
	            result.appSizeDescription_ = netSize;
	        }
		} catch (JSONException e) {
		}
		try {
			result.downloadurl = json.getString("downloadurl");
		} catch (JSONException e) {
		}
		try {
			result.artworkurl = json.getString("artworkurl");
		} catch (JSONException e) {
		}
		try {
			result.updateflag = json.getString("updateflag");
		} catch (JSONException e) {
		}
		try {
			result.apptype = json.getString("apptype");
			// An apptype of "2" marks the app as waiting for install; other values leave
			// waitInstall as it was.
			if (result.apptype.equals("2")) {
				result.waitInstall = true;
			}
		} catch (JSONException e) {
		}
		try {
			// Trimmed, so whitespace around the package name from the server is dropped.
			result.apppackage = json.getString("apppackage").trim();
		} catch (JSONException e) {
		}
		try {
			result.appactivity = json.getString("appactivity");
		} catch (JSONException e) {
		}
		try {
			result.starnumber = json.getString("starnumber");
		} catch (JSONException e) {
		}
		try {
			result.installedCount = json.getString("installedcount");
		} catch (JSONException e) {
		}
		try {
			// The value may arrive as a number or a string: toString then parseInt turns 1 or "1"
			// into 1, while a non-integer such as "true" throws NumberFormatException and leaves
			// update_State unchanged.
			result.update_State = Integer.parseInt(json.get("isdiffupgrade").toString());
		} catch (JSONException e) {
		} catch (NumberFormatException e) {
		}
		return result;
	}

	@Override
	public boolean isOK() {
		// Success means resultcode equals "0"; for any other code init parses nothing, so hasMore
		// stays false and the list stays empty.
		return "0".equals(resultcode);
	}

	/**
	 * @return the hasMore
	 */
	public boolean isHasMore() {
		return hasMore;
	}

	/**
	 * @return the appList
	 */
	public ArrayList<AppDataInfo> getAppList() {
		return appList;
	}
	

}
