/*
 * Flattens a nested response of channels, each holding publish groups that hold contents, into one
 * list of ContentInfo objects. Every item gets the response timestamp, its channel's code and the
 * publish time and stamp of its group, and is marked as type 5. Unless setHistory flagged the
 * response as history, the timestamp is also saved to ChannelDB, so that flag must be set before
 * init. hasNew reports whether any item was produced.
 */
package com.welmerex.mobileark.net.rsp;

import android.util.Log;

import com.welmerex.im.channel.db.ChannelDB;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.net.obj.ContentInfo;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetContentListRsp extends BaseJsonResponseMsg{
	private ArrayList<ContentInfo> list;
	public boolean hasNew = false;
	/**
	 * Must be set before init; it decides whether the response timestamp is persisted.
	 */
	private boolean isHistory;
	
	public ArrayList<ContentInfo> getList() {
		return list;
	}

	@Override
	public boolean isOK() {
		if("1".equals(resultcode)){
			return true;
		}
		return false;
	}

	@Override
	public void init(HttpResponse httpresponse) {
		super.init(httpresponse);
		Log.d("GetChannelListRsp",strResult);
		if(isOK()){
			list=new ArrayList<ContentInfo>();
			String timestamp = jso.optString("timestamp");
			if(!isHistory){
				// Only a non-history load writes the timestamp, so loading history leaves the
				// stored value unchanged.
				ChannelDB.getInstance().updateStampTime(timestamp);
			}
			JSONArray ChannelInfos = jso.optJSONArray("channels");
			for(int i=0;ChannelInfos!=null&&i<ChannelInfos.length();i++){
				// If getJSONObject throws, this empty placeholder stays in place; its lookups then
				// yield an empty code and no contents, so the channel adds nothing.
				JSONObject ChannelInfoJson = new JSONObject();
				try {
					ChannelInfoJson = ChannelInfos.getJSONObject(i);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if(ChannelInfoJson!=null){
					String channelCode = ChannelInfoJson.optString("channel_code");
					JSONArray ContentInfos = ChannelInfoJson.optJSONArray("contents_list");
					for(int j=0;ContentInfos!=null&&j<ContentInfos.length();j++){
						JSONObject ContentInfoJson = new JSONObject();
						try {
							ContentInfoJson = ContentInfos.getJSONObject(j);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if(ContentInfoJson!=null){
							// A group without a contents array throws here and keeps this empty
							// array, which the loop below treats as zero items.
							JSONArray contentList = new JSONArray();
							try {
								contentList = ContentInfoJson.getJSONArray("contents");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							if(contentList!=null){
								for(int k=0;contentList!=null&&k<contentList.length();k++){
									JSONObject content = new JSONObject();
									try {
										content = (JSONObject) contentList.get(k);
									} catch (JSONException e) {
										e.printStackTrace();
									}
									if(content!=null){
										ContentInfo contentInfo = new ContentInfo();
										contentInfo.mT = timestamp;
										contentInfo.channelCode = channelCode;
										// The group's publish_time and publish_stamp are joined
										// with one space, so values a and b give "a b"; a missing
										// key adds an empty string.
										contentInfo.mPublishTime = ContentInfoJson.optString("publish_time")+" "+ContentInfoJson.optString("publish_stamp");
										contentInfo.mThumbImageId = content.optString("thumb_imageid");
										contentInfo.mTitle = content.optString("content_title");
										contentInfo.mAuthor = content.optString("content_author");
										contentInfo.mSummary = content.optString("summary");
										contentInfo.mId = content.optString("content_id");
										contentInfo.mUrl=GlobalSet.MOSSSL_URL+content.optString("content_url");
										contentInfo.mCommCount = content.optString("commcount");
										contentInfo.mCommentFlg = content.optString("commentflg");
										contentInfo.type = "5";
										list.add(contentInfo);
									}
								}
							}
						}
					}
				}
			}
			// hasNew is true only when at least one content item was collected across all
			// channels.
			if(list!=null && list.size()>0){
				hasNew = true;
			}
			
		}
	}

	public boolean isHistory() {
		return isHistory;
	}

	public void setHistory(boolean isHistory) {
		this.isHistory = isHistory;
	}

}
