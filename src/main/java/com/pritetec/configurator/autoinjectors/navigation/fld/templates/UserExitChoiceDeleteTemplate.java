/*
 * Emits the single fixed FLD line USER_EXIT CHOICE Delete whatever properties are passed in, and
 * returns null from getTableAndColumnNames, so this template names no table or column for the
 * data.
 */
package com.pritetec.configurator.autoinjectors.navigation.fld.templates;

import com.zenrilin.configurator.navigation0004.NavigationStep;
import com.pritetec.configurator.domain.TableAndColumnName;

import java.util.Collection;
import java.util.Properties;

public class UserExitChoiceDeleteTemplate implements Template {
	
	public UserExitChoiceDeleteTemplate(){};
	
	@Override
	public String getOutput(Properties p) throws Exception {

		StringBuffer output = new StringBuffer("");

		output.append("USER_EXIT CHOICE Delete\n");

		return output.toString();

	}

	@Override
	public Collection<TableAndColumnName> getTableAndColumnNames(NavigationStep navigationStep) {
		return null;
	}

}
