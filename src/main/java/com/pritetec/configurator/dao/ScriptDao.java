package com.pritetec.configurator.dao;

import com.pritetec.configurator.domain.IdAndName;
import com.pritetec.configurator.domain.OldScript;
import com.pritetec.configurator.domain.OldScriptLine;
import com.pritetec.configurator.generation.TDataMapper;
import com.pritetec.configurator.generation.TDataMappers;
import com.pritetec.configurator.generation.TSourceLines;
import com.pritetec.configurator.generation.TUniloadScript;
import com.pritetec.configurator.utility.Log;

import java.util.List;
import java.util.Map;
import java.util.Properties;

public interface ScriptDao {
  
  /**
   * Property keys for the Properties maps returned by getAllScripts and getScriptPropertiesById.
   * Readers look them up by these exact strings.
   */
  public String SCRIPT_FILE_TYPE = "FILE_TYPE";
  public String SCRIPT_ID = "ID";
  public String SCRIPT_NAME = "NAME";
  
  /**
   * Does not delete the file on disk.  
   */
  public void deleteScript(int scriptId);

  /**
   * Returns empty list if none found.
   */
  public List<OldScriptLine> exportRsScriptLines(Integer scriptId);
  
  /**
   * Exports the script to a temp file and returns the absolute path to it.
   * The file will exist on disk.
   */  
  public String exportScript(String scriptName, Integer scriptId) throws Exception;
  
  /**
   * Returns all scripts in database.
   */
  public List<Properties> getAllScripts();
  
  /**
   * Returns ids and names only, without script content.
   */
  public List<IdAndName> getScriptReferences();

  public Properties getScriptPropertiesById(int scriptId);
  
  /**
   * Used to intercept deletion of a table from the database that is used by a script, 
   * which will cause the table row ids to be out of sync 
   * with the ids that are held in the database.
   * 
   * @return a non null message containing information on the script (or a exception thrown) if such a table is found, null if none is found. 
   */
  public String getMessageOrThrowExceptionIfTableUsedInScript(int tableId, boolean throwException) throws Exception;
   
  /**
   * The Integer return allows a missing name to be reported as null rather than an exception.
   */
  public Integer getScriptId(String scriptName);
  
  public String getScriptName(int scriptId);

  /**
   * Takes both id-to-name and name-to-id maps, and the log is used to report what was matched.
   */
  public Map<String, String> getScriptNameIds(Map<String, String> idToName, Map<String, String> nameToId, Log log);
  
  /**
   * @param inventoryId is where the script will be attached.
   * @return the id of the script in the db.
   */  
  public Integer importScriptFromScript(OldScript oldScript, Integer inventoryId, Log log);
  
  public void init();
  
  /**
   * The loaders return nothing. Results are written into the object passed in, which must already
   * be created.
   */
  public void loadTDataMapperFromDB(TDataMapper tDataMapper);
  
  /**
   * Only the mappers belonging to the given scenario are loaded.
   */
  public void loadTDataMappersFromDB(TDataMappers tDataMappers, int scenarioId);
  
  public void loadTSourceLinesFromDB(TSourceLines tSourceLines);
  
  /**
   * Fills the passed script from the database, in place.
   */
  public void loadTUniloadScriptFromDB(TUniloadScript tUniloadScript);
  
  /**
   * Throws an exception if the table is found to be used by a script
   * (Note checks the underlying physical table as well) 
   * that is of type data, inventory or reference aka all types that are
   * unloaded before data mapping is generated.
   */
  public void throwExceptionIfTableUsedInScript(int tableId) throws Exception;
  
  /**
   * Replaces all ids in the lines with those that are in the database, and vice versa.
   * List of lines is pulled from TUniloadScript and assigned.
   * 
   * @return oldScript, with all shifted ids from database
   */
  public OldScript updateIds(OldScript oldScript, Log log);
  
}
