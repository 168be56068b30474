/*
 * Produces the FLD for selecting an organization through its list of values. prepareParameters
 * reads the current row of the target block and resolves form and block names through the
 * navigation for the step's section. It stores the field's value and a description taken from the
 * next field. getOutput turns those properties into a single USER_EXIT LOV line, or into a note
 * line when no value is present. The two methods communicate only through the shared Properties.
 */
package com.pritetec.configurator.autoinjectors.navigation.fld.templates;

import com.zenrilin.configurator.navigation0004.NavigationStep;
import com.pritetec.configurator.NavigationFactory;
import com.pritetec.configurator.autoinjectors.navigation.fld.FLDNavigation;
import com.pritetec.configurator.domain.DataRow;
import com.pritetec.configurator.domain.FLDBlock;
import com.pritetec.configurator.domain.TableAndColumnName;
import com.pritetec.configurator.inventory0006.Field;

import java.util.Collection;
import java.util.Properties;

/**
 * This class implements the Template interface for generating the FLD corresponding to the:
 * 0001 LOV - Org scenario
 */
public class LOVOrgTemplate implements Template
{	
	@Override
	public Collection<TableAndColumnName> getTableAndColumnNames(NavigationStep step)
	{
		return null;
	}
	public static void prepareParameters(Properties properties, FLDBlock toFLDBlock,FLDNavigation nav,NavigationStep navigationStep,
			int startIndex, Field field)
			throws Exception
	{
		String fieldName = field.getName();
		String type = field.getFldFormFieldData().getOracleFieldType();
		String oracleFieldName =  field.getFldFormFieldData().getOracleFieldName();

		DataRow row = toFLDBlock.getCurrentRow();
		// With no current row nothing is stored, not even form and block names, so getOutput later
		// writes the no-values note.
		if (row==null)
		{
			return;
		}
		String tableName = toFLDBlock.getTableName();
		// The same generated section ID is passed to both lookups, so form and block resolve for
		// the same section.
		String oracleFormName = nav.getFormName(toFLDBlock, NavigationFactory.generateSectionID(navigationStep));
		String oracleBlockName = nav.getBlockName(toFLDBlock, NavigationFactory.generateSectionID(navigationStep));

		properties.setProperty("formName", oracleFormName);
		properties.setProperty("blockName", oracleBlockName);
		properties.setProperty("fieldName", oracleFieldName);

		Field descField = null;
		// The description comes from the field right after the LOV field, at startIndex + 1.
		descField = toFLDBlock.getField(startIndex + 1);
		
		String descFieldName = descField.getName();

		// Both cells are found by column name: the LOV field's column gives value and the
		// description field's column gives value2.
		int index = toFLDBlock.getColumnIndex(descFieldName);
		String descFieldValue = row.getValue(index);
		int fieldIndex = toFLDBlock.getColumnIndex(fieldName);
		String fieldValue = row.getValue(fieldIndex);
		// Null cells leave the property unset rather than storing an empty string.
		if (fieldValue != null)
		{
			properties.setProperty("value", fieldValue);
		}
		if (descFieldValue != null)
		{
			properties.setProperty("value2", descFieldValue);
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
		String value2 	= 	properties.getProperty("value2");
		// A value of only spaces is treated as missing.
		if ((value==null) || (value.trim().equalsIgnoreCase("")))
		{
			output.append("# NO VALUES FOR TEMPLATE: LOV_ORG");
			output.append("\n");
		}
		else
		{
			output.append("USER_EXIT LOV Organizations ");
			// The value is written unquoted and the description quoted, a missing description
			// becomes empty quotes, and the line ends with a space before the newline.
			output.append(value);
			output.append(" ");
			output.append("\"");
			output.append(value2 == null ? "" : value2);
			output.append("\"");
			output.append(" ");
		}
		output.append("\n");
		return output.toString();		
	}
}
