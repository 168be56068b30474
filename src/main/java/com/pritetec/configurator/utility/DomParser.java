package com.pritetec.configurator.utility;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads a whole XML document into a DOM and looks elements up by tag name, in document order.
 */
public class DomParser {

	private final Document document;

	public DomParser(InputStream inputStream) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// do not resolve external entities or load external DTDs
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		DocumentBuilder builder = factory.newDocumentBuilder();
		document = builder.parse(inputStream);
	}

	/**
	 * Returns null when no element has the tag name.
	 */
	public Element getFirstElement(String tagName) {
		NodeList nodes = document.getElementsByTagName(tagName);
		if (nodes.getLength() == 0) {
			return null;
		}
		return (Element) nodes.item(0);
	}

	/**
	 * The text of the first element with the tag name, or null when there is none.
	 */
	public String getFirstElementValue(String tagName) {
		Element element = getFirstElement(tagName);
		if (element == null) {
			return null;
		}
		return element.getTextContent();
	}
}
