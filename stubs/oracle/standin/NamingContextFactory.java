/*
 * Stand-in for the application server's JNDI naming: the code (SystemDataSource) looks its
 * DataSource up by the bare primary schema name, as the original server bound it. Set as
 * java.naming.factory.initial by stubs/jndi.properties. The DataSource opens connections through
 * the stand-in Oracle driver with the URL built from the application's configuration
 * (DB_HOST_NAME, DB_PORT_NUMBER, DB_SID; user and password default to the primary schema's).
 */
package oracle.standin;

import java.io.PrintWriter;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Hashtable;
import java.util.Properties;
import java.util.logging.Logger;

import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.OperationNotSupportedException;
import javax.naming.spi.InitialContextFactory;
import javax.sql.DataSource;

import com.pritetec.configurator.utility.Config;

import oracle.jdbc.driver.OracleDriver;

public class NamingContextFactory implements InitialContextFactory {

	@Override
	public Context getInitialContext(Hashtable<?, ?> environment) {
		return (Context) Proxy.newProxyInstance(NamingContextFactory.class.getClassLoader(), new Class<?>[] { Context.class }, (p, m, args) -> {
			switch (m.getName()) {
			case "lookup":
				String name = String.valueOf(args[0]);
				if (name.equalsIgnoreCase(Config.getPrimarySchemaName())) {
					return new ConfiguredDataSource();
				}
				throw new NameNotFoundException(name);
			case "close":
				return null;
			case "getEnvironment":
				return new Hashtable<>(environment);
			case "toString":
				return "stand-in naming context";
			default:
				throw new OperationNotSupportedException(m.getName());
			}
		});
	}

	/** Connections to the configured database through the stand-in driver; no pooling, like a plain DataSource. */
	static final class ConfiguredDataSource implements DataSource {
		private PrintWriter log;
		private int loginTimeout;

		@Override
		public Connection getConnection() throws SQLException {
			return getConnection(Config.getPrimarySchemaName(), Config.getPrimarySchemaPassword());
		}

		@Override
		public Connection getConnection(String user, String password) throws SQLException {
			Properties p = new Properties();
			p.setProperty("user", user);
			p.setProperty("password", password);
			return new OracleDriver().connect("jdbc:oracle:thin:@" + Config.getDbHostName() + ":" + Config.getDbPortNumber() + ":" + Config.getDbSid(), p);
		}

		@Override
		public PrintWriter getLogWriter() {
			return log;
		}

		@Override
		public void setLogWriter(PrintWriter out) {
			log = out;
		}

		@Override
		public void setLoginTimeout(int seconds) {
			loginTimeout = seconds;
		}

		@Override
		public int getLoginTimeout() {
			return loginTimeout;
		}

		@Override
		public Logger getParentLogger() throws SQLFeatureNotSupportedException {
			throw new SQLFeatureNotSupportedException();
		}

		@Override
		public <T> T unwrap(Class<T> iface) throws SQLException {
			if (iface.isInstance(this)) {
				return iface.cast(this);
			}
			throw new SQLException("not a wrapper for " + iface);
		}

		@Override
		public boolean isWrapperFor(Class<?> iface) {
			return iface.isInstance(this);
		}
	}
}
