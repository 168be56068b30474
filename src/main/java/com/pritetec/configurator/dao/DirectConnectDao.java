/*
 * Opens JDBC connections straight to an Oracle database through DriverManager and runs one-off
 * DDL, PL/SQL calls and queries on them. Connections are made either as the primary schema user
 * from Config or as a project's own schema. Schema creation, deletion, grants and session kills
 * call SYS procedures whose names are built from Config.getSchemaNamePrefix(). Public methods that
 * open a connection also close it in a finally block through closeQuietly; methods that take a
 * Connection argument leave it open for the caller. The statistics methods read the project from
 * CurrentProjectContextHolder, so that holder must be set before they run.
 */
package com.pritetec.configurator.dao;

import com.pritetec.configurator.dao.util.DaoUtil;
import com.pritetec.configurator.domain.DataColumn;
import com.pritetec.configurator.domain.Project;
import com.pritetec.configurator.utility.Config;
import com.pritetec.configurator.utility.CurrentProjectContextHolder;
import com.pritetec.configurator.utility.SCUtil;
import com.pritetec.configurator.utility.SpringUtil;

import java.io.Reader;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLSyntaxErrorException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.io.IOUtils;
import org.springframework.util.Assert;

/**
 * This DAO class contains method for  "one off" database interactions through direct connection.
 * 
 * 
 */
public class DirectConnectDao {
	
	/**
	 * Marker text that executeStatement searches for; when a statement contains it and an SCN is
	 * given, the "?" in it is bound to that SCN.
	 */
	public final static String SQL_AS_OF_SCN = "as of SCN ?";
	
	/**
	 * Creates a project schema by calling the SYS prefix_C procedure as the primary schema user.
	 * Following the signature comment, "N" goes in as the re-create-if-exists flag and the audit
	 * flag is passed as Y/N. Any failure, checked or not, is wrapped in an Error.
	 */
	public static void createSchema(int projectId, String toSchemaPassword, boolean enableAudit)  {		
		Connection connection = null;
		CallableStatement stmt = null;
		try{
			connection = getPrimarySchemaConnectionViaJdbcDirect();
			stmt = connection.prepareCall("begin SYS."+Config.getSchemaNamePrefix()+"_C(?,?,?,?); end;");
			// C(p_projectID NUMBER, p_projectPassword,p_reCreateSchemaIfExists,p_is_audited)

			int index = 1;
			stmt.setString(index++, SCUtil.generateProjectPString(projectId));
			stmt.setString(index++, toSchemaPassword);
			stmt.setString(index++,"N"); 
			stmt.setString(index++,SCUtil.getBooleanAsYesOrNo(enableAudit)); 
			stmt.execute();
			connection.commit();		
		}catch(Throwable t){
			throw new Error("Error creating project id = "+projectId ,t);
		}
		finally{
			closeQuietly(stmt);
			closeQuietly(connection);		
		}
	}	
	
	/**
	 * Drops a project schema through SYS prefix_D. It first reads the project's IS_AUDITED value
	 * from PROJECT so the procedure gets the stored audit flag, and passes 'N' as the
	 * drop-only-if-exists argument.
	 */
	public static void deleteSchema(int projectId)  {		
		Connection connection = null;
		CallableStatement stmt = null;
		PreparedStatement stmt0 =  null;
		ResultSet  rs =  null;
		try{
			connection = getPrimarySchemaConnectionViaJdbcDirect();
			stmt0 = connection.prepareStatement(
			"(select IS_AUDITED from project where id = ?)");
			stmt0.setInt(1,projectId);
			rs=stmt0.executeQuery();
			// If no PROJECT row has this id, next() returns false and the getString below throws;
			// the catch turns that into an Error.
			rs.next(); 
			String isAudited= rs.getString("IS_AUDITED");

			stmt = connection.prepareCall("begin SYS."+Config.getSchemaNamePrefix()+"_D(?, 'N', ?); end;");
			//D(p_schemaName VARCHAR2,p_dropOnlyIfExists VARCHAR2,p_isAudited VARCHAR2)
			int index = 1;
			stmt.setString(index++, SCUtil.generateProjectPString(projectId));
			stmt.setString(index++,isAudited); 
			stmt.execute();
			connection.commit();		
		}catch(Throwable t){
			throw new Error("Error deleting project id = "+projectId ,t);
		}
		finally{
			closeQuietly(rs);
			closeQuietly(stmt0);
			closeQuietly(stmt);
			closeQuietly(connection);		
		}
	}	
	
	/**
	 * Runs one statement template on a caller-owned connection, which is not closed here.
	 * %TO_PROJECT% is always replaced, while %FROM_PROJECT% is replaced only when fromSchemaName
	 * is non-null. Both names go in as replaceAll replacement strings, where "$" and "\" have
	 * special meaning.
	 */
	public static void executeStatement(Connection connection, String statement, String fromSchemaName, String toSchemaName, BigInteger scn, boolean isCreateIndex) throws Exception{
		String stat =  null;
		Statement stmt = null;
		PreparedStatement preparedStatement = null;
		try{
			stat = statement;	
			if(fromSchemaName!=null){
				stat=stat.replaceAll("%FROM_PROJECT%", fromSchemaName);
			}
			stat=stat.replaceAll("%TO_PROJECT%", toSchemaName);
			
			stat=stat.trim();
			// The pattern matches a literal backslash followed by n or r (two characters), not a
			// real line break. For example, the stored text a\nb becomes "a b".
			stat=stat.replaceAll("\\\\n", " ");
			stat=stat.replaceAll("\\\\r", " ");
			int index=1;
			// A PreparedStatement is used only when an SCN is given and the exact text "as of SCN
			// ?" is present. Only parameter 1 is bound, so the statement may hold no other
			// placeholder.
			if((scn!=null)&&(stat.indexOf(SQL_AS_OF_SCN)!=-1)){
				preparedStatement = connection.prepareStatement(stat);
				preparedStatement.setBigDecimal(index,new BigDecimal(scn));
				preparedStatement.executeUpdate();		
			}else{
				stmt = connection.createStatement();	
				stmt.executeUpdate(stat);		
			}	
		}catch(SQLException se){
			// For index creation, Oracle errors 1408 and 955 end the method normally, so
			// re-running the same index DDL succeeds. Other SQLExceptions are printed and rethrown
			// unchanged, and any other throwable is wrapped in an Error.
			if(isCreateIndex){
				if((se.getErrorCode()==ORACLE_ERROR_CODE_COLUMN_LIST_ALREADY_INDEXED)||
						(se.getErrorCode()==ORACLE_ERROR_CODE_NAME_IS_ALREADY_USED_BY_AN_EXISTING_OBJECT)){
					return;
				}
			}
			System.err.println("sql failed: " + stat);
			se.printStackTrace();
			throw se;
		}catch(Throwable e){
			System.err.println("sql failed: " + stat);
			e.printStackTrace();		
			throw new Error(e);
		}
		finally{	
			closeQuietly(stmt);
			closeQuietly(preparedStatement);		
		}
	}
	
	
	/**
	 * Reads object templates from PROJECT_TABLE_STRUCTURE in ascending SEQUENCE order over a
	 * primary schema connection. It returns one Properties per row with keys OBJECT_NAME,
	 * STATEMENTS (the CLOB text) and SEQUENCE. Rows whose CLOB is null or blank are skipped, so
	 * the list can be shorter than the table or empty.
	 */
	public static List<Properties> getNewProjectTableStructure()throws Exception{	
		PreparedStatement statement= null;
		ResultSet  resultSet = null;
		Connection connection = null;
		try{
			connection = getPrimarySchemaConnectionViaJdbcDirect();
			String sql ="select NAME,SQL_STATEMENTS,SEQUENCE from PROJECT_TABLE_STRUCTURE order by SEQUENCE asc";
			statement = connection.prepareStatement("select NAME,SQL_STATEMENTS,SEQUENCE from PROJECT_TABLE_STRUCTURE order by SEQUENCE asc");
			resultSet = statement.executeQuery();
			List<Properties> result = new ArrayList<Properties>();
			String objectName,statements;
			int objectSequence;
			while(resultSet.next()){		
				objectName= resultSet.getString("NAME");
				objectSequence =resultSet.getInt("SEQUENCE");
				Clob clobStatements =resultSet.getClob("SQL_STATEMENTS");
				if(null==clobStatements){
					// skip objects that have no statements
					continue;
				}
				Reader reader = clobStatements.getCharacterStream();
				// The whole CLOB is read into one String in memory.
				statements=IOUtils.toString(reader);
				if((null==statements)||(0==statements.trim().length())){
					continue;
				}
				Properties p = new Properties();
				p.put("OBJECT_NAME",  objectName);
				p.put("STATEMENTS",  statements);
				// put stores the int boxed as an Integer, so getProperty("SEQUENCE") returns null;
				// read it with get.
				p.put("SEQUENCE",  objectSequence);				
				result.add(p);
			}
			return result;
		}finally{
			closeQuietly(resultSet);
			closeQuietly(statement);
			closeQuietly(connection);	
		}
	}

	/**
	 * Calls SYS prefix_g with the project schema name and, as grantee, the schema name prefix
	 * value from Config. No commit is issued, and SQL errors propagate unwrapped.
	 */
	public static void grantRightsForProjectObjectsToPrimarySchemaUser(int projectID) throws Exception{	
		Connection connection = null;
		CallableStatement stmt = null;
		try{
			connection = getPrimarySchemaConnectionViaJdbcDirect();
			/*
			* PROCEDURE G (p_project_id IN INTEGER,p_grantee IN VARCHAR2)
			*/		
			String procedureName="SYS."+Config.getSchemaNamePrefix()+"_g";
			stmt = connection.prepareCall("begin "+procedureName+"(?,?); end;");
			int index =1;
			stmt.setString(index++,SCUtil.generateProjectSchemaName(projectID));
			stmt.setString(index++,Config.getSchemaNamePrefix());		
			stmt.execute();
		}finally{
			closeQuietly(stmt);
			closeQuietly(connection);
		}
	}
	
	/**
	 * Connects as the target schema and enables or disables FK_DR_NAVIGATION_FILTER on DATAROW
	 * according to the flag; any exception becomes an Error.
	 */
	public static void toggleDataRowNavigationFilterForeignKeyConstraintForUseDuringDataCopyOnlyDuringV133TransitionToV140(String toSchemaName, String toSchemaPassword, boolean enableNotDisable) throws Exception{	
		PreparedStatement statement= null;
		Connection connection = null;
		try{
			connection = getConnectionViaJdbcDirect(toSchemaName,toSchemaPassword);
			String sql="ALTER TABLE DATAROW "+(enableNotDisable?"ENABLE":"DISABLE")+" CONSTRAINT FK_DR_NAVIGATION_FILTER";
			statement = connection.prepareStatement(sql);
			statement.executeUpdate();
		}catch(Exception e){
			throw new Error("Error while modifying constraint FK_DR_NAVIGATION_FILTER",e);
		}finally{
			closeQuietly(statement);
			closeQuietly(connection);		
		}
	}
	
	/**
	 * Joins the table names with commas, for example [A, B] into "A,B", and passes that one string
	 * to force_truncate in the project schema, committing on success. The list must be non-empty
	 * because trimming the trailing comma from an empty buffer would set a negative length.
	 */
	public static void truncateTables(Project project, List<String> tableNames) throws Exception{
		if(tableNames.size()==0){
			throw new Error("tableNames may not be empty");
		}
	
		StringBuffer commaDelimitedList = new StringBuffer(1024);
		for(String tableName:tableNames){
			commaDelimitedList.append(tableName);
			commaDelimitedList.append(",");
		}
		commaDelimitedList.setLength(commaDelimitedList.length()-(",".length()));

		Connection connection = null;
		CallableStatement stmtTruncate = null;
		try{
			connection = getConnectionViaJdbcDirect(project);
			stmtTruncate = connection.prepareCall("begin force_truncate(?); end;");
			stmtTruncate.setString(1,commaDelimitedList.toString());
			stmtTruncate.execute();
			connection.commit();
		}catch(Exception e){
			// Rolls back before the failure is rethrown as an Error.
			connection.rollback();
			throw new Error (e);
		}finally{
			closeQuietly(stmtTruncate);	
			closeQuietly(connection);	
		}		
	}
	
	public static Connection getPrimarySchemaConnectionViaJdbcDirect(){	
		String userName=Config.getPrimarySchemaName();	
		String password = Config.getPrimarySchemaPassword();	
		return getConnectionViaJdbcDirect(userName,password);
	}	
	public static Connection getConnectionViaJdbcDirect(Project project){	
		return getConnectionViaJdbcDirect(project.getSchemaName(),project.getSchemaPassword());
	}	
	
	public static Connection getConnectionViaJdbcDirect(String toSchemaName,String toSchemaPassword){

		String dbHostName=Config.getDbHostName();
		int dbPort =Config.getDbPortNumber();
		String dbSID=Config.getDbSid();	
		String connectionString = "jdbc:oracle:thin:@"+dbHostName+":"+dbPort+":"+dbSID;	
		try{
			Class.forName("oracle.jdbc.driver.OracleDriver");
			return DriverManager.getConnection(connectionString,toSchemaName,toSchemaPassword);
		}catch(Exception e){
			throw new Error("Error while getting direct connection to DB. "
					+" connectionString = "+connectionString+", toSchemaName = "+toSchemaName,e);	
		}
	}
	
	/**
	 * Runs "ALTER TRIGGER name ENABLE" or "DISABLE" for each name on the caller's connection,
	 * which is neither committed nor closed here. The previous statement is closed before the next
	 * is prepared, so only one is open at a time. The first failure stops the loop, and triggers
	 * already altered stay altered.
	 */
	public static void updateTriggersByNameList(Connection connection,List<String> triggerNames,boolean enableTriggers) throws Exception{
		PreparedStatement statement= null;
		PreparedStatement statement2= null;
		
		try{			
			String mode =null;
			
			if(enableTriggers){
				mode ="ENABLE";
			}else{
				mode ="DISABLE";
			}	
			for( String triggerName: triggerNames ){
				String sql ="ALTER TRIGGER "+triggerName+" "+mode;
				closeQuietly(statement);
				statement = connection.prepareStatement(sql);
				statement.executeUpdate();					
			}				
		}finally{
			closeQuietly(statement);
			closeQuietly(statement2);
		}
	}
	
	/**
	 * Loads the project through the Spring-managed ProjectDao, connects to its schema, delegates
	 * to the connection overload and commits. Failures are wrapped in an Error naming the project
	 * id and the triggers.
	 */
	public static void updateTriggersByNameList(Integer projectId,List<String> triggerNames,boolean enableTriggers)  {
		Connection connection = null;
		try{
			ProjectDao projectDao = SpringUtil.getBean(ProjectDao.class);
			Project project =projectDao.getProject(projectId);
			connection = getConnectionViaJdbcDirect(project.getSchemaName(),project.getSchemaPassword());
			updateTriggersByNameList(connection,triggerNames,enableTriggers);
			connection.commit();
		}catch(Exception ex) {
			throw new Error("Error updatingTriggers for "
					+"projectId = "+projectId+", triggers = "+triggerNames,ex);
		}finally{
			closeQuietly(connection);
		}
	}
	
	
	/**
	 * The closeQuietly overloads accept null and only print close failures, so a close problem in
	 * a finally block never replaces the exception from the try block. Prepared and callable
	 * statements use the Statement overload.
	 */
	public static void closeQuietly(Connection connection){
		try{ if (connection != null) connection.close();} catch (Exception e){e.printStackTrace();}		
	}
	
	public static void closeQuietly(ResultSet resultSet){
		try{ if (resultSet != null) resultSet.close();} catch (Exception e){e.printStackTrace();}		
	}
	
	public static void closeQuietly(Statement statement){
		try{ if (statement != null) statement.close();} catch (Exception e){e.printStackTrace();}		
	}
		
	
	/**
	 * Deletes the project's generation history first. That call sits outside the try, so if it
	 * fails no table is touched. Then every table listed in TAB is truncated in one call.
	 * truncateTables opens its own second connection, and this one only lists the tables. A schema
	 * with no tables makes truncateTables throw an Error.
	 */
	public static void emptyProject(Project project) throws Exception{
        SystemGenerationHistoryDao generationDao = SpringUtil.getBean(SystemGenerationHistoryDao.class);
        generationDao.deleteProjectGeneration(project.getId());
        CallableStatement stmtTruncate = null;
		PreparedStatement stmtGetTables = null;
		ResultSet rsGetTables = null;
		Connection connection = null;
		try{
			connection = getConnectionViaJdbcDirect(project);
			stmtGetTables = connection.prepareStatement("SELECT tname FROM tab WHERE tabtype = 'TABLE'");
			rsGetTables = stmtGetTables.executeQuery();
			String tableName;
			List<String> tableNames = new ArrayList<String>();
			while( rsGetTables.next() ){
				tableName = rsGetTables.getString(1);
				tableNames.add(tableName);
			}
			truncateTables(project, tableNames);	
		}
		finally{
			closeQuietly(rsGetTables);
			closeQuietly(stmtGetTables);
			closeQuietly(stmtTruncate);	
			closeQuietly(connection);	
		}		
	}	
	
	/**
	 * For example, job 7 and table 12 give "BRV7_12".
	 */
	public final static String generateDataPivotTableName(Integer jobId,int tableId){
		return "BRV"+jobId+"_"+tableId;
	}

	
	/**
	 * For example, column 5 with "VALUE_SMALL" gives "C5VALUE_SMALL". The pivot SELECT aliases and
	 * getDataValueFromDataPivot rely on this same scheme.
	 */
	public final static String generateColumnNameForDataPivotView(int columnId,String valueType){
		return "C"+columnId+valueType;
	}	
		
	/**
	 * Passes both the small and the large column name for the column id to
	 * DaoUtil.getDataValueFromResultSet, which produces the value.
	 */
	public static String getDataValueFromDataPivot(ResultSet rs,int columnId){
		return  DaoUtil.getDataValueFromResultSet(rs,
				generateColumnNameForDataPivotView(columnId,"VALUE_SMALL"),
				generateColumnNameForDataPivotView(columnId,"VALUE_LARGE"));
	}
	
	/**
	 * For example, job 7 and table 12 give "IDX7_12_". "pivot_no_na", "1" or "2" is appended, and
	 * dropViewDataPivot rebuilds the same index names.
	 */
	private final static String generateIndexPrefix(int jobId,int tableId){
		return "IDX"+jobId+"_"+tableId+"_";
	}
	/**
	 * Builds a real table, not a view, through CREATE TABLE AS SELECT. It then adds a check that
	 * rejects 'N/A' in navigation_filter, indexes INCLUSIVE_FILTER and ROW_ID, grants DML to the
	 * primary schema user and gathers statistics. Each later step needs the table, so the order is
	 * fixed. The table must not already exist. A failure becomes an Error, and steps already done
	 * are not undone.
	 */
	public static void createDataPivotView(Project project, Integer jobId,int tableId, Collection<DataColumn> dataColumns,
			Collection<String> restrictToLabels){
		
		PreparedStatement statement = null;	
		Connection connection = null;
		try{
			connection = getConnectionViaJdbcDirect(project.getSchemaName(),project.getSchemaPassword());
		
			StringBuffer sql = new StringBuffer("");
			sql.append("CREATE TABLE ").append(generateDataPivotTableName(jobId,tableId)).append(" AS \n");
			sql.append(getSqlSelectDataRowValueIntoPivot(tableId, dataColumns, restrictToLabels));
			statement = connection.prepareStatement(sql.toString());
			statement.executeUpdate();	
			
			// Each statement is closed before the shared buffer is cleared and reused for the next
			// one.
			closeQuietly(statement);
			sql.setLength(0);
			sql.append("alter table ").append(generateDataPivotTableName(jobId,tableId)).append(" add constraint ")
			.append(generateIndexPrefix(jobId, tableId)).append("pivot_no_na CHECK (navigation_filter <> 'N/A') ");		
			statement = connection.prepareStatement(sql.toString());
			statement.executeUpdate();		
			
			closeQuietly(statement);
			sql.setLength(0);
			sql.append("create index ").append(generateIndexPrefix(jobId, tableId)).append("1 on ").
			append(generateDataPivotTableName(jobId,tableId)).append(" ( inclusive_filter ) ");		
			statement = connection.prepareStatement(sql.toString());
			statement.executeUpdate();	
		
			closeQuietly(statement);
			sql.setLength(0);
			sql.append("create index ").append(generateIndexPrefix(jobId, tableId)).append("2 on ").
			append(generateDataPivotTableName(jobId,tableId)).append(" ( ROW_ID ) ");		
			statement = connection.prepareStatement(sql.toString());
			statement.executeUpdate();	
			
			closeQuietly(statement);
			sql.setLength(0);
			sql.append("GRANT SELECT, UPDATE, INSERT, DELETE ON ").append(generateDataPivotTableName(jobId,tableId)).append(" TO ")
			.append(Config.getPrimarySchemaName());
			statement = connection.prepareStatement(sql.toString());
			statement.executeUpdate();
			
			// Statistics are gathered on a fresh connection to the project in
			// CurrentProjectContextHolder, not the project argument, so the table is looked up in
			// that schema.
			updateDatabaseStatisticsForSpecificTable(generateDataPivotTableName(jobId, tableId));
			
		}catch(Exception e){
			throw new Error("Error while creating Data Pivot for tableId = "+tableId,e);
		}finally{	
			closeQuietly(statement);
			closeQuietly(connection);
		}
	}	
	
	/**
	 * Selects fixed DATAROW columns plus two scalar subqueries per DataColumn. For example, table
	 * 3 with column 5 gives "... ,(select value_small from datavalue where column_id = 5 and
	 * row_id = dr.id) as C5VALUE_SMALL, ... FROM datarow dr WHERE INVENTORY_ID =3". Each row and
	 * column pair may have at most one DATAVALUE row, or Oracle fails the subquery at run time.
	 */
	public static String getSqlSelectDataRowValueIntoPivot(int tableId, Collection<DataColumn> dataColumns,
			Collection<String> restrictToLabels){
		
		StringBuffer sql = new StringBuffer(1024); sql.append(" SELECT id as ROW_ID,sequence,INCLUSIVE_FILTER,NAVIGATION_FILTER \n");
		
		for(DataColumn dataColumn:dataColumns){
			Integer columnId = dataColumn.getId();
			sql.append(",");
			sql.append("(select value_small from datavalue ");
			sql.append(" where column_id = ").append(columnId);
			sql.append(" and row_id = dr.id) as ").append(generateColumnNameForDataPivotView(columnId, "VALUE_SMALL"));
			sql.append(",");
			sql.append("(select value_large from datavalue ");
			sql.append(" where column_id = ").append(columnId);
			sql.append(" and row_id = dr.id) as ").append(generateColumnNameForDataPivotView(columnId, "VALUE_LARGE"));
		}		
		sql.append(" FROM datarow dr WHERE INVENTORY_ID =").append(tableId);

		// A null or empty label collection means no label filter. Otherwise the labels form an IN
		// list, for example A and O'B give "in ('A','O''B')". A null label becomes the literal
		// 'null'.
		if((null!=restrictToLabels)&&(restrictToLabels.size()>0)){
			sql.append(" and inclusive_filter in (");
			for(String label:restrictToLabels){
				// escape quotes so the label stays a single SQL literal
				sql.append("'").append(String.valueOf(label).replace("'", "''")).append("',");
			}
			sql.setLength(sql.length()-(",".length()));
			sql.append(")");
		}
		
		return sql.toString();
	}
	
	/**
	 * Drops the pivot table and then its two indexes, each in its own try so that one failure does
	 * not stop the others. A DROP TABLE error 942 is silent, and other DROP TABLE errors are only
	 * printed. Index drop errors are ignored entirely, so only a failed connection makes this
	 * method throw.
	 */
	public static void dropViewDataPivot(Project project, Integer jobId,Integer tableId) throws Exception{		
		PreparedStatement statement = null;	
		Connection connection = null;
		try{
			connection = getConnectionViaJdbcDirect(project.getSchemaName(),project.getSchemaPassword());
		
			try {
				StringBuffer sql = new StringBuffer("");
				sql.append("DROP TABLE ").append(generateDataPivotTableName(jobId,tableId));			
				statement = connection.prepareStatement(sql.toString());
				statement.executeUpdate();	
			}catch(Exception e){
				int ORACLE_ERROR_TABLE_OR_VIEW_DOES_NOT_EXISTS = 942;
				// a missing table is expected and not reported
				if(!(e instanceof SQLSyntaxErrorException)||
						(((SQLSyntaxErrorException)e).getErrorCode()!=ORACLE_ERROR_TABLE_OR_VIEW_DOES_NOT_EXISTS)){
					e.printStackTrace();
				}
			}finally{			
				closeQuietly(statement);
			}
		
			try {
				statement = connection.prepareStatement("drop index "+generateIndexPrefix(jobId,tableId)+"1");
				statement.executeUpdate();	
			}catch(Exception e){		
			}finally{	
				closeQuietly(statement);
			}
			try {
				statement = connection.prepareStatement("drop index "+generateIndexPrefix(jobId,tableId)+"2");
				statement.executeUpdate();	
				}catch(Exception e){		
				}finally{	
					closeQuietly(statement);
			}
		}finally{	
			closeQuietly(statement);
			closeQuietly(connection);
		}
	}
	
	/**
	 * Opens a connection to the project schema, takes one value and closes the connection.
	 */
	public static BigInteger getNewSequenceId(Project projSession,String sequenceName)throws Exception{		
		Connection connection = null;
		try{
			connection = getConnectionViaJdbcDirect(projSession);
			return getNewSequenceId(connection,sequenceName,null);
		}finally{	
			closeQuietly(connection);
		}
	}


	/**
	 * Takes NEXTVAL, optionally schema-qualified; for example schema P1 and sequence S give
	 * "select P1.S.NEXTVAL FROM DUAL". Each call consumes a value, and the caller's connection
	 * stays open.
	 */
	public static BigInteger getNewSequenceId(Connection connection,String sequenceName,String schemaName)throws Exception{	
		ResultSet resultSet = null;
		PreparedStatement statement = null;
		try{
			String sql =null;
			if(null!=schemaName){
				sql ="select "+schemaName+"."+sequenceName+".NEXTVAL FROM DUAL";	
			}else{
				sql ="select "+sequenceName+".nextval from DUAL";
			}
			statement = connection.prepareStatement(sql);
			resultSet = statement.executeQuery();
			resultSet.next();
			return resultSet.getBigDecimal(1).toBigInteger();
		}finally{
			closeQuietly(resultSet);
			closeQuietly(statement);
		}
	}

	/**
	 * Generates one single-column CREATE INDEX per column that belongs to a foreign-key constraint
	 * (type 'R'), naming it "I" plus the constraint name. Each one runs through executeStatement
	 * with isCreateIndex true. A constraint on two columns yields two statements with the same
	 * name, and the second ends with error 955, which is not rethrown.
	 */
	public static void createIndexesOnAllForeignKeys(Project toProject) throws Exception{
		String sql= " select 'CREATE INDEX I'||uc.constraint_name ||' ON '||t.table_name||'('||t.column_name||') ' "+
					" FROM user_tables ut,    user_tab_columns t,    user_cons_columns col,    user_constraints uc "+
					" WHERE ut.table_name     = t.table_name  AND (t.table_name       = col.table_name(+) "+
					" AND t.COLUMN_NAME       = col.COLUMN_NAME(+))  AND col.constraint_name = uc.constraint_name(+) "+
					" AND uc.constraint_type  = 'R'  ORDER BY t.table_name,    t.column_name ";
		
		Connection connection = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		try{
			connection = getConnectionViaJdbcDirect(toProject);
			stmt = connection.prepareStatement(sql);
			stmt.execute();
			rs= stmt.getResultSet();
			while(rs.next()){
				String statement = rs.getString(1);
				try{
					// fromSchemaName is "", so any %FROM_PROJECT% text would become empty.
					executeStatement(connection, statement,"",toProject.getSchemaName(),null,true);
				}catch(SQLException se){
					if((se.getErrorCode()!=ORACLE_ERROR_CODE_COLUMN_LIST_ALREADY_INDEXED)&&
							(se.getErrorCode()!=ORACLE_ERROR_CODE_NAME_IS_ALREADY_USED_BY_AN_EXISTING_OBJECT)){
						throw se;
					}
				}
			}
			
		}finally{	
			closeQuietly(rs);
			closeQuietly(stmt);
			closeQuietly(connection);
		}	
	}
	
	/**
	 * Oracle error numbers: 1408 means the column list is already indexed, and 955 means the name
	 * is already used by an existing object.
	 */
	private final static int ORACLE_ERROR_CODE_COLUMN_LIST_ALREADY_INDEXED=1408;
	private final static int ORACLE_ERROR_CODE_NAME_IS_ALREADY_USED_BY_AN_EXISTING_OBJECT=955;
	
	/**
	 * Gathers statistics for the connected user's schema (ownname NULL) with GATHER AUTO. Before
	 * that, it writes this session's id and serial into generation_history. Assert throws
	 * IllegalArgumentException when no current project is set.
	 */
	public static void updateDatabaseStatistics(){
		Project project = CurrentProjectContextHolder.getProject();
		Assert.isTrue(project!=null);
		Connection connection = null;
		CallableStatement stmt = null;
		try{
			String sql="begin dbms_stats.gather_schema_stats(ownname=>NULL, options=>'GATHER AUTO'); end; ";
			connection = getConnectionViaJdbcDirect(project);
			updateOracleSessionInformationForDirectConnect(connection);
			stmt = connection.prepareCall(sql);			
			stmt.execute();	
		}catch(Exception e){
			throw new Error("Error while updateDatabaseStatistics for "
					+"project name = "+project.getName(),e);			
		}finally{	
			closeQuietly(stmt);
			closeQuietly(connection);
		}	
	}	
	
	public static void updateDatabaseStatisticsForSpecificTable(String tableName){
		Project project = CurrentProjectContextHolder.getProject();
		Assert.isTrue(project!=null);
		Connection connection = null;
		CallableStatement stmt = null;
		try{
			// The table name is embedded inside a quoted PL/SQL literal. no_invalidate FALSE
			// invalidates dependent cursors immediately.
			String sql="begin dbms_stats.gather_TABLE_stats(ownname=>NULL, tabname=>'"+tableName+"',"+
				"no_invalidate=>FALSE); " +
				"end; ";			
			connection = getConnectionViaJdbcDirect(project);
			stmt = connection.prepareCall(sql);			
			stmt.execute();	
		}catch(Exception e){
			throw new Error("Error while updateDatabaseStatisticsForSpecificTable for "
					+"project name = "+project.getName()+", table = "+tableName,e);			
		}finally{	
			closeQuietly(stmt);
			closeQuietly(connection);
		}	
	}	
	
	
	/**
	 * Passes elements 0 and 1 of the array to SYS prefix_K as the primary user. A shorter array or
	 * a null element fails, and the failure is wrapped in an Error.
	 */
	public static void killDatabaseSession(Integer[] sidAndSerial){		
		Connection connection = null;
		CallableStatement stmt = null;
		try{
			connection = getPrimarySchemaConnectionViaJdbcDirect();
			stmt = connection.prepareCall("begin SYS."+Config.getSchemaNamePrefix()+"_K(?, ?); end;");
			int index = 1;
			stmt.setInt(index++, sidAndSerial[0]);
			stmt.setInt(index++, sidAndSerial[1]);
			stmt.execute();
			connection.commit();		
		}catch(Throwable t){
			throw new Error("Error killing session = "+Arrays.toString(sidAndSerial) ,t);
		}
		finally{		
			closeQuietly(stmt);
			closeQuietly(connection);		
		}
	}
	
	   
	/**
	 * Reads the SID and serial# of the session behind ongoingConnection. It then writes them on a
	 * separate primary schema connection into the generation_history row whose sequence equals
	 * CurrentProjectContextHolder.getHistorySequence(), and commits there. If no row matches, the
	 * update changes nothing and raises no error.
	 */
	private static void updateOracleSessionInformationForDirectConnect(Connection ongoingConnection) {		
		Connection connection = null;
		PreparedStatement stmtGet = null;
		PreparedStatement stmtSet =  null;
		ResultSet  rs =  null;
		String sql ;
		int index=1;
		try{
			sql ="SELECT dbms_debug_jdwp.current_session_id sid, dbms_debug_jdwp.current_session_serial serial# FROM dual";
			stmtGet = ongoingConnection.prepareStatement(sql);
			stmtGet.execute();
			rs= stmtGet.getResultSet();
			rs.next();
			index=1;
			String sid= rs.getString(index++);
			String serial= rs.getString(index++);
					
			connection = getPrimarySchemaConnectionViaJdbcDirect();//using the primarySchemaUser
			stmtSet = connection.prepareStatement(
			"update generation_history set ORACLE_SESSION_ID = ?, ORACLE_SERIAL_NUMBER = ? where sequence = ? ");
			index=1;
			stmtSet.setString(index++, sid);
			stmtSet.setString(index++, serial);
			stmtSet.setInt(index++, CurrentProjectContextHolder.getHistorySequence());
			stmtSet.execute();
			connection.commit();
		}catch(Exception e){
			throw new Error(e);
		}finally{
			closeQuietly(rs);
			closeQuietly(stmtGet);
			closeQuietly(stmtSet);
			closeQuietly(connection);
		}
	}
	
	/**
	 * Converts a date to an SCN in the database; the BigInteger result fits executeStatement's scn
	 * argument. Oracle errors, such as a time outside its retained mapping, propagate unwrapped.
	 */
	public static BigInteger getScnForTimestamp(Connection connection,Date date) throws Exception{	
		ResultSet resultSet = null;
		PreparedStatement statement = null;
		try{
			String sql ="select timestamp_to_scn(?) from dual";
			statement = connection.prepareStatement(sql);
			statement.setTimestamp(1, new Timestamp(date.getTime()));	
			resultSet = statement.executeQuery();
			resultSet.next();
			return resultSet.getBigDecimal(1).toBigInteger();
		}finally{
			closeQuietly(resultSet);
			closeQuietly(statement);
		}
	}
	
	/**
	 * Reverse conversion; the timestamp is cut to millisecond precision when turned into a Date.
	 */
	public static Date getTimestampForScn(Connection connection,BigInteger scn) throws Exception{	
		ResultSet resultSet = null;
		PreparedStatement statement = null;
		try{
			String sql ="select scn_to_timestamp(?) from dual";
			statement = connection.prepareStatement(sql);
			statement.setBigDecimal(1, new BigDecimal(scn));	
			resultSet = statement.executeQuery();
			resultSet.next();
			return new Date(resultSet.getTimestamp(1).getTime());
		}finally{
			closeQuietly(resultSet);
			closeQuietly(statement);
		}
	}
	
	
	/**
	 * Switches six fixed tables between LOGGING and NOLOGGING; for example enable false gives
	 * "alter table inventory nologging". The first failure stops the loop, and tables already
	 * altered stay altered.
	 */
	public static void setEnableLogging(Project project,boolean enable){		
		String [] tables = new String[]{"inventory","navigation","scenario","generation_profile","datarow","datavalue" };
		Connection connection = null;
		PreparedStatement stmt = null;
		try{
			connection = getConnectionViaJdbcDirect(project);
			for(String table:tables){
				stmt = connection.prepareStatement("alter table "+table+" "+(enable==true?"":"no")+"logging");
				stmt.execute();
				closeQuietly(stmt);
			}
		}catch(Throwable t){
			throw new Error(t);
		}finally{
			closeQuietly(stmt);			
			closeQuietly(connection);		
		}
	}
	
	/**
	 * Collects user-named indexes (generated = 'N') into a set, then marks each one UNUSABLE when
	 * disabling or REBUILDs it when enabling. Errors 22864 and 14451 skip only that index. Any
	 * other error ends the loop as an Error, and indexes already processed keep their new state.
	 * The HashSet gives no fixed order.
	 */
	public static void setEnableIndexes(Project project,boolean enable){		
		Connection connection = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try{
			connection = getConnectionViaJdbcDirect(project);
			stmt = connection.prepareStatement("SELECT index_name FROM user_indexes where generated = 'N'");
			stmt.execute();
			rs = stmt.getResultSet();
			Set<String> indexes = new HashSet<String>();
			while(rs.next()){
				indexes.add(rs.getString(1));
			}
			// The query's result set and statement are closed before the loop reuses the stmt
			// variable.
			closeQuietly(rs);
			closeQuietly(stmt);
			for(String index:indexes){
				try{
					stmt = connection.prepareStatement("alter index "+index+" "+(enable==false?"unusable":"rebuild"));
					stmt.execute();
					closeQuietly(stmt);
				}catch(SQLException e){
					final int CANNOT_ALTER_OR_DROP_LOB_INDEXES = 22864;
					final int UNSUPPORTED_FEATURE_WITH_TEMPORARY_TABLE = 14451;
					if((e.getErrorCode()==CANNOT_ALTER_OR_DROP_LOB_INDEXES)||(e.getErrorCode()==UNSUPPORTED_FEATURE_WITH_TEMPORARY_TABLE)){
						//ignore indexes that cannot be altered.
						closeQuietly(stmt);
					}else{
						throw e;
					}
				}catch(Throwable e){
					throw e;
				}			
			}
		}catch(Throwable t){
			throw new Error(t);
		}finally{
			closeQuietly(rs);
			closeQuietly(stmt);			
			closeQuietly(connection);		
		}
	}
}
