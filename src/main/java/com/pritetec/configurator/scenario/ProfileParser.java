package com.pritetec.configurator.scenario;

import com.pritetec.configurator.domain.Profile;
import com.pritetec.configurator.utility.SCUtil;

import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parsing state lives in fields, so one instance handles one document at a time.
 */
public class ProfileParser extends DefaultHandler {
	 
	private Profile profile;
	private final SAXParser parser;
	private StringBuffer buffTemp;
	private String buff;

	public ProfileParser() {
		try {
			SAXParserFactory factory=SAXParserFactory.newInstance();
			// Namespace awareness makes the parser fill in localName, which the element checks
			// rely on.
			factory.setNamespaceAware(true);
			// no external entities or DTDs are fetched while parsing
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			parser=factory.newSAXParser();
			buffTemp=new StringBuffer("");
		}catch(Exception e){
			// A parser that cannot be configured is reported as an Error rather than a checked
			// exception.
			throw new Error("Error while creating the parser.",e);
		}
	}
	/**
	 * Method from the super class, which will be interpreting the value inside the tags of the XML 
	 * which contain the data (the text). */
	public void characters(char[] buffer, int start, int length) {		
		String temp = new String(buffer, start, length);
		// Text can arrive in several chunks, so it is accumulated; a chunk that is exactly "null"
		// in any case is dropped.
		if(!temp.equalsIgnoreCase("null") ) {
			buffTemp.append( temp );
			buff = buffTemp.toString();
		}		
	}	
	
	/**
	 * Method from the super class, which will be executed when the XML parser encounters the close tag.
	 * @param namespaceURL: the namespace (if any) of the element.
	 * @param localName: the name of the element.
	 * @param qname: the qualified name used in the XML for the element, as an example : "<soap:Envelope>" would give "soap:Envelope".
	 */		
	public void endElement(String namespaceURL, String localName, String qname) {
		if( buff != null ) {
			buff = buff.trim();
		}
		// Values go to the profile created by the latest "profile" start tag.
		if (localName.equals("name")) {
			profile.setName(buff);
		}else if(localName.equals("description")) {
			profile.setProfileDescription(buff);
		}else if(localName.equals("profile_inc")) {
			profile.setProfileInc(buff);
		}else if(localName.equals("scenario_name")) {
			profile.setScenarioName(buff);
		}else if(localName.equals("is_foundation")) {
			boolean isFoundation=SCUtil.parseBoolean(buff);
			profile.setFoundation(isFoundation);
		}
		// Text is cleared after every end tag so one element's text cannot carry into the next.
		buffTemp = new StringBuffer("");
		buff = "";	
	}

	//Error handlers: report parse problems on standard error.
	public void error(SAXParseException exception)	{
		System.err.println("ERROR: line " + exception.getLineNumber() + ": " + exception.getMessage());
	}

	public void fatalError(SAXParseException exception) throws SAXException {
		System.err.println("FATAL: line " + exception.getLineNumber() + ": " + exception.getMessage());
		// Only fatal errors stop parsing and reach the caller; errors and warnings are just
		// printed.
		throw exception;
	}
	/**
	 * Method used to parse the XML describing a profile.
	 * @param inputStream: the XML to parse.
	 * @return a Profile object.
	 * @throws Exception
	 */
	public Profile parseXML(InputStream inputStream) throws Exception {		
		InputSource input = new InputSource(inputStream);	
     	parser.parse(input, this);	
		// The profile field is not reset, so a document with no "profile" element returns null on
		// first use, or the previously parsed profile.
		return profile;
	}
	/**
	 * Method from the super class  called upon starting to parse a new file which could be helpful to initialize XML objects. 
	 */
	public void startDocument() {		
		// do nothing
	}
	/**
	 * Method from the super class, which will be interpreting the elements of the XML (the tags or in other words attributes, not the text,
	 * the text will be read in method characters.) 
	 * @param namespaceURL: the namespace (if any) of the element.
	 * @param localName: the name of the element.
	 * @param qname: the qualified name used in the XML for the element, as an example : "<soap:Envelope>" would give "soap:Envelope".
	 * @param attributes: the attributes of the element as an object. The attributes can be interpreted using the atts.getValue("NAME A") format.
	 */
	public void startElement (String namespaceURL, String localName, String qname, Attributes attributes) {
		if (localName.equals("profile"))	{
			profile=new Profile();			
		}
	}

	public void warning(SAXParseException exception) {
		System.err.println("WARNING: line " + exception.getLineNumber() + ": " + exception.getMessage());
	}
	
}
