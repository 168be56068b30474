/*
 * Spring row mapper that folds a result set holding one row per cell, keyed by ROW_ID and
 * COLUMN_SEQUENCE, into one DataRow per distinct ROW_ID; results travel through fields, and mapRow
 * always returns null. Cells of one row must arrive consecutively, because a DataRow is closed as
 * soon as ROW_ID changes. With no writer, rows collect in toReturn up to maximumRowBufferSize;
 * with a writer, each finished row is exported through DataFactory and only data-entry fields are
 * kept. mapRow itself never exports the last row, which stays reachable through getCurrentRow.
 */
package com.pritetec.configurator.dao.util;

import com.pritetec.configurator.DataFactory;
import com.pritetec.configurator.domain.DataRow;
import com.pritetec.configurator.domain.Inventory;

import java.io.PrintWriter;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.springframework.jdbc.core.RowMapper;

/**
 * "Returns" a List<DataRow>.
 */
public class DataRowAccumulator implements RowMapper<Object>{

    /**
     * Counts distinct ROW_ID runs, not result-set rows.
     */
    public int rowCount = 0;
    /**
     * Stays null in export mode, since the constructor creates the list only when no writer is
     * given.
     */
    public List<DataRow> toReturn = null;
    public PrintWriter exportToThisWriterInsteadOfReturningHugeList = null;

    /**
     * Starts at -1 so the first result row always opens a new DataRow, unless its ROW_ID is -1.
     */
    private int currentTrackerID = -1;
    private int trackerID = -1;
    private DataRow currentRow = null;
    
    public DataRow getCurrentRow() {
        return currentRow;
    }

    private Inventory inventory = null;
    private List<String> inventoryColumnNames = null;
    /**
     * Maps a COLUMN_SEQUENCE index in the full field set to its position among data-entry fields;
     * used only when exporting.
     */
    private int[] fullFieldSetToDataEntryFieldSetIndexMap = null;
    
    /**
     * The check runs after adding, so with a limit of 1000 the 1001st row throws an Error.
     */
    private int maximumRowBufferSize = Integer.MAX_VALUE;
    
    public void setMaximumRowBufferSize(int maximumRowBufferSize) {
        this.maximumRowBufferSize = maximumRowBufferSize;
    }
    
    public DataRowAccumulator(Inventory inventory,List<String> inventoryColumnNames, PrintWriter exportToThisWriterInsteadOfReturningHugeList) {
        this.inventory = inventory;
        this.fullFieldSetToDataEntryFieldSetIndexMap = inventory.getFullFieldSetToDataEntryFieldSetIndexMap();
        this.inventoryColumnNames = inventoryColumnNames;
        this.exportToThisWriterInsteadOfReturningHugeList = exportToThisWriterInsteadOfReturningHugeList;
        if (exportToThisWriterInsteadOfReturningHugeList == null) {
            toReturn = new ArrayList<DataRow>();
        }
    }
    
    @Override
    public Object mapRow(ResultSet rs, int rowNum) throws SQLException {

        trackerID = rs.getInt("ROW_ID");
        
        if (currentTrackerID != trackerID) {
            
            String[] dataValueArrayForNewRow = null;
            
            currentTrackerID = trackerID;
            
            if (exportToThisWriterInsteadOfReturningHugeList != null){
                
                if (currentRow != null){
                    DataFactory.exportRSCXML_writeDataRow(currentRow, exportToThisWriterInsteadOfReturningHugeList, false, false);                 
                }
            }
            
            // Exported rows hold only data-entry fields, so their array is sized to that count;
            // listed rows use the size of inventoryColumnNames.
            if (exportToThisWriterInsteadOfReturningHugeList != null){
                dataValueArrayForNewRow = new String[inventory.getFieldsUsedForDataEntry().size()];
            }else{
                dataValueArrayForNewRow = new String[inventoryColumnNames.size()];
            }
            
            rowCount++;
            
            currentRow = new DataRow(
                    rs.getInt("ROW_ID"), 
                    dataValueArrayForNewRow, 
                    rs.getInt("ROW_SEQUENCE"),
                    rs.getString("INCLUSIVE_FILTER"),
                    rs.getString("NAVIGATION_FILTER"),
                    "I"

            );
            currentRow.setReverseCreatedByName(rs.getString("REVERSE_CREATED_BY_NAME"));

            Date reverseCreationDate = rs.getDate("REVERSE_CREATION_DATE");
            if(null !=reverseCreationDate)
            currentRow.setReverseCreatedByDate(new java.util.Date(reverseCreationDate.getTime()));

            Date reverseUpdateDate = rs.getDate("REVERSE_LAST_UPDATE_DATE");
            if(null !=reverseUpdateDate)
            currentRow.setReverseLastUpdatedByDate(new java.util.Date(reverseUpdateDate.getTime()));
            
            currentRow.setReverseLastUpdatedByName(rs.getString("REVERSE_LAST_UPDATED_BY_NAME"));
            
            // getInt gives 0 for NULL ids here, with no wasNull check.
            currentRow.setReverseCreatedById(rs.getInt("REVERSE_CREATED_BY_ID"));
            
            currentRow.setReverseLastUpdatedById(rs.getInt("REVERSE_LAST_UPDATED_BY_ID"));

            currentRow.setReverseRowId(rs.getInt("REVERSE_ROWID"));
            
            currentRow.setReverseRowIdDescription(rs.getString("REVERSE_ROWID"));
            
            currentRow.setReverseSourceKey(rs.getString("REVERSE_SOURCE_KEY"));
            
            int lastUpdatedBy = rs.getInt("LAST_UPDATED_BY_ID");
            currentRow.setLastUpdatedBy(lastUpdatedBy);

            Timestamp lastUpdatedOnSqlTimestamp = rs.getTimestamp("LAST_UPDATED_DATE");
            currentRow.setLastUpdatedOn(lastUpdatedOnSqlTimestamp);
            
            if (exportToThisWriterInsteadOfReturningHugeList == null){
                toReturn.add(currentRow);
                if (toReturn.size() > maximumRowBufferSize){
                    throw new Error("Maximum number of rows to buffer has been exceeded. ("+maximumRowBufferSize+")");
                }
            }
        }

        // In list mode COLUMN_SEQUENCE indexes the value array directly, so it must be below
        // inventoryColumnNames.size(); in export mode cells of non-data-entry fields are dropped.
        int dataIndex = rs.getInt("COLUMN_SEQUENCE");
        String dataValue = DaoUtil.getDataValueFromResultSet(rs);
        if (exportToThisWriterInsteadOfReturningHugeList != null && inventory.isFieldUsedForDataEntry(dataIndex)){
            currentRow.setValue(fullFieldSetToDataEntryFieldSetIndexMap[dataIndex], dataValue);
        }else if (exportToThisWriterInsteadOfReturningHugeList == null){
            currentRow.setValue(dataIndex, dataValue);
        }

        return null;
    }

}
