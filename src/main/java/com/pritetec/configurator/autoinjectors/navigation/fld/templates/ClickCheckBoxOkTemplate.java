/*
 * Emits a CLICK on a checkbox field followed by an OK choice, but only on the first pass and only
 * when the value reads as yes. Rejected values are logged through the injected GeneralMnt, so
 * setGeneralMnt has to be called before getOutput receives such a value.
 */
package com.pritetec.configurator.autoinjectors.navigation.fld.templates;

import com.zenrilin.configurator.navigation0004.NavigationStep;
import com.pritetec.configurator.autoinjectors.general.GeneralMnt;
import com.pritetec.configurator.domain.TableAndColumnName;

import java.util.Collection;
import java.util.Properties;

public class ClickCheckBoxOkTemplate implements Template {
	/**
	 * Used only to write timestamped log messages when the command is skipped.
	 */
	private GeneralMnt generalMnt;

	public String getOutput(Properties df) {
		String formName = df.getProperty("formName");
		String blockName = df.getProperty("blockName");
		String fieldName = df.getProperty("fieldName");
		String value = df.getProperty("value");		
		// Any non-null secondPass, even an empty string, selects the second pass, which yields an
		// empty string.
		String secondPass = df.getProperty("secondPass");
		String counter = df.getProperty("counter");
		if (counter == null) {
			counter = "1";
		}		
		StringBuffer res = new StringBuffer();
		//first pass
		if (secondPass == null) {
			// The value is trimmed and compared ignoring case, so " YES " and "y" pass, while "no"
			// or a missing value logs a message and returns an empty string.
			if (value == null || (!value.trim().equalsIgnoreCase("y") && !value.trim().equalsIgnoreCase("yes")) ) {
				generalMnt.printTimeStamp("FLD generation log, ClickCheckBoxOkTemplate: cannot  generate the command because the value is missing or different from 'Yes','y'. value : '" + value + "'");
				return "";
			}		
			
			res.append("CLICK ").append(formName).append(" ").append(blockName).append(" ").append(fieldName).append(" ").append(counter).append("\n");            
			res.append("# CLICKING YES ON POPUP WINDOW ").append("\n"); 
			res.append("USER_EXIT CHOICE OK").append("\n");
		} else {
			//second pass: nothing to generate
		}		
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
