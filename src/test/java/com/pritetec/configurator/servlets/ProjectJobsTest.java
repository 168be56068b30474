package com.pritetec.configurator.servlets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pritetec.configurator.WebappTestBase;
import com.pritetec.configurator.autoinjectors.general.GeneralConstants.JOB_STATUS;
import com.pritetec.configurator.dao.InventoryDao;
import com.pritetec.configurator.dao.ProjectDao;
import com.pritetec.configurator.dao.UserDao;
import com.pritetec.configurator.domain.HTMLInventory;
import com.pritetec.configurator.domain.Project;
import com.pritetec.configurator.inventory0006.InventoryDocument;
import com.pritetec.configurator.utility.CurrentProjectContextHolder;
import com.pritetec.configurator.utility.SCUtil;
import com.pritetec.configurator.utility.SpringUtil;

import java.io.ByteArrayInputStream;
import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.sql.DataSource;

import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

/** Jobs P1-P10: list, edit, permissions, label permissions, copy, delete, export, access log, build, patch. */
public class ProjectJobsTest extends WebappTestBase {

	static final String INVENTORY = "<inventory xmlns=\"http://inventory0006.configurator.pritetec.com\">"
			+ "<svn xmlns:u=\"http://xsdutility.configurator.zenrilin.com\"><u:author/><u:date/><u:headURL/><u:id/><u:revision/></svn><name>ITEMS</name><type>HTMLFORM</type><function_ids>1</function_ids>"
			+ "<parent_name/><description>Items</description><sequence>0</sequence>" + field("CODE", true) + field("COLOR", false)
			+ "</inventory>";

	static String field(String name, boolean pk) {
		return "<field><name>" + name + "</name><parent_name/><mandatory>false</mandatory><substitution/><max_size>-1</max_size>"
				+ "<component_of_primary_key>" + pk + "</component_of_primary_key><html_form_field_data><rsc_column_type>KB</rsc_column_type>"
				+ "<html_template/><html_tag_name/><html_id_attribute/><html_name_attribute/><html_title_attribute/><map_table_name/>"
				+ "<map_column_name/><html_text_node_value/></html_form_field_data></field>";
	}

	static int projectId;
	static JdbcTemplate jt;

	/** A project holding one inventory with two rows, labelled L1 and L2 (its users' data). */
	@BeforeClass
	public static void setUp() throws Exception {
		projectId = createProject("ProjJobs");
		jt = new JdbcTemplate(SpringUtil.getBean(DataSource.class));
		CurrentProjectContextHolder.setState(projectId, 1);
		SpringUtil.getBean(InventoryDao.class).insertOrUpdateInventory(new HTMLInventory(InventoryDocument.Factory.parse(INVENTORY)));
		String s = SCUtil.generateProjectSchemaName(projectId) + ".";
		List<Integer> columns = jt.queryForList("select id from " + s + "inventory_column order by sequence", Integer.class);
		for (String label : new String[] { "L1", "L2" }) {
			int row = jt.queryForObject("select " + s + "datarow_id.nextval from dual", Integer.class);
			jt.update("insert into " + s + "datarow (id, inventory_id, sequence, inclusive_filter, navigation_filter) "
					+ "select ?, id, 1, ?, 'N/A' from " + s + "inventory", row, label);
			for (int i = 0; i < columns.size(); i++) {
				jt.update("insert into " + s + "datavalue (id, column_id, row_id, value_small) values (" + s + "datavalue_id.nextval, ?, ?, ?)",
						columns.get(i), row, label + "-" + i);
			}
		}
		// the Oracle version a project gets from the file it was built from (a blank project has none)
		jt.update("update project set oracle_version = '12.1.3' where id = ?", projectId);
		loginAs(1, projectId);
	}

	/** The project's data rows as "label:column=value", sorted. */
	static List<String> data(int id) {
		String s = SCUtil.generateProjectSchemaName(id) + ".";
		return jt.queryForList("select r.inclusive_filter || ':' || c.name || '=' || v.value_small from " + s + "datarow r, " + s
				+ "datavalue v, " + s + "inventory_column c where v.row_id = r.id and c.id = v.column_id order by 1", String.class);
	}

	static int groupId() {
		return SpringUtil.getBean(UserDao.class).getGroups().stream().filter(g -> "Test group".equals(g.getName())).findFirst().get().getId();
	}

	/** Follows a job's redirect to its status page: the history sequence (and new project id), once the job ended. */
	static int[] job(HttpResponse<String> r, JOB_STATUS expected) throws Exception {
		Matcher m = Pattern.compile("historySequence=(\\d+)(?:&newProjectId=(\\d+)|.*&projectId=(\\d+))?").matcher(r.uri().toString());
		assertTrue(r.uri() + "\n" + r.body(), m.find());
		int hs = Integer.parseInt(m.group(1));
		assertEquals(expected, waitForJob(hs));
		String page = get(r.uri().getRawPath() + "?" + r.uri().getRawQuery()).body(); // the status page the user watches
		assertTrue(page, page.contains(expected.toString()));
		String id = m.group(2) != null ? m.group(2) : m.group(3);
		return new int[] { hs, id == null ? 0 : Integer.parseInt(id) };
	}

	/** The fields copyProject.jsp renders for a source that is not audited (no dateOrScn). */
	static HttpResponse<String> copy(String name, String labels) throws Exception {
		return copy(projectId, name, labels);
	}

	/** A copy of project from, as copyProject.jsp's form sends it; more: fields of the form other than the defaults, name, value, ... */
	static HttpResponse<String> copy(int from, String name, String labels, String... more) throws Exception {
		Map<String, String> form = new HashMap<>(Map.of("projectName", name, "projectDescription", "copy", "GROUP_ID", "" + groupId(),
				"projectStatus", "true", "enableAudit", "false", "selectedFilters", labels));
		for (int i = 0; i < more.length; i += 2) {
			form.put(more[i], more[i + 1]);
		}
		return post("/ProjectServlet?command=copyProject&fromProjectId=" + from, form);
	}

	@Test
	public void listEditAndPermissions() throws Exception {
		// P1 list
		String list = get("/projectList.jsp").body();
		assertTrue(list, list.contains("ProjJobs") && list.contains("Test group"));
		// P2 edit, P3 permission rows for the group
		assertTrue(get("/project.jsp?projectId=" + projectId).body().contains("ProjJobs"));
		String rows = get("/ProjectServlet?command=getUsersByGroupId&GROUP_ID=" + groupId() + "&projectId=" + projectId).body();
		assertTrue(rows, rows.contains("name=\"read-1\" type=\"checkbox\" checked") && rows.contains("name=\"projectOwnerId\" value=\"1\"  checked"));
		Map<String, String> form = new HashMap<>(Map.of("projectName", "ProjJobs", "projectDescription", "Edited", "projectStatus", "true",
				"GROUP_ID", "" + groupId(), "projectOwnerId", "1", "read-1", "on", "write-1", "on", "execute-1", "on", "lib-1", "on"));
		form.put("isMyDefaultProject", "on");
		post("/ProjectServlet?command=saveProject&projectId=" + projectId, form);
		Project p = SpringUtil.getBean(ProjectDao.class).getProject(projectId);
		assertEquals("Edited", p.getDescription());
		assertTrue(p.getUsersPermissions().get(1).isDefault());
		form.put("projectName", " ");
		String error = post("/ProjectServlet?command=saveProject&projectId=" + projectId, form).body();
		assertTrue(error, error.contains("The project name must be entered."));
		// P4 label permissions; write is the default, so only the withdrawn one is stored
		String labels = get("/filtersPermissions.jsp?projectId=" + projectId).body();
		assertTrue(labels, labels.contains("L1") && labels.contains("L2"));
		String saved = post("/ProjectServlet?command=saveFilterPermissions&projectId=" + projectId, Map.of("fp1-u", "1", "fp1-f", "L1",
				"fp1-w", "on", "fp2-u", "1", "fp2-f", "L2")).body();
		assertTrue(saved, saved.contains("Permissions saved."));
		assertEquals(List.of("1:L2:N"), jt.queryForList("select user_id || ':' || inclusive_filter || ':' || write_permission from "
				+ SCUtil.generateProjectSchemaName(projectId) + ".filter_permission", String.class));
	}

	// P2 for a reader who does not own the project (as an owner whose project was given to another while
	// the page was open): project.jsp shows the project without its save buttons, and a save is refused there.
	@Test
	public void readerSeesProjectWithoutSave() throws Exception {
		int reader = createPlainUser("projreader", "Proj", "Reader");
		jt.update("insert into PROJECT_X_USER (USER_ID, PROJECT_ID, IS_DEFAULT, READ_PERMISSION, WRITE_PERMISSION, EXECUTE_PERMISSION, IS_LIBRARIAN)"
				+ " values (?, ?, 'N', 'Y', 'N', 'N', 'N')", reader, projectId);
		loginAs(reader, projectId);
		String page = get("/project.jsp?projectId=" + projectId).body();
		assertTrue(page, page.contains("Project Editor") && page.contains("ProjJobs") && !page.contains("btn-save.gif"));
		String refused = post("/ProjectServlet?command=saveProject&projectId=" + projectId, Map.of("projectName", "ProjJobs",
				"projectDescription", "Mine", "projectStatus", "true", "GROUP_ID", "-1", "projectOwnerId", "" + reader)).body();
		assertTrue(refused, refused.contains("Only Administrators and project owners have permissions to edit projects."));
		SpringUtil.getBean(UserDao.class).deleteUser(reader);
		loginAs(1, projectId);
	}

	@Test
	public void copyProject() throws Exception {
		// P5: the page offers the source's labels (no point in time: it is not audited); a copy of one label, then the refusals
		String page = get("/copyProject.jsp?projectId=" + projectId).body();
		assertTrue(page, page.contains("value=\"L1,L2\"") && !page.contains("name=\"dateOrScn\""));
		int labelCopy = job(copy("ProjJobs L1", "L1"), JOB_STATUS.COMPLETED)[1];
		assertEquals(List.of("L1:CODE=L1-0", "L1:COLOR=L1-1"), data(labelCopy));
		String dup = copy("ProjJobs L1", "L1").body();
		assertTrue(dup, dup.contains("already exists"));
		String none = copy("ProjJobs none", "").body();
		assertTrue(none, none.contains("You must select at least one label"));
	}

	@Test
	public void exportBuildAndPatch() throws Exception {
		// P7 export, download; P9 build a new project from it: it holds the same data
		int hs = job(get("/ProjectServlet?command=exportProject&projectId=" + projectId), JOB_STATUS.COMPLETED)[0];
		assertTrue(get("/exportProjectStatus.jsp?historySequence=" + hs).statusCode() == 200);
		HttpResponse<byte[]> zip = client.send(HttpRequest.newBuilder(URI.create(base + "/ProjectServlet?command=getExportZipFile&historySequence="
				+ hs + "&projectId=" + projectId)).build(), HttpResponse.BodyHandlers.ofByteArray());
		assertEquals("7z", new String(zip.body(), 0, 2, "ISO-8859-1"));
		int builtId = job(postMultipart("/Knowledge?command=buildFromZip&GROUP_ID=" + groupId() + "&enableAudit=false", Map.of(), "myFile",
				"export.7z", zip.body()), JOB_STATUS.COMPLETED)[1];
		assertEquals(data(projectId), data(builtId));
		// P9 from a file on the server: a path that names no file is refused on the form's page
		String bad = post("/Knowledge", Map.of("command", "buildFromZipLocalFile", "BUILD_FILE_PATH", "/no/such/export.7z", "GROUP_ID",
				"" + groupId(), "enableAudit", "false")).body();
		assertTrue(bad, bad.contains("Invalid path"));
		// P10 patch the built project: an export is no patch (no dependencies.txt); a patch deleting label L1 applies once
		loginAs(1, builtId);
		assertTrue(get("/patchCurrentProject.jsp").statusCode() == 200);
		job(postMultipart("/Knowledge?command=patchFromZip", Map.of(), "myFile", "export.7z", zip.body()), JOB_STATUS.FAILED);
		byte[] patch = zip("dependencies.txt", "", "delete.txt", "data,ITEMS,L1");
		job(postMultipart("/Knowledge?command=patchFromZip", Map.of(), "myFile", "patch1.zip", patch), JOB_STATUS.COMPLETED);
		assertEquals(List.of("L2:CODE=L2-0", "L2:COLOR=L2-1"), data(builtId));
		job(postMultipart("/Knowledge?command=patchFromZip", Map.of(), "myFile", "patch1.zip", patch), JOB_STATUS.FAILED);
		loginAs(1, projectId);
	}

	// P7: the status page of an export shows its download link only to a user who may read the exported project
	@Test
	public void exportStatusNeedsReadOnTheExportedProject() throws Exception {
		int hs = job(get("/ProjectServlet?command=exportProject&projectId=" + projectId), JOB_STATUS.COMPLETED)[0];
		assertTrue(get("/exportProjectStatus.jsp?historySequence=" + hs).body().contains("command=getExportZipFile"));
		int reader = createPlainUser("exportreader", "Export", "Reader");
		loginAs(reader, -1);
		String page = get("/exportProjectStatus.jsp?historySequence=" + hs).body();
		assertTrue(page, page.contains("You do not have READ permission") && !page.contains("command=getExportZipFile"));
		loginAs(1, projectId);
	}

	@Test
	public void accessLogAndDelete() throws Exception {
		// P8 access log as Excel
		HttpResponse<byte[]> xls = client.send(HttpRequest.newBuilder(URI.create(base + "/ProjectServlet?command=getAllProjectAccessRecordsAsExcel"))
				.build(), HttpResponse.BodyHandlers.ofByteArray());
		assertTrue(WorkbookFactory.create(new ByteArrayInputStream(xls.body())).getNumberOfSheets() > 0);
		// P6 delete: a non-owner is refused; the owner deletes, the DP job drops the project's schema
		int doomed = createProject("ProjJobs doomed");
		int other = createPlainUser("projjobs", "Pro", "Jobs");
		// the row's check box on projectList.jsp; the delete button (displayUtil.js) sends what follows its last '_'
		String box = "project_Test group_" + doomed;
		String list = get("/projectList.jsp").body();
		assertTrue(list, list.contains("<input id=\"" + box + "\""));
		Map<String, String> ids = Map.of("command", "findProhibitedProjects", "ids", box.substring(box.lastIndexOf('_') + 1));
		loginAs(other, -1);
		String refused = post("/ProjectServlet", ids).body();
		assertTrue(refused, refused.contains("<name>ProjJobs doomed</name>"));
		loginAs(1, doomed);
		assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?><prohibited></prohibited>", post("/ProjectServlet", ids).body());
		post("/ProjectServlet", Map.of("command", "deleteProjectList", "projectList", ids.get("ids")));
		ProjectDao projects = SpringUtil.getBean(ProjectDao.class);
		long end = System.currentTimeMillis() + 60000;
		while (projects.getProject(doomed).getStatus() != Project.STATUS.DELETED && System.currentTimeMillis() < end) {
			Thread.sleep(500);
		}
		assertEquals(Project.STATUS.DELETED, projects.getProject(doomed).getStatus());
		assertEquals(0, (int) jt.queryForObject("select count(*) from information_schema.schemata where schema_name = ?", Integer.class,
				SCUtil.generateProjectSchemaName(doomed)));
		loginAs(1, projectId);
	}
}
