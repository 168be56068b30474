/*
 * Builds the FLD for choosing an entry in a list of values that is matched on several columns.
 * prepareParameters reads the column count from the step's first argument and copies the current
 * row's values of the following fields into value2, value3 and so on; it also sets an optional
 * flag for blank output. getOutput clicks the field, opens the list and writes an LOV line from
 * value through the last numbered value. The two methods share state only through the Properties
 * object, so prepareParameters must fill it before getOutput reads it, and value itself comes from
 * the caller.
 */
package com.pritetec.configurator.autoinjectors.navigation.fld.templates;

import com.zenrilin.configurator.navigation0004.NavigationStep;
import com.pritetec.configurator.domain.DataRow;
import com.pritetec.configurator.domain.FLDBlock;
import com.pritetec.configurator.domain.TableAndColumnName;
import com.pritetec.configurator.inventory0006.Field;

import java.util.Collection;
import java.util.Properties;

/**
 * This class implements the Template interface for generating the FLD corresponding to the:
 * List item - LOV with 3 arguments scenario
 */
public class LOV3ARGSTemplate implements Template
{
	/**
	 * Keyword that, when given as the second argument (any case), makes blank LOV columns appear
	 * as empty quotes instead of being dropped.
	 */
	private static final String OUTPUT_BLANK_VALUES_KEYWORD = "OUTPUT_BLANK_VALUES";
	/**
	 * Property that carries the LOV column count from prepareParameters to getOutput.
	 */
	private static final String LOV_FIELD_COUNTER_PARAMETER = "lovFieldsCounter";
	
	@Override
	public Collection<TableAndColumnName> getTableAndColumnNames(NavigationStep step)
	{
		return null;
	}	

	public static void prepareParameters(String sectionID, String sectionName, NavigationStep navigationStep, FLDBlock toFLDBlock,
			int startIndex, DataRow row, Properties properties) throws Exception
	{
		String argument1 = navigationStep.getArguments().getArgumentArray(0);
		if ((argument1==null) || (argument1.equalsIgnoreCase("")))
		{
			throw new Exception("Invalid value in parameter 1 of the navigation for the template "+sectionID+" (section id: "+sectionName+") : the number of arguments must be entered.");		
		}
		int lovArguments = Integer.valueOf(argument1);
		properties.setProperty(LOV_FIELD_COUNTER_PARAMETER, Integer.valueOf(lovArguments).toString());
		
		// The keyword is checked only when exactly two arguments are given; with more arguments
		// the flag is never set.
		if (navigationStep.getArguments().sizeOfArgumentArray()==2)
		{
			String value = navigationStep.getArguments().getArgumentArray(1);
			if (value.equalsIgnoreCase(OUTPUT_BLANK_VALUES_KEYWORD))
			{
				properties.setProperty(OUTPUT_BLANK_VALUES_KEYWORD,String.valueOf(true));	
			}
		}
		// A count of 1 or less means only the field's own value is used, so no further columns are
		// read.
		if (lovArguments<2)
		{
			return;
		}
		int addArg = 0;
		Field field = null;
		// Column lovNum is read from field startIndex + lovNum - 1: with startIndex 5 and a count
		// of 3, fields 6 and 7 fill value2 and value3.
		for (int lovNum=2;lovNum <= lovArguments; lovNum++) 
		{
			field = null;
			try
			{
				addArg = lovNum-1;
				field = toFLDBlock.getField(startIndex + addArg);
			}
			catch (Exception e)
			{
				// Any exception from getField is replaced by one naming the section and the
				// block's column count.
				throw new Exception("Invalid value in the 'param-1' column of the navigation for the template "+sectionID+" (section id: "+sectionName+") : the current index: '"+(startIndex+lovNum)+"' is more than the number of fields defined" +
						" for the table: '"+toFLDBlock.getName()+"' : "+toFLDBlock.getColumnsCount());
			}
			String colName = field.getName();
			// The row cell is found by looking up the field's name among the block's columns, not
			// by the field position itself.
			int index = toFLDBlock.getColumnIndex(colName);
			String value = row.getValue(index);			
			// A null cell leaves the numbered value unset, which getOutput treats the same as
			// blank.
			if (value != null)
			{
				properties.setProperty("value" + lovNum, value);
			}
		}			
	}
	
	@Override
	public String getOutput(Properties properties) throws Exception
	{
		StringBuffer output = new StringBuffer();
		String form 	= 	properties.getProperty("formName");
		String block 	= 	properties.getProperty("blockName");
		String field 	= 	properties.getProperty("fieldName");
		String value 	= 	properties.getProperty("value");
		//deduce the click counter
		String counter = properties.getProperty("counter");
		if (counter==null)
		{
			counter = "1";
		}

		// Without a first value nothing is emitted at all, even when later values exist.
		if ((value==null) || (value.trim().equalsIgnoreCase("")))
		{
			return "";
		}
		
		output.append("#GENERATING TEMPLATE: LIST_LOV");
		output.append("\n");
		output.append("CLICK ");
		output.append(form);
		output.append(" ");
		output.append(block);
		output.append(" ");
		output.append(field);
		output.append(" ");
		output.append(counter);
		output.append("\n");

		output.append("KEY List_values");
		output.append("\n");

		output.append("LOV ");
		String argumentsNbr = properties.getProperty(LOV_FIELD_COUNTER_PARAMETER);
		// When prepareParameters has not stored a count, six columns are tried.
		int lovFieldCounter = 6;
		if (argumentsNbr != null)
		{
			lovFieldCounter = Integer.valueOf(argumentsNbr);
		}
		boolean outputBlankValues = (properties.getProperty(OUTPUT_BLANK_VALUES_KEYWORD) != null);
		for (int i=1;i<=lovFieldCounter;i++) 
		{
			// The first column is stored under value and the rest under value2, value3 and so on.
			if (i==1)
			{
				value = properties.getProperty("value");
			}
			else
			{
				value = properties.getProperty("value" + i);		
			}
			if ((value == null) || (value.trim().equalsIgnoreCase("")))
			{
				if (outputBlankValues) 
				{
					output.append("\"\"");
				}
			}
			else
			{
				// Each non-blank value is passed through TextTemplate.getFLDText and appended with
				// no separator between entries.
				output.append(TextTemplate.getFLDText(value));
			}				
		}
		output.append("\n");
		return output.toString();		
	}
}
