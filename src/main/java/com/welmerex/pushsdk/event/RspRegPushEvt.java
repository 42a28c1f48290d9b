/*
 * Parses the reply with the JDK's DOM parser. Each field takes the text of the first element with
 * its name anywhere under the root, or null when there is none. On any failure, including a null
 * xml, the fields keep their earlier values and the raw text is logged.
 */
package com.welmerex.pushsdk.event;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Push server reply: <result><resultcode/><msg/><defaulttype/></result>. resultcode "0" is
 * success; "1" with a defaulttype asks to register again with that push type.
 */
public class RspRegPushEvt {
	public String resultcode;
	public String msg;
	public String defaulttype;

	public void parserResponse(String xml) {
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// Entity references are left unexpanded.
			dbf.setExpandEntityReferences(false);
			Element root = dbf.newDocumentBuilder()
					.parse(new ByteArrayInputStream(xml.trim().getBytes("UTF-8")))
					.getDocumentElement();
			resultcode = text(root, "resultcode");
			msg = text(root, "msg");
			defaulttype = text(root, "defaulttype");
		} catch (Exception e) {
			android.util.Log.e("RspRegPushEvt", "parse fail: " + xml);
		}
	}

	private static String text(Element root, String name) {
		NodeList list = root.getElementsByTagName(name);
		// getTextContent joins the text of every descendant of that element.
		return list.getLength() == 0 ? null : list.item(0).getTextContent();
	}
}
