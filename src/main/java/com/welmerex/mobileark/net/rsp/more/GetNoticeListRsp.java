/*
 * Turns each object in the "noticelist" array into a NotifyEventInfo, skips entries that are not
 * JSON objects, and joins each notice's attachment strings with commas. Every parsed notice is
 * marked unread, and the whole page is saved to NotifyDb in one call before hasmore is read.
 */
package com.welmerex.mobileark.net.rsp.more;

import com.welmerex.im.notify.db.NotifyDb;
import com.welmerex.mobileark.net.obj.NotifyEventInfo;
import com.welmerex.mobileark.net.rsp.BaseJsonResponseMsg;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reply to GETNOTICELIST (message 262165): one page of the notices newer than the time stamp
 * sent, stored in NotifyDb as unread. hasMore asks for the next page; hasNew tells whether any
 * arrived.
 */
public class GetNoticeListRsp extends BaseJsonResponseMsg {
	/**
	 * False on a failed reply and on an empty page; true only after a non-empty page was handed to
	 * saveNotifyList.
	 */
	public boolean hasNew = false;
	private boolean hasmore = false;
	private ArrayList<NotifyEventInfo> list = new ArrayList<NotifyEventInfo>();

	public GetNoticeListRsp() {
		setMsgno(262165);
	}

	@Override
	public void init(HttpResponse httpresponse) {
		super.init(httpresponse);
		if (isOK()) {
			JSONArray notices = jso.optJSONArray("noticelist");
			for (int i = 0; notices != null && i < notices.length(); i++) {
				JSONObject json = notices.optJSONObject(i);
				if (json != null) {
					NotifyEventInfo info = new NotifyEventInfo();
					info.noticeuuid = json.optString("noticeuuid");
					info.title = json.optString("title");
					info.content = json.optString("content");
					info.source = json.optString("source");
					info.noticeTime = json.optString("noticetime");
					info.hasAttach = json.optString("hasattach", "0");
					info.isUnRead = "1";
					JSONArray attach = json.optJSONArray("attachments");
					for (int j = 0; attach != null && j < attach.length(); j++) {
						// Each entry is appended to what attachments already holds, with a comma
						// before every entry but the first, so ["a","b"] adds "a,b".
						info.attachments += (j == 0 ? "" : ",") + attach.optString(j);
					}
					list.add(info);
				}
			}
			// An empty page saves nothing and leaves hasNew false, yet hasmore is still read
			// below.
			if (list.size() > 0) {
				NotifyDb.getInstance().saveNotifyList(list);
				hasNew = true;
			}
			hasmore = jso.optBoolean("hasmore", false);
		}
	}

	public boolean hasMore() {
		return hasmore;
	}

	public ArrayList<NotifyEventInfo> getList() {
		return list;
	}
}
