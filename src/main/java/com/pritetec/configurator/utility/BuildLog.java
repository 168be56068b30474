/*
 * Collects build messages for each control data type in two places: one generic log per type, and
 * one log per name kept in a name-sorted map. It renders them into a single text report, grouped
 * by message type, then control data type, then name. Logs are created on demand by getLog and
 * getGenericLogForControlDataType. generateBuildOutput reads them and updateBuildOutput writes the
 * report to projectErrors.txt when a log folder is set. Status and summary text are kept in memory
 * and copied to their own files. getLog and updateBuildOutput check the current Spring transaction
 * and throw an Error once it is marked rollback-only.
 */
package com.pritetec.configurator.utility;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.interceptor.TransactionAspectSupport;

public class BuildLog {
    /**
     * Carries the full report text; thrown by throwExceptionIfContainsErrorsOrWarnings when the
     * report holds at least one ERROR message.
     */
    public static class BuildErrorException extends Exception {

        public BuildErrorException(String message) {
            super(message);
        }
    }

    /**
     * Carries the full report text when the report is non-empty but holds no ERROR message.
     */
    public static class BuildWarningException extends Exception {

        public BuildWarningException(String message) {
            super(message);
        }
    }

    /**
     * Per-type maps are created on first getLog call; TreeMap keeps names sorted so the report
     * lists them alphabetically.
     */
    private final Map<SCUtil.ControlDataType, SortedMap<String, Log>> controlDataTypeToFileBuildLogMap = new HashMap<SCUtil.ControlDataType, SortedMap<String, Log>>();
    /**
     * Generic logs are created lazily even by read-only paths such as generateBuildOutput and
     * hasMessagesOfType.
     */
    private final Map<SCUtil.ControlDataType, Log> controlDataTypeToLogMap = new HashMap<SCUtil.ControlDataType, Log>();
    /**
     * When null, no files are written and the five-second throttle in generateBuildOutput is
     * skipped.
     */
    private File logMessageFolder = null;
    private final StringBuffer summary = new StringBuffer();
    private final StringBuffer status = new StringBuffer();

    public BuildLog() {
    }

    public BuildLog(File logMessageFolder) {
        this.logMessageFolder = logMessageFolder;
    }

    public String generateBuildOutput() {
        return generateBuildOutput(true);
    }

    /**
     * When throttling applies, returns null if projectErrors.txt changed less than 5000 ms ago;
     * e.g. modified 3000 ms ago gives diff 3000 < 5000, so null. A missing file reports
     * lastModified 0, so diff is large and the report is built.
     */
    public String generateBuildOutput(final boolean ignoreLastUpdateTime) {
        if (null != logMessageFolder) {
            final int UPDATE_INTERVAL_IN_MS = 5000;  //minimum time between updates (in milliseconds)
            final File logFile = new File(logMessageFolder,"projectErrors.txt");
            final long lastModifiedTime = logFile.lastModified();
            final long diff = System.currentTimeMillis() - lastModifiedTime;
            if (!ignoreLastUpdateTime && diff < UPDATE_INTERVAL_IN_MS) {
                return null;
            }
        }
        final String MESSAGE_SEPARATOR = "\n-----------------------------\n";
        final String DOUBLE_MESSAGE_SEPARATOR = "\n-----------------------------\n" +
                "-----------------------------\n";
        final StringBuffer finalBuff = new StringBuffer();
        final StringBuffer typeTempBuff = new StringBuffer();
        final StringBuffer controlDataTypeTempBuff = new StringBuffer();
        // Temp buffers are cleared for each type and each control data type, so a heading reaches
        // finalBuff only when its section produced at least one message.
        for (Log.TYPE type : Log.TYPE.values()) {
            boolean typeHasSomethingToShow = false;
            typeTempBuff.setLength(0); //clear
            for (SCUtil.ControlDataType controlDataType : SCUtil.ControlDataType.values()) {
                boolean controlDataTypeHasSomethingToShow = false;
                controlDataTypeTempBuff.setLength(0); //clear
                // This header is written before knowing whether the section has messages; it is
                // dropped with the buffer if none follow.
                controlDataTypeTempBuff.append(DOUBLE_MESSAGE_SEPARATOR + controlDataType.toString());        
                final Log genericErrorLog = getGenericLogForControlDataType(controlDataType);
                // The heading says errors but is printed for any message type, warnings included.
                if (genericErrorLog.getMessages(type).size() > 0) {
                    controlDataTypeTempBuff.append(MESSAGE_SEPARATOR + "Non-file specific errors:");                
                }
                for (Log.Message message: genericErrorLog.getMessages(type)) {
                    typeHasSomethingToShow = true;
                    controlDataTypeHasSomethingToShow = true;
                    controlDataTypeTempBuff.append(MESSAGE_SEPARATOR + message.toString());
                }
                // Read through the unmodifiable view, so types with no named logs yield an empty
                // map and add nothing.
                final SortedMap<String, Log> fileNameToBuildLogMap = getFileBuildLogsForType(controlDataType);
                //go through alphabetically by name (the map is sorted by key)
                for (Map.Entry<String, Log> entry: fileNameToBuildLogMap.entrySet()) {
                    final String name = entry.getKey();
                    final Log errorLog = entry.getValue();
                    if (errorLog.getMessages(type).size() > 0) {
                        controlDataTypeTempBuff.append(MESSAGE_SEPARATOR + "Name: '" +
                                name + "'");
                    }
                    for (Log.Message message: errorLog.getMessages(type)) {
                        typeHasSomethingToShow = true;
                        controlDataTypeHasSomethingToShow = true;
                        controlDataTypeTempBuff.append(MESSAGE_SEPARATOR + message.toString());
                    }
                }
                if (controlDataTypeHasSomethingToShow) {
                    //only append the temp buff if anything was actually appended
                    typeTempBuff.append(controlDataTypeTempBuff);
                }
            }
            if (typeHasSomethingToShow) {
                //only append the temp buff if anything was actually appended
                finalBuff.append(DOUBLE_MESSAGE_SEPARATOR + "Messages of type " + type);
                finalBuff.append(typeTempBuff);
            }
        }
        return finalBuff.toString();
    }

    /**
     * Counts only types that already have a name map; a type whose generic log has errors
     * contributes zero even if some names are clean.
     */
    public int getCountOfNamesWithNoErrors() {
        int toReturn = 0;
        for (SCUtil.ControlDataType controlDataType : controlDataTypeToFileBuildLogMap.keySet()) {
            if (getGenericLogForControlDataType(controlDataType).hasErrors()) {
                //then this build log has errors, so skip counting the individual ones
                continue;
            }
            final SortedMap<String, Log> map = controlDataTypeToFileBuildLogMap.get(controlDataType);
            for (String name : map.keySet()) {
                final Log log = map.get(name);
                if (!log.hasErrors()) {
                    toReturn++;
                }
            }
        }
        return toReturn;
    }

    /**
     * Returns empty map if no logs yet exist for that controlDataType
     */
    public SortedMap<String, Log> getFileBuildLogsForType(SCUtil.ControlDataType controlDataType) {
        // The empty TreeMap for an unknown type is not stored, so reading never creates a per-type
        // map.
        SortedMap<String, Log> toReturn = controlDataTypeToFileBuildLogMap.get(controlDataType);
        if (toReturn == null) {
            toReturn = new TreeMap<String, Log>();
        }
        return Collections.unmodifiableSortedMap(toReturn);
    }

    public Log getGenericLogForControlDataType(SCUtil.ControlDataType controlDataType) {
        // Unlike getFileBuildLogsForType, a missing generic log is stored, so later calls return
        // the same instance.
        Log toReturn = controlDataTypeToLogMap.get(controlDataType);
        if (null == toReturn) {
            toReturn = new Log();
            controlDataTypeToLogMap.put(controlDataType, toReturn);
        }
        return toReturn;
    }

    public Log getLog(SCUtil.ControlDataType controlDataType, File file) {
        final String name = SCUtil.getFileNameWithoutExtension(file);
        // A null name is taken as a file without an extension and aborts with an Error rather than
        // using the raw file name.
        if (name == null) {
            throw new Error("Error:  controlDataFiles must have a proper file extension.  Filename is: \"" +
                    file.getName() + "\"");
        }
        return getLog(controlDataType, name);
    }

    public Log getLog(SCUtil.ControlDataType controlDataType, String name) {
        // The transaction is checked before any log is created, so no new entry is added once
        // rollback is pending.
        throwErrorIfInvalidTransaction();
        SortedMap<String, Log> fileNameToBuildLogMap = controlDataTypeToFileBuildLogMap.get(controlDataType);
        if (null == fileNameToBuildLogMap) {
            fileNameToBuildLogMap = new TreeMap<String, Log>();
            controlDataTypeToFileBuildLogMap.put(controlDataType, fileNameToBuildLogMap);
        }
        Log toReturn = fileNameToBuildLogMap.get(name);
        if (null == toReturn) {
            toReturn = new Log();
            fileNameToBuildLogMap.put(name, toReturn);
        }
        return toReturn;
    }

    public File getLogMessageFolder() {
        return logMessageFolder;
    }

    public String getStatus() {
        return status.toString();
    }

    public String getSummary() {
        return summary.toString();
    }

    public boolean hasErrors() {
        return hasMessagesOfType(Log.TYPE.ERROR);
    }

    /**
     * Walks every enum value, generic log first and then named logs, returning on the first match;
     * calling the generic getter leaves an empty log stored for each type.
     */
    public boolean hasMessagesOfType(Log.TYPE type) {
        for (SCUtil.ControlDataType controlDataType : SCUtil.ControlDataType.values()) {
            final Log genericErrorLog = getGenericLogForControlDataType(controlDataType);
            if (genericErrorLog.hasMessagesOfType(type)) {
                return true;
            }
            final SortedMap<String, Log> map = controlDataTypeToFileBuildLogMap.get(controlDataType);
            if (map != null) {
                for (String name : map.keySet()) {
                    final Log log = map.get(name);
                    if (log.hasMessagesOfType(type)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public boolean hasWarnings() {
        return hasMessagesOfType(Log.TYPE.WARNING);
    }

    public void throwExceptionIfContainsErrorsOrWarnings() throws Exception {
        // The no-argument overload ignores the throttle, so the report is always built here; a
        // blank report throws nothing.
        final String buildLogText = generateBuildOutput();
        if (null != buildLogText && buildLogText.trim().length() > 0) {
            // Errors take precedence: a report with both errors and warnings throws
            // BuildErrorException.
            if (hasErrors()) {
                throw new BuildErrorException(buildLogText);
            } else {
                throw new BuildWarningException(buildLogText);
            }
        }
    }

    public void updateBuildOutput() {
        // Honors the throttle, so repeated calls rewrite projectErrors.txt at most once per five
        // seconds of file age.
        updateBuildOutput(false);
    }

    public void updateBuildOutput(final boolean ignoreLastUpdateTime) {
        try {
            final String toWrite = generateBuildOutput(ignoreLastUpdateTime);
            if (null != toWrite && null != logMessageFolder) {
                SCUtil.writeToFile(toWrite, false, logMessageFolder, "projectErrors.txt");
            }
        } catch (Exception e) {
            // Checked write failures become an unchecked Error, so callers need no throws clause.
            throw new Error("Caught exception in updateBuildOutput", e);
        }
        // Runs after the write so the latest report reaches disk before a rolled-back transaction
        // aborts the build.
        throwErrorIfInvalidTransaction();
    }

    public void updateStatus(boolean append, String text) {
        // With append false, both the buffer and projectStatus.txt are replaced; only the new text
        // is written to the file either way.
        if (!append) {
            status.setLength(0);
        }
        status.append(text);
        if (logMessageFolder != null) {
            SCUtil.writeToFile(text, append, logMessageFolder, "projectStatus.txt");
        }
    }

    public void updateSummary(boolean append, String text) {
        // Same rules as updateStatus, applied to the summary buffer and projectSummary.txt.
        if (!append) {
            summary.setLength(0);
        }
        summary.append(text);
        if (logMessageFolder != null) {
            SCUtil.writeToFile(text, append, logMessageFolder, "projectSummary.txt");
        }
    }

    /*
     * Fail fast: throw an error immediately once the current
     * transaction has been marked for rollback.
     */
    private void throwErrorIfInvalidTransaction() {
        // Depends on a transaction bound through Spring's transaction aspect; outside one, this
        // lookup throws instead of returning a status.
        TransactionStatus status = TransactionAspectSupport.currentTransactionStatus();
        if (status.isRollbackOnly()) {
            // Builds the report with the throttle bypassed, so the Error message always holds the
            // messages collected so far.
            throw new Error("Error:  transaction has been marked for rollback.  Build log output = " +
                    generateBuildOutput());
        }
    }
}
