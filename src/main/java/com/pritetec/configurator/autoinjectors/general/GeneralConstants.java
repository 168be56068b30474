/*
 * Holds constants shared across the configurator: sequence names, configuration file paths built
 * relative to the working directory, column headings, property and status keys, and two status
 * enums. Two static helpers match placeholder column names and package file names without regard
 * to case.
 */
package com.pritetec.configurator.autoinjectors.general;

import java.io.File;

public abstract class GeneralConstants
{
  public static final String RSC_SEPARATOR="##%!%##";
  public static final String DATA_ROW_SEQUENCE_NAME = "DATAROW_ID";
  public static final String DATA_VALUE_SEQUENCE_NAME = "DATAVALUE_ID";
  public static final int DATASTRUCTURE_COLUMNS_MAX=500;  
  public static final String NAVIGATOR_FILE_NAME = "swiftconfig-navigator.xml";  
  public static final String ORACLE_VERSION_FILE_NAME = "oracle.version.txt";  
  /**
   * Holds two double-quote characters, a quoted empty literal, not a zero-length Java string.
   */
  public static final String EMPTY_STRING = "\"\"";
  public static final int TREE_NODE_ID_REPOSITORY = -2;
  public static final int TREE_NODE_ID_ORACLE_RESPONSIBILITIES = -1;
  public static final int DATA_PAGINATION_SIZE = 20;
  public static final String DATASTRUCTURE_NOT_USED_COLUMN = "-- Not Used --";
  public static final String DATASTRUCTURE_NOT_USED_COLUMN2 = "- Not Used -";
  public static final String DATASTRUCTURE_NOT_USED_COLUMN3 = "--Not Used--";

  /**
   * Declaration order fixes each constant's ordinal, so reordering changes ordinal() and compareTo
   * results.
   */
  public enum GENERATE_STATUS{PENDING, IN_PROGRESS, COMPLETED, FAILED};  
  /**
   * Unlike GENERATE_STATUS, this set also has CANCELED and DELETED.
   */
  public enum JOB_STATUS{CANCELED, COMPLETED, FAILED, IN_PROGRESS, PENDING, DELETED};  
  /**
   * Trims the input, then compares it, ignoring case, against the three spellings; "  -- NOT USED
   * -- " matches the first and gives true. A null argument throws NullPointerException at trim.
   */
  public static final boolean isStringEqualToNOTUSED(String str){
    str=str.trim();
    return (str.equalsIgnoreCase(GeneralConstants.DATASTRUCTURE_NOT_USED_COLUMN) || str.equalsIgnoreCase(GeneralConstants.DATASTRUCTURE_NOT_USED_COLUMN2) || str.equalsIgnoreCase(GeneralConstants.DATASTRUCTURE_NOT_USED_COLUMN3));
  }
  public static final String FLD_CURRENT_ROW_QUERY = "Q";
  public static final String FLD_CURRENT_ROW_INSERT = "I";
  /**
   * The platform separator, "/" or "\"; SUBROOT reuses it.
   */
  public static final String FOLDER_SEPARATOR = File.separator;
  public static final String SUBROOT =  FOLDER_SEPARATOR;
  /**
   * Starts with "." so every configuration path below resolves against the JVM working directory,
   * and each is built once when the class initializes.
   */
  private static final String CONFIGURATION_ROOT = "." + FOLDER_SEPARATOR + "swiftconfigurator_config";
  public static final String CONFIGURATION_PROPERTIES_FILE = CONFIGURATION_ROOT + FOLDER_SEPARATOR + "configuration.properties";
  public static final String CONFIGURATION_FOUNDATION_R12_FILE = CONFIGURATION_ROOT + FOLDER_SEPARATOR + "foundation-R12.xml";
  public static final String CONFIGURATION_FOUNDATION_R11_FILE = CONFIGURATION_ROOT + FOLDER_SEPARATOR + "foundation-R11.xml";
  public static final String CONFIGURATION_BR100 = CONFIGURATION_ROOT + FOLDER_SEPARATOR + "BR100";
  public static final String CONFIGURATION_LICENCE_FILE_NAME = "sc-licence.enc";
  /**
   * Composed from CONFIGURATION_LICENCE_FILE_NAME so the bare name and the full path stay in step.
   */
  public static final String CONFIGURATION_LICENCE_FILE = CONFIGURATION_ROOT + FOLDER_SEPARATOR + CONFIGURATION_LICENCE_FILE_NAME;  
  public static final String DEFAULT_ORACLE_R12_NAVIGATOR_FILE = CONFIGURATION_ROOT + FOLDER_SEPARATOR + "swiftconfig-navigator-R12-default.xml"; 
  public static final String DEFAULT_ORACLE_R11_NAVIGATOR_FILE = CONFIGURATION_ROOT + FOLDER_SEPARATOR + "swiftconfig-navigator-R11-default.xml";  
  public static final String NAVIGATION_MAPPERS = "NAVIGATION_MAPPERS";
  public static final int BR100_MAX_RECORDS = 1000;
  public static final String JOB_OUTPUT_FILE = "JOB_OUTPUT.txt";
  public static final String TEMP_FOLDER_EXPIRY_DAYS = "TEMP_FOLDER_EXPIRY_DAYS";
  public static final String SVN_REVISION_ATTRIBUTE = "revision";
  public static final String SVN_URL_TAG = "url";
  public static final String SVN_COMMIT_TAG = "commit";
  public static final String VERSION_FILE_NAME = "version.txt";
  /**
   * Status texts for runs that finished but reported warnings or errors.
   */
  public static final String COMPLETED_WITH_WARNINGS = "Completed, with warnings";
  public static final String COMPLETED_WITH_ERRORS = "Completed, with errors";
  /**
   * Column heading strings shared by the code that reads and writes data sheets.
   */
  public static final String COLUMN_NAME_EXCLUSIVE_FILTER = "Exclusive";
  public static final String COLUMN_NAME_INCLUSIVE_FILTER = "Inclusive";
  public static final String COLUMN_NAME_LABEL="RSC Data Label";
  public static final String COLUMN_NAME_NAVIGATION_FILTER = "Navigation Filter";
  public static final String COLUMN_NAME_RSC_COMMENTS="RSC Comments";
  public static final String COLUMN_NAME_SEQUENCE_NUMBER="Sequence #";
  /**
   * Property keys naming a table and its full name and id paths.
   */
  public static final String PROPERTY_TABLE_NAME = "TABLE_NAME";
  public static final String PROPERTY_TABLE_ID = "TABLE_ID";
  public static final String PROPERTY_FULL_NAME_PATH = "FULL_NAME_PATH";
  public static final String PROPERTY_FULL_ID_PATH = "FULL_ID_PATH";
  public static final String SUBVERSION_CONTROL_FOLDER_NAME = ".svn";
  
  public static final String SHOULD_STOP_BUILD = "Build process terminated";
  
  /**
   * Keys for history, user, project and status values, followed by the validation outcome keys.
   */
  public static final String HISTORY_ID = "HISTORY_ID";
  public static final String USER_ID = "USER_ID";
  public static final String PROJECT_ID = "PROJECT_ID";
  public static final String HISTORY_STATUS = "HISTORY_STATUS";
  public static final String VALIDATION_FAILED ="VALIDATION_FAILED";
  public static final String VALIDATION_WARNING="VALIDATION_WARNING";
  public static final String VALIDATION_SUCCESS="VALIDATION_SUCCESS";

  public static final String CONTROL_OUTPUT_FOLDER_NAME = "control";
  /**
   * Private, so isSqlPackageFileName is the only way to test this suffix.
   */
  private static final String SQL_PACKAGE_FILE_NAME_SUFFIX="_pkg.sql";

  /**
   * Both sides are lowercased, so "ABC_PKG.SQL" matches as well as "abc_pkg.sql".
   */
  public static final boolean isSqlPackageFileName(String fileName){
	  return fileName.toLowerCase().endsWith(SQL_PACKAGE_FILE_NAME_SUFFIX.toLowerCase());
  }
  
}
