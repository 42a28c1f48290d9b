/* Stand-in for the maker's MDM agent SDK (not served): its small XML reader: loads a document and reads the text of the first element with a given name. */
package com.welmerex.mobiark.mdm.util;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

public class XmlNode {
	private Document document;

	/** Reads the document; on a malformed one nothing is loaded and every lookup answers null. */
	public void loadInputStream(InputStream in) {
		try {
			document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
		} catch (Exception e) {
			document = null;
		}
	}

	public String selectSingleNodeText(String name) {
		if (document == null) {
			return null;
		}
		NodeList nodes = document.getElementsByTagName(name);
		return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent().trim();
	}
}
