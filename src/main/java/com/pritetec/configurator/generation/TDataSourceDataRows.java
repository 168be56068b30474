/*
 * Row list with a cursor: first positions it on row 0, next advances it, and eof reports true once
 * the cursor has passed the end or the list was empty.
 */
package com.pritetec.configurator.generation;

import com.pritetec.configurator.domain.DataRow;

import java.util.ArrayList;

@SuppressWarnings("serial")
public class TDataSourceDataRows extends ArrayList<DataRow> {
	private DataRow currentRow;

	public void addRow(DataRow toAdd) {
		add(toAdd);
	}

	public boolean eof() {
		return currentRow == null;
	}

	public void first() {
		if (size() > 0) {
			currentRow = super.get(0);
		} else {
			currentRow = null;
		}
	}

	public DataRow getCurrentRow() {
		return currentRow;
	}

	public DataRow getLine(int i) {
		return get(i);
	}

	public boolean isFirst() {
		return indexOf(currentRow) == 0;
	}

	public boolean isLast() {
		return indexOf(currentRow) == size() - 1;
	}

	/**
	 * The position is recomputed with indexOf on each call. Past the last row the cursor becomes
	 * null, and it stays null until first is called again.
	 */
	public void next() {
		if (currentRow == null)
			return;
		if (indexOf(currentRow) < size() - 1) {
			currentRow = getLine(indexOf(currentRow)+1);
		} else {
			currentRow = null;
		}
	}
}
