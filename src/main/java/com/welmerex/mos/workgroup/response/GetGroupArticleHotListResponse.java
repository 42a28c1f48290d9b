/*
 * Parses the answer to mapps.wg.article.hotlist into a single WorkGroupArticlesinfo, which handles
 * the list content itself. It follows the same two-path scheme as the detail response. A non-empty
 * file at the path stored under the method name is streamed with JsonReader; otherwise the
 * Reader's code decides between reading solution and message or handing the Reader to
 * WorkGroupArticlesinfo. Exceptions are logged, and the object is returned as far as parsing got.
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

public class GetGroupArticleHotListResponse extends FhContactResponse 
{
	private WorkGroupArticlesinfo workGroupArticlesinfo;
	private String message;
	private String solution;
	
	@SuppressLint("NewApi")
	public GetGroupArticleHotListResponse parseReader(Reader reader) 
	{
	    if (reader != null) 
	    {
			try 
			{
				String url = (String) reader.getPrimitiveObject("mapps.wg.article.hotlist");
				
				File jsonFile = new File(url!=null?url:"");
				
				if(jsonFile.exists() && jsonFile.length()>0)
				{
					// Opening happens before the try, so a failure here skips close and goes
					// straight to the outer catch. Once the file is open, finally closes it even
					// if parsing throws.
					JsonReader  jsonreader = new JsonReader(new FileReader(jsonFile));
				
					try
					{
						workGroupArticlesinfo = new WorkGroupArticlesinfo();
						workGroupArticlesinfo.parseReader(jsonreader);
					} finally
					{
						jsonreader.close();
					}
					
				}else
				{
					code = (String) reader.getPrimitiveObject("code");
					// A null code also takes this branch, because "100000".equalsIgnoreCase(null)
					// is false.
					if (!"100000".equalsIgnoreCase(code))
					{
						solution = (String) reader.getPrimitiveObject("solution");
						message = (String) reader.getPrimitiveObject("message");
			
						if (message == null)
							message = (String) reader
									.getPrimitiveObject("error_message");
					} else
					{
						workGroupArticlesinfo = new WorkGroupArticlesinfo();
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

	public String getMessage() 
	{
		return message;
	}
	
	/**
	 * Null when parsing failed, or when the Reader path saw a code other than "100000".
	 */
	public WorkGroupArticlesinfo getworkGroupArticlesinfo() 
	{
		return workGroupArticlesinfo;
	}

	public String getSolution() 
	{
		return solution;
	}

}
