/*
 * Holds an id and a name with no setters, so its hash stays the same while it is a set member or
 * map key.
 */
package com.pritetec.configurator.domain;

/**
 * Plain IdAndName value; equal when both id and name are equal.
 */
public class IdAndNameImpl implements IdAndName {

	private int id;
	private String name;

	/**
	 * id is unboxed into the int field, so a null id throws NullPointerException here.
	 */
	public IdAndNameImpl(Integer id, String name) {
		this.id = id;
		this.name = name;
	}

	@Override
	public int getId() {
		return id;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public boolean equals(Object object) {
		if (!(object instanceof IdAndNameImpl)) {
			return false;
		}
		IdAndNameImpl other = (IdAndNameImpl) object;
		return id == other.id && (name == null ? other.name == null : name.equals(other.name));
	}

	@Override
	public int hashCode() {
		// A null name counts as 0; for example id 2 with a null name hashes to 62.
		return 31 * id + (name == null ? 0 : name.hashCode());
	}

	@Override
	public String toString() {
		return "IdAndNameImpl [id=" + id + ", name=" + name + "]";
	}
}
