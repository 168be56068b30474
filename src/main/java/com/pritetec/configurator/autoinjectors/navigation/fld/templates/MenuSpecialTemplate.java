package com.pritetec.configurator.autoinjectors.navigation.fld.templates;

import com.zenrilin.configurator.navigation0004.NavigationStep;
import com.pritetec.configurator.domain.TableAndColumnName;

import java.util.Collection;
import java.util.Properties;

/**
 * This class implements the Template interface for generating the FLD corresponding to a
 * MENU CUSTOM SPECIAL command for the entry given in parameter1
 */
public class MenuSpecialTemplate implements Template
{	
	@Override
	public Collection<TableAndColumnName> getTableAndColumnNames(NavigationStep step)
	{
		return null;
	}
	/**
	 * Writes a marker comment line, then MENU CUSTOM SPECIAL with parameter1. SPECIAL1 gives the
	 * same command LaunchManagerTemplate writes.
	 */
	@Override
	public String getOutput(Properties properties) throws Exception
	{
		StringBuffer output = new StringBuffer();
		output.append("#GENERATING TEMPLATE: MENU_SPECIAL");
		output.append("\n");
		output.append("MENU CUSTOM SPECIAL "+properties.getProperty("parameter1"));
		output.append("\n");
		return output.toString();
	}
}
