/*
 * Checks the versioned XML readers: InventoryFactory.parseInventory and NavigationFactory.parseXML
 * take legacy documents with no namespace and return documents in the newest format, which must
 * validate and hold the mapped values. The convertFromXToY methods take a navigation or inventory
 * down one version per call, and the factories must read those older documents back up to the
 * newest format. The XMLBeans Factory.parse of each newest format must reject an older namespace,
 * so that the factory readers are the way in for older documents. The legacy strings are built
 * once and shared by the tests.
 */
package com.pritetec.configurator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.pritetec.configurator.inventory0006.Field;
import com.pritetec.configurator.inventory0006.InventoryConstants;
import com.pritetec.configurator.inventory0006.InventoryDocument;
import com.zenrilin.configurator.navigation0004.ControlFlowType;
import com.zenrilin.configurator.navigation0004.NavigationConstants;
import com.zenrilin.configurator.navigation0004.NavigationDocument;
import com.zenrilin.configurator.navigation0004.NavigationStep;

import java.io.StringReader;

import org.apache.xmlbeans.XmlException;
import org.junit.Test;

/**
 * The versioned XML formats: legacy inventories and navigations are upgraded to the newest format
 * on reading, and a document is read as the version it is, never as a newer one.
 */
public class XmlFormatsTest {

	/** A legacy (format 0000) Oracle Forms block, without a namespace, as the old files hold it. */
	private static final String LEGACY_BLOCK = "<block><type>FLD</type><table_sequence>1</table_sequence><title>T</title>"
			+ "<form_name>F</form_name><function_id>1, 2</function_id><function_name>FN</function_name><menu_path>M</menu_path>"
			+ "<block_name>B</block_name><rsc_table_name>RT</rsc_table_name><rsc_parent_table_name/>"
			+ "<rsc_table_description>D &amp; E</rsc_table_description><fields><field>"
			+ "<oracle_field_label>L</oracle_field_label><oracle_field_name>N</oracle_field_name>"
			+ "<oracle_field_type>TEXT</oracle_field_type><section_id>RT|C1</section_id><sequence>undefined</sequence>"
			+ "<querable>Y</querable><updatable>n</updatable><mandatory>true</mandatory><template_id>1</template_id>"
			+ "<rsc_column_name>C1</rsc_column_name><rsc_column_fk_name/><rsc_substitution_column/><field_max_size>-1</field_max_size>"
			+ "<validation_parent_table/><validation_parent_column/><field_form_name>POXPOEPO</field_form_name>"
			+ "<field_block_name>PO_HEADERS</field_block_name></field></fields></block>";

	/** A legacy (format 0000) navigation: a table/column step and an IF section. */
	private static final String LEGACY_NAV_SET = "<nav_set><set_id>abc</set_id><set_name>N</set_name><description>d</description>"
			+ "<engineType></engineType><navigationType>NEWFLDFORM</navigationType><modules>m</modules><nav_steps>"
			+ legacyStep("RT|C1", "x") + legacyStep("IF3", "a") + "</nav_steps></nav_set>";

	/**
	 * Builds one legacy nav_step; toSectionId is either a table|column pair such as RT|C1 or a
	 * control-flow id such as IF3, and parameter1 becomes the step's first argument once upgraded.
	 */
	private static String legacyStep(String toSectionId, String parameter1) {
		return "<nav_step><mode>Q</mode><pre_action/><action>A</action><post_action/><to_section_id>" + toSectionId
				+ "</to_section_id><parameter1>" + parameter1 + "</parameter1><parameter2/><parameter3/><parameter4/>"
				+ "<parameter5/><parameter6/><parameter7/><parameter8/><search_attribute>null</search_attribute></nav_step>";
	}

	@Test
	public void legacyInventoryIsReadAsTheNewestFormat() throws Exception {
		// The table name is passed apart from the XML and the third argument is null; getXML gives
		// the upgraded text, which is parsed again under the newest schema.
		String xml = new InventoryFactory().parseInventory(new StringReader(LEGACY_BLOCK), "RT", null).getXML();
		InventoryDocument doc = InventoryDocument.Factory.parse(xml);
		assertTrue(doc.validate());
		assertEquals("RT", doc.getInventory().getName());
		assertEquals(InventoryConstants.TYPE_NEWFLDFORM, doc.getInventory().getType());
		assertTrue(doc.getInventory().getReversible());
		Field field = doc.getInventory().getFieldArray(0);
		assertEquals("C1", field.getName());
		assertTrue(field.getMandatory());
		assertTrue(field.getFldFormFieldData().getQueryable());
		// Three spellings are read here: Y gives queryable true, n gives updatable false and true
		// gives mandatory true.
		assertFalse(field.getFldFormFieldData().getUpdatable());
		assertEquals(InventoryConstants.RSC_COLUMN_TYPE_KB, field.getFldFormFieldData().getRscColumnType());
		assertEquals("B", doc.getInventory().getFldFormData().getBlockName());
	}

	@Test
	public void legacyNavigationIsReadAsTheNewestFormat() throws Exception {
		NavigationDocument doc = new NavigationFactory(null).parseXML(new StringReader(LEGACY_NAV_SET));
		assertTrue(doc.validate());
		assertEquals(NavigationConstants.TYPE_NEWFLDFORM, doc.getNavigation().getType());
		// The empty legacy engineType comes out as FORMS_PLAYBACK.
		assertEquals("FORMS_PLAYBACK", doc.getNavigation().getEngineType().toString());
		assertEquals(NavigationConstants.MAPPER_USE_TYPE_UNDEFINED, doc.getNavigation().getMapperUseType());
		NavigationStep tableStep = doc.getNavigation().getStepArray(0);
		assertEquals("RT", tableStep.getTableAndColumnName().getTable());
		assertEquals("C1", tableStep.getTableAndColumnName().getColumn());
		assertEquals("x", tableStep.getArguments().getArgumentArray(0));
		// The legacy text null in search_attribute comes out as an empty string.
		assertEquals("", tableStep.getSearchAttribute());
		NavigationStep ifStep = doc.getNavigation().getStepArray(1);
		assertEquals(ControlFlowType.IF, ifStep.getControlFlow().getType());
		// generateSectionID rebuilds the legacy id IF3 from the control flow, so the IF number is
		// kept through the upgrade.
		assertEquals("IF3", NavigationConstants.generateSectionID(ifStep.getControlFlow()));
	}

	/** A step without arguments goes down to format 0001 and back up to the newest format. */
	@Test
	public void aStepWithoutArgumentsIsConvertedBothWays() throws Exception {
		NavigationFactory navigationFactory = new NavigationFactory(null);
		NavigationDocument doc = navigationFactory.parseXML(new StringReader(LEGACY_NAV_SET));
		// Removing the arguments element covers a step that has none, which each down-conversion
		// must carry through.
		doc.getNavigation().getStepArray(0).unsetArguments();
		// Three steps down, innermost first: 0004 to 0003, then 0003 to 0002, then 0002 to 0001.
		String nav0001 = navigationFactory.convertFrom0002To0001(navigationFactory.convertFrom0003To0002(
				navigationFactory.convertFrom0004To0003(doc))).toString();
		assertTrue(nav0001, nav0001.contains("navigation0001"));
		NavigationDocument upgraded = navigationFactory.parseXML(new StringReader(nav0001));
		assertTrue(upgraded.validate());
		// Read back up through parseXML, the first step still has no arguments and keeps its
		// column, while the second keeps its argument a.
		assertFalse(upgraded.getNavigation().getStepArray(0).isSetArguments());
		assertEquals("C1", upgraded.getNavigation().getStepArray(0).getTableAndColumnName().getColumn());
		assertEquals("a", upgraded.getNavigation().getStepArray(1).getArguments().getArgumentArray(0));
	}

	@Test
	public void anOlderDocumentIsNotTakenForANewerOne() throws Exception {
		NavigationFactory navigationFactory = new NavigationFactory(null);
		String nav0003 = navigationFactory.convertFrom0004To0003(
				navigationFactory.parseXML(new StringReader(LEGACY_NAV_SET))).toString();
		try {
			// Factory.parse must throw XmlException on the 0003 namespace; reaching fail means the
			// document was accepted.
			NavigationDocument.Factory.parse(nav0003);
			fail("a navigation0003 document parsed as navigation0004");
		} catch (XmlException expected) {
		}
		// Even under the newer namespace, the older content does not validate as the newer format.
		assertFalse(NavigationDocument.Factory.parse(nav0003.replace("navigation0003", "navigation0004")).validate());
		// Read through the factory, it is recognised as 0003 and upgraded.
		NavigationDocument upgraded = navigationFactory.parseXML(new StringReader(nav0003));
		assertTrue(upgraded.validate());
		// After the upgrade to the newest format this flag is true.
		assertTrue(upgraded.getNavigation().getValidateParentChildRelationshipsForMappedData());

		InventoryFactory inventoryFactory = new InventoryFactory();
		String inv0005 = inventoryFactory.convertFrom0006To0005(InventoryDocument.Factory.parse(
				inventoryFactory.parseInventory(new StringReader(LEGACY_BLOCK), "RT", null).getXML())).toString();
		try {
			InventoryDocument.Factory.parse(inv0005);
			fail("an inventory0005 document parsed as inventory0006");
		} catch (XmlException expected) {
		}
		// The older inventory, read through the factory, still comes out reversible, as the legacy
		// block does in the first test.
		assertTrue(inventoryFactory.parseInventory(new StringReader(inv0005), "RT", null).isReversible());
	}
}
