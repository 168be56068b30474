package com.pritetec.configurator.autoinjectors.navigation.fld.templates;

import com.zenrilin.configurator.navigation0004.NavigationStep;
import com.pritetec.configurator.domain.TableAndColumnName;

import java.util.Collection;
import java.util.Properties;

/**
 * This class implements the Template interface for generating the FLD corresponding to
 * internal field positioning
 */
public class InternalTemplate implements Template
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
	 * Always returns an empty string, so this step adds no FLD lines.
	 */
	@Override
	public String getOutput(Properties properties) throws Exception
	{
		StringBuffer sb = new StringBuffer("");	
		return sb.toString();		
	}
}
