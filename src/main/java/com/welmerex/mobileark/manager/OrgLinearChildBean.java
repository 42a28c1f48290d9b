package com.welmerex.mobileark.manager;

import java.io.Serializable;

/**
 * A group under an OrgLinearBean.
 */
public class OrgLinearChildBean implements Serializable {

	private static final long serialVersionUID = 1L;

	public String contactid;
	public String groupfullid;
	/** Full path of the group ("Head\Sales"). */
	public String fullName;
	/** Last part of the path ("Sales"). */
	public String displayname;
	public String jianpin;
	/** Member count. */
	public String num;

	public OrgLinearChildBean() {
	}

	public OrgLinearChildBean(String contactid, String displayname, String jianpin) {
		this.contactid = contactid;
		this.displayname = displayname;
		this.jianpin = jianpin;
	}

	public OrgLinearChildBean(String contactid, String displayname, String jianpin, String num) {
		this(contactid, displayname, jianpin);
		this.num = num;
	}
}
