package com.pritetec.configurator.scenario;

import java.io.BufferedReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads a scenario tree posted by the scenario editor and prints its nodes on standard output,
 * one per line, indented by depth. A document that is not well-formed ends with an exception.
 */
public class NodeXMLParser extends DefaultHandler {

	private final SAXParser parser;
	private int depth = 0;

	public NodeXMLParser() {
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// do not resolve external entities or load external DTDs
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			parser = factory.newSAXParser();
		} catch (Exception e) {
			throw new Error("Error while creating the parser.", e);
		}
	}

	public void parseXML(BufferedReader reader) throws Exception {
		depth = 0;
		parser.parse(new InputSource(reader), this);
	}

	@Override
	public void startElement(String namespaceURL, String localName, String qname, Attributes attributes) {
		StringBuffer line = new StringBuffer();
		for (int i = 0; i < depth; i++) {
			line.append("  ");
		}
		line.append(qname);
		for (int i = 0; i < attributes.getLength(); i++) {
			line.append(" ").append(attributes.getQName(i)).append("=\"").append(attributes.getValue(i)).append("\"");
		}
		System.out.println(line);
		depth++;
	}

	@Override
	public void endElement(String namespaceURL, String localName, String qname) {
		depth--;
	}

	@Override
	public void fatalError(SAXParseException exception) throws SAXException {
		System.err.println("FATAL: line " + exception.getLineNumber() + ": " + exception.getMessage());
		throw exception;
	}
}
