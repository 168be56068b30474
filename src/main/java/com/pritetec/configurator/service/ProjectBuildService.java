/*
 * Declares the project build operations: building or patching a project from a list of zip file
 * names, and importing one control data type at a time with a long result. It also holds names for
 * build output files and an enum that separates build logs from patch logs.
 */
package com.pritetec.configurator.service;

import com.pritetec.configurator.domain.IdAndName;
import com.pritetec.configurator.utility.BuildLog;
import com.pritetec.configurator.utility.SCUtil;

import java.io.File;
import java.util.List;

public interface ProjectBuildService {

    String BUILD_PROJECT_ERROR_FILE_NAME = "projectErrors.txt";
    String BUILD_PROJECT_STATUS_FILE_NAME = "projectStatus.txt";
    String BUILD_PROJECT_SUMMARY_FILE_NAME = "projectSummary.txt";
    String VERSION_FILE_NAME = "version.txt";
    String ENCRYPTED_FILE_NAME = "encrypted.txt";
    String BUILD_TYPE = "buildType";
    String PATCH_FOLDER = "PARAM1";
    String PROJECT_NAME = "PARAM1";


    void buildProjectFromZip(Integer projectId, List<String> zipFileNames);

    void patchProjectFromZip(Integer projectId, List<String> zipFileNames);

	public long processImportPerControlDataType(Integer projectId, File patchFolder, SCUtil.ControlDataType controlDataType,
			boolean importAllDatavalue, File outputDir, BuildLog buildLog, SCUtil.ProjectBuildType buildType, boolean isBuild, List<IdAndName> pureInsertValueSets)
			throws Exception;

	/**
	 * Tells whether a log belongs to a build run or a patch run.
	 */
	public enum PATCH_LOG_TYPE {
		BUILD,PATCH;
	}

}
