/*
 * Declares the profile data access operations: importing and exporting profiles, looking them up
 * by id or name, saving, renaming and deleting them, checking whether scenarios use them, and
 * reading and writing per-user field values. It also defines shared string keys as constants.
 * Several methods declare throws Exception, so callers must handle checked failures there.
 */
package com.pritetec.configurator.dao;

import com.pritetec.configurator.domain.IdAndName;
import com.pritetec.configurator.domain.Profile;
import com.pritetec.configurator.utility.BuildLog;

import java.util.List;
import java.util.Map;
import java.util.Properties;

public interface ProfileDao {
	
	/**
	 * Interface fields are always public, static and final, so these modifiers change nothing.
	 * Each value equals the part of the constant name that follows PROFILE_PROPERTY_.
	 */
	static final String PROFILE_PROPERTY_cByFirstName = "cByFirstName";
	static final String PROFILE_PROPERTY_cByLastName = "cByLastName";
	static final String PROFILE_PROPERTY_createdByFirstName = "createdByFirstName";
	static final String PROFILE_PROPERTY_createdByLastName = "createdByLastName";
	static final String PROFILE_PROPERTY_filterExclusive = "filterExclusive";
	static final String PROFILE_PROPERTY_filterInclusive = "filterInclusive";
	static final String PROFILE_PROPERTY_profileCreatedBy = "profileCreatedBy";
	static final String PROFILE_PROPERTY_profileCreatedOn = "profileCreatedOn";
	static final String PROFILE_PROPERTY_profileDescription = "profileDescription";
	static final String PROFILE_PROPERTY_isFoundationYOrN = "isFoundationYOrN";
	static final String PROFILE_PROPERTY_profileName = "profileName";
	static final String PROFILE_PROPERTY_profileUpdatedBy = "profileUpdatedBy";
	static final String PROFILE_PROPERTY_profileUpdatedOn = "profileUpdatedOn";
	static final String PROFILE_PROPERTY_scenarioId = "scenarioId";
	static final String PROFILE_PROPERTY_updatedByFirstName = "updatedByFirstName";
	static final String PROFILE_PROPERTY_updatedByLastName = "updatedByLastName";
	
	/**
	 * These two values are upper case while PROFILE_ID is camel case, so keys must be compared by
	 * using the exact constant.
	 */
	static final String PROFILE_ID_FOR_QUERY = "PROFILEID";
	static final String PROFILE_NAME_FOR_QUERY = "PROFILE_NAME";
	static final String PROFILE_ID = "profileId";
	
	void init();

	void importProfiles(List<Profile> profileStructures,
			BuildLog buildLog);

	String exportProfile(Integer profileId);

	boolean isProfileExist(String profileName);

	Profile exportProfileHeader(Integer profileIdInventory);

	String getProfileName(Integer profileId);

	void ensureFilterNotSet(String filterString) throws Exception;

	boolean hasOnlyOldEngineScripts(Integer profileId) throws Exception;

	List<Properties> getProfileList();

	Properties getProfileProperties(Integer profileId);

	void updateProfiles(int oldProfileID, int newProfileID);

	Integer getProfileId(String profileName);

	void updateProfile(int profileID, String newProfileName);

	Integer saveProfile(boolean update, Integer createdBy, Properties pro,
			boolean b);

	void throwExceptionIfScenarioUsedInProfile(Integer profileId)
			throws Exception;

	List<Properties> getProfileList(Integer profileId);

	void deleteProfile(Integer profileId);

	/**
	 * Unlike throwExceptionIfScenarioUsedInProfile, this declares no checked exception, so any
	 * exception thrown when throwException is true must be unchecked.
	 */
	String getMessageOrThrowExceptionIfScenarioUsedInProfile(Integer profileId,
			boolean throwException);

	void deleteFields(Integer userId, Map<String, String> fieldNamesMap);

	String getUserFieldValue(Integer userId, String fieldName);

	Map<String, String> getUserFieldValues(Integer userId);
	
	void saveNewFieldValues(Integer userId, Map<String, String> fieldNamesMap);

	/**
	 * The method is overloaded on int and String. An Integer argument unboxes to the int version,
	 * so passing a null Integer throws a NullPointerException.
	 */
	IdAndName getProfileReference(int profileId);

	IdAndName getProfileReference(String profileName);

	List<IdAndName> getProfileReferences();
	
}
