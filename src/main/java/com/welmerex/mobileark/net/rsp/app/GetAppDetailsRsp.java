/*
 * Turns the JSON reply to an app detail request into a single AppDataInfo, including its
 * screenshots and user comments. init lets the base class parse the response into jso, then calls
 * parseApp only when resultcode is "0". parseApp reads each key in its own try block, so a missing
 * or malformed key leaves only that field unset and later keys are still read. A reply without a
 * non-empty version yields no AppDataInfo, and getAppDetail then returns null.
 */
package com.welmerex.mobileark.net.rsp.app;

import android.util.Log;

import com.welmerex.mobileark.net.obj.AppCommentInfo;
import com.welmerex.mobileark.net.obj.AppDataInfo;
import com.welmerex.mobileark.net.rsp.BaseJsonResponseMsg;
import com.welmerex.util.Utils;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetAppDetailsRsp extends BaseJsonResponseMsg {
	/**
	 * Null until init parses a successful reply that carries a version, so callers must handle
	 * null.
	 */
	private AppDataInfo appDetail = null;

	public GetAppDetailsRsp() {
		super();
		setMsgno(12289);
	}

	@Override
	public void init(HttpResponse httpresponse) {
		super.init(httpresponse);
		Log.d("GetAppDetailsRsp", strResult);
		if (isOK()) {
			appDetail = parseApp(jso);
		}
	}

	private AppDataInfo parseApp(JSONObject json) {
		AppDataInfo appDataInfo = null;

		try {
			// A non-empty version is needed to build an object at all; without it the method
			// returns null and reads no other key.
			if (json.has("version")
					&& StringUtils.isNotEmpty(json.getString("version"))) {
				appDataInfo = new AppDataInfo();
			} else {
				return null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			String value = json.getString("appcategory");
			appDataInfo.appcategory = value;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			String value = json.getString("appcategoryuuid");
			appDataInfo.appcategoryuuid = value;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			String value = json.getString("appid");
			appDataInfo.appid_ = value;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			String value = json.getString("appname");
			appDataInfo.name_ = value;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			String value = json.getString("apptype");
			appDataInfo.apptype = value;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			String value = json.getString("artworkurl");
			appDataInfo.artworkurl = value;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			String value = json.getString("author");
			appDataInfo.authorText_ = value;
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			String value = json.getString("html5opentype");
			appDataInfo.html5opentype = value;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			String value = json.getString("html5url");
			appDataInfo.html5url = value;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			String value = json.getString("thirdhttpurl");
			appDataInfo.thirdhttpurl = value;
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			String value = json.getString("updateflag");
			appDataInfo.updateflag = value;
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The one version string fills both version_ and serversion_.
		try {
			String value = json.getString("version");
			appDataInfo.version_ = value;
			appDataInfo.serversion_ = value;
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			String value = json.getString("briefdescription");
			appDataInfo.description_ = value;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			String value = json.getString("releasedate");
			appDataInfo.date_ = value;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			String value = json.getString("filesize");
			// "0.0" is treated like an empty size, so no size field is set. For example, "2048"
			// instead gives appSize_ 2048, and both appSizeDescription_ and filesize receive the
			// same formatted text from Utils.parseNetSize.
			if (value.equals("0.0")) {
				value = "";
			}
			if (StringUtils.isNotEmpty(value)) {
				float size = Utils.parseToFloat(value, 0);
				appDataInfo.appSize_ = (int)size;
				value = Utils.parseNetSize(size);
				appDataInfo.appSizeDescription_ = value;
				appDataInfo.filesize = value;
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			// screenshoturls is assigned only after the whole array has been read, so an error
			// partway through leaves it unset.
			boolean hasShot = json.has("screenshoturls");
			if (hasShot) {
				JSONArray shotURLs = jso.getJSONArray("screenshoturls");
				if (shotURLs != null) {
					String[] urls = new String[shotURLs.length()];
					for (int i = 0; i < shotURLs.length(); ++i) {
						String str = (String) shotURLs.get(i);
						urls[i] = str;
					}
					appDataInfo.screenshoturls = urls;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		try {
			String value = json.getString("updatelog");
			appDataInfo.updatelog = value;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			String value = json.getString("comments");
			appDataInfo.comments = value;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			String value = json.getString("starnumber");
			appDataInfo.starnumber = value;
		} catch (JSONException e) {
			e.printStackTrace();
		}

		
		try {
			String value = json.getString("downloadurl");
			appDataInfo.downloadurl = value;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// A comment that lacks any of its four keys is added as a null entry, so the list can
		// contain nulls and its size matches the JSON array.
		try {
			boolean hasComment = jso.has("commentinfos");
			if (hasComment) {
				JSONArray commentJSONArray = jso.getJSONArray("commentinfos");
				if (commentJSONArray != null) {
					ArrayList<AppCommentInfo> commentinfos = new ArrayList<AppCommentInfo>();
					for (int i = 0; i < commentJSONArray.length(); i++) {
						JSONObject json2 = commentJSONArray.getJSONObject(i);
						AppCommentInfo appC = parseAppComment(json2);
						commentinfos.add(appC);
					}
					appDataInfo.commentinfos = commentinfos;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
        try {
        	// installedcount is optional; a missing key is ignored and the field keeps its
        	// default.
        	appDataInfo.installedCount = json.getString("installedcount");
        } catch (JSONException e) {
        }
        
        try {
            // get throws when isdiffupgrade is absent and parseInt throws for non-integer text;
            // either way update_State is left unchanged.
            appDataInfo.update_State =  Integer.parseInt(json.get("isdiffupgrade").toString());
        } catch (JSONException e) {
        } catch (NumberFormatException e) {
        }
		
		return appDataInfo;
	}

	/**
	 * All four keys are read before any setter runs, so a missing loginid, starnumber, commentinfo
	 * or commenttime yields null rather than a partly filled object.
	 */
	private AppCommentInfo parseAppComment(JSONObject json) {
		AppCommentInfo appCommentInfo = new AppCommentInfo();
		try {
			String loginid = json.getString("loginid");
			String starnumber = json.getString("starnumber");
			String commentinfo = json.getString("commentinfo");
			String commenttime = json.getString("commenttime");
			appCommentInfo.setCommentinfo(commentinfo);
			appCommentInfo.setLoginid(loginid);
			appCommentInfo.setStarnumber(starnumber);
			appCommentInfo.setCommenttime(commenttime);
		} catch (JSONException e) {
			e.printStackTrace();
			appCommentInfo = null;
		}
		return appCommentInfo;
	}

	/**
	 * Only a resultcode of exactly "0" counts as success; null or any other code skips parsing.
	 */
	@Override
	public boolean isOK() {
		return "0".equals(resultcode) ? true : false;
	}

	public AppDataInfo getAppDetail() {
		return appDetail;
	}
}
