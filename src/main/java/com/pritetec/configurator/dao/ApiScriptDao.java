/*
 * Declares the data-access contract for API scripts: storing and deleting them, loading full
 * scripts or only id-and-name references by one id, one name or lists of these, importing a batch
 * with per-script logging, and resolving script names to their database ids.
 */
package com.pritetec.configurator.dao;

import com.zenrilin.configurator.apiscript0000.ApiScriptDocument;
import com.pritetec.configurator.domain.ApiScript;
import com.pritetec.configurator.domain.IdAndName;
import com.pritetec.configurator.utility.BuildLog;
import com.pritetec.configurator.utility.Log;

import java.util.List;
import java.util.Map;

public interface ApiScriptDao {

    ApiScriptDocument getApiScriptDocument(String scriptXML);

    /**
     * The script's name decides the case: a known name keeps its row id and gets the new content,
     * and an unknown name gets a new row.
     */
    void insertOrUpdateApiScript(ApiScript apiScript);

    List<ApiScript> getApiScriptsByIds(List<Integer> inventoryIds);

    List<ApiScript> getApiScripts();

    ApiScript getApiScriptByID(int apiScriptId);

    ApiScript getApiScriptByName(String name);

    IdAndName getApiScriptReferenceById(int scriptId);

    IdAndName getApiScriptReferenceByName(String name);

    List<IdAndName> getApiScriptReferences();

    List<IdAndName> getApiScriptReferencesByIDs(List<Integer> ids);

    List<IdAndName> getApiScriptReferencesByNames(List<String> names);

    void deleteApiScript(int id);

    void importApiScripts(List<ApiScript> apiScripts, BuildLog buildLog);

    /** removes names that cannot be found on database */
    Map<String, Integer> getApiScriptNameIds(Map<String, Integer> nameToIdMap, Log fileLogForScenario);
}
