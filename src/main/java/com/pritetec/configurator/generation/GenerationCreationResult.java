/*
 * Immutable holder pairing a history ID with a flag for prefix and suffix; both values are set
 * once in the constructor and only read afterwards.
 */
package com.pritetec.configurator.generation;

public class GenerationCreationResult {
	private final int historyId;
	private final boolean hasPrefixAndSuffix;
	
	public GenerationCreationResult(int historyId, boolean hasPrefixAndSuffix) {
		super();
		this.historyId = historyId;
		this.hasPrefixAndSuffix = hasPrefixAndSuffix;
	}

	public int getHistoryId() {
		return historyId;
	}

	public boolean getHasPrefixAndSuffix() {
		return hasPrefixAndSuffix;
	}
	
	
}
