/*
 * Writes one FLD USER_EXIT LOV line for the list target named in parameter2, followed by up to six
 * values read from value and then value2 to value6, each quoted unless it is exactly two double
 * quotes. A missing or blank parameter2 throws before anything is written.
 */
package com.pritetec.configurator.autoinjectors.navigation.fld.templates;

import com.zenrilin.configurator.navigation0004.NavigationStep;
import com.pritetec.configurator.domain.TableAndColumnName;

import java.util.Collection;
import java.util.Properties;

public class UserExitLOVTemplate implements Template {
	
	public UserExitLOVTemplate(){};

	
	@Override
	public String getOutput(Properties p) throws Exception {

		StringBuffer buffer = new StringBuffer();

		p.getProperty("formName");
		p.getProperty("blockName");
		p.getProperty("fieldName");

		String exitLovTarget = p.getProperty("parameter2");
		if ((exitLovTarget == null) || (exitLovTarget.trim().length() == 0)) {
			throw new Exception(
					"Error in USER_EXIT_LOV navigation template: " +
					"You must specify parameter2.  For example, 'Responsibilities' or 'AP_APXTADTC'");
		}

		String value = "";

		// up to six values: "value", then "value2" .. "value6"
		for (int i = 1; i <= 6; i++) {
			// The LOV prefix is written only when the first value is present; if value is blank,
			// later values are appended with no prefix.
			if (i == 1) {
				value = p.getProperty("value");
				if ((value != null) && !value.trim().equalsIgnoreCase("")) {
					buffer.append("USER_EXIT LOV ");
					buffer.append(exitLovTarget);
					buffer.append(" ");
				}
			} else {
				value = p.getProperty("value" + i);
			}
			if ((value != null) && !value.trim().equalsIgnoreCase("")) {
				boolean skip = false;
				// Blank values are skipped, and values follow one another with no space between
				// them; a literal "" is written bare rather than wrapped again.
				if (value.equalsIgnoreCase("\"\"")) {
					skip = true;
				} else {
					buffer.append("\"");
				}
				buffer.append(value);
				if (!skip) {
					buffer.append("\"");
				}
			}
		}

		buffer.append("\n");

		return buffer.toString();

	}

	@Override
	public Collection<TableAndColumnName> getTableAndColumnNames(NavigationStep navigationStep) {
		return null;
	}

}
