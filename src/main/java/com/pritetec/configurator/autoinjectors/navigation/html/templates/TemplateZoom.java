/*
 * Builds the navigation script for a lookup (zoom) field whose value is in
 * NAVIGATION_PROPERTY_COLUMN_VALUE. The script clicks the field's anchor, opens a window,
 * optionally picks a category, types the value into searchText, finds the SPAN with that text,
 * clicks its radio button, selects it and closes the window. Sub-template output from the engine's
 * template manager is concatenated with TEMPLATE_ lines written here, whose fields are joined by
 * ##%!%##.
 */
package com.pritetec.configurator.autoinjectors.navigation.html.templates;

import com.pritetec.configurator.autoinjectors.navigation.html.HTMLNavigationEngine;
import com.pritetec.configurator.autoinjectors.navigation.html.HTMLTemplateManager;

import java.util.Properties;

public class TemplateZoom implements HTMLTemplate {

	/**
	 * False by default, so Go and Select are clicked as text-node buttons; setting it true through
	 * setIsAnchor before getOutput emits TEMPLATE_PARENT_ANCHOR lines instead.
	 */
	private boolean isAnchor=false;
	
	public String getOutput(Properties p,HTMLNavigationEngine engine) throws Exception {
		StringBuffer buffer = new StringBuffer();
		HTMLTemplateManager templateManager=engine.getTemplateManager();
		String columnValue=p.getProperty("NAVIGATION_PROPERTY_COLUMN_VALUE");
		
		// A missing or empty column value produces no script at all, and the method returns an
		// empty string.
		if ( (columnValue != null) && ! (columnValue.equalsIgnoreCase(""))) {
			 
			// The two-character value "" (quote, quote) is handed to the INPUT template with the
			// same properties, in place of a zoom sequence.
			if (columnValue.equalsIgnoreCase("\"\"")) {
				engine.getGeneralMnt().printTimeStamp("SWITCHING template from ZOOM to INPUT...");
				HTMLTemplate template=templateManager.getTemplate("INPUT");
				return template.getOutput(p, engine);
			}
			
			HTMLTemplate template=templateManager.getTemplate("ANCHOR");
			// These settings are written into the caller's Properties, so they are still there
			// after this method returns.
			p.setProperty("search_attribute","ONCLICK");
			String id=p.getProperty("ID");
			p.setProperty("ONCLICK", id);
			p.setProperty("isZoom", "yes");
			String output=template.getOutput(p,engine);
			
			buffer.append(output);
			template=templateManager.getTemplate("OPEN_WINDOW");
			output=template.getOutput(null,engine);
			buffer.append(output);
			
			
			String para1Value=p.getProperty("Para-1");
			
			
			if ( (para1Value != null) && ! (para1Value.equalsIgnoreCase(""))) {
				Properties tempProperties=new Properties();
				tempProperties.setProperty("search_attribute","ID");
				tempProperties.setProperty("ID","categoryChoice");
				template=templateManager.getTemplate("SELECT");
				tempProperties.setProperty("NAVIGATION_PROPERTY_COLUMN_VALUE",para1Value);		
				output=template.getOutput(tempProperties,engine);
				buffer.append(output);
			}
			
			// Example: a column value of ABC yields the line TEMPLATE_INPUT
			// INPUT_BY=NAME##%!%##PARAM1=searchText##%!%##PARAM2=ABC.
			buffer.append("TEMPLATE_INPUT INPUT_BY=NAME##%!%##PARAM1=searchText##%!%##PARAM2=");
			buffer.append(columnValue);
			buffer.append("\n");
			
			String isSubStringParam=p.getProperty("Para-1");
			boolean isSubString=false;
			// Unlike the SELECT check above, this one trims first, so a Para-1 of only spaces adds
			// the category selection but no TRUE flag.
			if ( (isSubStringParam != null) && ! (isSubStringParam.trim().equalsIgnoreCase(""))) {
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
				if (isSubString ) {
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
