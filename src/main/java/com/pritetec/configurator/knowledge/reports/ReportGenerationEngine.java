/*
 * Builds a report as HTML plus per-table export files (XLS or XML) inside a temporary folder keyed
 * by project and history sequence, then compresses that folder. The constructor creates the folder
 * layout, and generateReport drives a run: it opens append writers for the header file and the
 * body file, runs non-scenario or scenario mode, closes the writers, appends the body to the
 * header file, writes a record-count summary workbook and compresses. Subclasses supply the title,
 * the parameters, the tree section and processTable, and they feed rows through
 * processDataPerChunk, which writes HTML rows and hands buffered rows to exportData. Scenario mode
 * walks the navigation scripts and keeps the current script, its index and the processed table ids
 * as shared state that exportData, the link helpers and callers read between steps.
 */
package com.pritetec.configurator.knowledge.reports;

import com.pritetec.configurator.autoinjectors.general.GeneralConstants;
import com.pritetec.configurator.dao.MiscDao;
import com.pritetec.configurator.dao.ScenarioDao;
import com.pritetec.configurator.dao.SystemGenerationHistoryDao;
import com.pritetec.configurator.domain.DataColumn;
import com.pritetec.configurator.domain.DataRow;
import com.pritetec.configurator.domain.IdAndName;
import com.pritetec.configurator.domain.IdAndNameUtils;
import com.pritetec.configurator.domain.Inventory;
import com.pritetec.configurator.domain.User;
import com.pritetec.configurator.scenario.generation.queue.Script;
import com.pritetec.configurator.service.InventoryService;
import com.pritetec.configurator.service.ParameterService;
import com.pritetec.configurator.utility.Config;
import com.pritetec.configurator.utility.CurrentProjectContextHolder;
import com.pritetec.configurator.utility.FileType;
import com.pritetec.configurator.utility.SCUtil;
import com.pritetec.configurator.utility.SpringUtil;
import com.pritetec.configurator.utility.WorkbookUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.io.IOUtils;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.springframework.util.Assert;

/**
 * Base class for generating reports (BR100, comparison and audit reports) in
 * scenario or non-scenario mode, as HTML with exported data files.
 */

public abstract class ReportGenerationEngine
{

    public static final int BATCH_DATA_LIMIT = 500;

    public static final String TYPE_COMPARISON_REPORT = "comparisonReport";

    public static final String TYPE_BR100_REPORT = "br100Report";

    public static final String TYPE_AUDIT_REPORT = "auditReport";

    public static final String PARAM_INDEX_REPORT_TYPE_AUDIT = "PARAM12";

    /**
     * Sentinel template name: hasColumnsFilteringOn treats a template equal to this value,
     * compared without regard to case, the same as a null template, meaning no column filtering.
     */
    public static final String RSC_IF_NOT_SET = "RSC_IF_NOT_SET";

    /**
     * Option key names shared with callers; the constructor receives the option values as separate
     * arguments, and no method in this class looks these keys up.
     */
    public static final String REPORT_OPTION_COMPRESSION_METHOD = "compressionMethod";

    public static final String REPORT_OPTION_MAX_LINE_COUNT_PER_FILE = "maxLineCountPerFile";

    public static final String REPORT_OPTION_IS_OUTPUT_DATA_IN_HTML = "isOutputDataInHtml";

    public static final String REPORT_OPTION_SHOW_OUTPUT_IN_BROWSER = "showOutputInBrowser";

    public static final String REPORT_OPTION_COLUMNS_FILTERING_TEMPLATE_NAME = "columnsFilteringTemplateName";

    public static final String REPORT_OPTION_IS_EMPTY_TABLES_EMBEDDED = "isEmptyTablesEmbedded";

    public static final String REPORT_OPTION_HIDE_RSC_COLUMNS = "isHideRSCColumns";

    public static final String REPORT_OPTION_HIDE_INCLUSIVE_FILTER_COLUMN = "hideIF";

    public static final String REPORT_OPTION_HIDE_NAVIGATION_FILTER = "hideNF";

    public static final String REPORT_OPTION_HIDE_SEQUENCE_NUMBER = "hideSN";

    public static final String REPORT_OPTION_ADD_PAGE_BREAK = "addPB";

    public static final String REPORT_OPTION_EXPORT_AS_XML = "exportAsXML";

    public static final String REPORT_OPTION_REPORT_TYPE = "reportType";

    /**
     * exportData accepts only this type and REPORT_OPTION_EXPORT_XML; for any other exportFormat
     * it throws an Error before writing anything.
     */
    public static final FileType REPORT_OPTION_EXPORT_EXCEL = FileType.XLS;

    public static final FileType REPORT_OPTION_EXPORT_XML = FileType.XML;

    public static final String REPORT_COMPARE_RADIO_GROUP = "isCompareRadioGroup";

    public static final String REPORT_COMPARISON_REPORT_OPTION_IGNORE_GENERATED_VALUES_IN_TARGET_LABELS = "comparisonReportIgnoreGeneratedValuesInTargetLabels";

    public static final String REPORT_COMPARISON_REPORT_OPTION_IGNORE_CASE = "comparisonReportIgnoreCase";

    public static final String REPORT_COMPARISON_REPORT_OPTION_IGNORE_UNMATCHED_TARGET_RECORDS = "comparisonReportIgnoreUnmatchedTargetRecords";

    public static final String REPORT_COMPARISON_REPORT_OPTION_REMOVE_COLUMNS_WITHOUT_DIFFERENCES_WITHIN_PRIMARY_KEY_GROUPS = "comparisonReportRemoveColumnswithoutDifferencesWithinPrimaryKeyGroups";

    public static final String REPORT_COMPARISON_REPORT_OPTION_IGNORE_TRAILING_WHITESPACE = "comparisonReportIgnoreTrailingWhitespace";

    public static final String REPORT_COMPARISON_REPORT_OPTION_INCLUDE_ALL_COLUMNS_IN_OUTPUT_FOR_COLUMN_FILTERED_REPORTS = "comparisonReportIncludeAllColumnsInOutputForColumnFilteredReports";

    public static final String REPORT_COMPARISON_REPORT_SOURCE_INCLUSIVE_FILTERS = "comparisonReportSourceFilters";

    public static final String REPORT_COMPARISON_REPORT_TARGET_INCLUSIVE_FILTERS = "comparisonReportTargetFilters";

    public static final String REPORT_BR100_REPORT_SOURCE_INCLUSIVE_FILTERS = "br100ReportSourceFilters";

    public static final String REPORT_AUDIT_REPORT_SOURCE_INCLUSIVE_FILTERS = "auditReportSourceFilters";

    public static final String REPORT_BR100_TABLES = "br100Tables";

    public static final String REPORT_BR100_SCENARIO = "scenarioToReportBy";

    public static final String REPORT_OPTION_FILE_TYPE = "reportFileType";

    /**
     * Must be non-null and one of the two export constants by the time exportData runs, or that
     * method fails on its assertion or format check.
     */
    protected FileType exportFormat;

    protected String rootMenuId;

    protected String rootMenuPrompt;

    /**
     * Identifies the generation job: it names the temp folder and keys the log entries, the status
     * updates and the cancellation lookup.
     */
    protected Integer historySequence;

    protected User user;

    /**
     * Latched to true the first time isJobCancelledQuery sees a cancelled job, and nothing here
     * sets it back, so later checks skip the DAO query.
     */
    private boolean isJobCancelled;

    protected boolean shouldColumnFilteredComparisonReportsUseAllColumnsInOutput;

    /**
     * When false, processDataPerChunk writes no HTML rows; scenario mode sets it to false before
     * the RSC tables section, and it stays false after that section.
     */
    protected boolean isOutputDataInHtml;

    /**
     * Filled only when hasColumnsFilteringOn is true at construction; otherwise it stays null, so
     * readers must check for null.
     */
    protected Map<String, List<String>> lowerCaseTableNameToColumnListMap_columnsToBeRemovedFromOutput;

    /**
     * Null until writeHTMLForTreeSection runs, and that method leaves it unset when the job is
     * cancelled.
     */
    private StringBuffer outputHeader;

    private final boolean isEmptyTablesEmbedded;

    private final boolean showOutputInBrowser;

    private final String columnsFilteringTemplateName;

    /**
     * Affects only the HTML table; getListOfColumnNames still adds the label column for export
     * files.
     */
    private final boolean isHideLabelColumn;

    private final boolean isHideNavigationMapperColumn;

    private final boolean isHideSequenceColumn;

    private final boolean isAddPageBreak;

    private final SCUtil.COMPRESSION_METHOD compressionMethod;

    /**
     * Export files are cut each time the running record count reaches a multiple of this value; it
     * must be positive, because zero makes the modulo in processDataPerChunk throw
     * ArithmeticException once rows are exported.
     */
    private final int maxLineCountPerFile;

    private final File outputFolder;

    protected File outputGenerationSubFolder;

    protected File outputDATASubFolder;

    /**
     * Body HTML is written here apart from the header, then appended to outputHTMLFile and deleted
     * after the writers close, so the header and tree content come first in report.html.
     */
    protected File outputHTMLBodyFile;

    protected File outputHTMLFile;

    /**
     * Base path in the temp folder, outside the generation subfolder, that compressOutputFolder
     * passes as the target name for the compressed output.
     */
    protected File outputFileWithoutExtension;

    protected File outputZipFile;

    /**
     * Progress denominator: set from the selected ids in non-scenario mode, and from
     * script-to-inventory pairs plus the selected ids in scenario mode.
     */
    private int totalTablesCount;

    protected int currentTablesCount;

    protected int currentTableRecordCount;

    /**
     * Post-incremented on every exportData call and shared across tables; nothing in this class
     * resets it, so numbering keeps rising through a run.
     */
    protected int exportFileNumber;

    /**
     * Both writers are null until generateReport opens them in append mode, and generateReport
     * closes them in its finally block.
     */
    protected Writer htmlHeaderWriter;

    protected Writer htmlBodyWriter;

    public static final String TABLE_RECORD_COUNT_SUMMARY_FILE_NAME_WITHOUT_EXTENSION = "TableRecordCountSummary";

    /**
     * Stores the options, rejects an oversize line limit, creates the temp folder tree and, when a
     * filtering template is set, resolves which columns to drop per table.
     */
    public ReportGenerationEngine(Integer historySequence, User user, String rootMenuId, String rootMenuPrompt,
            String columnsFilteringTemplateName, boolean showOutputInBrowser, boolean isEmptyTablesEmbedded,
            boolean isHideLabelColumn, boolean isHideNavigationMapperColumn, boolean isHideSequenceColumn,
            boolean isAddPageBreak, FileType exportFormat, SCUtil.COMPRESSION_METHOD compressionMethod,
            int maxLineCountPerFile, boolean shouldColumnFilteredComparisonReportsUseAllColumnsInOutput,
            boolean isOutputDataInHtml)
    {
        // Fetched first but used only to read the columns-filtering table parameter further down.
        ParameterService.ParameterValueMap parameterValueMap = (SpringUtil.getBean(ParameterService.class)).getParameterValueMap();
        this.historySequence = historySequence;
        this.user = user;
        this.rootMenuId = rootMenuId;
        this.rootMenuPrompt = rootMenuPrompt;
        this.isEmptyTablesEmbedded = isEmptyTablesEmbedded;
        this.columnsFilteringTemplateName = columnsFilteringTemplateName;
        this.showOutputInBrowser = showOutputInBrowser;
        this.isHideLabelColumn = isHideLabelColumn;
        this.isHideNavigationMapperColumn = isHideNavigationMapperColumn;
        this.isHideSequenceColumn = isHideSequenceColumn;
        this.isAddPageBreak = isAddPageBreak;
        this.exportFormat = exportFormat;
        this.compressionMethod = compressionMethod;
        this.maxLineCountPerFile = maxLineCountPerFile;
        // Checked before any folder is created, so a rejected limit leaves nothing on disk; an
        // Error is thrown rather than a checked exception.
        if (this.maxLineCountPerFile > Config.getMaximumRowsAllowedPerXlsDocumentDuringExport())
        {
            throw new Error("Invalid maxLineCountPerFile = " + this.maxLineCountPerFile + "; exceeds configured limit of " + Config.getMaximumRowsAllowedPerXlsDocumentDuringExport());
        }
        // generate output folders
        String temp = SCUtil.generateTempFolderName((CurrentProjectContextHolder.getProjectId()), historySequence);
        // Layout built here: temp/generation/report.html, temp/generation/outputHTMLBody.html and
        // temp/generation/data; the mkdirs results are ignored.
        this.outputFolder = new File(temp);
        outputFolder.mkdirs();
        String tempGeneration = temp + GeneralConstants.FOLDER_SEPARATOR + "generation";
        this.outputGenerationSubFolder = new File(tempGeneration);
        outputGenerationSubFolder.mkdirs();
        String outputHTMLFileName = tempGeneration + GeneralConstants.FOLDER_SEPARATOR + "report.html";
        this.outputHTMLFile = new File(outputHTMLFileName);
        String outputHTMLBodyFileName = tempGeneration + GeneralConstants.FOLDER_SEPARATOR + "outputHTMLBody.html";
        this.outputHTMLBodyFile = new File(outputHTMLBodyFileName);
        String tempDATA = tempGeneration + GeneralConstants.FOLDER_SEPARATOR + "data";
        this.outputDATASubFolder = new File(tempDATA);
        outputDATASubFolder.mkdirs();
        // The output base name comes from rootMenuPrompt and sits directly in the temp folder, so
        // deleting the generation subfolder later does not remove it.
        this.outputFileWithoutExtension = ReportUtils.generateOutputFileWithoutExtension(new File(temp + GeneralConstants.FOLDER_SEPARATOR), rootMenuPrompt);
        // convert columnsFilteringTemplate into maps
        if (hasColumnsFilteringOn())
        {
            lowerCaseTableNameToColumnListMap_columnsToBeRemovedFromOutput = MenuNodeUtils.getTablesColumnsFiltering(columnsFilteringTemplateName,
                    parameterValueMap.get(ParameterService.Parameter.TABLE_BR100_TABLES_COLUMNS_FILTERING));
        }
        this.shouldColumnFilteredComparisonReportsUseAllColumnsInOutput = shouldColumnFilteredComparisonReportsUseAllColumnsInOutput;
        this.isOutputDataInHtml = isOutputDataInHtml;
    }

    /**
     * Passes the inverse of isEmptyTablesEmbedded, so nodes without data are marked for removal
     * only when empty tables are excluded.
     */
    public void filterNodesWithoutData(MenuNode menuNode) throws Exception
    {
        menuNode.markNodesToRemove(isSkipEmptyTables());
    }

    /**
     * Does nothing once the job is cancelled; otherwise the menu node writes body HTML limited to
     * the given table ids.
     */
    public void generateHTMLForDataSection(MenuNode menuNode, Set<Integer> selectedTableIdsToReport) throws Exception
    {
        if (isJobCancelledQuery())
        {
            return;
        }
        menuNode.generateBodyHTML(selectedTableIdsToReport);
    }

    /**
     * A null tree section means the job was cancelled, so no header is written in that case.
     */
    public void writeHTMLForTreeSection(MenuNode menuNode, List<String> parameters) throws Exception
    {
        String treeSectionHTML = generateHTMLForTreeSection(menuNode, parameters);
        if (null == treeSectionHTML)
        {
            return;
        }
        // Assigned before generateHeaderHTML runs, so anything reading getOutputHeader during that
        // call sees the tree-section HTML.
        this.outputHeader = new StringBuffer(treeSectionHTML);
        if (null != menuNode)
        {
            menuNode.generateHeaderHTML(isShowOutputInBrowser());
        }
        ReportUtils.writeToFile(this.outputHTMLFile, this.outputHeader.toString(), true);
    }

    /**
     * Returns null on cancellation, which writeHTMLForTreeSection uses as its stop signal;
     * otherwise it appends option lines to the caller's parameters list, which changes that list.
     */
    public String generateHTMLForTreeSection(MenuNode menuNode, List<String> parameters) throws Exception
    {
        StringBuffer toReturn = new StringBuffer();
        if (isJobCancelledQuery())
        {
            return null;
        }
        // For example, template "T" with empty tables excluded adds " - Columns filtering
        // template: T" and " - Empty tables excluded." to the list.
        if (hasColumnsFilteringOn())
        {
            parameters.add(" - Columns filtering template: " + columnsFilteringTemplateName);
        }
        if (isEmptyTablesEmbedded())
        {
            parameters.add(" - Empty tables included.");
        }
        else
        {
            parameters.add(" - Empty tables excluded.");
        }
        String header = ReportUtils.getHeader(getMainTitle(), rootMenuPrompt, user, parameters, getScenarioToReport(), true);
        toReturn.append(header);
        return toReturn.toString();
    }

    protected abstract String getMainTitle();

    protected abstract List<String> generateReportParameters();

    protected abstract void generateHTMLForTreeSection_abstract(MenuNode menuNode) throws Exception;

    /**
     * Column order is Sequence #, the table's display columns, RSC Data Label, Navigation Filter.
     * Export files always get all three extra columns and only HTML honours the hide flags: with
     * display columns [A, B] and only the sequence hidden, HTML gets [A, B, RSC Data Label,
     * Navigation Filter], while the export gets [Sequence #, A, B, RSC Data Label, Navigation
     * Filter].
     */
    public List<String> getListOfColumnNames(TableNode tableNode, boolean isForExportFile)
    {
        List<String> columns = new ArrayList<String>();
        if (isForExportFile || !isHideSequenceColumn())
        {
            columns.add("Sequence #");
        }
        columns.addAll(tableNode.getColumnNamesToDisplay());
        if (isForExportFile || !isHideLabelColumn())
        {
            columns.add("RSC Data Label");
        }
        if (isForExportFile || !isHideNavigationMapperColumn())
        {
            columns.add("Navigation Filter");
        }
        return columns;
    }

    public StringBuffer getOutputHeader()
    {
        return outputHeader;
    }

    /**
     * Filtering is on only for a non-null template name that differs from RSC_IF_NOT_SET.
     */
    public boolean hasColumnsFilteringOn()
    {
        return this.columnsFilteringTemplateName != null && !this.columnsFilteringTemplateName.equalsIgnoreCase(RSC_IF_NOT_SET);
    }

    public boolean isAddPageBreak()
    {
        return isAddPageBreak;
    }

    public boolean isEmptyTablesEmbedded()
    {
        return isEmptyTablesEmbedded;
    }

    public boolean isHideLabelColumn()
    {
        return isHideLabelColumn;
    }

    public boolean isHideNavigationMapperColumn()
    {
        return isHideNavigationMapperColumn;
    }

    public boolean isHideSequenceColumn()
    {
        return isHideSequenceColumn;
    }

    public boolean isJobCancelled()
    {
        return isJobCancelled;
    }

    /**
     * Returns the cached flag when it is already set; otherwise it queries the history DAO on
     * every call, so frequent calls cost one lookup each until cancellation is seen.
     */
    public boolean isJobCancelledQuery()
    {
        if (isJobCancelled)
        {
            return true;
        }
        boolean temp = SpringUtil.getBean(SystemGenerationHistoryDao.class).isJobCancelled(historySequence);
        if (temp)
        {
            System.out.println("Job cancelled: exiting BR100 generation.");
            this.isJobCancelled = true;
        }
        return temp;
    }

    public boolean isShowOutputInBrowser()
    {
        return showOutputInBrowser;
    }

    public boolean isSkipEmptyTables()
    {
        return !this.isEmptyTablesEmbedded;
    }

    /**
     * Handles one batch of a table's rows and returns the running record count for the next batch.
     * The count continues from lastRecordCountFromPreviousBatch, so row numbers and file cuts span
     * batches. With a limit of 500, a previous count of 480 and 40 new rows, the 500th row
     * triggers an export of the buffered rows and rows 501 to 520 stay buffered until the next cut
     * or the final flush.
     */
    public int processDataPerChunk(TableNode tableNode, Map<String, DataColumn> inventoryColumnNameToDataColumnsMap, List<DataRow> dataRowsToProcess,
            int lastRecordCountFromPreviousBatch, int totalRecordCountToProcess, boolean flushRowsToExportFile)
    {
        ReportUtils.updateReportingStatus(historySequence, tableNode, lastRecordCountFromPreviousBatch, 0);
        // Numbering starts from the previous batch's count; incrementing before use makes the
        // first row of a table number 1 when the previous count is 0.
        int recordCount = lastRecordCountFromPreviousBatch;
        boolean hasData = dataRowsToProcess.size() > 0;
        ReportUtils.addTableHeader(this, tableNode, hasData, isOutputDataInHtml, shouldIndexHtmlTableCells(), inventoryColumnNameToDataColumnsMap);
        List<String> columnNames = getListOfColumnNames(tableNode, false);
        for (DataRow dataRow : dataRowsToProcess)
        {
            recordCount++;
            // In browser mode rows are never buffered for export, so the summary workbook counts
            // stay at zero for those tables.
            if (!this.isShowOutputInBrowser())
            {
                tableNode.addDataRowToExport(dataRow);
            }
            if (isOutputDataInHtml)
            {
                ReportUtils.generateHTMLTableRow(tableNode, htmlBodyWriter, columnNames, inventoryColumnNameToDataColumnsMap, dataRow, recordCount,
                        shouldIndexHtmlTableCells());
            }
            if (!this.isShowOutputInBrowser())
            {
                // The recordCount != 0 test is always true here because the count was incremented
                // just above; the cut happens when the count hits an exact multiple of the limit.
                int mod = recordCount % this.maxLineCountPerFile;
                if ((recordCount != 0) && (mod == 0))
                {
                    try
                    {
                        exportData(tableNode, this.exportFileNumber++, this.isEmptyTablesEmbedded(), inventoryColumnNameToDataColumnsMap);
                    }
                    catch (Exception e)
                    {
                        // Checked export failures become an Error, which ends the whole
                        // generation; generateReport wraps it again.
                        throw new Error(e);
                    }
                }
            }
        }
        // flush the remaining rows that have not been exported yet
        if (flushRowsToExportFile)
        {
            try
            {
                exportData(tableNode, this.exportFileNumber++, this.isEmptyTablesEmbedded(), inventoryColumnNameToDataColumnsMap);
            }
            catch (Exception e)
            {
                throw new Error(e);
            }
        }
        // Status is updated at batch start with the previous count and a zero total, and here with
        // the new count and the caller's total.
        ReportUtils.updateReportingStatus(historySequence, tableNode, recordCount, totalRecordCountToProcess);
        return recordCount;
    }

    public abstract void processTable(TableNode tableNode) throws Exception;

    /**
     * Skips compression once cancelled; the completion message is gated on the cached flag only,
     * so no extra DAO query runs after compressing.
     */
    public void compressOutputFolder() throws Exception
    {
        if (isJobCancelledQuery())
        {
            return;
        }
        ReportUtils.writeToLogFile(historySequence, "Compressing files...");
        SCUtil.compressFiles(this.outputGenerationSubFolder, outputFileWithoutExtension.getCanonicalPath(), false, this.compressionMethod, false);
        if (!this.isJobCancelled())
        {
            ReportUtils.writeToLogFile(historySequence, "Completed.");
        }
    }

    /**
     * Writes a one-sheet workbook: row 0 holds the column titles, row 1 is reserved for the total
     * and filled after the loop, and each table follows in sorted name order. Counts {A=3, B=5}
     * give row 1 "[ALL TABLES]" 8, row 2 "A" 3, row 3 "B" 5. Only rows that reached exportData are
     * counted, and write failures are rethrown as an Error.
     */
    public void generateTableNameToRecordCountXls()
    {
        Workbook wb = new HSSFWorkbook();
        CreationHelper createHelper = wb.getCreationHelper();
        Sheet sheet = wb.createSheet();
        int rowIndex = 0;
        Row row = sheet.createRow(rowIndex++);
        int cellIndex = 0;
        Cell cell = row.createCell(cellIndex++);
        cell.setCellValue(createHelper.createRichTextString("TABLE NAME"));
        cell.setCellType(Cell.CELL_TYPE_STRING);
        cell = row.createCell(cellIndex++);
        cell.setCellValue(createHelper.createRichTextString("RECORD COUNT"));
        cell.setCellType(Cell.CELL_TYPE_STRING);
        // the sum row is filled in after the per-table rows
        Row rowSum = sheet.createRow(rowIndex++);
        int total = 0;
        for (String tableName : this.tableNameToRecordCountMap.keySet())
        {
            Integer count = this.tableNameToRecordCountMap.get(tableName);
            total = total + count;
            row = sheet.createRow(rowIndex++);
            cellIndex = 0;
            cell = row.createCell(cellIndex++);
            cell.setCellValue(createHelper.createRichTextString(tableName));
            cell.setCellType(Cell.CELL_TYPE_STRING);
            cell = row.createCell(cellIndex++);
            // Counts are stored as numeric cells, so the summary sorts and sums as numbers in a
            // spreadsheet.
            cell.setCellValue(new Double(count));
            cell.setCellType(Cell.CELL_TYPE_NUMERIC);
        }
        row = rowSum;
        cellIndex = 0;
        cell = row.createCell(cellIndex++);
        cell.setCellValue(createHelper.createRichTextString("[ALL TABLES]"));
        cell.setCellType(Cell.CELL_TYPE_STRING);
        cell = row.createCell(cellIndex++);
        cell.setCellValue(new Double(total));
        cell.setCellType(Cell.CELL_TYPE_NUMERIC);
        FileOutputStream fos = null;
        try
        {
            String filename = WorkbookUtil.getFilename(TABLE_RECORD_COUNT_SUMMARY_FILE_NAME_WITHOUT_EXTENSION, wb);
            fos = new FileOutputStream(new File(this.outputGenerationSubFolder, filename));
            wb.write(fos);
        }
        catch (Exception e)
        {
            throw new Error(e);
        }
        finally
        {
            // The stream is closed even when the write fails; a close failure is ignored.
            IOUtils.closeQuietly(fos);
        }
    }

    /**
     * Sorted by natural String order, which is case-sensitive, and filled only by exportData,
     * which adds each batch's buffered row count.
     */
    private SortedMap<String, Integer> tableNameToRecordCountMap = new TreeMap<String, Integer>();

    /**
     * Zero-pads the scenario script index to four digits, for example 7 becomes "0007", so data
     * folders sort in navigation order.
     */
    private NumberFormat scenarioScriptIndexNumberFormat = new DecimalFormat("0000");

    /**
     * Writes the table's buffered rows as one file and then clears the buffer. An empty buffer
     * with empty tables excluded returns before any count or file is touched. The format is
     * validated before counting, so a bad format records nothing.
     */
    protected void exportData(TableNode tableNode, int fileNumber, boolean isEmptyTablesEmbedded,
            Map<String, DataColumn> inventoryColumnNameToDataColumnsMap) throws Exception
    {
        if (tableNode.getDataRowsToExport().isEmpty())
        {
            if (!isEmptyTablesEmbedded)
            {
                return;
            }
        }
        List<String> columns = getListOfColumnNames(tableNode, true);
        Assert.isTrue(this.exportFormat != null);
        if (!(this.exportFormat.equals(REPORT_OPTION_EXPORT_XML) || this.exportFormat.equals(REPORT_OPTION_EXPORT_EXCEL)))
        {
            throw new Error("Unrecognized exportFormat = " + this.exportFormat);
        }
        Integer count = this.tableNameToRecordCountMap.get(tableNode.getTableName());
        if (null == count)
        {
            count = 0;
        }
        count += tableNode.getDataRowsToExport().size();
        this.tableNameToRecordCountMap.put(tableNode.getTableName(), count);
        // Whenever a current script is set, fake ones included, files go to a per-script
        // subfolder. With 3 navigation scripts the extra sections use "0004-Non-Scenario Table
        // Data" and "0005-RSC Tables".
        File outputFolder = this.outputDATASubFolder;
        if (null != getCurrentScenarioScript(false))
        {
            outputFolder = new File(this.outputDATASubFolder, generateScenarioScriptDataOutputFolderName());
        }
        // Export files carry their own header built with a null root prompt and the false flag,
        // unlike the HTML header built in generateHTMLForTreeSection.
        TableNodeUtils.exportDataToFile(tableNode, columns, tableNode.getDataRowsToExport(), outputFolder, fileNumber, this.exportFormat,
                inventoryColumnNameToDataColumnsMap,
                ReportUtils.getHeader(getMainTitle(), null, user, generateReportParameters(), getScenarioToReport(), false));
        // reset dataRowsToExport for the next batches
        tableNode.setDataRowsToExport(new ArrayList<DataRow>());
    }

    /**
     * Hides, in HTML, and deletes, in exported workbooks, the columns whose values never vary
     * within any primary-key group. Positions are indices into dataColumnsToDisplay: for [ID,
     * NAME, STATUS] with only NAME unvarying, the set is {1}. The same index set drives both the
     * style and the workbook edits.
     */
    public void removeUnchangedColumnsFromOutput(TableNode tableNode, List<DataColumn> dataColumnsToDisplay,
            Map<String, DataColumn> inventoryColumnNameToDataColumnsMap)
    {
        // means no secondary records found.
        if ((!tableNode.hasPrimaryKey()) || tableNode.getLargestPrimaryKeyGroupSize() <= 1)
        {
            // Without a key, or when every key group has at most one record, there is nothing to
            // compare, so all columns stay.
            return;
        }
        // build list of columns sequences to remove unmodified columns from
        // results.
        SortedSet<Integer> columnSequences = new TreeSet<Integer>();
        for (int i = 0; i < dataColumnsToDisplay.size(); i++)
        {
            DataColumn dataColumn = dataColumnsToDisplay.get(i);
            if (tableNode.getColumnNamesWithoutVariationsInContentWithinAPrimaryKeyGroup().contains(dataColumn.getName()))
            {
                columnSequences.add(i);
            }
        }
        // write style to hide specific columns per sequence from HTML
        // representation.
        ReportUtils.writeStyleHideColumns(tableNode, htmlBodyWriter, columnSequences);
        // remove unmodified columns from regenerated Excel files.
        File outputFolder = this.outputDATASubFolder;
        // Only entries directly inside the data folder are examined; listFiles does not descend
        // into the per-script subfolders that exportData creates in scenario mode.
        for (File file : outputFolder.listFiles())
        {
            String fileTableName = SCUtil.getTableName(file.getName());
            if (fileTableName.equals(tableNode.getTableName()))
            {
                WorkbookUtil.removeColumnsBySequence(columnSequences, file);
            }
        }
    }

    /**
     * Anchor id for a script heading, for example script id 12 gives "nav12"; fake sections with
     * negative ids give values such as "nav-100".
     */
    public static final String generateScriptLinkId(Script script)
    {
        return "nav" + script.getScriptId();
    }

    /**
     * Anchor id for a table under a script, for example script 12 and table 40 give "nav12_40".
     */
    public static final String generateTableLinkId(Script script, int tableId)
    {
        return ReportGenerationEngine.generateScriptLinkId(script) + "_" + tableId;
    }

    /**
     * Runs a whole report: a null scenario id selects non-scenario mode. Writers are closed before
     * the files are combined so that buffered text reaches disk. Then the body is appended to the
     * header file, the body file is deleted, the summary and compressed output are produced, and
     * the generation folder is removed unless output is shown in a browser. Any failure surfaces
     * as an Error.
     */
    public void generateReport(Set<Integer> selectedTableIdsToReport, Integer scenarioIdToRestrictTo)
    {
        try
        {
            try
            {
                htmlHeaderWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(outputHTMLFile, true), "UTF8"));
                htmlBodyWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(outputHTMLBodyFile, true), "UTF8"));
                // Static files are copied into the generation folder before any data is loaded, so
                // they are included in the compressed output.
                ReportUtils.copyStaticFiles(outputGenerationSubFolder);
                ReportUtils.writeToLogFile(historySequence, "Loading table structures...");
                if (null == scenarioIdToRestrictTo)
                {
                    generateReport_nonScenario(selectedTableIdsToReport);
                }
                else
                {
                    generateReport_scenario(selectedTableIdsToReport, scenarioIdToRestrictTo);
                }
            }
            finally
            {
                IOUtils.closeQuietly(htmlHeaderWriter);
                IOUtils.closeQuietly(htmlBodyWriter);
            }
            // Runs after the finally block, so both writers are closed, and after scenario mode
            // has written its quick links to the header file, which puts those links ahead of the
            // body.
            ReportUtils.combineFiles(outputHTMLBodyFile, outputHTMLFile);
            outputHTMLBodyFile.delete();
            generateTableNameToRecordCountXls();
            compressOutputFolder();
            if (!this.isShowOutputInBrowser())
            {
                SCUtil.deleteDir(outputGenerationSubFolder);
            }
        }
        catch (Exception e)
        {
            throw new Error(e);
        }
    }

    /**
     * Loads the table structures and menu tree once, writes the data section for all selected
     * tables, prunes empty nodes, then has the subclass write the tree section.
     */
    private void generateReport_nonScenario(Set<Integer> selectedTableIdsToReport) throws Exception
    {
        Map<Integer, List<TableNode>> functionIdsToTablesMap = (SpringUtil.getBean(MiscDao.class)).loadTablesStructures(rootMenuId, rootMenuPrompt, this, true);
        if (functionIdsToTablesMap.isEmpty())
        {
            // An empty structure map aborts the run with this message before any HTML body is
            // written.
            throw new Exception("The current project has no inventories defined. Unable to print the BR100.");
        }
        ReportUtils.writeToLogFile(historySequence, "Loading Menu tree...");
        MenuNode rootMenu = MenuNodeUtils.loadMenusTree(rootMenuId, rootMenuPrompt, functionIdsToTablesMap, this);
        // Progress total is simply the number of selected table ids.
        totalTablesCount = selectedTableIdsToReport.size();
        TableNodeUtils.addToTableBody(htmlBodyWriter, "<br/>");
        generateHTMLForDataSection(rootMenu, selectedTableIdsToReport);
        filterNodesWithoutData(rootMenu);
        // this function must be called after generateHTMLForDataSection
        generateHTMLForTreeSection_abstract(rootMenu);
    }

    /**
     * Null in non-scenario mode; in scenario mode it holds the navigation script being rendered,
     * or a fake script with a negative id for the extra sections.
     */
    private Script currentScenarioScript = null;

    /**
     * With the flag true, fake scripts read as null: a script id of -100 yields null with true and
     * the fake script with false.
     */
    public Script getCurrentScenarioScript(boolean returnNullIfFakeScriptForExtraTable)
    {
        if (returnNullIfFakeScriptForExtraTable && currentScenarioScript != null && (currentScenarioScript.getScriptId() < 0))
        {
            return null;
        }
        return this.currentScenarioScript;
    }

    private List<Script> currentScenarioScriptList = null;

    public List<Script> getCurrentScenarioScriptList()
    {
        return this.currentScenarioScriptList;
    }

    /**
     * Becomes true at the first extra section and stays true for the rest of the run, from then on
     * exposing the navigation script list.
     */
    private boolean excludeCurrentScenarioScripts = false;

    public List<Script> getListOfScriptsToExcludeFromDataResults()
    {
        if (this.excludeCurrentScenarioScripts)
        {
            return this.getCurrentScenarioScriptList();
        }
        return null;
    }

    private IdAndName scenarioToReport = null;

    public IdAndName getScenarioToReport()
    {
        return scenarioToReport;
    }

    /**
     * One-based index into currentScenarioScriptList; after the navigation loop it equals size + 1
     * and keeps rising for each extra section.
     */
    private int currentScenarioScriptIndex = 0;

    public int getCurrentScenarioScriptIndex()
    {
        return currentScenarioScriptIndex;
    }

    public String generateScenarioScriptDataOutputFolderName()
    {
        return this.scenarioScriptIndexNumberFormat.format(getCurrentScenarioScriptIndex()) + "-"
                + getCurrentScenarioScript(false).getFileName();
    }

    /**
     * Filled from all loaded table nodes in scenario mode; it stays empty otherwise.
     */
    private Map<Integer, IdAndName> tableIdToIdAndNameMap = new HashMap<Integer, IdAndName>();

    /**
     * Adds a quick link only for the BR100 engine while a current script is set. In non-scenario
     * mode that script stays null, so headerQuickLinks, null there, is not touched. The id must be
     * in tableIdToIdAndNameMap, since a missing entry leaves currentTable null and the getId call
     * throws.
     */
    public void appendInventoryQuickLink(int id)
    {
        if (this instanceof BR100ReportGenerationEngine && getCurrentScenarioScript(false) != null)
        {
            IdAndName currentTable = tableIdToIdAndNameMap.get(id);
            String inventoryLinkId = ReportGenerationEngine.generateTableLinkId(getCurrentScenarioScript(false), currentTable.getId());
            headerQuickLinks.append("<li>").append("<a href=\"#").append(inventoryLinkId).append("\"/>").append(currentTable.getName()).append("</a></li>");
        }
    }

    private StringBuffer headerQuickLinks = null;

    /**
     * Works in two passes over the NAV scripts: the first resolves each script's inventories and
     * counts the tables for progress, and the second renders each navigation under its own heading
     * and quick link. Two extra sections follow: selected non-RSC tables, then RSC tables. The
     * tree section and quick links go to the header writer last.
     */
    public void generateReport_scenario(Set<Integer> selectedTableIdsToReport, int scenarioIdToRestrictTo) throws Exception
    {
        scenarioToReport = (SpringUtil.getBean(ScenarioDao.class)).getScenarioReference(scenarioIdToRestrictTo);
        headerQuickLinks = new StringBuffer("<h1>Navigations in this Scenario</h1>");
        Set<TableNode> allTableNodes = new HashSet<TableNode>();
        Map<Integer, List<TableNode>> functionIdsToTablesMap = (SpringUtil.getBean(MiscDao.class)).loadTablesStructures(rootMenuId, rootMenuPrompt, this, true);
        if (functionIdsToTablesMap.isEmpty())
        {
            throw new Exception("The current project has no inventories defined. Unable to print the BR100.");
        }
        // collect all table nodes and their ids from the loaded structures
        Set<Integer> tableIdsInFunctionItToTablesMap = new HashSet<Integer>();
        for (List<TableNode> tableNodes : functionIdsToTablesMap.values())
        {
            for (TableNode tableNode : tableNodes)
            {
                allTableNodes.add(tableNode);
                tableIdsInFunctionItToTablesMap.add(tableNode.getTableId());
            }
        }
        this.tableIdToIdAndNameMap = IdAndNameUtils.getIdToIdAndNameMap(allTableNodes);
        currentScenarioScriptList = new ArrayList<Script>();
        // Only scripts whose type is NAV are kept, and they keep their order; their positions
        // define the 1-based headings and folder prefixes.
        for (Script script : (SpringUtil.getBean(ScenarioDao.class)).getScenarioInjectors(scenarioIdToRestrictTo))
        {
            if (!script.getRealInjectorTypeThatHasntBeenCorruptedToNewFLDFormOrFLDForm().equals("NAV"))
            {
                continue;
            }
            currentScenarioScriptList.add(script);
        }
        InventoryService inventoryService = (SpringUtil.getBean(InventoryService.class));
        // get total of table count for the completion report.
        totalTablesCount = 0;
        excludeCurrentScenarioScripts = false;
        Map<Script, Map<String, Inventory>> scriptToInventoryNameToInventoryMap = new HashMap<Script, Map<String, Inventory>>();
        currentScenarioScriptIndex = 1;
        // Total is the number of script-to-inventory pairs that are both loaded and selected, plus
        // all selected ids for the extra sections; two scripts with 3 and 2 such inventories and
        // 10 selected ids give 15.
        while (currentScenarioScriptIndex <= currentScenarioScriptList.size())
        {
            Script script = currentScenarioScriptList.get((currentScenarioScriptIndex - 1));
            if (script.getRealInjectorTypeThatHasntBeenCorruptedToNewFLDFormOrFLDForm().equals("NAV"))
            {
                String navigationName = script.getFileName();
                Map<String, Inventory> inventoryNameToInventoryMap = inventoryService.getInventoriesByNavName(navigationName);
                scriptToInventoryNameToInventoryMap.put(script, inventoryNameToInventoryMap);
                for (Inventory i : inventoryNameToInventoryMap.values())
                {
                    //make sure we aren't counting inventories that haven't been selected for reporting
                    if(tableIdsInFunctionItToTablesMap.contains(i.getId()) && selectedTableIdsToReport.contains(i.getId()))
                    {
                       totalTablesCount++; 
                    }
                }
            }
            currentScenarioScriptIndex++;
        }
        totalTablesCount += selectedTableIdsToReport.size();
        headerQuickLinks.append("<ol>");
        currentScenarioScriptIndex = 1;
        while (currentScenarioScriptIndex <= currentScenarioScriptList.size())
        {
            // Cleared for each navigation so that a table already shown under one navigation is
            // processed again under the next.
            processedTableIds.clear();
            Script script = currentScenarioScriptList.get((currentScenarioScriptIndex - 1));
            this.currentScenarioScript = script;
            if (script.getRealInjectorTypeThatHasntBeenCorruptedToNewFLDFormOrFLDForm().equals("NAV"))
            {
                // reset data rows for the next navigation.
                for (TableNode tableNode : allTableNodes)
                {
                    // Every table node is reset so rows collected for the previous navigation do
                    // not carry into this one.
                    tableNode.reset();
                }
                String navigationName = script.getFileName();
                String navigationLinkId = ReportGenerationEngine.generateScriptLinkId(script);
                TableNodeUtils.addToTableBody(htmlBodyWriter, "<br/><a name=\"" + navigationLinkId + "\"/><h1>" + currentScenarioScriptIndex + ". "
                        + navigationName + "</h1>");
                Map<String, Inventory> inventoryNameToInventoryMap = scriptToInventoryNameToInventoryMap.get(script);
                Set<Integer> inventoryIdsReferencedByNavigation = new HashSet<Integer>();
                for (Inventory i : inventoryNameToInventoryMap.values())
                {
                    if(tableIdsInFunctionItToTablesMap.contains(i.getId()) && selectedTableIdsToReport.contains(i.getId()))
                    {
                        inventoryIdsReferencedByNavigation.add(i.getId());
                    }
                }
                // The result is copied into a new HashSet before it is passed on, since the data
                // section takes a Set.
                Collection<Integer> tableIdsToReportOnForCurrentNavigation = CollectionUtils.intersection(inventoryIdsReferencedByNavigation,
                        selectedTableIdsToReport);
                headerQuickLinks.append("<li>").append("<a href=\"#").append(navigationLinkId).append("\"/>").append(script.getFileName())
                        .append("</a><ul>");
                // The menu tree is reloaded for each navigation rather than reused, giving each
                // pass a fresh tree to render and prune.
                MenuNode rootMenu = MenuNodeUtils.loadMenusTree(rootMenuId, rootMenuPrompt, functionIdsToTablesMap, this);
                generateHTMLForDataSection(rootMenu, new HashSet<Integer>(tableIdsToReportOnForCurrentNavigation));
                filterNodesWithoutData(rootMenu);
                // Flushing after each navigation pushes the buffered body to disk before the next
                // section starts.
                htmlBodyWriter.flush();
                headerQuickLinks.append("</ul></li>");
            }
            currentScenarioScriptIndex++;
        }
        // The non-scenario section gets the selected ids minus RSC tables, while the RSC section
        // is passed every RSC table id, not only selected ones.
        Set<Integer> rscTableIds = new HashSet<Integer>(IdAndNameUtils.getIds(inventoryService.getAllRscTables()));
        Set<Integer> selectedTableIdsToReport_minusRscTables = new HashSet<Integer>(CollectionUtils.subtract(selectedTableIdsToReport, rscTableIds));
        // Post-decrement gives the first extra section id -100 and the second -101, so their
        // anchors are "nav-100" and "nav-101".
        int fakeScriptId = -100;
        addNonScenarioSection(selectedTableIdsToReport_minusRscTables, headerQuickLinks, functionIdsToTablesMap, tableIdsInFunctionItToTablesMap,
                fakeScriptId--, "Non-Scenario Table Data", allTableNodes);
        // HTML rows are switched off for the RSC section only because it comes last; the field is
        // not restored afterwards.
        isOutputDataInHtml = false;
        addNonScenarioSection(rscTableIds, headerQuickLinks, functionIdsToTablesMap, tableIdsInFunctionItToTablesMap, fakeScriptId--, "RSC Tables",
                allTableNodes);
        headerQuickLinks.append("</ol>");
        // The subclass is given a null menu node here, since scenario mode builds one tree per
        // section and none represents the whole report.
        generateHTMLForTreeSection_abstract(null);
        TableNodeUtils.addToTableBody(htmlHeaderWriter, headerQuickLinks.toString());
    }

    /**
     * Renders one extra section under a fake script with the given negative id and name, reusing
     * the per-navigation steps: reset the nodes, write the heading and quick link, reload the
     * tree, render data and prune. It turns on excludeCurrentScenarioScripts before rendering and
     * advances the shared script index afterwards.
     */
    private void addNonScenarioSection(Set<Integer> selectedTableIdsToReport, StringBuffer headerQuickLinks,
            Map<Integer, List<TableNode>> functionIdsToTablesMap, Set<Integer> tableIdsInFunctionItToTablesMap, int fakeScriptId,
            String fakeScriptName, Set<TableNode> allTableNodes)
        throws Exception
    {
        processedTableIds.clear();
        // reset data rows for this section
        for (TableNode tableNode : allTableNodes)
        {
            tableNode.reset();
        }
        // A fresh fake script is created for each call, so exportData still finds a current script
        // and puts the section's files in its own numbered subfolder.
        currentScenarioScript = new Script();
        currentScenarioScript.setScriptId(fakeScriptId);
        currentScenarioScript.setFileName(fakeScriptName);
        String navigationLinkId = ReportGenerationEngine.generateScriptLinkId(currentScenarioScript);
        TableNodeUtils.addToTableBody(htmlBodyWriter, "<br/><a name=\"" + navigationLinkId + "\"/><h1>" + currentScenarioScriptIndex + ". "
                + fakeScriptName + "</h1>");
        headerQuickLinks.append("<li>").append("<a href=\"#").append(navigationLinkId).append("\"/>").append(currentScenarioScript.getFileName())
                .append("</a><ul>");
        MenuNode rootMenu = MenuNodeUtils.loadMenusTree(rootMenuId, rootMenuPrompt, functionIdsToTablesMap, this);
        excludeCurrentScenarioScripts = true;
        generateHTMLForDataSection(rootMenu, selectedTableIdsToReport);
        filterNodesWithoutData(rootMenu);
        headerQuickLinks.append("</ul></li>");
        htmlBodyWriter.flush();
        currentScenarioScriptIndex++;
    }

    public int getCurrentTablesCount()
    {
        return currentTablesCount;
    }

    public int getCurrentTableRecordCount()
    {
        return currentTableRecordCount;
    }

    public Writer getHtmlHeaderWriter()
    {
        return htmlHeaderWriter;
    }

    public Writer getHtmlBodyWriter()
    {
        return htmlBodyWriter;
    }

    public int getTotalTablesCount()
    {
        return totalTablesCount;
    }

    /**
     * Per-section record of table ids already handled; it is cleared at the start of each
     * navigation and extra section.
     */
    private Set<Integer> processedTableIds = new HashSet<Integer>();

    public boolean isTableAlreadyProcessed(int tableId)
    {
        return processedTableIds.contains(tableId);
    }

    public void recordTableAsProcessed(int tableId)
    {
        this.processedTableIds.add(tableId);
    }

    /**
     * True only for the comparison engine when its option to remove columns without differences
     * within primary-key groups is on; the value is passed to both the table header and the row
     * HTML generation.
     */
    private boolean shouldIndexHtmlTableCells()
    {
        return this instanceof ComparisonReportGenerationEngine
                && ((ComparisonReportGenerationEngine) this).removeColumnswithoutDifferencesWithinPrimaryKeyGroups;
    }
}
