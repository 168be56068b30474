/*
 * Builds the script text for a navigation step that has no data mode. generateFLD renders the
 * single field at the step's section, using a template chosen in this order: the step action, then
 * the field's own template id, then the default for the field type. getOutputFixedTemplate renders
 * a template named only by the step action. Both pass values to the template as Properties keys,
 * filled from the field and from the shared FLDNavigation, which also supplies the logger and the
 * template manager. An empty buffer means nothing was generated, not an error.
 */
package com.pritetec.configurator.autoinjectors.navigation.fld;

import com.zenrilin.configurator.navigation0004.NavigationConstants;
import com.zenrilin.configurator.navigation0004.NavigationStep;
import com.pritetec.configurator.NavigationFactory;
import com.pritetec.configurator.autoinjectors.general.GeneralMnt;
import com.pritetec.configurator.autoinjectors.navigation.fld.templates.CounterDefineTemplate;
import com.pritetec.configurator.autoinjectors.navigation.fld.templates.CounterMoveTemplate;
import com.pritetec.configurator.autoinjectors.navigation.fld.templates.DFFTemplate;
import com.pritetec.configurator.autoinjectors.navigation.fld.templates.LoginTemplate;
import com.pritetec.configurator.autoinjectors.navigation.fld.templates.OpenFormTemplate;
import com.pritetec.configurator.autoinjectors.navigation.fld.templates.Template;
import com.pritetec.configurator.autoinjectors.navigation.fld.templates.TemplateManager;
import com.pritetec.configurator.autoinjectors.navigation.fld.templates.UserDefineTemplate;
import com.pritetec.configurator.domain.FLDBlock;
import com.pritetec.configurator.inventory0006.Field;

import java.util.List;
import java.util.Properties;

public class FLDNavigationNoMode {
	
	/**
	 * generalMnt and templateManager are read from navigation once, in the constructor, so they
	 * keep whatever navigation returned at that moment.
	 */
	private final FLDNavigation navigation;
	private final GeneralMnt generalMnt;
	private final TemplateManager templateManager;
	
	public FLDNavigationNoMode(FLDNavigation navigation) {
		this.navigation = navigation;
		this.generalMnt=navigation.getGeneralMnt();
		this.templateManager=navigation.getTemplateManager();
	}
			
	public StringBuffer generateFLD(FLDBlock toFLDBlock,NavigationStep step) throws Exception {
		StringBuffer output=new StringBuffer("");

		// The section id locates the first field of the section, and only that one field is
		// rendered here, unlike the query and update modes, which loop over a range.
		String toSection = NavigationFactory.generateSectionID(step);
		int startIndex=toFLDBlock.getFieldIndexBySectionId(toSection);
		Field field=toFLDBlock.getField(startIndex);
		String oracleFieldName=field.getFldFormFieldData().getOracleFieldName();
		String formName=navigation.getFormName(toFLDBlock,field);
		String oracleBlockName=navigation.getBlockName(toFLDBlock,field);
		String fieldName=field.getName();
		String fieldType=field.getFldFormFieldData().getOracleFieldType();
		
		String templateId="";
		
		// A non-empty action overrides the field's template id, so action "A" wins over a field
		// template "B". An empty or null action falls back to the field.
		String action=step.getAction();
		if(action!=null && (!action.equalsIgnoreCase("")) ) {	
			templateId=action;
		} else {
			templateId = field.getFldFormFieldData().getTemplateId();
		}
		
		Template template;
		
		// The id is trimmed only for the blank check. An id like "  " falls back to the default
		// for the field type, while a non-blank id reaches getTemplate untrimmed.
		if((templateId!=null) && (! templateId.trim().equalsIgnoreCase(""))) {
			generalMnt.printTimeStamp("Loading specific template: '"+templateId+"' for the field: '"+fieldName+"'");
			template=templateManager.getTemplate(templateId);
		} else {
			template=templateManager.getDefaultTemplate(fieldType); //load the default template for the field type			
		}
		// A missing template is fatal. The message names the field type even when a specific
		// template id was requested.
		if(template==null) {
			String errMsg="FLD Generation error: there is no template for the Oracle Field Type: '"+fieldType+"' of the field: '"+fieldName+"' for the Oracle block: '"+oracleBlockName+"' . Please check your inventory file.";
			throw new Exception(errMsg);
		}
				
		// A DFF template is rendered only if some child block has a DFF table with rows for this
		// block. Otherwise an empty buffer is returned and no error is raised.
		if(template instanceof DFFTemplate) {
			List<FLDBlock> children=toFLDBlock.getChildren();
			if((children==null) || (children.isEmpty())) {
				generalMnt.printTimeStamp("There are no children for the DFF...");	
				return output;
			}
			
			FLDBlock child=null;
			boolean hasDFFChildTableWithRecords=false;
			// Children are checked in list order. Within each child, the first 'dff-text' field
			// marks it as a DFF table, and the next child is tried only when this one reports no
			// rows.
			for(int i=0;i<children.size();i++) { 	
				FLDBlock temp=children.get(i);	
				List<Field> fields=temp.getFields();
				
				boolean found=false;
				for(int j=0;j<fields.size();j++) {
					Field f=fields.get(j);
					// a child table holding a 'dff-text' field is a DFF child table
					if(f.getFldFormFieldData().getOracleFieldType().equalsIgnoreCase("dff-text")) {
						child=temp;
						found=true;
						break;
					}
				}
			
				if(found) {
					generalMnt.printTimeStamp("Found the DFF child table: '"+child.getName()+"' for the parent table: '"+toFLDBlock.getName()+"'");
					// hasRows returning -1 means no rows for this parent. Any other value counts
					// as records and ends the search.
					int status=child.hasRows(toFLDBlock);
					if(status!=-1) {
						hasDFFChildTableWithRecords=true;
						generalMnt.printTimeStamp("There are records in the DFF child table.");
						break;
					} else {
						generalMnt.printTimeStamp("There are no records in the DFF child table, searching for another DFF child table...");
					}
				}
			}
	
			if(!hasDFFChildTableWithRecords) {
				generalMnt.printTimeStamp("There is no DFF child table with records for the parent table: '"+toFLDBlock.getName()+"'");	
				return output;
			}
		}

		// formName and blockName are always set. counter and fieldName are added only when known.
		Properties properties = new Properties();	
		properties.setProperty("formName", formName);
		properties.setProperty("blockName", oracleBlockName);
		
		int currentWindowCounterIndex=navigation.getCurrentWindowCounterIndex(step);
		// -1 means there is no current window counter, so the key is left out rather than set to
		// "-1".
		if(currentWindowCounterIndex!=-1) {
			properties.setProperty("counter", ""+currentWindowCounterIndex);	
		}
		
		// Properties is a Hashtable and rejects null values, so a field without an Oracle name
		// gets no fieldName key.
		if(oracleFieldName!=null) {
			properties.setProperty("fieldName", oracleFieldName);					
		}
			
		try{
			String temp=template.getOutput(properties);
			output.append(temp);
			generalMnt.printTimeStamp("output for the field: '"+fieldName+"' : '"+temp+"'");
		}catch(Exception e) {
			String tableName=toFLDBlock.getName();
			String mode=step.getMode();
			throw new Exception("Error: table: '"+tableName+"' column: '"+fieldName+"' section id: '"+toSection+"' Mode: '"+mode+"'. Error message: "+e.getMessage(),e);
		}
		
		return output;
	}
	
	/**
	 * Renders a fixed template named by the step action, with no field involved. A null or empty
	 * action returns an empty buffer.
	 */
	public StringBuffer getOutputFixedTemplate(NavigationStep step,FLDBlock toFLDBlock) throws Exception { 
		
		StringBuffer output=new StringBuffer("");		
		
		String templateId=step.getAction();
		if((templateId!=null) && (! templateId.equalsIgnoreCase(""))) {
							
			Properties properties = new Properties();	
			Template template=templateManager.getTemplate(templateId);				
			// The step's arguments, converted by NavigationConstants, form the base properties.
			// The template-specific values below are added after them.
			properties.putAll(NavigationConstants.getNavigationStepArgumentsAsOldProperties("parameter",step));				
				
			// Login templates get the responsibility and credentials, and open-form templates get
			// the block's function name. Counter and user-define templates get no extra keys; they
			// receive the navigation object itself before rendering.
			if(template instanceof LoginTemplate) {
				properties.put("responsibility",navigation.getResponsibility());
				properties.put("userName",navigation.getUserName());
				properties.put("password",navigation.getPassword());				
			} else if(template instanceof OpenFormTemplate) {	
				properties.put("functionName",toFLDBlock.getFunctionName());				
			} else if(template instanceof CounterDefineTemplate) {
				CounterDefineTemplate counterDefineTemplate=(CounterDefineTemplate)template;
				counterDefineTemplate.setNavigation(navigation);
			} else if(template instanceof CounterMoveTemplate) {
				CounterMoveTemplate counterMoveTemplate=(CounterMoveTemplate)template;
				counterMoveTemplate.setNavigation(navigation);
			} else if(template instanceof UserDefineTemplate) {
				UserDefineTemplate userDefineMoveTemplate=(UserDefineTemplate)template;
				userDefineMoveTemplate.setNavigation(navigation);
			}
				
			String temp=template.getOutput(properties); 
			output.append(temp);			
			
			generalMnt.printTimeStamp("output for the No-mode section: '"+temp+"'");
		}
		
		return output; 
	}
	
}
