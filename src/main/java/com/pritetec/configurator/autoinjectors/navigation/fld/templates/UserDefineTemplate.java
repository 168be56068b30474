package com.pritetec.configurator.autoinjectors.navigation.fld.templates;

import com.zenrilin.configurator.navigation0004.NavigationStep;
import com.pritetec.configurator.autoinjectors.navigation.fld.FLDNavigation;
import com.pritetec.configurator.domain.TableAndColumnName;

import java.util.Collection;
import java.util.Properties;

/**
 * Writes parameter1 as is after a header comment line, first replacing COUNTER_USE(name) with the
 * current value of that counter.
 */
public class UserDefineTemplate implements Template {

	// When the value has a special FLD that cannot be
	// interpreted by the system we call it USER_DEFINE

	private FLDNavigation navigation;

	public UserDefineTemplate() {
	};


	@Override
	public String getOutput(Properties p) throws Exception {
		StringBuffer buffer = new StringBuffer();

		String temp = p.getProperty("parameter1");

		// Let's check the string for any parameters that need to be replaced such as
		// COUNTER_USE(...)
		if (temp != null) {
			int indexOf1 = temp.indexOf("COUNTER_USE(");
			if (indexOf1 != -1) {
				// 12 is the length of "COUNTER_USE(".
				String tmp = temp.substring(indexOf1 + 12);
				int indexOf2 = tmp.indexOf(")");
				if (indexOf2 != -1) {
					tmp = tmp.substring(0, indexOf2);
					if ((tmp != null) && (navigation != null)) {
						// The counter is looked up by its trimmed, lower-cased name, but the text
						// replaced uses the name as written. Only the first name found is
						// resolved, and every occurrence of that same name is replaced. An unknown
						// counter or an unset navigation leaves the text unchanged.
						Integer counterCurrentValue = navigation.getCountersValuesMap()
								.get(tmp.trim().toLowerCase());
						if (counterCurrentValue != null) {
							String tmp2 = "COUNTER_USE\\(" + tmp + "\\)";
							temp = temp.replaceAll(tmp2, "" + counterCurrentValue);
						}
					}
				}
			}
		}

		buffer.append("#GENERATING TEMPLATE: USER_DEFINE \n");
		if (temp != null) {
			buffer.append(temp);
			buffer.append("\n");
		}

		return buffer.toString();
	}
	
	public void setNavigation(FLDNavigation navigation) {
		this.navigation = navigation;
	}


	@Override
	public Collection<TableAndColumnName> getTableAndColumnNames(NavigationStep navigationStep) {
		return null;
	}

}
