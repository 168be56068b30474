/*
 * Runs one business-rule job: the constructor reads the job parameters and both projects, then
 * applyBusinessRules loads the selected rules and caches, per project, each referenced table's
 * inventory and data columns. It then copies data from the source label to the new filter and
 * applies each rule in turn through the delete, update or insert SQL generator. The engine passes
 * itself to every rule and generator, which read the caches, navigation map, replacement tokens
 * and per-rule record counter through its getters. Per-rule results build up as HTML table rows in
 * a buffer, which is written after a summary to the job's output file. Both the constructor and
 * applyBusinessRules require an active Spring transaction.
 */
package com.pritetec.configurator.knowledge.br;

import com.pritetec.configurator.dao.ProjectDao;
import com.pritetec.configurator.dao.SystemGenerationHistoryDao;
import com.pritetec.configurator.domain.DataColumn;
import com.pritetec.configurator.domain.DataRow;
import com.pritetec.configurator.domain.Inventory;
import com.pritetec.configurator.domain.Project;
import com.pritetec.configurator.service.BusinessRulesService;
import com.pritetec.configurator.service.InventoryService;
import com.pritetec.configurator.utility.CurrentProjectContextHolder;
import com.pritetec.configurator.utility.DataCleaner;
import com.pritetec.configurator.utility.SCUtil;
import com.pritetec.configurator.utility.SpringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;

import org.springframework.transaction.support.TransactionSynchronizationManager;
import org.springframework.util.Assert;

public class BusinessRuleEngine {

	private final Project sourceProject;
	private final Project targetProject;
	private final Integer jobId;
	private final Integer userId;
	private final String sourceLabel;

	/**
	 * One-based position of the rule being processed; it is incremented before the cancellation
	 * check, so it also counts the rule at which a cancellation stopped the loop, and it fills the
	 * first column of each log row.
	 */
	private int currentBusinessRulesCount;
	/**
	 * Number of rules loaded; when it is zero, applyBusinessRules skips inventory loading, data
	 * copying and rule execution, and writes only the summary.
	 */
	private int totalBusinessRulesCount;

	private final String newInclusiveFilter;
	private final String businessRuleSetName;
	private final String businessRuleIdentifier;
	private final boolean isWorkbench;

	/**
	 * Tokens derived from the source label; null until applyBusinessRules has loaded at least one
	 * rule.
	 */
	private Map<String, String> replacementTokensMap;
	/**
	 * Inventory name to set of navigation names; null until rules are loaded, after which every
	 * set also holds the empty string.
	 */
	private SortedMap<String, SortedSet<String>> navigations;
	/**
	 * Project id to table name to Inventory for every table the loaded rules reference; inner maps
	 * are HashMaps, so lookups are case-sensitive.
	 */
	private final Map<Integer, Map<String, Inventory>> projectIdsInventories;
	/**
	 * Project id to table name to column name to DataColumn; both inner levels are
	 * case-insensitive TreeMaps.
	 */
	private final Map<Integer, Map<String, Map<String, DataColumn>>> projectIdsInventoriesToDataColumnsMap;

	public static final boolean IS_HARDCODED_VALUE = false;
	public static final int BATCH_SIZE = 500;
	
	/**
	 * HTML rows for the per-rule result table; written to the output file after the summary, with
	 * append set to true.
	 */
	private final StringBuffer log;
	/**
	 * Reset to zero before each rule is applied; other code reads and changes it through the
	 * public getter and setter.
	 */
	private int recordCountPassingConditionsValidationPriorToRowNum;
	
	
	/**
	 * The ampersand is replaced first so the entities added by the later replacements are not
	 * escaped again, e.g. "a<b" becomes "a&lt;b" and not "a&amp;lt;b". Null input returns null.
	 */
	private static String escapeHtml(String value) {
		if (value == null) {
			return null;
		}
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&#39;");
	}

	/**
	 * Writes param to JOB_OUTPUT.txt in the temp folder for the current project and the given job,
	 * passing the append flag through. Any exception, including a missing folder, is printed and
	 * swallowed, so a logging failure never stops the job.
	 */
	public static void writeToLogFile(String param,boolean append,Integer jobId) {
		try {
			File folder = new File(SCUtil.generateTempFolderName(CurrentProjectContextHolder.getProjectId(),jobId));
			SCUtil.throwExceptionIfFileDoesNotExistOrIsNotDirectory(folder);
			StringBuffer res = new StringBuffer("");
			res.append(param);
			SCUtil.writeToFile(res,append,folder,"JOB_OUTPUT.txt");
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The params are read by position: set name, identifier, source label, new inclusive filter,
	 * workbench flag, source project id. Fewer than six entries throws IndexOutOfBoundsException,
	 * and a non-numeric id throws NumberFormatException. Boolean.valueOf yields true only for
	 * "true", ignoring case, so any other text means production mode.
	 */
	public BusinessRuleEngine(Integer projectId, Integer userId,
			Integer historySequence, List<String> params) throws Exception {
		Assert.isTrue(TransactionSynchronizationManager.isActualTransactionActive(),
				"BRE can only be constructed within an active transaction.");

		targetProject = SpringUtil.getBean(ProjectDao.class).getProject(projectId);

		this.userId = userId;
		this.jobId = historySequence.intValue();

		int index=0;
		this.businessRuleSetName = params.get(index++);
		this.businessRuleIdentifier = params.get(index++);
		this.sourceLabel = params.get(index++);
		this.newInclusiveFilter = params.get(index++);
		String isWorbenchStr=params.get(index++);
		this.isWorkbench = Boolean.valueOf(isWorbenchStr);
		log = new StringBuffer("");
		String copyFromProjectIdStr=params.get(index++);
		int copyFromProjectId=Integer.valueOf(copyFromProjectIdStr);
		sourceProject = SpringUtil.getBean(ProjectDao.class).getProject(copyFromProjectId);
		
		// The caches start empty and are filled only by applyBusinessRules.
		projectIdsInventories = new HashMap<Integer, Map<String, Inventory>>();
		projectIdsInventoriesToDataColumnsMap = new HashMap<Integer, Map<String, Map<String, DataColumn>>>();
	}

	/**
	 * Loads the columns of tableName in the given project and caches them under that name in a
	 * case-insensitive map. Null or empty names and tables already in the map are skipped. A table
	 * with no inventory id leaves the map unchanged.
	 */
	private void addDataColumnsToMap(Project project, String tableName, Map<String, Map<String, DataColumn>> map) {

		if ((tableName != null) && (!tableName.equals(""))) {

			Map<String, DataColumn> dataColumnsMap = map.get(tableName);
			if (dataColumnsMap == null) {

				// The active project is saved so the finally block can restore it after the
				// lookups run under the given project, even on the early return or an exception.
				Project currentProject = CurrentProjectContextHolder.getProject();
				try {
					CurrentProjectContextHolder.setState(project.getId().intValue());

					Integer inventoryID = SpringUtil.getBean(InventoryService.class).getInventoryId(tableName);
					if (inventoryID == null) {
						return;
					}

					List<DataColumn> dataColumns = SpringUtil.getBean(InventoryService.class).getDataColumns(inventoryID, true);

					// DataColumn elements by name
					dataColumnsMap = new TreeMap<String, DataColumn>(String.CASE_INSENSITIVE_ORDER);
					for (DataColumn dataColumn : dataColumns) {
						dataColumnsMap.put(dataColumn.getName(), dataColumn);
					}

					map.put(tableName, dataColumnsMap);
				} finally {
					CurrentProjectContextHolder.setState(currentProject.getId().intValue());
				}
			}
		}
	}

	/**
	 * Looks up the inventory named tableName within projectToLoad and caches it under that
	 * project's id. A name with no inventory is not stored, so getInventory later returns null for
	 * it. A null project is an error.
	 */
	private void addingInventoriesToMap(Project projectToLoad, Map<Integer, Map<String, Inventory>> projectIdsInventories, String tableName)
	throws Exception {

		if (projectToLoad == null) {
			throw new Exception("Cannot find project for table name: '" + tableName + "'");
		}

		// Lookups by name are resolved in the current project context, so the context is switched
		// to projectToLoad and restored in finally.
		Project currentProject = CurrentProjectContextHolder.getProject();
		try {
			CurrentProjectContextHolder.setState(projectToLoad.getId().intValue());

			// The inner map for a project is created the first time one of its tables is seen.
			Map<String, Inventory> res = projectIdsInventories.get(projectToLoad.getId());
			if (res == null) {
				res = new HashMap<String, Inventory>();
				projectIdsInventories.put(projectToLoad.getId(), res);
			}
			if (res.get(tableName) == null) {
				Inventory inventory = SpringUtil.getBean(InventoryService.class).getInventoryByName(tableName);
				if (inventory != null) {
					res.put(tableName, inventory);
				}
			}
		} finally {
			CurrentProjectContextHolder.setState(currentProject.getId().intValue());
		}

	}
	
	
	/**
	 * Appends one HTML row for a rule. Set name, identifier, action, table name and status are
	 * HTML-escaped; the status also has its spaces turned into &nbsp; after escaping. A status
	 * containing "Error:" gives the row a red background. When the assignment inventory is known,
	 * the table name links to the data entry page by table id. executionTimeMsg is inserted as
	 * given.
	 */
	public void addRuleToLog(BusinessRule br,String executionTimeMsg,String status) {
		StringBuffer res = new StringBuffer("");
		
		String backgroundColor="";
		if (status.indexOf("Error:")!=-1) {
			backgroundColor="background: rgb(255,136,145);";
		}

		res.append("<tr style='border: 1px solid rgb(204, 204, 153);").append(backgroundColor).append("' >")
		.append("<td style='border:1px solid #cccc99'>")
		.append(currentBusinessRulesCount).append("</td>").
		append("<td style='border:1px solid #cccc99'>").
		append((br.getSetName().isEmpty())?"&nbsp":escapeHtml(br.getSetName())).append("</td>").
		append("<td style='border:1px solid #cccc99'>").		
		append("&nbsp;").append((br.getIdentifier()==null)?"":escapeHtml(br.getIdentifier())).append("</td>").
		append("<td style='border:1px solid #cccc99'>").		
		append("&nbsp;").append((br.getAction()==null)?"":escapeHtml(br.getAction())).append("</td>").
		append("<td style='border:1px solid #cccc99'>");		
		BusinessRuleInventory bri = br.getBusinessRuleAssignmentInventory();
		String assignmentTable = (bri.getTableName()==null)?"":escapeHtml(bri.getTableName());
		if (bri.hasInventory()) {
			int tableId = bri.getTableId();
			res.append("&nbsp;").append( "<a href='newdataentry.jsp?TableID=");
			res.append(tableId);
			res.append("' target='_blank' >");
			res.append(assignmentTable).append("</a>");
		} else {
			res.append("&nbsp;").append(assignmentTable).append("");
		}
		res.append("</td>")
		.append("<td style='border:1px solid #cccc99'>")
		.append(escapeHtml(status).replaceAll(" ","&nbsp;"))
		.append("</td>")
		.append("<td style='border:1px solid #cccc99'>")
		.append(executionTimeMsg)
		.append("</td>")
		.append("</tr>\n");			
		
		log.append(res);
		
	}

	/**
	 * Steps: load rules, cache inventories and columns, load tokens, copy data, load navigations,
	 * then validate and apply each rule while logging a row for it; finally write the summary and
	 * the table.
	 */
	public void applyBusinessRules() throws Exception {
		Assert.isTrue(TransactionSynchronizationManager.isActualTransactionActive(),
				"applyBusinessRules can only be called within an active transaction.");


		try {
			long startTimeMS = System.currentTimeMillis();
			long startInitTimeMS = System.currentTimeMillis();
			writeToLogFile(BusinessRuleUtils.getStatusPreStepsMessage()+"Loading rules queries...\n",false,jobId);
			Map<String,DataRow> brAliasesRows = BusinessRuleUtils.getBusinessRulesAliasesRow();
			writeToLogFile(BusinessRuleUtils.getStatusPreStepsMessage()+"Loading rules...\n",false,jobId);
			List<BusinessRule> businessRules = new ArrayList<BusinessRule>();
			// An empty set name selects one rule by identifier, an empty identifier selects the
			// whole set, and when both are given the one matching rule is added if it exists.
			if (businessRuleSetName.isEmpty()) {
				businessRules.add(BusinessRuleUtils.getBusinessRuleByIdentifier(sourceProject,targetProject,businessRuleIdentifier,brAliasesRows));
			} else if (businessRuleIdentifier.isEmpty()) {
				businessRules = BusinessRuleUtils.getBusinessRulesBySetName(sourceProject,targetProject,jobId,businessRuleSetName,brAliasesRows);
			} else {
				BusinessRule br = BusinessRuleUtils.getBusinessRuleBySetNameAndIdentifier(sourceProject,targetProject,businessRuleSetName,businessRuleIdentifier,brAliasesRows);
				if (br!=null) {
					businessRules.add(br);
				}
			}
			
			totalBusinessRulesCount = businessRules.size();

			// Taken here so the initialization time still covers rule loading when no rules are
			// found; it is taken again once setup has finished.
			long endInitTimeMS = System.currentTimeMillis();

			if (totalBusinessRulesCount > 0) {
	
				writeToLogFile(BusinessRuleUtils.getStatusPreStepsMessage()+"Loading inventories for Business rules...<br/>\n",false,jobId);
				// Inventories must be cached first, because data columns are loaded for each
				// cached inventory.
				loadProjectIdsInventories(businessRules, projectIdsInventories);
				loadProjectIdsInventoriesToDataColumns(projectIdsInventories, projectIdsInventoriesToDataColumnsMap);
		
				replacementTokensMap = BusinessRuleUtils.getBusinessRuleReplacementTokens(sourceLabel);
				
				// Workbench mode deletes data under the new filter, then copies the inventories of
				// the target project: only the assignment tables when the source and target
				// projects differ, otherwise every table the rules reference.
				if (isWorkbench) {
					String msg = " Data cleanup... ";
					new DataCleaner(Collections.singletonList(newInclusiveFilter),jobId,true,null,false,null,null,msg,null).massDeleteKB();
				
					Map<String, Inventory> tableNamesInventoriesForTargetProject = projectIdsInventories.get(targetProject.getId());
					Map<String, Inventory> businessRuleInventoriesMap = null;
					if (sourceProject.getId().intValue() != targetProject.getId().intValue()) {
						businessRuleInventoriesMap = getBusinessRuleInventoriesMapForBusinessRules(tableNamesInventoriesForTargetProject,businessRules,true);
					} else {
						businessRuleInventoriesMap = getBusinessRuleInventoriesMapForBusinessRules(tableNamesInventoriesForTargetProject,businessRules,false);
					}
						
					SpringUtil.getBean(BusinessRulesService.class).massCopyDataInWorkbenchMode(jobId,businessRuleInventoriesMap,sourceLabel,newInclusiveFilter);
				} else {
					// Production mode copies only when the source label and the new filter differ,
					// ignoring case.
					if (!(sourceLabel.equalsIgnoreCase(newInclusiveFilter))) {
						SpringUtil.getBean(BusinessRulesService.class).massCopyDataInProductionMode(jobId,sourceLabel,newInclusiveFilter);
					}
				}
		
				writeToLogFile(BusinessRuleUtils.getStatusPreStepsMessage()+"Loading navigation mappers...<br/>\n",false,jobId);
				navigations = SpringUtil.getBean(InventoryService.class).getInventoryNameToNavigationNameSetMap();
				// Every navigation set gets the empty string as a member.
				for (SortedSet<String> navigations :this.navigations.values()) {
					navigations.add("");
				}
				
				// Header cells are in the same order as the cells that addRuleToLog writes.
				log.append("<table>")
				.append("<tr style='border: 1px solid rgb(204, 204, 153);'>")
				.append("<td class='columnHeader'>")
				.append("&nbsp;")
				.append("</td>")
				.append("<td class='columnHeader'>")
				.append("Set name")
				.append("</td>")
				.append("<td class='columnHeader'>")
				.append("Identifier")
				.append("</td>")
				.append("<td class='columnHeader'>")
				.append("Action")
				.append("</td>")
				.append("<td class='columnHeader'>")
				.append("Assignment Table Name")
				.append("</td>")
				.append("<td class='columnHeader'> ")
				.append("Status")
				.append("</td>")
				.append("<td class='columnHeader'> ")
				.append("Execution time")
				.append("</td>")
				.append("</tr>");
				
				endInitTimeMS = System.currentTimeMillis();

				// Cancellation is checked before each rule; on break the remaining rules get no
				// log row.
				for (int i = 0; i < totalBusinessRulesCount; i++) {

					currentBusinessRulesCount += 1;

	                if (SpringUtil.getBean(SystemGenerationHistoryDao.class).isJobCancelled(jobId)) {
	                    break;
	                }

	                long startBRTimeMS =  System.currentTimeMillis();
	                BusinessRule br = businessRules.get(i);
	                StringBuffer errorMessage=new StringBuffer("Error: ");
	                br.setBre(this);
	                // A rule that fails validation is not applied; its row shows the collected
	                // message, which starts with "Error: " and so is shown in red.
	                boolean isValid = br.validate(errorMessage);
	                if (isValid) {
		                try {
		                	br.setBre(this);
		                	writeToLogFile(BusinessRuleUtils.getStatusPrefixMessage(br)+"executing...",false,jobId);

		                	setRecordCountPassingConditionsValidationPriorToRowNum(0);

		                	String status = applyRule(br);
			                long endBRTimeMS = System.currentTimeMillis();
			                String executingBRTimeMsg = SCUtil.getBuildMessage(endBRTimeMS - startBRTimeMS, "" , true);
			                addRuleToLog(br,executingBRTimeMsg,status);
		                } catch (Exception e) {
		                	e.printStackTrace();
		                	addRuleToLog(br,"&nbsp;","Error: "+e.getMessage());
		                }
	                } else {
	                	addRuleToLog(br,"&nbsp;",errorMessage.toString());
	                }
				}
			}
			log.append("</table>");
			
			
			// The summary shows the total time, the initialization time and the escaped job
			// parameters. It is written with append false and the table with append true, so the
			// table follows the summary.
			long endTimeMS = System.currentTimeMillis();
            String executingTimeMsg = SCUtil.getBuildMessage(endTimeMS - startTimeMS, totalBusinessRulesCount + " Business rules" , true);
            String msg=executingTimeMsg+"<br/>\n";
            String executingInitTimeMsg = SCUtil.getBuildMessage(endInitTimeMS - startInitTimeMS, "Initialization" , true);
            msg+="( "+executingInitTimeMsg+")<br/>\n";

            msg+=" <b>Set name:</b> '"+escapeHtml(businessRuleSetName)+"'<br/>";
            msg+= " <b>Identifier:</b> '"+escapeHtml(businessRuleIdentifier) +"'";
            msg+="<br/> <b>Source label:</b> '"+escapeHtml(sourceLabel)+"'";
            msg+="<br/> <b>Source Project:</b> '"+escapeHtml(sourceProject.getName())+"'";
            msg+="<br/> <b>Target label:</b> '"+escapeHtml(getNewInclusiveFilter())+"'";
            msg+="<br/> <b>Target Project:</b> '"+ escapeHtml(targetProject.getName())+"'";
            msg+="<br/><br/>\n";
            writeToLogFile(msg,false,jobId);
            writeToLogFile(log.toString(),true,jobId);            
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
	 * Dispatches on the action, ignoring case, to the matching generator, which gets this engine.
	 * The rule must be the matching subclass or the cast throws ClassCastException. Any other
	 * action applies nothing and returns "0 records.". An UPDATE whose generator returns 12 yields
	 * "12 records.".
	 */
	public String applyRule(BusinessRule businessRule) throws Exception {
        String action= businessRule.getAction();
        int count=0;
        if (action.equalsIgnoreCase("DELETE")) {
	        BusinessRuleDeleteSQLGenerationUtils brUtils=new BusinessRuleDeleteSQLGenerationUtils(this);
	        count=brUtils.applyDeleteRule((BusinessRuleDelete)businessRule);
        } else if (action.equalsIgnoreCase("UPDATE")) {
        	BusinessRuleUpdateSQLGenerationUtils brUtils=new BusinessRuleUpdateSQLGenerationUtils(this);
        	count=brUtils.applyUpdateRule((BusinessRuleUpdate)businessRule);
        } else if (action.equalsIgnoreCase("INSERT")) {
        	BusinessRuleInsertSQLGenerationUtils brUtils=new BusinessRuleInsertSQLGenerationUtils(this);
        	count=brUtils.applyInsertRule((BusinessRuleInsert)businessRule);
        }
        return count+" records.";
	}

	/**
	 * Builds a case-insensitive map from table name to inventory, using either only each rule's
	 * assignment table or every table the rule names. A name missing from tableNamesInventories is
	 * still added, with a null value.
	 */
	private Map<String, Inventory> getBusinessRuleInventoriesMapForBusinessRules(Map<String, Inventory> tableNamesInventories, List<BusinessRule> businessRules, boolean isReturnAssignmentTablesOnly) {
		int businessRulesCount = businessRules.size();

		// Inventory elements by table Name
		Map<String, Inventory> res = new TreeMap<String, Inventory>(String.CASE_INSENSITIVE_ORDER);

		for (int i = 0; i < businessRulesCount; i++) {
			BusinessRule br = businessRules.get(i);
			if(isReturnAssignmentTablesOnly) {
				BusinessRuleInventory bri = br.getBusinessRuleAssignmentInventory();
				res.put(bri.getTableName(), tableNamesInventories.get(bri.getTableName()));
			}else {
				Set<String> tableNamesSet = br.getTableNames();
				Iterator<String> iter = tableNamesSet.iterator();
				while (iter.hasNext()) {
					String tableName = iter.next();
					res.put(tableName, tableNamesInventories.get(tableName));
				}
			}
		}
		return res;
	}

	/**
	 * Returns null when the project, table or column is not cached; the table and column lookups
	 * ignore case.
	 */
	public DataColumn getDataColumn(Integer projectId, String tableName, String columnName) {

		Map<String, Map<String, DataColumn>> inventoriesToDataColumns = projectIdsInventoriesToDataColumnsMap.get(projectId);
		if (inventoriesToDataColumns != null) {
			Map<String, DataColumn> dataColumns = inventoriesToDataColumns.get(tableName);
			if (dataColumns != null) {
				return dataColumns.get(columnName);
			}
		}
		return null;
	}

	/**
	 * Builds a fresh case-insensitive map for the given rules on each call through
	 * addDataColumnsToMap, separate from the engine's own column cache.
	 */
	public Map<String, Map<String, DataColumn>> getDataColumnsForBusinessRules(Project project, List<BusinessRule> businessRules) {
		int businessRulesCount = businessRules.size();

		// DataColumn elements by table Name
		Map<String, Map<String, DataColumn>> res = new TreeMap<String, Map<String, DataColumn>>(String.CASE_INSENSITIVE_ORDER);

		for (int i = 0; i < businessRulesCount; i++) {
			BusinessRule br = businessRules.get(i);
			Set<String> tableNames = br.getTableNames();

			for (String tableName : tableNames) {
				addDataColumnsToMap(project, tableName, res);
			}
		}

		return res;
	}

	/**
	 * Returns null when the project or the table is not cached; the table lookup is
	 * case-sensitive.
	 */
	public Inventory getInventory(Integer projectId, String tableName) {

		Map<String, Inventory> inventories = projectIdsInventories.get(projectId);
		if (inventories != null) {
			return inventories.get(tableName);
		}
		return null;
	}

	public Integer getJobId() {
		return jobId;
	}

	public SortedMap<String, SortedSet<String>> getNavigations() {
		return navigations;
	}

	public String getNewInclusiveFilter() {
		return newInclusiveFilter;
	}

	public Map<String, String> getReplacementTokensMap() {
		return replacementTokensMap;
	}

	public String getSourceLabel() {
		return sourceLabel;
	}

	public Project getTargetProject() {
		return targetProject;
	}

	public Integer getUserId() {
		return userId;
	}

	/**
	 * Caches every inventory of every rule under the project it belongs to; an inventory with no
	 * project throws from addingInventoriesToMap.
	 */
	private void loadProjectIdsInventories(List<BusinessRule> businessRules, Map<Integer, Map<String, Inventory>> projectIdsInventories)
	throws Exception {
		for (BusinessRule br : businessRules) {

			Set<BusinessRuleInventory> bris = br.getAllBusinessRuleInventories();
			for (BusinessRuleInventory bri : bris) {
				addingInventoriesToMap(bri.getProjectWhereInventoryBelongTo(), projectIdsInventories, bri.getTableName());
			}
		}
	}

	/**
	 * For each cached project, switches the project context, loads the columns of each cached
	 * inventory not already present, and restores the previous context after each project.
	 */
	private void loadProjectIdsInventoriesToDataColumns(Map<Integer, Map<String, Inventory>> projectIdsInventories,
			Map<Integer, Map<String, Map<String, DataColumn>>> projectIdsInventoriesToDataColumnsMap) {

		Iterator<Integer> projectIterator = projectIdsInventories.keySet().iterator();
		while (projectIterator.hasNext()) {
			Integer projectId = projectIterator.next();

			Project currentProject = CurrentProjectContextHolder.getProject();
			try {
				CurrentProjectContextHolder.setState(projectId.intValue());

				Map<String, Map<String, DataColumn>> inventoriesToDataColumns = projectIdsInventoriesToDataColumnsMap.get(projectId);
				if (inventoriesToDataColumns == null) {
					inventoriesToDataColumns = new TreeMap<String, Map<String, DataColumn>>(String.CASE_INSENSITIVE_ORDER);
					projectIdsInventoriesToDataColumnsMap.put(projectId, inventoriesToDataColumns);
				}

				Map<String, Inventory> inventoriesMap = projectIdsInventories.get(projectId);
				Iterator<String> inventoriesIterator = inventoriesMap.keySet().iterator();
				while (inventoriesIterator.hasNext()) {
					String tableName = inventoriesIterator.next();
					Inventory inventory = inventoriesMap.get(tableName);

					Map<String, DataColumn> dataColumnsMap = inventoriesToDataColumns.get(tableName);
					if (dataColumnsMap == null) {
						// Only inventories that were found are cached, so inventory is non-null
						// here.
						List<DataColumn> dataColumns = SpringUtil.getBean(InventoryService.class).getDataColumns(inventory.getId(), true);

						dataColumnsMap = new TreeMap<String, DataColumn>(String.CASE_INSENSITIVE_ORDER);
						inventoriesToDataColumns.put(tableName, dataColumnsMap);

						// DataColumn name to DataColumn
						for (DataColumn dataColumn : dataColumns) {
							dataColumnsMap.put(dataColumn.getName(), dataColumn);
						}
					}
				}
			} finally {
				CurrentProjectContextHolder.setState(currentProject.getId().intValue());
			}
		}
	}

	public int getCurrentBusinessRuleCount() {
		return currentBusinessRulesCount;
	}

	public int getTotalBusinessRuleCount() {
		return totalBusinessRulesCount;
	}
	
	public Project getSourceProject() {
		return sourceProject;
	}

	public int getRecordCountPassingConditionsValidationPriorToRowNum() {
		return recordCountPassingConditionsValidationPriorToRowNum;
	}

	public void setRecordCountPassingConditionsValidationPriorToRowNum(
			int recordCountPassingConditionsValidationPriorToRowNum) {
		this.recordCountPassingConditionsValidationPriorToRowNum = recordCountPassingConditionsValidationPriorToRowNum;
	}

	public boolean isWorkbench() {
		return isWorkbench;
	}
}
