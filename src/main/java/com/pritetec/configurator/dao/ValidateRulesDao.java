/*
 * Declares storage for validate-rules lookups keyed by inventory id, their id-and-name references
 * looked up by inventory id or name, and one rules package held as raw bytes under a file name.
 */
package com.pritetec.configurator.dao;

import com.pritetec.configurator.domain.IdAndName;
import com.pritetec.configurator.domain.ValidateRulesLookup;
import com.pritetec.configurator.domain.ValidateRulesPackage;

import java.util.List;

public interface ValidateRulesDao {

	public void insertOrUpdateValidateRulesLookup(ValidateRulesLookup ValidateRulesLookup);

	/**
	 * Batch form of the single inventory-id lookup.
	 */
	public List<ValidateRulesLookup> getValidateRulesLookupsByInventoryIds(List<Integer> inventoryIds);
	
	public ValidateRulesLookup getValidateRulesLookupByInventoryId(int inventoryId);

	public IdAndName getValidateRulesLookupReferenceByInventoryId(int inventoryId);

	public IdAndName getValidateRulesLookupReferenceByName(String name);

	public List<IdAndName> getValidateRulesLookupReferences();

	public List<IdAndName> getValidateRulesLookupReferencesByInventoryIds(List<Integer> inventoryIds);

	public List<IdAndName> getValidateRulesLookupReferencesByNames(List<String> names);

	public void deleteValidateRulesLookup(int inventoryId);

	/**
	 * Writes the package bytes under the given file name, creating or replacing the stored
	 * package.
	 */
	public void insertOrUpdateValidateRulesPackage(String fileName, byte [] packageData);

	public ValidateRulesPackage getValidateRulesPackage();

	public int removeAllValidateRules();

}
