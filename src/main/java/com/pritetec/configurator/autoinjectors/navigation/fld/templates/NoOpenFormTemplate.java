/*
 * Returns an empty string for any parameters, so this template adds no commands. Its getOutput
 * drops the throws clause, which an override may do, and getTableAndColumnNames returns null.
 */
package com.pritetec.configurator.autoinjectors.navigation.fld.templates;

import com.zenrilin.configurator.navigation0004.NavigationStep;
import com.pritetec.configurator.domain.TableAndColumnName;

import java.util.Collection;
import java.util.Properties;

public class NoOpenFormTemplate implements Template 
{
    
    public NoOpenFormTemplate()
    {
    }
    
    @Override
    public String getOutput(Properties parameters)
    {
        StringBuffer buffer = new StringBuffer();
        return buffer.toString();
    }


	@Override
	public Collection<TableAndColumnName> getTableAndColumnNames(NavigationStep nsp) {
		
		return null;
	}
    
}
