/*
 * Pairs a byte array with an inventory reference and takes its id and name from that reference, so
 * getId and getInventoryId always return the same value.
 */
package com.pritetec.configurator.domain;

public class DataMigrationPackageLookup implements IdAndName {
	
	private  byte[] bytes;
	private IdAndName inventoryReference;
	
	public DataMigrationPackageLookup( IdAndName inventoryReference,  byte[] bytes) {
		this.inventoryReference = inventoryReference;
		this.bytes = bytes;
	}
	
	public int getId() {
		return getInventoryId();
	}
	public int getInventoryId() {
		return  inventoryReference.getId();
	}
	public String getName() {
		return inventoryReference.getName();
	}
	public byte[] getBytes() {
		return bytes;
	}

	@Override
	public String toString() {
		// The byte array is left out of the string form.
		return "DataMigrationPackageLookup [inventoryReference="
				+ inventoryReference + "]";
	}

	

}
