/*
 * Reads and writes scripts in the SCRIPT and SCRIPT_LINE tables through Spring JDBC, serving three
 * paths. Export gathers a script's header, lines, mapper and mapper lines into an OldScript and
 * turns it into XML. Import takes an OldScript, gives it fresh ids from database sequences,
 * rewrites the table ids embedded in its mapper strings to current inventory ids, and inserts it,
 * optionally replacing an older script. Loading fills the generation model (TUniloadScript, its
 * lines and data mappers) from the same tables. Every query goes through sjt, which exists only
 * after init() runs following setDataSource.
 */
package com.pritetec.configurator.dao;

import com.pritetec.configurator.dao.util.DaoUtil;
import com.pritetec.configurator.dao.util.JdbcTemplateMultiSchemaWrapper;
import com.pritetec.configurator.domain.IdAndName;
import com.pritetec.configurator.domain.IdAndNameImpl;
import com.pritetec.configurator.domain.OldScript;
import com.pritetec.configurator.domain.OldScriptLine;
import com.pritetec.configurator.domain.OldScriptMapper;
import com.pritetec.configurator.domain.OldScriptMapperLine;
import com.pritetec.configurator.generation.TDataMapper;
import com.pritetec.configurator.generation.TDataMappers;
import com.pritetec.configurator.generation.TDataMappingLine;
import com.pritetec.configurator.generation.TSourceLines;
import com.pritetec.configurator.generation.TUniloadScript;
import com.pritetec.configurator.generation.TUniloadScriptLine;
import com.pritetec.configurator.utility.Log;
import com.pritetec.configurator.utility.SCUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.sql.DataSource;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.util.Assert;

/**
 * A script has a single mapper, stored as the MAPPER_SOURCES column of its SCRIPT row and as the
 * mapper columns of its SCRIPT_LINE rows, so the script id also serves as the mapper id when
 * reading.
 */
public class ScriptDaoImpl implements ScriptDao {

	private InventoryDao inventoryDao;

	private DataSource dataSource;
	/**
	 * Stays null until init() builds it, so any query made before init() fails.
	 */
	private JdbcTemplateMultiSchemaWrapper sjt;

	public void setInventoryDao(InventoryDao inventoryDao) {
		this.inventoryDao = inventoryDao;
	}

	public void setDataSource(DataSource dataSource) {
		this.dataSource = dataSource;
	}

	@Override
	public void init() {
		// Must run after setDataSource, because the template is built from whatever data source is
		// held at this moment.
		sjt = new JdbcTemplateMultiSchemaWrapper(new JdbcTemplate(dataSource), false);
	}

	/**
	 * Reads every SCRIPT_LINE column as a string, including ID and SEQUENCE, so the values pass
	 * into the XML export unchanged.
	 */
	private final class OldScriptLineRowMapper implements RowMapper<OldScriptLine> {
		@Override
		public OldScriptLine mapRow(ResultSet rs, int rowNum) throws SQLException {
			OldScriptLine oldScriptLine = new OldScriptLine();
			oldScriptLine.setSCRIPT_SRC_LINE_ID(rs.getString("ID"));
			oldScriptLine.setSCRIPT_SRC_LINE_SEQ(rs.getString("SEQUENCE"));
			oldScriptLine.setSCRIPT_SRC_STMT_TYPE(rs.getString("STATEMENT_TYPE"));
			oldScriptLine.setSCRIPT_SRC_GROUP_ID(rs.getString("GROUP_ID"));
			oldScriptLine.setSCRIPT_SRC_STMT(rs.getString("TEXT"));
			oldScriptLine.setSCRIPT_SRC_STMT_ORIGINAL(rs.getString("TEXT_ORIGINAL"));
			oldScriptLine.setSCRIPT_SRC_GROUP_EXCEPTIONS(rs.getString("GROUP_EXCEPTIONS"));
			oldScriptLine.setSCRIPT_SRC_COUNTERS_MAPPING(rs.getString("COUNTER_MAPPING"));
			return oldScriptLine;
		}
	}

	/**
	 * Tags each mapper line with the script id. exportRsMapper uses that same id as the mapper id,
	 * which lets updateIds pair lines with their mapper.
	 */
	private final class OldScriptMapperLineRowMapper implements RowMapper<OldScriptMapperLine> {

		private final int scriptId;

		public OldScriptMapperLineRowMapper(int scriptId) {
			this.scriptId = scriptId;
		}

		@Override
		public OldScriptMapperLine mapRow(ResultSet rs, int rowNum) throws SQLException {
			OldScriptMapperLine oldScriptMapperLine = new OldScriptMapperLine();
			oldScriptMapperLine.setDATA_MAP_ID(String.valueOf(scriptId));
			oldScriptMapperLine.setDATA_LINE_ID(rs.getString("ID"));
			oldScriptMapperLine.setDATA_MAPPING_DETAILS(rs.getString("mapper_DETAILS"));
			oldScriptMapperLine.setDATA_MAPPING_PARENT_CHILD(rs.getString("mapper_PARENT_CHILD"));
			return oldScriptMapperLine;
		}
	}

	/**
	 * The id is not read here; exportScript works from the id it was given.
	 */
	private final class OldScriptRowMapper implements RowMapper<OldScript> {
		@Override
		public OldScript mapRow(ResultSet rs, int rowNum) throws SQLException {
			OldScript oldScript = new OldScript();
			oldScript.setName(rs.getString("NAME"));
			oldScript.setSCRIPT_HDR_FILENAME(rs.getString("FILE_NAME"));
			oldScript.setSCRIPT_HDR_DESC(rs.getString("DESCRIPTION"));
			oldScript.setSCRIPT_HDR_COUNTERS(rs.getString("COUNTERS"));
			oldScript.setSCRIPT_HDR_GROUPS(rs.getString("GROUPS"));
			oldScript.setSCRIPT_HDR_FILETYPE(rs.getString("FILE_TYPE"));
			return oldScript;
		}
	}

	@Override
	public void deleteScript(int scriptId) {
		// Only the SCRIPT row with this id is removed by this statement.
		sjt.update("delete from SCRIPT where ID = ?",scriptId);
	}

	/**
	 * Builds at most one mapper, because the lookup is by the script's unique ID, and the mapper
	 * id is that script id.
	 */
	private List<OldScriptMapper> exportRsMapper(         		
			Integer scriptId) {
		List<String[]> infos = sjt.query("select id, mapper_sources from script where ID=?",
				new DaoUtil.StringArrayRowMapper(2),
				scriptId);
		List<OldScriptMapper> res = new ArrayList<OldScriptMapper>();
		for (String[] info : infos) {
			OldScriptMapper oldScriptMapper = new OldScriptMapper();
			oldScriptMapper.setDATA_MAP_ID(info[0]);
			//we don't use mapper names 
			oldScriptMapper.setDATA_MAP_NAME("Default Mapper");
			oldScriptMapper.setDATA_MAP_SOURCES(info[1]);
			res.add(oldScriptMapper);
		}
		return res;
	}

	private List<OldScriptMapperLine> exportRsMapperLines(
			Integer scriptId) {
		// Reads the mapper columns of every line of the script, in no set order; the ID column
		// becomes DATA_LINE_ID and later matches lines on import.
		return sjt.query("select id, mapper_details, mapper_parent_child from script_LINE where SCRIPT_ID=?", 
				new OldScriptMapperLineRowMapper(scriptId),
				scriptId);
	}

	private OldScript exportRsScript( 			
			Integer scriptId) {
		List<OldScript> oldScripts = sjt.query("select * from SCRIPT where ID=?", 
				new OldScriptRowMapper(),
				scriptId);
		// More than one row for an ID makes Spring's Assert throw IllegalArgumentException.
		Assert.isTrue(oldScripts.size() <= 1);

		if (oldScripts.size() == 0) {
			// An Error rather than an Exception, so it passes through callers that catch
			// Exception.
			throw new Error("CANNOT EXPORT THE SCRIPT ID: '"+scriptId+"' . It does not exist.");
		}

		return oldScripts.get(0);
	}

	@Override
	public List<OldScriptLine> exportRsScriptLines( 
			Integer scriptId) {
		// Sorted by SEQUENCE so the lines come back in script order.
		return sjt.query("select * from SCRIPT_LINE where SCRIPT_ID=? order by SEQUENCE",
				new OldScriptLineRowMapper(),
				scriptId);
	}

	@Override
	public String exportScript(String scriptName, Integer scriptId) throws Exception {
		// The header is read first, so an unknown id fails before the other three queries run.
		OldScript oldScript = exportRsScript(scriptId);
		
		List<OldScriptLine> oldScriptLines = exportRsScriptLines(scriptId);
		oldScript.setOldScriptLines(oldScriptLines);

		List<OldScriptMapper> oldScriptMappers = exportRsMapper(
				scriptId);
		oldScript.setOldScriptMappers(oldScriptMappers);

		List<OldScriptMapperLine> oldScriptMapperLines = exportRsMapperLines(
				scriptId);
		oldScript.setOldScriptMapperLines(oldScriptMapperLines);

		// Runs only after lines, mappers and mapper lines are attached, just before the XML is
		// produced.
		oldScript.addTableNames();

		String xmlScript = oldScript.toXML();
		return xmlScript;
	}

	/**
	 * Reads by column position, so the query must select ID, NAME and FILE_TYPE in that order.
	 */
	private static final class ScriptPropertiesRowMapper implements RowMapper<Properties> {
		@Override
		public Properties mapRow(ResultSet rs, int rowNum)
				throws SQLException {
			int index = 1;
			Integer scriptId = rs.getInt(index++);
			if (rs.wasNull()) {
				scriptId = null;
			}
			String scriptName = rs.getString(index++);			
			String scriptFileType = rs.getString(index++);
			
			Properties p = new Properties();
			p.setProperty("ID", scriptId.toString());
			p.setProperty("NAME", scriptName);
			// Properties rejects null values, so a null FILE_TYPE leaves the key out instead of
			// storing it.
			if (scriptFileType != null) {
				p.setProperty("FILE_TYPE", scriptFileType);
			}
			return p;
		}
	}

	@Override
	public List<Properties > getAllScripts() {
		// Sorted by name, which also sets the order of getScriptReferences.
		return sjt.query(
				"SELECT ID, NAME, FILE_TYPE FROM SCRIPT SCR ORDER BY SCR.NAME",
				new ScriptPropertiesRowMapper());
	}

	@Override
	public Properties getScriptPropertiesById(int id) {
		// Uses the same row mapper as getAllScripts, so the result carries the same ID, NAME and
		// FILE_TYPE keys.
		return DaoUtil.getSingleReturnValueFromListOrNull(sjt.query(
				"SELECT ID, NAME, FILE_TYPE FROM SCRIPT SCR where id = ?",
				new ScriptPropertiesRowMapper(),id));
	}

	@Override
	public List<IdAndName> getScriptReferences() {
		List<IdAndName> res = new ArrayList<IdAndName>();
		for (Properties p : getAllScripts()) {
			// The ID property is read back as an integer, since ScriptPropertiesRowMapper stored
			// it as text.
			int id = SCUtil.getIntegerProperty(p, "ID");
			String name = p.getProperty("NAME");
			res.add(new IdAndNameImpl(id, name));
		}
		return res;
	}

	/**
	 * Only the keys of scriptNameIdMap are used. For each, it looks up the script by name and maps
	 * it to "scriptId-mapperId"; both parts come from ID, so script 7 yields "7-7". Names that are
	 * not found are logged as errors and left out of the result.
	 */
	@Override
	public Map<String,String >getScriptNameIds(
			Map<String,String > scriptNameIdMap,
			Map<String,String > mapperNameIdMap, Log fileLogForScenario) {
		// An empty map would produce "where ( )", which is invalid SQL, so the input map itself is
		// returned instead.
		if (scriptNameIdMap.isEmpty()) {
			return scriptNameIdMap;
		}
		// mapper_id is ID again because each script's one mapper shares its id.
		String sql = 
				"select s.NAME as script_name," +
						"s.ID as script_id,  "+
						"s.ID as mapper_id from SCRIPT s  where   ( ";
		List<Object> args = new ArrayList<Object>();
		Iterator<String > iter = scriptNameIdMap.keySet().iterator();
		while (iter.hasNext()) {
			String scriptName = iter.next();
			String mapperName = mapperNameIdMap.get(scriptName);
			// With keys A and B and mapper name "Default Mapper" for A only, the built clause is
			// "( (s.NAME=? and 'Default Mapper'=? ) or (s.NAME=? ) )" with args [A, Default
			// Mapper, B]. Any other mapper name makes A's clause false.
			sql += " (s.NAME=? ";
			args.add(scriptName);
			// A null or empty mapper name adds no mapper condition, so that script matches by name
			// alone.
			if ((mapperName != null) && (!mapperName.equalsIgnoreCase(""))) {
				sql +=" and 'Default Mapper'=? ";
				args.add(mapperName);
			}
			sql += " ) ";
			if (iter.hasNext()) {
				sql +=" or \n";
			}
		}
		sql +=") ";

		List<String[]> infos = sjt.query(sql,
				new DaoUtil.StringArrayRowMapper(3), args.toArray());
		Map<String,String > res = new HashMap<String,String >();
		for (String[] info : infos) {
			int index = 0;
			String scriptName = info[index++];			
			Integer scriptId = SCUtil.parseIntegerWithNull(info[index++]);
			String mapperId=info[index++];			
			// If two rows share a name, the later one overwrites the earlier.
			res.put(scriptName,scriptId+"-"+mapperId);
		}

		// validating
		iter = scriptNameIdMap.keySet().iterator();
		while (iter.hasNext()) {
			String scriptName = iter.next();
			String value = res.get(scriptName);
			if (value == null) {
				fileLogForScenario.addMessage(Log.TYPE.ERROR,"script '"+scriptName+"' not found.");
			}
		}
		return res;		
	}


	/**
	 * Inserts the script under new ids and returns the new script id. When oldId is given and is
	 * not -1, the old script is renamed first, and afterwards scenario lines are pointed at the
	 * new id before the old row is deleted.
	 */
	@Override
	public Integer importScriptFromScript(
			OldScript oldScript, 
			Integer oldId, 
			Log fileLog) {

				if ((oldId!=null) && (oldId!=-1)) {
					// then the name needs to be changed so that we do not have a name conflict.
					
					String tempName = oldScript.getName()+"_RSC_TEMP_NAME";
					sjt.update("update script set name = ? where id = ?",
							tempName,
							oldId);	
				}
				
				// updateIds changes oldScript in place and returns it, so updatedScript and
				// oldScript are the same object.
				OldScript updatedScript = updateIds(oldScript,fileLog);			
				insertUpdatedScript(updatedScript);
				
				if ((oldId!=null) && (oldId!=-1)) {
					// changing references from the old script to the new and then deleting it.
					sjt.update("update scenario_line set action_script_id = ? where action_script_id = ? ",
							updatedScript.getId(),
							oldId );
					deleteScript(oldId);
					sjt.update("update script set name = ? where id = ?",
							oldScript.getName(),
							oldId);
				}
				return updatedScript.getId();
			}

	private void insertRsScript(OldScript oldScript) {
		// MAPPER_SOURCES is not part of this insert; insertRsScriptMappers sets it on this row
		// afterwards.
		sjt.update("INSERT INTO SCRIPT ( ID, NAME, FILE_NAME, DESCRIPTION, COUNTERS, GROUPS, FILE_TYPE ) " +
				" values (?,?,?,?,?,?,?)",
				oldScript.getId(),
				oldScript.getName(),
				oldScript.getSCRIPT_HDR_FILENAME(),
				oldScript.getSCRIPT_HDR_DESC(),
				oldScript.getSCRIPT_HDR_COUNTERS(),
				oldScript.getSCRIPT_HDR_GROUPS(),
				oldScript.getSCRIPT_HDR_FILETYPE());		
	}

	private void insertRsScriptLines (OldScript oldScript) {
		List<Object[]> argsList = new ArrayList<Object[]>();

		// Argument order must follow the column list of the insert below. SCRIPT_ID comes from the
		// new header id, while line IDs are kept as given.
		for (int i = 0; i < oldScript.getOldScriptLines().size(); i++) {
			Object[] args = new Object[9];
			OldScriptLine oldScriptLine = oldScript.getOldScriptLines().get(i);
			int index = 0;
			args[index++] = oldScript.getId();
			args[index++] = oldScriptLine.getSCRIPT_SRC_LINE_ID();			
			args[index++] = oldScriptLine.getSCRIPT_SRC_LINE_SEQ();
			args[index++] = oldScriptLine.getSCRIPT_SRC_STMT_TYPE();
			args[index++] = oldScriptLine.getSCRIPT_SRC_GROUP_ID();
			args[index++] = oldScriptLine.getSCRIPT_SRC_STMT();
			args[index++] = oldScriptLine.getSCRIPT_SRC_STMT_ORIGINAL();
			args[index++] = oldScriptLine.getSCRIPT_SRC_GROUP_EXCEPTIONS();
			args[index++] = oldScriptLine.getSCRIPT_SRC_COUNTERS_MAPPING();
			argsList.add(args);

		}
		sjt.batchUpdate("INSERT INTO SCRIPT_LINE( SCRIPT_ID, ID , SEQUENCE  , STATEMENT_TYPE, GROUP_ID , TEXT        , TEXT_ORIGINAL   , GROUP_EXCEPTIONS , COUNTER_MAPPING ) " +
				"values ( ?,?,?,?,?,?,?,?,?)",argsList);
	}

	/**
	 * Mapper lines are stored as updates to SCRIPT_LINE rows, matched by line id and script id, so
	 * the lines must already be inserted. A mapper line with no matching line changes nothing.
	 */
	private void insertRsScriptMapperLines (OldScript oldScript) {		
		List<Object[]> argsList = new ArrayList<Object[]>();

		for (int i = 0; i < oldScript.getOldScriptMapperLines().size(); i++) {
			Object[] args = new Object[4];			
			OldScriptMapperLine oldScriptMapperLine = oldScript.getOldScriptMapperLines().get(i);
			int index = 0;
			args[index++] = oldScriptMapperLine.getDATA_MAPPING_DETAILS();
			args[index++] = oldScriptMapperLine.getDATA_MAPPING_PARENT_CHILD();
			args[index++] = oldScriptMapperLine.getDATA_LINE_ID();
			args[index++] = oldScript.getId();
			argsList.add(args);
		}

		sjt.batchUpdate(" update script_line set mapper_DETAILS = ?, " +
				"mapper_PARENT_CHILD = ?  where id = ? and script_id = ? ",argsList);
	}

	/**
	 * Every mapper writes to the same header row, so if there were several, the last one's sources
	 * would remain.
	 */
	private void insertRsScriptMappers (OldScript oldScript) {
		List<Object[]> argsList = new ArrayList<Object[]>();

		for (int i = 0; i < oldScript.getOldScriptMappers().size(); i++) {
			Object[] args = new Object[2];

			OldScriptMapper oldScriptMapper = oldScript.getOldScriptMappers().get(i);
			int index = 0;
			args[index++] = oldScriptMapper.getDATA_MAP_SOURCES();
			args[index++] = oldScript.getId();
			argsList.add(args);
		}
		sjt.batchUpdate(
				"update script set MAPPER_SOURCES = ? where id = ? ",argsList);
	}

	/**
	 * Order matters: header, then lines, then the header's mapper sources, then the mapper columns
	 * on the inserted lines.
	 */
	private void insertUpdatedScript(
			OldScript updatedScript) {
		insertRsScript(updatedScript);
		insertRsScriptLines(updatedScript);
		insertRsScriptMappers(updatedScript);
		insertRsScriptMapperLines(updatedScript);
	}


	/**
	 * Mutates toUpdate and returns it. It takes a new script id and a new id for each mapper from
	 * sequences, maps each old table id to the inventory id of the table with the same name, and
	 * rewrites the table ids inside the mapper sources, details and parent-child strings.
	 */
	@Override
	public OldScript updateIds(
			OldScript toUpdate, 
			Log fileLog) {

		// Reading nextval from dual assumes an Oracle-style sequence named SCRIPT_HDRID_SEQ.
		Integer newScriptId = sjt.queryForInt("select SCRIPT_HDRID_SEQ.nextval from dual");
		toUpdate.setID(newScriptId);

		Map<String,String > oldNewTableIds = new HashMap<String,String >();
		Iterator<String > iterator = toUpdate.getTableNames().keySet().iterator();
		while (iterator.hasNext()) {
			String tableId = iterator.next();
			String tableName = toUpdate.getTableNames().get(tableId);
			Integer newTableId = inventoryDao.getInventoryId(tableName);
			if (newTableId != null) {
				oldNewTableIds.put(tableId,""+newTableId);
			}
			// A missing table only logs a warning here and gets no new id.
			if (newTableId == null) {
				fileLog.addMessage(Log.TYPE.WARNING,"Cannot find referenced table name = \""+tableName+"\".  Please fix your script.");
			}
		}

		Map<String,String > oldNewMapperIds = new HashMap<String,String >();

		for (int i = 0; i < toUpdate.getOldScriptMappers().size(); i++) {
			OldScriptMapper oldScriptMapper = toUpdate.getOldScriptMappers().get(i);
			// Each mapper takes a new id, and the old-to-new pair is recorded so the mapper lines
			// below can be moved to it.
			String newMapperId =  String.valueOf(sjt.queryForInt("select DATA_MAPID_SEQ.nextval from dual"));
			oldNewMapperIds.put(oldScriptMapper.getDATA_MAP_ID(), newMapperId);
			oldScriptMapper.setDATA_MAP_ID(newMapperId);

			if (oldScriptMapper.getDATA_MAP_SOURCES() != null) {

				// Tokens are matched to table ids by position, so the list is expected to hold one
				// id per space-separated token, in order.
				List<String > oldTableIds = OldScriptMapper.getTableIds(oldScriptMapper.getDATA_MAP_SOURCES());
				// With sources "12:A 15", ids ["12","15"] and only 12 mapped to 101, the first
				// token "12:A" becomes "101:A " and token "15" is dropped, leaving "101:A".
				String finalDM = "";
				// Each token is taken up to the next space, so a space is kept at the end of tmp.
				// Without it the search returns -1 and substring throws.
				String tmp = oldScriptMapper.getDATA_MAP_SOURCES()+" ";
				for (int j = 0; j < oldTableIds.size(); j++) {
					// Trimming removes the leading space left over from the previous cut, and
					// adding one back ensures indexOf finds an end.
					tmp = tmp.trim() + " ";
					int endTokenIndex = tmp.indexOf(" ");
					String token = tmp.substring(0, endTokenIndex);
					tmp = tmp.substring(endTokenIndex);
					
					String oldTableId = oldTableIds.get(j);
					String newTableId = oldNewTableIds.get(oldTableId);
					
					// A token whose table has no new id is left out of the rewritten sources,
					// unlike in mapper lines, where a missing id throws.
					if (newTableId != null) {
						int startDotIndex = token.indexOf(":");
						String keyWord = null;
						// When the token has no colon, the new id is written without a keyword.
						if(startDotIndex != -1){
							keyWord = token.substring(startDotIndex+1);
						}
						
						if(keyWord != null){
							finalDM = finalDM +  newTableId + ":" +keyWord +" " ;
						}else{
							finalDM = finalDM +  newTableId +  " " ;
						}
					}
				}
				// The trim drops the trailing separator; if no table was mapped the sources become
				// an empty string.
				oldScriptMapper.setDATA_MAP_SOURCES(finalDM.trim());

			}
		}

		for (int i = 0; i < toUpdate.getOldScriptMapperLines().size(); i++) {
			OldScriptMapperLine oldScriptMapperLine = toUpdate.getOldScriptMapperLines().get(i);

			// The line's DATA_MAP_ID must be the old id of one of this script's mappers; on export
			// both are the script id.
			String newMapperId = oldNewMapperIds.get(oldScriptMapperLine.getDATA_MAP_ID());
			if (newMapperId == null) {
				throw new Error("UNABLE TO RETRIEVE THE MAPPER ID");
			}

			oldScriptMapperLine.setDATA_MAP_ID(newMapperId);

			if (oldScriptMapperLine.getDATA_MAPPING_DETAILS() != null) {
				List<String> oldTableIds = oldScriptMapperLine.getTableIds();
				String details = oldScriptMapperLine.getDATA_MAPPING_DETAILS();
				int from = 0;
				// With details "a$12-b$15-c" and 12→101, 15→7: the first pass has start 2, end 4,
				// giving "a$101-b$15-c" and from 6; the second has start 8, end 10, giving
				// "a$101-b$7-c".
				for (int j = 0; j < oldTableIds.size(); j++) {
					String oldTableId = oldTableIds.get(j);
					String newTableId = oldNewTableIds.get(oldTableId);
					if (newTableId == null) {
						throw new Error("CANNOT RETRIEVE THE NEW TABLE ID MAPPER LINES");
					}

					// Only the j-th id is replaced, at the place getTableIds read it: between the
					// next '$' and the next '-'.
					int start = details.indexOf("$", from) + 1;
					// end is searched from from, not from start, so this relies on no '-' lying
					// between from and the next '$'.
					int end = details.indexOf("-", from);
					details = details.substring(0, start) + newTableId + details.substring(end);
					// Skips past the new id and its following '-', so the next pass finds the next
					// '$'.
					from = start + newTableId.length() + 1;
				}
				oldScriptMapperLine.setDATA_MAPPING_DETAILS(details);
			}

			// Parent-child strings use the same "$id-" scheme, with ids from getParentTableIds,
			// and a missing new id is likewise an Error.
			if (oldScriptMapperLine.getDATA_MAPPING_PARENT_CHILD() != null) {
				List<String > oldTableIds = oldScriptMapperLine.getParentTableIds();
				String parentChild = oldScriptMapperLine.getDATA_MAPPING_PARENT_CHILD();
				int from = 0;
				for (int j = 0; j < oldTableIds.size(); j++) {
					String oldTableId = oldTableIds.get(j);
					String newTableId = oldNewTableIds.get(oldTableId);
					if (newTableId == null) {
						throw new Error("CANNOT RETRIEVE THE NEW TABLE ID MAPPER LINES FOR THE OLD TABLE ID: "+oldTableId);
					}
					int start = parentChild.indexOf("$", from) + 1;
					int end = parentChild.indexOf("-", from);
					parentChild = parentChild.substring(0, start) + newTableId + parentChild.substring(end);
					from = start + newTableId.length() + 1;
				}
				oldScriptMapperLine.setDATA_MAPPING_PARENT_CHILD(parentChild);
			}
		}		
		return toUpdate;
	}

	@Override
	public void throwExceptionIfTableUsedInScript(int tableId) throws Exception {
		getMessageOrThrowExceptionIfTableUsedInScript(tableId, true);
	}

	@Override
	public String getMessageOrThrowExceptionIfTableUsedInScript(int tableId,boolean throwException) throws Exception {
		List<String[]> infos = sjt.query(
				" select NAME as script_name, MAPPER_SOURCES from SCRIPT where MAPPER_SOURCES IS NOT NULL ",				
				new DaoUtil.StringArrayRowMapper(2));		
		String toReturn = null;
		for (String[] info : infos) {
			String scriptName = info[0];
			String sources = info[1];

			List<String > tableIds = OldScriptMapper.getTableIds(sources);
			for (int i = 0; i < tableIds.size(); i++) {
				String tidStr = tableIds.get(i);
				try {
					// A non-numeric id throws NumberFormatException here, which is caught below;
					// only that id is passed over, and the loop goes on to the next one.
					int tid = Integer.parseInt(tidStr);
					if (tid == tableId) {
						String errMsg = "";
						if (throwException) {
							errMsg +="Cannot delete the selected table,\n";
						}
						errMsg +="- it is used in the script: '"+scriptName+"'\n";
						if (throwException) {
							throw new Exception(errMsg);
						} else {
							// Each use adds its own line, so a table listed twice in one script's
							// sources shows that script twice.
							toReturn = (toReturn == null ? "" : toReturn) + errMsg;
						}
					}
				}catch (NumberFormatException e) {
					// skipping the validation for this script
					System.err.println("getMessageOrThrowExceptionIfTableUsedInScript: WARNING: while validating tableId=" +
							tableId+", found that script='"+scriptName+"' contains "+
							" one or more invalid mapped table references.  Skipping validation for this script.");
				}
			}
		}

		return toReturn;
	}

	@Override
	public Integer getScriptId(String name) {
		List<Integer > temp = sjt.query("select id from script where name = ? ",
				new DaoUtil.IntegerRowMapper(),
				name);
		return DaoUtil.getSingleReturnValueFromListOrNull(temp);
	}
	
	@Override
	public String getScriptName(int id) {
		return DaoUtil.getSingleReturnValueFromListOrNull(sjt.query("select name from script where id = ? ",
				new DaoUtil.StringRowMapper(),
				id));
	}

	/**
	 * Builds lines inside the caller's model rather than standalone: addLine on the owning script
	 * returns the index used to fetch the new line back from toLoad.
	 */
	private static final class TUniloadScriptLineRowMapper implements
			RowMapper<TUniloadScriptLine> {
		private final TSourceLines toLoad;

		TUniloadScriptLineRowMapper(TSourceLines toLoad) {
			this.toLoad = toLoad;
		}

		@Override
		public TUniloadScriptLine mapRow(ResultSet rs, int rowNum) throws SQLException {

			int lineIndex = toLoad.getOwner().addLine(rs.getString("TEXT"));
			TUniloadScriptLine tmpLine = toLoad.getLine(lineIndex);

			tmpLine.setLineID(rs.getInt("ID"));
			tmpLine.setSCRIPT_SRC_GROUP_ID(rs.getInt("GROUP_ID"));
			tmpLine.setSCRIPT_SRC_STMT_TYPE(rs.getString("STATEMENT_TYPE"));            
			tmpLine.setEncodedLine(rs.getString("TEXT"));
			String scriptOriginal = rs.getString("TEXT_ORIGINAL");
			// Null TEXT_ORIGINAL and COUNTER_MAPPING are stored as a single space rather than
			// null.
			if (scriptOriginal == null) {
				scriptOriginal = " ";
				tmpLine.setSourceLine(scriptOriginal);
			} else {
				tmpLine.setSourceLine(scriptOriginal);
			}            
			tmpLine.setLineSeq(rs.getInt("SEQUENCE"));  
			String scriptCount = rs.getString("COUNTER_MAPPING");
			if (scriptCount == null) {
				scriptCount = " ";
				tmpLine.setSCRIPT_SRC_COUNTERS_MAPPING(scriptCount);
			} else {
				tmpLine.setSCRIPT_SRC_COUNTERS_MAPPING(scriptCount);
			}

			// Up to four Y/N flags read by position: "YNY" sets first-item-only true,
			// intermediate-only false and last-item-only true, and leaves exclude-on-single unset.
			String tmpGroupConditions = rs.getString(("GROUP_EXCEPTIONS"));
			if (tmpGroupConditions.length() >= 1 ) {tmpLine.setApplyOnFirstGroupItemOnly(tmpGroupConditions.charAt(0) == 'Y');}        
			if (tmpGroupConditions.length() >= 2 ) {tmpLine.setApplyOnIntermediateItemOnly(tmpGroupConditions.charAt(1) == 'Y');}
			if (tmpGroupConditions.length() >= 3 ) {tmpLine.setApplyOnLastGroupItemOnly(tmpGroupConditions.charAt(2) == 'Y');} 
			if (tmpGroupConditions.length() >= 4 ) {tmpLine.setExcludeOnSingleGroupItemOnly(tmpGroupConditions.charAt(3) == 'Y');}

			return tmpLine;
		}
	}

	@Override
	public void loadTSourceLinesFromDB(TSourceLines toLoad) {
		// The returned list is discarded; the lines reach toLoad through the row mapper, and
		// ordering by SEQUENCE keeps addLine in script order.
		sjt.query("Select * from SCRIPT_LINE where SCRIPT_ID = ? order by SEQUENCE ", 
				new TUniloadScriptLineRowMapper(toLoad),toLoad.getOwner().getSCRIPT_HDR_ID());
	}

	@Override
	public void loadTUniloadScriptFromDB(TUniloadScript toLoad) {
		List<Map<String, Object>> maps = sjt.queryForList("Select * from SCRIPT where ID = ? ", toLoad.getSCRIPT_HDR_ID());
		// An ID shared by more than one row makes Spring's Assert throw.
		Assert.isTrue(maps.size() <= 1);
		if (maps.size() == 0) {
			throw new Error("SCRIPT "+toLoad.getSCRIPT_HDR_ID()+" does not exist!!!");
		} else {
			Map<String,Object> map = maps.get(0);
			String scriptHDRName = (String)map.get("NAME");
			String scriptHDRFileName = (String)map.get("FILE_NAME");
			toLoad.setSCRIPT_HDR_NAME(scriptHDRName);
			toLoad.setFileName(scriptHDRFileName);

			String FILE_TYPE = (String)map.get("FILE_TYPE");
			// A missing or empty file type makes the script type "GENERIC".
			if ((FILE_TYPE == null) || (FILE_TYPE.equalsIgnoreCase(""))) {
				FILE_TYPE = "GENERIC";
				toLoad.setScriptType(FILE_TYPE);
			} else {
				toLoad.setScriptType(FILE_TYPE);
			}

			// Lines are loaded before the data mappers, and both use the script id already held by
			// toLoad.
			loadTSourceLinesFromDB(toLoad.getLines());
			loadTDataMappersFromDB(toLoad.getDataMappers(),toLoad.getSCRIPT_HDR_ID());
		}
	}

	/**
	 * Adds one mapping line per SCRIPT_LINE row, keyed by the line id; null details and
	 * parent-child values become a single space.
	 */
	private static final class TDataMappingLineRowMapper implements
			RowMapper<TDataMappingLine> {
		private final TDataMapper toLoad;

		TDataMappingLineRowMapper(TDataMapper toLoad) {
			this.toLoad = toLoad;
		}

		@Override
		public TDataMappingLine mapRow(ResultSet rs, int rowNum) throws SQLException {
			int dataLineId = rs.getInt("ID");
			TDataMappingLine tmpMappingLine = toLoad.getDataMapping().addDataMappingLine(dataLineId);
			String dataMappingDetails = rs.getString("mapper_DETAILS");
			String dataMappingParentChild = rs.getString("mapper_PARENT_CHILD");
			tmpMappingLine.setScriptLineID(dataLineId);

			if (dataMappingDetails == null) {
				dataMappingDetails = " ";
				tmpMappingLine.setDataMappingDetails(dataMappingDetails);
			} else {
				tmpMappingLine.setDataMappingDetails(dataMappingDetails); 
			}

			if (dataMappingParentChild == null) {
				dataMappingParentChild = " ";
				tmpMappingLine.setDataMappingBlocsDetails(dataMappingParentChild);
			} else {
				tmpMappingLine.setDataMappingBlocsDetails(dataMappingParentChild);
			}
			return tmpMappingLine;

		}
	}

	@Override
	public void loadTDataMapperFromDB(TDataMapper toLoad) {
		// Takes the script id from the mapper's owner's owner and reads the mapper columns of all
		// that script's lines.
		sjt.query("select id, mapper_details, mapper_parent_child from script_LINE WHERE SCRIPT_ID = ?",
				new TDataMappingLineRowMapper(toLoad),
				toLoad.getOwner().getOwner().getSCRIPT_HDR_ID());
	}

	/**
	 * A static nested class has no enclosing instance, so the DAO is passed in to load the
	 * mapper's lines.
	 */
	private static final class TDataMapperRowMapper implements
			RowMapper<TDataMapper> {
		private final TDataMappers toLoad;
		private final ScriptDao scriptDao;
		private final int scriptId;

		TDataMapperRowMapper(TDataMappers toLoad, ScriptDao scriptDao, int scriptId) {
			this.toLoad = toLoad;
			this.scriptDao = scriptDao;
			this.scriptId = scriptId;
		}

		@Override
		public TDataMapper mapRow(ResultSet rs, int rowNum) throws SQLException {
			// The mapper id is the script id, matching the single-mapper layout used on export.
			int dataMapId = scriptId;
			TDataMapper tmpMapper = toLoad.addDataMapper(dataMapId);
			String mapperName = "Default Mapper";
			String dataMapSources = rs.getString("MAPPER_SOURCES");
			tmpMapper.setMapperName(mapperName);      
			// A null MAPPER_SOURCES leaves the mapper's data sources as they were.
			if(dataMapSources != null ){
				tmpMapper.getDataSources().setDataSourcesStr(dataMapSources);
			}
			// Runs a second query while the outer result set is still being read, which fills this
			// mapper's lines.
			scriptDao.loadTDataMapperFromDB(tmpMapper);
			return tmpMapper;
		}
	}

	@Override
	public void loadTDataMappersFromDB(TDataMappers toLoad, int scriptId) {
		// The lookup is by ID, so at most one mapper is added, and the mapping happens inside the
		// row mapper.
		sjt.query("Select ID, MAPPER_SOURCES from script where ID = ? order by ID",
				new TDataMapperRowMapper(toLoad, this, scriptId),scriptId);
	}
}
