/*
 * Runs several command-line jobs end to end on files written into a JUnit temporary folder, then
 * reads the files, or the captured standard output, back and checks their text. The write helper
 * puts each input under the folder's root, and data wraps row markup in one fixed document shape.
 * That shape serves as input to the column-drop job and as the key and mapper lookup files for the
 * upgrade jobs. Each test calls main directly with paths as its arguments, as a shell would pass
 * them.
 */
package com.pritetec.configurator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pritetec.configurator.scenario.bwp.specification.SpecificationWriter;
import com.pritetec.configurator.utility.VersionStringExtractor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The command-line programs (C1-C3, C5, C6), each run through its main on files made here. */
public class CommandLineJobsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Writes the text as UTF-8 to a path under the temporary root; a name may hold slashes, e.g.
	 * "dir/sub/b.xml", and FileUtils creates the parent folders.
	 */
	private File write(String name, String text) throws Exception {
		File file = new File(tmp.getRoot(), name);
		FileUtils.writeStringToFile(file, text, StandardCharsets.UTF_8);
		return file;
	}

	/**
	 * Puts the rows markup right after an empty m element inside a data document named T, under
	 * the namespace the jobs read.
	 */
	private static String data(String rows) {
		return "<data name=\"T\" xmlns=\"http://data0000.configurator.example\"><m/>" + rows + "</data>";
	}

	/** C1: the column goes from the header and every row of each .xml file; a file without it is left as it was. */
	@Test
	public void dataFactoryDropsAColumn() throws Exception {
		// The job is given "b" as the column to remove; here the header cell B and the row cell 2
		// must go, while A and 1 stay.
		File withColumn = write("dir/a.xml", data("<h><c>A</c><c>B</c></h><r><c>1</c><c>2</c></r>"));
		String without = data("<h><c>A</c></h><r><c>1</c></r>");
		// This file lies in a subfolder, so the job has to walk the tree to reach it; its text is
		// then compared whole, so any rewrite of it fails the test.
		File withoutColumn = write("dir/sub/b.xml", without);
		DataFactory.main(new String[] { new File(tmp.getRoot(), "dir").getPath(), "b" });
		String rewritten = FileUtils.readFileToString(withColumn, StandardCharsets.UTF_8);
		assertTrue(rewritten, rewritten.contains("<c>A</c>") && rewritten.contains("<c>1</c>"));
		assertFalse(rewritten, rewritten.contains("<c>B</c>") || rewritten.contains("<c>2</c>"));
		assertEquals(without, FileUtils.readFileToString(withoutColumn, StandardCharsets.UTF_8));
	}

	/** C2, C3: a legacy inventory and navigation are rewritten in the current format, with the key and mapper information from data files. */
	@Test
	public void inventoryAndNavigationFilesAreUpgraded() throws Exception {
		// A legacy block with no namespace; its table RT and its field's column C1 are the pair
		// that the key file below lists.
		File inventory = write("inv/RT.xml", "<block><type>FLD</type><table_sequence>1</table_sequence><title>T</title><form_name>F</form_name>"
				+ "<function_id>1</function_id><function_name>FN</function_name><menu_path>M</menu_path><block_name>B</block_name>"
				+ "<rsc_table_name>RT</rsc_table_name><rsc_parent_table_name/><rsc_table_description>D</rsc_table_description><fields><field>"
				+ "<oracle_field_label>L</oracle_field_label><oracle_field_name>N</oracle_field_name><oracle_field_type>TEXT</oracle_field_type>"
				+ "<section_id>RT|C1</section_id><sequence>undefined</sequence><querable>Y</querable><updatable>n</updatable><mandatory>true</mandatory>"
				+ "<template_id>1</template_id><rsc_column_name>C1</rsc_column_name><rsc_column_fk_name/><rsc_substitution_column/>"
				+ "<field_max_size>-1</field_max_size><validation_parent_table/><validation_parent_column/><field_form_name>F</field_form_name>"
				+ "<field_block_name>B</field_block_name></field></fields></block>");
		// One row with the cells RT and C1: the table and column that should come out marked as a
		// primary key component.
		File pkInfo = write("pk.xml", data("<r><c>RT</c><c>C1</c></r>"));
		// The first argument picks the job, the second is the folder of inventories and the third
		// the key file; the upgraded inventory is written over the original file.
		InventoryFactory.main(new String[] { "updateInventoryPrimaryKeyInformation", inventory.getParent(), pkInfo.getPath() });
		String inv = FileUtils.readFileToString(inventory, StandardCharsets.UTF_8);
		assertTrue(inv, inv.contains("inventory0006") && inv.contains("<component_of_primary_key>true</component_of_primary_key>"));

		// A legacy navigation whose set_name N is the key that the mapper file below pairs with
		// DEFINE.
		File navigation = write("nav/n.xml", "<nav_set><set_id>abc</set_id><set_name>N</set_name><description>d</description><engineType></engineType>"
				+ "<navigationType>NEWFLDFORM</navigationType><modules>m</modules><nav_steps><nav_step><mode>Q</mode><pre_action/><action>A</action>"
				+ "<post_action/><to_section_id>RT|C1</to_section_id><parameter1>x</parameter1><parameter2/><parameter3/><parameter4/><parameter5/>"
				+ "<parameter6/><parameter7/><parameter8/><search_attribute>null</search_attribute></nav_step></nav_steps></nav_set>");
		File mapperInfo = write("mappers.xml", data("<r><c>N</c><c>DEFINE</c></r>"));
		NavigationFactory.main(new String[] { navigation.getParent(), mapperInfo.getPath() });
		String nav = FileUtils.readFileToString(navigation, StandardCharsets.UTF_8);
		// The navigation0004 namespace in the output shows the file was written in the newest
		// format.
		assertTrue(nav, nav.contains("navigation0004") && nav.contains("<mapper_use_type>DEFINE</mapper_use_type>"));
	}

	/** C5, C6: the version property from svn info (N/A without a commit), and the sample specification header on stdout. */
	@Test
	public void versionPropertyAndSpecificationHeader() throws Exception {
		// The branch segment rel-2 of the url and the commit revision 41 give rel-2.41; the file
		// holds that single line with no trailing newline.
		File info = write("info.xml", "<info><entry><url>http://127.0.0.1/repo/branches/rel-2/app</url><commit revision=\"41\"/></entry></info>");
		File out = new File(tmp.getRoot(), "version.properties");
		VersionStringExtractor.main(new String[] { info.getPath(), out.getPath() });
		assertEquals("version=rel-2.41", FileUtils.readFileToString(out, StandardCharsets.UTF_8));
		// An info document with no entry writes N/A over the same output file.
		VersionStringExtractor.main(new String[] { write("empty.xml", "<info/>").getPath(), out.getPath() });
		assertEquals("version=N/A", FileUtils.readFileToString(out, StandardCharsets.UTF_8));

		// System.out is swapped for a buffer around main and put back in finally, so a failure in
		// main cannot leave later code printing into the buffer.
		PrintStream stdout = System.out;
		ByteArrayOutputStream captured = new ByteArrayOutputStream();
		System.setOut(new PrintStream(captured, true));
		try {
			SpecificationWriter.main(new String[0]);
		} finally {
			System.setOut(stdout);
		}
		String header = captured.toString();
		// The version line must sit between two newlines, so it is neither the first nor the last
		// line of the header.
		assertTrue(header, header.startsWith("ZIP_HEADER_PRODUCT_CODE=") && header.contains("\nZIP_HEADER_PACKAGE_VERSION=1\n"));
	}
}
