/*
 * Integration tests that drive the knowledge-base maintenance jobs and the business-rule commands
 * through the webapp over HTTP, then check the results through DataService reads and the rendered
 * pages. setUp builds one shared project, imports an ORDERS inventory and the NAVA/NAVB
 * navigations, and stores the navigation ids in static fields for the tests. insert and mapped
 * write and read ITEMS rows, and queued posts a job command, follows the historySequence in the
 * redirected URI until the job completes, and returns the output page. Every test writes into the
 * same ITEMS table, so each uses its own labels and checks with contains or containsAll rather
 * than exact lists.
 */
package com.pritetec.configurator.servlets;

import static com.pritetec.configurator.servlets.DataJobsTest.form;
import static com.pritetec.configurator.servlets.DataJobsTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pritetec.configurator.WebappTestBase;
import com.pritetec.configurator.autoinjectors.general.GeneralConstants.JOB_STATUS;
import com.pritetec.configurator.domain.DataRow;
import com.pritetec.configurator.domain.IdAndName;
import com.pritetec.configurator.service.DataService;
import com.pritetec.configurator.service.NavigationService;
import com.pritetec.configurator.utility.SpringUtil;

import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;

/** Knowledge-base maintenance and business rules: K1-K10, R1-R2. */
public class KnowledgeBaseJobsTest extends WebappTestBase {

	/**
	 * Project every test runs in; the permission test logs user 1 back into it so later tests keep
	 * this context.
	 */
	static int projectId;
	/**
	 * Ids of the imported NAVA and NAVB navigations, found by name in setUp; each stays 0 if its
	 * name is not found, which setUp's final assertion rejects.
	 */
	static int navA;
	static int navB;

	/** A navigation (legacy format) with one step on ITEMS|CODE. */
	static String navigation(String name) {
		// Both set_id and set_name take the given name, and the single INSERT step goes to
		// ITEMS|CODE, so rows of ITEMS can be mapped to this navigation.
		return "<nav_set><set_id>" + name + "</set_id><set_name>" + name + "</set_name><description>d</description><engineType></engineType>"
				+ "<navigationType>NEWFLDFORM</navigationType><modules>m</modules><nav_steps><nav_step><mode>INSERT</mode><pre_action/><action/>"
				+ "<post_action/><to_section_id>ITEMS|CODE</to_section_id><parameter1/><parameter2/><parameter3/><parameter4/><parameter5/>"
				+ "<parameter6/><parameter7/><parameter8/><search_attribute>null</search_attribute></nav_step></nav_steps></nav_set>";
	}

	@BeforeClass
	public static void setUp() throws Exception {
		// The returned id is kept so the permission test can log back into this project.
		projectId = DataJobsTest.setUpProject("KBJobs");
		// ORDERS, a child of ITEMS by CODE
		String orders = DataJobsTest.inventory("ORDERS", "ORDER_NO", "CODE").replace("<parent_name/><description>", "<parent_name>ITEMS</parent_name><description>")
				.replace("<name>CODE</name><parent_name/>", "<name>CODE</name><parent_name>CODE</parent_name>");
		// The two replace calls only take effect if the template holds exactly those empty
		// parent_name fragments; otherwise String.replace leaves the XML unchanged and ORDERS is
		// imported without the ITEMS parent link that createFakeParents relies on.
		postMultipart("/ExtractServlet?command=IMPORT_INVENTORY", Map.of(), "myFile", "ORDERS.xml", orders.getBytes(StandardCharsets.UTF_8));
		// Both navigations must be imported before the id lookup below, which reads them back by
		// name.
		for (String nav : new String[] { "NAVA", "NAVB" }) {
			postMultipart("/ExtractServlet?command=IMPORT_NAVIGATION", Map.of(), "myFile", nav + ".xml", navigation(nav).getBytes(StandardCharsets.UTF_8));
		}
		// If a name occurred twice among the references, the later one's id would win.
		for (IdAndName n : SpringUtil.getBean(NavigationService.class).getNavigationReferences()) {
			if (n.getName().equals("NAVA")) {
				navA = n.getId();
			} else if (n.getName().equals("NAVB")) {
				navB = n.getId();
			}
		}
		// Fails the whole class early if either navigation import did not register.
		assertTrue(navA > 0 && navB > 0);
	}

	/** Setup: rows of ITEMS (code, colour pairs) under a label and navigation mapper. */
	static void insert(String label, String mapper, String... codeColour) {
		// Arguments are taken two at a time as code then colour, so an odd count fails on
		// codeColour[i + 1]; for example ("R1","red","R2","red") gives rows [R1,red] and [R2,red]
		// with positions 0 and 2.
		List<DataRow> rows = new java.util.ArrayList<>();
		for (int i = 0; i < codeColour.length; i += 2) {
			rows.add(new DataRow(null, new String[] { codeColour[i], codeColour[i + 1] }, i, label, mapper, null));
		}
		// All rows are inserted in one call under the given label and mapper; a null mapper leaves
		// the rows unmapped.
		SpringUtil.getBean(DataService.class).insertData("ITEMS", rows, null);
	}

	/** The rows of ITEMS as "CODE/COLOR/LABEL/MAPPER". */
	static List<String> mapped() {
		List<String> res = new java.util.ArrayList<>();
		// A null label or mapper is concatenated as the text "null", so unmapped rows read like
		// "C1/red/KBC/null".
		for (DataRow r : SpringUtil.getBean(DataService.class).getData("ITEMS", null)) {
			res.add(r.getValue(0) + "/" + r.getValue(1) + "/" + r.getLabel() + "/" + r.getNavigationMapper());
		}
		return res;
	}

	/** Posts a TreeNodeEditorServlet command that queues a job; waits for it and returns massChangeDataOutput.jsp's page. */
	static String queued(String... kv) throws Exception {
		// The job command redirects to an output page whose URI carries the job's historySequence;
		// the match fails with the URI and body as message if no job was queued.
		HttpResponse<String> r = post("/TreeNodeEditorServlet", form(kv));
		Matcher hs = Pattern.compile("historySequence=(\\d+)").matcher(r.uri().toString());
		assertTrue(r.uri() + r.body(), hs.find());
		assertEquals(JOB_STATUS.COMPLETED, waitForJob(Integer.parseInt(hs.group(1))));
		// The page is fetched again after completion so it shows the finished job rather than the
		// state at redirect time.
		return get(r.uri().getRawPath() + "?" + r.uri().getRawQuery()).body();
	}

	/** K1 console lists labels and mappers; K4 mass replace a value; K5 re-map a navigation mapper. */
	@Test
	public void consoleReplaceAndRemap() throws Exception {
		// Two red rows and one blue row, all mapped to NAVA, so the replace below must change
		// exactly R1 and R2.
		insert("KBR", "NAVA", "R1", "red", "R2", "red", "R3", "blue");
		String page = get("/massupdateKB.jsp").body();
		assertTrue(page, page.contains("KBR") && page.contains("NAVA") && page.contains("NAVB"));
		// massReplace runs without a queued job: the rows are checked right after the redirect
		// back to the console, with no waitForJob.
		HttpResponse<String> r = post("/TreeNodeEditorServlet", form("command", "massReplace", "sourceLabels", "KBR", "sourceNavigationMapperId", "" + navA,
				"sourceData", "red", "newData", "crimson"));
		assertTrue(r.uri().toString().endsWith("massupdateKB.jsp"));
		// containsAll is used because ITEMS also holds rows from other tests; R3 stays blue since
		// only the value red is replaced.
		assertTrue(mapped().containsAll(List.of("R1/crimson/KBR/NAVA", "R2/crimson/KBR/NAVA", "R3/blue/KBR/NAVA")));
		// updateMapper moves the KBR rows mapped to navA over to navB.
		r = post("/TreeNodeEditorServlet", form("command", "updateMapper", "sourceLabels", "KBR", "sourceNavigationMapperId", "" + navA,
				"targetNavigationMapperId", "" + navB));
		assertTrue(mapped().toString(), mapped().containsAll(List.of("R1/crimson/KBR/NAVB", "R3/blue/KBR/NAVB")));
		// An empty sourceLabels is rejected with a message in the returned page instead of running
		// the replace.
		r = post("/TreeNodeEditorServlet", form("command", "massReplace", "sourceLabels", "", "sourceData", "red", "newData", "x"));
		assertTrue(r.body(), r.body().contains("no source-label has been selected"));
	}

	/** K3 mass copy (all, matching), K2 mass delete (matching, all). */
	@Test
	public void massCopyAndDelete() throws Exception {
		// Rows without a mapper; rows("ITEMS") reads them as CODE/COLOR/LABEL, as the expected
		// strings show.
		insert("KBC", null, "C1", "red", "C2", "blue");
		queued("command", "massCopyAll", "sourceLabels", "KBC", "targetLabel", "KBC2");
		assertTrue(rows("ITEMS").toString(), rows("ITEMS").containsAll(List.of("C1/red/KBC2", "C2/blue/KBC2")));
		// With the case-insensitive flag "on", RED matches red, so only C1 is copied to KBC3 and
		// C2 (blue) is not.
		queued("command", "massCopyMatching", "sourceLabels", "KBC", "targetLabel", "KBC3", "valueToMatchForCopy", "RED",
				"isValueToMatchForCopyComparedCaseInsensitive", "on");
		assertTrue(rows("ITEMS").contains("C1/red/KBC3") && !rows("ITEMS").contains("C2/blue/KBC3"));
		// Only KBC2 rows equal to blue are deleted, so C1 stays and C2 goes.
		queued("command", "massDeleteMatching", "sourceLabels", "KBC2", "valueToMatchForDelete", "blue");
		assertTrue(rows("ITEMS").contains("C1/red/KBC2") && !rows("ITEMS").contains("C2/blue/KBC2"));
		// Labels are given as a comma list; the output reports each label, with the quote
		// HTML-escaped as &#39;.
		String out = queued("command", "massDeleteAll", "sourceLabels", "KBC,KBC2");
		assertTrue(out, out.contains("Label: &#39;KBC2&#39; done."));
		// After massDeleteAll, no row under either label may remain.
		assertTrue(rows("ITEMS").toString(), rows("ITEMS").stream().noneMatch(x -> x.endsWith("/KBC") || x.endsWith("/KBC2")));
	}

	/** A job's output page shows the output to its project's users only. */
	@Test
	public void jobOutputNeedsReadPermissionOnTheJobsProject() throws Exception {
		// This body repeats queued inline because it needs the output URI itself to request it
		// again as another user.
		insert("KBO", null, "O1", "red");
		HttpResponse<String> r = post("/TreeNodeEditorServlet", form("command", "massCopyAll", "sourceLabels", "KBO", "targetLabel", "KBO2"));
		Matcher hs = Pattern.compile("historySequence=(\\d+)").matcher(r.uri().toString());
		assertTrue(r.uri() + r.body(), hs.find());
		assertEquals(JOB_STATUS.COMPLETED, waitForJob(Integer.parseInt(hs.group(1))));
		String output = r.uri().getRawPath() + "?" + r.uri().getRawQuery();
		assertTrue(get(output).body().contains("Job status: COMPLETED"));
		// createPlainUser makes a user that is only logged in below with project -1, not into this
		// project.
		int other = createPlainUser("kbjobs", "Kb", "Jobs");
		try {
			loginAs(other, -1);
			String page = get(output).body();
			// The page must show the permission message and not leak the job status line seen by
			// the owner.
			assertTrue(page, page.contains("You do not have READ permission") && !page.contains("Job status: COMPLETED"));
		} finally {
			// Restores user 1 in projectId even when an assertion fails, since every later test
			// depends on that login.
			loginAs(1, projectId);
		}
	}

	/** K8 delete duplicate records, K7 fake parents for orphans, K6 reinjection labels. */
	@Test
	public void duplicatesParentsAndReinjection() throws Exception {
		// D1/red is inserted twice, so removing duplicates deletes 1 of the 3 rows and leaves one
		// D1 under KBD.
		insert("KBD", null, "D1", "red", "D1", "red", "D2", "red");
		String out = queued("command", "deleteDuplicateRecordsInNavigation", "sourceLabels", "KBD");
		assertTrue(out, out.contains("FINISHED: deleted 1 out of 3 rows for the labels [KBD]"));
		long d1 = rows("ITEMS").stream().filter(s -> s.startsWith("D1/") && s.endsWith("/KBD")).count();
		assertEquals(rows("ITEMS").toString(), 1, d1);
		// An ORDERS row O1 whose CODE Z9 has no ITEMS row under KBD, which makes it an orphan for
		// createFakeParents.
		SpringUtil.getBean(DataService.class).insertData("ORDERS", List.of(new DataRow(null, new String[] { "O1", "Z9" }, 0, "KBD", null, null)), null);
		queued("command", "createFakeParents", "sourceLabels", "KBD");
		// The fake parent carries only the key Z9, so its colour reads as null.
		assertTrue(rows("ITEMS").toString(), rows("ITEMS").contains("Z9/null/KBD"));
		// Same G1 row under the source and primary labels (red), and a different colour under the
		// current label (blue).
		insert("KBSRC", null, "G1", "red");
		insert("KBPRI", null, "G1", "red");
		insert("KBCUR", null, "G1", "blue");
		queued("command", "generateReinjectionLabels", "sourceLabels", "KBSRC", "cleanSourceLabel", "KBCLEAN", "primaryReverseLabel", "KBPRI",
				"currentReverseLabel", "KBCUR");
		// Both the clean label and its _MERGED variant are expected to receive G1/red from the
		// source.
		assertTrue(rows("ITEMS").toString(), rows("ITEMS").containsAll(List.of("G1/red/KBCLEAN", "G1/red/KBCLEAN_MERGED")));
	}

	/** K10 version control: the selected labels are copied to a new label. */
	@Test
	public void versionControl() throws Exception {
		insert("KBV", null, "V1", "red");
		String page = get("/versionControl.jsp").body();
		assertTrue(page, page.contains("KBV"));
		// versionControl copies the selected label KBV to the new label KBV2 as a job, redirecting
		// to outputVersionControl.jsp.
		HttpResponse<String> r = post("/TreeNodeEditorServlet", form("command", "versionControl", "newInclFilter", "KBV2", "selectedFilters", "KBV"));
		Matcher hs = Pattern.compile("outputVersionControl.jsp\\?historySequence=(\\d+)").matcher(r.uri().toString());
		assertTrue(r.uri().toString(), hs.find());
		assertEquals(JOB_STATUS.COMPLETED, waitForJob(Integer.parseInt(hs.group(1))));
		assertTrue(rows("ITEMS").toString(), rows("ITEMS").contains("V1/red/KBV2"));
		// An empty new label is refused synchronously, with the console page and a message
		// returned.
		r = post("/TreeNodeEditorServlet", form("command", "versionControl", "newInclFilter", "", "selectedFilters", "KBV"));
		assertTrue(r.body(), r.uri().toString().endsWith("versionControl.jsp") && r.body().contains("Labels may not be null or empty"));
	}

	/** K9: a mass-change template (source value teal, target navy) applied to one label. */
	@Test
	public void massChangeFromTemplate() throws Exception {
		// BUCC is the template table, keyed by VALUE_NAME with a SOURCE_VALUE column.
		postMultipart("/ExtractServlet?command=IMPORT_INVENTORY", Map.of(), "myFile", "BUCC.xml",
				DataJobsTest.inventory("BUCC", "VALUE_NAME", "SOURCE_VALUE").getBytes(StandardCharsets.UTF_8));
		// PARAMETERS rows tie the names TABLE_BUCC$COLUMN_SOURCE_VALUE and
		// TABLE_BUCC$COLUMN_VALUE_NAME to the BUCC column names.
		SpringUtil.getBean(DataService.class).insertData("PARAMETERS", List.of(
				new DataRow(null, new String[] { "TABLE_BUCC$COLUMN_SOURCE_VALUE", "SOURCE_VALUE", "" }, 0, "SYSTEM", null, null),
				new DataRow(null, new String[] { "TABLE_BUCC$COLUMN_VALUE_NAME", "VALUE_NAME", "" }, 1, "SYSTEM", null, null)), null);
		// teal matches the template's source value and pink does not, so only T1 should change.
		insert("KBT", null, "T1", "teal", "T2", "pink");
		java.io.ByteArrayOutputStream xls = new java.io.ByteArrayOutputStream();
		// HSSFWorkbook writes the .xls format; row 0 holds the headers and row 1 maps teal to navy
		// for label KBT.
		try (org.apache.poi.hssf.usermodel.HSSFWorkbook wb = new org.apache.poi.hssf.usermodel.HSSFWorkbook()) {
			org.apache.poi.ss.usermodel.Sheet sheet = wb.createSheet("BUCC");
			String[][] cells = { { "LABEL", "VALUE_NAME", "SOURCE_VALUE", "TARGET" }, { "KBT", "Colour", "teal", "navy" } };
			for (int i = 0; i < cells.length; i++) {
				org.apache.poi.ss.usermodel.Row row = sheet.createRow(i);
				for (int j = 0; j < cells[i].length; j++) {
					row.createCell(j).setCellValue(cells[i][j]);
				}
			}
			wb.write(xls);
		}
		// The template upload queues a job whose output page is butemplateuploadJob.jsp.
		HttpResponse<String> r = postMultipart("/TreeNodeEditorServlet?command=ACTION_REPLACE_UPLOAD_TEMPLATE&sourceLabels=KBT", Map.of(), "myFile",
				"template.xls", xls.toByteArray());
		Matcher hs = Pattern.compile("butemplateuploadJob.jsp\\?historySequence=(\\d+)").matcher(r.uri().toString());
		assertTrue(r.uri() + r.body(), hs.find());
		assertEquals(JOB_STATUS.COMPLETED, waitForJob(Integer.parseInt(hs.group(1))));
		assertTrue(rows("ITEMS").toString(), rows("ITEMS").containsAll(List.of("T1/navy/KBT", "T2/pink/KBT")));
		// Two labels in sourceLabels are refused, since a template applies to a single label.
		r = postMultipart("/TreeNodeEditorServlet?command=ACTION_REPLACE_UPLOAD_TEMPLATE&sourceLabels=KBT,KBR", Map.of(), "myFile", "template.xls", xls.toByteArray());
		assertTrue(r.body(), r.body().contains("You may only select a single label to apply"));
		// the BUCC table's export (data entry page) with no filter applied: all its rows, in the mass-change template
		DataJobsTest.save(DataJobsTest.tableId("BUCC"), "KBT", "Colour", "teal");
		// Row 0 of the export holds headers, so cell (1,2) is the saved row's SOURCE_VALUE under
		// the LABEL, VALUE_NAME, SOURCE_VALUE column order.
		byte[] export = download("/Knowledge?command=exportData&TableID=" + DataJobsTest.tableId("BUCC")).body();
		try (org.apache.poi.ss.usermodel.Workbook wb = org.apache.poi.ss.usermodel.WorkbookFactory.create(new java.io.ByteArrayInputStream(export))) {
			assertEquals("teal", wb.getSheetAt(0).getRow(1).getCell(2).getStringCellValue());
		}
	}

	/**
	 * Column order of BUSINESS_RULES; applyBusinessRules fills the rule by index, e.g. 0 NAME, 4
	 * ASSIGNMENT_TABLE_NAME, 8 WHERE_COLUMNS, 9 its operators, 10 its values.
	 */
	static final String[] RULE_COLUMNS = { "NAME", "ACTION", "RULE_STATUS", "COMMENTS", "ASSIGNMENT_TABLE_NAME", "ASSIGNMENT_COLUMNS", "ASSIGNMENT_VALUES",
			"WHERE_TABLE_NAME", "WHERE_COLUMNS", "WHERE_COLUMNS_OPERATORS", "WHERE_COLUMNS_VALUES", "REFERENCE_TABLE_NAME", "REFERENCE_COLUMNS",
			"REFERENCE_COLUMNS_OPERATORS", "REFERENCE_COLUMNS_VALUES", "REFERENCE_TARGET_COLUMN", "SET_NAME", "SEQUENCE" };

	/** R1: a DELETE rule (CODE = B1 on ITEMS) applied to a label copied to a new label. */
	@Test
	public void applyBusinessRules() throws Exception {
		// A one-element entry means BUSINESS_RULES, keyed by NAME with the other 17 columns; the
		// two-element entry is BR_ALIASES keyed by ALIAS_NAME.
		for (String[] inv : new String[][] { { "BUSINESS_RULES" }, { "BR_ALIASES", "ALIAS_NAME" } }) {
			String xml = inv.length == 1 ? DataJobsTest.inventory(inv[0], RULE_COLUMNS[0], java.util.Arrays.copyOfRange(RULE_COLUMNS, 1, RULE_COLUMNS.length))
					: DataJobsTest.inventory(inv[0], inv[1]);
			postMultipart("/ExtractServlet?command=IMPORT_INVENTORY", Map.of(), "myFile", inv[0] + ".xml", xml.getBytes(StandardCharsets.UTF_8));
		}
		List<DataRow> parameters = new java.util.ArrayList<>();
		for (String c : RULE_COLUMNS) {
			// Each rule column gets a TABLE_BR$COLUMN_<column> parameter naming it.
			parameters.add(new DataRow(null, new String[] { "TABLE_BR$COLUMN_" + (c.equals("SEQUENCE") ? "SEQUENCE" : c), c, "" }, 0, "SYSTEM", null, null));
		}
		for (String[] p : new String[][] { { "TABLE_BR_ALIASES", "BR_ALIASES" }, { "TABLE_BR_TOKENS", "BR_TOKENS" }, { "TABLE_BR_SET", "BR_SETS" } }) {
			parameters.add(new DataRow(null, new String[] { p[0], p[1], "" }, 0, "SYSTEM", null, null));
		}
		DataService data = SpringUtil.getBean(DataService.class);
		data.insertData("PARAMETERS", parameters, null);
		String[] rule = new String[RULE_COLUMNS.length];
		// Fields not set below stay empty strings instead of null.
		java.util.Arrays.fill(rule, "");
		rule[0] = "R_DEL";
		rule[1] = "DELETE";
		rule[2] = "On";
		rule[4] = "ITEMS";
		rule[8] = "CODE";
		rule[9] = "=";
		rule[10] = "B1";
		data.insertData("BUSINESS_RULES", List.of(new DataRow(null, rule, 0, "RULES", null, null)), null);
		// B1 matches the rule's CODE = B1 condition and B2 does not.
		insert("BRSRC", null, "B1", "red", "B2", "red");
		HttpResponse<String> r = post("/BusinessRulesServlet", form("command", "applyBusinessRules", "brSetName", "", "brIdentifier", "R_DEL",
				"selectedFilter", "BRSRC", "newIF", "BRDST", "sourceProjectId", "" + com.pritetec.configurator.utility.CurrentProjectContextHolder.getProjectId()));
		Matcher hs = Pattern.compile("outputBusinessRules.jsp\\?historySequence=(\\d+)").matcher(r.uri().toString());
		assertTrue(r.uri() + r.body(), hs.find());
		assertEquals(JOB_STATUS.COMPLETED, waitForJob(Integer.parseInt(hs.group(1))));
		String out = get("/outputBusinessRules.jsp?historySequence=" + hs.group(1)).body();
		assertTrue(out, out.contains("<b>Identifier:</b> 'R_DEL'"));
		// The source label keeps both rows while the copy BRDST lacks B1, which the DELETE rule
		// removed.
		assertTrue(rows("ITEMS").toString(), rows("ITEMS").containsAll(List.of("B1/red/BRSRC", "B2/red/BRSRC", "B2/red/BRDST"))
				&& !rows("ITEMS").contains("B1/red/BRDST"));
		// A blank destination label is refused with the form page and a message, with no job
		// queued.
		r = post("/BusinessRulesServlet", form("command", "applyBusinessRules", "brSetName", "", "brIdentifier", "R_DEL", "selectedFilter", "BRSRC", "newIF", ""));
		assertTrue(r.body(), r.uri().toString().endsWith("applyBusinessRules.jsp") && r.body().contains("The Destination (new) inclusive filter cannot be blank."));
	}

	/** R2 autocomplete of column values. */
	@Test
	public void businessRuleAutocomplete() throws Exception {
		insert("KBA", null, "A7", "amber");
		// The query "am" is completed from the COLOR values of ITEMS, which include amber from the
		// row inserted above.
		String html = post("/BusinessRulesServlet", form("command", "autoComplete", "identifier", "q", "q", "am", "target", "AUTOCOMPLETE_TARGET_FROM_COLUMN",
				"tableName", "ITEMS", "columnName", "COLOR")).body();
		assertTrue(html, html.contains("amber"));
		html = post("/BusinessRulesServlet", form("command", "autoComplete", "identifier", "q", "q", "am", "target", "NOSUCH")).body();
		// An unknown target comes back as an error element with the HTML-escaped name.
		assertTrue(html, html.contains("<error>Unknown target: &#39;NOSUCH&#39;</error>"));
	}
}
