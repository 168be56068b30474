/*
 * Reads an Excel workbook for the import pipeline. The header row of the first sheet gives the
 * column positions, and a scan of the label column across the sheets collects distinct labels and
 * counts labelled rows. processData walks every sheet except one named NAVIGATION_MAPPERS and
 * turns each non-blank row into a String array. It hands the growing list to the base class's
 * batch method, then finishes with the base class's final commit. The header map and the row count
 * are cached in fields, and the count is filled only as a side effect of getUniqueLabels.
 */
package com.pritetec.configurator.importdata;

import com.zenrilin.configurator.dataMigration0000.DataMigration;
import com.pritetec.configurator.dao.MiscDao;
import com.pritetec.configurator.domain.UserFilterPermissions;
import com.pritetec.configurator.service.DataService;
import com.pritetec.configurator.service.InventoryService;
import com.pritetec.configurator.service.NavigationService;
import com.pritetec.configurator.utility.BuildLog;
import com.pritetec.configurator.utility.FileType;
import com.pritetec.configurator.utility.SCUtil;
import com.pritetec.configurator.utility.WorkbookUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

public class ExcelDataImporter extends DataImporter {

	/**
	 * Null when the constructor got no stream; the header lookup then returns an empty map.
	 */
	private Workbook workbook;

	/**
	 * Filled once under the method's lock and reused by later calls.
	 */
	Map<String,Short> getAllDataColumns_cached = null;
	
	public ExcelDataImporter(InputStream inputStream, 
			String proposedTableName,
			String actualTableName,
			boolean isInclusiveFilterSub,
			boolean isInclusiveFilterSubBlank,
			boolean isInclusiveFilterSubAll,
			boolean isRemoveData,
			boolean isRemoveDataByUser,
			boolean isRemoveDataByFile,			
			boolean isMandatoryCols, 
			String inclusiveFilter, 
			ThreadXlsZIPImport threadXlsZIPImport,
			Map<String, UserFilterPermissions> permissions, 
			DataService dataService,
			InventoryService inventoryService,
			NavigationService navigationService,
			MiscDao miscDao,				
			FileType fileType, 
			BuildLog dataImportLog,
			DataMigration dataMigration
			)
			throws Exception {		
		super(proposedTableName, actualTableName, isInclusiveFilterSub, isInclusiveFilterSubBlank,isInclusiveFilterSubAll, inclusiveFilter, permissions,isMandatoryCols,inputStream, threadXlsZIPImport, isRemoveData, isRemoveDataByUser, isRemoveDataByFile,
				dataService, inventoryService, navigationService, miscDao, dataImportLog, dataMigration);
		if (inputStream != null) {
			workbook = WorkbookUtil.loadWorkbook(fileType, inputStream);
		}
	}
	
	/**
	 * Only the first sheet's header cells are stored, each with its zero-based index;
	 * getLastCellNum is one past the last cell, so a header A, B, C runs i = 0, 1, 2.
	 */
	@Override
	synchronized Map<String, Short> getLowercaseDataColumnNameToIndexMap() throws Exception {
		if (null == getAllDataColumns_cached) {
			// Assigned before the checks below, so if they throw, later calls get the empty map
			// instead of rereading the sheet.
			getAllDataColumns_cached = new HashMap<String, Short>();
			if (workbook != null) {
				Sheet sheet = workbook.getSheetAt(0);
				if (sheet == null) {
					throw new Exception("Invalid Excel file: no sheets found.");
				}
				Row row0 = sheet.getRow(0);
				if (row0 == null) {
					throw new Exception("Invalid Excel sheet format: no header. Please download a new template and try again.");
				}
				for (int i=0; i<row0.getLastCellNum(); i++) {
					storeColumnNameAndPositionIntoColumnNameToIndexMap(SCUtil.getCellContentsAsString(row0.getCell(i)), i, getAllDataColumns_cached);
				}
			}			
		}
		return getAllDataColumns_cached;
	}

	/**
	 * -1 means not yet computed; getUniqueLabels sets it to the number of data rows whose label is
	 * non-blank.
	 */
	private int totalRowCount = -1;

	@Override
	int getTotalRowCount() throws Exception {
		if (totalRowCount == -1) {
			synchronized(this) {
				// The count is produced by the label scan, so the whole scan runs even when only
				// the count is wanted.
				getUniqueLabels();
			}
		}
		return totalRowCount;
	}
	
	@Override
	Set<String> getUniqueLabels() throws Exception {
		int sheetsCount = this.workbook.getNumberOfSheets();
		int temp = 0;
		for (int i=0; i<sheetsCount; i++) {
			temp += this.workbook.getSheetAt(i).getPhysicalNumberOfRows();
		}
		Set<String> toReturn = new HashSet<String>();
		// A total of 0 or 1 physical rows means at most a header row, so there is nothing to scan.
		if (temp <= 1) {
			return toReturn;
		}		
		Map<String, Short> dataColumnsMapping = getLowercaseDataColumnNameToIndexMap();
		String columnValue = null;
		// Header names are stored lowercase, so the label field's name is lowercased before
		// lookup.
		Short s = dataColumnsMapping.get(DataControlField.LABEL_COLUMN_NAME.getName().toLowerCase());
		if (s==null) {
			throw new Exception(	
					"The '" + DataControlField.LABEL_COLUMN_NAME.getName() + "'" + 
							" column is missing in the Excel file.");
		}
		int allRowsAllSheets = 0;
		for (int i=0; i<sheetsCount; i++) {
			String sheetName = this.workbook.getSheetName(i);
			// Sheets named NAVIGATION_MAPPERS in any letter case are skipped; an unnamed sheet is
			// scanned.
			if (sheetName==null || sheetName.equalsIgnoreCase("NAVIGATION_MAPPERS")==false) {
				int totalRows = this.workbook.getSheetAt(i).getLastRowNum();
				// Row 0 is the header and getLastRowNum is an index, so the bound is inclusive.
				for(int j=1; j<=totalRows; j++) {
					Row rowExcel = this.workbook.getSheetAt(i).getRow(j);
					if (rowExcel != null) {
						try {
							columnValue = SCUtil.getCellContentsAsString(rowExcel.getCell(s.shortValue()));
							if (columnValue != null && columnValue.trim().length()!=0) {
								String convertedLabel = convertLabelValue(columnValue);
								toReturn.add(convertedLabel);
								allRowsAllSheets++;
							}
						} catch (Exception e) {
							// Sheet and column are reported one-based, while the row is the index
							// j, so the first data row reads row 1.
							throw new Exception(e.getMessage() + " . sheet: " + (i + 1) + " / row: " + j + " / col: " + (s.shortValue()+1));
						}
					}
				}
			}
		}
		// For labels A, A, blank, B the count is 3 and the set holds at most two converted labels.
		totalRowCount = allRowsAllSheets;
		return toReturn;
	}

	/**
	 * Each row is read as getColumnCount() cells from column 0, so later cells are ignored.
	 * recordsCount restarts per sheet while finalRecordsCount runs across all sheets; the base
	 * class gets both, with the sheet's last row index and the shared list, and decides when a
	 * batch is written.
	 */
	@Override
	public int processData() throws Exception {
		if (threadXlsZIPImport != null) { 
			threadXlsZIPImport.updateStatus("IMPORT_START_TIME_MS", String.valueOf(System.currentTimeMillis()), false);
		}
		int sheetsCount = this.workbook.getNumberOfSheets();		
		int temp = 0;
		for (int i=0; i<sheetsCount; i++) {
			temp += this.workbook.getSheetAt(i).getPhysicalNumberOfRows();
		}		
		if (temp <= 1) {
			updateStatusDueToZeroRows();
			return 0;
		}		
		int recordsCount = 0;
		int finalRecordsCount = 0;
		List<String[]> data = new ArrayList<String[]>();
		for (int i=0; i<sheetsCount; i++) {
			// These status updates run once per sheet, skipped sheets included.
			if (threadXlsZIPImport != null) { 
				threadXlsZIPImport.updateStatus("IMPORT_STATUS", "In Progress", false);
				threadXlsZIPImport.updateStatus("IMPORT_MESSAGE", "Uploading data...", true);
			}
			String sheetName = this.workbook.getSheetName(i);
			if (sheetName==null || sheetName.equalsIgnoreCase("NAVIGATION_MAPPERS")==false) {				
				int totalRows = this.workbook.getSheetAt(i).getLastRowNum();
				recordsCount = 0;
				for(int j=1; j<=totalRows; j++) {
					String[] row = new String[getColumnCount()];
					Row rowExcel = this.workbook.getSheetAt(i).getRow(j);
					if (rowExcel != null) {				
						boolean skip = true;
						for(int k=0;k<getColumnCount();k++){
							String columnValue = null;
							try {
								columnValue = SCUtil.getCellContentsAsString(rowExcel.getCell(k));
							} catch (Exception e) {
								throw new Exception(e.getMessage() + " . sheet: " + (i + 1) + " / row: " + j + " / col: " + (k+1));
							}
							row[k] = columnValue;
							// A row is kept if any cell has non-whitespace text; cells null, " ",
							// "x" keep it.
							if (columnValue != null && !columnValue.trim().equalsIgnoreCase("")){
								skip = false;
							}
						}
						if (skip==false) {
							recordsCount++;
							finalRecordsCount++;
							data.add(row);
							optionallyExecuteBatchBasedOnRecordCount(recordsCount, totalRows, finalRecordsCount, data);
						}
					}
				}				
			}
		}		
		// Runs even when no row was kept, committing whatever is left in data.
		performFinalProcessDataOperationsCommitAndCleanUp(finalRecordsCount, data);
		if (threadXlsZIPImport != null) {
			threadXlsZIPImport.updateStatus("IMPORT_STOP_TIME_MS", String.valueOf(System.currentTimeMillis()), true);
		}
		return finalRecordsCount;
	}

}
