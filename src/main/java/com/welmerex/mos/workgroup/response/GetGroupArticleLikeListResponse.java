/*
 * Parses the server's article like list into like entries, a total and a timestamp. The data comes
 * from a cached JSON file when the Reader holds a path to one under "mapps.wg.article.likelist",
 * and otherwise from the Reader's own fields. parseReader is the only entry point and fills the
 * fields that the getters return, so it must run first; until then message and solution are null
 * and total and ts are zero. User records found in either source are not kept here. They go into
 * the person map held by the MAWorkGroupManager singleton, so parsing also changes state shared
 * with other code.
 */
package com.welmerex.mos.workgroup.response;

import android.annotation.SuppressLint;
import android.util.JsonReader;

import com.welmerex.mos.connect.FhContactResponse;
import com.welmerex.mos.connect.mapping.Reader;
import com.welmerex.mos.workgroup.MAWorkGroupManager;
import com.welmerex.mos.workgroup.model.WorkGroupArticleLikeinfo;
import com.welmerex.mos.workgroup.model.WorkGroupPersoninfo;
import com.welmerex.pushsdk.utils.Log;
import com.welmerex.util.StringUtil;

import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

public class GetGroupArticleLikeListResponse extends FhContactResponse {
	
	private String message;
	
	private int total = 0;
	
	private long ts = 0;
	
	/**
	 * Never reassigned, so the getter always returns this same list. It starts empty and each
	 * parse only appends to it, so calling parseReader twice on one instance keeps the earlier
	 * entries.
	 */
	private List<WorkGroupArticleLikeinfo> workGroupArticleReplayinfo = new ArrayList<WorkGroupArticleLikeinfo>();
	
	private String solution;
	
	public GetGroupArticleLikeListResponse() {
	}
	
	@SuppressLint("NewApi")
    public GetGroupArticleLikeListResponse parseReader(Reader reader) {
		if (null != reader) {
			try {
			    // Path of a cached JSON file holding the response, if any
			    String response = (String)reader.getPrimitiveObject("mapps.wg.article.likelist");
			    // A missing key is replaced with an empty path because new File(null) throws
			    // NullPointerException; the existence check below then picks the branch.
			    if(response == null) {
			        response = "";
			    }
                File junk = new File(response);
                // The file is used only if it exists and is non-empty; a zero-length file falls
                // through to reading the Reader's fields.
                if (junk.exists() && junk.length() > 0) {
			        JsonReader jsonReader = new JsonReader(new FileReader(junk));
			        try {
			        jsonReader.beginObject();
			        while (jsonReader.hasNext()) {
                        String name = jsonReader.nextName();
                        // Keys match case-insensitively, and message and error_message both land
                        // in message, so whichever comes later in the file wins.
                        if ("message".equalsIgnoreCase(name)
                                || "error_message".equalsIgnoreCase(name)) {
                            message = jsonReader.nextString();
                        } else if ("code".equalsIgnoreCase(name)) {
                            code = jsonReader.nextString();
                        } else if ("total".equalsIgnoreCase(name)) {
                            // Android's JsonReader.nextString also returns numbers in string form,
                            // so total and ts are read whether the JSON holds them quoted or bare.
                            total = ObjtoInt(jsonReader.nextString());
                        } else if ("ts".equalsIgnoreCase(name)) {
                            ts = ObjtoLong(jsonReader.nextString());
                        } else if ("ll".equalsIgnoreCase(name)) {
                            jsonReader.beginArray();
                            while (jsonReader.hasNext()) {
                                String string = jsonReader.nextString();
                                // Entries that fail StringUtil.areNotEmpty are dropped, so the
                                // list can be shorter than the ll array.
                                if(StringUtil.areNotEmpty(string)){
                                    WorkGroupArticleLikeinfo workGroupArticleLikeinfo = new WorkGroupArticleLikeinfo();
                                    workGroupArticleLikeinfo.setLuid(string);
                                    workGroupArticleReplayinfo
                                            .add(workGroupArticleLikeinfo);
                                }
                            }
                            jsonReader.endArray();
                        } else if("userInfo".equalsIgnoreCase(name)){
                            jsonReader.beginArray();
                            while (jsonReader.hasNext()) {
                                WorkGroupPersoninfo personinfo = new WorkGroupPersoninfo();
                                personinfo.parseReader(jsonReader);
                                if(StringUtil.areNotEmpty(personinfo.userid)){
                                    // Person records are cached by userid in the manager's shared
                                    // map; records without a userid are not stored.
                                    MAWorkGroupManager.getInstance().getPersoninfoMap().put(personinfo.userid, personinfo);
                                }
                            }
                            jsonReader.endArray();
                        }
                        else {
                                // Skipping keeps the reader on the next name; without it the
                                // following nextName would meet the unread value and throw.
                                jsonReader.skipValue();
                                Log.debugMessagePush(getClass()
                                .getSimpleName()
                        + ".parseReader():  json skipValue == "+name);
                        }
                    }
                    jsonReader.endObject();
			        } finally {
			        // Closing the JsonReader also closes the FileReader it wraps, and the finally
			        // block does this even when parsing throws.
			        jsonReader.close();
			        }
			    }
                else{
			    code = (String)reader.getPrimitiveObject("code");
			    
				// Only the code "100000" leads to the payload. Any other value takes the error
				// branch and leaves the list and counters untouched; this includes a missing code,
				// since equalsIgnoreCase(null) returns false.
				if(!"100000".equalsIgnoreCase(code)){
					solution = (String)reader.getPrimitiveObject("solution");
					message = (String)reader.getPrimitiveObject("message");
					if(message == null){
						// Here error_message is only a fallback when message is absent, unlike the
						// file branch, where the later key wins.
						message = (String)reader.getPrimitiveObject("error_message");
					}
				}
				else{
					total = ObjtoInt(reader.getPrimitiveObject("total"));
					ts = (Long)reader.getPrimitiveObject("ts");
					List<String> rilist = (List<String>)reader.getListObjects("ll","groupinfo",String.class);
					// Unlike the file branch, these ids are added without an emptiness check.
					if(rilist != null && rilist.size() > 0){
						for(String ri : rilist){
	                    	WorkGroupArticleLikeinfo workGroupArticleLikeinfo = new WorkGroupArticleLikeinfo();
	                    	workGroupArticleLikeinfo.setLuid(ri);
	                    	workGroupArticleReplayinfo.add(workGroupArticleLikeinfo);
	                    }
					}
					if(reader.hasReturnField("userInfo")){
                        List<WorkGroupPersoninfo> plist = (List<WorkGroupPersoninfo>)reader.getListObjects("userInfo","userInfo",WorkGroupPersoninfo.class);
                        if(plist != null){
                            for(WorkGroupPersoninfo p : plist){
                                if(StringUtil.areNotEmpty(p.userid)){
                                    MAWorkGroupManager.getInstance().getPersoninfoMap().put(p.userid, p);
                                }
                            }
                        }
                    }
				}
                }
			} catch (Exception e) {
				// Any failure, a malformed file included, is logged and swallowed; the method
				// still returns this with whatever was filled before the error.
				e.printStackTrace();
				Log.debugMessagePush(getClass().getSimpleName() + ".parseReader(): " + e.getMessage());
			}
		}
		return this;
	}
	
	public String getMessage() {
		return message;
	}
	
	public int getTotal() {
        return total;
    }
	
	/**
	 * The long field is boxed, so this never returns null.
	 */
	public Long getTime() {
        return ts;
    }
	
	public List<WorkGroupArticleLikeinfo> getWorkGroupArticleLikeinfo() {
        return workGroupArticleReplayinfo;
    }
	
	public String getSolution() {
		return solution;
	}
}
