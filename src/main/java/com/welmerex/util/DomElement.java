package com.welmerex.util;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * An XML element of a parsed config file (see DomParser).
 */
public class DomElement {
	private Element mElement;

	public DomElement(Element element) {
		mElement = element;
	}

	/**
	 * The first direct child element with the given tag name, or null.
	 */
	public DomElement selectChildNode(String name) {
		NodeList children = mElement.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE && name.equals(child.getNodeName())) {
				return new DomElement((Element) child);
			}
		}
		return null;
	}

	/**
	 * All direct child elements with the given tag name, in document order.
	 */
	public ArrayList<DomElement> selectChildNodes(String name) {
		ArrayList<DomElement> list = new ArrayList<DomElement>();
		NodeList children = mElement.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE && name.equals(child.getNodeName())) {
				list.add(new DomElement((Element) child));
			}
		}
		return list;
	}

	/** The tag name. */
	public String getName() {
		return mElement.getNodeName();
	}

	public String getText() {
		return mElement.getTextContent().trim();
	}

	/**
	 * The attribute's value, or null when the element has no such attribute.
	 */
	public String getAttribute(String name) {
		return mElement.hasAttribute(name) ? mElement.getAttribute(name) : null;
	}
}
