/*
 * Collects property name/value pairs in the order they are added and writes them to a stream as
 * text, one "name=value" line per pair, with a newline after each.
 */
package com.pritetec.configurator.scenario.bwp.specification;

import java.io.OutputStream;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class SpecificationWriter
{
	
	/**
	 * Holds one pair; add() has already replaced a null value with an empty string.
	 */
	private class Specification
	{
		private final String propertyName;
		private final String propertyValue;
		Specification(String propertyName, String propertyValue)
		{
			this.propertyName = propertyName;
			this.propertyValue = propertyValue;
		}
		String getPropertyName(){ return propertyName; }
		String getPropertyValue(){ return propertyValue; }
	}
	
	/**
	 * Builds a few sample header pairs and prints them to standard output.
	 */
	public static void main(String args[])
	{
		SpecificationWriter specificationWriter = new SpecificationWriter();
		specificationWriter.add("ZIP_HEADER_PRODUCT_CODE", "RapidBUILD");
		specificationWriter.add("ZIP_HEADER_PRODUCT_NAME", "RapidBUILD");
		specificationWriter.add("ZIP_HEADER_PRODUCT_VERSION", "1.0");
		specificationWriter.add("ZIP_HEADER_PACKAGE_VERSION", "1");
		specificationWriter.add("ZIP_HEADER_GEN_DATE", "2005-01-24-3:00:00");
		specificationWriter.save(System.out);
	}
	
	/**
	 * Keeps insertion order, so save() writes pairs in the order they were added and keeps
	 * duplicate names as separate lines.
	 */
	private final List<Specification> specificationList = new LinkedList<Specification>();
	
	public void add(String propertyName, String propertyValue)
	{
		// Pairs with a null or empty name are dropped silently.
		if (propertyName == null || "".equals(propertyName))
		{
			return;
		}
		// A null value is stored as empty, so it is written as "name=".
		if (propertyValue == null)
		{
			propertyValue = "";
		}
		Specification specification = new Specification(propertyName, propertyValue);
		specificationList.add(specification);
	}
	
	public void save(OutputStream out)
	{
		// The whole text is assembled first and then written to the stream in a single call.
		StringBuffer buffer = new StringBuffer();
		Iterator<Specification> specificationIterator = specificationList.iterator();
		Specification specification;
		while (specificationIterator.hasNext())
		{
			specification = specificationIterator.next();
			buffer.append(specification.getPropertyName());
			buffer.append("=");
			buffer.append(specification.getPropertyValue());
			buffer.append("\n");
		}
		try
		{
			// The text uses the platform default charset. Write errors are rethrown unchecked,
			// and the stream is neither flushed nor closed here.
			out.write(buffer.toString().getBytes());
		}
		catch(Exception e)
		{
			throw new RuntimeException(e);
		}
	}
	
}
