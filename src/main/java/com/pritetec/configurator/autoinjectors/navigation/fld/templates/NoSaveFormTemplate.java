/*
 * getOutput returns an empty string whatever the parameters, so this template contributes no
 * commands to the output. getTableAndColumnNames returns null and reports no table or column
 * names.
 */
package com.pritetec.configurator.autoinjectors.navigation.fld.templates;

import com.zenrilin.configurator.navigation0004.NavigationStep;
import com.pritetec.configurator.domain.TableAndColumnName;

import java.util.Collection;
import java.util.Properties;

public class NoSaveFormTemplate implements Template 
{
    
    public NoSaveFormTemplate()
    {
    	
    }
    
    @Override
    public String getOutput(Properties parameters) throws Exception
    {
        StringBuffer output = new StringBuffer("");
        return output.toString();
    }


	@Override
	public Collection<TableAndColumnName> getTableAndColumnNames(NavigationStep nsp) {
		
		return null;
	}
    
}
