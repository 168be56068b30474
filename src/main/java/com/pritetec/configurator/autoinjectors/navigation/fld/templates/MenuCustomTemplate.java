package com.pritetec.configurator.autoinjectors.navigation.fld.templates;

import com.zenrilin.configurator.navigation0004.NavigationStep;
import com.pritetec.configurator.domain.TableAndColumnName;

import java.util.Collection;
import java.util.Properties;

/**
 * This class implements the Template interface for generating the FLD corresponding to a
 * MENU CUSTOM command built from parameter1 and parameter2
 */
public class MenuCustomTemplate implements Template
{	
	@Override
	public Collection<TableAndColumnName> getTableAndColumnNames(NavigationStep step)
	{
		return null;
	}
	/**
	 * Writes a marker comment line, then MENU CUSTOM with parameter1 and parameter2. For example,
	 * EDIT and DELETE give MENU CUSTOM EDIT DELETE.
	 */
	@Override
	public String getOutput(Properties properties) throws Exception
	{
		StringBuffer output = new StringBuffer();
		output.append("#GENERATING TEMPLATE: MENU_CUSTOM ");
		output.append("\n");
		output.append("MENU CUSTOM ");
		output.append(properties.getProperty("parameter1")+" ");
	    output.append(properties.getProperty("parameter2"));
		output.append("\n");
		return output.toString();
	}	
}
