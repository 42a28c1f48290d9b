/*
 * Parses a page of push messages into PushMessageInfo objects and records whether the server
 * reports more. The constructor fixes the message number, init fills list and hasmore, and getList
 * and isHasmore expose them afterwards.
 */
package com.welmerex.mobileark.net.rsp;

import com.welmerex.mobileark.net.obj.PushMessageInfo;
import com.welmerex.util.L;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 获取推送消息列表返回结果
 */

public class GetMessageListRsp extends BaseJsonResponseMsg {

	
	private ArrayList<PushMessageInfo> list;
	private boolean hasmore=false;
	public ArrayList<PushMessageInfo> getList() {
		return list;
	}

	public boolean isHasmore() {
		return hasmore;
	}

	@Override
	public boolean isOK() {
		// Success for this request is the string "0"; any other code leaves list null and hasmore
		// false.
		if ("0".equals(resultcode)) {
			return true;
		}
		return false;
	}
	
	public GetMessageListRsp(){
		setMsgno(1031);
	}

	@Override
	public void init(HttpResponse httpresponse) {
		super.init(httpresponse);
		L.d("GetMessageListRsp",strResult);
		if(isOK()){
			try {
				// A JSONException from a non-object element stops the loop, leaving the messages
				// parsed so far in list.
				list = new ArrayList<PushMessageInfo>();
				JSONArray pushmessageInfos = jso.optJSONArray("messagelist");
				for(int i=0;pushmessageInfos!=null&&i<pushmessageInfos.length();i++){
					JSONObject pushInfoJson = pushmessageInfos.getJSONObject(i);
					if(pushInfoJson!=null){
						PushMessageInfo pushmessge = new PushMessageInfo();
						String title = pushInfoJson.optString("title");
						pushmessge.setTitle(title);
						String messagetime = pushInfoJson.optString("messagetime");
						pushmessge.setMessagetime(messagetime);
						String downloadurl = pushInfoJson.optString("downloadurl");
						pushmessge.setDownloadurl(downloadurl);
						String content = pushInfoJson.optString("content");
						pushmessge.setContent(content);
						String source = pushInfoJson.optString("source");
						pushmessge.setSource(source);
						list.add(pushmessge);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Read outside the try, so hasmore is set even when the message loop failed; a missing
			// value gives false.
			hasmore = jso.optBoolean("hasmore", false);
		}
	}

}
