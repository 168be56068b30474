/*
 * Builds a CLICK line for a field at recordNumber, followed when a value exists by a VALUE line
 * whose text is formatted by TextTemplate.getFLDText.
 */
package com.pritetec.configurator.autoinjectors.navigation.fld.templates;

import com.zenrilin.configurator.navigation0004.NavigationStep;
import com.pritetec.configurator.domain.TableAndColumnName;

import java.util.Collection;
import java.util.Properties;

public class ClickValueRecordTemplate implements Template
{
	public String getOutput(Properties df)
	throws Exception
	{
		/**
		 * Clicks the field on the given record number and, when a value is given,
		 * sets that value on the same record.
		 */
		String formName=df.getProperty("formName");
		String blockName=df.getProperty("blockName");
		String fieldName=df.getProperty("fieldName");
		String value=df.getProperty("value");
		String recordNumber=df.getProperty("recordNumber");
		StringBuffer res = new StringBuffer();
		// A null or empty fieldName suppresses both lines and yields an empty string, even when a
		// value is present.
		if (fieldName!=null && !fieldName.equalsIgnoreCase("")) {
			res.append("CLICK ").append(formName).append(" ").append(blockName).append(" ").append(fieldName).append(" ").append(recordNumber).append("\n");
			// An empty value counts as missing, so only the click is emitted; recordNumber is used
			// as given, with no default.
			if (value!=null && !value.equalsIgnoreCase("")) {
				res.append("VALUE ").append(formName).append(" ").append(blockName).append(" ").append(fieldName).append(" ").append(recordNumber).append(" ").append(TextTemplate.getFLDText(value)).append("\n");
			}
		}
		return res.toString();
	}
	
	public Collection<TableAndColumnName> getTableAndColumnNames(NavigationStep navigationStep) {
		return null;
	}
}
