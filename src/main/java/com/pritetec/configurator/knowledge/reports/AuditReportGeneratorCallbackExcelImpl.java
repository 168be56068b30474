/*
 * Writes audit rows into legacy .xls workbooks through Apache POI, one workbook per output file
 * that the base class opens. writeHeader starts a fresh workbook and date style.
 * writeColumnHeaders then adds a sheet for each distinct set of value columns, and printRowData
 * appends numbered rows to the latest sheet. writeFooter auto-sizes the recorded columns of every
 * sheet and writes the whole workbook into the base class's stream, which the base class closes
 * afterwards.
 */
package com.pritetec.configurator.knowledge.reports;

import com.pritetec.configurator.domain.AuditDataRow;
import com.pritetec.configurator.domain.IdAndName;
import com.pritetec.configurator.utility.WorkbookUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

public class AuditReportGeneratorCallbackExcelImpl extends AuditReportGeneratorCallbackImpl {

	private static final String OUTPUT_FILE_EXTENSION = ".xls";
	
	/**
	 * Created at construction so getOutputFileExtension works when the first file name is built,
	 * which happens before writeHeader replaces this workbook.
	 */
	private Workbook wb = new HSSFWorkbook();
	private CreationHelper createHelper;
	private Sheet sheet;
	private CellStyle dateCellStyle;
	/**
	 * One entry per sheet in creation order, holding that sheet's column count, so writeFooter can
	 * auto-size sheet i by its index.
	 */
	private List<Integer> columnCountPerSheet;
	
	@Override
	String getOutputFileExtension()
	{
		return WorkbookUtil.getFileType(wb).getFileExtension();
	}
		
	protected AuditReportGeneratorCallbackExcelImpl(File outputDir, int maximumLineCountPerFile, Map<IdAndName, Long> inventoryReferenceToAuditRowCountMap)
	{
		super(outputDir, maximumLineCountPerFile, inventoryReferenceToAuditRowCountMap);
	}

	protected void writeHeader(String header)
	{
		// Each output file gets its own workbook; the header text is not used here, since sheet
		// labels come from writeColumnHeaders.
		wb = new HSSFWorkbook();
		createHelper = wb.getCreationHelper();	
		// With this policy POI hands back a blank cell instead of null for cells that were never
		// created.
		wb.setMissingCellPolicy(Row.CREATE_NULL_AS_BLANK);
		// Same pattern as the base class's formatDate, so Excel and HTML dates read alike.
		dateCellStyle = wb.createCellStyle();
		dateCellStyle.setDataFormat(
			    wb.createDataFormat().getFormat("yyyy.MM.dd-HH:mm:ss"));
		columnCountPerSheet = new ArrayList<Integer>();
	}

	protected void printRowData(AuditDataRow currentRow, String[] currentColumnHeadersForOutput)
	{
		String userName = "n/a";
		if (currentRow.getLastUpdatedBy() != null)
		{
			userName = users.get(currentRow.getLastUpdatedBy()).getLogin();
		}
		String navigationFilter = currentRow.getNavigationMapper();
		if (null == navigationFilter)
		{
			navigationFilter = "N/A";
		}		
		
		// writeColumnHeaders resets rowIndex to 0, so the first data row of a sheet lands at row 1
		// and its first cell shows 1, then 2, 3 and so on.
		Row row = sheet.createRow(++rowIndex);
		int cellIndex = 0;
		row.createCell(cellIndex++).setCellValue(rowIndex);
		
		Cell dateCell = row.createCell(cellIndex++);
		dateCell.setCellValue(currentRow.getChangeDate());
		dateCell.setCellStyle(dateCellStyle);
		
		// SCN and ID are stored as text cells, not as numbers.
		row.createCell(cellIndex++).setCellValue(createHelper.createRichTextString(""+currentRow.getScn()));
		row.createCell(cellIndex++).setCellValue(createHelper.createRichTextString(""+currentRow.getId()));
		row.createCell(cellIndex++).setCellValue(createHelper.createRichTextString(currentRow.getChangeType().toString()));
		row.createCell(cellIndex++).setCellValue(createHelper.createRichTextString(currentRow.getLabel()));
		row.createCell(cellIndex++).setCellValue(createHelper.createRichTextString(navigationFilter));
		row.createCell(cellIndex++).setCellValue(createHelper.createRichTextString(userName));
		
		// Each value column yields two cells, its change type and then its value, matching the "V
		// O" and column-name header pair.
		for (int i = 0; i < currentColumnHeadersForOutput.length; i++)
		{
			if (currentRow.getValueChangeType(i) != null)
			{
				row.createCell(cellIndex++).setCellValue(createHelper.createRichTextString(currentRow.getValueChangeType(i).toString()));
				row.createCell(cellIndex++).setCellValue(createHelper.createRichTextString(currentRow.getValue(i)==null?"":currentRow.getValue(i)));
			}
			else
			{	
				//placeholders to keep the data rows aligned with the column headers
				row.createCell(cellIndex++).setCellValue(createHelper.createRichTextString(""));
				row.createCell(cellIndex++).setCellValue(createHelper.createRichTextString(""));
			}			
		}
	}
		
	/**
	 * Row counter for the current sheet: writeColumnHeaders resets it and printRowData
	 * pre-increments it.
	 */
	private int rowIndex;
	/**
	 * Sheets need no closing markup, so a column-set change or a file close has nothing to write
	 * here.
	 */
	public void closeExistingColumnOutput()
	{
	
	}

	protected void writeFooter()
	{
		for (int i = 0; i < columnCountPerSheet.size(); i++)
		{
			Sheet currentSheet = wb.getSheetAt(i);
			for (int j = 0; j<columnCountPerSheet.get(i);j++)
			{
				currentSheet.autoSizeColumn(j);
			}				
		}
		try
		{
			// Only writes the workbook; closeOutputFile in the base class calls this and then
			// closes the stream itself.
			wb.write(getOutputStream());
		}
		catch (Exception e)
		{
			throw new Error(e);
		}		
	}

	protected void writeColumnHeaders(String label, String[] currentColumnHeadersForOutput)
	{
		// Seven fixed headers, while each data row also begins with an unheaded row-number cell.
		List<String> headerColumns = new ArrayList<String>(Arrays.asList("Date","Row SCN","Row ID","R O","Label","Nav. Filter","User ID"));
		// Sheets are numbered from 1 by how many this workbook already has, so the third column
		// set in a file is labeled "3 - " followed by the label.
		String labelWithSequence = (columnCountPerSheet.size()+1) + " - " + label;
				
		for (int i = 0; i < currentColumnHeadersForOutput.length; i++)
		{
			headerColumns.add("V O");
			headerColumns.add(currentColumnHeadersForOutput[i]);
		}
		sheet = WorkbookUtil.createNewDataExcelSheet(wb, headerColumns, false, labelWithSequence, null);
		// The +1 covers the unheaded row-number cell: with 2 value columns there are 7+4 headers
		// and 12 columns to auto-size.
		columnCountPerSheet.add(headerColumns.size()+1);
		this.rowIndex = 0;
	}
}
