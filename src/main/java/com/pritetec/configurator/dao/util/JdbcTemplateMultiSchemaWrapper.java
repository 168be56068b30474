/*
 * Every public query method splits its arguments with namedParameters, then hands a lambda to
 * inSchema. inSchema borrows one connection from the wrapped template, wraps it in a
 * single-connection template, switches that connection's schema through
 * CurrentProjectContextHolder and runs the lambda on it. The schema switch and the statement share
 * one connection, so they cannot land on different pooled connections. getJdbcOperations sends any
 * JdbcOperations method down the same path through a dynamic proxy. Checked exceptions from the
 * work reach callers only as runtime exceptions or Errors.
 */
package com.pritetec.configurator.dao.util;

import com.pritetec.configurator.utility.CurrentProjectContextHolder;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.ConnectionCallback;
import org.springframework.jdbc.core.JdbcOperations;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.datasource.SingleConnectionDataSource;

/**
 * Runs each statement on the primary schema (isPrimarySchema) or on the current thread's project
 * schema. The schema is set with ALTER SESSION SET CURRENT_SCHEMA on the connection that then runs
 * the statement, so the SQL names its tables unqualified. A single Map argument holds named
 * parameters (":name"); any other arguments bind to the "?" placeholders in order.
 */
public class JdbcTemplateMultiSchemaWrapper {

	/**
	 * Supplies each connection through execute, and lends its exception translator to every
	 * per-connection template.
	 */
	private final JdbcTemplate sjt;
	/**
	 * Fixed at construction: true sends every statement to the primary schema, false to whatever
	 * project schema the current thread holds at call time.
	 */
	private final boolean isPrimarySchema;

	public JdbcTemplateMultiSchemaWrapper(JdbcTemplate sjt, boolean isPrimarySchema) {
		this.sjt = sjt;
		this.isPrimarySchema = isPrimarySchema;
	}

	/**
	 * Lets the lambdas throw checked exceptions, including the reflective ones from the proxy,
	 * which inSchema then unwraps.
	 */
	private interface Work<T> {
		T run(JdbcTemplate jdbcTemplate) throws Exception;
	}

	/**
	 * Hands work a template bound to one connection whose current schema has just been set.
	 */
	private <T> T inSchema(final Work<T> work) {
		return sjt.execute(new ConnectionCallback<T>() {
			@Override
			public T doInConnection(Connection connection) throws SQLException {
				// Passing true makes close calls from the inner template no-ops, so the connection
				// stays open until sjt.execute releases it after the callback returns.
				JdbcTemplate jdbcTemplate = new JdbcTemplate(new SingleConnectionDataSource(connection, true));
				// SQL errors raised on the inner template are then translated the same way as
				// errors raised on sjt.
				jdbcTemplate.setExceptionTranslator(sjt.getExceptionTranslator());
				// The schema must be set on this connection before the work runs, because the
				// work's SQL names its tables unqualified.
				if (isPrimarySchema) {
					CurrentProjectContextHolder.assertPrimarySchema(jdbcTemplate);
				} else {
					CurrentProjectContextHolder.assertProjectSchema(jdbcTemplate);
				}
				try {
					return work.run(jdbcTemplate);
				} catch (RuntimeException e) {
					throw e;
				} catch (InvocationTargetException e) {
					if (e.getCause() instanceof RuntimeException) {
						throw (RuntimeException) e.getCause();
					}
					throw new Error(e.getCause());
				} catch (Exception e) {
					throw new Error(e);
				}
			}
		});
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> namedParameters(Object[] args) {
		// Only exactly one argument that is a Map counts as named parameters. For example,
		// query(sql, mapper, map) binds by name, while query(sql, mapper, map, 5) binds
		// positionally, and so does a call with no arguments.
		if (args != null && args.length == 1 && args[0] instanceof Map) {
			return (Map<String, Object>) args[0];
		}
		return null;
	}

	public JdbcTemplate getSjt() {
		return sjt;
	}

	/**
	 * Every call on the returned operations runs in this wrapper's schema.
	 */
	public JdbcOperations getJdbcOperations() {
		// Each call on the proxy goes through inSchema on its own, so two calls in a row may run
		// on different connections, each with its schema set afresh.
		return (JdbcOperations) Proxy.newProxyInstance(JdbcOperations.class.getClassLoader(), new Class<?>[] { JdbcOperations.class },
				(proxy, method, args) -> inSchema(jdbcTemplate -> method.invoke(jdbcTemplate, args)));
	}

	public <T> List<T> query(final String sql, final RowMapper<T> rowMapper, final Object... args) {
		final Map<String, Object> namedParameters = namedParameters(args);
		return inSchema(jdbcTemplate -> namedParameters != null
				? new NamedParameterJdbcTemplate(jdbcTemplate).query(sql, namedParameters, rowMapper)
				: jdbcTemplate.query(sql, rowMapper, args));
	}

	/**
	 * A NULL result gives 0.
	 */
	public int queryForInt(final String sql, final Object... args) {
		// Goes through queryForObject, so the same named or positional rule applies; only a row
		// whose value is NULL gives 0, and a query that returns no row still throws.
		Integer result = queryForObject(sql, Integer.class, args);
		return result == null ? 0 : result;
	}

	public <T> T queryForObject(final String sql, final Class<T> requiredType, final Object... args) {
		final Map<String, Object> namedParameters = namedParameters(args);
		return inSchema(jdbcTemplate -> namedParameters != null
				? new NamedParameterJdbcTemplate(jdbcTemplate).queryForObject(sql, namedParameters, requiredType)
				: jdbcTemplate.queryForObject(sql, requiredType, args));
	}

	public List<Map<String, Object>> queryForList(final String sql, final Object... args) {
		final Map<String, Object> namedParameters = namedParameters(args);
		return inSchema(jdbcTemplate -> namedParameters != null
				? new NamedParameterJdbcTemplate(jdbcTemplate).queryForList(sql, namedParameters)
				: jdbcTemplate.queryForList(sql, args));
	}

	public int update(final String sql, final Object... args) {
		final Map<String, Object> namedParameters = namedParameters(args);
		return inSchema(jdbcTemplate -> namedParameters != null
				? new NamedParameterJdbcTemplate(jdbcTemplate).update(sql, namedParameters)
				: jdbcTemplate.update(sql, args));
	}

	public int[] batchUpdate(final String sql, final List<Object[]> batchArgs) {
		// Has no named-parameter form: each Object[] binds to the "?" placeholders of one
		// execution, and the result holds one update count per array.
		return inSchema(jdbcTemplate -> jdbcTemplate.batchUpdate(sql, batchArgs));
	}
}
