/*
 * Builds the same mouse CLICK line as the plain button template, then adds a line that answers Yes
 * to a choice, giving two command lines.
 */
package com.pritetec.configurator.autoinjectors.navigation.fld.templates;

import com.zenrilin.configurator.navigation0004.NavigationStep;
import com.pritetec.configurator.domain.TableAndColumnName;

import java.util.Collection;
import java.util.Properties;

public class ButtonYesTemplate implements Template {

	public String getOutput(Properties df) {
		StringBuffer res = new StringBuffer();
		String counter = df.getProperty("counter");
		// With no counter the first record is clicked, as the counter falls back to 1.
		if (counter == null) {
			counter = "1";
		}
		res.append("CLICK ").append(df.getProperty("formName")).append(" ").append(df.getProperty("blockName")).
		           append(" ").append(df.getProperty("fieldName")).append(" ").
		           append(counter).append(" ").append("MOUSE").append("\n");
		// The Yes answer is written on its own line right after the click, so the two commands
		// keep that order in the output.
		res.append("USER_EXIT CHOICE Yes").append("\n");
		return res.toString();
	}

	@Override
	public Collection<TableAndColumnName> getTableAndColumnNames(
			NavigationStep navigationStep) {
		return null;
	}
}
