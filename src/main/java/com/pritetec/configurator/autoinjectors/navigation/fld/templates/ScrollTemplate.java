/*
 * Turns a comma-separated list of row numbers into commands. These scroll the block, click the
 * first listed row, may expand a tree and click the second row, and may tick a checkbox on the
 * last clicked row. getOutput passes value2 as the row list, value3 as the checkbox answer, and
 * fieldNameCheckBox as the checkbox field to generateScrolls, which builds the text.
 */
package com.pritetec.configurator.autoinjectors.navigation.fld.templates;

import com.zenrilin.configurator.navigation0004.NavigationStep;
import com.pritetec.configurator.domain.TableAndColumnName;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Properties;

public class ScrollTemplate implements Template 
{
    public ScrollTemplate()
    {
    }
    
    private StringBuffer generateScrolls(
    		String formName,
    		String blockName,
    		String fieldName, 
    		String sequences,
    		String fieldNameCheckBox,
    		String valueCheckBox) {
    	
        // The loop cuts off the text before each comma and parses it; the part after the last
        // comma is added after the loop. So "12,3" gives [12, 3] and "5" gives [5]. Pieces are not
        // trimmed, so a space next to a number makes Integer.valueOf throw. A null list throws
        // NullPointerException here.
        int index = sequences.indexOf(",");        
        List<Integer> seqs = new ArrayList<Integer>();
        while (index != -1) {
        	String temp = sequences.substring(0, index);
        	Integer seq = Integer.valueOf(temp);        	
        	seqs.add(seq);
        	sequences = sequences.substring(index+1);
        	index = sequences.indexOf(",");
        }
        Integer seq = Integer.valueOf(sequences);
    	seqs.add(seq);
        
        StringBuffer res = new StringBuffer("");
        
        // Only the first row sets the scrolling. Rows 9 to 14 click row 1 and press Scroll_down
        // once, rows above 14 press it twice, and rows up to 8 get no scrolling.
        int firstValue = seqs.get(0).intValue();
        
        if ((9 <= firstValue)&&(firstValue<=14)) {
            res.append("# SCROLLTEMPLATE: 9 <= firstValue && firstValue <= 14 \n");
            
            res.append("# SCROLLTEMPLATE: CLICK ON THE FIRST ROW \n");
            res.append("CLICK " + formName+ " " +  blockName+ " " + fieldName+ " 1");
            res.append("\n");
            
            res.append("# SCROLLTEMPLATE: GO THE SECOND PAGE \n");
            res.append("KEY Scroll_down \n");
        } else if (firstValue > 14) {
            res.append("# SCROLLTEMPLATE: firstValue ("+firstValue+") >= 15 \n");
            
            res.append("# SCROLLTEMPLATE: CLICK ON THE FIRST ROW \n");
            res.append("CLICK " + formName+ " " +  blockName+ " " + fieldName+ " 1");
            res.append("\n");
            
            res.append("# SCROLLTEMPLATE: GO THE SECOND PAGE \n");
            res.append("KEY Scroll_down \n");
            
            res.append("# SCROLLTEMPLATE: GO THE THIRD PAGE \n");
            res.append("KEY Scroll_down \n");
        }                
                
        res.append("# SCROLLTEMPLATE: CLICKING FIRST VALUE FIELD \n");
        // The first row number is clicked as given; for "12,3" that is row 12, after one
        // Scroll_down.
        res.append("CLICK " + formName + " " +  blockName + " " + fieldName+ " ");
    	res.append(firstValue);
        res.append("\n");
        
        int clickValue = firstValue;        
        // A second entry adds a click on the form's OPTION_CONTROL DETAIL item and a click on that
        // row, which then becomes the checkbox row. Only the first two entries produce clicks.
        if (seqs.size() > 1) {
        	int secondValue = seqs.get(1).intValue();
        	clickValue = secondValue;
        	
            res.append("# SCROLLTEMPLATE: EXPANDING TREE \n");
            res.append("CLICK " + formName + " OPTION_CONTROL DETAIL 1 MOUSE ");
            res.append("\n");
            
        	res.append("# SCROLLTEMPLATE: CLICKING SECOND VALUE FIELD \n");
        	res.append("CLICK " + formName + " " +  blockName + " " + fieldName + " ");
        	res.append(secondValue);
        	res.append("\n");
        }
        
		if (valueCheckBox != null) {
			// The checkbox is clicked only when value3 is y or yes, ignoring case and surrounding
			// spaces; any other value, or null, writes nothing.
			if ((valueCheckBox.trim().equalsIgnoreCase("y")) || (valueCheckBox.trim().equalsIgnoreCase("yes"))) {
				res.append("CLICK ");
				res.append(formName); 
				res.append(" "); 
				res.append(blockName);
				res.append(" "); 
				res.append(fieldNameCheckBox); 
				res.append(" "); 
				res.append(clickValue);
				res.append("\n");
			}
		}
        
		return res;
	}
    
    @Override
    public String getOutput(Properties parameters) throws Exception
    {
    	String formName=null;
    	String blockName=null;
    	String fieldName=null;
    	String fieldNameCheckBox=null;
    	String value2=null;
    	String value3=null;
    	    	
    	formName=parameters.getProperty("formName");
    	blockName=parameters.getProperty("blockName");
        fieldName=parameters.getProperty("fieldName");
        fieldNameCheckBox = parameters.getProperty("fieldNameCheckBox");
        parameters.getProperty("value");
        value2=parameters.getProperty("value2");
        value3 = parameters.getProperty("value3"); 

        // The arguments do not match the property names: value2 is passed as the sequence list and
        // value3 as the checkbox answer.
        StringBuffer scrolls = generateScrolls(formName, blockName, fieldName, value2,fieldNameCheckBox,value3);


        return scrolls.toString();
    }


	@Override
	public Collection<TableAndColumnName> getTableAndColumnNames(NavigationStep nsp) {
		
		return null;
	}
    
}
