/*
 * Generates the text for a query step. enterQueryMode writes a start comment and the command that
 * opens query entry. getOutput clicks a field and types the search value into it. runQueryMode
 * writes the run command and an end comment, so those two methods bracket the field lines. Only
 * getOutput reads parameters; the two mode methods return fixed text.
 */
package com.pritetec.configurator.autoinjectors.navigation.fld.templates;

import com.zenrilin.configurator.navigation0004.NavigationStep;
import com.pritetec.configurator.domain.TableAndColumnName;

import java.util.Collection;
import java.util.Properties;

public class QueryTemplate implements Template 
{
	
    public QueryTemplate()
    {
        
    }
    
    /**
     * Takes no parameters and touches no state, so it returns the same two lines on every call.
     */
    public String enterQueryMode()
    {
        StringBuffer output = new StringBuffer("");
        output.append("# QUERY MODE STARTED\n");
        
        output.append("MENU CUSTOM QUERY ENTER\n");
        return output.toString();
    }
    
    @Override
    public String getOutput(Properties parameters) throws Exception
    {
        String formName=null;
        String blockName=null;
        String fieldName=null;
        String value=null;
        String counter=null;
        
        formName=parameters.getProperty("formName");
        blockName=parameters.getProperty("blockName");
        fieldName=parameters.getProperty("fieldName");
        
        value=parameters.getProperty("value");
        counter=parameters.getProperty("counter");
        // With no counter property the row defaults to 1, so the CLICK and VALUE lines target the
        // first record.
        if (counter==null){
        	counter="1";        	
        } 
        
        // Both lines address the same form, block, field and row. For formName F, blockName B,
        // fieldName C, value x and no counter, the result is CLICK F B C 1, then VALUE F B C 1
        // "x". Any other missing property is appended as the text null.
        StringBuffer buffer = new StringBuffer();
        buffer.append("CLICK ");
        buffer.append(formName);
        buffer.append(" ");
        buffer.append(blockName);
        buffer.append(" ");
        buffer.append(fieldName);
        buffer.append(" ");
        buffer.append(counter);
        buffer.append("\n");
        buffer.append("VALUE ");
        buffer.append(formName);
        buffer.append(" ");
        buffer.append(blockName);
        buffer.append(" ");
        buffer.append(fieldName);
        buffer.append(" ");
        buffer.append(counter);
        buffer.append(" ");
        buffer.append("\""); 
        buffer.append(value);
        buffer.append("\""); 
        buffer.append("\n");
        return buffer.toString();
    }
    
    /**
     * The run command comes before the end-marker comment, mirroring the start marker written by
     * enterQueryMode.
     */
    public String runQueryMode()
    {
        StringBuffer output = new StringBuffer("");
        output.append("MENU CUSTOM QUERY RUN\n");
        
        output.append("# QUERY MODE ENDED\n");
        return output.toString();
    }


	@Override
	public Collection<TableAndColumnName> getTableAndColumnNames(NavigationStep nsp) {
		
		return null;
	}
    
}
