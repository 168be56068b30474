/*
 * Writes one LOV line from up to six values, read from value and value2 to value6, quoting each
 * non-blank one and skipping blanks.
 */
package com.pritetec.configurator.autoinjectors.navigation.fld.templates;

import com.zenrilin.configurator.navigation0004.NavigationStep;
import com.pritetec.configurator.domain.TableAndColumnName;

import java.util.Collection;
import java.util.Properties;

/**
 * This class implements the Template interface for generating the FLD corresponding to the:
 * 0001 List item - LOV cursor scenario
 */
public class LOVTemplate implements Template
{	
	@Override
	public Collection<TableAndColumnName> getTableAndColumnNames(NavigationStep step)
	{
		return null;
	}	
	@Override
	public String getOutput(Properties properties) throws Exception
	{
		StringBuffer output = new StringBuffer();
		String form 	= 	properties.getProperty("formName");
		String block 	= 	properties.getProperty("blockName");
		String field 	= 	properties.getProperty("fieldName");
		String value 	= "";

        for (int i=1;i<=6;i++)
        {
        	if (i==1)
        	{
        		value  = 	properties.getProperty("value");
        		// The LOV keyword is written only when value is non-blank; if value is blank but
        		// later values are not, those values are still appended without the keyword.
        		if ((value!=null) && (!value.trim().equalsIgnoreCase("")))
        		{
        			output.append("LOV ");
        		}
        	}
        	else
        	{
        		value = properties.getProperty("value"+i);
        	}
        	if ((value==null) || (value.trim().equalsIgnoreCase("")))
        	{
        		continue;
        	}
        	boolean noQuotes = false;
        	// A value that is exactly two double quotes is written bare as an empty entry, so A
        	// followed by that value gives LOV "A""".
        	if (value.equalsIgnoreCase("\"\""))
        	{
        		noQuotes = true;
        	}
        	else
        	{
        		output.append("\"");
        	}
        	output.append(value);
        	if (!noQuotes)
        	{
        		output.append("\"");
        	}        	
        }

		// The newline is written even when every value is blank, so the result is never an empty
		// string.
		output.append("\n");
		return output.toString();		
	}
}
