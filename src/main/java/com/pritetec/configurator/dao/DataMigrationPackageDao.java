/*
 * Declares storage for two kinds of binary-payload records. Lookups are keyed by inventory id, and
 * packages are keyed by file name. For each kind there is an insert-or-update operation, fetches
 * by a single key or by a list of keys returning either full objects or IdAndName references, and
 * deletion.
 */
package com.pritetec.configurator.dao;

import com.pritetec.configurator.domain.DataMigrationPackage;
import com.pritetec.configurator.domain.DataMigrationPackageLookup;
import com.pritetec.configurator.domain.IdAndName;

import java.util.Collection;
import java.util.List;

public interface DataMigrationPackageDao {

	public void insertOrUpdateDataMigrationPackageLookup(
			DataMigrationPackageLookup newDataMigrationPackage);

	public List<DataMigrationPackageLookup> getDataMigrationPackageLookupsByInventoryIds(
			List<Integer> inventoryIds);

	public DataMigrationPackageLookup getDataMigrationPackageLookupByInventoryId(
			int inventoryId);

	public IdAndName getDataMigrationPackageLookupReferenceByInventoryId(
			int inventoryId);

	public IdAndName getDataMigrationPackageLookupReferenceByName(String name);

	public List<IdAndName> getDataMigrationPackageLookupReferences();

	public List<IdAndName> getDataMigrationPackageLookupReferencesByInventoryIds(
			List<Integer> inventoryIds);

	public List<IdAndName> getDataMigrationPackageLookupReferencesByNames(
			List<String> names);

	public void deleteDataMigrationPackageLookup(int inventoryId);

	/**
	 * Takes the payload as a raw byte array next to the file name that identifies the package.
	 */
	public void insertOrUpdateDataMigrationPackage(String fileName, byte[] bs);

	public IdAndName getDataMigrationPackageReferenceByFileName(String fileName);

	public List<IdAndName> getDataMigrationPackageReferencesByFileNames(
			Collection<String> fileNames);

	public List<IdAndName> getDataMigrationPackageReferences();

	public DataMigrationPackage getDataMigrationPackageByFileName(
			String fileName);

	public DataMigrationPackage getDataMigrationPackageById(int id);

	public List<DataMigrationPackage> getDataMigrationPackagesByIds(
			List<Integer> ids);
	
	/**
	 * In the implementation shown below, this clears both record kinds and returns the summed
	 * count of deleted rows.
	 */
	public int removeAllDataMigration();


}
