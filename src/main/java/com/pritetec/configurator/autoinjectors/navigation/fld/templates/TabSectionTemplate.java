/*
 * Emits one TAB command line whose three arguments are the parameter1, parameter2 and parameter3
 * properties, in that order, separated by single spaces.
 */
package com.pritetec.configurator.autoinjectors.navigation.fld.templates;

import com.zenrilin.configurator.navigation0004.NavigationStep;
import com.pritetec.configurator.domain.TableAndColumnName;

import java.util.Collection;
import java.util.Properties;

public class TabSectionTemplate implements Template 
{
	
    public TabSectionTemplate()
    {
    }
    
    @Override
    public String getOutput(Properties parameters)
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append("TAB");
        buffer.append(" ");
        // The properties are appended without checks, so a missing one appears as null. With
        // values A, B and C, the line is TAB A B C.
        buffer.append(parameters.getProperty("parameter1"));
        buffer.append(" ");
        buffer.append(parameters.getProperty("parameter2"));
        buffer.append(" ");
        buffer.append(parameters.getProperty("parameter3"));
        buffer.append("\n");
        return buffer.toString();
    }


	@Override
	public Collection<TableAndColumnName> getTableAndColumnNames(NavigationStep nsp) {
		
		return null;
	}
    
}
