/* Stand-in for the ExMobi engine (not rebuilt): the page parser; it checks that the page text is well-formed XML and builds nothing. */
package com.welmerex.gaea.client.html.parser;

import com.welmerex.gaea.client.html.HtmlPage;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

public class HtmlParser {
	public HtmlParser(HtmlPage page) {
	}

	public void parse(String text) {
		try {
			DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalArgumentException("page is not well-formed: " + e.getMessage(), e);
		}
	}
}
