/*
 * Models one work group parsed from JSON or from a mapping Reader. Both parsers also copy each
 * userInfo person with a non-empty userid into MAWorkGroupManager's shared person map, keyed by
 * userid, with later entries replacing earlier ones. getCreator and getAdministrator resolve their
 * stored ids against that map, so they return full details only after some parse has filled it.
 * type is normalised to "1" or "2", and a cover path that does not start with "http" is prefixed
 * with Constants.WGFILEURL.
 */
package com.welmerex.mos.workgroup.model;

import android.text.TextUtils;
import android.util.JsonReader;

import com.welmerex.mos.connect.mapping.Reader;
import com.welmerex.mos.connect.util.StringUtils;
import com.welmerex.mos.contact.net.Constants;
import com.welmerex.mos.workgroup.MAWorkGroupManager;
import com.welmerex.util.StringUtil;

import java.io.Serializable;
import java.util.List;

public class WorkGroupinfo implements Serializable {
	public String id;
	public String type = "1";
	public String name;
	public String remarks;
	public String cover;
	/**
	 * Raw user ids and names; the ids are exposed only through the map-backed getters below.
	 */
	private String creator;
	private String creatorname;
	private String administrator;
	private String administratorname;
	public String followed;
	public String total;
	public String follows;
	/**
	 * Stays 0 when the data has no sequ.
	 */
	public int sequ;

	/**
	 * On a map miss, returns a new placeholder holding only the id, rebuilt on each call.
	 */
	public WorkGroupPersoninfo getCreator() {
		WorkGroupPersoninfo item = MAWorkGroupManager.getInstance()
				.getPersoninfoMap().get(creator);
		if (item == null) {
			item = new WorkGroupPersoninfo();
			item.userid = creator;
		}
		return item;
	}

	public WorkGroupPersoninfo getAdministrator() {
		WorkGroupPersoninfo item = MAWorkGroupManager.getInstance()
				.getPersoninfoMap().get(administrator);
		if (item == null) {
			item = new WorkGroupPersoninfo();
			item.userid = administrator;
		}
		return item;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}

	public void setAdministrator(String administrator) {
		this.administrator = administrator;
	}

	public WorkGroupinfo parseReader(JsonReader json) throws Exception {

		if (json != null) {
			json.beginObject();
			while (json.hasNext()) {
				String name = json.nextName();
				if (name.equalsIgnoreCase("id")) {
					id = json.nextString();
				} else if (name.equalsIgnoreCase("type")) {
					type = json.nextString();
					// Any value other than "2" becomes "1"; for example "3" or "" both give "1".
					if (!"2".equals(type)) {
						type = "1";
					}
				} else if (name.equalsIgnoreCase("name")) {
					this.name = json.nextString();
				} else if (name.equalsIgnoreCase("remarks")) {
					remarks = json.nextString();
				} else if (name.equalsIgnoreCase("cover")) {
					cover = json.nextString();

					// For example, "a/b.png" becomes WGFILEURL + "a/b.png", a value starting with
					// "http" such as an https URL is left unchanged, and an empty cover stays
					// empty.
					if (!TextUtils.isEmpty(cover)
							&& !cover.startsWith("http")) {
						cover = Constants.WGFILEURL + cover;
					}
				} else if (name.equalsIgnoreCase("creator")) {
					creator = json.nextString();
				} else if (name.equalsIgnoreCase("creatorname")) {
					creatorname = json.nextString();
				} else if (name.equalsIgnoreCase("administrator")) {
					administrator = json.nextString();
				} else if (name.equalsIgnoreCase("administratorname")) {
					administratorname = json.nextString();
				} else if (name.equalsIgnoreCase("followed")) {
					followed = json.nextString();
				} else if (name.equalsIgnoreCase("follows")) {
					follows = json.nextString();
				} else if (name.equalsIgnoreCase("total")
						|| name.equalsIgnoreCase("articles")) {
					total = json.nextString();
				} else if (name.equalsIgnoreCase("sequ")) {
					sequ = StringUtils.ObjtoInt(json.nextString());

				} else if (name.equalsIgnoreCase("userInfo")) {
					// userInfo must be an array of objects; each element is consumed by one
					// WorkGroupPersoninfo.parseReader call.
					json.beginArray();
					while (json.hasNext()) {

						WorkGroupPersoninfo item = new WorkGroupPersoninfo();

						item.parseReader(json);
						// Entries without a userid are parsed but not stored.
						if (StringUtil.areNotEmpty(item.userid)) {
							MAWorkGroupManager.getInstance().getPersoninfoMap()
									.put(item.userid, item);
						}

					}

					json.endArray();
				} else {
					json.skipValue();
				}
			}
			json.endObject();
		}
		return this;
	}

	public WorkGroupinfo parseReader(Reader reader) {
		if (reader != null) {
			try {
				id = (String) reader.getPrimitiveObject("id");
				// type is read unconditionally and then normalised, so a missing type also ends up
				// as "1".
				type = (String) reader.getPrimitiveObject("type");
				if (!"2".equals(type))
					type = "1";
				name = (String) reader.getPrimitiveObject("name");
				remarks = (String) reader.getPrimitiveObject("remarks");
				cover = (String) reader.getPrimitiveObject("cover");
				if (!TextUtils.isEmpty(cover) && !cover.startsWith("http")) {
					cover = Constants.WGFILEURL + cover;
				}
				creator = (String) reader.getPrimitiveObject("creator");
				if (reader.hasReturnField("creatorname"))
					creatorname = (String) reader
							.getPrimitiveObject("creatorname");
				administrator = (String) reader
						.getPrimitiveObject("administrator");
				if (reader.hasReturnField("administratorname")) {
					administratorname = (String) reader
							.getPrimitiveObject("administratorname");
				}
				if (reader.hasReturnField("followed")) {
					followed = (String) reader.getPrimitiveObject("followed");
				}
				if (reader.hasReturnField("follows")) {
					follows = (String) reader.getPrimitiveObject("follows");
				}
				// Here articles takes precedence over total whatever their order, unlike the JSON
				// parser, where key order decides.
				if (reader.hasReturnField("articles")) {
					total = (String) reader.getPrimitiveObject("articles");
				} else if (reader.hasReturnField("total")) {
					total = (String) reader.getPrimitiveObject("total");
				}

				if (reader.hasReturnField("sequ")) {
					sequ = StringUtils.ObjtoInt(reader
							.getPrimitiveObject("sequ"));
				}
				if (reader.hasReturnField("userInfo")) {

					List<WorkGroupPersoninfo> plist = reader.getListObjects(
							"userInfo", "userInfo",
							WorkGroupPersoninfo.class);
					if (plist != null) {
						for (WorkGroupPersoninfo p : plist) {
							if (StringUtil.areNotEmpty(p.userid)) {
								MAWorkGroupManager.getInstance()
										.getPersoninfoMap().put(p.userid, p);
							}
						}
					}

				}
			} catch (Exception ex) {
				// Any failure is printed and swallowed, leaving the fields read up to that point
				// and returning this.
				ex.printStackTrace();
			}
		}
		return this;
	}

}
