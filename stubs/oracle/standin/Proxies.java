/*
 * Stand-in for the Oracle JDBC driver's objects: wraps H2's Connection, Statement,
 * PreparedStatement, CallableStatement, ResultSet and DatabaseMetaData (java.lang.reflect.Proxy) so
 * that the code sees what Oracle's driver gives:
 *  - SQL is passed through Translator; bind values follow their parameters when the rewrite moves them;
 *  - numbers read with getObject come back as BigDecimal (Oracle NUMBER), also COUNT(*) and LEVEL;
 *  - errors carry the ORA- vendor codes the code checks (942, 955, 1, 1017, ...), keeping the
 *    exception subclass Oracle's driver uses (SQLSyntaxErrorException for 942, ...);
 *  - the metadata names the product "Oracle" and gives the SYS functions their parameter names,
 *    so that Spring's SimpleJdbcCall builds the call as it does against Oracle;
 *  - a read AS OF an SCN the table cannot answer is refused (see Database).
 */
package oracle.standin;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.BatchUpdateException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLIntegrityConstraintViolationException;
import java.sql.SQLInvalidAuthorizationSpecException;
import java.sql.SQLSyntaxErrorException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.h2.tools.SimpleResultSet;

final class Proxies {

	static Connection connection(Connection h2, Database db, String user) {
		return proxy(Connection.class, new ConnectionHandler(h2, db, user));
	}

	@SuppressWarnings("unchecked")
	private static <T> T proxy(Class<T> type, InvocationHandler h) {
		return (T) Proxy.newProxyInstance(Proxies.class.getClassLoader(), new Class<?>[] { type }, h);
	}

	private static Object call(Object target, Method m, Object[] args) throws Throwable {
		try {
			return m.invoke(target, args);
		} catch (InvocationTargetException e) {
			throw e.getCause() instanceof SQLException ? map((SQLException) e.getCause()) : e.getCause();
		}
	}

	// ---------------------------------------------------------------- Connection

	private static final class ConnectionHandler implements InvocationHandler {
		final Connection h2;
		final Database db;
		String schema;
		Connection self;

		ConnectionHandler(Connection h2, Database db, String user) {
			this.h2 = h2;
			this.db = db;
			this.schema = user;
		}

		@Override
		public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
			self = (Connection) proxy;
			switch (m.getName()) {
			case "createStatement":
				return proxy(Statement.class, new StatementHandler(this, (Statement) call(h2, m, args), null, false));
			case "prepareStatement":
			case "prepareCall":
				Translator.Result r = translate((String) args[0]);
				args[0] = r.sql;
				Class<?> type = m.getName().equals("prepareCall") ? CallableStatement.class : PreparedStatement.class;
				return proxy(type, new StatementHandler(this, (Statement) call(h2, m, args), r, type == CallableStatement.class));
			case "nativeSQL":
				return translate((String) args[0]).sql;
			case "getMetaData":
				return proxy(DatabaseMetaData.class, new MetaDataHandler(this, h2.getMetaData()));
			default:
				return call(h2, m, args);
			}
		}

		Translator.Result translate(String sql) throws SQLException {
			try {
				return Translator.translate(sql, h2, schema, Database.SERIAL);
			} catch (SQLException e) {
				throw map(e);
			}
		}

		private static final Pattern SET_SCHEMA = Pattern.compile("^SET SCHEMA (\\S+)$");

		/** Follows the session's current schema. */
		void executed(String sql) {
			Matcher m = SET_SCHEMA.matcher(sql);
			if (m.matches()) {
				schema = Translator.unquote(m.group(1));
			}
		}
	}

	// ---------------------------------------------------------------- Statements

	private static final class StatementHandler implements InvocationHandler {
		final ConnectionHandler conn;
		final Statement real;
		final Translator.Result prepared;
		final boolean record;
		final Map<Integer, Object[]> params = new HashMap<>();
		final List<String> batch = new ArrayList<>();
		/** A call returns its values in parameters, never as a result set or update count (as in Oracle). */
		final boolean call;

		StatementHandler(ConnectionHandler conn, Statement real, Translator.Result prepared, boolean call) {
			this.conn = conn;
			this.call = call;
			this.real = real;
			this.prepared = prepared;
			this.record = prepared != null && (prepared.map != null || !prepared.asOf.isEmpty());
		}

		@Override
		public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
			String name = m.getName();
			if (record && name.startsWith("set") && args != null && args.length >= 2 && args[0] instanceof Integer) {
				params.put((Integer) args[0], new Object[] { m, args.clone() });
				return null;
			}
			switch (name) {
			case "clearParameters":
				params.clear();
				return call(real, m, args);
			case "getConnection":
				return conn.self;
			case "getUpdateCount":
				return call ? -1 : call(real, m, args);
			case "getMoreResults":
				return call ? false : call(real, m, args);
			case "getResultSet":
				return call ? null : resultSet(call(real, m, args));
			case "getGeneratedKeys":
				return resultSet(call(real, m, args));
			case "getObject":
				return oracleValue(call(real, m, args));
			case "addBatch":
				if (args != null && args.length == 1) {
					Translator.Result r = conn.translate((String) args[0]);
					checkAsOf(r);
					batch.add(r.sql);
					return call(real, m, new Object[] { r.sql });
				}
				bind();
				batch.add(prepared.sql);
				return call(real, m, args);
			case "execute":
			case "executeQuery":
			case "executeUpdate":
			case "executeLargeUpdate":
				String sql;
				if (args != null && args.length > 0) {
					Translator.Result r = conn.translate((String) args[0]);
					checkAsOf(r);
					args[0] = sql = r.sql;
				} else {
					bind();
					sql = prepared.sql;
				}
				Object result = call(real, m, args);
				conn.executed(sql);
				return call && name.equals("execute") ? false : resultSet(result);
			case "executeBatch":
			case "executeLargeBatch":
				Object counts = call(real, m, args);
				for (String s : batch) {
					conn.executed(s);
				}
				batch.clear();
				return counts;
			case "clearBatch":
				batch.clear();
				return call(real, m, args);
			default:
				return call(real, m, args);
			}
		}

		/** Sets the recorded bind values on the rewritten statement, at their new positions. */
		private void bind() throws Throwable {
			if (!record) {
				return;
			}
			checkAsOf(prepared);
			int[] map = prepared.map;
			int n = map == null ? params.size() : map.length;
			for (int i = 0; i < n; i++) {
				Object[] rec = params.get(map == null ? i + 1 : map[i]);
				if (rec != null) {
					Object[] a = ((Object[]) rec[1]).clone();
					a[0] = i + 1;
					call(real, (Method) rec[0], a);
				}
			}
		}

		private void checkAsOf(Translator.Result r) throws SQLException {
			for (Object[] a : r.asOf) {
				Object scn = a[2];
				if (scn instanceof Integer) {
					Object[] rec = params.get(scn);
					scn = rec == null ? null : ((Object[]) rec[1])[1];
				}
				if (scn != null) {
					conn.db.checkAsOf(conn.h2, (String) a[0], (String) a[1], new BigDecimal(scn.toString()).longValue());
				}
			}
		}
	}

	// ---------------------------------------------------------------- ResultSet

	private static Object resultSet(Object o) {
		if (!(o instanceof ResultSet)) {
			return o;
		}
		ResultSet rs = (ResultSet) o;
		return proxy(ResultSet.class, (p, m, args) -> {
			Object v = call(rs, m, args);
			return m.getName().equals("getObject") && args.length == 1 ? oracleValue(v) : v;
		});
	}

	/**
	 * Oracle's NUMBER comes back as BigDecimal, whatever the H2 type of the expression; a value
	 * with time zone (SYSTIMESTAMP) as the Timestamp Spring makes of Oracle's TIMESTAMPTZ.
	 */
	private static Object oracleValue(Object v) {
		if (v instanceof java.time.OffsetDateTime) {
			return java.sql.Timestamp.from(((java.time.OffsetDateTime) v).toInstant());
		}
		if (v instanceof Integer || v instanceof Long || v instanceof Short || v instanceof Byte) {
			return BigDecimal.valueOf(((Number) v).longValue());
		}
		return v instanceof BigInteger ? new BigDecimal((BigInteger) v) : v;
	}

	// ---------------------------------------------------------------- DatabaseMetaData

	private static final class MetaDataHandler implements InvocationHandler {
		final ConnectionHandler conn;
		final DatabaseMetaData real;

		MetaDataHandler(ConnectionHandler conn, DatabaseMetaData real) {
			this.conn = conn;
			this.real = real;
		}

		@Override
		public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
			switch (m.getName()) {
			case "getDatabaseProductName":
				return "Oracle";
			case "getConnection":
				return conn.self;
			case "getFunctions":
				return functions((String) args[0], (String) args[1], (String) args[2]);
			case "getFunctionColumns":
				return columns((String) args[0], (String) args[1], (String) args[2], true);
			case "getProcedureColumns":
				return columns((String) args[0], (String) args[1], (String) args[2], false);
			// Other metadata calls, such as getDatabaseProductVersion or getDriverName, are
			// answered by H2 unchanged in this stub, so they report H2's product and driver where
			// Oracle's driver reports its own.
			default:
				return call(real, m, args);
			}
		}

		/** H2 lists its Java functions as procedures; Spring asks for functions. */
		private ResultSet functions(String catalog, String schema, String name) throws SQLException {
			SimpleResultSet out = new SimpleResultSet();
			for (String c : new String[] { "FUNCTION_CAT", "FUNCTION_SCHEM", "FUNCTION_NAME", "REMARKS", "SPECIFIC_NAME" }) {
				out.addColumn(c, java.sql.Types.VARCHAR, 0, 0);
			}
			out.addColumn("FUNCTION_TYPE", java.sql.Types.SMALLINT, 0, 0);
			try (ResultSet rs = real.getProcedures(catalog, schema, name)) {
				while (rs.next()) {
					out.addRow(rs.getString("PROCEDURE_CAT"), rs.getString("PROCEDURE_SCHEM"), rs.getString("PROCEDURE_NAME"),
							rs.getString("REMARKS"), rs.getString("SPECIFIC_NAME"), (short) DatabaseMetaData.functionNoTable);
				}
			}
			return out;
		}

		/** Parameters as H2 reports them, named as in the Oracle routines (P1 -> P_SCHEMA_NAME ...). */
		private ResultSet columns(String catalog, String schema, String name, boolean function) throws SQLException {
			SimpleResultSet out = new SimpleResultSet();
			String prefix = function ? "FUNCTION_" : "PROCEDURE_";
			String[] names = { prefix + "CAT", prefix + "SCHEM", prefix + "NAME", "COLUMN_NAME", "COLUMN_TYPE", "DATA_TYPE", "TYPE_NAME",
				"PRECISION", "LENGTH", "SCALE", "RADIX", "NULLABLE", "REMARKS", "CHAR_OCTET_LENGTH", "ORDINAL_POSITION", "IS_NULLABLE", "SPECIFIC_NAME" };
			String[] from = { "PROCEDURE_CAT", "PROCEDURE_SCHEM", "PROCEDURE_NAME", "COLUMN_NAME", "COLUMN_TYPE", "DATA_TYPE", "TYPE_NAME",
				"PRECISION", "LENGTH", "SCALE", "RADIX", "NULLABLE", "REMARKS", "CHAR_OCTET_LENGTH", "ORDINAL_POSITION", "IS_NULLABLE", "SPECIFIC_NAME" };
			try (ResultSet rs = real.getProcedureColumns(catalog, schema, name, null)) {
				ResultSetMetaData md = rs.getMetaData();
				for (int i = 0; i < names.length; i++) {
					out.addColumn(names[i], md.getColumnType(rs.findColumn(from[i])), 0, 0);
				}
				while (rs.next()) {
					Object[] row = new Object[names.length];
					for (int i = 0; i < names.length; i++) {
						row[i] = rs.getObject(from[i]);
					}
					String routine = rs.getString("PROCEDURE_NAME");
					int pos = rs.getInt("ORDINAL_POSITION");
					for (Map.Entry<String, String[]> e : Routines.PARAMETER_NAMES.entrySet()) {
						if (routine.endsWith(e.getKey()) && pos >= 1 && pos <= e.getValue().length) {
							row[3] = e.getValue()[pos - 1];
						}
					}
					if (function) {
						int t = rs.getInt("COLUMN_TYPE");
						row[4] = (short) (t == DatabaseMetaData.procedureColumnReturn ? DatabaseMetaData.functionReturn : t);
					}
					out.addRow(row);
				}
			}
			return out;
		}
	}

	// ---------------------------------------------------------------- errors

	private static final Map<Integer, Integer> ORACLE_CODES = new HashMap<>();
	static {
		int[][] codes = { { 23505, 1 }, { 42101, 955 }, { 42111, 955 }, { 90045, 955 }, { 90035, 955 }, { 90017, 2260 },
			{ 42102, 942 }, { 42103, 942 }, { 42104, 942 }, { 90079, 942 }, { 42122, 904 }, { 90022, 904 }, { 42000, 900 },
			{ 42001, 900 }, { 23502, 1400 }, { 22001, 12899 }, { 23503, 2292 }, { 23506, 2291 }, { 28000, 1017 },
			{ 90096, 1031 }, { 90040, 1031 }, { 90036, 2289 }, { 22012, 1476 }, { 90039, 1722 }, { 22018, 1722 } };
		for (int[] c : codes) {
			ORACLE_CODES.put(c[0], c[1]);
		}
	}

	/** The exception Oracle's driver would raise: ORA- code and message, and its subclass. */
	static SQLException map(SQLException e) {
		for (Throwable t = e.getCause(); t != null; t = t.getCause()) {
			// raised by a stand-in routine inside H2 (wrapped by H2's user-function error)
			if (t instanceof SQLException && t.getMessage() != null && t.getMessage().startsWith("ORA-") && t != e) {
				SQLException o = (SQLException) t;
				return make(e, o.getMessage(), o.getSQLState(), o.getErrorCode());
			}
		}
		if (e.getMessage() != null && e.getMessage().startsWith("ORA-")) {
			return e;
		}
		Integer code = ORACLE_CODES.get(e.getErrorCode());
		if (code == null) {
			// An H2 error code missing from the table above comes back in this stub as H2 raised
			// it, with H2's error code and no ORA- prefix, unlike Oracle's driver, whose server
			// errors carry their ORA- number as the error code.
			return e;
		}
		return make(e, String.format("ORA-%05d: %s", code, e.getMessage()), e.getSQLState(), code);
	}

	private static SQLException make(SQLException e, String message, String state, int code) {
		if (e instanceof BatchUpdateException) {
			return new BatchUpdateException(message, state, code, ((BatchUpdateException) e).getUpdateCounts(), e);
		}
		switch (code) {
		case 942: case 955: case 904: case 900: case 1031: case 2289:
			return new SQLSyntaxErrorException(message, state, code, e);
		case 1: case 1400: case 2291: case 2292:
			return new SQLIntegrityConstraintViolationException(message, state, code, e);
		case 1017:
			return new SQLInvalidAuthorizationSpecException(message, state, code, e);
		default:
			return new SQLException(message, state, code, e);
		}
	}

	private Proxies() {
	}
}
