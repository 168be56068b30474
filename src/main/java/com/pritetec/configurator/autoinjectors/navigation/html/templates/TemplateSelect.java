/*
 * Builds a TEMPLATE_SELECT line. INPUT_BY is search_attribute, PARAM1 is the property stored under
 * that attribute's name, PARAM2 is the option from NAVIGATION_PROPERTY_COLUMN_VALUE, and PARAM3 is
 * an optional Para-2. A blank PARAM1 throws, but a blank column value makes the method return an
 * empty string, so no line is produced.
 */
package com.pritetec.configurator.autoinjectors.navigation.html.templates;

import com.pritetec.configurator.autoinjectors.navigation.html.HTMLNavigationEngine;

import java.util.Properties;

public class TemplateSelect
	implements HTMLTemplate
{
	
	 public TemplateSelect()
	 {
	 }
	 
	 public String getOutput
	 ( 	Properties properties,
	 	HTMLNavigationEngine engine
	 )
	 	throws Exception
	 {
		 StringBuffer buffer = new StringBuffer();
 
		 buffer.append("TEMPLATE_SELECT INPUT_BY=");
		 
		 String searchAttribute = properties.getProperty("search_attribute");
		 buffer.append(searchAttribute);
		 
		 buffer.append("##%!%##");
		 buffer.append("PARAM1=");
		 
		 String param1 = properties.getProperty(searchAttribute);
		 if (param1 == null || param1.equalsIgnoreCase("")){
			 throw new Exception("TEMPLATE_SELECT, HTML '"+searchAttribute+"' attribute,"+
					 " the value in Excel"+
					 " for this attribute is blank. Please fix your inventory file and reimport. "+
			 " Make sure that if this field is a text node that the mapped table is provided.");
		 }
		 buffer.append(param1);
		 
		 
		 String param2 = properties.getProperty("NAVIGATION_PROPERTY_COLUMN_VALUE");
		 if (param2 == null || param2.equalsIgnoreCase("")){
			 return "";
		 }
		 
		 // an escaped pair of empty quotes stands for the empty option
		 if (param2.equals("\\\"\\\"")) {
			 // After this the line ends in PARAM2= with nothing after it. That differs from a
			 // truly empty column value above, which drops the whole line.
			 param2 = "";
			}		 
		 
		 buffer.append("##%!%##");
		 buffer.append("PARAM2=");
		 buffer.append(param2);
		 
		 // Para-2, not Para-1, feeds PARAM3 and is read with get, so Properties defaults are not
		 // consulted. Either branch ends the line with one newline.
		 String param3 = (String)properties.get("Para-2");
		 if (param3 != null && !param3.isEmpty()){
			 buffer.append("##%!%##");
			 buffer.append("PARAM3=");
			 buffer.append(param3);
			 buffer.append("\n");
		 }else{
			 buffer.append("\n");
		 }
		 
		 return buffer.toString();

	 }
	 
}
