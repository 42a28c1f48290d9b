/*
 * Describes one channel menu entry with its child menus, and also serves as the Comparator that
 * orders menus by their numeric sequ.
 */
package com.welmerex.mobileark.net.obj;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class ChannelMenuInfo implements Serializable,Comparator {
	
	private static final long serialVersionUID = 3744770033297471438L;

	public String menuid;

	public String menuname="";

	public String contentype;

	public String channelid;

	public String originalurl;

	public String sequ;

	public String parentid;
	
	public String menuinfo;//放到Menuinfo里面的信息,用作分享列表页面

	/**
	 * Starts as an empty list, so children can be added without a null check.
	 */
	public List<ChannelMenuInfo> subMenus = new ArrayList<ChannelMenuInfo>();

	public ChannelMenuInfo() {
	}

	
	/**
	 * sequ is parsed as an integer, so null or non-numeric values throw NumberFormatException.
	 * Equal values give 0.
	 */
	@Override
	public int compare(Object lhs, Object rhs) {
		int l = new Integer(((ChannelMenuInfo) lhs).sequ);
		int r = new Integer(((ChannelMenuInfo) rhs).sequ);
		// Order is numeric, so "9" sorts before "10".
		return l > r ? 1 : (l < r ? -1 : 0);
	}
}
