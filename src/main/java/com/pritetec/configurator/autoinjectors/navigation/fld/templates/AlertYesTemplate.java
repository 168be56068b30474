/*
 * Emits the constant command ALERT Yes plus a newline and ignores the supplied properties; asked
 * for table and column names, it answers null.
 */
package com.pritetec.configurator.autoinjectors.navigation.fld.templates;

import com.zenrilin.configurator.navigation0004.NavigationStep;
import com.pritetec.configurator.domain.TableAndColumnName;

import java.util.Collection;
import java.util.Properties;

public class AlertYesTemplate implements Template
{
	public String getOutput(Properties df) {
		StringBuffer res = new StringBuffer();
		res.append("ALERT Yes");
		res.append("\n");
		return res.toString();
	}
	
	public Collection<TableAndColumnName> getTableAndColumnNames(NavigationStep navigationStep) {
		return null;
	}
}
