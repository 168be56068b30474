/*
 * Column layout of one inventory data structure. The constructor creates every column slot, and
 * loadDetails fills in the title, sequences and substitutions from InventoryService, then marks
 * itself loaded so later calls return at once.
 */
package com.pritetec.configurator.generation;

import com.pritetec.configurator.domain.DataColumn;
import com.pritetec.configurator.service.InventoryService;
import com.pritetec.configurator.utility.SpringUtil;

import java.util.List;

public class TDataStructure {
	private boolean loaded = false;
	// inventory reference ID, -1 when not set
	private final int dataStructID;
	private final TDataColumnsCollection columns;
	private String title;

	public TDataStructure(int aDataStructID) {
		dataStructID = aDataStructID;
		columns = new TDataColumnsCollection();
		title = "New Data Structure";
	}

	public TDataColumnsCollection getColumns() {
		return columns;
	}

	public int getDataStructID() {
		return dataStructID;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * Returns immediately if already loaded or if the ID is -1, leaving the default title and the
	 * "--Not Used--" columns.
	 */
	public void loadDetails() {
		if (loaded){
			return;
		}
		if (dataStructID == -1){
			return;
		}
		
		title = SpringUtil.getBean(InventoryService.class).getInventoryReferenceByID(dataStructID).getName();
		List<DataColumn> dataColumns = SpringUtil.getBean(InventoryService.class).getDataColumns(dataStructID, true);
		for (DataColumn dataColumn : dataColumns){
			// The column's sequence is used as the list index; a sequence at or above the
			// collection size throws IndexOutOfBoundsException.
			columns.getItem(dataColumn.getSequence()).setTitle(dataColumn.getName());
			columns.getItem(dataColumn.getSequence()).setSequence(dataColumn.getSequence());
			// A blank substitution passes an empty string, which setSubstitution ignores;
			// "#@!|*&%" is the separator between pairs.
			if (dataColumn.getSubstitution()!=null && ! dataColumn.getSubstitution().trim().equalsIgnoreCase("")){
				columns.getItem(dataColumn.getSequence()).setSubstitution(dataColumn.getSubstitution(), "#@!|*&%");
			}else{
				columns.getItem(dataColumn.getSequence()).setSubstitution("", "#@!|*&%");
			}
		}

		// Set only at the end, so an exception partway through leaves loaded false.
		loaded = true;
	}

}
