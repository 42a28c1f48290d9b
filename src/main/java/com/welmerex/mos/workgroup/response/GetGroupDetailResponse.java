/*
 * Parses a work group's detail response into a WorkGroupinfo, an optional WorkGroupArticlesinfo
 * holding the group's articles, and a deleteArticles string. These come either from a cached JSON
 * file whose path the Reader holds under "mapps.wg.group.detail" or from the Reader's fields. The
 * file branch walks the top-level object key by key, while the Reader branch checks the code and
 * then fetches each field by name. Both branches also put user records into the person map held by
 * the MAWorkGroupManager singleton. parseReader must run before the getters, which only return
 * what it filled.
 */
package com.welmerex.mos.workgroup.response;

import android.annotation.SuppressLint;
import android.util.JsonReader;

import com.welmerex.mos.connect.FhContactResponse;
import com.welmerex.mos.connect.mapping.Reader;
import com.welmerex.mos.workgroup.MAWorkGroupManager;
import com.welmerex.mos.workgroup.model.WorkGroupArticlesinfo;
import com.welmerex.mos.workgroup.model.WorkGroupPersoninfo;
import com.welmerex.mos.workgroup.model.WorkGroupinfo;
import com.welmerex.pushsdk.utils.Log;
import com.welmerex.util.StringUtil;

import java.io.File;
import java.io.FileReader;
import java.util.List;

public class GetGroupDetailResponse extends FhContactResponse {
	
	private String message;
	
	private WorkGroupinfo mWorkGroupinfo;
	
	private WorkGroupArticlesinfo workGroupArticlesinfo;
	
	/**
	 * Public, and set only when the payload carries deleteArticles; otherwise it stays null.
	 */
	public String deleteArticles;
	
	private String solution;
	
	public GetGroupDetailResponse() {
	}
	
	@SuppressLint("NewApi")
    public GetGroupDetailResponse parseReader(Reader reader) {
		if (null != reader) {
			try {
			    // Created before branching, so after any call with a non-null reader
			    // getWorkGroupData returns an object, even on the error path or after an
			    // exception. With a null reader it stays null.
			    mWorkGroupinfo = new WorkGroupinfo();
			    // Path of a cached JSON file holding the response, if any
			    String response = (String)reader.getPrimitiveObject("mapps.wg.group.detail");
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
	                    // field, and the later key wins.
	                    if("message".equalsIgnoreCase(name) || "error_message".equalsIgnoreCase(name)){
	                        message = jsonReader.nextString();
	                    }
                        else if("code".equalsIgnoreCase(name)){
                            code = jsonReader.nextString();
                        }
	                    else
	                    if(name.equalsIgnoreCase("id")){
	                        mWorkGroupinfo.id = jsonReader.nextString();
	                    }
	                    else
	                    if(name.equalsIgnoreCase("type")){
	                        mWorkGroupinfo.type = jsonReader.nextString();
	                    }
	                    else
	                    if(name.equalsIgnoreCase("name")){
	                        mWorkGroupinfo.name = jsonReader.nextString();
	                    }
	                    else
	                    if(name.equalsIgnoreCase("remarks")){
	                        mWorkGroupinfo.remarks = jsonReader.nextString();
	                    }
	                    else
	                    if(name.equalsIgnoreCase("cover")){
	                        mWorkGroupinfo.cover = jsonReader.nextString();
	                    }
	                    else
                        if(name.equalsIgnoreCase("creator")){
                            // creator and administrator go through setters, while the other group
                            // fields are assigned directly.
                            mWorkGroupinfo.setCreator(jsonReader.nextString());
                        }
                        else
                        if(name.equalsIgnoreCase("administrator")){
                            mWorkGroupinfo.setAdministrator(jsonReader.nextString());
                        }
                        else
                        if(name.equalsIgnoreCase("followed")){
                            mWorkGroupinfo.followed  = jsonReader.nextString();
                        }
                        else
                        if(name.equalsIgnoreCase("follows")){
                            mWorkGroupinfo.follows  = jsonReader.nextString();
                        }
	                    else
	                    if ("solution".equalsIgnoreCase(name)) {
                            // In the file branch solution is read whatever the code, whereas the
                            // Reader branch reads it only on error.
                            solution = jsonReader.nextString();
                        }
                        else if ("deleteArticles".equalsIgnoreCase(name)) {
                            deleteArticles = jsonReader.nextString();
                        }
                        else if ("articles".equalsIgnoreCase(name)) {
                            // The nested articles value is handed to
                            // WorkGroupArticlesinfo.parseReader, which must consume exactly that
                            // value so the loop resumes at the next key.
                            workGroupArticlesinfo = new WorkGroupArticlesinfo();
                            workGroupArticlesinfo.parseReader(jsonReader);
                        }  
	                    else if("userInfo".equalsIgnoreCase(name)){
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
                            // Skipping unknown values keeps the reader on the next name; otherwise
                            // the next nextName would throw.
                            jsonReader.skipValue();
                            Log.debugMessagePush(getClass().getSimpleName()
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
			    
				// Any code other than "100000", a null one included, takes the error branch; the
				// group object exists but its fields stay null.
				if(!"100000".equalsIgnoreCase(code)){
					solution = (String)reader.getPrimitiveObject("solution");
					message = (String)reader.getPrimitiveObject("message");
					if(message == null){
						message = (String)reader.getPrimitiveObject("error_message");
					}
				}
				else{
					// deleteArticles, followed and follows are read only when present, so they
					// stay null if absent. id, type, name, remarks, cover, creator and
					// administrator are assigned unconditionally.
					if(reader.hasReturnField("deleteArticles")){
						deleteArticles = (String)reader.getPrimitiveObject("deleteArticles");
					}
					mWorkGroupinfo.id = (String)reader.getPrimitiveObject("id");
					mWorkGroupinfo.type = (String)reader.getPrimitiveObject("type");
					mWorkGroupinfo.name = (String)reader.getPrimitiveObject("name");
					mWorkGroupinfo.remarks = (String)reader.getPrimitiveObject("remarks");
					mWorkGroupinfo.cover = (String)reader.getPrimitiveObject("cover");
					mWorkGroupinfo.setCreator((String)reader.getPrimitiveObject("creator"));
					mWorkGroupinfo.setAdministrator((String)reader.getPrimitiveObject("administrator"));
					if(reader.hasReturnField("followed")){
                        mWorkGroupinfo.followed = (String)reader.getPrimitiveObject("followed");
                    }
                    if(reader.hasReturnField("follows")){
                        mWorkGroupinfo.follows = (String)reader.getPrimitiveObject("follows");
                    }
					// In this branch the articles come from getObject rather than from calling
					// WorkGroupArticlesinfo.parseReader as the file branch does.
					workGroupArticlesinfo = (WorkGroupArticlesinfo)reader.getObject("articles", WorkGroupArticlesinfo.class);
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
				// filled before the error.
				Log.debugMessagePush(getClass().getSimpleName() + ".parseReader(): " + e.getMessage());
			}
		}
		return this;
	}
	
	public String getMessage() {
		return message;
	}
	
	public WorkGroupinfo getWorkGroupData(){
		return mWorkGroupinfo;
	} 
	
	public WorkGroupArticlesinfo getworkGroupArticlesinfo() {
        return workGroupArticlesinfo;
    }
	
	public String getSolution() {
		return solution;
	}
}
