/*
 * Writes four command lines: open the custom diagnostics examine menu, send a validate response
 * and an OK response for a block and field value, then finish with DONE OK.
 */
package com.pritetec.configurator.autoinjectors.navigation.fld.templates;

import com.zenrilin.configurator.navigation0004.NavigationStep;
import com.pritetec.configurator.domain.TableAndColumnName;

import java.util.Collection;
import java.util.Properties;

public class CheckBoxTemplate implements Template {
	// sets the checkbox value through the diagnostics examine dialog
	public String getOutput(Properties df) {
		// The value is wrapped in double quotes on both response lines, e.g. block B, field F and
		// value Y give VALIDATE 2 B F "Y"; formName is never read.
		String value=df.getProperty("value");
		StringBuffer res = new StringBuffer();
		res.append("MENU CUSTOM DIAGNOSTICS EXAMINE").append("\n");
		res.append("USER_EXIT RESPONSE VALIDATE 2 ").append(df.getProperty("blockName")).append(" ").append(df.getProperty("fieldName")).append(" ").append("\"").append(value).append("\"").append("\n");
		res.append("USER_EXIT RESPONSE OK 2 ").append(df.getProperty("blockName")).append(" ").append(df.getProperty("fieldName")).append(" ").append("\"").append(value).append("\"").append("\n");
		res.append("USER_EXIT RESPONSE DONE OK").append("\n");
		return res.toString();
	}

	public Collection<TableAndColumnName> getTableAndColumnNames(
			NavigationStep navigationStep) {
		return null;
	}
}
