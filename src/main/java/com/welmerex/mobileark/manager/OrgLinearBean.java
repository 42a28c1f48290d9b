package com.welmerex.mobileark.manager;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * An entry of the linear organization view (my department, the organization, my friends) with
 * its groups.
 */
public class OrgLinearBean implements Serializable {

	private static final long serialVersionUID = 1L;

	public int imgResId;
	public String name;
	/** Member count shown after the name. */
	public String num;
	/** The entry folds open to show its groups. */
	public boolean isShowArrow = true;
	/** The entry opens another screen. */
	public boolean isShowRightArrow = false;
	public ArrayList<OrgLinearChildBean> childList = new ArrayList<OrgLinearChildBean>();
}
