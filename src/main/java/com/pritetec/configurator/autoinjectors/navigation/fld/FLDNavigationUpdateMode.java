/*
 * Builds the update-mode script for one section of a block at a navigation step. Each field from
 * the section's first to last index is rendered through a template, unless
 * FLDNavigationInsertMode.isToIgnore reports its type. The template is chosen by the step action,
 * then the field's template id, then the default for the field type. Each rendered field is
 * wrapped in "# UPDATING" and "# END UPDATING" comment lines. A field with a blank value yields
 * nothing, except with ClickCheckBoxOkTemplate, which always renders. No current row gives empty
 * output.
 */
package com.pritetec.configurator.autoinjectors.navigation.fld;

import com.zenrilin.configurator.navigation0004.NavigationStep;
import com.pritetec.configurator.NavigationFactory;
import com.pritetec.configurator.autoinjectors.general.GeneralMnt;
import com.pritetec.configurator.autoinjectors.navigation.fld.templates.ClickCheckBoxOkTemplate;
import com.pritetec.configurator.autoinjectors.navigation.fld.templates.ClickCheckBoxTemplate;
import com.pritetec.configurator.autoinjectors.navigation.fld.templates.Template;
import com.pritetec.configurator.autoinjectors.navigation.fld.templates.TemplateManager;
import com.pritetec.configurator.domain.DataRow;
import com.pritetec.configurator.domain.FLDBlock;
import com.pritetec.configurator.inventory0006.Field;

import java.util.Properties;

public class FLDNavigationUpdateMode {
	
	private final FLDNavigation navigation;
	private final GeneralMnt generalMnt;
	private final TemplateManager templateManager;
	
	public FLDNavigationUpdateMode(FLDNavigation navigation) {
		this.navigation = navigation;
		this.generalMnt=navigation.getGeneralMnt();
		this.templateManager=navigation.getTemplateManager();
	}
			
	public StringBuffer generateFLD(FLDBlock toFLDBlock,NavigationStep step) throws Exception {
		
		String toSection = NavigationFactory.generateSectionID(step);
		toFLDBlock.getTableName();
		
		StringBuffer output=new StringBuffer("");	
		StringBuffer outputUpdate=new StringBuffer("");	
		
		int startIndex=toFLDBlock.getFieldIndexBySectionId(toSection);		
		// Unlike query mode, the range ends at the last field of this section, not of the whole
		// Oracle block.
		int endIndex=toFLDBlock.getLastFieldIndex(startIndex,toSection);
		
		DataRow currentRow=toFLDBlock.getCurrentRow();
		
		// With no current row there is nothing to update, and the empty buffer is returned without
		// logging.
		if(currentRow==null) {			
			return output; 
		}		
		
		for(int i=startIndex;i<=endIndex;i++) {
			Field field=toFLDBlock.getField(i);
			String fieldName=field.getName();
			String fieldType=field.getFldFormFieldData().getOracleFieldType();
						
			// The ignore rule for field types is shared with insert mode, so both modes skip the
			// same types.
			if(FLDNavigationInsertMode.isToIgnore(fieldType)) {
				generalMnt.printTimeStamp("FLD generation skipping field: '"+fieldName+"' "+" in UPDATE mode because of the type: '"+fieldType+"'");
				continue; //skip ignoring fields
			}
					
			StringBuffer res=generateUpdate(toFLDBlock,field,step);
			outputUpdate.append(res);
			generalMnt.printTimeStamp("FLD generation log: output (UPDATE) for the field: '"+fieldName+"' : \n"+res);
		}
		
		output.append(outputUpdate);
		
		return output;
	}
	
	
	/**
	 * Returns the update text for one field, or an empty buffer when its value is blank and the
	 * template is not ClickCheckBoxOkTemplate.
	 */
	private StringBuffer generateUpdate(FLDBlock block,Field field,NavigationStep step) throws Exception {		
		StringBuffer output=new StringBuffer("");		
		String fieldName=field.getName();
		String fieldType=field.getFldFormFieldData().getOracleFieldType();
		
		String oracleFieldName=field.getFldFormFieldData().getOracleFieldName();
		
		DataRow currentRow=block.getCurrentRow(); 
		
		String formName=navigation.getFormName(block,field); 
		String oracleBlockName=navigation.getBlockName(block,field); 
		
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
		
		int columnNumber=block.getColumnIndex(fieldName);
		String colValue=currentRow.getValue(columnNumber);
		
		String templateId="";
		
		// The action takes precedence over the field's template id. As in no-mode, a blank id
		// falls back to the default for the field type.
		String action=step.getAction();
		if(action!=null && (!action.equalsIgnoreCase("")) ) {	
			templateId=action;
		} else {
			templateId = field.getFldFormFieldData().getTemplateId();
		}
		
		Template template;
		
		if((templateId!=null) && (! templateId.trim().equalsIgnoreCase(""))) {
			generalMnt.printTimeStamp("Loading specific template: '"+templateId+"' for the field: '"+fieldName+"'");
			template=templateManager.getTemplate(templateId);
		} else {
			template=templateManager.getDefaultTemplate(fieldType); //load the default template for the field type			
		}
		
		// Checkbox templates in update mode always receive sequence "1".
		if(template instanceof ClickCheckBoxTemplate) {
			generalMnt.printTimeStamp("ClickCheckBoxTemplate found, adding sequence: "+1);
			properties.setProperty("sequence", new Integer(1).toString());
		}
		
		// secondPass "yes" is set when navigation has already generated this field at the current
		// step index, or when the current row is a query row. Otherwise the key is absent.
		if(template instanceof ClickCheckBoxOkTemplate) {			
			navigation.getMasterBlock();
			int currentNavigationStepIndex=navigation.getCurrentNavigationStepIndex();
			boolean isAlreadyGenerated=navigation.isAlreadyGenerated(field,currentNavigationStepIndex);			
			boolean isCurrentRowQuery=block.isCurrentRowQuery();
			generalMnt.printTimeStamp("isCurrentRowQuery:"+isCurrentRowQuery);
			if(isAlreadyGenerated || isCurrentRowQuery) {
				// already generated, adding "yes" for generating a second time
				generalMnt.printTimeStamp("ClickCheckBoxOkTemplate is already generated, generating second time.");
				properties.setProperty("secondPass", "yes");				
			}
				
			ClickCheckBoxOkTemplate myCheckBoxTemplate=(ClickCheckBoxOkTemplate)template;
			myCheckBoxTemplate.setGeneralMnt(generalMnt);
		}
		
		// Checkbox-ok templates render even without a value. Every other template needs a
		// non-blank value, otherwise only a log line is written.
		if (!(colValue==null || colValue.trim().equalsIgnoreCase("")) 
				|| (template instanceof ClickCheckBoxOkTemplate)) {
			output.append("# UPDATING THE FIELD: '" + fieldName + "'\n");

			// The value key is set only when non-blank, so a checkbox-ok template with a blank
			// value sees no value key at all.
			if(!(colValue==null || colValue.trim().equalsIgnoreCase(""))) {
				properties.setProperty("value", colValue);
			}					
			
			String res=template.getOutput(properties);
			output.append(res); 
			
			output.append("# END UPDATING THE FIELD: '" + fieldName + "'\n");
		} else {
			generalMnt.printTimeStamp("FLD generation log: the field:  '"+fieldName+"' cannot be updated, because the value is missing.");
		}		
							
		return output;
	}
	
}
