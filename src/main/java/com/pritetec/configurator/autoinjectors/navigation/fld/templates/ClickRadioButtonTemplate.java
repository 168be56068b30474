/*
 * Builds a CLICK line that picks a radio button value on a field at the counter record, quoting
 * the value; with no value it returns an empty string.
 */
package com.pritetec.configurator.autoinjectors.navigation.fld.templates;

import com.zenrilin.configurator.navigation0004.NavigationStep;
import com.pritetec.configurator.domain.TableAndColumnName;

import java.util.Collection;
import java.util.Properties;

public class ClickRadioButtonTemplate implements Template {
	public String getOutput(Properties df) {
		/*
		* CLICK <form_name> <block> <field> <counter> "<radio_button_value>"
		*/
		String formName = df.getProperty("formName");
		String blockName = df.getProperty("blockName");
		String fieldName = df.getProperty("fieldName");
		String value = df.getProperty("value");
		String counter = df.getProperty("counter");
		// The first record is targeted when counter is absent.
		if (counter == null) {
			counter = "1";
		}
		if (value != null) {			
			StringBuffer res = new StringBuffer();                                        
			res.append("CLICK ").append(formName).append(" ").append(blockName).append(" ").append(fieldName).append(" ").append(counter)
			.append(" ");
			boolean represent2QuotesWithNoBlankValue = false;
			// A value that is exactly two double quotes is written as it is rather than wrapped
			// again, so it stays "" instead of becoming """"; any other value, e.g. A, is written
			// as "A".
			if (value.equalsIgnoreCase("\"\"")) {
				represent2QuotesWithNoBlankValue = true;
			} else {
				res.append("\"");
			}
			res.append(value);
			if (!represent2QuotesWithNoBlankValue) {
				res.append("\"");
			}
			res.append("\n");
			return res.toString();
		}
		return "";
	}

	public Collection<TableAndColumnName> getTableAndColumnNames(
			NavigationStep navigationStep) {
		return null;
	}
}
