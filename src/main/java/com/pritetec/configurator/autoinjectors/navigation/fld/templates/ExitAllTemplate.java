package com.pritetec.configurator.autoinjectors.navigation.fld.templates;

import com.zenrilin.configurator.navigation0004.NavigationStep;
import com.pritetec.configurator.domain.TableAndColumnName;

import java.util.Collection;
import java.util.Properties;

/**
 * This class implements the Template interface for generating the FLD corresponding to the:
 * F4 - All scenario
 */
public class ExitAllTemplate implements Template
{	
	/**
	 * Always null: no table columns are tied to this template.
	 */
	@Override
	public Collection<TableAndColumnName> getTableAndColumnNames(NavigationStep step)
	{
		return null;
	}
	/**
	 * Output is the same single line on every call; the properties are not read.
	 */
	@Override
	public String getOutput(Properties properties)
	{
		StringBuffer output = new StringBuffer();
		// The Confirmation EXIT dialog box
		output.append("USER_EXIT CHOICE All");
		output.append("\n");
		return output.toString();
	}
}
