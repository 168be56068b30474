/*
 * Stores logo images in LOGO_IMAGE keyed by SOURCE, with an IS_ENABLED flag deciding whether reads
 * see them. Saving either overwrites or inserts and in both cases sets the flag to 'Y';
 * resetStatus only clears the flag, leaving the bytes so a later save updates the same row.
 * getLogoImage reads the DATA blob through the injected LobHandler and skips disabled rows. init()
 * must run after setDataSource, since every method goes through sjt.
 */
package com.pritetec.configurator.dao;

import com.pritetec.configurator.dao.util.DaoUtil;
import com.pritetec.configurator.dao.util.JdbcTemplateMultiSchemaWrapper;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import javax.sql.DataSource;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.support.lob.LobHandler;

public class SystemMiscDaoImpl implements SystemMiscDao {
  
  private LobHandler lobHandler;

  private DataSource dataSource;
  
  private JdbcTemplateMultiSchemaWrapper sjt;
  
  public void setLobHandler(LobHandler sqlLobHandler) {
    this.lobHandler = sqlLobHandler;
  }

  public void setDataSource(DataSource dataSource) {
    this.dataSource = dataSource;
  }
  
  public void init() {
    sjt = new JdbcTemplateMultiSchemaWrapper(new JdbcTemplate(dataSource), true);
  }

  @Override
  public void saveLogoImage(byte[] image, String dataType) {
    // All rows for the source are counted here, enabled or not. That count decides between updating and inserting.
    int count = sjt.queryForInt("select count(source) from LOGO_IMAGE where SOURCE=?",dataType);
    // The update hits every row with this source, so several existing rows would all get the new
    // bytes and be enabled together.
    if( count != 0 ){
      sjt.update("UPDATE LOGO_IMAGE SET DATA=?, IS_ENABLED='Y' WHERE SOURCE=?",image,dataType);
    } else {
      sjt.update("INSERT INTO LOGO_IMAGE(DATA,IS_ENABLED,SOURCE) VALUES(?,'Y',?)",image,dataType);
    }
  }

  @Override
  public void resetStatus(String dataType) {
    // DATA is kept; the row is only hidden from getLogoImage by its IS_ENABLED='Y' condition.
    sjt.update("UPDATE LOGO_IMAGE SET IS_ENABLED='N' WHERE SOURCE=?", dataType);
  }

  /**
   * Returns only the raw DATA bytes of each row, read through the LobHandler rather than plain
   * getBytes.
   */
  private final class ImageRowMapper implements
      RowMapper<byte[]> {
    private final LobHandler lobHandler;

    public ImageRowMapper(LobHandler lobHandler) {
      this.lobHandler = lobHandler;
    }

    public byte[] mapRow(ResultSet rs, int rowNum)
        throws SQLException {
      byte [] data = lobHandler.getBlobAsBytes(rs, "DATA");
      return data;
    }
  }

  @Override
  public byte[] getLogoImage(String dataType) {
    List<byte[]> temp = sjt.query(
        "select DATA from LOGO_IMAGE WHERE SOURCE=? and IS_ENABLED='Y' ",
        new ImageRowMapper(lobHandler),dataType);
    return DaoUtil.getSingleReturnValueFromListOrNull(temp);
  }
  
}
