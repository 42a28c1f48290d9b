/*
 * Parses the to-do list reply. On success, each object in eventlist becomes a RemindEventInfo
 * marked unread. If at least one was read, the whole batch is saved through RemindDb and hasNew is
 * set. Callers read hasNew and getList after init has run.
 */
package com.welmerex.mobileark.net.rsp.more;

import com.welmerex.im.remind.db.RemindDb;
import com.welmerex.mobileark.net.obj.RemindEventInfo;
import com.welmerex.mobileark.net.rsp.BaseJsonResponseMsg;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reply to GETEVENTLIST (message 262164): the new to-dos, which are stored in RemindDb as unread.
 * hasNew tells whether any arrived.
 */
public class GetEventListRsp extends BaseJsonResponseMsg {
	/**
	 * Stays false on a failed result, an absent array, or an array with no objects.
	 */
	public boolean hasNew = false;
	private ArrayList<RemindEventInfo> list = new ArrayList<RemindEventInfo>();

	public GetEventListRsp() {
		setMsgno(262164);
	}

	@Override
	public void init(HttpResponse httpresponse) {
		super.init(httpresponse);
		if (isOK()) {
			JSONArray events = jso.optJSONArray("eventlist");
			for (int i = 0; events != null && i < events.length(); i++) {
				JSONObject json = events.optJSONObject(i);
				// Entries that are not JSON objects are skipped, so list may hold fewer items than
				// the array.
				if (json != null) {
					RemindEventInfo info = new RemindEventInfo();
					info.eventid = json.optString("eventid");
					info.appid = json.optString("appid");
					info.apptype = json.optString("apptype");
					info.appversion = json.optString("appversion");
					info.appname = json.optString("appname");
					info.title = json.optString("title");
					info.timestamp = json.optString("timestamp");
					// Set to unread ("0") regardless of anything in the reply.
					info.eventtype = "0";
					list.add(info);
				}
			}
			// The database is written only when something was parsed, and hasNew is set after the
			// save.
			if (list.size() > 0) {
				RemindDb.getInstance().saveRemindList(list);
				hasNew = true;
			}
		}
	}

	/**
	 * Returns the live list, which init filled. It is empty before init or on failure.
	 */
	public ArrayList<RemindEventInfo> getList() {
		return list;
	}
}
