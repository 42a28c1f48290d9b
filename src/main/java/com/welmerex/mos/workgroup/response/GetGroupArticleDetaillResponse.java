/*
 * Parses the answer to mapps.wg.article.detail into one WorkGroupArticleinfo. The Reader's value
 * under the method name is treated as a file path. If that file exists and is non-empty, its JSON
 * is streamed into the article; otherwise the Reader's own fields are used, and any code other
 * than "100000" gives only message and solution. Exceptions are logged and swallowed, so the
 * caller gets this object back with whatever fields were set and must check the getters for null.
 */
package com.welmerex.mos.workgroup.response;

import android.annotation.SuppressLint;
import android.util.JsonReader;

import com.welmerex.mos.connect.FhContactResponse;
import com.welmerex.mos.connect.mapping.Reader;
import com.welmerex.mos.workgroup.model.WorkGroupArticleinfo;
import com.welmerex.pushsdk.utils.Log;

import java.io.File;
import java.io.FileReader;

public class GetGroupArticleDetaillResponse extends FhContactResponse {
	private WorkGroupArticleinfo workGroupArticlesinfo;
	private String message;
	private String solution;

	/**
	 * NewApi is suppressed so that Lint accepts android.util.JsonReader regardless of the minimum
	 * API level.
	 */
	@SuppressLint("NewApi")
	public GetGroupArticleDetaillResponse parseReader(Reader reader) 
	{
		if (reader != null)
		{
			try 
			{
				String url = (String) reader.getPrimitiveObject("mapps.wg.article.detail");
				// A null path becomes an empty file name, which does not exist, so control falls
				// through to the Reader branch.
				File jsonFile = new File(url!=null?url:"");
				if(jsonFile.exists() && jsonFile.length()>0)
				{
					// If the file cannot be opened, FileReader throws before the inner try and the
					// outer catch logs it.
					JsonReader  jsonreader = new JsonReader(new FileReader(jsonFile));
					try
					{
					
					workGroupArticlesinfo = new WorkGroupArticleinfo();
					workGroupArticlesinfo.parseReader(jsonreader);
								
					}
					finally
					{
						// Closing the JsonReader also closes the FileReader it wraps, even when
						// parsing throws.
						jsonreader.close();
					}
					
				}else
				{
					code = (String) reader.getPrimitiveObject("code");
					if (!"100000".equalsIgnoreCase(code))
					{
						solution = (String) reader.getPrimitiveObject("solution");
						message = (String) reader.getPrimitiveObject("message");
			
						// Falls back to error_message when no message field is present.
						if (message == null)
							message = (String) reader
									.getPrimitiveObject("error_message");
					} else
					{
						workGroupArticlesinfo= new WorkGroupArticleinfo();
						workGroupArticlesinfo.parseReader(reader);
					}
				}
				
			} catch (Exception e) 
			{
				Log.debugMessagePush(getClass().getSimpleName() + ".parseReader(): " + e.getMessage());
			}
		}

		return this;
	}

	public String getMessage() {
		return message;
	}

	public WorkGroupArticleinfo getworkGroupArticleinfo() {
		return workGroupArticlesinfo;
	}

	public String getSolution() {
		return solution;
	}
}
