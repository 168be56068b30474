/*
 * Emits the smart-bar find menu command, then an LOV line that picks a row by the two quoted
 * values value and value2 and answers No.
 */
package com.pritetec.configurator.autoinjectors.navigation.fld.templates;

import com.zenrilin.configurator.navigation0004.NavigationStep;
import com.pritetec.configurator.domain.TableAndColumnName;

import java.util.Collection;
import java.util.Properties;

/**
 * This class implements the Template interface for generating the FLD corresponding to the:
 * find_menu scenario
 */
public class FindMenuTemplate implements Template
{	
	@Override
	public Collection<TableAndColumnName> getTableAndColumnNames(NavigationStep step)
	{
		return null;
	}
	@Override
	public String getOutput(Properties properties) throws Exception
	{
		StringBuffer output = new StringBuffer();
		String form 	= 	properties.getProperty("formName");
		String block 	= 	properties.getProperty("blockName");
		String field 	= 	properties.getProperty("fieldName");
		String value 	= 	properties.getProperty("value");
		String value2 	= 	properties.getProperty("value2");
		output.append("MENU CUSTOM FILE SMARTBAR_FIND");
		output.append("\n");
		
		// Both values are written as they are between quotes, so value A and value2 B give LOV "A"
		// "B" No; a missing property is appended as the text null, because StringBuffer.append
		// renders a null String that way.
		output.append("LOV ");
		output.append("\"");
		output.append(value);
		output.append("\"");
		output.append(" ");
		output.append("\"");
		output.append(value2);
		output.append("\"");
		output.append(" ");
		output.append("No");
		output.append("\n");

		
		return output.toString();		
	}
}
