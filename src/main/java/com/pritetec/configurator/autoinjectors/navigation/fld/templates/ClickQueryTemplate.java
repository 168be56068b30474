/*
 * Builds one CLICK command line from formName, blockName, fieldName and sequence, with no checks
 * on any of them and no value test like the checkbox click templates make.
 */
package com.pritetec.configurator.autoinjectors.navigation.fld.templates;

import com.zenrilin.configurator.navigation0004.NavigationStep;
import com.pritetec.configurator.domain.TableAndColumnName;

import java.util.Collection;
import java.util.Properties;

public class ClickQueryTemplate implements Template {
	public String getOutput(Properties df) {
		String formName = df.getProperty("formName");
		String blockName = df.getProperty("blockName");
		String fieldName = df.getProperty("fieldName");
		// The record position comes from sequence, e.g. F, B, X and 3 give CLICK F B X 3.
		String sequence = df.getProperty("sequence");
		StringBuffer res = new StringBuffer();                                        
		res.append("CLICK ").append(formName).append(" ").append(blockName).append(" ").append(fieldName).append(" ").append(sequence).append("\n");            
		return res.toString();
	}
	
	public Collection<TableAndColumnName> getTableAndColumnNames(NavigationStep navigationStep) {
		return null;
	}
}
