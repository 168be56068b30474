/*
 * Builds a TEMPLATE_TEXTAREA line with INPUT_BY from search_attribute, PARAM1 from the property
 * named by that attribute and PARAM2 from NAVIGATION_PROPERTY_COLUMN_VALUE. A blank attribute
 * value throws an exception.
 */
package com.pritetec.configurator.autoinjectors.navigation.html.templates;

import com.pritetec.configurator.autoinjectors.navigation.html.HTMLNavigationEngine;

import java.util.Properties;

public class TemplateTextArea
	implements HTMLTemplate
{
	
	 public TemplateTextArea()
	 {
	 }
	 
	 public String getOutput
	 ( 	Properties properties,
	 	HTMLNavigationEngine engine
	 )
	 	throws Exception
	 {
		 StringBuffer buffer = new StringBuffer();
 
		 buffer.append("TEMPLATE_TEXTAREA INPUT_BY=");
		 
		 String searchAttribute = properties.getProperty("search_attribute");
		 buffer.append(searchAttribute);
		 
		 buffer.append("##%!%##");
		 buffer.append("PARAM1=");
		 
		 String param1 = properties.getProperty(searchAttribute);
		 if (param1 == null || param1.equalsIgnoreCase("")){
			 throw new Exception("TEMPLATE_TEXTAREA, HTML '"+searchAttribute+"' attribute,"+
					 " the value in Excel"+
					 " for this attribute is blank. Please fix your inventory file and reimport. "+
			 " Make sure that if this field is a text node that the mapped table is provided.");
		 }
		 buffer.append(param1);
		 
		 
		 // A blank column value returns an empty string and discards the text built so far, so an
		 // unset field yields no text-area step rather than an error. Unlike TemplateSelect, there
		 // is no PARAM3 and no special empty-option value.
		 String param2 = properties.getProperty("NAVIGATION_PROPERTY_COLUMN_VALUE");
		 if (param2 == null || param2.equalsIgnoreCase("")){
			 return "";
		 }
		 
		 buffer.append("##%!%##");
		 buffer.append("PARAM2=");
		 buffer.append(param2);
		 buffer.append("\n");
		 
		 return buffer.toString();
	 }
	 
}
