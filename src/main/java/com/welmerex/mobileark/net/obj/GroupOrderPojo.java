/*
 * Pairs a group name with the ordered list of its profile attributes.
 */
package com.welmerex.mobileark.net.obj;

import java.util.ArrayList;

/**
 * A group of profile attributes, shown as one block.
 */
public class GroupOrderPojo {
	private String groupName;
	/**
	 * Starts empty, so the getter is non-null unless setAttrModels is given null. The getter
	 * returns the live list, not a copy.
	 */
	private ArrayList<AttrOrderPojo> attrModels = new ArrayList<AttrOrderPojo>();

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public ArrayList<AttrOrderPojo> getAttrModels() {
		return attrModels;
	}

	public void setAttrModels(ArrayList<AttrOrderPojo> attrModels) {
		this.attrModels = attrModels;
	}
}
