/*
 * Static helpers that build and write the HTML pieces of a table report, and handle the file,
 * comma-list and progress-log chores around it. A report gets a header from getHeader (which
 * embeds getStyle), then per table a heading through addTableHeader, one row per record through
 * generateHTMLTableRow, and a closing through addTableFooter. Each row is built in addTableRow,
 * which resolves every cell through getDataRowValueForReportColumnGeneric. When cells are indexed,
 * they carry a class made from the table id and a column counter, so the rules from
 * writeStyleHideColumns can hide whole columns. copyStaticFiles places the images, css and
 * javascript folders beside the output, and the header links them by relative paths.
 */
package com.pritetec.configurator.knowledge.reports;

import com.pritetec.configurator.autoinjectors.general.GeneralConstants;
import com.pritetec.configurator.domain.DataColumn;
import com.pritetec.configurator.domain.DataRow;
import com.pritetec.configurator.domain.IdAndName;
import com.pritetec.configurator.domain.User;
import com.pritetec.configurator.service.DataService;
import com.pritetec.configurator.service.InventoryService;
import com.pritetec.configurator.utility.CurrentProjectContextHolder;
import com.pritetec.configurator.utility.SCUtil;
import com.pritetec.configurator.utility.SpringUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.apache.commons.io.IOUtils;

public class ReportUtils {
	
	/**
	 * Row classes: a row that is the comparison source gets "s"; every other row gets "t".
	 */
	private static final String ROW_CLASS_SOURCE = "s";
	private static final String ROW_CLASS_TARGET = "t";
	
	/**
	 * Extra cell classes, added only when the row's special-color map flags the column. The source
	 * or target variant is chosen by the row's side.
	 */
	private static final String CELL_CLASS_VALUE_DIFFERENT_SOURCE_ROW = "ds";
	private static final String CELL_CLASS_VALUE_DIFFERENT_TARGET_ROW = "dt";
		
	/**
	 * Prefixes of the per-cell class "T<tableId>C<n>", shared by addTableRow and
	 * writeStyleHideColumns so that hide rules match cells. For example, table 7, column 2 gives
	 * the class T7C2.
	 */
	public final static String REPORT_CELL_CLASS_TABLE_ID_PREFIX="T";
	public final static String REPORT_CELL_CLASS_COLUMN_SEQUENCE_PREFIX="C";
     
    /**
     * Writes one td element, adding a class attribute only when cellClass is non-empty, so a cell
     * that is neither indexed nor flagged gets a bare td.
     */
    private static void addTableCell(StringBuffer output, String rowDataCol, boolean isSameValue, StringBuffer cellClass)
    {
        //cellClass holds the cell's CSS classes such as ds and dt; isSameValue is not used.
        output.append("<td");
        if (cellClass.length()>0) 
        {
            output.append(" class='").append(cellClass).append("'");           
        }
        output.append(">");
        // A null value is shown as a non-breaking space. Any other text is entity-escaped, so
        // markup inside data appears as literal text.
        if (rowDataCol==null) 
        {
            rowDataCol="&nbsp;";                
        }
        else
        {
            rowDataCol=escapeHtml(rowDataCol);
        }
        output.append(rowDataCol);
        output.append("</td>\n");
    }
    
    /**
     * Replaces the five HTML-special characters with entities, one character at a time; null stays
     * null. For example, a<b & "c" becomes a&lt;b &amp; &quot;c&quot;. The extra 16 characters of
     * capacity leave room for a few entities before the builder has to grow.
     */
    private static String escapeHtml(String text)
    {
        if (text==null)
        {
            return null;
        }
        StringBuilder sb=new StringBuilder(text.length()+16);
        for (int i=0;i<text.length();i++)
        {
            char c=text.charAt(i);
            switch (c)
            {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
    
    /**
     * Writes one style block with a display:none rule for each given column sequence, in the set's
     * iteration order; an empty set yields an empty style block.
     */
    public static final void writeStyleHideColumns(TableNode tableNode, Writer writer, Set<Integer> columnSequences) 
    {
        StringBuffer buff = new StringBuffer("<style type=\"text/css\">\n");
        for (Integer integer : columnSequences) {
        	int sequence=integer;
            // The rule targets sequence+1. For table 7 and sequence 3, it emits td.T7C4 { display:
            // none; }.
            int columnIndex=sequence+1;
            buff.append("td.").append(REPORT_CELL_CLASS_TABLE_ID_PREFIX).append(tableNode.getTableId()).append(REPORT_CELL_CLASS_COLUMN_SEQUENCE_PREFIX).append(columnIndex);
            buff.append("{ display: none; }\n ");
        }
        buff.append("</style>");
        // Any IOException from the writer surfaces as an Error through writeToFile.
        ReportUtils.writeToFile(writer,buff);
    }
    
    /**
     * Appends one complete tr to output, with one td per entry of columnNamesToDisplay, in that
     * order.
     */
    public static void addTableRow(TableNode tableNode,List<String> columnNamesToDisplay,Map<String, DataColumn> inventoryColumnNameToDataColumnsMap,StringBuffer output,DataRow dataRow,int recordSequence,boolean shouldIndexTableCells) 
    {
        // dataRow.isComparisonSourceAndNotTarget() is the source
        output.append("<tr class='").append(dataRow.isComparisonSourceAndNotTarget() ? ROW_CLASS_SOURCE : ROW_CLASS_TARGET);
        output.append("'>\n");        
                
		// The counter advances only when indexing is on, so indexed cells are numbered 0, 1, 2 in
		// display order.
		int columnCount=0;
		StringBuffer cellClass=new StringBuffer(100);
		for (String columnNameToDisplay : columnNamesToDisplay) {
			String value=getDataRowValueForReportColumn(columnNameToDisplay, inventoryColumnNameToDataColumnsMap, dataRow,recordSequence);
	
			// One buffer is reused for all cells and cleared first, so classes from the previous
			// cell don't carry over.
			cellClass.setLength(0);
			if (shouldIndexTableCells) {				
				cellClass.append(REPORT_CELL_CLASS_TABLE_ID_PREFIX).append(tableNode.getTableId()).append(REPORT_CELL_CLASS_COLUMN_SEQUENCE_PREFIX).append(columnCount++);
			}
			
			// A cell is flagged only when the map exists, holds the column name, and maps it to
			// true. For example, an indexed, flagged source cell in table 7, first column, gets
			// class "T7C0 ds".
			if (dataRow.getColumnNameToUseSpecialColorMap()!=null && dataRow.getColumnNameToUseSpecialColorMap().containsKey(columnNameToDisplay)
						&& dataRow.getColumnNameToUseSpecialColorMap().get(columnNameToDisplay)) {						
				if (dataRow.isComparisonSourceAndNotTarget()) {
	            	cellClass.append(" ").append(CELL_CLASS_VALUE_DIFFERENT_SOURCE_ROW);
	            } else {
	            	cellClass.append(" ").append(CELL_CLASS_VALUE_DIFFERENT_TARGET_ROW);
	            }
			} 			
			addTableCell(output, value, true, cellClass);
		}
        output.append("</tr>\n");
    }  
    
	/**
	 * Appends every line of fileIn to the end of fileOut, because FileWriter is opened in append
	 * mode. Line endings become \n, including after a final unterminated line. Both files use the
	 * platform default charset.
	 */
	public  static void combineFiles(File fileIn,File fileOut) throws Exception 
	{
		BufferedReader in=null;
		BufferedWriter out=null;
		try
		{
			// Open the files.
			out=new BufferedWriter(new FileWriter(fileOut,true));
			in=new BufferedReader(new FileReader(fileIn));			
			String line;
			while ((line=in.readLine())!=null)
			{
				out.write(line);
				out.write("\n");
			}						
		} finally
		{
			// Close errors are dropped quietly, while read and write errors still propagate to the
			// caller.
			IOUtils.closeQuietly(in);
			IOUtils.closeQuietly(out);
		}		
	}    
	
	/**
	 * Joins the elements with commas, with none after the last; null gives "". For example,
	 * {"a","b"} becomes "a,b". Commas inside elements are not checked here.
	 */
	public  static String convertArrayToString(String[] sourceArray) 
	{
		String res="";
		if (sourceArray==null)
		{
			return res;
		}
		for (int i=0;i<sourceArray.length;i++)
		{
			res+=sourceArray[i];
			if (i+1<sourceArray.length)
			{
				res+=",";
			}
		}
		return res;
	}
	
	/**
	 * Wraps IOException in an unchecked Error, so report-writing callers need no throws clause. An
	 * Error also passes through ordinary catch (Exception) blocks.
	 */
	public static void writeToFile(Writer out,StringBuffer output) 
	{
		try {																	
			out.write(output.toString());
		} catch (IOException e) {			
			throw new Error(e);				
		}
		
	}
    
	/**
	 * Joins with commas, but rejects any element that contains a comma with an Error, because
	 * convertStringToList could not split it back. Null or empty input gives "".
	 */
	public  static String convertListOfStringToSingleStringInCommaDelimitedFormat(List<String> stringList) 
	{
		String str="";
		if (stringList==null || stringList.size()==0)
		{
			return str;
		}
		for (int i=0;i<stringList.size();i++)
		{
			String s=stringList.get(i);
			if (s.indexOf(",")!=-1)
			{
				throw new Error("Element '"+s+"' contains unencoded comma thus it's illegal to be in the comma-delimited format.");
			}
			str+=s;
			if (i+1<stringList.size())
			{
				str+=",";
			}
		}		
		return str;
	}
	
	/**
	 * Joins the integers with commas; null gives "". For example, [1, 2, 3] becomes "1,2,3".
	 */
	public  static String convertListOfIntegerToSingleStringInCommaDelimitedFormat(List<Integer> integerList) 
	{
		String res="";
		if (integerList==null)
		{
			return res;
		}
		for (int i=0;i<integerList.size();i++)
		{
			res+=integerList.get(i);
			if (i+1<integerList.size())
			{
				res+=",";
			}
		}
		return res;
	}
	
	/**
	 * Splits on commas into a new list; null gives an empty list. StringTokenizer skips empty
	 * tokens, so "a,,b" gives [a, b] and "" gives [].
	 */
	public static List<String> convertStringToList(String source) 
	{
		List<String> res=new ArrayList<String>();
		if (source==null)
		{
			return res;
		}
		StringTokenizer tokenizer=new StringTokenizer(source,",");
		String t;
		while (tokenizer.hasMoreTokens())
		{
			t=tokenizer.nextToken();
			res.add(t);
		}		
		return res;
	}
	
	/**
	 * Input must be non-null. split drops trailing empty strings and the loop skips the inner
	 * ones, so "1,,2," gives [1, 2]. A non-numeric element throws NumberFormatException.
	 */
	public static List<Integer> convertStringToListOfInteger(String input)
	{
		List<Integer> list=new ArrayList<Integer>();
		for (String element : input.split(",")) {		    
			if (element.isEmpty()) {
				continue;
			}
			list.add(Integer.parseInt(element));
		}		
		return list;
	}
	
	/**
	 * Passes a chunk size of 400 to SCUtil.splitList.
	 */
	public static List<List<Integer>> getTableIdChunks(List<Integer> ids) {
		final int PER_CHUNK=400;
		return SCUtil.splitList(ids, PER_CHUNK);		
	}    	
	
	/**
	 * Copies a file or directory tree. Directories are created with mkdirs, and each child is
	 * copied recursively under the same name.
	 */
	public static void copyConstantFile(String srcPath,String destPath) throws Exception 
	{
		File src=new File(srcPath);
		File dest=new File(destPath);
		if (src.isDirectory()) 
		{
			dest.mkdirs();
			String list[]=src.list();
			for (int i=0;i<list.length;i++)
			{
				String destChildPath = dest.getAbsolutePath() + "/" + list[i];
				String srcChildPath = src.getAbsolutePath() + "/" + list[i];				
				copyConstantFile(srcChildPath, destChildPath);				
			}
		} 
		else 
		{
			FileInputStream fin = null;
			FileOutputStream fout = null;
			try 
			{
				
				fin = new FileInputStream(src);
				fout = new FileOutputStream(dest);
				int value;
				// Copies byte by byte until read returns -1. An existing destination file is
				// overwritten.
				while((value = fin.read()) >= 0) 
				{
					fout.write(value);	
				}					
			} 
			finally 
			{
				IOUtils.closeQuietly(fin);
				IOUtils.closeQuietly(fout);				
			}
		}	
		
	}
	
	/**
	 * Builds a progress prefix from the engine's table counters, such as "[ 3 / 10 tables ] ;
	 * processing table: 'X' : ". updateReportingStatus appends the row count to it.
	 */
	public static String getReportingStatusPrefixMessage(TableNode tableNode) 
	{
		StringBuffer msg=new StringBuffer("");
		msg.append("[ ");
		msg.append(tableNode.getReportGenerationEngine().getCurrentTablesCount());
		msg.append(" / ");
		msg.append(tableNode.getReportGenerationEngine().getTotalTablesCount());
		msg.append(" tables ]");
		msg.append(" ;  processing table: '");
		msg.append(tableNode.getTableName());
		msg.append("' : ");			
		return msg.toString();
	}
	
	/**
	 * Copies the images, css and javascript folders from GeneralConstants.CONFIGURATION_BR100 into
	 * outputFolder. The header refers to css/HTMLStandard.css and javascript/reports.js by
	 * relative path.
	 */
	public static void copyStaticFiles(File outputFolder) throws Exception 
	{
		ReportUtils.copyConstantFile(GeneralConstants.CONFIGURATION_BR100+GeneralConstants.FOLDER_SEPARATOR+"images", 
				outputFolder.getAbsolutePath()+GeneralConstants.FOLDER_SEPARATOR+"images");
		ReportUtils.copyConstantFile(GeneralConstants.CONFIGURATION_BR100+GeneralConstants.FOLDER_SEPARATOR+"css", 
				outputFolder.getAbsolutePath()+GeneralConstants.FOLDER_SEPARATOR+"css");
		ReportUtils.copyConstantFile(GeneralConstants.CONFIGURATION_BR100+GeneralConstants.FOLDER_SEPARATOR+"javascript", 
				outputFolder.getAbsolutePath()+GeneralConstants.FOLDER_SEPARATOR+"javascript");			
	}
	
/**
 * Builds the whole row in a fresh buffer, then hands it to the writer in a single write.
 */
public static void generateHTMLTableRow(TableNode tableNode,Writer writer, List<String> columnNamesToDisplay,Map<String, DataColumn> inventoryColumnNameToDataColumnsMap,DataRow dataRow,int recordSequence,boolean shouldIndexTableCells) 
	{		
		StringBuffer content=new StringBuffer(1024);
		addTableRow(tableNode, columnNamesToDisplay,inventoryColumnNameToDataColumnsMap,content, dataRow,recordSequence, shouldIndexTableCells);		
		ReportUtils.writeToFile(writer, content);		
	}   

	/**
	 * Passes index 0, which is used only when the map is null.
	 */
	public static String getDataRowValueForReportColumn(String columnNameToDisplay,Map<String, DataColumn> inventoryColumnNameToDataColumnsMap,DataRow row,int recordSequence)
	{
		return getDataRowValueForReportColumnGeneric(columnNameToDisplay,inventoryColumnNameToDataColumnsMap,0,row,recordSequence);
	}
	
	private static String getDataRowValueForReportColumnByIndex(int index, DataRow row)
	{		
		return row.getValue(index);
	}
	
	/**
	 * Three fixed column names take their value from the row's own label, its navigation mapper,
	 * or recordSequence. Other names are looked up through the map when one is given, otherwise
	 * read by index. For example, "Sequence #" with recordSequence 12 yields "12".
	 */
	public static String getDataRowValueForReportColumnGeneric(String columnNameToDisplay,Map<String, DataColumn> inventoryColumnNameToDataColumnsMap,int index,DataRow row,int recordSequence) 
	{
		String toReturn=null;
		if (columnNameToDisplay.equals("RSC Data Label")) {
			toReturn=row.getLabel();			            
		} else if (columnNameToDisplay.equals("Navigation Filter")) {
			toReturn=row.getNavigationMapper();	
		} else if (columnNameToDisplay.equals("Sequence #")) {
			toReturn=String.valueOf(recordSequence);			        					
		} else if (inventoryColumnNameToDataColumnsMap!=null) {
			toReturn=getDataRowValueForReportColumnByMapping(columnNameToDisplay,inventoryColumnNameToDataColumnsMap,row);
		} else {
			toReturn=getDataRowValueForReportColumnByIndex(index,row);
		}				 
		return toReturn;
	}
	
	/**
	 * A column missing from the map yields "" rather than null, so its cell renders empty instead
	 * of as a non-breaking space.
	 */
	private static String getDataRowValueForReportColumnByMapping(String columnNameToDisplay,Map<String, DataColumn> inventoryColumnNameToDataColumnsMap,DataRow row) 
	{
		DataColumn dataColumn=inventoryColumnNameToDataColumnsMap.get(columnNameToDisplay);
		if (dataColumn==null)
		{
			return "";
		}
		return row.getValue(dataColumn.getSequence());
	}


	/**
	 * Builds the report header. With includeHTMLMarkup false, the same labels and values come out
	 * as plain lines. In HTML mode, the user name, project, scenario and parameters are
	 * entity-escaped. The date comes from new Date() at call time. parameters must be non-null.
	 */
	public static String getHeader(String mainTitle,String subTitle, User user, List<String> parameters,IdAndName scenarioToReport,boolean includeHTMLMarkup) 
	{		
		String userName=user.getFirstName() +" "+user.getLastName();		
		StringBuffer res=new StringBuffer("");
		
		if (includeHTMLMarkup) {
			res.append("<html>\n<head>\n<meta http-equiv='Content-Type' content='text/html; charset=UTF-8'/>\n");
			res.append("<title>").append(mainTitle).append("</title>\n");		 
			res.append(ReportUtils.getStyle(""));
			res.append("<script language='JavaScript' src='javascript/reports.js'></script>");
			res.append("</head>\n\n");		 
			res.append("<body>\n");
		}
		
		if (includeHTMLMarkup) {res.append("<p class=\"mainpagetitle\">");}
		res.append(mainTitle).append("\n");
		if (includeHTMLMarkup) {res.append("</p>\n");}
		
		if (subTitle != null) {			
			if (includeHTMLMarkup) {res.append("<p class=\"mainpagesubtitle\">");}
			res.append(subTitle).append("\n");			
			if (includeHTMLMarkup) {res.append("</p>\n");}
		}
		
		if (includeHTMLMarkup) {
			res.append("<p>&nbsp;</p>");
			res.append("<p>&nbsp;</p>");
			res.append("<table border=\"1\" align=\"center\">\n");
			res.append("<tr><td width=\"80\"><div align=\"Left\"><span class=\"mainpagepublishhdr\">\n");
		}
		res.append("Generated On: ");
		if (includeHTMLMarkup) {
			res.append("</span></div></td><td width=\"*\"><span class=\"mainpagepublish\">\n");
		}
		res.append(new Date()).append("\n");
		if (includeHTMLMarkup) {
			res.append("</span></td></tr>\n");
		}
		if (includeHTMLMarkup) {
			res.append("<tr><td width=\"80\"><div align=\"Left\"><span class=\"mainpageauthorhdr\">\n");
		}
		res.append("Generated By: ");
		if (includeHTMLMarkup) {
			res.append("</span></div></td><td width=\"*\"><span class=\"mainpageauthor\">\n");
		}
		res.append(includeHTMLMarkup ? escapeHtml(userName) : userName).append("\n");
		if (includeHTMLMarkup) {
			res.append("</span></td></tr>\n");
		}
	 	
		// If the local host can't be resolved, the server row shows "unknownHost" instead of
		// failing the header.
		String hostName="";
			try {
				InetAddress addr = InetAddress.getLocalHost();
                hostName = addr.getHostName();
			} catch (UnknownHostException e) {
				hostName="unknownHost";
			}
		if (includeHTMLMarkup) {
			res.append("<tr><td width=\"80\"><div align=\"Left\"><span class=\"mainpageversionhdr\">\n");
		}
		res.append("Server: ");
		if (includeHTMLMarkup) {
			res.append("</span></div></td><td width=\"*\"><span class=\"mainpageversion\">\n");
		}
		res.append(hostName).append("\n");		
		if (includeHTMLMarkup) {
			res.append("</span></td></tr>\n");		 		 	 	
		}
		
		String projectsTmp=null;	
		// The project name comes from CurrentProjectContextHolder, so a current project must be
		// set before this is called.
		String projectName=CurrentProjectContextHolder.getProject().getName();
		
			projectsTmp=projectName;
			if (includeHTMLMarkup) {
				res.append("<tr><td width=\"80\"><div align=\"Left\"><span class=\"mainpageversionhdr\">\n");
			}
			res.append("Project: ");
			if (includeHTMLMarkup) {
				res.append("</span></div></td><td width=\"*\"><span class=\"mainpageversion\"><br/>\n");		
			}res.append(includeHTMLMarkup ? escapeHtml(projectsTmp) : projectsTmp).append("\n");
			if (includeHTMLMarkup) {
				res.append("</span></td></tr>\n");
			}
		
		
		// The scenario row appears only when a scenario is given.
		if (scenarioToReport!=null) {
			if (includeHTMLMarkup) {
				res.append("<tr><td width=\"80\"><div align=\"Left\"><span class=\"mainpageversionhdr\">\n");
			}
			res.append("Scenario: ");
			if (includeHTMLMarkup) {
				res.append("</span></div></td><td width=\"*\"><span class=\"mainpageversion\">\n");
			}
			res.append(includeHTMLMarkup ? escapeHtml(scenarioToReport.getName()) : scenarioToReport.getName()).append("\n");
			if (includeHTMLMarkup) {
				res.append("</span></td></tr>\n");
			}
		}
		
		if (includeHTMLMarkup) {
			res.append("<tr><td width=\"80\"><div align=\"Left\"><span class=\"mainpageversionhdr\">\n");
		}
		res.append("Parameters: \n");
		if (includeHTMLMarkup) {
			res.append("</span></div></td><td width=\"*\"><span class=\"mainpageversion\">\n");
		}
		for (int i=0;i<parameters.size();i++)
		{
			String parameter=parameters.get(i);
			res.append(includeHTMLMarkup ? escapeHtml(parameter) : parameter).append("\n");
			if (includeHTMLMarkup) {
				res.append("<br/>");
			}
		}
		
		if (includeHTMLMarkup) {

			res.append("</span></td></tr>\n");
			res.append("</table><p>&nbsp;</p>");
		}
		
		// The table of contents and the expand/collapse buttons appear only in HTML mode without a
		// scenario. The buttons call switchMassNode, from the reports.js script linked in the
		// head.
		if (scenarioToReport==null && includeHTMLMarkup)
		{
			res.append("<p class=\"pagecopyright\">Generated Documentation</p>");
			res.append("<table width=\"100%\" border=\"0\" align=\"center\"><tr>");
			res.append("<td class=\"maindoctoc\">Table of Contents</td></tr>");
			res.append("</table>");
			res.append("<p>");
			res.append("<input type=\"button\" style=\"cursor:pointer;\" onclick=\"switchMassNode('E');\" ");
			res.append("value=\"Expand branch.\" />&nbsp;&nbsp;&nbsp;");
			res.append("<input type=\"button\" style=\"cursor:pointer;\" onclick=\"switchMassNode('C');\" ");
			res.append("value=\"Collapse branch.\" />");
			res.append("</p>");	
		}
		return res.toString();
	}
		
	/**
	 * Same text as getReportingStatusPrefixMessage, but with the table counts passed in and the
	 * record count appended. For example, 2, 5, 300 gives "[ 2 / 5 tables ] ... : 300 records
	 * processed...".
	 */
	public static String getProcessedRecordsMsg(TableNode tableNode,int currentTableRecordCount,int currentTableIndex,int totalTablesCount) 
	{
		StringBuffer msg=new StringBuffer("");
		msg.append("[ ");
		msg.append(currentTableIndex);
		msg.append(" / ");
		msg.append(totalTablesCount);
		msg.append(" tables ]");
		msg.append(" ;  processing table: '");
		msg.append(tableNode.getTableName());
		msg.append("' : ");
		msg.append(currentTableRecordCount);
		msg.append(" records processed...");
		return msg.toString();
	}
	
	/**
	 * path is prefixed to css/HTMLStandard.css; getHeader passes "" for pages at the output root.
	 * The #pb rule is what lets the <p id='pb'> written by addTableFooter force a page break.
	 */
	public static String getStyle(String path) 
	{
		StringBuffer res=new StringBuffer("");
		res.append("<link href='");	 
		res.append(path);		 
		res.append("css/HTMLStandard.css' rel='stylesheet' type='text/css'>\n<style type='text/css'>\n");
		res.append("#pb { page-break-after: always }\n");
		res.append("img { cursor:pointer; }\n");
		res.append("</style>\n");
		return res.toString();
	}
	
	/**
	 * Fetches table-column rows from InventoryService and labels each one "DEFAULT-TEMPLATE" with
	 * an empty navigation mapper. It then deletes existing "DEFAULT-TEMPLATE" data for tableName
	 * before inserting the rows.
	 */
	public static void populateTableColumns(String tableName)
	{
		List<DataRow> rows = SpringUtil
				.getBean(InventoryService.class).queryTableColumns_AsRows();
		List<String> columns = new ArrayList<String>();
		columns.add("Table name");
		columns.add("Column name");
		columns.add("Active");
		String inclusiveFilter = "DEFAULT-TEMPLATE";
		for (DataRow row : rows) {
			row.setLabel("DEFAULT-TEMPLATE");
			row.setNavigationMapper("");
		}

		// Make sure that it's empty before inserting into it.
		SpringUtil.getBean(DataService.class).deleteData("DEFAULT-TEMPLATE",
				tableName, null);
		SpringUtil.getBean(DataService.class).insertData(tableName, rows, null);
	}
	
   /**
    * Writes output as UTF-8, either appending or overwriting according to append; the writer is
    * closed quietly in finally.
    */
   public static void writeToFile(File targetFile,String output,boolean append) throws Exception 
    {
    	Writer out=null;
    	try
    	{    		    		    		
    		out=new BufferedWriter(new OutputStreamWriter(new FileOutputStream(targetFile,append), "UTF8"));
    		out.write(output);
		} finally
		{
			IOUtils.closeQuietly(out);
		}    	
    }    
    
   /**
    * Maps each element to itself for lookup by value; duplicates collapse into one entry. Null
    * gives null here, unlike the "" returned by convertArrayToString.
    */
   public static Map<String,String> convertArrayToMap(String[] sourceArray) 
   {
   	if (sourceArray==null)
   	{
   		return null;
   	}
   	Map<String,String> ret=new HashMap<String,String>();
   	for (int i=0;i<sourceArray.length;i++)
   	{
   		ret.put(sourceArray[i], sourceArray[i]);
   	}
   	return ret;
   }
   
   /**
    * Logs under the current history sequence from CurrentProjectContextHolder.
    */
   public static void writeToLogFile(String msg)
   {
	   writeToLogFile(CurrentProjectContextHolder.getHistorySequence(), msg);
   }
   
   /**
    * Writes msg to dumpingLog.txt in the temp folder derived from the project id and
    * historySequence. Any Exception, including a missing folder, is printed rather than thrown, so
    * logging does not stop the report.
    */
   public static void writeToLogFile(Integer historySequence,String msg)
   {
	   try
	   {
		   File folder=new File(SCUtil.generateTempFolderName(CurrentProjectContextHolder.getProjectId(),historySequence));
		   SCUtil.throwExceptionIfFileDoesNotExistOrIsNotDirectory(folder);
		   StringBuffer res=new StringBuffer("");
		   res.append(msg);
		   SCUtil.writeToFile(res,false,folder,"dumpingLog.txt");
	   }catch (Exception e)
	   {
		   e.printStackTrace();
	   }
   }
   
	/**
	 * Closes the current table. For an empty table, output is written only when the engine embeds
	 * empty tables: then the table is closed, an empty body follows, and a separator is added. The
	 * separator is a page-break paragraph when page breaks are on, otherwise a br.
	 */
	public static void addTableFooter(ReportGenerationEngine reportGenerationEngine,boolean hasContent,Writer htmlBodyWriter) 
	{
		if (!hasContent)
		{
			if (reportGenerationEngine.isEmptyTablesEmbedded())
			{			
				TableNodeUtils.addToTableBody(htmlBodyWriter,"</table>");
				TableNodeUtils.generateEmptyTableBody(htmlBodyWriter);
				if (reportGenerationEngine.isAddPageBreak())
				{
					TableNodeUtils.addToTableBody(htmlBodyWriter,"<p id='pb' ></p>");
				}else
				{
					TableNodeUtils.addToTableBody(htmlBodyWriter,"<br/>");
				}											
			}
		}else
		{
			TableNodeUtils.addToTableBody(htmlBodyWriter,"</table>");							
			if (reportGenerationEngine.isAddPageBreak())
			{
				TableNodeUtils.addToTableBody(htmlBodyWriter,"<p id='pb' ></p>");
			}else
			{
				TableNodeUtils.addToTableBody(htmlBodyWriter,"<br/>");
			}			
		}
	}
	
	/**
	 * Emits the heading at most once per table node, using the heading-generated flag. When empty
	 * tables are skipped, it waits until a call with hasData true. The quick link is registered
	 * before the heading is written.
	 */
	public static void addTableHeader(ReportGenerationEngine reportGenerationEngine,TableNode tableNode,boolean hasData,boolean isOutputDataInHtml,boolean shouldIndexTableCells,Map<String, DataColumn> inventoryColumnNameToDataColumnsMap) 
	{

		if (!tableNode.isHeadingGenerated())
		{
			if (reportGenerationEngine.isSkipEmptyTables())
			{
				if (hasData)
				{
					tableNode.setHeadingGenerated(true);
					reportGenerationEngine.appendInventoryQuickLink(tableNode.getTableId());
					TableNodeUtils.generateTableHeading(reportGenerationEngine.getHtmlBodyWriter(), tableNode, reportGenerationEngine.isHideSequenceColumn(),
							reportGenerationEngine.isHideLabelColumn(),reportGenerationEngine.isHideNavigationMapperColumn(),
							reportGenerationEngine.isShowOutputInBrowser(),isOutputDataInHtml,reportGenerationEngine,shouldIndexTableCells,inventoryColumnNameToDataColumnsMap);
				}
			}else
			{
				tableNode.setHeadingGenerated(true);
				reportGenerationEngine.appendInventoryQuickLink(tableNode.getTableId());
				TableNodeUtils.generateTableHeading(reportGenerationEngine.getHtmlBodyWriter(), tableNode,reportGenerationEngine.isHideSequenceColumn(),
						reportGenerationEngine.isHideLabelColumn(),reportGenerationEngine.isHideNavigationMapperColumn(),
						reportGenerationEngine.isShowOutputInBrowser(),isOutputDataInHtml,reportGenerationEngine,shouldIndexTableCells,inventoryColumnNameToDataColumnsMap);			
			}			
		}				
	}
	
	/**
	 * Logs only when recordCount is a multiple of 500, including 0. For example, 1000 of 2500
	 * gives "... : 1000 / 2500 rows processed...". A total of 0 drops the " / total" part. jobId
	 * is used as the history sequence.
	 */
	public static void updateReportingStatus(int jobId,TableNode tableNode,int recordCount,int totalRecordCountToProcess) {
			int mod=recordCount%500;
			if (mod==0)
			{
				String reportingStatusMessage=getReportingStatusPrefixMessage(tableNode)+recordCount;
				if (totalRecordCountToProcess!=0) reportingStatusMessage+=" / "+totalRecordCountToProcess;
				reportingStatusMessage+=" rows processed...";
				writeToLogFile(jobId,reportingStatusMessage);		
			}
	}
	
	/**
	 * Replaces each space with a hyphen, so "Table Report" gives report-Table-Report in
	 * parentDirectory.
	 */
	public static File generateOutputFileWithoutExtension(File parentDirectory,String menuPrompt) {		
		menuPrompt=menuPrompt.replaceAll(" ", "-");
		return new File(parentDirectory,"report-"+menuPrompt);		
	}
	
	/**
	 * Returns a fixed name.
	 */
	public static String generateAuditReportOutputFileNameWithoutExtension() {		
		return "audit.data";	
	}
}
