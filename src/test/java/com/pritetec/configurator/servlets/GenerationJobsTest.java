/*
 * Drives the web application over HTTP to check generation profiles and generation jobs against
 * one scenario that setUp builds once for the class. The tests chain the same helpers: saveProfile
 * stores a profile for that scenario and returns its id, and a GenerateServlet action starts a
 * job. lastGeneration then reads the history id and sequence from the history page, waitForJob is
 * given that sequence, and unzip turns the downloaded archive into searchable text. Each test
 * saves its profile under its own name, because all of them share the class's project and
 * scenario.
 */
package com.pritetec.configurator.servlets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pritetec.configurator.autoinjectors.general.GeneralConstants.JOB_STATUS;
import com.pritetec.configurator.domain.DataRow;
import com.pritetec.configurator.service.DataService;
import com.pritetec.configurator.utility.CurrentProjectContextHolder;
import com.pritetec.configurator.utility.Encryption;
import com.pritetec.configurator.utility.SpringUtil;

import java.io.ByteArrayInputStream;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.crypto.CipherInputStream;

import org.junit.BeforeClass;
import org.junit.Test;

/** Generation profiles G1–G6 and generation jobs B1–B9, over a scenario holding NAVT and two data rows of RT. */
public class GenerationJobsTest extends ScenarioFixture {

	/**
	 * Holds the part of the scenario's root id before its first colon. saveProfile sends it with
	 * every profile, and exportImportDeleteProfile rebuilds the root id as scenarioId + ":1".
	 */
	static String scenarioId;

	@BeforeClass
	public static void setUp() throws Exception {
		setUpProject("GENJOBS");
		String rootId = newScenario("GENSCN");
		addNavigationAndSave(rootId, "GENSCN");
		// A root id such as "17:1" gives "17". A root id without a colon makes indexOf return -1,
		// and substring then throws.
		scenarioId = rootId.substring(0, rootId.indexOf(':'));
	}

	/**
	 * Posts the profile form and returns the profile's id. An id of "-1" creates a new profile,
	 * while an existing id saves over that profile. The id is read from the redirect URL, and the
	 * test fails with the URI and body as its message when the URL carries none.
	 */
	static int saveProfile(String id, String name, String label) throws Exception {
		HttpResponse<String> r = post("/ScenarioServlet", Map.of("action", "saveProfile", "profileId", id, "profileName", name,
				"profileDescription", "", "scenarioId", scenarioId, "selectedFilters", label, "isFoundationYOrN", "N"));
		// The pattern allows a leading minus; "...?profileId=42" yields 42.
		Matcher m = Pattern.compile("profileId=(-?\\d+)").matcher(r.uri().toString());
		assertTrue(r.uri() + r.body(), m.find());
		return Integer.parseInt(m.group(1));
	}

	/** Waits for the newest generation of the profile to end, on its history page: {historyId, historySequence}. */
	static String[] lastGeneration(int profileId) throws Exception {
		// The loop has no bound of its own: it ends by returning or through the assertion below.
		for (int i = 0;; i++) {
			String page = get("/scn-generationhistory.jsp?profileId=" + profileId + "&projectId=" + projectId).body();
			// Only the first purge link on the page is read. Group 1 is the history id and group 2
			// is the history sequence, which the tests pass to waitForJob and use as the job id.
			Matcher m = Pattern.compile("purgeGeneration\\('(\\d+)','(\\d+)'\\)").matcher(page);
			if (m.find()) {
				return new String[] { m.group(1), m.group(2) };
			}
			// Fails after 240 polls of 500 ms, about two minutes. It also fails at once if the
			// page lacks the summary link, so a generation must already be listed while its purge
			// link is still missing.
			assertTrue(page, i < 240 && page.contains("scr_generatesummary.jsp"));
			Thread.sleep(500);
		}
	}

	/**
	 * Concatenates every entry as a "== name" line followed by the entry's bytes decoded as UTF-8,
	 * with no separator after the content. Tests then search the text, for example for "==
	 * RT.xls". An archive without entries yields "".
	 */
	static String unzip(byte[] zip) throws Exception {
		StringBuilder text = new StringBuilder();
		try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
			// getNextEntry returns null after the last entry, and readAllBytes reads only to the
			// end of the current entry.
			for (ZipEntry e; (e = in.getNextEntry()) != null;) {
				text.append("== ").append(e.getName()).append('\n').append(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			}
		}
		return text.toString();
	}

	/** G2 create/edit, G1 list, B1 generate BWPs, B3 summary, B4 injector output, B6 download, B5 purge. */
	@Test
	public void generateProfile() throws Exception {
		// An id of "-1" makes saveProfile create the profile.
		int profileId = saveProfile("-1", "PROF1", LABEL);
		assertTrue(get("/newprofile.jsp?profileId=" + profileId).body().contains("PROF1"));
		// Saving again with the profile's own id must return that same id, so an edit does not
		// create a copy.
		assertEquals(profileId, saveProfile("" + profileId, "PROF1", LABEL));
		assertTrue(get("/newprofilelist.jsp").body().contains("PROF1"));
		HttpResponse<String> r = get("/scr_generateprofile.jsp?profileId=" + profileId + "&profileName=PROF1");
		assertTrue(r.body(), r.body().contains("generateProfile"));
		// With isEncrypt "N" the package is a plain zip. The client follows the redirect, so the
		// response is the history page.
		r = post("/GenerateServlet", Map.of("action", "generateProfile", "profileId", "" + profileId, "profileName", "PROF1", "isEncrypt", "N"));
		assertTrue(r.uri() + r.body(), r.uri().getPath().endsWith("scn-generationhistory.jsp"));
		// gen[0] is the history id and gen[1] the history sequence; the sequence is both the job
		// to wait for and the jobId of the download.
		String[] gen = lastGeneration(profileId);
		assertEquals(JOB_STATUS.COMPLETED, waitForJob(Integer.parseInt(gen[1])));
		r = get("/scr_generatesummary.jsp?historyId=" + gen[0] + "&profileId=" + profileId);
		// Takes the id and type of the first generated-injector link on the summary page.
		Matcher m = Pattern.compile("viewGeneratedInjector.jsp\\?id=(\\d+)&type=(\\w+)").matcher(r.body());
		assertTrue(r.body(), m.find() && r.body().contains("NAVT"));
		r = get("/viewGeneratedInjector.jsp?id=" + m.group(1) + "&type=" + m.group(2));
		assertTrue(r.body(), r.body().contains("VALUE-ONE") && r.body().contains("VALUE-TWO"));
		HttpResponse<byte[]> bwp = download("/getbwppackageservlet?historyId=" + gen[0] + "&profileId=" + profileId + "&jobId=" + gen[1]);
		String content = unzip(bwp.body());
		assertTrue(content, content.contains("NAVT.fld") && content.contains("VALUE-ONE") && content.contains("VALUE-TWO"));
		// After the purge, the history page must no longer hold a purge link for that history id.
		post("/GenerateServlet", Map.of("action", "purgeGeneration", "profileId", "" + profileId, "historyId", gen[0], "historySequence", gen[1]));
		assertFalse(get("/scn-generationhistory.jsp?profileId=" + profileId + "&projectId=" + projectId).body().contains("purgeGeneration('" + gen[0] + "'"));
	}

	/** B1 encrypted: the package is the same archive, ciphered with the project's cipher. */
	@Test
	public void generateEncryptedPackage() throws Exception {
		int profileId = saveProfile("-1", "PROFE", LABEL);
		post("/GenerateServlet", Map.of("action", "generateProfile", "profileId", "" + profileId, "profileName", "PROFE", "isEncrypt", "Y"));
		String[] gen = lastGeneration(profileId);
		assertEquals(JOB_STATUS.COMPLETED, waitForJob(Integer.parseInt(gen[1])));
		byte[] bwp = download("/getbwppackageservlet?historyId=" + gen[0] + "&profileId=" + profileId + "&jobId=" + gen[1]).body();
		// A plain zip starts with the bytes 'P' 'K' of its local file header signature, so the
		// encrypted package must not.
		assertFalse(bwp[0] == 'P' && bwp[1] == 'K');
		// Reads the whole package through the project cipher; the plaintext must then be a zip
		// holding VALUE-TWO.
		byte[] zip = new CipherInputStream(new ByteArrayInputStream(bwp), Encryption.getDecryptedCipherInstance()).readAllBytes();
		assertTrue(unzip(zip).contains("VALUE-TWO"));
	}

	/** G2: a profile without a label is refused, with the message on the editor page. */
	@Test
	public void profileWithoutLabelIsRefused() throws Exception {
		// A label of a single space counts as blank. The refusal comes back in the response body
		// rather than as a redirect to a profile id.
		HttpResponse<String> r = post("/ScenarioServlet", Map.of("action", "saveProfile", "profileId", "-1", "profileName", "NOLBL",
				"scenarioId", scenarioId, "selectedFilters", " ", "isFoundationYOrN", "N"));
		assertTrue(r.body(), r.body().contains("The label cannot be blank."));
	}

	/** G4 export, G5 import, S7 refused while a profile uses the scenario, G3 delete. */
	@Test
	public void exportImportDeleteProfile() throws Exception {
		int profileId = saveProfile("-1", "PROF2", LABEL);
		// The exported XML names both the profile and its scenario.
		HttpResponse<String> r = get("/GenerateServlet?action=exportToXML&objId=" + profileId);
		assertTrue(r.body(), r.body().contains("PROF2") && r.body().contains("GENSCN"));
		// Renaming the profile in the text lets the same export import as a second profile.
		String xml = r.body().replace("PROF2", "PROF3");
		r = postMultipart("/GenerateServlet?action=importProfile", Map.of(), "myFile", "PROF3.xml", xml.getBytes(StandardCharsets.UTF_8));
		assertTrue(r.uri() + r.body(), r.uri().getPath().endsWith("newprofilelist.jsp") && r.body().contains("PROF3"));
		// The scenario cannot be deleted while PROF2 uses it, so the returned page lists GENSCN
		// under the error list.
		r = post("/ScenarioServlet", Map.of("action", "deleteDOMScenario", "rootId", scenarioId + ":1"));
		assertTrue(r.body(), r.body().contains("GENSCN") && r.body().contains("error-scenario-list"));
		// Deleting the profile returns a page that no longer names PROF2; PROF3 stays.
		r = post("/ScenarioServlet", Map.of("action", "deleteProfile", "profileId", "" + profileId));
		assertFalse(r.body(), r.body().contains("PROF2"));
	}

	/** G5: importing a profile of an existing name whose scenario is not found fails and keeps the existing profile. */
	@Test
	public void failedImportKeepsProfile() throws Exception {
		int profileId = saveProfile("-1", "PROFK", LABEL);
		// The file keeps the existing name PROFK but points to a scenario that does not exist.
		String xml = get("/GenerateServlet?action=exportToXML&objId=" + profileId).body().replace("GENSCN", "NOSUCHSCN");
		HttpResponse<String> r = postMultipart("/GenerateServlet?action=importProfile", Map.of(), "myFile", "PROFK.xml", xml.getBytes(StandardCharsets.UTF_8));
		// A failed import leads back to the import page instead of the profile list.
		assertTrue(r.uri() + r.body(), r.uri().getPath().endsWith("importProfileFromXML.jsp"));
		assertTrue(get("/newprofilelist.jsp").body().contains("PROFK"));
	}

	/** B1 with Excel templates (TG job) under the profile's label, "include blank templates" checked or not; B7 download of the templates. */
	static String templates(String label, boolean blank) throws Exception {
		// The name joins label and flag, for example "PROFXNOROWStrue", so each call saves a new
		// profile even though the form sends the name "PROFX".
		int profileId = saveProfile("-1", "PROFX" + label + blank, label);
		// Copied into a HashMap because the map from Map.of cannot take the optional put below.
		Map<String, String> form = new HashMap<>(Map.of("action", "generateProfile", "profileId", "" + profileId, "profileName", "PROFX",
				"isGenerateExcel", "Y"));
		if (blank) {
			// The checkbox is sent as "on" only when blank templates are wanted; otherwise the
			// parameter is absent.
			form.put("isBlankTemplateIncluded", "on");
		}
		post("/GenerateServlet", form);
		String[] gen = lastGeneration(profileId);
		assertEquals(JOB_STATUS.COMPLETED, waitForJob(Integer.parseInt(gen[1])));
		// Templates are fetched by history sequence alone, without the history id.
		return unzip(download("/getbwppackageservlet?command=getTemplates&historySequence=" + gen[1] + "&profileId=" + profileId).body());
	}

	@Test
	public void generateTemplates() throws Exception {
		String content = templates(LABEL, true);
		assertTrue(content, content.contains("== RT.xls") && content.contains("VALUE-ONE"));
		// RT has no row under NOROWS: its blank template only when asked for
		assertTrue(templates("NOROWS", true).contains("== RT.xls"));
		// Without the checkbox, a table with no rows under the label gets no template.
		assertFalse(templates("NOROWS", false).contains("== RT.xls"));
	}

	/** B2 validation (VG job): the navigation passes, so the log (scripts that did not pass) is empty. */
	@Test
	public void validateProfile() throws Exception {
		int profileId = saveProfile("-1", "PROFV", LABEL);
		// The validation menu carries the profile id in a hidden objId field.
		assertTrue(get("/validationMenu.jsp?profileId=" + profileId).body().contains("name=\"objId\" value=\"" + profileId + "\""));
		HttpResponse<String> r = post("/GenerateServlet", Map.of("action", "validate", "objId", "" + profileId, "mandatoryInternalValidation", "on",
				"lengthInternalValidation", "on"));
		assertTrue(r.uri() + r.body(), r.uri().getPath().endsWith("scn-generationhistory.jsp"));
		String[] gen = lastGeneration(profileId);
		assertEquals(JOB_STATUS.COMPLETED, waitForJob(Integer.parseInt(gen[1])));
		r = get("/scr_generatesummary.jsp?historyId=" + gen[0] + "&profileId=" + profileId);
		// The summary lists NAVT.fld with the green OK bullet.
		assertTrue(r.body(), r.body().contains("NAVT.fld") && r.body().contains("bulletOKgreen.gif\" width"));
		// isValidationLog=Y selects the validation log instead of the package; an empty log unzips
		// to "".
		byte[] zip = download("/getbwppackageservlet?historyId=" + gen[0] + "&profileId=" + profileId + "&jobId=" + gen[1] + "&isValidationLog=Y").body();
		assertEquals("", unzip(zip));
	}

	/** G6: mass copy of a profile and its data to a new label. */
	@Test
	public void massCopyProfile() throws Exception {
		int profileId = saveProfile("-1", "PROFM", LABEL);
		// The copy runs as a job, whose sequence comes back in the redirect URL.
		HttpResponse<String> r = post("/TreeNodeEditorServlet?command=massCopyProfile", Map.of("sourceProfileId", "" + profileId,
				"newProfileName", "PROFM2", "sourceLabels", LABEL, "targetLabel", "GENLBL2"));
		Matcher m = Pattern.compile("historySequence=(\\d+)").matcher(r.uri().toString());
		assertTrue(r.uri() + r.body(), m.find());
		assertEquals(JOB_STATUS.COMPLETED, waitForJob(Integer.parseInt(m.group(1))));
		assertTrue(get("/newprofilelist.jsp").body().contains("PROFM2"));
		r = get("/massChangeDataOutput.jsp?historySequence=" + m.group(1) + "&type=MC");
		assertTrue(r.body(), r.body().contains("COMPLETED"));
		// Sets the current project context (project id and 1) before calling DataService directly
		// in this JVM.
		CurrentProjectContextHolder.setState(projectId, 1);
		// Both RT rows under LABEL must now exist under GENLBL2.
		assertEquals(2, SpringUtil.getBean(DataService.class).getData("RT", "GENLBL2").size());
	}

	/** B8 over a child table that names its parent RT as "rt": the parent is found and the navigation generates. */
	@Test
	public void childNamingItsParentInOtherCase() throws Exception {
		// The child's parent table is given as lower-case "rt" in place of the empty parent tag.
		String child = inventory("RTCHILD", "K1").replace("<rsc_parent_table_name/>", "<rsc_parent_table_name>rt</rsc_parent_table_name>");
		HttpResponse<String> r = postMultipart("/ExtractServlet?command=IMPORT_INVENTORY", Map.of(), "myFile", "inv.xml", child.getBytes(StandardCharsets.UTF_8));
		assertTrue(r.uri() + r.body(), r.body().contains("INVENTORY file(s) has been successfully imported"));
		// Appends an INSERT step to RTCHILD|K1 just before the closing nav_steps tag.
		String navigation = NAVIGATION.replace("NAVT", "NAVCHILD").replace("</nav_steps>", "<nav_step><mode>INSERT</mode><pre_action/><action/>"
				+ "<post_action/><to_section_id>RTCHILD|K1</to_section_id><parameter1/><parameter2/><parameter3/><parameter4/><parameter5/>"
				+ "<parameter6/><parameter7/><parameter8/><search_attribute>null</search_attribute></nav_step></nav_steps>");
		r = postMultipart("/ExtractServlet?command=IMPORT_NAVIGATION", Map.of(), "myFile", "NAVCHILD.xml", navigation.getBytes(StandardCharsets.UTF_8));
		assertTrue(r.uri() + r.body(), r.body().contains("NAVIGATION file(s) has been successfully imported"));
		r = post("/GenerateServlet", Map.of("action", "generateSingleBWP", "injectorName", "NAVCHILD", "inclFilter", LABEL));
		Matcher m = Pattern.compile("historySequence=(\\d+)").matcher(r.uri().toString());
		assertTrue(r.uri() + r.body(), m.find());
		assertEquals(JOB_STATUS.COMPLETED, waitForJob(Integer.parseInt(m.group(1))));
		r = get("/generateSingleBWPOutput.jsp?historySequence=" + m.group(1));
		// The output page offers the getSingleBWP download only once the generation produced a
		// file.
		assertTrue(r.body(), r.body().contains("command=getSingleBWP"));
	}

	/** B8 over a TRANSLATION step: a translated text holding quotes and a line break stays in its quoted slot on one line. */
	@Test
	public void translationRowEscapesItsText() throws Exception {
		// Imports TR (columns LANG and TXT) and X_TL (columns CODE and ORD).
		for (String inventory : new String[] { inventory("TR", "LANG", "TXT"), inventory("X_TL", "CODE", "ORD") }) {
			HttpResponse<String> r = postMultipart("/ExtractServlet?command=IMPORT_INVENTORY", Map.of(), "myFile", "inv.xml", inventory.getBytes(StandardCharsets.UTF_8));
			assertTrue(r.uri() + r.body(), r.body().contains("INVENTORY file(s) has been successfully imported"));
		}
		// Turns the copied step into a TRANSLATION step on TR|TXT in place of RT|C1.
		String navigation = NAVIGATION.replace("NAVT", "NAVTR").replace("<action/>", "<action>TRANSLATION</action>").replace("RT|C1", "TR|TXT");
		HttpResponse<String> r = postMultipart("/ExtractServlet?command=IMPORT_NAVIGATION", Map.of(), "myFile", "NAVTR.xml", navigation.getBytes(StandardCharsets.UTF_8));
		assertTrue(r.uri() + r.body(), r.body().contains("NAVIGATION file(s) has been successfully imported"));
		CurrentProjectContextHolder.setState(projectId, 1);
		DataService data = SpringUtil.getBean(DataService.class);
		// The three PARAMETERS rows set the TABLE_TRANSLATION_LANGUAGE settings to the column
		// names LANG, CODE and ORD of the tables just imported.
		data.insertData("PARAMETERS", List.of(new DataRow(null, new String[] { "TABLE_TRANSLATION_LANGUAGE$COLUMN_LANGUAGE", "LANG", "" }, 101, LABEL, null, null),
				new DataRow(null, new String[] { "TABLE_TRANSLATION_LANGUAGE$COLUMN_LANGUAGE_CODE", "CODE", "" }, 102, LABEL, null, null),
				new DataRow(null, new String[] { "TABLE_TRANSLATION_LANGUAGE$COLUMN_MLS_ORDER", "ORD", "" }, 103, LABEL, null, null)), null);
		data.insertData("X_TL", List.of(new DataRow(null, new String[] { "US", "1" }, 1, LABEL, null, null)), null);
		// The translated text holds double quotes and a CR LF pair, and the row is tied to NAVTR.
		data.insertData("TR", List.of(new DataRow(null, new String[] { "US", "say \"hi\"\r\nbye" }, 1, LABEL, "NAVTR", null)), null);
		r = post("/GenerateServlet", Map.of("action", "generateSingleBWP", "injectorName", "NAVTR", "inclFilter", LABEL));
		Matcher m = Pattern.compile("historySequence=(\\d+)").matcher(r.uri().toString());
		assertTrue(r.uri() + r.body(), m.find());
		assertEquals(JOB_STATUS.COMPLETED, waitForJob(Integer.parseInt(m.group(1))));
		String content = unzip(download("/getbwppackageservlet?command=getSingleBWP&historySequence=" + m.group(1) + "&injectorName=NAVTR&fromLine=1").body());
		// Quotes come out as \" and the CR LF pair as the two characters \n, so the row stays on
		// one line ending in a real newline.
		assertTrue(content, content.contains("USER_EXIT TABLE ROW 0 \"US\" MOD \"say \\\"hi\\\"\\nbye\" MOD\n"));
	}

	/** B8 single-navigation BWP, B9 simulation of the navigation. */
	@Test
	public void singleNavigation() throws Exception {
		HttpResponse<String> r = post("/GenerateServlet", Map.of("action", "generateSingleBWP", "injectorName", "NAVT", "inclFilter", LABEL));
		Matcher m = Pattern.compile("historySequence=(\\d+)").matcher(r.uri().toString());
		assertTrue(r.uri() + r.body(), m.find());
		assertEquals(JOB_STATUS.COMPLETED, waitForJob(Integer.parseInt(m.group(1))));
		r = get("/generateSingleBWPOutput.jsp?historySequence=" + m.group(1));
		assertTrue(r.body(), r.body().contains("command=getSingleBWP"));
		// fromLine=1 asks for the file from its first line.
		String content = unzip(download("/getbwppackageservlet?command=getSingleBWP&historySequence=" + m.group(1) + "&injectorName=NAVT&fromLine=1").body());
		assertTrue(content, content.contains("VALUE-ONE"));
		// The simulation uses the same include label, no exclusions and logging off.
		r = post("/ExtractServlet", Map.of("command", "simulate", "navName", "NAVT", "inclFilters", LABEL, "exclFilters", "", "resp", "", "loggingStatus", "false"));
		m = Pattern.compile("historySequence=(\\d+)").matcher(r.uri().toString());
		assertTrue(r.uri() + r.body(), m.find());
		assertEquals(JOB_STATUS.COMPLETED, waitForJob(Integer.parseInt(m.group(1))));
		r = get("/ai-simulate.jsp?historySequence=" + m.group(1));
		// The simulate page shows COMPLETED in its jobStatus span and the simulated value.
		assertTrue(r.body(), r.body().contains("<span id=\"jobStatus\">COMPLETED</span>") && r.body().contains("VALUE-ONE"));
	}
}
