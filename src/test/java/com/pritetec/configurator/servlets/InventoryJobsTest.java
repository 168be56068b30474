/*
 * Exercises the repository browser and the inventory editor over HTTP, then checks the stored
 * results directly through InventoryService inside the test's project. setUp creates a project,
 * logs in and imports INV1 from LEGACY_BLOCK; the later tests rely on INV1 as the copy source, the
 * lookup target, the table of function 860 and a table in use. importXml, payload, form and xls
 * build requests or read pages, and inProject sets the project context before each service call.
 * inventoryEditorFlow replaces the HTTP client and logs in again part way through.
 */
package com.pritetec.configurator.servlets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pritetec.configurator.WebappTestBase;
import com.pritetec.configurator.domain.FLDBlock;
import com.pritetec.configurator.domain.Inventory;
import com.pritetec.configurator.service.InventoryService;
import com.pritetec.configurator.utility.CurrentProjectContextHolder;
import com.pritetec.configurator.utility.SpringUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.CookieManager;
import java.net.http.HttpClient;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipInputStream;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs I1–I14: the repository browser and the inventories. */
public class InventoryJobsTest extends WebappTestBase {

	/**
	 * Id returned by createProject, used for login and for the service context in inProject.
	 */
	static int projectId;

	/** A format-0000 Oracle Forms block (an older inventory document), on form function 860. */
	static final String LEGACY_BLOCK = "<block><type>FLD</type><table_sequence>1</table_sequence><title>T</title>"
			+ "<form_name>F</form_name><function_id>860</function_id><function_name>FN</function_name><menu_path>M</menu_path>"
			+ "<block_name>B</block_name><rsc_table_name>%s</rsc_table_name><rsc_parent_table_name/>"
			+ "<rsc_table_description>D</rsc_table_description><fields><field>"
			+ "<oracle_field_label>L</oracle_field_label><oracle_field_name>N</oracle_field_name>"
			+ "<oracle_field_type>TEXT</oracle_field_type><section_id>%1$s|C1</section_id><sequence>1</sequence>"
			+ "<querable>Y</querable><updatable>Y</updatable><mandatory>true</mandatory><template_id>1</template_id>"
			+ "<rsc_column_name>C1</rsc_column_name><rsc_column_fk_name/><rsc_substitution_column/><field_max_size>-1</field_max_size>"
			+ "<validation_parent_table/><validation_parent_column/><field_form_name>F</field_form_name>"
			+ "<field_block_name>B</field_block_name></field></fields></block>";

	@BeforeClass
	public static void setUp() throws Exception {
		projectId = createProject("InvJobs");
		loginAs(1, projectId);
		// Both %s and %1$s take the table name, so this block's section id becomes "INV1|C1".
		importXml("IMPORT_INVENTORY", "INV1.xml", String.format(LEGACY_BLOCK, "INV1"));
	}

	/** Uploads a file through importOrReplace.jsp's form (the URL it builds, with the session token). */
	static HttpResponse<String> importXml(String command, String fileName, String xml) throws Exception {
		// Reads the upload URL out of the import page's upload('...') call, then posts the file to
		// that URL as the myFile part.
		String page = get("/importOrReplace.jsp?pageTitleFragment=Import&extractServletUploadCommand=" + command).body();
		Matcher url = Pattern.compile("upload\\('([^']+)'\\)").matcher(page);
		assertTrue(page, url.find());
		return postMultipart("/" + url.group(1), Map.of(), "myFile", fileName, xml.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Sets the one-argument project context on the current thread, then runs the callable there;
	 * its exceptions pass straight to the test.
	 */
	static <T> T inProject(Callable<T> c) throws Exception {
		CurrentProjectContextHolder.setState(projectId);
		return c.call();
	}

	static InventoryService inventories() {
		return SpringUtil.getBean(InventoryService.class);
	}

	/** The XML in the editor page's payload text area. */
	static String payload(String page) {
		// DOTALL lets the match span the XML's line breaks, and the lazy group stops at the first
		// closing textarea.
		Matcher m = Pattern.compile("<textarea name=\"payload\"[^>]*>(.*?)</textarea>", Pattern.DOTALL).matcher(page);
		assertTrue(page, m.find());
		// Turns entities such as &lt; back into markup, so the XML can be edited and posted again.
		return StringEscapeUtils.unescapeHtml(m.group(1));
	}

	/**
	 * Pairs the arguments in order as key, value into a LinkedHashMap. It exists because Map.of
	 * takes at most ten pairs and the header form needs fourteen. An odd count throws on the
	 * missing value.
	 */
	static Map<String, String> form(String... keysAndValues) {
		Map<String, String> form = new java.util.LinkedHashMap<String, String>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			form.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		return form;
	}

	/**
	 * Uses the older binary format (.xls) by default.
	 */
	static byte[] xls(String[]... rows) throws Exception {
		return xls(new HSSFWorkbook(), rows);
	}

	/**
	 * Writes one sheet in which row i holds rows[i] as string cells, then serializes the workbook.
	 * Passing an XSSFWorkbook produces .xlsx instead.
	 */
	static byte[] xls(Workbook wb, String[]... rows) throws Exception {
		Sheet sheet = wb.createSheet();
		for (int i = 0; i < rows.length; i++) {
			Row row = sheet.createRow(i);
			for (int j = 0; j < rows[i].length; j++) {
				row.createCell(j).setCellValue(rows[i][j]);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		wb.write(out);
		return out.toByteArray();
	}

	// I6, I7: an older (format 0000) document is upgraded on import; extraction gives the newest
	// format, or the oldest the code writes on request; a file that is no inventory shows its error.
	@Test
	public void importOlderInventoryAndExtractIt() throws Exception {
		HttpResponse<String> r = importXml("IMPORT_INVENTORY", "INV2.xml", String.format(LEGACY_BLOCK, "INV2"));
		// The 0000-format block is accepted and upgraded on import.
		assertTrue(r.body(), r.body().contains("1 INVENTORY file(s) has been successfully imported"));
		Inventory inv = inProject(() -> inventories().getInventoryByName("INV2"));
		assertEquals("C1", inv.getFields().get(0).getName());
		// The cast holds only because the block was imported as an FLD block.
		assertEquals("B", ((FLDBlock) inv).getBlockName());

		// By default the extract is written in the inventory0006 format.
		String xml = new String(download("/Knowledge?command=extractTable&TableID=" + inv.getId()).body(), StandardCharsets.UTF_8);
		assertTrue(xml, xml.contains("inventory0006") && xml.contains("INV2"));
		// isLastFormat=true gives the inventory0003 format instead.
		String previous = new String(download("/Knowledge?command=extractTable&isLastFormat=true&TableID=" + inv.getId()).body(), StandardCharsets.UTF_8);
		assertTrue(previous, previous.contains("inventory0003") && previous.contains("INV2"));

		r = importXml("IMPORT_INVENTORY", "BAD.xml", "<block><oops/></block>");
		// A document that is no inventory lands on the parse page, which names the file.
		assertTrue(r.uri().toString(), r.uri().getPath().endsWith("parseInventory.jsp"));
		assertTrue(r.body(), r.body().contains("BAD"));
	}

	// I8, I9, I10, I11, I12, I5: a new inventory is named, saved from its XML, its header saved,
	// exported to Excel and its columns replaced from Excel, cloned, the clone deleted.
	@Test
	public void inventoryEditorFlow() throws Exception {
		String page = get("/createInventory?mode=new&decided=false&inventoryType=reset").body();
		assertTrue(page, page.contains("Inventory (table) name"));
		// Naming the new inventory shows it as not saved yet; it is stored only by the save below.
		page = post("/createInventory", Map.of("mode", "new", "decided", "true", "tableName", "ED1", "inventoryType", "0")).body();
		assertTrue(page, page.contains("new (not saved yet)"));
		// Copies INV1's XML under the name ED1. Only text exactly between tags changes, so section
		// ids such as "INV1|C1" do not match ">INV1<" and stay as they were.
		String xml = payload(get("/createInventory?mode=edit&decided=true&tableName=INV1").body());
		page = post("/createInventory", Map.of("command", "save", "payload", xml.replace(">INV1<", ">ED1<"))).body();
		assertTrue(page, page.contains("SAVED!"));
		Inventory inv = inProject(() -> inventories().getInventoryByName("ED1"));
		// The copy keeps INV1's single field.
		assertEquals(1, inv.getFieldCount());

		// Built with form because fourteen pairs exceed Map.of.
		page = post("/createInventory", form("command", "saveOnlyHeaderForFld", "invId", "" + inv.getId(), "parentTable", "",
				"formTitle", "Title 2", "formName", "F", "functionName", "FN", "functionId", "860", "tableSequence", "3", "blockName", "B2",
				"oracleMenuPath", "M", "rscTableDescription", "Described", "defineNavigationMapper", "N/A", "updateNavigationMapper", "N/A")).body();
		// saved, with the one warning of the import shown: no primary key yet
		assertTrue(page, page.contains("No primary key columns specified") && !page.contains("does not specify"));
		FLDBlock block = (FLDBlock) inProject(() -> inventories().getInventoryByName("ED1"));
		assertEquals("Described", block.getDescription());
		assertEquals("B2", block.getBlockName());
		assertEquals(3, block.getSequence());

		// The export's first row is the header; its column 1 holds "Column Name *" and the next
		// row holds C1.
		byte[] exported = download("/createInventory?command=exportFldInventory&tableName=ED1").body();
		Sheet sheet = new HSSFWorkbook(new ByteArrayInputStream(exported)).getSheetAt(0);
		assertEquals("Column Name *", sheet.getRow(0).getCell(1).getStringCellValue());
		assertEquals("C1", sheet.getRow(1).getCell(1).getStringCellValue());

		// the upload, in a new session that opened the inventory from the inventories list
		client = HttpClient.newBuilder().cookieHandler(new CookieManager()).followRedirects(HttpClient.Redirect.NORMAL).build();
		// The new client has no cookies, so it must log in again.
		loginAs(1, projectId);
		// Opens ED1 in edit mode in this session before the file is uploaded.
		post("/createInventory", Map.of("mode", "edit", "decided", "true", "tableName", "ED1", "command", ""));
		// The editor's own header row keeps the uploaded columns in the order the upload reads
		// them.
		String[] header = InventoryEditorService.FLD_INVENTORY_EDITOR_TABLE_HEADERS;
		// Replaces the columns with C1 and C2, where C2 has 10 in the max size column (index 3).
		page = postMultipart("/createInventory", Map.of(), "myFile", "ED1.xls", xls(header,
				new String[] {"1", "C1", "1", "", "F", "B", "TEXT", "N", "L", "", "", "yes", "yes", "yes", "yes"},
				new String[] {"1", "C2", "2", "10", "F", "B", "TEXT", "N2", "L2", "", "", "no", "yes", "yes", "no"})).body();
		assertTrue(page, page.contains("2 rows have been saved to database"));
		inv = inProject(() -> inventories().getInventoryByName("ED1"));
		assertEquals("C2", inv.getFields().get(1).getName());
		assertEquals(10, inv.getFields().get(1).getMaxSize());
		// a row without a column name is refused and nothing changes
		page = postMultipart("/createInventory", Map.of(), "myFile", "ED1.xls", xls(header, new String[] {"1", "", "1"})).body();
		assertTrue(page, page.contains("Column Name cannot be empty"));
		// The refused file leaves the two saved fields in place.
		assertEquals(2, inProject(() -> inventories().getInventoryByName("ED1")).getFieldCount());
		// the same columns from the newer format (.xlsx), which the upload accepts
		page = postMultipart("/createInventory", Map.of(), "myFile", "ED1.xlsx", xls(new XSSFWorkbook(), header,
				new String[] {"1", "C1", "1", "", "F", "B", "TEXT", "N", "L", "", "", "yes", "yes", "yes", "yes"},
				new String[] {"1", "C2", "2", "20", "F", "B", "TEXT", "N2", "L2", "", "", "no", "yes", "yes", "no"})).body();
		assertTrue(page, page.contains("2 rows have been saved to database"));
		assertEquals(20, inProject(() -> inventories().getInventoryByName("ED1")).getFields().get(1).getMaxSize());
		// a label with an apostrophe is kept as written, and comes back so in the export
		page = postMultipart("/createInventory", Map.of(), "myFile", "ED1.xls", xls(header,
				new String[] {"1", "C1", "1", "", "F", "B", "TEXT", "N", "L", "", "", "yes", "yes", "yes", "yes"},
				new String[] {"1", "C2", "2", "20", "F", "B", "TEXT", "N2", "Supplier's Site", "", "", "no", "yes", "yes", "no"})).body();
		assertTrue(page, page.contains("2 rows have been saved to database"));
		exported = download("/createInventory?command=exportFldInventory&tableName=ED1").body();
		// Row 2 is C2, and cell 8 is its label column.
		assertEquals("Supplier's Site", new HSSFWorkbook(new ByteArrayInputStream(exported)).getSheetAt(0).getRow(2).getCell(8).getStringCellValue());

		page = post("/createInventory", Map.of("command", "cloneInventory", "originalTableName", "ED1", "targetTableName", "ED1COPY")).body();
		assertTrue(page, page.contains("Inventory ED1COPY"));
		// The clone has the same two fields.
		assertEquals(2, inProject(() -> inventories().getInventoryByName("ED1COPY")).getFieldCount());
		page = get("/inventoriesList.jsp").body();
		assertTrue(page, page.contains(">ED1COPY</option>") && page.contains(">ED1</option>"));

		HttpResponse<String> r = get("/createInventory?command=deleteInventory&tableName=ED1COPY");
		// Deletion redirects to the inventories list, which no longer offers the clone.
		assertTrue(r.uri().toString(), r.uri().getPath().endsWith("inventoriesList.jsp"));
		assertFalse(r.body(), r.body().contains(">ED1COPY</option>"));
		assertFalse(inProject(() -> inventories().inventoryNameExists("ED1COPY")));
	}

	// I13: the editor's lookups.
	@Test
	public void editorLookups() throws Exception {
		get("/createInventory?mode=new&decided=false");
		// checkTableName echoes a name that exists and returns an empty result for a free one.
		String xml = get("/createInventory?command=checkTableName&criterium=INV1").body();
		assertTrue(xml, xml.contains("<checkTableNameResult>INV1</checkTableNameResult>"));
		xml = get("/createInventory?command=checkTableName&criterium=FREE").body();
		assertTrue(xml, xml.contains("<checkTableNameResult></checkTableNameResult>"));
		// searchParentTable finds INV1 from the prefix INV.
		xml = get("/createInventory?command=searchParentTable&criterium=INV").body();
		assertTrue(xml, xml.contains("<table>INV1</table>"));
		xml = get("/createInventory?command=suggestParentChild&type=child&criterium=INV1").body();
		assertTrue(xml, xml.contains("<searchForeignKeyResult><key>C1</key></searchForeignKeyResult>"));
		// %7C is an encoded "|", so INV1|C1 splits into table INV1 and column C1.
		xml = get("/createInventory?command=extractTableAndColumn&criterium=INV1%7CC1").body();
		assertTrue(xml, xml.contains("<table>INV1</table><column>C1</column>"));
		xml = get("/createInventory?command=suggestFieldTypes&type=fld").body();
		assertTrue(xml, xml.contains("<type>list item</type>"));
		xml = get("/createInventory?command=suggestTemplates&type=fld").body();
		assertTrue(xml, xml.startsWith("<?xml") && xml.contains("<templates>"));
		xml = get("/createInventory?command=suggestHTMLTagNames").body();
		assertTrue(xml, xml.contains("<tagName>IMG</tagName>"));
		// The navigate-to suggestions include the control words IF and ENDREPEAT.
		xml = get("/createInventory?command=suggestNavigateTo&type=any").body();
		assertTrue(xml, xml.contains("<control>IF</control>") && xml.contains("<control>ENDREPEAT</control>"));
	}

	// I2, I1, I3, I4: a navigator is uploaded and browsed down to the inventory of its form;
	// downloaded back; the field report of the inventories; a navigator that repeats a display
	// sequence under one menu is refused.
	@Test
	public void uploadBrowseAndDownloadNavigator() throws Exception {
		// The node with m=-2 has sm=100, s=1 and title Purchasing, and the node with m=100 has
		// f=860, the function of LEGACY_BLOCK.
		String navigator = "<navigator><n m=\"-2\" sm=\"100\" s=\"1\" t=\"Purchasing\" f=\"\"/>"
				+ "<n m=\"100\" sm=\"\" s=\"1\" t=\"Purchase Orders\" f=\"860\"/></navigator>";
		String page = get("/navigatorUploader.jsp").body();
		// The upload URL carries the page's sessionId, so it is read from the page each time.
		Matcher url = Pattern.compile("ExtractServlet\\?sessionId=[^\"']+").matcher(page);
		assertTrue(page, url.find());
		page = postMultipart("/" + url.group(), Map.of(), "myFile", "nav.xml", navigator.getBytes(StandardCharsets.UTF_8)).body();
		assertTrue(page, page.contains("getViewInit('TreeNodeEditorServlet?command=views-list','MENU','NAVIGATOR_TREE')"));

		// Browsing menu -2 shows the folder Purchasing pointing to menu 100; browsing menu 100
		// then shows the form of function 860.
		String tree = get("/TreeNodeEditorServlet?command=views-list&type=MENU&fullId=-2&menuId=-2&browseType=NAVIGATOR_TREE").body();
		assertTrue(tree, tree.contains("menuId=\"100\"") && tree.contains("Purchasing</folder>"));
		tree = get("/TreeNodeEditorServlet?command=views-list&type=MENU&fullId=-2.100&menuId=100&browseType=NAVIGATOR_TREE").body();
		assertTrue(tree, tree.contains("functionId=\"860\"") && tree.contains("Purchase Orders</form>"));
		tree = get("/TreeNodeEditorServlet?command=views-list&type=FORM&fullId=x&functionId=860&browseType=NAVIGATOR_TREE").body();
		assertTrue(tree, tree.contains("url=\"newdataentry.jsp?TableID=") && tree.contains(">INV1</table>"));
		// The maintenance tree links INV1 to its editor, with the ampersands escaped as &amp;.
		tree = get("/TreeNodeEditorServlet?command=views-list&type=FORM_INVENTORY&fullId=x&functionId=860&browseType=MAINTENANCE_TREE").body();
		assertTrue(tree, tree.contains("url=\"createInventory?mode=edit&amp;tableName=INV1&amp;decided=true\""));
		page = get("/treeView.jsp?isInvNavMaintenance=true").body();
		assertTrue(page, page.contains("inventoriesList.jsp") && page.contains("navigationsList.jsp"));

		String downloaded = get("/ExtractServlet?command=downloadNavigator").body();
		assertTrue(downloaded, downloaded.contains("t=\"Purchase Orders\"") && downloaded.contains("f=\"860\""));

		// The field report comes zipped, and its first entry is the workbook.
		HttpResponse<byte[]> zip = download("/ExtractServlet?command=exportInventoryFieldReportAsExcel");
		assertEquals("application/zip", zip.headers().firstValue("Content-Type").orElse(""));
		ZipInputStream entries = new ZipInputStream(new ByteArrayInputStream(zip.body()));
		assertTrue(entries.getNextEntry().getName().startsWith("inventoryFieldReport"));
		// The workbook is read from the zip stream while the stream sits on that first entry.
		Sheet sheet = new HSSFWorkbook(entries).getSheetAt(0);
		assertEquals("TYPE", sheet.getRow(0).getCell(1).getStringCellValue());
		boolean listed = false;
		// Scans every row for INV1 in cell 2 together with C1 in cell 3.
		for (Row row : sheet) {
			listed |= "INV1".equals(row.getCell(2).getStringCellValue()) && "C1".equals(row.getCell(3).getStringCellValue());
		}
		assertTrue(listed);

		page = get("/navigatorUploader.jsp").body();
		// Resets the matcher onto the new page to get its fresh upload URL.
		assertTrue(page, url.reset(page).find());
		// The first replace turns the second node's title into "Purchasing Orders", and the second
		// moves it to m="-2". Both nodes then sit under menu -2 with s="1", which repeats a
		// display sequence.
		page = postMultipart("/" + url.group(), Map.of(), "myFile", "nav.xml", navigator.replace("s=\"1\" t=\"Purchase", "s=\"1\" t=\"Purchasing").replace("m=\"100\"", "m=\"-2\"").getBytes(StandardCharsets.UTF_8)).body();
		assertTrue(page, page.contains("has been used more than once"));
	}

	// I14, I12, I1: a table's default navigation is chosen among the navigations using it (none
	// chosen is refused); a table a navigation uses is not deleted, an unused one is; the form's
	// navigations in the maintenance tree.
	@Test
	public void defaultNavigationAndDeleteTable() throws Exception {
		importXml("IMPORT_INVENTORY", "INV3.xml", String.format(LEGACY_BLOCK, "INV3"));
		// The navigation is pointed at INV1 by replacing NT in its text, so INV1 is now in use.
		importXml("IMPORT_NAVIGATION", "NAVI.xml", NavigationJobsTest.legacyNavigation("NAVI").replace("NT", "INV1"));
		// Looks up the table id by name, with false as the second argument.
		int inv1 = inProject(() -> inventories().getInventoryId("INV1", false));
		String tree = get("/TreeNodeEditorServlet?command=views-list&type=FORM_NAVIGATION&fullId=x&functionId=860&browseType=MAINTENANCE_TREE").body();
		assertTrue(tree, tree.contains(">NAVI</nav>"));
		String page = get("/tableNavLink.jsp?tableId=" + inv1).body();
		assertTrue(page, page.contains("value=\"NAVI\""));
		// group1 carries the chosen radio value; after saving, the page shows NAVI checked.
		HttpResponse<String> r = post("/Knowledge", Map.of("command", "saveDefaultNav", "tableId", "" + inv1, "group1", "NAVI"));
		assertTrue(r.uri().toString(), r.uri().toString().endsWith("tableNavLink.jsp?tableId=" + inv1));
		assertTrue(r.body(), r.body().contains("value=\"NAVI\" checked"));
		// An empty choice is refused with a message.
		r = post("/Knowledge", Map.of("command", "saveDefaultNav", "tableId", "" + inv1, "group1", ""));
		assertTrue(r.body(), r.body().contains("Select the default navigation and try again."));

		// Deletion through the editor is refused, and the page names NAVI as the navigation using
		// INV1.
		r = get("/createInventory?command=deleteInventory&tableName=INV1");
		assertTrue(r.body(), r.body().contains("NAVI"));
		get("/Knowledge?command=deleteTable&TableID=" + inv1);
		// The Knowledge delete also keeps INV1 while NAVI uses it.
		assertTrue(inProject(() -> inventories().inventoryNameExists("INV1")));
		int inv3 = inProject(() -> inventories().getInventoryId("INV3", false));
		// INV3 is used by no navigation, so it is deleted and the browser returns to the tree
		// view.
		r = get("/Knowledge?command=deleteTable&TableID=" + inv3);
		assertTrue(r.uri().toString(), r.uri().getPath().endsWith("treeView.jsp"));
		assertFalse(inProject(() -> inventories().inventoryNameExists("INV3")));
	}
}
