/*
 * Reads none of its properties and holds no FLDNavigation, so unlike the define and move templates
 * it leaves the counter map untouched; table and column names come back null.
 */
package com.pritetec.configurator.autoinjectors.navigation.fld.templates;

import com.zenrilin.configurator.navigation0004.NavigationStep;
import com.pritetec.configurator.domain.TableAndColumnName;

import java.util.Collection;
import java.util.Properties;

public class CounterUseTemplate implements Template {

	public String getOutput(Properties df) 
	throws Exception {
		StringBuffer res = new StringBuffer();
		//this template produces no output
		return res.toString();
	}

	public Collection<TableAndColumnName> getTableAndColumnNames(
			NavigationStep navigationStep) {
		return null;
	}
}
