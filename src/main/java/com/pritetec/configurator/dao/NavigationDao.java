package com.pritetec.configurator.dao;

import com.pritetec.configurator.domain.IdAndName;
import com.pritetec.configurator.domain.Navigation;
import com.pritetec.configurator.utility.Log;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;

/**
 * Persistence for navigations, stored by name with their XML structure, plus the
 * navigation_x_inventory links from each navigation to the inventory table and column pairs its
 * steps use.
 */
public interface NavigationDao {

	/**
	 * this method is used to check if a navigation with the given name exists in the database
	 * @param navigationName
	 * @return true if the navigation already exists, false otherwise
	 */
	boolean navigationNameExists(String navigationName);
	
	/**
	 * Replaces the stored structure when the name already exists, otherwise inserts a new row; in
	 * both cases the inventory links are rebuilt from the steps.
	 */
	void save(Navigation nav);

	List<Navigation> getNavigationsByName(List<String> navigationNames);

	/** Get list of navigation names and IDs only.
	 *  This does not get all navigation info. 
	 *  Use another method below for that
	 */
	List<IdAndName> getNavigationReferences();

	List<Navigation> getNavigations();

	/** Get the list of all navigations which use the inventory specified by the ID.
	 *  Note: Section may not exist in the inventory but file still references it.
	 */
	List<Navigation> getNavigationsByInventoryId(List<Integer> inventoryIds);

	/** Get the list of all navigations which use the inventory specified by the ID.
	 *  Note: Section may not exist in the inventory but file still references it.
	 */
	List<IdAndName> getNavigationReferencesByInventoryID(List<Integer> inventoryIds);

	/** Get the navigation name and ID given the name of a navigation, or null if not found */
	IdAndName getNavigationReferenceByName(String navigationName);

	/** Get the list of all navigation names and IDs which match exact names given */
	List<IdAndName> getNavigationReferencesByName(List<String> navigationNames);

	/** returns the proposed navigation names which do not exist */
	SortedSet<String> getInvalidNavigationNames(Collection<String> proposedNavigationNames);

	List<IdAndName> getNavigationReferencesById(List<Integer> navigationIds);

	IdAndName getNavigationReferenceById(Integer navigationId);

	int insertNewNavigation(Navigation nav);

	void insertNavigationXInventoryAssociations(Navigation navigation, int navigationID);

	Navigation getNavigationById(int navigationId);

	Map<Integer, String> getAllBrokenNavigations();

	List<String> getBrokenNavigationList(String tableName, String columnName);

	/**
	 * Returns a message or null; when the flags say not to delete a referenced navigation, the row
	 * is kept and the message explains which scenario uses it.
	 */
	String deleteNavigation(int navigationId, boolean throwException, boolean doNotDeleteIfScenariosExistThatReference) throws Exception;

	/**
	 * save treats -1 as "no navigation with this name".
	 */
	int getNavigationId(String navName);

	String duplicateNavigationName(String navNameToInstall);

	/**
	 * Only the names (keys) of the given map are read.
	 */
	Map<String, Integer> getNavNameIds(Map<String, Integer> navNameToId, Log fileLog);

}
