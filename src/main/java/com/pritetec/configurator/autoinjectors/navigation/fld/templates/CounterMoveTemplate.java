/*
 * Adds a signed step to a counter that the define template stored earlier in the FLDNavigation
 * map, producing no script text. parameter1 names the counter and parameter2 gives the step.
 */
package com.pritetec.configurator.autoinjectors.navigation.fld.templates;

import com.zenrilin.configurator.navigation0004.NavigationStep;
import com.pritetec.configurator.autoinjectors.navigation.fld.FLDNavigation;
import com.pritetec.configurator.domain.TableAndColumnName;

import java.util.Collection;
import java.util.Properties;

public class CounterMoveTemplate implements Template {
	private FLDNavigation navigation;

	public String getOutput(Properties df)
	throws Exception {
		StringBuffer res = new StringBuffer();	
		// Without a navigation the method returns an empty string and checks neither parameter.
		if (navigation != null) {
			String counterName = df.getProperty("parameter1");
			if (counterName==null) {
				throw new Exception("The counter name must be defined.");
			}
			String counterMoveValueStr = df.getProperty("parameter2");
			if (counterMoveValueStr==null) {
				throw new Exception("The counter Move value must be defined.");
			}
			Integer counterMoveValue = Integer.valueOf(counterMoveValueStr);									
			// The lookup uses the same trimmed, lower-cased key as the define template, so the
			// counter must be defined first; an unknown name leaves the map unchanged.
			Integer counterCurrentValue = navigation.getCountersValuesMap().get(counterName.trim().toLowerCase());	
			if (counterCurrentValue!=null) {
				// E.g. a counter at 3 moved by -1 becomes 2, and the int sum is autoboxed back
				// into the map.
				int temp = counterCurrentValue.intValue() + counterMoveValue.intValue();
				navigation.getCountersValuesMap().put(counterName.trim().toLowerCase(), temp); 
			}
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
