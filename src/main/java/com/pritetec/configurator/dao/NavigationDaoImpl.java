/*
 * Stores navigations in a relational database and reads them back. Each navigation is a row
 * holding an id, a name, a type and an XML structure CLOB, plus one navigation_x_inventory row for
 * each distinct table and column that its steps touch. Reads return either plain id/name pairs or
 * Navigation objects rebuilt by parsing the stored XML with NavigationFactory. setDataSource and
 * setLobHandler must be called before init(), which builds the shared query wrapper that every
 * method uses. save() looks up the name to decide between updating and inserting, then rebuilds
 * the inventory associations from the navigation's steps.
 */
package com.pritetec.configurator.dao;

import com.zenrilin.configurator.navigation0004.NavigationStep;
import com.zenrilin.configurator.navigation0004.TableAndColumnName;
import com.pritetec.configurator.InventoryFactory;
import com.pritetec.configurator.NavigationFactory;
import com.pritetec.configurator.dao.util.DaoUtil;
import com.pritetec.configurator.dao.util.JdbcTemplateMultiSchemaWrapper;
import com.pritetec.configurator.domain.IdAndName;
import com.pritetec.configurator.domain.IdAndNameUtils;
import com.pritetec.configurator.domain.Navigation;
import com.pritetec.configurator.utility.Log;
import com.pritetec.configurator.utility.SCUtil;

import java.io.StringReader;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.sql.DataSource;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.jdbc.core.JdbcOperations;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.support.AbstractLobCreatingPreparedStatementCallback;
import org.springframework.jdbc.support.lob.LobCreator;
import org.springframework.jdbc.support.lob.LobHandler;
import org.springframework.util.Assert;

public class NavigationDaoImpl implements NavigationDao {
	
	/**
	 * Reads and writes the STRUCTURE CLOB, both in the row mappers and in the insert and update
	 * callbacks, so it must be set before any of these run.
	 */
	private LobHandler lobHandler;
	private DataSource dataSource;
	/**
	 * Stays null until init() runs; any query made before then fails with a NullPointerException.
	 */
	private JdbcTemplateMultiSchemaWrapper sjt;
	
	public void setLobHandler(LobHandler lobHandler) {
		this.lobHandler = lobHandler;
	}
	
	public void setDataSource(DataSource dataSource) {
		this.dataSource = dataSource;
	}
	
	public void init() {
		// The JdbcTemplate is built from whatever dataSource holds at this moment, so setting the
		// data source later has no effect on this wrapper.
		sjt = new JdbcTemplateMultiSchemaWrapper(new JdbcTemplate(dataSource), false);
	}
	
	/**
	 * Turns a row that carries ID and STRUCTURE columns into a parsed Navigation. Any read or
	 * parse failure is rethrown as an Error, which stops the whole query instead of skipping the
	 * bad row.
	 */
	private final class NavigationRowMapper implements RowMapper<Navigation> {
		private final LobHandler lobHandler;
		
		public NavigationRowMapper(LobHandler lobHandler) {
			this.lobHandler = lobHandler;
		}
		
		@Override
		public Navigation mapRow(ResultSet rs, int rowNum) throws SQLException {
			try {
				int navId = rs.getInt("ID");
				String xml = lobHandler.getClobAsString(rs, "STRUCTURE");
				Navigation navigation = new NavigationFactory(null).parseNavigation(new StringReader(xml));
				// The ID column is applied after parsing, so the returned object always carries
				// the database key whatever the XML holds.
				navigation.setID(navId);
				return navigation;
			}
			catch (Exception e) {
				throw new Error("Unhandled exception in NavigationRowMapper.mapRow()", e);
			}
		}
	}
	
	@Override
	public String deleteNavigation(int navigationId, boolean throwException, boolean doNotDeleteIfScenariosExistThatReference) throws Exception {

		String toReturn=null;
		
		// Finds the scenario lines whose action points at this navigation. If any exist and
		// doNotDelete is set, only the first row returned is reported. With throwException the
		// method throws with a "Cannot remove" header; otherwise it returns the message and
		// deletes nothing. When doNotDelete is false, the delete goes ahead and the method returns
		// null.
		List<Map<String, Object>> tempMapList = sjt.queryForList(
				"SELECT DISTINCT s.NAME, sl.SEQUENCE " +
						"                    FROM scenario s, scenario_line sl " +
						"          WHERE s.ID = sl.scenario_id " + 
						"                   AND sl.action_navigation_id = ? " + " ", 
						navigationId);

		if (tempMapList.size()>0 && doNotDeleteIfScenariosExistThatReference){
			String scenarioName = (String) tempMapList.get(0).get("NAME");
			Integer seq = DaoUtil.getIntegerFromResultMap(tempMapList.get(0), "SEQUENCE");
			String errMsg="";
			if (throwException){
				errMsg="Cannot remove the navigation because \n";
			}
			// For example, scenario 'A' at sequence 3 with throwException false returns "- it is
			// used in the scenario: 'A' at the sequence: 3\n" and leaves the navigation in place.
			errMsg+="- it is used in the scenario: '"+scenarioName+"' at the sequence: "+seq+"\n";
			if (throwException){
				throw new Exception(errMsg);
			} else {				
				toReturn=errMsg;
				if (doNotDeleteIfScenariosExistThatReference){
					return toReturn;
				}
			}
		}

		// Data rows whose navigation_filter holds this navigation's name are reset to "N/A" first,
		// because the subquery needs the navigation row in order to resolve the name.
		sjt.update("update datarow set navigation_filter = ? where navigation_filter = (select name from navigation where id = ?)", "N/A", navigationId);
		sjt.update("delete from navigation where ID=? ", navigationId);
		
		return toReturn;
	}
	
	@Override
	public String duplicateNavigationName(String name){
		// The query can only return the given name itself, so the result is that name when a row
		// matches. When nothing matches, the result is whatever the DaoUtil helper gives for an
		// empty list.
		List<String> duplicateNames = sjt.query(
			"select NAME from navigation WHERE NAME = ?", new DaoUtil.StringRowMapper(), name);
		
		return DaoUtil.getSingleReturnValueFromListOrNull(duplicateNames);		
	}
	
	@Override
	public Map<Integer, String> getAllBrokenNavigations (){
		// The inner MINUS yields the table/column pairs that navigations reference but that have
		// no matching inventory and inventory_column rows. Joining back through
		// navigation_x_inventory then gives the navigations that own those pairs.
		String sql =  "SELECT DISTINCT n.NAME, n.ID " +
				"                                                           FROM (SELECT nxi.inventory_table_name, nxi.inventory_column_name  "+
				"                    FROM navigation_x_inventory nxi " +
				"                                           MINUS " +
				"                                                       SELECT i.NAME, ic.NAME  "+
				"                        FROM inventory i, inventory_column ic "+
				"                      WHERE i.ID = ic.inventory_id ) a, " +
				"                  navigation n, " +
				"                               navigation_x_inventory nxi "+
				"            WHERE n.ID = nxi.navigation_id "+
				"                  		AND a.inventory_table_name = nxi.inventory_table_name "+
				"                   	AND a.inventory_column_name = nxi.inventory_column_name "+
				"                ORDER BY n.NAME ASC " + " ";
		
		List<IdAndName> broken = sjt.query(sql, new DaoUtil.IdAndNameRowMapper());
		// A HashMap keyed by id, so the ORDER BY in the query does not survive into the result.
		Map<Integer, String> toReturn = new HashMap<Integer, String>();
		for(IdAndName navigationReference : broken){
			toReturn.put(navigationReference.getId(), navigationReference.getName());
		}
		return toReturn;
	}
	
	@Override
	public List<String> getBrokenNavigationList (String inventoryName, String columnName){
		// Returns the distinct names of navigations linked to the given table and column. It does
		// not itself check whether that column still exists in the inventory.
		return sjt.query(
				"SELECT DISTINCT n.NAME " + 
						"                    FROM navigation n, navigation_x_inventory nxi " + 
						"          WHERE nxi.navigation_id = n.ID " + 
						"                            AND nxi.inventory_table_name = ? " + 
						"                        AND nxi.inventory_column_name = ? "+" ", 
		new DaoUtil.StringRowMapper(), 
		inventoryName,
		columnName);
	}
	
	@Override
	public Navigation getNavigationById(int navigationId) {
		// Reads only the CLOB and returns null when no row has the id. A parse failure becomes an
		// Error whose message carries the id.
		final List<String> xmlList = sjt.query(
				"select STRUCTURE from navigation WHERE id=?", 
				new RowMapper<String>() {
			@Override
			public String mapRow(ResultSet rs, int i) throws SQLException {
				return lobHandler.getClobAsString(rs, "STRUCTURE");
			}
		}, 
		navigationId);
		if (xmlList.size() == 0) {
			return null;
		} else {
			try {
				Navigation res = new NavigationFactory(null).parseNavigation(new StringReader(xmlList.get(0)));
				res.setID(navigationId);
				return res;
			}
			catch (Exception e) {
				throw new Error("Error while parsing Navigation id = " + navigationId , e);
			}
		}
	}
	
	@Override
	public int getNavigationId(String navName){
		List<Integer> ids = sjt.query("select id from navigation where name = ?",
								new DaoUtil.IntegerRowMapper(),
								navName);
		// save() treats -1 as meaning no navigation has this name.
		return DaoUtil.getSingleReturnValueFromListOrNegative1(ids);		
	}
	
	/** @see com.pritetec.configurator.dao.NavigationDao#getNavigationReferences() */
	@Override
	public List<IdAndName> getNavigationReferences() {
		List<IdAndName> toReturn = sjt.query(
			"select ID,NAME from navigation order by name",
		new DaoUtil.IdAndNameRowMapper());
		return toReturn;
	}
	
	/**
	 * The :inventoryIds named parameter needs a list that the wrapper expands. An inventory id
	 * matches through inventory.NAME = inventory_table_name, so navigations are found by table
	 * name. With includeStructure the select adds the structure column for NavigationRowMapper;
	 * without it the select returns only ID and NAME for IdAndNameRowMapper.
	 */
	private static String getSqlForNavigationsForInventoryIds(boolean includeStructure) {
		return 
			"SELECT n.ID, n.NAME " + 
				(includeStructure ? ", n.structure " : " ") +
				" from navigation n where n.id in " +
				"    ( select DISTINCT n.ID " +
				"           FROM inventory i,                        " +
				"                navigation_x_inventory nxi,         " +
				"                navigation n                        " +
				"          WHERE nxi.inventory_table_name = i.NAME   " +
				"            AND nxi.navigation_id = n.ID            " +
				"            AND i.ID IN (:inventoryIds)   "
				+ " ) " +
				"       ORDER BY n.NAME                              ";
	}
	
	/** @see com.pritetec.configurator.dao.NavigationDao#getNavigationsByInventoryId(java.util.List) */
	@Override
	public List<Navigation> getNavigationsByInventoryId(List<Integer> inventoryIds) {
		// An empty list returns at once, since "IN ()" is not valid SQL.
		if (inventoryIds.size() == 0) {
			return Collections.emptyList();
		}
		
		return sjt.query(getSqlForNavigationsForInventoryIds(true),
				new NavigationRowMapper(lobHandler),
				Collections.singletonMap("inventoryIds", inventoryIds));
	}
	
	/** @see com.pritetec.configurator.dao.NavigationDao#getNavigationReferencesByInventoryID(java.util.List) */
	@Override
	public List<IdAndName> getNavigationReferencesByInventoryID(List<Integer> inventoryIds) {
		if (inventoryIds.size() == 0) {
			return Collections.emptyList();
		}
		return sjt.query(getSqlForNavigationsForInventoryIds(false),
				new DaoUtil.IdAndNameRowMapper(),
				Collections.singletonMap("inventoryIds", inventoryIds));
	}
	
	/** @see com.pritetec.configurator.dao.NavigationDao#getNavigationReferenceByName(java.lang.String) */
	@Override
	public IdAndName getNavigationReferenceByName(String navigationName) {
		return DaoUtil.getSingleReturnValueFromListOrNull(getNavigationReferencesByName(Collections.singletonList(navigationName)));
	}
	
	/** @see com.pritetec.configurator.dao.NavigationDao#getNavigationReferencesByName(java.util.List) */
	@Override
	public List<IdAndName> getNavigationReferencesByName(List<String> navigationNames) {
		if (navigationNames.size() == 0) {
			return Collections.emptyList();
		}
		
		List<IdAndName> toReturn = new ArrayList<IdAndName>(); 
		// Names are queried in chunks of at most DaoUtil.MAX_IN_CLAUSE_SIZE, one query per chunk,
		// and the results are concatenated. Order is not guaranteed across chunks.
		for (List<String> subList : SCUtil.splitList(navigationNames, DaoUtil.MAX_IN_CLAUSE_SIZE)) {
			toReturn.addAll(sjt.query(
				"select ID, name FROM navigation WHERE name IN ( :names ) ",
				new DaoUtil.IdAndNameRowMapper(),
				Collections.singletonMap("names", subList)));
		}
		return toReturn;
	}
	
	/** @see com.pritetec.configurator.dao.NavigationDao#getInvalidNavigationNames(java.util.Collection) */
	@Override
	public SortedSet<String> getInvalidNavigationNames(Collection<String> proposedNavigationNames) {
		@SuppressWarnings("unchecked")
		Collection<String> validNavigationNames = IdAndNameUtils.getNames(getNavigationReferencesByName(new ArrayList<String>(proposedNavigationNames)));
		// subtract removes one occurrence per match, and the TreeSet then removes duplicates and
		// sorts. For example, proposed [b, a, b] with only a stored gives [b, b] and then {b}.
		SortedSet<String> invalidNavigationNames = new TreeSet<String>(CollectionUtils.subtract(proposedNavigationNames, validNavigationNames));
		return invalidNavigationNames;
	}
	
	@Override
	public List<IdAndName> getNavigationReferencesById(List<Integer> navigationIds) {
		if (navigationIds.size() == 0) {
			return Collections.emptyList();
		}
	
		List<IdAndName> toReturn = sjt.query(
				"select ID, name FROM navigation WHERE id IN ( :navigationIds ) ",
				new DaoUtil.IdAndNameRowMapper(),
				Collections.singletonMap("navigationIds", navigationIds));
		return toReturn;
	}

	/** @see com.pritetec.configurator.dao.NavigationDao#getNavigationReferenceById(java.lang.Integer) */
	@Override
	public IdAndName getNavigationReferenceById(Integer navigationId) {
		return DaoUtil.getSingleReturnValueFromListOrNull(getNavigationReferencesById(Collections.singletonList(navigationId)));
	}

	/** @see com.pritetec.configurator.dao.NavigationDao#getNavigations() */
	@Override
	public List<Navigation> getNavigations() {
		// Parses every navigation row, with no ordering and no filter.
		return sjt.query(
			"select STRUCTURE, ID FROM navigation ",
		new NavigationRowMapper(lobHandler));
	}
	
	/** @see com.pritetec.configurator.dao.NavigationDao#getNavigationsByName(java.util.List) */
	@Override
	public List<Navigation> getNavigationsByName(List<String> navigationNames) {
		if (navigationNames.size() == 0) {
			return Collections.emptyList();
		}

		List<Navigation> toReturn = new ArrayList<Navigation>();
		for (List<String> subList : SCUtil.splitList(navigationNames, DaoUtil.MAX_IN_CLAUSE_SIZE)) {
			toReturn.addAll(sjt.query(
				"select STRUCTURE, ID FROM navigation WHERE name IN ( :names ) ",
				new NavigationRowMapper(lobHandler),
				Collections.singletonMap("names", subList)));
		}
		return toReturn;
	}
	
	/** @see com.pritetec.configurator.dao.NavigationDao#getNavNameIds(java.util.Map, com.pritetec.configurator.utility.Log) */
	@Override
	public Map<String, Integer> getNavNameIds(final Map<String, Integer> navNameToIdMap, Log fileLogForScenario) {
		// Only the keys of the input map are used and its values are ignored. An empty map is
		// returned as the same instance. For example, keys {A, B} where only A exists with id 7
		// returns {A=7} and logs "navigation 'B' not found." as an error.
		if (navNameToIdMap.isEmpty()) {
			return navNameToIdMap;
		}
		
		List<IdAndName> navigationReferences = getNavigationReferencesByName(
			new ArrayList<String>(navNameToIdMap.keySet()));

		Map<String, Integer> res = new HashMap<String, Integer>();
		for (IdAndName navigationReference : navigationReferences) {
			res.put(navigationReference.getName(), navigationReference.getId());
		}
		
		for (Iterator<String> iter = navNameToIdMap.keySet().iterator(); iter.hasNext();) {
			String navName = iter.next();
			Integer id = res.get(navName);
			if (id == null) {
				fileLogForScenario.addMessage(Log.TYPE.ERROR, "navigation '" + navName +  "' not found.");
			}
		}
		
		return res;
	}

	
	@Override
	public void insertNavigationXInventoryAssociations(
			Navigation navigation, int navigationID) {
		// Steps without a table and column are skipped. Repeats are detected by the section id
		// built from table and column, so several steps on the same column insert one row.
		// Existing rows are not removed here; save() deletes them first.
		Set<String> insertedSectionNames = new HashSet<String>();
		for (Iterator<NavigationStep> iter = navigation.getSteps().iterator();
				iter.hasNext();) {
			NavigationStep navigationStep = iter.next();
			final TableAndColumnName tableAndColumnName = 
					navigationStep.getTableAndColumnName();				
			if (tableAndColumnName != null) {
				String sectionName = InventoryFactory.generateSectionID(
						tableAndColumnName.getTable(),
						tableAndColumnName.getColumn());
				if (insertedSectionNames.contains(sectionName)) {
					continue;
				}
				insertedSectionNames.add(sectionName);				
				sjt.update("INSERT INTO navigation_x_inventory nxi " + 
						"                                              (navigation_id, inventory_table_name, inventory_column_name) " + 
						"       VALUES ( ?, ?, ?) "+" ", 
						navigationID, 
						tableAndColumnName.getTable(), 
						tableAndColumnName.getColumn());
			}
		}
	}
	
	@Override
	public int insertNewNavigation(final Navigation nav) {
		// The id comes from the navigation_id sequence before the insert, so it is known up front
		// and can be returned.
		final int navId = sjt.queryForInt("SELECT navigation_id.nextval FROM DUAL");		
		// The raw JdbcOperations is used because the CLOB has to be written through a LOB-creating
		// statement callback.
		JdbcOperations jdbcTemplate = sjt.getJdbcOperations();
		final String xml = nav.getXML();
		jdbcTemplate.execute(
			"insert into navigation(id, name, type, structure) values (?,?,?,?)", 
			new AbstractLobCreatingPreparedStatementCallback(lobHandler) {
			@Override
			protected void setValues(PreparedStatement ps, LobCreator lobCreator) throws SQLException {
				// The bind order must follow the column list: id, name, type, then the structure
				// CLOB streamed with the XML length.
				int index = 1;
				ps.setInt(index++, navId);
				ps.setString(index++, nav.getName());
				ps.setString(index++, nav.getType().toString());
				lobCreator.setClobAsCharacterStream(ps, index++, new StringReader(xml), xml.length());
			}
		});
		return navId;
	}
	
	/**
	 * Replaces only the structure CLOB; the name and type stay as stored.
	 */
	private void updateNavigationStructure(final int id, final Navigation nav) {
		JdbcOperations jdbcTemplate = sjt.getJdbcOperations();
		final String xml = nav.getXML();
		jdbcTemplate.execute(
			"update navigation set structure = ? where id = ? ", 
			new AbstractLobCreatingPreparedStatementCallback(lobHandler) {
			@Override
			protected void setValues(PreparedStatement ps, LobCreator lobCreator) throws SQLException {
				int index = 1;
				// The structure is bound first and the id second, matching the placeholder order
				// in the SQL.
				lobCreator.setClobAsCharacterStream(ps, index++, new StringReader(xml), xml.length());
				ps.setInt(index++, id);
			}
		});
	}
	
	/**
	 * @see com.pritetec.configurator.dao.NavigationDao#navigationNameExists(java.lang.String)
	 */
	@Override
	public boolean navigationNameExists(String name) {
		int count = sjt.queryForInt("select count(*) from navigation where name = ? ", name);
		// More than one row with the name makes Spring's Assert throw an IllegalArgumentException
		// instead of returning true.
		Assert.isTrue(count <= 1);
		return count == 1;
	}
	
	@Override
	public void save(Navigation navigation) {
		// Navigations are matched by name. An existing one gets its structure updated and its
		// associations deleted and rebuilt from the current steps, but its ID is not set on the
		// object. A new one is inserted, given its new ID, and then linked.
		int oldNavigationId = getNavigationId(navigation.getName());
		if (oldNavigationId != -1) {
			updateNavigationStructure(oldNavigationId, navigation);
			sjt.update("delete from navigation_x_inventory where navigation_id = ? ", oldNavigationId);			
			insertNavigationXInventoryAssociations(navigation, oldNavigationId);
		}
		else {
			int newNavigationId = insertNewNavigation(navigation);
			navigation.setID(newNavigationId);
			insertNavigationXInventoryAssociations(navigation, newNavigationId);
		}
	}
	
}
