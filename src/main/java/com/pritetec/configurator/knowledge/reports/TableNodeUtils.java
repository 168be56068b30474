/*
 * Static helpers that write a table's HTML heading, its empty-data notice and its data export file
 * for the report engine. generateTableHeading reads the node's display columns, key and text path,
 * so it needs TableNode.initColumnsToDisplay to have run first. The heading links to a file named
 * after the table, and the extension comes from the same column-count rule that exportDataToFile
 * applies when XLS is requested, so the link matches the exported file when no file number is
 * added. Column metadata comes from InventoryService through Spring and is keyed
 * case-insensitively by column name, for the primary-key marking and for the XLS/XML export.
 */
package com.pritetec.configurator.knowledge.reports;

import com.pritetec.configurator.DataFactory;
import com.pritetec.configurator.autoinjectors.engines.fld.FLDBlockStructure;
import com.pritetec.configurator.domain.DataColumn;
import com.pritetec.configurator.domain.DataRow;
import com.pritetec.configurator.domain.Inventory;
import com.pritetec.configurator.service.InventoryService;
import com.pritetec.configurator.service.NavigationService;
import com.pritetec.configurator.utility.FileType;
import com.pritetec.configurator.utility.SpringUtil;
import com.pritetec.configurator.utility.WorkbookUtil;

import java.io.File;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.springframework.util.Assert;

public class TableNodeUtils
{     
    
    /**
     * Writes through ReportUtils to the given body file, passing true as its third argument.
     */
    public static void addToTableBody( final File outputHTMLBodyFile, final String text ) throws Exception
    {
        ReportUtils.writeToFile(outputHTMLBodyFile, text, true);
    }
    
    /**
     * Every name in the node's display columns must have an entry in
     * inventoryColumnNameToDataColumnsMap, because the loop below calls isComponentOfPrimaryKey on
     * the lookup result without a null check.
     */
    public static void generateTableHeading(final Writer htmlBodyWriter,
            final TableNode tableNode,
            final boolean isHideSequenceColumn,
            final boolean isHideInclusiveFilterColumn,
            final boolean isHideNavigationMapperColumn,
            final boolean isShowOutputInBrowser,
            final boolean isOutputDataInHtml, 
            ReportGenerationEngine reportGenerationEngine,
            boolean shouldIndexTableCells, 
            final Map<String, DataColumn> inventoryColumnNameToDataColumnsMap) {
        final List<String> columnNamesToDisplay = tableNode.getColumnNamesToDisplay();
        final int columnsCount = columnNamesToDisplay.size();
        final String tableKey = tableNode.getTableKey();
        final StringBuffer textPath = tableNode.getTextPath();
        StringBuffer content = new StringBuffer("");
        
        String location = ".";
        // The caller's text path goes first, so it comes before the style block and the heading in
        // the output.
        content.append(textPath);
        
        content.append("<style type=\"text/css\">\n");
        content.append("tr.s { background-color: white; }");
        content.append("tr.t { background-color: lightgrey; }");
        content.append("td.ds { background-color: yellow; }");
        content.append("td.dt { background-color: gold; }");
        // The pk class marks header cells of primary-key columns in the table built below.
        content.append("td.pk { background-color: black; color:white; }");
        content.append("</style>");
        
        // The file extension depends only on the number of display columns, the same rule
        // exportDataToFile uses for XLS, so the link targets the exported workbook.
        String fileType = WorkbookUtil.getFileType(tableNode.getColumnNamesToDisplay().size()).getFileExtension();

        content.append("<div style=\"padding-left: 2em;\" >");
        // The download link and image are left out when the output is shown in a browser.
        if (!isShowOutputInBrowser) {
            content.append("<a href=\"");
            content.append(location);
            content.append("/data/");
            // With a current scenario script, the file sits in a per-scenario subfolder under
            // data, and a named anchor is added for links to this table within that scenario.
            if(null != reportGenerationEngine.getCurrentScenarioScript(false))
            {
                content.append(reportGenerationEngine.generateScenarioScriptDataOutputFolderName()).append("/");
            }
            content.append(tableNode.getTableName());
            content.append(fileType);
            content.append("\">");
            content.append("<img id=\"");
            content.append(tableKey);
            content.append("image\" src=\"");
            content.append(location);
            content.append("/images/table.gif");
            content.append("\" border=\"0\" >");
            content.append("</a>\n");
        
            if(null != reportGenerationEngine.getCurrentScenarioScript(false))
            {
                String inventoryLinkId = ReportGenerationEngine.generateTableLinkId(reportGenerationEngine.getCurrentScenarioScript(false), tableNode.getTableId());
                content.append("<a name=\"").append(inventoryLinkId).append("\">\n");
                content.append("&nbsp;&nbsp;");
            }
        }
        content.append("<font class=\"tbltablename\" >");
        // The anchor name is the table id, so other pages can link to the heading by id.
        content.append("<a name=\"");
        content.append(tableNode.getTableId());
        content.append("\" >");
        content.append(tableNode.getTableName());
        content.append("</a>");
        content.append("</font><br/>\n");
        content.append("<div class=\"tbldatadesc\" >\n");
        if (tableNode.getDescription() != null) {
        	content.append(tableNode.getDescription());
        } else {
            content.append("No available description.");
        }
        content.append("</div>\n");
        content.append("</div>\n");
        
        // The header row is written only when the data goes into the HTML and at least one column
        // is displayed; otherwise only the link, name and description are written.
        if ((isOutputDataInHtml) && (columnsCount != 0)) {         
            int realColumnsCount = 0;
            final int columnSequenceWidth = 80;
            final int columnLanguageWidth = 80;
            final int columnFiltersWidth = 150;
            final int columnDataWidth = 100;
            // The width is fixed at 80 + 80 + 2*150 = 460 whatever the column count, and
            // columnLanguageWidth is used only in this sum.
            final int width = columnSequenceWidth + columnLanguageWidth + 2*columnFiltersWidth;
            content.append("<table class=\"tbldatabaselang\" cellpadding=\"1\" cellspacing=\"0\" border=\"1\" width=\"");
            content.append(width);
            content.append("\" summary=\"\">\n");
            content.append("<tr>\n");
           
            int columnIndexCounter = 0;
            if (!isHideSequenceColumn) {
                content.append("<td width=\"");
                content.append(columnSequenceWidth);
                content.append("\" class=\"tblheader");
                if (shouldIndexTableCells) {
                    // The counter rises only when cells are indexed; for table 7 with the sequence
                    // column shown, the classes are T7C0 for the sequence cell and T7C1 for the
                    // first data column.
                    content.append(" ").append("T").append(tableNode.getTableId()).append("C" + columnIndexCounter++);
                }
                content.append("\"><div align=\"center\">Sequence #</div></td>\n");
            }
            for(int i=0 ; i < columnsCount;i++){                    
                final String column = columnNamesToDisplay.get(i);
                DataColumn dataColumn = inventoryColumnNameToDataColumnsMap.get(column);
                
                content.append("<td width=\"");
                content.append(columnDataWidth);
                content.append("\" class=\"tblheader");
                if (shouldIndexTableCells) {
                    content.append(" ").append("T").append(tableNode.getTableId()).append("C" + columnIndexCounter++);
                }
                if (dataColumn.isComponentOfPrimaryKey()) {
                    content.append(" pk");
                }
                content.append("\"><div align=\"center\">");
                content.append(column);
                content.append("</div></td>\n");
            }
            
            if (!isHideInclusiveFilterColumn) {
                content.append("<td width=\"");
                content.append(columnFiltersWidth);
                content.append("\" class=\"tblheader\"><div align=\"center\">");
                content.append("RSC Data Label</div></td>\n");
            }
            
            if (!isHideNavigationMapperColumn) {
                content.append("<td width=\"");
                content.append(columnFiltersWidth);
                content.append("\" class=\"tblheader\"><div align=\"center\">");
                content.append("Navigation Mapper</div></td>\n");
            }
            
            // Only the opening tag and header row are written here; the row markup after it comes
            // from the rest of the report code.
            content.append("</tr>\n");
        } 
        ReportUtils.writeToFile(htmlBodyWriter, content);
    }
    
    /**
     * Writer counterpart of the File overload below, with the same red message.
     */
    public static void generateEmptyTableBody(final Writer htmlBodyWriter) {
        final String text = "<font color='red'><b>No data found.</b></font><br/>";
        addToTableBody(htmlBodyWriter, text);
    }
    
    public static void addToTableBody( final Writer htmlBodyWriter, final String text )
    {
        StringBuffer content = new StringBuffer("");
        content.append(text);
        ReportUtils.writeToFile(htmlBodyWriter, content);
    }
    
    public static void exportDataToFile(
    		final TableNode tableNode,
            final List<String> columns, 
            final List<DataRow> data,
            final File exportFolder,
            final int fileNumber,
            FileType format,
            Map<String, DataColumn> inventoryColumnNameToDataColumnsMap,
            String workbookComments) throws Exception 
    {
        // Creates the folder and any missing parents before the output file is built.
        exportFolder.mkdirs();
        
        String outputFileName = tableNode.getTableName();
        // A positive fileNumber is put before the extension, so table Orders with number 2 becomes
        // Orders.2 plus the extension; 0 or less gives no suffix.
        if (fileNumber > 0) {
            outputFileName = outputFileName + "." + fileNumber;
        }
                
        Assert.isTrue(format != null);
                
        // For XLS, the type is chosen again from the display-column count and may be a different
        // workbook type with its own extension.
        if (format.equals(FileType.XLS)) {
            format = WorkbookUtil.getFileType(tableNode.getColumnNamesToDisplay().size());
        }
                
        outputFileName = outputFileName + format.getFileExtension();
        File outputFile = new File(exportFolder, outputFileName);
        
        // The inventory id comes from the table name and is used to fetch the navigation names
        // passed to both export paths.
        int inventoryID = SpringUtil.getBean(InventoryService.class).getInventoryId(tableNode.getTableName(), false);
        List<String> navigationNames = SpringUtil.getBean(NavigationService.class).getNavigationNames(inventoryID);
        if (format.equals(FileType.XML)){
            Inventory inventory = SpringUtil.getBean(InventoryService.class).getInventoryByName(tableNode.getTableName());

            List<String> exportedColumns = new ArrayList<String>();
            // The three report-only column names are skipped in any letter case, so the XML holds
            // only inventory fields.
            for(String columnName : columns){
                //skip any extra RSC columns already in the report
                if(columnName.equalsIgnoreCase("Sequence #") || columnName.equalsIgnoreCase("Navigation Filter") || columnName.equalsIgnoreCase("RSC Data Label"))
                    continue;
                exportedColumns.add(columnName);
            }

            List<DataRow> exportedDataRows = new ArrayList<DataRow>();
            for(DataRow row : data){
                String[] dataValues = new String[exportedColumns.size()];
                DataRow dataRow = new DataRow(dataValues);
                dataRow.setLabel(row.getLabel());
                dataRow.setNavigationMapper(row.getNavigationMapper());
                int position = 0;
                for(String exportedColumn : exportedColumns)
                    dataValues[position++] = row.getValue(inventory.getFieldIndex(exportedColumn));
                
                exportedDataRows.add(dataRow);
            }

            DataFactory.exportRSCXML(exportedColumns, exportedDataRows,
                    tableNode.getTableName(),
                    navigationNames,
                    outputFile
            );
        }else{
            // The non-XML path loads the table's block structure by table id before the workbook
            // export, which receives all given columns and rows unchanged.
            FLDBlockStructure tableStructure = new FLDBlockStructure(tableNode.getTableId());
            tableStructure.loadTableStructure();
            WorkbookUtil.exportData(tableStructure, columns, data, null, true, true, navigationNames, outputFile, inventoryColumnNameToDataColumnsMap, workbookComments);
        }
    }
    
    public static void generateEmptyTableBody(final File outputHTMLBodyFile) throws Exception 
    {
        final String text = "<font color='red'><b>No data found.</b></font><br/>";
        addToTableBody(outputHTMLBodyFile, text);
    }
    
    /**
     * The TreeMap with CASE_INSENSITIVE_ORDER lets callers look up a column in any letter case;
     * names differing only by case collapse into one key holding the last column.
     */
    public static Map<String, DataColumn> getColumnNameToDataColumnMap(int inventoryID, boolean limitToDataEntryColumns) {
       List<DataColumn> columns = SpringUtil.getBean(InventoryService.class).getDataColumns(inventoryID, limitToDataEntryColumns);
       Map<String, DataColumn> toReturn = new TreeMap<String, DataColumn>(String.CASE_INSENSITIVE_ORDER);
       for(DataColumn column: columns) {
           toReturn.put(column.getName(), column);
       }
       return toReturn;
   }
    
   public static List<DataColumn> getDataColumns(String tableName, List<String> columnNamesToDisplay)
   {
       List<DataColumn> res = new ArrayList<DataColumn>();

       // An unknown table name gives an empty list instead of an error.
       Integer tableId = SpringUtil.getBean(InventoryService.class).getInventoryId(tableName);
       if(tableId == null)
           return res;
       
       Map<String, DataColumn> dataColumnsMap = getColumnNameToDataColumnMap(tableId,true);
       
       // The result keeps the order of columnNamesToDisplay, and names with no data-entry column
       // are skipped, so it can be shorter than the input.
       for(String columnName : columnNamesToDisplay) {
           DataColumn dataColumn = dataColumnsMap.get(columnName);
           if (dataColumn != null)
               res.add(dataColumn);
       }
       
       return res;
   }   

   public static Map<String, Integer> getMapPositionLowerCase(List<String> list)  {
       Map<String, Integer> res = new HashMap<String, Integer>();
       for (int i=0; i<list.size(); i++) {
           String item = list.get(i);
           // Positions are 1-based: [Id, Name] maps to id→1 and name→2; a later duplicate name, in
           // any letter case, overwrites the earlier position.
           res.put(item.toLowerCase(), i+1);
       }
       return res;
   }
  
}
