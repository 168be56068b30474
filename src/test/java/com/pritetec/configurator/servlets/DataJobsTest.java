/*
 * Drives the data entry and import servlet (/Knowledge) over HTTP against one project that setUp
 * builds once for the class. setUpProject imports two inventories, uploads a navigator and enters
 * PARAMETERS rows; the other helpers build form maps, save labelled rows and read rows back
 * through DataService. The tests share the ITEMS table and the session's filters, so they check
 * rows with contains and clear the filters they apply. Rows are kept apart by label, and each test
 * uses a label of its own.
 */
package com.pritetec.configurator.servlets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pritetec.configurator.WebappTestBase;
import com.pritetec.configurator.autoinjectors.general.GeneralConstants.JOB_STATUS;
import com.pritetec.configurator.domain.DataRow;
import com.pritetec.configurator.service.DataService;
import com.pritetec.configurator.service.InventoryService;
import com.pritetec.configurator.utility.SpringUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.junit.BeforeClass;
import org.junit.Test;

/** Data entry and import: D1-D10. */
public class DataJobsTest extends WebappTestBase {

	/**
	 * The ITEMS inventory id, set once in setUp and read by every test.
	 */
	static int items;

	/** A project holding the PARAMETERS table (TABLE_BR, TABLE_BUCC rows; DESCRIPTION substituted yes=Y, no=N), the table ITEMS (CODE, COLOR) and a navigator menu. */
	static int setUpProject(String name) throws Exception {
		// The project is created and selected first, because the imports, the navigator upload and
		// the save all act on the working project.
		int id = createProject(name);
		loginAs(1, id);
		for (String[] inv : new String[][] { { "PARAMETERS", "NAME", "VALUE", "DESCRIPTION" }, { "ITEMS", "CODE", "COLOR" } }) {
			// Each import posts an inventory built by inventory(). The replace finds the empty
			// substitution of the DESCRIPTION field and gives it the yes=Y, no=N list. ITEMS has
			// no DESCRIPTION field, so its XML is left unchanged.
			HttpResponse<String> r = postMultipart("/ExtractServlet?command=IMPORT_INVENTORY", Map.of(), "myFile", inv[0] + ".xml",
					inventory(inv[0], inv[1], Arrays.copyOfRange(inv, 2, inv.length)).replace("<name>DESCRIPTION</name><parent_name/><mandatory>false</mandatory>"
							+ "<substitution/>", "<name>DESCRIPTION</name><parent_name/><mandatory>false</mandatory><substitution>yes=Y###no=N</substitution>")
							.getBytes(StandardCharsets.UTF_8));
			assertTrue(r.body(), r.body().contains("successfully imported"));
		}
		// The node titled Stock is the one that getPathByTableName later reports in the ITEMS
		// path.
		postMultipart("/ExtractServlet?command=uploadNavigator", Map.of(), "myFile", "nav.xml",
				"<x><n m=\"-1\" sm=\"10\" s=\"1\" t=\"Stock\"/><n m=\"10\" s=\"1\" t=\"Items form\" f=\"1\"/></x>".getBytes(StandardCharsets.UTF_8));
		// The values are two NAME/VALUE pairs under the label SYSTEM, giving the rows
		// TABLE_BR/BUSINESS_RULES and TABLE_BUCC/BUCC with DESCRIPTION left empty.
		save(tableId("PARAMETERS"), "SYSTEM", "TABLE_BR", "BUSINESS_RULES", "TABLE_BUCC", "BUCC");
		return id;
	}

	/** An inventory (format 0006) of menu function 1 with the given key column and other columns. */
	static String inventory(String name, String key, String... others) {
		// The key column is written first and marked as a component of the primary key. The other
		// columns follow in the order given, each with component_of_primary_key false.
		StringBuilder b = new StringBuilder("<inventory xmlns=\"http://inventory0006.configurator.pritetec.com\">"
				+ "<svn xmlns:u=\"http://xsdutility.configurator.zenrilin.com\"><u:author/><u:date/><u:headURL/><u:id/><u:revision/></svn><name>"
				+ name + "</name><type>HTMLFORM</type><function_ids>1</function_ids><parent_name/><description>" + name
				+ "</description><sequence>0</sequence>" + field(key, true));
		for (String o : others) {
			b.append(field(o, false));
		}
		return b.append("</inventory>").toString();
	}

	static String field(String name, boolean pk) {
		// The field's name and its pk flag are the only parts that change. The substitution
		// element is written empty, which is what setUpProject's replace looks for.
		return "<field><name>" + name + "</name><parent_name/><mandatory>false</mandatory><substitution/><max_size>-1</max_size>"
				+ "<component_of_primary_key>" + pk + "</component_of_primary_key><html_form_field_data><rsc_column_type>KB</rsc_column_type>"
				+ "<html_template/><html_tag_name/><html_id_attribute/><html_name_attribute/><html_title_attribute/><map_table_name/>"
				+ "<map_column_name/><html_text_node_value/></html_form_field_data></field>";
	}

	static int tableId(String name) {
		return SpringUtil.getBean(InventoryService.class).getInventoryId(name, false);
	}

	static Map<String, String> form(String... kv) {
		// Keys and values alternate, and the LinkedHashMap keeps the posting order. An odd number
		// of arguments reads past the end of the array.
		Map<String, String> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put(kv[i], kv[i + 1]);
		}
		return m;
	}

	/** Enters new rows of two-value pairs (key, second column) under a label on the data entry page (D2); returns the page. */
	static HttpResponse<String> save(int table, String label, String... values) throws Exception {
		// The label column's index is the field count plus one. For ITEMS, with CODE and COLOR,
		// that is 3, which matches the datalineId…-3 fields the edits post.
		int columns = SpringUtil.getBean(InventoryService.class).getInventoryByID(table).getFields().size();
		Map<String, String> f = form("command", "save", "TableID", "" + table, "dataCurrentPageIndex", "0", "dirtyLines", "");
		List<String> lines = new ArrayList<>();
		for (int i = 0; i * 2 < values.length; i++) {
			lines.add("" + i);
			f.put("newDatalineId" + i + "-0", values[2 * i]);
			f.put("newDatalineId" + i + "-1", values[2 * i + 1]);
			f.put("newDatalineId" + i + "-" + (columns + 1), label);
		}
		f.put("newLines", String.join(",", lines));
		return post("/Knowledge", f);
	}

	/** The rows of a table as "CODE/COLOR/LABEL", sorted. */
	static List<String> rows(String table) {
		List<String> res = new ArrayList<>();
		// The null label argument is passed for every row read here. The result is sorted so that
		// output from successive calls is stable to read, and callers test membership because
		// other tests add rows to the same table.
		for (DataRow r : SpringUtil.getBean(DataService.class).getData(table, null)) {
			res.add(r.getValue(0) + "/" + r.getValue(1) + "/" + r.getLabel());
		}
		res.sort(null);
		return res;
	}

	@BeforeClass
	public static void setUp() throws Exception {
		// Runs once for the class, so every test adds to the same ITEMS table.
		setUpProject("DataJobs");
		items = tableId("ITEMS");
	}

	/** D2 save new and edited rows, D1 view and filter, D3 discard, D4 delete selected, D5 delete filtered. */
	@Test
	public void enterViewFilterEditAndDelete() throws Exception {
		HttpResponse<String> r = save(items, "EDIT", "A1", "red", "B2", "blue", "C3", "red");
		assertTrue(r.body(), r.body().contains("3 line(s) saved!"));
		assertTrue(rows("ITEMS").containsAll(List.of("A1/red/EDIT", "B2/blue/EDIT", "C3/red/EDIT")));
		// D1: filter on label and colour
		r = post("/Knowledge", form("command", "applyFilters", "TableID", "" + items, "columnToFilter-RSCCOLUMN_EXTRA_INCLUSIVE_FILTER", "on",
				"FORM_INCLUSIVE_FILTER_INPUT_COLUMNS-RSCCOLUMN_EXTRA_INCLUSIVE_FILTER", "EDIT", "columnToFilter-RSCCOLUMN_1", "on",
				"FORM_INCLUSIVE_FILTER_INPUT_COLUMNS-RSCCOLUMN_1", "red"));
		assertTrue(r.uri().toString(), r.uri().toString().contains("newdataentry.jsp?TableID=" + items + "&dataCurrentPageIndex=0"));
		// Filtering on label EDIT and colour red leaves A1 and C3 on the page and excludes B2,
		// which is blue.
		assertTrue(r.body().contains("value=\"A1\"") && r.body().contains("value=\"C3\"") && !r.body().contains("value=\"B2\""));
		// The first rowId on the filtered page is taken as A1's row id for the edit, delete and
		// paging steps below.
		Matcher ids = Pattern.compile("rowId=(\\d+)").matcher(r.body());
		assertTrue(ids.find());
		String a1 = ids.group(1);
		// D2 edit: change A1's colour
		r = post("/Knowledge", form("command", "save", "TableID", "" + items, "dataCurrentPageIndex", "0", "dirtyLines", a1, "datalineId" + a1 + "-0", "A1",
				"datalineId" + a1 + "-1", "green", "datalineId" + a1 + "-3", "EDIT", "newLines", ""));
		assertTrue(r.body(), r.body().contains("1 line(s) saved!"));
		assertTrue(rows("ITEMS").contains("A1/green/EDIT"));
		r = get("/Knowledge?command=paginate&isHistory=true&TableID=" + items + "&dataCurrentPageIndex=0");
		// The isHistory paginate is served by historyaudit.jsp, which must already show the new
		// colour green.
		assertTrue(r.body(), r.uri().getPath().endsWith("historyaudit.jsp") && r.body().contains("green"));
		// D3: unsaved edits kept while paging are dropped by discard
		post("/Knowledge", form("command", "paginate", "TableID", "" + items, "dataCurrentPageIndex", "0", "dirtyLines", a1, "datalineId" + a1 + "-1", "pink",
				"columnToFilter-RSCCOLUMN_1", "on", "FORM_INCLUSIVE_FILTER_INPUT_COLUMNS-RSCCOLUMN_1", "red"));
		// The paginate before this kept the pink edit for the session, and cancel drops it and
		// redirects to mainmenu.jsp. The empty save that follows reports 0 lines, and A1 stays
		// green.
		r = post("/Knowledge", form("command", "cancel", "TableID", "" + items));
		assertTrue(r.uri().toString().endsWith("mainmenu.jsp"));
		r = post("/Knowledge", form("command", "save", "TableID", "" + items, "dataCurrentPageIndex", "0", "dirtyLines", "", "newLines", ""));
		assertTrue(r.body(), r.body().contains("0 line(s) saved!") && rows("ITEMS").contains("A1/green/EDIT"));
		// D4: delete the selected row
		r = post("/Knowledge", form("command", "remove", "TableID", "" + items, "dataCurrentPageIndex", "0", "toRemoveLines-" + a1, "on"));
		// Only the row whose toRemoveLines-<rowId> checkbox is on is deleted.
		assertTrue(r.body(), r.body().contains("1 line(s) deleted!"));
		assertFalse(rows("ITEMS").toString(), rows("ITEMS").contains("A1/green/EDIT"));
		// D5: delete what the filter (label EDIT, colour red) shows: C3 only
		r = post("/Knowledge", form("command", "removeAll", "TableID", "" + items, "dataCurrentPageIndex", "0"));
		// A1 was already deleted, and B2 is blue, so the filter still in force from the paginate
		// matches C3 alone and one line is deleted.
		assertTrue(r.body(), r.body().contains("1 line(s) deleted!"));
		assertTrue(rows("ITEMS").toString(), rows("ITEMS").contains("B2/blue/EDIT") && !rows("ITEMS").contains("C3/red/EDIT"));
		// Clears the filter this test left on the table, so it does not apply to the rows that
		// later tests read.
		post("/Knowledge", form("command", "clearFilters", "TableID", "" + items));
		// a lower-case label is refused and nothing is saved
		r = save(items, "lower", "Z9", "grey");
		// The label must be upper case, so "lower" is refused and the save reports an error.
		assertTrue(r.body(), r.body().contains("Lower case characters are not allowed in the label"));
	}

	/** D2, D3: a line edited, paged away from and edited again is saved with its newest values. */
	@Test
	public void editAgainAfterPagingSavesNewestValues() throws Exception {
		save(items, "TWICE", "T1", "red");
		String row = "" + SpringUtil.getBean(DataService.class).getData("ITEMS", "TWICE").get(0).getId();
		// The pink value sent while paging is held until the next save, and the save's own purple
		// value for the same row replaces it.
		post("/Knowledge", form("command", "paginate", "TableID", "" + items, "dataCurrentPageIndex", "0", "dirtyLines", row,
				"datalineId" + row + "-0", "T1", "datalineId" + row + "-1", "pink", "datalineId" + row + "-3", "TWICE"));
		HttpResponse<String> r = post("/Knowledge", form("command", "save", "TableID", "" + items, "dataCurrentPageIndex", "0", "dirtyLines", row,
				"datalineId" + row + "-0", "T1", "datalineId" + row + "-1", "purple", "datalineId" + row + "-3", "TWICE", "newLines", ""));
		assertTrue(r.body(), r.body().contains("1 line(s) saved!"));
		assertTrue(rows("ITEMS").toString(), rows("ITEMS").contains("T1/purple/TWICE"));
	}

	/** D2, D3: a new line entered, paged away from and then saved is added. */
	@Test
	public void newLineKeptWhilePagingIsSaved() throws Exception {
		post("/Knowledge", form("command", "paginate", "TableID", "" + items, "dataCurrentPageIndex", "0", "dirtyLines", "", "newLines", "0",
				"newDatalineId0-0", "P1", "newDatalineId0-1", "grey", "newDatalineId0-3", "PAGED"));
		HttpResponse<String> r = post("/Knowledge", form("command", "save", "TableID", "" + items, "dataCurrentPageIndex", "0", "dirtyLines", "", "newLines", ""));
		assertTrue(r.body(), r.body().contains("1 line(s) saved!"));
		assertTrue(rows("ITEMS").toString(), rows("ITEMS").contains("P1/grey/PAGED"));
	}

	/** D6: mass update of the filtered rows' colour, then of their colour and label at once. */
	@Test
	public void massUpdate() throws Exception {
		save(items, "MASS", "M1", "red", "M2", "red");
		post("/Knowledge", form("command", "applyFilters", "TableID", "" + items, "columnToFilter-RSCCOLUMN_EXTRA_INCLUSIVE_FILTER", "on",
				"FORM_INCLUSIVE_FILTER_INPUT_COLUMNS-RSCCOLUMN_EXTRA_INCLUSIVE_FILTER", "MASS"));
		// RSCCOLUMN_1 is COLOR, and a column is updated only when its checkBoxMassUpdate box is
		// set. Both MASS rows match the filter, so 2 lines are updated.
		HttpResponse<String> r = post("/Knowledge", form("command", "updateAll", "TableID", "" + items, "checkBoxMassUpdate-RSCCOLUMN_1", "1",
				"FORM_MASS_UPDATE_INPUT_COLUMNS-RSCCOLUMN_1", "black"));
		assertTrue(r.body(), r.body().contains("2 line(s) updated!"));
		// one request that moves the rows to another label and sets their colour
		r = post("/Knowledge", form("command", "updateAll", "TableID", "" + items, "checkBoxMassUpdate-RSCCOLUMN_1", "1",
				"FORM_MASS_UPDATE_INPUT_COLUMNS-RSCCOLUMN_1", "olive", "checkBoxMassUpdate-RSCCOLUMN_EXTRA_INCLUSIVE_FILTER", "1",
				"FORM_MASS_UPDATE_INPUT_COLUMNS-RSCCOLUMN_EXTRA_INCLUSIVE_FILTER", "MASSED"));
		// After the second update the rows carry the label MASSED, so the MASS filter no longer
		// matches them. Clearing it lets rows() find them.
		post("/Knowledge", form("command", "clearFilters", "TableID", "" + items));
		assertTrue(r.body(), r.body().contains("2 line(s) updated!"));
		assertTrue(rows("ITEMS").toString(), rows("ITEMS").containsAll(List.of("M1/olive/MASSED", "M2/olive/MASSED")));
	}

	/** D7 export as Excel and XML, D9 import them back (Excel, XML, a zip) under other labels. */
	@Test
	public void exportAndImport() throws Exception {
		save(items, "EXP", "E1", "white", "E2", "yellow");
		post("/Knowledge", form("command", "applyFilters", "TableID", "" + items, "columnToFilter-RSCCOLUMN_EXTRA_INCLUSIVE_FILTER", "on",
				"FORM_INCLUSIVE_FILTER_INPUT_COLUMNS-RSCCOLUMN_EXTRA_INCLUSIVE_FILTER", "EXP"));
		// Sent directly so the response keeps its headers, which carry the export's file name.
		HttpResponse<byte[]> excel = client.send(HttpRequest.newBuilder(URI.create(base + "/Knowledge?command=exportData&format=XLSX&TableID=" + items)).build(),
				HttpResponse.BodyHandlers.ofByteArray());
		// Takes the file name out of Content-Disposition; for example, attachment;
		// filename="ITEMS.xlsx" yields ITEMS.xlsx. Checking startsWith("ITEMS.xls") accepts either
		// .xls or .xlsx.
		String excelName = excel.headers().firstValue("Content-Disposition").get().replaceAll(".*filename=\"?([^\";]+).*", "$1");
		assertTrue(excelName, excelName.startsWith("ITEMS.xls"));
		String xml = get("/Knowledge?command=exportData&format=XML&TableID=" + items).body();
		post("/Knowledge", form("command", "clearFilters", "TableID", "" + items));
		try (Workbook wb = WorkbookFactory.create(new ByteArrayInputStream(excel.body()))) {
			// Three rows: a header plus E1 and E2, the only rows that the EXP filter shows.
			assertEquals(3, wb.getSheetAt(0).getPhysicalNumberOfRows());
		}
		assertTrue(xml, xml.contains("E1") && xml.contains("yellow") && !xml.contains("B2"));
		// Each import substitutes its own label, so every copy of E1 and E2 can be told apart
		// afterwards.
		importData(excelName, excel.body(), "IMPX");
		importData("ITEMS.xml", xml.getBytes(StandardCharsets.UTF_8), "IMPM");
		importData("data.zip", zip("ITEMS.xml", xml), "IMPZ");
		assertTrue(rows("ITEMS").toString(), rows("ITEMS").containsAll(List.of("E1/white/IMPX", "E2/yellow/IMPX", "E1/white/IMPM", "E2/yellow/IMPZ")));
		// a file type the import does not read
		HttpResponse<String> r = postMultipart("/Knowledge?command=importData", Map.of(), "data_file", "ITEMS.txt", new byte[1]);
		// An extension the import cannot read sends the user back to the import form with a
		// message.
		assertTrue(r.uri().toString(), r.uri().toString().endsWith("importFromZipFile.jsp"));
		assertTrue(r.body(), r.body().contains("the file type 'txt' is not supported"));
	}

	/** D9: an Excel sheet with an empty row between its data rows is imported up to its last row, a formula as its result. */
	@Test
	public void importExcelWithEmptyRowAndFormula() throws Exception {
		save(items, "GAP", "G1", "white", "G2", "yellow");
		post("/Knowledge", form("command", "applyFilters", "TableID", "" + items, "columnToFilter-RSCCOLUMN_EXTRA_INCLUSIVE_FILTER", "on",
				"FORM_INCLUSIVE_FILTER_INPUT_COLUMNS-RSCCOLUMN_EXTRA_INCLUSIVE_FILTER", "GAP"));
		HttpResponse<byte[]> excel = download("/Knowledge?command=exportData&format=XLSX&TableID=" + items);
		post("/Knowledge", form("command", "clearFilters", "TableID", "" + items));
		String excelName = excel.headers().firstValue("Content-Disposition").get().replaceAll(".*filename=\"?([^\";]+).*", "$1");
		ByteArrayOutputStream changed = new ByteArrayOutputStream();
		try (Workbook wb = WorkbookFactory.create(new ByteArrayInputStream(excel.body()))) {
			Sheet sheet = wb.getSheetAt(0);
			Row header = sheet.getRow(0);
			int color = 0;
			// Scans the header row for COLOR, because the column's position in the export is not
			// fixed.
			while (!header.getCell(color).getStringCellValue().equals("COLOR")) {
				color++;
			}
			Cell cell = sheet.getRow(1).getCell(color);
			// The cell is evaluated after the formula is set, so the cached result 3 is stored in
			// the file; the import is expected to read that 3 in place of white.
			cell.setCellFormula("1+2");
			wb.getCreationHelper().createFormulaEvaluator().evaluateFormulaCell(cell);
			// Moves row 2 (G2) down to row 3, leaving row 2 as the gap. The guard removes any row
			// object still left at index 2, so the gap is empty either way.
			sheet.shiftRows(2, 2, 1);
			if (sheet.getRow(2) != null) {
				sheet.removeRow(sheet.getRow(2));
			}
			wb.write(changed);
		}
		importData(excelName, changed.toByteArray(), "GAPX");
		assertTrue(rows("ITEMS").toString(), rows("ITEMS").containsAll(List.of("G1/3/GAPX", "G2/yellow/GAPX")));
	}

	/** Imports a data file through importFromZipFile.jsp's form, removing and substituting the label; checks the status page. */
	static void importData(String fileName, byte[] content, String label) throws Exception {
		// The options follow importFromZipFile.jsp's form: data is removed by label, and every
		// row's label is replaced with the one given.
		HttpResponse<String> r = postMultipart("/Knowledge?command=importData", form("dataRemovalCB", "on", "dataRemovalRB", "IFuser",
				"inclusiveFilterSubCB", "on", "inclusiveFilterSubRB", "SUBall", "inclusiveFilterINPUT", label), "data_file", fileName, content);
		// The import runs as a job, and the redirect carries its historySequence; the test waits
		// for COMPLETED, then reads the status page.
		Matcher hs = Pattern.compile("historySequence=(\\d+)").matcher(r.uri().toString());
		assertTrue(r.uri() + r.body(), hs.find());
		assertEquals(JOB_STATUS.COMPLETED, waitForJob(Integer.parseInt(hs.group(1))));
		String status = get("/importFromZipStatus.jsp?historySequence=" + hs.group(1)).body();
		assertTrue(status, status.contains("Success"));
	}

	/** D8: substitution values, a table's labels and label suggestions. */
	@Test
	public void suggestions() throws Exception {
		save(items, "SUGGEST", "S1", "red");
		String labels = get("/Knowledge?command=showIF&tableID=" + items).body();
		assertTrue(labels, labels.contains("<value>SUGGEST</value>"));
		// The keyword SUG matches SUGGEST but not EDIT.
		String found = get("/Knowledge?command=getLabels&keyword=SUG").body();
		assertTrue(found, found.contains("<filter>SUGGEST</filter>") && !found.contains("EDIT"));
		// colId 2 is DESCRIPTION, the third PARAMETERS field, whose substitution setUpProject set
		// to yes=Y and no=N. The answer lists the keys no and yes in that order.
		String subst = get("/Knowledge?command=showSubstitution&tableID=" + tableId("PARAMETERS") + "&colId=2").body();
		assertEquals("<dataList><value>no</value><value>yes</value></dataList>", subst);
	}

	/** D10: find tables by name and by data, and search column values. */
	@Test
	public void findTables() throws Exception {
		save(items, "FIND", "F1", "magenta");
		// The trailing % lets ITE match ITEMS. The path must include Stock from the navigator
		// uploaded in setUpProject.
		String byName = post("/Knowledge", form("command", "getPathByTableName", "queryString", "ITE%")).body();
		assertTrue(byName, byName.contains("<name>ITEMS</name>") && byName.contains("Stock"));
		String byData = post("/Knowledge", form("command", "getPathByData", "queryString", "magenta", "label", "FIND")).body();
		assertTrue(byData, byData.contains("<name>ITEMS</name>"));
		String none = post("/Knowledge", form("command", "getPathByTableName", "queryString", "NOSUCH")).body();
		assertTrue(none, none.contains("<error>Unable to find a match"));
		// The criteria take the form VALUE=…;COLUMN_NAMES=…. The stored value is magenta, so the
		// upper-case MAGENTA is expected to match regardless of case.
		HttpResponse<String> r = post("/Knowledge", form("command", "columnValueSearch", "label", "FIND", "COLUMN_VALUE_SEARCH_CRITERIA", "VALUE=MAGENTA;COLUMN_NAMES=COLOR"));
		assertTrue(r.body(), r.body().contains("columnValueSearchResults") && r.body().contains(">ITEMS</a>"));
		// A bare value without the VALUE= and COLUMN_NAMES= parts is refused as invalid criteria.
		r = post("/Knowledge", form("command", "columnValueSearch", "COLUMN_VALUE_SEARCH_CRITERIA", "magenta"));
		assertTrue(r.body(), r.body().contains("Invalid search criteria"));
	}
}
