/*
 * Creates or resets a named counter in the FLDNavigation map and writes no script text. The
 * counter name comes from parameter1 and the start value from parameter2; the move template later
 * reads and changes the same map entry.
 */
package com.pritetec.configurator.autoinjectors.navigation.fld.templates;

import com.zenrilin.configurator.navigation0004.NavigationStep;
import com.pritetec.configurator.autoinjectors.navigation.fld.FLDNavigation;
import com.pritetec.configurator.domain.TableAndColumnName;

import java.util.Collection;
import java.util.Properties;

public class CounterDefineTemplate implements Template {
	/**
	 * When no navigation has been set, getOutput does nothing and neither parameter is checked.
	 */
	private FLDNavigation navigation;

	public String getOutput(Properties df)
	throws Exception {
		StringBuffer res = new StringBuffer();	
		if (navigation != null) {
			String counterName = df.getProperty("parameter1");
			if (counterName==null) {
				throw new Exception("The counter name must be defined.");
			}
			String counterInitialValueStr = df.getProperty("parameter2");
			if (counterInitialValueStr==null) {
				throw new Exception("The counter initial value must be defined.");
			}
			// Integer.valueOf throws NumberFormatException on text such as abc or a padded " 5".
			Integer counterInitialValue = Integer.valueOf(counterInitialValueStr);
			// Names are trimmed and lower-cased, so " Row " and "row" share one entry; defining
			// the same name again overwrites its value.
			navigation.getCountersValuesMap().put(counterName.trim().toLowerCase(), counterInitialValue);
		}
		return res.toString();
	}

	public void setNavigation(FLDNavigation navigation) {
		this.navigation = navigation;
	}

	public Collection<TableAndColumnName> getTableAndColumnNames(
			NavigationStep navigationStep) {
		return null;
	}
}
