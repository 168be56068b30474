/*
 * Emits a header comment naming the OK_TRANSLATION template, then the USER_EXIT TABLE DONE OK
 * command. The parameters are not read, and getTableAndColumnNames returns null.
 */
package com.pritetec.configurator.autoinjectors.navigation.fld.templates;

import com.zenrilin.configurator.navigation0004.NavigationStep;
import com.pritetec.configurator.domain.TableAndColumnName;

import java.util.Collection;
import java.util.Properties;

public class OKTranslationTemplate implements Template 
{
    
    public OKTranslationTemplate()
    {        
    }
    
    @Override
    public String getOutput(Properties parameters) throws Exception
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append("#GENERATING TEMPLATE: OK_TRANSLATION\n");
        // The command is written without a newline; the separate append after it ends the line.
        buffer.append("USER_EXIT TABLE DONE OK");
        buffer.append("\n");
        return buffer.toString();
    }


	@Override
	public Collection<TableAndColumnName> getTableAndColumnNames(NavigationStep nsp) {
		
		return null;
	}
    
}
