/*
 * Parses a page of further replies to an article, collecting reply entries, a total and a
 * timestamp. The data comes either from a cached JSON file whose path the Reader holds under
 * "mapps.wg.article.morereply" or from the Reader's fields. parseReader must run before the
 * getters. It also puts any user records it meets into the person map of the MAWorkGroupManager
 * singleton, which is state shared beyond this response.
 */
package com.welmerex.mos.workgroup.response;

import android.annotation.SuppressLint;
import android.util.JsonReader;

import com.welmerex.mos.connect.FhContactResponse;
import com.welmerex.mos.connect.mapping.Reader;
import com.welmerex.mos.workgroup.MAWorkGroupManager;
import com.welmerex.mos.workgroup.model.WorkGroupArticleReplayinfo;
import com.welmerex.mos.workgroup.model.WorkGroupPersoninfo;
import com.welmerex.pushsdk.utils.Log;
import com.welmerex.util.StringUtil;

import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

public class GetGroupArticleMoreReplyResponse extends FhContactResponse {
	
	private String message;
	
	private int total = 0;
	
	private long ts = 0;
	
	/**
	 * Null until replies are read. Each rl key in the file replaces it with a fresh list, and the
	 * Reader branch assigns whatever getListObjects returns, so callers should be ready for null.
	 */
	private List<WorkGroupArticleReplayinfo> workGroupArticleReplayinfo;
	
	private String solution;
	
	public GetGroupArticleMoreReplyResponse() {
	}
	
	@SuppressLint("NewApi")
    public GetGroupArticleMoreReplyResponse parseReader(Reader reader) {
		if (null != reader) {
			try {
			    // Path of a cached JSON file holding the response, if any
			    String response = (String)reader.getPrimitiveObject("mapps.wg.article.morereply");
			    // A missing key becomes an empty path because new File(null) throws
			    // NullPointerException.
			    if(response == null) {
			        response = "";
			    }
                File junk = new File(response);
                // Only an existing, non-empty file is parsed; otherwise the Reader's fields are
                // used.
                if (junk.exists() && junk.length() > 0) {
			        JsonReader jsonReader = new JsonReader(new FileReader(junk));
			        try {
			        jsonReader.beginObject();
			        while (jsonReader.hasNext()) {
			            String name = jsonReader.nextName();
			            // Keys match case-insensitively; message and error_message share one
			            // field, and the later key in the file wins.
			            if ("message".equalsIgnoreCase(name) || "error_message".equalsIgnoreCase(name)) {
			                message = jsonReader.nextString();
			            } else if ("code".equalsIgnoreCase(name)) {
                            code = jsonReader.nextString();
                        } else if ("rl".equalsIgnoreCase(name)) {
                            workGroupArticleReplayinfo= new ArrayList<WorkGroupArticleReplayinfo>();
                            jsonReader.beginArray();
                            while (jsonReader.hasNext()) {
                                // This local shadows the list field, which is why the add below
                                // reaches the list through GetGroupArticleMoreReplyResponse.this.
                                // Each element is handed to
                                // WorkGroupArticleReplayinfo.parseReader, which must consume
                                // exactly one array element so the loop stays in step.
                                WorkGroupArticleReplayinfo workGroupArticleReplayinfo = new WorkGroupArticleReplayinfo();
                            workGroupArticleReplayinfo.parseReader(jsonReader);
                            GetGroupArticleMoreReplyResponse.this.workGroupArticleReplayinfo
                                    .add(workGroupArticleReplayinfo);
                        }
                            jsonReader.endArray();
                        } else if ("total".equalsIgnoreCase(name)) {
                            // JsonReader.nextString returns numbers in string form too, so quoted
                            // or bare values both reach ObjtoInt and ObjtoLong.
                            total = ObjtoInt(jsonReader.nextString());
                        } else if ("ts".equalsIgnoreCase(name)) {
                            ts = ObjtoLong(jsonReader.nextString());
                        } else if("userInfo".equalsIgnoreCase(name)){
                            jsonReader.beginArray();
                            while (jsonReader.hasNext()) {
                                WorkGroupPersoninfo personinfo = new WorkGroupPersoninfo();
                                personinfo.parseReader(jsonReader);
                                if(StringUtil.areNotEmpty(personinfo.userid)){
                                    // Records are cached by userid in the manager's shared map;
                                    // those without a userid are not stored.
                                    MAWorkGroupManager.getInstance().getPersoninfoMap().put(personinfo.userid, personinfo);
                                }
                            }
                            jsonReader.endArray();
                        }
                        else {
                                // Skipping the unknown value keeps the reader positioned for the
                                // next nextName, which would otherwise throw.
                                jsonReader.skipValue();
                                Log.debugMessagePush(getClass()
                                .getSimpleName()
                        + ".parseReader():  json skipValue == "+name);
                        }
			        }
			        jsonReader.endObject();
			        } finally {
			            jsonReader.close();
			        }
			    }
			    else{
    			    code = (String)reader.getPrimitiveObject("code");
    			    
    				// Only "100000" reaches the payload. Any other code, a null one included,
    				// fills solution and message and leaves the list null.
    				if(!"100000".equalsIgnoreCase(code)){
    					solution = (String)reader.getPrimitiveObject("solution");
    					message = (String)reader.getPrimitiveObject("message");
    					if(message == null){
    						message = (String)reader.getPrimitiveObject("error_message");
    					}
    				}
    				else{
    					total = ObjtoInt(reader.getPrimitiveObject("total"));
    					ts = ObjtoLong(reader.getPrimitiveObject("ts"));
    					// The list is taken as getListObjects returns it, so the getter passes on
    					// whatever this yields.
    					workGroupArticleReplayinfo = (List<WorkGroupArticleReplayinfo>)reader.getListObjects("rl","groupinfo",WorkGroupArticleReplayinfo.class);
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
				// Failures are logged and swallowed; the response is returned with whatever was
				// filled so far.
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
	
	public Long getTime() {
        return ts;
    }
	
	public List<WorkGroupArticleReplayinfo> getWorkGroupArticleReplayinfo() {
        return workGroupArticleReplayinfo;
    }
	
	public String getSolution() {
		return solution;
	}
}
