/*
 * Validates, stores and looks up navigations, mostly by passing calls through to a NavigationDao.
 * Imports check each navigation's name before saving and record failures in a BuildLog. Lookups by
 * a single name query with a one-element list and require at most one result. The section helpers
 * scan a navigation's steps for a generated section ID. filterRSCTableData narrows one configured
 * inventory table to the single row for the navigation's module, and getNavigationDescription
 * joins steps with inventory fields to build HTML text. The three collaborators are set through
 * setters and start out null, so the methods that use them fail until they are set.
 */
package com.pritetec.configurator.service;

import com.zenrilin.configurator.navigation0004.EngineType;
import com.zenrilin.configurator.navigation0004.NavigationStep;
import com.pritetec.configurator.NavigationFactory;
import com.pritetec.configurator.autoinjectors.navigation.html.HTMLNavigationEngine;
import com.pritetec.configurator.dao.NavigationDao;
import com.pritetec.configurator.domain.DataRow;
import com.pritetec.configurator.domain.IdAndName;
import com.pritetec.configurator.domain.Inventory;
import com.pritetec.configurator.domain.Navigation;
import com.pritetec.configurator.inventory0006.Field;
import com.pritetec.configurator.utility.BuildLog;
import com.pritetec.configurator.utility.Log;
import com.pritetec.configurator.utility.SCUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NavigationServiceImpl implements NavigationService {
	
	/**
	 * Holds almost all persistence and query work; each pass-through method below returns whatever
	 * the DAO returns.
	 */
	private NavigationDao navigationDao = null;
	
	public void setNavigationDao(NavigationDao navigationDao) {
		this.navigationDao = navigationDao;
	}

	/**
	 * Used only by getNavigationDescription, to load the inventory blocks linked to a navigation.
	 */
	private InventoryService inventoryService = null;
	
	/**
	 * Used only by filterRSCTableData, to read the configured name of the responsibility/module
	 * mapping table.
	 */
	private ParameterService parameterService;

	public void setInventoryService(InventoryService inventoryService) {
		this.inventoryService = inventoryService;
	}
	
	public void setParameterService(ParameterService parameterService) {
		this.parameterService = parameterService;
	}

	/* (non-Javadoc)
	 * @see com.pritetec.configurator.service.NavigationService#addXML(java.util.List, com.pritetec.configurator.utility.BuildLog)
	 */
	@Override
	public void addXML(List<Navigation> navigations, BuildLog buildLog) {
		// Iterates by index so the progress text can show the position, e.g. the third of ten
		// navigations is reported as "3 / 10".
		for (int i = 0 ; i < navigations.size() ; i ++ ){
			final Navigation navigation = navigations.get(i);
			final String name = navigation.getName();
			// The log is fetched before the try so the catch can record a failure against this
			// navigation; when the name is null, getLog is called with null.
			Log fileLog = buildLog.getLog(SCUtil.ControlDataType.NAVIGATION, name);
			// Each navigation is handled in its own try, so a missing name, bad characters or a
			// failed save is printed and logged as an error and the loop goes on with the next
			// navigation.
			try {
				if(name==null){
					throw new Exception("The navigation name is missing.");
				}//end if
				
				// A name that SCUtil flags is rejected, and the exception is caught just below
				// like any other failure.
				if (SCUtil.hasSpecialCharacters(name)){
					throw new Exception("ERROR importing the navigation: " +
							"the navigation name: '"+name+"' contains invalid characters . " +
									"Please, change the navigation name and" +
									" reimport again.");			
				}
				buildLog.updateStatus(false, "Inserting navigation records into the database: "
						+ (i+1) + " / " + navigations.size() + " : \"" + name + "\"");
				// The save is reached only when the name is non-null and has passed the character
				// check.
				navigationDao.save(navigation);
			} catch (Exception e) {
				e.printStackTrace();
				fileLog.addMessage(Log.TYPE.ERROR, "Cannot import navigation", e);
			}
			// Build output is refreshed after every navigation, whether it succeeded or failed.
			buildLog.updateBuildOutput();
		}//end for i ...
	}//end addXML()
	
	/* (non-Javadoc)
	 * @see com.pritetec.configurator.service.NavigationService#deleteNavigation(int, boolean, boolean)
	 */
	@Override
	public String deleteNavigation(final int navigationId,final boolean throwException,final boolean doNotDeleteIfScenariosExistThatReference) throws Exception {
		return navigationDao.deleteNavigation(navigationId,throwException,doNotDeleteIfScenariosExistThatReference);
	}

	/* (non-Javadoc)
	 * @see com.pritetec.configurator.service.NavigationService#duplicateNavigationName(java.lang.String)
	 */
	@Override
	public String duplicateNavigationName(String name) {
		return navigationDao.duplicateNavigationName(name);
	}
	
	/**
	 * Finds the module either from the navigation's modules value, when it is non-blank, or from
	 * its name. It then keeps the rows whose first column equals that module, ignoring case and
	 * surrounding spaces, and requires exactly one match. For example, the name "GL - Journals"
	 * with blank modules gives the module "GL", and a row whose first value is " gl " matches.
	 */
	private void filterRespModTableData(Inventory inventory,String inclusiveFilters,HTMLNavigationEngine navEngine) throws Exception {
		final Navigation navigation = navEngine.getNavigation();
		final String allowedModules = navigation.getModules();
		final String navigationName = navigation.getName();
		String module = null;
		// The whole modules string is used as one value, without splitting; trimming happens only
		// in the comparison below.
		if (allowedModules!=null && !allowedModules.trim().equalsIgnoreCase("")){
			module = allowedModules;
		}else{
			module = getModule(navigationName);
		}
		List<DataRow>data = inventory.getData();
		List<DataRow> res = new ArrayList<DataRow>();
		for (int i = 0 ; i < data.size() ; i++ ){
			DataRow row = data.get(i);
			// The first column of each row is compared with the module.
			String mod = row.getValue(0);
			if (mod!=null && module!=null && mod.trim().equalsIgnoreCase(module.trim())  ){
				res.add(row);
				// Stops at the second matching row, which is enough for the duplicate check below.
				if (res.size()>1){
					break;
				}
			}	
		}//end for i...
		// Zero matches and more than one match both fail with an exception naming the module and
		// the filter labels, so on success exactly one row remains.
		if (res.isEmpty()){
			throw new Exception("The responsibility, user name and password are not defined for the module: '"+module+"' and" +
			" labels: '"+inclusiveFilters+"' . Please, fix your data and try again");
		}else if (res.size()>1){
			throw new Exception("There are more than 1 record (responsibility, user name and password) for the module: '"+module+"' and" +
			" labels: '"+inclusiveFilters+"' . Please, fix your data and try again");
		}
		// The inventory's data is replaced by the one matching row, and the other rows are dropped
		// from this Inventory object.
		inventory.setData(res);
	}//end filterRespModTableData()
	
	/* (non-Javadoc)
	 * @see com.pritetec.configurator.service.NavigationService#filterRSCTableData(com.pritetec.configurator.domain.Inventory, java.lang.String, com.pritetec.configurator.autoinjectors.navigation.html.HTMLNavigationEngine)
	 */
	@Override
	public void filterRSCTableData(Inventory inventory,String inclusiveFilters,HTMLNavigationEngine navEngine) throws Exception {
		ParameterService.ParameterValueMap parameterValueMap = parameterService.getParameterValueMap();
		final String tableName = inventory.getName();
		// Only the table whose name matches, ignoring case, the TABLE_RESP_MODULE_MAPPING
		// parameter is filtered; every other inventory is left unchanged.
		if (tableName.equalsIgnoreCase(parameterValueMap.get(ParameterService.Parameter.TABLE_RESP_MODULE_MAPPING))){ 
			filterRespModTableData(inventory,inclusiveFilters,navEngine);
		}//end if
	}
	
	/* (non-Javadoc)
	 * @see com.pritetec.configurator.service.NavigationService#getAllBrokenNavigations()
	 */
	@Override
	public Map<Integer,String> getAllBrokenNavigations() {
		return navigationDao.getAllBrokenNavigations();
	}
	
	/* (non-Javadoc)
	 * @see com.pritetec.configurator.service.NavigationService#getBrokenNavigationList(java.lang.String, java.lang.String)
	 */
	@Override
	public List<String> getBrokenNavigationList(final String inventoryName, final String columnName) { 
	  	return navigationDao.getBrokenNavigationList(inventoryName,columnName);
	}
	
	
	/* (non-Javadoc)
	 * @see com.pritetec.configurator.service.NavigationService#getIndexOfElseSection(com.pritetec.configurator.domain.Navigation, java.lang.String)
	 */
	@Override
	public int getIndexOfElseSection(Navigation navigation,String sectionId){
		// The number that NavigationFactory extracts from the IF section ID is appended to "ELSE",
		// so the search looks for the ELSE step with the same number; the result is -1 when there
		// is none.
		int number = NavigationFactory.getNumberOfSection(sectionId, "IF");
		int res = getIndexOfMatchingSection(navigation, "ELSE"+number);
		return res;
	}//end getIndexOfElseSection()
	
	/* (non-Javadoc)
	 * @see com.pritetec.configurator.service.NavigationService#getIndexOfEndIfSection(com.pritetec.configurator.domain.Navigation, java.lang.String)
	 */
	@Override
	public int getIndexOfEndIfSection(Navigation navigation,String sectionId){
		// Same pairing as the ELSE lookup, but it looks for the step whose generated ID is "ENDIF"
		// followed by the IF's number.
		int number = NavigationFactory.getNumberOfSection(sectionId, "IF");
		int res = getIndexOfMatchingSection(navigation, "ENDIF"+number);
		return res;
	}//end getIndexOfEndIfSection()
	
	/* (non-Javadoc)
	 * @see com.pritetec.configurator.service.NavigationService#getIndexOfMatchingSection(com.pritetec.configurator.domain.Navigation, java.lang.String)
	 */
	@Override
	public int getIndexOfMatchingSection(Navigation navigation,String control){
		// Linear scan that returns the index of the first step whose generated section ID equals
		// the control, ignoring case, or -1 when no step matches.
		List<NavigationStep> navSteps = navigation.getSteps();
		for (int i = 0 ; i< navSteps.size() ; i++ ){
			NavigationStep step = navSteps.get(i);
			String tempId = NavigationFactory.generateSectionID(step);
			if (tempId.equalsIgnoreCase(control)){
				return i;
			}//end if
		}//end for i...
		return -1;
	}//end getIndexOfMatchingSection()
	
	/**
	 * Returns the trimmed text before the first hyphen, e.g. "AP - Invoices" gives "AP" and
	 * "AP-INV-X" also gives "AP"; a name with no hyphen throws.
	 */
	private String getModule(String navigationName)throws Exception {
		int i = navigationName.indexOf("-");
		if (i==-1){
			throw new Exception("The navigation name: '"+navigationName+"' is incorrect, it does not contain the module name.");
		}else{
			return navigationName.substring(0,i).trim();
		}//end if
	}
	
	/* (non-Javadoc)
	 * @see com.pritetec.configurator.service.NavigationService#getNavigationById(int)
	 */
	@Override
	public Navigation getNavigationById(final int navigationId) {
		return navigationDao.getNavigationById(navigationId);
	}

	/* (non-Javadoc)
	 * @see com.pritetec.configurator.service.NavigationService#getNavigationByName(java.lang.String)
	 */
	@Override
	public Navigation getNavigationByName(final String navigationName) {
		// Defaults to failing when the name is not found.
		return getNavigationByName(navigationName,true);
	}

	/* (non-Javadoc)
	 * @see com.pritetec.configurator.service.NavigationService#getNavigationByName(java.lang.String, boolean)
	 */
	@Override
	public Navigation getNavigationByName(final String navigationName,final boolean throwExceptionIfNotFound) {
		// Queries with a one-element list. More than one result always throws an Error; no result
		// throws or returns null depending on the flag. Error is unchecked, so a catch of
		// Exception does not stop it.
		final List<Navigation> navigations = getNavigationsByName(Collections.singletonList(navigationName));
		
		if (navigations.size() > 1) {
			throw new Error("More than one navigation returned for a single name.");
		}//end if
		
		if (navigations.size() == 0) {
			if(throwExceptionIfNotFound){
				throw new Error("Not found:  navigationName = " + navigationName);
			}else{
				return null;
			}
		}//end if
		
		return navigations.get(0);
	}//end getNavigationByName()
	
	/* (non-Javadoc)
	 * @see com.pritetec.configurator.service.NavigationService#getNavigationId(java.lang.String)
	 */
	@Override
	public int getNavigationId(String navName) {
		return navigationDao.getNavigationId(navName);
	}

	/* (non-Javadoc)
	 * @see com.pritetec.configurator.service.NavigationService#getNavigationNames(int)
	 */
	@Override
	public List<String> getNavigationNames(final int inventoryID) {
		// Keeps only the names of the references, in the order the DAO returns them.
		final List<String> toReturn = new ArrayList<String>();
		for ( final IdAndName navigationReference : getNavigationReferencesByInventoryID(inventoryID) ) {
			toReturn.add(navigationReference.getName());
		}
		return toReturn;
	}
	
	/* (non-Javadoc)
	 * @see com.pritetec.configurator.service.NavigationService#getNavigationNameToEngineTypeMap(java.util.List)
	 */
	@Override
	public Map<String, EngineType.Enum> getNavigationNameToEngineTypeMap(final List<String> navigationNames) {
		// Names with no stored navigation are simply absent from the map, and if two navigations
		// share a name the later one's engine type wins.
		final List<Navigation> navigations = getNavigationsByName(navigationNames);
		final Map<String, EngineType.Enum> toReturn = new HashMap<String, EngineType.Enum> ();
		for ( final Navigation navigation : navigations ) {
			toReturn.put(navigation.getName(), navigation.getEngineType());
		}
		return toReturn;
	}
	
	/* (non-Javadoc)
	 * @see com.pritetec.configurator.service.NavigationService#getNavigationNameToNavigationMap()
	 */
	@Override
	public Map<String, Navigation> getNavigationNameToNavigationMap() {
		// Keys every stored navigation by name; on a duplicate name the later navigation in the
		// list replaces the earlier one.
		final List<Navigation> navigations = getNavigations();
		final Map<String, Navigation> toReturn = new HashMap<String, Navigation> ();
		for ( final Navigation navigation : navigations ) {
			toReturn.put(navigation.getName(), navigation);
		}
		return toReturn;
	}	
	
	/* (non-Javadoc)
	 * @see com.pritetec.configurator.service.NavigationService#getNavigationReferenceByName(java.lang.String)
	 */
	@Override
	public IdAndName getNavigationReferenceByName(final String navigationName) {
		return getNavigationReferenceByName(navigationName,true);
	}
	
	/* (non-Javadoc)
	 * @see com.pritetec.configurator.service.NavigationService#getNavigationReferenceByName(java.lang.String, boolean)
	 */
	@Override
	public IdAndName getNavigationReferenceByName(final String navigationName,final boolean throwExceptionIfNotFound) {
		// Same rules as getNavigationByName, applied to id/name references instead of full
		// navigations.
		final List<IdAndName> navigationReferences = getNavigationReferencesByName(Collections.singletonList(navigationName));

		if (navigationReferences.size() > 1) {
			throw new Error("More than one navigationReference returned for a single name.");
		}//end if

		if (navigationReferences.size() == 0) {
			if(throwExceptionIfNotFound){
				throw new Error("Not found:  navigationName = " + navigationName);
			}else{
				return null;
			}//end if
		}//end if

		return navigationReferences.get(0);
	}//end getNavigationReferenceByName()

	/* (non-Javadoc)
	 * @see com.pritetec.configurator.service.NavigationService#getNavigationReferences()
	 */
	@Override
	public List<IdAndName> getNavigationReferences() {
		return navigationDao.getNavigationReferences();
	}
	
	/* (non-Javadoc)
	 * @see com.pritetec.configurator.service.NavigationService#getNavigationsByInventoryId(java.util.List)
	 */
	@Override
	public List<Navigation> getNavigationsByInventoryId(final List<Integer> inventoryIds) {
		return navigationDao.getNavigationsByInventoryId(inventoryIds);
	}
	
	
	/* (non-Javadoc)
	 * @see com.pritetec.configurator.service.NavigationService#getNavigationReferencesByInventoryID(int)
	 */
	@Override
	public List<IdAndName> getNavigationReferencesByInventoryID(final int inventoryID) {
		// Wraps the single ID in a list so the list form of the DAO query can be reused.
		return navigationDao.getNavigationReferencesByInventoryID(Collections.singletonList(inventoryID));
	}

	/* (non-Javadoc)
	 * @see com.pritetec.configurator.service.NavigationService#getNavigationReferencesByInventoryID(java.util.List)
	 */
	@Override
	public List<IdAndName> getNavigationReferencesByInventoryID(final List<Integer> inventoryIds) {
		return navigationDao.getNavigationReferencesByInventoryID(inventoryIds);
	}

	/* (non-Javadoc)
	 * @see com.pritetec.configurator.service.NavigationService#getNavigationReferencesByName(java.util.List)
	 */
	@Override
	public List<IdAndName> getNavigationReferencesByName(final List<String> navigationNames) {
		return navigationDao.getNavigationReferencesByName(navigationNames);
	}

	/* (non-Javadoc)
	 * @see com.pritetec.configurator.service.NavigationService#getNavigations()
	 */
	@Override
	public List<Navigation> getNavigations() {
		return navigationDao.getNavigations();
	}
	
	/* (non-Javadoc)
	 * @see com.pritetec.configurator.service.NavigationService#getNavigationsByName(java.util.List)
	 */
	@Override
	public List<Navigation> getNavigationsByName(final List<String> navigationNames) {
		return navigationDao.getNavigationsByName(navigationNames);
	}
	
	/* (non-Javadoc)
	 * @see com.pritetec.configurator.service.NavigationService#getNavNameIds(java.util.Map, com.pritetec.configurator.utility.Log)
	 */
	@Override
	public Map<String, Integer> getNavNameIds(Map<String, Integer> navNameToIdMap,Log fileLogForScenario){
		return navigationDao.getNavNameIds(navNameToIdMap,fileLogForScenario);
	}//end getNavNameIds()
	
	/* (non-Javadoc)
	 * @see com.pritetec.configurator.service.NavigationService#throwExceptionIfTableUsedInNavigation(java.lang.Integer)
	 */
	@Override
	public void throwExceptionIfTableUsedInNavigation(final Integer inventoryId) throws Exception {
		// Throws a message listing every referencing navigation when the table is used; otherwise
		// it returns normally.
		getMessageOrThrowExceptionIfTableUsedInNavigation(inventoryId,true);
	}

	/* (non-Javadoc)
	 * @see com.pritetec.configurator.service.NavigationService#getMessageOrThrowExceptionIfTableUsedInNavigation(java.lang.Integer, boolean)
	 */
	@Override
	public String getMessageOrThrowExceptionIfTableUsedInNavigation(final Integer inventoryID, final boolean throwException) throws Exception {
		// Returns null when no navigation references the table. Otherwise it builds one line per
		// referencing navigation, and with throwException the text is prefixed with the
		// cannot-delete line and thrown instead of returned. For example, with navigations A and B
		// the thrown text is "Cannot delete the selected table,\n- it is used in the navigation:
		// 'A'\n- it is used in the navigation: 'B'\n".
		String toReturn = null;
		final List<IdAndName> list = getNavigationReferencesByInventoryID(inventoryID.intValue());
		if ( !list.isEmpty() ) {
			String errMsg = "";
			if(throwException){
				errMsg = errMsg + "Cannot delete the selected table,\n";
			}//end if
			for (int i = 0 ; i < list.size() ; i++ ){
				final IdAndName navigationReference = list.get(i);
				errMsg = errMsg + "- it is used in the navigation: '" + navigationReference.getName() + "'\n";
			}//end for i...
			if(throwException){
				throw new Exception(errMsg);
			}//end if
			toReturn = errMsg;
		}//end if
		return toReturn;
	}//end getMessageOrThrowExceptionIfTableUsedInNavigation()
	
	/* (non-Javadoc)
	 * @see com.pritetec.configurator.service.NavigationService#navigationNameExists(java.lang.String)
	 */
	@Override
	public boolean navigationNameExists(final String name) {
		return navigationDao.navigationNameExists(name);
	}

	/* (non-Javadoc)
	 * @see com.pritetec.configurator.service.NavigationService#getNavigationDescription(com.pritetec.configurator.domain.Navigation)
	 */
	@Override
	public String getNavigationDescription(final Navigation nav) {

		List<Inventory> fldBlocks = new ArrayList<Inventory>();
		// Any failure loading the blocks is rethrown as an unchecked Error that keeps the cause.
		try {
			fldBlocks = inventoryService.getBlocks(nav.getId());
		} catch(Exception ex) {
			throw new Error("Unable to get Inventory list by the Navigation ID: ", ex);
		}
		
		// Keys each block's fields and the owning block by generated section ID, so a step's
		// section ID can be resolved to a field name and table name; if two fields produce the
		// same ID, the later one overwrites the earlier.
		Map<String, Field> sectionFieldMapping = new HashMap<String, Field>();
		Map<String, Inventory> sectionTableMapping = new HashMap<String, Inventory>();
		for (int i = 0 ; i< fldBlocks.size() ; i++){
			Inventory block =  fldBlocks.get(i);
			List<Field> fields = block.getFields();
			for (int j = 0 ; j< fields.size() ; j++ ){
				Field field = fields.get(j);
				String sectionName = block.generateSectionId(field);
				sectionFieldMapping.put(sectionName, field);
				sectionTableMapping.put(sectionName, block);
			}//end for j...
		}//end fori..
		
		List<NavigationStep> navSteps = nav.getSteps();
		StringBuffer desc = new StringBuffer("");
		for (int i = 0 ; i< navSteps.size() ; i++ ){
			NavigationStep navStep = navSteps.get(i);
			String mode = navStep.getMode();
			String toSectionId = NavigationFactory.generateSectionID(navStep);
			
			Inventory toBlock = sectionTableMapping.get(toSectionId); // null if no inventory field matches the section
			// Steps whose section ID matches no inventory field are skipped silently and add no
			// text.
			if (toBlock!=null){
				String toTableName = toBlock.getName(); 
				Field toField = sectionFieldMapping.get(toSectionId);
				String toFieldName = toField.getName();
				String modeDesc = mode;
				
				// Maps the step mode to a verb; SEEDED and UPDATE both read "Updating", and any
				// other mode is shown as it stands.
				if (mode.equalsIgnoreCase("INSERT")){
					modeDesc = "Inserting into";
				}else if (mode.equalsIgnoreCase("SEEDED")){
					modeDesc = "Updating";
				}else if (mode.equalsIgnoreCase("NOT_APPLICABLE")){
					modeDesc = "Clicking on";
				}else if (mode.equalsIgnoreCase("QUERY")){
					modeDesc = "Querying";
				}else if (mode.equalsIgnoreCase("UPDATE")){
					modeDesc = "Updating";
				}
				// Each resolved step adds one coloured HTML fragment ending in a line break; with
				// no resolved steps the result is an empty string.
				desc.append("<font color='blue' ><b>"+modeDesc+"</b></font>");
				desc.append(" the field ");
				desc.append("<font color='green' ><b>'"+toFieldName+"'</b></font> of the table ");
				desc.append("<font color='red' ><b>'"+toTableName+"'</b></font> ");
				desc.append("</br>");
			}//end if
		}//end fori ..
		return desc.toString();
	}//end getNavigationDescription()

	/* (non-Javadoc)
	 * @see com.pritetec.configurator.service.NavigationService#getNavigationReferencesById(java.util.List)
	 */
	@Override
	public List<IdAndName> getNavigationReferencesById(final List<Integer> navigationIds) {
		return navigationDao.getNavigationReferencesById(navigationIds);
	}

}
