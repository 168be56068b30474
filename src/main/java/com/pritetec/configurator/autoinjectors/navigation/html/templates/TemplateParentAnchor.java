/*
 * Produces one TEMPLATE_PARENT_ANCHOR line with LOOKUP_BY, PARAM1 from HTML_TAG_NAME and PARAM2,
 * the value to match. The value comes first from the column value for TEXTNODE, or from the
 * property named by search_attribute otherwise, then from Para-1. The method throws only when both
 * sources are blank.
 */
package com.pritetec.configurator.autoinjectors.navigation.html.templates;

import com.pritetec.configurator.autoinjectors.navigation.html.HTMLNavigationEngine;

import java.util.Properties;

public class TemplateParentAnchor
	implements HTMLTemplate
{
	
	 public TemplateParentAnchor()
	 {
	 }
	 
	 public String getOutput
	 (	Properties properties,
	 	HTMLNavigationEngine engine
	 )
	 	throws Exception
	 {
		 StringBuffer buffer = new StringBuffer();
		 
		 engine.getTemplateManager();
		 
		 // search attribute, defaults to the text node
		 String searchBy = properties.getProperty("search_attribute");
		 // A null or whitespace-only search_attribute defaults to TEXTNODE.
		 if (searchBy == null || searchBy.trim().equalsIgnoreCase("")){
			 searchBy = "TEXTNODE";
		 }
		 buffer.append("TEMPLATE_PARENT_ANCHOR LOOKUP_BY="+searchBy+"##%!%##");
		 
		 // The HTML tag name
		 String htmlTagName = properties.getProperty("HTML_TAG_NAME");

		 buffer.append("PARAM1="+htmlTagName+"##%!%##");

		 // Parameter 2
		 String value = null;
		 if (searchBy.equalsIgnoreCase("TEXTNODE")){
			 value = properties.getProperty("NAVIGATION_PROPERTY_COLUMN_VALUE");
		 }else{
			 value = properties.getProperty(searchBy);
		 }
		 // Para-1 is the fallback, e.g. search_attribute=TITLE with no TITLE property and
		 // Para-1=Home gives PARAM2=Home. Unlike the lookup templates, this line has no PARAM3.
		 if (value == null || value.equalsIgnoreCase("")){
			 value = properties.getProperty("Para-1");
			 if (value == null || value.equalsIgnoreCase("")){
				 throw new Exception("TEMPLATE_PARENT_ANCHOR, the lookup value is blank. Please enter a value and generate again.");
			 }
			 buffer.append("PARAM2=");
			 buffer.append(value);
		 }else{
			 buffer.append("PARAM2="+value);
		 }
		 buffer.append("\n");

		 return buffer.toString();

	 }
	 
}
