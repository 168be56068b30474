/*
 * Turns one navigation step into FLD command text for inserting or updating records in a form
 * block. generateFLD walks the target block's fields for the step's section and calls
 * generateInsert for each one. generateInsert picks a template (the step action, the inventory
 * template id, or the default for the field type), fills a Properties set from the current data
 * row and neighbouring fields, and appends the template's output. For the first eligible field it
 * first emits a click plus CLEAR BLOCK through generateClearBlock. The overwriteMode field is
 * shared state that changes both the clear-block decision and which fields are skipped.
 */
package com.pritetec.configurator.autoinjectors.navigation.fld;

import com.zenrilin.configurator.navigation0004.NavigationConstants;
import com.zenrilin.configurator.navigation0004.NavigationStep;
import com.pritetec.configurator.NavigationFactory;
import com.pritetec.configurator.autoinjectors.engines.fld.FLDEngine;
import com.pritetec.configurator.autoinjectors.general.GeneralMnt;
import com.pritetec.configurator.autoinjectors.navigation.fld.templates.ClickCheckBoxOkTemplate;
import com.pritetec.configurator.autoinjectors.navigation.fld.templates.ClickCheckBoxTemplate;
import com.pritetec.configurator.autoinjectors.navigation.fld.templates.ClickTemplate;
import com.pritetec.configurator.autoinjectors.navigation.fld.templates.ClickValueRecordTemplate;
import com.pritetec.configurator.autoinjectors.navigation.fld.templates.DFFTextTemplate;
import com.pritetec.configurator.autoinjectors.navigation.fld.templates.FindMenuTemplate;
import com.pritetec.configurator.autoinjectors.navigation.fld.templates.LOV3ARGSTemplate;
import com.pritetec.configurator.autoinjectors.navigation.fld.templates.LOVOrgTemplate;
import com.pritetec.configurator.autoinjectors.navigation.fld.templates.LOVTemplate;
import com.pritetec.configurator.autoinjectors.navigation.fld.templates.LoginTemplate;
import com.pritetec.configurator.autoinjectors.navigation.fld.templates.ScrollDownTemplate;
import com.pritetec.configurator.autoinjectors.navigation.fld.templates.ScrollTemplate;
import com.pritetec.configurator.autoinjectors.navigation.fld.templates.Template;
import com.pritetec.configurator.autoinjectors.navigation.fld.templates.TemplateManager;
import com.pritetec.configurator.autoinjectors.navigation.fld.templates.TranslationTemplate;
import com.pritetec.configurator.autoinjectors.navigation.fld.templates.UserExitChoiceValidateTemplate;
import com.pritetec.configurator.domain.DataRow;
import com.pritetec.configurator.domain.FLDBlock;
import com.pritetec.configurator.inventory0006.Field;
import com.pritetec.configurator.utility.SCUtil;

import java.util.List;
import java.util.Map;
import java.util.Properties;

public class FLDNavigationInsertMode 
{
	/**
	 * Supplies form and block names, the current step, the record number and run flags; generalMnt
	 * and templateManager are taken from it once in the constructor.
	 */
	private final FLDNavigation navigation;
	private final GeneralMnt generalMnt;
	private final TemplateManager templateManager;
	
	/**
	 * Matches a trimmed, case-insensitive "BUTTON" and treats null as not ignored; generateInsert
	 * uses it to emit nothing at all for such fields.
	 */
	public static boolean isToIgnore(String fieldType){
		return fieldType!=null && fieldType.trim().equalsIgnoreCase("BUTTON");
	}
	
	/**
	 * Also matches "internal" for the first-field check only, so such fields are still generated
	 * but the CLEAR BLOCK waits for the next field.
	 */
	private static boolean isToIgnoreForFirstField(String fieldType){
		return fieldType!=null && (fieldType.trim().equalsIgnoreCase("internal") || fieldType.trim().equalsIgnoreCase("BUTTON"));
	}
	
	/**
	 * Only a case-insensitive "SEEDED" changes behaviour; any other value, including this default
	 * and null, acts as plain insert.
	 */
	private String overwriteMode="INSERT";
	
	public FLDNavigationInsertMode(FLDNavigation navigation)
	{
		this.navigation=navigation;
		this.generalMnt=navigation.getGeneralMnt();
		this.templateManager=navigation.getTemplateManager();
	}
	
	/**
	 * Returns either an empty buffer or a click command followed by a clear block command, so the
	 * target block is emptied before the first field is typed.
	 */
	private StringBuffer generateClearBlock(FLDBlock fromBlock, FLDBlock toBlock,Field field, boolean isFirstField) throws Exception
	{
		StringBuffer output = new StringBuffer("");
		String toRSCTableName=toBlock.getTableName();
		
		NavigationStep currentStep=navigation.getCurrentNavigationStep();
		
		// Translation steps never clear, even for the first field, and this test runs before the
		// first-field check.
		if(currentStep.getAction()!=null && currentStep.getAction().equalsIgnoreCase("TRANSLATION")){
			generalMnt.printTimeStamp("FLD Generation log: we are in a MLS form, so no CLEAR BLOCK command will be issued");
			return output;
		}		
		// A NO_CLEAR_BLOCK label in the step's pre-action list suppresses the clear for this whole
		// step.
		boolean hasTemplateNoClearBlock=hasTemplateNoClearBlock(currentStep);
		if(hasTemplateNoClearBlock){
			generalMnt.printTimeStamp("FLD Generation log: NO_CLEAR_BLOCK detected, so no CLEAR BLOCK to be issued");
			return output;
		}
		String fromRSCTableName=null;
		// A null source block leaves fromRSCTableName null, so the same-block test below cannot
		// match.
		if(fromBlock!=null){
			fromRSCTableName=fromBlock.getTableName();
		}
		// Only the first eligible field of a section can emit the clear; other fields get an empty
		// buffer.
		if(isFirstField)
		{
			String fieldType=field.getFldFormFieldData().getOracleFieldType();
			
			// Staying on the same table keeps the rows already entered, unless the source block is
			// internal, in which case the clear still proceeds.
			if(fromRSCTableName!=null && fromRSCTableName.equalsIgnoreCase(toRSCTableName) && !navigation.isInternal(fromBlock))
			{
				generalMnt.printTimeStamp("FLD Generation log: we are still in the same block, so no CLEAR BLOCK command will be issued");
			}else if(fieldType!=null && fieldType.trim().equalsIgnoreCase("DFF"))
			{
				generalMnt.printTimeStamp("FLD Generation log: the field is a DFF, so no CLEAR BLOCK command will be issued");
			}else if(fieldType!=null && fieldType.trim().equalsIgnoreCase("dff-text"))
			{
				generalMnt.printTimeStamp("FLD Generation log: the field is a DFF TEXT, so no CLEAR BLOCK command will be issued");
			}else if(overwriteMode!=null && overwriteMode.equalsIgnoreCase("SEEDED"))
			{
				// In SEEDED mode existing records are updated rather than replaced, so the block
				// keeps its contents.
				generalMnt.printTimeStamp("FLD Generation log: SEEDED record, so no CLEAR BLOCK command will be issued");
			}else if(navigation.alreadyInsertedPreviousStep(toRSCTableName) && !navigation.isInternal(fromBlock))
			{
				generalMnt.printTimeStamp("FLD Generation log: some fields for this block were already populated in a previous navigation step, so no CLEAR BLOCK command will be issued");
			}else
			{
				// The click is built from the same form, block and field names as the field itself
				// and is appended before the clear command, so the clear acts on the target block.
				Properties properties=new Properties();
				String oracleFieldName=field.getFldFormFieldData().getOracleFieldName();
				String formName=navigation.getFormName(toBlock,field);
				String oracleBlockName=navigation.getBlockName(toBlock,field);
				String rscFieldName=field.getName();
				properties.setProperty("formName",formName);
				properties.setProperty("blockName",oracleBlockName);
				// Without an Oracle field name the property is left unset rather than set to an
				// empty value.
				if(oracleFieldName!=null){
					properties.setProperty("fieldName", oracleFieldName);
				}
				String res=templateManager.getClickCommand(properties);
				output.append(res);
				generalMnt.printTimeStamp("FLD Generation log: we are generating a CLICK on field '"+rscFieldName+"' ('"+oracleFieldName+"') before the CLEAR BLOCK: '"+res+"'");
						
				res=templateManager.getClearBlockCommand();			
				output.append(res);
				generalMnt.printTimeStamp("FLD Generation log: we are generating a CLEAR BLOCK: '"+res+"'");
			}
		}
		return output;
	}
	
	/**
	 * The section id derived from the step picks an inclusive field range in the target block; the
	 * outputs of all fields in that range are joined in order.
	 */
	public StringBuffer generateFLD(FLDBlock fromFLDBlock, FLDBlock toFLDBlock, NavigationStep step) throws Exception
	{
		StringBuffer output = new StringBuffer("");
		
		String toSection=NavigationFactory.generateSectionID(step);
		int startIndex=toFLDBlock.getFieldIndexBySectionId(toSection);
		int endIndex=toFLDBlock.getLastFieldIndex(startIndex, toSection);
		generalMnt.printTimeStamp("FLD generation log: start index: "+startIndex);
		generalMnt.printTimeStamp("FLD generation log: end index: "+endIndex);
		
		// Stays true until a field that is neither internal nor BUTTON has been passed on as
		// first. For the types internal, BUTTON, text, text, the first two get false, the third
		// gets true and clears the flag.
		boolean isFirstField=true;
		for (int i = startIndex; i <= endIndex; i++) 
		{
			Field field = toFLDBlock.getField(i);
			
			String fieldName = field.getName();
			String fieldType = field.getFldFormFieldData().getOracleFieldType();
			
			// The logged index is one-based, unlike the zero-based loop index.
			generalMnt.printTimeStamp("FLD generation log: Trying to generate in "+overwriteMode+" mode"+" for the field: '"+fieldName+"' Type: '"+fieldType+"' at index: "+(i+1));
		
			boolean temp=isFirstField;
			if(isFirstField && isToIgnoreForFirstField(fieldType)){
				temp=false;
			}
			StringBuffer res = generateInsert(fromFLDBlock, toFLDBlock, field, temp, i, step) ;
			output.append(res);
			
			// The flag is cleared even when generateInsert emitted nothing for that field, for
			// example with no current row, so a later field will not clear the block instead.
			if(isFirstField && temp){
				isFirstField=false;
			}
		}
		
		return output;
	}
	
	/**
	 * Returns the clear-block text (if any) plus one template command for the field, or less when
	 * the field is skipped. Any failure is rethrown with the field and table names attached.
	 */
	private StringBuffer generateInsert(FLDBlock fromBlock, FLDBlock toBlock,Field field, boolean isFirstField, int currentFieldIndex, NavigationStep step) throws Exception
	{
		StringBuffer output = new StringBuffer("");
		String fieldName = field.getName();
		String fieldType = field.getFldFormFieldData().getOracleFieldType();
		String oracleFieldName=field.getFldFormFieldData().getOracleFieldName();
		DataRow currentRow=toBlock.getCurrentRow(); 
		String toRSCTableName=toBlock.getTableName();
		String formName=navigation.getFormName(toBlock,field);
		String oracleBlockName=navigation.getBlockName(toBlock,field);
		String sectionName=toBlock.generateSectionId(field);
		try
		{
			if(isToIgnore(fieldType)){
				generalMnt.printTimeStamp("FLD generation skipping field: '"+fieldName+"' "+" in "+overwriteMode+" mode"+" because of the type: '"+fieldType+"'");
				return output;
			}
			
			// No current row means nothing is emitted, not even the clear block.
			if(currentRow==null){
				generalMnt.printTimeStamp("FLD generation, skipping field: '"+fieldName+"' "+" in "+overwriteMode+" mode"+" because of no rows available for the current block.");
				return output;
			}
			
			StringBuffer res = generateClearBlock(fromBlock, toBlock, field, isFirstField);
			output.append(res);
			
			Template template=null;
			String templateId=null;
			String action=step.getAction();

			// The step action becomes the template id only when the field has a non-empty section
			// id. If an action is present without a section, templateId stays null and the default
			// template for the field type is used; the inventory id is read only when there is no
			// action.
			if(action!=null && !action.equalsIgnoreCase("")){
				if(sectionName!=null && !sectionName.equalsIgnoreCase("")){
					//use of step action
					templateId=action;
				}else {
					// no section id: the step action is not used
					generalMnt.printTimeStamp("FLD generation, not using action column because of compatibility issue with old design.");
				}
			}else {
				//use of inventory action
				templateId=field.getFldFormFieldData().getTemplateId();
			}
			
			if(templateId!=null && !templateId.trim().equalsIgnoreCase("")){
				//use of template overwriting	
				generalMnt.printTimeStamp("Loading specific template: '"+templateId+"' for the field: '"+fieldName+"'");
				template=templateManager.getTemplate(templateId);
			}else{
				//use of default template
				template=templateManager.getDefaultTemplate(fieldType);
			}
			
			// In SEEDED mode a field that relies on the default template is skipped unless it is
			// updatable. The clear-block text already in output is still returned.
			if(overwriteMode!=null && overwriteMode.equalsIgnoreCase("SEEDED") && 
			  (templateId==null || templateId.trim().equalsIgnoreCase(""))){
			
				if(!field.getFldFormFieldData().getUpdatable()){
					generalMnt.printTimeStamp("The field: '"+fieldName+"' will be ignored because we are in SEEDED MODE and there are no templates"
							+" overwritting the default and the field is not updatable");
					return output;
				}
			}
			
			// Reaching here with no template ends the field with an exception, which the catch
			// below wraps.
			if(template==null){
				String errMsg="FLD Generation error: " +
						"there is no template for the Oracle Field Type: '"+fieldType+"' of the field: '"+fieldName+"' for the Oracle block: '"+oracleBlockName+"' . Please check your inventory file.";
				throw new Exception(errMsg);
			}
							
			Properties properties=new Properties();
			
			// The window counter is passed only when the navigation reports one; -1 means none.
			int currentWindowCounterIndex=navigation.getCurrentWindowCounterIndex(step);
			if(currentWindowCounterIndex!=-1)
			{
				properties.setProperty("counter",""+currentWindowCounterIndex);
			}
			properties.setProperty("formName",formName);
			properties.setProperty("blockName",oracleBlockName);
			if(oracleFieldName!=null){
				properties.setProperty("fieldName", oracleFieldName);
			}
			// Without a repeating group the LOV_ORG field produces nothing here; with one, it
			// continues to the LOVOrgTemplate branch below.
			if(templateId!=null && !navigation.getHasRepeatingGroup() && templateId.trim().equalsIgnoreCase("LOV_ORG"))
			{
				generalMnt.printTimeStamp("FLD generation log, bypassing field because the template is LOV_ORG and has been generated just after opening the form");
				return output;
			}
			
			// Both branches set sequence 1, so master and detail blocks get the same value.
			if(template instanceof ClickCheckBoxTemplate)
			{
				FLDBlock masterBlock=navigation.getMasterBlock();
				generalMnt.printTimeStamp("ClickCheckBoxTemplate, master block: '"+masterBlock.getName()+"' ");
				generalMnt.printTimeStamp("ClickCheckBoxTemplate, current block: '"+toBlock.getName()+"' ");
				if(toBlock.getName().equalsIgnoreCase(masterBlock.getName()))
				{
					generalMnt.printTimeStamp("ClickCheckBoxTemplate found but master block, adding sequence: 1");
					properties.setProperty("sequence", new Integer(1).toString());
				}else
				{
					generalMnt.printTimeStamp("ClickCheckBoxTemplate found but master block, adding sequence: 1");
					properties.setProperty("sequence", new Integer(1).toString());
				}
				((ClickCheckBoxTemplate)template).setGeneralMnt(generalMnt);
			}else if(template instanceof ClickCheckBoxOkTemplate)
			{
				int currentNavigationStepIndex=navigation.getCurrentNavigationStepIndex();
				boolean isAlreadyGenerated=navigation.isAlreadyGenerated(field, currentNavigationStepIndex);
				boolean isCurrentRowQuery=toBlock.isCurrentRowQuery();
				generalMnt.printTimeStamp("isCurrentRowQuery:"+isCurrentRowQuery);
				// secondPass is set when this field was already generated in the current step or
				// the current row came from a query.
				if(isAlreadyGenerated || isCurrentRowQuery)
				{
					properties.setProperty("secondPass", "yes");
				}
				((ClickCheckBoxOkTemplate)template).setGeneralMnt(generalMnt);
			}else if(template instanceof DFFTextTemplate)
			{
				// Flex fields pass their inventory sequence; lastFlexField marks the final field
				// of the block.
				String fieldSequence=field.getFldFormFieldData().getSequence();
				properties.setProperty("sequence",fieldSequence);
				if(toBlock.isLastField(currentFieldIndex))
				{
					properties.setProperty("lastFlexField", "yes");
				}
			}else if(template instanceof FindMenuTemplate)
			{
				// This template also needs the value of the field right after this one. A missing
				// value there is an error, unlike the optional values in the scroll branch.
				Field nextField=toBlock.getField(currentFieldIndex+1);
				String nextFieldName=nextField.getName();
				int columnNum = toBlock.getColumnIndex(nextFieldName);
				String value2=currentRow.getValue(columnNum);
				if(value2==null){
					throw new Exception("FLD generation error: "+
				            "the field: '"+fieldName+"' is using the template 'FIND_LOV' that requires 2 values but the "+
						    "next field: '"+nextFieldName+"' does not contain any value.\n"+
						    "   - Table name: '"+toRSCTableName+"'\n"+
						    "   - Record sequence number: '"+currentRow.getSequence()+"'\n");
				}
				properties.setProperty("value2", value2);
			}else if(template instanceof LOV3ARGSTemplate ||
					 template instanceof LOVTemplate ||
					 template instanceof UserExitChoiceValidateTemplate)
			{
				// Three template kinds share one parameter preparation, driven by the step action
				// and section name.
				LOV3ARGSTemplate.prepareParameters(action, sectionName,
						step, toBlock, currentFieldIndex, currentRow, properties);
			}else if(template instanceof ScrollTemplate){
				// Scroll reads two neighbours. The field at index+1 gives the optional value2; the
				// field at index+2 gives the checkbox field name and the optional value3.
				Field nextField=toBlock.getField(currentFieldIndex+1);
				String nextFieldName=nextField.getName();
				int columnNum = toBlock.getColumnIndex(nextFieldName);
				String value2=currentRow.getValue(columnNum);
				if(value2!=null){
					properties.setProperty("value2", value2);
				}
				nextField=toBlock.getField(currentFieldIndex+2);
				nextFieldName=nextField.getName();
				String oracleCheckBox=nextField.getFldFormFieldData().getOracleFieldName();
				properties.setProperty("fieldNameCheckBox", oracleCheckBox);
				columnNum = toBlock.getColumnIndex(nextFieldName);
				String value3=currentRow.getValue(columnNum);
				if(value3!=null){
					properties.setProperty("value3", value3);
				}
			}else	if(template instanceof TranslationTemplate)
			{
				// The translation template receives the whole block and row plus the engine's
				// language mapping instead of single values.
				TranslationTemplate tt = (TranslationTemplate) template;
				tt.setFLDBlock(toBlock);
				tt.setCurrentRow(currentRow);
				FLDEngine engine = navigation.getFLDEngine();
				Map<String,String> languagesMapping = engine.getLanguagesMapping();
				tt.setLanguagesMapping(languagesMapping);
			}else if(template instanceof LOVOrgTemplate)
			{
				if(navigation.getHasRepeatingGroup()){
					int startIndex=toBlock.getFieldIndexBySectionId(sectionName);
					LOVOrgTemplate.prepareParameters(properties, toBlock, navigation, step, startIndex, field);
				}
			}else if(template instanceof LoginTemplate)
			{
				// Login details are added only when the navigation has a repeating group.
				if(navigation.getHasRepeatingGroup()){
					properties.put("responsibility", navigation.getResponsibility());
					properties.put("userName", navigation.getUserName());
					properties.put("password", navigation.getPassword());				
				}
		}
			
			int columnNumber = toBlock.getIndexForColumn(fieldName);
			String colValue=currentRow.getValue(columnNumber);
			if(colValue!=null)
			{
				// Each line break becomes a literal backslash followed by n. "\r\n" is tried
				// first, so "a\r\nb" becomes a, backslash, n, b instead of two escapes.
				colValue=colValue.replaceAll("\\r\\n|\\r|\\n", "\\\\n");
			}
			// An internal field stores its value as the navigation's record number and marks
			// firstTime; later fields of these two template kinds reuse that stored number.
			if(template instanceof ScrollDownTemplate || template instanceof ClickValueRecordTemplate  ){
				if(fieldType!=null && fieldType.equalsIgnoreCase("internal")){
					generalMnt.printTimeStamp("SETTING THE RECORD NUMBER TO : "+colValue);
					properties.setProperty("firstTime", "yes");
					navigation.setRecordNumber(colValue);
				}
				properties.setProperty("recordNumber", navigation.getRecordNumber());
			}
			
			// A blank value skips the field with a warning, except for the listed templates, which
			// build their commands without a value.
			if(colValue==null || colValue.trim().equalsIgnoreCase(""))
			{
				if(!((template instanceof DFFTextTemplate) ||
					 (template instanceof ClickTemplate) ||
					 (template instanceof ClickValueRecordTemplate) || 
					 (template instanceof ClickCheckBoxOkTemplate) || 
					 (template instanceof LOV3ARGSTemplate) ||  
					 (template instanceof LOVOrgTemplate) || 
					 (template instanceof LOVTemplate) || 
					 (template instanceof TranslationTemplate)))
				{
					String errMsg="FLD Generation warning: " +
							"Missing value when generating FLD command, the data is missing for:\n"+
					        "   - Table name: '"+toRSCTableName+"'\n"+
							"   - Record sequence number: '"+currentRow.getSequence()+"'\n"+
					        "   - Column name: '"+fieldName+"'\n";
					generalMnt.printTimeStamp(errMsg);
					return output;
				}
			}
			if(colValue!=null){
				properties.setProperty("value", colValue);
			}
			// Step arguments are added last, so with Properties.putAll they replace any earlier
			// key of the same name.
			properties.putAll(NavigationConstants.getNavigationStepArgumentsAsOldProperties("parameter",step));
			String temp=template.getOutput(properties);
			output.append(temp);
			generalMnt.printTimeStamp("output for the field: '"+fieldName+"' : '"+temp+"'");
		}catch(Exception e)
		{
			// The original exception is kept as the cause, and its message is prefixed with the
			// field and table names.
			throw new Exception("Error for the field name: '"+fieldName+"' of the table: '"+toRSCTableName+"' message:"+e.getMessage(),e);
		}
		return output;
	}
	
	/**
	 * The pre-action text is split on commas, and any label equal to NO_CLEAR_BLOCK, ignoring
	 * case, returns true. Null or blank text returns false.
	 */
	private boolean hasTemplateNoClearBlock(NavigationStep currentStep){
		String preActionParam=currentStep.getPreAction();
		if(preActionParam!=null && !preActionParam.trim().equals("")){
			List<String> preActions =SCUtil.splitCommaDelimitedLabels(preActionParam);
			for(int i=0;i<preActions.size();i++){
				String preAction=preActions.get(i);
				if(preAction.equalsIgnoreCase("NO_CLEAR_BLOCK")){
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Must be set before generateFLD runs, because both generateClearBlock and generateInsert read
	 * it on every field.
	 */
	public void setOverwriteMode(String mode)
	{
		overwriteMode=mode;
	}
}
