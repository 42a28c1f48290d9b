package com.welmerex.mobileark.net.rsp;

import com.welmerex.mobileark.model.ImageInfo;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reply to GETSTARTUPIMAGE (message 1071): the splash images shown on given dates ("images",
 * type "1", yyyyMMdd range) and the default ones shown in a daily time window ("defaultimages",
 * type "0", HH:mm:ss range).
 */
public class GetStartupImageRsp extends BaseJsonResponseMsg {
	private ArrayList<ImageInfo> imageList = new ArrayList<ImageInfo>();
	private ArrayList<ImageInfo> defaultImageLists = new ArrayList<ImageInfo>();

	public GetStartupImageRsp() {
		setMsgno(1071);
	}

	@Override
	public void init(HttpResponse httpresponse) {
		super.init(httpresponse);
		if (isOK()) {
			parse(jso.optJSONArray("images"), imageList);
			parse(jso.optJSONArray("defaultimages"), defaultImageLists);
		}
	}

	private void parse(JSONArray array, ArrayList<ImageInfo> list) {
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject json = array.optJSONObject(i);
			if (json != null) {
				ImageInfo image = new ImageInfo();
				image.setImageId(json.optString("imageid"));
				image.setType(json.optString("type"));
				image.setStartTime(json.optString("starttime"));
				image.setEndTime(json.optString("endtime"));
				image.setImageUrl(json.optString("imageurl"));
				list.add(image);
			}
		}
	}

	public ArrayList<ImageInfo> getImageList() {
		return imageList;
	}

	public ArrayList<ImageInfo> getDefaultImageLists() {
		return defaultImageLists;
	}
}
