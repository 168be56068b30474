package com.pritetec.configurator.dao;

import com.pritetec.configurator.domain.IdAndName;
import com.pritetec.configurator.domain.Node;
import com.pritetec.configurator.domain.Scenario;
import com.pritetec.configurator.scenario.NodeManager;
import com.pritetec.configurator.scenario.generation.queue.Script;
import com.pritetec.configurator.utility.BuildLog;
import com.pritetec.configurator.utility.Log;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public interface ScenarioDao {
  
  /**
   * Keys used in scenario Properties objects. The string values are what gets stored and looked
   * up, so changing a value breaks every reader of that key.
   */
  public String SCENARIO_PROPERTY_createdByFirstName = "createdByFirstName";
  public String SCENARIO_PROPERTY_createdByLastName = "createdByLastName";
  public String SCENARIO_PROPERTY_scenarioCreatedBy = "scenarioCreatedBy";
  public String SCENARIO_PROPERTY_scenarioCreatedOn = "scenarioCreatedOn";  
  public String SCENARIO_PROPERTY_scenarioDescription = "scenarioDescription";
  public String SCENARIO_PROPERTY_scenarioId = "scenarioId";
  public String SCENARIO_PROPERTY_scenarioName = "scenarioName";
  public String SCENARIO_PROPERTY_scenarioUpdatedBy = "scenarioUpdatedBy";
  public String SCENARIO_PROPERTY_scenarioUpdatedOn = "scenarioUpdatedOn";
  public String SCENARIO_PROPERTY_updatedByFirstName = "updatedByFirstName";
  public String SCENARIO_PROPERTY_updatedByLastName = "updatedByLastName";
  
  /**
   * Column name used when a scenario id is queried, separate from the property key scenarioId.
   */
  public String SCENARIO_ID_FOR_QUERY = "SCENARIO_ID";
  
  /**
   * Keys for the inventory and navigation entries in scenario Properties.
   */
  public String SCENARIO_PROPERTY_INVENTORY_ID = "inventoryId";
  public String SCENARIO_PROPERTY_INVENTORY_NAME = "inventoryName";
  public String SCENARIO_PROPERTY_NAVIGATION_SEQUENCE = "navigationSequence";
  public String SCENARIO_PROPERTY_NAVIGATION_NAME = "navigationName";
  
  public void copyScenario(Node node);
  
  public void deleteScenario(Integer scenarioId);
  
  /**
   * Declared to throw when the check fails, so callers must handle Exception before saving nodes.
   */
  public void ensureNoDuplicateNavigations(List<Node> nodesList) throws Exception;
  
  /**
   * Returns the export as a String, not a file or stream.
   */
  public String exportScenario(Integer scenarioId);
  
  public List<Node> getChildrenNodes(Node node, NodeManager nodeManager);
  
  public List<Properties> getInjectorList(String inventoryName);
  
  /**
   * Used to intercept selection of a script which is being used in a scenario.
   */
  public String getMessageOrThrowExceptionIfScriptUsedInScenario(int scriptId, boolean throwException, boolean onlyAtSearchPage);
  
  public Node getRootNode(String scenarioName);
  
  /**
   * The flag chooses whether the per-detail attributes are loaded along with the scenario.
   */
  public Scenario getScenario(boolean populateWithForDetailsAttributes, String scenarioName);
  
  /**
   * The Integer return allows a missing name to be signalled without an exception.
   */
  public Integer getScenarioId(String name);
  
  public List<Script> getScenarioInjectors(Integer scenarioId);
  
  /**
   * Returns null if never run.
   */
  public Date getScenarioLatestDate(Integer scenarioId);

  public List<Properties> getScenarioList();

  public List<Properties> getScenarioList(String inventoryName);  
  
  /**
   * Returns a map of all existing scenario names to its id.
   * Returns originalScenarioIds if the map is passed in null, log is optional
   */
  public Map<String, Integer> getScenarioNameIds(Map<String, Integer> originalScenarioIds, Log log);
  
  /**
   * Used for checking data mapper mappings dialog.
   */
  public List<Properties> getScenarioNavigationsTablesMapping(String scenarioName);
  
  public Properties getScenarioProperties(String scenarioName) throws Exception;
  
  public void init();
  
  /**
   * Will attempt to insert even if they are duplicates, it is up to the caller to make sure the name does not exist.
   */
  public void importScenarios(List<Scenario> scenarios, BuildLog buildLog);
  
  /**
   * When createNewScenario is false, oldScenarioName identifies the scenario being overwritten.
   */
  public String saveScenario(boolean createNewScenario, String scenarioName, String scenarioDescription, String oldScenarioName, Node rootNode);

  /**
   * Saves the node tree under newScenarioName. The header must already exist for that name.
   */
  public void saveScenarioDetails(boolean createNewScenario, String newScenarioName, Node rootNode);
  
  /**
   * @oldScenarioName is only used if @createNewScenario is false.
   * @return the now created or updated scenario id
   */
  public String saveScenarioHeader(boolean createNewScenario, String newScenarioName, Integer scenarioIdUsedForNewScenario, String newScenarioDescription, String oldScenarioName);

  /**
   * Populates the old mappers as Node objects with the old mapper id and file type of those no longer supported. 
   */
  public void setNodesOldMappers(List<Node> nodes);
  
  /**
   * Re-points parent references from one scenario id to another, for example after a scenario is
   * replaced by a copy.
   */
  public void updateParentScenarios(int oldScenarioId, int newScenarioId);
 
  public Set<String> getAllNavigationNamesPointedToByScenario(int inventoryId);
  
  /**
   * The id and name overloads return the same lightweight reference.
   */
  public IdAndName getScenarioReference(int scenarioId);
  
  public IdAndName getScenarioReference(String scenarioName);

  public List<IdAndName> getScenarioReferences();

}
