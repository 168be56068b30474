/*
 * Drives the foundation wizard over HTTP and then checks both the pages it lands on and the rows
 * stored under the profile's label. setUp runs once: it creates a fresh project, imports table
 * inventories and fills PARAMETERS with name/value pairs pointing at them, imports four navigation
 * mappers, builds scenario FNDSCN and saves profile FND with label FND1, then inserts seed rows
 * directly through DataService. Each test sends FoundationStepManager actions carrying
 * currentStepId and the shared profileId, and follows background work through poll and
 * followProcessing. Every direct DAO or DataService call is preceded by
 * CurrentProjectContextHolder.setState(projectId, 1), because HTTP calls run between them.
 */
package com.pritetec.configurator.servlets;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pritetec.configurator.WebappTestBase;
import com.pritetec.configurator.autoinjectors.general.GeneralConstants.JOB_STATUS;
import com.pritetec.configurator.dao.NavigationDao;
import com.pritetec.configurator.dao.ProfileDao;
import com.pritetec.configurator.dao.ScenarioDao;
import com.pritetec.configurator.domain.DataRow;
import com.pritetec.configurator.foundation.FoundationField;
import com.pritetec.configurator.foundation.FoundationFieldManager;
import com.pritetec.configurator.service.DataService;
import com.pritetec.configurator.utility.CurrentProjectContextHolder;
import com.pritetec.configurator.utility.SpringUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The foundation wizard (F1-F10) in a project given the smallest foundation knowledge base the
 * steps tested read: the PARAMETERS table naming the currency, mass change, calendar,
 * responsibility, injection types, business rules and accounting flexfield tables and navigation
 * mappers, and one foundation profile (label FND1) on a scenario holding the currency navigation.
 */
public class FoundationJobsTest extends WebappTestBase {

	/**
	 * Set once in setUp from createProject; every login and context switch in the class uses it.
	 */
	private static int projectId;
	/**
	 * Id returned by saveProfile for profile FND; fsm appends it to every step URL.
	 */
	private static int profileId;

	/**
	 * Column order of the BUSINESS_RULES inventory; setUp builds a rule row of exactly this length
	 * (18) and fills only the first 11 positions, NAME through WHERE_COLUMNS_VALUES.
	 */
	private static final String[] RULE_COLUMNS = { "NAME", "ACTION", "RULE_STATUS", "COMMENTS", "ASSIGNMENT_TABLE_NAME", "ASSIGNMENT_COLUMNS",
			"ASSIGNMENT_VALUES", "WHERE_TABLE_NAME", "WHERE_COLUMNS", "WHERE_COLUMNS_OPERATORS", "WHERE_COLUMNS_VALUES", "REFERENCE_TABLE_NAME",
			"REFERENCE_COLUMNS", "REFERENCE_COLUMNS_OPERATORS", "REFERENCE_COLUMNS_VALUES", "REFERENCE_TARGET_COLUMN", "SET_NAME", "SEQUENCE" };

	/**
	 * Namespace put on each of the five svn child elements that inventory() writes.
	 */
	static final String U = "http://xsdutility.configurator.zenrilin.com";

	/** An inventory (format 0006) of one table with the columns (the first one the key), under the form function 1. */
	static String inventory(String name, String... columns) {
		// One field element per column; name and columns are concatenated unescaped, so they must
		// not contain XML markup characters.
		StringBuilder fields = new StringBuilder();
		for (String column : columns) {
			// component_of_primary_key compares by value against columns[0], so
			// inventory("T","NAME","VALUE") marks NAME true and VALUE false, and a later column
			// repeating the first name would also be marked true.
			fields.append("<field><name>").append(column).append("</name><parent_name/><mandatory>false</mandatory><substitution/><max_size>-1</max_size>")
					.append("<component_of_primary_key>").append(column.equals(columns[0])).append("</component_of_primary_key><fld_form_field_data><rsc_column_type>KB</rsc_column_type>")
					.append("<oracle_field_label>L</oracle_field_label><oracle_field_name>N</oracle_field_name><oracle_field_type>TEXT</oracle_field_type>")
					.append("<sequence>1</sequence><queryable>true</queryable><updatable>true</updatable><template_id>1</template_id>")
					.append("<field_form_name>F</field_form_name><field_block_name>B</field_block_name></fld_form_field_data></field>");
		}
		// Root in the inventory0006 namespace with type NEWFLDFORM, function id 1 and both
		// navigation mappers set to N/A; the fields string is appended last, inside the root.
		return "<inventory xmlns=\"http://inventory0006.configurator.pritetec.com\"><svn>"
				+ "<author xmlns=\"" + U + "\"/><date xmlns=\"" + U + "\"/><headURL xmlns=\"" + U + "\"/><id xmlns=\"" + U + "\"/><revision xmlns=\"" + U + "\"/></svn>"
				+ "<name>" + name + "</name><type>NEWFLDFORM</type><function_ids>1</function_ids><parent_name/><description>D</description>"
				+ "<sequence>1</sequence><define_navigation_mapper>N/A</define_navigation_mapper><update_navigation_mapper>N/A</update_navigation_mapper>"
				+ "<fld_form_data><menu_path>M</menu_path><title>T</title><form_name>F</form_name><function_name>FN</function_name>"
				+ "<block_name>B</block_name></fld_form_data>" + fields + "</inventory>";
	}

	/** Imports the inventory through the Import/Replace Inventory page's servlet. */
	static void importInventory(String name, String... columns) throws Exception {
		// Multipart upload with file field myFile named after the table; no other form fields.
		HttpResponse<String> r = postMultipart("/ExtractServlet?command=IMPORT_INVENTORY", Map.of(), "myFile", name + ".xml",
				inventory(name, columns).getBytes(StandardCharsets.UTF_8));
		// Success is judged only by the final URI after redirects ending on inventoriesList.jsp;
		// the message carries the URI and body for diagnosis.
		assertTrue(r.uri() + r.body(), r.uri().getPath().endsWith("inventoriesList.jsp"));
	}

	/** The knowledge base's PARAMETERS table, holding the name/value pairs (rows set up directly). */
	static void parameters(String... nameValues) throws Exception {
		// Three columns, NAME first and therefore the key.
		importInventory("PARAMETERS", "NAME", "VALUE", "DESCRIPTION");
		// Keeps whatever project the holder already names; the context must be set before the
		// direct DataService insert below.
		CurrentProjectContextHolder.setState(CurrentProjectContextHolder.getProjectId(), 1);
		List<DataRow> rows = new ArrayList<DataRow>();
		// Pairs are read two at a time, so ("A","1","B","2") gives rows [A,1,""] and [B,2,""]; an
		// odd count throws on nameValues[i + 1].
		for (int i = 0; i < nameValues.length; i += 2) {
			DataRow row = new DataRow(new String[] { nameValues[i], nameValues[i + 1], "" });
			// Rows carry label KB, the same label the FND_INJECTIONS row uses.
			row.setLabel("KB");
			rows.add(row);
		}
		SpringUtil.getBean(DataService.class).insertData("PARAMETERS", rows, null);
	}

	/** Imports a knowledge-base table and gives the parameters naming it and its columns (parameter$COLUMN_column). */
	private static List<String> table(String parameter, String name, String... columns) throws Exception {
		// The inventory is imported at once; only the parameter pairs are returned, to be written
		// later in one batch.
		importInventory(name, columns);
		// table("TABLE_CALENDAR_GL","CALGL","NAME") yields [TABLE_CALENDAR_GL, CALGL,
		// TABLE_CALENDAR_GL$COLUMN_NAME, NAME]; the list is mutable so setUp can concatenate.
		List<String> pairs = new ArrayList<String>(List.of(parameter, name));
		for (String column : columns) {
			pairs.add(parameter + "$COLUMN_" + column);
			pairs.add(column);
		}
		return pairs;
	}

	@BeforeClass
	public static void setUp() throws Exception {
		// Milliseconds modulo 100000 give at most five digits, and the suffix repeats on a
		// 100-second cycle.
		projectId = createProject("foundation" + System.currentTimeMillis() % 100000);
		loginAs(1, projectId);
		// Navigation parameters map to the mapper names imported further down: NAV_FS_EN_CUR to
		// FS_EN_CUR and NAV_FS_CAL to FS_CAL.
		List<String> parameters = new ArrayList<String>(List.of("NAV_FS_EN_CUR", "FS_EN_CUR", "NAV_FS_CAL", "FS_CAL"));
		parameters.addAll(table("TABLE_CURRENCY", "CURRENCIES", "CODE", "NAME", "ENABLED"));
		parameters.addAll(table("TABLE_BUCC", "BUCC", "VALUE_NAME", "SOURCE_VALUE"));
		parameters.addAll(table("TABLE_CALENDAR_GL", "CALGL", "NAME"));
		parameters.addAll(table("TABLE_CALENDAR_PERIODS", "CALPERIODS", "CALENDAR", "PREFIX", "TYPE", "YEAR", "QUARTER", "NUM", "FROM", "TO", "NAME", "ADJUSTING"));
		parameters.addAll(table("TABLE_RESP_MODULE_MAPPING", "RESP_MAP", "MODULE", "RESPONSIBILITY", "USERNAME", "PASSWORD"));
		parameters.addAll(table("TABLE_FOUNDATION_INJECTION_TYPES", "FND_INJECTIONS", "VERSION", "TYPE", "MODULE", "NAME", "SCENARIO", "PROFILE"));
		// Uses RULE_COLUMNS, so the rule row built at the end of setUp lines up with these
		// columns.
		parameters.addAll(table("TABLE_BR", "BUSINESS_RULES", RULE_COLUMNS));
		parameters.addAll(table("TABLE_BR_ALIASES", "BR_ALIASES", "ALIAS_NAME"));
		// the accounting flexfield: structure (segments, value sets, qualifiers) and segment values with their DFF and MLS tables
		parameters.addAll(table("TABLE_KFF_SEGMENTS_SUMMARY_SEG", "KFF_SUM", "APPLICATION", "FLEXFIELD_TITLE", "STRUCTURES_CODE", "NUMBER", "NAME",
				"WINDOW_PROMPT", "COLUMN", "VALUE_SET", "DISPLAYED", "ENABLED"));
		parameters.addAll(table("TABLE_KFF_SEGMENTS_SEG", "KFF_SEG", "APPLICATION", "FLEXFIELD_TITLE", "STRUCTURES_CODE", "SEGMENT_SUMMARY_NAME", "SEGMENT_NAME",
				"VALIDATION_VALUE_SET", "VALIDATION_DEFAULT_TYPE", "VALIDATION_DEFAULT_VALUE", "PROMTS_LIST_OF_VALUES", "SIZES_DISPLAY_SIZE"));
		parameters.addAll(table("TABLE_KFF_FLEXFIELD_QUALIFIERS", "KFF_QUAL", "APPLICATION", "FLEXFIELD_TITLE", "STRUCTURES_CODE", "SEGMENT_NAME", "NAME", "ENABLED"));
		parameters.addAll(table("TABLE_VALUE_SETS", "VALSETS", "VALUE_SET_NAME", "DESCRIPTION", "LIST_TYPE", "SECURITY_TYPE", "FORMAT_TYPE", "MAXIMUM_SIZE",
				"PRECISION", "NUMBERS_ONLY", "UPPERCASE_ONLY", "RIGHT_JUSTIFY_AND_ZERO_FILL_NUMBERS", "MIN_VALUE", "MAX_VALUE", "VALUE_VALIDATION_TYPE"));
		parameters.addAll(table("TABLE_SEGMENTS_VALUES", "SEGVALS", "SEGMENT_VALUES_STRUCTURE", "SEGMENT_VALUES_INDEPENDENT_SEGMENT", "VALUE", "DESCRIPTION",
				"ENABLED", "FROM", "TO", "PARENT", "GROUP", "LEVEL", "SEGMENT_VALUES_TITLE", "SEGMENT_VALUES_DEPENDENT_SEGMENT", "SEGMENT_VALUES_INDEPENDENT_VALUE"));
		parameters.addAll(table("TABLE_SEGMENTS_VALUES_DFF", "SEGDFF", "FIELD0", "FIELD1", "FIELD2", "SEGMENT_VALUES_TITLE", "SEGMENT_VALUES_STRUCTURE",
				"SEGMENT_VALUES_INDEPENDENT_SEGMENT", "SEGMENT_VALUES_DEPENDENT_SEGMENT", "SEGMENT_VALUES_INDEPENDENT_VALUE", "VALUE"));
		parameters.addAll(table("TABLE_SEGMENTS_VALUES_MLS", "SEGMLS", "DESCRIPTION", "KEY_SEGMENT_VALUES_TITLE", "KEY_SEGMENT_VALUES_STRUCTURE",
				"KEY_SEGMENT_VALUES_INDEPENDENT_SEGMENT", "KEY_SEGMENT_VALUES_DEPENDENT_SEGMENT", "KEY_SEGMENT_VALUES_INDEPENDENT_VALUE", "KEY_VALUE"));
		// Imported directly with lowercase columns; only its table parameter is added below, with
		// no $COLUMN_ pairs.
		importInventory("PO_RULES_DFF", "field0", "field1");
		// The segment-value navigation and its MLS variant both map to the same mapper,
		// FS_SEG_VAL.
		parameters.addAll(List.of("TABLE_APPROVAL_GROUPS_PO_CONTROL_RULES_DFF", "PO_RULES_DFF", "NAV_FS_ACC_SEG", "FS_ACC_SEG", "NAV_FS_ACC_SEG_VAL", "FS_SEG_VAL",
				"NAV_FS_ACC_SEG_VAL_MLS", "FS_SEG_VAL"));
		// These tables get the value X and no inventory.
		parameters.addAll(List.of("TABLE_BR_TOKENS", "X", "TABLE_BR_SET", "X", "TABLE_VALIDATE_VALUE_SETS", "X", "TABLE_VALIDATE_COLUMN_WIDTH", "X", "TABLE_TRANSLATION_LANGUAGE", "X"));
		// Written once, after every table() call has run, so PARAMETERS holds the complete list.
		parameters(parameters.toArray(new String[0]));
		// the navigation mappers the steps write their rows under
		for (String[] mapper : new String[][] { { "FS_EN_CUR", "CURRENCIES|CODE" }, { "FS_CAL", "CALPERIODS|CALENDAR" }, { "FS_ACC_SEG", "KFF_SUM|NAME" },
				{ "FS_SEG_VAL", "SEGVALS|VALUE" } }) {
			// One nav_set per mapper with a single query-mode step whose to_section_id is
			// "TABLE|COLUMN", for example CURRENCIES|CODE for FS_EN_CUR.
			String navigation = "<nav_set><set_id>" + mapper[0] + "</set_id><set_name>" + mapper[0] + "</set_name><description>d</description><engineType></engineType>"
					+ "<navigationType>NEWFLDFORM</navigationType><modules>m</modules><nav_steps><nav_step><mode>Q</mode><pre_action/><action>A</action>"
					+ "<post_action/><to_section_id>" + mapper[1] + "</to_section_id><parameter1/><parameter2/><parameter3/><parameter4/><parameter5/>"
					+ "<parameter6/><parameter7/><parameter8/><search_attribute>null</search_attribute></nav_step></nav_steps></nav_set>";
			HttpResponse<String> r = postMultipart("/ExtractServlet?command=IMPORT_NAVIGATION", Map.of(), "myFile", mapper[0] + ".xml", navigation.getBytes(StandardCharsets.UTF_8));
			// Success here is judged by the body text, unlike the inventory import, which is
			// judged by the redirect target.
			assertTrue(r.body(), r.body().contains("successfully imported"));
		}
		// the profile's scenario: the currency navigation
		HttpResponse<String> r = post("/ScenarioServlet", Map.of("action", "saveDOMScenario", "rootNodeId", "-1", "dateCached", "N/A", "scnName", "FNDSCN", "scnDescription", "d"));
		// Captures digits followed by ":1", so a query holding rootId=42:1 gives "42:1"; if
		// nothing matches, replaceAll returns the query unchanged.
		String rootId = r.uri().getQuery().replaceAll(".*rootId=(\\d+:1).*", "$1");
		// (?s) lets .* span lines; the capture is the dateCached value in the link that follows
		// rootNodeId, and both later scenario posts send it back.
		String date = get("/scenariomaintenance.jsp?rootId=" + rootId).body().replaceAll("(?s).*rootNodeId=[^&]*&dateCached=([^\"]+)\".*", "$1");
		// Set again before the DAO read, since HTTP calls have run since the last setState.
		CurrentProjectContextHolder.setState(projectId, 1);
		// Id of the FS_EN_CUR navigation imported above, added below as the scenario's only
		// injector.
		int navigationId = SpringUtil.getBean(NavigationDao.class).getNavigationId("FS_EN_CUR");
		// Loads the root's children before the add, the same sequence the maintenance page uses.
		post("/ScenarioServlet", Map.of("action", "loadSubNodes", "rootNodeId", rootId, "nodeId", rootId));
		// Adds the navigation as an injector of type NAV under the root, with sequence -1.
		post("/ScenarioServlet", Map.of("action", "addInjectorNode", "rootNodeId", rootId, "parentNodeId", rootId, "sequence", "-1", "order", "UNDER",
				"injectorIdToAdd", "" + navigationId, "injectorTypeToAdd", "NAV", "injectorNameToAdd", "FS_EN_CUR", "dateCached", date));
		// Saves with the same root id and cached date, so the add is persisted to FNDSCN.
		post("/ScenarioServlet", Map.of("action", "saveDOMScenario", "rootNodeId", rootId, "dateCached", date, "scnName", "FNDSCN", "scnDescription", "d"));
		CurrentProjectContextHolder.setState(projectId, 1);
		Properties profile = new Properties();
		// The profile points at FNDSCN; filterInclusive FND1 is the label every test reads and
		// writes.
		profile.setProperty("scenarioId", "" + SpringUtil.getBean(ScenarioDao.class).getScenarioId("FNDSCN"));
		profile.setProperty("profileName", "FND");
		profile.setProperty("profileDescription", "foundation profile");
		profile.setProperty("filterInclusive", "FND1");
		profileId = SpringUtil.getBean(ProfileDao.class).saveProfile(true, null, profile, true);
		// a configuration value the mass change step offers to replace, and the module's responsibility for the package
		DataService data = SpringUtil.getBean(DataService.class);
		// Source value XOLD under FND1: massReplaceTemplate expects it in the template, and
		// applyBusinessRules expects this single row copied to FND1BR.
		data.insertData("BUCC", List.of(new DataRow(null, new String[] { "Old code", "XOLD" }, 1, "FND1", null, null)), null);
		// Module m is what rule R_RESP matches (MODULE = m); createProfile expects this row copied
		// to label FND2.
		data.insertData("RESP_MAP", List.of(new DataRow(null, new String[] { "m", "R", "U", "P" }, 1, "FND1", null, null)), null);
		// the profile's accounting structure: one segment on a value set of size 2
		data.insertData("KFF_SUM", List.of(new DataRow(null, new String[] { "General Ledger", "Accounting Flexfield", "FND_ACC", "1", "Company", "Company",
				"SEGMENT1", "CO_VS", "Yes", "Yes" }, 1, "FND1", "FS_ACC_SEG", null)), null);
		// Position 5 is MAXIMUM_SIZE = 2, which is why the DAS page shows rsclength="2" and the
		// three-character segment value 100 is refused.
		data.insertData("VALSETS", List.of(new DataRow(null, new String[] { "CO_VS", "", "", "", "Char", "2", "", "", "", "", "", "", "" }, 1, "FND1", null, null)), null);
		// the injection a new profile is made for (its scenario and source profile), and a rule deleting the module's responsibility
		String version = CurrentProjectContextHolder.getProject().isR12Project() ? "R12" : "R11";
		// VERSION, TYPE T, MODULE M, NAME N, SCENARIO FNDSCN, PROFILE FND; createProfile first
		// asks for type X, which matches no row, then asks for T.
		data.insertData("FND_INJECTIONS", List.of(new DataRow(null, new String[] { version, "T", "M", "N", "FNDSCN", "FND" }, 1, "KB", null, null)), null);
		String[] rule = new String[RULE_COLUMNS.length];
		Arrays.fill(rule, "");
		// Fills NAME R_RESP, ACTION DELETE, RULE_STATUS On, ASSIGNMENT_TABLE_NAME RESP_MAP and a
		// WHERE of MODULE = m; every other column stays "".
		System.arraycopy(new String[] { "R_RESP", "DELETE", "On", "", "RESP_MAP", "", "", "", "MODULE", "=", "m" }, 0, rule, 0, 11);
		// Stored under label RULES, separate from the profile label FND1.
		data.insertData("BUSINESS_RULES", List.of(new DataRow(null, rule, 1, "RULES", null, null)), null);
	}

	private static HSSFWorkbook download(String action, int step) throws Exception {
		// Same step URL with exportType=XLS, read as raw bytes; HSSFWorkbook parses the binary
		// .xls format and throws on any other body.
		HttpResponse<byte[]> download = client.send(HttpRequest.newBuilder(URI.create(base + fsm(action, step) + "&exportType=XLS")).build(),
				HttpResponse.BodyHandlers.ofByteArray());
		return new HSSFWorkbook(new ByteArrayInputStream(download.body()));
	}

	/** Reloads the page, as its script does, until it holds the text (a regular expression); returns the match. */
	private static Matcher poll(HttpResponse<String> page, String regex) throws Exception {
		// Rebuilds the request from the last path segment plus the raw query, so /ctx/page.jsp?a=1
		// becomes "/page.jsp?a=1".
		String path = page.uri().getPath().substring(page.uri().getPath().lastIndexOf('/')) + "?" + page.uri().getRawQuery();
		// Waits up to 60 seconds before failing.
		long end = System.currentTimeMillis() + 60000;
		Matcher found;
		// Searches the whole body each round; the first page is checked before any reload.
		while (!(found = Pattern.compile(regex).matcher(page.body())).find()) {
			// Fails with the page body once the deadline passes, so a stuck job shows what the
			// page last said.
			assertTrue(page.body(), System.currentTimeMillis() < end);
			// Reloads every 500 ms, about 120 reloads at most.
			Thread.sleep(500);
			page = get(path);
		}
		// Returned after a successful find, so the caller can read group() and the captured
		// groups.
		return found;
	}

	/** Follows the processing page: once the step's thread is done, its script goes on to the action it names. */
	private static HttpResponse<String> followProcessing(HttpResponse<String> page, String action) throws Exception {
		// The step must first have landed on the processing page.
		at(page, "foundation-processing-step.jsp");
		// Matches goStep('ACTION','step','profileId') with the profile part possibly empty; the
		// expected action is inserted into the regex as is, which works for names made of letters
		// and underscores.
		Matcher next = poll(page, "goStep\\('(" + action + ")','(\\d+)','(\\d*)'\\)");
		// An empty third group drops profileId, so goStep('ACTION_PRO_INIT','1','') leads to
		// /FoundationStepManager?action=ACTION_PRO_INIT&currentStepId=1.
		return get("/FoundationStepManager?action=" + next.group(1) + "&currentStepId=" + next.group(2) + (next.group(3).isEmpty() ? "" : "&profileId=" + next.group(3)));
	}

	/** Asserts the request ended on the page (after redirects), at the step when one is given. */
	static void at(HttpResponse<?> page, String name, int... step) {
		// Only step[0] is checked, as a substring of the query.
		assertTrue(page.uri().toString(), page.uri().getPath().endsWith("/" + name) && (step.length == 0 || page.uri().getQuery().contains("currentStepId=" + step[0])));
	}

	private static byte[] bytes(HSSFWorkbook workbook) throws Exception {
		// Serialises the edited workbook so it can be uploaded as a file.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		workbook.write(out);
		return out.toByteArray();
	}

	@Before
	public void login() throws Exception {
		// Logs in again before each test as user 1 on the shared project.
		loginAs(1, projectId);
	}

	private static String fsm(String action, int step) {
		// Every step URL built here carries the setUp profile.
		return "/FoundationStepManager?action=" + action + "&currentStepId=" + step + "&profileId=" + profileId;
	}

	/** F1, F10: the wizard starts on the profile list, a profile is picked, back/next/current move between the mapped pages, errors. */
	@Test
	public void startPickAndMoveThroughTheSteps() throws Exception {
		// Profile list with no profile chosen yet.
		HttpResponse<String> page = get("/FoundationStepManager?action=ACTION_PRO_INIT&currentStepId=1");
		at(page, "foundation-step-pro.jsp");
		// The list must name FND and carry a select link for its id.
		assertTrue(page.body(), page.body().contains("FND") && page.body().contains("ACTION_PRO_SELECT&profileId=" + profileId));
		// Selecting from step 1 moves to the mass change page at step 2.
		page = get(fsm("ACTION_PRO_SELECT", 1));
		at(page, "foundation-massreplace.jsp", 2);
		page = get(fsm("ACTION_REPLACE_NEXT", 2));
		at(page, "foundation-step-cur.jsp", 3);
		assertTrue(page.body(), page.body().contains("Foundation profile: <b>FND</b>"));
		page = get(fsm("ACTION_CUR_BACK", 3));
		at(page, "foundation-massreplace.jsp", 2);
		// CURRENT jumps straight to a step page, here DAS at step 5.
		page = get(fsm("ACTION_DAS_CURRENT", 5));
		at(page, "foundation-step-das.jsp", 5);
		// no action: the error page
		page = get("/FoundationStepManager?currentStepId=1");
		at(page, "foundation-error-page.jsp");
		assertTrue(page.body(), page.body().contains("action is missing"));
		// an error an action checks (F7 without a rule set): back on the step page mapped for <action>_ERROR, with the message
		page = post("/FoundationStepManager", Map.of("action", "ACTION_BRE_SUBMIT", "currentStepId", "9", "profileId", "" + profileId, "selectedFilter", "FND1"));
		at(page, "foundation-step-bre.jsp", 9);
		assertTrue(page.body(), page.body().contains("You must select a set name or an identifier"));
	}

	/** F5 (CUR): the currency template is downloaded, filled in and uploaded back; the step page then shows the label's currencies. */
	@Test
	public void currencyTemplateRoundTrip() throws Exception {
		// Template of the currency step (3).
		HSSFWorkbook workbook = download("ACTION_CUR_DOWNLOAD_TEMPLATE", 3);
		Sheet sheet = workbook.getSheetAt(0);
		List<String> header = new ArrayList<String>();
		sheet.getRow(0).forEach(c -> header.add(c.getStringCellValue()));
		// Only the first four header cells are checked: the sequence column followed by the
		// table's columns.
		assertEquals(List.of("Sequence #", "Code", "Name", "Enabled"), header.subList(0, 4));
		Row row = sheet.createRow(1);
		// Cell 0 is the sequence; cells 1 to 3 fill CODE, NAME and ENABLED.
		String[] cells = { "1", "EUR", "Euro", "Y" };
		for (int i = 0; i < cells.length; i++) {
			row.createCell(i).setCellValue(cells[i]);
		}
		// Upload to the same step; the page returned already shows the new row.
		HttpResponse<String> page = postMultipart(fsm("ACTION_CUR_UPLOAD_TEMPLATE", 3), Map.of(), "myFile", "cur.xls", bytes(workbook));
		at(page, "foundation-step-cur.jsp");
		assertTrue(page.body(), page.body().contains("Euro"));
		CurrentProjectContextHolder.setState(projectId, 1);
		List<DataRow> rows = SpringUtil.getBean(DataService.class).getData("CURRENCIES", "FND1");
		assertEquals(1, rows.size());
		// The stored row omits the sequence and keeps the three column values.
		assertArrayEquals(new String[] { "EUR", "Euro", "Y" }, rows.get(0).getValues());
		// The mapper comes from the NAV_FS_EN_CUR parameter set in setUp.
		assertEquals("FS_EN_CUR", rows.get(0).getNavigationMapper());
	}

	/** F4: the mass change template lists the label's configuration values; filled with a target value it queues the job that replaces the value. */
	@Test
	public void massReplaceTemplate() throws Exception {
		HSSFWorkbook workbook = download("ACTION_REPLACE_DOWNLOAD_TEMPLATE", 2);
		Row header = workbook.getSheetAt(0).getRow(0);
		Row row = workbook.getSheetAt(0).getRow(1);
		// Column 2 is titled with the BUCC column name, and column 3 is where the replacement
		// goes.
		assertEquals("SOURCE_VALUE", header.getCell(2).getStringCellValue());
		assertEquals("Target value", header.getCell(3).getStringCellValue());
		assertEquals("XOLD", row.getCell(2).getStringCellValue());
		row.getCell(3).setCellValue("XNEW");
		// showDetailsCheckbox=true is added; the redirect names the job's history sequence.
		HttpResponse<String> page = postMultipart(fsm("ACTION_REPLACE_UPLOAD_TEMPLATE", 2) + "&showDetailsCheckbox=true", Map.of(), "myFile", "bu.xls", bytes(workbook));
		Matcher hs = Pattern.compile("butemplateuploadJob.jsp\\?historySequence=(\\d+)").matcher(page.uri().toString());
		assertTrue(page.uri().toString(), hs.find());
		// Waits for the queued job before checking its page and the data.
		assertEquals(JOB_STATUS.COMPLETED, waitForJob(Integer.parseInt(hs.group(1))));
		page = get("/butemplateuploadJob.jsp?historySequence=" + hs.group(1));
		// The job page must link back to the mass change step's NEXT action and list the new
		// value.
		assertTrue(page.body(), page.body().contains("ACTION_REPLACE_NEXT&currentStepId=2&profileId=" + profileId) && page.body().contains("XNEW"));
		CurrentProjectContextHolder.setState(projectId, 1);
		// Index 1 is SOURCE_VALUE (VALUE_NAME, SOURCE_VALUE), now XNEW.
		assertEquals("XNEW", SpringUtil.getBean(DataService.class).getData("BUCC", "FND1").get(0).getValue(1));
	}

	/** F6 (CAL): the calendar form makes twelve monthly periods per year in the background; a year of two digits is refused. */
	@Test
	public void accountingCalendar() throws Exception {
		// From year 24 has two digits, so the first post must be refused.
		Map<String, String> form = new HashMap<String, String>(Map.of("action", "ACTION_CAL_SAVE", "currentStepId", "8", "profileId", "" + profileId,
				"varName-isSetupCalendar", "true", "varName-Calendar name", "FY", "varName-Period type", "Month", "varName-Start month", "April",
				"varName-From year", "24", "varName-To year", "2025"));
		HttpResponse<String> page = post("/FoundationStepManager", form);
		at(page, "foundation-step-cal.jsp");
		// A refused form stays on the calendar page without starting a job.
		assertTrue(page.body(), page.body().contains("The starting year must be a 4 digits number"));
		form.put("varName-From year", "2024");
		// With 2024 the post goes through the processing page, whose script leads on to
		// ACTION_CAL_CURRENT.
		page = followProcessing(post("/FoundationStepManager", form), "ACTION_CAL_CURRENT");
		at(page, "foundation-step-cal.jsp");
		assertTrue(page.body(), page.body().contains("FY"));
		CurrentProjectContextHolder.setState(projectId, 1);
		List<DataRow> periods = SpringUtil.getBean(DataService.class).getData("CALPERIODS", "FND1");
		// 24 periods = years 2024 and 2025 × 12 months.
		assertEquals(24, periods.size());
		// With start month April, April 2024 is period 1 of quarter 1: CALENDAR FY, PREFIX APR,
		// TYPE Month, YEAR 2024, QUARTER 1, NUM 1, and NAME (index 8) APR-24.
		assertTrue(periods.stream().anyMatch(p -> Arrays.equals(new String[] { "FY", "APR", "Month", "2024", "1", "1" }, Arrays.copyOf(p.getValues(), 6))
				&& "APR-24".equals(p.getValue(8)) && "FS_CAL".equals(p.getNavigationMapper())));
	}

	/** F9, F8: the profile's package is generated in the background and downloaded; leaving the rules step validates it. */
	@Test
	public void generateAndValidatePackage() throws Exception {
		// Generate from step 11; the page polls until the job posts its download link.
		HttpResponse<String> page = get(fsm("ACTION_GENERATE_BWP", 11));
		at(page, "foundation-step-bwp.jsp");
		// The link must carry this profile's id between a history id and a job id.
		Matcher link = poll(page, "getbwppackageservlet\\?historyId=\\d+&profileId=" + profileId + "&jobId=\\d+");
		// The link is relative, so base and a slash are prefixed.
		HttpResponse<byte[]> bwp = client.send(HttpRequest.newBuilder(URI.create(base + "/" + link.group())).build(), HttpResponse.BodyHandlers.ofByteArray());
		// A Content-disposition header and a non-empty body mark a file download.
		assertTrue(bwp.headers().firstValue("Content-disposition").isPresent() && bwp.body().length > 0);
		// NEXT from the rules step (10) goes to the validate page, which is then polled until it
		// shows Success!.
		page = get(fsm("ACTION_BRE_NEXT", 10));
		at(page, "foundation-step-validate.jsp");
		poll(page, "Success!");
	}

	/** F3: the uploaded spec replaces the server's foundation XML for the project's release. */
	@Test
	public void importFoundationSpecification() throws Exception {
		// Path relative to the working directory, chosen by the project's release.
		File spec = new File(CurrentProjectContextHolder.getProject().isR12Project() ? "swiftconfigurator_config/foundation-R12.xml"
				: "swiftconfigurator_config/foundation-R11.xml");
		// Kept so the finally block and the last assertion can restore and compare the original.
		byte[] original = Files.readAllBytes(spec.toPath());
		try {
			// Renames the title attribute Code to Currency Code, a change that shows up on the
			// currency page.
			String changed = new String(original, StandardCharsets.UTF_8).replace("title=\"Code\"", "title=\"Currency Code\"");
			HttpResponse<String> page = postMultipart(fsm("ACTION_PRO_IMPORT_XML_SPEC", 1), Map.of(), "myFile", "spec.xml", changed.getBytes(StandardCharsets.UTF_8));
			at(page, "foundation-step-pro.jsp");
			// The file on disk must equal the uploaded text exactly.
			assertEquals(changed, new String(Files.readAllBytes(spec.toPath()), StandardCharsets.UTF_8));
			// The currency step's error action renders the step page, now with the changed title.
			page = get(fsm("ACTION_CUR_UPLOAD_TEMPLATE_ERROR", 3));
			assertTrue(page.body(), page.body().contains("Currency Code"));
		} finally {
			// Uploads the original back even when an assertion above failed.
			postMultipart(fsm("ACTION_PRO_IMPORT_XML_SPEC", 1), Map.of(), "myFile", "spec.xml", original);
		}
		// Byte-for-byte check that the restore took.
		assertArrayEquals(original, Files.readAllBytes(spec.toPath()));
	}

	/** F2: a profile is created for an injection the knowledge base sets up, with the source profile's data copied to its label; an unknown injection is refused. */
	@Test
	public void createProfile() throws Exception {
		// Type X matches no FND_INJECTIONS row, so the first attempt must fail.
		Map<String, String> form = new HashMap<String, String>(Map.of("action", "ACTION_PRO_CREATE", "currentStepId", "1", "profileName", "FND2",
				"profileIF", "FND2", "profileAccStructSeg", "5", "foundationInjectionType", "X", "foundationInjectionModule", "M", "foundationInjectionName", "N"));
		// The failure is also reported through the processing page, whose script leads to
		// ACTION_PRO_CREATE_ERROR.
		HttpResponse<String> page = followProcessing(post("/FoundationStepManager", form), "ACTION_PRO_CREATE_ERROR");
		at(page, "foundation-step-pro.jsp");
		assertTrue(page.body(), page.body().contains("No scenario and profile are set up for the injection 'X / M / N'."));
		// T/M/N matches the setUp injection row, naming FNDSCN and source profile FND.
		form.put("foundationInjectionType", "T");
		page = followProcessing(post("/FoundationStepManager", form), "ACTION_PRO_INIT");
		at(page, "foundation-step-pro.jsp");
		// The copied count must be a positive integer, since [1-9]\d* rules out 0.
		assertTrue(page.body(), page.body().matches("(?s).*The profile: 'FND2' has been created. [1-9]\\d* records were copied.*"));
		CurrentProjectContextHolder.setState(projectId, 1);
		ProfileDao profiles = SpringUtil.getBean(ProfileDao.class);
		Properties profile = profiles.getProfileProperties(profiles.getProfileId("FND2"));
		// The new profile is flagged as a foundation profile, uses label FND2, and takes its
		// scenario from the injection row.
		assertEquals(List.of("Y", "FND2", "" + SpringUtil.getBean(ScenarioDao.class).getScenarioId("FNDSCN")), List.of(profile.getProperty("isFoundationYOrN"),
				profile.getProperty("filterInclusive"), profile.getProperty("scenarioId")));
		// The source profile's RESP_MAP row is copied to FND2.
		assertArrayEquals(new String[] { "m", "R", "U", "P" }, SpringUtil.getBean(DataService.class).getData("RESP_MAP", "FND2").get(0).getValues());
	}

	/** F7: the rules step queues the business rules job on the profile's label; its output page leads back to the step. */
	@Test
	public void applyBusinessRules() throws Exception {
		// Identifier R_RESP with no set name; brMode N and newIF FND1BR write the result to a new
		// label instead of FND1.
		HttpResponse<String> page = post("/FoundationStepManager", Map.of("action", "ACTION_BRE_SUBMIT", "currentStepId", "9", "profileId", "" + profileId,
				"brSetName", "", "brIdentifier", "R_RESP", "selectedFilter", "FND1", "brMode", "N", "newIF", "FND1BR", "sourceProjectId", "" + projectId));
		// The redirect names the job's output page and history sequence.
		Matcher hs = Pattern.compile("foundationOutputBusinessRules.jsp\\?historySequence=(\\d+)").matcher(page.uri().toString());
		assertTrue(page.uri().toString(), hs.find());
		assertEquals(JOB_STATUS.COMPLETED, waitForJob(Integer.parseInt(hs.group(1))));
		// Reloads the output page after the job completes, using the same path rebuild as poll.
		page = get(page.uri().getPath().substring(page.uri().getPath().lastIndexOf('/')) + "?" + page.uri().getRawQuery());
		assertTrue(page.body(), page.body().contains("<b>Identifier:</b> 'R_RESP'") && page.body().contains("ACTION_BRE_OUTPUT_NEXT"));
		CurrentProjectContextHolder.setState(projectId, 1);
		DataService data = SpringUtil.getBean(DataService.class);
		// FND1 keeps its RESP_MAP row; FND1BR gets the BUCC row but no RESP_MAP row, which the
		// DELETE rule removed.
		assertEquals(1, data.getData("RESP_MAP", "FND1").size());
		assertEquals(List.of(0, 1), List.of(data.getData("RESP_MAP", "FND1BR").size(), data.getData("BUCC", "FND1BR").size()));
		// The output page's NEXT returns to the rules step (9).
		page = get(fsm("ACTION_BRE_OUTPUT_NEXT", 9));
		at(page, "foundation-step-bre.jsp", 9);
	}

	/** F6 (DAS), F5 (SEG): the structure form saves the segments in the background; segment values uploaded are checked against the segment's value set. */
	@Test
	public void accountingStructureAndSegmentValues() throws Exception {
		HttpResponse<String> page = get(fsm("ACTION_DAS_CURRENT", 5));
		// One row loaded from KFF_SUM, with the value set's size 2 on the page.
		assertTrue(page.body(), page.body().contains("name=\"rowCount\" value=\"1\"") && page.body().contains("rsclength=\"2\""));
		// Thirteen values in the order of the form's fields as FoundationFieldManager lists them.
		String[] values = { "1", "Company", "CO_VS", "2", "SEGMENT1", "FND_ACC", "Company segment", "Co", "2", "Balancing Segment", "Yes", "", "" };
		Map<String, String> form = new HashMap<String, String>(Map.of("rowCount", "1"));
		List<FoundationField> fields = FoundationFieldManager.getFields("Define Accounting Structure");
		for (int j = 0; j < values.length; j++) {
			// Field names are varName + row + "-" + column, so the first value is posted as
			// <varName>0-0.
			form.put(fields.get(j).getVarName() + "0-" + j, values[j]);
		}
		// The save runs in the background and then returns to the DAS page.
		page = followProcessing(post(fsm("ACTION_DAS_SAVE", 5), form), "ACTION_DAS_CURRENT");
		at(page, "foundation-step-das.jsp", 5);
		assertTrue(page.body(), page.body().contains("Company segment"));
		CurrentProjectContextHolder.setState(projectId, 1);
		DataService data = SpringUtil.getBean(DataService.class);
		// Only WINDOW_PROMPT (index 5) changes, from Company to Company segment.
		assertArrayEquals(new String[] { "General Ledger", "Accounting Flexfield", "FND_ACC", "1", "Company", "Company segment", "SEGMENT1", "CO_VS", "Yes", "Yes" },
				data.getData("KFF_SUM", "FND1").get(0).getValues());
		// The qualifier row ties segment Company to Balancing Segment, enabled Yes.
		assertArrayEquals(new String[] { "General Ledger", "Accounting Flexfield", "FND_ACC", "Company", "Balancing Segment", "Yes" },
				data.getData("KFF_QUAL", "FND1").get(0).getValues());
		// segment values: one too long for the value set is refused, one that fits is stored
		for (String value : new String[] { "100", "01" }) {
			// Each round starts from a fresh template.
			HSSFWorkbook workbook = download("ACTION_SEG_DOWNLOAD_TEMPLATE", 6);
			Row row = workbook.getSheetAt(0).createRow(1);
			// Cell 0 is the sequence; the template's column order differs from the SEGVALS column
			// order.
			String[] cells = { "1", "FND_ACC", "Company", value, "Head office", "", "Yes", "", "", "No", "", "", "", "", "" };
			for (int i = 0; i < cells.length; i++) {
				row.createCell(i).setCellValue(cells[i]);
			}
			page = postMultipart(fsm("ACTION_SEG_UPLOAD_TEMPLATE", 6), Map.of(), "myFile", "seg.xls", bytes(workbook));
			// The processing page leads to CURRENT after a good upload and to the upload error
			// action after a refused one.
			page = followProcessing(page, value.equals("01") ? "ACTION_SEG_CURRENT" : "ACTION_SEG_UPLOAD_TEMPLATE_ERROR");
			at(page, "foundation-step-seg.jsp", 6);
			assertTrue(page.body(), page.body().contains(value.equals("01") ? "Head office" : "The number of digits (3) for the segment value: '100'"));
		}
		CurrentProjectContextHolder.setState(projectId, 1);
		// Only the 01 row exists; blank cells come back as null, and the title Accounting
		// Flexfield is filled in although no uploaded cell held it.
		assertArrayEquals(new String[] { "FND_ACC", "Company", "01", "Head office", "Yes", null, null, "No", null, null, "Accounting Flexfield", null, null },
				data.getData("SEGVALS", "FND1").get(0).getValues());
		// leaving the step validates the stored values, then goes on to the next step
		page = followProcessing(get(fsm("ACTION_SEG_VALIDATION", 6)), "ACTION_SEG_NEXT");
		at(page, "foundation-step-ala.jsp", 7);
	}
}
