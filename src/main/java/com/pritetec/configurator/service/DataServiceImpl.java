/*
 * Implements DataService mostly by passing reads, writes, permission checks and counts straight to
 * DataDao. It adds the control flow for long-running jobs: copying data between labels, exporting
 * tables to Excel and XML, building audit reports, deleting duplicate rows, creating placeholder
 * parents for orphan rows and building re-injection labels. Job methods report progress through
 * GeneralMnt.writeToJobOutput or the business-rule log, and several check for cancellation between
 * steps. Collaborators are set through setters and shared by all methods; the current project
 * comes from CurrentProjectContextHolder. Re-injection works in two levels:
 * generateReinjectionLabels validates each table and wraps a pivot view around a per-table call to
 * generateReinjectionLabels_internalNewTransaction, then merges the resulting labels.
 */
package com.pritetec.configurator.service;

import com.bea.core.repackaged.springframework.util.Assert;
import com.pritetec.configurator.DataFactory;
import com.pritetec.configurator.autoinjectors.engines.fld.FLDBlockStructure;
import com.pritetec.configurator.autoinjectors.general.GeneralMnt;
import com.pritetec.configurator.dao.AuditDataDao;
import com.pritetec.configurator.dao.DataDao;
import com.pritetec.configurator.dao.DirectConnectDao;
import com.pritetec.configurator.dao.ScenarioDao;
import com.pritetec.configurator.dao.SystemGenerationHistoryDao;
import com.pritetec.configurator.dao.util.AuditReportGeneratorCallback;
import com.pritetec.configurator.dao.util.DaoUtil;
import com.pritetec.configurator.domain.ColumnValueSearchResult;
import com.pritetec.configurator.domain.DataColumn;
import com.pritetec.configurator.domain.DataRow;
import com.pritetec.configurator.domain.DuplicatePrimaryKeyValues;
import com.pritetec.configurator.domain.IdAndName;
import com.pritetec.configurator.domain.IdAndNameUtils;
import com.pritetec.configurator.domain.InvalidChildForeignKeyValues;
import com.pritetec.configurator.domain.Inventory;
import com.pritetec.configurator.domain.NavigationMappersInLabelsButNotInScenario;
import com.pritetec.configurator.domain.Project;
import com.pritetec.configurator.domain.UserFilterPermissions;
import com.pritetec.configurator.generation.TDataColumnStructure;
import com.pritetec.configurator.knowledge.ValidationEngine;
import com.pritetec.configurator.knowledge.br.BusinessRuleEngine;
import com.pritetec.configurator.knowledge.br.BusinessRuleUtils;
import com.pritetec.configurator.knowledge.reports.AuditReportGeneratorCallbackImpl;
import com.pritetec.configurator.knowledge.reports.ReportGenerationEngine;
import com.pritetec.configurator.knowledge.reports.ReportUtils;
import com.pritetec.configurator.knowledge.reports.TableNode;
import com.pritetec.configurator.scenario.generation.queue.Script;
import com.pritetec.configurator.utility.BuildLog;
import com.pritetec.configurator.utility.Config;
import com.pritetec.configurator.utility.CurrentProjectContextHolder;
import com.pritetec.configurator.utility.FileType;
import com.pritetec.configurator.utility.Log;
import com.pritetec.configurator.utility.SCUtil;
import com.pritetec.configurator.utility.SpringUtil;
import com.pritetec.configurator.utility.WorkbookUtil;

import java.io.File;
import java.io.PrintWriter;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.concurrent.atomic.AtomicInteger;

import javax.servlet.http.HttpSession;

import org.apache.commons.io.IOUtils;
import org.apache.poi.ss.usermodel.Workbook;

import weblogic.auddi.util.uuid.UUID;

/**
 * Collaborators arrive through setter injection and are used without null checks, so each setter a
 * called method relies on must have run first. For example, copyData needs dataDao and
 * systemGenerationHistoryDao, and needs navigationService whenever a mapper id other than -1 is
 * given.
 */
public class DataServiceImpl implements DataService{

	private DataDao dataDao;
	private ParameterService parameterService;
	private AuditDataDao auditDataDao;
	private ScenarioDao scenarioDao;
	private InventoryService inventoryService;
	private NavigationService navigationService;
	
	public void setDataDao( DataDao dataDao){
		this.dataDao = dataDao;
	}
	
	public void setParameterService( ParameterService parameterService){
		this.parameterService = parameterService;
	}
	
	public void setAuditDataDao(AuditDataDao auditDataDao) {
		this.auditDataDao = auditDataDao;
	}
	
	public void setScenarioDao(ScenarioDao scenarioDao) {
		this.scenarioDao = scenarioDao;
	}

	public void setInventoryService(InventoryService inventoryService) {
		this.inventoryService = inventoryService;
	}

	public void setNavigationService(NavigationService navigationService) {
		this.navigationService = navigationService;
	}

	/**
	 * Read only by copyData, which asks it after each table-and-label copy whether the job was
	 * cancelled.
	 */
	private SystemGenerationHistoryDao  systemGenerationHistoryDao= null;
	
	@Override
	public void setSystemGenerationHistoryDao( SystemGenerationHistoryDao  systemGenerationHistoryDao) {
		this.systemGenerationHistoryDao=systemGenerationHistoryDao;
	}

	/**
	 * Supplies the session tagging and cancellation check used by the two re-injection methods; no
	 * other method reads it.
	 */
	private GenerationService generationService = null;


	/**
	 * These suffixes are appended to the clean source label to name the labels that re-injection
	 * produces. With a clean label CLEAN they give CLEAN_ADDONS_DEFINES, CLEAN_ADDONS_UPDATES,
	 * CLEAN_DELETES, CLEAN_MERGED and CLEAN_UNMERGED_ADDONS_UPDATES.
	 */
	public static final String LABEL_SUFFIX_ADDONS_DEFINES = "_ADDONS_DEFINES";

	public static final String LABEL_SUFFIX_ADDONS_UPDATES = "_ADDONS_UPDATES";

	public static final String LABEL_SUFFIX_DELETES = "_DELETES";

	public static final String LABEL_SUFFIX_MERGED = "_MERGED";
	
	public static final String LABEL_SUFFIX_UNMERGED_ADDONS_UPDATES = "_UNMERGED_ADDONS_UPDATES";


	public void setGenerationService(GenerationService generationService) {
		this.generationService = generationService;
	}

	/**
	 * Copies every listed table from each source label into the target label and returns the
	 * summed row count. It makes one DataDao.massCopyData call per table and label.
	 * historySequence also serves as the job id for the business-rule log. Example: two tables and
	 * three source labels make six copy calls; copies of 10, 0, 5, 7, 2 and 1 rows return 25. An
	 * empty table map makes no calls and returns 0.
	 */
	@Override
	public int copyData(Map<String, Integer> tableNamesIds,
						List<String> sourceLabels, 
						String targetLabel,
						Integer navigationMapperId,
						Integer historySequence,
						boolean isBusinessRulesJob,
						String valueToMatchForCopy,
						boolean isValueToMatchForCopyComparedCaseInsensitive) {
		
		Integer jobId = historySequence;
		
		int tableCounter= tableNamesIds.size();
		
		String msg ="Starting the copy of "+tableCounter+" tables...";
		
		if (isBusinessRulesJob) {
			BusinessRuleEngine.writeToLogFile(BusinessRuleUtils.getStatusPreStepsMessage()+msg,false,jobId);
		}else {
			GeneralMnt.writeToJobOutput(CurrentProjectContextHolder
					.getProjectId(), historySequence, msg);
		}
		
		// A null mapper id leaves the name null, so messages omit the mapper clause. -1 is shown
		// as N/A without any lookup. Any other id is resolved through navigationService, taking
		// the first reference it returns.
		String navigationName=null;
		if (null!=navigationMapperId) {
			if (navigationMapperId.intValue()==-1) {
				navigationName="N/A";
			}else {
				navigationName=navigationService.getNavigationReferencesById(Collections.singletonList(navigationMapperId)).get(0).getName();
			}
		}
		
		int curentTableIndex=0;
		
		int currentCopyCount=0;
		int totalCopyCount =0;
		
		// The start time feeds the throughput text in each progress message and in the final
		// summary.
		long startTime=System.currentTimeMillis();
		
		for (String tableName:tableNamesIds.keySet()) {
			
			Integer tableId=tableNamesIds.get(tableName);
			
			curentTableIndex++;
			
			for(String sourceLabel:sourceLabels) {
				
				msg ="Table: [ "+curentTableIndex+" / "+tableCounter+" ]: Copying from the label: '"+sourceLabel+"' to '"+targetLabel+"' for the table: '"+tableName+"'";
				
				if (null!=navigationName) {
					msg = msg + " for the navigation mapper '"+navigationName+"'";
				}
				if (null!=valueToMatchForCopy && valueToMatchForCopy.trim().length()!=0){
						msg = msg + ", "
						+ " matching the data value '"+valueToMatchForCopy+"' (case insensitive comparison = "+isValueToMatchForCopyComparedCaseInsensitive+") ";
			  	}
				// totalCopyCount here does not yet include the copy about to start, so the first
				// message of the run reports 0 records copied.
				msg = msg + ".<br/>" +totalCopyCount+" records copied so far, in "+SCUtil.getRecordStatisticsMessage((System.currentTimeMillis()-startTime),totalCopyCount) + " "
						+ " <br/>(Note that each table copy proceeds as a single operation, and thus provides no intermediate updates) ";
				 
				if (isBusinessRulesJob) {
					BusinessRuleEngine.writeToLogFile(BusinessRuleUtils.getStatusPreStepsMessage()+msg,false,jobId);
				}else {
					GeneralMnt.writeToJobOutput(CurrentProjectContextHolder
							.getProjectId(), historySequence, msg);
				}
						
				// The addendum clause is null. The mapper id, match value and case flag are passed
				// unchanged, so every table and label is restricted in the same way.
				currentCopyCount = dataDao.massCopyData(tableId, (String) null, sourceLabel,
						targetLabel,navigationMapperId,valueToMatchForCopy,isValueToMatchForCopyComparedCaseInsensitive);
			
				// Cancellation is checked after each copy rather than before, so the first copy
				// always runs. Throwing an unchecked exception ends both loops before this copy's
				// rows reach the total, and the exception propagates to the caller.
				boolean isJobCancelled= systemGenerationHistoryDao.isJobCancelled(historySequence);
			
				if (isJobCancelled) {
					throw new RuntimeException("Job cancelled: rolling back transaction.");
				}
				
				totalCopyCount = totalCopyCount + currentCopyCount;
			}
		}
		msg = "Data Copy COMPLETED for "+tableCounter+" / "+tableCounter+" tables from the labels: "+sourceLabels; 
		if (null!=navigationName) {
			msg = msg + ", for the navigation mapper '"+navigationName+"', ";
		}
		if (null!=valueToMatchForCopy && valueToMatchForCopy.trim().length()!=0){
			msg = msg + " matching the data value '"+valueToMatchForCopy+"' (case insensitive comparison = "+isValueToMatchForCopyComparedCaseInsensitive+"),  ";
		}
		msg = msg+" to the label: "+targetLabel+" .";
		msg = msg + "<br/>Total number of records: "+totalCopyCount+", copied in "+SCUtil.getRecordStatisticsMessage((System.currentTimeMillis()-startTime),totalCopyCount);
		
		// Unlike the progress messages, the completion message on the business-rule path carries
		// no status prefix.
		if (isBusinessRulesJob) {
			BusinessRuleEngine.writeToLogFile(msg,false,jobId);
		}else {
			GeneralMnt.writeToJobOutput(CurrentProjectContextHolder
					.getProjectId(), historySequence, msg);
		}
		
		return totalCopyCount;
	}

	/**
	 * Writes one Excel file per inventory from the rows already held in each Inventory object;
	 * nothing is re-read from the database. The table structure is reloaded by id before each
	 * export. The fourth export argument is true here, whereas exportRSCTable passes false. Any
	 * export failure is rethrown as an Error, which stops the remaining inventories.
	 */
	@Override
	public void createExcelTemplates(Map<String, Inventory> inventories, Integer historySequence,boolean isBlankTemplateIncluded) {
		Iterator<String> iterator = inventories.keySet().iterator();
		while (iterator.hasNext()) {
			String tableName = iterator.next();
			Inventory inventory = inventories.get(tableName);
			List<DataRow> data = inventory.getData();
			int tableId = inventory.getId();
			FLDBlockStructure structure = new FLDBlockStructure(tableId);
			structure.loadTableStructure();
			try {
				WorkbookUtil.exportData(structure, data, historySequence,true,isBlankTemplateIncluded);
			}catch(Exception e) {
				throw new Error(e);
			}
		}
	}

	@Override
	public int deleteData(String inclFilter, String tableName,String navigationFilter) {
		// This three-argument form passes null as the column-to-values mapping.
		return dataDao.deleteData(inclFilter, tableName,navigationFilter,null);
	}

	@Override
	public int deleteData(String inclFilter, String tableName,String navigationFilter,Map<String,List<String>> columnNamesValuesMapping) {
		return dataDao.deleteData(inclFilter, tableName,navigationFilter,columnNamesValuesMapping);
	}

	@Override
	public void exportRSCTable(String tableName, Integer historySequence,String inclusiveFilters) {
		String targetFolder= SCUtil.generateTempFolderName(CurrentProjectContextHolder
				.getProjectId(), historySequence);
		// The output path is the job's temp folder plus the table name and the XLS extension. If
		// that file already exists the table is not exported again, so repeated calls within one
		// job write it once.
		File outputFile=new File(targetFolder+"/"+tableName+FileType.XLS.getFileExtension());
		boolean exists=outputFile.exists();
		if (exists) {
			return;
		}
		// A table name unknown to the inventory ends the call without an error or a file.
		Integer tableId=inventoryService.getInventoryId(tableName,false);
		if (tableId==null) {
			return;
		}
		FLDBlockStructure tableStructure = new FLDBlockStructure(tableId);
		tableStructure.loadTableStructure();
		// inclusiveFilters is a comma-delimited string here; getData(int, String) splits it into
		// separate filter entries.
		List<DataRow> data = getData(tableId, inclusiveFilters);
		try {
			WorkbookUtil.exportData(tableStructure, data, historySequence,false,true);
		}catch(Exception e) {
			throw new Error(e);
		}
	}

	/**
	 * Returns the DataColumns named in columnNamesToBeRetrieved, in that list's order, matching
	 * names case-insensitively and taking the first match. Example: requesting [NAME, code]
	 * against columns CODE and NAME returns NAME, then CODE. A requested name listed twice yields
	 * the same column twice. A name with no match throws an Error; its text is shown as HTML, so
	 * spaces in the column name become &nbsp;.
	 */
	@Override
	public List<DataColumn> filterDataColumns(String tableName,List<DataColumn> dcList,List<String> columnNamesToBeRetrieved){
		List<DataColumn> onlyRetrieveTheseDataColumns = new ArrayList<DataColumn>();
		for (String columnName:columnNamesToBeRetrieved){
			boolean isColumnFound=false;
			for (DataColumn dc:dcList){
				String dcn=dc.getName();
				if (columnName.equalsIgnoreCase(dcn)){
					onlyRetrieveTheseDataColumns.add(dc);
					isColumnFound=true;
					break;
				}
			}
			if (!isColumnFound){
				throw new Error("Cannot find the column: '"+columnName.replaceAll(" ", "&nbsp;")+"' in the table: '"+tableName+"'");
			}
		}
		return onlyRetrieveTheseDataColumns;
	}

	@Override
	public List<DataRow> getData(int tableId, List<String> inclusiveFilters,
			Map<DataColumn, String> restrictToRowsWithTheseColumnValues,
			List<DataColumn> onlyRetrieveTheseDataColumns,String datarowId) {
		return dataDao.getData(tableId, inclusiveFilters,restrictToRowsWithTheseColumnValues,onlyRetrieveTheseDataColumns,datarowId);
	}

	@Override
	public List<DataRow> getData(int tableId, String inclusiveFiltersParam) {
		// A null or empty filter string gives an empty filter list. Otherwise the string is split
		// by SCUtil.splitCommaDelimitedLabels, so a value such as A,B reaches the DAO as separate
		// entries.
		List<String> inclusiveFilters = new ArrayList<String>();
		if (inclusiveFiltersParam != null && ! inclusiveFiltersParam.equalsIgnoreCase("")) {
			inclusiveFilters = SCUtil.splitCommaDelimitedLabels(inclusiveFiltersParam);
		}
		return dataDao.getData(tableId, inclusiveFilters,null,null, null);
	}

	@Override
	public List<DataRow> getData(String tableName, String inclusiveFilter) {
		// Shorthand for the five-argument form with no column-value restriction, no column subset
		// and no row id.
		return getData(tableName,inclusiveFilter,null,null,null);
	}

	@Override
	public List<DataRow> getData(String tableName, String inclusiveFilter,Map<DataColumn, String> restrictToRowsWithTheseColumnValues,List<DataColumn> onlyRetrieveTheseDataColumns,String datarowId) {
		// An unknown table name returns a new empty list rather than failing, so callers see the
		// same result as for a table with no matching rows.
		Integer tableId = inventoryService.getInventoryId(tableName);
		if (tableId==null) {
			return new ArrayList<DataRow>();
		}
		// Unlike getData(int, String), the filter string is passed as a single entry and is not
		// split on commas; a null filter leaves the list empty.
		List<String> inclusiveFilters = new ArrayList<String>();
		if (inclusiveFilter != null) {
			inclusiveFilters.add(inclusiveFilter);
		}
		List<DataRow> toReturn = getData(tableId,inclusiveFilters,restrictToRowsWithTheseColumnValues,onlyRetrieveTheseDataColumns, datarowId);
		return toReturn;
	}

	@Override
	public Map<String, Map<String, Properties>> getTableColumns(String inclFilter, String fromString) {
		return dataDao.getTableColumns(inclFilter, fromString);
	}

	@Override
	public List<String> getValuesAt(String tableName,String columnName, String inclusiveFilter) {
		return dataDao.getValuesAt(tableName, columnName, inclusiveFilter);
	}

	@Override
	public boolean hasRecords(String tableName,String inclusiveFilter) {
		return dataDao.hasRecords(tableName,inclusiveFilter);
	}

	@Override
	public void insertData(int inventoryId, List<DataRow> rows,Integer[] columnSequenceToIDMap, boolean dataIncludesRowIds) {
		// When the caller gives no column map, one is built from the inventory, with false as the
		// second argument. addData relies on this by always passing null.
		if (columnSequenceToIDMap==null) {
			columnSequenceToIDMap = inventoryService.getColumnSequenceToIDMap(inventoryId, false);
		}
		dataDao.insertData(inventoryId, rows,columnSequenceToIDMap,dataIncludesRowIds);
	}

	@Override
	public void insertData(String tableName,List<DataRow> rows,Integer[] columnSequenceToIDMap) {
		// Resolves the table id by name and inserts with rows treated as carrying no row ids. The
		// lookup result is unboxed to int, so the name must resolve to an id.
		insertData(inventoryService.getInventoryId(tableName),rows,columnSequenceToIDMap,false);
	}

	@Override
	public int massCopyData(Integer inventoryId, String addendumClause,List<String> sourceLabels, String targetLabel) {
		// An empty source list returns 0. No navigation mapper or match value is passed, and
		// case-insensitive matching is off.
		int sum =0;
		for (String sourceLabel:sourceLabels){
			// Sums the rows copied from each source label.
			sum = sum + dataDao.massCopyData(inventoryId, addendumClause, sourceLabel, targetLabel,null,null,false);
		}
		return sum;
	}

	@Override
	public int massCopyKB(List<String> sourceLabels, String targetLabel,
						  Integer historySequence,Integer navigationMapperId,boolean isBusinessRulesJob,
							String valueToMatchForCopy,boolean isValueToMatchForCopyComparedCaseInsensitive) {

		// This gathering message goes to the job output even for business-rule jobs; copyData
		// sends its later messages to the business-rule log instead.
		GeneralMnt.writeToJobOutput(CurrentProjectContextHolder
				.getProjectId(), historySequence,"Now gathering table names/ids for sourceLabels = "+sourceLabels);

		// The inventory service supplies the table names and ids for the given source labels. The
		// iteration order of this map sets the order in which copyData processes the tables.
		Map<String,Integer> tableNamesIds = inventoryService.getTableNamesIds(sourceLabels);

		return copyData(tableNamesIds,sourceLabels,targetLabel,navigationMapperId,historySequence,isBusinessRulesJob,valueToMatchForCopy,isValueToMatchForCopyComparedCaseInsensitive);
	}

	@Override
	public int updateAllDataValuesBasedOnCurrentValueRegardlessOfTable(List<String> labels, Integer navigationMapperId,String fromString, String toString, boolean cleanupOrphanRowsThatExistPostUpdateAsIWillNotDoItManuallyLater,boolean isDataPrepopulatedInTemp) {
		// Runs the value replacement once per label and returns the summed count; an empty label
		// list returns 0.
		int count= 0;
		for (String label:labels) {
			count = count + dataDao.updateAllDataValuesBasedOnCurrentValueRegardlessOfTable(label,navigationMapperId,fromString, toString, cleanupOrphanRowsThatExistPostUpdateAsIWillNotDoItManuallyLater,isDataPrepopulatedInTemp);
		}
		return count;
	}

	@Override
	public int updateDataForTableAndColumns(String inclFilter, String fromString, String toString, String tableName,List<String> columns,boolean setDataValueOnlyIfFromStringMatchesCurrentValue) {
		return dataDao.updateDataForTableAndColumns(inclFilter, fromString, toString, tableName, columns,setDataValueOnlyIfFromStringMatchesCurrentValue);
	}

	@Override
	public List<String> getDistinctFilters(boolean isAudit) {
		return dataDao.getDistinctFilters(isAudit);
	}

	@Override
	public List<String> getDistinctFilters() {
		return getDistinctFilters(false);
	}

	@Override
	public List<String> getDistinctFilters(Integer tableId) {
		// Reads the distinct values of the inclusive_filter type for one table, with no criteria
		// and -1 as the row number.
		return getDistinctValues(tableId, "inclusive_filter", null, -1);
	}

	@Override
	public List<String> getDistinctValues(Integer tableId, String type,String criteria, int rowNum) {
		return dataDao.getDistinctValues(tableId, type, criteria, rowNum);
	}

	@Override
	public List<String> getDistinctValues(int tableId, DataColumn columnToQuery,
										  String columnToQueryCriteria, Map<DataColumn, String> additionalColumnsWithCriteriasMap, int rowNum) {
		return dataDao.getDistinctValues(tableId, columnToQuery, columnToQueryCriteria, additionalColumnsWithCriteriasMap, rowNum);
	}

	@Override
	public void checkFiltersNoWritePermissions(int tableId, Map<String, String> filterNamesValues,FLDBlockStructure fldBlockStructure) throws Exception {
		dataDao.checkFiltersNoWritePermissions(tableId, filterNamesValues,fldBlockStructure);
	}

	@Override
	public int updateData(Integer[] columnSequenceToIDMap,Map<Integer, Map<Integer, String>> rowIdToSequenceValueMap,int maxPosition) {
		return dataDao.updateData(columnSequenceToIDMap, rowIdToSequenceValueMap, maxPosition);
	}

	@Override
	public int updateData(Integer[] columnSequenceToIDMap,Map<Integer, Map<Integer, String>> rowIdToSequenceValueMap,int maxPosition,Map<Integer, Map<Integer, Boolean>>  emptyDataColumnSequencesMap) {
		return dataDao.updateData(columnSequenceToIDMap, rowIdToSequenceValueMap, maxPosition,emptyDataColumnSequencesMap);
	}

	@Override
	public void storeFiltersForParentFilteringInSession(HttpSession session, Inventory inventory, String tableId, List<String> columnNamesPC) {

		try {
			// Prepares a child table's filter from the parent row selected in the session. The
			// previous msg-pc notice for the table is removed first, so any early return leaves no
			// stale notice. The method returns without changes when the inventory is null, its
			// parent name is not a known table, the session holds no parentRowFiltering entry for
			// the parent id, or no row comes back.
			session.removeAttribute("msg-pc"+tableId);
			if (inventory==null) {
				return;
			}
			String parentTableName = inventory.getParentName();
			Integer parentTableIdInt = inventoryService.getInventoryId(parentTableName,false);
			if (parentTableIdInt==null) {
				return;
			}
			String parentTableId=String.valueOf(parentTableIdInt);
			String rowId = SCUtil.getStringProperty(session, "parentRowFiltering"+parentTableId, false);
			if (rowId==null) {
				return;
			}
			Map<String, String>  filtersNamesValues = new HashMap<String, String>() ;

			String inclusiveFilter = SCUtil.getStringProperty(session, "globalIncFilter", false);
			// The parent row is read under the session's global label and restricted to the stored
			// row id; only the first returned row is used.
			List<DataRow> rows = getData(parentTableName, inclusiveFilter,null,null,rowId);
			if (rows== null || rows.isEmpty()) {
				return;
			}
			DataRow row = rows.get(0);
			// Filter keys are RSCCOLUMN_0, RSCCOLUMN_1 and so on. They take the parent row's
			// values by position, one for each entry in columnNamesPC, and a null value becomes an
			// empty string. Example: two names and parent values (A, null) give RSCCOLUMN_0=A and
			// RSCCOLUMN_1 empty.
			for (int i = 0; i < columnNamesPC.size(); i++) {
				String value = row.getValue(i);
				if (value==null) {
					value = "";
				}
				filtersNamesValues.put("RSCCOLUMN_"+i,value);
			}
			// The label, the filter map keyed by filters plus tableId, and the notice are stored
			// only after every value has been read.
			session.setAttribute("globalIncFilter",inclusiveFilter);
			session.setAttribute("filters"+tableId,filtersNamesValues);
			String msg="Data labeled by the parent row id: '"+rowId+"' table:'"+parentTableName+"'";
			session.setAttribute("msg-pc"+tableId,msg);
		} catch (Exception e) {
			// Any failure, including errors from session access or the data lookup, is rethrown as
			// an Error.
			throw new Error(e);
		}
	}

	@Override
	public int massUpdateData(int tableId, Map<String, String> filterNamesValues,FLDBlockStructure fldBlockStructure, Map<String, String> massUpdateNamesValues,boolean cleanupOrphanRowsThatExistPostUpdateAsIWillNotDoItManuallyLater) {
		return dataDao.massUpdateData(tableId, filterNamesValues, fldBlockStructure, massUpdateNamesValues,cleanupOrphanRowsThatExistPostUpdateAsIWillNotDoItManuallyLater);
	}

	@Override
	public List<String> getDataPagination( int tableId,FLDBlockStructure fldBlockStructure,Map<String, String> filterNamesValues, boolean isDataAudit) {
		return dataDao.getDataPagination(tableId,fldBlockStructure, filterNamesValues);
	}

	@Override
	public List<DataRow> getData(int tableId, int pageIndex,FLDBlockStructure fldBlockStructure,Map<String, String> filterNamesValues, boolean isDataAudit) {
		return dataDao.getData(tableId,pageIndex,fldBlockStructure, filterNamesValues);
	}

	@Override
	public List<DataRow> getData(int tableId, int pageIndex,FLDBlockStructure fldBlockStructure, Map<String, String> filterNamesValues,boolean isDataAudit, PrintWriter exportToThisWriterInsteadOfReturningHugeList, AtomicInteger rowCountReturnArgumentForExports,int maximumRowBufferSize) {
		return dataDao.getData(tableId, pageIndex, fldBlockStructure,filterNamesValues, exportToThisWriterInsteadOfReturningHugeList, rowCountReturnArgumentForExports,maximumRowBufferSize);
	}

	@Override
	public int deleteData(List<Integer> dataLineIds) {
		return dataDao.deleteData(dataLineIds);
	}

	@Override
	public int deleteData(int tableId,Map<String, String> filterNamesValues,boolean checkFilterPermissions) {
		return dataDao.deleteData(tableId,filterNamesValues, checkFilterPermissions);
	}

	@Override
	public int addData(FLDBlockStructure tableStructure, int tableId,Map<Integer, Map<Integer, String>> idsToSave) {

		// Converts the screen's row maps to DataRows and inserts them, returning how many rows
		// were built. Every row's label is validated and permission-checked during conversion,
		// before the insert runs. A failing row therefore stops the whole batch from this method.
		List<DataRow> rows = convert(tableStructure, idsToSave);

		insertData(tableId,rows,null,false);

		return rows.size();
	}

	private final List<DataRow> convert(FLDBlockStructure tableStructure, Map<Integer, Map<Integer, String>> toConvert) {

		// Each row map is looked up by the keys 0 to size minus one, so the outer map must be
		// keyed by consecutive row indexes. Within a row, keys 0 to n-1 hold the column values in
		// position order, where n is the number of columns. The label sits at maxPosition+2 and
		// the navigation mapper at maxPosition+3. Example: with maxPosition 7 the label is read
		// from key 9 and the mapper from key 10.
		int maxPosition=tableStructure.getMaxPosition();

		List<TDataColumnStructure> columnsStructure = tableStructure.getAllColumnsSortedByPosition();

		// Permissions are read once for the whole batch and reused for each row's check.
		Map<String, UserFilterPermissions> permissions = getFilterPermissionsForCurrentUser();

		List<DataRow> toReturn = new ArrayList<DataRow>();
		for (int i = 0; i < toConvert.size(); i++) {
			Map<Integer, String> rowDataMap = toConvert.get(i);
			String inclusiveValue = rowDataMap.get(maxPosition+2);
			SCUtil.validateLabel(inclusiveValue);
			checkFilterPermissions(inclusiveValue,permissions);
			String navValue = rowDataMap.get(maxPosition+3);

			String[] rowDataTemp = new String[columnsStructure.size()];

			for (int j = 0; j < columnsStructure.size(); j++) {
				rowDataTemp[j] = rowDataMap.get(j);
			}
			// Each row gets id -1 and its batch index; the last argument is null.
			DataRow row = new DataRow(-1, rowDataTemp,i, inclusiveValue, navValue,null);
			toReturn.add(row);
		}
		return toReturn;
	}

	@Override
	public Map<String, Map<Integer, UserFilterPermissions>> getFilterPermissions() {
		return dataDao.getFilterPermissions();
	}

	@Override
	public Map<String, UserFilterPermissions> getFilterPermissionsForCurrentUser() {
		return dataDao.getFilterPermissionsForCurrentUser();
	}

	@Override
	public void saveFilterPermissions(List<UserFilterPermissions> filtersPermissions) {
		// Replaces the stored permissions by deleting every existing entry before adding the given
		// list, so an empty list leaves none.
		dataDao.deleteFiltersPermissions();
		dataDao.addFiltersPermissions(filtersPermissions);
	}

	@Override
	public void addFiltersPermissions(List<UserFilterPermissions> filtersPermissions) {
		dataDao.addFiltersPermissions(filtersPermissions);
	}

	@Override
	public void checkFilterPermissions(String inclusiveFilter) {
		dataDao.checkFilterPermissions(inclusiveFilter);
	}

	@Override
	public void checkFilterPermissions(String inclusiveFilter, Map<String, UserFilterPermissions> permissions) {
		dataDao.checkFilterPermissions(inclusiveFilter,permissions);    
	}

	@Override
	public void deleteFiltersPermissions() {
		dataDao.deleteFiltersPermissions();
	}

	@Override
	public void freezeInclusiveFilters(List<String> labels) {
		// Calls setFilterPermissions with false once per label; an empty list does nothing.
		for (String label:labels) {
			dataDao.setFilterPermissions(label,false);
		}
	}

	@Override
	public List<String> getParameters(String module,String inclusiveFilter) {
		// The mapping table and its module, username, password and responsibility column names are
		// read from parameters and passed to the DAO together with the module and label.
		ParameterService.ParameterValueMap parameterValueMap = parameterService.getParameterValueMap();
		return dataDao.getParameters(module,inclusiveFilter,
				parameterValueMap.get(ParameterService.Parameter.TABLE_RESP_MODULE_MAPPING),
				parameterValueMap.get(ParameterService.Parameter.TABLE_RESP_MODULE_MAPPING$COLUMN_MODULE),
				parameterValueMap.get(ParameterService.Parameter.TABLE_RESP_MODULE_MAPPING$COLUMN_USERNAME),
				parameterValueMap.get(ParameterService.Parameter.TABLE_RESP_MODULE_MAPPING$COLUMN_PASSWORD),
				parameterValueMap.get(ParameterService.Parameter.TABLE_RESP_MODULE_MAPPING$COLUMN_RESPONSIBILITY)); 
	}

	@Override
	public Map<String, String> getLanguages(String inclusiveFilter) {
		return dataDao.getLanguages(inclusiveFilter);
	}

	@Override
	public Integer[] getDataRowAndDataValueCounts() {
		return dataDao.getDataRowAndDataValueCounts();
	}

	@Override
	public int massDeleteKB(String inclusiveFilter, String valueToMatchForDelete,boolean isValueToMatchForDeleteComparedCaseInsensitive,Integer navigationMapperId,Integer inventoryId) {
		return dataDao.massDeleteKB(inclusiveFilter, valueToMatchForDelete,isValueToMatchForDeleteComparedCaseInsensitive,navigationMapperId,inventoryId);
	}


	@Override
	public List<String> getDistinctNavigationsInUse(String tableName,
			boolean includeNA) {
		return dataDao.getDistinctNavigationsInUse(tableName, includeNA);
	}

	@Override
	public int processComparisonReportDataRowsWithoutIntersection(
			ReportGenerationEngine engine,
			Map<String, DataColumn> inventoryColumnNameToDataColumnsMap,
			Integer jobId, TableNode tableNode, List<String> sourceLabels,
			List<String> targetLabels, List<DataColumn> dataColumnsToCompare,
			List<DataColumn> dataColumnsToDisplay,
			boolean isDataFromSecondListIncluded,
			boolean isCaseInsensitiveComparison,
			boolean ifTableAlias1ColumnIsNullReturnEqualityMatch,
			boolean shouldIgnoreTargetRecordsIfNoSourceRecords) {
		
		// The pivot view is built over the union of source and target labels, for this table node
		// and the display columns, and it must exist before the comparison reads it. The
		// comparison is called through the DataDao bean fetched from Spring rather than the
		// injected field. The finally block drops the view after success or failure. Errors from
		// the drop are printed and swallowed, so they never replace the comparison's result or
		// exception.
		List<String> allLabels = new ArrayList<String>(sourceLabels);
		 allLabels.addAll(targetLabels);
		 ReportUtils.writeToLogFile(jobId,ReportUtils.getReportingStatusPrefixMessage(tableNode)+" Creating a temporary/pivot table...");
		 DirectConnectDao.createDataPivotView(CurrentProjectContextHolder.getProject(),jobId,tableNode.getId(),dataColumnsToDisplay,allLabels);
		 try {
				return SpringUtil.getBean(DataDao.class).processComparisonReportDataRowsWithoutIntersection(engine, inventoryColumnNameToDataColumnsMap, jobId, tableNode, sourceLabels, targetLabels, dataColumnsToCompare, dataColumnsToDisplay, isDataFromSecondListIncluded, isCaseInsensitiveComparison, ifTableAlias1ColumnIsNullReturnEqualityMatch, shouldIgnoreTargetRecordsIfNoSourceRecords);
		 }finally{
        	try {
        		ReportUtils.writeToLogFile(jobId,ReportUtils.getReportingStatusPrefixMessage(tableNode)+" Dropping the temporary/pivot table...");
				DirectConnectDao.dropViewDataPivot(CurrentProjectContextHolder.getProject(),jobId,tableNode.getId());
				ReportUtils.writeToLogFile(jobId,"");
        	}catch(Exception e) {
			       e.printStackTrace();
			}
         }
	}
	
	@Override
	public int processBR100ReportDataRowsPerChunk(ReportGenerationEngine engine,
			TableNode tableNode,
			Map<String, DataColumn> inventoryColumnNameToDataColumnsMap,
			List<String> inclusiveFilters,
			List<DataColumn> onlyRetrieveTheseDataColumns,
			Script scenarioScriptToRestrictTo,
			List<Script> scenarioScriptsToRestrictFrom) {
		return dataDao.processBR100ReportDataRowsPerChunk(engine, tableNode,inventoryColumnNameToDataColumnsMap,  inclusiveFilters, onlyRetrieveTheseDataColumns, scenarioScriptToRestrictTo,scenarioScriptsToRestrictFrom);
	}

	@Override
	public SortedMap<String, Integer> getLabelToRecordCountMap() {
		return dataDao.getLabelToRecordCountMap();
	}

	@Override
	public int getRecordCount(int tableId, List<String> labels) {
		return dataDao.getRecordCount(tableId, labels);
	}

	@Override
	public int exportDataToRSCXML(int tableId, Map<String, String> filters,File outputFile) {
		// Loads the table structure by id, then hands it to the structure-based overload.
		FLDBlockStructure tableStructure = new FLDBlockStructure(tableId);
		tableStructure.loadTableStructure();
		return exportDataToRSCXML(filters,tableStructure,outputFile);
	}
	
	@Override
	public Workbook exportData(Map<String, String> filters, FLDBlockStructure tableStructure, boolean showHistory) {
		// Same result as exportDataToExcel with the same arguments.
		return exportDataToExcel(filters, tableStructure,showHistory);
	}

	@Override
	public Workbook exportDataToExcel(Map<String, String> filters,FLDBlockStructure tableStructure, boolean showHistory) {
		// Page index -1 and a null writer request the rows as a list, capped by the configured
		// maximum rows per XLS document. showHistory fills the isDataAudit position.
		List<DataRow> data = getData(tableStructure.getTableId(),-1, tableStructure, filters,showHistory,null,null, Config.getMaximumRowsAllowedPerXlsDocumentDuringExport());
		Inventory inventory = inventoryService.getInventoryByID(tableStructure.getTableId());
		List<String> columns = new ArrayList<String>();
		List<Integer> positions = new ArrayList<Integer>();
		// The column names and their positions are filled into the two lists in matching order,
		// and both are then passed to the workbook export.
		tableStructure.extractColumnsAndPositions(columns, positions, inventory);

		return WorkbookUtil.exportToExcel(columns, data, positions,tableStructure.getTableName(),null,true,null,true,null,null);
	}
	
	@Override
	public int exportDataToRSCXML(Map<String, String> filters,FLDBlockStructure tableStructure, File outputFile) {
		// Writes an XML export in three steps that must stay in order: a header with the
		// data-entry field names, table name and mapper names; then every row matching the
		// filters; then the footer. The file is written as UTF-8 and the writer is closed quietly
		// in every case. The returned count comes from the row-writing step, and any failure is
		// rethrown as an Error.
		List<String> navigationNames = navigationService.getNavigationNames(tableStructure.getTableId());
		Inventory inventory = inventoryService.getInventoryByID(tableStructure.getTableId());
		List<String> columns =inventory.getFieldNamesUsedForDataEntry();
		PrintWriter pw = null;
		try {
			pw = new PrintWriter(outputFile, "UTF-8");

			DataFactory.exportRSCXML_writeHeader(columns, tableStructure.getTableName(), navigationNames, pw,false,false);
			int toReturn = DataFactory.exportRSCXML_writeAllDataRows(tableStructure, filters, pw);
		    DataFactory.exportRSCXML_writeFooter(pw);

			return toReturn;
		}catch (Exception e) {
			throw new Error(e);
		}
		finally {
			IOUtils.closeQuietly(pw);
		}
	}

	@Override
	public SortedMap<Long, SortedSet<IdAndName>> getAuditRowCountToInventoryReferenceListMap(
			String rootMenuId, String rootMenuPrompt,
			List<String> inclusiveFilters, Date startDate, Date endDate) {
		return auditDataDao.getAuditRowCountToInventoryReferenceListMap(rootMenuId, rootMenuPrompt, inclusiveFilters, startDate, endDate);
	}

	private Map<IdAndName, Long> getInventoryReferenceToAuditRowCountMap(
			SortedMap<Long, SortedSet<IdAndName>> countToInventoryReferenceSetMap
	) {
		// Inverts a count-to-tables map into a table-to-count map. Example: {0:[A], 5:[B, C]}
		// becomes A=0, B=5, C=5.
		Map<IdAndName, Long> toReturn =new HashMap<IdAndName, Long>();
		for(Long count:countToInventoryReferenceSetMap.keySet()){
			for (IdAndName idAndName:countToInventoryReferenceSetMap.get(count)){
				toReturn.put(idAndName, count);
			}
		}
		return toReturn;
	}

	private List<IdAndName> removeZeroRecordInventoryReferences(
			List<IdAndName> list, Map<IdAndName, Long> referenceToCountMap,
			boolean isEmptyTablesEmbedded
	) {
		// Keeps the input order. When isEmptyTablesEmbedded is true every reference is kept;
		// otherwise references with a count of zero or less are dropped. Each reference must
		// appear in the count map, because its count is unboxed.
		List<IdAndName> toReturn = new ArrayList<IdAndName>();
		for (IdAndName idAndName:list){
			long recordCount = referenceToCountMap.get(idAndName);
			if (!isEmptyTablesEmbedded && recordCount <= 0){
				continue;
			}
			toReturn.add(idAndName);
		}
		return toReturn;
	}
	
	private long getRecordCountSum(
			List<IdAndName> list, Map<IdAndName, Long> referenceToCountMap
	) {
		// Adds the counts of the given references; with B=5 and C=5 the sum is 10.
		long toReturn = 0;
		for (IdAndName idAndName:list){
			toReturn += referenceToCountMap.get(idAndName);
		}
		return toReturn;
	}
	
	@Override
	public void generateAuditReport(
			List<Integer> inventoryIds,
			List<String> inclusiveFilters, Date startDate, Date endDate,
			boolean isEmptyTablesEmbedded, 
			int maximumLineCountPerFile,
			AuditReportGeneratorCallback.FILE_TYPE fileType,
			SCUtil.COMPRESSION_METHOD compressionMethod
	) {
		// Builds an audit report for the selected tables in the current job's temp folder. Data
		// files go to an output subfolder, which is then compressed into one archive placed beside
		// it. Counts are fetched first so that empty tables can be dropped and each slice's row
		// total can be logged. A new callback is made per slice, and each callback receives the
		// full reference-to-count map.
		final String OUTPUT_SUB_DIRECTORY  ="output";
		
		File outputDirectory = new File(SCUtil.generateTempFolderName(CurrentProjectContextHolder
				.getProjectId(), CurrentProjectContextHolder.getHistorySequence()));
		File outputSubDirectory = new File(outputDirectory, OUTPUT_SUB_DIRECTORY);
		
		// mkdirs also creates the temp folder itself when it is absent; its return value is not
		// checked.
		outputSubDirectory.mkdirs();
		
		List<IdAndName> inventoryReferences = inventoryService.getInventoryReferencesByIDs(inventoryIds);
		
		SortedMap<Long, SortedSet<IdAndName>> countToInventoryReferenceSetMap = 
				auditDataDao.getAuditRowCountToInventoryReferenceListMap(inventoryReferences, inclusiveFilters, startDate, endDate); 
				
		Map<IdAndName, Long> referenceToCountMap = getInventoryReferenceToAuditRowCountMap(countToInventoryReferenceSetMap);
		// References are filtered before slicing, so when empty tables are excluded no slice
		// contains a table with zero audit rows.
		inventoryReferences = removeZeroRecordInventoryReferences(inventoryReferences, referenceToCountMap, isEmptyTablesEmbedded);
		
		//export the inventories in slices of 1000, one callback per slice
		for (List<IdAndName> subList: SCUtil.splitList(inventoryReferences, DaoUtil.MAX_IN_CLAUSE_SIZE)){
			
			AuditReportGeneratorCallback auditReportGeneratorCallback = 
					AuditReportGeneratorCallbackImpl.newInstance(
							outputSubDirectory, 
							fileType, 
							maximumLineCountPerFile,
							referenceToCountMap
					);
			
			// The logged total covers only this slice and is formatted with the default locale's
			// digit grouping.
			long sumRecordCount = getRecordCountSum(subList, referenceToCountMap);
			
			ReportUtils.writeToLogFile("Now exporting "+NumberFormat.getIntegerInstance().format(sumRecordCount)+" audit rows from the following "+NumberFormat.getIntegerInstance().format(subList.size())+" inventories: "+IdAndNameUtils.getNames(subList));

			auditDataDao.writeAuditData(
					auditReportGeneratorCallback, 
					subList, 
					inclusiveFilters, 
					startDate, 
					endDate
			);
		}
		
		try{
			// The archive is written to the parent folder, not inside the folder being compressed.
			// It uses the requested compression method.
			SCUtil.compressFiles(
					outputSubDirectory, 
					new File(
							outputDirectory,
							ReportUtils.generateAuditReportOutputFileNameWithoutExtension()
					).getCanonicalPath(), 
					false, 
					compressionMethod,
					false 
			); 
			 
		}catch (Exception ee){
			// Compression failures are rethrown as an Error, after all slices have already been
			// written.
			throw new Error(ee); 
		}
	}
	

	@Override
	public SortedMap<Long, SortedSet<IdAndName>> getRowCountToInventoryReferenceListMap(String rootMenuId,
			String rootMenuPrompt, List<String> filters) {
		return dataDao.getRowCountToInventoryReferenceListMap(rootMenuId,rootMenuPrompt,filters);
	}

	@Override
	public void createFakeParentsForOrphanChildren(int jobId,List<String> labels,Integer navigationMapperId) {
		// For each label, asks the DAO to create placeholder parent rows for child rows that have
		// no parent, across all tables and optionally under one mapper. The id-to-reference map
		// for all tables is built once and shared by every label's call. One Log collects messages
		// across all labels. The result records from all labels are combined into a single HTML
		// table, printed after the log.
		Log log = new Log();
		 

		Map<Integer, IdAndName> inventoryIdToIdAndNameMapForAllTables = IdAndNameUtils.getIdToIdAndNameMap(inventoryService.getInventoryReferences());
		
		List<DataDao.FakeParentResultRecord> fakeParentResultRecords = new ArrayList<DataDao.FakeParentResultRecord>();
		
		for(String label:labels) {
			GeneralMnt.writeToJobOutput(CurrentProjectContextHolder
					.getProjectId(), jobId,"Now creating fake parents for orphan children under label = "+label+" for all tables, all mappers");

			fakeParentResultRecords.addAll(dataDao.createFakeParentsForOrphanChildrenUnderLabel(jobId,label,null,inventoryIdToIdAndNameMapForAllTables,navigationMapperId, log));

		}

		String fakeParentResultRecordTable = generateFakeParentResultRecordTable(fakeParentResultRecords);

		GeneralMnt.writeToJobOutput(CurrentProjectContextHolder
				.getProjectId(), jobId,"FINISHED: \nLog Results:<br/>\n"+log+fakeParentResultRecordTable);
	}
	
	@Override
	public void generateReinjectionLabels(Integer jobId, String sourceLabel,String cleanSourceLabel,String primaryReverseLabel,String currentReverseLabel) {
		 // Builds re-injection labels from a source label and two reverse labels. Phase one
		 // validates each table and runs the per-table comparisons inside a pivot view. After a
		 // cancellation check, phase two sets DEFINE mappers, copies RSC tables to the clean and
		 // merged labels, copies clean rows into merged, merges addon updates and finally adds
		 // addon defines. Any failure reports FAILED with the log and rethrows as an Error.
		 List<String> allLabelNamesAreUniqueList = new ArrayList<String>();
		 allLabelNamesAreUniqueList.add(sourceLabel);
		 allLabelNamesAreUniqueList.add(cleanSourceLabel);
		 allLabelNamesAreUniqueList.add(primaryReverseLabel);
		 allLabelNamesAreUniqueList.add(currentReverseLabel);
		 
		 Set<String> allLabelNamesAreUniqueSet = new HashSet<String>();
		 allLabelNamesAreUniqueSet.addAll(allLabelNamesAreUniqueList);
		 // All four labels must differ; a repeat shrinks the set below four and the assertion
		 // fails before any work starts. Example: source A, clean B, primary C and current C
		 // fails.
		 Assert.isTrue(allLabelNamesAreUniqueSet.size() == 4, "One or more input labels are the same - but all input labels must be distinct.  Labels are: "+allLabelNamesAreUniqueList);
		 Project project = CurrentProjectContextHolder.getProject();
		 
		 // cleanSourceLabel is left out because it is produced rather than read; the table lookup,
		 // pivot views and key checks cover only the source and the two reverse labels.
		 List<String> allLabels = new ArrayList<String>();
		 allLabels.add(sourceLabel);
		 allLabels.add(primaryReverseLabel);
		 allLabels.add(currentReverseLabel);
		 
		 List<IdAndName> allInventoryReferencesForCurrentReverseLabel = inventoryService.getInventoryReferencesByRowLabel(allLabels); 

		 Map<Integer,int[]> recordCountResults = new HashMap<Integer,int[]>();

		 // With a clean label CLEAN these become CLEAN_ADDONS_DEFINES, CLEAN_ADDONS_UPDATES,
		 // CLEAN_MERGED and CLEAN_UNMERGED_ADDONS_UPDATES.
		 String addonsDefinesLabel= cleanSourceLabel+LABEL_SUFFIX_ADDONS_DEFINES;
		 String addonsUpdatesLabel= cleanSourceLabel+LABEL_SUFFIX_ADDONS_UPDATES;
		 String mergedResultLabel=  cleanSourceLabel+LABEL_SUFFIX_MERGED;
		 String unMergedAddonsUpdatesLabel=  cleanSourceLabel+LABEL_SUFFIX_UNMERGED_ADDONS_UPDATES;
		 
		 Map<String, Inventory> allInventoriesNameToInventoryMap = inventoryService.getInventories();
		 
		 Map<Integer, IdAndName> inventoryIdToIdAndNameMapForAllTables = IdAndNameUtils.getIdToIdAndNameMap(allInventoriesNameToInventoryMap.values());
		 
		 // RSC tables are skipped in the per-table loop and are instead copied whole to the clean
		 // and merged labels in phase two.
		 Set<Integer> rscTableIds = new HashSet<Integer>(IdAndNameUtils.getIds(inventoryService.getAllRscTables()));
		 
		 List<IdAndName> inventoryReferencesProcessed = new ArrayList<IdAndName>();
		 
		 Log log = new Log();
		 try {
			 
					 for (IdAndName idAndName:allInventoryReferencesForCurrentReverseLabel) {
						 
						 if (rscTableIds.contains(idAndName.getId())) {
							 continue; 
						 }
						 
						 List<DataColumn> allDataColumns =inventoryService.getDataColumns(idAndName.getId(), true); 
						 Collection<DataColumn> primaryKeyDataColumns =DataColumn.getPrimaryKeyDataColumnSubSet(allDataColumns);
						
							// Tables without primary keys cannot be compared by key, so each one
							// is logged as a warning and skipped.
							if (primaryKeyDataColumns.size() == 0) {
								log.addMessage(Log.TYPE.WARNING, "Table: '" + idAndName.getName() + "' does not have any primary keys specified.  Skipping...");
								continue;
							}
						
							Log tempLog =new Log();
							
							// Uniqueness is checked per label and mapper, including the N/A mapper
							// because the last argument is true. Any warning or error in the
							// temporary log is copied into the main log and the table is skipped.
							validatePrimaryKeyUniqueness(idAndName.getId(),allLabels, tempLog,true);  

							if (tempLog.hasErrors() || tempLog.hasWarnings() ) {
								log.mergeAllMessages(tempLog);
								log.addMessage(Log.TYPE.WARNING, "Table: '" + idAndName.getName() + "' has non-unique primary keys specified.  Skipping...");
								continue;
							}
							
							Inventory inventory = allInventoriesNameToInventoryMap.get(idAndName.getName());
							Inventory testInventory = inventory;
							boolean isMapperMissing = false;

							//Ensure that entire table hierarchy is configured with mappers, or set to N/A 
							while (testInventory!=null) {
								if (testInventory.getDefineNavigationMapperName()==null ||testInventory.getUpdateNavigationMapperName()==null) {
									log.addMessage(Log.TYPE.WARNING, "Table '" + testInventory.getName() + "' has an unspecified DEFINE or UPDATE mapper.  Please configure mappers, or set to N/A.  This omission forces us to skip table '" + inventory.getName() + "'");
									isMapperMissing = true;
									break;
								}else {
									// The walk climbs parent names until a name is not in the map,
									// which ends the loop. Any ancestor missing either mapper
									// causes the starting table to be skipped.
									testInventory = allInventoriesNameToInventoryMap.get(testInventory.getParentName());
								}
							}

							if (isMapperMissing) {							
								continue;
							}

							try {
							 GeneralMnt.writeToJobOutput(CurrentProjectContextHolder
										.getProjectId(), jobId,"Now creating pivot table for data table: '"+idAndName.getName()+"'");
								// The pivot view covers all columns for the three input labels and
								// must exist during the internal call. The finally block drops it
								// even if that call fails, and drop errors are printed so they do
								// not mask the original failure.
								DirectConnectDao.createDataPivotView(project,jobId,idAndName.getId(),allDataColumns,allLabels);
								
								// The per-table step is fetched from the Spring context rather
								// than called on this object, so the call passes through the
								// bean's proxy. It returns five counts in order: source, clean,
								// define, update and delete.
								int[] counts = SpringUtil.getBean(DataService.class).generateReinjectionLabels_internalNewTransaction(
										jobId, sourceLabel, cleanSourceLabel, primaryReverseLabel, currentReverseLabel,
										addonsDefinesLabel, addonsUpdatesLabel, inventory, allDataColumns, primaryKeyDataColumns,
										log,
										allInventoriesNameToInventoryMap,
										inventoryIdToIdAndNameMapForAllTables
								); 
								
								// Counts are stored before the table joins the processed list, so
								// the report table finds counts for every processed table.
								recordCountResults.put(idAndName.getId(), counts);
							}finally {
								try {
									DirectConnectDao.dropViewDataPivot(project,jobId,idAndName.getId());
								}catch(Exception e) {
									e.printStackTrace();
								}
							}
							// A table joins the processed list only after its per-table step
							// returns. An exception from that step ends the whole job through the
							// outer catch.
							inventoryReferencesProcessed.add(idAndName);
					}
					// The session is tagged and cancellation is checked once, between the
					// per-table phase and the merge phase; a cancel raises an Error that the outer
					// catch reports.
					generationService.setCurrentJobOracleSessionInformation();
			
					if (generationService.isJobCancelled(jobId)) {
						throw new Error("Job Cancelled");
					}
					//Generate the DEFINE mappers in the addon defines label
					for (IdAndName idAndName:inventoryReferencesProcessed) {
						
						 Inventory currentTable = allInventoriesNameToInventoryMap.get(idAndName.getName());

						 GeneralMnt.writeToJobOutput(CurrentProjectContextHolder
									.getProjectId(), jobId,"Now generating updated DEFINE mappers for label = "+addonsDefinesLabel+" for table: '"+idAndName.getName()+"'");
		
						// Sets the DEFINE mappers in the addon defines label for each processed
						// table, using both reverse labels and the full inventory map.
						dataDao.setDefineMappersInAddonDefinesLabel(currentTable,addonsDefinesLabel,primaryReverseLabel,currentReverseLabel,log,allInventoriesNameToInventoryMap);
					}
					
					int currentCopyCount=0;

					//Copy all RSC tables from the source label to the clean source and merged labels
					for (IdAndName idAndName:inventoryService.getAllRscTables()) {
								GeneralMnt.writeToJobOutput(CurrentProjectContextHolder
										.getProjectId(), jobId,"Now copying RSC Table content from  = "+sourceLabel+" to "+cleanSourceLabel+" and "+mergedResultLabel+" for table: '"+idAndName.getName()+"'. "+currentCopyCount+" records copied thus far.");
								// Each RSC table is copied twice, into the clean label and into
								// the merged label, and both copies add to the running count shown
								// in the progress text.
								currentCopyCount = currentCopyCount + dataDao.massCopyData(idAndName.getId(), (String) null, sourceLabel, cleanSourceLabel,null,null,false);
								currentCopyCount = currentCopyCount + dataDao.massCopyData(idAndName.getId(), (String) null, sourceLabel, mergedResultLabel,null,null,false);
					}
					// The counter restarts so that each copy phase reports its own running total.
					currentCopyCount=0;
					for (IdAndName idAndName:inventoryReferencesProcessed) {
						 GeneralMnt.writeToJobOutput(CurrentProjectContextHolder
								.getProjectId(), jobId,"Now copying clean source content from  = "+cleanSourceLabel+" to "+mergedResultLabel+" for table: '"+idAndName.getName()+"'. "+currentCopyCount+" records copied thus far.");
						// Clean rows reach the merged label before the addon update merge and the
						// define copy, both of which write into that same label.
						currentCopyCount = currentCopyCount + dataDao.massCopyData(idAndName.getId(), (String) null, cleanSourceLabel, mergedResultLabel,null,null,false);
					}
					//Merge in ADDON updates
					for (IdAndName idAndName:inventoryReferencesProcessed) {
								Inventory inventory = allInventoriesNameToInventoryMap.get(idAndName.getName());
								
								 GeneralMnt.writeToJobOutput(CurrentProjectContextHolder
											.getProjectId(), jobId,"Now merging ADDON UPDATE record data from  "+addonsUpdatesLabel+" to "+mergedResultLabel+" for table: '"+idAndName.getName()+"'. ");
								
								// Addon updates are merged into the merged label. The unmerged
								// label is passed as the place for updates that are not merged,
								// and its row counts appear in the report.
								dataDao.mergeRecords(inventory, addonsUpdatesLabel, mergedResultLabel,unMergedAddonsUpdatesLabel, log);
					}
					//Add in ADDON defines
					currentCopyCount=0;
					for (IdAndName idAndName:inventoryReferencesProcessed) {
						 
						 GeneralMnt.writeToJobOutput(CurrentProjectContextHolder
									.getProjectId(), jobId,"Now copying ADDON DEFINE content from  = "+addonsDefinesLabel+" to "+mergedResultLabel+" for table: '"+idAndName.getName()+"'. "+currentCopyCount+" records copied thus far.");

						// Addon define rows are copied into the merged label last, after the
						// update merge.
						currentCopyCount = currentCopyCount + dataDao.massCopyData(idAndName.getId(), (String) null, addonsDefinesLabel, mergedResultLabel,null,null,false);
					}

					String logMessage ="";
					// Only errors and warnings are shown, as red bold HTML; the text stays empty
					// when there are none.
					if (log.hasErrors() || log.hasWarnings()) {
						logMessage="<font color=\"red\"><b>"+log.toHtmlString(new Log.TYPE[]{Log.TYPE.ERROR,Log.TYPE.WARNING})+"</b></font>"; 
					}
					GeneralMnt.writeToJobOutput(CurrentProjectContextHolder
							.getProjectId(), jobId,"FINISHED:<br/>"+logMessage+"<br/><br/>"+generateRecordCountResultRecordTable(inventoryReferencesProcessed, recordCountResults,unMergedAddonsUpdatesLabel)+"<br/><br/>");

		 }catch (Throwable t) {
			 // Any Throwable, including the Error raised on cancellation, is reported as FAILED
			 // with the log and rethrown inside an Error naming the three input labels.
			 GeneralMnt.writeToJobOutput(CurrentProjectContextHolder
						.getProjectId(), jobId,"FAILED: "+log);
			 throw new Error("Error during re-injection label generation for labels "+allLabels, t);
		 }
	}

	private String generateFakeParentResultRecordTable(
			List<DataDao.FakeParentResultRecord> fakeParentResultRecords
	) {
		// Renders one HTML row per result record: linked parent and child table names, record
		// count, label and mapper name. An empty list yields only the title and the header row.
		StringBuffer toReturn = new StringBuffer();
		
		toReturn.append("<div><table><TR><TD class=blueTitle13 colSpan=2>Fake Parent Results</TD></TR><TR><TD class=greenyTableLine colSpan=2 height=1></TD></TR></table>");
		
		toReturn.append("<table border=1 width='100%' cellpadding='0' cellspacing='0' >");
		toReturn.append("<tr><td align='center' class='greenyTableLine'><font color='#336699'><b>")
			.append("Parent Table Name").append("</b></font></td>")
			.append("<td align='center' class='greenyTableLine'><font color='#336699'><b>")
			.append("Child Table Name").append("</b></font></td>")
			.append("<td align='center' class='greenyTableLine'><font color='#336699'><b>")
			.append("Record Count").append("</b></font></td>")
			.append("<td align='center' class='greenyTableLine'><font color='#336699'><b>")
			.append("Label").append("</b></font></td>")
			.append("<td align='center' class='greenyTableLine'><font color='#336699'><b>")
			.append("Navigation Mapper")
			.append("</b></font></td>")
			.append("</tr>");
		
		for (DataDao.FakeParentResultRecord  fakeParentResultRecord:fakeParentResultRecords){	
			
			// Table names become links to the data entry page, carrying the table id.
			String parentTableName = "<a href=\"newdataentry.jsp?TableID="+fakeParentResultRecord.getParentTable().getId()+"\">"+fakeParentResultRecord.getParentTable().getName()+"</a>";
			String childTableName = "<a href=\"newdataentry.jsp?TableID="+fakeParentResultRecord.getChildTable().getId()+"\">"+fakeParentResultRecord.getChildTable().getName()+"</a>";
			
			toReturn.append("<tr><td>")				
				.append(parentTableName)
				.append("</td><td>")				
				.append(childTableName)
				.append("</td><td>")				
				.append(fakeParentResultRecord.getRecordCount())
				.append("</td><td>")				
				.append(fakeParentResultRecord.getLabel())
				.append("</td><td>").append(fakeParentResultRecord.getNavigationMapperName())
				.append("</td></tr>");
		}
		toReturn.append("</table></div>");
		return toReturn.toString();
	}
	private String generateRecordCountResultRecordTable(List<IdAndName> inventoryReferencesProcessed, Map<Integer, int[]> recordCountResults,String unMergedAddonsUpdatesLabel) {
		
		// Columns follow the order of the counts array from the per-table step: source, clean,
		// define, update and deleted. The merged column is computed, and the unmerged column is
		// queried from the database with one count query per table.
		StringBuffer toReturn = new StringBuffer();
		NumberFormat nf = NumberFormat.getNumberInstance();
		
		toReturn.append("<div><table><TR><TD class=blueTitle13 colSpan=2>Record Count Results</TD></TR><TR><TD class=greenyTableLine colSpan=2 height=1></TD></TR></table>");
		
		toReturn.append("<table border=1 width='100%' cellpadding='0' cellspacing='0' >");
		toReturn.append("<tr><td align='center' width=\"60%\" class='greenyTableLine'><font color='#336699'><b>")
			.append("Table Name").append("</b></font></td>")
			.append("<td align='center' class='greenyTableLine'><font color='#336699'><b>")
			.append("SOURCE").append("</b></font></td>")
			.append("<td align='center' class='greenyTableLine'><font color='#336699'><b>")
			.append("CLEAN").append("</b></font></td>")
			.append("<td align='center' class='greenyTableLine'><font color='#336699'><b>")
			.append("DEFINE").append("</b></font></td>")
			.append("<td align='center' class='greenyTableLine'><font color='#336699'><b>")
			.append("UPDATE").append("</b></font></td>")
			.append("<td align='center' class='greenyTableLine'><font color='#336699'><b>")
			.append("DELETED").append("</b></font></td>")
			.append("<td align='center' class='greenyTableLine'><font color='#336699'><b>")
			.append("MERGED").append("</b></font></td>")
			.append("<td align='center' class='greenyTableLine'><font color='#336699'><b>")
			.append("UN-MERGED")
			.append("</b></font></td>")
			.append("</tr>");
		
		for (IdAndName idAndName:inventoryReferencesProcessed){
			
			// index walks counts[0] to counts[4] in turn to fill the first five number cells.
			// Example: counts {100, 90, 4, 3, 10} give a row of 100, 90, 4, 3, 10, then 94 merged.
			int index=0;
			
			int[] counts = recordCountResults.get(idAndName.getId());
			
			// merged = clean source rows plus addon define rows
			int mergedCount = counts[1]+counts[2];

			int unMergedCount = dataDao.getRecordCount(idAndName.getId(), Collections.singletonList(unMergedAddonsUpdatesLabel));

			String tableName = "<a href=\"newdataentry.jsp?TableID="+idAndName.getId()+"\">"+idAndName.getName()+"</a>";
			
			toReturn.append("<tr><td>") 
				.append(tableName)
				.append("</td><td>") 
				.append(nf.format(counts[index++]))
				.append("</td><td>")
				.append(nf.format(counts[index++]))
				.append("</td><td>")
				.append(nf.format(counts[index++]))
				.append("</td><td>")
				.append(nf.format(counts[index++]))
				.append("</td><td>")
				.append(nf.format(counts[index++]))
				.append("</td><td>")
				.append(nf.format(mergedCount)).append("</td><td>")
				.append(nf.format(unMergedCount))
				.append("</td></tr>");
		}
		toReturn.append("</table></div>");
		return toReturn.toString();
	}
	
	@Override
	public int[] generateReinjectionLabels_internalNewTransaction(Integer jobId, String sourceLabel,
			String cleanSourceLabel, String primaryReverseLabel, String currentReverseLabel, String addonsDefinesLabel,
			String addonsUpdatesLabel, 
			Inventory currentTable, 
			Collection<DataColumn> allDataColumns, 
			Collection<DataColumn> primaryKeyDataColumns,
			Log log,
			Map<String, Inventory> allInventoriesNameToInventoryMap,
			Map<Integer, IdAndName> inventoryIdToIdAndNameMapForAllTables
	    ) {

		 // Builds one table's labels inside the pivot view, which the caller must already have
		 // created, and copies four of them into the real data tables. Steps must keep their order
		 // because later comparisons read labels made by earlier ones. Session tagging and the
		 // cancellation check come before any work on this table.
		 generationService.setCurrentJobOracleSessionInformation();

		 if (generationService.isJobCancelled(jobId)) {
			 throw new Error("Job Cancelled");
		 }

			 // Temporary labels combine a prefix, the job id, the table id and a fresh UUID, so
			 // labels from different runs or tables do not collide. D1 and RA stay in the pivot
			 // only, since neither is copied to the real tables.
			 String d1TempLabel = "D1"+jobId+"_"+currentTable.getId()+"_"+UUID.uuidGen();
			 GeneralMnt.writeToJobOutput(CurrentProjectContextHolder
						.getProjectId(), jobId,"Now generating cleanSourceLabel = "+cleanSourceLabel+" for table: '" + currentTable.getName() + "' (phase 1)");
		   
	 
			 // Phase 1 compares the primary reverse label with the current reverse label on the
			 // primary-key columns and stores the outcome as D1; phase 2 then compares the source
			 // label with D1 to form the clean label.
			 dataDao.generateNewLabelInPivotFromComparisonReport(jobId,
						allDataColumns,
						primaryKeyDataColumns, 
						currentTable.getId() , 
						Collections.singletonList(primaryReverseLabel), 
						Collections.singletonList(currentReverseLabel), 
						d1TempLabel,
						false,
						false,
						false,
						false
					);
			 
			 GeneralMnt.writeToJobOutput(CurrentProjectContextHolder
						.getProjectId(), jobId,"Now generating cleanSourceLabel = "+cleanSourceLabel+" for table: '" + currentTable.getName() + "' (phase 2)");
		   
	 
			 dataDao.generateNewLabelInPivotFromComparisonReport(jobId,
						allDataColumns,
						primaryKeyDataColumns, 
						currentTable.getId() , 
						Collections.singletonList(sourceLabel), 
						Collections.singletonList(d1TempLabel),  
						cleanSourceLabel,
						false,
						false,
						false,
						false
					);

			 GeneralMnt.writeToJobOutput(CurrentProjectContextHolder
						.getProjectId(), jobId,"Now copying label = "+cleanSourceLabel+" from pivot to main data table for table: '" + currentTable.getName() + "' (phase 3)");

			 // The clean label is copied from the pivot to the real tables straight away; its row
			 // count becomes the second report value.
			 int cleanSourceRowCount = dataDao.copyRowsFromPivotTableToRealTables(jobId, allDataColumns, currentTable.getId(), cleanSourceLabel);
				
			 //Generate the deletes label
			 String deletesLabel= cleanSourceLabel+LABEL_SUFFIX_DELETES;
			 GeneralMnt.writeToJobOutput(CurrentProjectContextHolder
						.getProjectId(), jobId,"Now generating deletesLabel = "+deletesLabel+" for table: '" + currentTable.getName() + "'");

			 // The deletes label comes from comparing the source label with the clean label on the
			 // primary-key columns, so it depends on phase 2 having finished.
			 dataDao.generateNewLabelInPivotFromComparisonReport(jobId,
					allDataColumns,
					primaryKeyDataColumns, 
					currentTable.getId() , 
					Collections.singletonList(sourceLabel), 
					Collections.singletonList(cleanSourceLabel),  
					deletesLabel,
					false,
					false,
					false,
					false
				);
			 
			String raTempLabel = "RA"+jobId+"_"+currentTable.getId()+"_"+UUID.uuidGen();
		 
			 //raTempLabel: current reverse label compared against the primary reverse label on all columns
		 
			 GeneralMnt.writeToJobOutput(CurrentProjectContextHolder
						.getProjectId(), jobId,"Now generating set of all modified records for table: '" + currentTable.getName() + "'");
			
			 // Unlike the key-only comparisons, every column serves as the comparison key here.
			 // The result is the set the progress text calls all modified records.
			 dataDao.generateNewLabelInPivotFromComparisonReport(jobId,
					allDataColumns,
					allDataColumns, 
					currentTable.getId() , 
					Collections.singletonList(currentReverseLabel), 
					Collections.singletonList(primaryReverseLabel),  
					raTempLabel,
					false,
					false,
					false,
					false
				);
			 
			 GeneralMnt.writeToJobOutput(CurrentProjectContextHolder
						.getProjectId(), jobId,"Now generating set of all DEFINE ADDON records, label = "+addonsDefinesLabel+", for table: '" + currentTable.getName() + "'");
			 
			 // Addon defines compare the same two labels as RA but key on primary-key columns
			 // only.
			 dataDao.generateNewLabelInPivotFromComparisonReport(jobId,
					allDataColumns,
					primaryKeyDataColumns, 
					currentTable.getId() , 
					Collections.singletonList(currentReverseLabel), 
					Collections.singletonList(primaryReverseLabel),  
					addonsDefinesLabel,
					false,
					false,
					false,
					false
				);
			 
			 GeneralMnt.writeToJobOutput(CurrentProjectContextHolder
						.getProjectId(), jobId,"Now generating set of all UPDATE ADDON records, label = "+addonsUpdatesLabel+", for table: '" + currentTable.getName() + "'");

			 // Addon updates compare RA with the addon defines label on all columns, so this step
			 // must follow both of them.
			 dataDao.generateNewLabelInPivotFromComparisonReport(jobId,
					allDataColumns,
					allDataColumns, 
					currentTable.getId() , 
					Collections.singletonList(raTempLabel), 
					Collections.singletonList(addonsDefinesLabel),   
					addonsUpdatesLabel,
					false,
					false,
					false,
					false
				);
			 
			 GeneralMnt.writeToJobOutput(CurrentProjectContextHolder
						.getProjectId(), jobId,"Now generating updated mappers for label = "+addonsUpdatesLabel+" for table: '" + currentTable.getName() + "'");

			 String updateMapper = currentTable.getUpdateNavigationMapperName();
			 
			 // A mapper named N/A is treated as none, so null is written as the mapper of the
			 // update rows in the pivot.
			 if (null!=updateMapper && updateMapper.equals("N/A")){
				 updateMapper=null;	 
			 }
			
			 dataDao.updateNavigationMapperInPivot(jobId, currentTable.getId(),addonsUpdatesLabel, updateMapper);

			 GeneralMnt.writeToJobOutput(CurrentProjectContextHolder
						.getProjectId(), jobId,"Now copying label = "+addonsDefinesLabel+" from pivot to main data table for table: '" + currentTable.getName() + "'");

			 // These three copies return the counts reported as DEFINE, UPDATE and DELETED.
			 int addonsDefinesCount = dataDao.copyRowsFromPivotTableToRealTables(jobId, allDataColumns, currentTable.getId(), addonsDefinesLabel);
			 GeneralMnt.writeToJobOutput(CurrentProjectContextHolder
						.getProjectId(), jobId,"Now copying label = "+addonsUpdatesLabel+" from pivot to main data table for table: '" + currentTable.getName() + "'");

			 int addonsUpdatesCount = dataDao.copyRowsFromPivotTableToRealTables(jobId, allDataColumns, currentTable.getId(), addonsUpdatesLabel);
			 
			GeneralMnt.writeToJobOutput(CurrentProjectContextHolder
					.getProjectId(), jobId,"Now copying label = "+deletesLabel+" from pivot to main data table for table: '" + currentTable.getName() + "'");

			int deletesCount = dataDao.copyRowsFromPivotTableToRealTables(jobId, allDataColumns, currentTable.getId(), deletesLabel);
			
			GeneralMnt.writeToJobOutput(CurrentProjectContextHolder
				.getProjectId(), jobId,"Now updating UPDATE ADDON records to remove non-updated non-primary key values, and set blank values to special \"\" blank for table: '" + currentTable.getName() + "'");

			 
			// Runs after the addon updates have been copied to the real tables and uses the
			// primary reverse label. The progress text describes this step as removing non-updated
			// non-key values and marking blanks with a special value.
			dataDao.processAddonUpdatesRemoveNonUpdatedColumnsAndPutSpecialValueForBlankColumns(currentTable, primaryReverseLabel, addonsUpdatesLabel, log,allInventoriesNameToInventoryMap);
			
			// The source count is read from the real tables, after every other step for this
			// table.
			int originalSourceRowCount = dataDao.getRecordCount(currentTable.getId(), Collections.singletonList(sourceLabel));

			// The order matches the columns read by generateRecordCountResultRecordTable.
			int[] toReturn = new int[] {
					originalSourceRowCount, cleanSourceRowCount, addonsDefinesCount, addonsUpdatesCount, deletesCount
			};
			
			return toReturn;
		 }

		@Override
		public void migrateNavigationMappers(String sourceNavigationName,String targetNavigationName) {
			dataDao.migrateNavigationMappers(sourceNavigationName,targetNavigationName);
		}

		@Override
		public List<NavigationMappersInLabelsButNotInScenario> getNavigationMappersInLabelsButNotInScenario(
				List<String> labels, int scenarioId) {
			return dataDao.getNavigationMappersInLabelsButNotInScenario(labels, scenarioId);
		}

		@Override
		public void validateChildForeignKeyValues(
				int childInventoryId, 
				Collection<String> labels,
				Log log
		) {
			// For each label, and for each mapper in use on the child table except N/A (false is
			// passed), asks the DAO for child foreign-key values that have no parent row. Each
			// result adds one HTML warning listing the key columns, each bad value tuple and the
			// parent table. Nothing is thrown; callers read the log. The buffer is cleared and
			// reused for each warning.
			IdAndName inventoryReference = inventoryService.getInventoryReferenceByID(childInventoryId);
			
			List<String> distinctNavigationsInUse = getDistinctNavigationsInUse(inventoryReference.getName(), false);
			
			StringBuffer b= new StringBuffer();
			
			for (String label:labels){
			
				for (String navigationMapperName:distinctNavigationsInUse){
			
					InvalidChildForeignKeyValues invalidChildForeignKeyValues = dataDao.getInvalidChildForeignKeyValues(childInventoryId, label, navigationMapperName, log);
			
					if (null!=invalidChildForeignKeyValues){
					
						b.setLength(0);//clear/reset 
						
						b.append("<u>No record found in parent table</u><br/>")
							.append("<font color=\"black\">Child Table: '</font>").append(inventoryReference.getName())
							.append("<font color=\"black\">' <br/>Label: '</font>").append(label)
							.append("<font color=\"black\">' <br/>Navigation Mapper: '</font>").append(navigationMapperName)
							.append("<font color=\"black\">'</font><br/>")
							.append("<font color=\"black\">Foreign key columns: </font>").append(DataColumn.getColumnNames(invalidChildForeignKeyValues.getChildDataColumns())).append("<br/>")
							.append("<font color=\"black\">Foreign key value(s): </font><br/>");
						for (String[] childDataValues:invalidChildForeignKeyValues.getChildDataValues()){
							b.append("&nbsp;&nbsp; ").append(Arrays.toString(childDataValues)).append("<br/>");
						}
						b.append("<font color=\"black\">Parent Table: '</font>").append(invalidChildForeignKeyValues.getParentTableName()).append("<font color=\"black\">'</font><br/>");
						
						log.addMessage(Log.TYPE.WARNING, b.toString());
					}
				}
			}
		}

		@Override
		public void validatePrimaryKeyUniqueness(
				int inventoryId, 
				Collection<String> labels, 
				Log log,
				boolean validateWithinNAMapper
		) {
			IdAndName idAndName = inventoryService.getInventoryReferenceByID(inventoryId);
			// validateWithinNAMapper decides whether the N/A mapper is among those checked. A
			// warning is logged for each label-and-mapper pair that has duplicated keys, with one
			// line per duplicated value tuple. An empty label list, or no mappers in use, logs
			// nothing.
			List<String> distinctNavigationsInUse = getDistinctNavigationsInUse(idAndName.getName(), validateWithinNAMapper);

			StringBuffer b= new StringBuffer();
			
			for (String label:labels){
				
				for (String navigationMapperName:distinctNavigationsInUse){
				
					DuplicatePrimaryKeyValues duplicatePrimaryKeyValues = dataDao.getDuplicatePrimaryKeyValues(inventoryId, label, navigationMapperName, log);
				
					if (null!=duplicatePrimaryKeyValues){
					
						b.setLength(0);//clear/reset 
						
						b.append("<u>Primary keys MUST be unique</u><br/>")
							.append("<font color=\"black\">Table: '</font>").append(idAndName.getName())
							.append("<font color=\"black\">' <br/>Label: '</font>").append(label)
							.append("<font color=\"black\">' <br/>Navigation Mapper: '</font>").append(navigationMapperName)
							.append("<font color=\"black\">'</font><br/>")
							.append("<font color=\"black\">Primary key columns: </font>").append(DataColumn.getColumnNames(duplicatePrimaryKeyValues.getColumns())).append("<br/>")
							.append("<font color=\"black\">Primary key value(s): </font><br/>");
						for (String[] childDataValues:duplicatePrimaryKeyValues.getValues()){
							b.append("&nbsp;&nbsp; ").append(Arrays.toString(childDataValues)).append("<br/>");
						}
						
						log.addMessage(Log.TYPE.WARNING, b.toString());
					}
				}
			}
		}

		@Override
		public void deleteOrphanDataRows(String label) {
			dataDao.deleteOrphanDataRows(label);
		}

	@Override
	public int updateNavigationMappers(List<String> labels, int sourceNavigationId, int targetNavigationId,BuildLog buildLog) {
		return dataDao.updateNavigationMappers(labels,sourceNavigationId,targetNavigationId,buildLog);
	}


	@Override
	public void deleteDuplicateDataUnderNavigation(int jobId, List<String> labels,Integer navigationMapperId) {

		// Removes duplicate rows per table and label, keeping the first row of each group. A null
		// mapper id covers all tables with no mapper filter; a non-null id limits both the tables
		// and the rows to that mapper. The totals, and the detail text the duplicate check writes
		// into resultBuffer, are reported once at the end.
		if (navigationMapperId!=null) {
			// -1 is rejected here, whereas copyData maps it to N/A.
			Assert.isTrue(navigationMapperId.intValue()!=-1,"Navigation mapper ID may be not-selected, but may not empty/blank");
		}

		String navigationName=null;
		if (null!=navigationMapperId) {
			navigationName=navigationService.getNavigationReferencesById(Collections.singletonList(navigationMapperId)).get(0).getName();
		}

		StringBuffer resultBuffer=new StringBuffer();
		
		int totalRowCount=0;
		int totalDeletedCount=0;

		List<IdAndName> inventoryReferences = null;
		
		if (null!=navigationMapperId) {
			inventoryReferences=inventoryService.getInventoryReferencesByNavigationID(navigationMapperId);
		}else {
			inventoryReferences=inventoryService.getInventoryReferences();
		}
		
		for (IdAndName inventoryReference:inventoryReferences){

	        // The table structure and column list are loaded once per table and reused for every
	        // label.
	        FLDBlockStructure tableStructure = new FLDBlockStructure(inventoryReference.getId());
	        tableStructure.loadTableStructure();

			List<DataColumn> dataColumns = inventoryService.getDataColumns(inventoryReference.getId(),false);

			for (String label:labels){
				
				String prefix = "Duplicate deletion for label = "+label+" for table = '"+inventoryReference.getName();
				if (null!=navigationMapperId) {
					prefix=prefix+"', under navigation mapper = '"+navigationName;
				}
				prefix=prefix+"' ";
				
				GeneralMnt.writeToJobOutput(CurrentProjectContextHolder
						.getProjectId(), jobId,prefix);
				
				// The filter keys name the label and mapper columns in the form the paged getData
				// reads. Page index -1 loads every matching row at once.
				Map<String, String> filterNamesValues = new HashMap<String, String>();
				filterNamesValues.put("RSCCOLUMN_EXTRA_INCLUSIVE_FILTER",label);
				if (null!=navigationMapperId) {
					filterNamesValues.put("RSCCOLUMN_EXTRA_NAVIGATION_FILTER",navigationName);
				}
				
				GeneralMnt.writeToJobOutput(CurrentProjectContextHolder
						.getProjectId(), jobId,prefix+": Loading data for analysis...");
				List<DataRow> rowsForLabelAndMapper = getData(inventoryReference.getId(), -1, tableStructure, filterNamesValues, false);

				int rowCount = rowsForLabelAndMapper.size();

				totalRowCount=totalRowCount+rowCount;
				
				GeneralMnt.writeToJobOutput(CurrentProjectContextHolder
						.getProjectId(), jobId,prefix+": "+(rowCount)+" rows loaded, now analyzing...");

				// The check maps each first row to its later duplicates, and only those later rows
				// are collected for deletion. Example: identical rows r1, r2 and r3 give r1 ->
				// [r2, r3], so r2 and r3 are deleted and r1 stays.
				Map<DataRow, List<DataRow>> initialRowToSubsequentDuplicatesMap = ValidationEngine.checkDataRowsForDuplicates(dataColumns, rowsForLabelAndMapper,resultBuffer);
				// Clearing these references lets the loaded rows be garbage-collected before the
				// delete runs.
				rowsForLabelAndMapper = null;
				
				List<Integer> dataLineIds = new ArrayList<Integer>();
				
				for (List<DataRow> toBeDeleted:initialRowToSubsequentDuplicatesMap.values()){
					for (DataRow row:toBeDeleted) {
						dataLineIds.add(row.getId());
					}
				}
				
				initialRowToSubsequentDuplicatesMap = null;
				
				GeneralMnt.writeToJobOutput(CurrentProjectContextHolder
						.getProjectId(), jobId,prefix+": "+dataLineIds.size()+" duplicates detected, now deleting...");
				
				// Rows are deleted by row id, and the returned count, not the detected count,
				// feeds the totals.
				int deletedCount= deleteData(dataLineIds);

				totalDeletedCount=totalDeletedCount+deletedCount;

				GeneralMnt.writeToJobOutput(CurrentProjectContextHolder
						.getProjectId(), jobId,prefix+": "+deletedCount+" rows deleted out of "+rowCount+" total.");
			}
		}

		String msg = "FINISHED: deleted "+totalDeletedCount+" out of "+totalRowCount +" rows for the labels "+labels;
		if (null!=navigationMapperId) {
			msg=msg+", and navigation "+navigationName;
		}

		GeneralMnt.writeToJobOutput(CurrentProjectContextHolder
				.getProjectId(), jobId,msg+".\n\n"+resultBuffer);
	}

	@Override
	public List<ColumnValueSearchResult> columnValueSearch(String label,
			Map<String, Collection<String>> searchValueToColumnNamesMap) {
		return dataDao.columnValueSearch(label, searchValueToColumnNamesMap);
	}

	@Override
	public void populateDataValueTemp(String label, Set<String> sourceValues) {
		dataDao.populateDataValueTemp(label, sourceValues);		
	}	
}
