/*
 * Moves tabular data between spreadsheets, data XML documents and DataRow objects.
 * convertXLSToRSCXML walks every sheet of a workbook: row 0 becomes the header element, later
 * non-blank rows become data rows, and a sheet named NAVIGATION_MAPPERS supplies mapper entries.
 * The exportRSCXML methods write the same XML shape by hand through a PrintWriter, strictly in the
 * order header, rows, footer. Those pieces are public so a caller can put streamed rows between
 * header and footer, as exportRSCXML_writeAllDataRows does via DataService. main is a command-line
 * tool that deletes one named column from each .xml data file under a path.
 */
package com.pritetec.configurator;

import com.zenrilin.configurator.data0000.DataDocument;
import com.pritetec.configurator.autoinjectors.engines.fld.FLDBlockStructure;
import com.pritetec.configurator.domain.DataRow;
import com.pritetec.configurator.service.DataService;
import com.pritetec.configurator.utility.SCUtil;
import com.pritetec.configurator.utility.SpringUtil;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Workbook;

public class DataFactory 
{
    public static final String DATA_FILE_FOOTER = "</data>";
    
    /**
     * Expects rawRow laid out as columnCount values followed by the inclusive filter and then the
     * navigation filter, so it must hold at least columnCount+2 entries. Example: columnCount 3
     * and rawRow {a,b,c,f1,f2} give values {a,b,c}, inclusive filter f1 and navigation filter f2.
     * The first constructor argument is null and the last is the fixed string "I".
     */
    public static DataRow convertStringArrayToDataRow(
            int sequence,
            int columnCount,
            String[] rawRow)
    {
        String[] rowData = new String[columnCount];
        System.arraycopy( rawRow, 0, rowData, 0, columnCount );
        String inclusiveFilter = rawRow[columnCount+0];
        String navigationFilter = rawRow[columnCount+1];
        DataRow toReturn = new DataRow(
                null,
                rowData, 
                sequence,
                inclusiveFilter,
                navigationFilter,
                "I");
        return toReturn;
    }
    
    public static DataDocument convertXLSToRSCXML(
            String tableName,
            Workbook workbook)
    throws Exception
    {
        // Missing cells come back as blank cells, so getCell below yields a cell for every column
        // index.
        workbook.setMissingCellPolicy(Row.CREATE_NULL_AS_BLANK);
        DataDocument toReturn = DataDocument.Factory.newInstance();
        toReturn.addNewData();
        toReturn.getData().addNewM();
        for (int i=0;i<workbook.getNumberOfSheets();i++)
        {
            // A sheet with this name, in any letter case, holds navigation mapper names instead of
            // table rows.
            boolean isMapperSheet = workbook.getSheetName(i) != null && workbook.getSheetName(i).equalsIgnoreCase("NAVIGATION_MAPPERS");
            int totalRowsExcel = workbook.getSheetAt(i).getPhysicalNumberOfRows();
            if (totalRowsExcel>0)
            {
                // Width comes from row 0 alone. Later rows are read only up to that many columns,
                // and cells they lack come back blank.
                int totalColsExcel = workbook.getSheetAt(i).getRow(0).getLastCellNum();
                int lowestRowIndex=0;
                // Runs to getLastRowNum inclusive, since the physical row count skips gaps; rows
                // that don't exist come back null and are passed over.
                for (int rowPositionsIndex = 0; rowPositionsIndex <= workbook.getSheetAt(i).getLastRowNum(); rowPositionsIndex++)
                {
                    // Only sheet row index 0 can become the header. If row 0 is blank it is
                    // skipped and every later row becomes a data row.
                    boolean isLowestRowIndex =  (rowPositionsIndex==0);
                    Row excelRow = workbook.getSheetAt(i).getRow(rowPositionsIndex);
                    if (excelRow!=null)
                    {
                        String[] rowTemp = new String[totalColsExcel];
                        boolean isBlankRow = true;
                        for (int j=0;j<totalColsExcel;j++)
                        {
                            Cell cell = excelRow.getCell(j);
                            String value=SCUtil.getCellContentsAsString(cell);
                            // A row is blank only when each of its cells is null, empty or
                            // whitespace.
                            if (value!=null && !value.trim().equalsIgnoreCase(""))
                            {
                                isBlankRow = false;
                            }
                            rowTemp[j]=value;
                        }
                        if (!isBlankRow)
                        { 
                            if (!isMapperSheet)
                            {
                                com.zenrilin.configurator.data0000.Row row = null;
                                if (isLowestRowIndex)
                                {
                                    // Header and data rows from every non-mapper sheet go into the
                                    // one data element, so several sheets merge into a single
                                    // table.
                                    row = toReturn.getData().addNewH();
                                }
                                else
                                {
                                    row = toReturn.getData().addNewR();
                                }
                                // the first spreadsheet column is skipped
                                for (int colIndex=1;colIndex<rowTemp.length;colIndex++)
                                {
                                    row.addC(rowTemp[colIndex]);
                                }
                            }
                            else
                            {
                                // Mapper sheets add every cell of each non-blank row to the single
                                // m element, including the first column and any blank cells.
                                for (String col:rowTemp)
                                {
                                    toReturn.getData().getM().addE(col);
                                }
                            }
                        }
                    }
                }
            }
        }
        // The name is set once after all sheets are read, then the whole document is checked
        // against its schema before it is returned.
        toReturn.getData().setName(tableName);
        SCUtil.validateXmlBeanDocument(toReturn);
        return toReturn;
    }
    
    public static void exportRSCXML(
            List<String> columnHeaders,
            List<DataRow> data,
            String tableName,
            List<String> mapperNames,
            File outputFile) throws Exception
    {
        PrintWriter pw = null;
        try {
            // Written as UTF-8 to match the encoding the header declares; closeQuietly in finally
            // closes the file even when writing fails.
            pw = new PrintWriter(outputFile, "UTF-8");
            exportRSCXML(columnHeaders, data, tableName, mapperNames, pw);
        } finally {
            IOUtils.closeQuietly(pw);
        }
    }
    
    /**
     * Case-insensitive, so a column spelled "rsc data label" also stops the extra label column
     * from being added.
     */
    public static boolean exportRSCXML_columnsAlreadyContainLabel(List<String> columnHeaders) {
        for (String header : columnHeaders) {
            if (header.equalsIgnoreCase("RSC Data Label")) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Case-insensitive check; a match stops the extra navigation filter column from being added.
     */
    public static boolean exportRSCXML_columnsAlreadyContainNavigationFilter(List<String> columnHeaders) {
        for (String header : columnHeaders) {
            if (header.equalsIgnoreCase("Navigation Filter")) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Writes the XML declaration, the opening data element with its namespace, the m element and
     * the h element. The data element stays open until exportRSCXML_writeFooter closes it. The two
     * flags must match those later passed to exportRSCXML_writeDataRow, or rows get a different
     * column count than the header.
     */
    public static void exportRSCXML_writeHeader(
            List<String> columnHeaders,
            String tableName,
            List<String> mapperNames,
            PrintWriter outputWriter,
            boolean columnsAlreadyContainLabel,
            boolean columnsAlreadyContainNavigationFilter)
    {
        outputWriter.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        outputWriter.println("<data name=\"" + StringEscapeUtils.escapeXml(tableName) + "\" xmlns=\"http://data0000.configurator.example\">");
        // A null list and an empty list both produce an empty m element.
        if ((mapperNames == null) || (mapperNames.size() == 0)) {
            outputWriter.println("<m/>");
        } else {
            outputWriter.println("<m>");
            for (String mapperName : mapperNames) {
                outputWriter.println("<e>" + StringEscapeUtils.escapeXml(mapperName.trim()) + "</e>");
            }
            outputWriter.println("</m>");
        }
        outputWriter.println("<h>");
        
        for (String column:columnHeaders)
        {
            outputWriter.println("<c>" + StringEscapeUtils.escapeXml(column) + "</c>");
        }
        // The label column, then the navigation filter column, are appended after the caller's
        // columns, each only when it is not already present.
        if (!columnsAlreadyContainLabel)
        {
            outputWriter.println("<c>" + StringEscapeUtils.escapeXml("RSC Data Label") + "</c>");
        }
        if (!columnsAlreadyContainNavigationFilter)
        {
            outputWriter.println("<c>" + StringEscapeUtils.escapeXml("Navigation Filter") + "</c>");
        }
        outputWriter.println("</h>");
        outputWriter.flush();
    }
    
    public static void exportRSCXML_writeDataRow(
            DataRow dataRow,
            PrintWriter outputWriter,
            boolean columnsAlreadyContainLabel,
            boolean columnsAlreadyContainNavigationFilter)
    {
        outputWriter.println("<r>");
        // Values come first in their own order, followed by label and navigation mapper under the
        // same flags, mirroring the header's column order.
        for (String dataColumn:dataRow.getValues())
        {
            writeDataColumn(outputWriter, dataColumn);
        }
        if (!columnsAlreadyContainLabel)
        {
            writeDataColumn(outputWriter, dataRow.getLabel());
        }
        if (!columnsAlreadyContainNavigationFilter)
        {
            writeDataColumn(outputWriter, dataRow.getNavigationMapper());
        }
        outputWriter.println("</r>");
        outputWriter.flush();
    }
    
    /**
     * Calls DataService.getData with this writer and returns the count left in rowCount
     * afterwards. The header should already be written and the footer written after.
     */
    public static int exportRSCXML_writeAllDataRows(
            FLDBlockStructure tableStructure,
            Map<String, String> filters,
            PrintWriter outputWriter) 
    {
        // AtomicInteger lets getData report the row count back through a parameter.
        AtomicInteger rowCount = new AtomicInteger();
        SpringUtil.getBean(DataService.class).getData(
                tableStructure.getTableId(),
                -1, 
                tableStructure, 
                filters, 
                false, 
                outputWriter, 
                rowCount, 
                Integer.MAX_VALUE);
        return rowCount.intValue();
    }
    
    public static void exportRSCXML_writeFooter(PrintWriter outputWriter)
    {
        // Closes the data element that exportRSCXML_writeHeader opened.
        outputWriter.println(DATA_FILE_FOOTER);
        outputWriter.flush();
    }

    /**
     * Writes a full document in the required order: header, each row, then footer. The label and
     * navigation filter checks run once on the headers, and the same flags are used for every row.
     */
    public static void exportRSCXML(
            List<String> columnHeaders,
            List<DataRow> data,
            String tableName,
            List<String> mapperNames,
            PrintWriter outputWriter)
    {
        boolean columnsAlreadyContainLabel = exportRSCXML_columnsAlreadyContainLabel(columnHeaders);
        boolean columnsAlreadyContainNavigationFilter = exportRSCXML_columnsAlreadyContainNavigationFilter(columnHeaders);
        exportRSCXML_writeHeader(columnHeaders, tableName, mapperNames, outputWriter, columnsAlreadyContainLabel, columnsAlreadyContainNavigationFilter);
        for (DataRow dataRow:data)
        {
            exportRSCXML_writeDataRow(dataRow, outputWriter, columnsAlreadyContainLabel, columnsAlreadyContainNavigationFilter);
        }
        exportRSCXML_writeFooter(outputWriter);
    }

    public static DataDocument parseXML(String xml) throws Exception
    {
        return DataDocument.Factory.parse(xml);
    }

    /**
     * Reads the file with the platform default charset and returns only the r rows; the h header
     * is left out. Any failure is wrapped in an Error, so callers get an unchecked throwable.
     */
    public static List<String[]> parseDataDocumentAsListOfStringArrays(File file)   {
        List<String[]> toReturn = new ArrayList<String[]>();
        try {
            DataDocument dataDocument = DataFactory.parseXML(FileUtils.readFileToString(file));
            for (com.zenrilin.configurator.data0000.Row row : dataDocument.getData().getRArray()) {
                toReturn.add(row.getCArray());
            }
        }
        catch (Exception e) {
            throw new Error(e);
        }
        return toReturn;
    }

    private static final void writeDataColumn(PrintWriter pw, String dataColumn) {
        // Null and empty values are both written as an empty c element, so the two can't be told
        // apart after export.
        if (dataColumn == null || dataColumn.length() == 0) {
            pw.println("<c/>");
        } else {
            pw.println("<c>" + StringEscapeUtils.escapeXml(dataColumn) + "</c>");
        }
    }

    /**
     * Needs args[0] as a file or directory and args[1] as the column name; the syntax line is
     * printed before they are read.
     */
    public static void main(String[] args) {

        System.err.println("Syntax:  removeColumn < file or path> <columnName>");
        final File path = new File(args[0]);
        final String nameOfColumnToBeDeleted = args[1];
        System.err.println("Path to convert = " + path);
        // Empty list, so no directory is skipped during the walk.
        List<String> directoryNamesToSkip = new ArrayList<String>();
        SCUtil.applyMethodToAllFilesInDirectoryTree(directoryNamesToSkip, path, new SCUtil.ApplyMethod()   {
            public void method(File path) {
                // Only files whose names end in .xml, in any case, are processed.
                if (!path.getName().toLowerCase().endsWith(".xml")) {
                    return;
                }

                FileReader fr = null;
                FileWriter fw = null;
                try {
                    fr = new FileReader(path);

                    String xml = IOUtils.toString(fr);
                    DataDocument dataDocument = DataFactory.parseXML(xml);
                    String[] headers = dataDocument.getData().getH().getCArray();

                    int headerIndexToRemove = -1; 

                    // Only the first header that matches case-insensitively is removed, and that
                    // index is then removed from every row. Example: headers {Id, Name, Code} and
                    // column name "name" give index 1, so each row loses its second value.
                    for (int i=0; i < headers.length; i++) {
                        if (headers[i].equalsIgnoreCase(nameOfColumnToBeDeleted)) {
                            headerIndexToRemove = i;
                            dataDocument.getData().getH().removeC(i);
                            break;
                        }
                    }

                    // Files without the column are left as they are and not rewritten.
                    if (headerIndexToRemove == -1) {
                        return;
                    }

                    for (com.zenrilin.configurator.data0000.Row row : dataDocument.getData().getRArray()) {
                        row.removeC(headerIndexToRemove);
                    }

                    String newXML = SCUtil.getXMLFromXMLBean(dataDocument);

                    // The file is overwritten only after the new XML is fully built, using
                    // FileWriter's default charset. Any error is printed and the walk goes on to
                    // the next file.
                    fw = new FileWriter(path);
                    fw.write(newXML, 0, newXML.length());

                } catch (Exception e) {

                    e.printStackTrace();

                } finally {
                    IOUtils.closeQuietly(fr);
                    IOUtils.closeQuietly(fw);
                }
            }
        });

    }

}
