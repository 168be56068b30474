package com.pritetec.configurator.servlets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pritetec.configurator.WebappTestBase;
import com.pritetec.configurator.autoinjectors.general.GeneralConstants.JOB_STATUS;
import com.pritetec.configurator.dao.InventoryDao;
import com.pritetec.configurator.dao.util.JdbcTemplateMultiSchemaWrapper;
import com.pritetec.configurator.domain.DataRow;
import com.pritetec.configurator.service.DataService;
import com.pritetec.configurator.utility.CurrentProjectContextHolder;
import com.pritetec.configurator.utility.SpringUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.sql.DataSource;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Reports (RP1-RP7) over a project whose menu 100 "Root" reaches form function 1, under which the
 * table ITEMS has two rows labelled L1 and one labelled L2.
 */
public class ReportJobsTest extends WebappTestBase {

	private static int projectId;
	private static int itemsId;
	private static final String MENU = "rootMenuId=100&rootMenuPrompt=Root";

	@BeforeClass
	public static void setUp() throws Exception {
		projectId = createProject("reports" + System.currentTimeMillis() % 100000);
		loginAs(1, projectId);
		FoundationJobsTest.importInventory("ITEMS", "CODE", "COLOR");
		FoundationJobsTest.importInventory("COLFILTER", "Table name", "Column name", "Active");
		FoundationJobsTest.parameters("TABLE_BR100_TABLES_COLUMNS_FILTERING", "COLFILTER");
		// the menu tree, as an uploaded navigator leaves it: Root (menu 100) opens menu 200, whose entry Items is form function 1
		JdbcTemplateMultiSchemaWrapper project = new JdbcTemplateMultiSchemaWrapper(new JdbcTemplate(SpringUtil.getBean(DataSource.class)), false);
		String menu = "insert into EBS_RESPONSIBILITY_MENU (MENU_ID, SUBMENU_ID, DISPLAY_SEQUENCE, DISPLAY_TEXT, FORM_FUNCTION_ID) values (?, ?, ?, ?, ?)";
		project.update(menu, 100, 200, 1, "Root", null);
		project.update(menu, 200, null, 1, "Items", 1);
		List<DataRow> rows = new ArrayList<DataRow>();
		String[][] values = { { "A1", "red", "L1" }, { "A2", "blue", "L1" }, { "A1", "green", "L2" } };
		for (String[] v : values) {
			DataRow row = new DataRow(new String[] { v[0], v[1] });
			row.setLabel(v[2]);
			rows.add(row);
		}
		SpringUtil.getBean(DataService.class).insertData("ITEMS", rows, null);
		itemsId = SpringUtil.getBean(InventoryDao.class).getInventoryId("ITEMS");
	}

	@Before
	public void login() throws Exception {
		loginAs(1, projectId);
	}

	static Map<String, String> report(String type, String... more) {
		Map<String, String> form = new HashMap<String, String>(Map.of("command", "generateReport", "rootMenuId", "100", "rootMenuPrompt", "Root",
				"compressionMethod", "ZIP", "columnsFilteringTemplateName", "RSC_IF_NOT_SET", "maxLineCountPerFile", "1000", "reportType", type,
				"scenarioToReportBy", "null", "br100Tables", "" + itemsId));
		for (int i = 0; i < more.length; i += 2) {
			form.put(more[i], more[i + 1]);
		}
		return form;
	}

	/** Queues the report, waits for it and returns the text of every file in the downloaded zip (RP7). */
	static String runReport(Map<String, String> form) throws Exception {
		HttpResponse<String> page = post("/TreeNodeEditorServlet", form);
		Matcher hs = Pattern.compile("historySequence=(\\d+)").matcher(page.uri().toString());
		assertTrue(page.uri() + page.body(), hs.find());
		int historySequence = Integer.parseInt(hs.group(1));
		assertEquals(JOB_STATUS.COMPLETED, waitForJob(historySequence));
		page = get("/outputReportGeneration.jsp?historySequence=" + historySequence);
		assertTrue(page.body(), page.body().contains("Job status: COMPLETED") && page.body().contains("command=getZip&historySequence=" + historySequence));
		HttpResponse<byte[]> zip = client.send(HttpRequest.newBuilder(URI.create(base + "/TreeNodeEditorServlet?command=getZip&historySequence="
				+ historySequence)).build(), HttpResponse.BodyHandlers.ofByteArray());
		StringBuilder text = new StringBuilder();
		try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip.body()))) {
			for (ZipEntry entry; (entry = in.getNextEntry()) != null;) {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				in.transferTo(bytes);
				text.append(entry.getName()).append('\n').append(bytes.toString("UTF-8")).append('\n');
			}
		}
		assertTrue("no zip entries", text.length() > 0);
		return text.toString();
	}

	/** RP1, RP2: the setup page lists the labels; the row-count pickers count the menu's tables per label. */
	@Test
	public void setupPageAndRowCounts() throws Exception {
		HttpResponse<String> page = get("/reportGeneration.jsp?" + MENU);
		assertTrue(page.body(), page.body().contains("L1") && page.body().contains("L2") && page.body().contains("BR100"));
		page = post("/TreeNodeEditorServlet?" + MENU, Map.of("command", "getTableRows", "filters", "L1"));
		assertTrue(page.body(), page.body().contains("<table name=\"ITEMS\" id=\"" + itemsId + "\" dataRows=\"2\"/>"));
		page = post("/TreeNodeEditorServlet?" + MENU, Map.of("command", "getTableRowsForComparisonReport", "filters", "L1", "targetFilters", "L2"));
		assertTrue(page.body(), page.body().contains("name=\"ITEMS\"") && page.body().contains("sourceRows=\"2\" targetRows=\"1\" diffRows=\"1\""));
	}

	/** RP3, RP7: the BR100 report of label L1 holds its rows, downloaded as a zip. */
	@Test
	public void br100Report() throws Exception {
		String zip = runReport(report("br100Report", "BR100_REPORT_TYPE", "LABELS_ONLY", "br100ReportSourceFilters", "L1", "exportAsXML", "on"));
		assertTrue(zip, zip.contains("red") && zip.contains("blue") && !zip.contains("green"));
	}

	/** RP4: L1 compared with L2. */
	@Test
	public void comparisonReport() throws Exception {
		String zip = runReport(report("comparisonReport", "isCompareRadioGroup", "SOURCE_AND_TARGET", "comparisonReportSourceFilters", "L1",
				"comparisonReportTargetFilters", "L2", "exportAsXML", "on"));
		assertTrue(zip, zip.contains("red") && zip.contains("green"));
	}

	/** RP5: the audit report of L1, as HTML. */
	@Test
	public void auditReport() throws Exception {
		runReport(report("auditReport", "auditReportSourceFilters", "L1", "reportFileType", "HTML", "startDate", "", "endDate", ""));
	}

	/** RP5, RP7: the audit report asked for as 7-Zip is downloaded as a 7-Zip archive. */
	@Test
	public void auditReportAs7z() throws Exception {
		HttpResponse<String> page = post("/TreeNodeEditorServlet", report("auditReport", "compressionMethod", "SEVEN_ZIP_SOLID", "auditReportSourceFilters", "L1",
				"reportFileType", "HTML", "startDate", "", "endDate", ""));
		Matcher hs = Pattern.compile("historySequence=(\\d+)").matcher(page.uri().toString());
		assertTrue(page.uri() + page.body(), hs.find());
		assertEquals(JOB_STATUS.COMPLETED, waitForJob(Integer.parseInt(hs.group(1))));
		HttpResponse<byte[]> file = download("/TreeNodeEditorServlet?command=getZip&historySequence=" + hs.group(1));
		assertTrue(file.headers().map().toString(), file.headers().firstValue("Content-Disposition").orElse("").contains(".7z"));
		assertTrue(new String(file.body(), 0, Math.min(2, file.body().length), "ISO-8859-1"), file.body().length > 6 && file.body()[0] == '7' && file.body()[1] == 'z');
	}

	/** RP3 errors: a line count of 0 is refused before anything is queued, and shown on the status page. */
	@Test
	public void badLineCountIsRefused() throws Exception {
		HttpResponse<String> page = post("/TreeNodeEditorServlet", report("br100Report", "maxLineCountPerFile", "0", "br100ReportSourceFilters", "L1"));
		FoundationJobsTest.at(page, "outputReportGeneration.jsp");
		assertTrue(page.body(), page.body().contains("must be larger than 0"));
	}

	/** RP6 errors: a table that is not in the project is refused, and the error is shown on the setup page. */
	@Test
	public void populateColumnsOfUnknownTableShowsError() throws Exception {
		HttpResponse<String> page = post("/TreeNodeEditorServlet?" + MENU, Map.of("command", "populateTableColumns", "popTableName", "NOTATABLE"));
		FoundationJobsTest.at(page, "reportGeneration.jsp");
		assertTrue(page.body(), page.body().contains("Report generation failed"));
	}

	/** RP6: the columns-filtering template table is filled with every table's columns under DEFAULT-TEMPLATE. */
	@Test
	public void populateColumnsFilteringTemplate() throws Exception {
		HttpResponse<String> page = post("/TreeNodeEditorServlet?" + MENU, Map.of("command", "populateTableColumns", "popTableName", "COLFILTER"));
		FoundationJobsTest.at(page, "reportGeneration.jsp");
		CurrentProjectContextHolder.setState(projectId, 1);
		List<String> pairs = new ArrayList<String>();
		for (DataRow row : SpringUtil.getBean(DataService.class).getData("COLFILTER", "DEFAULT-TEMPLATE")) {
			pairs.add(row.getValue(0) + "." + row.getValue(1));
		}
		assertTrue(pairs.toString(), pairs.contains("ITEMS.CODE") && pairs.contains("ITEMS.COLOR"));
	}
}
