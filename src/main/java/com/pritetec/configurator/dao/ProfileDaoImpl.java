/*
 * Reads and writes generation profile rows in GENERATION_PROFILE and their key/value pairs in
 * GENERATION_PROFILE_KEY_VALUE through the sjt wrapper, which init() builds from the injected
 * DataSource, so setDataSource and init() must run before any query. Most lookups go through
 * getProfileList(Integer), whose inner row mapper turns each row into a Properties bag and calls
 * the user DAO to turn creator and updater ids into names. Export builds a Profile from those
 * properties plus the scenario name from the scenario DAO. Import and save draw ids from the
 * PROFILE_ID sequence and stamp the current user from the project context holder.
 */
package com.pritetec.configurator.dao;

import com.zenrilin.configurator.navigation0004.NavigationConstants;
import com.pritetec.configurator.dao.util.DaoUtil;
import com.pritetec.configurator.dao.util.JdbcTemplateMultiSchemaWrapper;
import com.pritetec.configurator.domain.IdAndName;
import com.pritetec.configurator.domain.Profile;
import com.pritetec.configurator.domain.User;
import com.pritetec.configurator.scenario.generation.queue.Script;
import com.pritetec.configurator.utility.BuildLog;
import com.pritetec.configurator.utility.CurrentProjectContextHolder;
import com.pritetec.configurator.utility.Log;
import com.pritetec.configurator.utility.SCUtil;

import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.sql.DataSource;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.util.Assert;

@SuppressWarnings("unchecked")
public class ProfileDaoImpl implements ProfileDao {

    /**
     * The scenario DAO turns scenario ids into names for export, and names back into ids for
     * import.
     */
    private ScenarioDao scenarioDao;
    /**
     * Used only by the row mapper, once or twice per mapped row, to turn user ids into first and
     * last names.
     */
    private UserDao userDao;
    private DataSource dataSource;

    /**
     * Stays null until init() runs, and every query method goes through it.
     */
    private JdbcTemplateMultiSchemaWrapper sjt;

    public void setScenarioDao(ScenarioDao scenarioDao) {
        this.scenarioDao = scenarioDao;
    }
    
    public void setUserDao(UserDao userDao) {
        this.userDao = userDao;
    }

    public void setDataSource(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    @Override
    public void init() {
        // Wraps a plain JdbcTemplate over the DataSource, so the DataSource must already be set
        // when this runs.
        sjt = new JdbcTemplateMultiSchemaWrapper(new JdbcTemplate(dataSource), false);
    }

    /**
     * Maps one GENERATION_PROFILE row to a Properties bag of strings. Each row costs one userDao
     * lookup for the creator, plus one for the updater when there is one.
     */
    private final class ProfilePropertiesRowMapper implements RowMapper<Properties> {

        @Override
        public Properties mapRow(ResultSet rs, int rowNum) throws SQLException {
            // getInt maps SQL NULL to 0, so a null ID or CREATED_BY reads as 0. UPDATED_BY is
            // instead read as text and passed through SCUtil.parseIntegerWithNull, which keeps a
            // null possible for the check further down.
            Integer idRetrieved = rs.getInt("id");
            String name = rs.getString("name");
            String description = rs.getString("description");
            Integer createUserID = rs.getInt("CREATED_BY");
            String strUpdateUser = rs.getString("UPDATED_BY");
            Integer updateUserID = SCUtil.parseIntegerWithNull(strUpdateUser);
            Date createDate = rs.getDate("CREATED_ON");
            Date updateDate = rs.getDate("UPDATED_ON");
            String inclusiveFilter = rs.getString("INCLUSIVE_FILTER");
            int scenarioID = rs.getInt("scenario_id");
            String isFoundationYOrN = rs.getString("IS_FOUNDATION");

            /**
             * set all the retrieved values into the profile property
             */
            Properties p = new Properties();
            p.setProperty("profileId", String.valueOf(idRetrieved));
            
            if (name == null) {
                name = "N/A";
            }
            p.setProperty("profileName", name);
            // Properties, being a Hashtable, cannot hold a null value, so the description defaults
            // to an empty string and is replaced only when the column is not null.
            p.setProperty("profileDescription", "");
            if (null != description) {
                p.setProperty("profileDescription", description);
            }
            
            p.setProperty("isFoundationYOrN", isFoundationYOrN);
            String profileCreatedOn = createDate.toString();

            p.setProperty("profileCreatedOn", profileCreatedOn);

            // A row with no UPDATED_ON falls back to its creation date, so a row that was never
            // updated shows the same date in both keys.
            String profileUpdatedOn = profileCreatedOn;
            if (updateDate != null) {
                profileUpdatedOn = updateDate.toString();
            }
            p.setProperty("profileUpdatedOn", profileUpdatedOn);

            User createUser = userDao.getUser(createUserID);

            p.setProperty("cByFirstName", createUser.getFirstName());
            p.setProperty("cByLastName", createUser.getLastName());

            if (updateUserID != null) {
                User updateUser = userDao.getUser(updateUserID);
                p.setProperty("updatedByFirstName", updateUser.getFirstName());
                p.setProperty("updatedByLastName", updateUser.getLastName());
            } else {
                // With no updater the name keys are still set, to empty strings, so callers always
                // find them.
                p.setProperty("updatedByFirstName", "");
                p.setProperty("updatedByLastName", "");
            }

            p.setProperty("filterInclusive", inclusiveFilter);

            // Appending to an empty string turns the int into text; a NULL scenario_id becomes "0"
            // because getInt returns 0.
            p.setProperty("scenarioId", "" + scenarioID);

            return p;
        }
    }

    @Override
    public void deleteProfile(Integer profileId) {
        sjt.update("delete from GENERATION_PROFILE where ID = ?",
                new Object[] { profileId });
    }

    @Override
    public void ensureFilterNotSet(String sourceFilter) throws Exception {
        // Rejects a null or empty filter. Otherwise it loads every profile and compares each
        // inclusive filter with the given one, trimmed on both sides and ignoring case. The first
        // match throws with that profile's name, so " Sales " clashes with a stored "sales".
        if (sourceFilter!=null && !sourceFilter.equalsIgnoreCase("")) {
            List<Properties> profiles = getProfileList();
            for (int i =0;i<profiles.size();i++) {
                Properties p = profiles.get(i);
                String filter = p.getProperty("filterInclusive");
                if (filter.trim().equalsIgnoreCase(sourceFilter.trim())) {
                    String profileName = p.getProperty("profileName");
                    throw new Exception("The lable: '"+sourceFilter+"' is already in use by the profile: "+" '" +profileName+"'");
                }
            }
        } else {
            throw new Exception("The filter cannot be empty.");
        }
    }

    @Override
    public String exportProfile(Integer profileId) {
        // The XML text comes from the Profile that exportProfileHeader fills.
        Profile profile = exportProfileHeader(profileId);
        StringBuffer xml = profile.getXML();
        return xml.toString();
    }

    @Override
    public Profile exportProfileHeader(Integer profileId) {
        List<Properties> profilePropertyList = getProfileList(profileId);
        // Exactly one row must match; zero or several rows fail the Spring assertion with an
        // IllegalArgumentException.
        Assert.isTrue(profilePropertyList.size() == 1);
        Properties profileProperties = profilePropertyList.get(0);

        Profile profile = new Profile();
        profile.setID(profileId);
        profile.setName(profileProperties.getProperty("profileName"));
        profile.setProfileDescription(profileProperties.getProperty("profileDescription"));
        profile.setProfileInc(profileProperties.getProperty("filterInclusive"));

        profile.setFoundation(SCUtil.getYesOrNoAsBoolean(profileProperties.getProperty("isFoundationYOrN")));

        Integer scenarioId = SCUtil.getIntegerProperty(profileProperties, "scenarioId");

        // The profile row stores only the scenario id, so the name is looked up here and taken
        // from the first entry returned. importProfiles later turns that name back into an id with
        // getScenarioId.
        String scenarioName = scenarioDao.getScenarioList("" + scenarioId).get(0)
                .getProperty("scenarioName");

        profile.setScenarioName(scenarioName);
        return profile;
    }

    @Override
    public String getMessageOrThrowExceptionIfScenarioUsedInProfile(Integer scenarioId, boolean throwException) {
        // Only the first name found is reported, even when several profiles use the scenario.
        List<String> nameList = sjt.query("select NAME from GENERATION_PROFILE where " +
                "SCENARIO_ID" + "=? ", new DaoUtil.StringRowMapper(), new Object[] { scenarioId });

        if (nameList.size() > 0) {
            String profileName = nameList.get(0);
            String errMsg = "";
            // When throwing, the message gets a "Cannot delete this scenario as" prefix and is
            // thrown as an Error. Error is not a subclass of Exception, so a catch (Exception)
            // block does not see it. Otherwise the dash-prefixed line is returned, and null means
            // no profile uses the scenario.
            if (throwException) {
                errMsg += "Cannot delete this scenario as ";
            }
            errMsg += "- it is used in the profile: '" + profileName + "'\n";

            if (throwException) {
                throw new Error(errMsg);
            } else {
                return errMsg;
            }
        } else {
            return null;
        }
    }
    
    
	@Override
	public Integer getProfileId(String profileName) {
		List<Integer> temp = sjt.query(" select ID FROM GENERATION_PROFILE where NAME=?",
			 				new DaoUtil.IntegerRowMapper(), new Object[] { profileName});
		return DaoUtil.getSingleReturnValueFromListOrNull(temp);
	}    
	
    
    @Override
    public List<Properties> getProfileList() {
        // A null id adds no WHERE clause, so every profile comes back, ordered by name.
        return getProfileList(null);
    }
    
    @Override
    public List<Properties> getProfileList(Integer profileId) {

        List<Properties> res = new ArrayList<Properties>();

        /**
         * Profile id -1 denotes a blank placeholder profile.
         */
        if (null!=profileId && profileId.equals(-1)) {
            // No database access happens for the placeholder. Some of its keys differ from the row
            // mapper's (profileCreatedBy, createdByFirstName, filterExclusive), and it carries no
            // profileId key.
            Properties p  = new Properties();
            p.setProperty("profileName", "");
            p.setProperty("profileDescription", "");
            String noOne = "N/A";
            p.setProperty("profileCreatedBy", noOne);
            
            String currentDate = "N/A";
            p.setProperty("profileCreatedOn", currentDate);
            p.setProperty("profileUpdatedBy", noOne);
            p.setProperty("profileUpdatedOn", currentDate);
         
            p.setProperty("updatedByFirstName", "");
            p.setProperty("updatedByLastName", "");
            p.setProperty("createdByFirstName", "");
            p.setProperty("createdByLastName", "");

            p.setProperty("scenarioId", "-1");
            p.setProperty("filterInclusive", "");
            p.setProperty("filterExclusive", "");
            p.setProperty("isFoundationYOrN", "N");

            res.add(p);
            return res;
        }


        // The WHERE clause and its bound parameter are chosen by the same null test, so the two
        // query calls below must stay in step with this ternary. For example, id 7 gives "...
        // WHERE id = ? order by name" with 7 bound.
        String sql = "SELECT *   FROM GENERATION_PROFILE " +
        ((profileId==null)?" ":" WHERE id = ?")+
        " order by name ";

        List<Properties> temp = null;
        if (profileId!=null) {
            temp = sjt.query(sql,
                    new ProfilePropertiesRowMapper(), new Object[] { profileId });
        } else {
            temp = sjt.query(sql,
                    new ProfilePropertiesRowMapper());
        }
        res = temp;        
        return res;
    }
    
    @Override
    public String getProfileName(Integer profileId) {
        List<Properties> profiles = getProfileList(profileId);
        // The assertion allows zero rows, which are then reported as an Error naming the id; more
        // than one row fails the assertion.
        Assert.isTrue(profiles.size() <= 1);
        if (profiles.size() == 1) {
            return profiles.get(0).getProperty("profileName");
        } else {
            throw new Error("The profile id: '" + profileId + "' cannot be retrieved.");
        }
    }    
    
	@Override
	public Properties getProfileProperties(Integer profileId) {
			// Rejects null early, because getProfileList(null) would otherwise return every
			// profile rather than one.
			Assert.notNull(profileId,"Profile Id cannot be null.");
            List<Properties> list = getProfileList(profileId);
            if (list.size()==0) {
                throw new Error("The profile id: '" + profileId + "' cannot be retrieved.");
            } else {
                return (Properties) DaoUtil.getSingleReturnValueFromListOrNull(list);
            }
	}
    
    @Override
    public boolean hasOnlyOldEngineScripts(Integer profileId) throws Exception {
        // Resolves the profile's scenario and checks each of its injectors. The first injector
        // whose type is not TYPE_FLDFORM (ignoring case) returns false; a scenario with no
        // injectors returns true.
        Properties props = getProfileProperties(profileId);
        Integer scenarioId = SCUtil.getIntegerProperty(props, "scenarioId");
        List<Script> injectorsList = scenarioDao.getScenarioInjectors(scenarioId);
        for (int i =0;i<injectorsList.size();i++) {
            Script script=injectorsList.get(i);
            if (!script.getInjectorType().equalsIgnoreCase(NavigationConstants.TYPE_FLDFORM)) {
                return false;
            }
        }
        return true;
    }
    

    /**
     * Inserts a row whose id the caller has already set on the profile. The name is trimmed, and
     * the current user is recorded as both creator and updater. CREATED_ON and UPDATED_ON are left
     * out of the column list.
     */
    private void importProfileHeader(Profile profile) throws Exception {
        sjt.update("INSERT INTO GENERATION_PROFILE ( ID, " +
                " NAME, DESCRIPTION,  SCENARIO_ID, INCLUSIVE_FILTER, IS_FOUNDATION, CREATED_BY, UPDATED_BY ) " +
                " VALUES ( ?, ?, ?, ?, ?, ?, ?, ? )", new Object[] {
                        profile.getId(),
                        profile.getName().trim(),
                        profile.getProfileDescription(),
                        profile.getProfileScenario(),
                        profile.getProfileInc(),
                        SCUtil.getBooleanAsYesOrNo(profile.isFoundation()),
                        CurrentProjectContextHolder.getUserId(),
                        CurrentProjectContextHolder.getUserId()});
    }

    @Override
    public void importProfiles(List<Profile> profiles, BuildLog buildLog) {
        // Each profile is imported on its own. Any exception is printed, logged as an error under
        // that profile's log entry, and the loop goes on; the build output is refreshed after
        // every profile, whether it failed or not.
        for (int i=0;i<profiles.size();i++) {
            Profile profile = profiles.get(i);
            String profileName = profile.getName();
            Log fileLog = buildLog.getLog(SCUtil.ControlDataType.PROFILE, profileName);
            try {
                /**
                 * Verify the profile name is not empty; an existing profile of the same name is replaced.
                 */
                if (profileName==null || profileName.trim().equalsIgnoreCase("")) {
                    throw new Exception("Cannot import the profile because the profile name is missing.");
                }
                // An existing profile with the same name is deleted once the new one is inserted
                // under a fresh sequence id. This delete does not touch that profile's key-value rows.
                Integer oldProfileId = isProfileExist(profileName) ? getProfileId(profileName) : null;

                // A new id is always drawn from the sequence, overwriting any id the imported
                // Profile carried.
                int profileId = sjt.queryForInt("select profile_id.nextval from dual");
                profile.setID(profileId);
                Integer scenarioId = scenarioDao.getScenarioId(profile.getScenarioName());
                // An unknown scenario name fails this assertion, which lands in the catch block
                // below like any other error for this profile.
                Assert.notNull(scenarioId,"Scenario not found: "+profile.getScenarioName());
                profile.setProfileScenario(scenarioId);

                // The insert runs before the delete, so if the insert throws, the delete is
                // skipped and the old profile stays.
                importProfileHeader(profile);
                if (oldProfileId != null) {
                    deleteProfile(oldProfileId);
                }

            } catch (Exception e) {
                e.printStackTrace();
                fileLog.addMessage(Log.TYPE.ERROR, "Cannot import profile", e);
            }
            buildLog.updateBuildOutput();
        }
    }

    @Override
    public boolean isProfileExist(String profileName) {
        // Counts rows with exactly this name; more than one match fails the assertion, so names
        // are treated as unique.
        int count = sjt.queryForInt(" select count(NAME) FROM GENERATION_PROFILE WHERE NAME=? " , profileName);
        Assert.isTrue(count<=1);
        return count==1;
    }

    
    
    @Override
    public Integer saveProfile(boolean isNewProfile, Integer profileId, Properties p, boolean isFoundation) {
        String profileName = p.getProperty("profileName");
        String profileDescription = p.getProperty("profileDescription");
        Integer scenarioId = SCUtil.getIntegerProperty(p, "scenarioId");
        String inclFilter =  p.getProperty("filterInclusive");

        String sql = "";
        // For a new profile the passed profileId is ignored and replaced by the next PROFILE_ID
        // sequence value. For an existing one, the row with profileId is updated and UPDATED_ON is
        // set to sysdate. Either way the returned value is the id of the row written.
        if (isNewProfile) {
            sql = "INSERT INTO GENERATION_PROFILE ( NAME," +
                    "DESCRIPTION,  CREATED_BY, UPDATED_BY, SCENARIO_ID," +
                    "INCLUSIVE_FILTER,IS_FOUNDATION, ID) " +
                    "VALUES ( ?, ?," +
                    " ?, ?, ?," +
                    " ?, ?, ? )";
            // Drawn before the insert so the same value can be bound as the last parameter and
            // returned to the caller.
            profileId = sjt.queryForInt("select PROFILE_ID.nextval from dual");
            // The parameters follow the column list: trimmed name, description, the current user
            // as creator and as updater, scenario, filter, Y/N flag, id.
            sjt.update(sql,
                    profileName.trim(),
                    profileDescription,                     
                    CurrentProjectContextHolder.getUserId(),
                    CurrentProjectContextHolder.getUserId(),
                    scenarioId,
                    inclFilter,
                    SCUtil.getBooleanAsYesOrNo(isFoundation),
                    profileId);
        } else {
             sql = "update GENERATION_PROFILE set  NAME=?,DESCRIPTION=?,UPDATED_BY=?," +
                     "UPDATED_ON=sysdate, SCENARIO_ID=?,INCLUSIVE_FILTER=?, IS_FOUNDATION=? where ID=?";
            sjt.update(sql,
                    profileName.trim(),
                    profileDescription, 
                    CurrentProjectContextHolder.getUserId(),
                    scenarioId,
                    inclFilter,
                    SCUtil.getBooleanAsYesOrNo(isFoundation), profileId);
        }
        
        return profileId;
    }

    @Override
    public void throwExceptionIfScenarioUsedInProfile(Integer scenarioId) throws Exception {
        // With true, the helper throws an Error when a profile uses the scenario and returns null
        // otherwise, so the discarded return value carries nothing.
        getMessageOrThrowExceptionIfScenarioUsedInProfile(scenarioId, true);
    }

    
    @Override
    public void updateProfile(int profileId, String inclusiveFilters) {
        // Changes only the inclusive filter, plus the updater and update time, of one row.
        sjt.update("UPDATE GENERATION_PROFILE SET INCLUSIVE_FILTER=?, UPDATED_BY = ?, UPDATED_ON = SYSDATE WHERE ID=?",
                inclusiveFilters, CurrentProjectContextHolder.getUserId(), profileId);
    }

    @Override
    public void updateProfiles(int oldScenarioId, int newScenarioId) {
        // Repoints every profile that uses the old scenario to the new one in a single statement,
        // stamping each changed row with the current user and SYSDATE.
        sjt.update(
                "update GENERATION_PROFILE "
                        + " set SCENARIO_ID=? "
                        + ", UPDATED_BY = ?, UPDATED_ON = SYSDATE "
                        + " where SCENARIO_ID=? ",
                newScenarioId, CurrentProjectContextHolder.getUserId(), oldScenarioId);
    }

    @Override
    public void deleteFields(Integer profileId,Map<String, String> fields) {
        // Builds one DELETE per map key, run as a single batch; the map's values are ignored, and
        // an empty map gives an empty batch.
        List<Object[]> args = new ArrayList<Object[]>();
        for (Iterator<String> i = fields.keySet().iterator(); i.hasNext();) {
            args.add(new Object[] { profileId, i.next() });
        }
        sjt.batchUpdate("DELETE FROM GENERATION_PROFILE_KEY_VALUE WHERE GENERATION_PROFILE_ID=? AND KEY=?", args);
    }

    @Override
    public void saveNewFieldValues(Integer profileId,Map<String, String> newFieldValues) {
        // Builds plain INSERTs, one per entry, with no update of existing rows. A key already
        // stored for the profile should be removed first with deleteFields, since
        // getUserFieldValue asserts at most one row per key.
        List<Object[]> args = new ArrayList<Object[]>();
        for (Iterator<String> i = newFieldValues.keySet().iterator(); i.hasNext();) {
            String key = i.next();
            String value = newFieldValues.get(key);
            args.add(new Object[] { profileId, key, value });
        }
        sjt.batchUpdate("INSERT INTO GENERATION_PROFILE_KEY_VALUE (GENERATION_PROFILE_ID,KEY, VALUE) values(?,?,?)", args);
    }
    
    @Override
    public Map<String, String> getUserFieldValues(Integer profileId) {
		List<String[]> temp =
			sjt.query(" select KEY, VALUE FROM GENERATION_PROFILE_KEY_VALUE WHERE GENERATION_PROFILE_ID=?",
			 				new DaoUtil.StringArrayRowMapper(2), new Object[] { profileId});
		// NULL values become empty strings. If a key appears in more than one row, the last row
		// read wins, because HashMap.put overwrites.
		Map<String, String> userParametersMap = new HashMap<String, String>();
		for (String[] pair: temp) {
	    	String key = pair[0];
	    	String value = pair[1];
	    	if (null == value) {
	    		value = "";
	    	}
		    userParametersMap.put(key, value);			
		}
		return userParametersMap;
	}
    
    @Override
    public String getUserFieldValue(Integer profileId, String key) {
    	List<String> temp =
    		sjt.query(" select VALUE FROM GENERATION_PROFILE_KEY_VALUE WHERE GENERATION_PROFILE_ID=? and key = ?",
    					new DaoUtil.StringRowMapper(), new Object[] { profileId, key });
        // Two or more rows for the same profile and key fail this assertion.
        Assert.isTrue(temp.size()<=1);
        return DaoUtil.getSingleReturnValueFromListOrNull(temp);
	}

	@Override
	public IdAndName getProfileReference(int id) {
	    return DaoUtil.getSingleReturnValueFromListOrNull(
	    		sjt.query("select id, name from generation_profile where id = ?", 
	    				  new DaoUtil.IdAndNameRowMapper(), id));		
	}

	@Override
	public IdAndName getProfileReference(String name) {
	    return DaoUtil.getSingleReturnValueFromListOrNull(
	    		sjt.query("select id, name from generation_profile where name = ?", 
	    				  new DaoUtil.IdAndNameRowMapper(), name));		
	}

	@Override
	public List<IdAndName> getProfileReferences() {
	    // Unlike the single-row lookups above, returns every profile's id and name, with no ORDER
	    // BY, so the order is whatever the database gives.
	    return sjt.query("select id, name from generation_profile ", 
				  new DaoUtil.IdAndNameRowMapper());			
	}

}
