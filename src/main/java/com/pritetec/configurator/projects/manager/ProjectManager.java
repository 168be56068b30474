/*
 * Creates a new project schema, either empty or copied from an existing project, and logs each
 * step to copyProjectSummary.txt in the project's build folder. The constructors hold the copy
 * settings, and copyProject uses them in order: it allocates an id, checks the project limit,
 * builds the Project with full rights for the current user, creates the schema and then runs each
 * object group from DirectConnectDao.getNewProjectTableStructure through executeStatements. Each
 * group is one string of statements joined by STATEMENT_SEPARATOR. The private helpers split those
 * strings, read table names from fixed token positions and rewrite the sequence and table batches
 * before they run. On any failure the partly built project may be deleted, and the cause is
 * rethrown as an Error.
 */
package com.pritetec.configurator.projects.manager;

import com.pritetec.configurator.dao.DirectConnectDao;
import com.pritetec.configurator.dao.ProjectDao;
import com.pritetec.configurator.domain.Project;
import com.pritetec.configurator.domain.ProjectXUser;
import com.pritetec.configurator.service.GenerationService;
import com.pritetec.configurator.utility.Config;
import com.pritetec.configurator.utility.CurrentProjectContextHolder;
import com.pritetec.configurator.utility.SCUtil;
import com.pritetec.configurator.utility.SpringUtil;

import java.io.File;
import java.math.BigInteger;
import java.sql.Connection;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

import org.springframework.util.Assert;

public class ProjectManager {

	public final static String COPY_PROJECT_IN_PROGRESS="COPY_PROJECT_IN_PROGRESS";
	private Integer fromProjectId;
    private String newProjectName;
    private String newProjectDescription;
    private Integer newProjectId;
    private String oracleVersion;
    private String kbVersion;
    /**
     * When true, executeStatements returns at once for the DATA group, so only the structure is
     * copied.
     */
    private boolean isBlankCopy; 
    private boolean isSvnProject;
    /**
     * Point in time used only for the DATA group; the third constructor asserts that scn and date
     * are not both set, and a date is turned into an SCN inside executeStatements.
     */
    private BigInteger scn;
    private Date date;
    private Project.STATUS status;
    /**
     * Picks the build folder that holds the summary log; the first two constructors read it from
     * CurrentProjectContextHolder, and the third overwrites it with its argument.
     */
    private Integer historySequence;
    private Integer groupId;
    private final boolean enableAudit;
    /**
     * When non-empty, the datarow and datavalue copies are limited to rows whose INCLUSIVE_FILTER
     * is one of these labels.
     */
    private Set<String> labelsToCopy=null;
        
	public ProjectManager(Integer fromProjectId,
			String newProjectName, 
			String newProjectDescription,
			boolean isBlankCopy,
			Integer newProjectId,
			String oracleVersion,
			String kbVersion,
			Project.STATUS status,
			Integer groupId,
			boolean enableAudit){
		super();
		// A null fromProjectId means the new project is not copied from another one; otherwise the
		// id must be positive.
		Assert.isTrue(null == fromProjectId || fromProjectId.intValue() > 0);
		this.oracleVersion=oracleVersion;
		this.kbVersion=kbVersion;
		this.fromProjectId=fromProjectId;
		this.newProjectName=newProjectName;
		this.newProjectId=newProjectId;
		this.newProjectDescription=newProjectDescription;
		this.isBlankCopy=isBlankCopy;
		this.status=status;
		this.isSvnProject=false;
		this.historySequence=CurrentProjectContextHolder.getHistorySequence();		
		this.groupId=groupId;
		this.enableAudit=enableAudit;
	}
	
	public ProjectManager(Integer fromProjectId,
			String newProjectName, 
			String newProjectDescription,
			boolean isBlankCopy,
			Integer newProjectId,
			String oracleVersion,
			String kbVersion,
			Project.STATUS status,
			boolean isSvnProject,
			Integer groupId,
			boolean enableAudit){
		this(fromProjectId,newProjectName,newProjectDescription,isBlankCopy,newProjectId,oracleVersion,kbVersion,status, groupId,enableAudit);
		this.isSvnProject=isSvnProject;
		this.historySequence=CurrentProjectContextHolder.getHistorySequence();
	}
	
	
	public ProjectManager(Integer fromProjectId,
			String newProjectName, 
			String newProjectDescription,
			boolean isBlankCopy,
			Integer newProjectId,
			String oracleVersion,
			String kbVersion,
			Project.STATUS status,
			boolean isSvnProject,
			BigInteger scn,
			Date date,
			Integer historySequence,
			Integer groupId,
			boolean enableAudit,
			Set<String> labelsToCopy){
		this(fromProjectId,newProjectName,newProjectDescription,isBlankCopy,newProjectId,oracleVersion,kbVersion,status,isSvnProject,groupId,enableAudit);
		this.scn=scn;
		this.date=date;
		// Only one way of choosing the point in time may be given: an SCN or a date, not both.
		Assert.isTrue(this.scn==null||this.date==null);
		this.historySequence=historySequence;
		this.labelsToCopy=labelsToCopy;
	}
	
	
	
	public Project copyProject(){
		Project fromProject=null;
		// An id is allocated only when none was given. The field is updated, so the failure
		// cleanup and the log folder use the same id.
		if (newProjectId==null){
			newProjectId=SpringUtil.getBean(ProjectDao.class).getNewProjectId();
		}
		// The schema name and log folder are worked out before the try block because the catch
		// block needs them to log the error and clean up.
		String toSchemaName=SCUtil.generateProjectSchemaName(newProjectId);
		File logMessageFolder = SCUtil.getBuildFolder(newProjectId,historySequence);
		try {
			ProjectDao projectDao = SpringUtil.getBean(ProjectDao.class);
			int currentProjectCount=projectDao.getAllProjects().size();
			// The limit counts all existing projects. For example, with a maximum of 10 and 10
			// projects already present, the Error is thrown here; it is caught by the catch block
			// below like any other failure.
			if (currentProjectCount>=Config.getMaximumNumberOfProjects()){
				throw new Error("Cannot create a new project as it would exceed the maximum number of projects configured for this server.  currentProjectCount = "+currentProjectCount+", maximumNumberOfProjects = "+Config.getMaximumNumberOfProjects());
			}
			String oracleVersion		= this.oracleVersion;
			String kbVersion		= this.kbVersion;
			String fromSchemaName		= null;
			// When copying, the source project's Oracle and KB versions replace the values given
			// to the constructor, and its schema becomes the source of the copy.
			if (fromProjectId!=null){
				fromProject=projectDao.getProject(fromProjectId);			
				oracleVersion=fromProject.getOracleVersion();
				kbVersion=fromProject.getKBVersion();
				fromSchemaName		= fromProject.getSchemaName();
			}

			String toSchemaPassword		= Config.getProjectSchemaPassword();
			boolean isVersionControlBWPDefaultChecked=false;
			Project newProject=new Project(newProjectName, newProjectId, toSchemaName, toSchemaPassword, status, newProjectDescription, oracleVersion, kbVersion, CurrentProjectContextHolder.getUserId(),groupId,new Date(),false,enableAudit,false,24);
			Map<Integer,ProjectXUser> usersPermissions=new HashMap<>();
			// The creating user is the only entry in the permission map and gets read, write,
			// execute and librarian rights.
			ProjectXUser permission=new ProjectXUser(newProject.getId(),CurrentProjectContextHolder.getUserId());
			usersPermissions.put(CurrentProjectContextHolder.getUserId(), permission);
			permission.setReadPermission(true);
			permission.setWritePermission(true);
			permission.setExecutePermission(true);
			permission.setLibrarianPermission(true);
			newProject.setUsersPermissions(usersPermissions);
			// The thread's project context is switched to the new id before any schema work
			// starts.
			CurrentProjectContextHolder.setState(newProject.getId());

			File summaryMessageFile = new File(logMessageFolder, "copyProjectSummary.txt");
			summaryMessageFile.createNewFile();				
 			SCUtil.writeToFile("START ON "+new Date()+":\nSTEP 1. Creating new project schema, tablespace, DB files...\n", true, logMessageFolder, "copyProjectSummary.txt");
			initializeProject(newProjectId, toSchemaName, toSchemaPassword, enableAudit);
			SpringUtil.getBean(GenerationService.class).setCurrentJobOracleSessionInformation();
			SpringUtil.getBean(GenerationService.class).setCurrentJobOracleSessionInformation();
 			SCUtil.writeToFile("STEP 1. COMPLETED\n", true, logMessageFolder, "copyProjectSummary.txt");
 			List<Properties> objects = DirectConnectDao.getNewProjectTableStructure();
 			SCUtil.writeToFile("STEP 2. Executing Statements to copy the objects...\n", true, logMessageFolder, "copyProjectSummary.txt");
			// Object groups run in the order the list returns them, each one finishing before the
			// next begins.
			for (int i = 0; i < objects.size(); i++) {
				Properties p = objects.get(i);
				String objectName		= p.getProperty(OBJECT_NAME);
				String statements		= p.getProperty(STATEMENTS);
				// Carriage returns are removed from the source text of functions, procedures,
				// types, triggers and packages before those statements run.
				if (objectName.equalsIgnoreCase("FUNCTIONS")||objectName.equalsIgnoreCase("PROCEDURES")||objectName.equalsIgnoreCase("TYPES")||objectName.equalsIgnoreCase("TRIGGERS")||objectName.equalsIgnoreCase("PACKAGES")){
					statements=statements.replaceAll("\\r", "");
				}
				// Sequence definitions are rewritten so they continue from the source project's
				// current values.
				if (objectName.equalsIgnoreCase("SEQUENCES")){
					statements=getLatestSequences(statements,fromProject); 
				}else if (objectName.equalsIgnoreCase("TABLES")&&Config.isAuditEnabled()&&enableAudit){
					Set<String> tablesForFbaUpperCase=getTableNamesForFlashbackArchiveUpperCase(objects);
					statements=getTableDefinitionStatementsWithFlashbackSuffix(statements,tablesForFbaUpperCase,newProject);
				}
				SCUtil.writeToFile(" - Statements execution for the object: '"+objectName+"' ...\n", true, logMessageFolder, "copyProjectSummary.txt");
				// Only the DATA group receives the point-in-time SCN or date; every other group is
				// built as it is now.
				if (objectName.equalsIgnoreCase("DATA")){
					executeStatements(objectName,statements,fromSchemaName,toSchemaName,toSchemaPassword,scn,date,logMessageFolder);
				}else{				
					executeStatements(objectName,statements,fromSchemaName,toSchemaName,toSchemaPassword,null,null,logMessageFolder);
				}
				SCUtil.writeToFile(" - Statements execution for the object: '"+objectName+"' COMPLETE.\n", true, logMessageFolder, "copyProjectSummary.txt");
			}	
			SCUtil.writeToFile("STEP 2. COMPLETED\n", true, logMessageFolder, "copyProjectSummary.txt");
			// The project record is saved only after every group has run without error. Foreign
			// key indexes and grants are created after that.
			projectDao.saveProject(newProject,false);	
			DirectConnectDao.createIndexesOnAllForeignKeys(newProject);
			DirectConnectDao.grantRightsForProjectObjectsToPrimarySchemaUser(newProject.getId());
			SCUtil.writeToFile("COPY PROJECT COMPLETED\nCOMPLETED ON "+new Date()+"\n", true, logMessageFolder, "copyProjectSummary.txt");
			return newProject;
		}catch (Throwable ex){
			ex.printStackTrace();				
			try{
				if (Config.shouldDeleteProjectOnFailedProjectCreation()){
					deleteProject(newProjectId);
				}
			}catch(Exception e){
				System.out.println("The tablespace '"+toSchemaName+"' to drop does not exist: exception:"+e.getMessage());
			}
			SCUtil.writeToFile("ERROR: "+ex.getMessage(), true, logMessageFolder, "copyProjectSummary.txt");
			throw new Error(ex);
		}
	}
	
	
	
	/**
	 * Each removal step (project row, user links, schema) runs in its own try block, so a failure
	 * in one does not stop the others; errors are printed and never propagated.
	 */
	public static void deleteProject(int projectId){
		try {
			SpringUtil.getBean(ProjectDao.class).deleteProject(projectId);
		} catch (Throwable t){
			t.printStackTrace();
		}
		try {
			SpringUtil.getBean(ProjectDao.class).deleteProjectXUser(projectId);
		} catch (Throwable e){
			e.printStackTrace();
		}
		try {
			DirectConnectDao.deleteSchema(projectId);
		} catch (Throwable e){
			e.printStackTrace();
		}
	}


	public final static String SEQUENCE			 	= "SEQUENCE";

	public final static String STATEMENTS 			= "STATEMENTS";
	
	public final static String OBJECT_NAME			= "OBJECT_NAME";
	
	/**
	 * Marks the end of each statement in a batch string. getStatements splits on it as a regular
	 * expression, and none of its characters is special there.
	 */
	private final static String STATEMENT_SEPARATOR 		= ";--##%!%##";
		
	private void executeStatements(String objectName,String statementsParameter,String fromSchemaName,String toSchemaName,String toSchemaPassword,BigInteger scn,Date date, File logMessageFolder) throws Exception{
		Connection connection=null;
		boolean errorHasOccurred=false;
		try {
			SimpleDateFormat sdf = SCUtil.getStandardDateFormatter();
			// A blank copy skips the DATA group completely, before any connection is opened.
			if (isBlankCopy&&objectName.equalsIgnoreCase("DATA")){
				return;
			}
			// DATA statements run on the primary schema connection, after a foreign key constraint
			// in the target schema is switched off and rights are granted. The constraint is
			// switched back on only if every statement succeeds.
			if (objectName.equalsIgnoreCase("DATA")){
				DirectConnectDao.toggleDataRowNavigationFilterForeignKeyConstraintForUseDuringDataCopyOnlyDuringV133TransitionToV140(toSchemaName,toSchemaPassword,false);
				DirectConnectDao.grantRightsForProjectObjectsToPrimarySchemaUser(newProjectId);
				connection=DirectConnectDao.getPrimarySchemaConnectionViaJdbcDirect();
			}else{
				connection=DirectConnectDao.getConnectionViaJdbcDirect(toSchemaName,toSchemaPassword);
			}
			List<String> statements=getStatements(statementsParameter);
			// Auto-commit is turned off so that each statement is committed on its own after it
			// succeeds, and an error rolls back only the uncommitted work.
			connection.setAutoCommit(false);
			//log the SCN that Oracle evaluates their chosen date/time to:
			if (date!=null){
				// The date is turned into an SCN by Oracle, which replaces the scn parameter, so
				// the SCN branch below also runs and logs the timestamp that SCN maps back to.
				scn=DirectConnectDao.getScnForTimestamp(connection,date);
				SCUtil.writeToFile("Oracle evaluated timestamp '"+sdf.format(date)+"' as SCN = "+scn+".\n", true, logMessageFolder, "copyProjectSummary.txt");
			}
			//log the timestamp that Oracle evaluates the chosen SCN to:
			String fbaStatement="";
			if (scn!=null){ 				
				Date newDate=DirectConnectDao.getTimestampForScn(connection, scn);
				SCUtil.writeToFile("DATA COPY will now proceed using SCN = "+scn+" (Oracle reports as:  "+sdf.format(newDate)+")\n", true, logMessageFolder, "copyProjectSummary.txt");
				fbaStatement="as of SCN ?";//the ? is the bind variable for the SCN.
			}
			for (int i=0;i<statements.size();i++){
				String statement=statements.get(i);
				SCUtil.writeToFile("Executing the statement "+(i+1)+"/"+statements.size()+"\n", true, logMessageFolder, "copyProjectSummary.txt");
				if (objectName.equalsIgnoreCase("DATA")){
					//note that we're only stripping out the comment markers.  We're still actually using a bind variable.
					statement=statement.replaceAll("/\\*fba\\*/", fbaStatement);
				}
				if (labelsToCopy!=null&&!labelsToCopy.isEmpty()&&objectName.equals("DATA")){
					String tableName=getTableNameFromDataCopySql(statement);
					//restrict the copied datarow/datavalue rows to the chosen labels.
					if (tableName.equalsIgnoreCase("datarow")||tableName.equalsIgnoreCase("datavalue")){
						final String COMMA=",";
						StringBuffer inClause=new StringBuffer();
						inClause.append(" INCLUSIVE_FILTER in ( ");
						for (String label:labelsToCopy){
							inClause.append("'").append(label.replace("'", "''")).append("'").append(COMMA);
						}
						// Removes the trailing comma. For example, labels A and O'Neil give "
						// INCLUSIVE_FILTER in ( 'A','O''Neil') ", with single quotes doubled. The
						// outer check guarantees at least one label, so there is always a comma to
						// remove.
						inClause.setLength(inClause.length()-COMMA.length());
						inClause.append(") ");
						if (tableName.equalsIgnoreCase("datarow")){
							statement+=" where "+inClause;
						}else if (tableName.equalsIgnoreCase("datavalue")){
							// datavalue rows are kept only when their row_id belongs to a datarow
							// in the source project that passes the same label filter.
							statement+=" where row_id in (select id from %FROM_PROJECT%.datarow where "+inClause+" ) ";
						}
					}
				}
				try{
					DirectConnectDao.executeStatement(connection,statement,fromSchemaName,toSchemaName,scn,objectName.equalsIgnoreCase("INDEXES"));					
					connection.commit();
				}catch(SQLException s){
					if (!objectName.equalsIgnoreCase("DATA")||(date==null&&scn==null)){
						throw s;
					}
					final int ORA_ERROR_TABLE_OR_VIEW_DOES_NOT_EXIST=942;
					if (s.getErrorCode()!=ORA_ERROR_TABLE_OR_VIEW_DOES_NOT_EXIST){
						throw s;
					}
					String tableName=getTableNameFromDataCopySql(statement);
					SCUtil.writeToFile("Received error ORA-942 during a data copy while using a Timestamp or SCN, which means that the table we're trying to copy didn't exist at the chosen point in the past.   SKIPPING THIS COPY, AND LEAVING THAT TABLE BLANK.  Table name = "+tableName+"\n", true, logMessageFolder, "copyProjectSummary.txt");
				}
			}// end of loop over SQL statements.
			connection.commit();
			if (objectName.equalsIgnoreCase("DATA")){
				DirectConnectDao.toggleDataRowNavigationFilterForeignKeyConstraintForUseDuringDataCopyOnlyDuringV133TransitionToV140(toSchemaName,toSchemaPassword,true);
			}
		} catch (SQLException s) {
			errorHasOccurred=true;
			//errors Oracle reports when the chosen timestamp or SCN cannot be used for this project
			final int ORA_ERROR_UNABLE_TO_READ_DATA_TABLE_DEFINITION_HAS_CHANGED=1466;
			final int ORA_ERROR_SPECIFIED_NUMBER_IS_NOT_A_VALID_SYSTEM_CHANGE_NUMBER=8181;
			if (s.getErrorCode()==ORA_ERROR_UNABLE_TO_READ_DATA_TABLE_DEFINITION_HAS_CHANGED||s.getErrorCode()==ORA_ERROR_SPECIFIED_NUMBER_IS_NOT_A_VALID_SYSTEM_CHANGE_NUMBER){
				throw new Error("Invalid Timestamp or SCN: The point in time chosen is not valid for this project.",s);
			}else{
				throw new Error(s);
			}
		} catch (Throwable e) {
			errorHasOccurred=true;
			throw new Error(e);
		} finally{
			// On error the uncommitted work is rolled back. The nested finally makes sure the
			// connection is closed even if the rollback throws.
			try{
				if (errorHasOccurred){
					if (connection!=null){
						connection.rollback();
					}
				}
			}finally{
				DirectConnectDao.closeQuietly(connection);
			}
		}
	}

	/**
	 * Splits on spaces and dots and returns the fourth token in upper case. For example, "insert
	 * into s.t select ..." gives the tokens insert, into, s and t, so the result is "T". A
	 * statement with fewer than four tokens throws NoSuchElementException.
	 */
	private String getTableNameFromDataCopySql(String statement){
		StringTokenizer st=new StringTokenizer(statement, " .");
		//skip the first three tokens, and the fourth token is the table name.
		st.nextToken();
		st.nextToken();
		st.nextToken();
		String tableName=st.nextToken(); 
		return tableName.trim().toUpperCase();
	}
	
	/**
	 * Splits on spaces and '(' and returns the third token, so "create table cs_agent_group ("
	 * gives "CS_AGENT_GROUP". For a global temporary table the third token is "TEMPORARY", which
	 * is harmless because temporary tables never get the archive clause.
	 */
	private String getTableNameFromTableCreateSql(String statement){
		/* possible formats of this SQL statement are as follows:
		  create table cs_agent_group 					(
			available                      varchar(1 char) default null
			);  
			--##%!%##

			create table cs_current_agent_status(
				id   number(19,0) primary key not null,
			); 
			--##%!%##
			
			create global temporary table cs_custom_chart_ui_temp(
				id   number(19,0) primary key not null,
			); 
			--##%!%##

		 */
		
		StringTokenizer st=new StringTokenizer(statement,  " (");
		//skip the first two tokens, and the third token is our target.
		st.nextToken();
		st.nextToken();
		String tableName=st.nextToken();
		return tableName.trim().toUpperCase();
	}
	
	/**
	 * Uses the statements of the DATA group, taking the last one if there are several, and
	 * collects the name of every table that group copies.
	 */
	private Set<String> getTableNamesForFlashbackArchiveUpperCase(List<Properties> objects){
		Set<String> toReturn=new HashSet<>();
		String dataStatements=null;
		for (int i = 0; i < objects.size(); i++) {
			Properties p = objects.get(i);
			String objectName		= p.getProperty(OBJECT_NAME);
			String statements		= p.getProperty(STATEMENTS);
			if (objectName.equalsIgnoreCase("DATA")){
				dataStatements=statements;
			}
		}//end of loop over objects.
		
		for (String statement:getStatements(dataStatements)){
			toReturn.add(getTableNameFromDataCopySql(statement).toUpperCase());
		}
		
		return toReturn;
	}
	
	/**
	 * Rebuilds the batch, putting the separator after every statement. The archive clause, named
	 * after the new schema, is added only to non-temporary create table statements whose table is
	 * also copied.
	 */
	private String getTableDefinitionStatementsWithFlashbackSuffix(String statementsParameter,Set<String> tablesForFbaUpperCase,Project newProject){
		List<String> statements=getStatements(statementsParameter);
		StringBuffer res=new StringBuffer();
		//non-temporary tables whose data is copied get a FLASHBACK ARCHIVE clause named after the new schema.
		for (String statement:statements){
			String tableName=getTableNameFromTableCreateSql(statement);
			res.append(statement);
			if (statement.toLowerCase().indexOf("temporary table")==-1&&statement.toLowerCase().indexOf("create table")!=-1&&tablesForFbaUpperCase.contains(tableName.toUpperCase())){
				res.append(" FLASHBACK ARCHIVE ");
				res.append(newProject.getSchemaName());
			}
			res.append(STATEMENT_SEPARATOR).append("\n");
		}
		return res.toString();
	}
	
	/**
	 * The sequence name is the text between "SEQUENCE" and "MAXVALUE", without line breaks and
	 * trimmed, with any quotes kept. For example, the statement below gives
	 * "\"WORKER_PROFILE_ID_SEQ\"".
	 */
	private String getLatestSequences(String statementsParameter,Project fromProject) throws Exception{
		List<String> statements=getStatements(statementsParameter); 
		StringBuffer res=new StringBuffer();
		String SEQUENCE="SEQUENCE"; 
		for (int i=0;i<statements.size();i++){
			String statement=statements.get(i);  //CREATE SEQUENCE \"WORKER_PROFILE_ID_SEQ\" MINVALUE 1 MAXVALUE 9223372036854775807 INCREMENT BY 1 START WITH 57 CACHE 20 NOORDER  NOCYCLE --##%!%##
			int sequenceIndex=statement.indexOf(SEQUENCE);
			int maxValueIndex=statement.indexOf("MAXVALUE");
			//\"WORKER_PROFILE_ID_SEQ\" 
			String sequenceName=statement.substring(sequenceIndex+SEQUENCE.length(),maxValueIndex);
			sequenceName=sequenceName.replaceAll("\\r","");
			sequenceName=sequenceName.replaceAll("\\n","");
			sequenceName=sequenceName.trim();
			// With a source project, a START WITH clause holding the source's next sequence value
			// is appended. Without one, the statement only gets its separator back.
			if (fromProject!=null){
				BigInteger startingSequence=DirectConnectDao.getNewSequenceId(fromProject,sequenceName);
				statement=statement+"\n START WITH "+startingSequence+STATEMENT_SEPARATOR+
						"\n"; 
			}else{
				statement=statement+"\n"+STATEMENT_SEPARATOR+"\n";
			}
			res.append(statement);
		} 
		return res.toString();	
	}
	
	/**
	 * Pieces are trimmed, and any piece that is empty or only whitespace, such as the space
	 * between the last separator and the end of the string, is dropped.
	 */
	private List<String> getStatements(String statementsParameter){
		String[] temp=statementsParameter.split(STATEMENT_SEPARATOR);
		List<String> toReturn=new ArrayList<String>();
		for (String statement:temp){
			//don't add the statement if we end up with a statement that is only white space:
			statement=statement.trim();
			if (statement.length()!=0){
				toReturn.add(statement);
			}
		}
		return toReturn;
	}

	/**
	 * Creates the new schema for the project id, with auditing turned on or off as given.
	 */
	private void initializeProject(int projectId, String toSchemaName,String toSchemaPassword,boolean enableAudit)throws Exception{
			DirectConnectDao.createSchema(projectId,toSchemaPassword,enableAudit);
	}
	

}
