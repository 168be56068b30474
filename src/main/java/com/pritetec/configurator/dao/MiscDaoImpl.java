/*
 * Reads and writes, over Spring JDBC, a menu hierarchy kept in EBS_RESPONSIBILITY_MENU, the links
 * from its form functions to inventory tables, and a patch_log table, and also serves sequence
 * lookups and the current database session id. init must run after setDataSource and before any
 * query method, because every query goes through the wrapper that init builds. To build a tree,
 * getMenuNode finds a root node, loadTablesStructures maps form function ids to table nodes, and
 * getMenuTree hangs the menu rows under the root and attaches those tables. Menu rows move in and
 * out as XML: the import deletes all rows, parses the upload, checks it for duplicate sequences
 * and batch-inserts it, while the export streams every row as one element.
 */
package com.pritetec.configurator.dao;

import com.pritetec.configurator.autoinjectors.general.GeneralConstants;
import com.pritetec.configurator.dao.util.DaoUtil;
import com.pritetec.configurator.dao.util.JdbcTemplateMultiSchemaWrapper;
import com.pritetec.configurator.domain.AppliedPatch;
import com.pritetec.configurator.domain.DataColumn;
import com.pritetec.configurator.knowledge.reports.MenuNode;
import com.pritetec.configurator.knowledge.reports.ReportGenerationEngine;
import com.pritetec.configurator.knowledge.reports.TableNode;
import com.pritetec.configurator.service.ProjectBuildService;
import com.pritetec.configurator.utility.Config;
import com.pritetec.configurator.utility.CurrentProjectContextHolder;
import com.pritetec.configurator.utility.SCUtil;
import com.pritetec.configurator.utility.ViewBean;
import com.pritetec.configurator.utility.Viewer;
import com.pritetec.configurator.utility.XmlNavigatorParser;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.lang.StringEscapeUtils;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.jdbc.core.simple.SimpleJdbcCall;
import org.springframework.util.Assert;

public class MiscDaoImpl implements MiscDao {

	/**
	 * Used only by loadTablesStructures, and only when loadColumns is true, to fetch the column
	 * names of each table.
	 */
	private InventoryDao inventoryDao;	
	private DataSource dataSource; 
	/**
	 * Null until init runs, so calling any query method before init fails.
	 */
	private JdbcTemplateMultiSchemaWrapper sjt;

	public void setInventoryDao(InventoryDao inventoryDao) {
		this.inventoryDao = inventoryDao;
	}

	public void setDataSource(DataSource dataSource) {
		this.dataSource = dataSource;
	}

	@Override
	public void init() {
		// Reads the dataSource field, so setDataSource has to be called first.
		sjt = new JdbcTemplateMultiSchemaWrapper(new JdbcTemplate(dataSource), false);
	}

	@Override
	public MenuNode getMenuNode(String rootMenuId, String rootMenuPrompt, ReportGenerationEngine reportGenerationEngine) {
		// Matches on both menu id and display text; the root node gets level 0, and because getInt
		// yields 0 for SQL NULL, a row without SUBMENU_ID gives a submenu id of 0.
		List<MenuNode> temp = sjt.query("select a.MENU_ID,a.SUBMENU_ID,a.DISPLAY_SEQUENCE MENU_SEQUENCE,a.DISPLAY_TEXT MENU_NAME,a.FORM_FUNCTION_ID  "
				+ "from EBS_RESPONSIBILITY_MENU a where A.MENU_ID = ? and a.DISPLAY_TEXT=?", new RowMapper<MenuNode>() {

					@Override
					public MenuNode mapRow(ResultSet rs, int rowNum)
							throws SQLException {
						
						String menuName = rs.getString("MENU_NAME");
						Integer menuId = rs.getInt("MENU_ID");
						Integer subMenuId = rs.getInt("SUBMENU_ID");
						Integer menuSeq = rs.getInt("MENU_SEQUENCE");
						
						return new MenuNode(menuId, subMenuId, menuName, 0, menuSeq, reportGenerationEngine);
					}
				}, rootMenuId, rootMenuPrompt);
		// Spring's Assert throws IllegalArgumentException when two or more rows match, and the
		// message lists every node returned.
		Assert.isTrue(temp.size() <= 1, "getMenuNode(" + rootMenuId + "," + rootMenuPrompt +
				"," + reportGenerationEngine + "): Expected 0 or 1 values, but instead received " + temp.size() +
				".  Values are:  " + temp);
		return DaoUtil.getSingleReturnValueFromListOrNull(temp);
	}

	/**
	 * The query:
	 * 
	 * select lpad(' ',20*(level-1)) || a.DISPLAY_TEXT  prompt_name,level, a.MENU_ID, a.SUBMENU_ID,a.DISPLAY_SEQUENCE MENU_SEQUENCE,a.DISPLAY_TEXT MENU_NAME,a.FORM_FUNCTION_ID
	 * from ( select * from EBS_RESPONSIBILITY_MENU res ) a
	 *  start with ( a.MENU_ID = ?
	 * ) connect by prior a.SUBMENU_ID =a.MENU_ID
	 * 
	 * Note: lpad(' ',20*(level-1)) || a.DISPLAY_TEXT is used for debugging purpose.
	 * 
	 * returns a result ordered in a tree order. For example the result will be displayed like
	 * some root menu
	 *           +Inventory                               
	 *             +Items                               
	 *               Basic                            
	 *                 Unit of Measure Classes          
	 *                 Units of Measure (UOM)           
	 *             Cost            
	 */
	@Override
	public MenuNode getMenuTree(Map<Integer, List<TableNode>> functionIdsToTablesMap, MenuNode rootMenuNode, ReportGenerationEngine reportGenerationEngine) {

		// The CONNECT BY walk starts at rows whose MENU_ID is the root's submenu id and returns
		// rows depth-first with LEVEL from 1, so a row's parent always comes before it; the padded
		// prompt_name column is never read below.
		List<Map<String,Object>> mapList =
				sjt.queryForList("select lpad(' ',20*(level-1)) || a.DISPLAY_TEXT  prompt_name,"
						+ "level, a.MENU_ID, a.SUBMENU_ID,a.DISPLAY_SEQUENCE MENU_SEQUENCE,a.DISPLAY_TEXT MENU_NAME,a.FORM_FUNCTION_ID"
						+ " from ( select * from EBS_RESPONSIBILITY_MENU res ) a "
						+ "  start with ( a.MENU_ID = ?"
						+ " ) connect by prior a.SUBMENU_ID =a.MENU_ID",
						rootMenuNode.getSubMenuId());

		// Starting below any real level sends the first row into the deeper-level branch, which
		// attaches it directly to rootMenuNode.
		int previousLevel = -2;
		MenuNode lastMenuNode = rootMenuNode;
		// One counter for the whole result, not one per parent: three rows with DISPLAY_SEQUENCE 0
		// get 1, 2 and 3 in the order they come back.
		int tempInt = 0;

		for (Map<String,Object> map : mapList) {
			String menuName = (String)map.get("MENU_NAME");
			Integer menuId = DaoUtil.getIntegerFromResultMap(map, "MENU_ID");
			Integer subMenuId = DaoUtil.getIntegerFromResultMap(map, "SUBMENU_ID");
			Integer functionId = DaoUtil.getIntegerFromResultMap(map, "FORM_FUNCTION_ID");
			int menuSeq = DaoUtil.getIntegerFromResultMap(map, "MENU_SEQUENCE");
			if (menuSeq == 0){
				tempInt++;
				menuSeq = tempInt;
			}
			
			int level = DaoUtil.getIntegerFromResultMap(map, "LEVEL");

			MenuNode currentMenuNode = new MenuNode(menuId, subMenuId, menuName, level, menuSeq, reportGenerationEngine);

			// Rows without a function id, or whose function has no entry in the map, get no
			// tables.
			if (functionId != null) {
				List<TableNode> tables = functionIdsToTablesMap.get(functionId);
				if (tables != null) {
					currentMenuNode.addTables(tables);
				}
			}

			// Same level as the previous row: a sibling, so it shares the previous node's parent.
			if (level == previousLevel) {

				MenuNode parentMenuNode = lastMenuNode.getParentMenuNode();
				parentMenuNode.addChild(currentMenuNode);
				currentMenuNode.setParentMenuNode(parentMenuNode);

				lastMenuNode = currentMenuNode;

			} else if (level > previousLevel) {

				// Deeper level: in depth-first order a child directly follows its parent, so the
				// previous node is the parent.
				lastMenuNode.addChild(currentMenuNode);
				currentMenuNode.setParentMenuNode(lastMenuNode);

				lastMenuNode = currentMenuNode;

			} else {

				// Shallower level, e.g. a row at level 2 after one at level 4: the parent is
				// looked up from the previous node by passing the new level, so the row attaches
				// under an ancestor rather than beside the previous node.
				MenuNode parentMenuNode = lastMenuNode.getParentMenuNode(level);
				parentMenuNode.addChild(currentMenuNode);
				currentMenuNode.setParentMenuNode(parentMenuNode);

				lastMenuNode = currentMenuNode;
			}

			previousLevel = level;

		}
		
		// Children are appended in query order, so the root sorts them only after every row is
		// attached.
		rootMenuNode.sortChildrenbyDocSeq();

		return rootMenuNode;

	}

	@Override
	public Map<Integer, List<TableNode>> loadTablesStructures(
			String rootMenuId, String rootMenuPrompt, ReportGenerationEngine reportGenerationEngine, boolean loadColumns) {

		// Collects the distinct form function ids reachable from the root matched by id and
		// display text, then joins them to their linked inventory tables, ordered by link display
		// sequence and then table name.
		List<Map<String,Object>> mapList = 
				sjt.queryForList("""
						select TEMPTABLE.FORM_FUNCTION_ID,i.name as inventory_name,TEMPTABLE.inventory_id,TEMPTABLE.DISPLAY_SEQUENCE
						 FROM inventory i,
						( select assoc.FORM_FUNCTION_ID,assoc.inventory_id,assoc.DISPLAY_SEQUENCE 
						 FROM 
						  (select DISTINCT a.FORM_FUNCTION_ID from EBS_RESPONSIBILITY_MENU a 
							start with  
							( a.MENU_ID = ?  
							and a.DISPLAY_TEXT=?
							) 
							connect by  
							prior a.SUBMENU_ID =a.MENU_ID
						) function_ids, 
						  INVENTORY_X_EBS_FORM_FUNCTION assoc
						   WHERE function_ids.FORM_FUNCTION_ID = assoc.FORM_FUNCTION_ID 
						) TEMPTABLE
						  WHERE TEMPTABLE.inventory_id=i.id
						order by TEMPTABLE.DISPLAY_SEQUENCE,i.name
						""", rootMenuId, rootMenuPrompt);

		// One list per function id, each kept in query order; a table linked to several functions
		// gets a separate TableNode in each list.
		Map<Integer, List<TableNode>> mappings = new HashMap<Integer, List<TableNode>>();

		for (Map<String,Object> map : mapList) {
			Integer functionId = DaoUtil.getIntegerFromResultMap(map, "FORM_FUNCTION_ID");

			String tableName = (String)map.get("inventory_name");
			int tableId = DaoUtil.getIntegerFromResultMap(map, "inventory_id");

			List<String> columns = new ArrayList<String>();

			// With loadColumns a table without data columns is dropped from the map entirely;
			// without it each node gets an empty column list and no table is dropped.
			if (loadColumns) {
				List<DataColumn> dataColumns = inventoryDao.getDataColumns(tableId, true, false);
				if (dataColumns.isEmpty()) {
					continue;
				}
				for (DataColumn dataColumn : dataColumns) {
					columns.add(dataColumn.getName());
				}
			}

			TableNode tableItem = new TableNode(tableId, tableName, "", reportGenerationEngine);
			tableItem.setColumns(columns);

			// Get-or-create: the first table seen for a function starts its list.
			List<TableNode> tables = mappings.get(functionId);

			if (tables == null) {
				List<TableNode> tablesTemp = new ArrayList<TableNode>();
				tablesTemp.add(tableItem);
				mappings.put(functionId, tablesTemp);

			} else {
				tables.add(tableItem);
			}
		}

		return mappings;
	}

	
	@Override
	public List<ViewBean> getSubDataFromMenuId(Integer menuIdParam) {
		// Returns only the direct children of the given menu id, not the whole subtree.
		String sqlStatement = " select a.DISPLAY_TEXT,a.MENU_ID, a.SUBMENU_ID,a.DISPLAY_SEQUENCE,a.FORM_FUNCTION_ID "
				+ " from EBS_RESPONSIBILITY_MENU a "
				+ " where  a.MENU_ID=?";
		// The two special tree node ids list their children alphabetically, ignoring case; every
		// other menu keeps its display sequence order.
		if (menuIdParam.intValue()== GeneralConstants.TREE_NODE_ID_REPOSITORY ||
				menuIdParam.intValue()== GeneralConstants.TREE_NODE_ID_ORACLE_RESPONSIBILITIES) {
			sqlStatement += " order by upper(a.DISPLAY_TEXT)";
		} else {
			sqlStatement += " order by a.DISPLAY_SEQUENCE";
		}
		return sjt.query(
				sqlStatement,new RowMapper<ViewBean>() {
					@Override
					public ViewBean mapRow(ResultSet rs, int rowNum) throws SQLException {
						// getInt yields 0 for SQL NULL, so a row without a submenu or function
						// gives 0 in the bean, not null.
						Integer menuId = rs.getInt("MENU_ID");
						Integer subMenuId = rs.getInt("SUBMENU_ID");
						String prompt = rs.getString("DISPLAY_TEXT");
						Integer functionId = rs.getInt("FORM_FUNCTION_ID");
						ViewBean bean = new ViewBean();
						bean.setPROMPT(prompt);
						bean.setMENU_ID(menuId);
						bean.setSUBMENU_ID(subMenuId);
						bean.setFUNCTION_ID(functionId);
						return bean;
					}
				},
				menuIdParam);
	}
	
	
	@Override
	public List<ViewBean> getSubDataFromFunctionTableId(Integer functionIdParam, Integer tableIdParam, 
			Viewer.MenuNodeType menuNodeType, Viewer.BrowseType browseType) {
		
		// The nine scalar subqueries pick the names of the columns at sequence 0 to 8 of each
		// table, and childrenCount counts links under the same function whose parent is this
		// table.
		String sqlStatement = 
				new StringBuilder().
				append(" select li.inventory_id,li.FORM_FUNCTION_ID,i.name as DATASTRUCTHDRTITLE,").
				append(" (select ic.name from inventory_column ic where ic.inventory_id = i.id and ic.sequence = 0) as column0, ").
				append(" (select ic.name from inventory_column ic where ic.inventory_id = i.id and ic.sequence = 1) as column1, ").
				append(" (select ic.name from inventory_column ic where ic.inventory_id = i.id and ic.sequence = 2) as column2, ").
				append(" (select ic.name from inventory_column ic where ic.inventory_id = i.id and ic.sequence = 3) as column3, ").
				append(" (select ic.name from inventory_column ic where ic.inventory_id = i.id and ic.sequence = 4) as column4, ").
				append(" (select ic.name from inventory_column ic where ic.inventory_id = i.id and ic.sequence = 5) as column5, ").
				append(" (select ic.name from inventory_column ic where ic.inventory_id = i.id and ic.sequence = 6) as column6, ").
				append(" (select ic.name from inventory_column ic where ic.inventory_id = i.id and ic.sequence = 7) as column7, ").
				append(" (select ic.name from inventory_column ic where ic.inventory_id = i.id and ic.sequence = 8) as column8, ").
				append(" (select count(*) from   INVENTORY_X_EBS_FORM_FUNCTION litemp where  litemp.FORM_FUNCTION_ID =").
				append(functionIdParam).
				append(" and litemp.parent_inventory_id=li.inventory_id) childrenCount").
				append(" from INVENTORY_X_EBS_FORM_FUNCTION li,inventory i where").
				append(" i.ID = li.inventory_id ").
				toString();
		
		// Only keep tables that have at least one data entry column
		if (browseType.equals(Viewer.BrowseType.NAVIGATOR_TREE) || 
				browseType.equals(Viewer.BrowseType.MAINTENANCE_TREE) && menuNodeType.equals(Viewer.MenuNodeType.FORM_NAVIGATION)) {
			// As && binds tighter than ||, this data-entry filter applies to every NAVIGATOR_TREE
			// browse, but to MAINTENANCE_TREE only when the node type is FORM_NAVIGATION; the text
			// before it ends in a space, so the appended "and" joins cleanly.
			sqlStatement += "and (select count (is_data_entry) from inventory_column where inventory_id = i.id and is_data_entry = 'Y') > 0 ";
		} 
		// The function filter is always applied, whatever the node or browse type.
		sqlStatement += " and li.FORM_FUNCTION_ID ="+functionIdParam;
		
		// Three cases follow: no table id on a FORM or FORM_INVENTORY node keeps only top-level
		// links; a table id keeps only that table's children; any other case adds no parent
		// filter.
		if (tableIdParam==null && 
				(menuNodeType.equals(Viewer.MenuNodeType.FORM) || menuNodeType.equals(Viewer.MenuNodeType.FORM_INVENTORY))
				) {
			
			/*
			 * We want to remove any row that is referenced as a parent_inventory_id
			 * such that the same form_function_id does not point to a child record
			 */
			sqlStatement = new StringBuilder().
			append(sqlStatement).
			append(" and (").
			append(" li.parent_inventory_id is null").
			append(" or ").
			append(" li.FORM_FUNCTION_ID not in(").
			append(" (").
			append("  select distinct FORM_FUNCTION_ID from   INVENTORY_X_EBS_FORM_FUNCTION litemp where ").
			append("  li.parent_inventory_id=litemp.inventory_id").
			append(" ))").
			append(")").
			toString();
			
		} else if (tableIdParam!=null){
			// Lists only the tables linked under this function as children of the given table.
			sqlStatement += " and  li.parent_inventory_id="+tableIdParam;
		} 
					
		sqlStatement  += " order by li.DISPLAY_SEQUENCE,i.name";
		
		List<Map<String,Object>> mapList = sjt.queryForList(sqlStatement);
		List<ViewBean> res = new ArrayList<ViewBean>();
		for (Map<String,Object> map : mapList) {
			Integer tableId = DaoUtil.getIntegerFromResultMap(map, "inventory_id");
			String tableTitle = (String)map.get("DATASTRUCTHDRTITLE");
			String columnTitle1 = (String)map.get("column0");
			String columnTitle2 = (String)map.get("column1");
			String columnTitle3 = (String)map.get("column2");
			String columnTitle4 = (String)map.get("column3");
			String columnTitle5 = (String)map.get("column4");
			String columnTitle6 = (String)map.get("column5");
			String columnTitle7 = (String)map.get("column6");
			String columnTitle8 = (String)map.get("column7");
			String columnTitle9 = (String)map.get("column8");
			// Lets the caller tell whether a table has child tables under this function.
			int childrenCount = DaoUtil.getIntegerFromResultMap(map, "childrenCount");
			

			// The column check only ever drops a table in MAINTENANCE_TREE: there a table is kept
			// only if one of its first nine column names is present and not the NOTUSED marker;
			// columns at sequence 9 and above are never examined.
			if (
					(columnTitle1!=null && !GeneralConstants.isStringEqualToNOTUSED(columnTitle1)) ||
					(columnTitle2!=null && !GeneralConstants.isStringEqualToNOTUSED(columnTitle2)) || 
					(columnTitle3!=null && !GeneralConstants.isStringEqualToNOTUSED(columnTitle3))|| 
					(columnTitle4!=null && !GeneralConstants.isStringEqualToNOTUSED(columnTitle4))|| 
					(columnTitle5!=null && !GeneralConstants.isStringEqualToNOTUSED(columnTitle5))|| 
					(columnTitle6!=null && !GeneralConstants.isStringEqualToNOTUSED(columnTitle6))|| 
					(columnTitle7!=null && !GeneralConstants.isStringEqualToNOTUSED(columnTitle7))|| 
					(columnTitle8!=null && !GeneralConstants.isStringEqualToNOTUSED(columnTitle8))|| 
					(columnTitle9!=null && !GeneralConstants.isStringEqualToNOTUSED(columnTitle9)) || 
					!(browseType.equals(Viewer.BrowseType.MAINTENANCE_TREE))
					) {
				
				ViewBean bean = new ViewBean();
				bean.setTableId(tableId);
				bean.setTitle(tableTitle);
				bean.setChildrenCount(childrenCount);
				res.add(bean);
			}
		}
		return res;
	}

	@Override
	public void insertEntriesIntoEbsResponsibilityMenuTable(
			List<XmlNavigatorParser.EbsResponsibilityRecord> rows) {

		// The array order must match the column order of the insert below, since values bind to
		// the placeholders by position.
		final List<Object[]> batchArgList = new ArrayList<Object[]>();
		for (XmlNavigatorParser.EbsResponsibilityRecord row : rows) {
			Object[] batchRow = new Object[5];
			int index = 0;

			batchRow[index++] = row.getMenuId();
			batchRow[index++] = row.getSubMenuId();
			batchRow[index++] = row.getDisplaySequence();
			batchRow[index++] = row.getDisplayText();
			batchRow[index++] = row.getFormFunctionId();

			batchArgList.add(batchRow);
		}

		// Sends every record in one batch.
		sjt.batchUpdate("insert into EBS_RESPONSIBILITY_MENU(MENU_ID,SUBMENU_ID,DISPLAY_SEQUENCE,DISPLAY_TEXT,FORM_FUNCTION_ID) values "
				+ "(?,?,?,?,?)", batchArgList);

	}

	@Override
	public void deleteOldAndInsertNewEntriesIntoEbsResponsibilityMenuTable(InputStream is) {
		try {
			// Rows are deleted before the upload is parsed, so on success the table holds only the
			// document's records.
			sjt.update("delete from EBS_RESPONSIBILITY_MENU");
			XmlNavigatorParser xmlNavigatorParser = new XmlNavigatorParser();
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// Do not resolve external entities from the uploaded document
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			SAXParser parser = factory.newSAXParser();
			parser.parse(is, xmlNavigatorParser);
			// Runs before any insert, so a document with a duplicate sequence adds no rows.
			verifyEbsResponsibilityRecords(xmlNavigatorParser.allRecords);
			insertEntriesIntoEbsResponsibilityMenuTable(xmlNavigatorParser.allRecords);
		} catch (Exception e) {
			// Parser and SQL exceptions are wrapped in Error; the Error thrown by the verification
			// is not an Exception, so it passes this catch unwrapped.
			throw new Error(e);
		}
	}


	/**
	 * Groups display texts by menu id and then sequence, and reports every pair used more than
	 * once: two records with menu "6", sequence "40" and texts A and B give one issue. Keys are
	 * compared as strings, so "040" and "40" count as different.
	 */
	private static final void verifyEbsResponsibilityRecords(List<XmlNavigatorParser.EbsResponsibilityRecord> records) {

		Map<String, Map<String, List<String>>> map = new HashMap<String, Map<String, List<String>>>();
		for (XmlNavigatorParser.EbsResponsibilityRecord record : records) {
			Map<String, List<String>> subMap = map.get(record.getMenuId());
			if (subMap == null) {
				subMap = new HashMap<String, List<String>>();
				map.put(record.getMenuId(), subMap);
			}
			List<String> list = subMap.get(record.getDisplaySequence());
			if (null == list) {
				list = new ArrayList<String>();
				subMap.put(record.getDisplaySequence(), list);
			}
			list.add(record.getDisplayText());
		}
		List<String> issueList = new ArrayList<String>();
		for (String menuId : map.keySet()) {
			Map<String, List<String>> subMap = map.get(menuId);
			for (String sequence : subMap.keySet()) {
				List<String> list = subMap.get(sequence);
				if (list.size() > 1) {
					issueList.add("Invalid set of EbsResponsibilityRecords: menu id: " + menuId + ", sequence: " + sequence + 
							" has been used more than once, by the following display names:  " + list + "<br/><br/>");
				}
			}
		}

		// All issues go into a single Error, each ending in HTML line breaks.
		if (issueList.size() > 0) {
			throw new Error(issueList.toString());
		}
	}

	/**
	 * Writes each row to the writer as a side effect and returns null, so the list the query
	 * builds is ignored.
	 */
	private static final class EbsResponsibilityExporterRowMapper implements RowMapper<Object> {

		private final PrintWriter pw;

		public EbsResponsibilityExporterRowMapper(PrintWriter pw) {
			this.pw = pw;
		}

		@Override
		public Object mapRow(ResultSet rs, int rowNum)
				throws SQLException {

			// Values are read as strings and escaped with escapeXml, so quotes, ampersands and
			// angle brackets cannot break the attribute values.
			String menuId = rs.getString("MENU_ID");
			String subMenuId = rs.getString("SUBMENU_ID");
			String displaySequence = rs.getString("DISPLAY_SEQUENCE");
			String displayText = rs.getString("DISPLAY_TEXT");
			String formFunctionId = rs.getString("FORM_FUNCTION_ID");
			// example: <n m="6" sm="32" s="40" f="860" t="AP Invoices"/>
			pw.print("<"); pw.print("n"); pw.print(" ");
			// The attributes m, sm, s, f and t carry menu id, submenu id, display sequence,
			// function id and display text, in that order.
			pw.print("m");
			pw.print("=\"");
			pw.print(StringEscapeUtils.escapeXml(SCUtil.getNullAsEmptyStringOrData(menuId)));
			pw.print("\" ");
			pw.print("sm");
			pw.print("=\"");
			pw.print(StringEscapeUtils.escapeXml(SCUtil.getNullAsEmptyStringOrData(subMenuId)));
			pw.print("\" ");
			pw.print("s");
			pw.print("=\"");
			pw.print(StringEscapeUtils.escapeXml(SCUtil.getNullAsEmptyStringOrData(displaySequence)));
			pw.print("\" ");
			pw.print("f");
			pw.print("=\"");
			pw.print(StringEscapeUtils.escapeXml(SCUtil.getNullAsEmptyStringOrData(formFunctionId)));
			pw.print("\" ");
			pw.print("t");
			pw.print("=\"");
			pw.print(StringEscapeUtils.escapeXml(SCUtil.getNullAsEmptyStringOrData(displayText)));
			pw.println("\"/>");

			return null;
		}
	}

	@Override
	public void exportEntriesFromEbsResponsibilityMenuTable(OutputStream os) {
		// The writer encodes as UTF-8 to match the declaration on the next line.
		PrintWriter pw = new PrintWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));
		pw.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		pw.println("<navigators>");
		// Rows come out grouped by menu id and ordered by sequence within each menu.
		sjt.query("select MENU_ID,SUBMENU_ID,DISPLAY_SEQUENCE,DISPLAY_TEXT,FORM_FUNCTION_ID from " +
				"EBS_RESPONSIBILITY_MENU order by MENU_ID, DISPLAY_SEQUENCE ", new EbsResponsibilityExporterRowMapper(pw));
		pw.println("</navigators>");
		// The writer is flushed, not closed, so buffered output reaches the stream while the
		// caller's stream stays open.
		pw.flush();
	}

	@Override
	public BigInteger getNextSequenceValue(final String sequenceName) {
		// DUAL returns one row, so the first element is the sequence's next value; the name is
		// built into the SQL text.
		return (BigInteger)sjt.query("SELECT " + sequenceName + ".NEXTVAL FROM DUAL", new DaoUtil.BigIntegerRowMapper()).get(0);
	}
	
	@Override
	public int getSequenceIncrement(String schemaName, String sequenceName) {
		// The function name is the configured schema prefix plus "_GSI", called in the SYS schema
		// through a new SimpleJdbcCall on dataSource, not through the wrapper.
		String procedureName = Config.getSchemaNamePrefix() + "_GSI";
		CurrentProjectContextHolder.assertPrimarySchema(sjt.getSjt());
	    SimpleJdbcCall call = new SimpleJdbcCall(dataSource).withFunctionName(procedureName).withSchemaName("SYS");
	    SqlParameterSource in = new MapSqlParameterSource().addValue("p_schema_name", schemaName).addValue("p_sequence_name", sequenceName);
	    BigDecimal result = call.executeFunction(BigDecimal.class, in);
	    // The BigDecimal result is cut to an int.
	    return result.intValue();
	}
	
	@Override
	public List<AppliedPatch> getAppliedPatches() {
		// Oldest patch first.
		return sjt.query("select * from patch_log order by applied_on asc", 
				new AppliedPatchRowMapper());
	}
	
	private static final class AppliedPatchRowMapper implements RowMapper<AppliedPatch> {
		@Override
		public AppliedPatch mapRow(ResultSet rs, int rowNum) throws SQLException {
			// The type column must hold the exact name of a PATCH_LOG_TYPE constant, or valueOf
			// throws IllegalArgumentException.
			return new AppliedPatch(
					rs.getInt("id"),
					rs.getString("name"),
					new Date(rs.getTimestamp("applied_on").getTime()),
					rs.getInt("applied_by"),
					ProjectBuildService.PATCH_LOG_TYPE.valueOf(rs.getString("type")),
					rs.getString("log")
					);
		}
	}
	
	@Override
	public void logPatch(String name, ProjectBuildService.PATCH_LOG_TYPE type, String log) {
		// The id comes from the PATCH_LOG_ID sequence and the user from the current context;
		// applied_on is not set here, unlike in logPatches.
		sjt.update("insert into patch_log (id, name, type, applied_by, log) values " +
				" (PATCH_LOG_ID.NEXTVAL, ?, ?, ?, ?)", name, type.toString(), CurrentProjectContextHolder.getUserId(), log);
	}
	
	@Override
	public void logPatches(List<AppliedPatch> patches) {
		for (AppliedPatch patch : patches) {
			// One insert per patch, not batched: the applied_on and applied_by values are kept,
			// but every row gets a new id from the sequence.
			sjt.update("insert into patch_log (id, name, type, applied_by, applied_on, log) values " +
					" (PATCH_LOG_ID.NEXTVAL, ?, ?, ?, ?, ?)", 
					patch.getName(), patch.getType().toString(), patch.getAppliedBy(), patch.getAppliedOn(), patch.getLog());
		}
	}
	
	@Override
	public AppliedPatch getAppliedPatch(int patchId) {
		// Yields the patch with that id, or null when none matches.
		return DaoUtil.getSingleReturnValueFromListOrNull(sjt.query("select * from patch_log where id = ?", 
				new AppliedPatchRowMapper(), patchId));
	}
	
	/**
	 * @return array length 2, with session id, and serial number, respectively
	 */
	@Override
	public String[] getCurrentOracleSessionIdAndSerialNumber() {
		// Reads one row from dual with a two-column mapper, giving the session id first and the
		// serial number second.
		return DaoUtil.getSingleReturnValueFromListOrNull(sjt.query("SELECT dbms_debug_jdwp.current_session_id sid, dbms_debug_jdwp.current_session_serial serial# " +
				"FROM dual", new DaoUtil.StringArrayRowMapper(2)));
	}
}
