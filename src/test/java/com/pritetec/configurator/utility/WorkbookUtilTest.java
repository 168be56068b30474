/*
 * Exports the same two DataRows through both exportToExcel overloads, writes each workbook to a
 * temporary file named by getFilename, and reads it back both cell by cell and through
 * getDataFromXLS, expecting four values per row each time. The XLS case takes the values as
 * stored. The XLSX case stores each row's values swapped and passes a column order that must put
 * them back, and it also checks where the navigation mappers go.
 */
package com.pritetec.configurator.utility;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.pritetec.configurator.domain.DataRow;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Workbooks written by WorkbookUtil, read back the way ExcelDataImporter (header on row 0 of sheet
 * 0, cells by header position) and GeneralMnt.getDataFromFile read them.
 */
public class WorkbookUtilTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Values are given in COLUMNS order; the label and navigation mapper are expected back as two
	 * extra columns after the data columns.
	 */
	private static DataRow row(String code, String name, String label, String navigation) {
		DataRow row = new DataRow(new String[] { code, name });
		row.setLabel(label);
		row.setNavigationMapper(navigation);
		return row;
	}

	private static final List<String> COLUMNS = Arrays.asList("CODE", "NAME");
	/**
	 * The expected "007" checks that the leading zeros survive export and read back, so the code
	 * cell cannot come back as the number 7.
	 */
	private static final List<DataRow> DATA = Arrays.asList(row("007", "Tools", "L1", "NAV1"), row("12", "Caf\u00e9", "L2", "NAV2"));
	private static final List<String[]> EXPECTED = Arrays.asList(new String[] { "007", "Tools", "L1", "NAV1" },
			new String[] { "12", "Caf\u00e9", "L2", "NAV2" });

	private File write(Workbook workbook) throws Exception {
		// The name must carry the extension matching the workbook's format, since assertReadsBack
		// first asks FileType.getFileType for the type of this file.
		File file = new File(folder.getRoot(), WorkbookUtil.getFilename("ORDERS", workbook));
		OutputStream os = new FileOutputStream(file);
		workbook.write(os);
		os.close();
		return file;
	}

	private static void assertReadsBack(File file, FileType expectedType) throws Exception {
		assertEquals(expectedType, FileType.getFileType(file));
		InputStream is = new FileInputStream(file);
		Workbook workbook = WorkbookUtil.loadWorkbook(expectedType, is);
		is.close();
		Sheet sheet = workbook.getSheetAt(0);
		List<String> header = new ArrayList<String>();
		// getLastCellNum is one past the last cell index, so i < it visits every header cell.
		for (int i = 0; i < sheet.getRow(0).getLastCellNum(); i++) {
			header.add(SCUtil.getCellContentsAsString(sheet.getRow(0).getCell(i)));
		}
		// The export puts a sequence column ahead of the data columns and the label and filter
		// columns after them: five header cells for two data columns.
		assertEquals(Arrays.asList("Sequence #", "CODE", "NAME", "RSC Data Label", "Navigation Filter"), header);
		// getLastRowNum is zero-based and row 0 holds the header, so it equals the number of data
		// rows: 2 here.
		assertEquals(EXPECTED.size(), sheet.getLastRowNum());
		for (int j = 1; j <= sheet.getLastRowNum(); j++) {
			Row row = sheet.getRow(j);
			String[] values = new String[4];
			for (int k = 0; k < values.length; k++) {
				// Each value is found by its header's position, not by a fixed index, so the check
				// holds wherever the export places these columns; the sequence column is skipped.
				values[k] = SCUtil.getCellContentsAsString(row.getCell(header.indexOf(Arrays.asList("CODE", "NAME", "RSC Data Label", "Navigation Filter").get(k))));
			}
			assertArrayEquals(EXPECTED.get(j - 1), values);
		}
		// Reads again from the path alone and must yield the same four values per row, without the
		// sequence number and without the header row.
		List<String[]> rows = WorkbookUtil.getDataFromXLS(file.getPath());
		assertEquals(EXPECTED.size(), rows.size());
		for (int j = 0; j < rows.size(); j++) {
			assertArrayEquals(EXPECTED.get(j), rows.get(j));
		}
	}

	@Test
	public void xlsWorkbookReadsBackTheSameRows() throws Exception {
		// A null column order uses the short overload, which takes each row's values in stored
		// order.
		assertReadsBack(write(WorkbookUtil.exportToExcel(COLUMNS, DATA, null, "ORDERS")), FileType.XLS);
	}

	@Test
	public void xlsxWorkbookReadsBackTheSameRowsAndKeepsMappersApart() throws Exception {
		// Row values stored in the other order, picked by position.
		List<DataRow> swapped = new ArrayList<DataRow>();
		// Copies each row with its two values exchanged, keeping its label and navigation mapper.
		for (DataRow dataRow : DATA) {
			swapped.add(row(dataRow.getValue(1), dataRow.getValue(0), dataRow.getLabel(), dataRow.getNavigationMapper()));
		}
		// The order 1, 0 makes the CODE column take value 1 of each swapped row, for example "007"
		// rather than "Tools", so the read back must match the unswapped EXPECTED rows.
		Workbook workbook = WorkbookUtil.exportToExcel(COLUMNS, swapped, Arrays.asList(1, 0), "ORDERS",
				Arrays.asList("NAV1", "NAV2"), true, null, true, "Generated On: today", FileType.XLSX);
		// The navigation mappers land on a second sheet, while assertReadsBack reads only sheet 0,
		// so the extra sheet must not disturb the data rows.
		assertEquals("NAVIGATION_MAPPERS", workbook.getSheetName(1));
		assertReadsBack(write(workbook), FileType.XLSX);
	}
}
