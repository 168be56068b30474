/*
 * Integration tests for the navigation jobs: importing older-format navigation XML, exporting it,
 * the navigation editor servlet (create, save, header, Excel in and out, clone, delete, name and
 * control-flow checks), and the HTML inventory and navigation editors. setUp creates the project,
 * logs user 1 into it, and imports inventory NT and navigation NAVB. NAVB then serves as the XML
 * source in the editor flow and as a name already taken in the checks. Service reads go through
 * inProject, which sets the project context on the test thread before the lookup runs.
 */
package com.pritetec.configurator.servlets;

import static com.pritetec.configurator.servlets.InventoryJobsTest.importXml;
import static com.pritetec.configurator.servlets.InventoryJobsTest.payload;
import static com.pritetec.configurator.servlets.InventoryJobsTest.xls;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pritetec.configurator.WebappTestBase;
import com.pritetec.configurator.domain.Inventory;
import com.pritetec.configurator.domain.Navigation;
import com.pritetec.configurator.service.InventoryService;
import com.pritetec.configurator.service.NavigationService;
import com.pritetec.configurator.utility.CurrentProjectContextHolder;
import com.pritetec.configurator.utility.SpringUtil;
import com.zenrilin.configurator.navigation0004.ControlFlowType;

import java.io.ByteArrayInputStream;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.Callable;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs N1–N9: the navigations. */
public class NavigationJobsTest extends WebappTestBase {

	/**
	 * Project created in setUp; inProject sets it as the current project before each service read.
	 */
	static int projectId;

	/** A format-0000 navigation (an older document): a step to table NT column C1, and an IF section. */
	static String legacyNavigation(String name) {
		// The set_id is always 1 whatever the name; the first step goes to NT|C1 and the second to
		// section IF3, which the upgrade turns into an IF control flow.
		return "<nav_set><set_id>1</set_id><set_name>" + name + "</set_name><description>d</description>"
				+ "<engineType></engineType><navigationType>NEWFLDFORM</navigationType><modules>m</modules><nav_steps>"
				+ legacyStep("NT|C1", "x") + legacyStep("IF3", "NT") + "</nav_steps></nav_set>";
	}

	/**
	 * Every step has mode Q, action A and parameter2 C1; only the target and parameter1 vary.
	 */
	static String legacyStep(String toSectionId, String parameter1) {
		return "<nav_step><mode>Q</mode><pre_action/><action>A</action><post_action/><to_section_id>" + toSectionId
				+ "</to_section_id><parameter1>" + parameter1 + "</parameter1><parameter2>C1</parameter2><parameter3/><parameter4/>"
				+ "<parameter5/><parameter6/><parameter7/><parameter8/><search_attribute>null</search_attribute></nav_step>";
	}

	@BeforeClass
	public static void setUp() throws Exception {
		projectId = createProject("NavJobs");
		loginAs(1, projectId);
		// LEGACY_BLOCK is formatted with NT as the table name, giving the table that the steps
		// point to.
		importXml("IMPORT_INVENTORY", "NT.xml", String.format(InventoryJobsTest.LEGACY_BLOCK, "NT"));
		importXml("IMPORT_NAVIGATION", "NAVB.xml", legacyNavigation("NAVB"));
	}

	/**
	 * The context is set but not cleared after the call, so it stays on this project for the
	 * thread.
	 */
	static <T> T inProject(Callable<T> c) throws Exception {
		CurrentProjectContextHolder.setState(projectId);
		return c.call();
	}

	static NavigationService navigations() {
		return SpringUtil.getBean(NavigationService.class);
	}

	// N2, N1, N3: an older (format 0000) navigation is upgraded on import and listed; exported as
	// XML in the newest format, or the oldest the code writes; a file that is no navigation shows
	// its error.
	@Test
	public void importOlderNavigationListAndExportIt() throws Exception {
		HttpResponse<String> r = importXml("IMPORT_NAVIGATION", "NAV1.xml", legacyNavigation("NAV1"));
		// A successful import redirects to scenario.jsp, which lists the imported name.
		assertTrue(r.uri().toString(), r.uri().getPath().endsWith("scenario.jsp"));
		assertTrue(r.body(), r.body().contains("1 NAVIGATION file(s) has been successfully imported") && r.body().contains("NAV1"));
		Navigation nav = inProject(() -> navigations().getNavigationByName("NAV1"));
		// Step 0's NT|C1 target is read back as table NT, and step 1's IF3 as an IF control flow.
		assertEquals("NT", nav.getSteps().get(0).getTableAndColumnName().getTable());
		assertEquals(ControlFlowType.IF, nav.getSteps().get(1).getControlFlow().getType());
		String mapping = get("/tablesNavigationsMapping.jsp").body();
		// (?s) lets . cross newlines, so the regex finds a NAV1 cell followed by a cell holding
		// NT.
		assertTrue(mapping, mapping.matches("(?s).*NAV1</td>\\s*<td[^>]*>NT<.*"));

		// The default export is expected in the navigation0004 format, and isLastFormat=true in
		// navigation0002.
		String xml = new String(download("/ExtractServlet?command=exportNav&navId=" + nav.getId()).body(), StandardCharsets.UTF_8);
		assertTrue(xml, xml.contains("navigation0004") && xml.contains("NAV1"));
		xml = new String(download("/ExtractServlet?command=exportNav&isLastFormat=true&navId=" + nav.getId()).body(), StandardCharsets.UTF_8);
		assertTrue(xml, xml.contains("navigation0002") && xml.contains("NAV1"));

		// A truncated document redirects to parse-navigation.jsp, which names the file.
		r = importXml("IMPORT_NAVIGATION", "BADNAV.xml", "<nav_set><oops/>");
		assertTrue(r.uri().toString(), r.uri().getPath().endsWith("parse-navigation.jsp"));
		assertTrue(r.body(), r.body().contains("BADNAV"));
	}

	// N4, N5, N6, N7, N8: a new navigation is named, saved from its XML, its header saved, exported
	// to Excel and its steps replaced from Excel, cloned, the clone deleted.
	@Test
	public void navigationEditorFlow() throws Exception {
		// decided=false only shows the name form; decided=true with type 0 opens an unsaved FLD
		// navigation.
		String page = get("/createNavigation?mode=new&decided=false&navigationType=reset").body();
		assertTrue(page, page.contains("Navigation name"));
		page = post("/createNavigation", Map.of("mode", "new", "decided", "true", "navigationName", "NED", "navigationType", "0")).body();
		assertTrue(page, page.contains("new (not saved yet)") && page.contains("FLD Navigation"));
		// NAVB's editor payload with the name replaced by NED is saved, so NED starts with NAVB's
		// two steps.
		String xml = payload(get("/createNavigation?mode=edit&decided=true&navigationName=NAVB").body());
		page = post("/createNavigation", Map.of("command", "save", "payload", xml.replace(">NAVB<", ">NED<"))).body();
		assertTrue(page, page.contains("SAVED!"));
		Navigation nav = inProject(() -> navigations().getNavigationByName("NED"));
		assertEquals(2, nav.getStepCount());

		// Saves only header fields; the reads below check description, modules, mapper type and
		// the validation flag.
		page = post("/createNavigation", Map.of("command", "saveOnlyHeaderForFld", "navId", "" + nav.getId(), "modules", "PO",
				"description", "Described", "mapperType", "DEFINE", "validateParentChildRelationshipsForMappedData", "false")).body();
		assertTrue(page, page.contains("SAVED!"));
		nav = inProject(() -> navigations().getNavigationByName("NED"));
		assertEquals("Described", nav.getDescription());
		assertEquals("PO", nav.getModules());
		assertEquals("DEFINE", nav.getMapperUseType().toString());
		assertFalse(nav.getValidateParentChildRelationshipsForMappedData());

		// Row 0 of the export is the header; row 1 holds step 0's table NT, and row 2 column 1
		// holds step 1's IF3.
		Sheet sheet = new HSSFWorkbook(new ByteArrayInputStream(download("/createNavigation?command=exportFldNavigation&navigationName=NED").body())).getSheetAt(0);
		assertEquals("Navigate To Table", sheet.getRow(0).getCell(2).getStringCellValue());
		assertEquals("NT", sheet.getRow(1).getCell(2).getStringCellValue());
		assertEquals("IF3", sheet.getRow(2).getCell(1).getStringCellValue());

		String[] header = NavigationEditorService.FLD_NAVIGATION_EDITOR_TABLE_HEADERS;
		// Three rows replace the steps: a table step whose argument v1 sits in the last column,
		// and a REPEAT1/ENDREPEAT1 pair; the last row may be shorter.
		page = postMultipart("/createNavigation", Map.of(), "myFile", "NED.xls", xls(header,
				new String[] {"Q", "", "NT", "C1", "", "A", "", "v1"},
				new String[] {"Q", "REPEAT1", "", "", "", "A2", "", "NT"},
				new String[] {"Q", "ENDREPEAT1", "", "", "", "", ""})).body();
		assertTrue(page, page.contains("3 rows have been saved to database"));
		nav = inProject(() -> navigations().getNavigationByName("NED"));
		assertEquals(3, nav.getStepCount());
		assertEquals("v1", nav.getSteps().get(0).getArguments().getArgumentArray(0));
		assertEquals(ControlFlowType.ENDREPEAT, nav.getSteps().get(2).getControlFlow().getType());
		// a step going both to a control and to a table is refused and nothing changes
		page = postMultipart("/createNavigation", Map.of(), "myFile", "NED.xls", xls(header, new String[] {"Q", "IF1", "NT", "C1"})).body();
		assertTrue(page, page.contains("&#39;Navigate to Table&#39; and &#39;Navigate to Column&#39; must both be empty")
				|| page.contains("'Navigate to Table' and 'Navigate to Column' must both be empty"));
		assertEquals(3, inProject(() -> navigations().getNavigationByName("NED")).getStepCount());

		// The clone is expected to keep all three steps of NED.
		page = post("/createNavigation", Map.of("command", "cloneNavigation", "originalNavigationName", "NED", "targetNavigationName", "NEDCOPY")).body();
		assertTrue(page, page.contains("Navigation NEDCOPY"));
		assertEquals(3, inProject(() -> navigations().getNavigationByName("NEDCOPY")).getStepCount());

		// opened from the navigations list, by id
		int copyId = inProject(() -> navigations().getNavigationId("NEDCOPY"));
		page = get("/navigationsList.jsp").body();
		// The list page offers each navigation as an option whose value is its id.
		assertTrue(page, page.contains("<option value='" + copyId + "'>NEDCOPY</option>"));
		page = get("/createNavigation?mode=edit&decided=true&navigationId=" + copyId).body();
		assertTrue(page, page.contains("Navigation NEDCOPY") && page.contains("value=\"saveOnlyHeaderForFld\""));

		// Deleting redirects to the list, where NED stays and NEDCOPY is gone; the reference
		// lookup then returns null.
		HttpResponse<String> r = get("/createNavigation?command=deleteNavigation&navigationName=NEDCOPY");
		assertTrue(r.uri().toString(), r.uri().getPath().endsWith("navigationsList.jsp"));
		assertTrue(r.body(), r.body().contains(">NED</option>") && !r.body().contains(">NEDCOPY</option>"));
		assertNull(inProject(() -> navigations().getNavigationReferenceByName("NEDCOPY", false)));
	}

	// N9: the editor's checks: a name already taken, and the control flow sections.
	@Test
	public void editorChecks() throws Exception {
		get("/createNavigation?mode=new&decided=false");
		// A taken name is echoed in the result element; a free name gives an empty one.
		String xml = get("/createNavigation?command=checkNavigationName&criterium=NAVB").body();
		assertTrue(xml, xml.contains("<checkNavigationNameResult>NAVB</checkNavigationNameResult>"));
		xml = get("/createNavigation?command=checkNavigationName&criterium=FREE").body();
		assertTrue(xml, xml.contains("<checkNavigationNameResult></checkNavigationNameResult>"));
		// Types and suffixes pair by position: IF1, ENDIF1, REPEAT2; only REPEAT2 lacks its end,
		// and the matched IF1 goes unreported.
		xml = get("/createNavigation?command=validateControlFlowTypes&flowTypes=IF,ENDIF,REPEAT&suffices=1,1,2").body();
		assertTrue(xml, xml.contains("<result>REPEAT2 does not have matching ENDREPEAT2 which cause invalid control flow</result>"));
		assertFalse(xml, xml.contains("IF1"));
		// ENDIF1 comes before its IF1, which is reported as an ordering error.
		xml = get("/createNavigation?command=validateControlFlowTypes&flowTypes=ENDIF,IF&suffices=1,1").body();
		assertTrue(xml, xml.contains("<result>ENDIF1 is before IF1 which cause invalid control flow</result>"));
	}

	// I8, I9, I10, N4, N5, N6 for HTML forms: an HTML inventory and an HTML navigation are made
	// empty from the editor's XML, filled from Excel, their headers saved, exported.
	@Test
	public void htmlInventoryAndNavigation() throws Exception {
		// inventoryType 1 opens an HTML inventory, which is then saved from the editor's own
		// payload.
		post("/createInventory", Map.of("mode", "new", "decided", "true", "tableName", "HT", "inventoryType", "1", "functionId", "1"));
		String page = post("/createInventory", Map.of("command", "save", "payload", payload(get("/createInventory").body()))).body();
		assertTrue(page, page.contains("SAVED!") && page.contains("HTML Inventory"));
		int htId = inProject(() -> SpringUtil.getBean(InventoryService.class).getInventoryId("HT", false));
		post("/createInventory", Map.of("command", "saveOnlyHeaderForHtml", "invId", "" + htId, "parentTable", "", "functionId", "1",
				"tableSequence", "2", "rscTableDescription", "Html", "defineNavigationMapper", "N/A", "updateNavigationMapper", "N/A"));
		// One field row: name H1, with tag INPUT in column 4 and HTML id h1 in column 5.
		page = postMultipart("/createInventory", Map.of(), "myFile", "HT.xls", xls(InventoryEditorService.HTML_INVENTORY_EDITOR_TABLE_HEADERS,
				new String[] {"H1", "KB", "20", "", "INPUT", "h1", "", "", "", "", "", "", "", "yes", "yes"})).body();
		assertTrue(page, page.contains("1 rows have been saved to database"));
		Inventory ht = inProject(() -> SpringUtil.getBean(InventoryService.class).getInventoryByName("HT"));
		assertEquals("Html", ht.getDescription());
		assertEquals("h1", ht.getFields().get(0).getHtmlFormFieldData().getHtmlIdAttribute());
		Sheet sheet = new HSSFWorkbook(new ByteArrayInputStream(download("/createInventory?command=exportHtmlInventory&tableName=HT").body())).getSheetAt(0);
		assertEquals("INPUT", sheet.getRow(1).getCell(4).getStringCellValue());

		// navigationType 1 opens an HTML navigation, saved empty from its payload before steps are
		// uploaded.
		post("/createNavigation", Map.of("mode", "new", "decided", "true", "navigationName", "NH", "navigationType", "1"));
		page = post("/createNavigation", Map.of("command", "save", "payload", payload(get("/createNavigation").body()))).body();
		assertTrue(page, page.contains("SAVED!") && page.contains("HTML Navigation"));
		// One step whose search attribute id is in column 0, going to table HT and column H1.
		page = postMultipart("/createNavigation", Map.of(), "myFile", "NH.xls", xls(NavigationEditorService.HTML_NAVIGATION_EDITOR_TABLE_HEADERS,
				new String[] {"id", "", "HT", "H1", "", "type", "", "p1"})).body();
		assertTrue(page, page.contains("1 rows have been saved to database"));
		int nhId = inProject(() -> navigations().getNavigationId("NH"));
		// Header save sets engine type XUL and mapper type UPDATE; the step read back keeps its
		// search attribute.
		page = post("/createNavigation", Map.of("command", "saveOnlyHeaderForHtml", "navId", "" + nhId, "engineType", "XUL", "modules", "",
				"description", "Html nav", "mapperType", "UPDATE", "validateParentChildRelationshipsForMappedData", "true")).body();
		assertTrue(page, page.contains("SAVED!"));
		Navigation nh = inProject(() -> navigations().getNavigationByName("NH"));
		assertEquals("XUL", nh.getEngineType().toString());
		assertEquals("id", nh.getSteps().get(0).getSearchAttribute());
		// The HTML export starts with the Search Attribute column, so H1 lands in row 1, column 3.
		sheet = new HSSFWorkbook(new ByteArrayInputStream(download("/createNavigation?command=exportHtmlNavigation&navigationName=NH").body())).getSheetAt(0);
		assertEquals("Search Attribute", sheet.getRow(0).getCell(0).getStringCellValue());
		assertEquals("H1", sheet.getRow(1).getCell(3).getStringCellValue());
	}
}
