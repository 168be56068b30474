/*
 * Prefills the list with one column structure for each slot from 1 to
 * TUniloadScript.MAX_COLUMNS_IN_DATA_COLLECTION.
 */
package com.pritetec.configurator.generation;

import java.util.ArrayList;

@SuppressWarnings("serial")
public class TDataColumnsCollection extends ArrayList<TDataColumnStructure> {

	public TDataColumnsCollection() {
		// create 200 columns
		for (int i = 1; i <= TUniloadScript.MAX_COLUMNS_IN_DATA_COLLECTION; i++) {
			TDataColumnStructure t = new TDataColumnStructure(i);
			this.add(t);
		}
	}

	/**
	 * The index is zero-based, so getItem(0) holds slot 1.
	 */
	public TDataColumnStructure getItem(int index) {
		return get(index);
	}
}
