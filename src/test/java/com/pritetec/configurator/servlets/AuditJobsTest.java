package com.pritetec.configurator.servlets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pritetec.configurator.WebappTestBase;
import com.pritetec.configurator.autoinjectors.general.GeneralConstants.JOB_STATUS;
import com.pritetec.configurator.service.DataService;
import com.pritetec.configurator.utility.CurrentProjectContextHolder;
import com.pritetec.configurator.utility.SpringUtil;

import java.io.ByteArrayInputStream;
import java.math.BigDecimal;
import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.sql.DataSource;

import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Audit jobs over an audited project (made by copyProject.jsp's form with audit enabled) whose
 * table ITEMS got the row A1 under label L1, entered red on the data entry page and then saved green.
 */
public class AuditJobsTest extends WebappTestBase {

	private static int projectId;
	private static long createdBefore;
	private static int items;
	private static BigDecimal scnBetween;

	@BeforeClass
	public static void setUp() throws Exception {
		createdBefore = System.currentTimeMillis() - 1;
		projectId = createProject("Audited", true);
		loginAs(1, projectId);
		FoundationJobsTest.parameters("TABLE_BR", "BUSINESS_RULES", "TABLE_BR100_TABLES_COLUMNS_FILTERING", "COLFILTER"); // read by the pages
		FoundationJobsTest.importInventory("ITEMS", "CODE", "COLOR");
		items = DataJobsTest.tableId("ITEMS");
		DataJobsTest.save(items, "L1", "A1", "red");
		scnBetween = new JdbcTemplate(SpringUtil.getBean(DataSource.class)).queryForObject("select timestamp_to_scn(systimestamp) from dual", BigDecimal.class);
		Thread.sleep(5);
		String row = "" + SpringUtil.getBean(DataService.class).getData("ITEMS", "L1").get(0).getId();
		HttpResponse<String> r = post("/Knowledge", DataJobsTest.form("command", "save", "TableID", "" + items, "dataCurrentPageIndex", "0",
				"dirtyLines", row, "datalineId" + row + "-0", "A1", "datalineId" + row + "-1", "green", "datalineId" + row + "-3", "L1", "newLines", ""));
		assertTrue(r.body(), r.body().contains("1 line(s) saved!"));
	}

	@Before
	public void login() throws Exception {
		loginAs(1, projectId);
	}

	/** The audit report (Audit tab of reportGeneration.jsp) shows the insert with red and the update with green, each with its time; so does the data history page. */
	@Test
	public void auditReportAndHistory() throws Exception {
		String page = get("/reportGeneration.jsp?rootMenuId=100&rootMenuPrompt=Root").body();
		assertTrue(page, page.contains("Audit report"));
		String report = ReportJobsTest.runReport(ReportJobsTest.report("auditReport", "br100Tables", "" + items, "auditReportSourceFilters", "L1",
				"reportFileType", "HTML", "startDate", "", "endDate", ""));
		Matcher m = Pattern.compile("<tr><td>([^<]+)</td><td>\\d+</td><td>\\d+</td><td>([IUD])</td><td>L1</td>.*?<td>\\w</td><td>A1</td><td>\\w</td><td>(\\w+)</td>")
				.matcher(report);
		StringBuilder versions = new StringBuilder();
		while (m.find()) {
			versions.append(m.group(2)).append(' ').append(m.group(3)).append(';');
			assertTrue(m.group(1), m.group(1).matches(".*\\d\\d:\\d\\d:\\d\\d.*"));
		}
		assertEquals(report, "I red;U green;", versions.toString());
		String history = get("/Knowledge?command=paginate&isHistory=true&TableID=" + items + "&dataCurrentPageIndex=0").body();
		assertTrue(history, history.contains(">red</td>") && history.contains(">green</td>"));
	}

	/** The audit report as Excel with one row per file: each file is a workbook of its own, with one sheet. */
	@Test
	public void auditReportInExcelFiles() throws Exception {
		HttpResponse<String> page = post("/TreeNodeEditorServlet", ReportJobsTest.report("auditReport", "br100Tables", "" + items,
				"auditReportSourceFilters", "L1", "reportFileType", "EXCEL", "maxLineCountPerFile", "1", "startDate", "", "endDate", ""));
		Matcher hs = Pattern.compile("historySequence=(\\d+)").matcher(page.uri().toString());
		assertTrue(page.uri() + page.body(), hs.find());
		assertEquals(JOB_STATUS.COMPLETED, waitForJob(Integer.parseInt(hs.group(1))));
		List<Integer> sheets = new ArrayList<>();
		try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(download("/TreeNodeEditorServlet?command=getZip&historySequence=" + hs.group(1)).body()))) {
			for (ZipEntry entry; (entry = in.getNextEntry()) != null;) {
				if (entry.getName().endsWith(".xls")) {
					sheets.add(WorkbookFactory.create(new ByteArrayInputStream(in.readAllBytes())).getNumberOfSheets());
				}
			}
		}
		assertEquals(List.of(1, 1), sheets);
	}

	/** A copy of the project as of an SCN between the insert and the update holds the inserted value; one before the project existed is refused. */
	@Test
	public void copyAsOfScn() throws Exception {
		assertTrue(get("/copyProject.jsp?projectId=" + projectId).body().contains("name=\"dateOrScn\""));
		int copy = ProjectJobsTest.job(ProjectJobsTest.copy(projectId, "Audited copy", "L1", "enableAudit", "true", "dateOrScn", scnBetween.toString()),
				JOB_STATUS.COMPLETED)[1];
		ProjectJobsTest.job(ProjectJobsTest.copy(projectId, "Audited too early", "L1", "dateOrScn", "" + createdBefore), JOB_STATUS.FAILED);
		CurrentProjectContextHolder.setState(copy, 1);
		assertEquals(List.of("A1/red/L1"), DataJobsTest.rows("ITEMS"));
	}
}
