package com.pritetec.configurator.dao;

/**
 * DAO object used to save and retrieve the application logo to the database.
 */

public interface SystemMiscDao {

  public void init();

  /**
   * Saving re-enables the image for that data type.
   */
  public void saveLogoImage(byte[] image, String dataType);

  /**
   * Disables the stored logo image for the given source.
   */
  public void resetStatus(String dataType);
  
  public byte[] getLogoImage(String dataType);

}
