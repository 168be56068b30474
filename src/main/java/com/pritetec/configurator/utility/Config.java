/*
 * Serves application settings from a properties file as typed values, and rereads the file at most
 * once per polling interval, only when its modification time moves forward. Every getter goes
 * through getStringProperty, which first runs the reload check and then reads the shared
 * concurrent map. A reload copies the file into that map and then runs validate, which calls a
 * fixed list of getters so that a missing or malformed setting fails at load time rather than on
 * first use. Integer, boolean and filesystem getters add range and existence checks, and
 * getJobQueueConfiguration parses one property into job classes with worker counts.
 */
package com.pritetec.configurator.utility;

import com.pritetec.configurator.autoinjectors.general.GeneralConstants;
import com.pritetec.configurator.scenario.allpending.PendingJob.JOB_TYPE;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.apache.commons.io.IOUtils;
import org.springframework.util.Assert;

public class Config
{
	private static final String PROPERTY_PATH_TO_7ZIP="PATH_TO_7ZIP";
	private static final String PROPERTY_MAX_ROWS_TO_RENDER_ON_INIT="MAX_ROWS_TO_RENDER_ON_INIT";
	private static final String PROPERTY_USER_PASSWORD_ENABLE_ENHANCED_RESTRICTIONS="USER_PASSWORD_ENABLE_ENHANCED_RESTRICTIONS";
	private static final String PROPERTY_USER_PASSWORD_MINIMUM_LENGTH="USER_PASSWORD_MINIMUM_LENGTH";
	private static final String PROPERTY_TEMP_FOLDER_ROOT="TEMP_FOLDER_ROOT";
	private static final String PROPERTY_PRIMARY_SCHEMA_PASSWORD="PRIMARY_SCHEMA_PASSWORD";
	private static final String PROPERTY_PROJECT_SCHEMA_PASSWORD="PROJECT_SCHEMA_PASSWORD";
	private static final String PROPERTY_PRIMARY_SCHEMA_NAME="PRIMARY_SCHEMA_NAME";
	private static final String PROPERTY_MAXIMUM_NUMBER_OF_PROJECTS="MAXIMUM_NUMBER_OF_PROJECTS";
	private static final String PROPERTY_IS_AUDIT_ENABLED="AUDIT_ENABLED";
	private static final String PROPERTY_DB_HOST_NAME="DB_HOST_NAME";
	private static final String PROPERTY_DB_PORT_NUMBER="DB_PORT_NUMBER";
	private static final String PROPERTY_DB_SID="DB_SID";
	private static final String PROPERTY_MASS_DELETE_BATCH_RECORD_COUNT="MASS_DELETE_BATCH_RECORD_COUNT";
	private static final String PROPERTY_MASS_DELETE_INTER_BATCH_DELAY_SECONDS="MASS_DELETE_INTER_BATCH_DELAY_SECONDS";
	private static final String PROPERTY_PARAMETER_TABLE_NAME="PARAMETER_TABLE_NAME";
	private static final String PROPERTY_DB_CHARSET_USING_JAVA_CHARSET_NAME="DB_CHARSET_USING_JAVA_CHARSET_NAME";
	
	private static final String PROPERTY_DELETE_PROJECT_ON_FAILED_PROJECT_CREATE="DELETE_PROJECT_ON_FAILED_PROJECT_CREATE";
	private static final String PROPERTY_ORACLE_DEGREE_OF_PARALLELISM="ORACLE_DEGREE_OF_PARALLELISM";
	
	
	private static final String PROPERTY_PROJECT_AUTOMATIC_EXPORT_FOLDER="PROJECT_AUTOMATIC_EXPORT_FOLDER";
	private static final String PROPERTY_IS_AUTOMATIC_PROJECT_EXPORT_ENABLED="IS_AUTOMATIC_PROJECT_EXPORT_ENABLED";
	private static final String PROPERTY_PROJECT_AUTOMATIC_EXPORT_MAXIMUM_FILE_COUNT_PER_PROJECT="PROJECT_AUTOMATIC_EXPORT_MAXIMUM_FILE_COUNT_PER_PROJECT";
	private static final String PROPERTY_MAXIMUM_ROWS_PER_XLS_DOCUMENT_DURING_EXPORT="MAXIMUM_ROWS_PER_XLS_DOCUMENT_DURING_EXPORT";
	
	private static final String PROPERTY_PROJECT_SIZE_DATA_REFRESH_INTERVAL_IN_MINUTES="PROJECT_SIZE_DATA_REFRESH_INTERVAL_IN_MINUTES";
	private static final String PROPERTY_COMMA_DELIMITED_LIST_OF_ORACLE_VERSIONS_TO_DISABLE_PK_FK_VALIDATION_FOR="COMMA_DELIMITED_LIST_OF_ORACLE_VERSIONS_TO_DISABLE_PK_FK_VALIDATION_FOR";
	
	private static final String PROPERTY_JOB_QUEUE_WORKER_COUNTS_BY_CLASS="JOB_QUEUE_WORKER_COUNTS_BY_CLASS";
	
	private static final String PROPERTY_EXCEL_AUTHOR = "EXCEL_AUTHOR";
	private static final String PROPERTY_IS_VALIDATION_IN_FOUNDATION_ENABLED = "IS_VALIDATION_IN_FOUNDATION_ENABLED";
	private static final String PROPERTY_DATA_IMPORT_DEGREE_OF_PARALLELISM = "DATA_IMPORT_DEGREE_OF_PARALLELISM";
	private static final String PROPERTY_DATA_IMPORT_RECORDS_PER_BATCH = "DATA_IMPORT_RECORDS_PER_BATCH";
	
	/**
	 * Holds the loaded key/value pairs shared by all threads. Reloads put entries into it but
	 * never clear it, so a key deleted from the file keeps its last loaded value.
	 */
	private static ConcurrentMap<String,String> concurrentMap=new ConcurrentHashMap<String,String>();
    
    /*
	 * Fetch the property from the configuration properties file
	 * the integrity of the configuration properties file is validated before the first reading
	 * and updated at regular speed from there on.
	 */
	public static String getProperty(String name)
	{
		return getStringProperty(name);
	}

	/*
	 * Return true if the specified property is set to true, false other wise.
	 * The semantics of this are equivalent to calling SCUtil.parseBoolean(Config.getProperty(name)).
	 */
	public static boolean getBooleanProperty(String name)
	{
		String value=getStringProperty(name);
		Assert.isTrue(value!=null);
		return SCUtil.parseBoolean(value);
	}

	/*
	 * Return the configured value as an integer.
	 * The semantics of this are equivalent to calling SCUtil.parseIntegerWithNull(Config.getProperty(name)),
	 */
	public static int getIntegerProperty(String name)
	{
		return getIntegerProperty(name,null,null);
	}

	/*
	 * Return the configured value as an integer, throwing an exception if the value is located outside
	 * the specified min/max range.
	 */
	public static int getIntegerProperty(String name,Integer minValue,Integer maxValue)
	{
		String value=getStringProperty(name);
		Assert.isTrue(value!=null);
		int toReturn=SCUtil.parseIntegerWithNull(value);
		
		// Both bounds are inclusive, and a null bound skips that side. With minValue 1, a
		// configured 0 throws here while 1 is returned.
		if (null!=minValue && toReturn<minValue.intValue())
		{
			throw new IllegalArgumentException("Error: "+name+" may not be less than "+minValue+".  You provided: "+toReturn);
		}
		if (null!=maxValue && toReturn>maxValue.intValue())
		{
			throw new IllegalArgumentException("Error: "+name+" may not be more than "+maxValue+".  You provided: "+toReturn);
		}
		
		return toReturn;
	}

	/*
	 * Return the configured value as a File.
	 * The path provided must represent an existing file or this method will throw.
	 */
	public static File getFileProperty(String name) 
	{
		// getFileSystemProperty has already confirmed the path exists, so this only narrows it to
		// a regular file and rejects a directory.
		File toReturn=getFileSystemProperty(name);
		if (!toReturn.isFile())
		{
			throw new IllegalArgumentException("Error: "+name+" is not a file.  You provided: "+toReturn);
		}
		return toReturn;
	}

	/*
	 * Return the configured value as a File.
	 * The path provided must represent an existing filesystem directory object or this method will throw.
	 */
	public static File getDirectoryProperty(String name) 
	{
		// Same existence check as getFileProperty, then rejects a path that exists but is not a
		// directory.
		File toReturn=getFileSystemProperty(name);
		if (!toReturn.isDirectory())
		{
			throw new IllegalArgumentException("Error: "+name+" is not a directory.  You provided: "+toReturn);
		}
		return toReturn;
	}

	/*
	 * Return the configured value as a File.
	 * The path provided must represent an existing filesystem object or this method will throw.
	 */
	public static File getFileSystemProperty(String name) 
	{
		String prop=getStringProperty(name);
		try
		{
			final File toReturn=new File(prop);
			if (!toReturn.exists())
			{
				throw new IllegalArgumentException("Error: "+name+" is not a valid filesystem object.  You provided: "+prop);
			}
			return toReturn;
		}
		catch (Throwable t)
		{
			// Also catches the IllegalArgumentException raised just above, so the missing-path
			// case reaches the caller wrapped once, with the first exception as its cause.
			throw new IllegalArgumentException("Error: "+name+" is not a valid filesystem object.  You provided: "+prop,t);
		}
	}

	/**
	 * Every typed read passes through here: the reload check runs first, then the map lookup. A
	 * missing key raises an Error rather than returning null, so the typed getters never receive
	 * null from this method.
	 */
	public static String getStringProperty(String name)
	{
		checkLastModifiedTimeAndReloadAsNecessary();
		String value=concurrentMap.get(name);
		if (value==null)
		{
			throw new Error("The property: '"+name+"' cannot be found in the"+
			" configuration file.");
		}
		return value;
	}
	
	/**
	 * Runs the same reload check, so getters of optional settings see the current file. Unlike
	 * getStringProperty, it reports absence instead of throwing.
	 */
	public static boolean containsProperty(String propertyName)
	{
		checkLastModifiedTimeAndReloadAsNecessary();
		return concurrentMap.containsKey(propertyName);
	}
	
	/**
	 * Both start at -1, so the first call always reloads. The current time minus -1 exceeds the
	 * interval, and any modification time, including the 0 that File.lastModified gives for a
	 * missing file, is greater than -1.
	 */
	private static volatile long lastUpdateTime= -1 ;
	private static volatile long fileLastModifiedTimeAsOfLastCheck= -1 ;
	/**
	 * Milliseconds between checks of the file's modification time. An edit made within this window
	 * is picked up on the first read after the window ends.
	 */
	private static final long CONFIG_POLLING_INTERVAL=10000;
	/**
	 * Job code that marks the default job class in JOB_QUEUE_WORKER_COUNTS_BY_CLASS.
	 */
	private static final String JOB_QUEUE_CONFIGURATION_DEFAULT_QUEUE_NAME="*";

	/**
	 * Synchronized on the class, so while one thread reloads and validates, other getters block at
	 * their own reload check.
	 */
	private static synchronized void checkLastModifiedTimeAndReloadAsNecessary() 
	{
		long currentTimeMillis=System.currentTimeMillis();
		if (currentTimeMillis-lastUpdateTime>CONFIG_POLLING_INTERVAL)
		{
			// Stamped before reloading, so the getters called by validate re-enter this method on
			// the same lock, find the interval not yet elapsed, and do not start a nested reload.
			lastUpdateTime=currentTimeMillis;
			long fileLastModifiedTime=getLastModifiedTime();
			// An unchanged or older timestamp leaves the map as it is.
			if (fileLastModifiedTime>fileLastModifiedTimeAsOfLastCheck)
			{
				updateConfigProperties();
				validate();
			}
		}
	}

	/**
	 * Reads each required setting through its own getter, so parsing, range and existence checks
	 * all run at load time, and any failure is wrapped in an Error. The job queue property is
	 * fully parsed here. The export count and folder are checked only when automatic export is
	 * enabled.
	 */
	private static void validate() 
	{
		try
		{
		    getDbHostName();
		    getDbPortNumber();
		    getDbSid();
		    getMaximumNumberOfProjects();
		    getMaximumNumberOfRowsToRenderInInvNavEditorOnInitialization();
			getPathTo7zip();
		    getPrimarySchemaName();
		    getPrimarySchemaPassword();
		    getProjectSchemaPassword();
		    getSchemaNamePrefix();
		    getTempFolderRootAsFile();
		    getUserPasswordMinimumLength();
		    isAuditEnabled();
		    isUserPasswordEnhancedRestrictionsEnabled();
		    getMassDeleteBatchRecordCount();
		    getMassDeleteInterBatchDelaySeconds();
		    getParameterTableName();
		    getDatabaseCharsetUsingJavaCharsetName();
		    shouldDeleteProjectOnFailedProjectCreation();
		    getMaximumRowsAllowedPerXlsDocumentDuringExport();
		    getProjectSizeDataRefreshIntervalInMinutes();
			getJobQueueConfiguration();
			getParameterTableName();
		    getOracleDegreeOfParallelism();
		    getMaximumRowsAllowedPerXlsDocumentDuringExport();
		    
		    if( isAutomaticProjectExportEnabled() )
		    {
		    	getAutomaticProjectExportMaximumFileCountPerProject();
		    	getPathToProjectAutomaticExportFolder();
		    }
		}
		catch (Throwable t)
		{
			throw new Error("Error while checking configuration.properties validity",t);
		}
	}

	private static long getLastModifiedTime() 
	{
		return new File(GeneralConstants.CONFIGURATION_PROPERTIES_FILE).lastModified();
	}
	
	/**
	 * Forces a reload without the interval check. It records the time and modification stamp
	 * before reading, then copies each file entry into the shared map. It does not call validate.
	 */
	public static void updateConfigProperties()
	{
		lastUpdateTime=System.currentTimeMillis();
		fileLastModifiedTimeAsOfLastCheck=getLastModifiedTime();
		final Properties properties=readConfigPropertiesFile();
		for (final Iterator i=properties.keySet().iterator();i.hasNext();)
		{
			final String key=(String)i.next();
			final String value=properties.getProperty(key);
			concurrentMap.put(key,value);
		}
	}

	/**
	 * Any failure to open or parse the file becomes an Error whose message gives the configured
	 * file name and the working directory's absolute path. The stream is closed quietly in every
	 * case.
	 */
	private static Properties readConfigPropertiesFile()
	{
		final Properties properties=new Properties();
		FileInputStream is=null;
		try
		{
			is=new FileInputStream(GeneralConstants.CONFIGURATION_PROPERTIES_FILE);
		    properties.load(is);
		}
		catch (final Exception e)
		{
			final File file=new File(".");
			final String tmp=file.getAbsolutePath();
			throw new Error("Cannot find the configuration properties file: '"+GeneralConstants.CONFIGURATION_PROPERTIES_FILE+
			"' . root: '"+tmp+"' . Exception: "+e.getMessage(),e);
		}
		finally
		{
			IOUtils.closeQuietly(is);
		}
		return properties;
	}


	/**
	 * Returns the same upper-cased value as getSchemaNamePrefix.
	 */
	public static String getPrimarySchemaName()
	{
		return getSchemaNamePrefix();
	}

	public static String getPrimarySchemaPassword()
	{
		return getProperty(PROPERTY_PRIMARY_SCHEMA_PASSWORD);
	}

	public static String getProjectSchemaPassword()
	{
		return getProperty(PROPERTY_PROJECT_SCHEMA_PASSWORD);
	}

	public static String getSchemaNamePrefix()
	{
		return getProperty(PROPERTY_PRIMARY_SCHEMA_NAME).toUpperCase();
	}

	/**
	 * The host name, SID and schema name are upper-cased. The two passwords are returned exactly
	 * as configured.
	 */
	public static String getDbHostName()
	{
		return getProperty(PROPERTY_DB_HOST_NAME).toUpperCase();
	}
	
	public static int getDbPortNumber()
	{
		return getIntegerProperty(PROPERTY_DB_PORT_NUMBER);
	}
	
	public static String getDbSid()
	{
		return getProperty(PROPERTY_DB_SID).toUpperCase();
	}

	public static boolean isAuditEnabled()
	{
		return getBooleanProperty(PROPERTY_IS_AUDIT_ENABLED);
	}

	public static int getMaximumNumberOfProjects() 
	{
		return getIntegerProperty(PROPERTY_MAXIMUM_NUMBER_OF_PROJECTS,0,null);
	}

	public static String getTempFolderRoot() 
	{
		return getProperty(PROPERTY_TEMP_FOLDER_ROOT);
	}

	public static File getTempFolderRootAsFile() 
	{
		return getDirectoryProperty(PROPERTY_TEMP_FOLDER_ROOT);
	}

	public static int getMaximumNumberOfRowsToRenderInInvNavEditorOnInitialization() 
	{
		return getIntegerProperty(PROPERTY_MAX_ROWS_TO_RENDER_ON_INIT,0,null);
	}
	
	public static boolean isUserPasswordEnhancedRestrictionsEnabled() 
	{
		return getBooleanProperty(PROPERTY_USER_PASSWORD_ENABLE_ENHANCED_RESTRICTIONS);
	}
	
	public static int getUserPasswordMinimumLength() 
	{
		return getIntegerProperty(PROPERTY_USER_PASSWORD_MINIMUM_LENGTH,0,null);
	}

	public static File getPathTo7zip() 
	{
		return getFileProperty(PROPERTY_PATH_TO_7ZIP);
	}

	public static boolean shouldDeleteProjectOnFailedProjectCreation()
	{
		return getBooleanProperty(PROPERTY_DELETE_PROJECT_ON_FAILED_PROJECT_CREATE);
	}
	
	
	/**
	 * Lower bound 1, so a batch of 0 records is rejected, while the inter-batch delay below
	 * accepts 0.
	 */
	public static int getMassDeleteBatchRecordCount()
	{
		return getIntegerProperty(PROPERTY_MASS_DELETE_BATCH_RECORD_COUNT,1,null);
	}

	public static int getMassDeleteInterBatchDelaySeconds()
	{
		return getIntegerProperty(PROPERTY_MASS_DELETE_INTER_BATCH_DELAY_SECONDS,0,null);
	}

	public static String getParameterTableName()
	{
		return getProperty(PROPERTY_PARAMETER_TABLE_NAME);
	}

	
	public static String getDatabaseCharsetUsingJavaCharsetName()
	{
		return getProperty(PROPERTY_DB_CHARSET_USING_JAVA_CHARSET_NAME);
	}
	
	public static int getOracleDegreeOfParallelism()
	{
		return getIntegerProperty(PROPERTY_ORACLE_DEGREE_OF_PARALLELISM,1,null);
	}
	
	
	public static boolean isAutomaticProjectExportEnabled()
	{
		return getBooleanProperty(PROPERTY_IS_AUTOMATIC_PROJECT_EXPORT_ENABLED);
	}

	
	public static File getPathToProjectAutomaticExportFolder()
	{
		return getDirectoryProperty(PROPERTY_PROJECT_AUTOMATIC_EXPORT_FOLDER);
	}
	
	public static int getAutomaticProjectExportMaximumFileCountPerProject()
	{
		return getIntegerProperty(PROPERTY_PROJECT_AUTOMATIC_EXPORT_MAXIMUM_FILE_COUNT_PER_PROJECT,1,null);
	}
	
	
	public static int getMaximumRowsAllowedPerXlsDocumentDuringExport()
	{
		return getIntegerProperty(PROPERTY_MAXIMUM_ROWS_PER_XLS_DOCUMENT_DURING_EXPORT,1,null);
	}
	
	public static int getProjectSizeDataRefreshIntervalInMinutes()
	{
		return getIntegerProperty(PROPERTY_PROJECT_SIZE_DATA_REFRESH_INTERVAL_IN_MINUTES,1,null);
	}
	
	/**
	 * Builds a new set on each call. When the property is present, its value is split on commas
	 * and each piece is added, so repeated versions collapse into one entry.
	 */
	public static Set<String> getOracleVersionsForWhichPKFKValidationIsDisabled()
	{
		final Set<String> toReturn=new HashSet<String>();
		if (!containsProperty(PROPERTY_COMMA_DELIMITED_LIST_OF_ORACLE_VERSIONS_TO_DISABLE_PK_FK_VALIDATION_FOR))
		{
			//Default versions used when the property is absent.
			toReturn.add("12.1.1");
			toReturn.add("11.5.10");
		}
		else
		{
			for (final String version : SCUtil.splitStringBySeparator(getProperty(PROPERTY_COMMA_DELIMITED_LIST_OF_ORACLE_VERSIONS_TO_DISABLE_PK_FK_VALIDATION_FOR),","))
			{
				toReturn.add(version);
			}
		}
		return toReturn;
	}

	/**
	 * Result of parsing JOB_QUEUE_WORKER_COUNTS_BY_CLASS: which job class each listed job type
	 * belongs to, how many workers each class has, and which class takes every unlisted type. The
	 * maps are stored as passed in, not copied.
	 */
	public static class JobQueueConfiguration
	{
		private Map<JOB_TYPE,Integer> jobCodeToClassMap;
		private SortedMap<Integer,Integer> jobClassToWorkerCountMap;
		private int defaultJobClass;
		
		/**
		 * Job types that are not named in the property fall into the default class.
		 */
		public int getJobClass(JOB_TYPE jobType)
		{
			if (!jobCodeToClassMap.containsKey(jobType))
			{
				return getDefaultJobClass();
			}
			final Integer jobClass=jobCodeToClassMap.get(jobType);
			return jobClass;
		}
		
		/**
		 * Collects, in sorted order, the descriptions of the job types mapped to this class,
		 * unboxing each stored Integer for the comparison. The default class always yields an
		 * empty set, because its segment may hold only the marker.
		 */
		public SortedSet<String> getJobCodeNamesForJobClass(int jobClass)
		{
			final SortedSet<String> toReturn=new TreeSet<String>();
			for (final Entry<JOB_TYPE,Integer> entry : jobCodeToClassMap.entrySet())
			{
				if (entry.getValue()==jobClass)
				{
					toReturn.add(entry.getKey().getDescription());
				}
			}
			return toReturn;
		}

		/**
		 * Returns the stored map itself, ordered by ascending class number.
		 */
		public SortedMap<Integer,Integer> getJobClassToWorkerCountMap()
		{
			return jobClassToWorkerCountMap;
		}

		public int getDefaultJobClass()
		{
			return defaultJobClass;
		}

		public JobQueueConfiguration(Map<JOB_TYPE, Integer> jobCodeToClassMap,
				SortedMap<Integer, Integer> jobClassToWorkerCountMap,
				int defaultJobClass)
		{
			super();
			this.jobCodeToClassMap = jobCodeToClassMap;
			this.jobClassToWorkerCountMap = jobClassToWorkerCountMap;
			this.defaultJobClass = defaultJobClass;
		}
	}
	
	/**
	 * Parses segments separated by ';', each of the form codes=workerCount, where codes is a comma
	 * list of job type names or the lone default marker. Classes are numbered from 0 in segment
	 * order. For types named A and B, "A,B=4;*=2" puts A and B in class 0 with 4 workers and makes
	 * class 1 the default, with 2 workers.
	 */
	public static JobQueueConfiguration getJobQueueConfiguration()
	{
		final Map<JOB_TYPE,Integer> jobCodeToClassMap=new HashMap<JOB_TYPE,Integer>();
		final SortedMap<Integer,Integer> jobClassToWorkerCountMap=new TreeMap<Integer,Integer>();
		final String propertyValue=getStringProperty(PROPERTY_JOB_QUEUE_WORKER_COUNTS_BY_CLASS);
		int jobClassCounter=0;
		int defaultJobClass=-1;
		try
		{
		    for (final String jobCodeSet : propertyValue.split(";"))
		    {
		    	final String[] temp=jobCodeSet.split("=");
		    	final String jobCodes=temp[0];
		    	// A segment without '=' fails at temp[1], and a non-numeric count fails in
		    	// parseInt. Both failures are wrapped by the catch below.
		    	final int workerCount=Integer.parseInt(temp[1]);
		    	// Each segment takes the next class number, whether or not it is the default.
		    	final int jobClass=jobClassCounter++;
			    jobClassToWorkerCountMap.put(jobClass,workerCount);
			    final String[] jobCodesArray=jobCodes.split(",");
		    	for (final String jobCode : jobCodesArray)
		    	{
		    		if (jobCode.equals(JOB_QUEUE_CONFIGURATION_DEFAULT_QUEUE_NAME))
		    		{
		    			// The marker must stand alone in its segment. If several segments consist
		    			// only of the marker, the last one becomes the default.
		    			if (jobCodesArray.length>1)
		    			{
						    throw new Error("You may not combine the default queue with other job codes.  You provided: "+jobCodes);
		    			}
		    			defaultJobClass=jobClass;
		    			continue;
		    		}
		    		
		    	    // Each name must match a JOB_TYPE constant exactly; an unknown name makes
		    	    // valueOf throw.
		    	    final JOB_TYPE jobType=JOB_TYPE.valueOf(jobCode);
		    	    // A job type may appear in only one segment.
		    	    if (jobCodeToClassMap.containsKey(jobType))
		    	    {
					    throw new Error("Attempted to place the same job code into multiple job classes; job code = "+jobCode);
		    	    }
		    	    jobCodeToClassMap.put(jobType,jobClass);
		    	}
		    }	
		    // Stays -1 only if no segment was the marker.
		    if (defaultJobClass==-1)
		    {
			    throw new Error("You must specify a default job class.");
		    }
		    return new JobQueueConfiguration(jobCodeToClassMap,jobClassToWorkerCountMap,defaultJobClass);
		}
		catch (Throwable t)
		{
		    // Every failure, including the Errors thrown above, is rewrapped with the raw property
		    // value in its message.
		    throw new Error("Error processing Config property JOB_QUEUE_WORKER_COUNTS_BY_CLASS with value "+propertyValue,t);
		}
	}
	/**
	 * Falls back to a fixed author name when the property is absent.
	 */
	public static String getExcelAuthor() {
		if( containsProperty(PROPERTY_EXCEL_AUTHOR) ) {
			return getProperty(PROPERTY_EXCEL_AUTHOR);
		} else {
			return "Example Workbook Tool";
		}
	}
	
	/**
	 * A missing property means validation is enabled. When the property is present, it is parsed
	 * through getBooleanProperty.
	 */
	public static boolean isValidationInFoundationEnabled()
	{
		if( containsProperty(PROPERTY_IS_VALIDATION_IN_FOUNDATION_ENABLED) )
		{
			return getBooleanProperty(PROPERTY_IS_VALIDATION_IN_FOUNDATION_ENABLED);
		}
		else
		{
			return true;
		}
	}
	
	/**
	 * validate checks neither data import setting, so a missing or out-of-range value surfaces
	 * only when these getters are called.
	 */
	public static int getDataImportDegreeOfParallelism()
	{
		int toReturn = getIntegerProperty(PROPERTY_DATA_IMPORT_DEGREE_OF_PARALLELISM,1,null);
		return toReturn;
	}
	
	public static int getDataImportRecordsPerBatch()
	{
		// Values below 10 throw.
		int toReturn = getIntegerProperty(PROPERTY_DATA_IMPORT_RECORDS_PER_BATCH,10,null);
		return toReturn;
	}
}
