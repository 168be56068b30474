/*
 * Drives the script manager and control-data imports over HTTP inside one project made once for
 * the class, logging in as user 1 on that project before every test. Scripts are built as XML
 * bytes by script and posted as multipart uploads to TreeNodeEditorServlet; results are checked on
 * the returned page, on re-exported XML, and directly through ScriptDao and ApiScriptDao after
 * pointing CurrentProjectContextHolder at the project. Control-data packages are encrypted and
 * zipped by packageZip, uploaded to ExtractServlet, then removed in bulk.
 */
package com.pritetec.configurator.servlets;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pritetec.configurator.WebappTestBase;
import com.pritetec.configurator.dao.ApiScriptDao;
import com.pritetec.configurator.dao.ScriptDao;
import com.pritetec.configurator.utility.CurrentProjectContextHolder;
import com.pritetec.configurator.utility.Encryption;
import com.pritetec.configurator.utility.SpringUtil;

import java.io.ByteArrayOutputStream;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Script manager and control data (SC1-SC7), in a project of their own. */
public class ScriptJobsTest extends WebappTestBase {

	/**
	 * Set once in makeProject and shared by every test, so scripts and packages imported by one
	 * test stay in the project for the others; each test imports its scripts under its own name.
	 */
	private static int projectId;

	@BeforeClass
	public static void makeProject() throws Exception {
		// The suffix is the current time modulo 100000, so a run on the same database gets a new
		// project name; a clock ending in 1234567 gives scripts34567.
		projectId = createProject("scripts" + System.currentTimeMillis() % 100000);
	}

	@Before
	public void login() throws Exception {
		// Runs before each test so every request works on this class's project.
		loginAs(1, projectId);
	}

	/**
	 * Minimal script document whose SCRIPT_HDR_NAME is the given name, with one line reading "line
	 * one" and empty mapper and table-mapping sections that tests swap in by string replacement;
	 * the import checks the name against the uploaded file name, so callers upload it as name +
	 * ".xml".
	 */
	private static byte[] script(String name) {
		return ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<script><header><SCRIPT_HDR_NAME>" + name + "</SCRIPT_HDR_NAME>"
				+ "<SCRIPT_HDR_FILENAME>f.txt</SCRIPT_HDR_FILENAME><SCRIPT_HDR_DESC>d</SCRIPT_HDR_DESC><SCRIPT_HDR_COUNTERS/>"
				+ "<SCRIPT_HDR_GROUPS/><SCRIPT_HDR_FILETYPE>T</SCRIPT_HDR_FILETYPE></header><script_lines><script_line>"
				+ "<SCRIPT_SRC_LINE_ID>1</SCRIPT_SRC_LINE_ID><SCRIPT_SRC_LINE_SEQ>1</SCRIPT_SRC_LINE_SEQ><SCRIPT_SRC_STMT_TYPE>S</SCRIPT_SRC_STMT_TYPE>"
				+ "<SCRIPT_SRC_GROUP_ID>1</SCRIPT_SRC_GROUP_ID><SCRIPT_SRC_STMT_ORIGINAL>line one</SCRIPT_SRC_STMT_ORIGINAL>"
				+ "<SCRIPT_SRC_STMT>line one</SCRIPT_SRC_STMT><SCRIPT_SRC_GROUP_EXCEPTIONS/><SCRIPT_SRC_COUNTERS_MAPPING/></script_line>"
				+ "</script_lines><script_mappers/><script_mappers_lines/><table_mappings/></script>").getBytes(StandardCharsets.UTF_8);
	}

	/**
	 * API script named API1; its svn block binds prefix u to FoundationJobsTest.U and leaves every
	 * u: field empty.
	 */
	private static final byte[] API_SCRIPT = ("<api_script xmlns=\"http://apiscript0000.configurator.zenrilin.com\"><svn xmlns:u=\"" + FoundationJobsTest.U
			+ "\"><u:author/><u:date/><u:headURL/><u:id/><u:revision/></svn><name>API1</name></api_script>").getBytes(StandardCharsets.UTF_8);

	/** A zip holding one PL/SQL package, encrypted as the control-data files are. */
	private static byte[] packageZip(String fileName, String sql) throws Exception {
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		try (ZipOutputStream out = new ZipOutputStream(zip)) {
			out.putNextEntry(new ZipEntry(fileName));
			// Each entry's bytes are encrypted before zipping, in the form the import reads them.
			out.write(Encryption.encrypt(sql.getBytes(StandardCharsets.UTF_8)));
			out.closeEntry();
		}
		// Read only after the try block has closed the ZipOutputStream, which writes the zip's
		// central directory; reading earlier would give a truncated archive.
		return zip.toByteArray();
	}

	private static Integer scriptId(String name) {
		// The DAO is called from the test thread, outside any request, so the project context is
		// set here first; the result is null when no script has that name.
		CurrentProjectContextHolder.setState(projectId, 1);
		return SpringUtil.getBean(ScriptDao.class).getScriptId(name);
	}

	/** SC1-SC4, SC7: import an old script and an API script, see them listed, export one, delete both; the copy popup. */
	@Test
	public void importListExportAndDeleteScripts() throws Exception {
		HttpResponse<String> page = postMultipart("/TreeNodeEditorServlet?command=IMPORT_SCRIPT&SCRIPT_TYPE=SCR", Map.of(), "myFile", "S1.xml", script("S1"));
		FoundationJobsTest.at(page, "scriptlist.jsp");
		assertTrue(page.body(), page.body().contains("1 SCRIPT file(s) has been successfully imported"));
		page = postMultipart("/TreeNodeEditorServlet?command=IMPORT_SCRIPT&SCRIPT_TYPE=API", Map.of(), "myFile", "API1.xml", API_SCRIPT);
		FoundationJobsTest.at(page, "scriptlist.jsp");
		page = get("/scriptlist.jsp");
		assertTrue(page.body(), page.body().contains("S1") && page.body().contains("API1"));

		// Unboxed to int, so this throws if the import above saved nothing.
		int id = scriptId("S1");
		HttpResponse<String> xml = get("/TreeNodeEditorServlet?command=EXPORT_SCRIPT&SCRIPT_TYPE=SCR&SCRIPT_ID=" + id);
		assertTrue(xml.headers().firstValue("Content-disposition").orElse(""), xml.headers().firstValue("Content-disposition").orElse("").contains("S1.xml"));
		assertTrue(xml.body(), xml.body().contains("<SCRIPT_HDR_NAME>S1</SCRIPT_HDR_NAME>") && xml.body().contains("line one"));

		post("/TreeNodeEditorServlet", Map.of("command", "DELETE_SCRIPT", "SCRIPT_TYPE", "SCR", "SCRIPT_ID", "" + id));
		assertNull(scriptId("S1"));
		// get(0) is API1, the only API script any test here imports.
		int apiId = SpringUtil.getBean(ApiScriptDao.class).getApiScripts().get(0).getId();
		post("/TreeNodeEditorServlet", Map.of("command", "DELETE_SCRIPT", "SCRIPT_TYPE", "API", "SCRIPT_ID", "" + apiId));
		CurrentProjectContextHolder.setState(projectId, 1);
		assertTrue(SpringUtil.getBean(ApiScriptDao.class).getApiScripts().isEmpty());

		// SC7: the legacy copy-script popup sends its opener to SelectAndCreate (served by no class here)
		page = get("/copyScript.jsp?copyScriptId=" + id + "&userId=1");
		// The popup only echoes the id, which still appears although the script was deleted above.
		assertTrue(page.body(), page.body().contains("SelectAndCreate?action=edit&objId=" + id + "&userId=1"));
	}

	/** SC3, SC2: a script whose description holds an ampersand exports as XML that imports again. */
	@Test
	public void exportedScriptWithAmpersandImportsAgain() throws Exception {
		// The description carries an escaped ampersand; the export has to escape it again for the
		// second import to parse.
		byte[] script = new String(script("S3"), StandardCharsets.UTF_8).replace("<SCRIPT_HDR_DESC>d<", "<SCRIPT_HDR_DESC>Tom &amp; Jerry<")
				.getBytes(StandardCharsets.UTF_8);
		postMultipart("/TreeNodeEditorServlet?command=IMPORT_SCRIPT&SCRIPT_TYPE=SCR", Map.of(), "myFile", "S3.xml", script);
		String xml = get("/TreeNodeEditorServlet?command=EXPORT_SCRIPT&SCRIPT_TYPE=SCR&SCRIPT_ID=" + scriptId("S3")).body();
		// The exported XML is uploaded under the same file name, so the header name still matches
		// it.
		HttpResponse<String> page = postMultipart("/TreeNodeEditorServlet?command=IMPORT_SCRIPT&SCRIPT_TYPE=SCR", Map.of(), "myFile", "S3.xml",
				xml.getBytes(StandardCharsets.UTF_8));
		assertTrue(page.body(), page.body().contains("1 SCRIPT file(s) has been successfully imported"));
	}

	/** SC2: an imported script's mappings get each table's new id in place of its old one, also where one table's old id is the other's new id. */
	@Test
	public void importedScriptMappingGetsNewTableIds() throws Exception {
		for (String table : new String[] { "MAPA", "MAPB" }) {
			// Each inventory gets a table id in this project, read back below as a and b.
			postMultipart("/ExtractServlet?command=IMPORT_INVENTORY", Map.of(), "myFile", table + ".xml", DataJobsTest.inventory(table, "CODE").getBytes(StandardCharsets.UTF_8));
		}
		int a = DataJobsTest.tableId("MAPA"), b = DataJobsTest.tableId("MAPB");
		// the old ids are swapped: MAPA was b, MAPB was a
		byte[] script = new String(script("S5"), StandardCharsets.UTF_8).replace("<script_mappers/><script_mappers_lines/><table_mappings/>",
				"<script_mappers><script_mapper><DATA_MAP_ID>7</DATA_MAP_ID><DATA_MAP_NAME>m</DATA_MAP_NAME><DATA_MAP_SOURCES>" + b + ":A " + a + ":B</DATA_MAP_SOURCES></script_mapper></script_mappers>"
				+ "<script_mappers_lines><script_mapper_line><MAPPER_DATA_MAP_ID>7</MAPPER_DATA_MAP_ID><DATA_LINE_ID>1</DATA_LINE_ID>"
				+ "<DATA_MAPPING_DETAILS>7=$" + b + "-8 8=$" + a + "-7</DATA_MAPPING_DETAILS><DATA_MAPPING_PARENT_CHILD>7=$" + b + "-8 8=$" + a + "-7</DATA_MAPPING_PARENT_CHILD>"
				+ "</script_mapper_line></script_mappers_lines><table_mappings><table_mapping><TABLE_ID>" + b + "</TABLE_ID><TABLE_NAME>MAPA</TABLE_NAME></table_mapping>"
				+ "<table_mapping><TABLE_ID>" + a + "</TABLE_ID><TABLE_NAME>MAPB</TABLE_NAME></table_mapping></table_mappings>").getBytes(StandardCharsets.UTF_8);
		postMultipart("/TreeNodeEditorServlet?command=IMPORT_SCRIPT&SCRIPT_TYPE=SCR", Map.of(), "myFile", "S5.xml", script);
		String xml = get("/TreeNodeEditorServlet?command=EXPORT_SCRIPT&SCRIPT_TYPE=SCR&SCRIPT_ID=" + scriptId("S5")).body();
		// With a = 10 and b = 11 the posted details read 7=$11-8 8=$10-7 and the table mappings
		// say 11 was MAPA and 10 was MAPB; mapping each old id to its table by name gives 7=$10-8
		// 8=$11-7, while replacing 11 by 10 and then 10 by 11 in turn would leave both as 11.
		assertTrue(xml, xml.contains("<DATA_MAPPING_DETAILS>7=$" + a + "-8 8=$" + b + "-7</DATA_MAPPING_DETAILS>"));
		assertTrue(xml, xml.contains("<DATA_MAPPING_PARENT_CHILD>7=$" + a + "-8 8=$" + b + "-7</DATA_MAPPING_PARENT_CHILD>"));
	}

	/** SC2 error: a script whose name differs from its file is refused, and the error shown on the import page. */
	@Test
	public void badScriptImportsAreReported() throws Exception {
		HttpResponse<String> page = postMultipart("/TreeNodeEditorServlet?command=IMPORT_SCRIPT&SCRIPT_TYPE=SCR", Map.of(), "myFile", "Other.xml", script("S2"));
		// The name S2 does not match Other.xml, so the import sends the user back to the import
		// page for SCR scripts.
		assertTrue(page.uri().toString(), page.uri().toString().contains("importFromXML.jsp?SCRIPT_TYPE=SCR"));
		assertTrue(page.body(), page.body().contains("id=\"error-import-script\""));
		// The refused script is not saved.
		assertNull(scriptId("S2"));
	}

	/** SC5, SC6: reverse SQL, data migration and validation-rule packages imported from zips, then all removed. */
	@Test
	public void importAndRemoveControlData() throws Exception {
		// Each row holds the import command, the remove-all command and the label the result
		// messages use.
		String[][] kinds = { { "IMPORT_REVERSE_SQL", "REMOVE_ALL_REVERSE_SQL", "REVERSE_SQL" },
				{ "IMPORT_DATA_MIGRATION_PACKAGES", "REMOVE_ALL_DATA_MIGRATION_PACKAGES", "DATA_MIGRATION_PACKAGES" },
				{ "IMPORT_VALIDATE_RULES", "REMOVE_ALL_VALIDATE_RULES", "VALIDATE_RULES" } };
		for (String[] kind : kinds) {
			// The package text carries the word wrapped, which the import requires (see the
			// refused package below).
			HttpResponse<String> page = postMultipart("/ExtractServlet?command=" + kind[0], Map.of(), "myFile", "p.zip", packageZip("x_pkg.sql", "create or replace package p wrapped\nabcd\n"));
			FoundationJobsTest.at(page, "scriptlist.jsp");
			assertTrue(page.body(), page.body().contains("1 " + kind[2] + " file(s) has been successfully imported"));
			// Removal is a plain GET and reports the count removed, here the one package just
			// imported.
			page = get("/ExtractServlet?command=" + kind[1]);
			assertTrue(page.body(), page.body().contains("REMOVED 1 " + kind[2]));
		}
		// a package that is not wrapped is refused, and the error shown on the script list
		HttpResponse<String> page = postMultipart("/ExtractServlet?command=IMPORT_VALIDATE_RULES", Map.of(), "myFile", "q.zip", packageZip("y_pkg.sql", "create package q as end;"));
		// The refusal names the missing wrapping, and no success count is shown.
		assertTrue(page.body(), page.body().contains("Unable to complete the request") && page.body().contains("wrapped"));
		assertFalse(page.body(), page.body().contains("successfully imported"));
	}
}
