package com.welmerex.mobileark.net.obj;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One attribute of the user's profile: name and value, whether the user may edit it, and the
 * values to pick from (empty for free text).
 */
public class AttrOrderPojo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String attrId;
	private String attrName;
	private String attrValue;
	private boolean edit;
	private ArrayList<String> range = new ArrayList<String>();

	public String getAttrId() {
		return attrId;
	}

	public void setAttrId(String attrId) {
		this.attrId = attrId;
	}

	public String getAttrName() {
		return attrName;
	}

	public void setAttrName(String attrName) {
		this.attrName = attrName;
	}

	public String getAttrValue() {
		return attrValue;
	}

	public void setAttrValue(String attrValue) {
		this.attrValue = attrValue;
	}

	public boolean isEdit() {
		return edit;
	}

	public void setEdit(boolean edit) {
		this.edit = edit;
	}

	public ArrayList<String> getRange() {
		return range;
	}

	public void setRange(ArrayList<String> range) {
		this.range = range;
	}
}
