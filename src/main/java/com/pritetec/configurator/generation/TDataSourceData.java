package com.pritetec.configurator.generation;

import com.pritetec.configurator.domain.DataRow;
import com.pritetec.configurator.service.DataService;
import com.pritetec.configurator.utility.SCUtil;
import com.pritetec.configurator.utility.SpringUtil;

import java.util.List;
import java.util.Objects;

/**
 * Rows of one source table. baseLangData holds the rows as loaded and narrowed by label;
 * applicableData is a copy that applyParentChildFilters narrows further. Messages go to the shared
 * generate log.
 */
public class TDataSourceData {
	private final TDataSourceDataRows baseLangData;
	private final TDataSourceDataRows XLATData;
	private final TDataSourceDataRows applicableData;
	private final int tableID;
	private final TTntStringList generateLog;
	private final String tableName;

	public TDataSourceData(int aTableID, TTntStringList aLog, String tableName) {
		super();
		this.baseLangData = new TDataSourceDataRows();
		this.XLATData = new TDataSourceDataRows();
		this.applicableData = new TDataSourceDataRows();
		tableID = aTableID;
		generateLog = aLog;
		this.tableName = tableName;
	}

	/**
	 * Rows without a label are always kept. A labelled row survives only when one of its labels
	 * appears in dataFilterIN. When generating Excel templates and a surviving row's label is not
	 * exactly GLOBAL, GLOBAL rows are removed as well.
	 */
	public void applyFilters(String dataFilterIN, boolean generateExcelTemplates) {
		int i, f;
		boolean eliminate;
		int exclusions;
		TTntStringList tmpDecodeINFilters;
		TTntStringList tmpDecodeDataINFilters;
		DataRow tmpRow;
		String filterIn;
		int countGlobal = 0;
		tmpDecodeINFilters = new TTntStringList();
		tmpDecodeDataINFilters = new TTntStringList();
		exclusions = 0;
		log(" ");
		log("Applying Labels on table ID " + tableID);
		log("  Labels: " + dataFilterIN);
		Utils.decodeLineElements(SCUtil.removeCommas(dataFilterIN), tmpDecodeDataINFilters, true);
		boolean removeGlobalData = false;
		for (i = baseLangData.size() - 1; i >= 0; i--) {
			// go backwards so that removing a line keeps the remaining indexes valid
			eliminate = false;

			tmpRow = baseLangData.getLine(i);

			if (tmpRow.getLabel() == null || tmpRow.getLabel().trim().equalsIgnoreCase("")) {
				continue;
			}
			if (!eliminate) {
				if (tmpRow.getLabel() != null && !tmpRow.getLabel().trim().equalsIgnoreCase("")) {
					// the label is a CSV line, break it down
					Utils.decodeLineElements(SCUtil.removeCommas(tmpRow.getLabel()), tmpDecodeINFilters, true);
					eliminate = true;
					// verify if any of the data element IN filter list matches
					// any of the IN filters from the record
					// if so, such entry can not be eliminated
					for (f = 0; f < tmpDecodeDataINFilters.size(); f++) {
						if (tmpDecodeINFilters.indexOf(tmpDecodeDataINFilters.get(f)) != -1) {
							// got a match, no elimination
							eliminate = false;
						}
					}
					if (eliminate) {
						exclusions++;
						log("    > Line ID " + tmpRow.getId() + " has been eliminated by inclusion" + " filters "
								+ tmpRow.getLabel());
					} else if (generateExcelTemplates && !removeGlobalData && !tmpRow.getLabel().trim().equalsIgnoreCase("GLOBAL")) {
						removeGlobalData = true;
					}
				} else {
					eliminate = false; // if no IN filter, don't exclude
				}
			}

			if (eliminate) {
				baseLangData.remove(i);
			}
		}
		// This is a second pass, so GLOBAL rows visited before the deciding row are removed too;
		// they are counted apart from the label exclusions.
		if (generateExcelTemplates && removeGlobalData) {
			for (i = baseLangData.size() - 1; i >= 0; i--) {
				filterIn = baseLangData.getLine(i).getLabel();
				if (filterIn != null && filterIn.trim().equalsIgnoreCase("GLOBAL")) {
					baseLangData.remove(i);
					countGlobal++;
				}
			}
		}
		log("  " + exclusions + " lines have been filtered out.");
		if (generateExcelTemplates) {
			log(" Also, " + countGlobal + " GLOBAL lines have been filtered out.");
		}
		log("  " + baseLangData.size() + " lines are remaining in the source dataset.");
		log("Done applying Labels.");
	}

	/*
	 * Consider all the baseLangData and eliminate the record that do not conform with parentChildCriteria.
	 */
	public void applyParentChildFilters(String[] parentChildCriteria) {
		int f;

		buildApplicableData(); // create a copy to work on

		// criteria must hold at least 40 entries. A null criterion is still applied, and since
		// equals(null) is false, it drops every row with a non-null value there.
		for (int i = applicableData.size() - 1; i >= 0; i--) {
			for (f = 0; f < 40; f++) { // 40 text fields
				// must apply constraint only if the criterion is not the "no mapping" value
				if ( parentChildCriteria[f]==null  || !parentChildCriteria[f].equalsIgnoreCase("$%&@!NO_MAPPING_VALUE$%&@!")){
					if (!Objects.equals(applicableData.getLine(i).getValue(f), parentChildCriteria[f])) {
						applicableData.remove(i);
						break;
					}
				}
			}
		}
		// Leaves the cursor on the first remaining row, or at eof when none remain.
		applicableData.first();
	}

	/**
	 * Rebuilt from scratch on each call; rows removed from it stay in baseLangData.
	 */
	public void buildApplicableData() {
		applicableData.clear();
		for (int i = 0; i < baseLangData.size(); i++) {
			DataRow tmpRow = new DataRow(baseLangData.getLine(i));
			applicableData.addRow(tmpRow);
		}
	}

	public TDataSourceDataRows getApplicableData() {
		return applicableData;
	}

	public TDataSourceDataRows getBaseLangData() {
		return baseLangData;
	}

	public TDataSourceDataRows getXLATData() {
		return XLATData;
	}

	/**
	 * Appends without clearing, so a second call adds the rows again.
	 */
	public void loadData(TUniloadScript owner) {
		log("Loading data for the table: '" + tableName + "' ... ");
		
		List<DataRow> dataRows = SpringUtil.getBean(DataService.class).getData(tableID,owner.getDataFilterIN());
		baseLangData.addAll(dataRows);	
	}

	private void log(String msg) {
		generateLog.add(msg);
	}

}
