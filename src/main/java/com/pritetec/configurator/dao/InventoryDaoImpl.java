/*
 * Stores table definitions ("inventories") in an Oracle schema and reads them back, along with
 * their column rows, their links to form functions and the menu and parent-child paths that lead
 * to them. The XML structure lives in a CLOB on the inventory row, while each field also gets an
 * inventory_column row whose sequence is its position in that XML. insertOrUpdateInventory is the
 * main write path: it inserts a new inventory with its columns, or rewrites the XML and, only when
 * fields differ, rebuilds the column rows. The path methods first resolve tables per function id,
 * then join those with hierarchical menu paths to build name and id path strings. All SQL runs
 * through the wrapper that init creates from the injected DataSource.
 */
package com.pritetec.configurator.dao;

import com.pritetec.configurator.InventoryFactory;
import com.pritetec.configurator.autoinjectors.general.GeneralMnt;
import com.pritetec.configurator.dao.util.DaoUtil;
import com.pritetec.configurator.dao.util.JdbcTemplateMultiSchemaWrapper;
import com.pritetec.configurator.domain.DataColumn;
import com.pritetec.configurator.domain.DataRow;
import com.pritetec.configurator.domain.IdAndName;
import com.pritetec.configurator.domain.IdAndNameImpl;
import com.pritetec.configurator.domain.Inventory;
import com.pritetec.configurator.inventory0006.Field;
import com.pritetec.configurator.knowledge.reports.TableNode;
import com.pritetec.configurator.utility.Config;
import com.pritetec.configurator.utility.CurrentProjectContextHolder;
import com.pritetec.configurator.utility.SCUtil;

import java.io.StringReader;
import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.sql.DataSource;

import org.apache.commons.lang.StringUtils;
import org.springframework.jdbc.core.JdbcOperations;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.support.AbstractLobCreatingPreparedStatementCallback;
import org.springframework.jdbc.support.lob.LobCreator;
import org.springframework.jdbc.support.lob.LobHandler;
import org.springframework.util.Assert;

public class InventoryDaoImpl	implements InventoryDao {
	
	/**
	 * Reads the STRUCTURE CLOB in InventoryRowMapper and writes it in insertInventory; it must be
	 * injected before either runs.
	 */
	private LobHandler lobHandler;
	private DataSource dataSource;
	private MiscDao miscDao;
	/**
	 * Created by init from dataSource, so init must run after setDataSource and before any query
	 * or update. It accepts both positional ? parameters and named :name parameters bound from a
	 * map.
	 */
	private JdbcTemplateMultiSchemaWrapper sjt;
	
	/**
	 * Joins the fields of one node inside a SYS_CONNECT_BY_PATH string, while NODE_SEPARATOR joins
	 * the nodes. The Java side splits the path with these same strings, so the SQL and the parsing
	 * must use the same values.
	 */
	private static final String KEY_SEPARATOR = "@@@@@";
	private static final String NODE_SEPARATOR = "#####";
	/**
	 * Must match the literal that the menu query passes to nvl for null ids. Each node then always
	 * has four tokens to split, and this value is turned back into null.
	 */
	private static final String FAKE_ID = "-99999";
	
	/**
	 * Joins table id and function id into the composite key "tableId:functionId" shared by
	 * getTableIdAndFunctionIdToPathSuffixMap and its callers, for example "7:12".
	 */
	private static final String TABLE_ID_FUNCTION_ID_KEY_SEPARATOR = ":";
	
	private static final String NAME_PATH_SEPARATOR = " / ";
		
	public void setLobHandler(LobHandler lobHandler) {
		this.lobHandler = lobHandler;
	}

	public void setDataSource(DataSource dataSource) {
		this.dataSource = dataSource;
	}

	public void setMiscDao(MiscDao miscDao) {
		this.miscDao = miscDao;
	}

	@Override
	public void init() {
		// The boolean passed to the wrapper is fixed to false here. Every other method depends on
		// this instance existing.
		sjt= new JdbcTemplateMultiSchemaWrapper(new JdbcTemplate(dataSource), false);
	}
	
	/**
	 * Maps one inventory_column row to a DataColumn. The 'Y'/'N' text flags is_data_entry and
	 * IS_PRIMARY_KEY_COMPONENT are turned into booleans through SCUtil.
	 */
	private final class DataColumnRowMapper implements RowMapper<DataColumn> {
		@Override
		public DataColumn mapRow(final ResultSet rs, int rowNum)
				throws SQLException {
			return new DataColumn(
					rs.getInt("id"),
					rs.getInt("inventory_id"),
					rs.getInt("sequence"),
					rs.getString("name"),
					SCUtil.getYesOrNoAsBoolean(rs.getString("is_data_entry")),
					rs.getString("substitution"),
					SCUtil.getYesOrNoAsBoolean(rs.getString("IS_PRIMARY_KEY_COMPONENT")));
		}
	}
	
	/**
	 * Builds a full Inventory from a row by parsing its STRUCTURE XML. A query using this mapper
	 * must therefore select ID, name and STRUCTURE.
	 */
	private final class InventoryRowMapper implements RowMapper<Inventory> {
		private final LobHandler lobHandler;

		public InventoryRowMapper(LobHandler lobHandler) {
			this.lobHandler = lobHandler;
		}

		@Override
		public Inventory mapRow(final ResultSet rs, int rowNum)	throws SQLException {
			try {
				int id = rs.getInt("ID");
				String name = rs.getString("name"); 
				// The CLOB is read as a whole string and then parsed. The row's name is passed to
				// the parser separately, and the database id is set on the parsed object
				// afterwards.
				String xml = lobHandler.getClobAsString(rs, "STRUCTURE");
				Inventory inventory = new InventoryFactory().parseInventory(
						new StringReader(xml), name, new GeneralMnt());
				inventory.setId(id);
				return inventory;
			} catch (Exception e) {
				// wrap checked exceptions with an error
				throw new Error("Unhandled exception in InventoryRowMapper.mapRow()", e);
			}
		}
	}

	// update will lose the data if a column has been deleted
	@Override
	public void insertOrUpdateInventory(Inventory newInventory) {
		// Rejects the name before any database work, so a bad name leaves nothing half written.
		if (SCUtil.hasSpecialCharacters(newInventory.getName())) {
			throw new Error("The table name has a special character that is not allowed ( such as */:<>?\\|'&;#). Please correct the table name and try again.  Table name = \""+newInventory.getName()+"\"");
		}
		// The lookup is an exact name match (no underscore variant). A null id means a new
		// inventory.
		Integer oldInventoryId = getInventoryId(newInventory.getName(), false);
		if (null == oldInventoryId) {
			//add new inventory
			insertInventory(newInventory);
			// Must follow insertInventory, because each column row uses the id that
			// insertInventory sets on the inventory.
			addInventoryColumns(newInventory, newInventory.getFields());
		} else {
			Inventory oldInventory = getInventoryByID(oldInventoryId);
			newInventory.setId(oldInventoryId); // required so that new columns are added under the existing id
			// The XML is always rewritten, even when the columns turn out to be unchanged.
			sjt.update("update inventory set structure = ?, updated_on=sysdate, updated_by=?  where id = ?", newInventory.getXML(), CurrentProjectContextHolder.getUserId(), oldInventoryId);
			// Column rows are rebuilt only when the old and new field lists differ, or when the
			// stored columns no longer match the old XML. Otherwise the existing column ids, and
			// the data values keyed by them, stay untouched.
			if (! areAllColumnsEqualBetweenInventoriesAndAreMyDatabaseColumnsInSyncWithXml(oldInventory, newInventory, getDataColumns(oldInventoryId, false, false))) {
				updateInventoryColumns(newInventory, oldInventory);
			}
		}
	}
	
	/**
	 * Compares positionally: field i of the old XML, field i of the new XML and stored column i,
	 * ordered by sequence, must agree on name, data-entry flag and primary-key flag. The two XMLs
	 * must also agree on substitution. A different field count returns false at once. The Spring
	 * Assert throws IllegalArgumentException when the stored column count differs from the old
	 * field count.
	 */
	private static boolean areAllColumnsEqualBetweenInventoriesAndAreMyDatabaseColumnsInSyncWithXml(
			Inventory first, 
			Inventory second,
			List<DataColumn> firstDataColumns) {
		if (first.getFieldCount() != second.getFieldCount()) {
			return false;
		}
		Assert.isTrue(first.getFieldCount() == firstDataColumns.size());
		// The field count was checked above to be equal, so index i is valid in both inventories
		// and in the column list.
		for (int i = 0; i < first.getFieldCount(); i++) {
			Field ft = first.getField(i);
			Field fo = second.getField(i);
			DataColumn mdc = firstDataColumns.get(i);
			if (!ft.getName().equals(fo.getName())
					||
					(first.isFieldUsedForDataEntry(ft) != second.isFieldUsedForDataEntry(fo))
					||
					(ft.getComponentOfPrimaryKey() != fo.getComponentOfPrimaryKey())
					||
					!StringUtils.equals(ft.getSubstitution(), fo.getSubstitution())
					|| 
					!ft.getName().equals(mdc.getName())
					||
					(first.isFieldUsedForDataEntry(ft) != mdc.isDataEntry())
					||
					(ft.getComponentOfPrimaryKey() != mdc.isComponentOfPrimaryKey())
					) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Keeps the column rows, and so their ids and data values, for fields whose names survive, and
	 * deletes the rest. Every sequence is first mapped to -(s+1): 0 becomes -1 and 3 becomes -4,
	 * so even position 0 turns negative. A surviving field at old index 3 and new index 1 is found
	 * by (-(-4))-1 = 3 and gets sequence 1, together with its new flags. Anything still negative
	 * is then removed, along with its values and with rows left without values.
	 */
	private void updateInventoryColumns(Inventory newInv, Inventory oldInv) {
		Assert.isTrue(newInv.getId() == oldInv.getId());
		// flip all existing sequence values to negative to mark the columns as inactive
		sjt.update(" update inventory_column set sequence = (sequence*-1)-1 where inventory_id = ? ", oldInv.getId());
		// Begins with every new field keyed by lower-case name. Each old field that is still
		// present is removed from it, so what remains are the fields that need new column rows.
		Map<String, Field> newFieldNamesNotContainedInOldInvInLowerCase_mapToNewFields = newInv.getFieldNameToFieldMap(true);
		List<Object[]> argListUpdateSequence = new ArrayList<Object[]>();
		for (Field oldField : oldInv.getFields()) {
			// Looks the old field up by name in the new inventory. A result of -1 means the field
			// was dropped, and its column keeps the negative sequence that marks it for deletion.
			final int newIndex =newInv.getFieldIndex(oldField.getName(), false);
			if (newIndex != -1) {
				Field newField = newInv.getField(newIndex);
				// The lookup above passes false and the removal uses a lower-case key. So the old
				// name, lower-cased, must match the key form used by getFieldNameToFieldMap(true).
				newFieldNamesNotContainedInOldInvInLowerCase_mapToNewFields.remove(oldField.getName().toLowerCase());
				// update sequence to activate column
				Object[] args = new Object[]{
						newIndex,
						SCUtil.getBooleanAsYesOrNo(newInv.isFieldUsedForDataEntry(newField)),
						Inventory.getSubstitutionFromField_Translated(newField),
						SCUtil.getBooleanAsYesOrNo(newField.getComponentOfPrimaryKey()),
						oldInv.getId(),
						oldInv.getFieldIndex(oldField)
						};
				// The last two arguments pick the row by inventory id and by the old field index.
				// The batch statement undoes the negation to find that index.
				argListUpdateSequence.add(args);
			} 
		}
		
		// reactivate the columns that still exist in the new inventory; all others keep a negative sequence
		sjt.batchUpdate(" update inventory_column set sequence = ?, IS_DATA_ENTRY = ?, SUBSTITUTION = ?, IS_PRIMARY_KEY_COMPONENT = ? where inventory_id = ? and (sequence*-1)-1 = ? ", argListUpdateSequence);
		
		// delete all data entry rows without any values
		sjt.update("update datarow dr set LAST_UPDATED_ON = sysdate, LAST_UPDATED_BY = ?, IS_DELETED = 'Y'  where inventory_id = ? and  (select count(*) from datavalue dv, inventory_column ic   where dv.row_id = dr.id and dv.column_id = ic.id and ic.sequence >= 0) = 0 ", CurrentProjectContextHolder.getUserId(), oldInv.getId());
		// The rows flagged just above (those with no value in any still-active column) are removed
		// for good here, before their values would be touched.
		sjt.update("delete from datarow where inventory_id = ? and IS_DELETED = 'Y'", oldInv.getId());

		// delete all data entry values belonging to old columns
		sjt.update("delete from datavalue where column_id in  (select id from inventory_column where inventory_id = ? and sequence < 0) ", oldInv.getId());
		
		// delete old columns
		sjt.update("delete from inventory_column where inventory_id = ? and sequence < 0", oldInv.getId());
		
		// Runs after the old columns are deleted, so only fields new to this inventory are
		// inserted. Their sequence is their index in the new inventory.
		if (newFieldNamesNotContainedInOldInvInLowerCase_mapToNewFields.size() > 0) {
			addInventoryColumns(newInv, newFieldNamesNotContainedInOldInvInLowerCase_mapToNewFields.values());
		}
		
		// Touches every remaining row of the inventory, because all of them now belong to a
		// changed column layout.
		sjt.update("update datarow set LAST_UPDATED_ON = sysdate, LAST_UPDATED_BY = ?  where inventory_id = ? ", CurrentProjectContextHolder.getUserId(), oldInv.getId());
	}
	
	/**
	 * Inserts one column row per given field in a single batch. Ids come from the
	 * INVENTORY_COLUMN_ID sequence, and the sequence column is the field's index in the source
	 * inventory. The placeholder count follows the length of the first argument array, six values
	 * here. An empty collection is rejected by Assert before any SQL.
	 */
	private void addInventoryColumns(Inventory source, Collection<Field> fields) {
		Assert.notEmpty(fields, "Cannot add an empty field set; source inventory name = " + source.getName());
		List<Object[]> argsList = new ArrayList<Object[]>();
		for (Field field : fields) {
			Object[] args =
					new Object[]{
					source.getId(),
					source.getFieldIndex(field),
					StringUtils.trim(field.getName()), 
					SCUtil.getBooleanAsYesOrNo(source.isFieldUsedForDataEntry(field)),
					Inventory.getSubstitutionFromField_Translated(field),
					SCUtil.getBooleanAsYesOrNo(field.getComponentOfPrimaryKey())
					};
			argsList.add(args);
		}
		sjt.batchUpdate("INSERT INTO INVENTORY_COLUMN (id, inventory_id, sequence, name, is_data_entry, substitution, IS_PRIMARY_KEY_COMPONENT) VALUES (INVENTORY_COLUMN_ID.nextval, "
				+ DaoUtil.getDelimitedQuestionMarkList(argsList.get(0).length) + ")", argsList);
	}
	
	/**
	 * Keys are the column sequence numbers and values the column ids. Sequences are unique per
	 * inventory, so no entry overwrites another.
	 */
	@Override
	public Map<Integer, Integer> getDataColumnSequenceToIdMap(int inventoryId) {
		Map<Integer, Integer> toReturn = new HashMap<Integer, Integer>();
		List<DataColumn> columns = getDataColumns(inventoryId, false, false);
		for (DataColumn column : columns) {
			toReturn.put(column.getSequence(), column.getId());
		}
		return toReturn;
	}
	
	/**
	 * The two flags only add AND filters to the WHERE clause. Results always come back in SEQUENCE
	 * order, which other methods rely on to line columns up with field positions.
	 */
	@Override
	public List<DataColumn> getDataColumns(int inventoryId, boolean limitToDataEntryColumns, boolean limitToPrimaryKeyColumns) {
		List<DataColumn> toReturn = sjt.query(
				 "SELECT *                        " +
				 "FROM inventory_column       " +
                "where inventory_id = ?  "+
                (limitToDataEntryColumns?
   				   "    and is_data_entry = 'Y' " : " ") + 
   				   (limitToPrimaryKeyColumns?
      				   "    and is_primary_key_component = 'Y' " : " ") + 
   				 "ORDER BY SEQUENCE           ",
				new DataColumnRowMapper(), inventoryId);
		return toReturn;
	}
	
	/**
	 * Parses every inventory's XML. The result is keyed by name, so a later row with the same name
	 * would replace an earlier one.
	 */
	@Override
	public Map<String, Inventory> getInventories() {
		List<Inventory> inventories =
				sjt.query("select STRUCTURE,id,name from inventory  order by name",
						new InventoryRowMapper(lobHandler));
		Map<String, Inventory> toReturn = new HashMap<String, Inventory>();
		for (Inventory inventory : inventories) {
			toReturn.put(inventory.getName(), inventory);
		}
		return toReturn;
	}
	
	/**
	 * Queries in chunks of at most DaoUtil.MAX_IN_CLAUSE_SIZE ids, each bound as a named list
	 * parameter. The Assert checks that the chunks together held every requested id. It does not
	 * check how many inventories were found, so missing ids simply yield fewer results.
	 */
	@Override
	public List<Inventory> getInventoriesByIDs(List<Integer> inventoryIds) {
		List<Inventory> toReturn = new ArrayList<Inventory>();
		int count = 0;
		for (List<Integer> subList : SCUtil.splitList(inventoryIds, DaoUtil.MAX_IN_CLAUSE_SIZE)) {
			count += subList.size();
			toReturn.addAll(sjt.query(
					"select id,name, structure FROM inventory WHERE id IN ( :inventoryIDs ) ",
					new InventoryRowMapper(lobHandler),
					Collections.singletonMap("inventoryIDs", subList)));
		}
		Assert.isTrue(count == inventoryIds.size());
		return toReturn;
	}

	@Override
	public List<Inventory> getInventoriesByNavigationID(int navigationId) {
		List<Inventory> inventories =
				sjt.query(
						"SELECT i.ID, i.NAME, i.STRUCTURE                                " +
						"FROM inventory i                                            " +
						"WHERE i.NAME IN (SELECT DISTINCT nxi.inventory_table_name                                " +
						"FROM navigation_x_inventory nxi                             " +
						"WHERE nxi.navigation_id = ?)     ",
						new InventoryRowMapper(lobHandler), navigationId);
		return inventories;
	}
	
	/**
	 * Goes through the chunked list query with a single id, so an id that is not present yields an
	 * empty list before reduction.
	 */
	@Override
	public Inventory getInventoryByID(int inventoryID) {
		List<Inventory> inventories = getInventoriesByIDs( Collections.singletonList(inventoryID) );
		return DaoUtil.getSingleReturnValueFromListOrNull(inventories);
	}

	@Override
	public Inventory getInventoryByName(String tableName) {
		List<Inventory> inventories =
				sjt.query("select * from inventory WHERE name = ? ",
						new InventoryRowMapper(lobHandler), tableName);
		return DaoUtil.getSingleReturnValueFromListOrNull(inventories);
	}
	
	@Override
	public List<String> getInventoryColumnNamesInSequence(String tableName) {
		List<DataColumn> dataColumns = getDataColumns(getInventoryId(tableName), false, false);
		List<String> toReturn = new ArrayList<String>(dataColumns.size());
		for (DataColumn dataColumn : dataColumns) {
			toReturn.add(dataColumn.getName());
		}
		return toReturn;
	}

	@Override
	public Integer getInventoryId(String tableName) {
		return getInventoryId(tableName, false);
	}
	
	/**
	 * With isAddUnderscore, a row matches either by its exact name or by its name with spaces
	 * turned into underscores. The argument is also bound with spaces replaced. Example: a stored
	 * "Order Lines" is found both by "Order Lines" and by "Order_Lines".
	 */
	@Override
	public Integer getInventoryId(String tableName, boolean isAddUnderscore) {
		String sql = "select id from inventory where name  = ? ";
		if (isAddUnderscore) {
			sql = "select id from inventory where name  = ? or replace(name,' ','_')  = ?  ";
		}
		List<Integer> ids = isAddUnderscore
				? sjt.query(sql, new DaoUtil.IntegerRowMapper(), tableName, tableName.replaceAll(" ", "_"))
				: sjt.query(sql, new DaoUtil.IntegerRowMapper(), tableName);
		return DaoUtil.getSingleReturnValueFromListOrNull(ids);
	}
	
	/**
	 * Both the outer map and the inner sets compare names case-insensitively. So "Orders" and
	 * "ORDERS" share one entry, under the first spelling seen in name order.
	 */
	@Override
	public SortedMap<String, SortedSet<String>> getInventoryNameToNavigationNameSetMap() {
		String sql =
				"SELECT DISTINCT i.name as inv_name, n.ID, n.NAME as nav_name            " +
						"FROM inventory i,                                                 " +
						"navigation_x_inventory nxi,                                  " +
						"navigation n                                           " +
						"WHERE nxi.inventory_table_name = i.name                        " +
						"AND nxi.navigation_id = n.ID                            " +
						"ORDER BY i.NAME, n.name                               ";
						
		List<Map<String, Object>> values = sjt.queryForList(sql);
		SortedMap<String, SortedSet<String>> toReturn = new TreeMap<String, SortedSet<String>>(String.CASE_INSENSITIVE_ORDER);
		for (Map<String, Object> map : values) {
			String navigationName = (String) map.get("nav_name");
			String tableName = (String) map.get("inv_name");
			SortedSet<String> navigationNames = toReturn.get(tableName);
			if (navigationNames == null) {
				navigationNames = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
				toReturn.put(tableName, navigationNames);
			}
			navigationNames.add(navigationName);
		}
		return toReturn;
	}
	
	@Override
	public IdAndName getInventoryReferenceByID(int inventoryID) {
		return DaoUtil.getSingleReturnValueFromListOrNull(getInventoryReferencesByIDs( Collections.singletonList(inventoryID) ));
	}
	@Override
	public IdAndName getInventoryReferenceByName(String name) {
		return DaoUtil.getSingleReturnValueFromListOrNull(getInventoryReferencesByNames( Collections.singletonList(name) ));
	}
	
	/**
	 * includeStructure adds the STRUCTURE CLOB that InventoryRowMapper needs. The IdAndName
	 * callers leave it out so they can skip the large column.
	 */
	private static String getInventoriesByDataRowLabel_query(boolean includeStructure) {
		return new StringBuilder()
		.append("SELECT i.ID, i.NAME ").append(includeStructure? ", i.structure " : " ")
		.append(" from inventory i where i.id in ")
		.append("   ( select DISTINCT i.id from inventory i, datarow dr where dr.inventory_id = i.id ")
		.append(" and dr.inclusive_filter in (:labels) ) order by i.name ")
		.toString();		
	}
	
	@Override
	public List<IdAndName> getInventoryReferencesByRowLabel(List<String> labels) {
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("labels", labels);
		return sjt.query(getInventoriesByDataRowLabel_query(false), new DaoUtil.IdAndNameRowMapper(), args);
	}

	@Override
	public List<Inventory> getInventoriesByRowLabel(List<String> labels) {
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("labels", labels);
		return sjt.query(getInventoriesByDataRowLabel_query(true), new InventoryRowMapper(lobHandler), args);
	}

	@Override
	public List<IdAndName> getInventoryReferences() {
		return sjt.query(
					"select id,name FROM inventory order by name ", 
					new DaoUtil.IdAndNameRowMapper());
	}
	
	/**
	 * Uses the same chunking and coverage Assert as getInventoriesByIDs, but selects only id and
	 * name.
	 */
	@Override
	public List<IdAndName> getInventoryReferencesByIDs(List<Integer> inventoryIds) {
		List<IdAndName> toReturn = new ArrayList<IdAndName>();
		int count = 0;
		for (List<Integer> subList : SCUtil.splitList(inventoryIds, DaoUtil.MAX_IN_CLAUSE_SIZE)) {
			count += subList.size();
			toReturn.addAll(sjt.query(
					"select id,name FROM inventory WHERE id IN ( :inventoryIDs ) ",
					new DaoUtil.IdAndNameRowMapper(),
					Collections.singletonMap("inventoryIDs", subList)));
		}
		Assert.isTrue(count == inventoryIds.size());
		return toReturn;
	}
	
	/**
	 * All names are bound in one list parameter, without the chunking the id-based lookups use.
	 */
	@Override
	public List<IdAndName> getInventoryReferencesByNames(List<String> names) {
		return sjt.query(
				"select id,name FROM inventory WHERE name IN ( :names ) ",
				new DaoUtil.IdAndNameRowMapper(),
				Collections.singletonMap("names", names));
	}
	
	@Override
	public List<IdAndName> getInventoryReferencesByNavigationID(int navigationId) {
		
		List<IdAndName> toReturn =
				sjt.query(
						"SELECT i.ID, i.NAME                                             " +
						"FROM inventory i                                            " +
						"WHERE i.NAME IN (SELECT DISTINCT nxi.inventory_table_name                                " +
						"FROM navigation_x_inventory nxi                             " +
						"WHERE nxi.navigation_id = ?)     ",
						new DaoUtil.IdAndNameRowMapper(), navigationId);
		return toReturn;
	}
	
	/**
	 * Draws the next value of the INVENTORY_ID sequence, which becomes the new inventory row's
	 * primary key.
	 */
	private Integer getNewTableId() {
		return sjt.queryForInt("select INVENTORY_ID.nextval from dual");
	}
	
	/**
	 * Returns each table that has a column with the given name, mapped to a one-element list
	 * holding that name. With a null name the filter is dropped, so every table with any column
	 * appears, mapped to a list holding null. Repeated names from several column rows just rewrite
	 * the same entry.
	 */
	@Override
	public Map<String, List<String>> getTableColumns( final String columnName ) {		
		String sql = "SELECT i.NAME " +
				" FROM inventory i, inventory_column ic" +
				" WHERE i.ID = ic.inventory_id";
		if( null != columnName ) {
			sql += " AND ic.NAME = ?";
		}
		List<String> inventoryNames;
		if( null != columnName ){
			inventoryNames = sjt.query(sql, new DaoUtil.StringRowMapper(), columnName);
		}else{
			inventoryNames = sjt.query(sql, new DaoUtil.StringRowMapper());
		}
		Map<String, List<String>> res = new HashMap<String, List<String>>();
		for(String tableName : inventoryNames ){
			List<String> columns = new ArrayList<String>();
			columns.add( columnName );	
			res.put(tableName, columns);
		}
		return res;
	}
	
	/**
	 * With null or empty labels the whole inventory table is returned. Otherwise only tables that
	 * have a data row whose inclusive_filter is one of the labels are kept. The map is
	 * case-insensitive, so names differing only in case collapse into one entry.
	 */
	@Override
	public Map<String, Integer> getTableNamesIds( List<String> labels ){
		String sql = " SELECT i.name as name, i.id as id FROM inventory i  ";
		if( labels != null && !labels.isEmpty() ){
			sql += " WHERE i.id IN (SELECT DISTINCT inventory_id FROM datarow WHERE inclusive_filter in (:labels))";
		}
		sql += " ORDER BY i.name";
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("labels", labels);
		
		List<IdAndName> inventoryReferences = sjt.query(sql, new DaoUtil.IdAndNameRowMapper(), args);		
		Map<String, Integer> toReturn = new TreeMap<String, Integer>(String.CASE_INSENSITIVE_ORDER);
		for (IdAndName inventoryReference : inventoryReferences) {
			toReturn.put(inventoryReference.getName(), inventoryReference.getId());
		}
		return toReturn;
	}
	
	/**
	 * Matches names by case-insensitive prefix. The bound value is the input followed by a percent
	 * sign, and Oracle's rownum cuts the sorted subquery to the first twenty names.
	 */
	@Override
	public List<String> getTopTwentyInventories( String input ){
		return sjt.query("select name from (select name from inventory where upper(name) like upper(?) || '%' order by name asc) where rownum <= 20", new DaoUtil.StringRowMapper(), input + "%");
	}
	
	/**
	 * Takes the id from the sequence first and sets it on the inventory before writing. The caller
	 * then reads it through getId to add the columns. The XML goes through the LobHandler as a
	 * character stream of known length, and CREATED_BY and UPDATED_BY both get the current user
	 * id.
	 */
	private int insertInventory(final Inventory inventory) {
		final int tableId = getNewTableId();
		inventory.setId(tableId);
		JdbcOperations jdbcTemplate = sjt.getJdbcOperations();
		final String xml = inventory.getXML();
		jdbcTemplate.execute(
				"insert into inventory(id, name, structure, CREATED_ON, CREATED_BY, UPDATED_ON, UPDATED_BY) values (?,?,?,SYSDATE,?,SYSDATE,?)",
				new AbstractLobCreatingPreparedStatementCallback(
						lobHandler) {

					protected void setValues(PreparedStatement ps,
							LobCreator lobCreator)
							throws SQLException {
						int index = 1;
						ps.setInt(index++, tableId);
						ps.setString(index++, inventory.getName());
						// Parameter 3 matches the structure column's position in the insert column
						// list. The index++ order must follow that list.
						lobCreator.setClobAsCharacterStream(ps, index++,
								new StringReader(xml),
								xml.length());
						ps.setInt(index++, CurrentProjectContextHolder.getUserId());
						ps.setInt(index++, CurrentProjectContextHolder.getUserId());
					}
				});
		return tableId;
	}
	
	/**
	 * Replaces all function links of the inventory. Old rows are deleted and one row is inserted
	 * per comma-separated function id, each with the inventory's own sequence as DISPLAY_SEQUENCE
	 * and the parent inventory's id as PARENT_INVENTORY_ID. A null or empty function id string
	 * throws Error before anything is deleted.
	 */
	@Override
	public void updateFunctionIdTableIdMapping(Inventory inventory) {
		String functionIds = inventory.getFunctionIds();
		if( functionIds == null || functionIds.equalsIgnoreCase("") ){
			throw new Error("The function ID is mandatory.");
		}
		
		int tableId = inventory.getId();
		String parentTableName = inventory.getParentName();
		// The parent is resolved by exact name, and the resulting Integer is bound as is, so a
		// parent that is not found leaves PARENT_INVENTORY_ID empty.
		Integer parentTableId = getInventoryId(parentTableName, false);
		
		List<String> functionIdsList = SCUtil.splitCommaDelimitedLabels( functionIds );
		
		sjt.update("delete from INVENTORY_X_EBS_FORM_FUNCTION where inventory_id= ?" , tableId);
		int tableSequence = inventory.getSequence();
		for (int i = 0; i < functionIdsList.size(); i++) {			
			String functionId =  functionIdsList.get(i);
			sjt.update("INSERT INTO INVENTORY_X_EBS_FORM_FUNCTION ( FORM_FUNCTION_ID,inventory_id,DISPLAY_SEQUENCE,PARENT_INVENTORY_ID) VALUES (?, ?, ?, ?)", functionId, tableId, tableSequence, parentTableId);
		}
	}
	
	/**
	 * Steps run in order: function links are removed, data rows are only marked IS_DELETED with
	 * the user and time, then the columns and finally the inventory row itself are deleted.
	 */
	@Override
	public void deleteTable(int tableId) {
			sjt.update(" delete from INVENTORY_X_EBS_FORM_FUNCTION WHERE inventory_id = ?", tableId);
			sjt.update(" UPDATE datarow SET IS_DELETED = 'Y', last_updated_on=sysdate,last_updated_by=? WHERE inventory_id  = ? ", CurrentProjectContextHolder.getUserId(), tableId);
			sjt.update(" delete from inventory_column WHERE inventory_id  = ? ", tableId);
			sjt.update(" delete from inventory WHERE ID = ? " , tableId);

	}
	
	/**
	 * Adds a single link with DISPLAY_SEQUENCE 1 and no parent inventory, unlike
	 * updateFunctionIdTableIdMapping.
	 */
	@Override
	public void insertMappingDetails(int newTableId, int functionId) {
		sjt.update("INSERT INTO INVENTORY_X_EBS_FORM_FUNCTION ( FORM_FUNCTION_ID, inventory_id,DISPLAY_SEQUENCE) VALUES (?, ?, 1)", functionId, newTableId);
	}
	
	/**
	 * Groups the tables whose trimmed, lower-cased name matches the pattern (a LIKE, so %
	 * wildcards in the argument apply) by the function id they are linked to. Columns come back as
	 * function id, name, id, hence the index order below.
	 */
	private Map<Integer, Set<IdAndName>> getTablesByTableName( String queryString ) {
		List<String[]> infoList = sjt.query(
				" select assoc.FORM_FUNCTION_ID,i.name as inventory_name, i.id as inventory_id  from inventory i, INVENTORY_X_EBS_FORM_FUNCTION assoc " +
						" where assoc.inventory_id = i.id " +
						" and trim(lower(i.name)) like trim(lower(?)) ",
				new DaoUtil.StringArrayRowMapper(3), queryString);
		Map<Integer, Set<IdAndName>> toReturn = new HashMap<Integer, Set<IdAndName>>();
		for (String[] info : infoList) {
			Integer functionId = SCUtil.parseIntegerWithNull(info[0]);
			String tableName = info[1];
			Integer tableId = SCUtil.parseIntegerWithNull(info[2]);
			Set<IdAndName> tables = toReturn.get(functionId);
			if (tables == null) {
				tables = new HashSet<IdAndName>();
				toReturn.put(functionId, tables);
			}
			tables.add(new IdAndNameImpl(tableId, tableName));
			toReturn.put(functionId, tables);
		}
		return toReturn;
	}
	
	/**
	 * Same grouping as getTablesByTableName, but the tables are chosen by id through a named list
	 * parameter.
	 */
	private Map<Integer, Set<IdAndName>> getTablesByTableIds( List<Integer> tableIds) {
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("tableIds", tableIds);
		List<String[]> infoList = sjt.query(
				" select assoc.FORM_FUNCTION_ID,i.name as inventory_name, i.id as inventory_id  from inventory i, INVENTORY_X_EBS_FORM_FUNCTION assoc " +
						" where assoc.inventory_id = i.id " +
						" and i.id in (:tableIds) ",
						new DaoUtil.StringArrayRowMapper(3), args);
		Map<Integer, Set<IdAndName>> toReturn = new HashMap<Integer, Set<IdAndName>>();
		for (String[] info : infoList) {
			Integer functionId = SCUtil.parseIntegerWithNull(info[0]);
			String tableName = info[1];
			Integer tableId = SCUtil.parseIntegerWithNull(info[2]);
			Set<IdAndName> tables = toReturn.get(functionId);
			if (tables == null) {
				tables = new HashSet<IdAndName>();
				toReturn.put(functionId, tables);
			}
			tables.add(new IdAndNameImpl(tableId, tableName));
			toReturn.put(functionId, tables);
		}
		return toReturn;
	}

	/**
	 * Finds tables with matching data and groups them by linked function id. A table is kept when
	 * any of its rows has a matching data value, a navigation_filter LIKE the query, or an
	 * inclusive_filter LIKE the query. The query is trimmed and upper-cased, and the filter
	 * columns are upper-cased in SQL.
	 */
	private Map<Integer, Set<IdAndName>> getTablesByData( String queryString, List<String> labels ) {
		queryString = queryString.trim().toUpperCase();
		
		StringBuffer sqlLabelFilter = new StringBuffer();
		List<Object> sqlStatementParameterValuesForLabels = new ArrayList<Object>();
		// Builds one OR group over the labels: a label containing % uses LIKE, any other uses
		// equality. Example: ["A","B%"] gives AND ( inclusive_filter = ? OR inclusive_filter like
		// ? ). Empty labels add no filter and no parameters.
		if (!labels.isEmpty()) {
			String OR = " OR ";
			sqlLabelFilter.append(" AND ( ");
			for (String label : labels) {
				if (label.indexOf("%") != -1) {
					sqlLabelFilter.append(
							" dr.inclusive_filter like ? ");

				} else {
					sqlLabelFilter.append(
							" dr.inclusive_filter = ? ");
				}
				sqlStatementParameterValuesForLabels.add(label);

				sqlLabelFilter.append(OR);
			}

			// Cuts off the " OR " appended after the last label.
			sqlLabelFilter.setLength(sqlLabelFilter.length() - OR.length());
			sqlLabelFilter.append(" ) ");
		}
		StringBuffer buff = new StringBuffer();
		List<Object> sqlStatementParameterValues = new ArrayList<Object>();
		// The optimizer hint's degree comes from Config. The three union branches below each
		// repeat the label filter, so its parameter values are added again after each branch's own
		// value, keeping values in placeholder order.
		buff.append(
				"SELECT ASSOC.FORM_FUNCTION_ID,       I.id   AS INVENTORY_ID,       I.name AS INVENTORY_NAME       FROM INVENTORY_X_EBS_FORM_FUNCTION ASSOC, inventory i       where ASSOC.INVENTORY_ID = i.id and i.id in        (select /*+parallel(").append(Config.getOracleDegreeOfParallelism()).append(
				") */  distinct inventory_id from ")
		
				.append("      ( ") 
				.append("      select distinct inventory_id from datarow dr where dr.id in (select row_id from datavalue dv where ");
		
		buff.append(

				DaoUtil.getValueLikeSqlClauseForDataValueTable("dv", true, queryString, sqlStatementParameterValues));
		buff.append(" ) ");
		buff.append(sqlLabelFilter);
		sqlStatementParameterValues.addAll(sqlStatementParameterValuesForLabels);
		buff.append("     union all       select distinct inventory_id from datarow dr where upper(dr.navigation_filter) LIKE ? ");
		sqlStatementParameterValues.add(queryString);
		buff.append(sqlLabelFilter);
		sqlStatementParameterValues.addAll(sqlStatementParameterValuesForLabels);
		buff.append("      union all       select distinct inventory_id from datarow dr where upper(dr.inclusive_filter) LIKE ? ");
		sqlStatementParameterValues.add(queryString);
		buff.append(sqlLabelFilter);
		sqlStatementParameterValues.addAll(sqlStatementParameterValuesForLabels);
		buff.append("      ))        ");
		// Each ? is rewritten into a numbered named parameter counted from 0, and the value list
		// is turned into a map with the same numbering, so the nth value binds the nth ?.
		String sql = DaoUtil.replaceQuestionMarksWithColonPrefixedNumberedParameters( buff.toString(), 0 );
		Map<String, Object> argsDeleteValues = DaoUtil.convertToNumberedParameterMap(
				sqlStatementParameterValues, 0, false);
		List<String[]> infoList = 
				sjt.query(sql, new DaoUtil.StringArrayRowMapper(3), argsDeleteValues );
		
		Map<Integer, Set<IdAndName>> toReturn = new HashMap<Integer, Set<IdAndName>>();
		for (String[] info : infoList) {
			final int FUNCTION_ID_INDEX = 0;
			final int TABLE_ID_INDEX = 1;
			final int TABLE_NAME_INDEX = 2;
			Integer functionId = SCUtil.parseIntegerWithNull(info[FUNCTION_ID_INDEX]);
			Integer tableId = SCUtil.parseIntegerWithNull(info[TABLE_ID_INDEX]);
			String tableName = info[TABLE_NAME_INDEX];
			// This query returns the id before the name, the reverse of getTablesByTableName,
			// which is why the index constants differ.
			Set<IdAndName> tables = toReturn.get(functionId);
			if (tables == null) {
				tables = new HashSet<IdAndName>();
			} 
			tables.add(new IdAndNameImpl(tableId, tableName));
			toReturn.put(functionId, tables);
		}
		return toReturn;
	}
	
	/**
	 * Tokens for id paths: "FFID:12," marks a form function node, "SMID:5," a submenu node and
	 * "TID:7" a table, with ":" between type and value and "," between nodes.
	 */
	private static class ClientUtil {
		public static final String PROPERTY_PATH_SUB_MENU_ID = "SMID";
		public static final String PROPERTY_PATH_FORM_FUNCTION_ID = "FFID";
		public static final String PROPERTY_PATH_TABLE_ID = "TID";
		public static final String PROPERTY_PATH_VALUE_SEPARATOR = ":";	 
		public static final String PROPERTY_PATH_VALUE_DELIMITER = ",";
	}
	
	@Override
	public List<Properties> getPathByTableName( String queryString ) {
		Map<Integer, Set<IdAndName>> functionIdToTableMap = getTablesByTableName( queryString);
		return getPathPropertiesByFunctionId(functionIdToTableMap);
	}
	@Override
	public List<Properties> getPathByData( String queryString, List<String> labels ) {
		Map<Integer, Set<IdAndName>> functionIdToTableMap =	getTablesByData( queryString, labels );
		return getPathPropertiesByFunctionId(functionIdToTableMap);
	}	

	/**
	 * Builds one Properties per (menu path, table) pair. The table path suffixes are built first;
	 * then every menu path from a root (menu_id -1) to each function is read. Example: a menu path
	 * Setup/Items ending at function 12, plus table path "Parent / Child" with ids "TID:3,TID:7",
	 * gives FULL_NAME_PATH "Setup / Items / Parent / Child" and FULL_ID_PATH
	 * "SMID:5,FFID:12,TID:3,TID:7".
	 */
	private List<Properties> getPathPropertiesByFunctionId( 
			Map<Integer, Set<IdAndName>> functionIdToTableMap ) {
		
		List<Properties> toReturn = new ArrayList<Properties>();
		
		// An empty map returns at once, so no query runs with an empty IN list.
		if (functionIdToTableMap.isEmpty()) {
			return toReturn;
		}
		
		Map<String, String[]> tableIdAndFunctionIdToPathSuffixMap =
				getTableIdAndFunctionIdToPathSuffixMap( functionIdToTableMap);

		// Each node in scbp is display text, submenu, menu and function id joined by
		// KEY_SEPARATOR. nvl puts FAKE_ID in place of nulls so the tokenizer always finds four
		// tokens.
		String sqlGetMenuAndFormPath = 
				" SELECT * from " +
				" (select  SYS_CONNECT_BY_PATH (a.DISPLAY_TEXT || '" + KEY_SEPARATOR
				+ "' || nvl(a.submenu_id,-99999) || '" + KEY_SEPARATOR
				+ "' || nvl(a.menu_id,-99999) || '" + KEY_SEPARATOR
				+ "' || nvl(a.form_function_id,-99999),'" + NODE_SEPARATOR + "') scbp, "
				+ " a.MENU_ID, a.SUBMENU_ID, a.FORM_FUNCTION_ID" + " FROM"
				+ " ( SELECT * FROM EBS_RESPONSIBILITY_MENU res ) A " + " START WITH ( a.menu_id=-1 ) "
				+ " CONNECT BY prior a.SUBMENU_ID =a.MENU_ID "
				+ " ) "
				+ " WHERE FORM_FUNCTION_ID IN (:subList)"
				+ " ORDER BY scbp ";
		
		StringBuffer pathNameTemp = new StringBuffer(1024);
		StringBuffer pathIdTemp = new StringBuffer(1024);
		
		// Function ids are queried in chunks of at most DaoUtil.MAX_IN_CLAUSE_SIZE. The two temp
		// buffers are reused across rows and cleared for each one.
		for (List<Integer> subList : SCUtil.splitList(new ArrayList<Integer>(functionIdToTableMap.keySet()), 
				DaoUtil.MAX_IN_CLAUSE_SIZE)) {
			List<Map<String, Object>> mapList = sjt.queryForList(
					sqlGetMenuAndFormPath, Collections.singletonMap("subList", subList));
			for (Map<String, Object> map : mapList) {
				int functionId = DaoUtil.getIntegerFromResultMap(map, "FORM_FUNCTION_ID");
				
				String delimitedMenuPathResult = (String) map.get("scbp");
				
				
				// Every node adds its display text and " / ". A node with a function id adds an
				// FFID token, any other node an SMID token. Both buffers keep a trailing
				// separator, so a table suffix can be appended directly.
				StringTokenizer st = new StringTokenizer(delimitedMenuPathResult, NODE_SEPARATOR);
				pathNameTemp.setLength(0);
				pathIdTemp.setLength(0);
				while(st.hasMoreTokens()) {
					String node = st.nextToken();
					StringTokenizer st2 = new StringTokenizer(node, KEY_SEPARATOR);
					String displayText = st2.nextToken();
					String submenuId = st2.nextToken();
					String menuId = st2.nextToken();
					String formFunctionId = st2.nextToken();
					// FAKE_ID markers go back to null here, which the branch below uses to choose
					// between a function token and a submenu token.
					if (submenuId.equals(FAKE_ID)) {
						submenuId = null;
					}
					if (menuId.equals(FAKE_ID)) {
						menuId = null;
					}
					if (formFunctionId.equals(FAKE_ID)) {
						formFunctionId = null;
					}
					
					if (formFunctionId != null ) {
						pathIdTemp.append(ClientUtil.PROPERTY_PATH_FORM_FUNCTION_ID)
						.append(ClientUtil.PROPERTY_PATH_VALUE_SEPARATOR).append(formFunctionId)
						.append(ClientUtil.PROPERTY_PATH_VALUE_DELIMITER);
					} else {
						pathIdTemp.append(ClientUtil.PROPERTY_PATH_SUB_MENU_ID)
						.append(ClientUtil.PROPERTY_PATH_VALUE_SEPARATOR).append(submenuId)
						.append(ClientUtil.PROPERTY_PATH_VALUE_DELIMITER);
					}
					pathNameTemp.append(displayText).append(NAME_PATH_SEPARATOR);
				}
				
				// add element for each table, using functionId
				Set<IdAndName> tables = functionIdToTableMap.get(functionId);
				// functionId comes from a row filtered by the map's own keys, so the table set is
				// present.
				for (IdAndName idAndName : tables) {
					
					String compositeKey =
							idAndName.getId()
							+ TABLE_ID_FUNCTION_ID_KEY_SEPARATOR
							+ functionId;
					
					String[] tablePaths = tableIdAndFunctionIdToPathSuffixMap.get(compositeKey);
					
					// A (table, function) pair without a suffix is reported on standard error and
					// skipped; it gives no result entry.
					if( null == tablePaths ) {
						System.err.println("tableIdAndFunctionIdToPathSuffixMap returned null for table: " + idAndName + " at functionId = " + functionId);
						continue;
					}
					
					// Built fresh for each table, because pathIdTemp is shared by all tables of
					// this menu path.
					StringBuffer pathId = new StringBuffer(1024);
					pathId.append(pathIdTemp).append(tablePaths[1]);
					
					Properties prop = new Properties();
					prop.setProperty("FULL_NAME_PATH", pathNameTemp + tablePaths[0]);
					prop.setProperty("FULL_ID_PATH", pathId.toString());
					prop.setProperty("TABLE_ID", String.valueOf(idAndName.getId()));
					prop.setProperty("TABLE_NAME", idAndName.getName());
					toReturn.add(prop);
				}
				
			}
		}
		return toReturn;
	}

	/**
	 * Keeps each distinct id path from a root table to a requested table. Example: "TID:3,TID:8"
	 * becomes [3, 8], and it is kept only if 8 is among inventoryIds. Paths ending at any other
	 * table reached by the hierarchy are dropped.
	 */
	@Override
	public List<List<Integer>> getInventoryIdParentChildPathsForChildInventoryIds(List<Integer> inventoryIds) {
		Map<Integer, Set<IdAndName>> functionIdToTableMap = getTablesByTableIds(inventoryIds);
		
		Map<String, String[]> tableIdAndFunctionIdToPathSuffixMap = getTableIdAndFunctionIdToPathSuffixMap(	functionIdToTableMap );
		
		// The set removes id paths that repeat under several function ids, so each chain appears
		// once.
		Set<String> uniqueIdPaths = new HashSet<String>();
		for (String[] tablePaths : tableIdAndFunctionIdToPathSuffixMap.values()) {
			String idPath = tablePaths[1]; // The first element is the name path, the second is the ID path.
			uniqueIdPaths.add(idPath);
		}
		
		List<List<Integer>> toReturn = new ArrayList<List<Integer>>();
		for (String idPath : uniqueIdPaths) {
			List<Integer> currentSequence = new ArrayList<Integer>();
			String[] elements = idPath.split(",");
			for (String element : elements) {
				// Every element has the form "TID:n", so cutting the 4-character prefix leaves the
				// number. For example, "TID:8" gives 8.
				String strId = element.substring((ClientUtil.PROPERTY_PATH_TABLE_ID+ClientUtil.PROPERTY_PATH_VALUE_SEPARATOR).length());
				int id = Integer.parseInt(strId);
				currentSequence.add(id);
			}
			
			if (inventoryIds.contains(currentSequence.get(currentSequence.size() - 1))) { // Only store sequences where the last one is one of the given inventoryIds
				toReturn.add(currentSequence);
			}
		}

		return toReturn;
	}

	/**
	 * Walks the parent-child tree of function-linked inventories, starting from those with no
	 * parent whose function is requested, and descending through parent_inventory_id. Each result
	 * row is one table with its path from the root. The result maps "tableId:functionId" to {name
	 * path, id path}, for example "7:12" to {"Parent / Child", "TID:3,TID:7"}.
	 */
	private Map<String, String[]> getTableIdAndFunctionIdToPathSuffixMap(
			Map<Integer, Set<IdAndName>> functionIdToTableMap ) {
		// use both functionId (because tables map to multiple functionIds) and tableId (because functionIds map to multiple tables) 
		// as a key to the values of this map
		
		StringBuffer pathNameTemp = new StringBuffer(1024);
		StringBuffer pathIdTemp = new StringBuffer(1024);
		
		Map<String, String[]> tableIdAndFunctionIdToPathSuffixMap = new HashMap<String, String[]>();
		// SCBP nodes are "id" and "name" joined by KEY_SEPARATOR; nodes are joined by
		// NODE_SEPARATOR.
		String sqlGetTableParentChildPath = 
			  " SELECT * from "
			+ " (SELECT id,"
			+ " form_function_id,"
			+ " SYS_CONNECT_BY_PATH (id|| '" + KEY_SEPARATOR + "' ||name,'" + NODE_SEPARATOR + "') SCBP "
			+ " FROM "
			+ " (SELECT *"
			+ " FROM INVENTORY_X_EBS_FORM_FUNCTION li, INVENTORY I WHERE i.ID = li.inventory_id ) a "
			+ " START WITH  ( a.inventory_id in ( select inventory_id from INVENTORY_X_EBS_FORM_FUNCTION li where parent_inventory_id is null and form_function_id in (:subList) ) ) "
			+ " CONNECT BY prior a.inventory_id =a.parent_inventory_id "
			+ " ) ";

		for (List<Integer> subList : SCUtil.splitList(new ArrayList<Integer>(functionIdToTableMap.keySet()), 
				DaoUtil.MAX_IN_CLAUSE_SIZE)) {
			List<Map<String, Object>> mapList = sjt.queryForList(
					sqlGetTableParentChildPath, Collections.singletonMap("subList", subList));
			
			for (Map<String, Object> map : mapList) {
				// The path suffix's first element is the path's name and the second one is its ID.
				Integer functionId = DaoUtil.getIntegerFromResultMap(map, "form_function_id");
				// The key's function id is the row's own link, not the root's. So a table linked
				// to several functions gets one entry per function.
				Integer targetTableId = DaoUtil.getIntegerFromResultMap(map, "id");
				
				String delimitedTablePathResult = (String) map.get("SCBP");
				StringTokenizer st = new StringTokenizer(delimitedTablePathResult, NODE_SEPARATOR);
				pathNameTemp.setLength(0);
				pathIdTemp.setLength(0);
				while(st.hasMoreTokens()) {
					String node = st.nextToken();
					
					StringTokenizer st2 = new StringTokenizer(node, KEY_SEPARATOR);
					
					String tableIdInPath = st2.nextToken();
					String displayText = st2.nextToken();
					
					pathIdTemp.append(ClientUtil.PROPERTY_PATH_TABLE_ID).append(ClientUtil.PROPERTY_PATH_VALUE_SEPARATOR).append(tableIdInPath).append(ClientUtil.PROPERTY_PATH_VALUE_DELIMITER);
					pathNameTemp.append(displayText).append(NAME_PATH_SEPARATOR);
				}
				// Each loop pass appends a trailing separator. Trimming one from each buffer
				// leaves "TID:3,TID:7" and "Parent / Child". A path has at least one node, so the
				// lengths do not go negative.
				pathIdTemp.setLength(pathIdTemp.length() - ClientUtil.PROPERTY_PATH_VALUE_DELIMITER.length()); // subtract the last path ID delimiter.
				pathNameTemp.setLength(pathNameTemp.length() - NAME_PATH_SEPARATOR.length()); // subtract the last name delimiter.
					
				String[] newPathsArray = new String[]{pathNameTemp.toString(), pathIdTemp.toString()};
				String compositeKey = targetTableId + TABLE_ID_FUNCTION_ID_KEY_SEPARATOR + functionId;
				String[] preExistingPathSuffixesForKey = tableIdAndFunctionIdToPathSuffixMap.get(compositeKey);
				// A key reached again by another row must carry identical paths. Otherwise the
				// Spring Assert throws IllegalArgumentException.
				Assert.isTrue(preExistingPathSuffixesForKey == null || Arrays.equals(preExistingPathSuffixesForKey, newPathsArray));
				
				tableIdAndFunctionIdToPathSuffixMap.put(compositeKey, newPathsArray);
			}
		}
		return tableIdAndFunctionIdToPathSuffixMap;
	}

	/**
	 * 
	 * @param tableId
	 * @return
	 * 		-1 if is not attached to any function;
	 */
	@Override
	public int getFunctionIdForTable( int tableId ) {
		List<Integer> ids = sjt.query(
				" select FORM_FUNCTION_ID  from INVENTORY_X_EBS_FORM_FUNCTION where inventory_id=?", 
				new DaoUtil.IntegerRowMapper(), tableId);
		// A table linked to more than one function fails the Spring Assert with
		// IllegalArgumentException, rather than one link being picked.
		Assert.isTrue(ids.size() <= 1);
		return DaoUtil.getSingleReturnValueFromListOrNegative1(ids);
	}

	@Override
	public List<IdAndName> getInventoryReferencesByFunctionId( int functionId ) {
		return sjt.query(" select i.id, i.name from INVENTORY_X_EBS_FORM_FUNCTION ixeff, inventory i where ixeff.FORM_FUNCTION_ID=? and ixeff.inventory_id = i.id order by i.name ",
				new DaoUtil.IdAndNameRowMapper(), functionId);
	}
	/**
	 * Sets DB_TABLE_ID on each entry whose IMPORT_TABLE_NAME, with spaces turned into underscores,
	 * matches a stored name treated the same way. Other entries keep their properties unchanged.
	 * The query gets one OR'ed placeholder per non-empty name.
	 */
	@Override
	public void setAllTablesInfo(Map<Integer, Properties> map) {
		String sqlStatement = "select name,id from  inventory   where ( ";	
		
		Set<Integer> set = map.keySet();
		Iterator<Integer> iterator = set.iterator();
		boolean hasAtLeastOneValidExcelFile = false;
		while(iterator.hasNext()) {
			Integer key = iterator.next();
			Properties properties = map.get(key);
			String tableName = properties.getProperty("IMPORT_TABLE_NAME");
			// Empty names get no placeholder, and " or " is put only before the second and later
			// conditions, so the clause stays valid.
			if( !tableName.equalsIgnoreCase("") ) {				
				// join the conditions only between non-empty table names
				if( hasAtLeastOneValidExcelFile ) {
					sqlStatement += " or ";
				}
				hasAtLeastOneValidExcelFile = true;
				sqlStatement += " replace(name,' ','_') = ? ";
			}			
		}	
		sqlStatement += "  ) ";
		
		
		// With no non-empty name the statement would end in an empty "( )", so the method returns
		// without querying.
		if( !hasAtLeastOneValidExcelFile ) {
			return;
		}
		
		List<Object> sqlParameterValues = new ArrayList<Object>(map.keySet().size());
		
		// The same key set is walked in the same order, skipping the same empty names, so the nth
		// value fills the nth placeholder. Replacing spaces does not make a non-empty name empty.
		set = map.keySet();
		iterator = set.iterator();
		while(iterator.hasNext()) {
			Integer key = iterator.next();
			Properties properties = map.get(key);
			
			String tableName = properties.getProperty("IMPORT_TABLE_NAME");
			tableName = tableName.replaceAll(" ", "_");
			if( !tableName.equalsIgnoreCase("") ) {
				sqlParameterValues.add(tableName);
			}			
		}
		
		
		List<IdAndName> inventoryReferences = sjt.query(
				DaoUtil.replaceQuestionMarksWithColonPrefixedNumberedParameters(sqlStatement, 0), 
				new DaoUtil.IdAndNameRowMapper(), 
				DaoUtil.convertToNumberedParameterMap(sqlParameterValues, 0, false));
		
		Map<Integer, String> tempTableIds = new HashMap<Integer, String>();
		Map<String, Integer> tempTableNames = new HashMap<String, Integer>();
		
		// Stored names are keyed with spaces replaced, so they match the converted import names
		// below.
		for (IdAndName inventoryReference : inventoryReferences) {
			tempTableIds.put(inventoryReference.getId(), inventoryReference.getName());	
			tempTableNames.put(inventoryReference.getName().replaceAll(" ", "_"), inventoryReference.getId());
		}
		
		set = map.keySet();
		iterator = set.iterator();
		while(iterator.hasNext()) {
			Integer key = iterator.next();
			Properties properties = map.get(key);
			
			String tableName = properties.getProperty("IMPORT_TABLE_NAME");
			tableName = tableName.replaceAll(" ", "_");
			// No match leaves DB_TABLE_ID unset, so an existing value from the caller is kept.
			Integer rsTableId = tempTableNames.get(tableName);
			if( rsTableId != null ) {
				properties.put("DB_TABLE_ID", String.valueOf(rsTableId));
			}			
		}		
	}
	
	@Override
	public boolean inventoryNameExists(String name) {
		int count = sjt.queryForInt("select count(*) from inventory where name = ? ", name);
		// More than one row with the name fails the Spring Assert, so true means exactly one.
		Assert.isTrue(count <= 1);
		return count == 1;
	}
	
	@Override
	public void updateDefaultNav(String tableId, String navigationName) {
		sjt.update("update inventory set DEFAULTNAVIGATIONID=?, updated_on=sysdate, updated_by=?  where id =? ", navigationName, CurrentProjectContextHolder.getUserId(), tableId);		
	}
	
	@Override
	public String getDefaultNavigationForTable(String tableId) {
		List<String> temp = sjt.query("select DEFAULTNAVIGATIONID from inventory where id =? ", new DaoUtil.StringRowMapper(), tableId);
		return DaoUtil.getSingleReturnValueFromListOrNull(temp);
	}

	/**
	 * Each result row holds three strings: table name, column name and the constant "no". Rows are
	 * ordered by table name, then column sequence.
	 */
	@Override
	public List<DataRow> queryTableColumns_AsRows() {
		return sjt.query(
				"SELECT i.NAME as inventory_name, ic.NAME as column_name " +
				"   FROM inventory i, inventory_column ic   WHERE i.ID = ic.inventory_id ORDER BY i.name, ic.SEQUENCE", 
				new RowMapper<DataRow>() {
					@Override
					public DataRow mapRow(ResultSet rs, int rowNum) throws SQLException {
						String [] rowTemp = new String[3];
						rowTemp[0] = rs.getString("inventory_name");
						rowTemp[1] = rs.getString("column_name");
						rowTemp[2] = "no";
						return new DataRow(rowTemp);
					}});
	}
	
	/**
	 * Flattens the tables that miscDao loads under the given menu node into one id list. A table
	 * appearing under several functions is listed once for each.
	 */
	@Override
	public List<Integer> getAllTableIdsUnderMenuNode(String rootMenuId, String rootMenuPrompt) {
		Map<Integer, List<TableNode>> functionIdsToTablesMap =
				miscDao.loadTablesStructures(rootMenuId, rootMenuPrompt, null, false);
		List<Integer> tableIds = new ArrayList<Integer>();
		for (List<TableNode> list : functionIdsToTablesMap.values()) {
			for (TableNode tableNode : list) {
				tableIds.add(tableNode.getTableId());
			}
		}
		return tableIds;
	}
	
	/**
	 * Runs one query per SCN. Each list holds the data-entry columns as they stood at that SCN.
	 */
	@Override
	public Map<BigDecimal, List<IdAndName>> getScnToInventoryColumnReferencesSortedBySequenceMap(List<BigDecimal> scns, int inventoryId) {
		Map<BigDecimal, List<IdAndName>> toReturn = new HashMap<BigDecimal, List<IdAndName>>();
		for (BigDecimal scn : scns) {
			toReturn.put(scn, getInventoryColumnReferencesSortedBySequence(scn, inventoryId));
		}
		return toReturn;
	}
	
	private List<IdAndName> getInventoryColumnReferencesSortedBySequence(BigDecimal scn, int inventoryId) {
		List<IdAndName> toReturn = new ArrayList<IdAndName>();
		// Oracle's AS OF SCN flashback clause reads inventory_column as it was at that system
		// change number, ordered by sequence.
		List<Map<String, Object>> mapList = sjt.queryForList(
				"select id, name from inventory_column as of scn ? where is_data_entry = 'Y' and inventory_id = ? order by sequence",
				scn, inventoryId);
		for (Map<String, Object> map : mapList) {
			int id = DaoUtil.getIntegerFromResultMap(map, "id");
			String name = (String)map.get("name");
			toReturn.add(new IdAndNameImpl(id, name));
		}
		return toReturn;
	}
	
	
	/**
	 * The query is ordered by versions_startscn and each value is appended in that order, so every
	 * per-inventory list is ascending. The SQL's DISTINCT keeps each (SCN, inventory) pair once.
	 */
	@Override
	public Map<Integer, List<BigDecimal>> getInventoryIdToSortedScnInventoryColumnChangedInMap() {
		Map<Integer, List<BigDecimal>> toReturn = new HashMap<Integer, List<BigDecimal>>();
		List<Map<String, Object>> mapList = sjt.queryForList("select distinct versions_startscn, inventory_id from inventory_column_history order by versions_startscn");
		for (Map<String, Object> map : mapList) {
			BigDecimal scn = DaoUtil.getBigDecimalFromResultMap(map, "versions_startscn");
			int inventoryId = DaoUtil.getIntegerFromResultMap(map, "inventory_id");
			List<BigDecimal> scns = toReturn.get(inventoryId);
			if (null == scns) {
				scns = new ArrayList<BigDecimal>();
				toReturn.put(inventoryId, scns);
			}
			scns.add(scn);
		}
		return toReturn;
	}
	
	/**
	 * 
	 * @param inventoryID
	 * @param limitToDataEntryColumns
	 *  Will only return columns actually in db and not from XML
	 * @return
	 */
	@Override	
	public Integer[] getColumnSequenceToIDMap(int inventoryID, boolean limitToDataEntryColumns) {
		// Array position i holds the id of the i-th column in sequence order. With the data-entry
		// filter, the positions skip other columns. For example, with sequences 0, 1, 2 where only
		// 0 and 2 are data entry, the result has two ids, and the id of sequence 2 sits at index
		// 1.
		List<DataColumn> columns = getDataColumns(inventoryID, limitToDataEntryColumns, false);
		Integer[] toReturn = new Integer[columns.size()];
		for (int i = 0;i < columns.size();i++) {		
			toReturn[i] = columns.get(i).getId();
		}
		return toReturn;
	}
	
	/**
	 * Assumes rows arrive grouped by table name, which the ORDER BY gives. A new set is started
	 * and stored each time the name changes, and every column name is added to the current set.
	 */
	@Override
	public Map<String, Set<String>> getInventoryNameToColumnNameSetMap() {
		Map<String, Set<String>> toReturn = new HashMap<String, Set<String>>();
		String currentInventoryName = null;
		Set<String> currentColumnSet = null;
		for (String[] values : sjt.query("select I.name, IC.name from INVENTORY I, INVENTORY_COLUMN IC where IC.INVENTORY_ID = I.id order by i.name",
				new DaoUtil.StringArrayRowMapper(2))) {
			String inventoryName = values[0];
			String columnName = values[1];
			if (null == currentInventoryName || !currentInventoryName.equals(inventoryName)) {
				currentInventoryName = inventoryName;
				currentColumnSet = new HashSet<String>();
				toReturn.put(currentInventoryName, currentColumnSet);
			}
			currentColumnSet.add(columnName);
		}
		return toReturn;
	}
	
}
