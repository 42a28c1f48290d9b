/*
 * Parses the article list response into a single WorkGroupArticlesinfo. It reads either from a
 * cached JSON file whose path the Reader holds under "mapps.wg.article.list" or from the Reader's
 * fields. parseReader fills the fields that the getters return, so it must run first. The articles
 * object stays null if the reader is null, if the code is not "100000", or if parsing fails before
 * the object is created.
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

public class GetGroupArticleListResponse extends FhContactResponse {
	
	private String message;
	
	private WorkGroupArticlesinfo workGroupArticlesinfo;
	
	private String solution;
	
	public GetGroupArticleListResponse() {
	}
	
	@SuppressLint("NewApi")
    public GetGroupArticleListResponse parseReader(Reader reader) {
		if (null != reader) {
			try {
			    // Path of a cached JSON file holding the response, if any
			    String response = (String)reader.getPrimitiveObject("mapps.wg.article.list");
			    // A missing key becomes an empty path because new File(null) would throw
			    // NullPointerException.
			    if(response == null) {
			        response = "";
			    }
                File junk = new File(response);

                // A missing or zero-length file falls back to the Reader. Otherwise the whole file
                // goes to WorkGroupArticlesinfo.parseReader, which reads from the top-level value
                // on; the finally block closes the file.
                if (junk.exists() && junk.length() > 0) {
                    JsonReader jsonReader = new JsonReader(new FileReader(junk));
                    try {
                        workGroupArticlesinfo = new WorkGroupArticlesinfo();
                        workGroupArticlesinfo.parseReader(jsonReader);
                    } finally {
                        jsonReader.close();
                    }
                } else {
                    code = (String) reader
                            .getPrimitiveObject("code");
                    // Any code other than "100000", a null code included, takes the error branch
                    // and leaves workGroupArticlesinfo null.
                    if (!"100000".equalsIgnoreCase(code)) {
                        solution = (String) reader
                                .getPrimitiveObject("solution");
                        message = (String) reader
                                .getPrimitiveObject("message");
                        // error_message is used only when message is absent.
                        if (message == null) {
                            message = (String) reader
                                    .getPrimitiveObject("error_message");
                        }
                    } else {
                        workGroupArticlesinfo = new WorkGroupArticlesinfo();
                        workGroupArticlesinfo.parseReader(reader);
                    }
                }
			} catch (Exception e) {
				// Errors are logged without a stack trace and swallowed, and the partly filled
				// response is still returned.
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
