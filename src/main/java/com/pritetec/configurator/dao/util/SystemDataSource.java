package com.pritetec.configurator.dao.util;

import com.pritetec.configurator.utility.Config;

import java.sql.Connection;
import java.sql.SQLException;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

import org.springframework.jdbc.datasource.lookup.AbstractRoutingDataSource;

/**
 * Routes the Spring framework's database connections to the DataSource looked up through JNDI
 * under the primary schema name, connecting with the primary schema credentials.
 */
public class SystemDataSource extends AbstractRoutingDataSource { 
	
	// No target data sources are configured; the DataSource is looked up on demand.
	@Override
	public void afterPropertiesSet(){
		 
	}
	
	/**
	 * The primary schema name serves both as the routing key and as the JNDI name.
	 */
	@Override
    protected Object determineCurrentLookupKey() {
		return Config.getPrimarySchemaName();
	}

	/**
	 * Every call builds a new InitialContext and repeats the lookup. Any failure is rethrown as
	 * IllegalStateException naming the schema.
	 */
	@Override
	protected DataSource determineTargetDataSource() {
		String schemaName = (String)determineCurrentLookupKey();
		try {
	        Context ctx = new InitialContext();
	        try {
	            DataSource ds = (DataSource) ctx.lookup(schemaName);
	            return ds;
	        } finally {
	            ctx.close();
	        }
	   } catch(Exception e) {
	     throw new IllegalStateException(
	       "Error initializing DataSource with schemaName = " + schemaName, e);
	   }
	}
	
	/**
	 * Always connects with the primary schema user and password.
	 */
	@Override
	public Connection getConnection() throws SQLException { 
		 return getConnection(Config.getPrimarySchemaName(), Config.getPrimarySchemaPassword());		 
    }
	
	@Override
	protected Object resolveSpecifiedLookupKey(Object lookupKey) {
		  return lookupKey;
	}
}
