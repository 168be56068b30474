/*
 * Builds an in-memory H2 database with a primary schema and a project schema, each holding a table
 * T with one row that names its own schema. It then checks that JdbcTemplateMultiSchemaWrapper
 * runs queries and updates in the schema its flag picks. The JdbcTemplate's data source wraps each
 * connection and each plain statement in proxies that rewrite the schema-switch command into H2's
 * SET SCHEMA. Project state is set around each use and cleared after every test, since the schema
 * names come from CurrentProjectContextHolder.
 */
package com.pritetec.configurator.dao.util;

import static org.junit.Assert.assertEquals;

import com.pritetec.configurator.utility.CurrentProjectContextHolder;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.h2.jdbcx.JdbcDataSource;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.SingleColumnRowMapper;
import org.springframework.jdbc.datasource.DelegatingDataSource;

/**
 * The primary schema and a project schema each hold a table T with a different row; the wrapper
 * must read and write the one its flag (and the current project) selects.
 */
public class JdbcTemplateMultiSchemaWrapperTest {

	/**
	 * Setup and the test both set this id, so they resolve the same schema names.
	 */
	private static final int PROJECT_ID = 42;
	private static JdbcTemplate jdbcTemplate;

	@BeforeClass
	public static void setUpDatabase() throws Exception {
		JdbcDataSource h2 = new JdbcDataSource();
		// DB_CLOSE_DELAY=-1 keeps the in-memory database alive after its last connection closes,
		// so the schemas made in setup are still there for the tests.
		h2.setURL("jdbc:h2:mem:multischema;MODE=Oracle;DB_CLOSE_DELAY=-1");
		// H2 has no ALTER SESSION; SET SCHEMA does the same.
		jdbcTemplate = new JdbcTemplate(new DelegatingDataSource(h2) {
			@Override
			public Connection getConnection() throws java.sql.SQLException {
				Connection connection = super.getConnection();
				return (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(), new Class<?>[] { Connection.class },
						(proxy, method, args) -> {
							Object result = method.invoke(connection, args);
							// Only statements from methods not named prepare... are wrapped;
							// prepared statements are returned as they come.
							if (result instanceof Statement && !method.getName().startsWith("prepare")) {
								Statement statement = (Statement) result;
								return Proxy.newProxyInstance(Statement.class.getClassLoader(), new Class<?>[] { Statement.class },
										(p, m, a) -> m.invoke(statement, a != null && a.length > 0 && a[0] instanceof String
												? translated(a) : a));
							}
							return result;
						});
			}
		});
		// Project state has to be set for the schema getters; each schema's T gets one row holding
		// that schema's own name.
		CurrentProjectContextHolder.setState(PROJECT_ID, 1);
		for (String schema : Arrays.asList(CurrentProjectContextHolder.getPrimarySchema(), CurrentProjectContextHolder.getProjectSchema())) {
			jdbcTemplate.update("CREATE SCHEMA " + schema);
			jdbcTemplate.update("CREATE TABLE " + schema + ".T (NAME VARCHAR2(30))");
			jdbcTemplate.update("INSERT INTO " + schema + ".T VALUES (?)", schema);
		}
		// Cleared so that each test starts with no project state.
		CurrentProjectContextHolder.clearState();
	}

	private static Object[] translated(Object[] args) {
		Object[] toReturn = args.clone();
		// Only a leading ALTER SESSION SET CURRENT_SCHEMA=, in any case, is replaced, e.g. "alter
		// session set current_schema=P" becomes "SET SCHEMA P"; any other SQL is returned
		// unchanged.
		toReturn[0] = ((String) args[0]).replaceFirst("(?i)^ALTER SESSION SET CURRENT_SCHEMA=", "SET SCHEMA ");
		return toReturn;
	}

	@After
	public void clearState() {
		CurrentProjectContextHolder.clearState();
	}

	private static List<String> names(JdbcTemplateMultiSchemaWrapper sjt) {
		// T is unqualified, so the rows returned show which schema the wrapper switched to.
		return sjt.query("select NAME from T order by NAME", new SingleColumnRowMapper<String>());
	}

	@Test
	public void eachWrapperWorksInItsOwnSchema() {
		CurrentProjectContextHolder.setState(PROJECT_ID, 1);
		String primary = CurrentProjectContextHolder.getPrimarySchema();
		String project = CurrentProjectContextHolder.getProjectSchema();
		// true selects the primary schema and false the project one, as the first two asserts
		// show.
		JdbcTemplateMultiSchemaWrapper primaryWrapper = new JdbcTemplateMultiSchemaWrapper(jdbcTemplate, true);
		JdbcTemplateMultiSchemaWrapper projectWrapper = new JdbcTemplateMultiSchemaWrapper(jdbcTemplate, false);

		assertEquals(Collections.singletonList(primary), names(primaryWrapper));
		assertEquals(Collections.singletonList(project), names(projectWrapper));
		// alternating calls switch back and forth
		assertEquals(1, projectWrapper.update("insert into T values (?)", "p2"));
		assertEquals(1, primaryWrapper.update("insert into T values (:name)", Collections.singletonMap("name", (Object) "a2")));
		// Counts the project schema's original row and p2; a2 went into the primary schema and
		// cannot match.
		assertEquals(2, projectWrapper.queryForInt("select count(*) from T where NAME in (?, ?)", project, "p2"));
		assertEquals(Arrays.asList(primary, "a2"), names(primaryWrapper));
		// The call right before ran in the primary schema, yet this delete finds p2, so operations
		// taken from getJdbcOperations also switch to the project schema.
		assertEquals(1, projectWrapper.getJdbcOperations().update("delete from T where NAME = ?", "p2"));
		assertEquals(Collections.singletonList(project), names(projectWrapper));
	}
}
