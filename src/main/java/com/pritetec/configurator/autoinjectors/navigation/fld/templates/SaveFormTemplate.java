/*
 * Emits a comment line and the KEY Commit_form command. The parameters are not read, and
 * getTableAndColumnNames returns null.
 */
package com.pritetec.configurator.autoinjectors.navigation.fld.templates;

import com.zenrilin.configurator.navigation0004.NavigationStep;
import com.pritetec.configurator.domain.TableAndColumnName;

import java.util.Collection;
import java.util.Properties;

public class SaveFormTemplate implements Template 
{
    
    public SaveFormTemplate()
    {
        
    }
    
    @Override
    public String getOutput(Properties parameters) throws Exception
    {
        StringBuffer output = new StringBuffer("");
        output.append("# SAVING THE FORM \n");
        // The space before the newline becomes part of the emitted command line.
        output.append("KEY Commit_form \n");
        return output.toString();
    }


	@Override
	public Collection<TableAndColumnName> getTableAndColumnNames(NavigationStep nsp) {
		
		return null;
	}
    
}
