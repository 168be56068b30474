/*
 * Writes one TEMPLATE_RADIOBUTTON line whose CLICK_BY field is search_attribute, written as given
 * with no default. There are two layouts. For VALUE the line is PARAM1=<value> then PARAM2=true.
 * For any other attribute, PARAM1 comes from that attribute's property, PARAM2 from the column
 * value and an optional PARAM3 from Para-1.
 */
package com.pritetec.configurator.autoinjectors.navigation.html.templates;

import com.pritetec.configurator.autoinjectors.navigation.html.HTMLNavigationEngine;

import java.util.Properties;

public class TemplateRadioButton
	implements HTMLTemplate
{
	 public TemplateRadioButton()
	 {
	 }
	 
	 public String getOutput
	 (	Properties properties,
	 	HTMLNavigationEngine engine
	 )
	 	throws Exception
	 {
		 StringBuffer buffer = new StringBuffer();
		 
		 buffer.append("TEMPLATE_RADIOBUTTON CLICK_BY=");
		 String searchAttribute = properties.getProperty("search_attribute");
		 buffer.append(searchAttribute);
		 
		 buffer.append("##%!%##");
		 
		 // The comparison ignores case, so value and VALUE both take this branch. Para-1 wins over
		 // NAVIGATION_PROPERTY_COLUMN_VALUE, and the exception fires only when both are empty.
		 // Both are read with get, which skips Properties defaults.
		 if (searchAttribute != null && searchAttribute.equalsIgnoreCase("VALUE")){
			 //the user has to set the PARAM-1 or a column mapped to a screen (e.g., Select)
			 String theValue = (String)properties.get("Para-1");
			 if (theValue == null || theValue.isEmpty()){
				 theValue = (String)properties.get("NAVIGATION_PROPERTY_COLUMN_VALUE");
				 if (theValue == null || theValue.isEmpty()){
					 throw new Exception("RADIOBUTTON, you must set a value in PARAM-1 column or defined a mapped table." );
				 }
			 }
			 buffer.append("PARAM1=");
			 buffer.append(theValue);
			 buffer.append("##%!%##");
			 // PARAM2 is the literal true in this branch, the same form TemplateLOV writes by hand
			 // for its radio-button line.
			 buffer.append("PARAM2=true");
		 }else{
			 buffer.append("PARAM1=");			 
			 // Here PARAM1 and PARAM2 are both required, e.g. search_attribute=NAME, NAME=payType
			 // and column value Check give PARAM1=payType, PARAM2=Check.
			 String param1 = (String)properties.get(searchAttribute);
			 if (param1 == null || param1.equalsIgnoreCase("")){
				 throw new Exception("TEMPLATE_RADIOBUTTON, HTML '"+searchAttribute+"' attribute,"+
						 " the value in Excel"+
						 " for this attribute is blank. Please fix your inventory file and reimport. "+
				 		" Make sure that if this field is a text node that the mapped table is provided.");
			 }
			 buffer.append(param1);
			 buffer.append("##%!%##");
			 String param2 = properties.getProperty("NAVIGATION_PROPERTY_COLUMN_VALUE");
			 if (param2 == null || param2.equalsIgnoreCase("")){
				 throw new Exception("TEMPLATE_RADIOBUTTON,  the value for the field in the table is blank. Please enter a value and generate again.");
			 }
			 buffer.append("PARAM2=");			 
			 buffer.append(param2);

			 // Para-1 is optional in this branch. When it is empty, the line ends after PARAM2
			 // with no trailing separator.
			 String param3 = properties.getProperty("Para-1");
			 if (param3 != null && !param3.equalsIgnoreCase("")){
				 buffer.append("##%!%##");
				 buffer.append("PARAM3=");
				 buffer.append(param3);			 
			 }
		}
		 buffer.append("\n");
		 
		 return buffer.toString();
	 }
	 
}
