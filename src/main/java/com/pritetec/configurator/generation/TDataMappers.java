/*
 * Table of mappers keyed by integer ID. The table is owned by a TUniloadScript, which must be set
 * through setOwner before lines can climb the owner chain to the script.
 */
package com.pritetec.configurator.generation;

import java.util.Hashtable;

public class TDataMappers extends Hashtable<Integer, TDataMapper> {

	private TUniloadScript owner;

	/**
	 * A new mapper gets fresh sources and mapping, and both owner links are wired (mapping to
	 * mapper, mapper to this table). Reusing an ID replaces the earlier mapper.
	 */
	public TDataMapper addDataMapper(int id) {
		TDataMapper result;
		result = new TDataMapper();

		if (result.getDataSources() == null) {
			result.setDataSources(new TScriptDataSources());
		}
		if (result.getDataMapping() == null) {
			result.setDataMapping(new TScriptDataMapping());
			result.getDataMapping().setOwner(result);
			result.setOwner(this);
		}
		put(id, result);
		return result;
	}

	/**
	 * Returns null when no mapper has that ID.
	 */
	public TDataMapper findDataMapper(int id) {
		TDataMapper result = get(new Integer(id));
		return result;
	}

	public TUniloadScript getOwner() {
		return owner;
	}

	public void setOwner(TUniloadScript owner) {
		this.owner = owner;
	}
}
