/*
 * Builds the zoom navigation script without clicking anything to open the lookup. It starts
 * directly with the OPEN_WINDOW sub-template, then the optional category SELECT, the searchText
 * input, the Go step, the SPAN lookup and radio-button pick, RESET_LOOKUP, the Select step and
 * CLOSE_WINDOW. Lines written here are TEMPLATE_ commands whose fields are joined by ##%!%##. The
 * isAnchor flag, set by setIsAnchor before getOutput, chooses between text-node buttons and image
 * anchors for Go and Select.
 */
package com.pritetec.configurator.autoinjectors.navigation.html.templates;

import com.pritetec.configurator.autoinjectors.navigation.html.HTMLNavigationEngine;
import com.pritetec.configurator.autoinjectors.navigation.html.HTMLTemplateManager;

import java.util.Properties;

public class TemplateZoomNoAnchor implements HTMLTemplate {

	private boolean isAnchor=false;
	public String getOutput(Properties p,HTMLNavigationEngine engine) throws Exception {
			StringBuffer buffer = new StringBuffer();
			HTMLTemplateManager templateManager=engine.getTemplateManager();
			HTMLTemplate template=templateManager.getTemplate("OPEN_WINDOW");
			String output=template.getOutput(null,engine);
			buffer.append(output);
			String para1Value=p.getProperty("Para-1");
			// A non-empty Para-1 becomes the value chosen in the categoryChoice element. It is
			// passed to SELECT in fresh Properties, so p is left untouched.
			if ( (para1Value != null) && ! (para1Value.equalsIgnoreCase(""))) {
				Properties tempProperties=new Properties();
				tempProperties.setProperty("search_attribute","ID");
				tempProperties.setProperty("ID","categoryChoice");
				template=templateManager.getTemplate("SELECT");
				tempProperties.setProperty("NAVIGATION_PROPERTY_COLUMN_VALUE",para1Value);		
				output=template.getOutput(tempProperties,engine);
				buffer.append(output);
			}
			
			buffer.append("TEMPLATE_INPUT INPUT_BY=NAME##%!%##PARAM1=searchText##%!%##PARAM2=");
			String columnValue=p.getProperty("NAVIGATION_PROPERTY_COLUMN_VALUE");
			// When the column value is missing or empty, OPEN_WINDOW and SELECT have still been
			// called, but their text is discarded and an empty string is returned.
			if ( (columnValue != null) && ! (columnValue.equalsIgnoreCase(""))) {
			buffer.append(columnValue);
			buffer.append("\n");
			
			String isSubStringParam=p.getProperty("Para-1");
			boolean isSubString=false;
			if ((isSubStringParam != null) && !(isSubStringParam.trim().equalsIgnoreCase(""))){
				isSubString=true;
			}
			if (isAnchor) {
				buffer.append("TEMPLATE_PARENT_ANCHOR LOOKUP_BY=SRC##%!%##PARAM1=IMG##%!%##PARAM2=/OA_HTML/cabo/images/cache/en/bGopk9n.gif");
				if (isSubString) {
					buffer.append("##%!%##PARAM3=TRUE");	
				}
			}
			else {
				buffer.append("TEMPLATE_BUTTON CLICK_BY=TEXTNODE##%!%##PARAM1=Go");
				if (isSubString) {
					buffer.append("##%!%##PARAM2=TRUE");
				}	
			}
			buffer.append("\n");
			
			
			buffer.append("TEMPLATE_LOOKUP LOOKUP_BY=TEXTNODE##%!%##PARAM1=SPAN##%!%##PARAM2=");
			// Example: a column value of ABC yields TEMPLATE_LOOKUP
			// LOOKUP_BY=TEXTNODE##%!%##PARAM1=SPAN##%!%##PARAM2=ABC##%!%##PARAM3=id.
			buffer.append(columnValue + "");
			buffer.append("##%!%##");
			buffer.append("PARAM3=id\n");
			
			buffer.append("TEMPLATE_RADIOBUTTON CLICK_BY=VALUE##%!%##PARAM1=LOOKUP_VALUE##%!%##PARAM2=true\n");
			template=templateManager.getTemplate("RESET_LOOKUP");
			output=template.getOutput(null,engine);
			buffer.append(output);

			
			if (isAnchor) {
				buffer.append("TEMPLATE_PARENT_ANCHOR LOOKUP_BY=TITLE##%!%##PARAM1=IMG##%!%##PARAM2=Select");
				if (isSubString) {
				buffer.append("##%!%##PARAM3=TRUE");			
				}
			}
			else{
				buffer.append("TEMPLATE_BUTTON CLICK_BY=TEXTNODE##%!%##PARAM1=Select");
				if (isSubString) {
					buffer.append("##%!%##PARAM2=TRUE");
				}
			}
			buffer.append("\n");
			
			template=templateManager.getTemplate("CLOSE_WINDOW");
			output=template.getOutput(null,engine);
			buffer.append(output);
		
			return buffer.toString();
			}
			return "";	
	}
	

	public void setIsAnchor(boolean isAnchor) {
		this.isAnchor = isAnchor;
	}
}
