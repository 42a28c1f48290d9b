/*
 * Fills a group keyword-search result either from a JSON cache file or directly from the response
 * reader. parseReader first asks the reader for a cache path under "mapps.wg.group.search". When
 * that file exists and is non-empty, it streams the file with JsonReader; otherwise it reads code,
 * total, ts, list and userInfo through the Reader mapping calls. Both paths push userInfo entries
 * into the person-info map of the MAWorkGroupManager singleton, so parsing has an effect beyond
 * this object. The getters only return what parseReader stored, so they are meaningful only after
 * it runs.
 */
package com.welmerex.mos.workgroup.response;

import android.annotation.SuppressLint;
import android.util.JsonReader;

import com.welmerex.mos.connect.FhContactResponse;
import com.welmerex.mos.connect.mapping.Reader;
import com.welmerex.mos.workgroup.MAWorkGroupManager;
import com.welmerex.mos.workgroup.model.WorkGroupPersoninfo;
import com.welmerex.mos.workgroup.model.WorkGroupinfo;
import com.welmerex.pushsdk.utils.Log;
import com.welmerex.util.StringUtil;

import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

/**
 * 根据关键字搜索工作组
 */
public class GetGroupSearchResponse extends FhContactResponse {
	private String message;
	/**
	 * total and ts start at 0 and keep that value when the response omits them or parsing stops
	 * early.
	 */
	private int total = 0;
	private long ts = 0l;
	/**
	 * Stays null unless a "list" key is parsed, so callers of getAllWorkGroupData must handle
	 * null.
	 */
	private List<WorkGroupinfo> mAllWorkGroupinfo;
	private String solution;

	@SuppressLint("NewApi")
	@Override
	public GetGroupSearchResponse parseReader(Reader reader) {

		if (reader != null) {
			try {
				// A null path is replaced because the File constructor throws NullPointerException
				// on null.
				String cache_file = (String) reader.getPrimitiveObject("mapps.wg.group.search");
				if (cache_file == null) {
					cache_file = "";
				}
				File file = new File(cache_file);
				// An empty file would make beginObject fail, so only an existing file with content
				// takes the streaming path.
				if (file.exists() && file.length() > 0) {// 有缓存文件

					JsonReader jsonreader = new JsonReader(new FileReader(file));
					try {
					jsonreader.beginObject();

					while (jsonreader.hasNext()) {
						// Each name must be followed by consuming exactly one value, or the next
						// nextName call fails; every branch below either reads or skips that
						// value. On this path the code is stored but never compared with "100000",
						// so all fields are filled whatever code the file holds.
						String _name = jsonreader.nextName();
						// Both keys write the same field, so whichever appears later in the file
						// wins.
						if ("message".equalsIgnoreCase(_name) || "error_message".equalsIgnoreCase(_name)) {
							message = jsonreader.nextString();
							continue;
						} else if ("code".equalsIgnoreCase(_name)) {
							code = jsonreader.nextString();
							continue;
						} else if ("total".equalsIgnoreCase(_name)) {
							// JsonReader.nextString also returns the text of a JSON number, so
							// total may be written either quoted or unquoted in the file.
							total = ObjtoInt(jsonreader.nextString());
							continue;
						} else if ("ts".equalsIgnoreCase(_name)) {
							ts = ObjtoLong(jsonreader.nextString());
							continue;
						} else if ("solution".equalsIgnoreCase(_name)) {
							solution = jsonreader.nextString();
							continue;
						} else if ("list".equalsIgnoreCase(_name)) {
							// A new list is created here, so a repeated "list" key keeps only the
							// last array.
							mAllWorkGroupinfo = new ArrayList<WorkGroupinfo>();
							jsonreader.beginArray();
							while (jsonreader.hasNext()) {
								WorkGroupinfo groupinfo = new WorkGroupinfo();
								groupinfo.parseReader(jsonreader);
								mAllWorkGroupinfo.add(groupinfo);
							}
							jsonreader.endArray();
							continue;
						}
						// 解析userinfo
						else if ("userInfo".equalsIgnoreCase(_name)) {
							jsonreader.beginArray();
							while (jsonreader.hasNext()) {
								WorkGroupPersoninfo pinfo = new WorkGroupPersoninfo();
								pinfo.parseReader(jsonreader);
								// Only persons whose userid passes StringUtil.areNotEmpty are
								// stored, keyed by userid in the singleton's map.
								if (StringUtil.areNotEmpty(pinfo.userid)) {
									MAWorkGroupManager.getInstance().getPersoninfoMap().put(pinfo.userid, pinfo);
								}
							}
							jsonreader.endArray();
							continue;
						}
						else {
							// Unknown keys are skipped to keep the stream aligned, and their names
							// are logged.
							jsonreader.skipValue();
							Log.debugMessagePush(getClass().getSimpleName() + ".parseReader():  json skipValue == " + _name);
						}
					}

					jsonreader.endObject();
					} finally {
						// Closing in finally releases the underlying FileReader even when parsing
						// throws.
						jsonreader.close();
					}
				} else {
					code = (String) reader.getPrimitiveObject("code");
					// Any code other than "100000" ends parsing here with only solution and
					// message filled; message falls back to error_message when message is null.
					if (!"100000".equalsIgnoreCase(code)) {
						solution = (String) reader.getPrimitiveObject("solution");
						message = (String) reader.getPrimitiveObject("message");
						if (message == null)
							message = (String) reader.getPrimitiveObject("error_message");
						return this;
					}

					total = ObjtoInt(reader.getPrimitiveObject("total"));
					// ts is read only when the field is present, while total is read
					// unconditionally.
					if (reader.hasReturnField("ts")) {
						ts = ObjtoLong(reader.getPrimitiveObject("ts"));
					}

					mAllWorkGroupinfo = reader.getListObjects("list", "groupinfo", WorkGroupinfo.class);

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
				// Exceptions are only logged: fields filled before the failure stay set, and this
				// is still returned.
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
	 * 获取工作组记录总数
	 * 
	 * @return
	 */
	public int getTotal() {
		return total;
	}

	/**
	 * 获取时间戳
	 * 
	 * @return
	 */
	public Long getTime() {
		// ts is autoboxed, so the result is never null; it is 0 when no ts was parsed.
		return ts;
	}

	/**
	 * 获取所有工作组
	 */
	public List<WorkGroupinfo> getAllWorkGroupData() {
		return mAllWorkGroupinfo;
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
