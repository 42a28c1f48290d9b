/*
 * Fills a message list from a JSON cache file or from the response reader, together with total, ts
 * and person details. parseReader takes a cache path under "mapps.wg.msg.list". A non-empty
 * existing file is streamed with JsonReader; otherwise the reader's mapping calls are used after
 * the code is checked against "100000". On both paths, each parsed message gets isoption set to
 * "0", and userInfo entries go into the MAWorkGroupManager singleton's person-info map.
 */
package com.welmerex.mos.workgroup.response;

import android.annotation.SuppressLint;
import android.util.JsonReader;

import com.welmerex.mos.connect.FhContactResponse;
import com.welmerex.mos.connect.mapping.Reader;
import com.welmerex.mos.workgroup.MAWorkGroupManager;
import com.welmerex.mos.workgroup.model.WorkGroupMessageinfo;
import com.welmerex.mos.workgroup.model.WorkGroupPersoninfo;
import com.welmerex.pushsdk.utils.Log;
import com.welmerex.util.StringUtil;

import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

/**
 * 我的消息 接口响应类
 */
public class GetWorkGroupMsgListResponse extends FhContactResponse {
	private String message;
	public int total = 0;
	public long ts = 0l;
	/**
	 * Starts as an empty list. The cache path appends to it, while the reader path replaces it
	 * with whatever getListObjects returns.
	 */
	public List<WorkGroupMessageinfo> mWorkGroupMessageinfo = new ArrayList<WorkGroupMessageinfo>();
	private String solution;

	@SuppressLint("NewApi")
	@Override
	public GetWorkGroupMsgListResponse parseReader(Reader reader) {

		if (reader != null) {
			try {
				// A null path is replaced because the File constructor throws NullPointerException
				// on null.
				String cache_file = (String) reader.getPrimitiveObject("mapps.wg.msg.list");
				if (cache_file == null) {
					cache_file = "";
				}
				File file = new File(cache_file);
				if (file.exists() && file.length() > 0) {// 有缓存文件

					JsonReader jsonreader = new JsonReader(new FileReader(file));
					try {
					jsonreader.beginObject();

					while (jsonreader.hasNext()) {
						String _name = jsonreader.nextName();
						// Every branch consumes the value for its name. On this path the code is
						// stored without being checked.
						if ("message".equalsIgnoreCase(_name) || "error_message".equalsIgnoreCase(_name)) {
							message = jsonreader.nextString();
							continue;
						} else if ("code".equalsIgnoreCase(_name)) {
							code = jsonreader.nextString();
							continue;
						} else if ("solution".equalsIgnoreCase(_name)) {
							solution = jsonreader.nextString();
							continue;
						} else if ("total".equalsIgnoreCase(_name)) {
							total = ObjtoInt(jsonreader.nextString());
							continue;
						} else if ("ts".equalsIgnoreCase(_name)) {
							ts = ObjtoLong(jsonreader.nextString());
							continue;
						} else if ("list".equalsIgnoreCase(_name)) {
							// Messages are appended to the existing list, so a repeated "list" key
							// or a second parse into the same object accumulates all arrays.
							jsonreader.beginArray();
							while (jsonreader.hasNext()) {
								WorkGroupMessageinfo wgmessageinfo = new WorkGroupMessageinfo();
								wgmessageinfo.parseReader(jsonreader);
								// isoption is forced to "0" after each message parses, overriding
								// any value the message's own parseReader set.
								wgmessageinfo.isoption = "0";
								mWorkGroupMessageinfo.add(wgmessageinfo);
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
						// Closing in finally releases the FileReader even when parsing throws.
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

					total = ObjtoInt(reader.getPrimitiveObject("total"));
					// Unlike total and ts in the group search, ts here is read without checking
					// hasReturnField.
					ts = ObjtoLong(reader.getPrimitiveObject("ts"));

					mWorkGroupMessageinfo = reader.getListObjects("list", "workgroupmessageinfo", WorkGroupMessageinfo.class);
					// The null check guards the loop. Each mapped message gets isoption "0",
					// matching the cache path.
					if (mWorkGroupMessageinfo != null && mWorkGroupMessageinfo.size() > 0) {
						for (WorkGroupMessageinfo wgmessageinfo : mWorkGroupMessageinfo) {
							wgmessageinfo.isoption = "0";
						}
					}

					// userInfo is optional; only entries with a non-empty userid are stored, keyed
					// by userid.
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
				// Exceptions are only logged: fields and list entries parsed before the failure
				// remain, and this is still returned.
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
