/*
 * Stores reverse SQL scripts as blobs in reverse_sql, one row looked up per file name, plus one
 * package row in REVERSE_SQL_PACKAGE. Writes first look for an existing row (by file name for
 * scripts, by row count for the package), then either insert through a LOB callback or update in
 * place, stamping the user from CurrentProjectContextHolder. Reads map rows through row mappers
 * that pull the STRUCTURE blob with the injected LobHandler, and id lookups are split so no IN
 * clause exceeds DaoUtil.MAX_IN_CLAUSE_SIZE. Both setters and then init() must run before any
 * other call, since every method goes through sjt.
 */
package com.pritetec.configurator.dao;

import com.pritetec.configurator.dao.util.DaoUtil;
import com.pritetec.configurator.dao.util.JdbcTemplateMultiSchemaWrapper;
import com.pritetec.configurator.domain.IdAndName;
import com.pritetec.configurator.domain.IdAndNameImpl;
import com.pritetec.configurator.domain.ReverseSql;
import com.pritetec.configurator.domain.ReverseSqlPackage;
import com.pritetec.configurator.utility.CurrentProjectContextHolder;
import com.pritetec.configurator.utility.SCUtil;

import java.io.ByteArrayInputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.sql.DataSource;

import org.springframework.jdbc.core.JdbcOperations;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.support.AbstractLobCreatingPreparedStatementCallback;
import org.springframework.jdbc.support.lob.LobCreator;
import org.springframework.jdbc.support.lob.LobHandler;
import org.springframework.util.Assert;

public class ReverseSqlDaoImpl implements ReverseSqlDao {

  /**
   * Reads and writes the STRUCTURE blob; handed to every row mapper and LOB callback, so it must
   * be set before any query or insert.
   */
  private LobHandler lobHandler;

  private DataSource dataSource;

  /**
   * Built only in init(); until then it is null and every DAO method fails.
   */
  private JdbcTemplateMultiSchemaWrapper sjt;

  public void setLobHandler(LobHandler lobHandler) {
    this.lobHandler = lobHandler;
  }

  public void setDataSource(DataSource dataSource) {
    this.dataSource = dataSource;
  }

  /**
   * setDataSource must be called first, because the JdbcTemplate is built from the data source
   * held at this moment.
   */
  public void init() {
    sjt = new JdbcTemplateMultiSchemaWrapper(new JdbcTemplate(dataSource), false);
  }

  /**
   * Builds a full ReverseSql from a select r.* row, blob bytes included; any failure while
   * reading, SQLException or not, is rethrown as an Error.
   */
  private final class ReverseSqlRowMapper implements
      RowMapper<ReverseSql> {
    private final LobHandler lobHandler;

    public ReverseSqlRowMapper(LobHandler lobHandler) {
      this.lobHandler = lobHandler;
    }

    public ReverseSql mapRow(ResultSet rs, int rowNum)
        throws SQLException {
      try {
        int id =  rs.getInt("id");
        int inventoryId =  rs.getInt("inventory_id");
        String fileName = rs.getString("FILENAME");
        byte [] sql = lobHandler.getBlobAsBytes(rs, "STRUCTURE");
        return new ReverseSql(id,inventoryId,fileName,sql);
      } catch (Exception e) {
        throw new Error("Unhandled exception in ReverseSqlRowMapper.mapRow()", e);
      }
    }
  }

  @Override
  public void insertOrUpdateReverseSql(ReverseSql newReverseSql) {
    IdAndName oldReverseSql = getReverseSqlReferenceByFileName(newReverseSql.getFileName());
    if (null == oldReverseSql) {
      insertReverseSql(newReverseSql);
    } else {
      newReverseSql.setId(oldReverseSql.getId());
      sjt.update("update reverse_sql set structure = ?, updated_on=systimestamp,updated_by=? where id = ?",
          newReverseSql.getSql(),CurrentProjectContextHolder.getUserId(), oldReverseSql.getId());
    }
  }

  @Override
  public List<ReverseSql> getReverseSqlsByIds(List<Integer> ids) {
    List<ReverseSql> toReturn = new ArrayList<ReverseSql>();
    int count = 0;
    // Each sublist becomes one query, bound by name through a map; for example 5 ids with a limit
    // of 2 run three queries of 2, 2 and 1 ids, and count ends at 5.
    for (List<Integer> subList : SCUtil.splitList(ids, DaoUtil.MAX_IN_CLAUSE_SIZE)) {
      count += subList.size();
      toReturn.addAll(sjt.query("select r.* FROM reverse_sql r WHERE r.id IN ( :subList ) ",
          new ReverseSqlRowMapper(lobHandler),
          Collections.singletonMap("subList", (Object) subList)));
    }
    // count sums the sublist sizes, so this only checks that the split kept every id; ids with no
    // row just give fewer results.
    Assert.isTrue(count == ids.size());
    return toReturn;
  }

  @Override
  public ReverseSql getReverseSqlById(int reverseSqlId) {
    // Reuses the batched path with a one-element list, then reduces the result to one value
    // through DaoUtil.
    List<ReverseSql> scripts = getReverseSqlsByIds(Collections.singletonList(reverseSqlId));
    return DaoUtil.getSingleReturnValueFromListOrNull(scripts);
  }

  @Override
  public ReverseSql getReverseSqlByFileName(String fileName) {
    List<ReverseSql> scripts = sjt.query("select r.* FROM reverse_sql r WHERE r.filename = ? ",
            new ReverseSqlRowMapper(lobHandler),fileName);
    return DaoUtil.getSingleReturnValueFromListOrNull(scripts);
  }

  @Override
  public Collection<ReverseSql> getReverseSqlByInventoryId(int inventoryId) {
    return sjt.query("select r.* FROM reverse_sql r WHERE r.inventory_id = ? ",
        new ReverseSqlRowMapper(lobHandler),inventoryId);
  }
  
  @Override
  public IdAndName getReverseSqlReferenceById(int scriptId) {
    return DaoUtil.getSingleReturnValueFromListOrNull(getReverseSqlReferencesByIds(Collections.singletonList(scriptId)));
  }

  @Override
  public IdAndName getReverseSqlReferenceByFileName(String fileName) {
    return DaoUtil.getSingleReturnValueFromListOrNull(getReverseSqlReferencesByFileNames(Collections.singletonList(fileName)));
  }

  @Override
  public List<IdAndName> getReverseSqlReferences() {
    // Reads every row with no filter or ordering, so the list order is whatever the database
    // returns.
    return sjt.query("select id,filename  FROM reverse_sql ", new ReverseSqlIdAndNameRowMapper());
  }

  @Override
  public List<IdAndName> getReverseSqlReferencesByIds(List<Integer> ids) {
    List<IdAndName> toReturn = new ArrayList<IdAndName>();
    int count = 0;
    // Same splitting and size check as getReverseSqlsByIds, but only id and filename are read,
    // through DaoUtil's row mapper.
    for (List<Integer> subList : SCUtil.splitList(ids, DaoUtil.MAX_IN_CLAUSE_SIZE)) {
      count += subList.size();
      toReturn.addAll(sjt.query("select id,filename FROM reverse_sql WHERE id IN ( :scriptIds ) ", new DaoUtil.IdAndNameRowMapper(),
          Collections.singletonMap("scriptIds", (Object) subList)));
    }
    Assert.isTrue(count == ids.size());
    return toReturn;
  }

  @Override
  public List<IdAndName> getReverseSqlReferencesByFileNames(List<String> fileNames) {
    // The whole list goes into one IN clause, without the splitting used for id lists.
    return sjt.query("select id,filename  FROM reverse_sql WHERE filename  IN ( :names ) ",
        new ReverseSqlIdAndNameRowMapper(), Collections.singletonMap("names", (Object) fileNames));
  }

  private void insertReverseSql(final ReverseSql reverseSql) {
    JdbcOperations jdbcTemplate = sjt.getJdbcOperations();
    jdbcTemplate
        .execute(
            "insert into reverse_sql(id, inventory_id, filename, structure, CREATED_BY, UPDATED_BY) values (REVERSE_SQL_ID.nextval, ?,?,?,?,?)",
            new AbstractLobCreatingPreparedStatementCallback(lobHandler) {

              protected void setValues(PreparedStatement ps, LobCreator lobCreator)
                  throws SQLException {
                // index++ keeps the parameters in the column-list order: inventory_id, filename,
                // structure, CREATED_BY, UPDATED_BY; id is filled by the sequence inside the SQL.
                int index = 1;
                ps.setInt(index++, reverseSql.getInventoryId());
                ps.setString(index++,reverseSql.getFileName());
                // The stream length is the array length, so the driver is told exactly how many
                // bytes of the script to read.
                lobCreator.setBlobAsBinaryStream(ps, index++, new ByteArrayInputStream(reverseSql.getSql()),
                    reverseSql.getSql().length);
                ps.setInt(index++, CurrentProjectContextHolder.getUserId());
                ps.setInt(index++, CurrentProjectContextHolder.getUserId());
              }
            });

  }

  @Override
  public void deleteReverseSql(int id) {
    sjt.update(" delete from reverse_sql WHERE id = ? ", id);
  }

  /**
   * Public and static, so it needs no DAO instance; reads the ID and FILENAME columns by name.
   */
  public static final class ReverseSqlIdAndNameRowMapper implements RowMapper<IdAndName> {
    @Override
    public IdAndName mapRow(ResultSet rs, int rowNum) throws SQLException {
      return new IdAndNameImpl(rs.getInt("ID"), rs.getString("FILENAME"));
    }
  }

  @Override
  public void insertOrUpdateReverseSqlPackage(final ReverseSqlPackage reverseSqlPackage) {
    // REVERSE_SQL_PACKAGE is kept to at most one row: the assertion fails if more exist, and a
    // count of 0 inserts while 1 updates.
    int count = sjt.queryForInt("select count(*) from REVERSE_SQL_PACKAGE");
    Assert.isTrue(count <= 1);
    if (count == 0) {
      JdbcOperations jdbcTemplate = sjt.getJdbcOperations();
      jdbcTemplate.execute("insert into REVERSE_SQL_PACKAGE(filename, structure, CREATED_BY, UPDATED_BY) values (?,?,?,?)",
            new AbstractLobCreatingPreparedStatementCallback(lobHandler) {
        protected void setValues(PreparedStatement ps, LobCreator lobCreator) throws SQLException {
          int index = 1;
          ps.setString(index++, reverseSqlPackage.getFileName());
          lobCreator.setBlobAsBinaryStream(ps, index++, new ByteArrayInputStream(reverseSqlPackage.getSql()),
              reverseSqlPackage.getSql().length);
          ps.setInt(index++, CurrentProjectContextHolder.getUserId());
          ps.setInt(index++, CurrentProjectContextHolder.getUserId());
        }
      });
    } else {
      // No WHERE clause: with at most one row allowed, this overwrites that row, and CREATED_BY
      // keeps its first value.
      sjt.update("update REVERSE_SQL_PACKAGE set filename = ?, structure = ?, UPDATED_BY = ?, UPDATED_ON = systimestamp",
          reverseSqlPackage.getFileName(), reverseSqlPackage.getSql(), CurrentProjectContextHolder.getUserId());
    }
  }

  /**
   * Builds a ReverseSqlPackage from FILENAME and the STRUCTURE blob; any read failure is rethrown
   * as an Error, as in ReverseSqlRowMapper.
   */
  private final class ReverseSqlPackageRowMapper implements RowMapper<ReverseSqlPackage> {
    private final LobHandler lobHandler;

    public ReverseSqlPackageRowMapper(LobHandler lobHandler) {
      this.lobHandler = lobHandler;
    }

    public ReverseSqlPackage mapRow(ResultSet rs, int rowNum) throws SQLException {
      try {
        String fileName = rs.getString("FILENAME");
        byte[] sql = lobHandler.getBlobAsBytes(rs, "STRUCTURE");
        return new ReverseSqlPackage(fileName, sql);
      } catch (Exception e) {
        throw new Error("Unhandled exception in ReverseSqlPackageRowMapper.mapRow()", e);
      }
    }
  }

  @Override
  public ReverseSqlPackage getReverseSqlPackage() {
    // No filter is needed, since the insert-or-update path keeps the table at one row or none.
    return DaoUtil.getSingleReturnValueFromListOrNull(
        sjt.query("select r.* FROM REVERSE_SQL_PACKAGE r ",
          new ReverseSqlPackageRowMapper(lobHandler)));
  }

  @Override
  public int removeAllReverseSql() {
    // The package row goes first, then every script; the result adds both counts, so one package
    // row and 4 scripts return 5.
    int count = sjt.update("delete from REVERSE_SQL_PACKAGE");
    count += sjt.update("delete from reverse_sql");
    return count;
  }

}
