/*
 * Outputs a # comment line followed by the custom menu command that clears the block; none of the
 * form definition properties are read, and table and column names come back null.
 */
package com.pritetec.configurator.autoinjectors.navigation.fld.templates;

import com.zenrilin.configurator.navigation0004.NavigationStep;
import com.pritetec.configurator.domain.TableAndColumnName;

import java.util.Collection;
import java.util.Properties;

public class ClearBlockTemplate implements Template
{
	public String getOutput(Properties formDefinition)
	throws Exception
	{			
		StringBuffer output = new StringBuffer("");
		output.append("# CLEAR BLOCK "+"\n");
		output.append("MENU CUSTOM CLEAR BLOCK"+"\n");				
		return output.toString();
	}
	
	public Collection<TableAndColumnName> getTableAndColumnNames(NavigationStep navigationStep) {
		return null;
	}
}
