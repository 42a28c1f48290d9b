/*
 * Turns the channels array of a CMS response into CMSChannelInfo objects, each carrying its own
 * private menu entries as ChannelMenuInfo objects. init runs the base parsing, then walks the
 * channels array. For each channel it copies the name, code, type, logo id and attention flag,
 * defaults description and summary to an empty string, and attaches menus tagged with the channel
 * code. hasNew tells the caller whether any channel was parsed. getList exposes the result, which
 * stays null when the result code is not "1".
 */
package com.welmerex.mobileark.net.rsp;

import android.util.Log;

import com.welmerex.mobileark.net.obj.CMSChannelInfo;
import com.welmerex.mobileark.net.obj.ChannelMenuInfo;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetChannelListRsp extends BaseJsonResponseMsg{
	private ArrayList<CMSChannelInfo> list;
	public boolean hasNew = false;
	
	public ArrayList<CMSChannelInfo> getList() {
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
			try{
				// Created inside the try before parsing starts; if a JSONException aborts the
				// loop, getList returns the channels parsed up to that point and hasNew is left
				// false.
				list=new ArrayList<CMSChannelInfo>();
				JSONArray CMSChannelInfos = jso.optJSONArray("channels");
				for(int i=0;CMSChannelInfos!=null&&i<CMSChannelInfos.length();i++){
					JSONObject CMSChannelInfoJson =CMSChannelInfos.getJSONObject(i);
					if(CMSChannelInfoJson!=null){
						CMSChannelInfo  channelinfo = new CMSChannelInfo();
						channelinfo.channelName = CMSChannelInfoJson.optString("channel_name");
						channelinfo.channelCode = CMSChannelInfoJson.optString("channel_code");
						channelinfo.channelType = CMSChannelInfoJson.optString("channel_type");
						// The logo_id value is stored as logoUrl unchanged; no base URL is added
						// here.
						channelinfo.logoUrl = CMSChannelInfoJson.optString("logo_id");
						channelinfo.isAttention = CMSChannelInfoJson.optString("isattention");
						// An absent description becomes an empty string; summary below follows the
						// same rule.
						if(CMSChannelInfoJson.has("description")){
						    channelinfo.description = CMSChannelInfoJson.optString("description");
						}else{
						    channelinfo.description = "";
						}
                        if(CMSChannelInfoJson.has("summary")){
                            channelinfo.summary = CMSChannelInfoJson.optString("summary");
                        }else{
                            channelinfo.summary = "";
                        }
						/**
						 * 此处为栏目的私有菜单解析
						 */
						if(CMSChannelInfoJson.has("menus")){
						    JSONArray jmenus = CMSChannelInfoJson.optJSONArray("menus");
						    if(jmenus!=null){
						        ArrayList<ChannelMenuInfo> mChannelMenuInfos = new ArrayList<ChannelMenuInfo>();
						        for(int jm=0;jm<jmenus.length();jm++){
						        	ChannelMenuInfo channelMenuInfo = new ChannelMenuInfo();
						        	// Each menu is stamped with the code of the channel that owns
						        	// it.
						        	channelMenuInfo.channelid = channelinfo.channelCode;
						        	// The element is fetched again for every field; a non-object
						        	// element throws and aborts the rest of the channel list.
						        	channelMenuInfo.menuid = jmenus.getJSONObject(jm).optString("menuid");
						        	channelMenuInfo.parentid = jmenus.getJSONObject(jm).optString("parentid");
						        	channelMenuInfo.contentype = jmenus.getJSONObject(jm).optString("contentype");
						        	channelMenuInfo.menuinfo = jmenus.getJSONObject(jm).optString("menuinfo");
						        	channelMenuInfo.sequ = jmenus.getJSONObject(jm).optString("sequ");
						        	channelMenuInfo.menuname = jmenus.getJSONObject(jm).optString("menuname");
						        	channelMenuInfo.originalurl = jmenus.getJSONObject(jm).optString("originalurl");
						        	mChannelMenuInfos.add(channelMenuInfo);
						        }
						        // Channels without a menus array, or whose menus value is not an
						        // array, keep mChannelMenuInfos at its default.
						        channelinfo.mChannelMenuInfos = mChannelMenuInfos;
						    }
						}
						list.add(channelinfo);
					}
				}
				// hasNew becomes true only when at least one channel was added.
				if(list!=null && list.size()>0){
					hasNew = true;
				}
				
			}
			catch(JSONException e){
				e.printStackTrace();
			}
		}
		
	}
}
