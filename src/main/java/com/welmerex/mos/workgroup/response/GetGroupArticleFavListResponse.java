/*
 * Parses the answer to mapps.wg.article.favList into a total, a ts value and a list of
 * WorkGroupArticleinfo. As a side effect, it stores each userInfo entry that has a non-empty
 * userid in the person map shared through MAWorkGroupManager. The data comes either from a JSON
 * file whose path is the Reader's value under the method name, read key by key with JsonReader, or
 * from the Reader's fields when no such file exists. Errors are logged and swallowed, leaving
 * fields at their defaults of 0 or null.
 */
package com.welmerex.mos.workgroup.response;

import android.annotation.SuppressLint;
import android.util.JsonReader;

import com.welmerex.mos.connect.FhContactResponse;
import com.welmerex.mos.connect.mapping.Reader;
import com.welmerex.mos.workgroup.MAWorkGroupManager;
import com.welmerex.mos.workgroup.model.WorkGroupArticleinfo;
import com.welmerex.mos.workgroup.model.WorkGroupPersoninfo;
import com.welmerex.pushsdk.utils.Log;
import com.welmerex.util.StringUtil;

import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

public class GetGroupArticleFavListResponse extends FhContactResponse {
	/**
	 * Both stay 0 when the response lacks total or ts, or when parsing fails before reaching them.
	 */
	private int total = 0;
	private long ts = 0;
	private List<WorkGroupArticleinfo> workGroupArticleinfo;
	private String message;
	private String solution;
	
	@SuppressLint("NewApi")
	public GetGroupArticleFavListResponse parseReader(Reader reader) 
	{
		if (reader != null)
		{
			try 
			{
				String url = (String) reader.getPrimitiveObject("mapps.wg.article.favList");
				
				File jsonFile = new File(url!=null?url:"");
				
				// Only an existing, non-empty file takes the streaming branch; a null path maps to
				// "", which never exists.
				if(jsonFile.exists() && jsonFile.length()>0)
				{
					JsonReader  jsonreader = new JsonReader(new FileReader(jsonFile));
					try
					{
					jsonreader.beginObject();
					while (jsonreader.hasNext()) 
					{
						String keyname = jsonreader.nextName();
						// Keys are compared case-insensitively. message and error_message both
						// land in message, so whichever appears later in the file wins.
						if ("message".equalsIgnoreCase(keyname) || "error_message".equalsIgnoreCase(keyname))
						{
							
							message = jsonreader.nextString();
							
						} else if ("code".equalsIgnoreCase(keyname)) 
						{
							code = jsonreader.nextString();
						}
						else if ("total".equalsIgnoreCase(keyname)) 
						{
							// nextString also accepts a JSON number and returns its text, which
							// the inherited ObjtoInt and ObjtoLong helpers then convert.
							total = ObjtoInt(jsonreader.nextString());
						}else if ("ts".equalsIgnoreCase(keyname)) 
						{
							ts = ObjtoLong(jsonreader.nextString());
						}else if ("articleList".equalsIgnoreCase(keyname)) 
						{
							// A fresh list replaces any earlier one, so if articleList appears
							// twice only the last array is kept.
							workGroupArticleinfo = new ArrayList<>();
							
							jsonreader.beginArray();
							while (jsonreader.hasNext()) 
							{
								// WorkGroupArticleinfo parses each element itself, and it must
								// consume exactly one array element for this loop to stay aligned.
								WorkGroupArticleinfo base = new WorkGroupArticleinfo();
								base.parseReader(jsonreader);
			
								workGroupArticleinfo.add(base);
							}

							jsonreader.endArray();
						}else if ("userInfo".equalsIgnoreCase(keyname)) 
						{
							jsonreader.beginArray();
							while (jsonreader.hasNext()) 
							{
								WorkGroupPersoninfo base = new WorkGroupPersoninfo();
								base.parseReader(jsonreader);
								// Entries without a userid are dropped. An existing userid in the
								// shared map is overwritten, so across calls the latest response
								// wins.
								if(StringUtil.areNotEmpty(base.userid))
									MAWorkGroupManager.getInstance().getPersoninfoMap().put(base.userid, base);

							}

							jsonreader.endArray();
						} else 
						{
							// Unknown keys are skipped whole, including nested objects, so extra
							// server fields do not break the loop.
							jsonreader.skipValue();
							Log.debugMessagePush(getClass().getSimpleName() + ".parseReader():  json skipValue == "+ keyname);
							
						} 
					}
					
					// In this branch code is read but never compared with "100000", and solution
					// is never set.
					jsonreader.endObject();
					} finally
					{
						jsonreader.close();
					}
				}else
				{
					// Reader branch: any code other than "100000", null included, yields only
					// solution and message, while "100000" fills total, ts and the lists.
					code = (String) reader.getPrimitiveObject("code");
				
					if (!"100000".equalsIgnoreCase(code)) 
					{
						solution = (String) reader.getPrimitiveObject("solution");
						message = (String) reader.getPrimitiveObject("message");
			
						if (message == null)
							message = (String) reader.getPrimitiveObject("error_message");
					} else
					{
						total = ObjtoInt(reader.getPrimitiveObject("total"));
						ts = ObjtoLong(reader.getPrimitiveObject("ts"));
						// articleList entries are mapped to WorkGroupArticleinfo under the item
						// name groupinfo; the cast to List is unchecked.
						workGroupArticleinfo = (List<WorkGroupArticleinfo>) reader.getListObjects("articleList", "groupinfo", WorkGroupArticleinfo.class);
						// userInfo is optional. When it is present, its entries feed the same
						// shared map as in the file branch.
						if(reader.hasReturnField("userInfo"))
						{
							List<WorkGroupPersoninfo> plist = (List<WorkGroupPersoninfo>) reader.getListObjects("userInfo", "userInfo", WorkGroupPersoninfo.class);
							
							if(plist!=null) 
							{
								for(WorkGroupPersoninfo o:plist)
								{
									if(StringUtil.areNotEmpty(o.userid))
										MAWorkGroupManager.getInstance().getPersoninfoMap().put(o.userid, o);
								}
							}
							
						}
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
	public int getTotal() 
	{
		return total;
	}
	/**
	 * ts is a primitive long, so the boxed result is never null; 0 means no ts was parsed.
	 */
	public Long getTime() 
	{
		return ts;
	}
	public List<WorkGroupArticleinfo> getWorkGroupArticlesinfo() 
	{
		return workGroupArticleinfo;
	}

	public String getSolution()
	{
		return solution;
	}

}
