/*
 * Builds a Scenario from scenario XML with a SAX handler whose fields carry state between
 * callbacks. A scenario element creates the Scenario, and each injector element starts a new
 * ScenarioDetail that is appended to details. Text is accumulated and, at each end tag, assigned
 * trimmed to the scenario's name or description or to the current detail's injector name, type or
 * mapper name. parseXML then attaches the collected details to the Scenario and returns it.
 */
package com.pritetec.configurator.scenario;

import com.pritetec.configurator.domain.Scenario;
import com.pritetec.configurator.domain.ScenarioDetail;

import java.io.InputStream;
import java.util.Vector;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class ScenarioParser extends DefaultHandler {
	private Scenario scenario;
	private ScenarioDetail sd;
	private final Vector<ScenarioDetail> details;
	
	final private SAXParser parser;
	
	/**
	 * SAX may deliver one element's text in several characters calls, so chunks are accumulated
	 * here and buff holds the joined text so far.
	 */
	private StringBuffer buffTemp;
	private String buff;

	public ScenarioParser() {
		super();
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// Namespace awareness is needed because the handlers match on localName, which SAX
			// fills reliably only in this mode.
			factory.setNamespaceAware(true);				
			// do not resolve external entities or load external DTDs
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			
			parser = factory.newSAXParser();
			buffTemp = new StringBuffer("");
			details = new Vector<ScenarioDetail>();
		} catch (final Exception e) {
			throw new Error("Error while creating the parser.", e);
		}
	}

	@Override
	public void characters(final char[] buffer, final int start, final int length) {
		// Only a chunk that equals "null" in any case is dropped; a longer chunk containing it is
		// kept.
		String temp = new String(buffer, start, length);
		// text that reads 'null' is ignored
		if (!temp.equalsIgnoreCase("null")) {
			buffTemp.append(temp);
			buff = buffTemp.toString();
		}
	}

	@Override
	public void endElement(final String namespaceURL, final String localName, final String qname) {
		// buff is null until the first text arrives.
		if(buff!=null){
			buff = buff.trim();
		}
		// Precondition: the scenario element must open before name or description, and an injector
		// before its child elements; otherwise the target object is null and this throws.
		if (localName.equals("name")) {
			this.scenario.setName(buff);
		} else if (localName.equals("description")) {
			this.scenario.setDescription(buff);
		}
		else if (localName.equals("injectorName")) {
			this.sd.setInjectorName(buff);
		} 
		else if (localName.equals("injectorType")) {
			this.sd.setInjectorType(buff);
		} 
		else if (localName.equals("mapperName")) {
			this.sd.setMapperName(buff);
		} 
		
		// Resetting after every end tag, including container elements, stops one element's text
		// from leaking into the next.
		buffTemp = new StringBuffer("");
		buff = "";
	}

	@Override
	public void error(final SAXParseException exception) {
		System.err.println("ERROR: line " + exception.getLineNumber() + ": " + exception.getMessage());
	}

	@Override
	public void fatalError(final SAXParseException exception) throws SAXException {
		System.err.println("FATAL: line " + exception.getLineNumber() + ": " + exception.getMessage());
		throw (exception);
	}

	/**
	 * The document must contain a scenario element, since the details are attached to it after
	 * parsing.
	 */
	public Scenario parseXML(InputStream inputStream) throws Exception {	
		InputSource input = new InputSource(inputStream);
		parser.parse(input, this);
		this.scenario.setDetailScript(this.details);
		return this.scenario;
	}

	@Override
	public void startDocument() {
	}

	@Override
	public void startElement(final String namespaceURL, final String localName, final String qname,
			final Attributes attributes) {
		if (localName.equals("scenario")) {
			this.scenario = new Scenario();
		}else if (localName.equals("injector")) {
			this.sd = new ScenarioDetail();
			this.details.add(this.sd);
		}
	}

	@Override
	public void warning(SAXParseException exception) {
		System.err.println("WARNING: line " + exception.getLineNumber() + ": " + exception.getMessage());
	}
}
