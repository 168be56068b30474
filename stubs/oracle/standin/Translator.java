/*
 * Stand-in for the Oracle server's SQL dialect: rewrites the Oracle-only constructs that the
 * project's SQL uses into statements H2 (MODE=Oracle) accepts. Each rule names the code it serves:
 *  - ALTER SESSION SET CURRENT_SCHEMA (CurrentProjectContextHolder)      -> SET SCHEMA
 *  - begin <call>(...); end; blocks (DirectConnectDao)                    -> CALL <call>(...)
 *  - begin dbms_stats.gather_*(...); end; (DirectConnectDao)              -> COMMIT (H2 keeps its own
 *    statistics, ANALYZE_AUTO); alter table .. [no]logging, alter index .. unusable|rebuild -> COMMIT
 *    (DDL commits in Oracle; H2 has neither logging modes nor unusable indexes)
 *  - ALTER TABLE t ENABLE|DISABLE CONSTRAINT c (DirectConnectDao)         -> table-level
 *    SET REFERENTIAL_INTEGRITY TRUE CHECK|FALSE (H2 cannot switch one constraint)
 *  - INSERT INTO t alias (cols) (NavigationDaoImpl)                        -> alias dropped
 *  - dbms_debug_jdwp.current_session_id / _serial (DirectConnectDao, MiscDaoImpl)
 *  - FLASHBACK ARCHIVE x, ON COMMIT PRESERVE ROWS, NOORDER in DDL (ProjectManager, template DDL)
 *  - t AS OF SCN ? (ProjectManager data copy, InventoryDaoImpl, AuditDataDaoImpl)  -> the rows of
 *    t's versions (t$V, see Database) live at that SCN; the statement layer checks the bound SCN
 *  - CONNECT BY / START WITH / PRIOR / LEVEL / SYS_CONNECT_BY_PATH / ORDER SIBLINGS BY
 *    (MiscDaoImpl, InventoryDaoImpl, DataDaoImpl, BusinessRulesDaoImpl) -> recursive CTE
 *  - (+) outer joins (ProjectDaoImpl, DirectConnectDao)                   -> LEFT JOIN
 *  - PIVOT (DataDaoImpl)                                                    -> GROUP BY with CASE
 *  - ? AS alias in a select list (DataDaoImpl mass copy)                   -> CAST(? AS VARCHAR) AS alias
 *    (H2 cannot type a bare parameter inside a derived table)
 *  - ? next to * / + (DataDaoImpl paging: rowno between ((? * ?) + 1) ...) -> CAST(? AS NUMBER)
 *    (Oracle turns the bound strings into numbers; H2 cannot multiply strings)
 * Rules that move text around keep bind values right: each '?' is numbered before the rewrite and
 * the result carries the map from new to original parameter positions.
 */
package oracle.standin;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Rewrites Oracle SQL into H2 SQL with regular expressions and string splicing instead of parsing
 * it as the Oracle server does. translate first applies the whole-statement rules in simple. Only
 * when CONNECT BY, (+), PIVOT or AS OF SCN appear does it number the binds, rewrite those
 * constructs and return a map from new to original bind positions. Statements of any other shape
 * go on to H2 exactly as simple leaves them.
 */
final class Translator {

	/** The rewritten statement. map[i] is the original (1-based) index of new parameter i+1; null = unchanged. */
	static final class Result {
		String sql;
		int[] map;
		/** AS OF SCN clauses read from versions: {schema, table, Integer original parameter index | Long literal}. */
		List<Object[]> asOf = new ArrayList<>();
	}

	private static final int CI = Pattern.CASE_INSENSITIVE | Pattern.DOTALL;
	private static final Pattern ALTER_SESSION = Pattern.compile("^\\s*ALTER\\s+SESSION\\s+SET\\s+CURRENT_SCHEMA\\s*=\\s*(\\S+?)\\s*;?\\s*$", CI);
	private static final Pattern BEGIN_STATS = Pattern.compile("^\\s*BEGIN\\s+DBMS_STATS\\.\\w+\\s*\\(.*\\)\\s*;\\s*END\\s*;?\\s*$", CI);
	private static final Pattern BEGIN_CALL = Pattern.compile("^\\s*BEGIN\\s+([\\w$#.\"]+\\s*\\(.*\\))\\s*;\\s*END\\s*;?\\s*$", CI);
	private static final Pattern NOOP_DDL = Pattern.compile("^\\s*ALTER\\s+(TABLE\\s+\\S+\\s+(NO)?LOGGING|INDEX\\s+\\S+\\s+(UNUSABLE|REBUILD))\\s*$", CI);
	private static final Pattern TOGGLE_CONSTRAINT = Pattern.compile("^\\s*ALTER\\s+TABLE\\s+(\\S+)\\s+(ENABLE|DISABLE)\\s+CONSTRAINT\\s+\\S+\\s*$", CI);
	private static final Pattern INSERT_ALIAS = Pattern.compile("^(\\s*INSERT\\s+(?:/\\*.*?\\*/\\s*)?INTO\\s+[\\w$#.\"]+)\\s+(?!VALUES\\b|SELECT\\b|WITH\\b|DEFAULT\\b)[A-Za-z]\\w*\\s*\\(", CI);
	private static final Pattern SESSION_ID = Pattern.compile("\\bDBMS_DEBUG_JDWP\\.CURRENT_SESSION_ID\\b", CI);
	private static final Pattern SESSION_SERIAL = Pattern.compile("\\bDBMS_DEBUG_JDWP\\.CURRENT_SESSION_SERIAL\\b", CI);
	private static final Pattern FLASHBACK_ARCHIVE = Pattern.compile("\\s+FLASHBACK\\s+ARCHIVE\\s+[\\w$#\"]+\\s*$", CI);
	private static final Pattern PRESERVE_ROWS = Pattern.compile("\\s+ON\\s+COMMIT\\s+PRESERVE\\s+ROWS\\b", CI);
	private static final Pattern NOORDER = Pattern.compile("^(\\s*CREATE\\s+SEQUENCE\\b.*?)\\bNOORDER\\b", CI);
	private static final Pattern AS_OF = Pattern.compile("([\\w$#\"]+(?:\\.[\\w$#\"]+)?)\\s+AS\\s+OF\\s+SCN\\s+(\uE000\\d+\uE001|\\d+)", CI);
	private static final Pattern BIND_ARITHMETIC = Pattern.compile("\\?(?=\\s*[*/+])|(?<=[*/+]\\s{0,3})\\?");
	private static final Pattern BIND_ALIAS = Pattern.compile("(?<!CAST\\(\\s{0,3})\\?(\\s+AS\\s+[A-Za-z_]\\w*)", CI);
	private static final Pattern MARKER = Pattern.compile("\uE000(\\d+)\uE001");

	static Result translate(String sql, Connection h2, String schema, long sessionSerial) throws SQLException {
		Result r = new Result();
		r.sql = simple(sql, sessionSerial);
		String u = r.sql.toUpperCase();
		boolean structural = u.contains("CONNECT") && CONNECT_BY.matcher(u).find() || u.contains("(+)")
				|| u.contains("PIVOT") || u.contains("SCN") && AS_OF.matcher(mark(r.sql)).find();
		if (!structural) {
			return r;
		}
		String s = mark(r.sql);
		Matcher m = AS_OF.matcher(s);
		StringBuffer b = new StringBuffer();
		while (m.find()) {
			String table = m.group(1), scn = m.group(2);
			int dot = table.indexOf('.');
			String owner = dot < 0 ? schema : unquote(table.substring(0, dot)), name = unquote(table.substring(dot + 1));
			Matcher pm = MARKER.matcher(scn);
			r.asOf.add(new Object[] { owner, name, pm.matches() ? (Object) Integer.valueOf(pm.group(1)) : (Object) Long.valueOf(scn) });
			m.appendReplacement(b, Matcher.quoteReplacement("(SELECT * EXCEPT (VERSIONS_STARTSCN, VERSIONS_STARTTIME, VERSIONS_ENDSCN, VERSIONS_OPERATION)"
					+ " FROM \"" + owner + "\".\"" + name + "$V\" WHERE VERSIONS_STARTSCN <= " + scn + " AND (VERSIONS_ENDSCN IS NULL OR VERSIONS_ENDSCN > "
					+ scn + ") AND VERSIONS_OPERATION <> 'D') " + table.substring(dot + 1)));
		}
		m.appendTail(b);
		s = b.toString();
		try {
			s = connectBy(s, h2);
			s = outerJoins(s);
			s = pivot(s, h2);
		} catch (RuntimeException e) {
			// A construct whose shape these rewrites do not expect fails here with error 900,
			// whereas Oracle accepts any valid form of it.
			throw new SQLException("stand-in: statement shape not translated: " + sql, "42000", 900, e);
		}
		// unmark, recording the map
		List<Integer> map = new ArrayList<>();
		m = MARKER.matcher(s);
		b = new StringBuffer();
		while (m.find()) {
			map.add(Integer.valueOf(m.group(1)));
			m.appendReplacement(b, "?");
		}
		m.appendTail(b);
		r.sql = b.toString();
		int[] a = map.stream().mapToInt(Integer::intValue).toArray();
		boolean identity = true;
		for (int i = 0; i < a.length; i++) {
			identity &= a[i] == i + 1;
		}
		r.map = identity && a.length == count(sql) ? null : a;
		return r;
	}

	/** Whole-statement rewrites that leave the parameters in place. */
	static String simple(String sql, long sessionSerial) {
		Matcher m = ALTER_SESSION.matcher(sql);
		if (m.matches()) {
			return "SET SCHEMA " + m.group(1);
		}
		if (BEGIN_STATS.matcher(sql).matches() || NOOP_DDL.matcher(sql).matches()) {
			return "COMMIT";
		}
		m = BEGIN_CALL.matcher(sql);
		if (m.matches()) {
			return "CALL " + m.group(1);
		}
		m = TOGGLE_CONSTRAINT.matcher(sql);
		if (m.matches()) {
			return "ALTER TABLE " + m.group(1) + " SET REFERENTIAL_INTEGRITY "
					+ (m.group(2).equalsIgnoreCase("ENABLE") ? "TRUE CHECK" : "FALSE");
		}
		String u = sql.toUpperCase();
		if (u.contains("DBMS_DEBUG_JDWP")) {
			sql = SESSION_ID.matcher(sql).replaceAll("SESSION_ID()");
			sql = SESSION_SERIAL.matcher(sql).replaceAll(Long.toString(sessionSerial));
		}
		if (u.contains("INSERT")) {
			m = INSERT_ALIAS.matcher(sql);
			if (m.find()) {
				sql = m.group(1) + " (" + sql.substring(m.end());
			}
		}
		if (u.contains("?")) {
			sql = BIND_ALIAS.matcher(sql).replaceAll("CAST(? AS VARCHAR)$1");
			sql = BIND_ARITHMETIC.matcher(sql).replaceAll("CAST(? AS NUMBER)");
		}
		if (u.contains("CREATE")) {
			sql = FLASHBACK_ARCHIVE.matcher(sql).replaceAll("");
			sql = PRESERVE_ROWS.matcher(sql).replaceAll("");
			sql = NOORDER.matcher(sql).replaceAll("$1");
		}
		return sql;
	}

	// ---------------------------------------------------------------- CONNECT BY

	private static final Pattern CONNECT_BY = Pattern.compile("\\bCONNECT\\s+BY\\b", CI);
	private static final Pattern SELECT = Pattern.compile("\\bSELECT\\b", CI);
	private static final Pattern DISTINCT = Pattern.compile("^\\s*DISTINCT\\b", CI);
	private static final Pattern FROM = Pattern.compile("\\bFROM\\b", CI);
	private static final Pattern WHERE = Pattern.compile("\\bWHERE\\b", CI);
	private static final Pattern START_WITH = Pattern.compile("\\bSTART\\s+WITH\\b", CI);
	private static final Pattern SIBLINGS = Pattern.compile("\\bORDER\\s+SIBLINGS\\s+BY\\b", CI);
	/**
	 * Oracle allows any condition that uses PRIOR, but only a single PRIOR equality is accepted
	 * here. NOCYCLE is matched and then dropped: the recursive query built below has no cycle
	 * check, so data with a cycle is not stopped at the repeated row as Oracle does under NOCYCLE.
	 */
	private static final Pattern PRIOR_COND = Pattern.compile(
			"^\\s*(?:NOCYCLE\\s+)?(?:PRIOR\\s+([\\w$#.\"]+)\\s*=\\s*([\\w$#.\"]+)|([\\w$#.\"]+)\\s*=\\s*PRIOR\\s+([\\w$#.\"]+))\\s*$", CI);
	private static final Pattern SCBP = Pattern.compile("\\bSYS_CONNECT_BY_PATH\\s*\\(", CI);
	private static final Pattern FROM_ITEM = Pattern.compile("^\\s*(.*?)(?:\\s+(?:AS\\s+)?([A-Za-z_][\\w$#]*))?\\s*$", CI);
	private static int cteCount;

	private static String connectBy(String s, Connection h2) throws SQLException {
		for (;;) {
			int[] d = depths(s);
			int[] cb = find(s, d, CONNECT_BY, 0, s.length(), -2);
			if (cb == null) {
				return s;
			}
			int[] q = queryBlock(s, d, cb[0]);
			int start = q[0], end = q[1], depth = q[2];
			int[] sel = find(s, d, SELECT, start, end, depth);
			int[] from = find(s, d, FROM, sel[1], end, depth);
			int[] where = find(s, d, WHERE, from[1], end, depth);
			int[] sw = find(s, d, START_WITH, from[1], end, depth);
			int[] sib = find(s, d, SIBLINGS, cb[1], end, depth);
			// Oracle also accepts CONNECT BY without START WITH, where every row starts a tree,
			// and allows START WITH after CONNECT BY. Both forms are rejected here.
			if (sw == null || sw[0] > cb[0]) {
				throw new SQLException("stand-in: unsupported CONNECT BY query (SELECT ... FROM ... START WITH ... CONNECT BY ... expected)", "42000", 900);
			}
			String selectList = s.substring(sel[1], from[0]);
			boolean distinct = DISTINCT.matcher(selectList).find();
			String fromPart = s.substring(from[1], where != null ? where[0] : sw[0]).trim();
			String whereCond = where != null ? s.substring(where[1], sw[0]) : null;
			String startCond = s.substring(sw[1], cb[0]);
			String connect = s.substring(cb[1], sib != null ? sib[0] : end);
			String siblings = sib != null ? s.substring(sib[1], end) : null;

			// The whole FROM part is read as one table or subquery with an optional alias. Oracle
			// also allows joins in a hierarchical query, but here a comma list is treated as a
			// single item.
			Matcher fm = FROM_ITEM.matcher(fromPart);
			fm.matches();
			String source = fm.group(1), alias = fm.group(2);
			if (alias == null) {
				alias = unquote(source.substring(source.lastIndexOf('.') + 1));
			}
			Matcher pc = PRIOR_COND.matcher(connect);
			if (!pc.matches()) {
				throw new SQLException("stand-in: unsupported CONNECT BY condition: " + connect, "42000", 900);
			}
			String parentCol = column(pc.group(1) != null ? pc.group(1) : pc.group(4));
			String childCol = column(pc.group(1) != null ? pc.group(2) : pc.group(3));
			List<String> cols = columns(h2, source + " " + alias);
			int parentIdx = indexOfIgnoreCase(cols, parentCol);
			String cte = "CBT" + (++cteCount % 1000);

			// the ordering key gives Oracle's depth-first order: parent key + sibling key
			StringBuilder key = new StringBuilder();
			if (siblings != null) {
				for (String col : split(siblings, ",")) {
					// Sibling keys are compared as text left-padded with zeros to 24 characters,
					// and only an ASC suffix is removed. Oracle compares each key by its own type
					// and also accepts DESC and NULLS FIRST/LAST.
					key.append("LPAD(CAST(").append(col.trim().replaceAll("(?i)\\s+(ASC)$", "")).append(" AS VARCHAR), 24, '0') || ");
				}
			}
			key.append("LPAD(CAST(ROWNUM() AS VARCHAR), 12, '0')");

			// SYS_CONNECT_BY_PATH(expr, sep) -> path columns
			List<String[]> paths = new ArrayList<>();
			selectList = replacePaths(selectList, paths);
			if (whereCond != null) {
				whereCond = replacePaths(whereCond, paths);
			}
			StringBuilder colList = new StringBuilder(), anchor = new StringBuilder(), rec = new StringBuilder(), outer = new StringBuilder();
			for (int i = 0; i < cols.size(); i++) {
				colList.append("CB_C").append(i + 1).append(", ");
				outer.append("CB_C").append(i + 1).append(" AS \"").append(cols.get(i)).append("\", ");
			}
			colList.append("LEVEL, CB_ORD");
			outer.append("LEVEL, CB_ORD");
			anchor.append("SELECT ").append(alias).append(".*, 1, CAST(").append(key).append(" AS VARCHAR)");
			rec.append("SELECT ").append(alias).append(".*, ").append(cte).append(".LEVEL + 1, ").append(cte).append(".CB_ORD || ").append(key);
			for (int i = 0; i < paths.size(); i++) {
				String p = "CB_P" + (i + 1);
				colList.append(", ").append(p);
				outer.append(", ").append(p);
				anchor.append(", CAST(").append(paths.get(i)[1]).append(" || (").append(paths.get(i)[0]).append(") AS VARCHAR)");
				rec.append(", ").append(cte).append('.').append(p).append(" || ").append(paths.get(i)[1]).append(" || (").append(paths.get(i)[0]).append(")");
			}
			anchor.append(" FROM ").append(source).append(' ').append(alias).append(" WHERE ").append(startCond);
			rec.append(" FROM ").append(source).append(' ').append(alias).append(" JOIN ").append(cte).append(" ON ")
					.append(cte).append(".CB_C").append(parentIdx + 1).append(" = ").append(alias).append('.').append(childCol);
			// Only LEVEL and SYS_CONNECT_BY_PATH get a counterpart in the rewritten query.
			// Oracle's CONNECT_BY_ROOT, CONNECT_BY_ISLEAF and CONNECT_BY_ISCYCLE are passed on to
			// H2 unchanged.
			String block = "WITH RECURSIVE " + cte + "(" + colList + ") AS (" + anchor + " UNION ALL " + rec + ") SELECT"
					+ selectList + " FROM (SELECT " + outer + " FROM " + cte + ") " + alias
					+ (whereCond != null ? " WHERE " + whereCond : "") + (distinct ? "" : " ORDER BY CB_ORD");
			s = s.substring(0, start) + (start > 0 ? " " : "") + block + " " + s.substring(end);
		}
	}

	private static String replacePaths(String text, List<String[]> paths) {
		for (;;) {
			Matcher m = SCBP.matcher(text);
			if (!m.find()) {
				return text;
			}
			int open = m.end() - 1, close = matching(text, open);
			List<String> args = split(text.substring(open + 1, close), ",");
			paths.add(new String[] { args.get(0).trim(), args.get(1).trim() });
			text = text.substring(0, m.start()) + "CB_P" + paths.size() + text.substring(close + 1);
		}
	}

	// ---------------------------------------------------------------- (+) outer joins

	private static final Pattern OUTER_MARK = Pattern.compile("([\\w$#\"]+)\\s*\\.\\s*[\\w$#\"]+\\s*\\(\\+\\)");
	private static final Pattern WHERE_END = Pattern.compile("\\b(GROUP\\s+BY|ORDER\\s+BY|HAVING|UNION|MINUS|INTERSECT)\\b", CI);

	private static String outerJoins(String s) throws SQLException {
		for (;;) {
			int p = indexOutside(s, "(+)");
			if (p < 0) {
				return s;
			}
			int[] d = depths(s);
			int[] q = queryBlock(s, d, p);
			int start = q[0], end = q[1], depth = q[2];
			int[] sel = find(s, d, SELECT, start, end, depth);
			int[] from = find(s, d, FROM, sel[1], end, depth);
			int[] where = find(s, d, WHERE, from[1], end, depth);
			int[] tail = find(s, d, WHERE_END, where[1], end, depth);
			int whereEnd = tail != null ? tail[0] : end;
			List<String> items = split(s.substring(from[1], where[0]), ",");
			List<String> aliases = new ArrayList<>();
			for (String item : items) {
				Matcher fm = FROM_ITEM.matcher(item);
				fm.matches();
				aliases.add(fm.group(2) != null ? fm.group(2) : unquote(fm.group(1).substring(fm.group(1).lastIndexOf('.') + 1)));
			}
			List<String> conds = new ArrayList<>();
			conjuncts(s.substring(where[1], whereEnd), conds);
			List<String> plain = new ArrayList<>();
			List<List<String>> on = new ArrayList<>();
			for (int i = 0; i < items.size(); i++) {
				on.add(null);
			}
			for (String c : conds) {
				Matcher m = OUTER_MARK.matcher(c);
				if (!m.find()) {
					plain.add(c.trim());
					continue;
				}
				// A (+) is recognised only after a column qualified by an alias or table name.
				// Oracle also accepts it on an unqualified column.
				int i = indexOfIgnoreCase(aliases, unquote(m.group(1)));
				if (on.get(i) == null) {
					on.set(i, new ArrayList<>());
				}
				on.get(i).add(c.replace("(+)", "").trim());
			}
			StringBuilder f = new StringBuilder();
			boolean[] placed = new boolean[items.size()];
			for (int i = 0; i < items.size(); i++) {
				if (on.get(i) == null) {
					f.append(f.length() == 0 ? "" : " CROSS JOIN ").append(items.get(i).trim());
					placed[i] = true;
				}
			}
			for (int round = 0; round < items.size(); round++) {
				for (int i = 0; i < items.size(); i++) {
					if (placed[i] || !refsPlaced(String.join(" ", on.get(i)), aliases, placed, i)) {
						continue;
					}
					f.append(" LEFT JOIN ").append(items.get(i).trim()).append(" ON ").append(String.join(" AND ", on.get(i)));
					placed[i] = true;
				}
			}
			String block = " " + s.substring(start, from[1]) + " " + f + (plain.isEmpty() ? " " : " WHERE " + String.join(" AND ", plain) + " ")
					+ s.substring(whereEnd, end);
			s = s.substring(0, start) + block + s.substring(end);
		}
	}

	private static boolean refsPlaced(String cond, List<String> aliases, boolean[] placed, int self) {
		for (int j = 0; j < aliases.size(); j++) {
			if (j != self && !placed[j] && Pattern.compile("\\b" + Pattern.quote(aliases.get(j)) + "\\s*\\.", Pattern.CASE_INSENSITIVE).matcher(cond).find()) {
				return false;
			}
		}
		return true;
	}

	/** Splits a condition into its top-level AND terms, opening parentheses that hold only ANDs. */
	private static void conjuncts(String cond, List<String> out) {
		for (String c : split(cond, "\\bAND\\b")) {
			String t = c.trim();
			if (t.startsWith("(") && matching(t, 0) == t.length() - 1) {
				String inner = t.substring(1, t.length() - 1);
				if (split(inner, "\\bOR\\b").size() == 1 && split(inner, "\\bAND\\b").size() > 1) {
					conjuncts(inner, out);
					continue;
				}
			}
			out.add(t);
		}
	}

	// ---------------------------------------------------------------- PIVOT

	private static final Pattern PIVOT = Pattern.compile("\\bPIVOT\\s*\\(", CI);
	private static final Pattern AGG = Pattern.compile("^\\s*(\\w+)\\s*\\((.*)\\)\\s*(?:AS\\s+)?(\\w+)?\\s*$", CI);
	private static final Pattern FOR_IN = Pattern.compile("^\\s*([\\w$#\"]+)\\s+IN\\s*\\((.*)\\)\\s*$", CI);
	private static final Pattern VALUE_ALIAS = Pattern.compile("^\\s*(.*?)\\s+(?:AS\\s+)?([A-Za-z_]\\w*)\\s*$", CI);

	private static String pivot(String s, Connection h2) throws SQLException {
		for (;;) {
			int[] d = depths(s);
			int[] pv = find(s, d, PIVOT, 0, s.length(), -2);
			if (pv == null) {
				return s;
			}
			int open = pv[1] - 1, close = matching(s, open);
			int srcEnd = pv[0];
			while (Character.isWhitespace(s.charAt(srcEnd - 1))) {
				srcEnd--;
			}
			int srcStart;
			if (s.charAt(srcEnd - 1) == ')') {
				srcStart = s.lastIndexOf('(', srcEnd - 1);
				while (matching(s, srcStart) != srcEnd - 1) {
					srcStart = s.lastIndexOf('(', srcStart - 1);
				}
			} else {
				srcStart = srcEnd;
				while (srcStart > 0 && !Character.isWhitespace(s.charAt(srcStart - 1))) {
					srcStart--;
				}
			}
			String source = s.substring(srcStart, srcEnd);
			List<String> parts = split(s.substring(open + 1, close), "\\bFOR\\b");
			// Only a single pivot column with a list of values is handled. Oracle also accepts
			// PIVOT XML, ANY or a subquery for the values, and several pivot columns with tuple
			// values.
			Matcher fm = FOR_IN.matcher(parts.get(1));
			if (!fm.matches()) {
				throw new SQLException("stand-in: unsupported PIVOT clause", "42000", 900);
			}
			String pivotCol = fm.group(1);
			List<String> used = new ArrayList<>(Arrays.asList(unquote(pivotCol)));
			List<String[]> aggs = new ArrayList<>();
			for (String a : split(parts.get(0), ",")) {
				Matcher am = AGG.matcher(a);
				am.matches();
				aggs.add(new String[] { am.group(1), am.group(2).trim(), am.group(3) });
				used.add(unquote(am.group(2).trim()));
			}
			List<String> group = new ArrayList<>();
			for (String c : columns(h2, source + " PV_SRC")) {
				if (indexOfIgnoreCase(used, c) < 0) {
					group.add('"' + c + '"');
				}
			}
			StringBuilder sel = new StringBuilder(String.join(", ", group));
			for (String v : split(fm.group(2), ",")) {
				Matcher vm = VALUE_ALIAS.matcher(v);
				String value = vm.matches() ? vm.group(1) : v.trim(), valueAlias = vm.matches() ? vm.group(2) : null;
				for (String[] a : aggs) {
					String name = valueAlias == null ? value.replace("'", "") + (a[2] == null ? "" : "_" + a[2])
							: (a[2] == null ? valueAlias : valueAlias + "_" + a[2]);
					sel.append(sel.length() == 0 ? "" : ", ").append(a[0]).append("(CASE WHEN ").append(pivotCol).append(" = ").append(value)
							.append(" THEN ").append(a[1]).append(" END) AS ").append(name);
				}
			}
			String block = "(SELECT " + sel + " FROM " + source + " PV_SRC" + (group.isEmpty() ? "" : " GROUP BY " + String.join(", ", group)) + ")";
			s = s.substring(0, srcStart) + block + s.substring(close + 1);
		}
	}

	// ---------------------------------------------------------------- helpers

	/** Numbers every '?' outside literals and comments: the n-th becomes \uE000n\uE001. */
	private static String mark(String s) {
		int[] d = depths(s);
		StringBuilder b = new StringBuilder();
		int n = 0;
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '?' && d[i] >= 0) {
				b.append('\uE000').append(++n).append('\uE001');
			} else {
				b.append(c);
			}
		}
		return b.toString();
	}

	private static int count(String s) {
		int[] d = depths(s);
		int n = 0;
		for (int i = 0; i < s.length(); i++) {
			if (s.charAt(i) == '?' && d[i] >= 0) {
				n++;
			}
		}
		return n;
	}

	/** Parenthesis depth of each character; -1 inside quotes and comments. */
	static int[] depths(String s) {
		int n = s.length();
		int[] d = new int[n];
		int depth = 0;
		for (int i = 0; i < n; i++) {
			char c = s.charAt(i);
			int skipTo = -1;
			if (c == '\'' || c == '"') {
				int j = i;
				do {
					j = s.indexOf(c, j + 1);
					if (j < 0) {
						j = n - 1;
						break;
					}
				} while (j + 1 < n && s.charAt(j + 1) == c && (j = j + 1) > 0);
				skipTo = j;
			} else if (c == '-' && i + 1 < n && s.charAt(i + 1) == '-') {
				int j = s.indexOf('\n', i);
				skipTo = j < 0 ? n - 1 : j;
			} else if (c == '/' && i + 1 < n && s.charAt(i + 1) == '*') {
				int j = s.indexOf("*/", i + 2);
				skipTo = j < 0 ? n - 1 : j + 1;
			}
			if (skipTo >= 0) {
				Arrays.fill(d, i, skipTo + 1, -1);
				i = skipTo;
			} else if (c == '(') {
				d[i] = depth++;
			} else if (c == ')') {
				d[i] = --depth;
			} else {
				d[i] = depth;
			}
		}
		return d;
	}

	/** First match in [from, to) at the given depth (-2: any depth outside literals): {start, end}. */
	private static int[] find(String s, int[] d, Pattern p, int from, int to, int depth) {
		Matcher m = p.matcher(s);
		m.region(from, to);
		while (m.find()) {
			if (depth == -2 ? d[m.start()] >= 0 : d[m.start()] == depth) {
				return new int[] { m.start(), m.end() };
			}
		}
		return null;
	}

	private static int indexOutside(String s, String what) {
		int[] d = depths(s);
		for (int i = s.indexOf(what); i >= 0; i = s.indexOf(what, i + 1)) {
			if (d[i] >= 0) {
				return i;
			}
		}
		return -1;
	}

	/** The query (SELECT ...) enclosing position p: {start, end, depth}. */
	private static int[] queryBlock(String s, int[] d, int p) {
		for (;;) {
			int start = blockStart(s, d, p), end = blockEnd(s, d, p);
			if (start == 0 || find(s, d, SELECT, start, end, d[p]) != null) {
				return new int[] { start, end, d[p] };
			}
			p = start - 1;
		}
	}

	private static int blockStart(String s, int[] d, int p) {
		for (int i = p - 1; i >= 0 && d[p] > 0; i--) {
			if (s.charAt(i) == '(' && d[i] == d[p] - 1) {
				return i + 1;
			}
		}
		return 0;
	}

	private static int blockEnd(String s, int[] d, int p) {
		for (int i = p + 1; i < s.length() && d[p] > 0; i++) {
			if (s.charAt(i) == ')' && d[i] == d[p] - 1) {
				return i;
			}
		}
		return s.length();
	}

	private static int matching(String s, int open) {
		int[] d = depths(s);
		for (int i = open + 1; i < s.length(); i++) {
			if (s.charAt(i) == ')' && d[i] == d[open]) {
				return i;
			}
		}
		return s.length() - 1;
	}

	/** Splits on a separator pattern found at the top level of the text. */
	private static List<String> split(String s, String sep) {
		int[] d = depths(s);
		List<String> out = new ArrayList<>();
		Matcher m = Pattern.compile(sep, CI).matcher(s);
		int last = 0;
		while (m.find()) {
			if (d[m.start()] == 0) {
				out.add(s.substring(last, m.start()));
				last = m.end();
			}
		}
		out.add(s.substring(last));
		return out;
	}

	private static List<String> columns(Connection h2, String fromItem) throws SQLException {
		String sql = "SELECT * FROM " + MARKER.matcher(fromItem).replaceAll("?") + " WHERE 1=0";
		try (PreparedStatement ps = h2.prepareStatement(sql)) {
			ResultSetMetaData md = ps.getMetaData();
			List<String> cols = new ArrayList<>();
			for (int i = 1; i <= md.getColumnCount(); i++) {
				cols.add(md.getColumnLabel(i));
			}
			return cols;
		}
	}

	private static String column(String ref) {
		return unquote(ref.substring(ref.lastIndexOf('.') + 1));
	}

	static String unquote(String name) {
		name = name.trim();
		return name.startsWith("\"") ? name.substring(1, name.length() - 1) : name.toUpperCase();
	}

	private static int indexOfIgnoreCase(List<String> list, String name) {
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).equalsIgnoreCase(name)) {
				return i;
			}
		}
		return -1;
	}

	private Translator() {
	}
}
