/*
 * Outputs a # comment line and a WINDOW command that closes the window named by formName and
 * blockName, rather than sending the Exit key.
 */
package com.pritetec.configurator.autoinjectors.navigation.fld.templates;

import com.zenrilin.configurator.navigation0004.NavigationStep;
import com.pritetec.configurator.domain.TableAndColumnName;

import java.util.Collection;
import java.util.Properties;

public class CloseSingleFormTemplate implements Template
{
	public String getOutput(Properties formDefinition)
	throws Exception
	{		
		String formName = formDefinition.getProperty("formName");
		String blockName = formDefinition.getProperty("blockName");
		StringBuffer output = new StringBuffer("");
		output.append("# CLOSING SINGLE FORM "+"\n");		
		// E.g. F and B give WINDOW F B CLOSE, with a space left before the newline.
		output.append("WINDOW" + " " + formName + " " + blockName + " " + "CLOSE" + " \n");
		return output.toString();
	}
	
	public Collection<TableAndColumnName> getTableAndColumnNames(NavigationStep navigationStep) {
		return null;
	}
}
