/*
 * Stores and reads the records of generation jobs. Each job has a history row, one script row per
 * queued injector, and the output each script produces, kept either as numbered text lines or as
 * one character large object. createGenerationHistory takes an id from a sequence and inserts a
 * pending row, insertInjectors queues that job's scripts, and updateInjector marks each script
 * finished and bumps the history's finished count. The save methods store output that the get and
 * zip methods later read back. All SQL goes through the sjt wrapper, so init must run after the
 * setters and before any query. purgeGeneration removes a job's rows in dependency order and then
 * marks the matching central history row as deleted.
 */
package com.pritetec.configurator.dao;

import static com.pritetec.configurator.dao.util.DaoUtil.getInjectorTypeAndID;

import com.pritetec.configurator.autoinjectors.general.GeneralConstants.GENERATE_STATUS;
import com.pritetec.configurator.autoinjectors.general.GeneralConstants.JOB_STATUS;
import com.pritetec.configurator.dao.util.DaoUtil;
import com.pritetec.configurator.dao.util.DaoUtil.IdAndNameRowMapper;
import com.pritetec.configurator.dao.util.DaoUtil.InjectorTypeAndID;
import com.pritetec.configurator.dao.util.DaoUtil.IntegerRowMapper;
import com.pritetec.configurator.dao.util.DaoUtil.StringRowMapper;
import com.pritetec.configurator.dao.util.DaoUtil.YesOrNoAsBooleanRowMapper;
import com.pritetec.configurator.dao.util.JdbcTemplateMultiSchemaWrapper;
import com.pritetec.configurator.domain.IdAndName;
import com.pritetec.configurator.domain.User;
import com.pritetec.configurator.scenario.allpending.PendingJob.JOB_TYPE;
import com.pritetec.configurator.scenario.generation.queue.Script;
import com.pritetec.configurator.scenario.statistic.VOScript;
import com.pritetec.configurator.utility.Config;
import com.pritetec.configurator.utility.CurrentProjectContextHolder;
import com.pritetec.configurator.utility.SCUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.zip.ZipOutputStream;

import javax.sql.DataSource;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.springframework.jdbc.core.JdbcOperations;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.support.AbstractLobCreatingPreparedStatementCallback;
import org.springframework.jdbc.core.support.AbstractLobStreamingResultSetExtractor;
import org.springframework.jdbc.support.lob.DefaultLobHandler;
import org.springframework.jdbc.support.lob.LobCreator;
import org.springframework.jdbc.support.lob.LobHandler;
import org.springframework.util.Assert;
import org.springframework.util.FileCopyUtils;

/**
 * Collaborators arrive through the setters below; none is checked for null, so each must be set
 * before the methods that use it are called.
 */
public class ProjectGenerationDaoImpl implements ProjectGenerationDao {
	/**
	 * Used only by purgeGeneration, to mark the matching central history row as deleted once the
	 * local rows are gone.
	 */
	private SystemGenerationHistoryDao systemGenerationHistoryDao = null;
	private DataSource dataSource;
	/**
	 * Writes output CLOBs and reads them back; the BWP methods build their own DefaultLobHandler
	 * instead of using this one.
	 */
	private LobHandler lobHandler;
	/**
	 * Used to turn a user id into first and last names, once per mapped row in generation details
	 * and once in the spec header properties.
	 */
	private UserDao userDao;
	/**
	 * Null until init runs; every query in this class goes through it.
	 */
	private JdbcTemplateMultiSchemaWrapper sjt;

	public void setSystemGenerationHistoryDao(SystemGenerationHistoryDao systemGenerationHistoryDao)
	{
		this.systemGenerationHistoryDao = systemGenerationHistoryDao;
	}
	public void setDataSource(DataSource dataSource) {
		this.dataSource = dataSource;
	}

	public void setLobHandler(LobHandler lobHandler) {
		this.lobHandler = lobHandler;
	}

	public void setUserDao(UserDao userDao)
	{
		this.userDao = userDao;
	}

	@Override
	public void init()
	{
		// Binds the template to the data source set at this moment, so setDataSource must come
		// first; a later setDataSource does not reach sjt.
		this.sjt = new JdbcTemplateMultiSchemaWrapper(new JdbcTemplate(	this.dataSource), false);
	}




	/**
	 * Not static because it calls userDao for each row, so a history with 50 scripts makes 50
	 * getUser calls.
	 */
	private final class GenerationDetailsMapper implements RowMapper<Properties>
	{
		public Properties mapRow(final ResultSet resultSet, final int rowNum)
				throws SQLException {
			final String profileName = resultSet.getString("PROFILE_NAME");
			final int userID = resultSet.getInt("user_id");
			final String scriptName = resultSet
					.getString("script_name");
			final String sequenceNumber = resultSet
					.getString("sequence");
			String generationStartDate = resultSet
					.getString("STARTED_ON");
			String generationFinishDate = resultSet
					.getString("FINISHED_ON");
			String generationStatus = resultSet.getString("status");

			String errorMsg = resultSet.getString("ERROR_MESSAGE");


			final String injectorGenId = resultSet
					.getString("GEN_SCRIPT_ID");

			final String injectorType = resultSet
					.getString("script_type");

			final Properties p = new Properties();
			p.setProperty("profile_name", profileName);
			// user_id comes from the history row, so every row of one history resolves the same
			// user.
			User user = userDao.getUser(userID);
			p.setProperty("first_name", user.getFirstName());
			p.setProperty("last_name", user.getLastName());
			p.setProperty("GENERATION_SCRIPT_NAME", scriptName);
			p.setProperty("GENERATION_SCRIPT_SEQUENCE_NUMBER", sequenceNumber);
			// Null start date, finish date, status and error become "" because Properties rejects
			// null values; the other columns are set without this guard and so must be non-null.
			if (generationStartDate == null) {
				generationStartDate = "";
			}
			p.setProperty("GENERATION_SCRIPT_START_DATE",
					generationStartDate);
			if (generationFinishDate == null) {
				generationFinishDate = "";
			}
			p.setProperty("GENERATION_SCRIPT_FINISH_DATE",
					generationFinishDate);
			if (generationStatus == null) {
				generationStatus = "";
			}
			p.setProperty("GENERATION_SCRIPT_STATUS", generationStatus);
			if (errorMsg == null) {
				errorMsg = "";
			}
			p.setProperty("GENERATION_SCRIPT_ERROR_MSG", errorMsg);
			p.setProperty("GENERATION_SCRIPT_GENID", injectorGenId);
			p.setProperty("GENERATION_SCRIPT_TYPE", injectorType);
			return p;
		}
	}


	@Override
	public List<Properties> getGenerationDetails(final Integer historyId) {
		String sql = new StringBuilder()
		.append("SELECT   p.name as profile_name, gs.script_name, gs.sequence, gs.STARTED_ON, ")
		.append("         gs.FINISHED_ON, gs.status, gh.generate_status, gs.ERROR_MESSAGE, ")
		.append("            gs.id as GEN_SCRIPT_ID, gs.script_type, gh.user_id ")
		.append("                     FROM GENERATION_SCRIPT gs, GENERATION_HISTORY gh, GENERATION_PROFILE p ")
		.append("     WHERE gh.id = gs.history_id ")
		.append("                                                   AND gh.id = ?  ")
		.append("                                                               AND gh.profile_id = p.id ")
		.append("                                               ORDER BY gs.sequence ")
		.append("                                                        ")
		.toString();
		return sjt.query(sql, new GenerationDetailsMapper(),historyId);
	}


	/**
	 * Each valueOf throws if the stored text is not a constant of its enum, so a status written
	 * outside these enums breaks the whole listing.
	 */
	private static final class GenerationHistoryMapper implements RowMapper<Properties>
	{

		public Properties mapRow(final ResultSet resultSet, final int rowNum)
				throws SQLException {
			final String firstName = resultSet.getString("first_name");
			final String lastName  = resultSet.getString("last_name");
			final String profileName = resultSet.getString("PROFILE_NAME");

			// getInt turns SQL NULL into 0, so a null id or sequence shows up as "0".
			final Integer historyId  = resultSet.getInt("HISTORYID");
			final JOB_STATUS historyStatus = JOB_STATUS.valueOf(resultSet.getString("STATUS"));
			final String totalScripts = resultSet.getString("total_scripts");
			final String finishedScripts  = resultSet.getString("finished_scripts");
			final String submissionDate = resultSet.getString("submission_date");
			final GENERATE_STATUS generateStatus = GENERATE_STATUS.valueOf(resultSet.getString("GENERATE_STATUS"));
			final JOB_TYPE jobType = JOB_TYPE.valueOf(resultSet.getString("JOB_CODE"));
			final Integer historySequence = resultSet.getInt("SEQUENCE");

			// GENERATION_IS_VALIDATION is "true" only for job code VG; BG and TG rows give
			// "false".
			boolean isValidation = false;
			if(jobType.equals(JOB_TYPE.VG)){
				isValidation = true;
			}

			final Properties p = new Properties();

			p.setProperty("first_name", firstName);
			p.setProperty("last_name", lastName);
			p.setProperty("profile_name", profileName);
			p.setProperty("HISTORYID", String.valueOf(historyId));
			p.setProperty("HISTORY_STATUS", historyStatus.toString());
			p.setProperty("total_scripts", totalScripts);
			p.setProperty("finished_scripts", finishedScripts);
			p.setProperty("submission_date", submissionDate);
			p.setProperty("GENERATE_STATUS", generateStatus.toString());
			p.setProperty("JOB_CODE", jobType.toString());
			p.setProperty("GENERATION_IS_VALIDATION", String.valueOf(isValidation));
			p.setProperty("GENERATION_HISTORY_SEQUENCE", String.valueOf(historySequence));

			return p;

		}

	}



	@Override
	public Properties getGenerationHistoryByHistoryId(final Integer historyId) {
		return DaoUtil.getSingleReturnValueFromListOrNull(getGenerationHistoryByXID("project_history.ID",historyId));
	}

	@Override
	public List<Properties> getGenerationHistoryByProfileId(final Integer profileId) {
		return getGenerationHistoryByXID("project_history.profile_ID",profileId);
	}

	/**
	 * columnNameX is pasted into the SQL text, so only the two fixed column names from the callers
	 * may be passed; the id itself is bound. For profile 7 the clause becomes
	 * "project_history.profile_ID=?", with arguments bound as (7, current project id). The users
	 * table and the central history table are qualified with the primary schema name. The other
	 * two tables are not. Only BG, TG and VG jobs are listed, newest submission first.
	 */
	private List<Properties> getGenerationHistoryByXID(String columnNameX, Integer xId) {
		String sql = new StringBuilder()
		.append(" SELECT u.first_name,u.last_name,  project_history.ID as historyid, project_history.total_scripts, project_history.finished_scripts, ")
		.append(" p.NAME as PROFILE_NAME, TO_CHAR(project_history.SUBMITTED_ON,'DD-MON-YYYY HH24:MI:SS' ) AS submission_date, project_history.GENERATE_STATUS, ")
		.append("project_history.REASON, ")
		.append(" central_history.JOB_CODE,central_history.SEQUENCE, central_history.STATUS FROM GENERATION_HISTORY project_history, GENERATION_PROFILE p, ")
		.append(Config.getPrimarySchemaName()).append(".USERS u, ")
		.append(Config.getPrimarySchemaName()).append(".GENERATION_HISTORY central_history ")
		.append(" WHERE  ").append(columnNameX).append("=?")
		.append(" AND u.id = project_history.user_id")
		.append(" AND project_history.PROFILE_ID = p.ID")
		.append(" and central_history.PROJECT_ID=? ")
		.append(" and central_history.HISTORY_ID=project_history.ID ")
		.append(" AND ( central_history.JOB_CODE='BG' OR central_history.JOB_CODE='TG' OR central_history.JOB_CODE='VG' )")
		.append(" ORDER BY  project_history.SUBMITTED_ON DESC")
		.toString();
		return sjt.query(sql, new GenerationHistoryMapper(), xId,
				CurrentProjectContextHolder.getProjectId());
	}



	/**
	 * Collects the script ids of a history so purgeGenerationHistory can delete their lines before
	 * the script rows themselves go.
	 */
	private List<Integer> getGenerationHistoryScnLines(final Integer historyId) {
		return sjt.query(" select distinct ID from GENERATION_SCRIPT where HISTORY_ID=?", new IntegerRowMapper(), historyId);
	}


	@Override
	public GENERATE_STATUS getGenerationStatus(final Integer historyId) {
		final List<String> temp = sjt.query("select generate_status FROM GENERATION_HISTORY WHERE id = ?", new StringRowMapper(), historyId);
		return GENERATE_STATUS.valueOf(DaoUtil.getSingleReturnValueFromListOrNull(temp));
	}


	@Override
	public int countRemainingGenScripts(final Integer historyId) {
		final List<Integer> temp = sjt.query("SELECT COUNT(*) FROM generation_script WHERE status is null and history_id = ?", new IntegerRowMapper(), historyId);
		return DaoUtil.getSingleReturnValueFromListOrNegative1(temp);
	}


	@Override
	public int getGenScriptId(final Integer historyId) {
		final List<Integer> temp = sjt.query("SELECT ID "
												+ "                                           FROM (SELECT   ID "
												+ "                                           FROM generation_script "
												+ "                           WHERE status IS NULL AND history_id = ? "
												+ "        ORDER BY ID ASC)  "
												+ "                           WHERE ROWNUM <= 1 "
												+ "                                 ", new IntegerRowMapper(), historyId);
		return DaoUtil.getSingleReturnValueFromListOrNegative1(temp);
	}


	@Override
	public JOB_STATUS getHistoryStatus(final Integer historyId) {
		final List<String> temp = sjt.query("select history_status FROM GENERATION_HISTORY WHERE id = ?", new StringRowMapper(), historyId);
		return JOB_STATUS.valueOf(DaoUtil.getSingleReturnValueFromListOrEmptyString(temp));
	}


	@Override
	public int getProfileId(final Integer historyId) {
		final List<Integer> temp = sjt.query(" select PROFILE_ID from GENERATION_HISTORY where ID=?", new IntegerRowMapper(), historyId);
		return DaoUtil.getSingleReturnValueFromListOrNegative1(temp);
	}


	@Override
	public String getValidation(final Integer historyId) {
		final List<String> temp = sjt.query("select REASON FROM GENERATION_HISTORY WHERE id = ?", new StringRowMapper(), historyId);
		return DaoUtil.getSingleReturnValueFromListOrNull(temp);
	}


	@Override
	public void purgeGeneration(final Integer historyId, final Integer historySequence) {
		purgeGenerationHistory(historyId);
		systemGenerationHistoryDao.updateRSCHistory(historySequence, JOB_STATUS.DELETED);
	}


	/**
	 * Rows are deleted in dependency order: outputs and script lines go before the scripts and the
	 * history they refer to. The line ids are read from GENERATION_SCRIPT, so they must be
	 * collected before that table's rows are deleted.
	 */
	private void purgeGenerationHistory(final Integer historyId) {
		sjt.update("delete GENERATION_OUTPUT where HISTORY_ID=?", historyId);

		final List<Integer> genScriptIds = getGenerationHistoryScnLines(historyId);
		// One single-value argument array per script id; a history without scripts gives an empty
		// batch.
		final List<Object[]> args = new ArrayList<Object[]>();
		for (int i=0;i<genScriptIds.size();i++) {
			args.add(new Object[]{genScriptIds.get(i)});
		}
		sjt.batchUpdate(" delete GENERATION_SCRIPT_LINE where GENERATION_SCRIPT_ID=?", args);
		sjt.update("delete GENERATION_SCRIPT where HISTORY_ID=?", historyId);
		sjt.update("delete GENERATION_HISTORY where ID=?", historyId);
	}


	@Override
	public void updateHistory(final int historyId,  final GENERATE_STATUS generateStatus, final JOB_STATUS historyStatus) {
		sjt.update("update GENERATION_HISTORY set HISTORY_STATUS=?,GENERATE_STATUS=? where ID=? ", new Object[]{historyStatus.toString(),  generateStatus.toString(), historyId});
	}


	@Override
	public Properties getProfile(final Integer historyId) {
		final List<IdAndName> idAndNameList = sjt.query
		("select P.NAME, P.ID from GENERATION_PROFILE p, GENERATION_HISTORY HIST "
				+ " where HIST.ID=? AND p.ID = HIST.PROFILE_ID", new IdAndNameRowMapper(), historyId);
		Assert.isTrue(idAndNameList.size() <= 1);
		final Properties p = new Properties();
		if (idAndNameList.size() > 0) {
			p.setProperty("profileName", idAndNameList.get(0).getName());
			p.setProperty("profileId", String.valueOf(idAndNameList.get(0).getId()));
		}
		return p;
	}



	/**
	 * Carries one output row into the LOB insert; setValues binds history id, script id and then
	 * the reader as a CLOB of fileSize characters, matching the three placeholders in order.
	 */
	private static class SaveNewEngineTempFileToDbAbstractLobCreatingPreparedStatementCallback extends AbstractLobCreatingPreparedStatementCallback
	{

		private Integer historyId = null;
		private Integer genScriptId = null;
		private Reader fileReader = null;
		private Integer fileSize = null;

		public SaveNewEngineTempFileToDbAbstractLobCreatingPreparedStatementCallback(final LobHandler lobHandler,Integer historyId, Integer genScriptId, Reader fileReader, int fileSize) {
			super(lobHandler);
			this.historyId = historyId;
			this.genScriptId = genScriptId;
			this.fileReader = fileReader;
			this.fileSize = fileSize;
		}

		public void setValues(final PreparedStatement ps, final LobCreator lobCreator)	throws SQLException {
			int index = 1;
			ps.setInt(index++, historyId);
			ps.setInt(index++, genScriptId);
			lobCreator.setClobAsCharacterStream(ps, index++, fileReader, fileSize);
		}
	}

	@Override
	public void saveNewEngineTempFileToDb(final Integer historySequence, final Integer historyId, final Integer genScriptId) {
		Reader fr = null;
		File tempFile = null;
		try {
			final String targetFolder =  SCUtil.generateTempFolderName(CurrentProjectContextHolder.getProjectId(),historySequence);
			tempFile = new File(targetFolder, "dumping.txt");
			// The file is read once; its length in characters is the CLOB length.
			final String output = FileUtils.readFileToString(tempFile, "UTF-8");
			// For a file holding "ab€", the UTF-8 byte count is 5 but size is 3.
			final int size = output.length();
			fr = new StringReader(output);
			final JdbcOperations jdbcTemplate = sjt.getJdbcOperations();
			jdbcTemplate.execute("insert into GENERATION_OUTPUT(HISTORY_ID,GENERATION_ID,OUTPUT) VALUES(?,?,?)",
					new SaveNewEngineTempFileToDbAbstractLobCreatingPreparedStatementCallback(lobHandler,historyId,genScriptId,fr,size));
		} catch (Exception e) {
			throw new Error(e);
		}
		finally {
			// The file itself is already closed by readFileToString, as some platforms refuse to
			// delete a file that is still open.
			IOUtils.closeQuietly(fr);
			// Runs whether or not the insert succeeded, so the temp file is consumed even when its
			// content was not stored.
			if (!tempFile.delete()) {
				throw new Error("Error:  Failed to delete generation temporary file: " +tempFile);
			}
		}

	}


	@Override
	public String getScenarioInclusiveFilters(final Integer historyId) {
		final List<String> temp = sjt.query(" select INCLUSIVE_FILTER from GENERATION_HISTORY h where h.ID = ?", new StringRowMapper(), historyId);
		return DaoUtil.getSingleReturnValueFromListOrNull(temp);
	}



	/**
	 * Receives the requested script id because getInjectorTypeAndID takes it together with the
	 * row.
	 */
	private static final class ScriptRowMapper implements RowMapper<Script> {
		private Integer genScriptId = null;

		public ScriptRowMapper(final Integer genScriptId) {
			this.genScriptId = genScriptId;
		}

		@Override
		public Script mapRow(final ResultSet rs, final int rowNum)
		throws SQLException {
			final Script script = new Script();
			final InjectorTypeAndID injectorTypeAndID = getInjectorTypeAndID(genScriptId, rs);
			script.setScriptId(injectorTypeAndID.getID());
			script.setInjectorType(rs.getString("script_type"));
			int mapperID = rs.getInt("action_script_id");
			// getInt returns 0 for NULL, so wasNull must be checked straight after it; a missing
			// action script id becomes -1 rather than 0.
			if (rs.wasNull()) {
				mapperID = -1;
			}
			script.setFileName(rs.getString("script_name"));
			script.setMapperId(mapperID);
			script.setInclusive(rs.getString("INCLUSIVE_FILTER"));
			return script;
		}
	}

	@Override
	public Script getScript(final Integer genScriptId) {
		final List<Script> temp = sjt.query("SELECT s.script_name, h.profile_id, h.user_id,  "
				+"       s.ACTION_SCRIPT_ID, s.ACTION_SCENARIO_ID, s.ACTION_NAVIGATION_ID, s.ACTION_REVERSE_NAVIGATION_ID,  "
				+"       s.history_id AS history_id, h.inclusive_filter, h.scenario_id,  "
				+"          s.script_type                                                   "
				+"    FROM generation_script s, generation_history h                          "
				+"   WHERE s.ID = ? AND s.history_id = h.ID                                  "
				, new ScriptRowMapper(genScriptId),  genScriptId);
		return DaoUtil.getSingleReturnValueFromListOrNull(temp);

	}


	@Override
	public void saveNewEngineOutputToDb(final String output,final Integer historyId, final Integer genScriptId) {
		final JdbcOperations jdbcTemplate = sjt.getJdbcOperations();
		jdbcTemplate.execute("insert into GENERATION_OUTPUT(HISTORY_ID,GENERATION_ID,OUTPUT)"
				+"VALUES(?,?,?)",
				new AbstractLobCreatingPreparedStatementCallback(lobHandler) {
			protected void setValues(final PreparedStatement ps, final LobCreator lobCreator)
			throws SQLException {
				int index = 1;
				ps.setInt(index++, historyId);
				ps.setInt(index++, genScriptId);
				lobCreator.setClobAsCharacterStream(ps, index++,new StringReader(output),output.length());
			}
		});
	}



	@Override
	public void saveOldEngineOutputToDB(final List<String> output, final Integer genScriptId) {
		final List<Object[]> args  = new ArrayList<Object[]>();
		for (int i=0;i<output.size();i++) {
			args.add(new Object[]{genScriptId,i+1,output.get(i)});
		}
		sjt.batchUpdate("INSERT INTO GENERATION_SCRIPT_LINE(GENERATION_SCRIPT_ID,SEQUENCE,TEXT)VALUES(?,?,?)",args);
	}


	@Override
	public void updateInjector(final Integer genScriptId, final Integer historyId,final Integer scriptStatus, final GENERATE_STATUS generateStatus,final String error,
			final Calendar startDate) {
		String processedError = error;
		if (processedError != null && processedError.length() >= 2000) {
			processedError = processedError.substring(0,1900);
		}
		sjt.update("update GENERATION_SCRIPT set STATUS=?, ERROR_MESSAGE=? ,STARTED_ON=?,FINISHED_ON=? where ID=? "
				,scriptStatus,processedError,new Timestamp(startDate.getTime().getTime()),new Timestamp(Calendar.getInstance().getTime().getTime()),genScriptId);
		if (generateStatus.equals(GENERATE_STATUS.PENDING)) {
			sjt.update("update GENERATION_HISTORY set FINISHED_SCRIPTS=FINISHED_SCRIPTS+1 where ID=? ", historyId);
		} else {
			sjt.update("update GENERATION_HISTORY set GENERATE_STATUS=?,FINISHED_SCRIPTS=FINISHED_SCRIPTS+1 where ID=? ", generateStatus.toString(), historyId);
		}
	}


	@Override
	public void updateInjector(final Integer genScriptId, final Integer historyId,final Integer scriptStatus,
			final String error,final Calendar startDate) {
		updateInjector(genScriptId, historyId, scriptStatus, GENERATE_STATUS.PENDING, error, startDate);
	}


	@Override
	public Map<String, String> getNavigationReferences(final Integer historyId) {
		final Map<String, String> res = new HashMap<String, String>();
		final List<String> fileNames = sjt.query("select distinct FILE_NAME from GENERATION_SCRIPT where HISTORY_ID=?", new StringRowMapper(),historyId);
		for (final String fileName : fileNames) {
			if (fileName != null) {
				res.put(fileName.toLowerCase(), fileName.toLowerCase());
			}
		}
		return res;
	}



	@Override
	public String getOutputFromOldEngine(final Integer genId) {
		final List<String> lines  = sjt.query(" select text from GENERATION_SCRIPT_LINE where generation_script_id=? order by sequence asc ", new StringRowMapper(), genId);
		return DaoUtil.concatenateStringLinesWithNewLinesAdded(lines);
	}


	/**
	 * Reads the whole OUTPUT CLOB of a row into one String through the given handler.
	 */
	private static final class GenerationOutputRowMapper implements RowMapper<String> {


		private final LobHandler lobHandler;

		public GenerationOutputRowMapper(final LobHandler lobHandler) {
			this.lobHandler = lobHandler;
		}

		public String mapRow(final ResultSet rs, final int rowNum)
		throws SQLException {
			return lobHandler.getClobAsString(rs, "OUTPUT");
		}


	}



	@Override
	public String getOutputFromNavigation(final Integer genId) {
		final List<String> temp = sjt.query("select OUTPUT from GENERATION_OUTPUT where GENERATION_ID=?",
				new GenerationOutputRowMapper(lobHandler), genId);
		return DaoUtil.getSingleReturnValueFromListOrNull(temp);
	}



	/**
	 * Maps one script row; FILE_NAME becomes the template script name while script_name stays the
	 * display name.
	 */
	private static final class VOScriptRowMapper implements RowMapper<VOScript> {

		public VOScript mapRow(final ResultSet resultSet, final int rowNum)
		throws SQLException {

			final Integer genScriptId = resultSet.getInt("id");
			final String scriptName = resultSet
			.getString("script_name");
			final String injType = resultSet.getString("script_type");
			final int sequenceNumber = resultSet.getInt("sequence");

			final String fileName = resultSet.getString("FILE_NAME");

			final VOScript script = new VOScript();
			script.setName(scriptName);
			script.setTemplateScriptName(fileName);
			script.setScriptId(genScriptId);
			script.setType(injType);
			script.setSequenceNumber(sequenceNumber);
			return script;
		}

	}


	@Override
	public List<VOScript> getGeneratedScripts(final Integer historyId,final boolean isValidationLog) {
		String sql = " select script_name,id,script_type,sequence,FILE_NAME from  GENERATION_SCRIPT g where g.history_id=? ";
		if (isValidationLog) {
			sql += " and status <> 3 ";
		}
		sql += " order by sequence";
		return sjt.query(sql, new VOScriptRowMapper(), historyId);
	}

	@Override
	public void addToZIPOutputFromNavigation(final Integer genId, final ZipOutputStream zipOutputStream, final boolean isValidationLog) {
		try {
			final String output = getOutputFromNavigation(genId);
			if (output!= null && output.trim().length() >0 ) {
				final BufferedReader in = new BufferedReader(new StringReader(output));
				String x = null;
				if (isValidationLog) {
					while ((x = in.readLine()) != null) {
						// "a\r\nb" becomes "a<br>b<br>".
						final byte[] data = (x+"<br>").getBytes("UTF-8");
						zipOutputStream.write(data);
					}
				}
				else
				{
					while ((x = in.readLine()) != null) {
						final byte[] data = (x+"\n").getBytes("UTF-8");
						zipOutputStream.write(data);
					}
				}
			} else {
				final byte[] data = " ".getBytes();
				zipOutputStream.write(data);
			}
		} catch(final Exception ex) {
			throw new Error(ex);
		}
	}




	@Override
	public void insertInjectors(final List<Script> injectorsList,
			final Integer historyId)
	{
		final List<Object[]> argsList = new ArrayList<Object[]>();
		final int NUMBER_OF_ARGS = 9;
		int injectorGenerationSequence = 0;
		for (int i=0;i<injectorsList.size();i++) {
			final Script script = injectorsList.get(i);
			int index = 0;
			final Object[] args = new Object[NUMBER_OF_ARGS];
			// The sequence is pre-incremented, so it starts at 1. The second script, file
			// "nav.txt", in history 40 is named "2-gen40-nav.txt".
			final String fullScriptName = ++injectorGenerationSequence + "-gen" + historyId +"-" + script.getFileName();
			args[index++] = historyId;
			// SCUtil fills the action id slots and returns the next index; for the row to hold 9
			// values it must advance the index from 1 to 5.
			index = SCUtil.setActionIDsForInsertIntoScenarioDetails(args,script.getRealInjectorTypeThatHasntBeenCorruptedToNewFLDFormOrFLDForm(),script.getScriptId(),index);
			args[index++] = fullScriptName;
			args[index++]  = injectorGenerationSequence;
			args[index++] = script.getFileName();
			args[index++] = script.getInjectorType();
			argsList.add(args);
		}
		sjt.batchUpdate(" insert into GENERATION_SCRIPT (history_id, id, ACTION_SCRIPT_ID, ACTION_SCENARIO_ID, ACTION_NAVIGATION_ID, ACTION_REVERSE_NAVIGATION_ID,  script_name,sequence,QUEUED_ON, file_name, script_TYPE) values (?,GENERATION_SCRIPT_ID.nextval,?,?,?,?,?,?,sysdate,?,?) " ,argsList);
	}


    @Override
    public int createGenerationHistory(final Integer profileId, final String inclusiveFilter,
                                                 final Integer scenarioId,final boolean isBWPEncrypted, final Integer totalScripts,
                                                 final String validationChoices)
    {
        final Integer historyId = sjt.queryForInt("select GENERATION_HISTORY_ID.nextval from dual");
        sjt.update("INSERT INTO GENERATION_HISTORY "
                + "( ID, PROFILE_ID, USER_ID, HISTORY_STATUS, INCLUSIVE_FILTER, SCENARIO_ID, SUBMITTED_ON, "
                + "TOTAL_SCRIPTS, IS_ENCRYPTED_BWP, REASON, GENERATE_STATUS ) " + "VALUES "
                + "( ?, ?, ?, ?, ?,?,sysdate,?,?,?,?)", historyId,
                profileId, CurrentProjectContextHolder.getUserId(), JOB_STATUS.PENDING.toString(),
                inclusiveFilter, scenarioId,
                totalScripts, SCUtil.getBooleanAsYesOrNo(isBWPEncrypted),
                validationChoices, GENERATE_STATUS.PENDING.toString());
        return historyId;
    }






    @Override
	public Properties getHistoryProperties(final Integer historyId) {
		final List<Map<String,Object>> mapList = sjt.queryForList("SELECT p.name as profile_name, s.NAME as scenario_name, "
				+"              h.INCLUSIVE_FILTER, h.user_id, h.SUBMITTED_ON   "
				+"          FROM GENERATION_HISTORY h, GENERATION_PROFILE p, SCENARIO s                "
				+"             WHERE h.profile_id = p.id                                      "
				+"                AND h.id = ?                                              "
				+"            AND s.id = h.scenario_id                                  ", historyId);
		Assert.isTrue(mapList.size() <= 1);
		if (mapList.size() == 1) {
			final Map<String,Object> map = mapList.get(0);
			String profileName =  (String)map.get("PROFILE_NAME");
			String scenarioName =  (String)map.get("scenario_name");
			String filterInclusive = (String)map.get("INCLUSIVE_FILTER");
			String generatedOn = ((Timestamp)map.get("SUBMITTED_ON")).toString();
			final int userID = DaoUtil.getIntegerFromResultMap(map, "user_id");
			final Properties p = new Properties();
			if (profileName == null) {
				profileName = "N/A";
			}
			p.setProperty("SPEC_HEADER_PROFILE_NAME",profileName);
			final User user = userDao.getUser(userID);
			p.setProperty("SPEC_HEADER_GENERATED_BY",user.getFirstName() + " " +user.getLastName());
			if (scenarioName == null) {
				scenarioName = "N/A";
			}
			p.setProperty("SPEC_HEADER_SCENARIO_NAME",scenarioName);
			if (filterInclusive == null) {
				filterInclusive = "N/A";
			}
			p.setProperty("SPEC_HEADER_FILTERS",filterInclusive);
			if (generatedOn == null) {
				generatedOn = "N/A";
			}
			p.setProperty("SPEC_HEADER_GENERATED_ON",generatedOn);
			return p;
		} else {
			throw new Error("The history id: '" +historyId +"' cannot be retrieved.");
		}
	}



	@Override
	public void incrementGenerationHistoryIdSequence() {
		sjt.queryForInt("select GENERATION_HISTORY_ID.nextval from dual");
	}

	@Override
	public int getNextFilterId() {
		return sjt.queryForInt("select FILTER_ID.nextval from dual");
	}



	@Override
	public boolean hasNonNullBwpFile(final Integer historyId) {
		final int count = sjt.queryForInt("select count(*) from GENERATION_HISTORY where bwp_file is not null and id = ?",historyId);
		Assert.isTrue(count <= 1);
		return count != 0;
	}

	@Override
	public void copyBWPPackageToOutputStream(final Integer historyId,final OutputStream outputStream) {

		final JdbcOperations jdbcTemplate = sjt.getJdbcOperations();
		final LobHandler finalLobHandler = new DefaultLobHandler();
		jdbcTemplate.query("select BWP_FILE from GENERATION_HISTORY where ID = ? ",
				new Object[]{historyId},
				new AbstractLobStreamingResultSetExtractor() {
			public void streamData(final ResultSet rs)
			throws SQLException, IOException {
				FileCopyUtils.copy(finalLobHandler.getBlobAsBinaryStream(rs, 1), outputStream);
			}

		});

	}

	@Override
	public void insertBWPPackage(final Integer historyId, final InputStream inputStream, final long contentLengthInBytes) {

		final JdbcOperations jdbcTemplate = sjt.getJdbcOperations();
		final LobHandler finalLobHandler = new DefaultLobHandler();
		jdbcTemplate.execute("update GENERATION_HISTORY set BWP_FILE = ? where ID = ?",
				new AbstractLobCreatingPreparedStatementCallback(finalLobHandler) {
			protected void setValues(final PreparedStatement ps,
					final LobCreator lobCreator) throws SQLException {
				int index = 1;
				lobCreator.setBlobAsBinaryStream(ps, index++, inputStream, (int)contentLengthInBytes);
				ps.setInt(index++, historyId);
			}

		});
	}

	@Override
	public boolean hasEncryptedBwp(final Integer historyId) {
		final List<Boolean> temp = sjt.query("select IS_ENCRYPTED_BWP from GENERATION_HISTORY where id = ?",
					new YesOrNoAsBooleanRowMapper(), historyId);
		final Boolean toReturn = DaoUtil.getSingleReturnValueFromListOrNull(temp);
		if (null == toReturn) {
			return false;
		}
		return toReturn.booleanValue();
	}

	@Override
	public SortedMap<String, Date> getScenarioNameToLastUsageMap() {
		final SortedMap<String, Date> toReturn = new TreeMap<String, Date>();
		for (final Map<String,Object> map : sjt.queryForList("select distinct S.name, max(GH.SUBMITTED_ON) from GENERATION_HISTORY GH, SCENARIO S " +
				" where GH.SCENARIO_ID = S.id " +
				" group by s.name order by UPPER(S.name) ")) {
			final String name = (String)map.get("name");
			// The unaliased aggregate comes back under the column label "MAX(GH.SUBMITTED_ON)",
			// which is the key read here.
			final Timestamp tempDate = (Timestamp)map.get("MAX(GH.SUBMITTED_ON)");
			toReturn.put(name, new Date(tempDate.getTime()));
		}
		return toReturn;
	}

	@Override
	public SortedMap<String, Date> getProfileNameToLastUsageMap() {
		final SortedMap<String, Date> toReturn = new TreeMap<String, Date>();
		for (final Map<String,Object> map : sjt.queryForList("select distinct p.name, max(GH.SUBMITTED_ON) from GENERATION_HISTORY GH, generation_profile p " +
				" where GH.profile_id = p.id " +
				" group by p.name order by UPPER(p.name) ")) {
			final String name = (String)map.get("name");
			final Timestamp tempDate = (Timestamp)map.get("MAX(GH.SUBMITTED_ON)");
			toReturn.put(name, new Date(tempDate.getTime()));
		}
		return toReturn;
	}

	@Override
	public String getErrorMessage(final int injectorId) {
		return sjt.queryForObject("select error_message from GENERATION_script where id = ?", String.class, injectorId);
	}

}
