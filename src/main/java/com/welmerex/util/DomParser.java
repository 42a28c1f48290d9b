package com.welmerex.util;

import android.content.Context;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Parses an XML file (an app's config.xml) into DomElements.
 */
public class DomParser {

	/**
	 * The root element of the file at path, or null when it is missing or not valid XML.
	 */
	public static DomElement parseXmlFile(String path, Context context) {
		File file = new File(path);
		if (!file.exists()) {
			return null;
		}
		try {
			return new DomElement(DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(file).getDocumentElement());
		} catch (Exception e) {
			L.e("DomParser", "parse " + path + ": " + e.getMessage());
			return null;
		}
	}
}
