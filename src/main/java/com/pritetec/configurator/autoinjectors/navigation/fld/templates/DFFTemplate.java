/*
 * Produces one CLICK command for a form, block and field on the counter record, leaving a space
 * before the newline.
 */
package com.pritetec.configurator.autoinjectors.navigation.fld.templates;

import com.zenrilin.configurator.navigation0004.NavigationStep;
import com.pritetec.configurator.domain.TableAndColumnName;

import java.util.Collection;
import java.util.Properties;

public class DFFTemplate implements Template {

	public String getOutput(Properties df) {
		StringBuffer res = new StringBuffer();
		String formName = df.getProperty("formName");
		String blockName = df.getProperty("blockName");
		String fieldName = df.getProperty("fieldName");
		String counter = df.getProperty("counter");
		// With no counter the first record is used, e.g. F, B and X give CLICK F B X 1 followed by
		// a space.
		if (counter == null) {
			counter = "1";
		}			
		res.append("CLICK ").append(formName).append(" ").append(blockName).append(" ").append(fieldName).append(" ").append(counter).append(" ").append("\n");
		return res.toString();
	}

	@Override
	public Collection<TableAndColumnName> getTableAndColumnNames(
			NavigationStep navigationStep) {
		return null;
	}

}
