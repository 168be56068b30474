/*
 * Reads and writes project records, per-user project permissions, project access history and
 * cached project storage sizes through one JDBC wrapper built in init, so init must run after the
 * data source is set and before any query. Every project query maps rows with ProjectRowMapper,
 * which also loads that project's permission map, so the map is always filled on returned
 * projects. Saving a project writes the PROJECT row first, then reconciles the in-memory
 * permission map against group membership, then replaces every PROJECT_X_USER row for the project.
 * Deletion only sets status DELETED, and most reads filter that status out.
 */
package com.pritetec.configurator.dao;

import com.pritetec.configurator.dao.util.DaoUtil;
import com.pritetec.configurator.dao.util.JdbcTemplateMultiSchemaWrapper;
import com.pritetec.configurator.domain.DataRow;
import com.pritetec.configurator.domain.Project;
import com.pritetec.configurator.domain.ProjectAccessRecord;
import com.pritetec.configurator.domain.ProjectXUser;
import com.pritetec.configurator.domain.User;
import com.pritetec.configurator.scenario.allpending.PendingJob;
import com.pritetec.configurator.service.GenerationService;
import com.pritetec.configurator.utility.Config;
import com.pritetec.configurator.utility.CurrentProjectContextHolder;
import com.pritetec.configurator.utility.SCUtil;
import com.pritetec.configurator.utility.WorkbookUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.sql.DataSource;

import org.apache.commons.lang.StringUtils;
import org.apache.poi.ss.usermodel.Workbook;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.util.Assert;

/**
 * Oracle-specific SQL (sequences, DUAL, the (+) outer join, SYSDATE) is used throughout, so each
 * query assumes an Oracle database.
 */
public class ProjectDaoImpl implements ProjectDao{

	/**
	 * Injected by setter and read only by init; a later change has no effect on the wrapper
	 * already built.
	 */
	private DataSource dataSource;

	public void setDataSource(DataSource dataSource) {
		this.dataSource = dataSource;
	}

	private UserDao userDao;

	public void setUserDao(UserDao userDao) {
		this.userDao = userDao;
	}

	/**
	 * Used only by the size-cache method to check for a running US job.
	 */
	private SystemGenerationHistoryDao systemGenerationHistoryDao = null;

	public void setSystemGenerationHistoryDao(
			SystemGenerationHistoryDao systemGenerationHistoryDao) {
		this.systemGenerationHistoryDao = systemGenerationHistoryDao;
	}

	/**
	 * Used only to queue the size-refresh job.
	 */
	private GenerationService generationService = null;

	public void setGenerationService(GenerationService generationService) {
		this.generationService = generationService;
	}

	/**
	 * Null until init runs; every query and update in this class goes through it.
	 */
	private JdbcTemplateMultiSchemaWrapper sjt;

	@Override
	public void init() {
		this.sjt = new JdbcTemplateMultiSchemaWrapper(new JdbcTemplate(dataSource), true);
	}

	/**
	 * Builds a full Project from a PROJECT row, so queries using it must select every column read
	 * here.
	 */
	private final class ProjectRowMapper implements RowMapper<Project>{
		@Override
		public Project mapRow(ResultSet rs, int rowNum) throws SQLException {
			Integer projectId = rs.getInt("ID");
			String projectName = rs.getString("NAME");
			String schemaName = rs.getString("SCHEMA_NAME");
			String schemaPassword = rs.getString("SCHEMA_PASSWORD");
			String projectDescription = rs.getString("DESCRIPTION");
			String oracleVersion = rs.getString("ORACLE_VERSION");
			String kbVersion = rs.getString("KB_VERSION");
			// getInt returns 0 for a NULL column, so a missing owner becomes 0 rather than null.
			Integer ownerId = rs.getInt("OWNER_ID");
			Integer groupId = rs.getInt("GROUP_ID");
			// wasNull refers to the last column read, so this check must stay directly after the
			// GROUP_ID read; it turns a NULL group into null instead of 0.
			if(rs.wasNull()){
				groupId = null;
			}
			java.util.Date creationDate = new java.util.Date(rs.getTimestamp("creation_date").getTime());
			boolean isVersionControlBWPEnabled = SCUtil.getYesOrNoAsBoolean(rs.getString("IS_BWP_VERSION_CONTROL_ENABLED"));
			// valueOf throws IllegalArgumentException if the stored text matches no STATUS
			// constant name.
			Project.STATUS projectStatus = Project.STATUS.valueOf(rs.getString("STATUS"));
			boolean isAudited = SCUtil.getYesOrNoAsBoolean(rs.getString("IS_AUDITED"));
			boolean isAutoProjectExportEnabled = SCUtil.getYesOrNoAsBoolean(rs.getString("IS_AUTO_EXPORT_ENABLED"));			
			int autoExportIntervalInHours = rs.getInt("AUTO_EXPORT_INTERVAL_HOURS");
			
			Project project = new Project(
					projectName,
					projectId,
					schemaName,
					schemaPassword,
					projectStatus,
					projectDescription,
					oracleVersion,
					kbVersion,
					ownerId,
					groupId,
					creationDate,
					isVersionControlBWPEnabled,
					isAudited,
					isAutoProjectExportEnabled,
					autoExportIntervalInHours);

			// Runs one extra PROJECT_X_USER query per mapped row, so a list of N projects costs
			// N+1 queries.
			return populateMultiValuedLists(project);
		}
	}

	/**
	 * Returns null unchanged; otherwise replaces the project's permission map with one freshly
	 * read, keyed by user id.
	 */
	private Project populateMultiValuedLists(Project toReturn) {
		if(null != toReturn){
			Map<Integer, ProjectXUser> usersPermissions = getUserIdToProjectXUserMap(toReturn.getId());
			toReturn.setUsersPermissions(usersPermissions);
		}
		return toReturn;
	}

	@Override
	public Map<Integer,Integer> getProjectIdToProjectDatafileSizeInMebiBytesMap() {
		Map<Integer,Integer> toReturn = new HashMap<Integer,Integer>();
		// max over an empty table yields a single NULL row, which makes lastUpdate null.
		Timestamp lastUpdate = DaoUtil.getSingleReturnValueFromListOrNull(sjt.query("select max(updated_on) from project_size_cache", new DaoUtil.TimestampRowMapper()));
		if(null == lastUpdate){
			// With no cache at all, the cache is rebuilt synchronously before the sizes are read
			// below.
			updateCachedProjectSizes();
		} else {
			// Elapsed whole minutes by integer division; example: last update 90 minutes ago with
			// a 60-minute interval gives 90 >= 60, so a refresh is due. A due refresh is only
			// queued, so this call still returns the older cached sizes.
			boolean shouldUpdate = ((System.currentTimeMillis()-lastUpdate.getTime())/(1000*60)) >= Config.getProjectSizeDataRefreshIntervalInMinutes();
			shouldUpdate = shouldUpdate && !systemGenerationHistoryDao.existsOngoingJobOfType(PendingJob.JOB_TYPE.US); //skip when a US job is already in progress
			if(shouldUpdate) {
				// The job is queued with project id -1 and no parameters, so it is not tied to one
				// project.
				generationService.insertJobIntoQueue(-1, PendingJob.JOB_TYPE.US, new ArrayList<>());
			}
		}
		// Seeds every non-deleted project with 0 so projects with no cache row still appear in the
		// result.
		for(int projectId : getProjectIdToOwnerIdMap().keySet()){
			toReturn.put(projectId, 0);
		}
		// The (+) outer join keeps projects with no cache row, giving them a NULL size; bytes are
		// divided by 1024*1024, e.g. 5,242,880 bytes becomes 5.
		for(Integer[] results : sjt.query("select P.ID as PROJECT_ID, SIZE_IN_BYTES / (1024*1024) as SIZE_MB from PROJECT_SIZE_CACHE PCS, project P"
					+ " where pcs.project_id(+) = p.id and p.status <> ?", new DaoUtil.IntegerArrayRowMapper(2), Project.STATUS.DELETED.toString())){
			Integer size = results[1];
			if(size == null){
				size = 0;
			}
			// Sizes are added rather than overwritten, so a project with several cache rows gets
			// their sum.
			Integer existingSize = toReturn.get(results[0]);
			if(existingSize == null){
				existingSize = 0;
			}
			toReturn.put(results[0], existingSize + size);
		}
		return toReturn;
	}

	@Override
	public void updateCachedProjectSizes() {
		// The whole cache is emptied and rebuilt, so every row afterwards carries the time of this
		// rebuild.
		sjt.update("delete from PROJECT_SIZE_CACHE");
		// Reads sizes from a view under the sys schema named after the primary schema plus "_ts",
		// matching each tablespace to a project whose schema name equals it ignoring case;
		// projects with no matching tablespace get no row.
		sjt.update(" insert into PROJECT_SIZE_CACHE (PROJECT_ID, UPDATED_ON, SIZE_IN_BYTES) " + 
				" select P.id, systimestamp, TS.BYTES as SIZE_BYTES " + 
				" from sys."+ Config.getPrimarySchemaName() +"_ts ts, project P " +
				" where UPPER(TS.TABLESPACE_NAME) = UPPER(P.SCHEMA_NAME) and P.STATUS <> ?", Project.STATUS.DELETED.toString());
	}

	@Override
	public void deleteProject(Integer projectId) {
		// Soft delete only: the row and its permissions stay, and the status filters in other
		// queries hide it.
		sjt.update("update PROJECT set status=? where ID=? ", Project.STATUS.DELETED.toString(), projectId);
	}

	@Override
	public void ensureNoJobForFilter(Integer projectIdParam, String newIF) throws Exception {
		List<Properties> jobs = systemGenerationHistoryDao.getJobsInProgress();

		// search for job
		for (int i=0;i<jobs.size();++i) {
			Properties p = jobs.get(i);
			// valueOf throws IllegalArgumentException for a JOB_CODE that is not a JOB_TYPE
			// constant.
			PendingJob.JOB_TYPE jobType = PendingJob.JOB_TYPE.valueOf(p.getProperty("JOB_CODE"));
			Integer projectId = SCUtil.getIntegerProperty(p, "PROJECT_ID");
			if (jobType==null||
					projectId==null||
					!projectId.equals(projectIdParam)||
					!(jobType.equals(PendingJob.JOB_TYPE.BG) || jobType.equals(PendingJob.JOB_TYPE.VC))) {
				continue;
			}
			String temp = p.getProperty("PARAM1");
			String jobId = p.getProperty("HISTORY_SEQUENCE");
			// Comparison is trimmed and case-insensitive; example: PARAM1 " Release1 " and newIF
			// "release1" match and the exception is thrown.
			if (temp==null||!temp.trim().equalsIgnoreCase(newIF.trim())) {
				continue;
			}
			throw new Exception("The label: '"+newIF+"' is" +
					" already in use in the job id: '"+jobId+"'");
		}
	}

	@Override
	public List<Project> getAllProjects(){
		// Excludes only DELETED, so projects in DELETING status are still returned here.
		List<Project> toReturn = sjt.query("select * from project where STATUS <> ? order by NAME", new ProjectRowMapper(), Project.STATUS.DELETED.toString());
		return toReturn;
	}

	@Override
	public List<Project> getAllProjects(Integer userId){
		// Returns only ENABLED projects on which the user's permission row has read_permission
		// 'Y'.
		List<Project> toReturn = sjt.query("select PROJ.* "+
						" from PROJECT_X_USER MAP,  PROJECT PROJ "+
						" where   PROJ.ID=MAP.PROJECT_ID AND "+
						" MAP.USER_ID=?  and map.read_permission='Y' and PROJ.STATUS=? "+
						" order by PROJ.NAME",new ProjectRowMapper(),userId, Project.STATUS.ENABLED.toString());
		return toReturn;
	}


	@Override
	public Map<Integer, Project> getAllProjectsHashMap() {
		// Same project set as getAllProjects(), keyed by project id.
		List<Project> projects = getAllProjects();
		Map<Integer, Project> res = new HashMap<Integer, Project>();
		for (int i=0;i<projects.size();++i) {
			Project project = projects.get(i);
			Integer projectId = project.getId();
			res.put(projectId, project);
		}
		return res;
	}

	@Override
	public Project getDefaultProject(Integer userId){
		// Joins USERS only to require that the user exists; the project status is not filtered.
		List<Project> temp = sjt.query("select PROJ.* "+
                       " 			from PROJECT_X_USER MAP,  USERS U,"+
		               "        	PROJECT PROJ "+
					   " 			where MAP.USER_ID=U.ID AND  "+
					   "         	PROJ.ID=MAP.PROJECT_ID AND "+
					   " 			IS_DEFAULT='Y'  AND U.ID=?", new ProjectRowMapper(), userId);
		Project toReturn= null;
		// If several rows are flagged default, the first one returned is used; with none, null is
		// returned.
		if (temp.size()>0){
			toReturn = temp.get(0);
		}
		return toReturn;
	}

	@Override
	public Integer getNewProjectId(){
		// Draws the next PROJECT_ID sequence value; the caller must put it on the Project before
		// an insert, since saveProjectHeader writes project.getId() as the ID.
		return sjt.queryForInt("select PROJECT_ID.NEXTVAL FROM DUAL");
	}

	@Override
	public Project getProject(Integer projectId) {
		// -1 means no project selected and returns a placeholder project without querying.
		if(projectId == -1){
			return Project.createNAProjectForLackOfProjectSelection();
		}
		// No status filter here, so deleted projects are still found by id.
		return DaoUtil.getSingleReturnValueFromListOrNull(sjt.query("select * from project where id = ? ", new ProjectRowMapper(), projectId));
	}

	@Override
	public Project getProject(String name) {
		// Exact name match against non-deleted projects; names are stored trimmed, so a name with
		// surrounding spaces will not match.
		return DaoUtil.getSingleReturnValueFromListOrNull(sjt.query("select * from project where name = ? and STATUS <> ?",new ProjectRowMapper(), name, Project.STATUS.DELETED.toString()));
	}

	@Override
	public boolean isProjectAlreadyExist(String projectName) {
		return null != getProject(projectName);
	}

	@Override
	public void saveProject(Project project, boolean isUpdate){
		// The PROJECT row is written first so it exists before the permission rows keyed by its id
		// are rewritten; the in-memory reconciliation must precede updateProjectXUser, which
		// writes the map as it stands.
		saveProjectHeader(project, isUpdate);
		updateProjectPermissionsBasedOnCurrentGroupMembership(project);
		updateProjectXUser(project);
	}

	/**
	 * Edits the project's permission map in place: with a group, the allowed users are the group
	 * members; without one, only the owner. Example: group members {1,2,3} and map keys {1,4}
	 * leave keys {1,2,3}, with 4 removed and 2 and 3 added.
	 */
	private void updateProjectPermissionsBasedOnCurrentGroupMembership(Project project) {
		List<User> allUsersInThisProjectsGroup = null;
		if(null != project.getGroupId()){
			allUsersInThisProjectsGroup = userDao.getUsers(project.getGroupId());
		} else {
			allUsersInThisProjectsGroup = new ArrayList<User>();
			// Without a group the allowed set holds just the owner.
			allUsersInThisProjectsGroup.add(userDao.getUser(project.getOwnerId()));
		}
		Set<Integer> allUserIdsInThisProjectsGroup = new HashSet<Integer>();
		for(User user : allUsersInThisProjectsGroup) {
			allUserIdsInThisProjectsGroup.add(user.getId());
		}
		
		Map<Integer, ProjectXUser> userIdToProjectXUserMap = project.getUsersPermissions();
		Set<Integer> usersIdsInUserIdToProjectXUserMap = new HashSet<Integer>(userIdToProjectXUserMap.keySet()); //copy so entries can be removed from the map while iterating
		for(Integer userId : usersIdsInUserIdToProjectXUserMap) {
			if(!allUserIdsInThisProjectsGroup.contains(userId)) {
				if(project.getGroupId() == null){
					ProjectXUser pxu = project.getUsersPermissions().get(userId);
					// Without a group, a non-owner entry that grants any permission causes an
					// Error, while one granting none is silently removed.
					if(pxu.hasExecutePermission() || pxu.hasLibrarianPermission() || pxu.hasReadPermission() || pxu.hasWritePermission() ){
						throw new Error("Error:  Permissions can only be assigned to the project owner "
								+ " if there is no group set for the project.");
					}
				}
				userIdToProjectXUserMap.remove(userId);
			}
		}
		if(project.getGroupId() != null){
			//add group members that are not yet in the map
			for(Integer userId : allUserIdsInThisProjectsGroup){
				if(!userIdToProjectXUserMap.containsKey(userId)){
					// Newly added group members get a ProjectXUser built from only the project and
					// user ids.
					ProjectXUser pxu = new ProjectXUser(project.getId(), userId);
					userIdToProjectXUserMap.put(userId,pxu);
				}
			}
		}
	}

	private void saveProjectHeader(Project project, boolean isUpdate) {
		String oracleVersion = project.getOracleVersion();
		// A null Oracle version is written as an empty string so the trim below has a value.
		if(oracleVersion == null){
			oracleVersion = "";
		}
		String sql = "";
		if(isUpdate){
			sql = "update PROJECT "+
	            " set  NAME=?, STATUS=?, SCHEMA_NAME=?, SCHEMA_PASSWORD=?, "+
	            " DESCRIPTION =?, OWNER_ID=?, GROUP_ID=?, IS_BWP_VERSION_CONTROL_ENABLED=?, ORACLE_VERSION=?, "+
	            " KB_VERSION=?, "+
	            " IS_AUDITED=?, "+  
	            " IS_AUTO_EXPORT_ENABLED=?, "+
	            " AUTO_EXPORT_INTERVAL_HOURS=? "+
	            " where ID=?";
		} else {
			// The insert fills creation_date with SYSDATE and takes the ID from the project, so
			// the id must already be assigned.
			sql = "insert into PROJECT"+
					" ( NAME, STATUS, SCHEMA_NAME, SCHEMA_PASSWORD, DESCRIPTION, OWNER_ID, GROUP_ID, IS_BWP_VERSION_CONTROL_ENABLED, ORACLE_VERSION, "+
					" KB_VERSION, "+
					" IS_AUDITED, "+ 
					" IS_AUTO_EXPORT_ENABLED,  " +
					" AUTO_EXPORT_INTERVAL_HOURS,  " +
					" creation_date, ID) values" +
					"(?,?,?,?,?,?,?,?,?,?,?,?,?,SYSDATE,?)";
		}
		
		// Both SQL texts take the same parameters in the same order with ID last, so this one
		// argument list serves both; any column change must keep the two texts and this list
		// aligned.
		sjt.update(sql,
				StringUtils.trim(project.getName()),
				project.getStatus().toString(),
				project.getSchemaName(),
				project.getSchemaPassword(),
				project.getDescription(),
				project.getOwnerId(),
				project.getGroupId(),
				SCUtil.getBooleanAsYesOrNo(project.isVersionControlBWPEnabled()),
				StringUtils.trim(oracleVersion),
				StringUtils.trim(project.getKBVersion()),
				SCUtil.getBooleanAsYesOrNo(project.isAudited()),
				SCUtil.getBooleanAsYesOrNo(project.isAutoProjectExportEnabled()),
				project.getAutoExportIntervalInHours(),
				project.getId()
		);
	}

	@Override
	public void recordProjectAccess(boolean isDefaultAccess) {
		// Project and user ids come from CurrentProjectContextHolder, so this must run after the
		// current project and user are set there.
		sjt.update("insert into PROJECT_X_USER_ACCESS (project_id, user_id, IS_DEFAULT_ACCESS) VALUES (?,?,?)", 
				CurrentProjectContextHolder.getProjectId(),
				CurrentProjectContextHolder.getUserId(),
				SCUtil.getBooleanAsYesOrNo(isDefaultAccess)
		);
	}

	@Override
	public Map<Integer, Date> getProjectIdToLastAccessedTimeMap() {
		Map<Integer,Date> toReturn = new HashMap<Integer,Date>();
		// One row per accessed project holding its latest access; projects never accessed are
		// absent from the map.
		List<Map<String,Object>> temp = sjt.queryForList("select project_id, max(accessed_on) as max_accessed_on from project_x_user_access GROUP BY project_id");
		for(Map<String,Object> map : temp){
			Integer projectId = DaoUtil.getIntegerFromResultMap(map, "project_id");
			Timestamp timestamp = (Timestamp)map.get("max_accessed_on");
			Date date = new Date(timestamp.getTime());
			toReturn.put(projectId, date);
		}
		return toReturn;
	}

	@Override
	public List<ProjectAccessRecord> getMostRecentProjectAccessRecords(final Project project) {
		// Grouping by user and the default-access flag gives one row per user per flag value, each
		// with that pair's latest time, ordered newest first.
		List<ProjectAccessRecord> toReturn = sjt.query(" select user_id, IS_DEFAULT_ACCESS, max(accessed_on) as max_accessed_on "+
						" from project_x_user_access "+ 
						" where project_id = ?  "+ 
						"  GROUP BY user_id, IS_DEFAULT_ACCESS "+ 
						" order by max_accessed_on desc ", new RowMapper<ProjectAccessRecord>(){
						@Override
						public ProjectAccessRecord mapRow(ResultSet rs, int rowNum) throws SQLException {
							return new ProjectAccessRecord( 
								rs.getInt("user_id"),
								project.getId(),
								SCUtil.getYesOrNoAsBoolean(rs.getString("is_default_access")),
								new java.util.Date(rs.getTimestamp("max_accessed_on").getTime())
							);
						}
					},
					project.getId()
		);
		//when two adjacent records belong to the same user, drop the older one
		for(int i=0;i<toReturn.size();i++){
			ProjectAccessRecord recordI = toReturn.get(i);
			if(i+1 < toReturn.size()){
				ProjectAccessRecord recordIPlus1 = toReturn.get(i+1);
				if(recordI.getUserId() == recordIPlus1.getUserId()){
					toReturn.remove(i+1);
				}
			}
		}
		return toReturn;
	}

	@Override
	public Workbook getAllProjectAccessRecordsAsExcel() {
		// Covers ENABLED projects only, newest access first; the access time is formatted to text
		// in SQL with the pattern shown, so it reaches the workbook as a string.
		List<String[]> rawRows = sjt.query(" select p.id, p.name, u.id, u.login, u.first_name, u.last_name, "+ 
				"  to_char(pxua.accessed_on, 'YYYY.MM.DD-HH24:MI:SS') as accessed_on, pxua.is_default_access "+ 
				" from project p, users u, project_x_user_access pxua  "+ 
				" where p.id = pxua.project_id "+ 
				" and u.id = pxua.user_id "+ 
				" and p.status = 'ENABLED' "+
				" order by pxua.accessed_on desc ", new DaoUtil.StringArrayRowMapper(8));
		List<DataRow> data = new ArrayList<DataRow>();
		for(String[] rawRow : rawRows){
			// Each eight-value row is copied into a nine-slot array starting at slot 1, leaving
			// slot 0 empty, while the column list below has eight names.
			String[] newRawRowBecauseExportToExcelFromDataXMLIsRetardedAndIsUsingImproperIndexes = new String[rawRow.length+1];
			System.arraycopy(rawRow, 0, newRawRowBecauseExportToExcelFromDataXMLIsRetardedAndIsUsingImproperIndexes, 1, rawRow.length);
			data.add(new DataRow(newRawRowBecauseExportToExcelFromDataXMLIsRetardedAndIsUsingImproperIndexes));
		}
		List<String> columns = new ArrayList<String>();
		columns.add("PROJECT_ID");
		columns.add("PROJECT_NAME");
		columns.add("USER_ID");
		columns.add("USER_LOGIN");
		columns.add("USER_FIRST_NAME");
		columns.add("USER_LAST_NAME");
		columns.add("ACCESSED_ON");
		columns.add("IS_DEFAULT_ACCESS");
		return WorkbookUtil.exportToExcelFromDataXML("Project Access History", columns, data,  new ArrayList<>());
	}
	
	/**
	 * Maps a PROJECT_X_USER row, turning its Y/N flag columns into the ProjectXUser's permission
	 * and default settings.
	 */
	private final static class ProjectXUserRowMapper implements RowMapper<ProjectXUser> {
		@Override
		public ProjectXUser mapRow(ResultSet rs, int rowNum) throws SQLException {
			Integer projectId = rs.getInt("PROJECT_ID");
			Integer userId = rs.getInt("USER_ID");
			boolean readPermission = SCUtil.getYesOrNoAsBoolean(rs.getString("READ_PERMISSION"));
			boolean writePermission = SCUtil.getYesOrNoAsBoolean(rs.getString("WRITE_PERMISSION"));
			boolean executePermission = SCUtil.getYesOrNoAsBoolean(rs.getString("EXECUTE_PERMISSION"));
			boolean librarianPermission = SCUtil.getYesOrNoAsBoolean(rs.getString("IS_LIBRARIAN"));
			boolean isDefault = SCUtil.getYesOrNoAsBoolean(rs.getString("IS_DEFAULT"));
			ProjectXUser projectXUser = new ProjectXUser(projectId, userId);
			projectXUser.setReadPermission(readPermission);
			projectXUser.setWritePermission(writePermission);
			projectXUser.setExecutePermission(executePermission);
			projectXUser.setLibrarianPermission(librarianPermission);
			projectXUser.setDefaultProject(isDefault);
			return projectXUser;
		}
	}

	@Override
	public void updateProjectXUser(Project project) {
		// Replaces all rows for the project: the delete runs first, then the map is validated and
		// batch-inserted.
		deleteProjectXUser(project.getId());
		Map<Integer,ProjectXUser> usersPermissions = project.getUsersPermissions();
		Assert.isTrue(usersPermissions != null);
		// Assert.isTrue throws IllegalArgumentException, so an empty map stops the save before any
		// insert.
		Assert.isTrue(usersPermissions.size() >= 1, "Projects, at a minimum, need a permission record for their owner.");
		List<Object[]> batchValues = new ArrayList<Object[]>();
		for(Integer userId : usersPermissions.keySet()){
			ProjectXUser userPermission = usersPermissions.get(userId);
			userPermission.throwErrorIfInvalid();
			boolean isOwner = project.getOwnerId().equals(userId);
			batchValues.add(new Object[]{
					userId,
					project.getId(),
					SCUtil.getBooleanAsYesOrNo(userPermission.isDefault()),
					SCUtil.getBooleanAsYesOrNo(userPermission.hasReadPermission()),
					SCUtil.getBooleanAsYesOrNo(userPermission.hasWritePermission()),
					SCUtil.getBooleanAsYesOrNo(userPermission.hasExecutePermission()),
					SCUtil.getBooleanAsYesOrNo(userPermission.hasLibrarianPermission())
			});
			// The owner entry must grant read, write, execute and librarian; otherwise an Error is
			// thrown before the batch insert runs.
			if(isOwner){
				boolean error = false;
				error |= !userPermission.hasReadPermission();
				error |= !userPermission.hasWritePermission();
				error |= !userPermission.hasExecutePermission();
				error |= !userPermission.hasLibrarianPermission();
				if(error){
					throw new Error("Error:  A project owner must have full permissions on the project.  userId = "+userId+", project = "+project
							+ ", userPermission = "+userPermission + ", usersPermissions = "+usersPermissions);
				}
			}
		}
		sjt.batchUpdate("insert into PROJECT_X_USER" +
				"(USER_ID,PROJECT_ID,IS_DEFAULT ," +
				" READ_PERMISSION,WRITE_PERMISSION,EXECUTE_PERMISSION,IS_LIBRARIAN) values" +
				"(?,?,?,?,?,?,?)"
				,batchValues);
	}	
	
	@Override
	public void updateProjectXUser(User user) {
		// Replaces every permission row for this user; an empty map leaves the user with none.
		sjt.update("delete from PROJECT_X_USER where USER_ID=?", user.getId());
		Map<Integer,ProjectXUser> projectsPermissions = user.getProjectsPermissions();
		Assert.isTrue(projectsPermissions != null);
		if(projectsPermissions.size() == 0){
			return;
		}		
		List<Object[]> batchValues = new ArrayList<Object[]>();
		for(Integer projectId : projectsPermissions.keySet()){
			ProjectXUser projectPermission = projectsPermissions.get(projectId);
			projectPermission.throwErrorIfInvalid();
			// Loads each project by id to learn its owner, one query per entry in the map.
			Project project = getProject(projectId);
			boolean isOwner = project.getOwnerId().equals(user.getId());
			// IS_DEFAULT is always written as 'N' here, so this save clears the user's
			// default-project flag on every project.
			batchValues.add(new Object[]{
					user.getId(),
					projectId,
					SCUtil.getBooleanAsYesOrNo(false),
					SCUtil.getBooleanAsYesOrNo(projectPermission.hasReadPermission()),
					SCUtil.getBooleanAsYesOrNo(projectPermission.hasWritePermission()),
					SCUtil.getBooleanAsYesOrNo(projectPermission.hasExecutePermission()),
					SCUtil.getBooleanAsYesOrNo(projectPermission.hasLibrarianPermission())
			});
			if(isOwner){
				boolean error = false;
				error |= !projectPermission.hasReadPermission();
				error |= !projectPermission.hasWritePermission();
				error |= !projectPermission.hasExecutePermission();
				error |= !projectPermission.hasLibrarianPermission();
				if(error){
					throw new Error("Error:  A project owner must have full permissions on the project.");
				}
			}
		}
		sjt.batchUpdate("insert into PROJECT_X_USER" +
				"(USER_ID,PROJECT_ID,IS_DEFAULT, " +
				" READ_PERMISSION,WRITE_PERMISSION,EXECUTE_PERMISSION,IS_LIBRARIAN) values" +
				"(?,?,?,?,?,?,?)"
				,batchValues);
	}

	@Override
	public void deleteProjectXUser(int projectId) {
		sjt.update("delete from PROJECT_X_USER where PROJECT_ID=?", projectId);
	}

	@Override
	public Map<Integer,ProjectXUser> getUserIdToProjectXUserMap(int projectId) {
		// Keyed by user id; if two rows shared a user id, the later one would replace the earlier.
		List<ProjectXUser> userPermissionsList = sjt.query("select * from PROJECT_X_USER where PROJECT_ID=?", new ProjectXUserRowMapper(), projectId);			
		Map<Integer, ProjectXUser> toReturn = new HashMap<Integer, ProjectXUser>();
		for(ProjectXUser userPermissions : userPermissionsList){
			toReturn.put(userPermissions.getUserId(),userPermissions);			
		}
		return toReturn;
	}
	
	@Override
	public Map<Integer,ProjectXUser> getProjectIdToProjectXUserMap(int userId) {
		// Same as the user-keyed lookup but over one user's rows, keyed by project id.
		List<ProjectXUser> projectPermissionsList = sjt.query("select * from PROJECT_X_USER where USER_ID=?", new ProjectXUserRowMapper(), userId);			
		Map<Integer, ProjectXUser> toReturn = new HashMap<Integer, ProjectXUser>();
		for(ProjectXUser projectPermissions : projectPermissionsList){
			toReturn.put(projectPermissions.getProjectId(), projectPermissions);			
		}
		return toReturn;
	}

	@Override
	public List<Project> getProjectsInGroup(int groupId) {
		// Unlike getAllProjects(), this also excludes projects in DELETING status.
		return sjt.query("select * from project where group_id = ? and status <> ? and status <> ? ", new ProjectRowMapper(), groupId, Project.STATUS.DELETED.toString(), Project.STATUS.DELETING.toString());
	}

	@Override
	public Map<Integer, Integer> getProjectIdToOwnerIdMap() {
		Map<Integer,Integer> toReturn = new HashMap<Integer,Integer>();
		// Every non-deleted project is present; a NULL owner column maps to whatever
		// IntegerArrayRowMapper yields for it.
		for(Integer[] pair : sjt.query("select id, owner_id from project where status <> ?", new DaoUtil.IntegerArrayRowMapper(2), Project.STATUS.DELETED.toString())){
			toReturn.put(pair[0], pair[1]);
		}
		return toReturn;
	}
}
