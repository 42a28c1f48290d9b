/*
 * Parses the contents array returned for one channel into ContentInfo objects, stamping each with
 * the channel code given to the constructor. The same ContentInfo objects end up in two places:
 * the flat contentList and the mContentInfos of a single CMSChannelInfo held in list. The
 * constructor creates both collections, so they are empty rather than null when parsing fails or
 * is skipped.
 */
package com.welmerex.mobileark.net.rsp;

import android.util.Log;

import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.net.obj.CMSChannelInfo;
import com.welmerex.mobileark.net.obj.ContentInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONObject;

public class GetContentByIdRsp extends BaseJsonResponseMsg{
	public ArrayList<CMSChannelInfo> list ;
	public ArrayList<ContentInfo> contentList;
	private String channelCode;
	
	
	public GetContentByIdRsp(String channelCode) {
		list = new ArrayList<CMSChannelInfo>();
		contentList = new ArrayList<ContentInfo>();
		this.channelCode = channelCode;
		// The message number is fixed in the constructor, before init runs.
		setMsgno(262177+1);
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
		Log.d("GetContentByIdRsp",strResult);
		if(isOK()){
			Date date = new Date();
			// The time is captured once per response, so every item on this page shares the same
			// local-time publish value.
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH时mm分ss秒SSS",Locale.getDefault());
			try{
				CMSChannelInfo info = new CMSChannelInfo();
				info.mContentInfos = new ArrayList<ContentInfo>();
				// getJSONArray throws when contents is missing, which leads to the catch and marks
				// the response as failed.
				JSONArray contents = jso.getJSONArray("contents");
				for(int m=0;m<contents.length();m++){
					JSONObject content = contents.getJSONObject(m);
					ContentInfo contentInfo = new ContentInfo();
					contentInfo.channelCode = channelCode;
					// The publish time is the formatted current time with the suffix _0, not a
					// value from the server.
					contentInfo.mPublishTime = dateFormat.format(date)+"_"+"0";
					contentInfo.mThumbImageId = content.optString("thumb_imageid");
					contentInfo.mTitle = content.optString("content_title");
					contentInfo.mAuthor = content.optString("content_author");
					contentInfo.mSummary = content.optString("summary");
					contentInfo.mId = content.optString("content_id");
					// The server's content_url is appended to GlobalSet.MOSSSL_URL by plain string
					// concatenation.
					contentInfo.mUrl=GlobalSet.MOSSSL_URL+content.optString("content_url");
					contentInfo.mCommCount = content.optString("commcount");
					contentInfo.mCommentFlg = content.optString("commentflg");
					contentInfo.type = "3";
					contentList.add(contentInfo);
					info.mContentInfos.add(contentInfo);
				}
				list.add(info);
			}
			catch(Exception e){
				e.printStackTrace();
				// Forcing resultcode to -1 makes isOK return false afterwards. Items parsed before
				// the error stay in contentList, but the wrapper is not added to list.
				resultcode = "-1";
			}
		}
		
	}
}
