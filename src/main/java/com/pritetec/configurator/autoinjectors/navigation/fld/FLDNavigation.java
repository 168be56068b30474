/*
 * Generates the text of an FLD command script by walking the steps of a navigation in order and
 * turning each step into script lines. readNavigation loads the steps. The public navigate stores
 * the blocks and the repeating-group flag and then runs the private navigate, which emits the
 * opening commands (login, open form, section-level LOV_ORG) and loops over the steps with
 * currentNavigationStepIndex. Flow-control steps (IF, ELSE, ENDIF, REPEAT, ENDREPEAT) go to
 * processFlowControlSection, which returns the next index to jump to; not-applicable steps get a
 * fixed template; other steps go to generateFLDCommands, which hands the work to a mode generator
 * built with this object. The mode generators and validation templates read the shared state back
 * through the getters, and closing save-form and close-form commands end the script.
 */
package com.pritetec.configurator.autoinjectors.navigation.fld;

import com.zenrilin.configurator.navigation0004.NavigationConstants;
import com.zenrilin.configurator.navigation0004.NavigationStep;
import com.pritetec.configurator.NavigationFactory;
import com.pritetec.configurator.autoinjectors.engines.fld.FLDEngine;
import com.pritetec.configurator.autoinjectors.general.GeneralMnt;
import com.pritetec.configurator.autoinjectors.navigation.fld.templates.ClickQueryTemplate;
import com.pritetec.configurator.autoinjectors.navigation.fld.templates.LOVOrgTemplate;
import com.pritetec.configurator.autoinjectors.navigation.fld.templates.MenuTranslationTemplate;
import com.pritetec.configurator.autoinjectors.navigation.fld.templates.TabSectionTemplate;
import com.pritetec.configurator.autoinjectors.navigation.fld.templates.Template;
import com.pritetec.configurator.autoinjectors.navigation.fld.templates.TemplateManager;
import com.pritetec.configurator.autoinjectors.navigation.fld.templates.ValidationAdvancedTemplate;
import com.pritetec.configurator.autoinjectors.navigation.fld.templates.ValidationPCTemplate;
import com.pritetec.configurator.autoinjectors.navigation.fld.templates.ValidationTemplate;
import com.pritetec.configurator.autoinjectors.navigation.fld.templates.ValidationWidthTemplate;
import com.pritetec.configurator.domain.DataRow;
import com.pritetec.configurator.domain.FLDBlock;
import com.pritetec.configurator.domain.Inventory;
import com.pritetec.configurator.domain.Navigation;
import com.pritetec.configurator.inventory0006.Field;
import com.pritetec.configurator.service.DataService;
import com.pritetec.configurator.service.NavigationService;
import com.pritetec.configurator.service.ParameterService;
import com.pritetec.configurator.utility.SCUtil;
import com.pritetec.configurator.utility.SpringUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One instance keeps its login flag, its REPEAT1 iteration counter and its IF and REPEAT maps
 * across calls to navigate, so a second call on the same instance continues from that state
 * instead of starting fresh.
 */
public class FLDNavigation {
	
	/**
	 * Supplies every default and named template used here; it is created once in the constructor
	 * and exposed to helpers through getTemplateManager.
	 */
	private final TemplateManager templateManager;
	/**
	 * Set once the login template has been written; because it is never reset, later calls to
	 * navigate on the same instance skip the login block.
	 */
	private boolean ALREADY_LOGGED;
	/**
	 * Stays -1 until navigate sets it to 0; while the loop runs it holds the index of the step
	 * being generated, and alreadyInsertedPreviousStep, alreadyNavigatedNotInternal and isInternal
	 * use it to bound their scans.
	 */
	private int currentNavigationStepIndex;
	private Navigation navigation;
	private final GeneralMnt generalMnt;
	/**
	 * Replaced on each call to navigate; processIfSection looks up the IF source table here by its
	 * exact name as the key.
	 */
	private Map<String,FLDBlock> fldBlocks; 
	private final FLDEngine fldEngine; 
	private String recordNumber;
	/**
	 * Maps an IF section id such as IF2 to the outcome of its condition; the matching ELSE reads
	 * the entry under "IF" plus the same number to decide where to jump.
	 */
	private final Map<String, Boolean> ifControlSectionToConditionMap;
	/**
	 * Maps a REPEAT section id to the step index where it was first reached, so the matching
	 * ENDREPEAT can jump back to it.
	 */
	private final Map<String, Integer> rgControlSectionToNavIndexMap;
	/**
	 * Maps a REPEAT section id to the table named in its first argument, resolved once on the
	 * first visit and reused on every later pass.
	 */
	private final Map<String, Inventory> rgControlSectionToInventoryMap;
	/**
	 * Keyed by the trimmed, lower-case counter name; this class only reads it, in
	 * getCurrentWindowCounterIndex, while callers fill it through getCountersValuesMap.
	 */
	private final Map<String, Integer> countersValuesMap;
	/**
	 * The table of the REPEAT step handled most recently; it is cast to FLDBlock and passed as the
	 * block for the pre and post actions of flow-control and not-applicable steps.
	 */
	private Inventory currentRGInventory;
	/**
	 * Builds the suffix for the TO_SECTION_ID comment line: table name, then the column of the
	 * section when found, then the current row id. For table EMP, column NAME and row id 3 the
	 * result is ". 'EMP':'NAME':3". Any exception yields an empty string, so a logging detail
	 * never stops generation.
	 */
	private static String getLogSection(FLDBlock toFLDBlock, String toSection){
		try{
			StringBuffer res = new StringBuffer(""); 
			String tableName = toFLDBlock.getName();
			res.append(". '");
			res.append(tableName);
			res.append("'");
			// -1 means the section id has no field in this block, so the column part is left out.
			int index = toFLDBlock.getFieldIndexBySectionId(toSection);
			if(index != -1){
				Field field = toFLDBlock.getField(index);
				String columnName = field.getName();
				res.append(":'");
				res.append(columnName);
				res.append("'");
			}
			DataRow currentRow = toFLDBlock.getCurrentRow();
			if(currentRow != null){
				Integer rowId = currentRow.getId();
				res.append(":");
				res.append(rowId);
			}
			return res.toString();
		}catch(Exception e){
			return "";
		}
	}
	/**
	 * Returns the text before the first hyphen, trimmed: "FIN-GL-Setup" gives "FIN". A name with a
	 * leading hyphen gives an empty module.
	 */
	public static String getModule(String navigationName)throws Exception{
		//Naming convention: 'Navigation set name' = 'MODULE' + '-' + description.
		//e.g. HRMS - Employee Info etc.		
		int i = navigationName.indexOf("-");
		if (i == -1){
			throw new Exception("FLD generation, the navigation name: '"+navigationName+"' is incorrect, it does not contain the module name.");	
		}
		return navigationName.substring(0, i).trim();
	}
	/**
	 * Looks up the DataService bean from the Spring context on every call and returns its result
	 * unchanged.
	 */
	public static List<String> getParameters(String module, String inclusiveFilter){
		List<String> res=SpringUtil.getBean(DataService.class).getParameters(module, inclusiveFilter);
		return res;
	}
	
	/**
	 * Takes the GeneralMnt from the engine so all logging goes through the same object, and looks
	 * up the NavigationService and ParameterService beans once. The parameter value map is fetched
	 * here and later used to resolve date-format parameter names in IF conditions. The navigation
	 * stays null until readNavigation is called.
	 */
	public FLDNavigation(FLDEngine fldEngine) {
		this.fldEngine=fldEngine;
		this.generalMnt=fldEngine.getGeneralMnt();
		ifControlSectionToConditionMap = new HashMap<>();
		this.templateManager = new TemplateManager();
		this.ALREADY_LOGGED = false;
		this.currentNavigationStepIndex = -1;
		rgControlSectionToNavIndexMap = new HashMap<>();
		rgControlSectionToInventoryMap = new HashMap<>();
		countersValuesMap = new HashMap<>();
		navigationService = SpringUtil.getBean(NavigationService.class);
		parameterValueMap = SpringUtil.getBean(ParameterService.class).getParameterValueMap();
	}
	/**
	 * Checks whether any step before the current one (current index excluded) targeted a block
	 * whose name equals toRSCTableName, ignoring case and skipping flow-control and not-applicable
	 * steps. With the current index at 3 and step 1 pointing at a block of the same name, the
	 * result is true.
	 */
	public boolean alreadyInsertedPreviousStep(String toRSCTableName)throws Exception{
		//true - already inserted
		//false - not inserted
		for(int i = 0; i < currentNavigationStepIndex; i++){
			NavigationStep step = this.navigation.getStep(i);
			String toSectionId = NavigationFactory.generateSectionID(step);
			boolean isFlowControlSection = NavigationFactory.isFlowControlSection(toSectionId);
			if(isFlowControlSection){
				continue;
			}
			boolean isNotApplicableSection = NavigationFactory.isNotApplicableSection(toSectionId);
			if(isNotApplicableSection){
				continue;
			}
			FLDBlock toFLDBlock = this.fldEngine.getFLDBlock(NavigationFactory.generateSectionID(step));
			generalMnt.printTimeStamp("FLD generation log: toRSCTableName: '"+toRSCTableName+"' compared with: '"+toFLDBlock.getName()+"'");
			if(toRSCTableName.equalsIgnoreCase(toFLDBlock.getName())){
				return true;
			}
		}
		return false;
	}
	/**
	 * Walks back from the current step. At each index i it takes the block of step i-1: it returns
	 * false when there is none (i is 0, or the previous step is not applicable or flow control) or
	 * when its name differs, returns true when that step's field is not internal, and steps back
	 * further when it is internal. With steps 0 to 2 all in EMP and step 1's field internal, i = 2
	 * skips step 1 and i = 1 finds step 0 not internal, so the result is true.
	 */
	public boolean alreadyNavigatedNotInternal(String currentBlockName)throws Exception{
		//true - already navigated not internal
		//false: we did not navigate this table before or last field navigated was internal.
		//loop In reverse starting from current step
		for(int i = this.currentNavigationStepIndex; i >= 0; i--){
			FLDBlock fromBlock  =getPreviousBlock(i);
			if(fromBlock == null){
				//if fromBlock is null, we have never navigated to this table.
				generalMnt.printTimeStamp("FLD Generation log: we did not navigate this table before.");
				return false;
			}
			String fromBlockName = fromBlock.getBlockName();
			if(!fromBlockName.equalsIgnoreCase(currentBlockName)){
				generalMnt.printTimeStamp("FLD Generation log: the previous BlockName  was different from the current one, so we did not navigate this table yet.");
				return false;
			}
			// The section id of step i-1, which is the step that produced fromBlock, so the lookup
			// lands on the field that step stopped at.
			String fromSectionId = null;
			if(i != 0){
				NavigationStep previousStep = this.navigation.getStep(i-1);
				fromSectionId = NavigationFactory.generateSectionID(previousStep);
			}
			int previousFieldIndex = fromBlock.getFieldIndexBySectionId(fromSectionId);
			Field previousField = fromBlock.getField(previousFieldIndex);
			String previousFieldType = previousField.getFldFormFieldData().getOracleFieldType().toString();
			if(!previousFieldType.equalsIgnoreCase("internal")){
				//it is relevant only if the field type is internal.
				generalMnt.printTimeStamp("FLD Generation log: analysing previous field:  '"+previousField.getName()+"' "+
						"type: '"+previousFieldType+"' for"+
						" Fromsection id: '"+fromSectionId+"'"+ 
						" the previous field type was NOT internal... that means we navigated"+
						" this table before.");
				return true;
			}
			generalMnt.printTimeStamp("FLD Generation log: analysing previous field:  '"+previousField.getName()+"' "+
					" the previous field type was internal so not relevant... Let's check another"+
					" previous field.");
		}
		// Index 0 always returns false through getPreviousBlock, so this throw is reached only
		// when the loop body never runs, that is, when the current index is below zero.
		throw new Exception("FLD Generation log: ERROR, the from table for first navigation step is not empty. " +
			"Please correct your navigation file and try again");
	}
	/**
	 * Reports whether the modifier keyword (FIRST, LAST or ALL) appears before position index, so
	 * a modifier applies to every action after it. For [FIRST, OK], checking "FIRST" at index 1
	 * gives true and at index 0 gives false.
	 */
	private boolean applyForRecordOnly(List<String> actionsList, int index, String order){
		for(int i = 0; i < index; i++){
			String action = actionsList.get(i);
			if(action.equalsIgnoreCase(order)){
				return true;
			}
		}
		return false;
	}
	/**
	 * Returns a fixed four-line closing block that does not depend on any state of this object.
	 */
	public StringBuffer closeOracle() {
		StringBuffer res = new StringBuffer(""); 
		res.append("# CLOSING ORACLE APPLICATIONS\n");
		res.append("WINDOW FNDSCSGN NAVIGATOR ACTIVATE 1\n");
		res.append("MENU MAGIC MAGIC QUIT\n");
		res.append("USER_EXIT CHOICE OK\n");
		return res;
	}
	/**
	 * Produces the script for one normal step: a TO_SECTION_ID comment line, then the pre actions,
	 * then the body from the mode generator, then the post actions. A missing target block or mode
	 * throws before any text is built.
	 */
	private  String generateFLDCommands(String responsibility, String userName, String password, 
			FLDBlock fromFLDBlock, FLDBlock toFLDBlock, NavigationStep step)throws Exception{
		if(toFLDBlock == null){
			throw new Exception("FLD Generation error, incorrect navigation, the 'ToSection' is missing. " +
					"Please, correct your navigation file and try again."); 	
		}
		String mode = step.getMode();
		if(mode == null){
			throw new Exception("FLD Generation error, incorrect navigation, the 'mode' is missing. " +
			"Please, correct your navigation file and try again."); 		
		}
		StringBuffer output = new StringBuffer("");
		output.append("# TO_SECTION_ID: ");
		output.append(NavigationFactory.generateSectionID(step));
		output.append(getLogSection(toFLDBlock, NavigationFactory.generateSectionID(step)));
		output.append("\n");
		String preAction = step.getPreAction();
		// A pre action that is empty or only whitespace is skipped entirely.
		if((preAction != null) && (!preAction.trim().equalsIgnoreCase(""))){
			String temp = generatePrePostActions(responsibility, userName, password, preAction, step, toFLDBlock, mode, "PRE");
			output.append(temp);
		}
		StringBuffer res = null;
		// Modes are compared trimmed and case-insensitively, so " insert" selects the INSERT
		// branch.
		if(mode.trim().equalsIgnoreCase("QUERY")){
			generalMnt.printTimeStamp("FLD generation, MODE: "+mode);
			FLDNavigationQueryMode queryMode = new FLDNavigationQueryMode(this);
			res = queryMode.generateFLD(toFLDBlock, step);
		}else if(mode.trim().equalsIgnoreCase("UPDATE")){
			generalMnt.printTimeStamp("FLD generation, MODE: "+mode);
			FLDNavigationUpdateMode updateMode = new FLDNavigationUpdateMode(this);
			res = updateMode.generateFLD(toFLDBlock, step);
		}else if(mode.trim().equalsIgnoreCase("INSERT")){
			 // An INSERT step whose current row is flagged as a query row is generated as a query,
			 // and mode is rewritten to "QUERY" so the post actions below see query mode; for
			 // example, ClickQueryTemplate emits only in query mode.
			 boolean isCurrentRowQuery = toFLDBlock.isCurrentRowQuery();
			 if(isCurrentRowQuery){
				  generalMnt.printTimeStamp("FLD generation, MODE: QUERY [FORCED] ");
				  FLDNavigationQueryMode queryMode = new FLDNavigationQueryMode(this);
				  res = queryMode.generateFLD(toFLDBlock, step);		
				  mode = "QUERY";
			 }else{
				 generalMnt.printTimeStamp("FLD generation, MODE: "+mode);
				 FLDNavigationInsertMode insertMode = new FLDNavigationInsertMode(this);
				 res = insertMode.generateFLD(fromFLDBlock,toFLDBlock, step);
			 }
		}else if(mode.trim().equalsIgnoreCase("SEEDED")){
			generalMnt.printTimeStamp("FLD generation, MODE: "+mode);
			FLDNavigationInsertMode seededMode = new FLDNavigationInsertMode(this);
			// SEEDED reuses the insert generator but passes the mode text as written in the step
			// as its overwrite mode.
			seededMode.setOverwriteMode(mode); // SEEDED ONLY
			res = seededMode.generateFLD(fromFLDBlock,toFLDBlock, step);		
		}else if(mode.trim().equalsIgnoreCase("NOT_APPLICABLE")){
			generalMnt.printTimeStamp("FLD generation, MODE: "+mode);
			FLDNavigationNoMode noMode = new FLDNavigationNoMode(this);
			res = noMode.generateFLD(toFLDBlock, step);		
		}else{
			throw new Exception("FLD Generation error, incorrect navigation, the mode: '"+mode+"' is not recognized. " +
					"Please, correct your navigation file and try again." );
		}
		output.append(res);
		String postAction = step.getPostAction();
		// Post actions are passed the possibly rewritten mode, not the one written in the step.
		if((postAction != null) && (!postAction.trim().equalsIgnoreCase(""))){
			String  temp = generatePrePostActions(responsibility, userName, password, postAction, step, toFLDBlock, mode, "POST");
			output.append(temp);
		}
		return output.toString();
	}
	/**
	 * Fills the default login template with the three credentials. Properties inherits Hashtable's
	 * rule against null values, so a null credential throws a NullPointerException here.
	 */
	public  String generateLogin(String responsibility, String userName, String password)throws Exception{
		Properties properties = new Properties();
		properties.put("responsibility", responsibility);	
		properties.put("userName", userName);
		properties.put("password", password);
		Template loginTemplate = this.templateManager.getDefaultTemplate("DEFAULT_TEMPLATE_LOGIN");
		return loginTemplate.getOutput(properties);
	}
	/**
	 * Appends the default save-form template unless the caller says it was overwritten, then the
	 * default close-form template unless a step or action asks to suppress it.
	 */
	private String generatePostFLDCommands(boolean overwritten)throws Exception{
		StringBuffer output = new StringBuffer("");
		Properties properties = new Properties();
		if(!overwritten){
			Template saveFormTemplate = this.templateManager.getDefaultTemplate("DEFAULT_TEMPLATE_SAVE_FORM");
			output.append(saveFormTemplate.getOutput(properties));	
		}else{
			generalMnt.printTimeStamp("SAVE FORM command has been overwritten by a post action in the last navigation step.");
		}
		boolean closeForm = true;
		for(int i = 0; i < this.navigation.getStepCount(); i++){
			NavigationStep step = this.navigation.getStep(i);
			String postAction = step.getPostAction();
			if(postAction != null){
				// Any mention in any step's post action suppresses the default close.
				// NO_CLOSE_FORM contains CLOSE_FORM, so the first search alone already matches
				// both words.
				int closeFormIndex = postAction.toUpperCase().indexOf("CLOSE_FORM");
				int noCloseFormIndex = postAction.toUpperCase().indexOf("NO_CLOSE_FORM");
				if((closeFormIndex != -1) || (noCloseFormIndex != -1)){
					closeForm = false;
					// The step number in the log is 1-based, so step index 0 is reported as
					// NUMBER: 1.
					generalMnt.printTimeStamp("CLOSE_FORM command has been overwritten by a post action in the navigation step NUMBER: "+(i+1));
					break;
				}
			}	
		}
		// NO_CLOSE_FORM in any step's action column also suppresses the close; that search is
		// case-sensitive, unlike the post-action search above.
		if(hasTemplate("NO_CLOSE_FORM", "ACTION")){
			closeForm = false;
		}
		if(closeForm){
			Template closeFormTemplate = this.templateManager.getDefaultTemplate("CLOSE_FORM");
			output.append(closeFormTemplate.getOutput(properties));	
		}
		return output.toString();
	}
	/**
	 * Builds the opening commands: login at most once per instance, an iteration marker for
	 * iterations after 0, open form for navigations without a repeating group, and a section-level
	 * LOV_ORG template. All of them are based on the first step that is neither flow control nor
	 * not applicable.
	 */
	private String generatePreFLDCommands(String responsibility, String userName, String password, int iterationNum)throws Exception{
		StringBuffer output = new StringBuffer("");
		Properties properties = new Properties();
		NavigationStep step = this.navigation.getStep(0);
		String sectionId = NavigationFactory.generateSectionID(step);
		boolean isFlowControlSection = NavigationFactory.isFlowControlSection(sectionId);//should not be the case
		boolean isNotApplicableSection = NavigationFactory.isNotApplicableSection(sectionId);//should not be the case
		int counter = 1;
		// Advances through the leading flow-control and not-applicable steps; when it stops, step
		// and sectionId describe the first applicable step, which drives the block lookup and the
		// LOV_ORG check.
		while(isFlowControlSection || isNotApplicableSection){
			step = this.navigation.getStep(counter);
			sectionId = NavigationFactory.generateSectionID(step);
			isFlowControlSection = NavigationFactory.isFlowControlSection(sectionId);
			isNotApplicableSection = NavigationFactory.isNotApplicableSection(sectionId);
			counter++;
		}
		FLDBlock toFLDBlock = this.fldEngine.getFLDBlock(sectionId);//get block of first applicable record
		if(!ALREADY_LOGGED){
			//check if no login flag is set. 
			if(!hasTemplate("NO_LOGIN", "PRE")){
				ALREADY_LOGGED = true;
				String res = generateLogin(responsibility, userName, password);
				output.append("\n");
				output.append(res);
			}else{
				String msg = "NO_LOGIN template detected.";
				generalMnt.printTimeStamp(msg);
			}
		}
		//Add here the OPEN_FORM according to the master inventory. 
		//A repeating group navigation should not put the OPEN_FORM
		if(iterationNum != 0){
			//iteration 0 is by default already created.
			output.append("\n# ITERATION NUMBER ").append(iterationNum).append(" of the generation");
			output.append("\n");
			// false selects the START marker; the END marker for this iteration is written by the
			// private navigate after the closing commands.
			causeIterationNumberToWriteToFldLog(iterationNum, output,false);
		}
		// The open-form template is skipped when navigate was told there is a repeating group, or
		// when NO_OPEN_FORM appears in any pre action; otherwise it opens the function of the
		// first applicable block.
		if((!this.hasRepeatingGroup) && (!hasTemplate("NO_OPEN_FORM", "PRE"))){
			Template openFormTemplate = this.templateManager.getDefaultTemplate("DEFAULT_TEMPLATE_OPEN_FORM");
			properties.put("functionName", toFLDBlock.getFunctionName());
			output.append(openFormTemplate.getOutput(properties));	
		}
		//Add here the LOV_ORG AT THE SECTION LEVEL (NOT THE FIELD LEVEL)
		//IF THERE IS A MATCHING 'ACTION' IN THE NAVIGATION SHEET OVERWRITE THE TEMPLATE TO BE USED OR THE FIELD TYPE.
		String toSection = NavigationFactory.generateSectionID(step);
		int startIndex = toFLDBlock.getFieldIndexBySectionId(toSection);
		Field field = toFLDBlock.getField(startIndex);
		String templateId = "";
		String action = step.getAction();
		// A non-empty step action takes precedence over the template id stored on the field, so a
		// step can force or prevent LOV_ORG for its section.
		if((action != null) && (!action.equalsIgnoreCase(""))){
			templateId = action;
		}else{
			templateId = field.getFldFormFieldData().getTemplateId();
		}
		// Only LOV_ORG is handled at section level here; any other template id falls through
		// without output.
		if((templateId != null) && (templateId.trim().equalsIgnoreCase("LOV_ORG"))){
			LOVOrgTemplate.prepareParameters(properties, toFLDBlock, this, step, startIndex, field);
			Template template = this.templateManager.getTemplate(templateId);
			String temp = template.getOutput(properties);
			output.append(temp);
		}		
		return output.toString();
	}
	/**
	 * Writes nothing unless the engine asks for iteration numbers to be logged. Otherwise it
	 * appends a diagnostics menu call that sends the START or END marker followed by the number
	 * and trailing asterisks; iteration 4 at the start yields the START prefix, then 4, then the
	 * asterisks constant.
	 */
	private void causeIterationNumberToWriteToFldLog(int iterationNum, StringBuffer output, boolean isClosure){
		if (!fldEngine.isLogIterationNumbers()) return;
		output.append("\nMENU CUSTOM DIAGNOSTICS EXAMINE");
		output.append("\nUSER_EXIT RESPONSE VALIDATE 0 RAPIDBUILD \"");
		output.append(isClosure?RAPIDBUILD_ITERATION_NUMBER_CLOSURE_PREFIX:RAPIDBUILD_ITERATION_NUMBER_PREFIX);
		output.append(iterationNum).append(RAPIDBUILD_ITERATION_NUMBER_ASTERISKS).append("\" \"\"");
		output.append("\nUSER_EXIT RESPONSE DONE CANCEL"); 	
		output.append("\n\n");
	}
	/**
	 * Turns a list of pre or post actions into script text. The properties carry the credentials,
	 * the step arguments under the "parameter" prefix and, when there is a block, its function
	 * name. For each action the loop decides from the FIRST, LAST and ALL modifiers, the current
	 * row and the per-record column whether to emit it, then renders its template. Flow-control
	 * and not-applicable steps call this with an empty mode.
	 */
	private String generatePrePostActions(String responsibility, String userName, String password, String actions, 
			NavigationStep step, FLDBlock toFLDBlock, String mode, String actionType)throws Exception{
		Properties properties = new Properties();
		properties.setProperty("responsibility", responsibility);
		properties.setProperty("userName", userName);
		properties.setProperty("password", password);			
		properties.putAll(NavigationConstants.getNavigationStepArgumentsAsOldProperties("parameter", step));
		if(toFLDBlock != null){
			properties.setProperty("functionName", toFLDBlock.getFunctionName());
		}
		List<String> actionsList = SCUtil.getActions(actions);
		StringBuffer output = new StringBuffer("");
		boolean hasFieldsOnlyButtons = false;
		if(toFLDBlock != null){
			hasFieldsOnlyButtons = toFLDBlock.isControlTypeInventory();
		}
		//first loop deal with the FIRST/LAST logic of the script
		for(int i = 0; i < actionsList.size(); i++){
			String action = actionsList.get(i);
			DataRow currentRow = null;
			if(toFLDBlock != null){
				currentRow = toFLDBlock.getCurrentRow();
			}
			// Without a current row, a block that is not buttons-only cannot move to the next
			// element, so these record-moving actions are skipped; other actions still go ahead.
			if((currentRow == null)&&(toFLDBlock != null)&&(!hasFieldsOnlyButtons)){
				//problem field/button
				if((action.equalsIgnoreCase("TABSECTION"))||
				   (action.equalsIgnoreCase("EXIT_CURRENT"))||
				   (action.equalsIgnoreCase("EXIT_ALL"))||
				   (action.equalsIgnoreCase("DELETE"))||
				   (action.equalsIgnoreCase("OK_TRANSLATION"))||
				   (action.equalsIgnoreCase("MENU_TRANSLATION"))
				){
					//===>only FIELD/BUTTON, to navigate down to the next element we need
					//a current record.
					String msg = "FLD generation log, the pre/post action item: '"+action+"' will "+
					"not be generated because the current table: '"+toFLDBlock.getName()+"' does not contain any data (and is not buttons only) .";
					generalMnt.printTimeStamp(msg);
					continue;
				}
			}
			// Each modifier applies only to actions listed after it, so the three flags can differ
			// from one action to the next.
			boolean applyForFirstRecordOnly = applyForRecordOnly(actionsList, i, "FIRST");
			// The modifiers themselves produce no template.
			if((action.equalsIgnoreCase("FIRST"))||(action.equalsIgnoreCase("ALL"))||(action.equalsIgnoreCase("LAST"))){
				//do nothing
				continue;
			}
			boolean isFirstRecord = false;
			if(applyForFirstRecordOnly){
				if(toFLDBlock != null){
					isFirstRecord = toFLDBlock.isCurrentRecordFirst();
				}
			}	
			boolean applyForLastRecordOnly = applyForRecordOnly(actionsList, i, "LAST");
			boolean isLastRecord = false;
			if(applyForLastRecordOnly){
				if(toFLDBlock != null){
					isLastRecord = toFLDBlock.isCurrentRecordLast();
				}
			}			
			boolean applyForAllRecords = applyForRecordOnly(actionsList, i, "ALL");
			// An empty table still gets its actions; the record checks below then apply with both
			// flags false.
			if(currentRow == null){
				generalMnt.printTimeStamp("Pre-Post actions: No records in the current table... We generate the pre-post action anyway");
				//DO NOT RETURN, WE ARE STILL OK TO GENERATE THE CODE
			}else{
				String marker = currentRow.getQueryOrInsertOrProcessedOrUnprocessed();
				// On a query row both flags are forced false, so an action limited to FIRST or
				// LAST is skipped unless an ALL also precedes it.
				if(marker.equalsIgnoreCase("Q")){
					//*We are in query mode, so we are on the FIRST record of the query
					generalMnt.printTimeStamp("QUERY MODE for the current record so the template will not be generated");					
					isLastRecord = false;
					isFirstRecord = false;
				}
			}
			// For [FIRST, LAST, OK], OK is emitted on the first record (LAST directly follows
			// FIRST) and on the last record, and skipped on records in between. An ALL before the
			// action overrides both limits.
			boolean isActionToBeGenerated = true;
			if(applyForFirstRecordOnly){
				if(isFirstRecord){
					isActionToBeGenerated = isFirstLastAttached(actionsList);	
				}else{
					isActionToBeGenerated = false;
				}
			}
			if(applyForLastRecordOnly){
				if(isLastRecord){
					isActionToBeGenerated = true;
				}else{
					if(applyForFirstRecordOnly && isFirstRecord){
						isActionToBeGenerated = true;
					}else{
						isActionToBeGenerated = false;
					}
				}
			}
			if(applyForAllRecords){
				isActionToBeGenerated = true;
			}
			if(!isActionToBeGenerated){
				generalMnt.printTimeStamp("The action: '"+action+"' will not be generated because of the following conditions:\n"+
						" - applyForFirstRecordOnly: "+applyForFirstRecordOnly+"\n" +
								" - isFirstRecord: "+isFirstRecord+"\n" +
								" - applyForLastRecordOnly: "+applyForLastRecordOnly+"\n" +
								" - isLastRecord: "+isLastRecord+"\n" +
								" - applyForAllRecords: "+applyForAllRecords);
				continue;
			}
			//check the per-record pre/post action column of the current row
			if((!NavigationFactory.isNotApplicableSection(NavigationFactory.generateSectionID(step))) &&
					(!NavigationFactory.isFlowControlSection(NavigationFactory.generateSectionID(step)))&&
					(actionType.equalsIgnoreCase("PRE") || actionType.equalsIgnoreCase("POST"))&&
					(currentRow != null)&&(toFLDBlock != null)){
				generalMnt.printTimeStamp("actionType="+actionType);
				//we need to get the matching field of the current row to check if we
				//must generate the action or not.
				String toSection = NavigationFactory.generateSectionID(step);
				int startIndex = toFLDBlock.getFieldIndexBySectionId(toSection);
				Field field = toFLDBlock.getField(startIndex);
				String columnName = field.getName();
				String prepostColumnName = "";
				if(actionType.equalsIgnoreCase("PRE")){
					prepostColumnName = columnName+" - Pre-Action";
				}else{
					prepostColumnName = columnName+" - Post-Action";
				}
				boolean hasPrePostColumn = (toFLDBlock.getField(prepostColumnName) != null);	
				if(hasPrePostColumn){
					//check value of the pre/post action column, if NO, the action is skipped.
					int columnNumber = toFLDBlock.getColumnIndex(columnName);
					int preColumnNumber = toFLDBlock.getColumnIndex(prepostColumnName);
					String colValue = currentRow.getValue(columnNumber);
					if (colValue==null) colValue="";
					String preColValue = currentRow.getValue(preColumnNumber);
					if((preColValue != null)&&(preColValue.trim().equalsIgnoreCase("NO"))&&
							(
							(action.equalsIgnoreCase("ok"))||
							(action.equalsIgnoreCase("tabsection"))||
							(action.equalsIgnoreCase("alert_yes"))||
							(action.equalsIgnoreCase("EXIT_YES"))||
							(action.equalsIgnoreCase("ALERT_OK"))||
							(action.equalsIgnoreCase("tab"))||
							(action.equalsIgnoreCase("DELETE"))
							)){
						//the action should not be generated for this field/record.
						generalMnt.printTimeStamp("The column '"+prepostColumnName+"' has the value 'NO' for the Record sequence number: '"+currentRow.getSequence()+"' of column: '"+columnName+"' with value: '"+colValue+"' . The '"+actionType+"' "+ 
						" template: '"+action+"' will not be generated.");
						continue;						
					}
				}
			}
			generalMnt.printTimeStamp("Loading specific template: '"+action+"' for the section.");
			
			
			// Counter actions produce no template here; getCurrentWindowCounterIndex reads the
			// counter name from the pre action.
			if(action.startsWith("COUNTER_USE")){
				//This is handled in the method "getCurrentWindowCounterIndex".
				continue;
			}
			
			
			Template template = this.templateManager.getTemplate(action);
			// Validation templates get a reference back to this object so they can read the
			// navigation state while producing output.
			if(template instanceof ValidationTemplate){
				ValidationTemplate valTemplate = (ValidationTemplate)template;
				valTemplate.setNavigation(this);
			}
			if(template instanceof ValidationAdvancedTemplate){
				ValidationAdvancedTemplate valAdvTemplate = (ValidationAdvancedTemplate)template;
				valAdvTemplate.setNavigation(this);
			}
			if(template instanceof ValidationPCTemplate){
				ValidationPCTemplate valPCTemplate = (ValidationPCTemplate)template;
				valPCTemplate.setNavigation(this);
			}
			if(template instanceof ValidationWidthTemplate){
				ValidationWidthTemplate temp = (ValidationWidthTemplate)template;
				temp.setNavigation(this);	
			}
			if((template instanceof ClickQueryTemplate) && (toFLDBlock != null)){
				// Outside query mode the click-query action is dropped; that includes flow-control
				// and not-applicable steps, which pass an empty mode.
				if(!mode.trim().equalsIgnoreCase("QUERY")) continue;
				String toSection = NavigationFactory.generateSectionID(step);
				int startIndex = toFLDBlock.getFieldIndexBySectionId(toSection);
				Field field = toFLDBlock.getField(startIndex);
				// An internal field cannot be clicked, so the field right after it in the block is
				// used instead.
				if((field.getFldFormFieldData().getOracleFieldType().toString()).equalsIgnoreCase("internal")){
					//get next field, only if the current selected was internal.
					field = toFLDBlock.getField(startIndex+1);
				}
				
				String oracleFieldName = field.getFldFormFieldData().getOracleFieldName();
				// The sequence is 1-based: current row index 0 becomes "1".
				String sequence = (toFLDBlock.getCurrentRowIndex()+1)+"";
				properties.setProperty("fieldName", oracleFieldName);
				properties.setProperty("sequence", sequence);		
			}
			if(template instanceof MenuTranslationTemplate){
				// A menu translation needs a row that is not a query row; otherwise only this
				// action is skipped and the loop goes on to the next one.
				if(currentRow == null){
					generalMnt.printTimeStamp("No records to insert for the template MenuTranslationTemplate, it will not be generated.");	
					continue;
				}else{
					String marker = currentRow.getQueryOrInsertOrProcessedOrUnprocessed();
					if(marker.equalsIgnoreCase("Q")){
						//*We are in query mode, so we are on the FIRST record of the query
						generalMnt.printTimeStamp("QUERY MODE for the current record so the template MenuTranslationTemplate will not be generated.");					
						continue;
					}
				}
			}
			String tn = "N/A";
			if(toFLDBlock != null){
				tn = toFLDBlock.getName();
			}
			String msg = "FLD generation log, the pre/post action item: '"+action+"' will "+
			"be generated because the current table: '"+tn+"' either contain data or contain only Buttons or is a permitted ACTION item.";
			generalMnt.printTimeStamp(msg);
			// Form and block names are set only for normal sections, where the section id resolves
			// to a field of the block.
			if((toFLDBlock != null) && (!NavigationFactory.isNotApplicableSection(NavigationFactory.generateSectionID(step))) &&
					(!NavigationFactory.isFlowControlSection(NavigationFactory.generateSectionID(step)))){
				//protect against NOT_APPLICABLE/FLOW_CONTROL Navigation steps
				String formName = getFormName(toFLDBlock, NavigationFactory.generateSectionID(step));
				String oracleBlockName = getBlockName(toFLDBlock, NavigationFactory.generateSectionID(step));
				properties.setProperty("formName", formName);
				properties.setProperty("blockName", oracleBlockName);					
			}
			if(template instanceof TabSectionTemplate){
				String temp = template.getOutput(properties);
				output.append(temp);
			}else{
				String temp = template.getOutput(properties);
				output.append(temp);
			}
		}
		return output.toString();
	}
	/**
	 * A non-blank block name on the field wins; otherwise the block's own name is returned.
	 */
	public  String getBlockName(FLDBlock block, Field field){
		//By default use the block name.
		String blockName = field.getFldFormFieldData().getFieldBlockName();
		if(blockName != null && !blockName.trim().equalsIgnoreCase("")){
			generalMnt.printTimeStamp("OVERWRITTING THE BLOCK NAME (FIELD LEVEL)");	
		}else{
			blockName = block.getBlockName();	
		}
		return blockName;
	}	
	/**
	 * Same rule as the overload above, after resolving the field from the section id.
	 */
	public String getBlockName(FLDBlock block, String toSection)throws Exception{
		int index = block.getFieldIndexBySectionId(toSection);
		Field field = block.getField(index);
		//By default use the block name.
		String blockName = field.getFldFormFieldData().getFieldBlockName();
		if(blockName != null && !blockName.trim().equalsIgnoreCase("")){
			generalMnt.printTimeStamp("OVERWRITTING THE BLOCK NAME (FIELD LEVEL)");
		}else{
			blockName = block.getBlockName();
		}
		return blockName;
	}
	/**
	 * Returns the live map, so counters written by a caller are visible to
	 * getCurrentWindowCounterIndex.
	 */
	public Map<String, Integer> getCountersValuesMap() {
		return countersValuesMap;
	}
	/**
	 * Resolves the block of the step at the current index, so it is meaningful only while navigate
	 * is running.
	 */
	public FLDBlock getCurrentBlock()throws Exception{
		NavigationStep currentStep = this.navigation.getStep(this.currentNavigationStepIndex);
		FLDBlock toFLDBlock = this.fldEngine.getFLDBlock(NavigationFactory.generateSectionID(currentStep));	
		return toFLDBlock;
	}
	public NavigationStep getCurrentNavigationStep() {
		return this.navigation.getStep(this.currentNavigationStepIndex);
	}
	public int getCurrentNavigationStepIndex(){
		return this.currentNavigationStepIndex;
	}
	
	/**
	 * Reads a counter name from a pre action such as "COUNTER_USE( Lines )": the text after the
	 * 12-character marker up to the first ")" in the pre action, trimmed and lower-cased, here
	 * "lines". Returns -1 when there is no pre action, no marker, no closing parenthesis or no
	 * stored value.
	 */
	public int getCurrentWindowCounterIndex(NavigationStep step) {
		String preAction = step.getPreAction();
		if (preAction != null) {
			int indexOf = preAction.indexOf("COUNTER_USE(");
			if (indexOf != -1) {
				int endIndexOf = preAction.indexOf(")");
				if (endIndexOf != -1) {
					String counterName = preAction.substring(indexOf + 12, endIndexOf);
					Integer currentCounterValue = this.countersValuesMap.get(counterName.trim().toLowerCase());
					if (currentCounterValue != null) {
						return currentCounterValue;
					}
				}
			}
		}
		return -1;
	}
	
	/**
	 * Holds whatever map was passed to the most recent navigate call, or null before the first
	 * one.
	 */
	public Map<String, FLDBlock> getFLDBlocks() {
		return fldBlocks;
	}
	public FLDEngine getFLDEngine() {
		return fldEngine;
	}
	/**
	 * A non-blank form name on the field wins; otherwise the block's form name is returned.
	 */
	public String getFormName(FLDBlock block, Field field){
		//By default use the form name of the block.
		String formName = field.getFldFormFieldData().getFieldFormName();
		if(formName != null && !formName.trim().equalsIgnoreCase("")){
			generalMnt.printTimeStamp("OVERWRITTING THE FORM NAME (FIELD LEVEL)");	
		}else{
			formName = block.getFormName();	
		}
		return formName;
	}
	/**
	 * Same rule as the overload above, after resolving the field from the section id.
	 */
	public String getFormName(FLDBlock block, String toSection)throws Exception{
		int index = block.getFieldIndexBySectionId(toSection);
		Field field = block.getField(index);
		String formName = field.getFldFormFieldData().getFieldFormName();
		if(formName != null && !formName.trim().equalsIgnoreCase("")){
			generalMnt.printTimeStamp("OVERWRITTING THE FORM NAME (FIELD LEVEL)");
		}else{
			formName = block.getFormName();
		}
		return formName;
	}
	public GeneralMnt getGeneralMnt(){
		return this.generalMnt;
	}
	/**
	 * Returns the flag passed to the last navigate call, not the result of scanning the steps.
	 */
	public boolean getHasRepeatingGroup(){
		return this.hasRepeatingGroup;
	}
	/**
	 * Returns the block of the first step that is neither flow control nor not applicable, whose
	 * block is not control-only and whose starting field is not a BUTTON; it throws when no step
	 * qualifies.
	 */
	public FLDBlock getMasterBlock()throws Exception{
		for(int i = 0; i < this.navigation.getStepCount(); i++){
			//the master block is the first navigated table that is not control only and does not start with a button
			NavigationStep step = this.navigation.getStep(i);
			String sectionName = NavigationFactory.generateSectionID(step);
			boolean isFlowControlSection = NavigationFactory.isFlowControlSection(sectionName);
			if(isFlowControlSection){
				continue;
			}
			boolean isNotApplicableSection = NavigationFactory.isNotApplicableSection(sectionName);
			if(isNotApplicableSection){
				continue;
			}			
			FLDBlock toFLDBlock = this.fldEngine.getFLDBlock(sectionName);
			int startIndex = toFLDBlock.getFieldIndexBySectionId(sectionName);
			Field field = toFLDBlock.getField(startIndex);
			String fieldName = field.getName();
			generalMnt.printTimeStamp("FLD log: first fieldName: '"+fieldName+"'");
			String fieldType = field.getFldFormFieldData().getOracleFieldType().toString();
			generalMnt.printTimeStamp("FLD log: first fieldType: '"+fieldType+"'");
			if((!toFLDBlock.isControlTypeInventory()) && (!fieldType.trim().equalsIgnoreCase("BUTTON"))){
				return toFLDBlock;
			}
		}
		String errMsg = "FLD generation error, there is no master table setup.";
		throw new Exception("FLD generation error, there is no master table setup.");
	}
	public Navigation getNavigation(){
		return this.navigation;
	}
	public String getNavigationName() {
		return navigation.getName();
	}
	public String getPassword(){
		return this.password;
	}
	/**
	 * Returns the block targeted by the step before index. It returns null for index 0 and for a
	 * previous step that is not applicable; for a previous flow-control step it returns null
	 * without a block lookup.
	 */
	private FLDBlock getPreviousBlock(int index)throws Exception{
		FLDBlock block = null;
		if(index != 0){
			NavigationStep previousStep = this.navigation.getStep(index-1);
			String previousToSectionId = NavigationFactory.generateSectionID(previousStep);
			boolean isFlowControlSection = NavigationFactory.isFlowControlSection(previousToSectionId);
			boolean isNotApplicableSection = NavigationFactory.isNotApplicableSection(previousToSectionId);
			if(isNotApplicableSection){
				return null;
			}			
			if(!isFlowControlSection){
				//ignore flow-control sections
				block = this.fldEngine.getFLDBlock(previousToSectionId);	
			}
		}
		return block;
	}
	public  String getRecordNumber(){
		return this.recordNumber;
	}
	public String getResponsibility(){
		return this.responsibility;
	}
	public TemplateManager getTemplateManager(){
		return this.templateManager;
	}	
	public  String getUserName(){
		return this.userName;
	}
	/**
	 * Scans the steps for a section id starting with REPEAT in any case; ENDREPEAT ids do not
	 * start with REPEAT, so they do not count.
	 */
	public boolean hasRepeatingGroup(){
		for(int i = 0; i < this.navigation.getStepCount(); i++){
			NavigationStep step = this.navigation.getStep(i);
			String sectionId = NavigationFactory.generateSectionID(step);
			if(sectionId.toUpperCase().startsWith("REPEAT")){
				return true;
			}
		}
		return false;
	}
	/**
	 * Case-sensitive substring search over one column (POST, PRE or ACTION) of every step;
	 * "NO_SAVE_FORM" matches an action "X,NO_SAVE_FORM". Any other column name selects nothing, so
	 * the result is false.
	 */
	private boolean hasTemplate(String templateCode, String column){
		for(NavigationStep step: this.navigation.getSteps()){
			String temp = null;
			if((column != null) && (column.equalsIgnoreCase("POST"))){
				temp = step.getPostAction();
			}else if((column != null) && (column.equalsIgnoreCase("PRE"))){
				temp = step.getPreAction();
			}else if((column != null) && (column.equalsIgnoreCase("ACTION"))){
				temp = step.getAction();
			}
			if((temp != null) && (temp.indexOf(templateCode) != -1)){
				return true;
			}	
		}
		return false;
	}
	/**
	 * Checks whether a field with the same name (ignoring case) lies in the field range of any
	 * step before navigationIndex, from the section's start field through getLastFieldIndex.
	 */
	public boolean isAlreadyGenerated(Field paramField, int navigationIndex)throws Exception{
		String paramFieldName = paramField.getName();
		for(int i = 0; (i < this.navigation.getStepCount()) && (i < navigationIndex); i++){
			NavigationStep step = this.navigation.getStep(i);
			String sectionName = NavigationFactory.generateSectionID(step);
			FLDBlock toFLDBlock = this.fldEngine.getFLDBlock(sectionName);
			int startIndex = toFLDBlock.getFieldIndexBySectionId(sectionName);
			int endIndex = toFLDBlock.getLastFieldIndex(startIndex, sectionName);
			for(int j = startIndex; j <= endIndex; j++){
				Field field = toFLDBlock.getField(j);
				String fieldName = field.getName();
				if(paramFieldName.equalsIgnoreCase(fieldName)){
					return true;
				}
			}
		}
		return false;
	}
	/**
	 * Used only for actions limited to the first record. With FIRST and LAST both present, the
	 * result comes from the first FIRST: [FIRST, LAST, OK] gives true and [FIRST, OK, LAST] gives
	 * false.
	 */
	private boolean isFirstLastAttached(List<String> actionsList){
		// Active by default. When both FIRST and LAST are present,
		// active only if LAST directly follows the first FIRST.
		boolean containFirst = false;
		boolean containLast = false;
		for(int i = 0; i < actionsList.size(); i++){
			String action = actionsList.get(i);
			if(action.equalsIgnoreCase("FIRST")){
				containFirst = true;
			}
			if(action.equalsIgnoreCase("LAST")){
				containLast = true;
			}
		}
		if(!containFirst || !containLast){
			return true;
		}
		for(int i = 0; i < actionsList.size(); i++){
			String action = actionsList.get(i);
			if(action.equalsIgnoreCase("FIRST")){
				String nextAction = actionsList.get(i+1);
				return nextAction.equalsIgnoreCase("LAST");
			}
		}
		return true;
	}
	/**
	 * Tells whether the field of the previous step in fromBlock is internal. A null block or the
	 * first step gives false.
	 */
	public boolean isInternal(FLDBlock fromBlock)throws Exception{
		if(fromBlock == null){
			this.generalMnt.printTimeStamp("FLD Generation log: analysing CLEAR_BLOCK... this is the first field not internal.");
			return false;// this is the first field not internal.
		}
		String fromSectionId = null;
		if(this.currentNavigationStepIndex != 0){
			NavigationStep previousStep = this.navigation.getStep(this.currentNavigationStepIndex-1);
			fromSectionId = NavigationFactory.generateSectionID(previousStep);
		}
		if(fromSectionId == null){
			this.generalMnt.printTimeStamp("FLD Generation log: analysing CLEAR_BLOCK... this is the first field not internal (previous block does not exist) .");
			return false;// this is the first field not internal (previous block does not exist).
		}
		int previousFieldIndex = fromBlock.getFieldIndexBySectionId(fromSectionId);
		Field previousField = fromBlock.getField(previousFieldIndex);
		String previousFieldType = previousField.getFldFormFieldData().getOracleFieldType().toString();
		if(previousFieldType.equalsIgnoreCase("internal")){
			this.generalMnt.printTimeStamp("FLD Generation log: analysing CLEAR_BLOCK... the previous field type was internal.");
			return true;// CLEAR_BLOCK is not applicable
		}else{
			return false;// field type was not internal.
		}
	}
	/**
	 * Public entry point: stores the blocks and the repeating-group flag that the private navigate
	 * and its helpers read, then generates the whole script. readNavigation must have been called
	 * first.
	 */
	public  String navigate(Map<String, FLDBlock> fldBlocks, String responsibility, String userName, String password, int iterationNum,
			boolean hasRepeatingGroup)throws Exception{
		this.fldBlocks = fldBlocks;
		this.hasRepeatingGroup = hasRepeatingGroup;
		return navigate(responsibility, userName, password,iterationNum);
	}
	/**
	 * ITERATION_COUNTER counts the REPEAT1 passes that found a row, across all navigate calls on
	 * this instance.
	 */
	private boolean hasRepeatingGroup;
	private int ITERATION_COUNTER=0;
	/**
	 * Saves the credentials for the getters, writes the opening commands, then runs the step loop,
	 * where each branch decides the next index: flow control jumps, other steps advance by one. It
	 * ends with the save-form and close-form commands and the closing iteration marker.
	 */
	private  String navigate(String responsibility, String userName, String password, int iterationNum)throws Exception{
		StringBuffer result = new StringBuffer("");
		this.responsibility = responsibility;
		this.userName = userName;
		this.password = password;		
		if(!hasRepeatingGroup){	
			String preFLDCommands = generatePreFLDCommands(responsibility, userName, password, iterationNum);
			result.append(preFLDCommands);
		}else{
			// With a repeating group no opening commands are written; currentRGInventory is set
			// instead, so flow-control and not-applicable steps have a table for their actions.
			setMasterRepeatingGroup(); // we need to know the current inventory!!!
		}
		this.currentNavigationStepIndex = 0;
		String output = "";
		while(this.currentNavigationStepIndex < this.navigation.getStepCount()){
			NavigationStep step = this.navigation.getStep(this.currentNavigationStepIndex);
			String toSectionId = NavigationFactory.generateSectionID(step);
			generalMnt.printTimeStamp("##################################");
			generalMnt.printTimeStamp("LOG FOR THE 'TO' STEP: '"+toSectionId+"' is:\n");
			try{
				boolean isFlowControlSection = NavigationFactory.isFlowControlSection(toSectionId);
				if(isFlowControlSection){
					if(toSectionId.equalsIgnoreCase("REPEAT1")) {
						// Flushes the buffer to the temporary dump file on every REPEAT1 pass
						// while the counter is a multiple of 200 (0, 200, 400 and so on). The
						// counter is only increased later, in processFlowControlSection, so this
						// sees the value before the current pass.
						int iterationMod = ITERATION_COUNTER%200;
						if(iterationMod == 0) {
							SCUtil.writeToTempFile(result, this.fldEngine.getHistorySequence(), true,"dumping.txt");
							result = new StringBuffer();
						}
					}
					generalMnt.printTimeStamp("FLOW CONTROL SECTION DETECTED.");
					String action = step.getPostAction();
					if((action != null) && (!action.trim().equalsIgnoreCase(""))){
						// A flow-control step's post action is written before the jump, against
						// the repeating-group table and with an empty mode.
						String temp = generatePrePostActions(responsibility, userName, password, action, step, (FLDBlock)this.currentRGInventory, "", "POST");
						result.append(temp);						
					}	
					int newNavigationIndex = processFlowControlSection(step,this.currentNavigationStepIndex, result);
					generalMnt.printTimeStamp("Jumping to the section index: "+newNavigationIndex);
					// The returned index replaces the current one directly; it may point
					// backwards, as for ENDREPEAT.
					this.currentNavigationStepIndex = newNavigationIndex;
					output = "";
				}else if(NavigationFactory.isNotApplicableSection(toSectionId)){
					String action = step.getPreAction();
					if((action != null) && (!action.trim().equalsIgnoreCase(""))){
						String temp = generatePrePostActions(responsibility, userName, password, action, step, (FLDBlock)this.currentRGInventory, "", "PRE");
						result.append(temp);	
					}					
					FLDNavigationNoMode noMode = new FLDNavigationNoMode(this);
					result.append(noMode.getOutputFixedTemplate(step,(FLDBlock)this.currentRGInventory));
					// The index moves forward before the post actions run, so a template that
					// reads getCurrentNavigationStepIndex during them sees the next step's index.
					this.currentNavigationStepIndex++;
					action = step.getPostAction();
					if((action != null) && (!action.trim().equalsIgnoreCase(""))){
						String temp = generatePrePostActions(responsibility, userName, password, action, step, (FLDBlock)this.currentRGInventory, "", "POST");
						result.append(temp);	
					}						
				}else{
					generalMnt.printTimeStamp("NORMAL SECTION DETECTED.");					
					// The previous step's block is passed on so the insert generator can relate
					// the two tables.
					FLDBlock fromFLDBlock = getPreviousBlock(this.currentNavigationStepIndex);
					FLDBlock toFLDBlock = this.fldEngine.getFLDBlock(toSectionId);	
					generalMnt.printTimeStamp("The block is: '"+toFLDBlock.getBlockName()+"' for the"+
						" section: '"+toSectionId+"'.");
					output = generateFLDCommands(responsibility, userName, password, fromFLDBlock, toFLDBlock, step);			
					result.append(output);
					this.currentNavigationStepIndex++;
				}
				generalMnt.printTimeStamp("############");
				generalMnt.printTimeStamp("output is:\n\n"+output+"############");
				generalMnt.printTimeStamp("##################################");
				// In repeating-group mode the buffer is flushed after every step, so the returned
				// string holds only what is appended after the loop.
				if(hasRepeatingGroup) {
					SCUtil.writeToTempFile(result, this.fldEngine.getHistorySequence(), true,"dumping.txt");
					result = new StringBuffer();
				}
			}catch(Exception e){
				// The section id is added to the message and the cause is kept.
				throw new Exception("Error for the section id: '"+toSectionId+"' message: "+e.getMessage(), e);
			}
		}
		//we take the last step navigation or the before last if the last is a flow control.
		NavigationStep step = this.navigation.getStep(this.navigation.getStepCount()-1);
		String toSectionIdTmp = NavigationFactory.generateSectionID(step);
		boolean isFlowControlSection = NavigationFactory.isFlowControlSection(toSectionIdTmp);
		if(isFlowControlSection){
			step = this.navigation.getStep(this.navigation.getStepCount()-2);
		}		
		//SCANNED LAST NAVIGATION STEP FOR ANY POST ACTION OVERRIDE, IF THERE IS NONE WE ADD THE SAVE FORM COMMAND.
		String postAction = step.getPostAction();
		boolean overwritten = false;
		// Save form is suppressed when that step has any non-blank post action or when
		// NO_SAVE_FORM appears in any step's action.
		if((postAction != null && !postAction.trim().equalsIgnoreCase("")) ||
			(hasTemplate("NO_SAVE_FORM", "ACTION"))){
			overwritten = true;
		}else{
			generalMnt.printTimeStamp("SAVE FORM command has not been overwritten.");
		}
		String postFLDCommands = generatePostFLDCommands(overwritten);
		result.append(postFLDCommands);
		// The END marker for this iteration is the last text in the result.
		causeIterationNumberToWriteToFldLog(iterationNum ,result,true);
		return result.toString();
	}
	/**
	 * Trailing asterisks appended after the iteration number in both markers.
	 */
	public static final String RAPIDBUILD_ITERATION_NUMBER_ASTERISKS="*****************";
	/**
	 * Prefix of the marker written when an iteration starts.
	 */
	public static final String RAPIDBUILD_ITERATION_NUMBER_PREFIX="*****************START OF RAPIDBUILD ITERATION NUMBER ";
	/**
	 * Prefix of the marker written when an iteration ends.
	 */
	public static final String RAPIDBUILD_ITERATION_NUMBER_CLOSURE_PREFIX="*****************END OF RAPIDBUILD ITERATION NUMBER ";
	/**
	 * Handles one flow-control step and returns the index of the next step to run. IF and ELSE
	 * branch by the stored condition, ENDIF moves on, REPEAT selects the next row of its table or
	 * skips past the loop, and ENDREPEAT marks the row processed and goes back to its REPEAT.
	 */
	private int processFlowControlSection(NavigationStep step, int currentNavigationIndex, StringBuffer resSB)throws Exception{
		String sectionId = NavigationFactory.generateSectionID(step);
		int nextIndex = currentNavigationIndex;
		//check first section type		
		if(sectionId.toUpperCase().startsWith("IF")){
			boolean isSuccess = processIfSection(step);
			ifControlSectionToConditionMap.put(sectionId, isSuccess);
			generalMnt.printTimeStamp("Result from IF condition: "+isSuccess);
			// A false condition jumps to the ELSE step itself, which then sees false in the map
			// and moves into its body; without an ELSE it jumps to the ENDIF.
			if(!isSuccess){// go to else section.
				int indexOfElseSection = navigationService.getIndexOfElseSection(this.navigation, sectionId);
				if(indexOfElseSection == -1){
					// if we have no ELSE statement we go directly to ENDIF
					int indexOfEndIfSection = navigationService.getIndexOfEndIfSection(this.navigation, sectionId);
					if(indexOfEndIfSection == -1){
						throw new Exception("Navigation incorrect: missing the ENDIF section related to "+sectionId);
					}else{
						return indexOfEndIfSection;
					}
				}else{
					return indexOfElseSection;
				}
			}else{
				ifControlSectionToConditionMap.put(sectionId, true);
				nextIndex++;
				return nextIndex;// GO TO next section after if. 
			}
		}else if(sectionId.toUpperCase().startsWith("ELSE")){
			//get numbered if and check to its match logic. 
			int elseNumber = NavigationFactory.getNumberOfSection(sectionId, "ELSE");
			Boolean conditionResult = this.ifControlSectionToConditionMap.get("IF"+elseNumber);
			if(conditionResult){
				//If comes back to ELSE, the IF matches.
				int res = navigationService.getIndexOfMatchingSection(this.navigation, "ENDIF"+elseNumber);
				return res;
			}else{
				nextIndex++;
				return nextIndex;// GO TO next section after else. 
			}
		}else if(sectionId.toUpperCase().startsWith("ENDIF")){
			nextIndex++;
			return nextIndex;// GO TO next section after endif. 			
		}else if(sectionId.toUpperCase().startsWith("REPEAT")){
			Integer tmp = rgControlSectionToNavIndexMap.get(sectionId);
			// First visit: remember where the loop starts and resolve the table named in argument
			// 1, throwing when it is blank.
			if(tmp == null){
				rgControlSectionToNavIndexMap.put(sectionId, currentNavigationIndex);
				//get the table name
				String rgTableName = step.getArguments().getArgumentArray(0);
				if((rgTableName == null) || (rgTableName.equalsIgnoreCase(""))){
					throw new Exception("New repeating group but the table name is missing in 'Para-1' of the navigation.");
				}
				FLDBlock rgInventory = this.fldEngine.getInventoryByName(rgTableName);
				rgControlSectionToInventoryMap.put(sectionId, rgInventory);
			}
			FLDBlock rgInventory = (FLDBlock)rgControlSectionToInventoryMap.get(sectionId);
			this.currentRGInventory = rgInventory;
			String rscParentTableName = rgInventory.getParentName();
			FLDBlock rscParentInventory = null;
			// Every REPEAT except REPEAT1 passes its parent table, so rows are chosen within the
			// parent's current row; REPEAT1 is passed null for the parent.
			if((!sectionId.equalsIgnoreCase("REPEAT1"))&&(rscParentTableName != null)&&(!rscParentTableName.equalsIgnoreCase(""))){
				rscParentInventory = this.fldEngine.getInventoryByName(rscParentTableName);
			}
			boolean conditionToPutDummyVariable = sectionId.equalsIgnoreCase("REPEAT1");
			// REPEAT1 is the outer loop: on each pass after the first it closes the previous
			// iteration's marker before looking for the next row.
			if(conditionToPutDummyVariable && ITERATION_COUNTER>0)
				  causeIterationNumberToWriteToFldLog(ITERATION_COUNTER, resSB,true);
			int nextRow = rgInventory.hasRowParentChildMaster(rscParentInventory);
			// Tracing REPEAT1: on the first pass the counter goes from 0 to 1 and START 1 is
			// written; on the next pass END 1 is written, then the counter goes to 2 and START 2
			// is written.
			if(nextRow != -1){
				if(conditionToPutDummyVariable){
					ITERATION_COUNTER++;
					resSB.append("\n# ITERATION NUMBER "+ITERATION_COUNTER+" of the generation\n");
					causeIterationNumberToWriteToFldLog(ITERATION_COUNTER, resSB,false);
				}
				//** add here for debug purposes
				resSB.append("# SECTIONID: '"+sectionId+"' table name: '"+rgInventory.getName()+
						"' record #: "+(nextRow+1)+"\n");
				//**
				rgInventory.moveCurrentRowIndex(nextRow);
				nextIndex++;
				return nextIndex;// GO TO next section inside the repeating group.
			}else{
				// No row left: jump to the step after the matching ENDREPEAT with the same number,
				// for example past ENDREPEAT2 for REPEAT2.
				int rgNumber = NavigationFactory.getNumberOfSection(sectionId, "REPEAT");
				int endIndexRG = this.navigationService.getIndexOfMatchingSection(this.navigation, "ENDREPEAT"+rgNumber);
				endIndexRG++;
				return endIndexRG;// GO TO next section after the matching ENDREPEAT. 
			}
		}else if(sectionId.toUpperCase().startsWith("ENDREPEAT")){
			int rgNumber = NavigationFactory.getNumberOfSection(sectionId, "ENDREPEAT");
			FLDBlock rgInventory = (FLDBlock)rgControlSectionToInventoryMap.get("REPEAT"+rgNumber);
			rgInventory.markCurrentRowAsProcessed();
			Integer lastRGIndex = rgControlSectionToNavIndexMap.get("REPEAT"+rgNumber);
			return lastRGIndex;// GO BACK to the matching REPEAT section. 
		}else{
			// Any other flow-control id stops generation.
			throw new Exception("Unsupported flow section id: '"+sectionId+"'");	
		}		
	}
	/**
	 * Evaluates an IF step. Arguments 1 to 4 (table, column, operator, target) are required; an
	 * optional argument 5 names a column whose value on the same row replaces the literal target.
	 * A table without a current row compares as an empty string. For EMP, STATUS, EQUALS, ACTIVE
	 * with STATUS "active" on the current row, the result is true.
	 */
	private boolean processIfSection(NavigationStep step)throws Exception{
		String sourceTableName = step.getArguments().getArgumentArray(0);
		String sourceColumnName = step.getArguments().getArgumentArray(1);
		String operator = step.getArguments().getArgumentArray(2);
		String targetValue = step.getArguments().getArgumentArray(3);
		if((sourceTableName == null)||(sourceTableName.equalsIgnoreCase(""))){
			throw new Exception("'IF' condition encountered but no source table name (param-1).");
		}
		if((sourceColumnName == null)||(sourceColumnName.equalsIgnoreCase(""))){
			throw new Exception("'IF' condition encountered but no source column name (param-2).");
		}
		if((operator == null)||(operator.equalsIgnoreCase(""))){
			throw new Exception("'IF' condition encountered but no operator (param-3).");	
		}
		if((targetValue == null)||(targetValue.equalsIgnoreCase(""))){
			throw new Exception("'IF' condition encountered but no target value (param-4).");	
		}
		// The table is found by the exact key in the map passed to navigate, not through the
		// engine.
		FLDBlock inventorySource = this.fldBlocks.get(sourceTableName);
		if(inventorySource == null){
			throw new Exception("Unable to find the table: '"+sourceTableName+
					"' . Make sure that this table exists in your project.");
		}
		int indexOf = inventorySource.getColumnIndex(sourceColumnName);
		DataRow row = inventorySource.getCurrentRow();
		String sourceColumnValue = null;
		if(row == null){
			sourceColumnValue = "";
		}else{
			sourceColumnValue = row.getValue(indexOf);	
		}
		String targetValueForComparison = targetValue;
		String targetColName = null;
		if(step.getArguments().getArgumentArray().length > 4) {
			targetColName = step.getArguments().getArgumentArray(4);
		}
		if((targetColName!=null)&&(!targetColName.trim().equals(""))){
			int indexOfTargetCol = inventorySource.getColumnIndex(targetColName);
			targetValueForComparison = (row == null) ? "" : row.getValue(indexOfTargetCol);
		}
		return evaluateNavigationIfStatement(operator, sourceColumnValue, targetValueForComparison,parameterValueMap);
	}
	/**
	 * EQUALS and NOT_EQUALS compare ignoring case. Date operators have the form
	 * DATE_OP(sourceFormat)(targetFormat), where each format is either a date-format parameter
	 * name resolved through the map or a literal pattern. Operator names are case-sensitive, null
	 * operands become empty, and a right operand of BLANK_VALUE means empty.
	 */
	public static boolean evaluateNavigationIfStatement(String operator, String leftOperand, String rightOperand, ParameterService.ParameterValueMap parameterValueMap)throws Exception{
		if (leftOperand == null) leftOperand = "";
		if (rightOperand == null) rightOperand = "";
		if (rightOperand.equals("BLANK_VALUE")) rightOperand = "";
		if ((operator.equals("EQUALS")) || (operator.equals("NOT_EQUALS"))) {
			boolean isEqual = leftOperand.equalsIgnoreCase(rightOperand);
			if (operator.equals("EQUALS")) {
				return isEqual;
			} else {
				return !isEqual;
			}
		} else if (operator.startsWith("DATE_")) {
			//e.g. DATE_LESS_THAN(DateFormatParameterA)(DateFormatParameterB)
			Pattern p = Pattern.compile("(DATE_.*)\\((.*)\\)\\((.*)\\)");
			Matcher m = p.matcher(operator);
			String dateOperator = null;
			String dateFormatSource = null;
			String dateFormatTarget = null;
			if (m.matches()) {
				int index = 1;
				dateOperator = m.group(index++);
				dateFormatSource = m.group(index++);
				dateFormatTarget = m.group(index++);
				if (ParameterService.Parameter.isDateFormatString(dateFormatSource)) {
					dateFormatSource = parameterValueMap.get(ParameterService.Parameter.valueOf(dateFormatSource));
				}
				if (ParameterService.Parameter.isDateFormatString(dateFormatTarget)) {
					dateFormatTarget = parameterValueMap.get(ParameterService.Parameter.valueOf(dateFormatTarget));
				}
			}
			// An operator that does not match the pattern leaves dateOperator null and is rejected
			// here.
			if (dateOperator == null) {
				throw new Exception("Invalid date operator: " + operator);
			}
			SimpleDateFormat sdfSource = null;
			SimpleDateFormat sdfTarget = null;
			// A null or malformed pattern makes the SimpleDateFormat constructor throw; that
			// exception is wrapped with the operator text.
			try {
				sdfSource = new SimpleDateFormat(dateFormatSource);
				sdfTarget = new SimpleDateFormat(dateFormatTarget);
			} catch (Exception e) {
				throw new Exception("Invalid date operator: " + operator, e);
			}
			// Each side is parsed with its own format; an operand that does not parse, such as an
			// empty one, throws a ParseException.
			Date sourceDate = sdfSource.parse(leftOperand);
			Date targetDate = sdfTarget.parse(rightOperand);
			// The comparison is on the parsed instants, so a negative value means the source date
			// is earlier.
			int dateComparisonValue = sourceDate.compareTo(targetDate);	
			if (dateOperator.equals("DATE_EQUALS")) {
				return (dateComparisonValue == 0);
			} else if (dateOperator.equals("DATE_LESS_THAN")) {
				return (dateComparisonValue < 0);
			} else if (dateOperator.equals("DATE_LESS_THAN_OR_EQUAL")) {
				return (dateComparisonValue <= 0);
			} else if (dateOperator.equals("DATE_GREATER_THAN")) {
				return (dateComparisonValue > 0);
			} else if (dateOperator.equals("DATE_GREATER_THAN_OR_EQUAL")) {
				return (dateComparisonValue >= 0);
			} else {
				throw new Exception("Unrecognized DATE operator: " + dateOperator);
			}
		} else {
			throw new Exception("'IF' condition encountered but operator: '"+operator+
						"' not supported (param-3).");	
		}
	}

	
	/**
	 * Must run before navigate or any method that reads the steps.
	 */
	public void readNavigation(int navigationSetId){
		this.navigation = navigationService.getNavigationById(navigationSetId);
	}
	
	/**
	 * Marks the block chosen by getMasterBlock as the master; this throws when getMasterBlock
	 * finds none.
	 */
	public void setMasterBlockFlag()throws Exception{
		FLDBlock masterBlock = getMasterBlock();
		masterBlock.setMasterBlock();
	}

	/**
	 * Checks every REPEAT step for a non-blank table name in argument 1 and sets
	 * currentRGInventory to its table; when there are several, the last REPEAT in step order wins.
	 */
	private void setMasterRepeatingGroup()throws Exception{
		for(int i = 0; i < this.navigation.getStepCount(); i++){
			NavigationStep step = this.navigation.getStep(i);
			String sectionId = NavigationFactory.generateSectionID(step);
			if(sectionId.toUpperCase().startsWith("REPEAT")){
				//remember the table of the repeating group as the current inventory.
				int size = step.getArguments().sizeOfArgumentArray();
				if(size == 0){
					throw new Exception("Invalid Repeating group: '"+sectionId+"': missing table name "+
					"in 'parameter1' of the navigation.");
				}
				String rgTableName = step.getArguments().getArgumentArray(0);//get name
				if((rgTableName == null) || (rgTableName.equalsIgnoreCase(""))){
					throw new Exception("Invalid Repeating group: '"+sectionId+"': table name"+
					" cannot be empty in 'parameter1' of the navigation.");
				}
				FLDBlock rgInventory = this.fldEngine.getInventoryByName(rgTableName); 
				this.currentRGInventory = rgInventory;
			}
		}		
	}
	public void setRecordNumber(String recordNumber){
		this.recordNumber = recordNumber;
	}
	/**
	 * Stored by the private navigate so templates can read the credentials back through the
	 * getters.
	 */
	private  String responsibility;
	private  String userName;
	private  String password;
	/**
	 * Both services are assigned in the constructor and read-only afterwards.
	 */
	private NavigationService navigationService = null;
	private ParameterService.ParameterValueMap parameterValueMap = null;
	/**
	 * Returns the tables reached by any step but never through a field for which
	 * isFieldUsedForDataEntry is true, keyed by table name. Steps whose block lookup fails or has
	 * no field are skipped. A table reached by a button step and also by an entry step is left
	 * out; a table reached only through buttons is kept.
	 */
	public Map<String, Inventory> getInventoriesNavigatedAsControlOnly()throws Exception{
		Map<String, Inventory> toReturn = new HashMap<String, Inventory>();
		Map<String, Inventory> inventoriesNavigatedAsDataEntryMap = new HashMap<String, Inventory>();
		List<NavigationStep> steps = this.navigation.getSteps();
		for (NavigationStep step : steps) {
			String toSectionId = NavigationFactory.generateSectionID(step);
			if (toSectionId==null) continue;
			FLDBlock toFLDBlock = null;
			try{
				toFLDBlock = this.fldEngine.getFLDBlock(toSectionId);
			}catch(Exception e){}
			if (toFLDBlock==null) continue;
			toReturn.put(toFLDBlock.getName(), toFLDBlock);
			int index = toFLDBlock.getFieldIndexBySectionId(toSectionId);
			Field field = toFLDBlock.getField(index);
			if (field==null) continue;
			if (toFLDBlock.isFieldUsedForDataEntry(field)) {
				inventoriesNavigatedAsDataEntryMap.put(toFLDBlock.getName(), toFLDBlock);
			}
		}
		for (String one : inventoriesNavigatedAsDataEntryMap.keySet()) {
			toReturn.remove(one);
		}
		return toReturn;
	}
}
