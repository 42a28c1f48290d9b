/*
 * Parses the user article list response into one WorkGroupArticlesinfo. It reads from a cached
 * JSON file whose path the Reader holds under "mapps.wg.article.userlist" when that file exists
 * and is non-empty, and otherwise from the Reader's own fields. parseReader must be called before
 * the getters. The articles object stays null on a null reader, on a code other than "100000", or
 * on a failure before it is created.
 */
package com.welmerex.mos.workgroup.response;

import android.annotation.SuppressLint;
import android.util.JsonReader;

import com.welmerex.mos.connect.FhContactResponse;
import com.welmerex.mos.connect.mapping.Reader;
import com.welmerex.mos.workgroup.model.WorkGroupArticlesinfo;
import com.welmerex.pushsdk.utils.Log;

import java.io.File;
import java.io.FileReader;

public class GetGroupArticleUserListResponse extends FhContactResponse {
	
	private String message;
	
	private WorkGroupArticlesinfo workGroupArticlesinfo;
	
	private String solution;
	
	public GetGroupArticleUserListResponse() {
	}
	
	@SuppressLint("NewApi")
    public GetGroupArticleUserListResponse parseReader(Reader reader) {
		if (null != reader) {
			try {
			    // Path of a cached JSON file holding the response, if any
			    String response = (String)reader.getPrimitiveObject("mapps.wg.article.userlist");
			    // A missing key becomes an empty path because new File(null) throws
			    // NullPointerException.
			    if(response == null) {
			        response = "";
			    }
                File junk = new File(response);
                if(junk.exists() && junk.length() > 0){
			        JsonReader jsonReader = new JsonReader(new FileReader(junk));
			        try {
			            workGroupArticlesinfo = new WorkGroupArticlesinfo();
			            // The whole file is handed to WorkGroupArticlesinfo, and the finally block
			            // closes it even if that parse throws.
			            workGroupArticlesinfo.parseReader(jsonReader);
			        } finally {
			            jsonReader.close();
			        }
			    }
			    else{
        			    code = (String)reader.getPrimitiveObject("code");
        			    
        				// Any code other than "100000", a null one included, takes the error
        				// branch; error_message is used only when message is absent.
        				if(!"100000".equalsIgnoreCase(code)){
        					solution = (String)reader.getPrimitiveObject("solution");
        					message = (String)reader.getPrimitiveObject("message");
        					if(message == null){
        						message = (String)reader.getPrimitiveObject("error_message");
        					}
        				}
        				else{
        					workGroupArticlesinfo = new WorkGroupArticlesinfo();
        					workGroupArticlesinfo.parseReader(reader);
        				}
			    }
			} catch (Exception e) {
				// Errors are logged and swallowed, and the partly filled response is returned.
				Log.debugMessagePush(getClass().getSimpleName() + ".parseReader(): " + e.getMessage());
			}
		}
		return this;
	}
	
	public String getMessage() {
		return message;
	}
	
	public WorkGroupArticlesinfo getworkGroupArticlesinfo() {
        return workGroupArticlesinfo;
    }
	
	public String getSolution() {
		return solution;
	}
}
