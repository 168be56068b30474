/*
 * Builds a checkbox instruction: the search attribute's value goes in PARAM1, and a true or false
 * flag goes in PARAM2. The flag comes from the inventory field for the engine's current navigation
 * step, which is found through the section ID generated for that step. Fields whose column type is
 * control are always checked. Other fields are checked only for Y, Yes or true, and an empty
 * column value makes the method return an empty string instead of an instruction.
 */
package com.pritetec.configurator.autoinjectors.navigation.html.templates;

import com.zenrilin.configurator.navigation0004.NavigationStep;
import com.pritetec.configurator.NavigationFactory;
import com.pritetec.configurator.autoinjectors.navigation.html.HTMLNavigationEngine;
import com.pritetec.configurator.domain.Inventory;
import com.pritetec.configurator.inventory0006.Field;
import com.pritetec.configurator.inventory0006.InventoryConstants;
import com.pritetec.configurator.inventory0006.RscColumnType;

import java.util.Properties;

public class TemplateCheckBox implements HTMLTemplate {

	@Override
	public String getOutput(Properties properties, HTMLNavigationEngine htmlNavigationEngine) throws Exception {
		StringBuffer buffer=new StringBuffer();
		buffer.append("TEMPLATE_CHECKBOX CLICK_BY=");
		String searchAttribute=properties.getProperty("search_attribute");
		buffer.append(searchAttribute);
		buffer.append("##%!%##");
		buffer.append("PARAM1=");
		String param1=properties.getProperty(searchAttribute);
		// This check runs before the engine is consulted, so a blank attribute value fails without
		// any inventory lookup.
		if (param1==null || param1.equalsIgnoreCase("")) {
			throw new Exception ("TEMPLATE_INPUT, HTML '"+searchAttribute+"' attribute,"+
					" the value in Excel"+
					" for this attribute is blank. Please fix your inventory file and reimport. "+
					" Make sure that if this field is a text node that the mapped table is provided.");
		}
		buffer.append(param1);
		buffer.append("##%!%##");
		//get the formFieldData rsc type
		NavigationStep currentNavigationStep=htmlNavigationEngine.getCurrentNavigationStep();
		// The section ID generated for the step is used twice: to choose the inventory and to find
		// the field within it.
		String sectionId=NavigationFactory.generateSectionID(currentNavigationStep);
		Inventory inventory=htmlNavigationEngine.getInventory(sectionId);		
		Field field = inventory.getFieldBySectionId(sectionId);
		RscColumnType.Enum rscColumnType = field.getHtmlFormFieldData().getRscColumnType();
		boolean checkBoxSelected=false;
		buffer.append("PARAM2=");
		// A control column ignores NAVIGATION_PROPERTY_COLUMN_VALUE entirely and always emits
		// PARAM2=true.
		if (rscColumnType.equals(InventoryConstants.RSC_COLUMN_TYPE_CONTROL)) {
			checkBoxSelected=true;
		}else {
			String param2=properties.getProperty("NAVIGATION_PROPERTY_COLUMN_VALUE");
			// An empty string signals that no checkbox instruction should be emitted for this
			// step; the partly built buffer is discarded.
			if (param2==null || param2.equalsIgnoreCase("")) {
				return "";
			}
			// The match ignores case, so "yes" or "TRUE" checks the box; any other text, such as
			// "N" or "no", leaves the flag false.
			if (param2.equalsIgnoreCase("Y")||param2.equalsIgnoreCase("Yes")||param2.equalsIgnoreCase("true")) {
				checkBoxSelected=true;
			}
		}
		// Appending the boolean writes the literal text "true" or "false".
		buffer.append(checkBoxSelected);
		buffer.append("\n");
		return buffer.toString();
	}

}
