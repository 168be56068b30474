/*
 * Keeps a database-backed job queue in the GENERATION_HISTORY table and a registry of worker ids
 * in GENERATION_WORKER, using Oracle SQL (sysdate, dual, rownum, sequence nextval) through a
 * JdbcTemplateMultiSchemaWrapper. Jobs enter as PENDING through insertJobIntoQueue. A worker
 * registers its id, finds work with getCurrentOrNextJob and claims a row with updateJobWorkerId.
 * It then reports progress through updateJob, updateRSCHistory and updateJobStatus, while
 * cleanUpWorkers and cancelAllRunningJobs reset the whole queue. getJobs turns rows into
 * PendingJob objects for listing and Excel export. The setters and then init must run before any
 * query, and several methods read the project, user or history sequence from
 * CurrentProjectContextHolder.
 */
package com.pritetec.configurator.dao;

import com.pritetec.configurator.autoinjectors.general.GeneralConstants;
import com.pritetec.configurator.dao.util.DaoUtil;
import com.pritetec.configurator.dao.util.JdbcTemplateMultiSchemaWrapper;
import com.pritetec.configurator.domain.DataRow;
import com.pritetec.configurator.domain.IdAndName;
import com.pritetec.configurator.domain.IdAndNameUtils;
import com.pritetec.configurator.domain.Project;
import com.pritetec.configurator.domain.User;
import com.pritetec.configurator.scenario.allpending.PendingJob;
import com.pritetec.configurator.servlets.Authenticate;
import com.pritetec.configurator.utility.CurrentProjectContextHolder;
import com.pritetec.configurator.utility.SCUtil;
import com.pritetec.configurator.utility.WorkbookUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.sql.DataSource;

import org.apache.poi.ss.usermodel.Workbook;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.util.Assert;

public class SystemGenerationHistoryDaoImpl implements SystemGenerationHistoryDao
{
	/**
	 * Used only by getJobs, to look up the profile of generation jobs.
	 */
	private ProjectGenerationDao projectGenerationDao;
	/**
	 * Supplies the groups and users that PendingJobRowMapper resolves ids against.
	 */
	private UserDao userDao;
	private DataSource dataSource;
	/**
	 * Created in init. Every query in this class goes through it, so it is null until init has
	 * run.
	 */
	private JdbcTemplateMultiSchemaWrapper sjt;

	public void setProjectGenerationDao(ProjectGenerationDao projectGenerationDao)
	{
		this.projectGenerationDao = projectGenerationDao;
	}

	public void setUserDao(UserDao userDao)
	{
		this.userDao = userDao;
	}

	public void setDataSource(DataSource dataSource)
	{
		this.dataSource = dataSource;
	}

	/**
	 * Builds the wrapper from the injected DataSource, so setDataSource must be called before
	 * this.
	 */
	@Override
	public void init()
	{
		sjt = new JdbcTemplateMultiSchemaWrapper(new JdbcTemplate(dataSource), true);
	}

	/**
	 * Marks every IN_PROGRESS job CANCELED and stamps its end date in one statement. PENDING jobs
	 * are left untouched.
	 */
	@Override
	public void cancelAllRunningJobs()
	{
		sjt.update("update GENERATION_HISTORY set STATUS=?, end_date = sysdate where STATUS=?", GeneralConstants.JOB_STATUS.CANCELED.toString(), GeneralConstants.JOB_STATUS.IN_PROGRESS.toString()); 
	}

	@Override
	public void cleanUpWorkers()
	{
		System.out.println("Cleaning up all workers...");
		// The delete must run first. The subquery below then finds no worker ids, so every
		// unfinished job that has a worker id is released.
		sjt.update("delete from GENERATION_WORKER");
		// Free up all jobs from dead workers so that other existing workers can grab these jobs
		sjt.update("update GENERATION_HISTORY set  WORKER_ID=null where STATUS<>? and STATUS<>? and WORKER_ID not in (select ID from GENERATION_WORKER )", GeneralConstants.JOB_STATUS.COMPLETED.toString(), GeneralConstants.JOB_STATUS.CANCELED.toString());
		System.out.println("Cleaning up all workers completed.");
	}

	/**
	 * Reads PARAM30, the column updateJobStatus writes its message into. It returns null when no
	 * row has this sequence, and the assert throws if more than one does.
	 */
	@Override
	public String getJobErrorMsg(Integer historySequence)
	{
		List<String> temp = sjt.query("select PARAM30 FROM GENERATION_HISTORY where SEQUENCE= ?", new DaoUtil.StringRowMapper(), historySequence);
		Assert.isTrue(temp.size() <= 1);
		if (temp.size() == 1) {
			return temp.get(0);
		}
		return null;
	}

	/**
	 * Flattens one history row into Properties. When no row matches, the result is empty instead
	 * of null, which isJobCancelled relies on.
	 */
	@Override
	public Properties getJobInfo(Integer historySequence)
	{
		List<Map<String, Object>> mapList = sjt.queryForList("select * from GENERATION_HISTORY HIST where SEQUENCE= ?", historySequence);
		Assert.isTrue(mapList.size() <= 1);
		Properties properties = new Properties();
		if (mapList.size() == 1) {
			Map<String, Object> map = mapList.get(0);
			properties.setProperty("HISTORY_ID", "" + DaoUtil.getIntegerFromResultMap(map, "HISTORY_ID"));
			properties.setProperty("USER_ID", "" + DaoUtil.getIntegerFromResultMap(map, "USER_ID"));
			properties.setProperty("PROJECT_ID", "" + DaoUtil.getIntegerFromResultMap(map, "PROJECT_ID"));
			properties.setProperty("HISTORY_STATUS", (String) map.get("STATUS"));
			// PARAM1 to PARAM30 are always present, and a NULL column becomes an empty string.
			// Properties rejects null values, so the default is needed.
			for (int i = 1; i <= 30; i++)
			{
				String param = (String) map.get("PARAM" + i);
				if (null == param)
				{
					param = "";
				}
				properties.setProperty("PARAM" + i, param);
			}
		}
		return properties;
	}

	/**
	 * Returns null when the sequence has no row. Otherwise the stored STATUS text must match a
	 * JOB_STATUS constant, or valueOf throws.
	 */
	@Override
	public GeneralConstants.JOB_STATUS getJobStatus(Integer historySequence)
	{
		List<String> temp = sjt.query("select STATUS FROM GENERATION_HISTORY where SEQUENCE=?", new DaoUtil.StringRowMapper(), historySequence);

		if (temp.size() > 0)
		{
			return GeneralConstants.JOB_STATUS.valueOf(DaoUtil.getSingleReturnValueFromListOrNull(temp));
		}

		return null;
	}

	/**
	 * Draws the next value from the Oracle sequence HISTORY_SEQUENCE.
	 */
	@Override
	public int getNextHistorySequence()
	{
		return sjt.queryForInt("select HISTORY_SEQUENCE.nextval as mid from dual");
	}

	/**
	 * Picks one PENDING or IN_PROGRESS job of the given class that belongs to this worker or to no
	 * worker. It returns null when there is none. The caller still has to claim an unassigned row
	 * with updateJobWorkerId.
	 */
	@Override
	public Properties getCurrentOrNextJob(int workerId, int jobClass)
	{
		// The project filter sits in the join condition, not in WHERE. A job whose project is
		// missing or in another status still comes back, with NAME and schema columns NULL.
		// DELETED projects join only for 'DP' jobs. In an ascending Oracle sort NULLs go last, so
		// rows already held by this worker come before unassigned ones. rownum is applied outside
		// the ordered subquery, so it keeps the first row after sorting.
		String sql = "select * from "
				+ " ( select PROJ.NAME,SCHEMA_NAME,SCHEMA_PASSWORD,hist.* from "
				+ "  GENERATION_HISTORY HIST LEFT JOIN  PROJECT PROJ ON PROJ.ID=HIST.PROJECT_ID AND "
				+ " (  PROJ.STATUS = ? or PROJ.STATUS = ? or (PROJ.STATUS = ? and JOB_CODE='DP' ) )  WHERE (HIST.STATUS =? or HIST.STATUS =? ) "
				+ " and ( WORKER_ID=? or WORKER_ID is null ) "
				+ " and job_class = ? "
				+ " order by WORKER_ID,SEQUENCE asc "
				
				+ "  ) where rownum <=1 ";
		List<Map<String, Object>> mapList = sjt.queryForList(sql, 
				Project.STATUS.ENABLED.toString(),
				Project.STATUS.DISABLED.toString(),
				Project.STATUS.DELETED.toString(),
				GeneralConstants.JOB_STATUS.PENDING.toString(), GeneralConstants.JOB_STATUS.IN_PROGRESS.toString(), workerId, jobClass);
		Assert.isTrue(mapList.size() <= 1);
		Properties properties = new Properties();
		if (mapList.size() == 1)
		{
			Map<String, Object> map = mapList.get(0);
			// Both column lookups are lower case and match the upper-case JDBC column names
			// because the map is case-insensitive.
			properties.setProperty("userId", "" + DaoUtil.getIntegerFromResultMap(map, "user_id"));
			properties.setProperty("historyId", "" + DaoUtil.getIntegerFromResultMap(map, "history_id"));
			String schemaName = (String)map.get("SCHEMA_NAME");
			// NULL comes from the outer join when no project matched. Properties cannot hold null,
			// so an empty string is stored.
			if (null == schemaName)
			{
				schemaName = "";
			}
			properties.setProperty("SCHEMA_NAME", schemaName);
			String schemaPassword = (String)map.get("SCHEMA_PASSWORD");
			if (null == schemaPassword)
			{
				schemaPassword = "";
			}
			properties.setProperty("SCHEMA_PASSWORD", schemaPassword);
			properties.setProperty("JOB_CODE", (String) map.get("JOB_CODE"));
			properties.setProperty("JOB_CLASS", DaoUtil.getBigDecimalFromResultMap(map, "JOB_CLASS").toString());
			properties.setProperty("PROJECT_ID", "" + DaoUtil.getIntegerFromResultMap(map, "PROJECT_ID"));

			String projectName = (String)map.get("NAME");
			if (null == projectName) {
				projectName = "";
			}
			
			properties.setProperty("PROJECT_NAME", projectName);
			properties.setProperty("HISTORY_SEQUENCE", "" + DaoUtil.getIntegerFromResultMap(map, "SEQUENCE"));
			for (int i = 1; i <= 30; i++)
			{
				String param = (String) map.get("PARAM" + i);
				if (null == param)
				{
					param = "";
				}
				properties.setProperty("PARAM" + i, param);
			}
			// String.valueOf on a null Integer gives "null", so the null case is replaced with the
			// marker NOTSET. For example, an unclaimed row yields WORKER_ID=NOTSET, and a row held
			// by worker 7 yields "7".
			Integer intWorkerIdTemp = DaoUtil.getIntegerFromResultMap(map, "WORKER_ID");
			String workerIdTemp = String.valueOf(intWorkerIdTemp);
			if (null == intWorkerIdTemp)
			{
				workerIdTemp = "NOTSET";
			}
			properties.setProperty("WORKER_ID", workerIdTemp);
			return properties;
		}
		return null;
	}

	@Override
	public boolean isExistActiveJobs()
	{
		// Counts both PENDING and IN_PROGRESS rows, so queued but unstarted work also counts as
		// active.
		int count = sjt.queryForInt("select count(*) res from GENERATION_HISTORY where STATUS =?  or STATUS =? ", GeneralConstants.JOB_STATUS.IN_PROGRESS.toString(), GeneralConstants.JOB_STATUS.PENDING.toString());
		return (count != 0);
	}

	/**
	 * Takes its job class from the current job-queue configuration for this type, and its user id
	 * from CurrentProjectContextHolder.
	 */
	@Override
	public void insertIntoRSCTable(int projectId, int historyId, int historySequence, PendingJob.JOB_TYPE jobType, List<String> params)
	{
		int jobClass = Authenticate.getCurrentJobQueueConfiguration().getJobClass(jobType);
		String sql = " insert into GENERATION_HISTORY ( PROJECT_ID, HISTORY_ID, SEQUENCE, STATUS, JOB_CLASS, JOB_CODE ,START_DATE,USER_ID";
		// One PARAMi column is added per list entry, and a matching placeholder is added below.
		// For two params the SQL ends with ",PARAM1,PARAM2) VALUES(?,?,?,?,?,?,sysdate,?,?,?)".
		// More than 30 params would name columns the other methods never read.
		for (int i = 1; i <= params.size(); i++)
		{
			sql = sql + ",PARAM" + i;
		}
		sql = sql + ") VALUES(?,?,?,?,?,?,sysdate,?";
		for (int i = 1; i <= params.size(); i++)
		{
			sql = sql + ",?";
		}
		sql = sql + ")";
		// The values are added in the same order as the placeholders: seven fixed values, then the
		// params.
		List<Object> sqlParams = new ArrayList<>();
		sqlParams.add(projectId);
		sqlParams.add(historyId);
		sqlParams.add(historySequence);
		sqlParams.add(GeneralConstants.JOB_STATUS.PENDING.toString());
		sqlParams.add(jobClass);
		sqlParams.add(jobType.toString());
		sqlParams.add(CurrentProjectContextHolder.getUserId());
		sqlParams.addAll(params);
		
		// The SQL and the ordered value list both pass through the DaoUtil helpers before
		// execution, so the two must stay aligned one to one.
		sjt.update(DaoUtil.replaceQuestionMarksWithColonPrefixedNumberedParameters(sql, 0),
				DaoUtil.convertToNumberedParameterMap(null, sqlParams, 0, false));
	}

	/**
	 * A job counts as cancelled when its row is gone (getJobInfo then has no HISTORY_STATUS) or
	 * when its status is CANCELED or DELETED.
	 */
	@Override
	public boolean isJobCancelled(Integer historySequence)
	{
		Properties jobProp = getJobInfo(historySequence);
		String historyStatus = jobProp.getProperty("HISTORY_STATUS");
		if (null == historyStatus)
		{
			return true;
		}
		GeneralConstants.JOB_STATUS jobStatus = GeneralConstants.JOB_STATUS.valueOf(historyStatus);
		return (jobStatus != null && (jobStatus.equals(GeneralConstants.JOB_STATUS.CANCELED) || jobStatus.equals(GeneralConstants.JOB_STATUS.DELETED)));
	}

	/**
	 * A null message is stored as "N/A". A message of 4000 or more characters is cut to 3999, so a
	 * 5000-character message keeps only its first 3999 characters.
	 */
	@Override
	public void updateJobStatus(Integer historySequence, String msg)
	{
		if (null == msg)
		{
			msg = "N/A";
		} else if (msg.length() >= 4000)
		{
			msg = msg.substring(0, 3999);
		}
		sjt.update("update GENERATION_HISTORY set PARAM30=? where SEQUENCE = ?", msg, historySequence);
	}

	/**
	 * The update matches only while worker_id is still NULL. If two workers race for the same job,
	 * the second update changes no row and returns false, so only one worker claims it.
	 */
	@Override
	public boolean updateJobWorkerId(Integer historySequence, int myWorkerId)
	{
		int count = sjt.update("update GENERATION_HISTORY set WORKER_ID=? where SEQUENCE=? and worker_id is null", myWorkerId, historySequence);
		return (count != 0);
	}

	/**
	 * Draws from the Oracle sequence WORKER_ID, which gives each worker a distinct id.
	 */
	@Override
	public int getNextWorkerId()
	{
		return sjt.queryForInt("select WORKER_ID.nextval as wid from dual");
	}

	/**
	 * Returns false once the worker's row is gone, for example after cleanUpWorkers has emptied
	 * GENERATION_WORKER.
	 */
	@Override
	public boolean hasMyWorkerId(int workerId)
	{
		int count = sjt.queryForInt("select count(*) from GENERATION_WORKER where id= ?", workerId);
		return (count != 0);
	}

	@Override
	public void insertDBWorkerId(int workerId)
	{
		sjt.update("insert into GENERATION_WORKER( ID ) VALUES ( ?) ", workerId);
	}

	/**
	 * Removes every history row of the project except those with JOB_CODE 'CP'.
	 */
	@Override
	public void deleteProjectGeneration(Integer projectId) {
		
		sjt.update("delete from GENERATION_HISTORY where PROJECT_ID=? AND JOB_CODE"+
				"<>'CP' ", projectId);
	}

	/**
	 * Uses one new sequence value as both HISTORY_ID and SEQUENCE, and returns it so the caller
	 * can track the job.
	 */
	@Override
	public int insertJobIntoQueue(int projectId, PendingJob.JOB_TYPE jobType, List<String> params)
	{
		int historySequence = getNextHistorySequence();
		insertIntoRSCTable(projectId, historySequence, historySequence , jobType, params);
		return historySequence;

	}

	/**
	 * Uses the caller's sequence for both HISTORY_ID and SEQUENCE.
	 */
	@Override
	public void insertJobIntoQueue(int projectId, PendingJob.JOB_TYPE jobType, List<String> params, int historySequence)
	{
		insertIntoRSCTable(projectId, historySequence, historySequence , jobType, params);
	}

	/**
	 * The only variant where HISTORY_ID and SEQUENCE can differ.
	 */
	@Override
	public void insertJobIntoQueue(int projectId, PendingJob.JOB_TYPE jobType, List<String> params, int historySequence, int historyId)
	{
		insertIntoRSCTable(projectId, historyId, historySequence , jobType, params);
	}

	/**
	 * Every status other than PENDING also stamps END_DATE, including IN_PROGRESS.
	 * updateRSCHistory stamps it only for final statuses.
	 */
	@Override
	public void updateJob(Integer historySequence, GeneralConstants.JOB_STATUS status)
	{
		String sql = "update GENERATION_HISTORY set STATUS=?";

		if ((status != null) && (!status.equals(GeneralConstants.JOB_STATUS.PENDING)))
			sql = sql + ", END_DATE=sysdate ";
		sql = sql + " where SEQUENCE=?";

		sjt.update(sql, status.toString(), historySequence);
	}

	/**
	 * Builds a PendingJob from each row of the getJobs query. It resolves users and groups through
	 * maps loaded once per query, not through per-row lookups.
	 */
	private class PendingJobRowMapper implements RowMapper<PendingJob> {
		private Map<Integer, IdAndName> groupIdToGroupMap = null;
		private Map<Integer, User> userIdToUserMap = null;

		/**
		 * Loads all groups and users up front, so each getJobs call costs these two loads no
		 * matter how many rows come back.
		 */
		PendingJobRowMapper(UserDao userDao) {
			this.groupIdToGroupMap = IdAndNameUtils.getIdToIdAndNameMap(userDao.getGroups());
			this.userIdToUserMap = userDao.getUserIdToUserMap();
		}

		@Override
		public PendingJob mapRow(ResultSet resultSet, int rowNum) throws SQLException {
			// getInt returns 0 for SQL NULL, so a missing history_id or sequence shows up as 0,
			// not null.
			Integer historyId = resultSet.getInt("history_id");
			int userId = resultSet.getInt("user_id");
			Integer historySequence = resultSet.getInt("SEQUENCE");
			GeneralConstants.JOB_STATUS historyStatus = GeneralConstants.JOB_STATUS.valueOf(resultSet.getString("STATUS"));

			String projectName = resultSet.getString("NAME");
			// "ID" is the project id from the join. It is 0 when no project matched.
			int projectId = resultSet.getInt("ID");
			String schemaName = resultSet.getString("SCHEMA_NAME");
			String schemaPassword = resultSet.getString("SCHEMA_PASSWORD");
			PendingJob.JOB_TYPE jobType = PendingJob.JOB_TYPE.valueOf(resultSet.getString("JOB_CODE"));
			int jobClass = resultSet.getInt("JOB_CLASS");

			Timestamp startDate = resultSet.getTimestamp("START_DATE");
			Timestamp endDate = resultSet.getTimestamp("END_DATE");

			// The lower-case label matches the PROJECT_STATUS alias, because JDBC column labels
			// are case-insensitive.
			String strProjectStatus = resultSet.getString("project_status");
			Project.STATUS projectStatus = null;
			if (null != strProjectStatus)
				projectStatus = Project.STATUS.valueOf(strProjectStatus);

			// wasNull must be checked right after this getInt. Without it, a project with no group
			// would be looked up as group 0.
			Integer groupId = resultSet.getInt("group_id");
			if (resultSet.wasNull())
				groupId = null;

			PendingJob pendingJob = new PendingJob();
			pendingJob.setHistoryStatus(historyStatus);
			pendingJob.setHistoryId(historyId);
			pendingJob.setSequence(historySequence);
			pendingJob.setProjectName(projectName);
			pendingJob.setProjectId(projectId);
			pendingJob.setSchemaName(schemaName);
			pendingJob.setSchemaPassword(schemaPassword);
			pendingJob.setJobClass(jobClass);
			pendingJob.setJobType(jobType);
			// A user id that is not in the map leaves the user null, and getAllJobRecordsAsExcel
			// dereferences it.
			pendingJob.setUser(userIdToUserMap.get(userId));
			if (groupId != null)
				pendingJob.setGroup(groupIdToGroupMap.get(groupId));
			pendingJob.setProjectStatus(projectStatus);
			// A null project name means the outer join found no matching project. A new-project
			// build is shown as ENABLED, and any other job as DELETED.
			if (projectName == null) {
				if (pendingJob.isJobNewProjectBuild()) {
					pendingJob.setProjectStatus(Project.STATUS.ENABLED);
				}
				else {
					pendingJob.setProjectStatus(Project.STATUS.DELETED);
				}
			}

			if (startDate != null)
				pendingJob.setStartDate(new Date(startDate.getTime()));
			if (endDate != null)
				pendingJob.setEndDate(new Date(endDate.getTime()));
			
			return pendingJob;
		}      
	}

	/**
	 * outstandingJobsOnly lists unfinished jobs, oldest first. Otherwise it lists every job that
	 * is not PENDING, newest first. Either way at most numberOfRecordsToRetrieve rows are
	 * returned, optionally limited to one project.
	 */
	@Override
	public List<PendingJob> getJobs(boolean outstandingJobsOnly, Integer numberOfRecordsToRetrieve, Integer limitToProjectId) {

		String sql = " SELECT p.NAME, p.ID, p.SCHEMA_NAME, p.SCHEMA_PASSWORD, HISTORY_ID, SEQUENCE, h.STATUS, JOB_CLASS, JOB_CODE,   "
				+ " START_DATE, END_DATE, USER_ID, p.STATUS AS PROJECT_STATUS, p.group_id as group_id "
				+ " FROM GENERATION_HISTORY h LEFT JOIN PROJECT p ON p.ID = h.PROJECT_ID ";
		if (outstandingJobsOnly) {
			// These conditions extend the ON clause of the LEFT JOIN. A job whose project fails
			// the filter is still listed, with NULL project columns.
			sql = sql + "AND ( p.STATUS = ? or p.STATUS = ?  or (p.STATUS = ? and JOB_CODE=? ) ) "
					+ "WHERE h.STATUS<>? and h.STATUS<>?  and h.STATUS<>? and h.STATUS<>?";
			if (null != limitToProjectId) {
				sql = sql + " AND p.id = "+ limitToProjectId;
			}
			sql = sql + " order by SEQUENCE asc ";
		}
		else {
			sql = sql + " WHERE h.STATUS <> ? ";
			if (null != limitToProjectId) {
				sql = sql + " AND p.id = "+ limitToProjectId;
			}
			sql = sql + " order by SEQUENCE desc ";
		}

		// ROWNUM is applied around the ordered query, so the limit keeps the first N rows in the
		// chosen order.
		sql = " select * from ( " + sql + " ) where ROWNUM <= ? ";

		List<PendingJob> res = null;
		if (outstandingJobsOnly) {
			// The bind values follow the placeholder order in the outstanding SQL: three project
			// statuses, the DP job code, four excluded job statuses, then the row limit.
			res = sjt.query(sql, new PendingJobRowMapper(userDao), Project.STATUS.ENABLED.toString(), Project.STATUS.DISABLED.toString(), Project.STATUS.DELETED.toString(), PendingJob.JOB_TYPE.DP.toString(), GeneralConstants.JOB_STATUS.COMPLETED.toString(), GeneralConstants.JOB_STATUS.DELETED.toString(), GeneralConstants.JOB_STATUS.CANCELED.toString(), GeneralConstants.JOB_STATUS.FAILED.toString(), numberOfRecordsToRetrieve);
		}
		else {
			res = sjt.query(sql, new PendingJobRowMapper(userDao), GeneralConstants.JOB_STATUS.PENDING.toString(), numberOfRecordsToRetrieve);
		}

		for (int i = 0; i< res.size(); i++) {

			PendingJob pendingJob = res.get(i);
			PendingJob.JOB_TYPE jobType = pendingJob.getJobType();
			Integer historyId = pendingJob.getHistoryId();
			String schemaName = pendingJob.getSchemaName();
			String schemaPassword = pendingJob.getSchemaPassword(); 

			// Only BG, TG and VG jobs (or jobs with no type) that have schema credentials and a
			// project that is not DELETED or DELETING get profile details.
			if ( ((jobType == null) || jobType.equals(PendingJob.JOB_TYPE.BG) || jobType.equals(PendingJob.JOB_TYPE.TG) || jobType.equals(PendingJob.JOB_TYPE.VG)) &&
					(schemaName != null) && (schemaPassword != null) && !pendingJob.getProjectStatus().equals(Project.STATUS.DELETED) &&
					!pendingJob.getProjectStatus().equals(Project.STATUS.DELETING)
					) {

				// getProfile reads the job's own project, so the context is switched to that
				// project. The finally block always puts the caller's project back, even if the
				// lookup throws.
				int previousProjectState = CurrentProjectContextHolder.getProjectId();
				try {
					CurrentProjectContextHolder.setState(pendingJob.getProjectId());
					Properties p = projectGenerationDao.getProfile(historyId);
					String profileName = p.getProperty("profileName");
					Integer profileId = SCUtil.getIntegerProperty(p, "profileId");
					pendingJob.setProfileName(profileName);
					if (profileId != null) {
						pendingJob.setProfileId(profileId);
					}
				} finally {
					CurrentProjectContextHolder.setState(previousProjectState);
				}
			}

		}

		return res;
	}

	/**
	 * END_DATE is stamped only for COMPLETED, FAILED or CANCELED. For example, moving a job to
	 * IN_PROGRESS changes only STATUS.
	 */
	@Override
	public void updateRSCHistory(Integer historySequence, GeneralConstants.JOB_STATUS historyStatus) {
		String endDate ="";
		if ((historyStatus != null) && (historyStatus.equals(GeneralConstants.JOB_STATUS.COMPLETED) || historyStatus.equals(GeneralConstants.JOB_STATUS.FAILED) || historyStatus.equals(GeneralConstants.JOB_STATUS.CANCELED)))
			endDate = ", END_DATE=sysdate";

		String sql = new StringBuilder()
				.append("update GENERATION_HISTORY set STATUS=? ")
				.append(endDate)
				.append(" where ")
				.append("  SEQUENCE=? ")
				.toString();

		sjt.update(sql, historyStatus.toString(), historySequence);

	}

	/**
	 * Here the project filter is in WHERE, not in the join. Jobs with no matching project have
	 * NULL p.STATUS and are left out, unlike in getCurrentOrNextJob. Rows are ordered by worker
	 * id, then sequence.
	 */
	@Override
	public List<Properties> getJobsInProgress() {

		return sjt.query("SELECT H.*  "
				+ "                                                          FROM GENERATION_HISTORY h "
				+ "                                          LEFT JOIN PROJECT p ON p.ID = h.PROJECT_ID "
				+ "                         WHERE (h.STATUS =? OR h.STATUS =? ) "
				+ "            AND ( p.STATUS = ? OR p.STATUS = ? OR (p.STATUS   = ? AND h.JOB_CODE ='DP' ) ) "
				+ " order by h.WORKER_ID, h.SEQUENCE asc "
				+ "                             ", new RowMapper<Properties>(){

					@Override
					public Properties mapRow(ResultSet resultSet, int rowNum)
							throws SQLException {


						Properties properties = new Properties();
						properties.setProperty("JOB_CODE", resultSet.getString("JOB_CODE"));
						properties.setProperty("PROJECT_ID", resultSet.getString("PROJECT_ID"));
						properties.setProperty("HISTORY_SEQUENCE", resultSet.getString("SEQUENCE"));
						// PARAM1 to PARAM30 are filled the same way as in getJobInfo, with empty
						// strings for NULL.
						for (int i = 1; i <= 30; i++)
						{
							String param = resultSet.getString("PARAM" + i);
							if (null == param)
							{
								param = "";
							}
							properties.setProperty("PARAM" + i, param);
						}

						return properties;
					}


				}, GeneralConstants.JOB_STATUS.PENDING.toString(), GeneralConstants.JOB_STATUS.IN_PROGRESS.toString(),
				Project.STATUS.ENABLED.toString(), Project.STATUS.DISABLED.toString(), Project.STATUS.DELETED.toString());
	}

	/**
	 * Reads the time from the database clock, not the JVM clock, so time comparisons agree with
	 * sysdate values in the table. The assert requires exactly one row.
	 */
	@Override
	public Date getCurrentDatabaseTime() {
		List<Timestamp> temp = sjt.query("select SYSTIMESTAMP from dual", new DaoUtil.TimestampRowMapper());
		Assert.isTrue(temp.size() == 1);
		return new Date(temp.get(0).getTime());
	}

	/**
	 * Expects the SID at index 0 and the serial number at index 1. It stores them on the history
	 * row of the job in the current context, where killDatabaseSessionForJob reads them back.
	 */
	@Override
	public void setCurrentJobOracleSessionInformation(String[] sidAndSerial) {
		sjt.update("update generation_history set ORACLE_SESSION_ID = ?,  ORACLE_SERIAL_NUMBER = ? where sequence = ?", 
				sidAndSerial[0], sidAndSerial[1], CurrentProjectContextHolder.getHistorySequence());
	}

	@Override
	public void killDatabaseSessionForJob(int historySequence) {
		// Reads the SID and serial number back as an Integer pair. If either is NULL the job has
		// no recorded session, and an Error is thrown instead of trying a kill.
		Integer[] sidAndSerial = DaoUtil.getSingleReturnValueFromListOrNull(sjt.query("select oracle_session_id, oracle_serial_number from generation_history where sequence = ?", new DaoUtil.IntegerArrayRowMapper(2), historySequence));
		if (sidAndSerial[0] == null || sidAndSerial[1] == null) {
			throw new Error("historySequence = " + historySequence + " does not have non-null Oracle SID/serial.  " +
					"SID = " + sidAndSerial[0] + ", serial# = " + sidAndSerial[1]);
		}
		else {
			DirectConnectDao.killDatabaseSession(sidAndSerial);
		}
	}

	/**
	 * Counts GS jobs that are pending or running for the current project. The current history
	 * sequence is excluded, so a job does not find itself.
	 */
	@Override
	public boolean existsOngoingDatabaseStatisticsGatheringJobOnForCurrentProjectOtherThanCurrent() {
		return 0 != sjt.queryForInt("SELECT count(*) FROM generation_history  where job_code = ? and (status = ? or status = ?) and project_id = ? and sequence <> ? ", 
				PendingJob.JOB_TYPE.GS.toString(), GeneralConstants.JOB_STATUS.IN_PROGRESS.toString(), GeneralConstants.JOB_STATUS.PENDING.toString(), CurrentProjectContextHolder.getProjectId(), CurrentProjectContextHolder.getHistorySequence());
	}

	/**
	 * Matches any project, counting PENDING or IN_PROGRESS rows of the given type.
	 */
	@Override
	public boolean existsOngoingJobOfType(PendingJob.JOB_TYPE jobType) {
		return 0 != sjt.queryForInt("SELECT count(*) FROM generation_history  where job_code = ? and (status = ? or status = ?) ", 
				jobType.toString(), GeneralConstants.JOB_STATUS.IN_PROGRESS.toString(), GeneralConstants.JOB_STATUS.PENDING.toString());
	}
	
	/**
	 * Exports every job that is not PENDING, newest first, as one sheet. Duration is computed
	 * against a single "now" taken before the loop, and it shows "N/A" when PendingJob cannot
	 * compute it.
	 */
	@Override
	public Workbook getAllJobRecordsAsExcel() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
		Date now = new Date();
		List<DataRow> data = new ArrayList<DataRow>();
		for (PendingJob pj : getJobs(false, Integer.MAX_VALUE, null)) {
			Long durationMS = pj.getDifferenceBetweenStartAndDatesInMS(now);
			String duration = durationMS == null ? "N/A" : SCUtil.getHoursMinutesSecondsFromMilliseconds(durationMS.longValue());
			String[] record = new String[] {
					null,
					String.valueOf(pj.getHistoryId()), 
					pj.getGroup() == null ? "[No Group]" : pj.getGroup().getName(), 
					pj.getProjectName() == null ? "N/A" : pj.getProjectName(), 
					pj.getJobType().getDescription(), 
					sdf.format(pj.getStartDate()), 
					null != pj.getEndDate() ? sdf.format(pj.getEndDate()) : "",
					duration, 					
					pj.getUser().getLogin(), 					
					pj.getUser().getFirstName(), 
					pj.getUser().getLastName(), 
					pj.getHistoryStatus().toString()				
			};
			data.add(new DataRow(record));
		}
		// Column headers passed to WorkbookUtil along with the rows built above.
		List<String> columns = new ArrayList<String>();
		columns.add("HISTORY_ID");
		columns.add("GROUP_NAME");
		columns.add("PROJECT_NAME");
		columns.add("JOB_TYPE");
		columns.add("START_DATE");
		columns.add("END_DATE");
		columns.add("DURATION");
		columns.add("USER_LOGIN");
		columns.add("USER_FIRST_NAME");
		columns.add("USER_LAST_NAME");
		columns.add("STATUS");

		return WorkbookUtil.exportToExcelFromDataXML("Full Job History", columns, data, new ArrayList<>());
	}
	
	/**
	 * Over an empty table, max returns NULL, so null is returned instead of a Date.
	 */
	@Override
	public Date getMostRecentJobStartDate() {
		Timestamp maxDate = sjt.queryForObject("select max(start_date) from generation_history", Timestamp.class);
		if (null == maxDate) {
			return null;
		}
		return new Date(maxDate.getTime());
	}
}
