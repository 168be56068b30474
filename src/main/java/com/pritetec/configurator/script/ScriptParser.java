/*
 * Parses script XML with a SAX handler that keeps the record being filled in fields. startElement
 * creates a new line, mapper or mapper line and adds it to the OldScript at once, and endElement
 * sends the collected text, by element name, to whichever record is current. The parser is built
 * once per instance and each parseXML call starts a fresh OldScript, but the handler state is
 * shared, so one instance must not parse two documents at the same time.
 */
package com.pritetec.configurator.script;

import com.pritetec.configurator.domain.OldScript;
import com.pritetec.configurator.domain.OldScriptLine;
import com.pritetec.configurator.domain.OldScriptMapper;
import com.pritetec.configurator.domain.OldScriptMapperLine;

import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads a script written by OldScript.toXML back into an OldScript: the header, the script lines,
 * the mappers, the mapper lines and the table id to name mappings. Element text is taken as it
 * is, untrimmed, so statements keep their spacing.
 */
public class ScriptParser extends DefaultHandler {

	private final SAXParser parser;
	/**
	 * SAX may deliver one element's text in several characters calls, so the pieces are appended
	 * here rather than assigned.
	 */
	private final StringBuffer text = new StringBuffer();
	private OldScript script;
	private OldScriptLine line;
	private OldScriptMapper mapper;
	private OldScriptMapperLine mapperLine;
	/**
	 * Holds the last TABLE_ID text until the next TABLE_NAME pairs it with that name; before any
	 * TABLE_ID it is null.
	 */
	private String tableId;

	public ScriptParser() {
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// do not resolve external entities or load external DTDs
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			parser = factory.newSAXParser();
		} catch (Exception e) {
			// Wrapping the failure in an Error lets the constructor declare no checked exception.
			throw new Error("Error while creating the parser.", e);
		}
	}

	public OldScript parseXML(InputStream inputStream) throws Exception {
		// Only the script is renewed; line, mapper and mapperLine keep their old records, so field
		// elements rely on their container element being started first, and before any container
		// the current record is null.
		script = new OldScript();
		parser.parse(new InputSource(inputStream), this);
		return script;
	}

	@Override
	public void characters(char[] buffer, int start, int length) {
		text.append(buffer, start, length);
	}

	@Override
	public void startElement(String namespaceURL, String localName, String qname, Attributes attributes) {
		// Clears text gathered between tags, so only text inside the element that starts here is
		// kept.
		text.setLength(0);
		if (qname.equals("script_line")) {
			line = new OldScriptLine();
			script.getOldScriptLines().add(line);
		} else if (qname.equals("script_mapper")) {
			mapper = new OldScriptMapper();
			script.getOldScriptMappers().add(mapper);
		} else if (qname.equals("script_mapper_line")) {
			mapperLine = new OldScriptMapperLine();
			script.getOldScriptMapperLines().add(mapperLine);
		}
	}

	@Override
	public void endElement(String namespaceURL, String localName, String qname) {
		// Untrimmed; for a container element this is only the text after its last child ended,
		// because each end clears the buffer.
		String value = text.toString();
		if (qname.equals("SCRIPT_HDR_NAME")) {
			script.setName(value);
		} else if (qname.equals("SCRIPT_HDR_FILENAME")) {
			script.setSCRIPT_HDR_FILENAME(value);
		} else if (qname.equals("SCRIPT_HDR_DESC")) {
			script.setSCRIPT_HDR_DESC(value);
		} else if (qname.equals("SCRIPT_HDR_COUNTERS")) {
			script.setSCRIPT_HDR_COUNTERS(value);
		} else if (qname.equals("SCRIPT_HDR_GROUPS")) {
			script.setSCRIPT_HDR_GROUPS(value);
		} else if (qname.equals("SCRIPT_HDR_FILETYPE")) {
			script.setSCRIPT_HDR_FILETYPE(value);
		} else if (qname.equals("SCRIPT_SRC_LINE_ID")) {
			line.setSCRIPT_SRC_LINE_ID(value);
		} else if (qname.equals("SCRIPT_SRC_LINE_SEQ")) {
			line.setSCRIPT_SRC_LINE_SEQ(value);
		} else if (qname.equals("SCRIPT_SRC_STMT_TYPE")) {
			line.setSCRIPT_SRC_STMT_TYPE(value);
		} else if (qname.equals("SCRIPT_SRC_GROUP_ID")) {
			line.setSCRIPT_SRC_GROUP_ID(value);
		} else if (qname.equals("SCRIPT_SRC_STMT_ORIGINAL")) {
			line.setSCRIPT_SRC_STMT_ORIGINAL(value);
		} else if (qname.equals("SCRIPT_SRC_STMT")) {
			line.setSCRIPT_SRC_STMT(value);
		} else if (qname.equals("SCRIPT_SRC_GROUP_EXCEPTIONS")) {
			line.setSCRIPT_SRC_GROUP_EXCEPTIONS(value);
		} else if (qname.equals("SCRIPT_SRC_COUNTERS_MAPPING")) {
			line.setSCRIPT_SRC_COUNTERS_MAPPING(value);
		} else if (qname.equals("DATA_MAP_ID")) {
			mapper.setDATA_MAP_ID(value);
		} else if (qname.equals("DATA_MAP_NAME")) {
			mapper.setDATA_MAP_NAME(value);
		} else if (qname.equals("DATA_MAP_SOURCES")) {
			mapper.setDATA_MAP_SOURCES(value);
		} else if (qname.equals("MAPPER_DATA_MAP_ID")) {
			// A mapper line's map id comes under its own element name, so it does not overwrite
			// the DATA_MAP_ID of the current mapper.
			mapperLine.setDATA_MAP_ID(value);
		} else if (qname.equals("DATA_LINE_ID")) {
			mapperLine.setDATA_LINE_ID(value);
		} else if (qname.equals("DATA_MAPPING_DETAILS")) {
			mapperLine.setDATA_MAPPING_DETAILS(value);
		} else if (qname.equals("DATA_MAPPING_PARENT_CHILD")) {
			mapperLine.setDATA_MAPPING_PARENT_CHILD(value);
		} else if (qname.equals("TABLE_ID")) {
			tableId = value;
		} else if (qname.equals("TABLE_NAME")) {
			script.getTableNames().put(tableId, value);
		}
		text.setLength(0);
	}

	@Override
	public void fatalError(SAXParseException exception) throws SAXException {
		System.err.println("FATAL: line " + exception.getLineNumber() + ": " + exception.getMessage());
		// Rethrowing after the report makes parse stop and carry the exception out of parseXML.
		throw exception;
	}
}
