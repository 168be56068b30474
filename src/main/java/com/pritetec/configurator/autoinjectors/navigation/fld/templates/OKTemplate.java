/*
 * Emits a step of two lines and reads no parameters: a comment line, then the USER_EXIT CHOICE OK
 * command. Each line ends in a newline, so the output of the next template starts on a fresh line.
 */
package com.pritetec.configurator.autoinjectors.navigation.fld.templates;

import com.zenrilin.configurator.navigation0004.NavigationStep;
import com.pritetec.configurator.domain.TableAndColumnName;

import java.util.Collection;
import java.util.Properties;

public class OKTemplate implements Template 
{
	
    public OKTemplate()
    {
    	
    }
    
    @Override
    public String getOutput(Properties parameters) throws Exception
    {
        StringBuffer output = new StringBuffer("");
        output.append("# CLICKING YES ON POPUP WINDOW \n");
        output.append("USER_EXIT CHOICE OK\n");
        return output.toString();
    }


	@Override
	public Collection<TableAndColumnName> getTableAndColumnNames(NavigationStep nsp) {
		
		return null;
	}
	  
}
