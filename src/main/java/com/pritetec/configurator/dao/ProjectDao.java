/*
 * Declares the data access contract for projects: lookups by id or name, saving and deleting,
 * project-to-user links, recording and reporting access (including a POI Workbook export), and
 * per-project size and owner maps keyed by project id. Only signatures are fixed here, with init()
 * declared beside the data calls.
 */
package com.pritetec.configurator.dao;

import com.pritetec.configurator.domain.Project;
import com.pritetec.configurator.domain.ProjectAccessRecord;
import com.pritetec.configurator.domain.ProjectXUser;
import com.pritetec.configurator.domain.User;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Workbook;

public interface ProjectDao {

	void deleteProject(Integer id);
	
	void deleteProjectXUser(int projectId);

	/**
	 * The only method in this interface declared to throw a checked Exception.
	 */
	void ensureNoJobForFilter(Integer projectId, String filter) throws Exception;
	
	Workbook getAllProjectAccessRecordsAsExcel();
	
	List<Project> getAllProjects();
	
	List<Project> getAllProjects(Integer id);
	
	Map<Integer,Project> getAllProjectsHashMap();
	
	Project getDefaultProject(Integer type);
	
	List<ProjectAccessRecord> getMostRecentProjectAccessRecords(Project project);
	
	Integer getNewProjectId();
	
	Project getProject(Integer projectId);
	
	Project getProject(String name);
	
	Map<Integer, Date> getProjectIdToLastAccessedTimeMap();

	void init();
	
	boolean isProjectAlreadyExist(String name);
	
	public void recordProjectAccess(boolean isOpen);
	
	void saveProject(Project project, boolean isNewProject);
	
	Map<Integer, ProjectXUser> getUserIdToProjectXUserMap(int userId);
	
	Map<Integer, ProjectXUser> getProjectIdToProjectXUserMap(int projectId);
	
	public List<Project> getProjectsInGroup(int groupId);
	
	void updateProjectXUser(Project project);
	
	void updateProjectXUser(User user);
	
	public Map<Integer,Integer> getProjectIdToProjectDatafileSizeInMebiBytesMap();
	
	void updateCachedProjectSizes();
	
	Map<Integer, Integer> getProjectIdToOwnerIdMap();
	
}
