/*
 * Writes one TEMPLATE_SPAN line that names the click attribute from search_attribute and gives, as
 * PARAM1, the property stored under that attribute's name. There is no PARAM2. A blank attribute
 * value throws an exception asking for the inventory file to be fixed.
 */
package com.pritetec.configurator.autoinjectors.navigation.html.templates;

import com.pritetec.configurator.autoinjectors.navigation.html.HTMLNavigationEngine;

import java.util.Properties;

public class TemplateSpan
	implements HTMLTemplate
{
	
	 public TemplateSpan()
	 {
	 }
	 
	 public String getOutput
	 ( 	Properties properties,
	 	HTMLNavigationEngine engine
	 )
	 	throws Exception
	 {
		 StringBuffer buffer = new StringBuffer();
 
		 buffer.append("TEMPLATE_SPAN CLICK_BY=");
		 
		 String searchAttribute = properties.getProperty("search_attribute");
		 buffer.append(searchAttribute);
		 
		 buffer.append("##%!%##");
		 buffer.append("PARAM1=");
		 
		 // For example, search_attribute=ID and ID=btnSave yield TEMPLATE_SPAN CLICK_BY=ID, then
		 // the separator, then PARAM1=btnSave.
		 String param1 = properties.getProperty(searchAttribute);
		 if (param1 == null || param1.equalsIgnoreCase("")){
			 throw new Exception("TEMPLATE_SPAN, HTML '"+searchAttribute+"' attribute,"+
					 " the value in Excel"+
					 " for this attribute is blank. Please fix your inventory file and reimport. "+
			 " Make sure that if this field is a text node that the mapped table is provided.");
		 }
		 buffer.append(param1);
		 buffer.append("\n");
		 
		 return buffer.toString();
	 }
	 
}
