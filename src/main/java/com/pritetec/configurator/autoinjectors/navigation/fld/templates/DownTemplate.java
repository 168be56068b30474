/*
 * Produces one "KEY Down" line per requested cursor move, taking the count from parameter1 and
 * falling back to a single move when it is absent or empty.
 */
package com.pritetec.configurator.autoinjectors.navigation.fld.templates;

import com.zenrilin.configurator.navigation0004.NavigationStep;
import com.pritetec.configurator.domain.TableAndColumnName;

import java.util.Collection;
import java.util.Properties;

public class DownTemplate implements Template
{

	@Override
	public Collection<TableAndColumnName> getTableAndColumnNames(NavigationStep step)
	{
		return null;
	}

	/**
	 * This template will generate the records to move the cursor down, repeated parameter1 times when given
	 */
	@Override
	public String getOutput(Properties properties) 
	{
		StringBuffer sb=new StringBuffer();
		String downRepeat = properties.getProperty("parameter1");
		if ((downRepeat==null) || (downRepeat.equalsIgnoreCase("")))
		{
			sb.append("KEY Down");
			sb.append("\n");
		}
		else
		{
			// Integer.valueOf throws NumberFormatException on non-numeric text; "3" yields three
			// lines, and a count of 0 or less skips the loop and returns an empty string.
			int numDownRepeat = Integer.valueOf(downRepeat);
			for(int i=1;i<=numDownRepeat;i++)
			{
				sb.append("KEY Down");
				sb.append("\n");
			}
		}
			
		return sb.toString();
	}

}
