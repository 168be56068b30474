/*
 * Contract for objects that expose an integer id and a name.
 */
package com.pritetec.configurator.domain;

public interface IdAndName {
	
	public int getId();

	public String getName();

	public String toString();

	public int hashCode();

	public boolean equals(Object object);
}
