/*
 * Parses the server's app list response (message number 1002) into a more-results flag and one
 * AppDataInfo per element of "applicationinfos". init has the base class read the body and parses
 * only when resultcode is "0". A missing or bad key drops just that field, while an element that
 * is not an object ends the list early. Callers read the results through isHasMore and getAppList
 * after init.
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

public class GetAppListRsp extends BaseJsonResponseMsg {

	private boolean hasMore = false;
	private ArrayList<AppDataInfo> appList = new ArrayList<AppDataInfo>();

	public GetAppListRsp() {
		super();
		setMsgno(1002);
	}

	@Override
	public void init(HttpResponse httpresponse) {
		super.init(httpresponse);
		L.d("GetAppListRsp", strResult);

		if (isOK()) {
			try {
				String hasMoreStr = jso.getString("hasmore");
				if (StringUtils.isNotEmpty(hasMoreStr)
						&& "1".equals(hasMoreStr)) {
					// Only the exact text "1" turns the flag on; a missing "hasmore" is logged and
					// leaves it false.
					this.hasMore = true;
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			try {
				JSONArray applicationinfos = jso
						.getJSONArray("applicationinfos");
				for (int j = 0; j < applicationinfos.length(); j++) {
					JSONObject json = applicationinfos
							.getJSONObject(j);
					AppDataInfo app = parseApp(json);
					appList.add(app);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Builds one AppDataInfo from an element, reading each key in its own try so an absent key
	 * leaves its field untouched and never aborts the element.
	 */
	private AppDataInfo parseApp(JSONObject json) {
		AppDataInfo result = new AppDataInfo();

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
			String appsize = json.getString("filesize");
			// "0.0" clears the description so no size is computed. Otherwise, for example,
			// "1536.9" gives the float from Utils.parseToFloat, which is stored with a truncating
			// cast as appSize_ 1536, and the description becomes Utils.parseNetSize's text for
			// that float.
			if (appsize.equals("0.0"))
				result.appSizeDescription_ = "";
			else
				result.appSizeDescription_ = appsize;

			if ((result.appSizeDescription_ != null)
					&& (result.appSizeDescription_.length() > 0)) {
				float appSize = Utils.parseToFloat(
						result.appSizeDescription_, 0.0f);
				result.appSize_ = (int) appSize;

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
			// Only apptype "2" sets waitInstall; other types leave it as it was.
			if (result.apptype.equals("2")) {
				result.waitInstall = true;
			}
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
			// Accepts a number or a numeric string, such as 1 or "1"; a non-integer value throws
			// NumberFormatException and leaves update_State unchanged.
			result.update_State = Integer.parseInt(json.get("isdiffupgrade")
					.toString());
		} catch (JSONException e) {
		} catch (NumberFormatException e) {
		}

		try {
			// Read with get and toString so a numeric value is accepted too. There is no "0.0"
			// check here, so any non-empty value, "0.0" included, is reformatted by parseNetSize.
			result.difffilesize = json.get("difffilesize").toString();
			if (StringUtils.isNotEmpty(result.difffilesize)) {
				float difffilesize = Utils.parseToFloat(
						result.difffilesize, 0.0f);
				result.difffilesize = Utils.parseNetSize(difffilesize);
			}
		} catch (JSONException e) {
		}
		return result;
	}

	@Override
	public boolean isOK() {
		// Success means resultcode equals "0"; any other code leaves hasMore false and the list
		// empty.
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
