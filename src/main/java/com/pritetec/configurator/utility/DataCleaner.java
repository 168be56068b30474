package com.pritetec.configurator.utility;

import com.pritetec.configurator.autoinjectors.general.GeneralMnt;
import com.pritetec.configurator.importdata.ThreadXlsZIPImport;
import com.pritetec.configurator.knowledge.br.BusinessRuleEngine;
import com.pritetec.configurator.knowledge.br.BusinessRuleUtils;
import com.pritetec.configurator.service.DataService;

import java.util.Collection;

/**
 * Soft-deletes the data rows of the given labels, optionally limited to one table, one navigation
 * mapper and rows holding a matching value. Each DataService.massDeleteKB call marks at most one
 * configured batch, so every label is deleted batch by batch until a call marks nothing. Progress
 * goes to the import status when an import is given, else to the business rules log or the job
 * output.
 */
public class DataCleaner {

	private final Collection<String> labels;
	private final Integer historySequence;
	private final boolean isBusinessRulesJob;
	private final String valueToMatchForDelete;
	private final boolean isValueToMatchForDeleteComparedCaseInsensitive;
	private final Integer navigationMapperId;
	private final Integer inventoryId;
	private final String messagePrefix;
	private final ThreadXlsZIPImport threadXlsZIPImport;

	public DataCleaner(Collection<String> labels, Integer historySequence, boolean isBusinessRulesJob,
			String valueToMatchForDelete, boolean isValueToMatchForDeleteComparedCaseInsensitive,
			Integer navigationMapperId, Integer inventoryId, String messagePrefix,
			ThreadXlsZIPImport threadXlsZIPImport) {
		this.labels = labels;
		this.historySequence = historySequence;
		this.isBusinessRulesJob = isBusinessRulesJob;
		this.valueToMatchForDelete = valueToMatchForDelete;
		this.isValueToMatchForDeleteComparedCaseInsensitive = isValueToMatchForDeleteComparedCaseInsensitive;
		this.navigationMapperId = navigationMapperId;
		this.inventoryId = inventoryId;
		this.messagePrefix = messagePrefix == null ? "" : messagePrefix;
		this.threadXlsZIPImport = threadXlsZIPImport;
	}

	/**
	 * Returns the number of rows marked deleted over all labels.
	 */
	public int massDeleteKB() {
		DataService dataService = SpringUtil.getBean(DataService.class);
		long startTime = System.currentTimeMillis();
		int totalCount = 0;
		for (String label : labels) {
			writeMessage(messagePrefix + "Deleting the data of the label: '" + label + "'...");
			int count;
			do {
				count = dataService.massDeleteKB(label, valueToMatchForDelete,
						isValueToMatchForDeleteComparedCaseInsensitive, navigationMapperId, inventoryId);
				totalCount += count;
			} while (count > 0);
			writeMessage(messagePrefix + "Label: '" + label + "' done. " + totalCount + " records deleted so far, in "
					+ SCUtil.getRecordStatisticsMessage(System.currentTimeMillis() - startTime, totalCount));
		}
		return totalCount;
	}

	private void writeMessage(String msg) {
		if (threadXlsZIPImport != null) {
			threadXlsZIPImport.updateStatus("IMPORT_MESSAGE", msg, true);
		} else if (isBusinessRulesJob) {
			BusinessRuleEngine.writeToLogFile(BusinessRuleUtils.getStatusPreStepsMessage() + msg, false, historySequence);
		} else {
			GeneralMnt.writeToJobOutput(CurrentProjectContextHolder.getProjectId(), historySequence, msg);
		}
	}
}
