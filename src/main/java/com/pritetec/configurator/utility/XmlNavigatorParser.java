/*
 * Collects menu entries from navigator XML as a SAX handler. Each element whose qualified name is
 * "n" becomes one record holding its menu, submenu, display sequence, display text and form
 * function attributes as strings. Records are appended to the public allRecords list in document
 * order. The list is never cleared, so reusing one handler across parses accumulates entries from
 * all of them.
 */
package com.pritetec.configurator.utility;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XmlNavigatorParser extends DefaultHandler {

	/**
	 * Immutable holder for one entry's raw attribute strings; any attribute missing from the
	 * element is stored as null.
	 */
	public static class EbsResponsibilityRecord
	{
		private String menuId = null;
		public String getMenuId()
		{
			return this.menuId;
		}
		
		private String subMenuId = null;
		public String getSubMenuId()
		{
			return this.subMenuId;
		}
		
		private String displaySequence = null;
		public String getDisplaySequence()
		{
			return this.displaySequence;
		}
		
		private String displayText = null;
		public String getDisplayText()
		{
			return this.displayText;
		}
		
		private String formFunctionId = null;
		public String getFormFunctionId()
		{
			return this.formFunctionId;
		}
		
		public EbsResponsibilityRecord(String menuId, String subMenuId, String displaySequence, String displayText, String formFunctionId)
		{
			this.menuId = menuId;
			this.subMenuId = subMenuId;
			this.displaySequence = displaySequence;
			this.displayText = displayText;
			this.formFunctionId = formFunctionId;
		}
	}
	
	/**
	 * Filled only by startElement; callers read it once parsing has finished.
	 */
	public List<EbsResponsibilityRecord> allRecords = new ArrayList<EbsResponsibilityRecord>();
	
	/**
	 * Tag and attribute names are single letters, matched exactly and case-sensitively.
	 */
	public static final String NAVIGATOR_XML_TAG_NAME_NAVIGATOR = "n";
	public static final String NAVIGATOR_XML_ATTRIBUTE_NAME_MENU_ID = "m";
	public static final String NAVIGATOR_XML_ATTRIBUTE_NAME_SUBMENU_ID = "sm";
	public static final String NAVIGATOR_XML_ATTRIBUTE_NAME_DISPLAY_SEQUENCE = "s";
	public static final String NAVIGATOR_XML_ATTRIBUTE_NAME_DISPLAY_TEXT = "t";
	public static final String NAVIGATOR_XML_ATTRIBUTE_NAME_FORM_FUNCTION_ID = "f";
	
	@Override
	public void startElement(String namespaceUri, String localName, String qualifiedName, Attributes attributes) throws SAXException {
		// Matching uses the qualified name, so a prefixed element such as x:n is skipped, and
		// every element not named "n" is ignored along with its attributes.
		if (qualifiedName.equals(NAVIGATOR_XML_TAG_NAME_NAVIGATOR))
		{
			String menuId = attributes.getValue(NAVIGATOR_XML_ATTRIBUTE_NAME_MENU_ID);
			String subMenuId = attributes.getValue(NAVIGATOR_XML_ATTRIBUTE_NAME_SUBMENU_ID);
			String displaySequence = attributes.getValue(NAVIGATOR_XML_ATTRIBUTE_NAME_DISPLAY_SEQUENCE);
			String displayText = attributes.getValue(NAVIGATOR_XML_ATTRIBUTE_NAME_DISPLAY_TEXT);
			String formFunctionId = attributes.getValue(NAVIGATOR_XML_ATTRIBUTE_NAME_FORM_FUNCTION_ID);
			allRecords.add(new EbsResponsibilityRecord(menuId, subMenuId, displaySequence, displayText, formFunctionId));		
		}
	}
}
