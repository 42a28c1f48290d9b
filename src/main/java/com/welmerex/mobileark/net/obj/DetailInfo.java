/*
 * Fills one detail record from a JSON object and returns the same instance, so the call can be
 * chained after construction.
 */
package com.welmerex.mobileark.net.obj;

import org.json.JSONObject;

public class DetailInfo {

	public String mText;
	public int mSequ;
	public String mVideoHdUrl;
	public String mVideoHUrl;
	public String mImageId;
	public String mType;

	public DetailInfo parseJson(JSONObject json) {
		// Null input leaves every field unchanged; absent keys give empty strings, or zero for
		// sequ.
		if (json != null) {
			try {
				mText = json.optString("text");
				mSequ = json.optInt("sequ");
				mVideoHdUrl = json.optString("video_hd_url");
				mVideoHUrl = json.optString("video_h_url");
				mImageId = json.optString("image_id");
				mType = json.optString("type");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return this;
	}
}
