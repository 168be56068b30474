/*
 * Writes a single CLICK line that selects value in the list item named by form, block and field,
 * using the click counter from counter or 1 when it is absent.
 */
package com.pritetec.configurator.autoinjectors.navigation.fld.templates;

import com.zenrilin.configurator.navigation0004.NavigationStep;
import com.pritetec.configurator.domain.TableAndColumnName;

import java.util.Collection;
import java.util.Properties;

/**
 * This class implements the Template interface for generating the FLD corresponding to the:
 * List item - List Values scenario
 */
public class ListItemTemplate implements Template
{	
	@Override
	public Collection<TableAndColumnName> getTableAndColumnNames(NavigationStep step)
	{
		return null;
	}
	@Override
	public String getOutput(Properties properties)
	{
		String form 	= 	properties.getProperty("formName");
		String block 	= 	properties.getProperty("blockName");
		String field 	= 	properties.getProperty("fieldName");
		String value 	= 	properties.getProperty("value");
		//deduce the click counter
		String counter = properties.getProperty("counter");
		if (counter==null)
		{
			counter = "1";
		}
		StringBuffer sb = new StringBuffer();
		sb.append("CLICK ");
		sb.append(form);
		sb.append(" ");
		sb.append(block);
		sb.append(" ");
		sb.append(field);
		sb.append(" ");
		sb.append(counter);
		sb.append(" ");
		boolean noQuotes = false;
		// value must be set, because equalsIgnoreCase is called on it. A value of exactly two
		// double quotes is written bare as the empty choice. Any other value is wrapped in quotes,
		// so counter 2 and Yes end the line with 2 "Yes".
		if (value.equalsIgnoreCase("\"\""))
		{
			noQuotes = true;
		}
		else
		{
			sb.append("\"");
		}
		sb.append(value);
		if (!noQuotes)
		{
			sb.append("\"");
		}
		sb.append("\n");
		return sb.toString();
	}
}
