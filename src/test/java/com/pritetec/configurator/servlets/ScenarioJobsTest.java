package com.pritetec.configurator.servlets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pritetec.configurator.autoinjectors.general.GeneralConstants.JOB_STATUS;

import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;

/** Scenario jobs S1–S11 through ScenarioServlet and the scenario pages. */
public class ScenarioJobsTest extends ScenarioFixture {

	@BeforeClass
	public static void setUp() throws Exception {
		setUpProject("SCNJOBS");
	}

	/** S3 new, S1 open and browse, S2 add/remove, S3 save, S4 discard. */
	@Test
	public void editScenarioTree() throws Exception {
		String rootId = newScenario("EDIT1");
		HttpResponse<String> r = get("/ScenarioServlet?action=displayScenario&rootId=" + rootId);
		assertTrue(r.uri() + r.body(), r.uri().toString().contains("scenariomaintenance.jsp") && r.body().contains("EDIT1"));
		r = addNavigationAndSave(rootId, "EDIT1");
		assertTrue(r.body(), r.body().contains("The scenario was successfully saved."));
		// S4: drop the cached tree; the saved line is read back from the database
		post("/ScenarioServlet", Map.of("action", "cancelDOMScenario", "rootNodeId", rootId));
		r = post("/ScenarioServlet", Map.of("action", "loadSubNodes", "rootNodeId", rootId, "nodeId", rootId));
		assertTrue(r.body(), r.body().contains("NAVT"));
		// S2: remove the line, unsaved; discarding brings it back
		String lineId = rootId.replace(":1", "") + "-" + navigationId + ":1";
		r = post("/ScenarioServlet", Map.of("action", "deleteNode", "rootNodeId", rootId, "idsToRemove", lineId, "dateCached", dateCached(rootId)));
		assertFalse(r.body(), r.body().contains("NAVT"));
		r = post("/ScenarioServlet", Map.of("action", "cancelDOMScenario", "rootNodeId", rootId));
		assertTrue(r.uri().toString(), r.uri().getPath().endsWith("newscenariolist.jsp") && r.body().contains("EDIT1"));
		r = post("/ScenarioServlet", Map.of("action", "loadSubNodes", "rootNodeId", rootId, "nodeId", rootId));
		assertTrue(r.body(), r.body().contains("NAVT"));
	}

	/** S3: a scenario without a name is refused, with the message on the editor page. */
	@Test
	public void saveWithoutNameIsRefused() throws Exception {
		HttpResponse<String> r = post("/ScenarioServlet", Map.of("action", "saveDOMScenario", "rootNodeId", "-1", "dateCached", "N/A", "scnName", " "));
		assertTrue(r.body(), r.body().contains("the scenario name must be entered"));
	}

	/** S2: a scenario cannot hold itself; a change made on a stale view is refused and the view dropped. */
	@Test
	public void treeChangesAreChecked() throws Exception {
		String rootId = newScenario("CIRC1");
		String id = rootId.substring(0, rootId.indexOf(':'));
		post("/ScenarioServlet", Map.of("action", "loadSubNodes", "rootNodeId", rootId, "nodeId", rootId));
		Map<String, String> add = new java.util.HashMap<>(Map.of("action", "addInjectorNode", "rootNodeId", rootId, "parentNodeId", rootId,
				"sequence", "-1", "order", "UNDER", "injectorIdToAdd", id, "injectorTypeToAdd", "SCN", "injectorNameToAdd", "CIRC1"));
		add.put("dateCached", dateCached(rootId));
		HttpResponse<String> r = post("/ScenarioServlet", add);
		assertTrue(r.body(), r.body().contains("<error>") && r.body().contains("circular reference"));
		add.put("dateCached", "2000-01-01 00:00:00.0");
		r = post("/ScenarioServlet", add);
		assertTrue(r.body(), r.body().contains("<error>") && r.body().contains("is not the latest"));
	}

	/** S9 export, S8 import, S6 copy, S7 delete. */
	@Test
	public void exportImportCopyDelete() throws Exception {
		String rootId = newScenario("PORT1");
		addNavigationAndSave(rootId, "PORT1");
		String id = rootId.substring(0, rootId.indexOf(':'));
		HttpResponse<String> r = get("/ScenarioServlet?action=exportScenario&scenarioId=" + id);
		assertTrue(r.body(), r.body().contains("<name>PORT1</name>") && r.body().contains("<injectorName>NAVT</injectorName>"));
		String xml = r.body().replace("<name>PORT1</name>", "<name>PORT2</name>");
		r = postMultipart("/ScenarioServlet?action=importScenario", Map.of(), "myFile", "PORT2.xml", xml.getBytes(StandardCharsets.UTF_8));
		assertTrue(r.uri() + r.body(), r.uri().getPath().endsWith("newscenariolist.jsp") && r.body().contains("PORT2"));
		r = post("/ScenarioServlet", Map.of("action", "copyDOMScenario", "rootId", rootId));
		Matcher m = Pattern.compile("rootId=(\\d+:1)\">PORT1-COPY<").matcher(r.body());
		assertTrue(r.body(), m.find());
		r = post("/ScenarioServlet", Map.of("action", "loadSubNodes", "rootNodeId", m.group(1), "nodeId", m.group(1)));
		assertTrue(r.body(), r.body().contains("NAVT"));
		r = post("/ScenarioServlet", Map.of("action", "deleteDOMScenario", "rootId", m.group(1)));
		assertFalse(r.body(), r.body().contains("PORT1-COPY"));
	}

	/** S8: a line naming a navigation missing here is left out; the rest of the scenario imports and opens. */
	@Test
	public void importSkipsLineOfMissingNavigation() throws Exception {
		String rootId = newScenario("PORT3");
		addNavigationAndSave(rootId, "PORT3");
		String xml = get("/ScenarioServlet?action=exportScenario&scenarioId=" + rootId.substring(0, rootId.indexOf(':'))).body()
				.replace("<name>PORT3</name>", "<name>PORT4</name>")
				.replace("<injector>", "<injector>\n<injectorName>GONE</injectorName>\n<injectorType>NAV</injectorType>\n"
						+ "<mapperName>Default Mapper</mapperName>\n</injector>\n<injector>");
		postMultipart("/ScenarioServlet?action=importScenario", Map.of(), "myFile", "PORT4.xml", xml.getBytes(StandardCharsets.UTF_8));
		HttpResponse<String> r = get("/newscenariolist.jsp");
		Matcher m = Pattern.compile("rootId=(\\d+:1)\">PORT4<").matcher(r.body());
		assertTrue(r.body(), m.find());
		r = post("/ScenarioServlet", Map.of("action", "loadSubNodes", "rootNodeId", m.group(1), "nodeId", m.group(1)));
		assertTrue(r.body(), r.statusCode() == 200 && r.body().contains("NAVT") && !r.body().contains("GONE"));
	}

	/** S8: a file that is not a scenario document sends the user back to the import page with the error. */
	@Test
	public void importOfBrokenFileIsReported() throws Exception {
		HttpResponse<String> r = postMultipart("/ScenarioServlet?action=importScenario", Map.of(), "myFile", "bad.xml", "<scenario>".getBytes(StandardCharsets.UTF_8));
		assertTrue(r.uri() + r.body(), r.uri().getPath().endsWith("importScenarioFromXML.jsp") && r.body().contains("error"));
	}

	/** S5: a posted tree is read and nothing is answered; a broken one answers the error text. */
	@Test
	public void postScenarioXml() throws Exception {
		assertEquals("", postXml("<tree><tree_node nodeId=\"1:1\"/></tree>").body());
		assertEquals("ERROR GETTING SCENARIO!!!", postXml("<tree>").body());
	}

	private static HttpResponse<String> postXml(String xml) throws Exception {
		return client.send(HttpRequest.newBuilder(URI.create(base + "/ScenarioServlet?action=processXMLScenario"))
				.header("Content-Type", "text/xml").POST(HttpRequest.BodyPublishers.ofString(xml)).build(), HttpResponse.BodyHandlers.ofString());
	}

	/** S10 export of the scenario's inventories (queued IE job, 7-Zip archive), S11 navigation-to-table mapping. */
	@Test
	public void scenarioInventoriesAndMapping() throws Exception {
		String rootId = newScenario("INV1");
		addNavigationAndSave(rootId, "INV1");
		String id = rootId.substring(0, rootId.indexOf(':'));
		HttpResponse<String> r = get("/ScenarioServlet?action=getInventories&scenarioId=" + id + "&scenarioName=INV1&invVersion=new");
		Matcher m = Pattern.compile("historySequence=(\\d+)").matcher(r.uri().toString());
		assertTrue(r.uri() + r.body(), m.find());
		assertEquals(JOB_STATUS.COMPLETED, waitForJob(Integer.parseInt(m.group(1))));
		r = get("/exportScenarioInvStatus.jsp?historySequence=" + m.group(1));
		assertTrue(r.body(), r.body().contains("getScnInvExportZipFile"));
		HttpResponse<byte[]> zip = client.send(HttpRequest.newBuilder(URI.create(base + "/ProjectServlet?command=getScnInvExportZipFile&historySequence="
				+ m.group(1) + "&projectId=" + projectId)).build(), HttpResponse.BodyHandlers.ofByteArray());
		assertEquals('7', zip.body()[0]);
		r = get("/scenarioNavigationsTablesMapping.jsp?scenarioName=INV1");
		assertTrue(r.body(), r.body().contains("NAVT") && r.body().contains("RT"));
	}
}
