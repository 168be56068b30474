package com.pritetec.configurator.utility;

import com.pritetec.configurator.autoinjectors.engines.fld.FLDBlockStructure;
import com.pritetec.configurator.domain.DataColumn;
import com.pritetec.configurator.domain.DataRow;
import com.pritetec.configurator.importdata.DataImporter.DataControlField;
import com.pritetec.configurator.knowledge.reports.ReportUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.SpreadsheetVersion;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.ClientAnchor;
import org.apache.poi.ss.usermodel.Comment;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Data workbooks in the layout the Excel importer and DataFactory.convertXLSToRSCXML read: on
 * every data sheet, row 0 is the header and each later row one data row; column 0 is the
 * "Sequence #" column, then the data columns, then "RSC Data Label" and "Navigation Filter" when
 * asked for. The sequence, label and navigation filter columns are added only when the given
 * columns do not already hold them, compared ignoring case. Navigation names go to a sheet named
 * NAVIGATION_MAPPERS, one per row. Rows beyond a sheet's capacity continue on further sheets, named
 * "2 - name" and so on, with the same header.
 */
public class WorkbookUtil {

	private static final String NAVIGATION_MAPPERS_SHEET_NAME = "NAVIGATION_MAPPERS";

	/**
	 * The sequence, label and navigation filter columns that an export adds to the data columns.
	 */
	private static final int CONTROL_COLUMN_COUNT = 3;

	public static Workbook loadWorkbook(FileType fileType, InputStream inputStream) throws IOException {
		if (fileType.equals(FileType.XLS)) {
			return new HSSFWorkbook(inputStream);
		}
		if (fileType.equals(FileType.XLSX)) {
			return new XSSFWorkbook(inputStream);
		}
		throw new Error("Not a workbook file type: " + fileType);
	}

	private static Workbook createWorkbook(FileType fileType) {
		if (fileType.equals(FileType.XLSX)) {
			return new XSSFWorkbook();
		}
		return new HSSFWorkbook();
	}

	public static FileType getFileType(Workbook workbook) {
		return workbook instanceof HSSFWorkbook ? FileType.XLS : FileType.XLSX;
	}

	/**
	 * XLS while the data columns and the added control columns fit in an XLS sheet, else XLSX.
	 */
	public static FileType getFileType(int dataColumnCount) {
		if (dataColumnCount + CONTROL_COLUMN_COUNT > SpreadsheetVersion.EXCEL97.getMaxColumns()) {
			return FileType.XLSX;
		}
		return FileType.XLS;
	}

	public static String getFilename(String fileNameWithoutExtension, Workbook workbook) {
		return fileNameWithoutExtension + getFileType(workbook).getFileExtension();
	}

	public static void setResponseContentTypeForWorkbook(HttpServletResponse response, Workbook workbook) {
		if (getFileType(workbook).equals(FileType.XLS)) {
			response.setContentType("application/vnd.ms-excel");
		} else {
			response.setContentType("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
		}
	}

	private static boolean containsIgnoreCase(List<String> columns, DataControlField field) {
		for (String column : columns) {
			if (column.equalsIgnoreCase(field.getName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Adds a sheet holding only the header row. Comments, when given, go in a note on the first
	 * header cell.
	 */
	public static Sheet createNewDataExcelSheet(Workbook workbook, List<String> columns,
			boolean isLabelAndNavigationFilterAdded, String sheetName, String comments) {
		Sheet sheet = workbook.createSheet(org.apache.poi.ss.util.WorkbookUtil.createSafeSheetName(sheetName));
		Row header = sheet.createRow(0);
		List<String> headerColumns = new ArrayList<String>();
		if (!containsIgnoreCase(columns, DataControlField.SEQUENCE_COLUMN_NAME)) {
			headerColumns.add(DataControlField.SEQUENCE_COLUMN_NAME.getName());
		}
		headerColumns.addAll(columns);
		if (isLabelAndNavigationFilterAdded && !containsIgnoreCase(columns, DataControlField.LABEL_COLUMN_NAME)) {
			headerColumns.add(DataControlField.LABEL_COLUMN_NAME.getName());
		}
		if (isLabelAndNavigationFilterAdded && !containsIgnoreCase(columns, DataControlField.NAVIGATION_FILTER_COLUMN_NAME)) {
			headerColumns.add(DataControlField.NAVIGATION_FILTER_COLUMN_NAME.getName());
		}
		for (int i = 0; i < headerColumns.size(); i++) {
			header.createCell(i).setCellValue(headerColumns.get(i));
		}
		if (comments != null) {
			CreationHelper creationHelper = workbook.getCreationHelper();
			ClientAnchor anchor = creationHelper.createClientAnchor();
			anchor.setCol1(1);
			anchor.setCol2(9);
			anchor.setRow1(1);
			anchor.setRow2(15);
			Comment comment = sheet.createDrawingPatriarch().createCellComment(anchor);
			comment.setString(creationHelper.createRichTextString(comments));
			header.getCell(0).setCellComment(comment);
		}
		return sheet;
	}

	public static Workbook exportToExcel(List<String> columns, List<DataRow> data, List<Integer> positions, String sheetName) {
		return exportToExcel(columns, data, positions, sheetName, null, true, null, false, null, null);
	}

	/**
	 * Column i of a row holds, with a column name map, the report value for that column name;
	 * otherwise the row value at positions[i], or at i when positions is null. With isTextFormat,
	 * data cells and data columns get the text format, so typed values stay text. A null file
	 * type is chosen from the column count.
	 */
	public static Workbook exportToExcel(List<String> columns, List<DataRow> data, List<Integer> positions,
			String sheetName, List<String> navigationNames, boolean isLabelAndNavigationFilterAdded,
			Map<String, DataColumn> columnNameToDataColumnMap, boolean isTextFormat, String comments,
			FileType fileType) {
		if (fileType == null) {
			fileType = getFileType(columns.size());
		}
		Workbook workbook = createWorkbook(fileType);
		boolean isSequenceAdded = !containsIgnoreCase(columns, DataControlField.SEQUENCE_COLUMN_NAME);
		boolean isLabelAdded = isLabelAndNavigationFilterAdded && !containsIgnoreCase(columns, DataControlField.LABEL_COLUMN_NAME);
		boolean isNavigationFilterAdded = isLabelAndNavigationFilterAdded
				&& !containsIgnoreCase(columns, DataControlField.NAVIGATION_FILTER_COLUMN_NAME);
		int firstDataColumn = isSequenceAdded ? 1 : 0;
		CellStyle textStyle = null;
		if (isTextFormat) {
			textStyle = workbook.createCellStyle();
			textStyle.setDataFormat(workbook.createDataFormat().getFormat("@"));
		}
		int maxRowIndex = workbook.getSpreadsheetVersion().getLastRowIndex();
		int sheetCount = 1;
		Sheet sheet = createNewDataExcelSheet(workbook, columns, isLabelAndNavigationFilterAdded, sheetName, comments);
		setTextFormat(sheet, firstDataColumn, columns.size(), textStyle);
		int rowIndex = 0;
		for (int sequence = 1; sequence <= data.size(); sequence++) {
			if (rowIndex == maxRowIndex) {
				sheetCount++;
				sheet = createNewDataExcelSheet(workbook, columns, isLabelAndNavigationFilterAdded,
						sheetCount + " - " + sheetName, comments);
				setTextFormat(sheet, firstDataColumn, columns.size(), textStyle);
				rowIndex = 0;
			}
			DataRow dataRow = data.get(sequence - 1);
			Row row = sheet.createRow(++rowIndex);
			int cellIndex = 0;
			if (isSequenceAdded) {
				row.createCell(cellIndex++).setCellValue(sequence);
			}
			for (int i = 0; i < columns.size(); i++) {
				String value;
				if (columnNameToDataColumnMap != null) {
					value = ReportUtils.getDataRowValueForReportColumn(columns.get(i), columnNameToDataColumnMap, dataRow, sequence);
				} else {
					value = dataRow.getValue(positions == null ? i : positions.get(i));
				}
				Cell cell = row.createCell(cellIndex++);
				cell.setCellValue(value);
				if (textStyle != null) {
					cell.setCellStyle(textStyle);
				}
			}
			if (isLabelAdded) {
				row.createCell(cellIndex++).setCellValue(dataRow.getLabel());
			}
			if (isNavigationFilterAdded) {
				row.createCell(cellIndex++).setCellValue(dataRow.getNavigationMapper());
			}
		}
		if (navigationNames != null && !navigationNames.isEmpty()) {
			Sheet navigationSheet = workbook.createSheet(NAVIGATION_MAPPERS_SHEET_NAME);
			for (int i = 0; i < navigationNames.size(); i++) {
				navigationSheet.createRow(i).createCell(0).setCellValue(navigationNames.get(i));
			}
		}
		return workbook;
	}

	private static void setTextFormat(Sheet sheet, int firstColumn, int columnCount, CellStyle textStyle) {
		if (textStyle != null) {
			for (int i = 0; i < columnCount; i++) {
				sheet.setDefaultColumnStyle(firstColumn + i, textStyle);
			}
		}
	}

	/**
	 * For rows read from RSC data XML, whose values start at index 1: header i takes value i+1.
	 */
	public static Workbook exportToExcelFromDataXML(String sheetName, List<String> columns, List<DataRow> data,
			ArrayList<String> navigationNames) {
		List<Integer> positions = new ArrayList<Integer>();
		for (int i = 0; i < columns.size(); i++) {
			positions.add(i + 1);
		}
		return exportToExcel(columns, data, positions, sheetName, navigationNames, false, null, false, null, null);
	}

	private static void write(Workbook workbook, File outputFile) throws IOException {
		OutputStream os = null;
		try {
			os = new FileOutputStream(outputFile);
			workbook.write(os);
		} finally {
			IOUtils.closeQuietly(os);
		}
	}

	/**
	 * Writes the table's rows, values at the column slots, into the temp folder of the current
	 * project and history sequence, named after the table. Columns titled NOT USED are left out.
	 * With no rows nothing is written unless isBlankTemplateIncluded.
	 */
	public static void exportData(FLDBlockStructure tableStructure, List<DataRow> data, Integer historySequence,
			boolean isLabelAndNavigationFilterAdded, boolean isBlankTemplateIncluded) throws IOException {
		if (data.isEmpty() && !isBlankTemplateIncluded) {
			return;
		}
		List<String> columns = new ArrayList<String>();
		List<Integer> positions = new ArrayList<Integer>();
		tableStructure.extractColumnsAndPositions(columns, positions, null);
		Workbook workbook = exportToExcel(columns, data, positions, tableStructure.getTableName(), null,
				isLabelAndNavigationFilterAdded, null, true, null, null);
		File folder = new File(SCUtil.generateTempFolderName(CurrentProjectContextHolder.getProjectId(), historySequence));
		folder.mkdirs();
		write(workbook, new File(folder, getFilename(tableStructure.getTableName(), workbook)));
	}

	/**
	 * Writes the rows into outputFile, a workbook of the type its extension names.
	 */
	public static void exportData(FLDBlockStructure tableStructure, List<String> columns, List<DataRow> data,
			List<Integer> positions, boolean isLabelAndNavigationFilterAdded, boolean isTextFormat,
			List<String> navigationNames, File outputFile, Map<String, DataColumn> columnNameToDataColumnMap,
			String comments) throws IOException {
		Workbook workbook = exportToExcel(columns, data, positions, tableStructure.getTableName(), navigationNames,
				isLabelAndNavigationFilterAdded, columnNameToDataColumnMap, isTextFormat, comments,
				FileType.getFileType(outputFile));
		write(workbook, outputFile);
	}

	/**
	 * The data rows of every sheet but NAVIGATION_MAPPERS, without the header row and without
	 * column 0, each as wide as its sheet's header; so the same rows as the RSC data XML of that
	 * workbook holds. Any failure is rethrown as an Error.
	 */
	public static List<String[]> getDataFromXLS(String fileName) {
		List<String[]> toReturn = new ArrayList<String[]>();
		InputStream is = null;
		try {
			is = new FileInputStream(fileName);
			Workbook workbook = loadWorkbook(FileType.getFileType(new File(fileName)), is);
			for (int i = 0; i < workbook.getNumberOfSheets(); i++) {
				Sheet sheet = workbook.getSheetAt(i);
				if (NAVIGATION_MAPPERS_SHEET_NAME.equalsIgnoreCase(sheet.getSheetName()) || sheet.getRow(0) == null) {
					continue;
				}
				int columnCount = sheet.getRow(0).getLastCellNum();
				for (int j = 1; j <= sheet.getLastRowNum(); j++) {
					Row row = sheet.getRow(j);
					if (row == null) {
						continue;
					}
					String[] values = new String[Math.max(columnCount - 1, 0)];
					for (int k = 1; k < columnCount; k++) {
						values[k - 1] = SCUtil.getCellContentsAsString(row.getCell(k));
					}
					toReturn.add(values);
				}
			}
		} catch (Exception e) {
			throw new Error("Unable to read the data of the workbook '" + fileName + "'", e);
		} finally {
			IOUtils.closeQuietly(is);
		}
		return toReturn;
	}

	/**
	 * Removes the given data columns, 0 being the first column after "Sequence #", from every data
	 * sheet of the workbook file, shifting later cells left, and rewrites the file. Files that are
	 * not workbooks are left as they are. Any failure is rethrown as an Error.
	 */
	public static void removeColumnsBySequence(SortedSet<Integer> columnSequences, File file) {
		FileType fileType = FileType.getFileType(file);
		if (!FileType.XLS.equals(fileType) && !FileType.XLSX.equals(fileType)) {
			return;
		}
		InputStream is = null;
		try {
			is = new FileInputStream(file);
			Workbook workbook = loadWorkbook(fileType, is);
			is.close();
			List<Integer> descending = new ArrayList<Integer>(columnSequences);
			Collections.reverse(descending);
			for (int i = 0; i < workbook.getNumberOfSheets(); i++) {
				Sheet sheet = workbook.getSheetAt(i);
				if (NAVIGATION_MAPPERS_SHEET_NAME.equalsIgnoreCase(sheet.getSheetName())) {
					continue;
				}
				for (Row row : sheet) {
					for (Integer sequence : descending) {
						removeCell(row, sequence + 1);
					}
				}
			}
			write(workbook, file);
		} catch (IOException e) {
			throw new Error("Unable to remove columns from '" + file + "'", e);
		} finally {
			IOUtils.closeQuietly(is);
		}
	}

	private static void removeCell(Row row, int columnIndex) {
		int lastCellNum = row.getLastCellNum();
		if (columnIndex >= lastCellNum) {
			return;
		}
		for (int c = columnIndex; c < lastCellNum; c++) {
			Cell current = row.getCell(c);
			Cell next = c + 1 < lastCellNum ? row.getCell(c + 1) : null;
			if (next == null) {
				if (current != null) {
					row.removeCell(current);
				}
				continue;
			}
			if (current == null) {
				current = row.createCell(c);
			}
			current.setCellStyle(next.getCellStyle());
			if (next.getCellType() == Cell.CELL_TYPE_NUMERIC) {
				current.setCellValue(next.getNumericCellValue());
			} else if (next.getCellType() == Cell.CELL_TYPE_BLANK) {
				current.setCellType(Cell.CELL_TYPE_BLANK);
			} else {
				current.setCellValue(SCUtil.getCellContentsAsString(next));
			}
		}
	}
}
