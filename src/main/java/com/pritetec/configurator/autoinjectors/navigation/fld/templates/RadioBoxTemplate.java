/*
 * Emits one CLICK line that selects a radio option. The line carries form, block and field names,
 * a row counter, and the option value, all read from the parameters and separated by spaces.
 */
package com.pritetec.configurator.autoinjectors.navigation.fld.templates;

import com.zenrilin.configurator.navigation0004.NavigationStep;
import com.pritetec.configurator.domain.TableAndColumnName;

import java.util.Collection;
import java.util.Properties;

public class RadioBoxTemplate implements Template 
{
    
    public RadioBoxTemplate()
    {
        
    }
    
    @Override
    public String getOutput(Properties parameters)
    {
        StringBuffer buffer = new StringBuffer();
        String counter=parameters.getProperty("counter");
        // Only the counter has a default, which is 1; an absent form, block, field or value is
        // appended as the text null. Unlike QueryTemplate, the value is not quoted: F, B, C, no
        // counter and value Y give CLICK F B C 1 Y.
        if (counter==null){
        	counter="1";        	
        } 
        buffer.append("CLICK ");
        buffer.append(parameters.getProperty("formName"));
        buffer.append(" ");
        buffer.append(parameters.getProperty("blockName"));
        buffer.append(" ");
        buffer.append(parameters.getProperty("fieldName"));
        buffer.append(" ");
        buffer.append(counter);
        buffer.append(" ");
        buffer.append(parameters.getProperty("value"));
        buffer.append("\n");        
        return buffer.toString();
    }


	@Override
	public Collection<TableAndColumnName> getTableAndColumnNames(NavigationStep nsp) {
		
		return null;
	}
    
}
