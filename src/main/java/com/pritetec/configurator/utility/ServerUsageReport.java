/*
 * Builds an Excel workbook in memory, using Apache POI, that reports usage across the server and
 * for each project. The constructor looks up the DAOs, creates the workbook and its shared cell
 * styles, and loads each project's data-file size and last-access time once.
 * generateServerUsageReport then writes an "Index" sheet with host, licence and total figures,
 * followed by one summary row per project, grouped by group name. For each project it also creates
 * five linked sheets: summary, labels, profiles, scenarios and job history. The helpers that fill
 * those sheets read the current project and its per-project beans from instance fields set in the
 * main loop, and each one takes or returns a row index so that blocks stack without overlapping.
 */
package com.pritetec.configurator.utility;

import com.zenrilin.configurator.license0001.LicenseDocument;
import com.pritetec.configurator.autoinjectors.general.GeneralConstants;
import com.pritetec.configurator.dao.MiscDao;
import com.pritetec.configurator.dao.ProfileDao;
import com.pritetec.configurator.dao.ProjectDao;
import com.pritetec.configurator.dao.ProjectGenerationDao;
import com.pritetec.configurator.dao.ScenarioDao;
import com.pritetec.configurator.dao.SystemGenerationHistoryDao;
import com.pritetec.configurator.dao.UserDao;
import com.pritetec.configurator.domain.AppliedPatch;
import com.pritetec.configurator.domain.IdAndName;
import com.pritetec.configurator.domain.IdAndNameImpl;
import com.pritetec.configurator.domain.IdAndNameUtils;
import com.pritetec.configurator.domain.Project;
import com.pritetec.configurator.domain.ProjectAccessRecord;
import com.pritetec.configurator.domain.User;
import com.pritetec.configurator.scenario.allpending.PendingJob;
import com.pritetec.configurator.scenario.generation.queue.Script;
import com.pritetec.configurator.service.DataService;

import java.io.FileInputStream;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

import org.apache.commons.io.IOUtils;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.DataFormat;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.RichTextString;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * An instance builds a single workbook. A second call to generateServerUsageReport would try to
 * create another sheet named "Index", and POI rejects duplicate sheet names, so a new instance is
 * needed for each report.
 */
public class ServerUsageReport {
	private String configuratorVersion;
	private UserDao userDao;
	private ProjectDao projectDao;
	private MiscDao miscDao;
	private SystemGenerationHistoryDao systemGenerationHistoryDao;
	/**
	 * The one workbook every method writes into. Sheets appear in the order they are created:
	 * Index first, then five sheets per project.
	 */
	private Workbook wb;

	/**
	 * Bold, single-underlined font, used for titles and column headings across all sheets.
	 */
	private CellStyle csBoldUnderline;
	/**
	 * Blue, single-underlined font without bold. It is applied to every cell that holds a
	 * HYPERLINK formula so the cell looks like a link.
	 */
	private CellStyle csBlueUnderline;
	/**
	 * Thousands-grouping number format, used for row counts, cell counts and sizes in MiB.
	 */
	private CellStyle numberFormatStyle;
	/**
	 * Formats dates as year.month.day-hour:minute:second on the 24-hour clock. It is shared by
	 * every date column this class writes.
	 */
	final SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd-HH:mm:ss");

	/**
	 * These four beans, together with project, are reassigned for each project in the inner loop
	 * of generateServerUsageReport, after that project's context has been set. The helper methods
	 * read them instead of taking parameters, so they hold the right values only while that loop
	 * is running.
	 */
	private ProjectGenerationDao projectGenerationDao = null;
	private DataService dataService = null;
	private ScenarioDao scenarioDao = null;
	private ProfileDao profileDao = null;
	/**
	 * The project currently being reported on. addHeader, the statistics writers and
	 * addJobHistoryToSheet read its name, id and metadata.
	 */
	private Project project;

	/**
	 * Keyed by project id, with whole mebibytes as the value. It is read when totalling the server
	 * and group sizes and again for each project's Size column.
	 */
	private Map<Integer, Integer> projectIdToProjectDatafileSizeInMebiBytesMap;
	/**
	 * Keyed by project id. A project with no entry shows "N/A" wherever its last access is
	 * printed.
	 */
	private Map<Integer, Date> projectToLastAccessedMap;
	private CreationHelper createHelper;

	/**
	 * Fetches the DAOs from Spring and prepares the workbook and styles. The size and last-access
	 * maps are read here rather than during generation, so the size and last-accessed columns
	 * reflect data as of construction time.
	 */
	public ServerUsageReport(String configuratorVersion) {
		this.configuratorVersion = configuratorVersion;
		userDao = SpringUtil.getBean(UserDao.class);
		projectDao = SpringUtil.getBean(ProjectDao.class);
		miscDao = SpringUtil.getBean(MiscDao.class);
		systemGenerationHistoryDao = SpringUtil.getBean(SystemGenerationHistoryDao.class);
		wb = new XSSFWorkbook();
		// With CREATE_NULL_AS_BLANK, Row.getCell on an index that has no cell returns a new blank
		// cell instead of null.
		wb.setMissingCellPolicy(Row.CREATE_NULL_AS_BLANK);
		createHelper = wb.getCreationHelper();

		csBoldUnderline = wb.createCellStyle();
		Font fontBoldUnderline = wb.createFont();
		fontBoldUnderline.setBoldweight(Font.BOLDWEIGHT_BOLD);
		fontBoldUnderline.setUnderline(Font.U_SINGLE);
		csBoldUnderline.setFont(fontBoldUnderline);

		csBlueUnderline = wb.createCellStyle();
		Font fontBlueBoldUnderline = wb.createFont();
		fontBlueBoldUnderline.setUnderline(Font.U_SINGLE);
		fontBlueBoldUnderline.setColor(IndexedColors.BLUE.getIndex());
		csBlueUnderline.setFont(fontBlueBoldUnderline);

		numberFormatStyle = wb.createCellStyle();
		DataFormat format = wb.createDataFormat();
		// The pattern groups digits by thousands, so for example 1234567 displays as 1,234,567.
		numberFormatStyle.setDataFormat(format.getFormat("###,###,###,###"));

		// Both maps are loaded once here and then consulted for every project returned by
		// getAllProjects during generation.
		projectIdToProjectDatafileSizeInMebiBytesMap = SpringUtil.getBean(ProjectDao.class)
				.getProjectIdToProjectDatafileSizeInMebiBytesMap();
		projectToLastAccessedMap = SpringUtil.getBean(ProjectDao.class).getProjectIdToLastAccessedTimeMap();
	}

	/**
	 * Writes the whole report in this order: groups the projects and totals their sizes, writes
	 * the host and licence block, gathers scenario names across all projects, then writes one
	 * Index row per project and builds that project's sheets. It returns the workbook field for
	 * the caller to write out.
	 */
	public Workbook generateServerUsageReport() {

		List<Project> allProjects = projectDao.getAllProjects();
		// Groups are ordered by the name comparator, and the projects within each group by
		// Project.CaseInsensitiveNameComparator. The Index therefore lists groups, and the
		// projects inside each group, in that sort order.
		SortedMap<IdAndName, SortedSet<Project>> groupToProjectSetMap = new TreeMap<IdAndName, SortedSet<Project>>(
				new IdAndNameUtils.IdAndNameComparatorByName());
		Map<Integer, IdAndName> groupIdToGroupMap = IdAndNameUtils.getIdToIdAndNameMap(userDao.getGroups());
		int totalSizeAllProjects = 0;

		// Shared map key for every project whose group id is null. It is later recognised by
		// reference, not by name, and printed as "[No Group]".
		IdAndName GROUP_NULL_GROUP = new IdAndNameImpl(-1,
				"zzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzz");

		// Files each project under its group and adds its data-file size to the server total. For
		// example, projects of 10, 25 and 5 MiB give totalSizeAllProjects = 40.
		for (Project project : allProjects) {
			IdAndName group = null;
			if (project.getGroupId() == null) {
				group = GROUP_NULL_GROUP;
			} else {
				group = groupIdToGroupMap.get(project.getGroupId());
			}
			SortedSet<Project> projectsForGroup = groupToProjectSetMap.get(group);
			if (null == projectsForGroup) {
				// The first project seen for a group creates that group's sorted set, which later
				// projects of the same group join.
				projectsForGroup = new TreeSet<Project>(new Project.CaseInsensitiveNameComparator());
				groupToProjectSetMap.put(group, projectsForGroup);
			}
			projectsForGroup.add(project);
			Integer size = projectIdToProjectDatafileSizeInMebiBytesMap.get(project.getId());
			totalSizeAllProjects = totalSizeAllProjects + size.intValue();
		}

		Map<IdAndName, Integer> groupToCumulativeProjectSizeMap = new HashMap<IdAndName, Integer>();
		for (IdAndName group : groupToProjectSetMap.keySet()) {
			SortedSet<Project> projectsForGroup = groupToProjectSetMap.get(group);
			int size = 0;
			for (Project project : projectsForGroup) {
				size = size + projectIdToProjectDatafileSizeInMebiBytesMap.get(project.getId()).intValue();
			}
			groupToCumulativeProjectSizeMap.put(group, size);
		}

		// The Index sheet is created before any project sheet, so it is the first tab. r is the
		// next row index to write and c the next column index; c is reset to 0 before each new
		// row.
		Sheet sheet = wb.createSheet("Index");

		int r = 0;
		int c = 0;

		Row row = null;
		Cell cell = null;

		// Row 0 holds the report title in column A and, in column B, the generation time as
		// printed by Date.toString.
		row = sheet.createRow(r++);
		cell = row.createCell(c++);
		cell.setCellType(Cell.CELL_TYPE_STRING);
		cell.setCellValue(generatenRichTextString("Configurator Usage Report"));
		cell.setCellStyle(csBoldUnderline);

		cell = row.createCell(c++);
		cell.setCellType(Cell.CELL_TYPE_STRING);
		cell.setCellValue(generatenRichTextString("" + new Date()));
		cell.setCellStyle(csBoldUnderline);

		c = 0;
		// Spacer row. Each spacer in this class is a row with a single empty-string cell in column
		// A.
		row = sheet.createRow(r++);
		cell = row.createCell(c++);
		cell.setCellType(Cell.CELL_TYPE_STRING);
		cell.setCellValue(generatenRichTextString(""));

		c = 0;
		// Row 2 holds eight headings, which line up column for column with the eight values
		// written on row 3 below.
		row = sheet.createRow(r++);
		cell = row.createCell(c++);
		cell.setCellType(Cell.CELL_TYPE_STRING);
		cell.setCellValue(generatenRichTextString("Host Name"));
		cell.setCellStyle(csBoldUnderline);

		cell = row.createCell(c++);
		cell.setCellType(Cell.CELL_TYPE_STRING);
		cell.setCellValue(generatenRichTextString("Host Address"));
		cell.setCellStyle(csBoldUnderline);

		cell = row.createCell(c++);
		cell.setCellType(Cell.CELL_TYPE_STRING);
		cell.setCellValue(generatenRichTextString("Version"));
		cell.setCellStyle(csBoldUnderline);

		cell = row.createCell(c++);
		cell.setCellType(Cell.CELL_TYPE_STRING);
		cell.setCellValue(generatenRichTextString("Licensed To"));
		cell.setCellStyle(csBoldUnderline);

		cell = row.createCell(c++);
		cell.setCellType(Cell.CELL_TYPE_STRING);
		cell.setCellValue(generatenRichTextString("License User Count"));
		cell.setCellStyle(csBoldUnderline);

		cell = row.createCell(c++);
		cell.setCellType(Cell.CELL_TYPE_STRING);
		cell.setCellValue(generatenRichTextString("License Expiration"));
		cell.setCellStyle(csBoldUnderline);

		cell = row.createCell(c++);
		cell.setCellType(Cell.CELL_TYPE_STRING);
		cell.setCellValue(generatenRichTextString("Project Count"));
		cell.setCellStyle(csBoldUnderline);

		cell = row.createCell(c++);
		cell.setCellType(Cell.CELL_TYPE_STRING);
		cell.setCellValue(generatenRichTextString("Size (MiB)"));
		cell.setCellStyle(csBoldUnderline);

		// Row 3 starts with the host name and address from InetAddress.getLocalHost(). Any failure
		// here is rethrown as an Error, which aborts the whole report.
		try {
			c = 0;
			row = sheet.createRow(r++);
			cell = row.createCell(c++);
			cell.setCellType(Cell.CELL_TYPE_STRING);
			cell.setCellValue(generatenRichTextString(InetAddress.getLocalHost().getHostName()));

			cell = row.createCell(c++);
			cell.setCellType(Cell.CELL_TYPE_STRING);
			cell.setCellValue(generatenRichTextString(InetAddress.getLocalHost().getHostAddress()));
		} catch (Exception e) {
			throw new Error(e);
		}
		// c carries on from inside the try block, so the version lands in column C under
		// "Version".
		cell = row.createCell(c++);
		cell.setCellType(Cell.CELL_TYPE_STRING);
		cell.setCellValue(generatenRichTextString(configuratorVersion));

		FileInputStream fis = null;
		LicenseDocument licenseDocument = null;
		// Reads the whole licence file into memory and decrypts it with LicenseEncryptor. Any
		// failure to read or decrypt becomes an Error. closeQuietly in the finally block closes
		// the stream on both paths and tolerates a null stream if the open itself failed.
		try {
			fis = new FileInputStream(GeneralConstants.CONFIGURATION_LICENCE_FILE);
			byte[] encryptedLicense = IOUtils.toByteArray(fis);
			licenseDocument = LicenseEncryptor.decryptLicense(encryptedLicense);
		} catch (Exception e) {
			throw new Error(e);
		} finally {
			IOUtils.closeQuietly(fis);
		}
		// If the licence has no expiration date, the "License Expiration" cell shows "N/A".
		String expirationDateString = "N/A";
		if (null != licenseDocument.getLicense().getExpirationDate()) {
			expirationDateString = licenseDocument.getLicense().getExpirationDate();
		}

		cell = row.createCell(c++);
		cell.setCellType(Cell.CELL_TYPE_NUMERIC);
		cell.setCellValue(licenseDocument.getLicense().getCompanyName());

		cell = row.createCell(c++);
		cell.setCellType(Cell.CELL_TYPE_NUMERIC);
		cell.setCellValue(licenseDocument.getLicense().getMaximumConcurrentUserSessions());

		cell = row.createCell(c++);
		cell.setCellType(Cell.CELL_TYPE_STRING);
		cell.setCellValue(generatenRichTextString(expirationDateString));

		// The project count is the size of the getAllProjects list. The size is the server-wide
		// sum computed in the first loop, shown with thousands separators.
		cell = row.createCell(c++);
		cell.setCellType(Cell.CELL_TYPE_NUMERIC);
		cell.setCellValue(allProjects.size());

		cell = row.createCell(c++);
		cell.setCellType(Cell.CELL_TYPE_NUMERIC);
		cell.setCellValue(totalSizeAllProjects);
		cell.setCellStyle(numberFormatStyle);

		c = 0;
		row = sheet.createRow(r++);
		cell = row.createCell(c++);
		cell.setCellType(Cell.CELL_TYPE_STRING);
		cell.setCellValue(generatenRichTextString(""));

		// Builds the union of scenario names used by any project. The project context is set
		// before the bean is fetched so that each lookup runs against that project. The TreeSet
		// sorts the names and drops duplicates, so {A, B} and {B, C} give [A, B, C].
		SortedSet<String> allScenariosAllProjects = new TreeSet<String>();
		for (Project project : allProjects) {
			CurrentProjectContextHolder.setState(project.getId().intValue());
			ProjectGenerationDao projectGenerationDao = SpringUtil.getBean(ProjectGenerationDao.class);
			allScenariosAllProjects.addAll(projectGenerationDao.getScenarioNameToLastUsageMap().keySet());
		}
		// Row 5 holds the label in column A and the set's bracketed toString form, such as "[A, B,
		// C]", in column B.
		row = sheet.createRow(r++);
		c = 0;
		cell = row.createCell(c++);
		cell.setCellType(Cell.CELL_TYPE_STRING);
		cell.setCellValue(generatenRichTextString("SCENARIOS IN USE:"));
		cell.setCellStyle(csBoldUnderline);
		cell = row.createCell(c++);
		cell.setCellType(Cell.CELL_TYPE_STRING);
		cell.setCellValue(generatenRichTextString(allScenariosAllProjects.toString()));
		// createRow(r++) has already advanced r, so r - 1 is the row just written. The merge spans
		// column B (index 1) through column index 100 so the long list has room.
		sheet.addMergedRegion(new CellRangeAddress(r - 1, r - 1, 1, 100));

		c = 0;
		row = sheet.createRow(r++);
		cell = row.createCell(c++);
		cell.setCellType(Cell.CELL_TYPE_STRING);
		cell.setCellValue(generatenRichTextString(""));

		c = 0;
		row = sheet.createRow(r++);
		cell = row.createCell(c++);
		cell.setCellType(Cell.CELL_TYPE_STRING);
		cell.setCellValue(generatenRichTextString(""));

		// The project table heading goes on row 8. The returned r is 9, where the first group row
		// starts.
		r = usageReport_printProjectStatHeader(sheet, r);

		// Each group gets one row with its name in column A, followed by one row per project with
		// its data starting in column B.
		for (IdAndName group : groupToProjectSetMap.keySet()) {
			SortedSet<Project> projectsForGroup = groupToProjectSetMap.get(group);
			String groupName = group.getName();
			// The comparison is by reference, so only the null-group key is renamed. A real group
			// that happens to share its name is printed unchanged.
			if (group == GROUP_NULL_GROUP) {
				groupName = "[No Group]";
			}

			c = 0;
			row = sheet.createRow(r++);
			cell = row.createCell(c++);
			cell.setCellType(Cell.CELL_TYPE_STRING);
			cell.setCellValue(generatenRichTextString(groupName));

			// For each project, the order is fixed: store it in the field, set the project
			// context, then fetch the four beans. The helpers called next read these fields and
			// rely on the context already pointing at this project.
			for (Project project : projectsForGroup) {
				this.project = project;
				CurrentProjectContextHolder.setState(project.getId().intValue());
				this.projectGenerationDao = SpringUtil.getBean(ProjectGenerationDao.class);
				this.dataService = SpringUtil.getBean(DataService.class);
				this.scenarioDao = SpringUtil.getBean(ScenarioDao.class);
				this.profileDao = SpringUtil.getBean(ProfileDao.class);
				// The project's summary sheet is named after its id, such as "42", and its helper
				// sheets become "42L", "42P", "42S" and "42J". POI requires sheet names to be
				// unique, so these names depend on project ids being distinct.
				Sheet projectSheet = wb.createSheet("" + project.getId());
				// The Index row, which links to projectSheet by name, is written first, and then
				// the project's sheets are filled. The returned r continues the Index sheet where
				// the next project row goes.
				r = usageReport_printProjectStatDataSingleLine(r, sheet, projectSheet);
				usageReport_generateProjectSpecificSheet(sheet, projectSheet, groupName);
			}
		}
		autosizeColumns(sheet);
		return wb;
	}

	/**
	 * Pairs the text of a "Jump To:" link with the sheet it targets. addHeader compares the sheet
	 * by reference to skip a link to the sheet being written.
	 */
	class SheetAndName {
		String name;
		Sheet sheet;

		public SheetAndName(String name, Sheet sheet) {
			this.name = name;
			this.sheet = sheet;
		}
	}

	/**
	 * Fills the project's summary sheet and creates and fills its four helper sheets. Row 0 is
	 * given an empty cell, so the summary's own header block starts at row 1.
	 */
	private void usageReport_generateProjectSpecificSheet(Sheet indexSheet, Sheet sheet, String groupName) {
		CurrentProjectContextHolder.setState(project.getId().intValue());
		int r = 0;
		int c = 0;
		Row row = sheet.createRow(r++);
		c = 0;
		Cell cell = row.createCell(c++);
		cell.setCellType(Cell.CELL_TYPE_STRING);
		cell.setCellValue(generatenRichTextString(""));

		// All four helper sheets are created before any header is written, so every sheet in
		// sheetAndNames exists by the time its link is built. The order of this list is the
		// left-to-right order of the links.
		Sheet labelSheet = wb.createSheet(sheet.getSheetName() + "L");
		Sheet profileSheet = wb.createSheet(sheet.getSheetName() + "P");
		Sheet scenarioSheet = wb.createSheet(sheet.getSheetName() + "S");
		Sheet jobHistorySheet = wb.createSheet(sheet.getSheetName() + "J");
		List<SheetAndName> sheetAndNames = new ArrayList<SheetAndName>();
		sheetAndNames.add(new SheetAndName("Summary", sheet));
		sheetAndNames.add(new SheetAndName("Labels", labelSheet));
		sheetAndNames.add(new SheetAndName("Profiles", profileSheet));
		sheetAndNames.add(new SheetAndName("Scenarios", scenarioSheet));
		sheetAndNames.add(new SheetAndName("Job History", jobHistorySheet));
		sheetAndNames.add(new SheetAndName("Index", indexSheet));
		// Profiles must be written before labels. addProfilesToSheet returns the most recent
		// profile-use date for each label, and addLabelsToSheet uses that date both to order its
		// rows and to fill its "Last Used" column.
		Map<String, Date> labelToRecentProfileUseMap = addProfilesToSheet(profileSheet, sheetAndNames);
		addLabelsToSheet(labelSheet, sheetAndNames, labelToRecentProfileUseMap);
		addScenariosToSheet(scenarioSheet, sheetAndNames);
		addJobHistoryToSheet(jobHistorySheet, sheetAndNames);

		// The summary's header occupies rows 1 to 4, so r becomes 5. Its links go to Labels,
		// Profiles, Scenarios, Job History and Index.
		r = addHeader(sheet, r, sheetAndNames);

		row = sheet.createRow(r++);
		c = 0;
		cell = row.createCell(c++);
		cell.setCellType(Cell.CELL_TYPE_STRING);
		cell.setCellValue(generatenRichTextString(""));

		row = sheet.createRow(r++);
		c = 0;
		cell = row.createCell(c++);
		cell.setCellType(Cell.CELL_TYPE_STRING);
		cell.setCellValue(generatenRichTextString("PROJECT STATISTICS"));
		cell.setCellStyle(csBoldUnderline);

		// The statistics block writes thirteen label/value rows, from Group through Scenarios In
		// Use, and returns the row after them.
		r = usageReport_printProjectStatsBlock(sheet, r, groupName);

		row = sheet.createRow(r++);
		c = 0;
		cell = row.createCell(c++);
		cell.setCellType(Cell.CELL_TYPE_STRING);
		cell.setCellValue(generatenRichTextString(""));

		row = sheet.createRow(r++);
		c = 0;
		cell = row.createCell(c++);
		cell.setCellType(Cell.CELL_TYPE_STRING);
		cell.setCellValue(generatenRichTextString(""));

		row = sheet.createRow(r++);
		c = 0;
		cell = row.createCell(c++);
		cell.setCellType(Cell.CELL_TYPE_STRING);
		cell.setCellValue(generatenRichTextString("PROJECT LAST ACCESSED"));
		cell.setCellStyle(csBoldUnderline);

		row = sheet.createRow(r++);
		c = 0;
		cell = row.createCell(c++);
		cell.setCellType(Cell.CELL_TYPE_STRING);
		cell.setCellValue(generatenRichTextString(""));

		row = sheet.createRow(r++);
		c = 0;
		cell = row.createCell(c++);
		cell.setCellType(Cell.CELL_TYPE_STRING);
		cell.setCellValue(generatenRichTextString("Last Accessed"));
		cell.setCellStyle(csBoldUnderline);

		cell = row.createCell(c++);
		cell.setCellType(Cell.CELL_TYPE_STRING);
		cell.setCellValue(generatenRichTextString("User Name"));
		cell.setCellStyle(csBoldUnderline);

		cell = row.createCell(c++);
		cell.setCellType(Cell.CELL_TYPE_STRING);
		cell.setCellValue(generatenRichTextString("Is Default Access"));
		cell.setCellStyle(csBoldUnderline);

		// Writes one row per record returned for this project. Each row shows the formatted access
		// date, the user looked up by id, and isDefaultAccess printed as "true" or "false".
		List<ProjectAccessRecord> lastAccessRecords = projectDao.getMostRecentProjectAccessRecords(project);
		for (ProjectAccessRecord projectAccessRecord : lastAccessRecords) {
			User user = userDao.getUser(projectAccessRecord.getUserId().intValue());
			row = sheet.createRow(r++);
			c = 0;
			cell = row.createCell(c++);
			cell.setCellType(Cell.CELL_TYPE_STRING);
			cell.setCellValue(generatenRichTextString(projectAccessRecord.getFormattedLastAccessDate()));
			cell = row.createCell(c++);
			cell.setCellType(Cell.CELL_TYPE_STRING);
			cell.setCellValue(generatenRichTextString(user.getFirstName() + " " + user.getLastName()));
			cell = row.createCell(c++);
			cell.setCellType(Cell.CELL_TYPE_STRING);
			cell.setCellValue(generatenRichTextString("" + projectAccessRecord.isDefaultAccess()));
		}

		// Applied Patch
		row = sheet.createRow(r++);
		c = 0;
		cell = row.createCell(c++);
		cell.setCellType(Cell.CELL_TYPE_STRING);
		cell.setCellValue(generatenRichTextString(""));

		row = sheet.createRow(r++);
		c = 0;
		cell = row.createCell(c++);
		cell.setCellType(Cell.CELL_TYPE_STRING);
		cell.setCellValue(generatenRichTextString("Build and Patches Applied to this Project"));
		cell.setCellStyle(csBoldUnderline);

		row = sheet.createRow(r++);
		c = 0;
		cell = row.createCell(c++);
		cell.setCellType(Cell.CELL_TYPE_STRING);
		cell.setCellValue(generatenRichTextString(""));

		row = sheet.createRow(r++);
		c = 0;
		cell = row.createCell(c++);
		cell.setCellType(Cell.CELL_TYPE_STRING);
		cell.setCellValue(generatenRichTextString("Name"));
		cell.setCellStyle(csBoldUnderline);

		cell = row.createCell(c++);
		cell.setCellType(Cell.CELL_TYPE_STRING);
		cell.setCellValue(generatenRichTextString("Type"));
		cell.setCellStyle(csBoldUnderline);

		cell = row.createCell(c++);
		cell.setCellType(Cell.CELL_TYPE_STRING);
		cell.setCellValue(generatenRichTextString("Loaded/Applied By"));
		cell.setCellStyle(csBoldUnderline);

		cell = row.createCell(c++);
		cell.setCellType(Cell.CELL_TYPE_STRING);
		cell.setCellValue(generatenRichTextString("Loaded/Applied On"));
		cell.setCellStyle(csBoldUnderline);

		// Lists every patch that miscDao.getAppliedPatches returns. Each row shows the patch name,
		// its type's toString, the applying user looked up by id, and the applied time in the
		// shared date format.
		List<AppliedPatch> alreadyAppliedPatches = miscDao.getAppliedPatches();
		for (AppliedPatch alreadyAppliedPatch : alreadyAppliedPatches) {
			User user = userDao.getUser(alreadyAppliedPatch.getAppliedBy().intValue());
			row = sheet.createRow(r++);
			c = 0;
			cell = row.createCell(c++);
			cell.setCellType(Cell.CELL_TYPE_STRING);
			cell.setCellValue(generatenRichTextString(alreadyAppliedPatch.getName()));

			cell = row.createCell(c++);
			cell.setCellType(Cell.CELL_TYPE_STRING);
			cell.setCellValue(generatenRichTextString(alreadyAppliedPatch.getType().toString()));

			cell = row.createCell(c++);
			cell.setCellType(Cell.CELL_TYPE_STRING);
			cell.setCellValue(generatenRichTextString(user.getFirstName() + " " + user.getLastName()));

			cell = row.createCell(c++);
			cell.setCellType(Cell.CELL_TYPE_STRING);
			cell.setCellValue(generatenRichTextString(sdf.format(alreadyAppliedPatch.getAppliedOn())));
		}

		autosizeColumns(sheet);
	}

	/**
	 * Writes four rows starting at r: "PROJECT NAME:" with the name merged across columns B to
	 * 100, a spacer, the "Jump To:" link row and another spacer. It returns r + 4, so a call with
	 * r = 0 returns 4.
	 */
	private int addHeader(Sheet currentSheet, int r, List<SheetAndName> sheetAndNames) {
		int c = 0;
		Row row = currentSheet.createRow(r++);
		c = 0;
		Cell cell = row.createCell(c++);
		cell.setCellType(Cell.CELL_TYPE_STRING);
		cell.setCellValue(generatenRichTextString("PROJECT NAME:"));
		cell.setCellStyle(csBoldUnderline);

		cell = row.createCell(c++);
		cell.setCellType(Cell.CELL_TYPE_STRING);
		cell.setCellValue(generatenRichTextString(project.getName()));
		currentSheet.addMergedRegion(new CellRangeAddress(r - 1, r - 1, 1, 100));

		row = currentSheet.createRow(r++);
		c = 0;
		cell = row.createCell(c++);
		cell.setCellType(Cell.CELL_TYPE_STRING);
		cell.setCellValue(generatenRichTextString(""));

		row = currentSheet.createRow(r++);
		c = 0;
		cell = row.createCell(c++);
		cell.setCellType(Cell.CELL_TYPE_STRING);
		cell.setCellValue(generatenRichTextString("Jump To:"));

		// Every sheet in the list except the current one gets a link in the next column. For
		// example, the Profiles sheet gets five links, to Summary, Labels, Scenarios, Job History
		// and Index, in columns B to F.
		for (SheetAndName sheetAndName : sheetAndNames) {
			if (currentSheet == sheetAndName.sheet) {
				continue;
			}
			cell = row.createCell(c++);
			cell.setCellType(Cell.CELL_TYPE_STRING);
			// HYPERLINK("#'name'!A1", "text") jumps to cell A1 of the named sheet within this
			// workbook. The single quotes allow names that start with a digit, such as "42P". The
			// setCellValue that follows stores the link text as the formula's cached result.
			String targetCell = "A1";
			String linkFormula = "HYPERLINK(\"#'" + sheetAndName.sheet.getSheetName() + "'!" + targetCell + "\", \""
					+ sheetAndName.name + "\")";
			cell.setCellFormula(linkFormula);
			cell.setCellValue(sheetAndName.name);
			cell.setCellStyle(csBlueUnderline);
		}
		row = currentSheet.createRow(r++);
		c = 0;
		cell = row.createCell(c++);
		cell.setCellType(Cell.CELL_TYPE_STRING);
		cell.setCellValue(generatenRichTextString(""));

		return r;

	}

	/**
	 * Only columns 0 to 14 are autosized. Columns further right keep their default width, and
	 * merged regions are not measured per column.
	 */
	private void autosizeColumns(Sheet sheet) {
		for (int i = 0; i < 15; i++) {
			sheet.autoSizeColumn(i);
		}
	}

	/**
	 * Fills the labels sheet: the header block, a count of distinct labels, then one row per
	 * label. Labels used by any profile come first, most recent use first, followed by unused
	 * labels in the key order of labelToCountMap.
	 */
	private void addLabelsToSheet(Sheet sheet, List<SheetAndName> sheetAndNames,
			Map<String, Date> labelToRecentProfileUseMap) {
		int r = 0;
		int c = 0;
		r = addHeader(sheet, r, sheetAndNames);
		Row row = sheet.createRow(r++);
		c = 0;
		Cell cell = row.createCell(c++);
		cell.setCellType(Cell.CELL_TYPE_STRING);
		cell.setCellValue(generatenRichTextString(""));

		// Only labels present in this map are listed. A label named by a profile but missing here
		// does not appear, even though it has an entry in labelToRecentProfileUseMap.
		SortedMap<String, Integer> labelToCountMap = dataService.getLabelToRecordCountMap();
		List<String> unused = new ArrayList<String>();
		List<String> all = new ArrayList<String>();
		SortedMap<Date, String> labelLastUsageToLabelMap = new TreeMap<Date, String>(Collections.reverseOrder());
		for (String label : labelToCountMap.keySet()) {
			Date date = labelToRecentProfileUseMap.get(label);
			if (date != null) {
				// sort the used labels by last usage date, most recent first
				while (labelLastUsageToLabelMap.containsKey(date)) {
					// dates are keys, so an exact duplicate is shifted by
					// +1 millisecond until it no longer collides
					date = new Date(date.getTime() + 1);
				}
				labelLastUsageToLabelMap.put(date, label);
				continue;
			}
			unused.add(label);
		}

		// The map uses reverse order, so iteration yields the newest date first. For example, a
		// label used at 10:05 comes before one used at 09:00, and after a collision shift the
		// shifted, later-keyed label sorts ahead of the label it collided with.
		for (Date date : labelLastUsageToLabelMap.keySet()) {
			String label = labelLastUsageToLabelMap.get(date);
			all.add(label);
		}
		all.addAll(unused);

		row = sheet.createRow(r++);
		c = 0;
		cell = row.createCell(c++);
		cell.setCellType(Cell.CELL_TYPE_STRING);
		cell.setCellValue(generatenRichTextString("There are " + labelToCountMap.size() + " distinct labels."));

		row = sheet.createRow(r++);
		c = 0;
		cell = row.createCell(c++);
		cell.setCellType(Cell.CELL_TYPE_STRING);
		cell.setCellValue(generatenRichTextString(""));

		row = sheet.createRow(r++);
		c = 0;
		cell = row.createCell(c++);
		cell.setCellType(Cell.CELL_TYPE_STRING);
		cell.setCellValue(generatenRichTextString("Last Used"));
		cell.setCellStyle(csBoldUnderline);

		cell = row.createCell(c++);
		cell.setCellType(Cell.CELL_TYPE_STRING);
		cell.setCellValue(generatenRichTextString("Label Name"));
		cell.setCellStyle(csBoldUnderline);

		cell = row.createCell(c++);
		cell.setCellType(Cell.CELL_TYPE_STRING);
		cell.setCellValue(generatenRichTextString("Row Count"));
		cell.setCellStyle(csBoldUnderline);

		// "Last Used" takes the date from labelToRecentProfileUseMap and stays blank for a label
		// that no profile uses. The row count is written as a number with thousands separators.
		for (String label : all) {
			int count = labelToCountMap.get(label).intValue();
			row = sheet.createRow(r++);
			c = 0;
			cell = row.createCell(c++);
			cell.setCellType(Cell.CELL_TYPE_STRING);
			String usageDate = "";
			Date date = labelToRecentProfileUseMap.get(label);
			if (date != null) {
				usageDate = sdf.format(date);
			}
			cell.setCellValue(generatenRichTextString(usageDate));

			cell = row.createCell(c++);
			cell.setCellType(Cell.CELL_TYPE_STRING);
			cell.setCellValue(generatenRichTextString(label));

			cell = row.createCell(c++);
			cell.setCellType(Cell.CELL_TYPE_NUMERIC);
			cell.setCellValue(count);
			cell.setCellStyle(numberFormatStyle);
		}
		autosizeColumns(sheet);
	}

	/**
	 * Fills the profiles sheet and returns, for each label named in a used profile's
	 * "filterInclusive" list, the latest usage date among those profiles. Used profiles are listed
	 * newest first, then unused ones in the order getProfileList returns them.
	 */
	private Map<String, Date> addProfilesToSheet(Sheet sheet, List<SheetAndName> sheetAndNames) {
		int r = 0;
		int c = 0;
		r = addHeader(sheet, r, sheetAndNames);
		Row row = sheet.createRow(r++);
		c = 0;
		Cell cell = row.createCell(c++);
		cell.setCellType(Cell.CELL_TYPE_STRING);
		cell.setCellValue(generatenRichTextString(""));
		row = sheet.createRow(r++);
		c = 0;
		cell = row.createCell(c++);
		cell.setCellType(Cell.CELL_TYPE_STRING);
		cell.setCellValue(generatenRichTextString("PROFILES"));
		cell.setCellStyle(csBoldUnderline);
		row = sheet.createRow(r++);
		c = 0;
		cell = row.createCell(c++);
		cell.setCellType(Cell.CELL_TYPE_STRING);
		cell.setCellValue(generatenRichTextString(""));
		row = sheet.createRow(r++);
		c = 0;
		cell = row.createCell(c++);
		cell.setCellType(Cell.CELL_TYPE_STRING);
		cell.setCellValue(generatenRichTextString("Last Used On"));
		cell.setCellStyle(csBoldUnderline);
		cell = row.createCell(c++);
		cell.setCellType(Cell.CELL_TYPE_STRING);
		cell.setCellValue(generatenRichTextString("Name"));
		cell.setCellStyle(csBoldUnderline);
		cell = row.createCell(c++);
		cell.setCellType(Cell.CELL_TYPE_STRING);
		cell.setCellValue(generatenRichTextString("Scenario"));
		cell.setCellStyle(csBoldUnderline);
		cell = row.createCell(c++);
		cell.setCellType(Cell.CELL_TYPE_STRING);
		cell.setCellValue(generatenRichTextString("Updated By"));
		cell.setCellStyle(csBoldUnderline);
		cell = row.createCell(c++);
		cell.setCellType(Cell.CELL_TYPE_STRING);
		cell.setCellValue(generatenRichTextString("Updated On"));
		cell.setCellStyle(csBoldUnderline);
		cell = row.createCell(c++);
		cell.setCellType(Cell.CELL_TYPE_STRING);
		cell.setCellValue(generatenRichTextString("Labels"));
		cell.setCellStyle(csBoldUnderline);

		List<Properties> unused = new ArrayList<Properties>();
		List<Properties> all = new ArrayList<Properties>();
		Map<String, Date> labelToRecentProfileUseMap = new HashMap<String, Date>();


		// A profile counts as used only if its "profileName" appears in this map from the
		// project's generation records. Profiles with no entry are collected into unused.
		SortedMap<String, Date> profileNameToLastUsageMap = projectGenerationDao.getProfileNameToLastUsageMap();
		SortedMap<Date, Properties> profileLastUsageToProfileMap = new TreeMap<Date, Properties>(Collections.reverseOrder());
		for (Properties p : profileDao.getProfileList()) {
			String name = p.getProperty("profileName");
			Date date = profileNameToLastUsageMap.get(name);
			if (date != null) {
				// sort the used profiles by last usage date, most recent first
				while (profileLastUsageToProfileMap.containsKey(date)) {
					// dates are keys, so an exact duplicate is shifted by
					// +1 millisecond until it no longer collides
					date = new Date(date.getTime() + 1);
				}
				profileLastUsageToProfileMap.put(date, p);
				// The comma-separated list is split on ",". A profile with "A,B" last used at time
				// t sets both A and B to t, unless a label already holds t or a later date. The
				// date stored here is the key after any collision shift.
				String commaDelimitedLabelList = p.getProperty("filterInclusive");
				List<String> labels = Arrays.asList(commaDelimitedLabelList.split(","));
				for (String label : labels) {
					Date labelDate = labelToRecentProfileUseMap.get(label);
					// keep the most recent profile usage date for each label
					if (null != labelDate && labelDate.compareTo(date) >= 0) {
						continue;
					}
					labelToRecentProfileUseMap.put(label, date);
				}
				continue;
			}
			unused.add(p);
		}
		
		for (Date date : profileLastUsageToProfileMap.keySet()) {
			Properties p = profileLastUsageToProfileMap.get(date);
			all.add(p);
		}
		all.addAll(unused);

		// Each row shows the last-used date (blank if never used), the name, the scenario name,
		// the updater's first and last name, the update time as stored, and the raw label list.
		for (Properties p : all) {
			String name = p.getProperty("profileName");
			row = sheet.createRow(r++);
			c = 0;
			cell = row.createCell(c++);
			cell.setCellType(Cell.CELL_TYPE_STRING);
			String lastUsedDate = "";
			if (profileNameToLastUsageMap.containsKey(name)) {
				lastUsedDate = sdf.format(profileNameToLastUsageMap.get(name));
			}
			cell.setCellValue(generatenRichTextString(lastUsedDate));

			cell = row.createCell(c++);
			cell.setCellType(Cell.CELL_TYPE_STRING);
			cell.setCellValue(generatenRichTextString(name));

			// The scenario name is resolved for each profile through getScenario(true, scenarioId)
			// on a freshly fetched ScenarioDao bean, using the profile's "scenarioId" property as
			// a string.
			String scenarioName = SpringUtil.getBean(ScenarioDao.class).getScenario(true, p.getProperty("scenarioId"))
					.getName();
			cell = row.createCell(c++);
			cell.setCellType(Cell.CELL_TYPE_STRING);
			cell.setCellValue(generatenRichTextString(scenarioName));

			cell = row.createCell(c++);
			cell.setCellType(Cell.CELL_TYPE_STRING);
			cell.setCellValue(generatenRichTextString(
					p.getProperty("updatedByFirstName") + " " + p.getProperty("updatedByLastName")));

			cell = row.createCell(c++);
			cell.setCellType(Cell.CELL_TYPE_STRING);
			cell.setCellValue(generatenRichTextString(p.getProperty("profileUpdatedOn")));

			cell = row.createCell(c++);
			cell.setCellType(Cell.CELL_TYPE_STRING);
			cell.setCellValue(generatenRichTextString(p.getProperty("filterInclusive")));
		}
		autosizeColumns(sheet);
		return labelToRecentProfileUseMap;
	}

	/**
	 * Fills the scenarios sheet. Rows 0 to 3 are the header, then a spacer, the "SCENARIOS" title,
	 * another spacer and the column headings on row 7, so data starts at row 8. Used scenarios
	 * come first, newest first, followed by unused ones.
	 */
	private void addScenariosToSheet(Sheet sheet, List<SheetAndName> sheetAndNames) {
		int r = 0;
		int c = 0;
		r = addHeader(sheet, r, sheetAndNames);

		Row row = sheet.createRow(r++);
		c = 0;
		Cell cell = row.createCell(c++);
		cell.setCellType(Cell.CELL_TYPE_STRING);
		cell.setCellValue(generatenRichTextString(""));

		row = sheet.createRow(r++);
		c = 0;
		cell = row.createCell(c++);
		cell.setCellType(Cell.CELL_TYPE_STRING);
		cell.setCellValue(generatenRichTextString("SCENARIOS"));
		cell.setCellStyle(csBoldUnderline);

		row = sheet.createRow(r++);
		c = 0;
		cell = row.createCell(c++);
		cell.setCellType(Cell.CELL_TYPE_STRING);
		cell.setCellValue(generatenRichTextString(""));

		row = sheet.createRow(r++);

		c = 0;
		cell = row.createCell(c++);

		cell.setCellType(Cell.CELL_TYPE_STRING);
		cell.setCellValue(generatenRichTextString("Last Used On"));
		cell.setCellStyle(csBoldUnderline);
		cell = row.createCell(c++);
		cell.setCellType(Cell.CELL_TYPE_STRING);
		cell.setCellValue(generatenRichTextString("Name"));
		cell.setCellStyle(csBoldUnderline);
		cell = row.createCell(c++);
		cell.setCellType(Cell.CELL_TYPE_STRING);
		cell.setCellValue(generatenRichTextString("Updated By"));
		cell.setCellStyle(csBoldUnderline);
		cell = row.createCell(c++);
		cell.setCellType(Cell.CELL_TYPE_STRING);
		cell.setCellValue(generatenRichTextString("Updated On"));
		cell.setCellStyle(csBoldUnderline);
		cell = row.createCell(c++);
		cell.setCellType(Cell.CELL_TYPE_STRING);
		cell.setCellValue(generatenRichTextString("Injectors"));
		cell.setCellStyle(csBoldUnderline);

		List<Properties> unused = new ArrayList<Properties>();
		List<Properties> all = new ArrayList<Properties>();

		// Usage is matched on the "scenarioName" property. Any scenario whose name is missing from
		// this map goes to unused and is appended after the used ones in getScenarioList order.
		SortedMap<String, Date> usedScenarioToLastUsageDateMap = projectGenerationDao.getScenarioNameToLastUsageMap();
		SortedMap<Date, Properties> scenarioLastUsageToScenarioMap = new TreeMap<Date, Properties>(Collections.reverseOrder());
		List<Properties> rawScenarioList = scenarioDao.getScenarioList();
		for (Properties scenario : rawScenarioList) {
			String name = scenario.getProperty("scenarioName");
			Date date = usedScenarioToLastUsageDateMap.get(name);
			if (date != null) {
				// sort the used scenarios by last usage date, most recent first
				while (scenarioLastUsageToScenarioMap.containsKey(date)) {
					// dates are keys, so an exact duplicate is shifted by
					// +1 millisecond until it no longer collides
					date = new Date(date.getTime() + 1);
				}
				scenarioLastUsageToScenarioMap.put(date, scenario);
				continue;
			}
			unused.add(scenario);
		}
		
		for (Date date : scenarioLastUsageToScenarioMap.keySet()) {
			Properties p = scenarioLastUsageToScenarioMap.get(date);
			all.add(p);
		}
		all.addAll(unused);

		for (Properties scenario : all) {
			String name = scenario.getProperty("scenarioName");
			row = sheet.createRow(r++);
			c = 0;
			cell = row.createCell(c++);
			cell.setCellType(Cell.CELL_TYPE_STRING);
			String lastUsedDate = "";
			if (usedScenarioToLastUsageDateMap.containsKey(name)) {
				lastUsedDate = sdf.format(usedScenarioToLastUsageDateMap.get(name));
			}
			cell.setCellValue(generatenRichTextString(lastUsedDate));

			cell = row.createCell(c++);
			cell.setCellType(Cell.CELL_TYPE_STRING);
			cell.setCellValue(generatenRichTextString(name));

			cell = row.createCell(c++);
			cell.setCellType(Cell.CELL_TYPE_STRING);
			cell.setCellValue(generatenRichTextString(
					scenario.getProperty("updatedByFirstName") + " " + scenario.getProperty("updatedByLastName")));

			cell = row.createCell(c++);
			cell.setCellType(Cell.CELL_TYPE_STRING);
			cell.setCellValue(generatenRichTextString(scenario.getProperty("scenarioUpdatedOn")));
			// Only used scenarios list their injectors. c stays at 4 throughout, so each file name
			// goes in the Injectors column. For example, with the scenario row at 8 and injectors
			// X and Y: X goes on row 8, Y on row 9, and row 10 is created empty, so the next
			// scenario starts at row 11.
			if (usedScenarioToLastUsageDateMap.containsKey(name)) {
				int scenarioId = SCUtil.getIntegerProperty(scenario, "scenarioId");
				// one injector per row, all in the "Injectors" column
				for (Script script : SpringUtil.getBean(ScenarioDao.class).getScenarioInjectors(scenarioId)) {
					cell = row.createCell(c);
					cell.setCellType(Cell.CELL_TYPE_STRING);
					cell.setCellValue(generatenRichTextString(script.getFileName()));
					row = sheet.createRow(r++);
				}
			}
		}
		autosizeColumns(sheet);
	}

	/**
	 * Fills the job history sheet with one row per job: sequence number, job type description,
	 * start date, end date, duration, user, status and profile name.
	 */
	private void addJobHistoryToSheet(Sheet sheet, List<SheetAndName> sheetAndNames) {
		int r = 0;
		int c = 0;
		r = addHeader(sheet, r, sheetAndNames);

		Row row = sheet.createRow(r++);
		c = 0;
		Cell cell = row.createCell(c++);
		cell.setCellType(Cell.CELL_TYPE_STRING);
		cell.setCellValue(generatenRichTextString(""));

		row = sheet.createRow(r++);
		c = 0;
		cell = row.createCell(c++);
		cell.setCellType(Cell.CELL_TYPE_STRING);
		cell.setCellValue(generatenRichTextString("JOB HISTORY"));
		cell.setCellStyle(csBoldUnderline);

		row = sheet.createRow(r++);
		c = 0;
		cell = row.createCell(c++);
		cell.setCellType(Cell.CELL_TYPE_STRING);
		cell.setCellValue(generatenRichTextString(""));

		row = sheet.createRow(r++);
		c = 0;
		cell = row.createCell(c++);
		cell.setCellType(Cell.CELL_TYPE_STRING);
		cell.setCellValue(generatenRichTextString("Sequence#"));
		cell.setCellStyle(csBoldUnderline);

		cell = row.createCell(c++);
		cell.setCellType(Cell.CELL_TYPE_STRING);
		cell.setCellValue(generatenRichTextString("Job Type"));
		cell.setCellStyle(csBoldUnderline);

		cell = row.createCell(c++);
		cell.setCellType(Cell.CELL_TYPE_STRING);
		cell.setCellValue(generatenRichTextString("Start Date"));
		cell.setCellStyle(csBoldUnderline);

		cell = row.createCell(c++);
		cell.setCellType(Cell.CELL_TYPE_STRING);
		cell.setCellValue(generatenRichTextString("End Date"));
		cell.setCellStyle(csBoldUnderline);

		cell = row.createCell(c++);
		cell.setCellType(Cell.CELL_TYPE_STRING);
		cell.setCellValue(generatenRichTextString("Duration"));
		cell.setCellStyle(csBoldUnderline);

		cell = row.createCell(c++);
		cell.setCellType(Cell.CELL_TYPE_STRING);
		cell.setCellValue(generatenRichTextString("By"));
		cell.setCellStyle(csBoldUnderline);

		cell = row.createCell(c++);
		cell.setCellType(Cell.CELL_TYPE_STRING);
		cell.setCellValue(generatenRichTextString("Status"));
		cell.setCellStyle(csBoldUnderline);

		cell = row.createCell(c++);
		cell.setCellType(Cell.CELL_TYPE_STRING);
		cell.setCellValue(generatenRichTextString("Profile"));
		cell.setCellStyle(csBoldUnderline);

		// A single "now" is captured before the loop, so every job's duration is measured against
		// the same instant.
		Date now = new Date();
		// getJobs is called with false, Integer.MAX_VALUE and this project's id, and a row is
		// written for each job it returns.
		for (PendingJob job : systemGenerationHistoryDao.getJobs(false, Integer.MAX_VALUE, project.getId())) {

			row = sheet.createRow(r++);
			c = 0;
			cell = row.createCell(c++);
			cell.setCellType(Cell.CELL_TYPE_NUMERIC);
			cell.setCellValue(job.getSequence());

			cell = row.createCell(c++);
			cell.setCellType(Cell.CELL_TYPE_STRING);
			cell.setCellValue(generatenRichTextString(job.getJobType().getDescription()));

			cell = row.createCell(c++);
			cell.setCellType(Cell.CELL_TYPE_STRING);
			cell.setCellValue(generatenRichTextString(sdf.format(job.getStartDate())));

			cell = row.createCell(c++);
			cell.setCellType(Cell.CELL_TYPE_STRING);
			// A job with no end date shows "N/A" in the End Date column.
			String endDate = "N/A";
			if (job.getEndDate() != null) {
				endDate = sdf.format(job.getEndDate());
			}
			cell.setCellValue(generatenRichTextString(endDate));

			// When the start-to-end difference comes back null, the Duration cell shows "N/A".
			// Otherwise the milliseconds are formatted as hours, minutes and seconds by SCUtil.
			Long durationMS = job.getDifferenceBetweenStartAndDatesInMS(now);
			String duration = durationMS == null ? "N/A"
					: SCUtil.getHoursMinutesSecondsFromMilliseconds(durationMS.longValue());
			cell = row.createCell(c++);
			cell.setCellType(Cell.CELL_TYPE_STRING);
			cell.setCellValue(generatenRichTextString(duration));

			cell = row.createCell(c++);
			cell.setCellType(Cell.CELL_TYPE_STRING);
			cell.setCellValue(generatenRichTextString(job.getUser().getFirstName() + " " + job.getUser().getLastName()));

			cell = row.createCell(c++);
			cell.setCellType(Cell.CELL_TYPE_STRING);
			cell.setCellValue(generatenRichTextString(job.getHistoryStatus().toString()));

			cell = row.createCell(c++);
			cell.setCellType(Cell.CELL_TYPE_STRING);
			cell.setCellValue(generatenRichTextString(job.getProfileName()));
		}

		autosizeColumns(sheet);
	}

	/**
	 * Writes one Index row for the current project, starting at column B. Column A of the project
	 * rows stays empty because the group name sits on its own row above them. Returns the next
	 * free row.
	 */
	private int usageReport_printProjectStatDataSingleLine(int r, Sheet sheet, Sheet projectSheet) {
		CurrentProjectContextHolder.setState(project.getId().intValue());
		Integer[] rowAndValueCounts = dataService.getDataRowAndDataValueCounts();

		Row row = null;
		Cell cell = null;
		int c = 0;
		// Skipping column A aligns the project name under the "Project Name" heading in column B.
		c++;

		row = sheet.createRow(r++);
		cell = row.createCell(c++);
		cell.setCellType(Cell.CELL_TYPE_STRING);
		// The name cell links to A1 of the project's summary sheet, in the same way as the links
		// built by addHeader.
		String targetCell = "A1";
		// double quotes inside an Excel string literal must be doubled
		String linkFormula = "HYPERLINK(\"#'" + projectSheet.getSheetName() + "'!" + targetCell + "\", \""
				+ String.valueOf(project.getName()).replace("\"", "\"\"") + "\")";
		// Example: a project name He said "hi" appears as He said ""hi"" inside the formula. The
		// sheet name, only the digits of the project id, is quoted as it starts with a digit.
		cell.setCellFormula(linkFormula);
		cell.setCellValue(project.getName());
		cell.setCellStyle(csBlueUnderline);

		// Element 0 of getDataRowAndDataValueCounts is the row count and element 1 is the value
		// count. They go under "Row Count" and "Cell Count".
		cell = row.createCell(c++);
		cell.setCellType(Cell.CELL_TYPE_NUMERIC);
		cell.setCellValue(rowAndValueCounts[0].intValue());
		cell.setCellStyle(numberFormatStyle);

		cell = row.createCell(c++);
		cell.setCellType(Cell.CELL_TYPE_NUMERIC);
		cell.setCellValue(rowAndValueCounts[1].intValue());
		cell.setCellStyle(numberFormatStyle);

		cell = row.createCell(c++);
		cell.setCellType(Cell.CELL_TYPE_NUMERIC);
		cell.setCellValue(projectIdToProjectDatafileSizeInMebiBytesMap.get(project.getId()).intValue());
		cell.setCellStyle(numberFormatStyle);

		cell = row.createCell(c++);
		cell.setCellType(Cell.CELL_TYPE_STRING);
		cell.setCellValue(generatenRichTextString(sdf.format(project.getCreationDate())));

		cell = row.createCell(c++);
		cell.setCellType(Cell.CELL_TYPE_STRING);
		Date lastAccessedDate = projectToLastAccessedMap.get(project.getId());
		cell.setCellValue(generatenRichTextString(null == lastAccessedDate ? "N/A" : sdf.format(lastAccessedDate)));

		cell = row.createCell(c++);
		cell.setCellType(Cell.CELL_TYPE_STRING);
		cell.setCellValue(generatenRichTextString(project.getKBVersion()));

		cell = row.createCell(c++);
		cell.setCellType(Cell.CELL_TYPE_STRING);
		cell.setCellValue(generatenRichTextString(project.getOracleVersion()));

		cell = row.createCell(c++);
		cell.setCellType(Cell.CELL_TYPE_STRING);
		cell.setCellValue(generatenRichTextString("" + project.isAudited()));

		// A null owner id, or an owner id of -1, leaves the Owner cell empty. Any other id is
		// looked up and shown as first name plus last name.
		Integer projectOwnerId = project.getOwnerId();
		String ownerFullName = "";
		if (projectOwnerId != null && !projectOwnerId.equals(-1)) {
			User projectOwner = userDao.getUser(projectOwnerId.intValue());
			ownerFullName = projectOwner.getFirstName() + " " + projectOwner.getLastName();
		}

		cell = row.createCell(c++);
		cell.setCellType(Cell.CELL_TYPE_STRING);
		cell.setCellValue(generatenRichTextString(ownerFullName));

		cell = row.createCell(c++);
		cell.setCellType(Cell.CELL_TYPE_STRING);
		cell.setCellValue(generatenRichTextString(project.getDescription()));

		cell = row.createCell(c++);
		cell.setCellType(Cell.CELL_TYPE_STRING);
		// The project's scenario names are printed as a bracketed set, the same form as the
		// server-wide list on row 5.
		cell.setCellValue(generatenRichTextString(projectGenerationDao.getScenarioNameToLastUsageMap().keySet().toString()));

		// After the last cell, c is 13, so c - 1 = 12 is the Scenarios In Use column. That cell is
		// merged through column index 100.
		sheet.addMergedRegion(new CellRangeAddress(r - 1, r - 1, c - 1, 100));
		return r;
	}

	/**
	 * Writes the thirteen headings of the Index project table on row r, in columns A to M, and
	 * returns r + 1. Each project row writes its values under these columns from B onward.
	 */
	private int usageReport_printProjectStatHeader(Sheet sheet, int r) {
		int c = 0;
		Row row = sheet.createRow(r++);
		Cell cell = row.createCell(c++);
		cell.setCellType(Cell.CELL_TYPE_STRING);
		cell.setCellValue(generatenRichTextString("Group"));
		cell.setCellStyle(csBoldUnderline);

		cell = row.createCell(c++);
		cell.setCellType(Cell.CELL_TYPE_STRING);
		cell.setCellValue(generatenRichTextString("Project Name"));
		cell.setCellStyle(csBoldUnderline);

		cell = row.createCell(c++);
		cell.setCellType(Cell.CELL_TYPE_STRING);
		cell.setCellValue(generatenRichTextString("Row Count"));
		cell.setCellStyle(csBoldUnderline);

		cell = row.createCell(c++);
		cell.setCellType(Cell.CELL_TYPE_STRING);
		cell.setCellValue(generatenRichTextString("Cell Count"));
		cell.setCellStyle(csBoldUnderline);

		cell = row.createCell(c++);
		cell.setCellType(Cell.CELL_TYPE_STRING);
		cell.setCellValue(generatenRichTextString("Size (MiB)"));
		cell.setCellStyle(csBoldUnderline);

		cell = row.createCell(c++);
		cell.setCellType(Cell.CELL_TYPE_STRING);
		cell.setCellValue(generatenRichTextString("Created On"));
		cell.setCellStyle(csBoldUnderline);

		cell = row.createCell(c++);
		cell.setCellType(Cell.CELL_TYPE_STRING);
		cell.setCellValue(generatenRichTextString("Last Accessed On"));
		cell.setCellStyle(csBoldUnderline);

		cell = row.createCell(c++);
		cell.setCellType(Cell.CELL_TYPE_STRING);
		cell.setCellValue(generatenRichTextString("KB Version"));
		cell.setCellStyle(csBoldUnderline);

		cell = row.createCell(c++);
		cell.setCellType(Cell.CELL_TYPE_STRING);
		cell.setCellValue(generatenRichTextString("Oracle Version"));
		cell.setCellStyle(csBoldUnderline);

		cell = row.createCell(c++);
		cell.setCellType(Cell.CELL_TYPE_STRING);
		cell.setCellValue(generatenRichTextString("Is Audited"));
		cell.setCellStyle(csBoldUnderline);

		cell = row.createCell(c++);
		cell.setCellType(Cell.CELL_TYPE_STRING);
		cell.setCellValue(generatenRichTextString("Owner"));
		cell.setCellStyle(csBoldUnderline);

		cell = row.createCell(c++);
		cell.setCellType(Cell.CELL_TYPE_STRING);
		cell.setCellValue(generatenRichTextString("Description"));
		cell.setCellStyle(csBoldUnderline);

		cell = row.createCell(c++);
		cell.setCellType(Cell.CELL_TYPE_STRING);
		cell.setCellValue(generatenRichTextString("Scenarios In Use"));
		cell.setCellStyle(csBoldUnderline);

		return r;
	}

	/**
	 * Writes the project statistics as label/value pairs, with labels in column A and values in
	 * column B. Each text value is merged across columns B to 100. The block holds thirteen rows
	 * and returns r + 13.
	 */
	private int usageReport_printProjectStatsBlock(Sheet sheet, int r, String groupName) {
		int c = 0;
		Row row = sheet.createRow(r++);
		c = 0;
		Cell cell = row.createCell(c++);
		cell.setCellType(Cell.CELL_TYPE_STRING);
		cell.setCellValue(generatenRichTextString("Group"));

		cell = row.createCell(c++);
		cell.setCellType(Cell.CELL_TYPE_STRING);
		cell.setCellValue(generatenRichTextString(groupName));
		sheet.addMergedRegion(new CellRangeAddress(r - 1, r - 1, 1, 100));

		row = sheet.createRow(r++);
		c = 0;
		cell = row.createCell(c++);
		cell.setCellType(Cell.CELL_TYPE_STRING);
		cell.setCellValue(generatenRichTextString("Project Name"));

		cell = row.createCell(c++);
		cell.setCellType(Cell.CELL_TYPE_STRING);
		cell.setCellValue(generatenRichTextString(project.getName()));
		sheet.addMergedRegion(new CellRangeAddress(r - 1, r - 1, 1, 100));

		// The counts are fetched again here rather than reused from the Index row. Element 0 is
		// shown as rows and element 1 as cells.
		Integer[] rowAndValueCounts = dataService.getDataRowAndDataValueCounts();
		row = sheet.createRow(r++);
		c = 0;
		cell = row.createCell(c++);
		cell.setCellType(Cell.CELL_TYPE_STRING);
		cell.setCellValue(generatenRichTextString("Row Count"));
		cell = row.createCell(c++);
		cell.setCellType(Cell.CELL_TYPE_NUMERIC);
		cell.setCellValue(rowAndValueCounts[0].intValue());
		cell.setCellStyle(numberFormatStyle);

		row = sheet.createRow(r++);
		c = 0;
		cell = row.createCell(c++);
		cell.setCellType(Cell.CELL_TYPE_STRING);
		cell.setCellValue(generatenRichTextString("Cell Count"));
		cell = row.createCell(c++);
		cell.setCellType(Cell.CELL_TYPE_NUMERIC);
		cell.setCellValue(rowAndValueCounts[1].intValue());
		cell.setCellStyle(numberFormatStyle);

		row = sheet.createRow(r++);
		c = 0;
		cell = row.createCell(c++);
		cell.setCellType(Cell.CELL_TYPE_STRING);
		cell.setCellValue(generatenRichTextString("Size (MiB)"));
		cell = row.createCell(c++);
		cell.setCellType(Cell.CELL_TYPE_NUMERIC);
		cell.setCellValue(projectIdToProjectDatafileSizeInMebiBytesMap.get(project.getId()).intValue());
		cell.setCellStyle(numberFormatStyle);

		row = sheet.createRow(r++);
		c = 0;
		cell = row.createCell(c++);
		cell.setCellType(Cell.CELL_TYPE_STRING);
		cell.setCellValue(generatenRichTextString("Created On"));
		cell = row.createCell(c++);
		cell.setCellType(Cell.CELL_TYPE_STRING);
		cell.setCellValue(generatenRichTextString(sdf.format(project.getCreationDate())));
		sheet.addMergedRegion(new CellRangeAddress(r - 1, r - 1, 1, 100));

		row = sheet.createRow(r++);
		c = 0;
		cell = row.createCell(c++);
		cell.setCellType(Cell.CELL_TYPE_STRING);
		cell.setCellValue(generatenRichTextString("Last Accessed On"));
		cell = row.createCell(c++);
		cell.setCellType(Cell.CELL_TYPE_STRING);
		Date lastAccessedDate = projectToLastAccessedMap.get(project.getId());
		cell.setCellValue(generatenRichTextString(null == lastAccessedDate ? "N/A" : sdf.format(lastAccessedDate)));
		sheet.addMergedRegion(new CellRangeAddress(r - 1, r - 1, 1, 100));

		row = sheet.createRow(r++);
		c = 0;
		cell = row.createCell(c++);
		cell.setCellType(Cell.CELL_TYPE_STRING);
		cell.setCellValue(generatenRichTextString("KB Version"));
		cell = row.createCell(c++);
		cell.setCellType(Cell.CELL_TYPE_STRING);
		cell.setCellValue(generatenRichTextString(project.getKBVersion()));
		sheet.addMergedRegion(new CellRangeAddress(r - 1, r - 1, 1, 100));

		row = sheet.createRow(r++);
		c = 0;
		cell = row.createCell(c++);
		cell.setCellType(Cell.CELL_TYPE_STRING);
		cell.setCellValue(generatenRichTextString("Oracle Version"));
		cell = row.createCell(c++);
		cell.setCellType(Cell.CELL_TYPE_STRING);
		cell.setCellValue(generatenRichTextString(project.getOracleVersion()));
		sheet.addMergedRegion(new CellRangeAddress(r - 1, r - 1, 1, 100));

		row = sheet.createRow(r++);
		c = 0;
		cell = row.createCell(c++);
		cell.setCellType(Cell.CELL_TYPE_STRING);
		cell.setCellValue(generatenRichTextString("Is Audited"));
		cell = row.createCell(c++);
		cell.setCellType(Cell.CELL_TYPE_STRING);
		cell.setCellValue(generatenRichTextString("" + project.isAudited()));
		sheet.addMergedRegion(new CellRangeAddress(r - 1, r - 1, 1, 100));

		row = sheet.createRow(r++);
		c = 0;
		cell = row.createCell(c++);
		cell.setCellType(Cell.CELL_TYPE_STRING);
		cell.setCellValue(generatenRichTextString("Owner"));
		Integer projectOwnerId = project.getOwnerId();
		String ownerFullName = "";
		if (projectOwnerId != null && !projectOwnerId.equals(-1)) {
			User projectOwner = userDao.getUser(projectOwnerId.intValue());
			ownerFullName = projectOwner.getFirstName() + " " + projectOwner.getLastName();
		}

		cell = row.createCell(c++);
		cell.setCellType(Cell.CELL_TYPE_STRING);
		cell.setCellValue(generatenRichTextString(ownerFullName));
		sheet.addMergedRegion(new CellRangeAddress(r - 1, r - 1, 1, 100));

		row = sheet.createRow(r++);
		c = 0;
		cell = row.createCell(c++);
		cell.setCellType(Cell.CELL_TYPE_STRING);
		cell.setCellValue(generatenRichTextString("Description"));
		cell = row.createCell(c++);
		cell.setCellType(Cell.CELL_TYPE_STRING);
		cell.setCellValue(generatenRichTextString(project.getDescription()));
		sheet.addMergedRegion(new CellRangeAddress(r - 1, r - 1, 1, 100));

		row = sheet.createRow(r++);
		c = 0;
		cell = row.createCell(c++);
		cell.setCellType(Cell.CELL_TYPE_STRING);
		cell.setCellValue(generatenRichTextString("Scenarios In Use"));
		cell = row.createCell(c++);
		cell.setCellType(Cell.CELL_TYPE_STRING);
		cell.setCellValue(generatenRichTextString(projectGenerationDao.getScenarioNameToLastUsageMap().keySet().toString()));
		sheet.addMergedRegion(new CellRangeAddress(r - 1, r - 1, 1, 100));
		return r;
	}

	/**
	 * Turns null into "", so a missing description, version or name gives an empty cell instead of
	 * passing null to POI.
	 */
	private RichTextString generatenRichTextString(String str) {
		if (null == str) {
			str = "";
		}
		return createHelper.createRichTextString(str);
	}

}
