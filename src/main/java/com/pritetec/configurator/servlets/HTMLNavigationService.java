/*
 * Turns one Navigation into column-oriented strings for an HTML step-editor table. setup resets
 * all state, copies the navigation's header fields, and then walks its steps. For each step it
 * appends one cell to each per-column list. At the end each list is joined into a single string
 * through NavigationEditorService.getStringFromList, and the getters expose those strings. Each
 * instance holds one navigation at a time, and the getters return only the reset defaults until
 * setup has run.
 */
package com.pritetec.configurator.servlets;

import com.zenrilin.configurator.navigation0004.EngineType;
import com.zenrilin.configurator.navigation0004.MapperUseType;
import com.zenrilin.configurator.navigation0004.NavigationStep;
import com.pritetec.configurator.NavigationFactory;
import com.pritetec.configurator.domain.Navigation;

import java.util.ArrayList;
import java.util.List;

//CHECKSTYLE:OFF
public class HTMLNavigationService {
		
	/**
	 * Column captions for the editor grid, kept in the same order as the per-step columns that
	 * setup builds (search attribute, flow control, navigate-to target, the three actions, and
	 * eight parameters).
	 */
	public static final String HTML_NAVIGATION_EDITOR_TABLE_HEADERS =
			"[' ','Step','Order','Search Attribute','Flow Control','Navigate To *','Pre Action','Action','Post Action','Parameter1','Parameter2','Parameter3',"+
			"'Parameter4','Parameter5','Parameter6','Parameter7','Parameter8']";
	
	/**
	 * Pixel widths, one per caption in HTML_NAVIGATION_EDITOR_TABLE_HEADERS and in the same order,
	 * so the two constants must be edited together.
	 */
	public static final String HTML_NAVIGATION_EDITOR_TABLE_HEADER_WIDTHS =
			"[20,40,40,180,180,180,180,180,180,180,180,180,180,180,180,180,180]";
	
	/**
	 * Number of steps in the last navigation passed to setup; index i of every joined column
	 * string describes step i.
	 */
	private int rowCount;
	private String description;
	private String modules;
	private boolean validateParentChildRelationshipsForMappedData;
	private EngineType.Enum engineType;
	
	/**
	 * Per-step flag list: "1" when the step's target is a flow-control or not-applicable section,
	 * otherwise "0".
	 */
	private final List<String> areControls = new ArrayList<String>();
	private String areControlsString;
	
	private final List<String> toControls = new ArrayList<String>();
	private String toControlsString;
	
	private final List<String> toTables = new ArrayList<String>();
	private String toTablesString;
	
	private final List<String> toColumns = new ArrayList<String>();
	private String toColumnsString;
	
	private final List<String> searchAttributes = new ArrayList<String>();
	private String searchAttributesString;
	
	private final List<String> preActions = new ArrayList<String>();
	private String preActionsString;
	
	private final List<String> actions = new ArrayList<String>();
	private String actionsString;
	
	private final List<String> postActions = new ArrayList<String>();
	private String postActionsString;
	
	private final List<String> para1s = new ArrayList<String>();
	private String para1sString;
	
	private final List<String> para2s = new ArrayList<String>();
	private String para2sString;
	
	private final List<String> para3s = new ArrayList<String>();
	private String para3sString;
	
	private final List<String> para4s = new ArrayList<String>();
	private String para4sString;
	
	private final List<String> para5s = new ArrayList<String>();
	private String para5sString;
	
	private final List<String> para6s = new ArrayList<String>();
	private String para6sString;
	
	private final List<String> para7s = new ArrayList<String>();
	private String para7sString;
	
	private final List<String> para8s = new ArrayList<String>();
	private String para8sString;


	private MapperUseType.Enum mapperType;

	public HTMLNavigationService(){
	}

	public String getActionsString() {
		return actionsString;
	}

	public String getAreControlsString() {
		return areControlsString;
	}

	public String getDescription() {
		return description;
	}
	
	public EngineType.Enum getEngineType() {
		return engineType;
	}
	
	public String getModules() {
		return modules;
	}
	
	public boolean getValidateParentChildRelationshipsForMappedData() {
		return validateParentChildRelationshipsForMappedData;
	}

	public String getPara1sString() {
		return para1sString;
	}

	public String getPara2sString() {
		return para2sString;
	}

	public String getPara3sString() {
		return para3sString;
	}

	public String getPara4sString() {
		return para4sString;
	}

	public String getPara5sString() {
		return para5sString;
	}

	public String getPara6sString() {
		return para6sString;
	}

	public String getPara7sString() {
		return para7sString;
	}

	public String getPara8sString() {
		return para8sString;
	}

	public String getPostActionsString() {
		return postActionsString;
	}

	public String getPreActionsString() {
		return preActionsString;
	}

	public int getRowCount() {
		return rowCount;
	}

	public String getSearchAttributesString() {
		return searchAttributesString;
	}

	public String getToColumnsString() {
		return toColumnsString;
	}

	public String getToControlsString() {
		return toControlsString;
	}

	public String getToTablesString() {
		return toTablesString;
	}

	public MapperUseType.Enum getMapperType() {
		return mapperType;
	}
	
	/**
	 * Puts every field back to its default, so a second setup call never appends rows to the lists
	 * left by an earlier navigation.
	 */
	private void refresh() {
		rowCount = 0;
		engineType = null;
		modules = "";
		description = "";
		// Defaults to true, not false, for the period before setup copies the navigation's own
		// value.
		validateParentChildRelationshipsForMappedData = true;
		
		searchAttributes.clear();
		searchAttributesString = "";
		
		areControls.clear();
		areControlsString = "";
		
		toControls.clear();
		toControlsString = "";
		
		toTables.clear();
		toTablesString = "";
		
		toColumns.clear();
		toColumnsString = "";

		preActions.clear();
		preActionsString = "";

		actions.clear();
		actionsString = "";

		postActions.clear();
		postActionsString = "";

		para1s.clear();
		para1sString = "";

		para2s.clear();
		para2sString = "";

		para3s.clear();
		para3sString = "";

		para4s.clear();
		para4sString = "";

		para5s.clear();
		para5sString = "";

		para6s.clear();
		para6sString = "";

		para7s.clear();
		para7sString = "";

		para8s.clear();
		para8sString = "";

		// The mapper type defaults to UNDEFINED rather than null, unlike engineType.
		mapperType = MapperUseType.UNDEFINED;
	}
	
	/**
	 * Must be called before the getters are read. Running refresh first makes the call repeatable
	 * on the same instance.
	 */
	public void setup(Navigation set){
		refresh();
		engineType = set.getEngineType();
		description = set.getDescription();
		modules = set.getModules();
		mapperType = set.getMapperUseType();
		validateParentChildRelationshipsForMappedData = set.getValidateParentChildRelationshipsForMappedData();
		List<NavigationStep> steps = set.getSteps();
		// Taken from the step list size, so it matches the number of entries added below to the
		// lists filled directly in this loop.
		rowCount = steps.size();
		for (NavigationStep step : steps) {
			String searchAttribute = step.getSearchAttribute();
			// A null search attribute becomes an empty cell, so the list keeps one entry per step.
			searchAttributes.add((searchAttribute == null) ? "" : searchAttribute);

			// The step's target is turned into a section ID, and that ID decides which of three
			// cases fills the control, table and column cells.
			String toSectionId = NavigationFactory.generateSectionID(step);
			// Case with no target: the flag is "0" and the control, table and column cells are all
			// blank.
			if (toSectionId == "") {
				areControls.add("0");
				toControls.add("");
				toTables.add("");
				toColumns.add("");
			} else if (NavigationFactory.isFlowControlSection(toSectionId) || NavigationFactory.isNotApplicableSection(toSectionId)) {
				// Flow-control and not-applicable targets are shown as controls: the escaped
				// section ID goes into the control cell, and the table and column cells stay
				// blank.
				areControls.add("1");
				toControls.add(InventoryEditorService.escapeQuotes(toSectionId));
				toTables.add("");
				toColumns.add("");
			} else {
				areControls.add("0");
				toControls.add("");
				// Any other section ID is split into a table part and a column part.
				InventoryEditorService.TableAndColumn tableAndColumn = InventoryEditorService.getTableAndColumn(toSectionId);
				// If either part is null or empty, both cells stay blank, so a half-resolved
				// target never shows only a table or only a column.
				if ((tableAndColumn.tableName == null) || tableAndColumn.tableName.equals("")
						|| (tableAndColumn.columnName == null) || tableAndColumn.columnName.equals("")) {
				 	toTables.add("");
					toColumns.add("");
				} else {
					// Both names are trimmed before escaping; for example, a table part of "ORDERS
					// " and a column part of "ID" give the cells "ORDERS" and "ID".
					toTables.add(InventoryEditorService.escapeQuotes(tableAndColumn.tableName.trim()));
					toColumns.add(InventoryEditorService.escapeQuotes(tableAndColumn.columnName.trim()));
				}
			}

			String preAction = step.getPreAction();
			preActions.add((preAction == null) ? "" : preAction);

			String action = step.getAction();
			actions.add((action == null) ? "" : action);

			String postAction = step.getPostAction();
			postActions.add((postAction == null) ? "" : postAction);

			// The argument index passed for each list runs from 0 to 7, so para1s through para8s
			// map to the step's first through eighth arguments.
			NavigationEditorService.addArgumentToStringList(step, para1s, 0);
			NavigationEditorService.addArgumentToStringList(step, para2s, 1);
			NavigationEditorService.addArgumentToStringList(step, para3s, 2);
			NavigationEditorService.addArgumentToStringList(step, para4s, 3);
			NavigationEditorService.addArgumentToStringList(step, para5s, 4);
			NavigationEditorService.addArgumentToStringList(step, para6s, 5);
			NavigationEditorService.addArgumentToStringList(step, para7s, 6);
			NavigationEditorService.addArgumentToStringList(step, para8s, 7);
		}
		// Joining happens once, after the loop, so the string fields only reflect the fully built
		// lists.
		searchAttributesString = NavigationEditorService.getStringFromList(searchAttributes, false);
		preActionsString = NavigationEditorService.getStringFromList(preActions, false);
		actionsString = NavigationEditorService.getStringFromList(actions, false);
		postActionsString = NavigationEditorService.getStringFromList(postActions, false);
		// The flag list is the only one joined with the second argument set to true; every other
		// column passes false.
		areControlsString = NavigationEditorService.getStringFromList(areControls, true);
		toControlsString = NavigationEditorService.getStringFromList(toControls, false);
		toTablesString = NavigationEditorService.getStringFromList(toTables, false);
		toColumnsString = NavigationEditorService.getStringFromList(toColumns, false);
		para1sString = NavigationEditorService.getStringFromList(para1s, false);
		para2sString = NavigationEditorService.getStringFromList(para2s, false);
		para3sString = NavigationEditorService.getStringFromList(para3s, false);
		para4sString = NavigationEditorService.getStringFromList(para4s, false);
		para5sString = NavigationEditorService.getStringFromList(para5s, false);
		para6sString = NavigationEditorService.getStringFromList(para6s, false);
		para7sString = NavigationEditorService.getStringFromList(para7s, false);
		para8sString = NavigationEditorService.getStringFromList(para8s, false);
	}
	
}
