/*
 * Produces one CLICK on a checkbox field, aimed at the record in the sequence property, when the
 * value is yes or y in any case and with surrounding blanks. Other values are logged through
 * GeneralMnt and yield an empty string, so setGeneralMnt has to be called before such input
 * arrives.
 */
package com.pritetec.configurator.autoinjectors.navigation.fld.templates;

import com.zenrilin.configurator.navigation0004.NavigationStep;
import com.pritetec.configurator.autoinjectors.general.GeneralMnt;
import com.pritetec.configurator.domain.TableAndColumnName;

import java.util.Collection;
import java.util.Properties;

public class ClickCheckBoxTemplate implements Template {
	private GeneralMnt generalMnt;

	public String getOutput(Properties df) {
		String formName = df.getProperty("formName");
		String blockName = df.getProperty("blockName");
		String fieldName = df.getProperty("fieldName");
		String value = df.getProperty("value");
		// The record comes from sequence and is used as given, with no default of 1 as the
		// counter-based templates apply.
		String sequence = df.getProperty("sequence");
		if (value == null ||	
				(!value.trim().equalsIgnoreCase("y") && !value.trim().equalsIgnoreCase("yes")) ) {
			generalMnt.printTimeStamp("FLD generation log, ClickCheckBoxTemplate: cannot  generate the command because the value is missing or different from 'Yes','y'. value : '" + value + "'");
			return "";
		}
		StringBuffer res = new StringBuffer();                                        
		res.append("CLICK ").append(formName).append(" ").append(blockName).append(" ").append(fieldName).append(" ").append(sequence).append("\n");            
		return res.toString();
	}

	public void setGeneralMnt(GeneralMnt generalMnt) {
		this.generalMnt = generalMnt;
	}
	
	public Collection<TableAndColumnName> getTableAndColumnNames(
			NavigationStep navigationStep) {
		return null;
	}
}
