/*
 * Stand-in for Oracle's JDBC thin driver (oracle.jdbc.driver.OracleDriver), which DirectConnectDao
 * loads by name. It accepts the jdbc:oracle:thin:@host:port:SID URLs the code builds and opens the
 * stand-in database (oracle.standin.Database: H2 in a local file named by the SID) instead of
 * connecting to a server; host and port are not used.
 */
package oracle.jdbc.driver;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

import oracle.standin.Database;

public class OracleDriver implements Driver {

	static {
		try {
			DriverManager.registerDriver(new OracleDriver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	@Override
	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url)) {
			return null;
		}
		return Database.connect(url, info.getProperty("user"), info.getProperty("password"));
	}

	@Override
	public boolean acceptsURL(String url) {
		return url != null && url.startsWith("jdbc:oracle:thin:@");
	}

	@Override
	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}

	@Override
	public int getMajorVersion() {
		return 1;
	}

	@Override
	public int getMinorVersion() {
		return 0;
	}

	@Override
	public boolean jdbcCompliant() {
		return false;
	}

	@Override
	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}
}
