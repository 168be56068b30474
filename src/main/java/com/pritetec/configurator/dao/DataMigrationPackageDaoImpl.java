/*
 * Stores and reads data-migration records in two database tables through Spring JDBC.
 * DATA_MIGRATION_LOOKUP holds a binary STRUCTURE per inventory id, and DATA_MIGRATION_PACKAGE
 * holds a binary STRUCTURE per file name with a sequence-generated id. The LobHandler and
 * DataSource arrive through setters, and init must run after them, because every query goes
 * through the sjt wrapper it builds. Both insert-or-update methods look up an existing row first,
 * then either insert through a LOB-creating callback or run a plain update. Id-list lookups split
 * the ids into chunks of DaoUtil.MAX_IN_CLAUSE_SIZE and merge the results.
 */
package com.pritetec.configurator.dao;

import com.pritetec.configurator.dao.util.DaoUtil;
import com.pritetec.configurator.dao.util.JdbcTemplateMultiSchemaWrapper;
import com.pritetec.configurator.domain.DataMigrationPackage;
import com.pritetec.configurator.domain.DataMigrationPackageLookup;
import com.pritetec.configurator.domain.IdAndName;
import com.pritetec.configurator.domain.IdAndNameImpl;
import com.pritetec.configurator.utility.CurrentProjectContextHolder;
import com.pritetec.configurator.utility.SCUtil;

import java.io.ByteArrayInputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.sql.DataSource;

import org.springframework.jdbc.core.JdbcOperations;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.support.AbstractLobCreatingPreparedStatementCallback;
import org.springframework.jdbc.support.lob.LobCreator;
import org.springframework.jdbc.support.lob.LobHandler;
import org.springframework.util.Assert;

public class DataMigrationPackageDaoImpl implements DataMigrationPackageDao {

	private LobHandler lobHandler;
	private DataSource dataSource;
	
	/**
	 * Stays null until init runs, so any query before that throws NullPointerException.
	 */
	private JdbcTemplateMultiSchemaWrapper sjt;
	
	public void setLobHandler(LobHandler lobHandler) {
		this.lobHandler = lobHandler;
	}
	
	public void setDataSource(DataSource dataSource) {
		this.dataSource = dataSource;
	}
	  
	public void init() {
		// Built from the DataSource set at call time; a DataSource set later is not picked up
		// unless init runs again.
		sjt = new JdbcTemplateMultiSchemaWrapper(new JdbcTemplate(dataSource),false);
	}

	@Override
	public void insertOrUpdateDataMigrationPackageLookup(final DataMigrationPackageLookup newDataMigrationPackage) {
		// The reference query joins inventory, so a lookup row whose inventory row is missing is
		// not found here and the insert branch is taken instead.
		IdAndName oldDataMigrationPackage = this.getDataMigrationPackageLookupReferenceByInventoryId(newDataMigrationPackage.getInventoryId());
		
		if(null == oldDataMigrationPackage){
			insertDataMigrationPackageLookup(newDataMigrationPackage);
		} else {
			// getId() here is i.id from the joined reference query, which equals inventory_id, so
			// the WHERE matches the existing row. updated_on is taken from the database clock, and
			// the bytes are bound as a plain parameter rather than through the LobHandler.
			sjt.update("update DATA_MIGRATION_LOOKUP set structure = ?, updated_on=systimestamp,updated_by=? where inventory_id = ?", 
					newDataMigrationPackage.getBytes(),CurrentProjectContextHolder.getUserId(),oldDataMigrationPackage.getId());
		}
	}
	
	private void insertDataMigrationPackageLookup(final DataMigrationPackageLookup dataMigrationPackageLookup){
		JdbcOperations jdbcTemplate = sjt.getJdbcOperations();
		// Inserts through the LOB-creating callback so the bytes are bound as a BLOB stream with
		// an explicit length; the current user id fills both CREATED_BY and UPDATED_BY.
		jdbcTemplate.execute(
				"insert into DATA_MIGRATION_LOOKUP(inventory_id, structure, CREATED_BY, UPDATED_BY) values (?,?,?,?)",
				new AbstractLobCreatingPreparedStatementCallback(lobHandler) {
					protected void setValues(PreparedStatement ps, LobCreator lobCreator) throws SQLException {
						// index must advance in the same order as the placeholders: inventory_id,
						// structure, CREATED_BY, UPDATED_BY. Reordering the column list means
						// reordering these calls.
						int index = 1;
						ps.setInt(index++, dataMigrationPackageLookup.getInventoryId());
						// getBytes() is read twice, once for the stream and once for its length; a
						// null array would throw NullPointerException here.
						lobCreator.setBlobAsBinaryStream(ps, index++,  new ByteArrayInputStream(dataMigrationPackageLookup.getBytes()) , dataMigrationPackageLookup.getBytes().length);
						ps.setInt(index++, CurrentProjectContextHolder.getUserId());
						ps.setInt(index++, CurrentProjectContextHolder.getUserId());
					}
				}
		);
	}

	/**
	 * Maps rows of the joined lookup query into a lookup built from the inventory id and name plus
	 * the STRUCTURE bytes. Any exception, including SQLException, is printed and rethrown wrapped
	 * in an Error, so callers' catch (Exception) blocks do not intercept it.
	 */
	private final class DataMigrationPackageLookupRowMapper implements RowMapper<DataMigrationPackageLookup> {

		private final LobHandler lobHandler;

		public DataMigrationPackageLookupRowMapper(LobHandler lobHandler) {
			this.lobHandler = lobHandler;
		}

		public DataMigrationPackageLookup mapRow(ResultSet rs, int rowNum) throws SQLException {
			try {
				int inventoryId = rs.getInt("id");
				String inventoryName = rs.getString("NAME");
				byte[] bytes = lobHandler.getBlobAsBytes(rs, "STRUCTURE");
				return new DataMigrationPackageLookup(new IdAndNameImpl(inventoryId, inventoryName), bytes);
			} catch (Exception e) {
				e.printStackTrace();
				throw new Error("Unhandled exception in DataMigrationPackageLookupRowMapper.mapRow()",e);
			}
		}
	}

	@Override
	public List<DataMigrationPackageLookup> getDataMigrationPackageLookupsByInventoryIds(
			List<Integer> inventoryIds) {
		List<DataMigrationPackageLookup> toReturn = new ArrayList<DataMigrationPackageLookup>();
		int count = 0;
		// Keeps each IN list within DaoUtil.MAX_IN_CLAUSE_SIZE. If that limit were 1000, 2500 ids
		// would run three queries of 1000, 1000 and 500 ids, and their results would be appended
		// in order.
		for(List<Integer> subList : SCUtil.splitList(inventoryIds,DaoUtil.MAX_IN_CLAUSE_SIZE)) {
			count+=subList.size();
			toReturn.addAll(sjt.query("select dml.*, i.id, i.name FROM DATA_MIGRATION_LOOKUP dml, inventory i WHERE dml.inventory_id = i.id and i.id IN ( :subList )",
					new DataMigrationPackageLookupRowMapper(lobHandler),Collections.singletonMap("subList", subList)));
		}
		// Confirms the chunks together covered every input id; Spring's Assert.isTrue throws
		// IllegalArgumentException when they did not.
		Assert.isTrue(count == inventoryIds.size());
		return toReturn;
	}

	@Override
	public DataMigrationPackageLookup getDataMigrationPackageLookupByInventoryId(
			int inventoryId) {
		// Wraps the id in a one-element list and hands the result list to
		// DaoUtil.getSingleReturnValueFromListOrNull.
		return DaoUtil.getSingleReturnValueFromListOrNull(this.getDataMigrationPackageLookupsByInventoryIds(Collections.singletonList(inventoryId)));
	}

	@Override
	public IdAndName getDataMigrationPackageLookupReferenceByInventoryId(
			int scriptId) {
		// scriptId is passed on as an inventory id, because the by-inventory-ids query filters on
		// i.id.
		return DaoUtil.getSingleReturnValueFromListOrNull(this.getDataMigrationPackageLookupReferencesByInventoryIds(Collections.singletonList(scriptId)));
	}

	@Override
	public IdAndName getDataMigrationPackageLookupReferenceByName(String name) {
		// Name lookups are not chunked, unlike id lookups, so every name goes into a single IN
		// list.
		return DaoUtil.getSingleReturnValueFromListOrNull(this.getDataMigrationPackageLookupReferencesByNames(Collections.singletonList(name)));
	}

	@Override
	public List<IdAndName> getDataMigrationPackageLookupReferences() {
		// Returns the inventory id and name of each lookup row that has a matching inventory row;
		// lookup rows without one are left out by the join.
		return sjt.query("select i.id,i.name FROM DATA_MIGRATION_LOOKUP dml, inventory i WHERE dml.inventory_id = i.id", new DaoUtil.IdAndNameRowMapper());
	}

	@Override
	public List<IdAndName> getDataMigrationPackageLookupReferencesByInventoryIds(
			List<Integer> ids) {
		List<IdAndName> toReturn = new ArrayList<IdAndName>();
		int count = 0;
		for(List<Integer> subList : SCUtil.splitList(ids, DaoUtil.MAX_IN_CLAUSE_SIZE)) {
			count+=subList.size();
			toReturn.addAll(sjt.query("select i.id,i.name FROM DATA_MIGRATION_LOOKUP dml, inventory i WHERE dml.inventory_id = i.id and i.id IN ( :scriptIds ) ", 
					new DaoUtil.IdAndNameRowMapper(),Collections.singletonMap("scriptIds", subList)));
		}
		Assert.isTrue(count == ids.size());
		return toReturn;
	}

	@Override
	public List<IdAndName> getDataMigrationPackageLookupReferencesByNames(
			List<String> names) {
		return sjt.query("select i.id,i.name FROM DATA_MIGRATION_LOOKUP dml, inventory i WHERE dml.inventory_id = i.id and i.name in ( :names ) ", 
				new DaoUtil.IdAndNameRowMapper(),Collections.singletonMap("names", names));
	}

	@Override
	public void deleteDataMigrationPackageLookup(int inventoryId) {
		// Deletes by inventory_id directly without joining inventory, so it also removes lookup
		// rows that the joined reads cannot see.
		sjt.update(" delete from DATA_MIGRATION_LOOKUP WHERE inventory_id = ? ", inventoryId);
	}

	/**
	 * Maps id, FILENAME and STRUCTURE into a package; any exception is rethrown wrapped in an
	 * Error, without printing it first.
	 */
	private final class DataMigrationPackageRowMapper implements RowMapper<DataMigrationPackage> {

		private final LobHandler lobHandler;

		public DataMigrationPackageRowMapper(LobHandler lobHandler) {
			this.lobHandler = lobHandler;
		}

		public DataMigrationPackage mapRow(ResultSet rs, int rowNum) throws SQLException {
			try {
				int id = rs.getInt("id");
				String fileName = rs.getString("FILENAME");
				byte[] sql = lobHandler.getBlobAsBytes(rs, "STRUCTURE");
				return new DataMigrationPackage(id,fileName, sql);
			} catch (Exception e) {
				throw new Error("Unhandled exception in DataMigrationPackageRowMapper.mapRow()",e);
			}
		}

	}
	
	@Override
	public void insertOrUpdateDataMigrationPackage(final String fileName, final byte[] sql) {
		// Existence is decided by file name alone. A new row gets its id from the
		// DATA_MIGRATION_PACKAGE_ID sequence, and an existing row keeps its id.
		IdAndName existingPackage = getDataMigrationPackageReferenceByFileName(fileName);
		if (existingPackage == null) {
			JdbcOperations jdbcTemplate = sjt.getJdbcOperations();
			jdbcTemplate.execute(
					"insert into DATA_MIGRATION_PACKAGE(id, filename, structure, CREATED_BY, UPDATED_BY) values (DATA_MIGRATION_PACKAGE_ID.nextval,?,?,?,?)",
					new AbstractLobCreatingPreparedStatementCallback(lobHandler) {
						protected void setValues(PreparedStatement ps, LobCreator lobCreator) throws SQLException {
							int index = 1;
							ps.setString(index++, fileName);
							lobCreator.setBlobAsBinaryStream(ps, index++, new ByteArrayInputStream(sql), sql.length);
							ps.setInt(index++, CurrentProjectContextHolder.getUserId());
							ps.setInt(index++, CurrentProjectContextHolder.getUserId());
						}
					}
			);
		} else {
			// Rewrites filename with the same value it was found by and replaces the stored bytes;
			// the row is matched by the id from the reference lookup.
			sjt.update("update DATA_MIGRATION_PACKAGE set filename = ?, structure = ?, UPDATED_BY = ?, UPDATED_ON = systimestamp where id = ?", 
					fileName,sql,CurrentProjectContextHolder.getUserId(),existingPackage.getId());
		}
	}
	
	@Override
	public IdAndName getDataMigrationPackageReferenceByFileName(String fileName) {
		return DaoUtil.getSingleReturnValueFromListOrNull(getDataMigrationPackageReferencesByFileNames(Collections.singletonList(fileName)));
	}

	@Override
	public List<IdAndName> getDataMigrationPackageReferencesByFileNames(Collection<String> fileNames) {
		// filename is aliased as name, the same column name the lookup queries feed to
		// DaoUtil.IdAndNameRowMapper.
		return sjt.query(
				"select id, filename as name from DATA_MIGRATION_PACKAGE where filename in (:fileNames)", 
				new DaoUtil.IdAndNameRowMapper(),
				Collections.singletonMap("fileNames", fileNames)
		);
	}

	@Override
	public List<IdAndName> getDataMigrationPackageReferences() {
		return sjt.query("select id, filename as name from DATA_MIGRATION_PACKAGE",
				new DaoUtil.IdAndNameRowMapper());
	}

	@Override
	public DataMigrationPackage getDataMigrationPackageByFileName(String fileName) {
		// Queries by file name with a positional parameter and loads the full STRUCTURE bytes,
		// unlike the reference lookups, which read only id and name.
		List<DataMigrationPackage> scripts = sjt.query("select r.* FROM DATA_MIGRATION_PACKAGE r WHERE r.filename = ? ",
				new DataMigrationPackageRowMapper(lobHandler),fileName);
		return DaoUtil.getSingleReturnValueFromListOrNull(scripts);
	}
	
	@Override
	public DataMigrationPackage getDataMigrationPackageById(int id) {
		return DaoUtil.getSingleReturnValueFromListOrNull(getDataMigrationPackagesByIds(Collections.singletonList(id)));
	}
	
	@Override
	public List<DataMigrationPackage> getDataMigrationPackagesByIds(List<Integer> ids) {
		// Not chunked, so all ids go into one IN list, unlike the inventory-id lookups above.
		return sjt.query("select * from DATA_MIGRATION_PACKAGE where id in (:ids)",
				new DataMigrationPackageRowMapper(lobHandler), Collections.singletonMap("ids", ids));
	}

	@Override
	public int removeAllDataMigration() {
		// Runs two separate deletes, packages first and then lookups, and returns the total number
		// of rows deleted from both tables.
		int count = sjt.update( "delete from DATA_MIGRATION_PACKAGE");
		count += sjt.update( "delete from DATA_MIGRATION_LOOKUP");
		return count;
	}
}
