/*
 * Stand-in for the Oracle routines the code calls, registered in H2 as Java functions (CREATE ALIAS,
 * see Database.installCompat):
 *  - SYS.<P>_C, _D, _G, _K, _GSI: the site's administration procedures (P = primary schema name).
 *    What each does is read from its callers (DirectConnectDao, MiscDaoImpl).
 *  - <project schema>.FORCE_TRUNCATE, created by _C in each project schema.
 *  - TIMESTAMP_TO_SCN, SCN_TO_TIMESTAMP (SCN = milliseconds, see Database), DBMS_LOB.COMPARE/SUBSTR.
 * The SYS procedures run in the calling session, i.e. as the primary user (the H2 administrator).
 */
package oracle.standin;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class Routines {

	/** Oracle parameter names of the SYS procedures, by name suffix (H2 reports P1, P2...). */
	static final Map<String, String[]> PARAMETER_NAMES = Map.of(
			"_C", new String[] { "P_PROJECTID", "P_PROJECTPASSWORD", "P_RECREATESCHEMAIFEXISTS", "P_IS_AUDITED" },
			"_D", new String[] { "P_SCHEMANAME", "P_DROPONLYIFEXISTS", "P_ISAUDITED" },
			"_G", new String[] { "P_PROJECT_ID", "P_GRANTEE" },
			"_K", new String[] { "P_SID", "P_SERIAL" },
			"_GSI", new String[] { "P_SCHEMA_NAME", "P_SEQUENCE_NAME" });

	/**
	 * _C(project P-string, password, re-create if exists Y/N, audited Y/N): creates the project's
	 * user and schema <P>_<P-string> with that password, able to create its own objects, plus its
	 * FORCE_TRUNCATE procedure. The objects themselves are made by the caller afterwards.
	 */
	public static void createUser(Connection c, String projectId, String password, String recreate, String audited) throws SQLException {
		String user = projectUser(c, projectId);
		if (userExists(c, user)) {
			if (!"Y".equalsIgnoreCase(recreate)) {
				throw new SQLException("ORA-01920: user name '" + user + "' conflicts with another user or role name", "42000", 1920);
			}
			dropUser(c, projectId, "Y", audited);
		}
		try (Statement st = c.createStatement()) {
			st.execute("CREATE USER \"" + user + "\" PASSWORD '" + password.replace("'", "''") + "'");
			st.execute("CREATE SCHEMA \"" + user + "\" AUTHORIZATION \"" + user + "\"");
			st.execute("CREATE ALIAS \"" + user + "\".FORCE_TRUNCATE FOR \"" + Routines.class.getName() + ".forceTruncate\"");
		}
	}

	/** _D(project P-string, drop only if it exists Y/N, audited Y/N): ends its sessions, drops the user and all its objects. */
	public static void dropUser(Connection c, String projectId, String dropOnlyIfExists, String audited) throws SQLException {
		String user = projectUser(c, projectId);
		if (!userExists(c, user)) {
			if ("Y".equalsIgnoreCase(dropOnlyIfExists)) {
				return;
			}
			throw new SQLException("ORA-01918: user '" + user + "' does not exist", "42000", 1918);
		}
		try (Statement st = c.createStatement()) {
			java.util.List<Integer> sessions = new java.util.ArrayList<>();
			try (ResultSet rs = st.executeQuery("SELECT SESSION_ID FROM INFORMATION_SCHEMA.SESSIONS WHERE USER_NAME = '" + user + "'")) {
				while (rs.next()) {
					sessions.add(rs.getInt(1));
				}
			}
			for (int id : sessions) {
				st.execute("CALL ABORT_SESSION(" + id + ")");
			}
			st.execute("DROP SCHEMA IF EXISTS \"" + user + "\" CASCADE");
			st.execute("DROP USER \"" + user + "\"");
		}
	}

	/**
	 * _G(project schema, grantee): DML on all the project's objects for the grantee. Also gives the
	 * project's tables, once they exist, the database's triggers (in H2 only the administrator may
	 * create a trigger, as here): on every table KeepVersions, which keeps its row versions in
	 * <table>$V (begun with its current rows, that first SCN noted as the table's comment), and on
	 * DATAROW the one that removes the rows the code's deletes flag IS_DELETED = 'Y'. Then compiles
	 * the template's views of those versions (the *_HISTORY views, made FORCE before them).
	 */
	public static void grant(Connection c, String schema, String grantee) throws SQLException {
		String s = schema.toUpperCase();
		try (Statement st = c.createStatement()) {
			st.execute("GRANT SELECT, INSERT, UPDATE, DELETE ON SCHEMA \"" + s + "\" TO \"" + grantee.toUpperCase() + "\"");
			List<String> tables = new ArrayList<>();
			try (ResultSet rs = st.executeQuery("SELECT TABLE_NAME FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = '" + s + "' AND TABLE_TYPE = 'BASE TABLE'")) {
				while (rs.next()) {
					tables.add(rs.getString(1));
				}
			}
			long scn = Database.nextScn();
			for (String t : tables) {
				if (t.endsWith("$V") || tables.contains(t + "$V")) {
					continue;
				}
				String table = "\"" + s + "\".\"" + t + "\"", versions = "\"" + s + "\".\"" + t + "$V\"";
				st.execute("CREATE TABLE " + versions + " AS SELECT CAST(" + scn + " AS NUMBER(19)) VERSIONS_STARTSCN, TIMESTAMP '"
						+ new Timestamp(scn) + "' VERSIONS_STARTTIME, CAST(NULL AS NUMBER(19)) VERSIONS_ENDSCN,"
						+ " CAST('I' AS VARCHAR2(1)) VERSIONS_OPERATION, t.* FROM " + table + " t");
				st.execute("COMMENT ON TABLE " + versions + " IS '" + scn + "'");
				st.execute("CREATE INDEX " + versions + " ON " + versions + " (\"" + columns(c, table, true).get(0) + "\")");
				st.execute("CREATE TRIGGER " + versions + " AFTER INSERT, UPDATE, DELETE ON " + table + " FOR EACH ROW CALL \""
						+ KeepVersions.class.getName() + "\"");
			}
			List<String> views = new ArrayList<>();
			try (ResultSet rs = st.executeQuery("SELECT TABLE_NAME FROM INFORMATION_SCHEMA.VIEWS WHERE TABLE_SCHEMA = '" + s + "' AND STATUS = 'INVALID'")) {
				while (rs.next()) {
					views.add(rs.getString(1));
				}
			}
			for (String v : views) {
				st.execute("ALTER VIEW \"" + s + "\".\"" + v + "\" RECOMPILE");
			}
			if (!tables.contains("DATAROW")) {
				return;
			}
			st.execute("CREATE TRIGGER IF NOT EXISTS \"" + s + "\".DATAROW_PURGE_DELETED AFTER UPDATE ON \"" + s + "\".DATAROW"
					+ " FOR EACH STATEMENT CALL \"" + PurgeDeletedRows.class.getName() + "\"");
		}
	}

	/** The columns of a table, in order; with key, only those that find a row's versions: all but LOBs. */
	private static List<String> columns(Connection c, String table, boolean key) throws SQLException {
		List<String> columns = new ArrayList<>();
		try (Statement st = c.createStatement(); ResultSet rs = st.executeQuery("SELECT * FROM " + table + " WHERE 1 = 0")) {
			ResultSetMetaData md = rs.getMetaData();
			for (int i = 1; i <= md.getColumnCount(); i++) {
				if (!key || md.getColumnType(i) != Types.CLOB && md.getColumnType(i) != Types.BLOB) {
					columns.add(md.getColumnName(i));
				}
			}
		}
		return columns;
	}

	/**
	 * After each change of a row of a project table: writes the row's new version in <table>$V (the
	 * deleted row's, for a delete) at the transaction's SCN and closes its version before (end SCN).
	 * A change made earlier in the same transaction is replaced, as a transaction leaves one version
	 * of a row in Oracle (a row it inserted stays an insert, one it inserted and deleted leaves none).
	 */
	public static final class KeepVersions implements org.h2.api.Trigger {
		private String versions, find, insert;
		private final List<Integer> key = new ArrayList<>();

		@Override
		public void init(Connection c, String schema, String trigger, String tableName, boolean before, int type) throws SQLException {
			String table = "\"" + schema + "\".\"" + tableName + "\"";
			versions = "\"" + schema + "\".\"" + tableName + "$V\"";
			List<String> columns = columns(c, table, false);
			StringBuilder where = new StringBuilder();
			for (String k : columns(c, table, true)) {
				key.add(columns.indexOf(k));
				where.append(" AND \"").append(k).append("\" IS NOT DISTINCT FROM ?");
			}
			find = "SELECT _ROWID_, VERSIONS_STARTSCN, VERSIONS_OPERATION FROM " + versions + " WHERE VERSIONS_ENDSCN IS NULL"
					+ " AND VERSIONS_OPERATION <> 'D'" + where;
			insert = "INSERT INTO " + versions + " VALUES (?, ?, NULL, ?" + ", ?".repeat(columns.size()) + ")";
		}

		@Override
		public void fire(Connection c, Object[] oldRow, Object[] newRow) throws SQLException {
			long scn = Database.transactionScn(c);
			String operation = newRow == null ? "D" : oldRow == null ? "I" : "U";
			if (oldRow != null) {
				try (PreparedStatement ps = c.prepareStatement(find)) {
					for (int i = 0; i < key.size(); i++) {
						ps.setObject(i + 1, oldRow[key.get(i)]);
					}
					try (ResultSet rs = ps.executeQuery()) {
						if (rs.next()) {
							boolean sameTransaction = rs.getLong(2) == scn;
							try (PreparedStatement close = c.prepareStatement(sameTransaction ? "DELETE FROM " + versions + " WHERE _ROWID_ = ?"
									: "UPDATE " + versions + " SET VERSIONS_ENDSCN = " + scn + " WHERE _ROWID_ = ?")) {
								close.setLong(1, rs.getLong(1));
								close.executeUpdate();
							}
							if (sameTransaction && rs.getString(3).equals("I")) {
								if (newRow == null) {
									return;
								}
								operation = "I";
							}
						}
					}
				}
			}
			Object[] row = newRow != null ? newRow : oldRow;
			try (PreparedStatement ps = c.prepareStatement(insert)) {
				ps.setLong(1, scn);
				ps.setTimestamp(2, new Timestamp(scn));
				ps.setString(3, operation);
				for (int i = 0; i < row.length; i++) {
					ps.setObject(i + 4, row[i]);
				}
				ps.executeUpdate();
			}
		}
	}

	/** After each UPDATE of a project's DATAROW: deletes its rows flagged IS_DELETED = 'Y' (their DATAVALUE rows cascade). */
	public static final class PurgeDeletedRows implements org.h2.api.Trigger {
		private String table;

		@Override
		public void init(Connection c, String schema, String trigger, String tableName, boolean before, int type) {
			table = "\"" + schema + "\".\"" + tableName + "\"";
		}

		@Override
		public void fire(Connection c, Object[] oldRow, Object[] newRow) throws SQLException {
			// the delete joins the updating statement's transaction: in auto-commit it would commit inside the trigger
			org.h2.engine.Session session = ((org.h2.jdbc.JdbcConnection) c).getSession();
			boolean autoCommit = session.getAutoCommit();
			session.setAutoCommit(false);
			try (Statement st = c.createStatement()) {
				st.executeUpdate("DELETE FROM " + table + " WHERE IS_DELETED = 'Y'");
			} finally {
				session.setAutoCommit(autoCommit);
			}
		}
	}

	/**
	 * _K(sid, serial): ends that session. A session of an earlier run (other serial#) or one that
	 * has already ended is left alone: the code's connections are not pooled, so the session it
	 * recorded for a job is usually closed by the time the job is cancelled.
	 */
	public static void killSession(Connection c, int sid, int serial) throws SQLException {
		if (serial != Database.SERIAL) {
			return;
		}
		try (Statement st = c.createStatement()) {
			st.execute("CALL ABORT_SESSION(" + sid + ")");
		}
	}

	/** _GSI(schema, sequence): the INCREMENT BY of that sequence. */
	public static BigDecimal sequenceIncrement(Connection c, String schema, String sequence) throws SQLException {
		try (PreparedStatement ps = c.prepareStatement("SELECT INCREMENT FROM INFORMATION_SCHEMA.SEQUENCES"
				+ " WHERE UPPER(SEQUENCE_SCHEMA) = UPPER(?) AND UPPER(SEQUENCE_NAME) = UPPER(?)")) {
			ps.setString(1, schema);
			ps.setString(2, sequence);
			try (ResultSet rs = ps.executeQuery()) {
				if (!rs.next()) {
					throw new SQLException("ORA-01403: no data found", "02000", 1403);
				}
				return rs.getBigDecimal(1);
			}
		}
	}

	/** FORCE_TRUNCATE(comma-separated table names): empties the tables, foreign keys or not. */
	public static void forceTruncate(Connection c, String tables) throws SQLException {
		String[] names = tables.split(",");
		try (Statement st = c.createStatement()) {
			for (String t : names) {
				st.execute("ALTER TABLE " + t.trim() + " SET REFERENTIAL_INTEGRITY FALSE");
			}
			for (String t : names) {
				st.execute("TRUNCATE TABLE " + t.trim());
			}
			for (String t : names) {
				st.execute("ALTER TABLE " + t.trim() + " SET REFERENTIAL_INTEGRITY TRUE CHECK");
			}
		}
	}

	public static BigDecimal timestampToScn(Timestamp t) throws SQLException {
		if (t == null) {
			return null;
		}
		if (t.getTime() > Database.currentScn()) {
			throw new SQLException("ORA-08180: no snapshot found based on specified time", "72000", 8180);
		}
		return BigDecimal.valueOf(t.getTime());
	}

	public static Timestamp scnToTimestamp(BigDecimal scn) throws SQLException {
		if (scn == null) {
			return null;
		}
		if (scn.signum() <= 0 || scn.longValue() > Database.currentScn()) {
			throw new SQLException("ORA-08181: specified number is not a valid system change number", "72000", 8181);
		}
		return new Timestamp(scn.longValue());
	}

	/** DBMS_LOB.COMPARE(a, b): 0 when equal, -1 or 1 otherwise, NULL when either is NULL. */
	public static Integer lobCompare(String a, String b) {
		return a == null || b == null ? null : Integer.signum(a.compareTo(b));
	}

	/** DBMS_LOB.SUBSTR(lob, amount, offset): amount characters from the 1-based offset. */
	public static String lobSubstr(String lob, Integer amount, Integer offset) {
		if (lob == null || amount == null || offset == null || amount < 1 || offset < 1 || offset > lob.length()) {
			return null;
		}
		return lob.substring(offset - 1, Math.min(lob.length(), offset - 1 + amount));
	}

	private static String projectUser(Connection c, String projectId) throws SQLException {
		try (Statement st = c.createStatement(); ResultSet rs = st.executeQuery("SELECT CURRENT_USER")) {
			rs.next();
			return rs.getString(1) + "_" + projectId.toUpperCase();
		}
	}

	private static boolean userExists(Connection c, String user) throws SQLException {
		try (PreparedStatement ps = c.prepareStatement("SELECT 1 FROM INFORMATION_SCHEMA.USERS WHERE USER_NAME = ?")) {
			ps.setString(1, user);
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next();
			}
		}
	}

	private Routines() {
	}
}
