/*
 * Fills a combined search result that holds both discussion groups and articles, each with its own
 * total and ts. parseReader reads a cache path under "mapps.wg.mix.search" from the reader. A
 * non-empty existing file is streamed with JsonReader, where "groups" and "articles" are nested
 * objects with total, ts and list keys. Otherwise the reader maps "groups" and "articles" into
 * WorkGroupsinfo and WorkGroupArticlesinfo, and their fields are copied over. Both paths store
 * userInfo entries in the MAWorkGroupManager singleton's person-info map.
 */
package com.welmerex.mos.workgroup.response;

import android.annotation.SuppressLint;
import android.util.JsonReader;

import com.welmerex.mos.connect.FhContactResponse;
import com.welmerex.mos.connect.mapping.Reader;
import com.welmerex.mos.workgroup.MAWorkGroupManager;
import com.welmerex.mos.workgroup.model.WorkGroupArticleinfo;
import com.welmerex.mos.workgroup.model.WorkGroupArticlesinfo;
import com.welmerex.mos.workgroup.model.WorkGroupPersoninfo;
import com.welmerex.mos.workgroup.model.WorkGroupinfo;
import com.welmerex.mos.workgroup.model.WorkGroupsinfo;
import com.welmerex.pushsdk.utils.Log;
import com.welmerex.util.StringUtil;

import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 工作组综合搜索返回结果
 *
 */
public class GetWorkGroupMixSearchResponse extends FhContactResponse {
	private String message;
	/**
	 * Totals and timestamps default to 0 and are public, so callers read them directly after
	 * parseReader.
	 */
	public int grouptotal = 0;
	public int articletotal = 0;
	public long groupts = 0l;
	public long articlets = 0l;
	/**
	 * Both lists stay null until their section's list is parsed, so the two getters can return
	 * null.
	 */
	private List<WorkGroupinfo> mWorkGroupinfos;
	private List<WorkGroupArticleinfo> mWorkGroupArticleinfos;
	private String solution;

	/**
	 * 获取讨论组
	 * @return List<WorkGroupinfo>
	 */
	public List<WorkGroupinfo> getWorkGroupinfos() {
		return mWorkGroupinfos;
	}

	/**
	 * 获取文章
	 * @return List<WorkGroupArticleinfo>
	 */
	public List<WorkGroupArticleinfo> getWorkGroupArticleinfos() {
		return mWorkGroupArticleinfos;
	}

	@SuppressLint("NewApi")
	@Override
	public GetWorkGroupMixSearchResponse parseReader(Reader reader) {

		if (reader != null) {
			try {
				// A null path is replaced because the File constructor throws NullPointerException
				// on null.
				String cache_file = (String) reader.getPrimitiveObject("mapps.wg.mix.search");
				if (cache_file == null) {
					cache_file = "";
				}
				File file = new File(cache_file);
				// An empty cache file is not streamed, since beginObject would fail on it.
				if (file.exists() && file.length() > 0) {// 有缓存文件

					JsonReader jsonreader = new JsonReader(new FileReader(file));
					try {
					jsonreader.beginObject();

					while (jsonreader.hasNext()) {
						// Every branch consumes exactly one value for the name just read. On this
						// path the code is stored but never checked.
						String _name = jsonreader.nextName();
						if ("message".equalsIgnoreCase(_name) || "error_message".equalsIgnoreCase(_name)) {
							message = jsonreader.nextString();
							continue;
						} else if ("code".equalsIgnoreCase(_name)) {
							code = jsonreader.nextString();
							continue;
						} else if ("solution".equalsIgnoreCase(_name)) {
							solution = jsonreader.nextString();
							continue;
						} else if ("groups".equalsIgnoreCase(_name)) {// 讨论组
							// The nested object is walked key by key until hasNext is false, then
							// closed with endObject so the outer loop resumes at the next
							// top-level name. Unknown keys inside are skipped without logging.
							jsonreader.beginObject();
							while (jsonreader.hasNext()) {
								_name = jsonreader.nextName();
								if ("total".equalsIgnoreCase(_name)) {
									grouptotal = ObjtoInt(jsonreader.nextString());
								} else if ("ts".equalsIgnoreCase(_name)) {
									groupts = ObjtoLong(jsonreader.nextString());
								} else if ("list".equalsIgnoreCase(_name)) {
									// A fresh list is made for each "list" key, so a repeated key
									// keeps only the last array.
									mWorkGroupinfos = new ArrayList<WorkGroupinfo>();
									jsonreader.beginArray();
									while (jsonreader.hasNext()) {
										WorkGroupinfo groupinfo = new WorkGroupinfo();
										groupinfo.parseReader(jsonreader);
										mWorkGroupinfos.add(groupinfo);
									}
									jsonreader.endArray();
								} else {
									jsonreader.skipValue();
								}
							}
							jsonreader.endObject();

						} else if ("articles".equalsIgnoreCase(_name)) {// 文章
							// Uses the same walk as "groups", but fills the article total, ts and
							// list.
							jsonreader.beginObject();
							while (jsonreader.hasNext()) {
								_name = jsonreader.nextName();
								if ("total".equalsIgnoreCase(_name)) {
									articletotal = ObjtoInt(jsonreader.nextString());
								} else if ("ts".equalsIgnoreCase(_name)) {
									articlets = ObjtoLong(jsonreader.nextString());
								} else if ("list".equalsIgnoreCase(_name)) {
									mWorkGroupArticleinfos = new ArrayList<WorkGroupArticleinfo>();
									jsonreader.beginArray();
									while (jsonreader.hasNext()) {
										WorkGroupArticleinfo articleinfo = new WorkGroupArticleinfo();
										articleinfo.parseReader(jsonreader);
										mWorkGroupArticleinfos.add(articleinfo);
									}
									jsonreader.endArray();
								} else {
									jsonreader.skipValue();
								}
							}
							jsonreader.endObject();
						}
						// 解析userinfo
						else if ("userInfo".equalsIgnoreCase(_name)) {
							jsonreader.beginArray();
							while (jsonreader.hasNext()) {
								WorkGroupPersoninfo pinfo = new WorkGroupPersoninfo();
								pinfo.parseReader(jsonreader);
								// Only persons whose userid passes StringUtil.areNotEmpty are
								// stored, keyed by userid.
								if (StringUtil.areNotEmpty(pinfo.userid)) {
									MAWorkGroupManager.getInstance().getPersoninfoMap().put(pinfo.userid, pinfo);
								}
							}
							jsonreader.endArray();
							continue;
						}
						else {
							// Unrecognised top-level keys are skipped to keep the stream aligned,
							// and their names are logged.
							jsonreader.skipValue();
							Log.debugMessagePush(getClass().getSimpleName() + ".parseReader():  json skipValue == " + _name);
						}
					}

					jsonreader.endObject();
					} finally {
						// Closing in finally releases the FileReader even when a nested parse
						// throws.
						jsonreader.close();
					}
				} else {
					code = (String) reader.getPrimitiveObject("code");
					// Any code other than "100000" stops here with only solution and message
					// filled; message falls back to error_message.
					if (!"100000".equalsIgnoreCase(code)) {
						solution = (String) reader.getPrimitiveObject("solution");
						message = (String) reader.getPrimitiveObject("message");
						if (message == null)
							message = (String) reader.getPrimitiveObject("error_message");
						return this;
					}

					// Both sections are mapped into helper objects first and are null-checked
					// below before any field is copied.
					WorkGroupsinfo mw = (WorkGroupsinfo) reader.getObject("groups", WorkGroupsinfo.class);
					WorkGroupArticlesinfo mf = (WorkGroupArticlesinfo) reader.getObject("articles", WorkGroupArticlesinfo.class);

					// A section is copied only when both its object and its list are non-null;
					// otherwise that section's list stays null and its total and ts stay 0. The
					// two sections are handled independently, so one can be filled while the other
					// is not.
					if (mw != null && mw.workGroupinfos != null) {
						this.mWorkGroupinfos = mw.workGroupinfos;
						this.grouptotal = mw.total;
						this.groupts = mw.ts;
					}

					if (mf != null && mf.workGroupArticleinfos != null) {
						this.mWorkGroupArticleinfos = mf.workGroupArticleinfos;
						this.articletotal = mf.total;
						this.articlets = mf.ts;
					}

					// userInfo is optional; when present, entries with a non-empty userid go into
					// the singleton's map.
					if (reader.hasReturnField("userInfo")) {
						List<WorkGroupPersoninfo> infos = reader.getListObjects("userInfo", "userInfo", WorkGroupPersoninfo.class);
						if (infos != null) {
							for (WorkGroupPersoninfo w : infos) {
								if (StringUtil.areNotEmpty(w.userid)) {
									MAWorkGroupManager.getInstance().getPersoninfoMap().put(w.userid, w);
								}
							}
						}
					}

				}
			} catch (Exception ex) {
				// Exceptions are only logged, leaving whatever was parsed before the failure, and
				// this is still returned.
				Log.debugMessagePush(getClass().getSimpleName() + ".parseReader(): " + ex.getMessage());
			}

		}
		return this;
	}

	/**
	 * 获取反馈消息
	 * 
	 * @return
	 */
	public String getMessage() {
		return message;
	}

	/**
	 * 获取建议内容
	 * 
	 * @return
	 */
	public String getSolution() {
		return solution;
	}

}
