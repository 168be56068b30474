/*
 * Declares the data access contract for generation runs. It covers creating a history row for a
 * profile and scenario, inserting and updating that history's injector scripts, and reading
 * status, errors, output and scripts back. It can also bundle output into a ZIP stream and store
 * or stream a BWP package. Nearly every method is keyed by a history id.
 */
package com.pritetec.configurator.dao;

import com.pritetec.configurator.autoinjectors.general.GeneralConstants;
import com.pritetec.configurator.scenario.generation.queue.Script;
import com.pritetec.configurator.scenario.statistic.VOScript;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.SortedMap;
import java.util.zip.ZipOutputStream;

public interface ProjectGenerationDao {

    /**
     * Interface fields are implicitly public, static and final, so the public and static modifiers
     * written on some of these lines and left off others make no difference. Properties and Map
     * lookups are case-sensitive, so any code that uses these keys must match them exactly, upper
     * or lower case as written.
     */
    static final String GENERATION_SCRIPT_GENID = "GENERATION_SCRIPT_GENID";
    static final String GENERATION_SCRIPT_SEQUENCE_NUMBER = "GENERATION_SCRIPT_SEQUENCE_NUMBER";

    static final String GENERATION_SCRIPT_ERROR_MSG = "GENERATION_SCRIPT_ERROR_MSG";
    static final String GENERATION_SCRIPT_FINISH_DATE = "GENERATION_SCRIPT_FINISH_DATE";
    static final String GENERATION_SCRIPT_NAME = "GENERATION_SCRIPT_NAME";
    public static final String GENERATION_SCRIPT_STATUS = "GENERATION_SCRIPT_STATUS";
    public static final String GENERATION_IS_VALIDATION = "GENERATION_IS_VALIDATION";
    static final String GENERATION_SCRIPT_TYPE = "GENERATION_SCRIPT_TYPE";
    static final String GENERATION_SCRIPT_START_DATE = "GENERATION_SCRIPT_START_DATE";
    /**
     * Unlike the prefixed constants above, these values differ from their constant names; for
     * example GENERATION_FIRST_NAME holds "first_name".
     */
    static final String GENERATION_FIRST_NAME = "first_name";
    static final String GENERATION_LAST_NAME = "last_name";
    static final String GENERATION_TOTAL_SCRIPTS = "total_scripts";
    static final String GENERATION_FINISHED_SCRIPTS = "finished_scripts";
    static final String GENERATION_GENERATE_STATUS = "GENERATE_STATUS";
    static final String GENERATION_SUBMISSION_DATE = "submission_date";
    static final String GENERATION_JOB_CODE = "JOB_CODE";
    static final String GENERATION_HISTORY_ID = "HISTORYID";
    static final String GENERATION_HISTORY_SEQUENCE = "GENERATION_HISTORY_SEQUENCE";
    static final String GENERATION_HISTORY_STATUS = "HISTORY_STATUS";
    static final String GENERATION_PROFILE_NAME = "profile_name";

    int countRemainingGenScripts(Integer historyId);

    void addToZIPOutputFromNavigation(Integer historyId, ZipOutputStream zipOutputStream, boolean isValidation);

    /**
     * The timestamp is passed as a preformatted String rather than a Date, alongside the profile,
     * submitting user, scenario and validation flag.
     */
    int createGenerationHistory(Integer profileId, String jobCode, Integer userId, boolean isValidation,
                                Integer scenarioId, String formattedTimestamp);

    List<VOScript> getGeneratedScripts(Integer historyId, boolean isValidation);
    
	List<Properties> getGenerationDetails(Integer historyId);

    Properties getGenerationHistoryByHistoryId(Integer historyId);

    List<Properties> getGenerationHistoryByProfileId(Integer profileId);

    GeneralConstants.GENERATE_STATUS getGenerationStatus(Integer historyId);

    int getGenScriptId(Integer historyId);

    Properties getHistoryProperties(Integer historyId);

    GeneralConstants.JOB_STATUS getHistoryStatus(Integer historyId);

    Map<String, String> getNavigationReferences(Integer historyId);

    int getNextFilterId();

    String getOutputFromNavigation(Integer historyId);

    String getOutputFromOldEngine(Integer historyId);

    Properties getProfile(Integer profileId);

    int getProfileId(Integer historyId);

    String getScenarioInclusiveFilters(Integer scenarioId);

    Script getScript(Integer historyId);

    String getValidation(Integer historyId);

    void incrementGenerationHistoryIdSequence();

    void init();

    void insertInjectors(List<Script> injectorList, Integer historyId);

    void purgeGeneration(Integer historyId, Integer profileId);

    void saveNewEngineOutputToDb(String properties, Integer genId, Integer dbInstanceId);

    void saveNewEngineTempFileToDb(Integer dbInstanceId, Integer configurationFileId,Integer historyId);

    void saveOldEngineOutputToDB(List<String> output, Integer dbInstanceId);

    void updateHistory(int historyId, GeneralConstants.GENERATE_STATUS generateStatus, GeneralConstants.JOB_STATUS jobStatus);

    /**
     * Two overloads with the same ids and Calendar time: this one records a script status with a
     * message, the next only an error message.
     */
    void updateInjector(Integer genId, Integer scriptGenId, Integer historyId, GeneralConstants.GENERATE_STATUS scriptStatus, String scriptMessage, Calendar currentDate);

    void updateInjector(Integer genId, Integer scriptGenId, Integer historyId, String errMessage, Calendar currentDate);

    void copyBWPPackageToOutputStream(Integer historyId, OutputStream outputStream);

    /**
     * The content length is a long, so the package size is not bounded by the int range.
     */
    void insertBWPPackage(Integer historyId, InputStream inputStream, long contentLength);

	boolean hasNonNullBwpFile(Integer historyId);
	
	boolean hasEncryptedBwp(Integer historyId);

    /**
     * Both maps are keyed by name in sorted order, as SortedMap keeps its keys ordered.
     */
    SortedMap<String, Date> getScenarioNameToLastUsageMap();

    SortedMap<String, Date> getProfileNameToLastUsageMap();

    String getErrorMessage(int historyId);
}
