/*
 * Produces a fixed block of two lines and ignores its parameters: a comment header naming the
 * MENU_TRANSLATION template, then the MENU CUSTOM VIEW TRANSLATIONS command.
 */
package com.pritetec.configurator.autoinjectors.navigation.fld.templates;

import com.zenrilin.configurator.navigation0004.NavigationStep;
import com.pritetec.configurator.domain.TableAndColumnName;

import java.util.Collection;
import java.util.Properties;

public class MenuTranslationTemplate implements Template 
{
    public MenuTranslationTemplate()
    {        
    }
    
    @Override
    public String getOutput(Properties parameters) throws Exception
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append("#GENERATING TEMPLATE: MENU_TRANSLATION\n");
        // The command is appended without a newline, so the next append ends the line before
        // anything else is concatenated after it.
        buffer.append("MENU CUSTOM VIEW TRANSLATIONS");
        buffer.append("\n");
        
        return buffer.toString();
    }


	@Override
	public Collection<TableAndColumnName> getTableAndColumnNames(NavigationStep nsp) {
		
		return null;
	}
    
}
