package com.pritetec.configurator.domain;

/**
 * A reverse SQL file of one inventory, its content held as raw bytes.
 */
public class ReverseSql {

	private int id = -1;
	private int inventoryId;
	private String fileName = null;
	private byte[] sql = null;

	/**
	 * The three-argument constructor leaves id at -1 until setId.
	 */
	public ReverseSql(int id, int inventoryId, String fileName, byte[] sql) {
		this(inventoryId, fileName, sql);
		this.id = id;
	}

	public ReverseSql(int inventoryId, String fileName, byte[] sql) {
		this.inventoryId = inventoryId;
		this.fileName = fileName;
		this.sql = sql;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getInventoryId() {
		return inventoryId;
	}

	public String getFileName() {
		return fileName;
	}

	public byte[] getSql() {
		return sql;
	}

	@Override
	public String toString() {
		// The sql bytes are left out.
		return "ReverseSql [id=" + id + ", inventoryId=" + inventoryId + ", fileName=" + fileName + "]";
	}
}
