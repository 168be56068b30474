/*
 * Holds a migration file's name with its SQL as raw bytes, and answers getName with the file name
 * so the package can be handled as an IdAndName.
 */
package com.pritetec.configurator.domain;

public class DataMigrationPackage implements IdAndName {
	
	private  String fileName = null;
	private  byte[] sql = null;
	
	/**
	 * Stays -1 unless set by the three-argument constructor or setId.
	 */
	private int id = -1;

	public DataMigrationPackage( int id, String fileName, byte[] sql) {
		this(fileName, sql);
		this.id = id;
	}
	public DataMigrationPackage( String fileName, byte[] sql) {
		this.fileName = fileName;
		this.sql = sql;
	}
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id ;
	}
	public String getName() {
		return getFileName();
	}
	public String getFileName() {
		return fileName;
	}
	public byte[] getSql() {
		return sql;
	}
	
	@Override
	public String toString() {
		// The SQL bytes are left out of the string form.
		return "DataMigrationPackage [fileName=" + fileName + ", id=" + id
				+ "]";
	}

}
