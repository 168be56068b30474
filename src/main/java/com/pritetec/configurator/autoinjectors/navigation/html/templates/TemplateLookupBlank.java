/*
 * Builds a TEMPLATE_LOOKUP_BLANK line with four fields: LOOKUP_BY, PARAM1 from HTML_TAG_NAME,
 * PARAM2 as the value and PARAM3 from Para-1. A blank value or a blank Para-1 raises an exception.
 */
package com.pritetec.configurator.autoinjectors.navigation.html.templates;

import com.pritetec.configurator.autoinjectors.navigation.html.HTMLNavigationEngine;

import java.util.Properties;

public class TemplateLookupBlank
	implements HTMLTemplate
{
	
	 public TemplateLookupBlank()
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
		 buffer.append("TEMPLATE_LOOKUP_BLANK LOOKUP_BY="+searchBy+"##%!%##");
		 
		 // The HTML tag name
		 String htmlTagName = properties.getProperty("HTML_TAG_NAME");

		 buffer.append("PARAM1="+htmlTagName+"##%!%##");

		 String value = null;
		 // Unlike TemplateLookup there is no fallback here. With a non-TEXTNODE attribute only the
		 // property named by it is read, so an empty attribute value throws even when
		 // NAVIGATION_PROPERTY_COLUMN_VALUE is set.
		 if (searchBy.equalsIgnoreCase("TEXTNODE")){
			 value = properties.getProperty("NAVIGATION_PROPERTY_COLUMN_VALUE");
		 }else{
			 value = properties.getProperty(searchBy);
		 }
		 if (value == null || value.equalsIgnoreCase("")){
			 throw new Exception("TEMPLATE_LOOKUP_BLANK, the lookup value is blank. Please enter a value and generate again.");
		 }
		 buffer.append("PARAM2="+value+"##%!%##");
		 // Para-1 is mandatory and becomes PARAM3, the last field before the newline.
		 String navParam1 = properties.getProperty("Para-1");
		 if (navParam1 == null || navParam1.equalsIgnoreCase("")){
			 throw new Exception("TEMPLATE_LOOKUP_BLANK, the parameter 1 in the navigation cannot be blank. Please enter a value and generate again.");
		 }
		 buffer.append("PARAM3="+navParam1+"\n");

		 return buffer.toString();

	 }
	 
}
