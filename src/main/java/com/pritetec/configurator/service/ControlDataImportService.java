/*
 * Declares the import operations for an uploaded control-data file. There is a combined importData
 * entry point with one boolean switch per data category, and a separate method for each category:
 * inventories, navigations, profiles, scenarios, scripts, API scripts, reverse SQL, data migration
 * packages and validate rules. Each file-based method takes the FileItem upload, an output
 * directory, a temporary directory and a BuildLog to report into. Some methods take a
 * validation-only flag, and the two importInventories overloads return the imported inventories as
 * IdAndName references.
 */
package com.pritetec.configurator.service;

import com.pritetec.configurator.InventoryFactory;
import com.pritetec.configurator.NavigationFactory;
import com.pritetec.configurator.domain.IdAndName;
import com.pritetec.configurator.domain.Inventory;
import com.pritetec.configurator.utility.BuildLog;
import com.pritetec.configurator.utility.SCUtil;

import java.io.File;
import java.util.List;

import org.apache.commons.fileupload.FileItem;

public interface ControlDataImportService {

	/**
	 * This is the widest entry point. Each boolean selects one category, the project is given by
	 * name, and the description, audit flag and validation-only flag are passed alongside. It
	 * declares Exception, so callers must handle checked failures.
	 */
	void importData(FileItem uploadedFile, File outputDirectory,
			String projectName, boolean importInventories,
			boolean importNavigations, boolean importProfiles,
			boolean importScenarios, boolean importScripts,
			boolean importApiScripts, boolean importReverseSql,
			String uploadDescription, boolean enableAudits,
			File tempDirectory, BuildLog buildLog,
			boolean isValidationOnlyMode) throws Exception;

	/**
	 * This overload identifies the project by a String projectId instead of a name. It takes no
	 * upload description and no validation-only flag.
	 */
	void importData(FileItem uploadedRscBUFile, File outputDirectory,
			boolean importInventories, boolean importNavigations,
			boolean importProfiles, boolean importScenarios,
			boolean importScripts, boolean importApiScripts,
			boolean importReverseSql, String projectId, File tempDirectory,
			BuildLog buildLog, boolean enableAudits) throws Exception;

	/**
	 * Returns IdAndName references for the inventories handled. The factory argument is the
	 * InventoryFactory the caller supplies.
	 */
	List<IdAndName> importInventories(FileItem uploadedFile,
			File outputDirectory, boolean importInventories, File tempDirectory,
			InventoryFactory inventoryFactory, BuildLog buildLog,
			boolean isValidateOnlyMode) throws Exception;

	void importNavigations(FileItem uploadedFile, File outputDirectory,
			boolean importInventories, File tempDirectory,
			NavigationFactory navigationFactory, BuildLog buildLog)
			throws Exception;

	void importProfiles(FileItem uploadedFile, File outputDirectory,
			boolean importProfiles, File tempDirectory, BuildLog buildLog)
			throws Exception;

	void importScenarios(FileItem uploadedFile, File outputDirectory,
			boolean importScenarios, File tempDirectory, BuildLog buildLog)
			throws Exception;

	void importScripts(FileItem uploadedFile, File outputDirectory,
			boolean importScripts, File tempDirectory, BuildLog buildLog,
			boolean validateOnlyMode) throws Exception;

	/**
	 * Works on Inventory objects that are already built rather than on an upload. Unlike the
	 * file-based overload, it declares no checked exception.
	 */
	List<IdAndName> importInventories(List<Inventory> inventories,
			BuildLog buildLog, InventoryFactory factory,
			boolean isValidationOnlyMode);

	/**
	 * Takes the log first and the inventories second, which is the reverse of the other methods
	 * here.
	 */
	void validateInventoryNavigationMappers(BuildLog buildLog,
			List<Inventory> inventories);

	void importApiScripts(FileItem uploadedFile, File outputDirectory,
			boolean importApiScripts, File tempDirectory, BuildLog buildLog)
			throws Exception;

	/**
	 * This method and the next two declare no checked exception, unlike the other file-based
	 * category methods.
	 */
	void importReverseSql(FileItem uploadedApiFile, File outputDirectory,
			boolean importReverseSql, File tempDirectory, BuildLog buildLog);

	void importDatMigrationPackages(FileItem uploadedApiFile,
			File outputDirectory, boolean datMigrationPackages,
			File tempDirectory, BuildLog buildLog) ;

	void importValidateRules(FileItem uploadedApiFile,
			File outputDirectory, boolean importValidateRules,
			File tempDirectory, BuildLog buildLog);

	/**
	 * Takes the project as an Integer id and the job parameters as Strings. It reports its outcome
	 * as a boolean rather than declaring an exception.
	 */
	boolean importData_ThreadXlsZIPImportSpecialMethod(Integer projectId,
			List<String> jobParameter);

	/**
	 * This overload takes the project as an Integer id and the build mode as an
	 * SCUtil.ProjectBuildType value.
	 */
	void importData(FileItem uploadedFile, File noValueDirectory,
			Integer projectId, SCUtil.ProjectBuildType buildProjectFromExcel, File tempDirectory,
			BuildLog buildLog, boolean enableAudits) throws Exception;
	
	/**
	 * A shared String constant available to implementations and callers through the interface.
	 */
	public static final String PATCH_DATA_EXPORT_TEMP = "inventoryPatchDataTemp";

}
