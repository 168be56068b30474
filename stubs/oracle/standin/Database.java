/*
 * Stand-in for the Oracle server instance behind jdbc:oracle:thin:@host:port:SID. No network is
 * used: the SID names an H2 database file (MODE=Oracle) in the folder given by the system property
 * configurator.db.dir (default ./swiftconfigurator_db), created on first open.
 *
 * Users: as in Oracle, a user is a schema of the same name. The first user to connect to a fresh
 * database (the primary user) becomes the H2 administrator, gets its schema, and the classpath
 * script /db/primary-schema.sql runs in that schema. Project users are created by SYS.<P>_C
 * (see Routines) as ordinary H2 users owning their schema. H2 checks the passwords; a refusal
 * comes back as ORA-01017.
 *
 * Flashback: an SCN here is a point in time in milliseconds (TIMESTAMP_TO_SCN and SCN_TO_TIMESTAMP
 * convert both ways). Every table of a project schema keeps its row versions, as Oracle's flashback
 * does, in the table <name>$V (see Routines.grant and KeepVersions): the versions one transaction
 * writes share one SCN. A read AS OF an SCN (see Translator) returns the rows live at that SCN; one
 * AS OF an SCN before the table existed is refused with ORA-01466, which the code reports as a point
 * in time that cannot be used.
 */
package oracle.standin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class Database {

	private static final Map<String, Database> OPEN = new HashMap<>();
	private static final AtomicLong CLOCK = new AtomicLong();

	private final String url;
	private final File file;
	/** Oracle's serial# of the sessions of this run: H2 numbers sessions from 1 again after a restart. */
	static final long SERIAL = (System.currentTimeMillis() / 1000) % 1000000;
	private volatile boolean compatInstalled;

	private Database(File dir, String sid) {
		file = new File(dir, sid + ".mv.db");
		url = "jdbc:h2:file:" + new File(dir, sid).getAbsolutePath();
	}

	/** Opens a session for jdbc:oracle:thin:@host:port:SID (or @//host:port/SID) as user/password. */
	public static Connection connect(String oracleUrl, String user, String password) throws SQLException {
		String sid = oracleUrl.substring(oracleUrl.lastIndexOf(oracleUrl.contains("@//") ? '/' : ':') + 1).toUpperCase();
		File dir = new File(System.getProperty("configurator.db.dir", "./swiftconfigurator_db")).getAbsoluteFile();
		Database db;
		synchronized (OPEN) {
			db = OPEN.computeIfAbsent(new File(dir, sid).getPath(), k -> new Database(dir, sid));
		}
		return db.open(user == null ? "" : user.toUpperCase(), password == null ? "" : password);
	}

	private Connection open(String user, String password) throws SQLException {
		synchronized (this) {
			if (!file.exists()) {
				create(user, password);
			}
		}
		Connection h2;
		try {
			h2 = h2(user, password, ";IFEXISTS=TRUE;SCHEMA=" + user + ";SCHEMA_SEARCH_PATH=SYS");
		} catch (SQLException e) {
			throw Proxies.map(e);
		}
		if (!compatInstalled) {
			installCompatIfAdmin(h2);
		}
		return Proxies.connection(h2, this, user);
	}

	private Connection h2(String user, String password, String settings) throws SQLException {
		Properties p = new Properties();
		p.setProperty("user", user);
		p.setProperty("password", password);
		return org.h2.Driver.load().connect(url + ";MODE=Oracle;NON_KEYWORDS=KEY,VALUE" + settings, p);
	}

	/** A fresh database: the first user becomes its administrator and owner of the primary schema. */
	private void create(String user, String password) throws SQLException {
		file.getParentFile().mkdirs();
		try (Connection h2 = h2(user, password, "")) {
			try (Statement st = h2.createStatement()) {
				st.execute("SET DB_CLOSE_DELAY -1");
				st.execute("CREATE SCHEMA \"" + user + "\" AUTHORIZATION \"" + user + "\"");
				st.execute("SET SCHEMA \"" + user + "\"");
			}
			installCompat(h2, user);
			try (Connection c = Proxies.connection(h2, this, user); Statement st = c.createStatement()) {
				runScript(st, "/db/primary-schema.sql");
			}
		} catch (SQLException | RuntimeException e) {
			// leave no half-made database behind: the next connection starts over
			try (Connection h2 = h2(user, password, "")) {
				h2.createStatement().execute("SHUTDOWN");
			} catch (SQLException ignored) {
			}
			file.delete();
			new File(file.getPath().replace(".mv.db", ".trace.db")).delete();
			throw e;
		}
	}

	/** Runs a script of statements, each ending with ';' at the end of a line; '--' lines are comments. */
	private static void runScript(Statement st, String resource) throws SQLException {
		InputStream in = Thread.currentThread().getContextClassLoader() != null
				? Thread.currentThread().getContextClassLoader().getResourceAsStream(resource.substring(1)) : null;
		if (in == null) {
			in = Database.class.getResourceAsStream(resource);
		}
		if (in == null) {
			throw new SQLException("stand-in: classpath resource " + resource + " not found", "08001");
		}
		String text;
		try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
			StringBuilder b = new StringBuilder();
			char[] buf = new char[8192];
			for (int n; (n = r.read(buf)) > 0;) {
				b.append(buf, 0, n);
			}
			text = b.toString();
		} catch (IOException e) {
			throw new SQLException(e);
		}
		StringBuilder stmt = new StringBuilder();
		boolean inLiteral = false;
		for (String line : text.split("\r?\n")) {
			if (!inLiteral && (line.trim().startsWith("--") || stmt.length() == 0 && line.trim().isEmpty())) {
				continue;
			}
			stmt.append(line).append('\n');
			for (char c : line.toCharArray()) {
				inLiteral ^= c == '\'';
			}
			String t = line.trim();
			if (!inLiteral && t.endsWith(";")) {
				String sql = stmt.toString().trim();
				sql = sql.substring(0, sql.length() - 1);
				try {
					st.execute(sql);
				} catch (SQLException e) {
					throw new SQLException(e.getMessage() + "\nin " + resource + ": " + sql, e.getSQLState(), e.getErrorCode(), e);
				}
				stmt.setLength(0);
			}
		}
	}

	private void installCompatIfAdmin(Connection h2) throws SQLException {
		try (Statement st = h2.createStatement();
				ResultSet rs = st.executeQuery("SELECT IS_ADMIN, USER_NAME FROM INFORMATION_SCHEMA.USERS WHERE USER_NAME = CURRENT_USER")) {
			if (rs.next() && rs.getBoolean(1)) {
				installCompat(h2, rs.getString(2));
			}
		}
	}

	/**
	 * What the Oracle server has besides the project's own objects: the SYS procedures and views the
	 * code calls, the dictionary views it reads, DBMS_LOB and the SCN functions. Created by the
	 * administrator (the primary user, whose name is the procedures' prefix); redone once per run.
	 */
	private synchronized void installCompat(Connection h2, String primary) throws SQLException {
		if (compatInstalled) {
			return;
		}
		String r = Routines.class.getName() + ".";
		String[] sql = {
			"SET DEFAULT_NULL_ORDERING HIGH", // Oracle sorts NULL as the highest value
			"CREATE SCHEMA IF NOT EXISTS SYS AUTHORIZATION \"" + primary + "\"",
			"CREATE SCHEMA IF NOT EXISTS DBMS_LOB AUTHORIZATION \"" + primary + "\"",
			"CREATE OR REPLACE VIEW SYS.TAB AS SELECT TABLE_NAME TNAME, CASE WHEN TABLE_TYPE = 'VIEW' THEN 'VIEW' ELSE 'TABLE' END TABTYPE,"
					+ " CAST(NULL AS NUMBER(10)) CLUSTERID FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = CURRENT_SCHEMA",
			"CREATE OR REPLACE VIEW SYS.USER_TABLES AS SELECT TABLE_NAME, CASE WHEN TABLE_TYPE LIKE '%TEMPORARY' THEN 'Y' ELSE 'N' END TEMPORARY"
					+ " FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = CURRENT_SCHEMA AND TABLE_TYPE <> 'VIEW'",
			"CREATE OR REPLACE VIEW SYS.USER_TAB_COLUMNS AS SELECT TABLE_NAME, COLUMN_NAME, DATA_TYPE, CAST(ORDINAL_POSITION AS NUMBER(10)) COLUMN_ID,"
					+ " CASE WHEN IS_NULLABLE = 'YES' THEN 'Y' ELSE 'N' END NULLABLE FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_SCHEMA = CURRENT_SCHEMA",
			"CREATE OR REPLACE VIEW SYS.USER_CONSTRAINTS AS SELECT CONSTRAINT_NAME, CASE CONSTRAINT_TYPE WHEN 'PRIMARY KEY' THEN 'P'"
					+ " WHEN 'FOREIGN KEY' THEN 'R' WHEN 'UNIQUE' THEN 'U' ELSE 'C' END CONSTRAINT_TYPE, TABLE_NAME"
					+ " FROM INFORMATION_SCHEMA.TABLE_CONSTRAINTS WHERE CONSTRAINT_SCHEMA = CURRENT_SCHEMA",
			"CREATE OR REPLACE VIEW SYS.USER_CONS_COLUMNS AS SELECT CONSTRAINT_NAME, TABLE_NAME, COLUMN_NAME, CAST(ORDINAL_POSITION AS NUMBER(10)) POSITION"
					+ " FROM INFORMATION_SCHEMA.KEY_COLUMN_USAGE WHERE CONSTRAINT_SCHEMA = CURRENT_SCHEMA",
			"CREATE OR REPLACE VIEW SYS.USER_INDEXES AS SELECT INDEX_NAME, TABLE_NAME, CASE WHEN INDEX_TYPE_NAME IN ('PRIMARY KEY', 'UNIQUE INDEX')"
					+ " THEN 'UNIQUE' ELSE 'NONUNIQUE' END UNIQUENESS, CASE WHEN IS_GENERATED THEN 'Y' ELSE 'N' END GENERATED"
					+ " FROM INFORMATION_SCHEMA.INDEXES WHERE INDEX_SCHEMA = CURRENT_SCHEMA",
			// one "tablespace" per schema: the disk space of its tables
			"CREATE OR REPLACE VIEW SYS.\"" + primary + "_TS\" AS SELECT TABLE_SCHEMA TABLESPACE_NAME,"
					+ " CAST(SUM(DISK_SPACE_USED(QUOTE_IDENT(TABLE_SCHEMA) || '.' || QUOTE_IDENT(TABLE_NAME))) AS NUMBER(19)) BYTES"
					+ " FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_TYPE = 'BASE TABLE' AND TABLE_SCHEMA <> 'INFORMATION_SCHEMA' GROUP BY TABLE_SCHEMA",
		};
		try (Statement st = h2.createStatement()) {
			for (String s : sql) {
				st.execute(s);
			}
			for (String v : new String[] { "TAB", "USER_TABLES", "USER_TAB_COLUMNS", "USER_CONSTRAINTS", "USER_CONS_COLUMNS", "USER_INDEXES" }) {
				st.execute("GRANT SELECT ON SYS." + v + " TO PUBLIC");
			}
			String[][] aliases = {
				{ "SYS.\"" + primary + "_C\"", "createUser" }, { "SYS.\"" + primary + "_D\"", "dropUser" },
				{ "SYS.\"" + primary + "_G\"", "grant" }, { "SYS.\"" + primary + "_K\"", "killSession" },
				{ "SYS.\"" + primary + "_GSI\"", "sequenceIncrement" },
				{ "SYS.TIMESTAMP_TO_SCN", "timestampToScn" }, { "SYS.SCN_TO_TIMESTAMP", "scnToTimestamp" },
				{ "DBMS_LOB.COMPARE", "lobCompare" }, { "DBMS_LOB.SUBSTR", "lobSubstr" },
			};
			for (String[] a : aliases) {
				st.execute("DROP ALIAS IF EXISTS " + a[0]);
				st.execute("CREATE ALIAS " + a[0] + " FOR \"" + r + a[1] + "\"");
			}
		}
		compatInstalled = true;
	}

	// ---------------------------------------------------------------- SCN bookkeeping

	static long nextScn() {
		return CLOCK.updateAndGet(last -> Math.max(last + 1, System.currentTimeMillis()));
	}

	static long currentScn() {
		return nextScn();
	}

	/** Session -> {its transaction's sequence number, the SCN of that transaction}. */
	private static final Map<Object, long[]> TRANSACTIONS = new WeakHashMap<>();

	/** The SCN of the current transaction of the session behind c: the SCN of all the versions it writes. */
	static long transactionScn(Connection c) {
		org.h2.engine.SessionLocal session = (org.h2.engine.SessionLocal) ((org.h2.jdbc.JdbcConnection) c).getSession();
		long transaction = session.getTransaction().getSequenceNum();
		synchronized (TRANSACTIONS) {
			long[] t = TRANSACTIONS.get(session);
			if (t == null || t[0] != transaction) {
				TRANSACTIONS.put(session, t = new long[] { transaction, nextScn() });
			}
			return t[1];
		}
	}

	/** Refuses a read AS OF an SCN still to come, or one before the table's versions begin (its $V table's comment). */
	void checkAsOf(Connection h2, String schema, String table, long scn) throws SQLException {
		if (scn > currentScn()) {
			throw new SQLException("ORA-08181: specified number is not a valid system change number", "72000", 8181);
		}
		try (PreparedStatement ps = h2.prepareStatement("SELECT REMARKS FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = ? AND TABLE_NAME = ?")) {
			ps.setString(1, schema);
			ps.setString(2, table + "$V");
			try (ResultSet rs = ps.executeQuery()) {
				if (rs.next() && scn < Long.parseLong(rs.getString(1))) {
					throw new SQLException("ORA-01466: unable to read data - table definition has changed"
							+ " (stand-in: " + schema + "." + table + " made after SCN " + scn + ")", "72000", 1466);
				}
			}
		}
	}
}
