package com.pritetec.configurator.dao;

import com.pritetec.configurator.domain.IdAndName;
import com.pritetec.configurator.domain.ReverseSql;
import com.pritetec.configurator.domain.ReverseSqlPackage;

import java.util.Collection;
import java.util.List;

/**
 * DAO specific to
 * com.pritetec.configurator.domain.ReverseSql
 */
public interface ReverseSqlDao {
  

  /**
   * Matches on file name. If a row with that name exists, only its structure and audit columns are
   * rewritten, and the row's id is copied onto the passed object.
   */
  public void insertOrUpdateReverseSql(ReverseSql reverseSql);

  /**
   * Every id must be non-null. Ids with no row are left out of the result rather than reported.
   */
  public List<ReverseSql> getReverseSqlsByIds(List<Integer> ids);    
  
  public ReverseSql getReverseSqlById(int reverseSqlId); 
  
  public ReverseSql getReverseSqlByFileName(String fileName);

  public IdAndName getReverseSqlReferenceById(int reverseSqlId);
  
  public IdAndName getReverseSqlReferenceByFileName(String fileName);

  public List<IdAndName> getReverseSqlReferences();

  public List<IdAndName> getReverseSqlReferencesByIds(List<Integer> ids);

  public List<IdAndName> getReverseSqlReferencesByFileNames(List<String> fileNames);

  public void deleteReverseSql(int reverseSqlId);
  
  /**
   * The package table is kept to at most one row, so there is no key.
   */
  public ReverseSqlPackage getReverseSqlPackage();

  public void insertOrUpdateReverseSqlPackage(ReverseSqlPackage reverseSqlPackage);
  
  /** 
   * Returns all reverse SQL scripts attached to the given inventory.
   */
  public Collection<ReverseSql> getReverseSqlByInventoryId(int inventoryId);
  
  /**
   * Delete both the zip file and the individual scripts.
   * @return how many rows were deleted total.
   */
  public int removeAllReverseSql();
    
}
