/*
 * Writes a # marker line and a flex EDIT_EVENT user-exit command whose argument is parameter1
 * followed by a fixed 0, e.g. parameter1 X gives USER_EXIT FLEX EDIT_EVENT X 0.
 */
package com.pritetec.configurator.autoinjectors.navigation.fld.templates;

import com.zenrilin.configurator.navigation0004.NavigationStep;
import com.pritetec.configurator.domain.TableAndColumnName;

import java.util.Collection;
import java.util.Properties;

public class DFFEditEventTemplate implements Template {

	public String getOutput(Properties df) throws Exception {
		StringBuffer res = new StringBuffer();
		res.append("#GENERATING TEMPLATE: EDIT_EVENT").append("\n");
		res.append("USER_EXIT FLEX EDIT_EVENT ").append(df.getProperty("parameter1")).append(" 0").append("\n");
		return res.toString();
	}

	@Override
	public Collection<TableAndColumnName> getTableAndColumnNames(
			NavigationStep navigationStep) {
		return null;
	}
}
