package com.pritetec.configurator.autoinjectors.navigation.fld.templates;

import com.zenrilin.configurator.navigation0004.NavigationStep;
import com.pritetec.configurator.domain.TableAndColumnName;

import java.util.Collection;
import java.util.Properties;

/**
 * This class implements the Template interface for generating the FLD corresponding to the:
 * 0001 Delete line scenario
 */
public class DeleteTemplate implements Template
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
	 * Writes one fixed record; the properties are not read.
	 */
	@Override
	public String getOutput(Properties properties) throws Exception
	{
		StringBuffer output = new StringBuffer();
		output.append("MENU CUSTOM EDIT DELETE");
		output.append("\n");
		return output.toString();		
	}
}
