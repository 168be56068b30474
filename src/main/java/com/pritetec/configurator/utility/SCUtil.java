/*
 * Static helpers for a web configurator. They turn request, session and property values into typed
 * objects, and run an external 7-Zip executable to pack and unpack build archives, optionally
 * through a cipher stream. They also read and write files under per-project temp folders, and
 * build names, messages and HTML fragments. Folder and schema names come from zero-padded project
 * and history IDs, so the temp, build and upload helpers land in the same folder for a given
 * project and history sequence. Versioned XML is read by trying a chain of VersionedXmlBeanParser
 * instances and upgrading the result forward. Many failures surface as java.lang.Error; every
 * static field is final, and date formatters are created fresh per call.
 */
package com.pritetec.configurator.utility;

import com.zenrilin.configurator.inventory0004.Inventory;
import com.zenrilin.configurator.inventory0004.InventoryDocument;
import com.zenrilin.configurator.xsdutility.Svn;
import com.pritetec.configurator.autoinjectors.general.GeneralConstants;
import com.pritetec.configurator.dao.ScenarioDao;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Pattern;

import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.io.filefilter.FileFilterUtils;
import org.apache.commons.io.filefilter.IOFileFilter;
import org.apache.commons.lang.StringUtils;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.xmlbeans.XmlError;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlOptions;
import org.w3c.dom.bootstrap.DOMImplementationRegistry;
import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSOutput;
import org.w3c.dom.ls.LSSerializer;

public class SCUtil {

	/**
	 * Chooses the 7-Zip archive type in compressFiles: ZIP adds -tzip and a .zip name, while
	 * SEVEN_ZIP_SOLID adds maximum-compression solid 7z switches and a .7z name.
	 */
	public enum COMPRESSION_METHOD {
		ZIP, 
		SEVEN_ZIP_SOLID
	}
	
	/**
	 * Kinds of control data; the constant name also yields folder names through the toString
	 * helpers below, e.g. API_SCRIPT maps to "api_scripts" and SCENARIO to "scenarios".
	 */
	public enum ControlDataType {
		KNOWLEDGEBASE,
		INVENTORY,
		NAVIGATION,
		API_SCRIPT,
		SCRIPT,
		SCENARIO,
		PROFILE,
		DATA,
		DATA_MIGRATION_PACKAGES,
		REVERSE_SQL,
		VALIDATE_RULES;
		
		/**
		 * Order in which control data types are processed for import and export; KNOWLEDGEBASE is
		 * absent, and DATA_MIGRATION_PACKAGES comes last although it is declared before
		 * REVERSE_SQL. A new array is built on each call, so callers may modify it.
		 */
		public static ControlDataType[] getOrderedControlDataTypesForImportAndExport() {
			return new ControlDataType[] {
					INVENTORY,
					NAVIGATION,
					API_SCRIPT,
					SCRIPT,			
					SCENARIO,
					PROFILE,
					DATA,
					REVERSE_SQL,
					VALIDATE_RULES,
					DATA_MIGRATION_PACKAGES
			};
		}
		
		/**
		 * 
		 * @return true for INVENTORY, NAVIGATION, SCENARIO, SCRIPT, API_SCRIPT, DATA and PROFILE; false for all other types.
		 */
		public boolean isKnowledgeBaseType() {
			return ((equals(INVENTORY)) || (equals(NAVIGATION)) || (equals(SCENARIO)) 
					|| (equals(SCRIPT)) || (equals(API_SCRIPT)) || (equals(DATA)) || (equals(PROFILE)));
		}
		
		/**
		 * 
		 * @return The name of the control data folder, pluralized and in lower case.
		 */
		public String getControlDataDirectoryNameAsAllLowercase() {
			// Pluralized, so SCENARIO gives "scenarios" while INVENTORY stays "inventory".
			return toStringPluralizedAndLowerCase();
		}
		
		/**
		 * 
		 * @return The name of the control data folder, with only the first letter capitalized.
		 */
		public String getControlDataDirectoryNameWithLeadingUppercase() {
			// Not pluralized, unlike the lowercase variant: SCENARIO gives "Scenario" and
			// API_SCRIPT gives "Api_script".
			return toStringWithLeadingUpperCase();
		}
		
		public String toStringPluralized() {
			String toReturn = toString();
			// Only these four types take a plural "s"; all others, including DATA and INVENTORY,
			// keep the bare constant name.
			if (equals(SCENARIO) || equals(PROFILE) || equals(SCRIPT) || equals(API_SCRIPT)) {
				toReturn += "s";
			}
			return toReturn;
		}
		
		public String toStringPluralizedAndLowerCase() {
			return toStringPluralized().toLowerCase();
		}
		
		public String toStringWithLeadingUpperCase() {
			// Upper-cases the first character and lower-cases the rest, keeping underscores:
			// REVERSE_SQL becomes "Reverse_sql".
			return toString().toUpperCase().charAt(0) + toString().toLowerCase().substring(1);
		}
	}	
	
	/**
	 * ProjectBuildType
	 * 
	 * An enumeration that distinguishes the project build type.
	 * 
	 */
	public enum ProjectBuildType {
		BUILD_FROM_ZIP, PATCH_FROM_ZIP;
	}
	
	/**
	 * Compares the cached scenario time with the latest time stored in the database.
	 * 
	 * @return the newer time as a string if the two differ, or null if they match.
	 */
	public static String checkScenarioConcurrentAccess(Integer id, Date timeCached) {
		
		// The DAO is looked up from the Spring context on every call, so this method works only
		// once that context is running.
		Date timeFromDB_raw = SpringUtil.getBean(ScenarioDao.class).getScenarioLatestDate(id);

		Date timeFromDB_normalizedToThePrecisionUsedInTheIdiotStringTheDeveloperUsedToStoreThisDataInTheJspBeforeSendingBackHere = null;
		try {			
			// The database time is formatted with getScenarioServletDateFormat and parsed back,
			// which drops milliseconds. A stored 10:15:30.750 becomes 10:15:30.000, so it equals a
			// cached 10:15:30 and no conflict is reported. A formatting or parsing failure is
			// rethrown as Error.
			timeFromDB_normalizedToThePrecisionUsedInTheIdiotStringTheDeveloperUsedToStoreThisDataInTheJspBeforeSendingBackHere = SCUtil.getScenarioServletDateFormat().parse(SCUtil.getScenarioServletDateFormat().format(timeFromDB_raw)); //Reduce to the precision of the scenario servlet date format.
		} catch (Exception e) {
			throw new Error(e);
		}
		
		// A strictly newer database time means the scenario changed after the caller cached it;
		// the returned text comes from Date.toString, not from the servlet format.
		if (timeFromDB_normalizedToThePrecisionUsedInTheIdiotStringTheDeveloperUsedToStoreThisDataInTheJspBeforeSendingBackHere.after(timeCached)) {
			//Then someone else edited the scenario
			return timeFromDB_normalizedToThePrecisionUsedInTheIdiotStringTheDeveloperUsedToStoreThisDataInTheJspBeforeSendingBackHere.toString();
		}
		else if (timeCached.equals(timeFromDB_normalizedToThePrecisionUsedInTheIdiotStringTheDeveloperUsedToStoreThisDataInTheJspBeforeSendingBackHere) || timeCached.after(timeFromDB_normalizedToThePrecisionUsedInTheIdiotStringTheDeveloperUsedToStoreThisDataInTheJspBeforeSendingBackHere)) {
			return null;
		} 
		else {
			return timeCached.toString();
		}
	}
	
	/**
	 * Shortcut that packs a directory's files into a solid 7z archive without encryption; the
	 * result is compressedFileNameWithoutExtension plus ".7z".
	 */
	public static File compressFiles(File inputDir, String compressedFileNameWithoutExtension) {
		return compressFiles(inputDir, compressedFileNameWithoutExtension, false, COMPRESSION_METHOD.SEVEN_ZIP_SOLID, false);
	}
	
	public static File compressFiles(File inputFileOrDir, String compressedFileNameWithoutExtension,
			boolean isEncrypted, COMPRESSION_METHOD compressionMethod, boolean isFileNotDir) {
		try {
			// The external 7-Zip executable comes from Config; it must point at a working binary,
			// or executeProcess fails and the exception is rethrown as Error below.
			File sevenZipExe = Config.getPathTo7zip();
			File outputFile = null;
			// "a" adds files and "-r" recurses into subfolders; the switch string is split on
			// whitespace into separate arguments further down.
			String options = " a -r ";
			if (compressionMethod.equals(COMPRESSION_METHOD.SEVEN_ZIP_SOLID)) {
				options += " -mx9 -ms=on -t7z ";
				outputFile = new File(compressedFileNameWithoutExtension + ".7z");
			}
			else if (compressionMethod.equals(COMPRESSION_METHOD.ZIP)) {
				options += " -tzip ";
				outputFile = new File(compressedFileNameWithoutExtension + ".zip");
			}
			List<String> commandList = new ArrayList<String>();
			// Passing an argument array instead of one command string keeps canonical paths that
			// contain spaces as single arguments.
			commandList.add(sevenZipExe.getCanonicalPath());
			commandList.addAll(Arrays.asList(options.trim().split("\\s+")));
			commandList.add(outputFile.getCanonicalPath());
			String inputPath = inputFileOrDir.getCanonicalPath();
			// For a directory, the separator and a "*.*" wildcard are appended, so 7-Zip gets a
			// pattern inside the directory rather than the directory path; with isFileNotDir the
			// path is passed unchanged.
			if (!isFileNotDir) {
				inputPath += File.separator + "*.*";
			}
			commandList.add(inputPath);
				executeProcess(commandList.toArray(new String[0]), false, true);
			// Encryption runs after 7-Zip finishes. The plain archive is renamed to
			// "<name>.unencrypted", streamed through the cipher back into the original name, and
			// the plain copy is deleted, so the returned File keeps the .7z or .zip name.
			if (isEncrypted) {
				FileInputStream fis = null;
				CipherOutputStream cipherOutputStream = null;
				File unEncryptedFile = new File(outputFile.getAbsolutePath() + ".unencrypted");
				try {
					outputFile.renameTo(unEncryptedFile);
					fis = new FileInputStream(unEncryptedFile);
			 		cipherOutputStream = new CipherOutputStream(new FileOutputStream(outputFile), Encryption.getEncryptedCipherInstance());
			 		IOUtils.copy(fis, cipherOutputStream);
				} finally {
					IOUtils.closeQuietly(fis);
					IOUtils.closeQuietly(cipherOutputStream);
				}
				unEncryptedFile.delete();
			}
			return outputFile;
		} catch (Exception e) {
			throw new Error(e);
		}
	}

	/**
	 * Recursively copies a directory tree or a single file. Target folders are created with
	 * mkdirs, existing target files are overwritten, and the order of source.list() decides the
	 * copy order.
	 */
	public static void copyFile(File source, File target) throws IOException {
		InputStream inputStream = null;
		OutputStream outputStream = null;
		if (source.isDirectory()) {
			target.mkdirs();
			String[] children = source.list();
			for (int i = 0; i < children.length; i++) {
				copyFile(new File(source, children[i]), new File(target, children[i]));
			}
		} else {
			try {
				inputStream = new FileInputStream(source);
				outputStream = new FileOutputStream(target);
				IOUtils.copy(inputStream, outputStream);
			}
			finally {
				IOUtils.closeQuietly(inputStream);
				IOUtils.closeQuietly(outputStream);
			}
		}
	}
	
	/**
	 * Extracts with 7-Zip's "x" command, which keeps stored folder paths; the output folder is
	 * attached directly to "-o" with no space, the form that switch takes.
	 */
	public static void decompressFile(File inputFile, File outputFolder) throws Exception {
		List<String> commandList = new ArrayList<String>();
		commandList.add(Config.getPathTo7zip().getAbsolutePath());
		commandList.add("x");
		commandList.add("-o" + outputFolder.getCanonicalPath());
		commandList.add(inputFile.getCanonicalPath());
		executeProcess(commandList.toArray(new String[0]), false, true);
	}

	public static boolean getBooleanValueFromCheckBox(String parameterValue) {
		//A checkbox parameter is only present when the box is checked.
		return (parameterValue != null);			
	}	
	
	/**
	 * An absent attribute reads as false; a non-Boolean attribute still raises the Error from
	 * getBooleanFromHttpSession.
	 */
	public static boolean getPrimitiveBooleanFromHttpSession(HttpSession session, String propertyName) {
		Boolean bool = getBooleanFromHttpSession(session, propertyName);
		return (bool == null ? false : bool.booleanValue());
	}
	
	/**
	 * A null dest falls back to the per-project build folder, which getBuildFolder creates if
	 * missing; a given dest is passed through without being created here.
	 */
	public static void decompressFile(int projectId, int historySequence, File inputFile, File dest) throws Exception {
		File outputFolder = null;
		if (dest==null){
			outputFolder = getBuildFolder(projectId, historySequence);
		}else{
			outputFolder = dest;
		}
		decompressFile(inputFile, outputFolder);
	}
	
	/**
	 * Deletes depth-first, so children go before their folder. The first child that fails stops
	 * the walk and returns false, leaving the remaining entries on disk. On a plain file it just
	 * deletes that file, and a missing path returns false.
	 */
	public static boolean deleteDir(File dir) {		
    	if (dir.isDirectory()) {
        	String[] children = dir.list();
	        for (int i=0; i<children.length; i++) {
	            boolean success = deleteDir(new File(dir, children[i]));
	            if (!success) {
	            	return false;
	            }
            }
        }
        return dir.delete();
   	}
	
	public static void deleteFilesInDir(File dir) {
		try {
			if (dir.isDirectory()) {
				String[] children = dir.list();
				for (int i=0; i<children.length; i++) {
					if ((children[i].indexOf("projectStatus.txt")!=-1)||(children[i].indexOf("projectErrors.txt")!=-1)) {
						continue;
					}				
				}			
			}			
		}catch (Exception e){
			e.printStackTrace();
		}	
	}

	/**
	 * A null map does nothing; only the File values are used, and the keys serve only to iterate.
	 */
	public static void deleteTempFiles(Map<String, File> tempFiles) {
		if (tempFiles != null) {
			Iterator<String> iterator = tempFiles.keySet().iterator();
			while (iterator.hasNext()) {
				String key = iterator.next();
				File tempFile = tempFiles.get(key);
				tempFile.delete();
			}
		}
	}

	/**
	 * Drains standard output line by line, printing it only when asked, then reads all of standard
	 * error into one string. Only after both are consumed does it wait for the process and destroy
	 * it. Any failure, including an interrupted wait, becomes an Error; both streams are closed in
	 * finally.
	 */
	private static void displayCommandLineResult(Process p, boolean displayOutputStream,boolean displayErrorStream) {
		BufferedReader br = null;
		InputStream es = null;
	    try {
			br = new BufferedReader(new InputStreamReader(p.getInputStream()));
			// The for-header reads the first line and the body reads each next one, so every line
			// is consumed even when nothing is printed.
			for (String line = br.readLine(); null != line;) {
				if (displayOutputStream) {
					System.out.println(line);
				}
				line = br.readLine();
			}
			es = p.getErrorStream();
			String esStr = IOUtils.toString(es);
			if (null != esStr && esStr.trim().length() > 0) {
				if (displayErrorStream) {
					System.err.println("executeProcess: errorStream = \""+esStr+"\"");
				}
			}
			p.waitFor();
		    p.destroy();
		} catch (Exception e) {
			throw new Error(e);
		} finally {
			IOUtils.closeQuietly(br);
			IOUtils.closeQuietly(es);
		}
	}

	/**
	 * Runtime.exec(String) splits the command on whitespace, so a path containing spaces becomes
	 * several arguments; compressFiles and decompressFile use the array overload below.
	 */
	public static final void executeProcess(String commandLine, boolean displayOutputStream, boolean displayErrorStream) {
		try {
    		System.out.println ("commandLine = " + commandLine);
			Process p = Runtime.getRuntime().exec(commandLine);
			displayCommandLineResult(p,displayOutputStream, displayErrorStream);
		} catch (Exception e) {
			throw new Error(e);
		}
	}

	/**
	 * Unlike the single-string overload, checked exceptions from exec reach the caller unwrapped;
	 * failures while reading output are still wrapped as Error by displayCommandLineResult.
	 */
	public static final void executeProcess(String[] commandArray, boolean displayOutputStream, boolean displayErrorStream) throws Exception {	
		System.out.print ("commandLine = ");
		for (String commandPart : commandArray) {
			System.out.print (commandPart + " ");
		}
		System.out.println ("");
		Process p = Runtime.getRuntime().exec(commandArray);
		displayCommandLineResult(p,displayOutputStream, displayErrorStream);
	}

	/**
	 * The result ends with a folder separator: temp root, separator, a name such as
	 * "pid000042-hist000000000007" for project 42 and history 7, then another separator. The
	 * server name is never included here.
	 */
	public static String generateTempFolderName(int projectId, int historySequence) {
		String targetFolder = Config.getTempFolderRoot() + GeneralConstants.FOLDER_SEPARATOR + getDefaultHistoryRecordString(projectId,historySequence, false) + GeneralConstants.FOLDER_SEPARATOR;
		return targetFolder;
	}

	/**
	 * Counterpart of getYesOrNoAsBoolean: true gives "Y", false gives "N".
	 */
	public static String getBooleanAsYesOrNo(boolean bool) {
		return (bool ? "Y" : "N");
	}
	
	/**
	 * Returns null when the attribute is absent and throws Error when it holds anything but a
	 * Boolean, so a String "true" stored in the session is rejected.
	 */
	public static Boolean getBooleanFromHttpSession (HttpSession session, String propertyName) {
		Boolean bool = null;
		Object obj = session.getAttribute(propertyName);
		if ((obj!=null)&&(!(obj instanceof Boolean))) {
			throw new Error("The object is not of type Boolean");
		}
		if ((obj!=null)&&(obj instanceof Boolean)) {
			bool = (Boolean)obj;
		}
		return bool;
	}

	/**
	 * A missing request parameter gives null; "TRUE" or "False" parse in any letter case, and
	 * anything else raises Error naming the parameter.
	 */
	public static Boolean getBooleanProperty(HttpServletRequest request, String propertyName) {
		String propertyValue = request.getParameter(propertyName);
		return SCUtil.getBooleanProperty(propertyName, propertyValue);
	}

	/**
	 * The Error from parseBoolean is replaced by one that names the property and shows the raw
	 * value.
	 */
	public static Boolean getBooleanProperty(String propertyName, String propertyValue) {
		try {
			return parseBoolean(propertyValue);
		} catch (Throwable e) {
			throw new Error("propertyName = "+propertyName+" returned a value that was neither null nor a proper boolean: \""+propertyValue+"\"");
		}
	}	
	
	/**
	 * Three-valued: null maps to null, "true" and "false" in any letter case map to the Boolean,
	 * and every other string, including "" and "yes", throws Error.
	 */
	public static Boolean parseBoolean(String strBoolean) {
		if (strBoolean == null) {
			return null;
		}
		else if (strBoolean.equalsIgnoreCase("true")) {
			return true;
		}
		else if (strBoolean.equalsIgnoreCase("false")) {
			return false;
		}
		else {
			throw new Error("Not a boolean value: \""+strBoolean+"\"");
		}
	}

	public static Boolean getBooleanFromStringMap(Map<String, String> map, String key) {
		String value = map.get(key);
		return SCUtil.parseBoolean(value);
	}

	/**
	 * Returns a primitive, so a null element passes parseBoolean but fails on unboxing; that
	 * failure and an index out of range are both rethrown as Error naming the index.
	 */
	public static boolean getBooleanParameter(List<String> params, int index) {
		try {
			String value = params.get(index);
			return SCUtil.parseBoolean(value);
		} catch (Throwable t) {
			throw new Error("Error extracting parameter at index = "+index, t);
		}
	}

	/**
	 * String values are checked first through getProperty, which also consults the defaults table.
	 * Failing that, the raw entry from get is accepted when it is a Boolean object placed with
	 * put. Anything else, including an absent key, throws Error.
	 */
	public static boolean getBooleanProperty(Properties properties, String propertyName) {
		String value = properties.getProperty(propertyName);
		if ((null != value) && (value.equalsIgnoreCase("true"))) {
			return true;
		}
		if ((null != value) && value.equalsIgnoreCase("false")) {
			return false;
		}
		if (properties.get(propertyName) instanceof Boolean) {
			return ((Boolean)properties.get(propertyName)).booleanValue();
		}
		throw new Error("Invalid boolean value for propertyName = \""+propertyName+"\".  Value = \""+value+"\".");
	}

	/**
	 * Creates the folder named by generateTempFolderName if missing and returns it; the mkdirs
	 * result is not checked, so an existing folder is fine.
	 */
	public static File getBuildFolder(int projectId, int historySequence) {
		File file = new File(generateTempFolderName(projectId, historySequence));
		file.mkdirs();
		return file;
	}

	/**
	 * Converts a spreadsheet cell to text. Null or blank gives "", and formulas are judged by
	 * their cached result. Whole numbers lose the decimal part (3.0 gives "3" while 2.5 stays
	 * "2.5"), and booleans give "true" or "false". Other types, such as error cells, throw Error.
	 */
	public static String getCellContentsAsString(Cell cell) {
		String toReturn = null;
		if ((cell == null) || (cell.getCellType() == Cell.CELL_TYPE_BLANK)) {
			toReturn = "";
		}
		else if (getEffectiveCellType(cell) == Cell.CELL_TYPE_STRING) {
			toReturn = cell.getRichStringCellValue().getString();
		}
			else if (getEffectiveCellType(cell) == Cell.CELL_TYPE_NUMERIC) {
			double d = cell.getNumericCellValue();
			// The int cast decides whether the value is whole. A value beyond the int range, such
			// as 3.0E9, clamps on the cast, fails the equality test and is printed as "3.0E9".
			double truncated = (int)d;
			if (truncated == d) {
				toReturn = String.valueOf((int)d);
			}			
			else {
				toReturn = String.valueOf(d);
			}
		}
		else if (getEffectiveCellType(cell) == Cell.CELL_TYPE_BOOLEAN) {
			toReturn = Boolean.toString(cell.getBooleanCellValue());
		} else {
			throw new Error("Unhandled Cell type = "+cell.getCellType());			
		}
		return toReturn;
	}

	/**
	 * For formula cells POI reports the type of the last computed value, so the formula text
	 * itself is never returned.
	 */
	private static int getEffectiveCellType(Cell cell) {
		if (cell.getCellType() == Cell.CELL_TYPE_FORMULA) {
			return cell.getCachedFormulaResultType();
		}
		return cell.getCellType();
	}

	/**
	 * The Svn element is created through a new, otherwise empty InventoryDocument and returned
	 * still attached to it, filled with the keyword placeholders from
	 * setDefaultXSDUtilitySVNInfoValues.
	 */
	public static Svn getDefaultSvnInfoObject() {
		InventoryDocument inventoryDocument = InventoryDocument.Factory.newInstance();
		Inventory inventory = inventoryDocument.addNewInventory();
		Svn svn = inventory.addNewSvn();
		setDefaultXSDUtilitySVNInfoValues(svn);
		return svn;
	}

	/**
	 * Returns the single non-null element, or null when all are null or the array is empty; a
	 * second non-null element throws Error, e.g. {null, 5, 7} fails when 7 is reached.
	 */
	public static Integer getExactlyOneIntegerFromArrayWhereAllOthersMustBeNull(Integer[] arr) {
		Integer toReturn = null;
		for (Integer elt : arr) {
			if ((elt != null) && (toReturn != null)) {
				throw new Error("There should not be more than one element that is non-null.  elt = "+elt+", toReturn = "+toReturn);
			}
			if (elt != null) {
				toReturn = elt;
			}
		}
		return toReturn;
	}
	
	/**
	 * Same contract as getBooleanFromHttpSession: absent gives null, a Throwable is returned, and
	 * any other type throws Error.
	 */
	public static Throwable getThrowableObjectFromHttpSession(HttpSession session, String exceptionName) {
		Throwable toReturn = null;
		Object obj = session.getAttribute(exceptionName);
		if ((obj!=null)&&(obj instanceof Throwable)) {
			toReturn = (Throwable)obj;
		}
		else if ((obj!=null)&&(!(obj instanceof Throwable))) {
			throw new Error("The 'Exception' object in the session is not of the type Throwable");
		}
		return toReturn;
	}

	/**
	 * Uses the last dot of the bare file name: "archive.tar.gz" gives "gz", ".profile" gives
	 * "profile", "a." gives "", and a name with no dot gives null. Folder parts never matter
	 * because getName strips them.
	 */
	public static String getFileExtension(File file) {
		String fileExtension = null;
		int fileExtensionIndex = SCUtil.getFileExtensionIndex(file);
		if (fileExtensionIndex != -1) {
			fileExtension = file.getName().substring(fileExtensionIndex + 1);
		}
		return fileExtension;
	}

	public static String getFileExtension(String fileName) {
		return getFileExtension(new File(fileName));
	}

	/**
	 * -1 means the name has no dot; a null file throws Error rather than returning -1.
	 */
	public static int getFileExtensionIndex(File file) {
		int extensionIndex = -1;
		if (file != null) {
			extensionIndex = file.getName().lastIndexOf(".");
		} else {
			throw new Error("Input file object is null");
		}
		return extensionIndex;
	}

	/**
	 * Depth-first search for a file or folder. Each level is scanned in reverse File order, so
	 * "b.xml" is checked before "a.xml". Files match by exact name, or by the name without
	 * extension when ignoreFileExtension is set; folders match by name ignoring case and are
	 * returned without descending.
	 */
	public static File getFileInFolder(File startFolder, String fileName, String exclusiveFilter, boolean ignoreFileExtension) throws Exception {
		File toReturn = null;
		File[] fileList = startFolder.listFiles();
		Arrays.sort(fileList, Collections.reverseOrder()); 
		for (int i = 0; i < fileList.length; i++) {
			File file = fileList[i];
			if (file.isFile()) {
				// A file name without any dot has a null base name, so such a file never matches
				// when extensions are ignored.
				if (((ignoreFileExtension) && (fileName.equals(getFileNameWithoutExtension(file))))
						|| ((!ignoreFileExtension) && (file.getName().equals(fileName)))) {
					toReturn = file;
					break;
				}
			} else if (file.isDirectory()) {
				if (file.getName().equalsIgnoreCase(fileName)) {
					toReturn = file;
					break;
				}
				// ".svn" folders are never searched, though one could still be returned by the
				// name check above.
				if (file.getName().equalsIgnoreCase(".svn")) {
					continue;
				}
				File f = getFileInFolder(file, fileName, exclusiveFilter, ignoreFileExtension);
				// With exclusiveFilter set, a hit from a subfolder counts only if its parent
				// folder has that name, ignoring case; otherwise the search moves on to the next
				// sibling.
				if ((f != null) && (exclusiveFilter != null)) {
					if (f.getParentFile().getName().equalsIgnoreCase(exclusiveFilter)) {
						toReturn = f;
						break;
					}
				} else if ((f != null) && (exclusiveFilter == null))  {
					toReturn = f;
					break;
				}
			}
		}
		return toReturn;
	}	
	
	/**
	 * Returns the first uploaded file part, skipping plain form fields, or null when there is
	 * none. It parses the multipart body on each call; to read both files and form fields, parse
	 * once with getUploadedFileItems and reuse the list, as saveBuildFile does.
	 */
	public static FileItem getFileItemFromHttpRequest(HttpServletRequest request) {
		List<FileItem> fileItems = getUploadedFileItems(request);
		Iterator<FileItem> itr = fileItems.iterator();
		while (itr.hasNext()) {
			FileItem item = itr.next();
			if (!item.isFormField()) {
				return item;
			}
		}
		return null;
	}
	
	/**
	 * Cuts at the same last dot as getFileExtension: "archive.tar.gz" gives "archive.tar", and a
	 * name with no dot gives null, not the name itself.
	 */
	public static String getFileNameWithoutExtension(File file) {
		String fileNameWithoutExtension = null;		
		int fileExtensionIndex = getFileExtensionIndex(file);
		String fileExtension = getFileExtension(file);
		if (fileExtension!=null) {
			fileNameWithoutExtension = file.getName().substring(0, fileExtensionIndex);
		}
		return fileNameWithoutExtension;
	}

	/**
	 * Keeps the part after the last forward slash, then the part after the last backslash, so
	 * "C:\dir/sub\a.zip" gives "a.zip". A name ending in a slash is left unchanged at that step
	 * because nothing follows the slash.
	 */
	public static final String removeForeAndBackSlashesFromFileName(String fileName) {
		int index = fileName.lastIndexOf("/");
		if ((index != -1) && (index + 1 < fileName.length())) {
			fileName = fileName.substring(index + 1);
		}
		index = fileName.lastIndexOf("\\");
		if ((index != -1) && (index + 1 < fileName.length())) {
			fileName = fileName.substring(index + 1);
		}
		return fileName;
	}
	
	/**
	 * Accepts only null, String or Integer. A String goes through getIntegerProperty, so "null"
	 * gives null; an Integer is returned as is; any other type, e.g. a Long, throws Error.
	 */
	public static Integer getIntegerFromRawObject(Object obj, String propertyName) {
		if (null == obj) {
			return null;
		}
		if (obj instanceof String) {
			String propertyValue = (String)obj;
			return SCUtil.getIntegerProperty(propertyName, propertyValue);
		}
		if (obj instanceof Integer) {
			return (Integer)obj;
		}
		throw new Error("Unhandled type: "+obj.getClass().getName()+" for propertyName = "+propertyName);
	}

	public static Integer getIntegerFromStringMap(Map<String, String> map, String key) {
		String value = map.get(key);
		return SCUtil.parseIntegerWithNull(value);
	}

	public static Integer getIntegerProperty(HttpServletRequest request, String propertyName) {
		String propertyValue = request.getParameter(propertyName);
		return SCUtil.getIntegerProperty(propertyName, propertyValue);
	}

	public static Integer getIntegerProperty(HttpSession session, String propertyName) {
		return SCUtil.getIntegerFromRawObject(session.getAttribute(propertyName), propertyName);
	}

	/**
	 * The index, as text, is used as the property name in error messages, e.g. "propertyName = 2".
	 */
	public static Integer getIntegerProperty(List<String> params, int index) {
		return SCUtil.getIntegerFromRawObject(params.get(index), String.valueOf(index));
	}
	public static Integer getIntegerProperty(Properties properties, String propertyName) {
		String propertyValue = properties.getProperty(propertyName);
		return SCUtil.getIntegerProperty(propertyName, propertyValue);
	}

	public static Integer getIntegerProperty(ServletContext servletContext, String propertyName) {
		return SCUtil.getIntegerFromRawObject(servletContext.getAttribute(propertyName), propertyName);
	}

	/**
	 * Null and the literal text "null" both give null. Otherwise the whole string must be a
	 * decimal int, so " 12", "1.5" or "3000000000" throw Error naming the property.
	 */
	public static Integer getIntegerProperty(String propertyName, String propertyValue) {
		Integer toReturn = null;
		if (null != propertyValue) {
			if (propertyValue.equals("null")) {
				return null;
			}
			try {
				toReturn = new Integer(propertyValue);
			} catch (NumberFormatException e) {
				throw new Error("propertyName = "+propertyName+" returned a value that was neither null nor a number: \""+propertyValue+"\"");
			}
		}
		return toReturn;
	}

	/**
	 * Long counterpart of getIntegerFromRawObject; an Integer value is not widened and throws
	 * Error.
	 */
	public static Long getLongFromRawObject(Object obj, String propertyName) {
		if (null == obj) {
			return null;
		}
		if (obj instanceof String) {
			String propertyValue = (String)obj;
			return SCUtil.getLongProperty(propertyName, propertyValue);
		}
		if (obj instanceof Long) {
			return (Long)obj;
		}
		throw new Error("Unhandled type: "+obj.getClass().getName()+" for propertyName = "+propertyName);
	}

	public static Long getLongFromStringMap(Map<String, String> map, String key) {
		String value = map.get(key);
		return SCUtil.parseLongWithNull(value);
	}

	public static Long getLongProperty(HttpServletRequest request, String propertyName) {
		String propertyValue = request.getParameter(propertyName);
		return SCUtil.getLongProperty(propertyName, propertyValue);
	}

	public static Long getLongProperty(HttpSession session, String propertyName) {
		return SCUtil.getLongFromRawObject(session.getAttribute(propertyName), propertyName);
	}

	public static Long getLongProperty(List<String> params, int index) {
		return SCUtil.getLongFromRawObject(params.get(index), String.valueOf(index));
	}

	public static Long getLongProperty(Properties properties, String propertyName) {
		String propertyValue = properties.getProperty(propertyName);
		return SCUtil.getLongProperty(propertyName, propertyValue);
	}

	public static Long getLongProperty(ServletContext servletContext, String propertyName) {
		return SCUtil.getLongFromRawObject(servletContext.getAttribute(propertyName), propertyName);
	}

	/**
	 * Same rules as the Integer version, but the range is that of long, so "3000000000" parses.
	 */
	public static Long getLongProperty(String propertyName, String propertyValue) {
		Long toReturn = null;
		if (null != propertyValue) {
			if (propertyValue.equals("null")) {
				return null;
			}
			try {
				toReturn = new Long(propertyValue);
			} catch (NumberFormatException e) {
				throw new Error("propertyName = "+propertyName+" returned a value that was neither null nor a number: \""+propertyValue+"\"");
			}
		}
		return toReturn;
	}

	public static BigInteger getBigIntegerProperty(HttpServletRequest request, String propertyName) {
		String propertyValue = request.getParameter(propertyName);
		return SCUtil.getBigIntegerProperty(propertyName, propertyValue);
	}

	/**
	 * Any decimal digit string with an optional sign parses, with no range limit; "null" and null
	 * both give null.
	 */
	public static BigInteger getBigIntegerProperty(String propertyName, String propertyValue) {
		BigInteger toReturn = null;
		if (null != propertyValue) {
			if (propertyValue.equals("null")) {
				return null;
			}
			try {
				toReturn = new BigInteger(propertyValue);
			} catch (NumberFormatException e) {
				throw new Error("propertyName = "+propertyName+" returned a value that was neither null nor a number: \""+propertyValue+"\"");
			}
		}
		return toReturn;
	}

	public static String getNullAsEmptyStringOrData(String data) {
		return (data == null ? "" : data);
	}
	
	/**
	 * 32 hex digits, the length of a 128-bit MD5 digest.
	 */
	private static final int PASSWORD_HASH_LENGTH = 32;
	/**
	  * Returns an MD5 hash of this password, represented as an upper case hexadecimal string
	  * left-padded with zeros to 32 characters.
	  * 
	  * @param password the password to hash.
	  * 
	  * @return a string representing the MD5 hash.
	**/
	public static String getPasswordHash(String password)  {
		try {
				MessageDigest digest = MessageDigest.getInstance("MD5");       	
		
				digest.update(password.getBytes(), 0, password.length());
		
				// Signum 1 reads the digest as a positive number, so the hex text never has a
				// minus sign. Leading zeros vanish: a digest whose first byte is 0x0A gives 31
				// digits before padding.
				String rawHash = new BigInteger(1, digest.digest()).toString(16);
				
				StringBuffer toReturn = new StringBuffer(rawHash);
				
				while (toReturn.length() < PASSWORD_HASH_LENGTH) {
					toReturn.insert(0, "0"); //Restore leading zeros dropped by BigInteger.toString
				}
				return toReturn.toString().toUpperCase();
		} catch (NoSuchAlgorithmException e) {
			throw new Error("Java is corrupt.  MD5 does not exist", e);
		}
	}
	
	/**
	 * Project 42 gives "pid000042"; IDs above 999999 print all their digits.
	 */
	public static String getPidString(int projectID) {		
		return "pid"+getProjectIDAsZeroPaddedString(projectID);
	}
	
	public static String getHistoryIdString(int historyID) {
		// Twelve digits: history 7 gives "hist000000000007".
		DecimalFormat df = new DecimalFormat("000000000000");
		return "hist"+df.format(historyID);
	}
	
	/**
	 * Takes the first dot-separated label of the local host name. A name made only of dots splits
	 * into nothing and is returned whole. Lookup failures become Error.
	 */
	public static String getServerNameExcludingDomainPart() {
		try {
			String fullName = InetAddress.getLocalHost().getHostName();
			String[] nameTokens = fullName.split("\\.");
			if (nameTokens.length == 0) {
				return fullName;
			}
			final int expectedServerNameIndex = 0;
			return nameTokens[expectedServerNameIndex];
		} catch (Exception e) {
			throw new Error("Unable to retrieve the server name: ",e);
		}
	}
	
	/**
	 * With needServerName, the lower-cased short host name is prefixed, e.g.
	 * "build01-pid000042-hist000000000007"; generateTempFolderName asks for the form without it.
	 */
	public static String getDefaultHistoryRecordString(int projectId, int historyID, boolean needServerName) {
		if (needServerName) {
			return getServerNameExcludingDomainPart().toLowerCase()+"-"+getDefaultHistoryRecordString(projectId, historyID,false);
		}

		return getPidString(projectId)+"-"+getHistoryIdString(historyID);
	}

	/**
	 * Six-digit padding shared by getPidString and generateProjectPString.
	 */
	public static String getProjectIDAsZeroPaddedString(int projectID) {
		DecimalFormat df = new DecimalFormat("000000");
		return df.format(projectID);
	}

	/**
	 * Prints the trace, including its cause chain, into an in-memory writer and returns the
	 * collected text.
	 */
	public static String getStackTrace(Throwable t) {
		try {
        	StringWriter sw = new StringWriter();
        	PrintWriter pw = new PrintWriter(sw);
        	t.printStackTrace(pw);
        	pw.flush();
        	return sw.toString();
		} catch (Exception ee) {
			throw new Error("This should never happen.",ee);
        }
	}
	
	/**
	 * Only the first item opener is written here; each cause adds another "<li>" as separator, and
	 * the items are left unclosed, which HTML permits for li.
	 */
	public static String getAllThrowableMessagesHTML(Throwable t) {
		return "<ul style=\"margin: 15; padding: 0;\"><li>"+getAllThrowableMessages(t,"<li>")+"</ul>";
	}
	
	public static String getAllThrowableMessages(Throwable t) {
		return getAllThrowableMessages(t," :: ");
	}
	
	/**
	 * Recurses to the deepest cause first, then prefixes each level, so the outer exception comes
	 * first: "IOException::read failed :: EOFException::null". A null throwable gives "", which
	 * ends the chain without a trailing separator.
	 */
	public static String getAllThrowableMessages(Throwable t, String interExceptionSeparator) {
		if (t == null) {
			return "";
		}
		String next = getAllThrowableMessages(t.getCause(), interExceptionSeparator);
		String toReturn = t.getClass().getSimpleName()+"::"+t.getMessage();
		if ((next != null)&&(next.trim().length() > 0)) {
			toReturn = toReturn+interExceptionSeparator+next;
		}
		return toReturn;
	}

	/**
	 * Casts without checking, so any non-String value throws ClassCastException; null becomes ""
	 * only when returnNullAsEmptyString is set.
	 */
	public static String getStringFromRawObject(Object object, boolean returnNullAsEmptyString) {
		String toReturn = null;
		if (object != null) {
			toReturn = (String)object;
		} else if (returnNullAsEmptyString) {
			toReturn = "";
		}
		return toReturn;	
	}

	public static String getStringProperty(HttpSession session, String propertyName, boolean returnNullAsEmptyString) {
		Object obj = session.getAttribute(propertyName);
		return SCUtil.getStringFromRawObject(obj, returnNullAsEmptyString);
	}

	public static String getStringProperty(ServletContext sc, String propertyName, boolean returnNullAsEmptyString) {
		Object obj = sc.getAttribute(propertyName);
		return SCUtil.getStringFromRawObject(obj, returnNullAsEmptyString);
	}	

	/**
	 * Parses the whole request, then opens the first file part; null when no file was sent.
	 */
	public static InputStream getUploadedFileInputStream(HttpServletRequest request) throws Exception {
		FileItem item = getUploadedFileItem(request);
		if (item != null) {
			return item.getInputStream();			
		}
		return null;			
	}
	
	public static String getFileItemName(FileItem item) {
		String requestFileName = item.getName();
		int shortFileNameIndex = requestFileName.lastIndexOf("\\");
		if (shortFileNameIndex != -1) {
			requestFileName = requestFileName.substring(shortFileNameIndex + 1);
		}
		return requestFileName;
	}

	public static FileItem getUploadedFileItem(HttpServletRequest request) {
		List<FileItem> fileItems = getUploadedFileItems(request);
		return getUploadedFileItem(fileItems);
	}

	/**
	 * List order decides: the first non-form-field item wins, so with two files only the first is
	 * returned.
	 */
	public static FileItem getUploadedFileItem(List<FileItem> fileItems) {
		java.util.Iterator<FileItem> itr = fileItems.iterator();
		while (itr.hasNext()) {
			FileItem item = itr.next();
			if (!item.isFormField()) {
				return item;
			}
		}
		return null;
	}	
	
	/**
	 * Parts up to 1024*1024 bytes stay in memory, and larger ones are spooled into the configured
	 * temp root. Any parse failure, such as a request that is not multipart, becomes Error.
	 */
	public static List<FileItem> getUploadedFileItems(HttpServletRequest request) {
		List<FileItem> fileItems = null;
		DiskFileItemFactory factory = new DiskFileItemFactory();
		factory.setSizeThreshold(1024*1024);
		File tmpDir = Config.getTempFolderRootAsFile();
		factory.setRepository(tmpDir);
		ServletFileUpload uploadHandler = new ServletFileUpload(factory);
		try {
			fileItems = uploadHandler.parseRequest(request);
		}
		catch (Exception ex) {
			throw new Error("Cannot proceed with current operation: unable to get the uploaded file: ", ex);
		}
		return fileItems;
	}

	/**
	 * Serializes through DOM Load and Save with the declaration turned off, then prepends a fixed
	 * "<?xml version="1.0"?>" line that names no encoding.
	 */
	public static String getXMLFromXMLBean(XmlObject document) {
		try {
			DOMImplementationLS impl = (DOMImplementationLS)
			DOMImplementationRegistry.newInstance().getDOMImplementation("LS");
			LSSerializer writer = impl.createLSSerializer();
			writer.getDomConfig().setParameter("format-pretty-print", Boolean.TRUE); // Set this to true if the output needs to be beautified. 
			writer.getDomConfig().setParameter("xml-declaration", Boolean.FALSE);    // Set this to true if the declaration is needed to be outputted.
			LSOutput output = impl.createLSOutput();
			StringWriter stringWriter = new StringWriter();
			output.setCharacterStream(stringWriter);
			writer.write(document.getDomNode(), output);
			String toReturn = stringWriter.toString();
			toReturn = "<?xml version=\"1.0\"?>\n"+toReturn;
			return toReturn;
		} catch (Exception e) {
			throw new Error("Cannot generate xml data: ", e);
		}
	}

	/**
	 * Exact, case-sensitive match: only "Y" and "N" are accepted, "y" or " Y" throw Error, and a
	 * null input fails on the first equals call.
	 */
	public static boolean getYesOrNoAsBoolean(String yOrN) {
		if (yOrN.equals("Y") && !yOrN.equals("N")) {
			return true;
		}
		else if (!yOrN.equals("Y") && yOrN.equals("N")) {
			return false;
		}
		throw new Error("Value must be 'Y' or 'N'.  No other values are allowed.  You provided: '"+yOrN+"'");
	}
	

	/**
	 * True if the name contains any of " * / : < > ? \ | ' & ; #; spaces, parentheses and other
	 * punctuation pass.
	 */
	public static boolean hasSpecialCharacters(String name) {
		if (name.indexOf("\"")!=-1) {
			return true;
		}
		if (name.indexOf("*")!=-1) {
			return true;
		}
		if (name.indexOf("/")!=-1) {
			return true;
		}
		if (name.indexOf(":")!=-1) {
			return true;
		}
		if (name.indexOf("<")!=-1) {
			return true;
		}
		if (name.indexOf(">")!=-1) {
			return true;
		}
		if (name.indexOf("?")!=-1) {
			return true;
		}
		if (name.indexOf("\\")!=-1) {
			return true;
		}
		if (name.indexOf("|")!=-1) {
			return true;
		}	
		if (name.indexOf("'")!=-1) {
			return true;
		}			
		if (name.indexOf("&")!=-1) {
			return true;
		}
		if (name.indexOf(";")!=-1) {
			return true;
		}
		if (name.indexOf("#")!=-1) {
			return true;
		}
		return false;		
	}

	/**
	 * "<NOT NAMED>" appears as the property name in error messages because no name is known here.
	 */
	public static Integer parseIntegerWithNull(String string) {
		return SCUtil.getIntegerProperty("<NOT NAMED>", string);
	}

	public static Long parseLongWithNull(String string) {
		return SCUtil.getLongProperty("<NOT NAMED>", string);
	}

	/**
	 * Each implementation reads one schema version. parseVersionedXmlBeanDocument orders tries and
	 * upgrades by array position, and uses getVersion only to skip a repeated upgrade step.
	 */
	public interface VersionedXmlBeanParser {
		public String getName();
		public int getVersion();
		public XmlObject upgrade(XmlObject oldXmlObject) throws Exception;
		public XmlObject parse(Reader r) throws Exception;
	}

	/**
	 * Tries parsers from the last array entry backward until one parses and all of its upgrades
	 * succeed. With three parsers of versions 1, 2 and 3 and a version-1 document, suppose parsers
	 * 3 and 2 fail and parser 1 parses. Then parser 1 and parser 2 each call upgrade in turn, and
	 * the result is what parser 2's upgrade returns.
	 */
	public static XmlObject parseVersionedXmlBeanDocument(ControlDataType controlDataType, VersionedXmlBeanParser[] parsers, String originalXML, Log errorLog) throws Exception {
		XmlObject toReturn = null;
		// One slot per parser for its failure and the stage it reached, so the final report can
		// show where each attempt broke.
		Exception[] exceptions = new Exception[parsers.length];
		String[] parsingStages = new String[parsers.length];
		int parseMethodIndex = parsers.length - 1;
		while (parseMethodIndex >= 0) {
			try {
				parsingStages[parseMethodIndex] = "PARSE";
				
				XmlObject returnParse = parsers[parseMethodIndex].parse(new StringReader(originalXML));
				
				XmlObject returnConvert = returnParse;
				int lastVersion = parsers[parseMethodIndex].getVersion();
				// Upgrades run from the parsing index up to the second-to-last entry; a document
				// read by the last parser is returned without any upgrade.
				for (int convertMethodIndex = parseMethodIndex; convertMethodIndex < parsers.length - 1 ; convertMethodIndex++) {				
					// The first step always runs. A later step is skipped when its parser has the
					// same version as the previous applied step, so duplicate versions upgrade
					// only once.
					if ((parseMethodIndex == convertMethodIndex) || (lastVersion != parsers[convertMethodIndex].getVersion())) { //(Should catch the first time even if the versions are the same)
						parsingStages[parseMethodIndex] = "UPGRADE";
						
						returnConvert = parsers[convertMethodIndex].upgrade(returnConvert);
						
						lastVersion = parsers[convertMethodIndex].getVersion();
					}
				}				
				
				//If this point was reached, then the node is valid
				toReturn = returnConvert;				
				break;
			} catch (Exception e) {
				exceptions[parseMethodIndex] = e;
				parseMethodIndex--;
			}
		}
		if (null != toReturn) {
			return toReturn;
		}
		// Reached only when every parser failed, or when the array is empty and nothing is listed.
		// The report lists each parser from last to first with its stage and exception, is written
		// to errorLog, and is thrown.
		StringBuffer exceptionBuffer = new StringBuffer("Supposed "+controlDataType+" does not parse as any known type.");
		for (int i = exceptions.length - 1; i >= 0; i --) {
			exceptionBuffer.append("\n --------------------------------------\n");
			exceptionBuffer.append("Exception for "+parsers[i].getName()+" at stage = "+parsingStages[i]+":\n");
			exceptionBuffer.append(exceptions[i].getClass().getName()+"::"+exceptions[i].getMessage());
		}
		exceptionBuffer.append("\n --------------------------------------\n");
		errorLog.addMessage(Log.TYPE.ERROR, exceptionBuffer.toString());
		throw new Exception(exceptionBuffer.toString());
	}

	//Frames 0 and 1 are Thread.getStackTrace and this method; printing starts at the caller of this method.
	public static void printCallingMethodInformation(int numberOfStackFramesToDisplay) {
		StackTraceElement[] trace = Thread.currentThread().getStackTrace();
		final int INITIAL = 2;
		// The count is clamped to the frames that exist, so asking for 50 in a shallow stack
		// prints what is there without running past the end.
		if (trace.length < INITIAL + numberOfStackFramesToDisplay) {
			numberOfStackFramesToDisplay = trace.length - INITIAL;
		}
		for (int i = INITIAL; i < INITIAL+numberOfStackFramesToDisplay; i++) {
			System.err.println(""+trace[i].getClassName()+"."+trace[i].getMethodName()+":"+trace[i].getLineNumber());
		}
	}

	public static String safeStringValueOf(Integer integer) {
		if (integer == null) {
			return null;
		}
		return String.valueOf(integer);
	}

	public static void setDefaultXSDUtilitySVNInfoValues(Svn svn) {
		//Builds SVN keyword placeholders such as "$Author: $:" at runtime.
		svn.setAuthor("$A: $:".replaceAll("A","Author"));
		svn.setDate("$D: $:".replaceAll("D","Date"));
		svn.setHeadURL("$H: $:".replaceAll("H","HeadURL"));

		svn.setId("$I: $:".replaceAll("I","Id"));
		svn.setRevision("$R: $:".replaceAll("R","Revision"));
	}
	
	/**
	 * The success text is stored before the error check, so it stays in the session even when the
	 * log then throws. With 3 clean names and type SCRIPT it reads "3 SCRIPT file(s) has been
	 * successfully imported into the project."
	 */
	public static void setFileCountSuccessMessageAndThrowExceptionIfContainsErrorsOrWarnings(ControlDataType type, HttpSession session, BuildLog buildLog) throws Exception {
		int count = buildLog.getCountOfNamesWithNoErrors();
		if (count > 0) {
			String message = count+" "+type.toString().toUpperCase()+" file(s) has been successfully imported into the project.";
			session.setAttribute("success-parsing",message);
		}
		buildLog.throwExceptionIfContainsErrorsOrWarnings();
	}
	
	/**
	 * False only when the User-Agent contains "MSIE 7.0" or "MSIE 8.0"; every other agent,
	 * including other MSIE versions, gives true.
	 */
	private static boolean notIE7OrAbove(HttpServletRequest request) {
		if ( (request.getHeader("User-Agent").indexOf("MSIE 7.0") == -1) && (request.getHeader("User-Agent").indexOf("MSIE 8.0") == -1) )  {
			return true;
		}
		else {
			return false;
		}
	}
	
	/**
	 * IE 7 and 8 get an unquoted name with spaces encoded as %20; all others get the name in
	 * quotes, e.g. filename="my build.7z".
	 */
	public static void setFileNameToResponseHeaderDependsOnBrowser(HttpServletRequest request, HttpServletResponse response, String fileName) {
        if (notIE7OrAbove(request)) {
	        // Set filename for download.
			response.setHeader("Content-disposition", "attachment; filename=\""+fileName+"\"");
        } else {
	        response.setHeader("Content-disposition", "attachment; filename="+fileName.replaceAll(" ", "%20"));
        }	
	}
	
	/**
	 * Returns quietly for an existing directory; a null file, a missing path or a plain file each
	 * throw Error.
	 */
	public static void throwExceptionIfFileDoesNotExistOrIsNotDirectory(File file) {
		if (file == null) {
			throw new Error("File cannot be null.");
		}
		if (file.exists() && file.isDirectory()) {
			return;
		}
		throw new Error("Invalid "+file.getPath()+"; path either doesn't exist, or isn't a directory");
	}

	/**
	 * Validation errors are collected by the listener. When any exist, the exception carries each
	 * error on its own line, followed by the full document text between dashed rules. With no
	 * errors the built text is discarded.
	 */
	public static void validateXmlBeanDocument(XmlObject document) throws Exception {
		XmlOptions xmlOptions = new XmlOptions();
		List<XmlError> toReturn = new ArrayList<XmlError>();
		xmlOptions.setErrorListener(toReturn);
		document.validate(xmlOptions);
		StringBuffer buff = new StringBuffer();
		for (int j = 0; j < toReturn.size(); j++) {
			buff.append("\n"+toReturn.get(j));
		}
		buff.append("\n-----------------------------------\n");
		buff.append(document.toString());
		buff.append("\n-----------------------------------\n");
		if (toReturn.size() > 0) {
			throw new Exception(buff.toString());
		}
	}
	
	/**
	 * The target folder comes from the project in CurrentProjectContextHolder plus
	 * historySequence, and is created first. The text is written as UTF-8, appended or replacing
	 * by the append flag.
	 */
	public static void writeToTempFile(StringBuffer output, Integer historySequence, boolean append, String tempFileName) throws Exception {
		String targetFolder = SCUtil.generateTempFolderName(CurrentProjectContextHolder.getProjectId(),historySequence);
		File folder = new File(targetFolder);
		folder.mkdirs();
		String fileName = targetFolder + GeneralConstants.FOLDER_SEPARATOR + tempFileName;
		Writer out = null;
		try {
	    	FileOutputStream fos = new FileOutputStream(fileName,append);			
	    	out = new OutputStreamWriter(fos, "UTF-8");
	        out.write(output.toString());			
		}
		finally {
			IOUtils.closeQuietly(out);
		}
	}

	/**
	 * Splits elapsed time into whole minutes and leftover whole seconds, dropping milliseconds:
	 * 125500 ms gives 2 minutes, 5 seconds. With finished false only an "initialized" line is
	 * returned.
	 */
	public static String getBuildMessage(long diffTimeMS,String sectionID, boolean finished) {
		String toReturn = "";
		if (finished) {
			long diffMinutes = diffTimeMS / (60 * 1000);
			long diffSeconds = (diffTimeMS - (diffMinutes * (60 * 1000))) / 1000;
			toReturn = "<b>"+sectionID+"</b> completed in   <b>"+diffMinutes+"</b> minutes, <b>"+diffSeconds+"</b> seconds.\n";
		} else {
			toReturn = "<b>"+sectionID+"</b> initialized.\n";
		}
		return toReturn;
	}	

	/**
	 * Collects only plain form fields; a field name sent twice keeps the last value, because put
	 * overwrites.
	 */
	public static Map<String, String> getRequestParameterListFromMultipartForm(List<FileItem> fileItems) {
		Map<String, String> parameterMap = new HashMap<String, String>();
		java.util.Iterator<FileItem> itr = fileItems.iterator();
		while (itr.hasNext()) {
			FileItem item = itr.next();
			if (item.isFormField()) {
				parameterMap.put(item.getFieldName(), item.getString());
			}
		}
		return parameterMap;
	}    
	
	public static void deleteTempFolder(File folderToDelete) {
		if (folderToDelete.exists()) {
			deleteFilesInDir(folderToDelete);
		}
	}

	/**
	 * With isEncrypted, the file is read through a CipherInputStream using the cipher from
	 * Encryption.getDecryptedCipherInstance. Either way the caller owns the returned stream and
	 * must close it.
	 */
	public static InputStream getInputStream(boolean isEncrypted, File file) throws Exception
	{
		InputStream fileInputStream = null;
		if (isEncrypted) {
			FileInputStream fis = new FileInputStream(file);
			CipherInputStream is = new CipherInputStream(new BufferedInputStream(fis), Encryption.getDecryptedCipherInstance());
			return is;
		}
		else {
    		fileInputStream = new FileInputStream(file);
    		return fileInputStream;
		}		
	}
	
	/**
	 * Takes the name after the last "/", or after the last "\" only when there is no "/", and cuts
	 * at the first dot. "data/ORDERS.v2.csv" gives "ORDERS", trimmed; a name with no dot throws
	 * Error.
	 */
	public static String getTableName(String fileName) {
		int startIndex = fileName.lastIndexOf("/");
		if (startIndex == -1) {
			startIndex = fileName.lastIndexOf("\\");
		}
		String temp = fileName;
		if (startIndex != -1) {
			temp = fileName.substring(startIndex + 1);
		}
		int extensionIndex = temp.indexOf(".");
		if (extensionIndex == -1) {
			throw new Error("Invalid filename - no extension found: "+fileName);
		}
		return temp.substring(0, extensionIndex).trim();
	}

	/**
	 * Creates the folder first, writes UTF-8, and rethrows any failure as Error naming the folder
	 * and file; append false replaces the existing content.
	 */
	public static void writeToFile(String output, boolean append, File targetFolder, String fileName){
		targetFolder.mkdirs();
		File f = new File(targetFolder, fileName);
		Writer out = null;
		try {
	    	out = new OutputStreamWriter(new FileOutputStream(f, append), "UTF-8");
	        out.write(output);
		} catch (Exception e) {
			throw new Error("Error while wriging to file in targetFolder = "+targetFolder+", fileName = "+fileName, e);
		} finally {
			IOUtils.closeQuietly(out);
		}
	}

	public static void writeToFile(StringBuffer output, boolean append, File targetFolder, String fileName){
		writeToFile(output.toString(),append,targetFolder,fileName);
	}

	/**
	 * setActionIDsForInsertIntoScenarioDetails()
	 * 
	 * Writes four consecutive arguments starting at index: the injectorId goes into the
	 * slot that matches the node type (SCR, SCN, NAV or API, in that order) and the
	 * other three slots are set to null.
	 * 
	 * @param args			The argument array to fill.
	 * @param nodeType		The node type: SCR, SCN, NAV or API.
	 * @param injectorId	The ID to store in the matching slot.
	 * @param index			The starting index in the array.
	 *
	 * @return				The next unused index.
	 */
	public static int setActionIDsForInsertIntoScenarioDetails (Object[] args, String nodeType, Integer injectorId, int index) {
		// With index 3, type NAV and ID 7, slots 3 to 6 become null, null, 7, null and 7 is
		// returned; an unknown type throws before any slot is written.
		if (nodeType.equals("SCR")) {
			args[index++] = injectorId;
			args[index++] = null;
			args[index++] = null;
			args[index++] = null;
		}
		else if (nodeType.equals("SCN")){
			args[index++] = null;
			args[index++] = injectorId;
			args[index++] = null;
			args[index++] = null;
		}else if (nodeType.equals("NAV")){
			args[index++] = null;
			args[index++] = null;
			args[index++] = injectorId;
			args[index++] = null;			
		}else if(nodeType.equals("API")){
			args[index++] = null;
			args[index++] = null;
			args[index++] = null;
			args[index++] = injectorId;
		}else{
			throw new Error("Invalid nodeType = "+nodeType);
		}
		return index;
	}
	
	/**
	 * matches() requires the whole label to be non-whitespace; an empty string would pass this
	 * pattern, but validateLabel rejects empty labels first.
	 */
	private static final Pattern NON_WHITESPACE_PATTERN = Pattern.compile("\\S*");
	/**
	 * Dot-separated date, a hyphen, then 24-hour time to the second, e.g. a time part such as
	 * "14:05:09".
	 */
	public static final String STANDARD_DATE_FORMAT = "yyyy.MM.dd-HH:mm:ss";
	/**
	 * Prefix of the project part of schema names; see generateProjectPString.
	 */
	static final String SCHEMA_NAME_PROJECT_SUBNAME_PREFIX = "P";
	static final String SCHEMA_NAME_INFIX_SEPARATOR = "_";

	/**
	 * validateLabel()
	 * 
	 * Checks that a label is not null or empty and contains no commas, lower case
	 * characters or whitespace.
	 * 
	 * @param label
	 * @throws Error if the label is not valid
	 * 
	 */
	public static void validateLabel(String label) {
		// Checks run in order, and the first broken rule is reported: "ab,c" fails on the comma,
		// "Ab" on lower case, and "A B" only on whitespace. Digits, underscores and other
		// punctuation pass. Because commas are banned, labels joined by joinCommaDelimitedLabels
		// split back unchanged through splitCommaDelimitedLabels.
		if ((label == null) || (label.trim().length() == 0)) {
			throw new Error("Labels may not be null or empty.");
		}
		
		int indexOf = label.indexOf(",");
		if (indexOf != -1) {
			throw new Error("Commas are not allowed in the label: '"+label+"'");
		}
		if (!label.equals(label.toUpperCase())) {
			throw new Error("Lower case characters are not allowed in the label: '"+label+"'");
		}
		if (!NON_WHITESPACE_PATTERN.matcher(label).matches()) {
			throw new Error("Whitespace characters are not allowed in the label: '"+label+"'");
		}
	}
	
	/* Callback applied to each file by applyMethodToAllFilesInDirectoryTree. */
	public interface ApplyMethod {
		void method(File file);
	}
	
	/**
	 * The callback gets every non-directory entry and every directory whose name is in the skip
	 * list. A skipped directory is passed whole and not entered, while other directories are only
	 * descended into. A root that is a file goes straight to the callback.
	 */
	public static void applyMethodToAllFilesInDirectoryTree (List<String> directoryNamesToSkip, File pathToApplyTo, ApplyMethod methodToApply) {
		if (!pathToApplyTo.isDirectory() || directoryNamesToSkip.contains(pathToApplyTo.getName())) {
			methodToApply.method(pathToApplyTo);
		}
		else {
			for (File subPath : pathToApplyTo.listFiles()) {
				applyMethodToAllFilesInDirectoryTree(directoryNamesToSkip, subPath, methodToApply);
			}
		}
	}

	/**
	 * Reads the whole file with IOUtils.toString, which decodes with the platform default charset.
	 */
	public static String fileToString(File file) throws Exception {
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
			return IOUtils.toString(fis);
		} finally {
			IOUtils.closeQuietly(fis);
		}
	}

	/**
	 * Splits on commas and trims each part: " a, b ,c" gives [a, b, c]. A trailing comma yields a
	 * final empty string, and null or blank input gives an empty list.
	 */
	public static List<String> getActions(String  actions){
		String temp = actions;
		List<String> res = new ArrayList<String>();		
		if ((actions==null)||(actions.trim().equalsIgnoreCase(""))){			
			return res;
		}else{
			boolean COMPLETED = false;
			while(!COMPLETED) {
				int index =  temp.indexOf(",");
				if (index == -1){					
					res.add(temp.trim());
					COMPLETED = true;
					continue;
				}
				String action = temp.substring(0, index);
				res.add(action.trim());
				temp = temp.substring(index+1); 
			}
			return res;
		}
	}
	
	/**
	 * calculateProjectNameFromBuildZipFileName()
	 * 
	 * Builds a project name from the build file name without its extension, followed by
	 * "-" and the project ID string.
	 * 
	 * @param projectId
	 * @param buildZipFileName
	 * 
	 * @return the project name
	 * 
	 */

	public static String calculateProjectNameFromBuildZipFileName(Integer projectId, String buildZipFileName) {
		// "demo.zip" with project 42 gives "demo-pid000042"; only the last dot is cut, so
		// "demo.v1.zip" gives "demo.v1-pid000042".
		String projectName = buildZipFileName;
		int indexOf = buildZipFileName.lastIndexOf(".");			
		if (indexOf != -1) {
			projectName = buildZipFileName.substring(0, indexOf);
		}		
		projectName = projectName + "-" + SCUtil.getPidString(projectId);
		return projectName;
	}
	
	/**
	 * Groups by thousands with the default locale's separator: 1234567 gives "1,234,567" in an
	 * English locale.
	 */
	public static String formatNumberWithComma(int number) {
		DecimalFormat myFormatter = new DecimalFormat("###,###,###,###");
		return myFormatter.format(number);
	}
	
	/**
	 * Both divisions are whole-number. 500 ms counts as 1 second, so the division is never by
	 * zero. 5 records in 10 seconds gives 0 per second, which is then replaced by the record
	 * count, 5.
	 */
	public static String getRecordStatisticsMessage(long diffTimeMS, int recordCount) {
		long diffMinutes = diffTimeMS / (60 * 1000);
		long diffAllSeconds = diffTimeMS / 1000;
		if (diffAllSeconds == 0) {
			diffAllSeconds = 1;//fix when 0 seconds as denominator
		}
		long diffSeconds = (diffTimeMS - (diffMinutes * (60 * 1000))) / 1000;
		long recordsPerSecond = recordCount / diffAllSeconds;
		if (recordsPerSecond == 0) {
			recordsPerSecond = recordCount;//fix if rounding function results in zero
		}
		String toReturn = "<b>"+diffMinutes+"</b> minute(s), <b>"+diffSeconds+"</b> second(s), an average of <b>"+recordsPerSecond+"</b> record(s) per second.\n";
		return toReturn;
	}

	/**
	 * Prints the stack trace as a side effect, then joins the class name and message of each
	 * level, outermost first, with " :: Caused by :: ", and cuts the separator after the last
	 * cause.
	 */
	public static String getCompositeExceptionMessage(Throwable t) {
		t.printStackTrace();
		final String INFIX = " :: Caused by :: ";
		StringBuffer toReturn = new StringBuffer();
		Throwable temp = t;
		while (temp != null) {
			toReturn.append(temp.getClass().getName()+": ");
			toReturn.append(temp.getMessage());
			toReturn.append(INFIX);
			temp = temp.getCause();
		}
		toReturn.setLength(toReturn.length() - INFIX.length());
		return toReturn.toString();
	}

	/**
	 * Lists every file under startFolder recursively, skipping ".svn" folders through the
	 * SVN-aware directory filter; a start that is not a directory gives an empty list.
	 */
	public static List<File> getFiles(File startFolder) {
		List<File> allFiles = new ArrayList<File>();
		if (startFolder.isDirectory()) {
			IOFileFilter fileFilter = FileFilterUtils.trueFileFilter();
			IOFileFilter dirFilter = FileFilterUtils.makeSVNAware(null);
			allFiles = new ArrayList<File>(FileUtils.listFiles(startFolder, fileFilter, dirFilter));
		}
		return allFiles;
	}
	
	/**
	 * Each run of whitespace, including tabs and line breaks, becomes one space: "a\t\n b" gives
	 * "a b". Leading and trailing runs are kept as single spaces.
	 */
	public static String convertAllWhitespaceToNormalSpaces(String input) {
		if (null == input) {
			return null;
		}
		return input.replaceAll("\\s+"," ");
	}

	/**
	 * Splits into ceil(size / splitListSize) chunks, with the last one holding the rest: 10 items
	 * in chunks of 4 give sizes 4, 4 and 2. Chunks are subList views backed by the source list. An
	 * empty list gives no chunks, and a size of 0 throws ArithmeticException.
	 */
	public static <E> List<List<E>> splitList(List<E> list, int splitListSize) {
		List<List<E>> toReturn = new ArrayList<List<E>>();
		int chunks = (list.size() / splitListSize);
		if (list.size() % splitListSize != 0) {
			chunks++;
		}
		for (int i = 0; i < chunks; i++) {
			List<E> arr = null;
			if (i != chunks - 1) {
				arr = list.subList(i * splitListSize, (i + 1) * splitListSize);
			}
			else {
				arr = list.subList(i * splitListSize, list.size());
			}
			toReturn.add(arr);
		}
		return toReturn;
	}

	/**
	 * Finds non-overlapping matches and resumes after each hit: "aaaa" searched for "aa" gives [0,
	 * 2], not [0, 1, 2].
	 */
	public static List<Integer> getAllIndicesOf(String sourceString, String indexOf) {
		List<Integer> toReturn = new ArrayList<Integer>();
		for (int index = sourceString.indexOf(indexOf, 0); index != -1; index = sourceString.indexOf(indexOf,index + indexOf.length()))
		{
		   toReturn.add(index);
		}
		return toReturn;		
	}
	
	/**
	 * Get a standard date formatter.
	 * 
	 * @return SimpleDateFormat is the standard date formatter.
	 */
	public static SimpleDateFormat getStandardDateFormatter() {
		// A new formatter per call, because SimpleDateFormat keeps mutable parsing state and one
		// instance is not meant to be shared across threads.
		return new SimpleDateFormat(STANDARD_DATE_FORMAT);
	}
	
	/**
	 * Parse the string into a date using the standard date format.
	 * 
	 * @param date
	 * @return the parsed date
	 * @throws Error if the string cannot be parsed
	 */
	public static Date parseStandardDate(String date) {
		try {
			return getStandardDateFormatter().parse(date);
		} catch (Exception e) {
			// This is a terminal error; if parsing the date fails we throw an error.
			throw new Error("Error parsing date string = '"+date+"'; expected date format was: '"+STANDARD_DATE_FORMAT+"'", e);
		}
	}

	/**
	 * Formats with STANDARD_DATE_FORMAT, the same pattern parseStandardDate reads back.
	 */
	public static String getStandardDateAsString(Date date) {
		return new SimpleDateFormat(STANDARD_DATE_FORMAT).format(date);
	}

	/**
	 * Creates the parent folders and an empty file when missing, so a status that was never
	 * written reads as "" instead of failing.
	 */
	public static String getStatusMessage(File statusFile, HttpServletRequest request, boolean insertHtmlLineBreak) throws Exception  {
		statusFile.getParentFile().mkdirs();
		statusFile.createNewFile();
		String toReturn = FileUtils.readFileToString(statusFile);
		if (insertHtmlLineBreak) {
			toReturn = getStatusMessageWithHtmlLineBreak(toReturn);						
		}
		return toReturn;
	}
	
	/**
	 * Same behavior as the overload above; shouldStopBuildProcess calls that overload with a null
	 * request.
	 */
	public static String getStatusMessage(File statusFile, boolean insertHtmlLineBreak) throws Exception  {
		statusFile.getParentFile().mkdirs();
		statusFile.createNewFile();
		String toReturn = FileUtils.readFileToString(statusFile);
		if (insertHtmlLineBreak) {
			toReturn = getStatusMessageWithHtmlLineBreak(toReturn);						
		}
		return toReturn;
	}
	
	/**
	 * Appends "<br/>" after every line, including the last: "a\nb" gives "a<br/>b<br/>", and an
	 * empty status gives "".
	 */
	public static String getStatusMessageWithHtmlLineBreak(String status) throws Exception  {
		StringBuffer buffer = new StringBuffer();            
		BufferedReader reader = new BufferedReader(new StringReader(status));
		String line = null;
		while ((line = reader.readLine()) != null) {
			buffer.append(line + "<br/>");
		}	
		return buffer.toString();
	}
	
	/**
	 * Seconds and minutes wrap at 60 but hours do not wrap at 24: 3725000 ms gives "01:02:05" and
	 * 90000000 ms gives "25:00:00". Milliseconds are dropped.
	 */
	public static String getHoursMinutesSecondsFromMilliseconds(long ms) {
	    String format = String.format("%%0%dd", 2);
	    ms = ms / 1000;
	    String seconds = String.format(format, ms % 60);
	    String minutes = String.format(format, (ms % 3600) / 60);
	    String hours = String.format(format, ms / 3600);
	    String time =  hours + ":" + minutes + ":" + seconds;
	    return time;
	}
	
	/**
	 * ["A", "B"] gives "A,B"; the comma added after the last label is cut afterwards. Null or
	 * empty input throws Error instead of returning "".
	 */
	public static String joinCommaDelimitedLabels(List<String> labels) {
		if ((labels == null) || (labels.isEmpty())) {
			throw new Error("Cannot get labels from an empty or null list.");
		}
		StringBuffer toReturn = new StringBuffer();
		for (String label : labels) {
			toReturn.append(label).append(",");
		}
		toReturn.setLength(toReturn.length() - ",".length());
		return toReturn.toString();
	}
	
	/**
	 * Parse a list of labels that are comma delimited.
	 * 
	 * @param line - line to parse
	 * @return - a list of labels
	 * @throws Error if the line is null or empty
	 */
	public static List<String> splitCommaDelimitedLabels(String line) {
		if ((line == null) || (line.trim().length() == 0)) {
			throw new Error("Cannot get labels from an empty or null string.");
		}
		// The result is fixed-size and entries are not trimmed. String.split drops trailing empty
		// entries, so "A,B," gives [A, B] while "A,,B" keeps an empty middle entry.
		return Arrays.asList(line.split(","));
	}

	public static List<String> splitStringBySeparator(String line, String sep) {
		if (line == null) {
			return new ArrayList<String>();
		}
		// The separator is matched as a whole string, not as a set of characters. Null input gives
		// an empty, modifiable list; other input gives a fixed-size one.
		return Arrays.asList(StringUtils.splitByWholeSeparator(line, sep));
	}
	
	public static String removeCommas(String line) {
		if (line == null) {
			return null;
		}
		// Lower-cases the text as well as turning each comma into a space: "A,B" gives "a b".
		String result = line.toLowerCase();
		result =  result.replaceAll(",", " ");
		return result;
	}
	
	public static String revertBackslashToSlash(String input) {
		String output = "" ;
		// Trailing empty parts are dropped by split, so "a\b\" gives "a/b", while a doubled
		// backslash, as in "a\\b", gives "a//b".
		String[] tmp = input.split("\\\\");		
		for (int i=0; i<tmp.length; i++) {
			output += tmp[i];
			if (i!=tmp.length-1) {
				output += "/";
			}
		}
		return output;
	}
	
	/**
	 * One entry per Properties, in list order; a missing key adds null.
	 */
	public static List<String> getValuesFromProperties(List<Properties> props, String propertyName){
		List<String> toReturn = new ArrayList<String>();
		for(Properties prop : props){
			String profileName = prop.getProperty(propertyName);
			toReturn.add(profileName);
		}
		
		return toReturn;
	}
	
	/**
	 * Returns the first Properties whose value for propertyName equals name, or null when none
	 * does.
	 */
	public static Properties getPropertiesFromName(List<Properties> props, String propertyName, String name){
		Properties p = null;
		for(Properties prop : props){
			if(prop.getProperty(propertyName).equals(name)){
				p = prop;
				break;
			}
		}
		return p;
	}
	
	/**
	 * Entries are trimmed, but only those empty before trimming are dropped: "a,,b" gives [a, b],
	 * while "a, ,b" gives [a, "", b].
	 */
	public static List<String> parseArgumentStringToList(String arrayString){
		List<String> toReturn = new ArrayList<String>();
		
        if (arrayString != null) {
            // Use the String trim() function to get rid of leading and trailing
            //  whitespace.
        	String[] aStr = arrayString.trim().split(",");
            for(String element : aStr){
            	if(!element.equals("")){
            		toReturn.add(element.trim());
            	}
            }
        }
        return toReturn;
	}
	
	public static void printStackTraceIfNotPageLoadAbortedException (Throwable t) {
		// Prints the trace unless t is a SocketException whose message is exactly "Broken pipe" or
		// "Connection reset".
		if (!(t instanceof SocketException) || !t.getMessage().equals("Broken pipe") && !t.getMessage().equals("Connection reset")) {
			t.printStackTrace();
		}
	}
	
	/**
	 * The build folder is created first. The multipart body is parsed once and reused for both the
	 * file part and the form fields, and only then are the name and extension checked. With
	 * onlyZipFile the extension must be zip or 7z in any letter case; the file is written into the
	 * build folder under its bare name.
	 */
	public static UploadedObject saveBuildFile(HttpServletRequest request, Integer targetProjectId, Integer historySequence, boolean onlyZipFile) throws Exception {
		UploadedObject uploadedObject = new UploadedObject();
		File buildFolder = getBuildFolder(targetProjectId, historySequence);		
		List<FileItem> fileItems = getUploadedFileItems(request);
		FileItem selectedItem = getUploadedFileItem(fileItems);
		if (selectedItem == null) {
			throw new Error("Could not locate uploaded object filename; could not load content/zip");
		}
		// File.getName strips any folder part sent with the upload, using the server's separator.
		uploadedObject.fileName = new File(selectedItem.getName()).getName();

		uploadedObject.parameterNameToValueMap.putAll(getRequestParameterListFromMultipartForm(fileItems));
		if ((onlyZipFile) && ((uploadedObject.fileName == null) || (uploadedObject.fileName.trim().length() == 0))) {
			throw new Exception("You must select a project 7z/ZIP file.");
		}
		String fileExtension = SCUtil.getFileExtension(uploadedObject.fileName);
		if ((onlyZipFile) && ((fileExtension == null) || (!fileExtension.equalsIgnoreCase("zip") && (!fileExtension.equalsIgnoreCase("7z"))))) {
			throw new Exception("You must select a 7z/ZIP file.");
		} 
		File file = new File(buildFolder, uploadedObject.fileName);
		selectedItem.write(file);
		return uploadedObject;
	}
	
	public static void throwExceptionIfUnacceptableUserAgent(String userAgent) throws Exception {		
		// A null agent passes; any agent containing "MSIE 6" is rejected with a checked exception.
		if ((userAgent!=null)&&(userAgent.indexOf("MSIE 6")!=-1)) {
			throw new Exception("Error:  MSIE 6 is incompatible with this operation.  Please use a web browser certified with Configurator.  For more information, please see the Configurator Installation Guide.");
		}
	}

	public static <E> String getCommaDelimitedList(Collection<E> objects) {
		return getDelimitedList(objects, "", ",");
	}
	
	/**
	 * Each item is wrapped in enclosingCharacters and followed by the delimiter, which is cut once
	 * at the end: items 1 and 2 with "'" and ", " give "'1', '2'". An empty collection gives "".
	 */
	public static <E> String getDelimitedList(Collection<E> objects, String enclosingCharacters, String delimiter) {
		StringBuffer toReturn = new StringBuffer();		
		for (Object object : objects) {
			toReturn.append(enclosingCharacters);
			toReturn.append(String.valueOf(object));
			toReturn.append(enclosingCharacters);
			toReturn.append(delimiter);
		}
		if (toReturn.length() > 0) {
			toReturn.setLength(toReturn.length() - delimiter.length());
		}
		return toReturn.toString();
	}

	/**
	 * Project 42 gives "P000042"; generateProjectSchemaName prefixes it with the configured schema
	 * prefix and "_".
	 */
	public static String generateProjectPString(int projectId) {
		return SCHEMA_NAME_PROJECT_SUBNAME_PREFIX + SCUtil.getProjectIDAsZeroPaddedString(projectId);
	}

	public static String generateProjectSchemaName(int projectId) {
		return Config.getSchemaNamePrefix() + SCHEMA_NAME_INFIX_SEPARATOR + generateProjectPString(projectId);
	}

	/**
	 * shouldStopBuildProcess()
	 * 
	 * Checks whether the last line of the error status file says that the
	 * build process was terminated.
	 * 
	 * @param errorStatusFile
	 * @return true if the build process should stop
	 * @throws Exception
	 */
	public static boolean shouldStopBuildProcess(File errorStatusFile) throws Exception {
		boolean shouldStop = false;
    	// A file holding "step 1\nBuild process terminated\n" reads as "step 1<br/>Build process
    	// terminated<br/>". The trailing break is removed and the text after the last remaining
    	// break is compared, so this returns true. A one-line file has no earlier break and is
    	// compared whole.
    	String message = getStatusMessage(errorStatusFile, null, true);
    	if ((message.trim().length() > 0) && (message.trim().lastIndexOf("<br/>") != -1)) {
    		message = StringUtils.removeEnd(message.trim(), "<br/>");
    		int lastBreak = message.lastIndexOf("<br/>");
    		message = (lastBreak == -1) ? message : message.substring(lastBreak + "<br/>".length());
    		if (message.trim().equals("Build process terminated")) {
    			shouldStop = true;
    		}
    	}	
    	return shouldStop;
	}
	
	/**
	 * Same layout as STANDARD_DATE_FORMAT but with a space instead of the hyphen, at second
	 * precision; checkScenarioConcurrentAccess uses it to cut database times down to seconds.
	 */
	public static SimpleDateFormat getScenarioServletDateFormat() {
		return new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
	}

	/**
	 * Each array is rendered by Arrays.toString and joined with ", ": {1, 2} and {3} give "[1, 2],
	 * [3]".
	 */
	public static <E> String getToStringForCollectionOfArrays(Collection<E[]> objects) {
		String COMMA = ", ";
		StringBuffer toReturn = new StringBuffer();
		for (E[] arr : objects) {
			toReturn.append(Arrays.toString(arr));
			toReturn.append(COMMA);
		}
		if (toReturn.length() > 0) {
			toReturn.setLength(toReturn.length() - COMMA.length());
		}
		return toReturn.toString();
	}

	/**
	 * Escapes a string to be used in a file system. Spaces and the characters
	 * : &lt; &gt; * / | \ become '-', and parentheses become square brackets.
	 * @param str - String to escape.
	 * @return String with escaped characters.
	 */
	public static final String escapeStringForFileSystem(String str){
		// "a b(1):c" gives "a-b[1]-c"; quotes, question marks and other characters are left as
		// they are.
		return str.replaceAll(" ", "-")
				.replaceAll("\\:", "-")
				.replaceAll("\\<", "-")
				.replaceAll("\\>", "-")
				.replaceAll("\\*", "-")
				.replaceAll("\\/", "-")
				.replaceAll("\\|", "-")
				.replaceAll("\\\\", "-")
				.replaceAll("\\(", "[")
				.replaceAll("\\)", "]");
	}

	/**
	 * Returns a link to the data editor page for the given table ID.
	 * @param tableName 
	 * @param tableId 
	 * @return String like  "<a href=\"newdataentry.jsp?TableID=" + tableId + "\">" + tableName + "</a>"
	 */
	public static String getDataEditorLink(int tableId, String tableName){
		return "<a href=\"newdataentry.jsp?TableID=" + tableId + "\">" + tableName + "</a>";
	}
	
	/**
	 * Get all the element names on the path; in order from root to leaves.
	 * @param path
	 * @return
	 */
	public static List<String> getPathElements(File path){
		// Walks up through getParentFile and then reverses, so "a/b/c" gives [a, b, c]. On a
		// Unix-style system an absolute path starts with the root's empty name: "/a/b" gives ["",
		// a, b].
		List<String> toReturn = new ArrayList<String>();
		File current = path;
		do {
			toReturn.add(current.getName());
			
			current = current.getParentFile();
		}
		while (current != null); 
		Collections.reverse(toReturn);
		return toReturn;
	}
	

	/**
	 * Get all folders with the given name, starting the search in the given root.
	 * A matching folder is added and not searched further.
	 * @param root		Search here.
	 * @param name		The name of the folder to match
	 * @param accumulator	Put all result files in here.
	 */
	public static void getFoldersOfNameRecursively(File root, String name, Collection<File> accumulator) {
		// A plain file is ignored. The starting folder itself is checked too, so calling this on a
		// folder that has the given name adds just that folder.
		if (root.isDirectory()) {
			if (root.getName().equals(name)) {
				accumulator.add(root);
			}
			else {
				for (File sub : root.listFiles()) {
					getFoldersOfNameRecursively(sub, name, accumulator);
				}
			}
		}
	}
	
	/**
	 * Counts as encrypted when "PACKAGE" appears nowhere in the file, compared line by line in any
	 * letter case.
	 */
	public static boolean isPLSQLFileEncrypted(File file) throws Exception {
		return (!hasText(file, "PACKAGE"));
	}

	/**
	 * Same test with "select": any file that lacks that word in any letter case counts as
	 * encrypted.
	 */
	public static boolean isSQLFileEncrypted(File file) throws Exception {
		return (!hasText(file, "select"));
	}

	public static boolean isXMLFileEncrypted(File file) throws Exception {
		FileInputStream fis = null;			
		try {
			fis = new FileInputStream(file);
			return isXMLStreamEncrypted(fis);
		} finally {
			IOUtils.closeQuietly(fis);
		}
	}

	/**
	 * A stream without "<?xml" on any line counts as encrypted; hasText closes the stream, so it
	 * cannot be read again afterwards.
	 */
	public static boolean isXMLStreamEncrypted(InputStream is) throws Exception {
		return (!hasText(is, "<?xml"));
	}


	/**
	 * Searches line by line in any letter case, decoding with the platform default charset. It
	 * stops at the first hit and closes both the reader and the given stream in every case.
	 */
	public static boolean hasText(InputStream is, String textToFind) throws Exception {
		BufferedReader br = null;
		String line;
		try {
			br = new BufferedReader(new InputStreamReader(is));
			while ((line = br.readLine()) != null) {
				if (line.toLowerCase().indexOf(textToFind.toLowerCase()) != -1) {
					return true;
				}
			}
			return false;
		} finally {
			IOUtils.closeQuietly(br);
			IOUtils.closeQuietly(is);
		}
	}

	public static boolean hasText(File file, String textToFind) throws Exception {			
		FileInputStream fis = null;			
		try {
			fis = new FileInputStream(file);
			return hasText(fis, textToFind);
		} finally {
			IOUtils.closeQuietly(fis);
		}
	}
	
	/**
	 * Null passes through unchanged; every backslash becomes a forward slash, with no trailing
	 * parts lost, unlike revertBackslashToSlash.
	 */
	public static final String normalizePathSeparators(String value) {
		if (value==null){
			return value;
		}
		return value.replaceAll("\\\\", "/");
	}
	
	
	/**
	 * Returned by saveBuildFile: fileName is the bare uploaded name, and parameterNameToValueMap
	 * holds the form fields sent with it.
	 */
	public static class UploadedObject {
		public String fileName;
		public URL availablePath;
		public Map<String, String> parameterNameToValueMap = new HashMap<String, String>();
	}
}
