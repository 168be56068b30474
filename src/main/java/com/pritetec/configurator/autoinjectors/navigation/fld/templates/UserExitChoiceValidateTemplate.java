/*
 * Writes the FLD user-exit response sequence for a validation step from three property values,
 * value, value2 and value3, each defaulting to an empty string. Three VALIDATE lines, numbered 0
 * to 2, carry one, two and then all three values, with the remaining slots left as empty quotes;
 * an OK line repeats all three, and a DONE OK line closes the sequence.
 */
package com.pritetec.configurator.autoinjectors.navigation.fld.templates;

import com.zenrilin.configurator.navigation0004.NavigationStep;
import com.pritetec.configurator.domain.TableAndColumnName;

import java.util.Collection;
import java.util.Properties;

public class UserExitChoiceValidateTemplate implements Template {
	
	public UserExitChoiceValidateTemplate(){};
	
	@Override
	public String getOutput(Properties p) throws Exception {

		StringBuffer buffer = new StringBuffer("");

		String col1 = p.getProperty("value");
		if (col1 == null) {
			col1 = "";
		}
		String col2 = p.getProperty("value2");
		if (col2 == null) {
			col2 = "";
		}
		String col3 = p.getProperty("value3");
		if (col3 == null) {
			col3 = "";
		}

		// Example: value A, value2 B and no value3 give VALIDATE 0 "A" "" "", then VALIDATE 1 "A"
		// "B" "", then VALIDATE 2 and OK 2 both with "A" "B" "".
		buffer.append("USER_EXIT RESPONSE VALIDATE 0 ");
		buffer.append("\"");
		buffer.append(col1);
		buffer.append("\"");
		buffer.append(" \"");
		buffer.append("\"");
		buffer.append(" \"");
		buffer.append("\"");
		buffer.append("\n");

		buffer.append("USER_EXIT RESPONSE VALIDATE 1 ");
		buffer.append("\"");
		buffer.append(col1);
		buffer.append("\"");
		buffer.append(" \"");
		buffer.append(col2);
		buffer.append("\"");
		buffer.append(" \"");
		buffer.append("\"");
		buffer.append("\n");

		buffer.append("USER_EXIT RESPONSE VALIDATE 2 ");
		buffer.append("\"");
		buffer.append(col1);
		buffer.append("\"");
		buffer.append(" \"");
		buffer.append(col2);
		buffer.append("\"");
		buffer.append(" \"");
		buffer.append(col3);
		buffer.append("\"");
		buffer.append("\n");

		buffer.append("USER_EXIT RESPONSE OK 2 ");
		buffer.append("\"");
		buffer.append(col1);
		buffer.append("\"");
		buffer.append(" \"");
		buffer.append(col2);
		buffer.append("\"");
		buffer.append(" \"");
		buffer.append(col3);
		buffer.append("\"");
		buffer.append("\n");

		buffer.append("USER_EXIT RESPONSE DONE OK\n");

		return buffer.toString();

	}

	@Override
	public Collection<TableAndColumnName> getTableAndColumnNames(NavigationStep navigationStep) {
		return null;
	}

}
