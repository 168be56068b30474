/*
 * Stores API scripts as XML in the structure CLOB column of the reverse_navigation table, each row
 * keyed by a sequence-generated id and a name. Full reads pass each row through
 * ApiScriptRowMapper, which parses the CLOB back into an ApiScript, while reference reads return
 * only id and name. Id and name lists are queried in sublists bounded by
 * DaoUtil.MAX_IN_CLAUSE_SIZE, and the results are concatenated. Writes go through
 * insertOrUpdateApiScript, which looks the name up to choose between insert and update.
 * setDataSource and setLobHandler must be called before init, and init before any other method.
 */
package com.pritetec.configurator.dao;

import com.zenrilin.configurator.apiscript0000.ApiScriptDocument;
import com.pritetec.configurator.ApiScriptFactory;
import com.pritetec.configurator.dao.util.DaoUtil;
import com.pritetec.configurator.dao.util.JdbcTemplateMultiSchemaWrapper;
import com.pritetec.configurator.domain.ApiScript;
import com.pritetec.configurator.domain.IdAndName;
import com.pritetec.configurator.utility.BuildLog;
import com.pritetec.configurator.utility.Log;
import com.pritetec.configurator.utility.SCUtil;

import java.io.StringReader;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.springframework.jdbc.core.JdbcOperations;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.support.AbstractLobCreatingPreparedStatementCallback;
import org.springframework.jdbc.support.lob.LobCreator;
import org.springframework.jdbc.support.lob.LobHandler;
import org.springframework.util.Assert;

public class ApiScriptDaoImpl implements ApiScriptDao {

    private LobHandler lobHandler;
    private DataSource dataSource;
    private JdbcTemplateMultiSchemaWrapper multiSchemaJdbcTemplate;

    public void setLobHandler(LobHandler lobHandler) {
        this.lobHandler = lobHandler;
    }

    public void setDataSource(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    /**
     * Every query method dereferences multiSchemaJdbcTemplate, so none of them works until this
     * has run with the data source already set.
     */
    public void init() {
        multiSchemaJdbcTemplate = new JdbcTemplateMultiSchemaWrapper(new JdbcTemplate(dataSource), false);
    }

    /**
     * Only parses the given XML string, with no database access; any failure, checked or
     * unchecked, is rethrown as an Error.
     */
    @Override
    public ApiScriptDocument getApiScriptDocument(String scriptXML) {
        try {
            return ApiScriptDocument.Factory.parse(scriptXML);
        } catch (Throwable t) {
            throw new Error(t);
        }
    }

    /**
     * After parsing the STRUCTURE CLOB, the ID column overwrites whatever id parsing produced, so
     * each returned script carries its row key; only ID and STRUCTURE are read, so queries
     * selecting extra columns still map.
     */
    private final class ApiScriptRowMapper implements RowMapper<ApiScript> {

        private final LobHandler lobHandler;

        public ApiScriptRowMapper(LobHandler lobHandler) {
            this.lobHandler = lobHandler;
        }

        @Override
        public ApiScript mapRow(ResultSet rs, int rowNum) throws SQLException {
            try {
                int id = rs.getInt("ID");
                String xml = lobHandler.getClobAsString(rs, "STRUCTURE");
                ApiScript toReturn = new ApiScriptFactory().parseApiScript(new StringReader(xml));
                toReturn.setId(id);
                return toReturn;
            } catch (Exception e) {
                throw new Error("Unhandled exception in ApiScriptRowMapper.mapRow()", e);
            }
        }
    }

    /**
     * A new name is inserted with a fresh sequence id; a known name keeps its row id and only its
     * structure is replaced. In both cases newApiScript ends up holding the database id.
     */
    @Override
    public void insertOrUpdateApiScript(ApiScript newApiScript) {
        IdAndName oldApiScript = getApiScriptReferenceByName(newApiScript.getName());
        if (null == oldApiScript) {
            insertApiScript(newApiScript);
        } else {
            // update
            newApiScript.setId(oldApiScript.getId());
            multiSchemaJdbcTemplate.update(
                    "update reverse_navigation set structure = ? where id = ?", 
                    newApiScript.getXML(),
                    oldApiScript.getId());
        }
    }

    /**
     * Results follow sublist order and may be shorter than inventoryIds, since ids with no row are
     * simply absent. The assertion checks only that the split covered every input id: with a limit
     * of 1000, 2500 ids run queries of 1000, 1000 and 500 and count reaches 2500.
     */
    @Override
    public List<ApiScript> getApiScriptsByIds(List<Integer> inventoryIds) {
        List<ApiScript> toReturn = new ArrayList<ApiScript>();
        int count = 0;
        for (List<Integer> subList : SCUtil.splitList(inventoryIds, DaoUtil.MAX_IN_CLAUSE_SIZE)) {
            count += subList.size();
            toReturn.addAll(multiSchemaJdbcTemplate.query(
                    "select id,name, structure FROM reverse_navigation WHERE id IN ( :scriptIds ) ", 
                    new ApiScriptRowMapper(lobHandler),
                    Collections.singletonMap("scriptIds", subList)));
        }
        Assert.isTrue(count == inventoryIds.size());
        return toReturn;
    }

    /**
     * Loads every stored script, parsing each row's CLOB, in whatever order the database returns
     * the rows.
     */
    @Override
    public List<ApiScript> getApiScripts() {
        return multiSchemaJdbcTemplate.query(
                "select id,name, structure FROM reverse_navigation ",
                new ApiScriptRowMapper(lobHandler));
    }

    /**
     * Reuses the batched id query with a one-element list and reduces the result through DaoUtil's
     * single-value helper.
     */
    @Override
    public ApiScript getApiScriptByID(int apiScriptId) {
        List<ApiScript> scripts = getApiScriptsByIds(Collections.singletonList(apiScriptId));
        return DaoUtil.getSingleReturnValueFromListOrNull(scripts);
    }

    @Override
    public ApiScript getApiScriptByName(String name) {
        List<ApiScript> scripts = multiSchemaJdbcTemplate.query(
                "select * from reverse_navigation WHERE name = ? ",
                new ApiScriptRowMapper(lobHandler), 
                name);
        return DaoUtil.getSingleReturnValueFromListOrNull(scripts);
    }

    @Override
    public IdAndName getApiScriptReferenceById(int scriptId) {
        return DaoUtil.getSingleReturnValueFromListOrNull(getApiScriptReferencesByIDs(Collections.singletonList(scriptId)));
    }

    @Override
    public IdAndName getApiScriptReferenceByName(String name) {
        return DaoUtil.getSingleReturnValueFromListOrNull(getApiScriptReferencesByNames(Collections.singletonList(name)));
    }

    @Override
    public List<IdAndName> getApiScriptReferences() {
        return multiSchemaJdbcTemplate.query(
                "select id,name FROM reverse_navigation ",
                new DaoUtil.IdAndNameRowMapper());
    }

    /**
     * Same splitting and coverage assertion as getApiScriptsByIds, but the IdAndName mapper skips
     * reading and parsing the CLOB.
     */
    @Override
    public List<IdAndName> getApiScriptReferencesByIDs(List<Integer> ids) {
        List<IdAndName> toReturn = new ArrayList<IdAndName>();
        int count = 0;
        for (List<Integer> subList : SCUtil.splitList(ids, DaoUtil.MAX_IN_CLAUSE_SIZE)) {
            count += subList.size();
            toReturn.addAll(multiSchemaJdbcTemplate.query(
                    "select id,name FROM reverse_navigation WHERE id IN ( :scriptIds ) ", 
                    new DaoUtil.IdAndNameRowMapper(),
                    Collections.singletonMap("scriptIds", subList)));
        }
        Assert.isTrue(count == ids.size());
        return toReturn;
    }
    
    /**
     * Unlike the id variant, no count is asserted; names without a row are simply missing from the
     * result.
     */
    @Override
    public List<IdAndName> getApiScriptReferencesByNames(List<String> names) {
        // Names are bound in sublists of at most 1000 per IN clause, as done for ids.
        List<IdAndName> toReturn = new ArrayList<IdAndName>();
        for (List<String> subList : SCUtil.splitList(names, DaoUtil.MAX_IN_CLAUSE_SIZE)) {
            toReturn.addAll(multiSchemaJdbcTemplate.query(
                    "select id,name FROM reverse_navigation WHERE name IN ( :names ) ", 
                    new DaoUtil.IdAndNameRowMapper(), 
                    Collections.singletonMap("names", subList)));
        }
        return toReturn;
    }

    /**
     * The id is drawn from the API_SCRIPT_ID sequence and set on the script before the insert, so
     * the caller gets the key. The raw JdbcOperations are used because the CLOB has to be bound
     * through the LobHandler's LobCreator.
     */
    private int insertApiScript(final ApiScript apiScript) {
        final int id = multiSchemaJdbcTemplate.queryForInt("select API_SCRIPT_ID.nextval from dual");
        apiScript.setId(id);
        JdbcOperations jdbcTemplate = multiSchemaJdbcTemplate.getJdbcOperations();
        final String xml = apiScript.getXML();
        jdbcTemplate.execute(
                "insert into reverse_navigation(id, name, structure) values (?,?,?)", 
                new AbstractLobCreatingPreparedStatementCallback(lobHandler) {
            @Override
            protected void setValues(PreparedStatement ps, LobCreator lobCreator) throws SQLException {
                // Positions 1 to 3 follow the column order of the insert statement; the CLOB is
                // streamed with its length taken from xml.length().
                int index = 1;
                ps.setInt(index++, id);
                ps.setString(index++, apiScript.getName());
                lobCreator.setClobAsCharacterStream(ps, index++, new StringReader(xml),xml.length());
            }
        });
        return id;
    }


    /**
     * The affected-row count is not checked, so an id with no row passes without error.
     */
    @Override
    public void deleteApiScript(int id) {
        multiSchemaJdbcTemplate.update(
                " delete from reverse_navigation WHERE ID = ? ", 
                id);

    }

    /**
     * Each script is imported separately: an Exception from one is printed and logged as an ERROR
     * under that script's log, and the loop moves on. updateBuildOutput runs after every script,
     * whether it failed or not.
     */
    @Override
    public void importApiScripts(List<ApiScript> apiScripts,BuildLog buildLog) {
        for (ApiScript apiScript : apiScripts) {
            Log fileLog=buildLog.getLog(SCUtil.ControlDataType.API_SCRIPT, apiScript.getName());
            try {
                insertOrUpdateApiScript(apiScript);
            } catch (Exception e) {
                e.printStackTrace();
                fileLog.addMessage(
                        Log.TYPE.ERROR,
                        "Cannot import ApiScript",
                        e);
            }
            buildLog.updateBuildOutput();
        }
    }

    /**
     * Builds a new map from database rows, so the values in nameToIdMap are ignored and the input
     * map is left unchanged; an empty input is returned as is, without a query. Example: for keys
     * a and b where only a is stored, the result holds a with its stored id, and b is logged as
     * not found.
     */
    @Override
    public Map<String, Integer> getApiScriptNameIds(Map<String, Integer> nameToIdMap, Log fileLogForScenario) {
        if (nameToIdMap.isEmpty()) return nameToIdMap;
        List<IdAndName> references = getApiScriptReferencesByNames(new ArrayList<String>(nameToIdMap.keySet()));
        Map<String, Integer> res = new HashMap<String, Integer>();
        for (IdAndName reference : references) {
            res.put(reference.getName(), reference.getId());
        }
        // log the names that cannot be found in database
        Iterator<String> iter=nameToIdMap.keySet().iterator();
        while (iter.hasNext()){
            String name=iter.next();
            Integer id=res.get(name);
            if (id==null) fileLogForScenario.addMessage(Log.TYPE.ERROR, "api script '"+name+"' not found.");
        }
        return res;
    }


}
