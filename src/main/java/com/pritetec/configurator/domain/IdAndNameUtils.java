/*
 * Static helpers for IdAndName objects. They build empty sorted collections ordered by name
 * regardless of case, and project collections into lists of ids or names. They also build lookup
 * maps from id or name to the name, id or whole object.
 */
package com.pritetec.configurator.domain;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

public class IdAndNameUtils {

	/**
	 * Compares lowercased names, so "Alpha" and "alpha" compare as 0. A TreeMap or TreeSet built
	 * with it keeps only one of them. A null name throws NullPointerException.
	 */
	public static class IdAndNameComparatorByName 
	implements Comparator<IdAndName> {
		
		@Override
		public int compare(IdAndName one, IdAndName two) {
			return one.getName().toLowerCase().compareTo(two.getName().toLowerCase());
		}
	}	
	
	/**
	 * Keys whose names differ only in case count as the same key here.
	 */
	public static SortedMap<IdAndName, Integer> getEmptySortedMapSortedByName() {
		return new TreeMap<IdAndName, Integer>(new IdAndNameComparatorByName());
	}
	
	public static SortedSet<IdAndName> getEmptySortedSetSortedByName() {
		return new TreeSet<IdAndName>(new IdAndNameComparatorByName());
	}

	/**
	 * Keeps the input order and yields one entry per element, so duplicate ids stay in the list.
	 */
	public static List<Integer> getIds(List<? extends IdAndName> idAndNames) {
		List<Integer> toReturn = new ArrayList<Integer>();
		for (IdAndName idAndName : idAndNames) {
			toReturn.add(idAndName.getId());
		}		
		return toReturn;
	}
	
	public static List<String> getNames(List<? extends IdAndName> idAndNames) {
		List<String> toReturn = new ArrayList<String>();
		for (IdAndName idAndName : idAndNames) {
			toReturn.add(idAndName.getName());
		}		
		return toReturn;
	}
	
	/**
	 * When two elements share an id, the later one replaces the earlier one. The same holds for
	 * duplicate names in the name-keyed maps below.
	 */
	public static Map<Integer, IdAndName> getIdToIdAndNameMap(Collection<? extends IdAndName> idAndNames) {
		Map<Integer, IdAndName> toReturn = new HashMap<Integer, IdAndName>();
		for (IdAndName idAndName : idAndNames) {
			toReturn.put(idAndName.getId(), idAndName);
		}		
		return toReturn;
	}	

	public static Map<Integer, String> getIdToNameMap(Collection<? extends IdAndName> idAndNames) {
		Map<Integer, String> toReturn = new HashMap<Integer, String>();
		for (IdAndName idAndName : idAndNames) {
			toReturn.put(idAndName.getId(), idAndName.getName());
		}		
		return toReturn;
	}	

	public static Map<String, Integer> getNameToIdMap(Collection<? extends IdAndName> idAndNames) {
		Map<String, Integer> toReturn = new HashMap<String, Integer>();
		for (IdAndName idAndName : idAndNames) {
			toReturn.put(idAndName.getName(), idAndName.getId());
		}		
		return toReturn;
	}
	
	public static Map<String, IdAndName> getNameToIdAndNameMap(Collection<? extends IdAndName> idAndNames) {
		Map<String, IdAndName> toReturn = new HashMap<String, IdAndName>();
		for (IdAndName idAndName : idAndNames) {
			toReturn.put(idAndName.getName(), idAndName);
		}		
		return toReturn;
	}
}
