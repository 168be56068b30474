/*
 * Builds the commands that open a form from the navigator: a comment, a window activation, a
 * List_values key press, and then a USER_EXIT LOV choice of the function given in the functionName
 * property. The only input is that property, and it is required.
 */
package com.pritetec.configurator.autoinjectors.navigation.fld.templates;

import com.zenrilin.configurator.navigation0004.NavigationStep;
import com.pritetec.configurator.domain.TableAndColumnName;

import java.util.Collection;
import java.util.Properties;

public class OpenFormTemplate implements Template 
{
	
    public OpenFormTemplate()
    {
        
    }
    
    @Override
    public String getOutput(Properties parameters) throws Exception
    {
        StringBuffer output = new StringBuffer("");
        String functionName = parameters.getProperty("functionName");
        // A missing functionName stops generation with an exception, so no LOV line is written
        // without a value to select.
        if (functionName == null)
        {
            String errMsg = "FLD generation error: cannot generate the 'Open form' FLD  command because the 'function name' is missing from the inventory."; 
            throw new Exception(errMsg);
        }
        
        output.append("# OPENING FORM \n");
        output.append("WINDOW FNDSCSGN NAVIGATOR ACTIVATE 1\n");
        
        output.append("KEY List_values\n");
        
        // Both the LOV title and the chosen value are wrapped in double quotes; for functionName
        // ABC the line is USER_EXIT LOV "Form Functions" "ABC".
        output.append("USER_EXIT LOV \"Form Functions\" ");
        output.append("\""); 
        output.append(functionName);
        output.append("\""); 
        output.append("\n");
        return output.toString();
    }


	@Override
	public Collection<TableAndColumnName> getTableAndColumnNames(NavigationStep nsp) {
		
		return null;
	}
    
}
