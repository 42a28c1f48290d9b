/*
 * Builds a profile edit. The header adds cmd MODIFYUSERATTRIBUTE, and the JSON body carries
 * version, the attribute id and its new value from the constructor.
 */
package com.welmerex.mobileark.net.event.more;

import com.welmerex.mobileark.net.event.BaseRequest;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;

/**
 * Saves a new value of one of the user's profile attributes (MODIFYUSERATTRIBUTE).
 */
public class ModifyUserAttributeEvent extends BaseRequest {
	private String attrid;
	private String attrvalue;

	public ModifyUserAttributeEvent(String attrid, String attrvalue) {
		super(12373);
		this.attrid = attrid;
		this.attrvalue = attrvalue;
	}

	@Override
	public ArrayList<Header> getHttpReqHead() {
		super.getHttpReqHead();
		headList.add(new BasicHeader("cmd", "MODIFYUSERATTRIBUTE"));
		return headList;
	}

	@Override
	public String getHttpReqBody() {
		super.getHttpReqBody();
		try {
			json.put("version", "3.0");
			// With org.json, putting a null value removes the key. So a null attrid or attrvalue
			// is left out of the body rather than sent as null.
			json.put("attrid", attrid);
			json.put("attrvalue", attrvalue);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}
}
