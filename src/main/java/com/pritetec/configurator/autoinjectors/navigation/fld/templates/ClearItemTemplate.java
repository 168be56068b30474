/*
 * Outputs a # comment line and the Clear_item key command, whatever properties are passed in; it
 * contributes no table or column names and returns null for them instead.
 */
package com.pritetec.configurator.autoinjectors.navigation.fld.templates;

import com.zenrilin.configurator.navigation0004.NavigationStep;
import com.pritetec.configurator.domain.TableAndColumnName;

import java.util.Collection;
import java.util.Properties;

public class ClearItemTemplate implements Template
{
	public String getOutput(Properties formDefinition)
	throws Exception
	{		
		StringBuffer output = new StringBuffer("");
		output.append("# CLEAR ITEM "+"\n");
		output.append("KEY Clear_item"+"\n");
		return output.toString();
	}
	
	public Collection<TableAndColumnName> getTableAndColumnNames(NavigationStep navigationStep) {
		return null;
	}
}
