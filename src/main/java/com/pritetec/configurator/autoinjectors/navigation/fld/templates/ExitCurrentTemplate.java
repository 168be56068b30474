package com.pritetec.configurator.autoinjectors.navigation.fld.templates;

import com.zenrilin.configurator.navigation0004.NavigationStep;
import com.pritetec.configurator.domain.TableAndColumnName;

import java.util.Collection;
import java.util.Properties;

/**
 * This class implements the Template interface for generating the FLD corresponding to the:
 * F4 - Current scenario
 */
public class ExitCurrentTemplate implements Template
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
	 * Answers the exit choice with Current; the properties are not read.
	 */
	@Override
	public String getOutput(Properties properties)
	{
		StringBuffer sb = new StringBuffer();		
		sb.append("USER_EXIT CHOICE Current");
		sb.append("\n");
		return sb.toString();
	}
}
