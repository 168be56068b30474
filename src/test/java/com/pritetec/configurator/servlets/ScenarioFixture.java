package com.pritetec.configurator.servlets;

import static org.junit.Assert.assertTrue;

import com.pritetec.configurator.WebappTestBase;
import com.pritetec.configurator.domain.DataRow;
import com.pritetec.configurator.service.DataService;
import com.pritetec.configurator.utility.CurrentProjectContextHolder;
import com.pritetec.configurator.utility.SpringUtil;

import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shared set-up of the scenario and generation tests: a new project holding one inventory (table
 * RT, column C1) and one navigation (NAVT) over it, both imported as XML through ExtractServlet, the
 * PARAMETERS table and two data rows of RT (through DataService), and helpers to save a scenario holding that navigation.
 */
public abstract class ScenarioFixture extends WebappTestBase {

	/** A format-0000 Oracle Forms block of the given columns; it imports with warnings (no mappers, no primary key). */
	protected static String inventory(String table, String... columns) {
		StringBuilder xml = new StringBuilder("<block><type>FLD</type><table_sequence>1</table_sequence><title>T</title><form_name>F</form_name>"
				+ "<function_id>1</function_id><function_name>FN</function_name><menu_path>M</menu_path><block_name>B</block_name><rsc_table_name>"
				+ table + "</rsc_table_name><rsc_parent_table_name/><rsc_table_description>D</rsc_table_description><fields>");
		for (int i = 0; i < columns.length; i++) {
			xml.append("<field><oracle_field_label>L</oracle_field_label><oracle_field_name>N</oracle_field_name><oracle_field_type>TEXT</oracle_field_type>"
					+ "<section_id>" + table + "|" + columns[i] + "</section_id><sequence>" + (i + 1) + "</sequence><querable>Y</querable><updatable>Y</updatable>"
					+ "<mandatory>false</mandatory><template_id>string</template_id><rsc_column_name>" + columns[i] + "</rsc_column_name><rsc_column_fk_name/>"
					+ "<rsc_substitution_column/><field_max_size>-1</field_max_size><validation_parent_table/><validation_parent_column/>"
					+ "<field_form_name>F</field_form_name><field_block_name>B</field_block_name></field>");
		}
		return xml.append("</fields></block>").toString();
	}

	protected static final String NAVIGATION = "<nav_set><set_id>NAVT</set_id><set_name>NAVT</set_name><description>d</description>"
			+ "<engineType></engineType><navigationType>NEWFLDFORM</navigationType><modules>m</modules><nav_steps>"
			+ "<nav_step><mode>INSERT</mode><pre_action/><action/><post_action/><to_section_id>RT|C1</to_section_id>"
			+ "<parameter1/><parameter2/><parameter3/><parameter4/><parameter5/><parameter6/><parameter7/><parameter8/>"
			+ "<search_attribute>null</search_attribute></nav_step></nav_steps></nav_set>";

	protected static final String LABEL = "GENLBL";
	protected static int projectId;
	protected static int navigationId;

	/** Makes the project, logs in as admin on it and imports the inventory and the navigation. */
	protected static void setUpProject(String name) throws Exception {
		projectId = createProject(name + System.currentTimeMillis() % 100000);
		loginAs(1, projectId);
		HttpResponse<String> r = null;
		for (String inventory : new String[] { inventory("RT", "C1"), inventory("PARAMETERS", "NAME", "VALUE", "DESCRIPTION"),
				inventory("RESP_MAP", "MODULE", "RESP", "USERNAME", "PASSWORD") }) {
			r = postMultipart("/ExtractServlet?command=IMPORT_INVENTORY", Map.of(), "myFile", "inv.xml", inventory.getBytes(StandardCharsets.UTF_8));
			assertTrue(r.uri() + r.body(), r.body().contains("INVENTORY file(s) has been successfully imported"));
		}
		r = postMultipart("/ExtractServlet?command=IMPORT_NAVIGATION", Map.of(), "myFile", "NAVT.xml", NAVIGATION.getBytes(StandardCharsets.UTF_8));
		r = post("/ScenarioServlet", Map.of("action", "loadInjectors", "injectorType", "NAV"));
		Matcher m = Pattern.compile("injector_id=\"(\\d+)\"\\s+injector_name=\"NAVT\"").matcher(r.body());
		assertTrue(r.body(), m.find());
		navigationId = Integer.parseInt(m.group(1));
		// the project parameters the jobs read, and two rows of RT for NAVT under LABEL
		CurrentProjectContextHolder.setState(projectId, 1);
		List<DataRow> parameters = new ArrayList<>();
		String[] values = { "TABLE_RESP_MODULE_MAPPING", "RESP_MAP", "TABLE_RESP_MODULE_MAPPING$COLUMN_MODULE", "MODULE",
				"TABLE_RESP_MODULE_MAPPING$COLUMN_RESPONSIBILITY", "RESP", "TABLE_RESP_MODULE_MAPPING$COLUMN_USERNAME", "USERNAME",
				"TABLE_RESP_MODULE_MAPPING$COLUMN_PASSWORD", "PASSWORD", "TABLE_VALIDATE_VALUE_SETS", "X_VVS", "TABLE_VALIDATE_COLUMN_WIDTH",
				"X_VCW", "TABLE_BR", "X_BR", "TABLE_TRANSLATION_LANGUAGE", "X_TL" };
		for (int i = 0; i < values.length; i += 2) {
			parameters.add(new DataRow(null, new String[] { values[i], values[i + 1], "" }, i + 1, LABEL, null, null));
		}
		DataService data = SpringUtil.getBean(DataService.class);
		data.insertData("PARAMETERS", parameters, null);
		data.insertData("RESP_MAP", List.of(new DataRow(null, new String[] { "m", "RESPONSIBILITY-M", "USER-M", "PASSWORD-M" }, 1, LABEL, null, null)), null);
		data.insertData("RT", List.of(new DataRow(null, new String[] { "VALUE-ONE" }, 1, LABEL, "NAVT", null),
				new DataRow(null, new String[] { "VALUE-TWO" }, 2, LABEL, "NAVT", null)), null);
	}

	/** Saves a new scenario (S3) and returns its root id, "id:1". */
	protected static String newScenario(String name) throws Exception {
		HttpResponse<String> r = post("/ScenarioServlet", Map.of("action", "saveDOMScenario", "rootNodeId", "-1", "dateCached", "N/A",
				"scnName", name, "scnDescription", "desc " + name));
		Matcher m = Pattern.compile("rootId=(\\d+:1)").matcher(r.uri().toString());
		assertTrue(r.uri() + r.body(), m.find());
		return m.group(1);
	}

	/** The date the editor page (S1) hands back with every change, as the concurrency check needs. */
	protected static String dateCached(String rootId) throws Exception {
		String page = get("/scenariomaintenance.jsp?rootId=" + rootId).body();
		Matcher m = Pattern.compile("rootNodeId=[^&]*&dateCached=([^\"]+)\"").matcher(page);
		assertTrue(page, m.find());
		return m.group(1);
	}

	/** Adds the navigation under the scenario's root (S2) and saves it (S3). */
	protected static HttpResponse<String> addNavigationAndSave(String rootId, String name) throws Exception {
		String date = dateCached(rootId);
		post("/ScenarioServlet", Map.of("action", "loadSubNodes", "rootNodeId", rootId, "nodeId", rootId));
		HttpResponse<String> r = post("/ScenarioServlet", Map.of("action", "addInjectorNode", "rootNodeId", rootId, "parentNodeId", rootId,
				"sequence", "-1", "order", "UNDER", "injectorIdToAdd", "" + navigationId, "injectorTypeToAdd", "NAV",
				"injectorNameToAdd", "NAVT", "dateCached", date));
		assertTrue(r.body(), r.body().contains("NAVT") && !r.body().contains("<error>"));
		return post("/ScenarioServlet", Map.of("action", "saveDOMScenario", "rootNodeId", rootId, "dateCached", date, "scnName", name,
				"scnDescription", "d"));
	}
}
