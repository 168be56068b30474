/*
 * Declares the navigation operations used by other services. They cover lookups by id, name or
 * inventory, returned as full Navigation objects or as IdAndName references, as well as bulk
 * loading with a BuildLog, deletion, broken-navigation reports and index searches for sections
 * within a navigation. InventoryServiceImpl depends on getNavigationById and getNavigationId.
 */
package com.pritetec.configurator.service;

import com.zenrilin.configurator.navigation0004.EngineType;
import com.pritetec.configurator.autoinjectors.navigation.html.HTMLNavigationEngine;
import com.pritetec.configurator.domain.IdAndName;
import com.pritetec.configurator.domain.Inventory;
import com.pritetec.configurator.domain.Navigation;
import com.pritetec.configurator.utility.BuildLog;
import com.pritetec.configurator.utility.Log;

import java.util.List;
import java.util.Map;

public interface NavigationService {

	void addXML(java.util.List<Navigation> navigations, BuildLog buildLog);

	/**
	 * Declared to throw Exception, so every caller must handle or rethrow it. The two flags are
	 * passed separately from the navigation id.
	 */
	String deleteNavigation(int navigationId, boolean isDeleteTables, boolean isDeleteInventories) throws Exception;

	String duplicateNavigationName(String navigationName);

	void filterRSCTableData(Inventory inventory, String filter, HTMLNavigationEngine engine) throws Exception;

	Map<Integer, String> getAllBrokenNavigations();

	List<String> getBrokenNavigationList(String sectionId, String expression);

	int getIndexOfElseSection(Navigation navigation, String nestedSection);

	int getIndexOfEndIfSection(Navigation navigation, String ifSection);

	int getIndexOfMatchingSection(Navigation navigation, String section);

	String getMessageOrThrowExceptionIfTableUsedInNavigation(Integer navigationId, boolean isThrowException) throws Exception;

	/**
	 * InventoryServiceImpl.getBlocks checks this result for null and falls back to text showing
	 * the id, so callers should expect null for an unknown id.
	 */
	Navigation getNavigationById(int navigationId);

	Navigation getNavigationByName(String name);

	Navigation getNavigationByName(String name, boolean isForUI);

	/**
	 * InventoryServiceImpl passes the returned int straight into inventory lookups by navigation
	 * id without validating it.
	 */
	int getNavigationId(String navigationName);

	List<String> getNavigationNames(int inventoryID);

	Map<String, EngineType.Enum> getNavigationNameToEngineTypeMap(List<String> blockNames);

	Map<String, Navigation> getNavigationNameToNavigationMap();

	IdAndName getNavigationReferenceByName(String name);

	IdAndName getNavigationReferenceByName(String name, boolean isForUI);

	List<IdAndName> getNavigationReferences();

	List<Navigation> getNavigationsByInventoryId(List<Integer> inventoryIDs);

	List<IdAndName> getNavigationReferencesByInventoryID(int inventoryID);

	List<IdAndName> getNavigationReferencesByInventoryID(List<Integer> inventoryIDs);

	List<IdAndName> getNavigationReferencesByName(List<String> names);

	List<Navigation> getNavigations();

	List<Navigation> getNavigationsByName(List<String> names);

	Map<String, Integer> getNavNameIds(Map<String, Integer> navNameIds, Log fileLog);

	boolean navigationNameExists(String name);

	void throwExceptionIfTableUsedInNavigation(Integer tableId) throws Exception;

	String getNavigationDescription(Navigation navigation);

	List<IdAndName> getNavigationReferencesById(List<Integer> navigationIDs);

}
