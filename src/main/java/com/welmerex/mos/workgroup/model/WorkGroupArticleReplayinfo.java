/*
 * Holds one article reply, filled from either an Android JsonReader or a Reader mapping, with the
 * replier and the replied-to user kept as ids. getRuid and getOuid turn those ids into
 * WorkGroupPersoninfo by looking them up in the manager's person map. On a miss they fall back to
 * a new object that carries only the id, so they never return null.
 */
package com.welmerex.mos.workgroup.model;

import android.text.SpannableString;
import android.util.JsonReader;

import com.welmerex.mos.connect.mapping.Reader;
import com.welmerex.mos.workgroup.MAWorkGroupManager;
import com.welmerex.pushsdk.utils.Log;

import java.io.Serializable;

public class WorkGroupArticleReplayinfo implements Serializable {

	public String id;//回复id
	private String ruid; //回复人id
	private String runame; //回复人名字
	private String ouid; //回复的人id
	private String ouname; //回复的人名字
	public String rpcontent; //回复内容
	public SpannableString emojiContent; //emoji表情对应的图片资源   
	
	/**
	 * 回复人
	 * */
	public WorkGroupPersoninfo getRuid() {
		WorkGroupPersoninfo item = null;
		// On a miss the returned stub has only userid set, and it is not added to the map.
		item = MAWorkGroupManager.getInstance().getPersoninfoMap().get(ruid);
		if(item==null){
			item= new WorkGroupPersoninfo();
			item.userid = ruid;
		}
		return item;
	}

	public void setRuid(String ruid) {
		this.ruid = ruid;
	}
	
	public void setOuid(String ouid) {
		this.ouid = ouid;
	}
	
	/**
	 *  回复的人
	 * */
	public WorkGroupPersoninfo getOuid() {
		WorkGroupPersoninfo item = null;
		item = MAWorkGroupManager.getInstance().getPersoninfoMap().get(ouid);
		if(item==null){
			item= new WorkGroupPersoninfo();
			item.userid = ouid;
		}
		return item;
	}
	
	public WorkGroupArticleReplayinfo() {
		
	}

	public WorkGroupArticleReplayinfo parseReader(JsonReader json) throws Exception {
		if (json == null) {
			return this;
		}
		json.beginObject();
		while (json.hasNext()) {
			String key = json.nextName();
			// Keys match case-insensitively, c maps to rpcontent, and unknown keys are skipped so
			// the reader stays aligned on the next name.
			if (key.equalsIgnoreCase("id")) {
				id = json.nextString();
			} else if (key.equalsIgnoreCase("ruid")) {
				ruid = json.nextString();
			} else if (key.equalsIgnoreCase("runame")) {
				runame = json.nextString();
			} else if (key.equalsIgnoreCase("ouid")) {
				ouid = json.nextString();
			} else if (key.equalsIgnoreCase("ouname")) {
				ouname = json.nextString();
			} else if(key.equalsIgnoreCase("c")){
				rpcontent = json.nextString();
			} else {
				json.skipValue();
			}
		}
		json.endObject();
		return this;
	}
	
	/**
	 * 解析获取回复数据
	 * @param res
	 * @return
	 */
	public WorkGroupArticleReplayinfo parseReader(Reader res) {
		if (res!=null) {
			// An exception from any read is logged and swallowed; fields after the failing one
			// keep their previous values, and the object is still returned.
			try {
				//解析 id
				id = (String) res.getPrimitiveObject("id");
				//解析 ruid
				if(res.hasReturnField("ruid")){
					ruid = (String) res.getPrimitiveObject("ruid");
				}
				//解析 runame
				if(res.hasReturnField("runame")){
					runame = (String) res.getPrimitiveObject("runame");
				}
				//解析 ouid
				if(res.hasReturnField("ouid")){
					ouid = (String) res.getPrimitiveObject("ouid");
				}
				//解析 ouname
				if(res.hasReturnField("ouname")){
					ouname = (String) res.getPrimitiveObject("ouname");
				}
				//解析 c
				if(res.hasReturnField("c")){
					rpcontent = (String) res.getPrimitiveObject("c");
				}
			} catch (Exception e) {
				Log.debugMessagePush(getClass().getSimpleName()+".parseReader(): "+e.getMessage());
			}
		}
		return this;
	}
	
}
