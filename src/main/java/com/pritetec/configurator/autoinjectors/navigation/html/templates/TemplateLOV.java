/*
 * Builds the instruction text for picking a value from a list-of-values popup. It gets the
 * OPEN_WINDOW output from the template manager and may add a SELECT step for the category. It then
 * writes an input line, a Go click, a SPAN lookup, a radio-button click and a Select click, and
 * ends with the CLOSE_WINDOW output. Each instruction is one line whose fields are joined by
 * "##%!%##". Everything hinges on NAVIGATION_PROPERTY_COLUMN_VALUE: when it is null or empty, the
 * method returns an empty string and the lines built so far are dropped.
 */
package com.pritetec.configurator.autoinjectors.navigation.html.templates;

import com.pritetec.configurator.autoinjectors.navigation.html.HTMLNavigationEngine;
import com.pritetec.configurator.autoinjectors.navigation.html.HTMLTemplateManager;

import java.util.Properties;

public class TemplateLOV
	implements HTMLTemplate
{
	
	 public TemplateLOV()
	 {
	 }
	 
	 public String getOutput
	 ( 	Properties properties,
	 		HTMLNavigationEngine engine
	 )
	 	throws Exception
	 {
		 StringBuffer buffer = new StringBuffer();
		 
		 HTMLTemplateManager templateManager = engine.getTemplateManager();
		 
		 // Properties are passed as null, so whatever template is registered under OPEN_WINDOW has
		 // to produce its text without reading them.
		 HTMLTemplate template = templateManager.getTemplate("OPEN_WINDOW");
		 String temp = template.getOutput(null,engine);
		 buffer.append(temp);
		 
		 String navParam1 = properties.getProperty("Para-1");
		 if (navParam1 != null && !navParam1.equalsIgnoreCase("")){
			 //MEANS THAT WE WANT TO SELECT THE pLOV CATEGORY (e.g., User Name)
			 Properties tempProp = new Properties();
			 // A fresh Properties keeps the caller's keys out of the SELECT template. It receives
			 // only search_attribute=ID, ID=categoryChoice and the Para-1 value as
			 // NAVIGATION_PROPERTY_COLUMN_VALUE.
			 tempProp.setProperty("search_attribute", "ID");
			 tempProp.setProperty("ID", "categoryChoice");
			 template = templateManager.getTemplate("SELECT");
			 tempProp.setProperty("NAVIGATION_PROPERTY_COLUMN_VALUE", navParam1);
			 temp = template.getOutput(tempProp,engine);
			 buffer.append(temp);
			 //EOF select template
		 }
		 
		 //INPUT LOV
		 buffer.append("TEMPLATE_INPUT INPUT_BY=NAME"+"##%!%##"+"PARAM1=searchText"+"##%!%##"+"PARAM2=");
		 // The same text is used twice: as PARAM2 of the input line and as PARAM2 of the SPAN
		 // lookup below, so the row looked up after Go matches the typed search text.
		 String param2 = properties.getProperty("NAVIGATION_PROPERTY_COLUMN_VALUE");		 
		 if (param2 != null && !param2.equalsIgnoreCase("")){
			 buffer.append(param2);
			 //EOF INPUT LOV
			 
			 buffer.append("\n");

			 //GO CLICK BUTTON
			 buffer.append("TEMPLATE_BUTTON CLICK_BY=TEXTNODE"+"##%!%##"+"PARAM1=Go" +"\n");
			 // The radio-button line right after this one passes the literal LOOKUP_VALUE as its
			 // value, so these two lines are emitted together in this order.
			 buffer.append("TEMPLATE_LOOKUP LOOKUP_BY=TEXTNODE"+"##%!%##"+"PARAM1=SPAN"+"##%!%##"+"PARAM2="+param2+""+"##%!%##"+"PARAM3=id"+"\n");
			 buffer.append("TEMPLATE_RADIOBUTTON CLICK_BY=VALUE"+"##%!%##"+"PARAM1=LOOKUP_VALUE"+"##%!%##"+"PARAM2=true" +"\n");
			 //SELECT CLICK BUTTON
			 buffer.append("TEMPLATE_BUTTON CLICK_BY=TEXTNODE"+"##%!%##"+"PARAM1=Select" +"\n");
			 
			 // CLOSE_WINDOW is also called with null properties and closes the sequence that
			 // OPEN_WINDOW began.
			 template = templateManager.getTemplate("CLOSE_WINDOW");
			 temp = template.getOutput(null,engine);
			 buffer.append(temp);
			 
			 return buffer.toString();
		 }
		 else return "";

	 }

}
