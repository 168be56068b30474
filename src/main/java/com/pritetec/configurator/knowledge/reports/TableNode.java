/*
 * Wraps one inventory data table for report generation, together with the per-run state the
 * ReportGenerationEngine fills while it processes it. The constructor calls reset, so the export
 * row list exists from the start. generateHTMLData stores the anchor key and the HTML heading
 * text, then hands the node to the engine. initColumnsToDisplay must run before
 * hasColumnsToDisplay or the column lists are read, because those lists stay null until then. It
 * works out which columns are compared and which are shown, with their 1-based source positions.
 */
package com.pritetec.configurator.knowledge.reports;

import com.bea.core.repackaged.springframework.util.Assert;
import com.pritetec.configurator.domain.DataColumn;
import com.pritetec.configurator.domain.DataRow;
import com.pritetec.configurator.domain.IdAndName;
import com.pritetec.configurator.domain.Inventory;
import com.pritetec.configurator.knowledge.Data;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TableNode implements IdAndName
{
	/**
	 * Supplies the id, name, description and column names that this node exposes.
	 */
	private Data dataTable = null;
	private final ReportGenerationEngine reportGenerationEngine;

	//list of data rows that will be exported
	private List<DataRow> dataRowsToExport;

	//list of columns that will be displayed in result html tables and output files
	//these columns can be subsets of the TableNode columns
	private List<String> columnNamesToDisplay;
	
	//list of columns that will be compared
	private List<String> columnNamesToCompareBy;
	
	/**
	 * 1-based positions of the display columns within getColumns(), parallel to
	 * columnNamesToDisplay; null until initColumns reaches its end.
	 */
	private int[] columnNamesToDisplayIndexes;
	
	/**
	 * Key used by the heading writer to build the id of the table image link.
	 */
	private String tableKey;
	
	private StringBuffer textPath;
	
	/**
	 * Set from outside after loading; isTableEmpty treats 0 as no data.
	 */
	private int totalRecordsLoadedCount;
	
	private boolean isHeadingGenerated;
	
	@Override
	public int getId()
	{
		return getTableId();
	}
	
	@Override
	public String getName() {
		return getTableName();
	}
	
	public TableNode(final Data table, ReportGenerationEngine reportGenerationEngine)
	{
		super();
		this.dataTable = table;
		this.reportGenerationEngine = reportGenerationEngine;
		reset();
	}

	public TableNode(Integer id, String name, final String description, ReportGenerationEngine reportGenerationEngine)
	{
	    // Builds a fresh Data from the id, name and description; id must be non-null because it is
	    // unboxed.
	    this(new Data(id.intValue(), name, description), reportGenerationEngine);
	}

	/**
	 * The key and path are stored first because the engine reads them back from this node while
	 * processing it.
	 */
	public void generateHTMLData(String tableKey, StringBuffer textPath) throws Exception
	{
		setTableKey(tableKey);
		setTextPath(textPath);
		reportGenerationEngine.processTable(this);
	}

	public List<String> getColumnNamesToDisplay()
	{
		return columnNamesToDisplay;
	}		
	
	public List<String> getColumnNamesToCompareBy()
	{
		return columnNamesToCompareBy;
	}
		
	public List<String> getColumns()
	{
		return getDataTable().getColumnNames();
	}

	public Data getDataTable()
	{
		return dataTable;
	}

	public String getDescription()
	{
		final String description = getDataTable().getDescription();
		if (description == null) {
			// Callers always get displayable text, so a table without a description still renders.
			return "No available description.";
		}
		return description;
	}

	public Integer getTableId()
	{
		return getDataTable().getId();
	}

	public void setDataRowsToExport(List<DataRow> dataRowsToExport)
	{
		this.dataRowsToExport = dataRowsToExport;
	}

	public List<DataRow> getDataRowsToExport()
	{
		return dataRowsToExport;
	}

	public void addDataRowToExport(DataRow dataRowToExport)
	{
		// Relies on the list created by reset, which the constructor always calls; a later
		// setDataRowsToExport(null) would make this fail.
		this.dataRowsToExport.add(dataRowToExport);
	}

	public String getTableKey() 
	{
		return tableKey;
	}

	public String getTableName()
	{		
		return getDataTable().getName();
	}
		
	public StringBuffer getTextPath()
	{
		return textPath;
	}
	
	public boolean hasColumnsToDisplay()
	{
		// Throws if initColumnsToDisplay has not run, since the list is still null; it is empty
		// when every column was filtered out.
		return !columnNamesToDisplay.isEmpty();
	}
	
	public void initColumnsToDisplay(boolean shouldColumnFilteredComparisonReportsUseAllColumnsInOutput, //if true, then use all the columns in the tablenodes
			final Map<String, List<String>> tablesColumnsFiltering)  //tables appearing as keys in the map will have the list of columns in the value filtered out of the body and the resulting exported file
	{
		// Runs once per node: later calls keep the first result even if the flag or the filter map
		// differ.
		if (columnNamesToDisplay != null) {
			return;
		}
		List<String> columnNamesToFilterOut = null;
		if (tablesColumnsFiltering != null) {
			// The lookup uses the trimmed, lower-cased table name, so the keys of the filtering
			// map must be lower case to match.
			columnNamesToFilterOut = tablesColumnsFiltering.get(getTableName().trim().toLowerCase());
		}
		initColumns(shouldColumnFilteredComparisonReportsUseAllColumnsInOutput, columnNamesToFilterOut);
	}
	
    private void initColumns( boolean shouldColumnFilteredComparisonReportsUseAllColumnsInOutput, List<String> columnNamesToFilterOut)
    {
    	// Maps each lower-cased column name to its 1-based position; if two names differ only by
    	// case, both resolve to the later position.
    	Map<String, Integer> sourceColumns = TableNodeUtils.getMapPositionLowerCase(getColumns());
    	columnNamesToDisplay = new ArrayList<String>();
    	columnNamesToCompareBy = new ArrayList<String>();
    	
    	this.columnNamesToDisplayIndexes = null;
    	
        if (columnNamesToFilterOut == null) {
            columnNamesToFilterOut = new ArrayList<String>();
        }
        List<Integer> allColumnNamesByPosTemp = new ArrayList<Integer>();
        List<Integer> columnNamesToCompareByPosTemp = new ArrayList<Integer>();
		// Worked example: columns [A,B,C] and filter [b] give compare-by [A,C] with positions
		// [1,3]; B matches case-insensitively and is dropped.
		for (String sourceColumnName : getColumns()) {
        	boolean isSourceColumnNameToRemove = false;
        	Integer pos = sourceColumns.get(sourceColumnName.toLowerCase());
        	allColumnNamesByPosTemp.add(pos);
        	for (String columnNameToFilterOut : columnNamesToFilterOut) {   
        		if (sourceColumnName.equalsIgnoreCase(columnNameToFilterOut)) {
        			isSourceColumnNameToRemove = true;
        			break;
        		} 
            }
        	if (!isSourceColumnNameToRemove) {
        		columnNamesToCompareBy.add(sourceColumnName);
        		columnNamesToCompareByPosTemp.add(pos);
        	}
        }
		
		// When every column is filtered out, both lists stay empty and the index array stays null,
		// so hasColumnsToDisplay returns false.
		if (columnNamesToCompareBy.isEmpty()) {
			return;
		}
		
		final List<Integer> columnNamesToDisplayPosTemp;
		// With the flag set, output keeps all columns, [A,B,C] at [1,2,3] in the example;
		// otherwise it shows only the compared ones, [A,C] at [1,3].
		if (shouldColumnFilteredComparisonReportsUseAllColumnsInOutput) {
			columnNamesToDisplay = new ArrayList<String>(getColumns());
			columnNamesToDisplayPosTemp = allColumnNamesByPosTemp;
		} else {
			columnNamesToDisplay = new ArrayList<String>(columnNamesToCompareBy);
			columnNamesToDisplayPosTemp = columnNamesToCompareByPosTemp;
		} 
		
		Assert.isTrue(columnNamesToDisplay.size()==columnNamesToDisplayPosTemp.size());
		
		columnNamesToDisplayIndexes = new int[columnNamesToDisplayPosTemp.size()];
		for (int i=0; i<columnNamesToDisplayPosTemp.size(); i++) {
			Integer pos = columnNamesToDisplayPosTemp.get(i);
			columnNamesToDisplayIndexes[i] = pos;
		}
	}

    public boolean isHeadingGenerated()
	{
		return isHeadingGenerated;
	}
	
	public boolean isTableEmpty()
	{
		return totalRecordsLoadedCount == 0;
	}

	public void setColumns(List<String> columns)
	{
		List<DataColumn> dataColumns = new ArrayList<DataColumn>(columns.size());
		for(String column : columns)
            dataColumns.add(new DataColumn(column));
		// Replaces the wrapped table's column definitions with new DataColumn objects built from
		// the names, in the given order.
		getDataTable().setColumns(dataColumns);
	}

	public void setHeadingGenerated(boolean isHeadingGenerated)
	{
		this.isHeadingGenerated = isHeadingGenerated;
	}

	public void setTotalRecordsLoadedCount(int recordCount)
	{
		totalRecordsLoadedCount = recordCount;
	}

	public void setTableKey(String tableKey)
	{
		this.tableKey = tableKey;
	}

	public void setTextPath(StringBuffer textPath)
	{
		this.textPath = textPath;
	}

	public ReportGenerationEngine getReportGenerationEngine()
	{
		return reportGenerationEngine;
	}

	@Override
	public String toString()
	{
		return "TableNode ID = " + getTableId() + " [textPath=" + textPath + "]";
	}

	/**
	 * Clears the per-run state (heading flag, loaded count, export rows); the chosen columns and
	 * the primary-key data are not touched.
	 */
	public void reset()
	{
		setHeadingGenerated(false);
		setTotalRecordsLoadedCount(0);
		setDataRowsToExport(new ArrayList<DataRow>());
	}

	 
	private Set<String> columnNamesWithoutVariationsInContentWithinAPrimaryKeyGroup = null;
	  
	public void setColumnNamesWithoutVariationsInContentWithinAPrimaryKeyGroup(
			Set<String> columnNamesWithoutVariationsInContentWithinAPrimaryKeyGroup) {
		this.columnNamesWithoutVariationsInContentWithinAPrimaryKeyGroup = columnNamesWithoutVariationsInContentWithinAPrimaryKeyGroup;
	}
	
	public Set<String> getColumnNamesWithoutVariationsInContentWithinAPrimaryKeyGroup() {
		return columnNamesWithoutVariationsInContentWithinAPrimaryKeyGroup;
	}

	private boolean hasPrimaryKey = false;

	public boolean hasPrimaryKey() {
		return hasPrimaryKey;
	}

	// Primary key == non-empty FIELDS_USED_FOR_PRIMARY_KEY in the corresponding inventory
	public void setHasPrimaryKey(Inventory inventory) {
		// The inventory must describe this same table; the assertion rejects any other inventory.
		Assert.isTrue(getTableId().intValue() == inventory.getId());
		hasPrimaryKey = inventory.getFieldsUsedForPrimaryKey().size() > 0;
	}

	private int largestPrimaryKeyGroupSize = 0;

	public int getLargestPrimaryKeyGroupSize() {
		return largestPrimaryKeyGroupSize;
	}

	public void setLargestPrimaryKeyGroupSize(int largestPrimaryKeyGroupSize) {
		this.largestPrimaryKeyGroupSize = largestPrimaryKeyGroupSize;
	}

}
