/*
 * Produces commands that move to a given record of a block and can set a field there. getOutput
 * reads the form, block, field, recordNumber, value and firstTime properties and requires
 * recordNumber. It then passes them all to generateScrolls, which builds the text. SCROLL lines
 * are written only when firstTime is present.
 */
package com.pritetec.configurator.autoinjectors.navigation.fld.templates;

import com.zenrilin.configurator.navigation0004.NavigationStep;
import com.pritetec.configurator.domain.TableAndColumnName;

import java.util.Collection;
import java.util.Properties;

public class ScrollDownTemplate implements Template 
{
    public ScrollDownTemplate()
    {
    }
    
    private StringBuffer generateScrolls(
    		String formName,
    		String blockName,
    		String fieldName, 
    		String recordNumber,
    		String value,
    		String firstTime) {
    	
    	// recordNumber must parse as an integer; otherwise Integer.valueOf throws
    	// NumberFormatException out of getOutput.
    	Integer temp = Integer.valueOf(recordNumber);
    	int recordNumberInt = temp.intValue();
    	
        StringBuffer res = new StringBuffer("");
    	
    	
    	// SCROLL the beginning
        if (firstTime != null)
        {
        	// Any non-null firstTime turns scrolling on, even an empty one. One SCROLL line is
        	// written for each record from 2 up to the target: recordNumber 4 gives records 2, 3
        	// and 4, while 1 or less gives none.
        	if (recordNumberInt > 1) {
		    	for (int i = 2; i <= recordNumberInt; i++) {
		    		res.append("SCROLL " + formName + " " +  blockName + " TO RECORD " + i + " \n");
		    	}
        	}
        }

        // A null or empty fieldName leaves out the CLICK and VALUE lines, so without firstTime the
        // result is an empty string.
        if (fieldName != null && !fieldName.equalsIgnoreCase("")) {

	        // clicking the last record
	        res.append("CLICK " + formName + " " + blockName + " " + fieldName + " " + recordNumberInt + " \n");
	
	        // value 
	    	res.append("VALUE " + formName + " " + blockName + " " + fieldName + " " + recordNumberInt  + " \"" + value + "\" \n");
        }
        
		return res;
	}
    
    @Override
    public String getOutput(Properties parameters) throws Exception
    {
        String formName=parameters.getProperty("formName");
        String blockName=parameters.getProperty("blockName");
        String fieldName=parameters.getProperty("fieldName"); 
        String recordNumber = parameters.getProperty("recordNumber"); 
        
        // This check runs before parsing, so a missing record number raises a readable message
        // instead of a parse failure.
        if (recordNumber == null)
        {
        	throw new Exception ("ERROR: cannot generate the template SCROLLDOWNTEMPLATE because the record number is missing. " +
        			"Please fix your navigation and try again.");        	
        }
        
        String value=parameters.getProperty("value");
        String firstTime = parameters.getProperty("firstTime"); 
        StringBuffer scrolls = generateScrolls(formName, blockName, fieldName, recordNumber,value,firstTime);

        return scrolls.toString();
    }


	@Override
	public Collection<TableAndColumnName> getTableAndColumnNames(NavigationStep nsp) {
		
		return null;
	}
    
}
