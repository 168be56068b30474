/*
 * Pairs an inventory reference with a byte array, answering IdAndName queries by delegating both
 * id and name to that reference.
 */
package com.pritetec.configurator.domain;

public class ValidateRulesLookup implements IdAndName {
	
	private IdAndName inventoryReference = null;

	private byte[] bytes = null;
	
	public ValidateRulesLookup(IdAndName inventoryReference, byte[] bytes) {
		this.inventoryReference = inventoryReference;		
		this.bytes = bytes;		
	}
	
	@Override
	public int getId() {
		// The reported id is the reference's id, so getId and getInventoryId always agree.
		return getInventoryId();
	}
	
	public int getInventoryId() {
		return inventoryReference.getId();
	}
	
	@Override
	public String getName() {
		return inventoryReference.getName();
	}
	
	public byte[] getBytes() {
		return bytes;
	}

}
