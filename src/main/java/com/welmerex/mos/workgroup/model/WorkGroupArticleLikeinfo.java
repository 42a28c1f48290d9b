package com.welmerex.mos.workgroup.model;

import android.util.JsonReader;

import com.welmerex.mos.connect.mapping.Reader;
import com.welmerex.mos.workgroup.MAWorkGroupManager;
import com.welmerex.pushsdk.utils.Log;
import com.welmerex.util.StringUtil;

import java.io.Serializable;

/**
 * One like entry on an article. It holds the id and name of the person who liked it.
 */
public class WorkGroupArticleLikeinfo implements Serializable {

	private String luid;//@类型  点过赞的人id
	private String luname;//@类型  点过赞的人名字
	
	/**
	 * 点过赞的人
	 * */
	public WorkGroupPersoninfo getLuid() {
		// Never returns null. An unknown id yields a placeholder with only userid set, and that
		// placeholder is not added to the map.
		WorkGroupPersoninfo item = null;
		item = MAWorkGroupManager.getInstance().getPersoninfoMap().get(luid);
		if(item==null){
			item= new WorkGroupPersoninfo();
			item.userid = luid;
		}
		return item;
		
	}
	public void setLuid(String luid) {
		this.luid = luid;
		Log.d("setLuid = "+luid);
	}
	
	public WorkGroupArticleLikeinfo() {
		
	}

	/**
	 * Each value is read as a string. Non-empty "luid" and "luname" values are stored in the
	 * matching fields; other fields are read and ignored.
	 */
	public WorkGroupArticleLikeinfo parseReader(JsonReader json) throws Exception {
		if (json == null) {
			return this;
		}
		json.beginObject();
		while (json.hasNext()) {
			String name = json.nextName();
			String value = json.nextString();
			if (!StringUtil.areNotEmpty(value)) {
				continue;
			}
			if ("luid".equals(name)) {
				luid = value;
			} else if ("luname".equals(name)) {
				luname = value;
			}
			
		}
		json.endObject();
		return this;
	}
	
	/**
	 * 解析获取点赞数据
	 * @param res
	 * @return
	 */
	public WorkGroupArticleLikeinfo parseReader(Reader res) {
		if (res!=null) {
			try {
				//解析 id
				if(res.hasReturnField("luid")){
					// Absent fields keep their previous values. Any exception is logged and
					// swallowed, so earlier fields stay parsed.
					luid = (String) res.getPrimitiveObject("luid");
				}
				//解析 name
				if(res.hasReturnField("luname")){
					luname = (String) res.getPrimitiveObject("luname");
				}
			} catch (Exception e) {
				Log.debugMessagePush(getClass().getSimpleName()+".parseReader(): "+e.getMessage());
			}
		}
		return this;
	}
	
}
