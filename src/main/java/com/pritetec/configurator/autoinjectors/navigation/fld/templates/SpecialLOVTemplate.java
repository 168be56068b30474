/*
 * Emits a comment line followed by an LOV command whose only argument is a pair of double quotes.
 * The parameters are not read, and getTableAndColumnNames returns null.
 */
package com.pritetec.configurator.autoinjectors.navigation.fld.templates;

import com.zenrilin.configurator.navigation0004.NavigationStep;
import com.pritetec.configurator.domain.TableAndColumnName;

import java.util.Collection;
import java.util.Properties;

public class SpecialLOVTemplate implements Template 
{
    
    public SpecialLOVTemplate()
    {
    }
    
    @Override
    public String getOutput(Properties parameters) throws Exception
    {
        StringBuffer output = new StringBuffer("");
        output.append("# SPECIAL LOV TEMPLATE \n");
        output.append("LOV \"\"\n");
        return output.toString();
    }


	@Override
	public Collection<TableAndColumnName> getTableAndColumnNames(NavigationStep nsp) {
		
		return null;
	}
    
}
