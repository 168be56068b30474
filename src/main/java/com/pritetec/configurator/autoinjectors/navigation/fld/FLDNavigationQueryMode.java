/*
 * Builds the query-mode script for the block reached by a navigation step. It covers the fields
 * from the section's first field through the last field of the same Oracle block. Each queryable
 * field that is not a checkbox contributes its value from the current row. The first one also
 * contributes a click on its field and the enter-query command. A single execute-query command
 * closes the sequence, unless a step action other than LIST_LOV suppresses it. The
 * isFirstQueryableField flag, passed from the loop into generateQuery, makes the enter-query
 * header appear only once.
 */
package com.pritetec.configurator.autoinjectors.navigation.fld;

import com.zenrilin.configurator.navigation0004.NavigationStep;
import com.pritetec.configurator.NavigationFactory;
import com.pritetec.configurator.autoinjectors.engines.fld.FLDBlockStructure;
import com.pritetec.configurator.autoinjectors.general.GeneralMnt;
import com.pritetec.configurator.autoinjectors.navigation.fld.templates.LOV3ARGSTemplate;
import com.pritetec.configurator.autoinjectors.navigation.fld.templates.QueryTemplate;
import com.pritetec.configurator.autoinjectors.navigation.fld.templates.Template;
import com.pritetec.configurator.autoinjectors.navigation.fld.templates.TemplateManager;
import com.pritetec.configurator.domain.DataRow;
import com.pritetec.configurator.domain.FLDBlock;
import com.pritetec.configurator.inventory0006.Field;

import java.util.Properties;

public class FLDNavigationQueryMode {
	
	private final FLDNavigation navigation;
	private final GeneralMnt generalMnt;
	private final TemplateManager templateManager;
	
	public FLDNavigationQueryMode(FLDNavigation navigation) {
		this.navigation = navigation;
		this.generalMnt=navigation.getGeneralMnt();
		this.templateManager=navigation.getTemplateManager();
	}
	
	public StringBuffer generateFLD(FLDBlock toFLDBlock,NavigationStep step) throws Exception {		
		String toSection = NavigationFactory.generateSectionID(step);
		String toRSCTableName=toFLDBlock.getTableName();
		
		int startIndex=toFLDBlock.getFieldIndexBySectionId(toSection);
		
		Field currentField=toFLDBlock.getField(startIndex);
		String currentBlockName=navigation.getBlockName(toFLDBlock,currentField);
		StringBuffer output=new StringBuffer("");		
		StringBuffer outputQuery=new StringBuffer("");
		// The range ends at the last field of the same Oracle block, not of the section, so one
		// query covers every field of the block.
		int endIndex=toFLDBlock.getLastFieldOfBlockIndex(startIndex, currentBlockName);
		
		DataRow currentRow=toFLDBlock.getCurrentRow();
		
		// With no current row there is no data to query by, so the step is skipped with a logged
		// warning and an empty buffer.
		if(currentRow==null) {			
			String msg="FLD Generation warning: there are no rows to insert for the table: '"+toRSCTableName+"' . Skipping this Query mode navigation step.\n";
			generalMnt.printTimeStamp(msg);
			return output; 
		}		
		
		//if the field type of that section is 'INTERNAL' or if this block has been already 'NOT INTERNAL'
		// then that means that the 'execute query' has been already done..so we skip it
		Field sectionField=toFLDBlock.getField(startIndex);
		String type=sectionField.getFldFormFieldData().getOracleFieldType();
		// The type is trimmed and compared ignoring case, so " Internal " also counts as internal.
		if(type.trim().equalsIgnoreCase("internal")) {
			generalMnt.printTimeStamp("FLD generation log: QUERY MODE, and the field type for this section is INTERNAL, so we skip this section, no QUERY will be generated.");
			return output; 
		}
		
		boolean alreadyNavigatedNotInternal=navigation.alreadyNavigatedNotInternal(currentBlockName);
		if(alreadyNavigatedNotInternal) {
			generalMnt.printTimeStamp("FLD generation log: this is not the first time  that the engine navigates to this BLOCK, " +
					"meaning that the 'execute query' was done already.  This is another field (belonging to a different section).");
			return output; 
		}
						
		boolean hasAtLeastOneFieldQuery=false;
		String action=step.getAction();
		boolean isFirstQueryableField = true;
		// Fields in the range are visited in index order. That order decides which field is first
		// and so which one carries the enter-query header.
		for(int i=startIndex;i<=endIndex;i++) {
			Field field=toFLDBlock.getField(i);
			String fieldType=field.getFldFormFieldData().getOracleFieldType();
			if(! field.getFldFormFieldData().getQueryable()){
				continue; //skip non-queryable fields
			}
			// Both spellings of the checkbox type are excluded from query mode even when they are
			// marked queryable.
			if(fieldType.equalsIgnoreCase("checkbox") || fieldType.equalsIgnoreCase("check box")) {
				continue; // skip queryable CHECKBOX fields for the QUERY MODE	
			}	
			StringBuffer res=generateQuery(toFLDBlock,field,isFirstQueryableField,action,step, i);
			// The flag is cleared after the first rendered field even if that field had no value.
			// Its header is still emitted, so enter-query appears exactly once.
			isFirstQueryableField = false;
			hasAtLeastOneFieldQuery=true;			
			outputQuery.append(res);
			generalMnt.printTimeStamp("FLD generation log: output (QUERY) for the field: '"+field.getName()+"' : \n"+res);
		}
		
		if(hasAtLeastOneFieldQuery) {
			// An empty action or LIST_LOV appends the execute command. Any other action, such as
			// "X", leaves the query entered but not executed.
			if((action!=null) && (! action.equalsIgnoreCase("")) && (! action.equalsIgnoreCase("LIST_LOV"))) {
				generalMnt.printTimeStamp("FLD generation log:  NOT GENERATING EXECUTE QUERY BECAUSE OF THE ACTION: '"+action+"'");				
			} else {
				QueryTemplate template=templateManager.getQueryTemplate();
				//add the static query/execute command
				String res=template.runQueryMode();
				outputQuery.append(res);
			}
		} else {
			generalMnt.printTimeStamp("FLD generation log:  NOT GENERATING EXECUTE QUERY BECAUSE THE BLOCK DOES NOT CONTAIN ANY FIELDS SET TO QUERY");
			// With no queryable field, neither enter-query nor execute is produced. The output
			// holds only this comment line.
			output.append("# NOT GENERATING EXECUTE QUERY BECAUSE THE BLOCK DOES NOT CONTAIN ANY FIELDS SET TO QUERY.\n");
		}
		
		output.append(outputQuery);		
		return output;
	}
	

	
	/**
	 * Returns one field's query text. For the first queryable field this is the click and
	 * enter-query header, followed by the value text when the current row has a value for the
	 * field's column.
	 */
	private StringBuffer generateQuery(FLDBlock block,Field field,boolean isFirstQueryableField,
			String action,NavigationStep step,int currentFieldIndex) throws Exception {
		StringBuffer outputHeader=new StringBuffer("");		
		StringBuffer outputBody=new StringBuffer("");	
		StringBuffer output=new StringBuffer("");		
		String fieldName=field.getName();
		String oracleFieldName=field.getFldFormFieldData().getOracleFieldName();
		String formName=navigation.getFormName(block,field);
		String oracleBlockName=navigation.getBlockName(block,field);		
		String toRSCTableName=block.getTableName();
		DataRow currentRow=block.getCurrentRow();
		FLDBlockStructure fldBlockStructure=block.getDataStructure();
		fldBlockStructure.size();
		Properties properties = new Properties();
		properties.setProperty("formName", formName);
		properties.setProperty("blockName", oracleBlockName);
		
		int currentWindowCounterIndex=navigation.getCurrentWindowCounterIndex(step);
		if(currentWindowCounterIndex!=-1) {
			properties.setProperty("counter", ""+currentWindowCounterIndex);	
		}
		
		if(oracleFieldName!=null) {
			properties.setProperty("fieldName", oracleFieldName);					
		}
		
		QueryTemplate template=templateManager.getQueryTemplate();
		
		// The click command and enter-query form the header. The header reaches the output only
		// for the first queryable field, so later fields contribute only their value text.
		outputHeader.append(
				templateManager.getClickCommand(properties)
				);	
		
		if(isFirstQueryableField) {
			String res=template.enterQueryMode();
			outputHeader.append(res);
			output.append(outputHeader);	
		}
				
		// The value is read from the current row at the column index matching the field name. A
		// blank or null value produces no value text.
		int columnNumber=block.getColumnIndex(fieldName);
		String colValue=currentRow.getValue(columnNumber);
		
		if(!(colValue==null || colValue.trim().equalsIgnoreCase(""))) {
			properties.setProperty("value", colValue);
						
			String res="";
			
			// The plain query template is used without an action. With LIST_LOV, the custom
			// template is used only for the first queryable field, after prepareParameters adds to
			// the properties, and later fields use the plain template. Any other action uses the
			// custom template for every field that has a value.
			if((action!=null) && (! action.trim().equalsIgnoreCase(""))) {
				generalMnt.printTimeStamp("QUERY MODE Loading specific template: '"+action+"' ");
				Template customTemplate=templateManager.getTemplate(action);
				if(action.equalsIgnoreCase("LIST_LOV")) {
					if(isFirstQueryableField) {
						LOV3ARGSTemplate.prepareParameters(action,"N/A",
								step, block, currentFieldIndex, currentRow, properties);
						
						res=customTemplate.getOutput(properties); //add the custom template output						
					} else {
						res=template.getOutput(properties); //add the template output
					}
				} else {
					res=customTemplate.getOutput(properties); //add the custom template output	
				}
			} else {
				res=template.getOutput(properties); //add the template output
			}
			
			outputBody.append(res);
			output.append(outputBody);	
		} else {
			String errMsg="FLD Generation: Query command incomplete, the data is missing for:\n"
						+ "   - Table name: '"+toRSCTableName+"'\n"
						+ "   - Record sequence number: '"+currentRow.getSequence()+"'\n"
						+ "   - Column name: '"+fieldName+"'\n"
						+ "Please, fix your Knowledge Base data and try again.";			
			// The missing-value message is only logged, never thrown. For the first queryable
			// field it is prefixed with WARNING.
			if(isFirstQueryableField) {
				generalMnt.printTimeStamp("WARNING: "+errMsg);
			} else {
				generalMnt.printTimeStamp(errMsg);
			}
		}			
		
		return output;
	}
	
}
