/*
 * Emits the single line KEY Next_item whatever the parameters. getOutput declares no checked
 * exception, and getTableAndColumnNames returns null.
 */
package com.pritetec.configurator.autoinjectors.navigation.fld.templates;

import com.zenrilin.configurator.navigation0004.NavigationStep;
import com.pritetec.configurator.domain.TableAndColumnName;

import java.util.Collection;
import java.util.Properties;

public class TabTemplate implements Template 
{
	
    public TabTemplate()
    {
    }
    
    @Override
    public String getOutput(Properties parameters)
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append("KEY Next_item\n");
        return buffer.toString();
    }


	@Override
	public Collection<TableAndColumnName> getTableAndColumnNames(NavigationStep nsp) {
		
		return null;
	}
    
}
