/*
 * Turns the form, block and field names from the properties into one mouse CLICK command line
 * aimed at the record given by counter.
 */
package com.pritetec.configurator.autoinjectors.navigation.fld.templates;

import com.zenrilin.configurator.navigation0004.NavigationStep;
import com.pritetec.configurator.domain.TableAndColumnName;

import java.util.Collection;
import java.util.Properties;

public class ButtonTemplate implements Template {

	public String getOutput(Properties df) {
		StringBuffer res = new StringBuffer();
		String counter = df.getProperty("counter");
		// A missing counter means the first record, e.g. formName F, blockName B and fieldName X
		// with no counter yield CLICK F B X 1 MOUSE.
		if (counter == null) {
			counter = "1";
		}
			
                res.append("CLICK ").append(df.getProperty("formName")).append(" ").append(df.getProperty("blockName")).
                                      append(" ").append(df.getProperty("fieldName")).append(" ").
                                      append(counter).append(" ").append("MOUSE") .append("\n");                                      
		return res.toString();
	}

	@Override
	public Collection<TableAndColumnName> getTableAndColumnNames(
			NavigationStep navigationStep) {
		return null;
	}
}
