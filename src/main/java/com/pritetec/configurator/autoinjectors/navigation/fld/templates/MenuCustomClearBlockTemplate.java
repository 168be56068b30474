package com.pritetec.configurator.autoinjectors.navigation.fld.templates;

import com.zenrilin.configurator.navigation0004.NavigationStep;
import com.pritetec.configurator.domain.TableAndColumnName;

import java.util.Collection;
import java.util.Properties;

/**
 * This class implements the Template interface for generating the FLD corresponding to the:
 * 0001  Clear block scenario
 */
public class MenuCustomClearBlockTemplate implements Template
{	
	@Override
	public Collection<TableAndColumnName> getTableAndColumnNames(NavigationStep step)
	{
		return null;
	}
	/**
	 * Writes the same single line on every call; the properties are not read.
	 */
	@Override
	public String getOutput(Properties properties)
	{
		StringBuffer output = new StringBuffer();
		output.append("MENU CUSTOM CLEAR BLOCK");
		output.append("\n");
		return output.toString();		
	}
}
