/*
 * Builds the text of a script from stored script lines and mapped table data, writing the
 * generated lines to generationLog and a progress trace to outputLog. generate() first loads the
 * script through ScriptDao, then loads, filters and prepares every data source of the selected
 * mapper. In template mode (generateExcelTemplates) it exports the data and returns. Otherwise it
 * walks the script lines in one loop, where lineRef works as a program counter: GRPON/GRPOFF lines
 * repeat a block once per data row, CONDON/CONDOFF lines gate a block on condition rules, and
 * other lines are copied or rebuilt from counter values and column data. Pre and post rules run
 * around each line and are traced through the shared counters, while the static Decode helpers
 * parse the tag strings the loop reads.
 */
package com.pritetec.configurator.generation;

import com.pritetec.configurator.dao.ScriptDao;
import com.pritetec.configurator.service.DataService;
import com.pritetec.configurator.service.ParameterService;
import com.pritetec.configurator.utility.CurrentProjectContextHolder;
import com.pritetec.configurator.utility.SCUtil;
import com.pritetec.configurator.utility.SpringUtil;
import com.pritetec.configurator.utility.StopWatch;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Holds one script's settings together with its lines, counters and mappers; its two string lists
 * are the only results of generate() and are read back through the getters.
 */
public class TUniloadScript {

	/**
	 * Script identifier from the constructor, written into the generated header and returned by
	 * getSCRIPT_HDR_ID.
	 */
	private final Integer ID;
	private String NAME;
	private String FILE_NAME;
	private String SCRIPT_HDR_IMPORTED_FILENAME;
	/**
	 * Script lines in execution order; the lines get this script as owner, so generate can read
	 * the script type through getOwner() while processing a line.
	 */
	private final TSourceLines lines;
	/**
	 * Counter values are dumped to outputLog before and after each line's pre and post rules and
	 * substituted into %H tokens; initialize() runs once before the line loop.
	 */
	private final TScriptCounters counters;
	/**
	 * Searched by mapperId at the start of generate; the mapper found supplies the data sources
	 * and mapping lines for every step.
	 */
	private final TDataMappers dataMappers;
	private final boolean generateComments;
	private String scriptType;

	/**
	 * Generated output, one entry per line; not final because a FLD script with no data replaces
	 * it with a new list, dropping the header lines already written.
	 */
	private TTntStringList generationLog;
	/**
	 * Progress trace; it is also passed to each data source's prepareSourceData, so those calls
	 * write into the same list.
	 */
	private final TTntStringList outputLog;

	/**
	 * These static accessors return the public constants declared below unchanged.
	 */
	public static String getBaseLanguageCode() {
		return BASE_LANGUAGE_CODE;
	}

	public static String getDocStructLangCode() {
		return DOC_STRUCT_LANG_CODE;
	}

	public static int getMaxColumnsInDataCollection() {
		return MAX_COLUMNS_IN_DATA_COLLECTION;
	}

	public static String getNoMappingValue() {
		return NO_MAPPING_VALUE;
	}

	public static String getNormalMode() {
		return normal_mode;
	}

	public static String getScriptCondFormatDelimiter() {
		return SCRIPT_COND_FORMAT_DELIMITER;
	}

	public static String getScriptCondFormatPrefix() {
		return SCRIPT_COND_FORMAT_PREFIX;
	}

	public static String getScriptCounterFormatDelimiter() {
		return SCRIPT_COUNTER_FORMAT_DELIMITER;
	}

	public static String getScriptCounterFormatPrefix() {
		return SCRIPT_COUNTER_FORMAT_PREFIX;
	}

	public static String getScriptLineTypeCondoff() {
		return SCRIPT_LINE_TYPE_CONDOFF;
	}

	public static String getScriptLineTypeCondon() {
		return SCRIPT_LINE_TYPE_CONDON;
	}

	public static String getScriptLineTypeGrpoff() {
		return SCRIPT_LINE_TYPE_GRPOFF;
	}

	public static String getScriptLineTypeGrpon() {
		return SCRIPT_LINE_TYPE_GRPON;
	}

	public static String getScriptRuleFormatDelimiter() {
		return SCRIPT_RULE_FORMAT_DELIMITER;
	}

	/**
	 * Fixed at 9, so the getGEN_LOG_LEVEL() > 5 test in generate always passes and the
	 * substitution analysis is logged for every mapped value.
	 */
	private final int GEN_LOG_LEVEL = 9;
	/**
	 * Written as the first generated line, only when the script type is XML.
	 */
	private final String XML_FILE_HEADER = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>";

	public static final String BASE_LANGUAGE_CODE = "BASE";
	public static final String DOC_STRUCT_LANG_CODE = "BASE";
	/**
	 * Size of the tempRowData buffer handed to parent/child filtering; a parent/child tag's column
	 * number minus one must be below this to index into it.
	 */
	public static final int MAX_COLUMNS_IN_DATA_COLLECTION = 200;

	public static final String SCRIPT_COUNTER_FORMAT_PREFIX = "$";
	public static final String SCRIPT_COUNTER_FORMAT_DELIMITER = "|";

	public static final String SCRIPT_RULE_FORMAT_DELIMITER = " ";

	/**
	 * The four line types below are compared case-insensitively with each line's statement type;
	 * any other value is processed as a normal line.
	 */
	public static final String SCRIPT_LINE_TYPE_GRPON = "GRPON";
	public static final String SCRIPT_LINE_TYPE_GRPOFF = "GRPOFF";
	public static final String SCRIPT_LINE_TYPE_CONDON = "CONDON";
	public static final String SCRIPT_LINE_TYPE_CONDOFF = "CONDOFF";

	public static final String SCRIPT_COND_FORMAT_DELIMITER = "|";
	public static final String SCRIPT_COND_FORMAT_PREFIX = "$";

	/**
	 * Placed in tempRowData slots before the parent values are copied in, so slots with no
	 * parent/child tag keep this marker rather than a value from an earlier group.
	 */
	public static final String NO_MAPPING_VALUE = "$%&@!NO_MAPPING_VALUE$%&@!";

	public static final String normal_mode = "NORMAL";

	private final int mapperId;
	private final String languages;
	/**
	 * Not final because template mode makes generate append ",GLOBAL" to it; that extended value
	 * is what applyFilters, exportRSCTable and the getter then see.
	 */
	private String dataFilterIN;
	private final String dataFilterEX;
	private final String lineFilterIN;
	private final String lineFilterEX;
	private final String mode;
	private final String dbLink;
	private final String operatingUnitID;
	private final String inventoryMasterOrgID;
	private final boolean generateExcelTemplates;
	/**
	 * Only read in template mode, where element 0 must exist; "Y" in any case there means a blank
	 * template is included.
	 */
	private final List<String> params;

	/**
	 * Set from outside through the setter and passed to every export call made in template mode.
	 */
	private Integer historySequence;

	/**
	 * Only stores settings and creates empty containers; nothing is read from the database until
	 * generate() calls the DAO. The lines and mappers get this object as their owner, and NAME
	 * stays empty until it is set.
	 */
	public TUniloadScript(final int scriptId, final int mapperId, final String languages, final String dataFilterIN, final String dataFilterEX, final String lineFilterIN, final String lineFilterEX, final boolean generateComments, final String dbLink, final String operatingUnitID, final String inventoryMasterOrgID, final String mode, final boolean generateExcelTemplates, final List<String> params) {
		this.generateComments = generateComments;
		this.ID = scriptId;
		this.mapperId = mapperId;
		this.languages = languages;
		this.dataFilterIN = dataFilterIN;
		this.dataFilterEX = dataFilterEX;
		this.lineFilterIN = lineFilterIN;
		this.lineFilterEX = lineFilterEX;
		this.dbLink = dbLink;
		this.operatingUnitID = operatingUnitID;
		this.inventoryMasterOrgID = inventoryMasterOrgID;
		this.mode = mode;
		this.generateExcelTemplates = generateExcelTemplates;
		this.params = params;

		this.NAME = "";
		this.lines = new TSourceLines();
		this.lines.setOwner(this);
		this.counters = new TScriptCounters();
		this.dataMappers = new TDataMappers();
		this.dataMappers.setOwner(this);

		this.generationLog = new TTntStringList();
		this.outputLog = new TTntStringList();
	}

	/**
	 * The new line's source and encoded text start out identical; generate later decodes the
	 * encoded form to find %H and %D tokens. The result is the position indexOf reports for the
	 * new line.
	 */
	public int addLine(final String aLine) {
		final TUniloadScriptLine tmpScriptLine = new TUniloadScriptLine(this);
		tmpScriptLine.setSourceLine(aLine);
		tmpScriptLine.setEncodedLine(aLine);
		tmpScriptLine.setSourceLine(aLine);
		this.lines.add(tmpScriptLine);
		return lines.indexOf(tmpScriptLine);
	}

	/**
	 * Exports each data source in order, then makes one exportRSCTable call with the configured
	 * parameter value and the current data filter. Any exception is wrapped in a RuntimeException,
	 * so a failing source stops the loop and the sources after it are not exported.
	 */
	private void createExcelTemplates(final TScriptDataSources dataSources, final Integer historySequence, final boolean isBlankTemplateIncluded) {
		try {
			ParameterService.ParameterValueMap parameterValueMap = SpringUtil.getBean(ParameterService.class).getParameterValueMap();
			for (int ds = 0; ds < dataSources.size(); ds++) {
				TScriptDataSource dataSource = dataSources.dataSource(ds);
				dataSource.exportData(historySequence, isBlankTemplateIncluded);
			}
			SpringUtil.getBean(DataService.class).exportRSCTable(parameterValueMap.get(ParameterService.Parameter.TABLE_RESP_MODULE_MAPPING), historySequence, dataFilterIN);
		}
		catch (final Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Appends one line of generated script output.
	 */
	private void gen(final String msg) {
		this.generationLog.add(msg);
	}

	/**
	 * Returns early in template mode, when a FLD script has no rows, or when the script is empty
	 * (no lines are processed then). Mapping errors set result to false and end the loop, but the
	 * method still returns normally after logging the footer. A missing parent data source during
	 * parent/child filtering throws instead.
	 */
	public void generate() throws Exception {
		final StopWatch stopWatch = new StopWatch();
		stopWatch.start();
		int ds, recordCount;
		final TTntStringList tmpDataTags = new TTntStringList();
		// One buffer reused by every group start; only slots 0 to 39 are reset each time before
		// the parent values are written into it.
		String[] tempRowData = new String[MAX_COLUMNS_IN_DATA_COLLECTION];
		final TTntStringList parentChildTagsDecode = new TTntStringList();
		// Receives the three integers DecodeParentChildTag extracts: child column, parent data
		// source ID and parent column.
		final Integer[] para = new Integer[3];
		final ScriptDao scriptDao = SpringUtil.getBean(ScriptDao.class);

		scriptDao.loadTUniloadScriptFromDB(this);

		int procLevel = 0;
		int condLevel = 0;

		// These arrays are indexed by nesting level. procLevel and condLevel start at 0 and are
		// incremented before first use, so slot 0 of the group arrays stays unused and at most 99
		// levels of nesting fit.
		final boolean[] condApply = new boolean[100];
		final int[] condCurrent = new int[100];
		final int[] groupCurrent = new int[100];
		final int[] groupCounts = new int[100];
		final TScriptDataSource[] groupDS = new TScriptDataSource[100];
		final int[] groupEnds = new int[100];
		final int[] groupTops = new int[100];
		final int[] groupRefs = new int[100];

		// condApply starts true at every level, so the first normal line inside a new condition
		// block evaluates its rules.
		for (int i = 0; i < 100; i++) {
			groupRefs[i] = 0;
			groupTops[i] = 0;
			groupEnds[i] = 0;
			groupDS[i] = null;
			groupCounts[i] = 0;
			groupCurrent[i] = 0;
			condCurrent[i] = 0;
			condApply[i] = true;
		}
		final TDataMapper currentMapper = this.dataMappers.findDataMapper(mapperId);
		log(" ");
		log(" ");
		log("****       START OF SCRIPT GENERATION        ***");
		log(" ");
		log("Script: " + NAME);
		log("Started at " + new Date().toString());
		log(" ");
		log("Parameters: ");
		log("  Base Language: " + getBaseLanguageCode());
		log("  Target Language: " + languages);
		log("  Mapper: " + currentMapper.getMapperName());
		log("  Data Inclusive Filters: " + dataFilterIN);
		log("  Data Exclusive Filters: " + dataFilterEX);
		log("  Line Inclusive Filters: " + lineFilterIN);
		log("  Line Exclusive Filters:  " + lineFilterEX);

		String lineBlocStart = "", lineBlocStop = "";

		if (scriptType.equalsIgnoreCase("XML") || scriptType.equalsIgnoreCase("TEL") || "HTM".equalsIgnoreCase(scriptType) || "HTML".equalsIgnoreCase(scriptType)) {
			lineBlocStart = "<!-- ";
			lineBlocStop = " -->";
		} else {
			lineBlocStart = "# ";
			lineBlocStop = " ";
		}

		if (scriptType.equalsIgnoreCase("XML")) {
			gen(XML_FILE_HEADER);
		}

		gen(lineBlocStart + this.NAME + lineBlocStop);
		gen(lineBlocStart + lineBlocStop);
		gen(lineBlocStart + "Script generated on " + new Date().toString() + lineBlocStop);
		gen(lineBlocStart + lineBlocStop);
		gen(lineBlocStart + "Generation Parameters: " + lineBlocStop);
		// If the local host cannot be resolved, the header shows "unknownHost" and generation
		// continues.
		String hostName = "";
		try {
			final InetAddress addr = InetAddress.getLocalHost();
			hostName = addr.getHostName();
		} catch (final UnknownHostException ex) {
			hostName = "unknownHost";
		}
		gen(lineBlocStart + "  Server:          " + hostName + lineBlocStop);
		
		gen(lineBlocStart + "  Project:        " + CurrentProjectContextHolder.getProject().getName() + lineBlocStop);
		
		gen(lineBlocStart + "  Mapper:                 " + currentMapper.getMapperName() + lineBlocStop);
		gen(lineBlocStart + "  Data Inclusive Filters: " + dataFilterIN + lineBlocStop);
		gen(lineBlocStart + "  Data Exclusive Filters: " + dataFilterEX + lineBlocStop);
		gen(lineBlocStart + "  Line Inclusive Filters: " + lineFilterIN + lineBlocStop);
		gen(lineBlocStart + "  Line Exclusive Filters: " + lineFilterEX + lineBlocStop);
		gen(lineBlocStart + lineBlocStop);
		gen(lineBlocStart + "Script Identification:" + lineBlocStop);
		gen(lineBlocStart + lineBlocStop);
		gen(lineBlocStart + "  Identifier:                    " + this.ID + lineBlocStop);
		gen(lineBlocStart + "  Name:                          " + this.NAME + lineBlocStop);
		gen(lineBlocStart + "  File name:                     " + this.FILE_NAME + lineBlocStop);
		gen(lineBlocStart + "  Originally imported file name: " + this.SCRIPT_HDR_IMPORTED_FILENAME + lineBlocStop);
		gen(lineBlocStart + lineBlocStop);

		final TTntStringList tmpLangList = new TTntStringList();
		// Commas are removed before decoding, and the list is padded to two entries so that get(1)
		// below is always in range: "" gives [N/A, N/A] and "US" gives [US, N/A].
		Utils.decodeLineElements(SCUtil.removeCommas(languages), tmpLangList, true);

		//make sure we have at least 2 items in there
		if (tmpLangList.size() == 0) {
			tmpLangList.add("N/A");
		}
		if (tmpLangList.size() == 1) {
			tmpLangList.add("N/A");
		}
		// Each source is prepared and loaded once; a second loadData call is made only when the
		// language list has a real second entry, so "US" alone loads each source once.
		for (ds = 0; ds < currentMapper.getDataSources().size(); ds++) {
			currentMapper.getDataSources().dataSource(ds).prepareSourceData(outputLog);

			currentMapper.getDataSources().dataSource(ds).getSourceData().loadData(this);
			if (!tmpLangList.get(1).equalsIgnoreCase("N/A")) {
				currentMapper.getDataSources().dataSource(ds).getSourceData().loadData(this);
			}
		}

		tmpLangList.remove(0);
		for (ds = 0; ds < currentMapper.getDataSources().size(); ds++) {
			if (generateExcelTemplates) {
				dataFilterIN = dataFilterIN + ",GLOBAL";
			}
			// Filters are applied per data source after all of them are loaded, so every source
			// sees the same final filter string.
			currentMapper.getDataSources().dataSource(ds).getSourceData().applyFilters(dataFilterIN, generateExcelTemplates);
		}

		// Template mode stops here, before applicable rows are built and before any script line is
		// processed, so generationLog holds only the header.
		if (generateExcelTemplates) {
			String isBlankTemplateIncludedT = params.get(0);
			boolean isBlankTemplateIncluded = false;
			if (isBlankTemplateIncludedT.equalsIgnoreCase("Y")) {
				isBlankTemplateIncluded = true;
			}
			createExcelTemplates(currentMapper.getDataSources(), historySequence, isBlankTemplateIncluded);
			return;
		}

		// Builds the applicable rows from the filtered data; the group, condition and %D steps
		// below read only these applicable rows.
		for (ds = 0; ds < currentMapper.getDataSources().size(); ds++) {
			currentMapper.getDataSources().dataSource(ds).getSourceData().buildApplicableData();
		}

		// Make sure cursors are at the top of each dataSource
		for (ds = 0; ds < currentMapper.getDataSources().size(); ds++) {
			currentMapper.getDataSources().dataSource(ds).getSourceData().getBaseLangData().first();
			currentMapper.getDataSources().dataSource(ds).getSourceData().getXLATData().first();
			currentMapper.getDataSources().dataSource(ds).getSourceData().getApplicableData().first();
		}

		log(" ");
		log("Ready to proceed with Script generation with the following datasets:");
		// Sums base-language rows over all sources; the total is used only for the FLD skip below,
		// e.g. sources with 0 and 0 rows give 0 and skip generation.
		recordCount = 0;
		for (ds = 0; ds < currentMapper.getDataSources().size(); ds++) {
			log("     " + currentMapper.getDataSources().dataSource(ds).getSourceData().getBaseLangData().size() + " rows in " + currentMapper.getDataSources().dataSource(ds).getDataStructure().getTitle() + " dataset.");
			recordCount = recordCount + currentMapper.getDataSources().dataSource(ds).getSourceData().getBaseLangData().size();
		}
		//if data is not defined for fields scripts as sources, then this variable will be 0 -> no processing
		// should be performed but we still need to clear up the generationLog

		if (scriptType.equalsIgnoreCase("FLD") && recordCount == 0) {
			final String tmp = "NO DATA IN THE TABLES FOR THIS SCRIPT, SKIPPING GENERATION.";
			log(tmp);

			// A new list is assigned so the header lines already written are discarded and the
			// output holds only the skip message.
			this.generationLog = new TTntStringList();

			gen(tmp);
			return;
		}

		log(" ");
		boolean exitGen = false;
		int lineRef = -1;

		log("Starting script generation.");
		// Setting exitGen here keeps the loop from running, so getLine(0) is never called on an
		// empty script.
		if (lines.size() == 0) {
			gen(lineBlocStart + lineBlocStop);
			gen(log(lineBlocStart + " The script is empty, there is nothing to generate." + lineBlocStop));
			exitGen = true;
		}

		counters.initialize();

		stopWatch.stop();

		int tmpSeq = 0;
		boolean result = true;

		Integer tmpParentDataSourceColumn = null;
		Integer tmpParentDataSourceID = null;
		Integer tmpColumnNb = null;
		String tmpTarget = "";

		while (!exitGen) {
			lineRef = lineRef + 1;

			final TUniloadScriptLine tmpScriptLine = lines.getLine(lineRef);

			// Looked up once per line and used only for the plain-copy test of a normal line.
			final TDataMappingLine tmpMappingLine = currentMapper.getDataMapping().dataMappingLineByScriptLineID(tmpScriptLine.getLineID());

			log("  Processing line " + lineRef + " - " + tmpScriptLine.getSourceLine());

			//execute pre-processing rules if defined
			if (tmpScriptLine.getPreRules().size() > 0) {
				log("  Pre-Processing rules are defined, apply them.");
				log("    Counters before: " + counters.dumpCounters());
				tmpScriptLine.getPreRules().apply();
				log("    Counters after: " + counters.dumpCounters());
			}

			//process GROUPS
			if (tmpScriptLine.getSCRIPT_SRC_STMT_TYPE().equalsIgnoreCase(SCRIPT_LINE_TYPE_GRPON)) {
				//increase the group level
				procLevel = procLevel + 1;
				// The group's top, first body line and closing line are recorded; GRPOFF jumps
				// back to groupTops, and an empty group jumps to groupEnds.
				groupTops[procLevel] = lineRef;
				groupRefs[procLevel] = lineRef + 1;
				groupEnds[procLevel] = getGroupEndLine(tmpScriptLine.getSCRIPT_SRC_GROUP_ID());
				groupCounts[procLevel] = 0;
				groupCurrent[procLevel] = 0;
				log("***  group Start: " + tmpScriptLine.getSourceLine());
				if (generateComments)
					gen("# ----- group Start: " + tmpScriptLine.getSourceLine());

				final TDataMappingLine currentDataMapping = currentMapper.getDataMapping().dataMappingLineByScriptLineID(tmpScriptLine.getLineID());

				// The details are decoded before a blank value is replaced with "?", so a blank
				// group mapping reaches the unmapped check through tag 1 as "?".
				Utils.decodeLineElements(currentDataMapping.getDataMappingDetails(), tmpDataTags, true);
				if (currentDataMapping.getDataMappingDetails().trim().equalsIgnoreCase("")) {
					currentDataMapping.setDataMappingDetails("?");
				}
				final TDataMapTag tmpDataMapTag = currentDataMapping.dataMapTag(1);
				log("        group getting rows from Data Source ID " + tmpDataMapTag.getTableID());
				// The break leaves the main while loop directly, so post rules for this line are
				// skipped and only the footer is logged.
				if (tmpDataMapTag.getAssignment().equalsIgnoreCase("?")) {
					gen(log(" "));
					gen(log("    ERROR: The repeating group has not been mapped! "));
					gen(log("    ERROR: You must map the repeating group to a table."));
					gen(log(" "));
					gen("    Please look at the generation log for more details.");
					gen(" ");
					exitGen = true;
					result = false;
					break;
				}
				TScriptDataSource tmpScriptDataSource = null;
				// The data source is chosen from the table ID of the group mapping's first tag.
				tmpScriptDataSource = currentMapper.getDataSources().findDataSourceID(tmpDataMapTag.getTableID());
				log("        Data Source name is " + tmpScriptDataSource.getMapSourceTableName() + " (" + tmpScriptDataSource.getMapSourceTableName() + ")");

				for (int gm = 1; gm <= 40; gm++) {
					tempRowData[gm - 1] = NO_MAPPING_VALUE;
				}

				// Each blocs-detail tag has the form col=$dsId-col: e.g. "3=$12-5" copies column 5
				// of data source 12's current applicable row into child slot 3. For nested groups,
				// that current row is the outer group's row.
				Utils.decodeLineElements(currentMapper.getDataMapping().dataMappingLineByScriptLineID(tmpScriptLine.getLineID()).getDataMappingBlocsDetails(), parentChildTagsDecode, true);
				String tmpParentageMessage = "Filtering values are: ";
				String tmpMappingValue = null;
				for (int gm = 0; gm < parentChildTagsDecode.size(); gm++) {
					if (!parentChildTagsDecode.get(gm).trim().equalsIgnoreCase("")) {
						DecodeParentChildTag(parentChildTagsDecode.get(gm), para);
						tmpColumnNb = para[0];
						tmpParentDataSourceID = para[1];
						tmpParentDataSourceColumn = para[2];

						TScriptDataSource tmpScriptParentDataSource = currentMapper.getDataSources().findDataSourceID(tmpParentDataSourceID);
						// The three checks below throw a checked Exception, which ends generate
						// without the footer lines being logged.
						if (tmpScriptParentDataSource == null) {
							throw new Exception("ERROR: tmpScriptParentDataSource variable is null. Cannot find the parent data source id: '" + tmpParentDataSourceID + "'");
						}

						TDataSourceData sourceData = tmpScriptParentDataSource.getSourceData();
						if (sourceData == null) {
							throw new Exception("ERROR: sourceData variable is null.");
						}

						TDataSourceDataRows applicableData = sourceData.getApplicableData();
						if (applicableData == null) {
							throw new Exception("ERROR: applicableData variable is null.");
						}

						// Both column numbers in a tag are 1-based, hence the minus one on the
						// parent column here and on the child slot below.
						tmpMappingValue = applicableData.getCurrentRow().getValue(tmpParentDataSourceColumn - 1);
						tempRowData[tmpColumnNb - 1] = tmpMappingValue;
						tmpParentageMessage = tmpParentageMessage + tmpScriptDataSource.getDataStructure().getColumns().get(tmpColumnNb - 1).getTitle() + "=\"" + tmpMappingValue + "\" ";
					}
				}

				log("        Parent/Child processing:");
				log("            " + tmpParentageMessage);

				log("            " + tmpScriptDataSource.getSourceData().getApplicableData().size() + " row(s) in the child dataSource before applying Parent/Child filtering");
				// After filtering, the cursor is reset to the first row; groupDS then ties this
				// level to that source, so GRPOFF and the occurrence checks read its cursor.
				tmpScriptDataSource.getSourceData().applyParentChildFilters(tempRowData);
				log("            " + tmpScriptDataSource.getSourceData().getApplicableData().size() + " row(s) left in the child dataSource after applying Parent/Child filtering");
				tmpScriptDataSource.getSourceData().getApplicableData().first();
				groupDS[procLevel] = tmpScriptDataSource;
				groupCounts[procLevel] = tmpScriptDataSource.getSourceData().getApplicableData().size();

				if (tmpScriptDataSource.getSourceData().getApplicableData().eof()) //there is no row to process
				{
					log("            WARNING: There was no row to process for this group: '" + tmpScriptDataSource.getMapSourceTableName() + "' after applying Filtering and Parent/Child mapping.");
					if (scriptType.equalsIgnoreCase("FLD")) {
						gen(lineBlocStart + " Warning: The '" + tmpScriptDataSource.getMapSourceTableName() + "' group defined at this position did not have" + lineBlocStop);
						gen(lineBlocStart + "          any row to process after filtering and Parent-Child mapping. Block was bypassed." + lineBlocStop);
					}
					// With no rows, control jumps so that the next pass processes this group's
					// GRPOFF line, skipping the body.
					lineRef = groupEnds[procLevel] - 1;
				}

			}

			//handle the end of repeating groups
			else if (tmpScriptLine.getSCRIPT_SRC_STMT_TYPE().equalsIgnoreCase(SCRIPT_LINE_TYPE_GRPOFF)) {
				//process the last line of the group
				//if we have not reached the end of the dataSource then repeat this block of statements with the next line of the dataSource
				groupDS[procLevel].getSourceData().getApplicableData().next();
				if (groupDS[procLevel].getSourceData().getApplicableData().eof()) {
					if (generateComments) {
						gen("# ----- group End: " + tmpScriptLine.getSourceLine());
					}
					log("*** End of group. No more rows to process, exiting group.");
					//move one procedure level up
					procLevel = procLevel - 1;
				} else {
					log("      group processing next row from dataSource.");
					if (generateComments) {
						gen("# ----- Next row");
					}
					// Because this resets lineRef to an earlier line, the last-line exit test
					// below does not end the loop even when GRPOFF is the final script line.
					lineRef = groupTops[procLevel];
					groupCurrent[procLevel] = groupCurrent[procLevel] + 1;
				}
			} else if (tmpScriptLine.getSCRIPT_SRC_STMT_TYPE().equalsIgnoreCase(SCRIPT_LINE_TYPE_CONDON)) {
				condLevel = condLevel + 1;
				// Stores the CONDON line's ID so the normal lines in the block can look up its
				// mapping and rules; condApply is true on entry because CONDOFF resets its level
				// to true before leaving.
				condCurrent[condLevel] = tmpScriptLine.getLineID();
				gen("# Starting a Condition bloc");
				log("   Starting a Condition bloc");
			} else if (tmpScriptLine.getSCRIPT_SRC_STMT_TYPE().equalsIgnoreCase(SCRIPT_LINE_TYPE_CONDOFF)) {
				// Resetting the flag before leaving keeps a later block at the same level from
				// inheriting a failed result.
				condApply[condLevel] = true;
				condLevel = condLevel - 1;
				gen("# Ending a Condition bloc");
				log("   Ending a Condition bloc");
			} else {
				//else handle normal lines
				boolean applyThisLine = true;

				//if condLevel > 0 and condApply[condLevel] then evaluate and act accordingly
				if (condLevel > 0 && condApply[condLevel]) {
					TDataMappingLine currentDataMapping = currentMapper.getDataMapping().dataMappingLineByScriptLineID(condCurrent[condLevel]);

					currentDataMapping.initializeMappingDetails();

					boolean failed = false;
					// Tag p+1 pairs with rule p+1; the tested value is the mapped column of the
					// source's current applicable row.
					for (int p = 0; p < currentDataMapping.getNumConds(); p++) {
						final TDataMapTag tmpDataMapTag = currentDataMapping.dataMapTag(p + 1);
						TScriptDataSource tmpScriptDataSource;
						if (!tmpDataMapTag.getAssignment().equalsIgnoreCase("?")) {
							System.out.println("TUNILOADSCRIPT,  tmpDataMapTag.tableID:" + tmpDataMapTag.getTableID());
							tmpScriptDataSource = currentMapper.getDataSources().findDataSourceID(tmpDataMapTag.getTableID());
							// For an empty source, only the error lines are written and the loop
							// moves on to the next condition.
							if (tmpScriptDataSource.getSourceData().getApplicableData().size() == 0) {
								//there is no row to process
								gen(log(" "));
								gen(log("    ERROR: There are no rows to process in the dataSource for the Condition bloc! "));
							}
							else {
								final String tmpString = tmpScriptDataSource.getSourceData().getApplicableData().getCurrentRow().getValue(tmpDataMapTag.getColumnID() - 1);
								final TConditionBlocRule rule = currentDataMapping.getRulesStr(p + 1);

								log("    Applying condition rule: " + rule.getOperatorName() + " with constant value:" + rule.getConstantValue() + " , on data:" + tmpString);

								rule.setTestValue(tmpString);
								if (rule.getResult()) {
									//continue with this line
								} else {
									failed = true;
									break;
								}
							};
						}
						else {
							// This break leaves only the condition loop; exitGen and result make
							// the main loop stop after this line at the latest.
							gen(log(" "));
							gen(log("    ERROR: The condition bloc has not been mapped for the line: " + (tmpScriptLine.getLineSeq() - 1)));
							gen(log("    ERROR: You must map the condition to a table."));
							gen(log(" "));
							gen("    Please look at the generation log for more details.");
							gen(" ");
							exitGen = true;
							result = false;
							break;
						};
					};
					if (failed) {
						condApply[condLevel] = false;
					} else {
						condApply[condLevel] = true;
						log("   All conditions rules passed.");
					};
				};
				if (procLevel > 0) {
					applyThisLine = false;
					//handle the line occurence
					if (!tmpScriptLine.isApplyOnFirstGroupItemOnly() && !tmpScriptLine.isApplyOnIntermediateItemOnly() && !tmpScriptLine.isApplyOnLastGroupItemOnly() || tmpScriptLine.isApplyOnFirstGroupItemOnly() && tmpScriptLine.isApplyOnIntermediateItemOnly() && tmpScriptLine.isApplyOnLastGroupItemOnly()) {
						applyThisLine = true;
					} else {
						// The three checks are ORed together: with only the first-item flag set, a
						// line in a 3-row group is written on row 1 only.
						if (tmpScriptLine.isApplyOnFirstGroupItemOnly() && groupDS[procLevel].getSourceData().getApplicableData().isFirst()) {
							applyThisLine = true;
						};
						if (tmpScriptLine.isApplyOnIntermediateItemOnly() && !groupDS[procLevel].getSourceData().getApplicableData().isFirst() && !groupDS[procLevel].getSourceData().getApplicableData().isLast()) {
							applyThisLine = true;
						};
						if (tmpScriptLine.isApplyOnLastGroupItemOnly() && groupDS[procLevel].getSourceData().getApplicableData().isLast()) {
							applyThisLine = true;
						};
					};
					// A one-row group is both first and last, so this overrides the flags above:
					// the line applies unless it is marked to be excluded on a single item.
					if (groupDS[procLevel].getSourceData().getApplicableData().isFirst() && groupDS[procLevel].getSourceData().getApplicableData().isLast()) {
						applyThisLine = !tmpScriptLine.isExcludeOnSingleGroupItemOnly();
					};
					if (!applyThisLine) {
						log("      Line has been excluded from generation due to line occurrence filter options");
					};
				};

				// A failed condition excludes the line whatever the group occurrence tests
				// decided.
				if (condLevel > 0 && !condApply[condLevel]) {
					applyThisLine = false;
					log("     At least one condition rule failed, the line will not be applied.");
				};
				if (applyThisLine) {
					// A line with non-null blank mapping details and no counter mapping is copied
					// unchanged; a null details value takes the substitution path instead.
					if (tmpMappingLine.getDataMappingDetails() != null && tmpMappingLine.getDataMappingDetails().trim().equalsIgnoreCase("") && tmpScriptLine.getSCRIPT_SRC_COUNTERS_MAPPING().trim().equalsIgnoreCase("")) {
						gen(tmpScriptLine.getSourceLine());
					} else {
						String tmpStatement = "";
						// FLD scripts decode the source and the encoded text separately with the
						// third argument true; for other types both lists are decoded from the
						// source line with false.
						if (tmpScriptLine.getOwner().getScriptType().equalsIgnoreCase("FLD")) {
							Utils.decodeLineElements(tmpScriptLine.getSourceLine(), tmpScriptLine.getSourceStringDecode(), true);
							Utils.decodeLineElements(tmpScriptLine.getEncodedLine(), tmpScriptLine.getSourceEncodedStringDecode(), true);
						} else {
							Utils.decodeLineElements(tmpScriptLine.getSourceLine(), tmpScriptLine.getSourceStringDecode(), false);
							Utils.decodeLineElements(tmpScriptLine.getSourceLine(), tmpScriptLine.getSourceEncodedStringDecode(), false);
						}
						Utils.decodeLineElements(tmpScriptLine.getSCRIPT_SRC_COUNTERS_MAPPING(), tmpScriptLine.getCounterAssignments(), true);
						final TDataMappingLine currentDataMapping = currentMapper.getDataMapping().dataMappingLineByScriptLineID(tmpScriptLine.getLineID());
						currentDataMapping.initializeMappingDetails();
						Utils.decodeLineElements(currentDataMapping.getDataMappingDetails(), tmpDataTags, true);
						// Source and encoded tokens are read by the same index, so the encoded
						// list must have at least as many entries as the source list.
						for (int i = 0; i < tmpScriptLine.getSourceStringDecode().size(); i++) {
							String tmpString = tmpScriptLine.getSourceStringDecode().get(i);
							final String myTemp = tmpScriptLine.getSourceEncodedStringDecode().get(i);

							//handling counters substitutions
							if (myTemp != null && myTemp.length() >= 2 && myTemp.substring(0, 2).equalsIgnoreCase("%H")) {
								final int myRes = DecodeCounterSeq(tmpScriptLine.getSourceEncodedStringDecode().get(i));
								if (tmpScriptLine.getCounterAssignments().isEmpty()) {
									tmpTarget = "?";
								} else
									tmpTarget = DecodeCounterTag(tmpScriptLine.getCounterAssignments().get(myRes - 1));

								// A "?" or "$" target leaves the token text as written in the
								// script.
								if (tmpTarget.equalsIgnoreCase("?") || tmpTarget.equalsIgnoreCase("$"))//no mapping is performed, the counter value comes must have been manually injected
								{
									//no change is made, value in tmpString remains unchanged
								} else
									tmpString = new Integer(counters.findCounterByID(new Integer(tmpTarget).intValue()).getValue()).toString();
							};

							// A %D token picks a mapping tag by sequence; a missing tag or a "?"
							// or "#" assignment leaves the token text unchanged.
							if (myTemp != null && myTemp.length() >= 2 && myTemp.substring(0, 2).equalsIgnoreCase("%D")) {
								tmpSeq = DecodeDataSeq(tmpScriptLine.getSourceEncodedStringDecode().get(i));
								final TDataMapTag tmpDataMapTag = currentDataMapping.dataMapTag(tmpSeq);
								TScriptDataSource tmpScriptDataSource;
								if (tmpDataMapTag != null && !tmpDataMapTag.getAssignment().equalsIgnoreCase("?") && !tmpDataMapTag.getAssignment().equalsIgnoreCase("#")) {
									tmpScriptDataSource = currentMapper.getDataSources().findDataSourceID(tmpDataMapTag.getTableID());
									if (tmpScriptDataSource.getSourceData().getApplicableData().size() == 0) {
										final String tmp = "# WARNING: NO DATA IN THIS TABLE, SKIPPING REPEATING GROUP.";
										log(tmp);
										gen(tmp);
										// This break leaves only the token loop. The line is
										// marked as not applied, so the statement built so far
										// is not written.
										applyThisLine = false;
										break;
									};

									// Outside any group, a mapped source must have exactly one
									// applicable row; more rows stop generation with result false.
									if (procLevel == 0 && tmpScriptDataSource.getSourceData().getApplicableData().size() > 1) {
										gen(log(" "));
										gen(log("    ERROR: There are " + tmpScriptDataSource.getSourceData().getApplicableData().size() + " rows to process in the table: '" + tmpScriptDataSource.getDataStructure().getTitle() + "' "));
										gen(log("    ERROR: For non-repeating group data sources, the script generator "));
										gen(log("    ERROR: is unable to process the mapping as it would result in an "));
										gen(log("    ERROR: invalid script statement (oversized data). "));
										gen(log(" "));
										gen("    Please look at the generation log for more details.");
										gen(" ");
										exitGen = true;
										result = false;
										break;
									};

									// A null current row only drops this line; the remaining
									// tokens are still processed and generation continues.
									if (tmpScriptDataSource.getSourceData().getApplicableData().getCurrentRow() == null) {
										gen(log(" "));
										gen(log("    ERROR: Line " + (lineRef + 1) + ": " + tmpScriptLine.getSourceLine()));
										gen(log("    ERROR: The script line is mapped with a dataSource that has "));
										gen(log("    ERROR: no row to get data from at this position in the script."));
										gen(log("    ERROR: This can be because of the following: "));
										gen(log("    ERROR:   - The line has been mapped with a dataSource assigned "));
										gen(log("    ERROR:     to a repeating group, but this line is located outside "));
										gen(log("    ERROR:     of the repeating group, hence no data to process."));
										gen(log(" "));
										applyThisLine = false;
									} else if (StringUtils.isEmpty(tmpScriptDataSource.getSourceData().getApplicableData().getCurrentRow().getValue(tmpDataMapTag.getColumnID() - 1))) {
										log("    Line id: '" + tmpScriptDataSource.getSourceData().getApplicableData().getCurrentRow().getId() + "'" + " has been removed as there was no data available for this field");
										applyThisLine = false;
									} else {
										tmpString = tmpScriptDataSource.getSourceData().getApplicableData().getCurrentRow().getValue(tmpDataMapTag.getColumnID() - 1);

										final TDataColumnStructure tds = tmpScriptDataSource.getDataStructure().getColumns().get(tmpDataMapTag.getColumnID() - 1);
										if (getGEN_LOG_LEVEL() > 5) {
											log("              ------------------------");
											log("              Substitution Analysis: ");
											log("                Data mapped with table [" + tmpScriptDataSource.getMapSourceTableName() + "]," + " column [" + tmpScriptDataSource.getDataStructure().getColumns().get(tmpDataMapTag.getColumnID() - 1).getTitle() + "].");
											log("                Value being processed: [" + tmpString + "]");
											log("                Column Description:");
											for (int subst = 0; subst < tds.getLeft().size(); subst++) {
												final String key = tds.getLeft().get(subst);
												final String value = tds.getRight().get(subst);
												if (value.trim().equalsIgnoreCase("")) {
													//no value
													log("                  Line " + subst + "> " + key);
												} else {
													log("                  Line " + subst + "> " + key + "=" + value);
												};
											};
											if (tmpString != null) {
												log("                Substitution found for that value [" + tds.getSubst(tmpString) + "].");
											};
											log("              ------------------------");
										};
										// A non-empty substitution defined on the column replaces
										// the raw value; FLD values are then quoted by PBFQuoted
										// when they contain an inner space.
										final String substitution = tds.getSubst(tmpString);
										if (tmpString != null && substitution != null && !substitution.equalsIgnoreCase("")) {
											log("Value \"" + tmpString + "\" has been substituted with \"" + substitution + "\".");
											tmpString = substitution;
										};
										if (tmpString != null) {
											if (tmpScriptLine.getOwner().getScriptType().equalsIgnoreCase("FLD")) {
												tmpString = PBFQuoted(tmpString);
											}
										};
									};
								};
							};
							// FLD tokens each get a trailing space and other types are joined
							// directly: tokens "A" and "B" give "A B " or "AB".
							if (!tmpScriptLine.getOwner().getScriptType().equalsIgnoreCase("FLD")) {
								tmpStatement = tmpStatement + tmpString + "";
							} else {
								tmpStatement = tmpStatement + tmpString + " ";
							};
						};
						// This break leaves the main loop after a row-count error, skipping this
						// line's output and post rules.
						if (!result) {
							break;
						};
						if (applyThisLine) {
							gen(tmpStatement);
						};
					};
				};
			};
			
			//execute post-processing rules if any
			if (tmpScriptLine.getPostRules().size() > 0) {
				log("  Post-Processing rules are defined, apply them.");
				log("    Counters before: " + counters.dumpCounters());
				tmpScriptLine.getPostRules().apply();
				log("    Counters after: " + counters.dumpCounters());
			};
			// The loop ends after the last line runs, unless that line jumped back, as GRPOFF
			// does.
			if (lineRef == (lines.size() - 1)) {
				exitGen = true;
			};
		};
		log(" ");
		log("Finished at " + new Date().toString());
		log("End of script generation.");
		log(" ");
		log("****  END OF SCRIPT GENERATION  ***");
		log(" ");
		// The work lists are cleared and the buffer is released; the results stay in generationLog
		// and outputLog.
		tmpDataTags.clear();
		tempRowData = null;
		parentChildTagsDecode.clear();
	}

	public TScriptCounters getCounters() {
		return counters;
	}

	public String getDataFilterEX() {
		return this.dataFilterEX;
	}

	public String getDataFilterIN() {
		return this.dataFilterIN;
	}

	public TDataMappers getDataMappers() {
		return this.dataMappers;
	}

	public String getDbLink() {
		return this.dbLink;
	}

	public String getFileName() {
		return this.FILE_NAME;
	}

	public void setFileName(String fileName) {
		this.FILE_NAME = fileName;
	}

	public int getGEN_LOG_LEVEL() {
		return this.GEN_LOG_LEVEL;
	}

	public TTntStringList getGenerationLog() {
		return this.generationLog;
	}

	/**
	 * Returns the generationLog list object itself, not a copy; a FLD skip replaces that object,
	 * so a reference obtained earlier will not see the skip output.
	 */
	public List<String> getGenerationOutputAsArray() {
		return this.generationLog;
	}

	public String getGenerationOutputAsString() {
		return this.generationLog.toString();
	}

	/**
	 * Scans from the top and returns the first GRPOFF with this group ID, or -1 when none exists;
	 * if two groups share an ID, the first match is used.
	 */
	private int getGroupEndLine(final int aGroupID) {
		int result;

		for (int i = 0; i < lines.size(); i++) {
			if (lines.getLine(i).getSCRIPT_SRC_GROUP_ID() == aGroupID && lines.getLine(i).getSCRIPT_SRC_STMT_TYPE().equalsIgnoreCase(SCRIPT_LINE_TYPE_GRPOFF)) {
				result = i;
				return result;
			};
		};
		result = -1;
		return -1;
	}

	public Integer getHistorySequence() {
		return this.historySequence;
	}

	public String getInventoryMasterOrgID() {
		return this.inventoryMasterOrgID;
	}

	public String getLanguages() {
		return this.languages;
	}

	public String getLineFilterEX() {
		return this.lineFilterEX;
	}

	public String getLineFilterIN() {
		return this.lineFilterIN;
	}

	public TSourceLines getLines() {
		return lines;
	}

	/**
	 * Returns the outputLog list object itself, so later log calls show up in it.
	 */
	public List<String> getLogOutputAsArray() {
		return this.outputLog;
	}

	String getLogOutputAsString() {
		return this.outputLog.toString();
	}

	public int getMapperId() {
		return this.mapperId;
	}

	public String getMode() {
		return this.mode;
	}

	public String getOperatingUnitID() {
		return this.operatingUnitID;
	}

	public TTntStringList getOutputLog() {
		return this.outputLog;
	}

	public List<String> getParams() {
		return this.params;
	}

	public Integer getSCRIPT_HDR_ID() {
		return this.ID;
	}

	public String getSCRIPT_HDR_IMPORTED_FILENAME() {
		return this.SCRIPT_HDR_IMPORTED_FILENAME;
	}

	public String getSCRIPT_HDR_NAME() {
		return this.NAME;
	}

	public void setSCRIPT_HDR_NAME(final String name) {
		this.NAME = name;
	}

	public String getScriptType() {
		return this.scriptType;
	}

	public void setScriptType(final String scriptType) {
		this.scriptType = scriptType;
	}

	public String getXML_FILE_HEADER() {
		return this.XML_FILE_HEADER;
	}

	public boolean isGenerateComments() {
		return generateComments;
	}

	public boolean isGenerateExcelTemplates() {
		return generateExcelTemplates;
	}

	/**
	 * Returning the message lets gen(log(x)) write the same text to both lists in one call.
	 */
	private String log(final String msg) {
		this.outputLog.add(msg);
		return msg;
	}

	public void setHistorySequence(final Integer historySequence) {
		this.historySequence = historySequence;
	}

	/**
	 * Only records a notice in the generated output and always returns null.
	 */
	public String validate() {
		gen("Validation for RSC tables not supported!");
		return null;
	}
	
	/**
	 * Wraps the untrimmed value in double quotes when its trimmed form contains a space: "a b"
	 * becomes "\"a b\"", while " ab " is returned unchanged.
	 */
	public static String PBFQuoted(String value) {
		int i = value.trim().indexOf(" ");
		if (i != -1) {
			return "\"" + value + "\"";
		}
		return value;
	}

	/**
	 * Parses col=$dsId-col into result[0..2]: "3=$12-5" yields 3, 12 and 5. The text before '='
	 * and between '$' and '-' must be plain integers without spaces, while the last part is
	 * trimmed before parsing.
	 */
	public static void DecodeParentChildTag(String tag, Integer[] result) {
		// result: columnNb, dataSourceID, parentDataSourceColumn

		String tmpTag;

		int i = tag.indexOf("=");
		int j;

		tmpTag = tag.substring(0, i);

		result[0] = new Integer(tmpTag);

		// find the sign $
		i = tag.indexOf("$");

		// find the sign -
		j = tag.indexOf("-");

		tmpTag = tag.substring(i + 1, j);
		result[1] = new Integer(tmpTag);

		if ((j + 1) == tag.length()) {
			tmpTag = new Character(tag.charAt(j + 1)).toString();
		} else {
			tmpTag = tag.substring(j + 1);
		}
		result[2] = new Integer(tmpTag.trim());
	}

	/**
	 * Returns -1 for null or for three or fewer characters; otherwise it parses the characters
	 * between the two-character prefix and the final character, so "%D12X" gives 12 and a
	 * non-numeric middle throws NumberFormatException.
	 */
	public static int DecodeDataSeq(String tag) {
		String res;

		if (tag == null) {
			return -1;
		}

		if (tag.length() <= 3) {
			return -1;
		}
		res = tag.substring(2, tag.length() - 1);

		return (new Integer(res)).intValue();
	}

	/**
	 * Drops the first character: "C7" gives "7", while a value of zero or one character gives "$",
	 * which generate treats as no mapping.
	 */
	public static String DecodeCounterTag(String tag) {
		if (tag == null) {
			return null;
		}

		if (tag.length() <= 1) {
			return "$";
		} else {
			return tag.substring(1);
		}
	}

	/**
	 * Same rules as DecodeDataSeq, applied to %H tokens: "%H3X" gives 3, and that result is used
	 * as a 1-based index into the counter assignments.
	 */
	public static int DecodeCounterSeq(String tag) {
		String res;

		if (tag == null) {
			return -1;
		}

		if (tag.length() <= 3) {
			return -1;
		}
		res = tag.substring(2, tag.length() - 1);
		return (new Integer(res)).intValue();
	}
}
