/*
 * Generates the commands that switch responsibility: a comment, the MENU CUSTOM FILE
 * SWITCH_RESPONSIBILITY command, and then a USER_EXIT LOV choice of the responsibility property.
 */
package com.pritetec.configurator.autoinjectors.navigation.fld.templates;

import com.zenrilin.configurator.navigation0004.NavigationStep;
import com.pritetec.configurator.domain.TableAndColumnName;

import java.util.Collection;
import java.util.Properties;

public class SwitchRespTemplate implements Template 
{
    
    public SwitchRespTemplate()
    {
    }
    
    @Override
    public String getOutput(Properties parameters) throws Exception
    {
        StringBuffer output = new StringBuffer("");
        String resp = parameters.getProperty("responsibility");
		output.append("# SWITCHING RESPONSIBILITY\n");
        output.append("MENU CUSTOM FILE SWITCH_RESPONSIBILITY\n");
        
        // The name is quoted but not checked, unlike OpenFormTemplate's function name, so a
        // missing property writes "null" here.
        output.append("USER_EXIT LOV Responsibilities \"" +resp+"\"\n");
                
        return output.toString();
    }


	@Override
	public Collection<TableAndColumnName> getTableAndColumnNames(NavigationStep nsp) {
		
		return null;
	}
    
}
