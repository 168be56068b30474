/*
 * Produces the basic CLICK command for a form, block and field on one record, without the MOUSE
 * suffix that the button templates append.
 */
package com.pritetec.configurator.autoinjectors.navigation.fld.templates;

import com.zenrilin.configurator.navigation0004.NavigationStep;
import com.pritetec.configurator.domain.TableAndColumnName;

import java.util.Collection;
import java.util.Properties;

public class ClickTemplate implements Template {
	public String getOutput(Properties df) {
		String formName = df.getProperty("formName");
		String blockName = df.getProperty("blockName");
		String fieldName = df.getProperty("fieldName");
		String counter = df.getProperty("counter");
		// When counter is absent the first record is targeted, e.g. F, B and X give CLICK F B X 1.
		if (counter == null) {
			counter = "1";
		}		
		StringBuffer res = new StringBuffer();                                        
		res.append("CLICK ").append(formName).append(" ").append(blockName).append(" ").append(fieldName).append(" ").append(counter).append("\n");            
		return res.toString();
	}
	
	public Collection<TableAndColumnName> getTableAndColumnNames(NavigationStep navigationStep) {
		return null;
	}

}
