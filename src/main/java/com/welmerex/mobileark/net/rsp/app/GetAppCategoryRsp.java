/*
 * Parses the app store category reply into two parallel lists. On a successful result, each
 * element of categories adds its uuid to one list and its name to the other at the same index.
 */
package com.welmerex.mobileark.net.rsp.app;

import com.welmerex.mobileark.net.rsp.BaseJsonResponseMsg;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The app store's categories (message 1039): categories[]{categoryuuid, categoryname}, kept as
 * two lists in the same order.
 */
public class GetAppCategoryRsp extends BaseJsonResponseMsg {

	/**
	 * Index-aligned with names: uuids.get(i) and names.get(i) describe the same category.
	 */
	private final ArrayList<String> uuids = new ArrayList<String>();
	private final ArrayList<String> names = new ArrayList<String>();

	public GetAppCategoryRsp() {
		super();
		setMsgno(1039);
	}

	@Override
	public void init(HttpResponse httpresponse) {
		super.init(httpresponse);
		// A failed result, or a missing categories array, leaves both lists empty.
		if (isOK()) {
			JSONArray array = jso.optJSONArray("categories");
			for (int i = 0; array != null && i < array.length(); i++) {
				JSONObject category = array.optJSONObject(i);
				// optString returns "" for a missing field, so both lists still grow together and
				// stay aligned.
				uuids.add(category.optString("categoryuuid"));
				names.add(category.optString("categoryname"));
			}
		}
	}

	public ArrayList<String> getUuids() {
		return uuids;
	}

	public ArrayList<String> getNames() {
		return names;
	}
}
