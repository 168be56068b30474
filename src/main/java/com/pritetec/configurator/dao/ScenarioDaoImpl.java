/*
 * Data access for scenarios, which are named, ordered lists of lines that each point at a script,
 * a child scenario, a navigation or a reverse navigation. It reads and writes the SCENARIO and
 * SCENARIO_LINE tables through one multi-schema JdbcTemplate wrapper, which init builds from the
 * injected DataSource. Lines become Properties maps, Script objects or Node trees depending on the
 * caller, and a type code of SCR, SCN, NAV or API tells the four kinds apart. Import inserts every
 * header before it resolves line names, so lines can refer to scenarios from the same batch.
 * Saving rewrites a scenario's lines by deleting them all and inserting them again.
 */
package com.pritetec.configurator.dao;

import com.zenrilin.configurator.navigation0004.NavigationConstants;
import com.pritetec.configurator.dao.util.DaoUtil;
import com.pritetec.configurator.dao.util.JdbcTemplateMultiSchemaWrapper;
import com.pritetec.configurator.domain.IdAndName;
import com.pritetec.configurator.domain.Node;
import com.pritetec.configurator.domain.Scenario;
import com.pritetec.configurator.domain.ScenarioDetail;
import com.pritetec.configurator.domain.User;
import com.pritetec.configurator.scenario.NodeManager;
import com.pritetec.configurator.scenario.generation.queue.Script;
import com.pritetec.configurator.utility.BuildLog;
import com.pritetec.configurator.utility.CurrentProjectContextHolder;
import com.pritetec.configurator.utility.Log;
import com.pritetec.configurator.utility.SCUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

import javax.sql.DataSource;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.util.Assert;

public class ScenarioDaoImpl implements ScenarioDao {

    // DAO INJECTION
    private NavigationDao navigationDao = null;
    /**
     * Used when loading a scenario row to turn the CREATED_BY and UPDATED_BY user ids into first
     * and last names.
     */
    private UserDao userDao;
    /**
     * Used only during import, to move profile links from a replaced scenario to its new id.
     */
    private ProfileDao profileDao;
    /**
     * Resolves SCR line names to script ids during import.
     */
    private ScriptDao scriptDao;
    /**
     * Source for the JdbcTemplate that init wraps; it must be set before init runs.
     */
    private DataSource dataSource;
    /**
     * Resolves API line names to reverse-navigation ids during import.
     */
    private ApiScriptDao apiScriptDao;

    /**
     * Stays null until init runs, so every query method depends on init having been called first.
     */
    private JdbcTemplateMultiSchemaWrapper sjt;

    /**
     * INJECTOR_ID and INJECTOR_NAME serve both as Properties keys and as the column aliases that
     * getInjectorList selects and InjectorPropertiesRowMapper reads.
     */
    private static final String INJECTOR_ID = "INJECTOR_ID";
    private static final String INJECTOR_MAPPER_ID = "INJECTOR_MAPPER_ID";
    private static final String INJECTOR_SEQUENCE_NUM = "INJECTOR_SEQUENCE_NUM";
    private static final String INJECTOR_TYPE = "INJECTOR_TYPE";
    private static final String CHILD_SCENARIO_ID = "CHILD_SCENARIO_ID";
    private static final String INJECTOR_NAME = "INJECTOR_NAME";
    /**
     * The key differs from its constant name; the line mapper always stores an empty string under
     * it, and getChildrenNodes copies that into each node's inclusive filter.
     */
    private static final String INJECTOR_INCLUSIVE_FILTER = "SCN_DTL_INCLUSIVE";


    public void setNavigationDao(NavigationDao navigationDao)
    {
        this.navigationDao = navigationDao;
    }

    public void setUserDao(UserDao userDao)
    {
        this.userDao = userDao;
    }

    public void setProfileDao(ProfileDao profileDao)
    {
        this.profileDao = profileDao;
    }

    public void setScriptDao(ScriptDao scriptDao)
    {
        this.scriptDao = scriptDao;
    }

    public void setDataSource(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    public void setApiScriptDao(ApiScriptDao apiScriptDao) {
        this.apiScriptDao = apiScriptDao;
    }


    @Override
	public void init()
    {
        // The JdbcTemplate is built once here and shared by every query, so the data source must
        // be injected first.
        sjt = new JdbcTemplateMultiSchemaWrapper(
                new JdbcTemplate(dataSource),
                false);
    }

    // OTHER METHODS

    private static class InjectorPropertiesRowMapper implements RowMapper<Properties>
    {
        /**
         * Maps each row of a getInjectorList query to a two-entry Properties with the id as a
         * decimal string and the name. getInt turns a SQL NULL id into "0".
         */
        @Override
        public Properties mapRow(ResultSet rs, int rowNum) throws SQLException
        {
            Integer injectorId = rs.getInt(INJECTOR_ID);
            String injectorName = rs.getString(INJECTOR_NAME);
            Properties p = new Properties();
            p.setProperty(INJECTOR_ID, injectorId.toString());
            p.setProperty(INJECTOR_NAME, injectorName);
            return p;
        }
    }

    /**
     * Turns one SCENARIO_LINE row from loadChildren into the Properties that getChildrenNodes and
     * exportScenarioDetails read. The scenario id is kept only so the error messages can name the
     * scenario.
     */
    private final class ScenarioLinePropertiesRowMapper implements RowMapper<Properties>
    {
        private final int scenarioId;

        public ScenarioLinePropertiesRowMapper(int scenarioId)
        {
            this.scenarioId = scenarioId;
        }

        @Override
        public Properties mapRow(ResultSet rs, int rowNum) throws SQLException
        {
            // getInt returns 0 for SQL NULL, so wasNull is checked right after each read to tell a
            // missing action id from a real 0.
            Integer actionScriptID = rs.getInt("ACTION_SCRIPT_ID");
            if(rs.wasNull())
                actionScriptID = null;
            Integer actionScenarioID = rs.getInt("ACTION_SCENARIO_ID");
            if(rs.wasNull())
                actionScenarioID = null;
            Integer actionNavigationID = rs.getInt("ACTION_NAVIGATION_ID");
            if(rs.wasNull())
                actionNavigationID = null;
            Integer actionApiScriptId = rs.getInt("ACTION_REVERSE_NAVIGATION_ID");
            if(rs.wasNull())
                actionApiScriptId = null;
            String injectorId = null;
            String injectorType = null;
            String childScenarioId = null;
            // The first non-null action column decides the type, in the order script, scenario,
            // navigation, reverse navigation. Example: a row with only ACTION_NAVIGATION_ID = 7
            // gives id "7" and type "NAV".
            if (null != actionScriptID)
            {
                injectorId = Integer.toString(actionScriptID);
                injectorType = "SCR";
            }
            else if(null != actionScenarioID)
            {
                injectorId = Integer.toString(actionScenarioID);
                childScenarioId = injectorId;
                injectorType = "SCN";
            }
            else if(null != actionNavigationID)
            {
                injectorId = Integer.toString(actionNavigationID);
                injectorType = "NAV";
            }
            else if(null != actionApiScriptId)
            {
                injectorId = Integer.toString(actionApiScriptId);
                injectorType = "API";
            }
            else
            {
                // A line with no action id at all is treated as a fatal data error rather than
                // skipped.
                throw new Error("Corrupt database - all action IDs were null for scenarioID = " + scenarioId);
            }

            // Re-reads the script id column as a string, so it is null for every type except SCR
            // and is replaced with "-1" below.
            String injectorMapperId =  rs.getString("action_script_id");
            String sequenceNum = rs.getString("SEQUENCE");

            Properties p = new Properties();

            // For SCN lines the real id goes only into CHILD_SCENARIO_ID and INJECTOR_ID becomes
            // "-1"; getChildrenNodes reads the child id for that type. Example: ACTION_SCENARIO_ID
            // = 12 gives INJECTOR_ID "-1" and CHILD_SCENARIO_ID "12".
            if(actionScenarioID != null)
                injectorId = "-1";
            p.setProperty(INJECTOR_ID, injectorId);
            if(injectorMapperId == null)
                injectorMapperId = "-1";
            p.setProperty(INJECTOR_MAPPER_ID, injectorMapperId);
            p.setProperty(INJECTOR_SEQUENCE_NUM, sequenceNum);
            p.setProperty(INJECTOR_TYPE, injectorType);
            if(childScenarioId == null)
                childScenarioId = "-1";
            p.setProperty(CHILD_SCENARIO_ID, childScenarioId);
            p.setProperty(INJECTOR_INCLUSIVE_FILTER, "");
            // The name comes from whichever correlated subquery column matches the type. "N/A"
            // only lasts until one of the branches below replaces it, since the type is always one
            // of the four set above.
            String injectorName = "N/A";
            if(injectorType.equals("SCR"))
                injectorName = rs.getString("script_name");
            else if(injectorType.equals("SCN"))
                injectorName = rs.getString("SCENARIO_NAME");
            else if(injectorType.equals("NAV"))
                injectorName = rs.getString("NAV_NAME");
            else if(injectorType.equals("API"))
                injectorName = rs.getString("api_script_name");
            else
                throw new Error("ERROR: unknown injector Type in this scenario: " + scenarioId + ", injectorType = " + injectorType);
            p.setProperty(INJECTOR_NAME, injectorName);
            return p;
        }
    }

    /**
     * Maps a SCENARIO row to display Properties and calls userDao for each row, once for the
     * creator and, when present, once for the last updater.
     */
    private final class ScenarioPropertiesRowMapper implements RowMapper<Properties>
    {

        @Override
        public Properties mapRow(ResultSet rs, int rowNum) throws SQLException
        {
            Integer scenarioIdRetrieved = rs.getInt("ID");
            String scenarioName = rs.getString("NAME");
            String description = rs.getString("DESCRIPTION");

            // getInt gives 0 for a NULL creator, and that 0 is then passed to userDao.getUser.
            Integer createUserID = rs.getInt("CREATED_BY");

            String strUpdateUser = rs.getString("UPDATED_BY");
            // UPDATED_BY is read as a string so that a NULL can become a null Integer, which
            // selects the "N/A" names below.
            Integer updateUserID = SCUtil.parseIntegerWithNull(strUpdateUser);

            Timestamp createDateWithTimeInfo = rs.getTimestamp("CREATED_ON");
            Timestamp updateDateWithTimeInfo = rs.getTimestamp("UPDATED_ON");

            Properties p = new Properties();
            p.setProperty("scenarioId", "" + scenarioIdRetrieved);
            if(scenarioName == null)
                scenarioName = "N/A";
            p.setProperty("scenarioName", scenarioName);
            p.setProperty("scenarioDescription", "");
            if(null != description)
            {
                p.setProperty("scenarioDescription", description);
            }
            // CREATED_ON has to be non-null here because toString is called on it directly;
            // Timestamp.toString gives a form such as "yyyy-mm-dd hh:mm:ss.f".
            String scenarioCreatedOn = createDateWithTimeInfo.toString();
            p.setProperty("scenarioCreatedOn", scenarioCreatedOn);
            // When a scenario was never updated, its creation time is shown as the update time.
            String scenarioUpdatedOn = scenarioCreatedOn;
            if(updateDateWithTimeInfo != null)
                scenarioUpdatedOn = updateDateWithTimeInfo.toString();
            p.setProperty("scenarioUpdatedOn", scenarioUpdatedOn);

            User createUser = userDao.getUser(createUserID);
            p.setProperty("createdByFirstName", createUser.getFirstName());
            p.setProperty("createdByLastName", createUser.getLastName());

            if(updateUserID != null)
            {
                User updateUser = userDao.getUser(updateUserID);
                p.setProperty("updatedByFirstName", updateUser.getFirstName());
                p.setProperty("updatedByLastName", updateUser.getLastName());
            }
            else
            {
                p.setProperty("updatedByFirstName", "N/A");
                p.setProperty("updatedByLastName", "N/A");
            }
            return p;
        }

    }

    /**
     * Maps a row of getScriptsForScenarioID to a Script. DaoUtil works out the type and id from
     * the action columns, and the file name is taken from the column that matches that type.
     */
    private final class ScriptRowMapper implements RowMapper<Script>
    {
        private final int scenarioId;

        public ScriptRowMapper(int scenarioId)
        {
            this.scenarioId = scenarioId;
        }

        @Override
        public Script mapRow(ResultSet rs, int rowNum) throws SQLException
        {
            // "name" is the parent scenario's name, which getScenarioInjectors later prefixes with
            // the names of enclosing scenarios to build a path.
            String scenarioName = rs.getString("name");
            String navName = rs.getString("nav_name");
            String scriptName = rs.getString("script_name");
            DaoUtil.InjectorTypeAndID injectorTypeAndID = DaoUtil.getInjectorTypeAndID(scenarioId, rs);
            Script script = new Script();
            script.setScenarioNamePath(scenarioName);
            script.setScriptId(injectorTypeAndID.getID());
            script.setSequence(rs.getInt("sequence"));
            script.setInjectorType(injectorTypeAndID.getType());
            // Both setters get the same type here; getScenarioInjectors later rewrites only the
            // injector type for SCR and NAV, so this second field keeps the type as loaded.
            script.setRealInjectorTypeThatHasntBeenCorruptedToNewFLDFormOrFLDForm(injectorTypeAndID.getType());
            // Lines that are not scripts have a NULL action_script_id, which becomes -1 through
            // the wasNull check.
            int mapperID = rs.getInt("action_script_id");
            if(rs.wasNull())
                mapperID = -1;
            script.setMapperId(mapperID);
            script.setNavigationType(rs.getString("nav_type"));
            if(injectorTypeAndID.getType().equals("NAV"))
            {
                script.setFileName(navName);
            }
            else if(injectorTypeAndID.getType().equals("API"))
            {
                script.setFileName(rs.getString("api_script_name"));
            }
            else if(injectorTypeAndID.getType().equals("SCR"))
            {
                script.setFileName(scriptName);
            }
            else if(injectorTypeAndID.getType().equals("SCN"))
            {
                // For SCN the "file name" is the child scenario's name.
                String childScenarioNamePath = rs.getString("scenario_name");
                script.setFileName(childScenarioNamePath);
            }
            else
            {
                throw new Error("Unrecognized injector type = " + injectorTypeAndID.getType());
            }
            return script;
        }
    }

    @Override
	public void copyScenario(Node sourceRootNode)
    {
        // The header copy is made in SQL from the stored source row, but the lines come from the
        // children of the in-memory node, so unsaved edits in the tree are copied too.
        String sourceScenarioId = sourceRootNode.getInjectorScenarioId();
        // The new id is taken from the Oracle-style sequence before the insert, because
        // saveScenarioDetails needs it in the "id:1" form.
        int newScenarioId = sjt.queryForInt("select scenario_id.nextval from dual");

        // The copy is named after the source with "-COPY" appended, and the current user is
        // recorded as both creator and updater; a source id that matches no row inserts nothing.
        String sql = " INSERT INTO SCENARIO ( ID, NAME, DESCRIPTION, CREATED_BY, UPDATED_BY) " +
                " select ?, NAME||'-COPY',DESCRIPTION, ?, ? from SCENARIO " +
                " where ID=?";
        sjt.update(sql, Integer.valueOf(newScenarioId), CurrentProjectContextHolder.getUserId(), CurrentProjectContextHolder.getUserId(), sourceScenarioId);
        // false is the value that makes saveScenarioDetails insert the lines after clearing them.
        boolean isNewScenario = false;
        saveScenarioDetails(isNewScenario, newScenarioId + ":1", sourceRootNode);
    }

    @Override
	public void deleteScenario(Integer scenarioId) {
        // Only the SCENARIO row is deleted here; its SCENARIO_LINE rows are not touched by this
        // statement.
        String sql = "delete from SCENARIO where ID=?";
        sjt.update(sql,scenarioId);
    }

    @Override
	public void ensureNoDuplicateNavigations(List<Node> nodes) throws Exception
    {
    	int i,j;
    	Node child;
    	int childSequence;
    	String name;
    	String childType;

        // Each NAV node is compared only with the nodes after it, so every pair is checked once.
        // Example: NAV "Orders" at sequence 2 and nav "orders" at sequence 5 gives "at sequence: 2
        // and 5".
        for(i=0;i<nodes.size();i++)
        {
            child = nodes.get(i);
            childSequence = child.getSequence();
            name = child.getName();
            childType = child.getType();
            // Nodes with a null type or name are skipped as the first member of a pair; a null
            // name or type in a later node simply does not match.
            if((childType != null) && childType.equalsIgnoreCase("NAV") && (name != null))
            {
                for(j = (i + 1); j < nodes.size(); j++)
                {
                    Node childTemp = nodes.get(j);
                    int childSequenceTemp = childTemp.getSequence();
                    String childTypeTemp = childTemp.getType();
                    String nameTemp = childTemp.getName();
                    if((nameTemp != null) && nameTemp.equalsIgnoreCase(name))
                    {
                        if((childTypeTemp != null) && childTypeTemp.equalsIgnoreCase(childType))
                        {
                            throw new Exception("Duplicate navigation detected in the scenario" +
                                    "\n at sequence: " + childSequence + " and " + childSequenceTemp +
                                    " . Name: '" + name + "'");
                        }
                    }
                }
            }
        }
    }

    @Override
	public String exportScenario(Integer scenarioId)
    {
    	StringBuffer xml;
        // Loads the header and its lines, then relies on Scenario.getXML to render them; any load
        // failure arrives already wrapped in an Error.
        Scenario scenario = getScenarioWithDetailsByID(scenarioId);
        xml = scenario.getXML();
        return xml.toString();
    }

    /**
     * Builds the detail list used for export and navigation lookup from loadChildren, in SEQUENCE
     * order. Every entry gets the fixed mapper name "Default Mapper", and ids are not carried
     * over, only type and name.
     */
    private Vector<ScenarioDetail> exportScenarioDetails(Integer scenarioId)
    {
        List<Properties> scenarioLinePropertiesList = loadChildren(scenarioId);
        Properties p;
        String injectorType;
        String injectorName;
        ScenarioDetail sd;
        Vector<ScenarioDetail> res = new Vector<ScenarioDetail>();
        for(Properties scenarioLineProperties : scenarioLinePropertiesList) {
            p = scenarioLineProperties;
            injectorType =  p.getProperty("INJECTOR_TYPE");
            injectorName =  p.getProperty("INJECTOR_NAME");
            sd = new ScenarioDetail();
            sd.setInjectorName(injectorName);
            sd.setInjectorType(injectorType);
            sd.setMapperName("Default Mapper");
            res.add(sd);
        }
        return  res;
    }

    @Override
	public List<Node> getChildrenNodes(Node parentNode, NodeManager nodeManager)
    {
    	// The parent's injector scenario id must parse to a number, because loadChildren calls
    	// intValue on it.
    	List<Properties> res=loadChildren(SCUtil.parseIntegerWithNull(parentNode.getInjectorScenarioId()));
    	List<Node> childrenNodes = new ArrayList<Node>();

        Properties p;
        for(int i=0;i<res.size();i++)
        {
            p = res.get(i);
        	String injectorId =  p.getProperty(INJECTOR_ID);
        	String injectorMapperId =  p.getProperty(INJECTOR_MAPPER_ID);
        	String sequenceNum =  p.getProperty(INJECTOR_SEQUENCE_NUM);
        	String injectorType =  p.getProperty(INJECTOR_TYPE);
        	String childScenarioId =  p.getProperty(CHILD_SCENARIO_ID);
        	String injectorName =  p.getProperty(INJECTOR_NAME);
        	String injectorIncFilter =  p.getProperty(INJECTOR_INCLUSIVE_FILTER);
        	Node node = new Node();
        	int id=-1;
        	// For child scenarios INJECTOR_ID is "-1", so the real id must be taken from
        	// CHILD_SCENARIO_ID; every other type uses INJECTOR_ID.
        	if (injectorType.equals("SCN"))
        		id=Integer.valueOf(childScenarioId);
        	else
        		id=Integer.valueOf(injectorId);
        	// Rows from loadChildren always carry a value here, "-1" when the line has no script
        	// id, so every node gets a mapper id.
        	if (injectorMapperId != null)
        	{
	            int temp = Integer.valueOf(injectorMapperId);
	            node.setInjectorMapperId(temp);
        	}

        	int seq=Integer.valueOf(sequenceNum);
        	node.setIncFilter(injectorIncFilter);
        	// The chained id records the path from the root. Example: a parent with chained id
        	// "42" and a NAV child with id 7 gives "42-7", and a grandchild with id 3 gives
        	// "42-7-3".
        	node.setChainedId(parentNode.getChainedId()+"-"+id);
        	node.setInjectorScenarioId(String.valueOf(id));
        	node.setName(injectorName);
        	node.setNodeSequence(seq);
        	node.setType(injectorType);
            // Only child-scenario nodes are registered with the node manager, since they are the
            // only ones that can be expanded further.
            if (injectorType.equals("SCN"))
            {
            	nodeManager.addNode(node);
            }
            childrenNodes.add(node);
    	}

        // Must run after all nodes are built, because it groups the SCR nodes by id to fill their
        // mappers from a single query.
        setNodesOldMappers(childrenNodes);

        return childrenNodes;
    }

    @Override
	public List<Properties> getInjectorList(String injectorType)
    {
        String sql = null;
        if(injectorType.equals("SCR"))
        {
            // This is Old FLD script
            sql = " select DISTINCT ID INJECTOR_ID, NAME INJECTOR_NAME from SCRIPT " +
                "WHERE  LOWER(trim(FILE_TYPE))='fld' order by INJECTOR_NAME";
        }
        else if(injectorType.equals("SCN"))
        {
            // Unlike the other branches, this query has no ORDER BY, so the order of scenarios is
            // not set by the query.
            sql = "SELECT ID AS INJECTOR_ID, NAME AS INJECTOR_NAME FROM scenario s ";
        }
        else if(injectorType.equals("NAV"))
        {
            // This is New FLD script
            sql = " select DISTINCT ID INJECTOR_ID, NAME INJECTOR_NAME from navigation order by INJECTOR_NAME";
        }
        else if(injectorType.equals("API"))
        {
            // API lines point at REVERSE_NAVIGATION rows, matching the
            // ACTION_REVERSE_NAVIGATION_ID column they are stored in.
            sql = " select ID INJECTOR_ID, NAME INJECTOR_NAME from REVERSE_NAVIGATION order by INJECTOR_NAME";
        }
        else if(injectorType.equalsIgnoreCase("OTH"))
        {
            // Scripts whose trimmed, lower-cased FILE_TYPE is neither 'fld' nor 'api' count as
            // OTH.
            sql = " select DISTINCT ID INJECTOR_ID, NAME INJECTOR_NAME from SCRIPT " +
                "where  LOWER(trim(FILE_TYPE))<>'fld' and LOWER(trim(FILE_TYPE))<>'api' order by INJECTOR_NAME";
        }
        else
        {
            throw new Error("Unknown Injector Type.");
        }
        List<Properties> res = sjt.query(sql, new InjectorPropertiesRowMapper());
        return res;
    }

    @Override
	public String getMessageOrThrowExceptionIfScriptUsedInScenario(int scriptId, boolean throwException,
    		boolean isOldScriptNotApiScript)
    {
    	String toReturn = null;

        List<String[]> scriptList = sjt.query(""+
        		"SELECT DISTINCT s.NAME, sl.SEQUENCE "+
                "    FROM scenario s, scenario_line sl " +
                "    WHERE s.ID = sl.scenario_id " +
                "    " + (isOldScriptNotApiScript? "AND sl.action_script_id = ?":"AND sl.action_reverse_navigation_id = ?"),
                new DaoUtil.StringArrayRowMapper(2), Integer.valueOf(scriptId));
        if(scriptList.size() > 0)
        {
            String scenarioName = scriptList.get(0)[0];
            String seq = scriptList.get(0)[1];
            String errMsg = "";
            if(throwException)
            {
                errMsg = "Cannot remove the script because ";
            }
            // Example: scenario 'Main' using it at sequence 3 gives "- it is used in the scenario:
            // 'Main' at sequence# 3" followed by a newline, with "Cannot remove the script because
            // " in front when an exception is thrown.
            errMsg += "- it is used in the scenario: '" + scenarioName + "' at sequence# " + seq + "\n";
            if(throwException)
            {
            	throw new Error(errMsg);
            }
            else
            {
                toReturn = errMsg;
            }
        }
        return toReturn;
    }

    /*
    This method builds the root node of the scenario whose id prefixes rootNodeId, or returns null if it does not exist.
    */
    @Override
	public Node getRootNode(String rootNodeId)
    {
        // "-1" is the id for a scenario that has not been saved yet. Any other value must contain
        // ':' or substring throws; e.g. "42:1" looks up scenario 42.
        if (rootNodeId.equals("-1"))
        {
            return null;
        }
        int index=rootNodeId.indexOf(":");
        Integer scenarioId = SCUtil.parseIntegerWithNull(rootNodeId.substring(0,index));
        String sql = " select NAME from SCENARIO where ID="+"?";
        List<String> nodeNames = sjt.query(sql,new DaoUtil.StringRowMapper(),scenarioId);

        Node toReturn = null;
        // Spring's Assert.isTrue throws IllegalArgumentException if more than one row has the id.
        Assert.isTrue(nodeNames.size()<=1);
        if(nodeNames.size() >= 1)
        {
            toReturn = new Node();
            // The root's chained id is just the scenario id, which getChildrenNodes then extends
            // with "-" and each child's id.
            toReturn.setChainedId(String.valueOf(scenarioId));
            toReturn.setInjectorScenarioId(String.valueOf(scenarioId));
            toReturn.setNodeSequence(1);
            toReturn.setType("SCN");
        }
        return toReturn;
    }

    /*
    This method retrieves the scenario header identified either by its id or by its name.
    */
    @Override
	public Scenario getScenario(boolean isIDAndNotName, String retrievalKey)
    {
        // Both branches end up going through getScenarioList, which takes the id as a string; the
        // name branch first resolves the name to an id.
        Integer scenarioId;
        List<Properties> scenarioList;
        if(isIDAndNotName)
        {
            scenarioId = SCUtil.parseIntegerWithNull(retrievalKey);
            scenarioList = getScenarioList(retrievalKey);
        }
        else
        {
            scenarioId = getScenarioId(retrievalKey);
            scenarioList = getScenarioList(""+scenarioId);
        }

        Assert.isTrue(scenarioList.size()<=1);
        if (scenarioList.size() == 1)
        {
            Properties p = scenarioList.get(0);
            Scenario scenario = new Scenario();
            scenario.setName(p.getProperty("scenarioName"));
            scenario.setDescription(p.getProperty("scenarioDescription"));
            scenario.setID(scenarioId);
            return scenario;
        }
        else
        {
            // A missing scenario is reported as an Error whose text talks about export, whatever
            // the caller is doing.
            throw new Error("CANNOT EXPORT THE SCENARIO IDENTIFIED BY: '" + retrievalKey + "' . It does not exist.");
        }
    }

    @Override
	public Integer getScenarioId(String scenarioName)
    {
    	// Looks up by exact name; DaoUtil's helper turns the list of matching ids into one value
    	// or null.
    	return DaoUtil.getSingleReturnValueFromListOrNull(
    			sjt.query(" select ID FROM SCENARIO where NAME"+ " = ? ",
                		new DaoUtil.IntegerRowMapper(),scenarioName));
    }

    @Override
	public List<Script> getScenarioInjectors(Integer scenarioId)
    {
        List<Script> toReturn = getScriptsForScenarioID(scenarioId);
        for(int i=0;i<toReturn.size();i++)
        {
            Script script = toReturn.get(i);
            if(script.getInjectorType().equals("SCN"))
            {
                // The recursion goes as deep as the nesting of child scenarios, and each level
                // runs one query.
                List<Script> childList = getScenarioInjectors(script.getScriptId());
                for(Script childScript : childList)
                {
                    // Example: parent path "Main" and child path "Login" give "Main/Login"; a
                    // grandchild already flattened as "Login/Step" becomes "Main/Login/Step".
                    childScript.setScenarioNamePath(script.getScenarioNamePath() + "/" + childScript.getScenarioNamePath());
                }
                toReturn.remove(i);
                toReturn.addAll(i, childList);
                // the inserted children are already resolved; continue with the element after them
                i += childList.size() - 1;
            }
            else if(script.getInjectorType().equals("SCR"))
            {
                script.setInjectorType(NavigationConstants.TYPE_FLDFORM);
            }
            else if(script.getInjectorType().equals("NAV"))
            {
                // A navigation with no stored type, or only blanks, gets the new FLD form code;
                // otherwise its own navigation type becomes the injector type.
                if(script.getNavigationType() == null || script.getNavigationType().trim().equalsIgnoreCase(""))
                {
                    script.setInjectorType(NavigationConstants.TYPE_NEWFLDFORM.toString());
                } else {
                    script.setInjectorType(script.getNavigationType());
                }
            }
        }
        return toReturn;
    }

    @Override
	public Date getScenarioLatestDate(Integer scenarioId)
    {
        // A null id returns null without touching the database.
        if(scenarioId == null)
        {
            return null;
        }
        List<Timestamp> list = sjt.query("select UPDATED_ON from SCENARIO where ID = ?", new RowMapper<Timestamp>() {

            @Override
            public Timestamp mapRow(ResultSet rs, int rowNum) throws SQLException
            {
                return rs.getTimestamp("UPDATED_ON");
            }
        }, scenarioId);
        // At most one row is allowed for the id, and a missing row or a NULL UPDATED_ON both give
        // null. Example: a stored timestamp becomes a Date with the same millisecond value.
        Assert.isTrue(list.size() <= 1);
        Date toReturn = null;
        if(list.size() > 0 && list.get(0) != null)
        {
            toReturn = new Date(list.get(0).getTime());
        }
        return toReturn;
    }

    @Override
	public List<Properties> getScenarioList()
    {
        // null selects every scenario, ordered by name.
        return getScenarioList(null);
    }

    @Override
	public List<Properties> getScenarioList(String rootId)
    {
        Integer scenarioId = null;
        if(null != rootId)
        {
            // "-1" (an unsaved scenario) returns a single placeholder with empty names and "N/A"
            // dates, without querying.
            if(rootId.equals("-1"))
            {
                Properties p = new Properties();
                p.setProperty("scenarioName", "");
                p.setProperty("scenarioDescription", "");
                String noOne = "N/A";
                p.setProperty("scenarioCreatedBy", "N/A");
                p.setProperty("scenarioCreatedOn", "N/A");
                p.setProperty("scenarioUpdatedBy", "N/A");
                p.setProperty("scenarioUpdatedOn", "N/A");
                p.setProperty("updatedByFirstName", "");
                p.setProperty("updatedByLastName", "");
                p.setProperty("createdByFirstName", "");
                p.setProperty("createdByLastName", "");
                return Collections.singletonList(p);
            }
            int index=rootId.indexOf(":");
            // Accepts both "42" and "42:1"; only the part before the first ':' is parsed.
            scenarioId = index == -1 ? SCUtil.parseIntegerWithNull(rootId) : SCUtil.parseIntegerWithNull(rootId.substring(0, index));
        }

        String sql = "SELECT ID, NAME, CREATED_BY, CREATED_ON, UPDATED_BY, " +
                "       UPDATED_ON, DESCRIPTION " +
                "           FROM SCENARIO " +
                "                   " +
                (scenarioId == null ? " " : " WHERE ID = ?" ) +
                " order by name ";

        if(scenarioId != null)
        {
            return sjt.query(sql, new ScenarioPropertiesRowMapper(), scenarioId);
        }
        return sjt.query(sql, new ScenarioPropertiesRowMapper());
    }

    @Override
	public Map<String, Integer> getScenarioNameIds(Map<String, Integer> scenarioNameIdMap, Log fileLogForScenario)
    {
        // An empty name set is returned as is, without running a query with an empty IN list.
        if(scenarioNameIdMap.isEmpty())
        {
            return scenarioNameIdMap;
        }

        // The names are bound as a collection under the named parameter nameList, passed to the
        // wrapper as a map. The returned map holds only names found in SCENARIO, so the -1 values
        // in the input are never returned.
        List<IdAndName> idAndNameList = sjt.query(
                "select NAME,ID from SCENARIO where name in ( :nameList ) ", new DaoUtil.IdAndNameRowMapper(), Collections.singletonMap("nameList", scenarioNameIdMap.keySet()));
        Map<String, Integer> res = new HashMap<>();
        for(IdAndName idAndName : idAndNameList) {
            res.put(idAndName.getName(),idAndName.getId());
        }
        Iterator<String> iter = scenarioNameIdMap.keySet().iterator();
        while(iter.hasNext())
        {
            String scenarioName = iter.next();
            Integer value = res.get(scenarioName);
            // Each requested name with no match is logged as an error against the scenario being
            // imported, and it is left out of the result.
            if(value == null)
            {
                fileLogForScenario.addMessage(Log.TYPE.ERROR, "scenario '" + scenarioName + "' not found.");
            }
        }

        return res;
    }

    @Override
	public List<Properties> getScenarioNavigationsTablesMapping(String scenarioName)
    {
        List<Map<String, Object>> mapList = sjt.queryForList(
                "SELECT DISTINCT he.NAME, de.SEQUENCE navigation_sequence, " +
                "                              n.NAME navigation_name, n.ID navigation_id, i.ID AS inventory_id, " +
                "                i.NAME AS inventory_name " +
                "                            FROM navigation_x_inventory nxi, " +
                "                                        navigation n, " +
                "                                      inventory i, " +
                "                                       SCENARIO_LINE de, " +
                "                                        SCENARIO he " +
                "                                  WHERE de.SCENARIO_ID = he.ID " +
                "                                         AND (TRIM (he.NAME) = ?) " +
                "                           AND nxi.navigation_id = de.ACTION_NAVIGATION_ID " +
                "                    AND nxi.inventory_table_name = i.NAME " +
                "                              AND nxi.navigation_id = n.ID " +
                "                  ORDER BY he.NAME, de.SEQUENCE " +
                "               ", scenarioName);
        List<Properties> toReturn = new ArrayList<Properties>();
        for(Map<String, Object> map : mapList)
        {
            Properties prop = new Properties();
            // Properties is filled with put, so the name entries keep whatever object type the
            // driver returns, while ids and sequences are turned into strings.
            prop.put("inventoryId", DaoUtil.getIntegerFromResultMap(map, "inventory_id").toString());
            prop.put("inventoryName", map.get("inventory_name"));
            prop.put("navigationSequence", DaoUtil.getIntegerFromResultMap(map, "navigation_sequence").toString());
            prop.put("navigationName", map.get("navigation_name"));

            toReturn.add(prop);
        }
        return toReturn;
    }

    @Override
	public Properties getScenarioProperties(String rootId) throws Exception {
    	List<Properties> list = getScenarioList(rootId);
    	// An id that matches no row becomes a checked Exception; "-1" never gets here empty
    	// because getScenarioList returns a placeholder for it.
    	if(list.size() == 0) {
    		throw new Exception("The scenario id: '" + rootId +"' cannot be retrieved.");
    	}
    	return list.get(0);
    }

    private Scenario getScenarioWithDetailsByID(Integer scenarioId)
    {
        try {
            Scenario toReturn = getScenarioWithoutDetailsByID(scenarioId);
            Vector<ScenarioDetail> scenarioDetails = exportScenarioDetails(scenarioId);
            toReturn.setDetailScript(scenarioDetails);
            return toReturn;
        } catch(Throwable t) {
            throw new Error("Error during getScenarioWithDetailsByID for scenarioId = " + scenarioId, t);
        }
    }

    private Scenario getScenarioWithoutDetailsByID(Integer id) {
        return getScenario(true, id.toString());
    }

    /**
     * One row per line of the scenario, ordered by SEQUENCE. Correlated subqueries bring in the
     * name and type of whatever the line points at, so the row mapper can choose a file name
     * without more queries.
     */
    private List<Script> getScriptsForScenarioID(int scenarioId)
    {
        String sql = "SELECT   s.name, sl.SEQUENCE, sl.action_script_id, " +
                "                                                    sl.action_scenario_id, sl.action_navigation_id, " +
                "                                              sl.action_reverse_navigation_id, " +
                "                                                             (SELECT file_name " +
                "                                                                               FROM script s " +
                "                                                                               WHERE s.ID = sl.action_script_id) script_name, " +
                "                      (SELECT file_type " +
                "                                                                               FROM script s " +
                "                                                                               WHERE s.ID = sl.action_script_id) script_type, " +
                "                      (SELECT NAME " +
                "                                                                                    FROM scenario s " +
                "                                                                             WHERE s.ID = sl.action_scenario_id) scenario_name, " +
                "                  (SELECT NAME " +
                "                                                                                    FROM navigation n " +
                "                                                                           WHERE n.ID = sl.action_navigation_id) nav_name, " +
                "                        (SELECT NAME " +
                "                                                                                    FROM reverse_navigation rn " +
                "                                                                  WHERE rn.ID = sl.action_reverse_navigation_id) api_script_name, " +
                "         (SELECT TYPE " +
                "                                                                                    FROM navigation n " +
                "                                                                           WHERE n.ID = sl.action_navigation_id) nav_type " +
                "                FROM scenario s, scenario_line sl " +
                "                                                           WHERE s.id = ? " +
                "                                                                 AND s.id = sl.scenario_id " +
                "                                                               ORDER BY sl.SEQUENCE " +
                "                                                         ";

        return sjt.query(sql, new ScriptRowMapper(scenarioId), scenarioId);
    }

    private void importScenarioDetails(List<Scenario> scenarios,
            Map<String, String> scriptNameIdMap, Map<String, Integer> scenarioNameIdMap, Map<String, Integer> navNameIdMap,
            Map<String, Integer> apiScriptNameIdMap, BuildLog buildLog)
    {
        String sql = "INSERT INTO SCENARIO_LINE ( ID, SCENARIO_ID, SEQUENCE, "
                + " ACTION_SCRIPT_ID, ACTION_SCENARIO_ID, ACTION_NAVIGATION_ID, ACTION_REVERSE_NAVIGATION_ID  ) VALUES (" + " scenario_line_id.nextval, ?, ?, ?, ?, ?, ?)";

        List<Object[]> argsList = new ArrayList<Object[]>();
        for (int i = 0; i < scenarios.size(); i++)
        {
            Scenario scenario = scenarios.get(i);
            Log fileLog = buildLog.getLog(SCUtil.ControlDataType.SCENARIO, scenario.getName());
            Integer scenarioId = scenario.getId();
            // A scenario whose header import failed before setID keeps its earlier id, and a null
            // one is skipped whole.
            if (scenarioId == null)
            {
                continue;
            }
            Object[] args = null;
            List<ScenarioDetail> details = scenario.getDetailScript();
            for (int j = 0; j < details.size(); j++)
            {
                // Six slots match the six placeholders: the scenario id, the sequence, and the
                // four action columns.
                args = new Object[6];
                int index = 0;

                ScenarioDetail sd = details.get(j);
                if (sd.getInjectorType() == null)
                {
                    continue;
                }
                args[index++] = scenarioId;
                Integer injectorId = null;
                if (sd.getInjectorType().equals("SCN"))
                {
                    injectorId = scenarioNameIdMap.get(sd.getInjectorName());
                }
                else if (sd.getInjectorType().equals("NAV"))
                {
                    injectorId = navNameIdMap.get(sd.getInjectorName());
                }
                else if(sd.getInjectorType().equals("SCR"))
                {
                    String temp = scriptNameIdMap.get(sd.getInjectorName());
                    if(temp == null)
                    {
                        fileLog.addMessage(Log.TYPE.WARNING, "Cannot find script named: " + sd.getInjectorName());
                        continue;
                    }
                    // Script map values can have a suffix after '-', and only the part before it
                    // is the id. Example: "15-3" gives 15 and "15" gives 15.
                    int dashIndex = temp.indexOf("-");
                    if(dashIndex == -1)
                    {
                        injectorId = Integer.parseInt(temp);
                    } else {
                        injectorId = Integer.parseInt(temp.substring(0, dashIndex));
                    }
                }
                else if(sd.getInjectorType().equals("API"))
                {
                    injectorId = apiScriptNameIdMap.get(sd.getInjectorName());
                } else {
                    fileLog.addMessage(Log.TYPE.WARNING, "Unrecognized injectorType = " + sd.getInjectorType() + " for injectorName = " + sd.getInjectorName());
                    continue;
                }
                if (injectorId == null)
                {
                    fileLog.addMessage(Log.TYPE.WARNING, "Cannot find " + sd.getInjectorType() + " named: " + sd.getInjectorName());
                    continue;
                }

                // Sequences follow the detail's position, not the count of inserted lines, so
                // skipped details leave gaps. Example: if detail 2 of 3 is skipped, the lines get
                // sequences 1 and 3.
                args[index++] = j+1; // sequence
                // The helper fills the remaining slots from the type and id, and its result is the
                // next index, which is not used again after this call.
                index = SCUtil.setActionIDsForInsertIntoScenarioDetails(args, sd.getInjectorType(), injectorId, index);
                argsList.add(args);
            }
        }
        // All lines are sent at once, so one failing row is caught and logged by importScenarios
        // as a general scenario error.
        sjt.batchUpdate(sql, argsList);
    }

    private void importScenarioHeader(Scenario scenario, int scenarioId) {
        // The id comes from the caller, which has already taken it from the sequence, and the
        // current user is recorded as both creator and updater.
        String actualSql = "INSERT INTO SCENARIO ( ID, NAME, DESCRIPTION, CREATED_BY, UPDATED_BY ) " +
                "VALUES ( ?, ?, ?, ?, ? )";

        sjt.update(actualSql, Integer.valueOf(scenarioId), scenario.getName(), scenario.getDescription(), CurrentProjectContextHolder.getUserId(),
                CurrentProjectContextHolder.getUserId());
    }

    @Override
	public void importScenarios(List<Scenario> scenarios, BuildLog buildLog) {
        for (int i = 0; i < scenarios.size(); i++)
    	{
            Scenario scenario = scenarios.get(i);
            String scenarioName = scenario.getName();
            Log fileLog = buildLog.getLog(SCUtil.ControlDataType.SCENARIO, scenarioName);
        	try
            {
                if(scenarioName == null || scenarioName.trim().equalsIgnoreCase(""))
                {
                    throw new Exception("\nCannot import the scenario because the scenario name is missing.");
                }

                // A fresh id is used even when the name already exists, so the replaced scenario's
                // rows and references can be moved onto it.
                int newScenarioId = sjt.queryForInt("select scenario_id.nextval from dual");
                Integer oldScenarioId = getScenarioId(scenarioName);
                scenario.setID(newScenarioId);

                // RULE #1: same name of scenario => update old scenario
                if(oldScenarioId != null)
                {
                    // The old row is renamed to the name plus the current milliseconds first, so
                    // the new header can be inserted under the original name. Example: "Main"
                    // becomes "Main1700000000000".
                    String tempName = scenario.getName() + System.currentTimeMillis();
                    sjt.update("update scenario set name = ? where id = ?", tempName, oldScenarioId);
                }
                importScenarioHeader(scenario, newScenarioId);
                // rerouting dependencies to new scenario
                if(oldScenarioId != null)
                {
                    // Profiles and parent scenario lines are moved to the new id before the old
                    // header is deleted, so nothing still points at the deleted id.
                    profileDao.updateProfiles(oldScenarioId, newScenarioId);
                    updateParentScenarios(oldScenarioId, newScenarioId);
                    deleteScenario(oldScenarioId);
                    sjt.update("update scenario set name = ? where id = ?", scenario.getName(), oldScenarioId);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                fileLog.addMessage(Log.TYPE.ERROR, "Cannot import scenario.", e);
            }
    	}

        Map<String, String> scriptNameIdMap = new HashMap<String, String>();
        Map<String, Integer> scenarioNameIdMap = new HashMap<String, Integer>();
        Map<String, Integer> navNameToIdMap = new HashMap<String, Integer>();
        Map<String, Integer> apiScriptNameIdMap = new HashMap<String, Integer>();
        Map<String, String> mapperNameIdMap=new HashMap<String, String>();

        // All headers already exist at this point, so SCN lines that name scenarios from the same
        // import resolve in getScenarioNameIds.
        for (int i = 0; i < scenarios.size(); i++) {
            // The name maps are rebuilt for each scenario so that resolution errors are logged
            // against that scenario's own log, and the results are merged into the shared maps.
            Map<String, String> internalScriptNameIdMap = new HashMap<String, String>();
            Map<String, Integer> internalScenarioNameIdMap = new HashMap<String, Integer>();
            Map<String, Integer> internalNavNameToIdMap = new HashMap<String, Integer>();
            Map<String, Integer> internalApiScriptNameIdMap = new HashMap<String, Integer>();
            Map<String, String> internalMapperNameIdMap=new HashMap<String, String>();

            Scenario scenario = scenarios.get(i);
            String scenarioName = scenario.getName();
            Log fileLog = buildLog.getLog(SCUtil.ControlDataType.SCENARIO,  scenarioName);
            List<ScenarioDetail> details = scenario.getDetailScript();

            for (int j = 0; j < details.size(); j++)
            {
                try {
                    ScenarioDetail sd = details.get(j);
                    if (sd.getInjectorType() == null || sd.getInjectorType().trim().equalsIgnoreCase(""))
                    {
                        throw new Exception("Injector type is missing in the scenario: " + scenario.getName());
                    }
                    if (sd.getInjectorName() == null || sd.getInjectorName().trim().equalsIgnoreCase(""))
                    {
                        throw new Exception("Injector name is missing in the scenario: " + scenario.getName());
                    }
                    if (sd.getInjectorType().equals("SCR"))
                    {
                        // For scripts the name is used as both key and placeholder value, and the
                        // script DAO replaces it with the id string.
                        internalScriptNameIdMap.put(sd.getInjectorName(), sd.getInjectorName());
                        internalMapperNameIdMap.put(sd.getInjectorName(), sd.getMapperName());
                    }
                    else if (sd.getInjectorType().equals("SCN"))
                    {
                        internalScenarioNameIdMap.put(sd.getInjectorName(), -1);
                    }
                    else if (sd.getInjectorType().equals("NAV"))
                    {
                        internalNavNameToIdMap.put(sd.getInjectorName(), -1);
                    }
                    else if(sd.getInjectorType().equalsIgnoreCase("API"))
                    {
                        internalApiScriptNameIdMap.put(sd.getInjectorName(), -1);
                    }
                    else
                    {
                        throw new Exception("ERROR: unknown injector Type in this scenario: " + scenario.getName() +", injectorType = " + sd.getInjectorType());
                    }
                } catch (Exception e) {
        			e.printStackTrace();
                    fileLog.addMessage(Log.TYPE.ERROR, "Cannot import scenario.", e);
                }
                // Called after every detail, whether it succeeded or failed.
                buildLog.updateBuildOutput();
            }

            scriptNameIdMap.putAll(scriptDao.getScriptNameIds(internalScriptNameIdMap, mapperNameIdMap, fileLog));
            scenarioNameIdMap.putAll(getScenarioNameIds(internalScenarioNameIdMap, fileLog));
            navNameToIdMap.putAll(navigationDao.getNavNameIds(internalNavNameToIdMap, fileLog));
            apiScriptNameIdMap.putAll(apiScriptDao.getApiScriptNameIds(internalApiScriptNameIdMap, fileLog));
        }

        try {
            importScenarioDetails(scenarios, scriptNameIdMap, scenarioNameIdMap, navNameToIdMap, apiScriptNameIdMap, buildLog);
        } catch (Exception e) {
			e.printStackTrace();
	        buildLog.getGenericLogForControlDataType(SCUtil.ControlDataType.SCENARIO).addMessage(Log.TYPE.ERROR, "Error importing scenarios", e);
		}
    }

    /**
     * Returns one Properties per line of the scenario, ordered by SEQUENCE, through
     * ScenarioLinePropertiesRowMapper. The id must be non-null because intValue is called on it.
     */
    private List<Properties> loadChildren(Integer scenarioId)
    {
        // Each correlated subquery returns NULL unless the line points at that kind of target, so
        // only the name column for the line's own type is filled.
        String sql = "SELECT   ACTION_SCRIPT_ID, ACTION_SCENARIO_ID, ACTION_NAVIGATION_ID, ACTION_REVERSE_NAVIGATION_ID, " +
                "         SEQUENCE, " +
                "         (SELECT 'Default Mapper' " +
                "            FROM script t " +
                "           WHERE t.ID = ACTION_SCRIPT_ID) mapper_name, " +
                "         (SELECT t.name " +
                "            FROM SCRIPT t " +
                "           WHERE t.ID = ACTION_SCRIPT_ID) script_name, " +
                "         (SELECT t.NAME " +
                "            FROM SCENARIO t " +
                "           WHERE t.ID = ACTION_SCENARIO_ID) scenario_name, " +
                "         (SELECT t.name " +
                "            FROM navigation t " +
                "           WHERE t.id = action_navigation_id) nav_name, " +
                "        (SELECT t.name " +
                "            FROM REVERSE_NAVIGATION t " +
                "           WHERE t.id = ACTION_REVERSE_NAVIGATION_ID ) api_script_name " +
                "    FROM SCENARIO_LINE " +
                "   WHERE SCENARIO_ID = ? ORDER BY SEQUENCE ";

        List<Properties> res = sjt.query(sql, new ScenarioLinePropertiesRowMapper(scenarioId.intValue()), scenarioId);
        return res;
    }

    /*
    This method saves the scenario header and its children
    */
    @Override
	public String saveScenario(boolean isNewScenario, String rootNodeId,String scenarioName,String scenarioDescription, Node rootNode)
    {
        Integer userId= CurrentProjectContextHolder.getUserId();
        String rootNodeIdTemp = saveScenarioHeader(isNewScenario,rootNodeId,userId, scenarioName, scenarioDescription);
        saveScenarioDetails(isNewScenario,rootNodeIdTemp,rootNode);
        return rootNodeIdTemp;
    }

    /*
    This method saves the scenario's children (scenario details)
    */
    @Override
	public void saveScenarioDetails(boolean isNewScenario, String scenarioIdParam, Node rootNode)
    {
        // The parameter must contain ':'; e.g. "42:1" gives scenario 42.
        int scnindex=scenarioIdParam.indexOf(":");
        Integer scenarioId = SCUtil.parseIntegerWithNull(scenarioIdParam.substring(0,scnindex));

        // All existing lines are removed first, so what is saved is exactly the node's current
        // children.
        String sql = "delete from SCENARIO_LINE where SCENARIO_ID=?";
        sjt.update(sql,scenarioId);

        // Lines are re-inserted only when isNewScenario is false; with true the scenario is left
        // with no lines after the delete.
        if (!isNewScenario)
        {
        	// Insert.
            sql = "INSERT INTO SCENARIO_LINE ( ID, SCENARIO_ID, SEQUENCE, " +
                    " ACTION_SCRIPT_ID, ACTION_SCENARIO_ID, ACTION_NAVIGATION_ID, ACTION_REVERSE_NAVIGATION_ID  ) VALUES (" +
                    " scenario_line_id.nextval, ?, ?, ?, ?, ?, ?)";

            Node child;
            Object[] args;
            List<Object[]> argList = new ArrayList<Object[]>();
            List<Node> children = rootNode.getChildrenNodes();
            for(int i=0;i<children.size();i++)
            {
                child = children.get(i);
                args = new Object[6];
                int index = 0;
                args[index++] = scenarioId;
                // The sequence is taken from each child node as it stands, not from its position
                // in the list.
                args[index++] = child.getSequence();
                index = SCUtil.setActionIDsForInsertIntoScenarioDetails(args, child.getType(),
                        SCUtil.parseIntegerWithNull(child.getInjectorScenarioId()), index);
                argList.add(args);
            }
            sjt.batchUpdate(sql, argList);
        }
    }

    /*
    This method saves only the scenario header. For instance the name and description of the Scenario.
    */
    @Override
	public String saveScenarioHeader(boolean isNewScenario, String rootNodeId, Integer userId, String scenarioName,String scenarioDescription)
    {
    	String toReturn;
        // For a new scenario an id is taken from the sequence and returned as "id:1", the form the
        // other methods parse. An update returns rootNodeId unchanged.
        if (isNewScenario)
        {
            String sql = "INSERT INTO SCENARIO ( NAME, DESCRIPTION, CREATED_BY, UPDATED_BY, ID ) VALUES ( ?, ?, ?, ?, ? )";
            // Insert.
            Integer scenarioId = sjt.queryForInt("select scenario_id.nextval from dual");
            toReturn = scenarioId + ":" + 1;
            // The name is trimmed before it is stored, so a null name throws here; the description
            // is stored as given.
            sjt.update(sql, scenarioName.trim(), scenarioDescription, userId, userId, scenarioId);
        }
        else
        {
            // Update.
            String sql = "update SCENARIO set NAME=?,DESCRIPTION=?,UPDATED_BY=?,UPDATED_ON=sysdate where ID=?";
            toReturn = rootNodeId;

            // rootNodeId must contain ':'; e.g. "42:1" updates scenario 42.
            int index=rootNodeId.indexOf(":");
            String scenarioIdStr = rootNodeId.substring(0,index);
            Integer scenarioId = SCUtil.parseIntegerWithNull(scenarioIdStr);
            sjt.update(sql, scenarioName.trim(), scenarioDescription, userId, scenarioId);
        }
        return toReturn;
    }

    /*
    This method sets MapperScripts names and ids on FLD scenario_lines
    It builds a hash of the given nodes that are scripts
    It executes a query in order to get the mappers names and ids for the scripts.
    */
    @Override
	public void setNodesOldMappers(List<Node> nodes)
    {
    	int i;
    	int nodesCount = nodes.size();

    	int nodesOldScriptCount = 0; // number of FLD scenario_lines

    	Node node;
    	String injectorType;

    	Map<String, List<Node>> oldScriptNodes = new HashMap<String, List<Node>>();
    	// A first pass counts the SCR nodes so the second pass knows which ID term is the last and
    	// needs no trailing "or".
    	for (i=0; i < nodesCount; i++)
    	{
    		node = nodes.get(i);
    		injectorType =  node.getType();
    		if (injectorType.equals("SCR"))
    		{
    			nodesOldScriptCount++;
    		}
    	}

    	int counter = 0;
    	boolean hasOldMapper = false;
        List<Map<String, Object>> resultMapList;
        List<Object> sqlArgs = new ArrayList<Object>();

        String sql =
        		" select ID, 'Default Mapper' as name, id as script_id " +
        		" from SCRIPT where ";

    	for (i=0; i < nodesCount; i++)
    	{
    		node = nodes.get(i);
    		injectorType =  node.getType();
    		if (injectorType.equals("SCR"))
    		{
    			hasOldMapper = true;
    			String injectorId = node.getInjectorScenarioId();
    			List<Node> nodesL=oldScriptNodes.get(injectorId);
    			if (nodesL == null)
    				nodesL=new ArrayList<Node>();
    			nodesL.add(node);
    			// Nodes that share an injector id go into one list, so a single result row can
    			// update all of them.
    			oldScriptNodes.put(injectorId, nodesL);
    			// One "ID = ?" term is added per SCR node, duplicates included. Example: ids 5, 9,
    			// 5 give "ID = ? or ID = ? or ID = ?" with the arguments 5, 9 and 5.
    			sql+=" ID = ?";
    			sqlArgs.add(injectorId);
    			if (++counter != nodesOldScriptCount)
    				sql+=" or ";
    		}
    	}
    	sql+= "  order by ID";

    	// With no SCR nodes the WHERE clause would be empty, so the method returns before running
    	// the query.
    	if (!hasOldMapper)
    	{
    		return;
    	}

    	resultMapList = sjt.queryForList(sql, sqlArgs.toArray());

    	for(Map<String, Object> map : resultMapList)
    	{
    		Integer injectorMapperId = DaoUtil.getIntegerFromResultMap(map, "ID");
    		String injectorMapperName = (String)map.get("NAME");
    		Integer injectorId = DaoUtil.getIntegerFromResultMap(map, "SCRIPT_ID");
    		// The result's script id is turned back into a string to find the nodes, so it matches
    		// only when the node's id string is in plain decimal form, e.g. "5".
    		List<Node> nodesL=oldScriptNodes.get(injectorId.toString());
    		for (i=0; i < nodesL.size(); i++)
    		{
    			node=nodesL.get(i);
    			// Each matching node gets the entry "Default Mapper" with the script's id as its
    			// value.
    			node.mappers.put(injectorMapperName,injectorMapperId);
    		}
    	}
    }

    @Override
	public void updateParentScenarios(int oldScenarioId, int newScenarioId)
    {
        // Moves every line that includes the old scenario as a child onto the new id, so parents
        // keep pointing at the replacement.
        String sql = "update SCENARIO_LINE set ACTION_SCENARIO_ID=? where ACTION_SCENARIO_ID=? and SCENARIO_ID<>-1";
        sjt.update(sql, Integer.valueOf(newScenarioId), Integer.valueOf(oldScenarioId));
    }

	@Override
	public Set<String> getAllNavigationNamesPointedToByScenario(final int scenarioId) {
		Set<String> toReturn = new HashSet<String>();
		getAllNavigationNamesPointedToByScenario(scenarioId, toReturn);
		return toReturn;
	}

	private void getAllNavigationNamesPointedToByScenario(final int scenarioId, final Collection<String> accumulator) {
		// Each level loads its details through getScenarioWithDetailsByID, so a missing scenario
		// stops the walk with an Error.
		Scenario scenario = getScenarioWithDetailsByID(scenarioId);
		for(ScenarioDetail scenarioDetail : scenario.getDetailScript()) {
			if(scenarioDetail.getInjectorType().equals("NAV")) {
				accumulator.add(scenarioDetail.getInjectorName());
			} else if(scenarioDetail.getInjectorType().equals("SCN")) {
			    // Child scenarios are looked up by name, because the export details carry names
			    // and not ids.
			    int subScenarioId = getScenarioId(scenarioDetail.getInjectorName());
			    getAllNavigationNamesPointedToByScenario(subScenarioId, accumulator);
			}
		}
	}

    @Override
	public IdAndName getScenarioReference(final int id) {
        // Returns the id and name for the id, with DaoUtil's single-value helper turning the
        // result list into one value or null.
        return DaoUtil.getSingleReturnValueFromListOrNull(sjt.query("select id, name from scenario where id = ?", new DaoUtil.IdAndNameRowMapper(), Integer.valueOf(id)));
    }

    @Override
	public IdAndName getScenarioReference(final String name) {
        // Same as the id lookup but matched by exact name.
        return DaoUtil.getSingleReturnValueFromListOrNull(sjt.query("select id, name from scenario where name = ?", new DaoUtil.IdAndNameRowMapper(), name));
    }

    @Override
	public List<IdAndName> getScenarioReferences() {
        // Returns the id and name of every scenario, in no order set by the query.
        return sjt.query("select id, name from scenario ", new DaoUtil.IdAndNameRowMapper());
    }
}
