package com.welmerex.mobileark.menu;

import android.content.Context;
import android.util.Xml;

import com.welmerex.util.ActivityUtil;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Reads the tabs of the main screen from the menu file shipped in assets: menu.xml on a phone,
 * menu_pad.xml on a pad. The list is read once and kept.
 *
 * <pre>
 * &lt;menus&gt;
 *   &lt;menu id="message" title="Messages" in="true" leftfragment="com...IMFragment"/&gt;
 * &lt;/menus&gt;
 * </pre>
 * Optional attributes: headtitle, type, isthird ("1"), param, scheme, titlehide ("1"),
 * passwordflag, jsdnsflag, dnslist (comma separated).
 */
public class MenuParser {

	private static MenuParser instance;

	private ArrayList<Menu> menus;
	/** The file the list was read from (a test may run the phone and the pad in one process). */
	private String menusFile;

	public static synchronized MenuParser getInstance() {
		if (instance == null) {
			instance = new MenuParser();
		}
		return instance;
	}

	public synchronized ArrayList<Menu> getLocalMenuList(Context context) {
		String file = ActivityUtil.isPad(context) ? "menu_pad.xml" : "menu.xml";
		if (menus == null || !file.equals(menusFile)) {
			menusFile = file;
			try {
				InputStream in = context.getAssets().open(file);
				try {
					menus = parse(in);
				} finally {
					in.close();
				}
			} catch (IOException e) {
				throw new IllegalStateException("menu file " + file + " unreadable", e);
			} catch (XmlPullParserException e) {
				throw new IllegalStateException("menu file " + file + " malformed", e);
			}
		}
		return menus;
	}

	private ArrayList<Menu> parse(InputStream in) throws XmlPullParserException, IOException {
		ArrayList<Menu> list = new ArrayList<Menu>();
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(in, "UTF-8");
		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			if (event == XmlPullParser.START_TAG && "menu".equals(parser.getName())) {
				Menu menu = new Menu();
				menu.setId(parser.getAttributeValue(null, "id"));
				menu.setTitle(parser.getAttributeValue(null, "title"));
				menu.setHeadTitle(parser.getAttributeValue(null, "headtitle"));
				menu.setIn("true".equals(parser.getAttributeValue(null, "in")));
				menu.setLeftfragment(parser.getAttributeValue(null, "leftfragment"));
				menu.setType(parser.getAttributeValue(null, "type"));
				menu.setThird("1".equals(parser.getAttributeValue(null, "isthird")));
				menu.setParam(parser.getAttributeValue(null, "param"));
				menu.setScheme(parser.getAttributeValue(null, "scheme"));
				menu.setTitleHide("1".equals(parser.getAttributeValue(null, "titlehide")));
				menu.setPasswordFlag(parser.getAttributeValue(null, "passwordflag"));
				menu.setJsDnsFlag(parser.getAttributeValue(null, "jsdnsflag"));
				String dns = parser.getAttributeValue(null, "dnslist");
				if (dns != null && dns.length() > 0) {
					menu.setDnsList(new ArrayList<String>(Arrays.asList(dns.split(","))));
				}
				list.add(menu);
			}
		}
		return list;
	}
}
