/*
 * Stores and reads validation-rule data in two tables: per-inventory lookup blobs in
 * VALIDATE_RULES_LOOKUP, joined to inventory for id and name, and one SQL package file with its
 * blob in VALIDATE_RULES_SQL_PACKAGE. Every statement runs through the sjt wrapper that init
 * builds from the injected DataSource, so setDataSource must come before init and init before any
 * query. Inserts bind blobs through the injected LobHandler, while updates pass the byte arrays
 * straight to the wrapper. Single-item lookups wrap their argument in a one-element list and reuse
 * the list queries, and the insert-or-update methods read what exists first to choose a path.
 */
package com.pritetec.configurator.dao;

import com.pritetec.configurator.dao.util.DaoUtil;
import com.pritetec.configurator.dao.util.JdbcTemplateMultiSchemaWrapper;
import com.pritetec.configurator.domain.IdAndName;
import com.pritetec.configurator.domain.IdAndNameImpl;
import com.pritetec.configurator.domain.ValidateRulesLookup;
import com.pritetec.configurator.domain.ValidateRulesPackage;
import com.pritetec.configurator.utility.CurrentProjectContextHolder;
import com.pritetec.configurator.utility.SCUtil;

import java.io.ByteArrayInputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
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

public class ValidateRulesDaoImpl implements ValidateRulesDao {

    /**
     * Used by both insert callbacks and both row mappers to write and read the STRUCTURE blob
     * column, so it must be set before any of them runs.
     */
    private LobHandler lobHandler;

    private DataSource dataSource;

    private JdbcTemplateMultiSchemaWrapper sjt;

    public void setLobHandler(LobHandler lobHandler) {
        this.lobHandler = lobHandler;
    }

    public void setDataSource(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    public void init() {
        // The false argument is passed to the wrapper as given; every method below dereferences
        // sjt, so calling one before init throws a NullPointerException.
        sjt = new JdbcTemplateMultiSchemaWrapper(new JdbcTemplate(dataSource), false);
    }

    @Override
    public void insertOrUpdateValidateRulesLookup(ValidateRulesLookup newValidateRulesPackage) {
        // Existence is tested through the reference query joined to inventory, so a lookup row
        // whose inventory_id has no inventory row is not found and the insert path is taken.
        IdAndName oldValidateRulesPackage = getValidateRulesLookupReferenceByInventoryId(
                newValidateRulesPackage.getInventoryId());
        if (null == oldValidateRulesPackage) {
            insertValidateRulesLookup(newValidateRulesPackage);
        } else {
            // The id from the reference query is i.id, which equals vrl.inventory_id through the
            // join, so it selects the right row; here the blob is bound as a plain byte array.
            sjt.update(
                    "update VALIDATE_RULES_LOOKUP set structure = ?, updated_on=systimestamp,updated_by=? where inventory_id = ?",
                    newValidateRulesPackage.getBytes(), CurrentProjectContextHolder.getUserId(),
                    oldValidateRulesPackage.getId());
        }
    }


    /**
     * Fills the four placeholders in order: index 1 the inventory id, 2 a stream of
     * getBytes().length bytes for the structure blob, 3 and 4 the current user as both creator and
     * updater.
     */
    private void insertValidateRulesLookup(final ValidateRulesLookup ValidateRulesLookup) {
        JdbcOperations jdbcTemplate = sjt.getJdbcOperations();
        jdbcTemplate.execute(
                "insert into VALIDATE_RULES_LOOKUP(inventory_id, structure, CREATED_BY, UPDATED_BY) values (?,?,?,?)",
                new AbstractLobCreatingPreparedStatementCallback(this.lobHandler) {
                    protected void setValues(final PreparedStatement ps, final LobCreator lobCreator)
                            throws SQLException {
                        int index = 1;
                        ps.setInt(index++, ValidateRulesLookup.getInventoryId());
                        lobCreator.setBlobAsBinaryStream(ps, index++,
                                new ByteArrayInputStream(ValidateRulesLookup.getBytes()),
                                ValidateRulesLookup.getBytes().length);
                        ps.setInt(index++, CurrentProjectContextHolder.getUserId());
                        ps.setInt(index++, CurrentProjectContextHolder.getUserId());
                    }
                });
    }

    private final class ValidateRulesLookupRowMapper implements RowMapper<ValidateRulesLookup> {
        private final LobHandler lobHandler;

        public ValidateRulesLookupRowMapper(LobHandler lobHandler) {
            this.lobHandler = lobHandler;
        }

        public ValidateRulesLookup mapRow(ResultSet rs, int rowNum) throws SQLException {
            try {
                // The select returns vrl.* plus i.id and i.name, so these values come from the
                // inventory row joined on inventory_id.
                int inventoryId = rs.getInt("id");//inventory_id
                String inventoryName = rs.getString("NAME");//inventory_name
                byte[] bytes = lobHandler.getBlobAsBytes(rs, "STRUCTURE");
                return new ValidateRulesLookup(new IdAndNameImpl(inventoryId,inventoryName), bytes);
            } catch (Exception e) {
                e.printStackTrace();
                throw new Error("Unhandled exception in ValidateRulesLookupRowMapper.mapRow()", e);
            }
        }
    }

    /**
     * Ids are queried in chunks of at most DaoUtil.MAX_IN_CLAUSE_SIZE to bound each IN list;
     * results are appended in chunk order, and an id with no lookup row adds nothing.
     */
    public List<ValidateRulesLookup> getValidateRulesLookupsByInventoryIds(List<Integer> inventoryIds) {
        List<ValidateRulesLookup> toReturn = new ArrayList<ValidateRulesLookup>();
        int count = 0;
        for (List<Integer> subList : SCUtil.splitList(inventoryIds, DaoUtil.MAX_IN_CLAUSE_SIZE)) {
            count += subList.size();
            toReturn.addAll(sjt.query(
                    "select vrl.*, i.id, i.name FROM "+
                            "VALIDATE_RULES_LOOKUP vrl, inventory i " +
                            "WHERE " +
                            "vrl.inventory_id = i.id " +
                            "and i.id IN ( :subList )",
                    new ValidateRulesLookupRowMapper(lobHandler), Collections.singletonMap("subList", subList)));
        }
        // Checks that the chunks together held exactly as many ids as were passed in.
        Assert.isTrue(count == inventoryIds.size());
        return toReturn;
    }

    public ValidateRulesLookup getValidateRulesLookupByInventoryId(int inventoryId) {
        return DaoUtil.getSingleReturnValueFromListOrNull(
                getValidateRulesLookupsByInventoryIds(Collections.singletonList(inventoryId)));
    }

    /**
     * Reads only id and name, with no blob; insertOrUpdateValidateRulesLookup treats a null result
     * here as no existing row.
     */
    public IdAndName getValidateRulesLookupReferenceByInventoryId(int scriptId) {
        return DaoUtil.getSingleReturnValueFromListOrNull(
                getValidateRulesLookupReferencesByInventoryIds(Collections.singletonList(scriptId)));
    }

    public IdAndName getValidateRulesLookupReferenceByName(String name) {
        return DaoUtil.getSingleReturnValueFromListOrNull(
                getValidateRulesLookupReferencesByNames(Collections.singletonList(name)));
    }

    /**
     * Lists every inventory that has a lookup row, as id and name, without loading any blob.
     */
    public List<IdAndName> getValidateRulesLookupReferences() {
        return sjt.query(
                "select i.id,i.name " +
                        "FROM " +
                        "VALIDATE_RULES_LOOKUP vrl, inventory i " +
                        "WHERE " +
                        "vrl.inventory_id = i.id",

                new DaoUtil.IdAndNameRowMapper());
    }

    public List<IdAndName> getValidateRulesLookupReferencesByInventoryIds(List<Integer> ids) {
        List<IdAndName> toReturn = new ArrayList<IdAndName>();
        int count = 0;
        for (List<Integer> subList : SCUtil.splitList(ids, DaoUtil.MAX_IN_CLAUSE_SIZE)) {
            count += subList.size();
            toReturn.addAll(sjt.query(
                    "select i.id,i.name " +
                        "FROM " +
                        "VALIDATE_RULES_LOOKUP vrl, inventory i " +
                        "WHERE " +
                        "vrl.inventory_id = i.id " +
                        "and i.id IN ( :scriptIds ) ",
                        
                    new DaoUtil.IdAndNameRowMapper(), Collections.singletonMap("scriptIds", subList)));
        }
        Assert.isTrue(count == ids.size());
        return toReturn;
    }

    /**
     * Unlike the id variant, the names are bound as one IN list without chunking.
     */
    public List<IdAndName> getValidateRulesLookupReferencesByNames(List<String> names) {
        return sjt.query(
                "select i.id,i.name " +
                        "FROM " +
                        "VALIDATE_RULES_LOOKUP vrl, inventory i " +
                        "WHERE " +
                        "vrl.inventory_id = i.id " +
                        "and i.name in ( :names ) ",
                new DaoUtil.IdAndNameRowMapper(), Collections.singletonMap("names", names));
    }

    public void deleteValidateRulesLookup(int inventoryId) {
        sjt.update(" delete from VALIDATE_RULES_LOOKUP WHERE inventory_id = ? ", inventoryId);

    }

    /**
     * Keeps VALIDATE_RULES_SQL_PACKAGE to one row: inserts when the table is empty, otherwise
     * overwrites the existing row.
     */
    public void insertOrUpdateValidateRulesPackage(final String fileName, final byte[] sql) {
        int count = sjt.queryForInt("select count(*) from VALIDATE_RULES_SQL_PACKAGE");
        // The update below has no WHERE clause and rewrites every row, so the single-row rule
        // checked here is what makes it touch just the one package.
        Assert.isTrue(count<=1);
        if (count == 0) {
            JdbcOperations jdbcTemplate = sjt.getJdbcOperations();
            jdbcTemplate.execute(
                    "insert into VALIDATE_RULES_SQL_PACKAGE(filename, structure, CREATED_BY, UPDATED_BY) values (?,?,?,?)",
                    new AbstractLobCreatingPreparedStatementCallback(this.lobHandler) {
                        protected void setValues(final PreparedStatement ps, final LobCreator lobCreator)
                                throws SQLException {
                            // Binds the filename, a stream of sql.length bytes for the blob, then
                            // the current user for both CREATED_BY and UPDATED_BY.
                            int index = 1;
                            ps.setString(index++, fileName);
                            lobCreator.setBlobAsBinaryStream(ps, index++, new ByteArrayInputStream(sql),sql.length);
                            ps.setInt(index++, CurrentProjectContextHolder.getUserId());
                            ps.setInt(index++, CurrentProjectContextHolder.getUserId());
                        }
                    });
        } else {
            sjt.update("update VALIDATE_RULES_SQL_PACKAGE set filename = ?, structure = ?, UPDATED_BY = ?, UPDATED_ON = systimestamp",fileName, sql, CurrentProjectContextHolder.getUserId());
        }
    }


    private final class ValidateRulesPackageRowMapper implements RowMapper<ValidateRulesPackage> {
        private final LobHandler lobHandler;

        public ValidateRulesPackageRowMapper(LobHandler lobHandler) {
            this.lobHandler = lobHandler;
        }

        public ValidateRulesPackage mapRow(ResultSet rs, int rowNum) throws SQLException {
            try {
                String fileName = rs.getString("FILENAME");
                byte[] sql = lobHandler.getBlobAsBytes(rs, "STRUCTURE");
                return new ValidateRulesPackage(fileName, sql);
            } catch (Exception e) {
                // Any read failure is rethrown as an Error, here without printing the stack trace
                // first.
                throw new Error("Unhandled exception in ValidateRulesPackageRowMapper.mapRow()", e);
            }
        }
    }

    /**
     * Returns the package row through the single-value helper; the mapper reads its FILENAME and
     * STRUCTURE blob.
     */
    public ValidateRulesPackage getValidateRulesPackage() {
        return DaoUtil.getSingleReturnValueFromListOrNull(
                sjt.query("select VRSP.* FROM VALIDATE_RULES_SQL_PACKAGE VRSP ", new ValidateRulesPackageRowMapper(lobHandler)));
    }

    public int removeAllValidateRules() {
        // Returns the update counts of both deletes added together, e.g. 1 package row plus 12
        // lookup rows gives 13.
        int count = sjt.update("delete from VALIDATE_RULES_SQL_PACKAGE");
        count += sjt.update("delete from VALIDATE_RULES_LOOKUP");
        return count;

    }







}
