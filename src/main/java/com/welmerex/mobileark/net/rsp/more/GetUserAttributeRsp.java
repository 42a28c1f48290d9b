/*
 * Builds a two-level list from the reply. Each object in "groups" becomes a GroupOrderPojo, and
 * each object in its "attrs" becomes an AttrOrderPojo holding an id, name, value, edit flag and
 * the strings of its "range". Entries that are not JSON objects are skipped at both levels. On a
 * failed reply every field keeps its initial value: null name and url, and an empty list.
 */
package com.welmerex.mobileark.net.rsp.more;

import com.welmerex.mobileark.net.obj.AttrOrderPojo;
import com.welmerex.mobileark.net.obj.GroupOrderPojo;
import com.welmerex.mobileark.net.rsp.BaseJsonResponseMsg;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reply to GETUSERATTRIBUTE (message 1067): the user's name, photo url and profile attributes in
 * their groups.
 */
public class GetUserAttributeRsp extends BaseJsonResponseMsg {
	private String username;
	private String faviconurl;
	/**
	 * Filled only by init, in server order; getPojos returns this same list, not a copy.
	 */
	private ArrayList<GroupOrderPojo> pojos = new ArrayList<GroupOrderPojo>();

	public GetUserAttributeRsp() {
		setMsgno(1067);
	}

	@Override
	public void init(HttpResponse httpresponse) {
		super.init(httpresponse);
		if (!isOK()) {
			return;
		}
		username = jso.optString("username");
		faviconurl = jso.optString("faviconurl");
		JSONArray groups = jso.optJSONArray("groups");
		for (int i = 0; groups != null && i < groups.length(); i++) {
			JSONObject g = groups.optJSONObject(i);
			if (g == null) {
				continue;
			}
			GroupOrderPojo group = new GroupOrderPojo();
			group.setGroupName(g.optString("groupname"));
			JSONArray attrs = g.optJSONArray("attrs");
			for (int j = 0; attrs != null && j < attrs.length(); j++) {
				JSONObject a = attrs.optJSONObject(j);
				if (a == null) {
					continue;
				}
				AttrOrderPojo attr = new AttrOrderPojo();
				attr.setAttrId(a.optString("attrid"));
				attr.setAttrName(a.optString("attrname"));
				attr.setAttrValue(a.optString("attrvalue"));
				// Only the exact string "1" makes the attribute editable; "0", "true" or a missing
				// key all give false.
				attr.setEdit("1".equals(a.optString("isedit")));
				JSONArray range = a.optJSONArray("range");
				// Range values are appended to the list that getRange() returns, in server order;
				// a missing "range" adds nothing.
				for (int k = 0; range != null && k < range.length(); k++) {
					attr.getRange().add(range.optString(k));
				}
				group.getAttrModels().add(attr);
			}
			pojos.add(group);
		}
	}

	public String getUsername() {
		return username;
	}

	public String getFaviconurl() {
		return faviconurl;
	}

	public ArrayList<GroupOrderPojo> getPojos() {
		return pojos;
	}
}
