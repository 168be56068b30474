/*
 * Writes a # comment line and the Exit key command to close the form, reading none of the
 * properties; the Exit line has a space before its newline.
 */
package com.pritetec.configurator.autoinjectors.navigation.fld.templates;

import com.zenrilin.configurator.navigation0004.NavigationStep;
import com.pritetec.configurator.domain.TableAndColumnName;

import java.util.Collection;
import java.util.Properties;

public class CloseFormTemplate implements Template
{
	public String getOutput(Properties formDefinition)
	throws Exception
	{		
		StringBuffer output = new StringBuffer("");
		output.append("# CLOSING THE FORM "+"\n");		
		output.append("KEY" + " " + "Exit"+" \n");
		return output.toString();
	}
	
	public Collection<TableAndColumnName> getTableAndColumnNames(NavigationStep navigationStep) {
		return null;
	}
}
