/*
 * Pairs a reverse SQL file name with its raw bytes, set once by the constructor and only read
 * after.
 */
package com.pritetec.configurator.domain;

public class ReverseSqlPackage {

	private String fileName = null;
	private byte[] sql = null;

	public ReverseSqlPackage(String fileName, byte[] sql) {
		this.fileName = fileName;
		this.sql = sql;
	}

	public String getFileName() {
		return fileName;
	}

	public byte[] getSql() {
		return sql;
	}
}
