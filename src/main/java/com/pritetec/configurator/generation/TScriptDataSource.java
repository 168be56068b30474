/*
 * Describes one data source that a script reads and writes its base-language rows out as a
 * spreadsheet file. loadDetails must run first: it takes the source ID from a colon-separated
 * string and loads the TDataStructure for it. prepareSourceData then builds the row data using the
 * structure's title, and exportData needs both. exportData keeps only columns with a usable title
 * and rows with a non-blank label. It writes a workbook named after the structure title into a
 * temp folder chosen by project and history sequence.
 */
package com.pritetec.configurator.generation;

import com.pritetec.configurator.autoinjectors.general.GeneralConstants;
import com.pritetec.configurator.domain.DataRow;
import com.pritetec.configurator.utility.CurrentProjectContextHolder;
import com.pritetec.configurator.utility.FileType;
import com.pritetec.configurator.utility.SCUtil;
import com.pritetec.configurator.utility.WorkbookUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.apache.poi.ss.usermodel.Workbook;

public class TScriptDataSource {
	
    private int mapSourceID;
    private String mapSourceTableName;
    private TDataStructure dataStructure;
    private TDataSourceData sourceData;

    public void exportData(Integer historySequence, boolean isBlankTemplateIncluded) {        
    	dataStructure.getDataStructID();
    	String tableName = dataStructure.getTitle();
    	
    	// With no rows and no blank template requested, nothing is built or written.
    	if (sourceData.getBaseLangData().size() == 0 && (isBlankTemplateIncluded == false)) {
    		return;
    	}
    	
    	int columnsCount = dataStructure.getColumns().size();
    	List<String> columns = new ArrayList<>();
    	for (int col = 0; col < columnsCount; col++) {
    		TDataColumnStructure column = dataStructure.getColumns().get(col);
    		String title = column.getTitle();
    		// Columns with a null or blank title, or one that isStringEqualToNOTUSED accepts, are
    		// left out. The row loop below repeats the same test so that row values line up with
    		// this header list.
    		if (title == null || GeneralConstants.isStringEqualToNOTUSED(title) || title.trim().equalsIgnoreCase("")) {
    			continue;
    		}
    		columns.add(title);
    	}

    	int realDataCount = 0;
    	List<DataRow> data = new ArrayList<DataRow>();
    	for (int i = 0; i < sourceData.getBaseLangData().size(); i ++) {
    		DataRow item = sourceData.getBaseLangData().getLine(i);
    		String inclusiveFilter = item.getLabel();
    		// Only rows with a non-blank label are exported; the others are dropped and not
    		// counted in realDataCount.
    		if (inclusiveFilter != null && !inclusiveFilter.trim().equalsIgnoreCase("")) {
    			// The row width is the filtered column count. rowIndex advances only for kept
    			// columns, so cell n lines up with header n.
    			DataRow row = new DataRow(columns.size());
        		realDataCount++;
        		int rowIndex = 0;
        		for (int col = 0; col < dataStructure.getColumns().size(); col++) {
        			TDataColumnStructure column = dataStructure.getColumns().get(col);
        			String title = column.getTitle();
        			if (title == null || GeneralConstants.isStringEqualToNOTUSED(title) ||  title.trim().equalsIgnoreCase("")) {
        				continue;
        			}
        			// Slots are 1-based, so a column at slot 3 reads item value 2.
        			int position = column.getSlot();
        			String colValue =item.getValue(position-1);
        			// Null values and the literal text "null" in any case become empty cells.
        			if (colValue == null || "null".equalsIgnoreCase(colValue)) {
        				colValue = "";
        			}
        			row.setValue(rowIndex++, colValue);
        		}
        		row.setLabel(item.getLabel());
        		data.add(row);
    		}
    	}

    	Workbook workbook = WorkbookUtil.exportToExcel(columns, data, null, tableName);
    	
    	// No file is written when no row passed the label filter, unless isBlankTemplateIncluded
    	// is true (the blank template).
    	if (realDataCount == 0 && !isBlankTemplateIncluded) {
    		System.out.println("EXPORT templates - no data (after processing labels) so no template created");
    		return;
    	}
    	
    	// mkdirs creates the folder when it is absent. The file name is the structure title plus
    	// the XLS extension, so FileOutputStream overwrites an existing file of that name.
    	String targetFolder = SCUtil.generateTempFolderName(CurrentProjectContextHolder.getProjectId(),historySequence);
        File folder = new File(targetFolder);
        folder.mkdirs();
        String fileName = tableName+FileType.XLS.getFileExtension();
        File outputFile = new File(targetFolder+"/" + fileName);
        FileOutputStream fileOut = null;
        // A write failure is rethrown. closeQuietly closes the stream on every path.
        try {
        	fileOut = new FileOutputStream(outputFile);
        	workbook.write(fileOut);
        } catch (Exception ex) {
        	throw new RuntimeException(ex);
        } finally {
        	IOUtils.closeQuietly(fileOut);
        }
   }
    
    public TDataStructure getDataStructure() {
        return dataStructure;
    }

    public int getMapSourceID() {
        return mapSourceID;
    }

    public String getMapSourceTableName() {
        return mapSourceTableName;
    }

    public TDataSourceData getSourceData() {
        return sourceData;
    }

    /**
     * Only the first colon-separated token is used, and NumberUtils.toInt gives 0 for a
     * non-numeric token. Example: "12:abc" gives ID 12 and table name "Unkown (12)". An existing
     * dataStructure is kept and reloaded rather than replaced.
     */
    public void loadDetails(String value) {
        String[] token = value.split(":");
        mapSourceID = NumberUtils.toInt(token[0]);

        mapSourceTableName = "Unkown" + " (" + mapSourceID + ")";

        if (dataStructure == null) {
            dataStructure = new TDataStructure(mapSourceID);
        }
        dataStructure.loadDetails();
    }

    /**
     * Needs loadDetails first, because it reads mapSourceID and the structure's title. It replaces
     * any earlier source data.
     */
    public void prepareSourceData(TTntStringList aLog) {
        sourceData = new TDataSourceData(mapSourceID, aLog, dataStructure.getTitle());
    }
}
