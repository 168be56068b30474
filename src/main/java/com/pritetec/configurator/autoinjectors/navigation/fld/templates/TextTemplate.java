/*
 * Writes the FLD lines that fill one text field: getOutput emits a CLICK line and a VALUE line for
 * the same form, block, field and counter, with the value quoted by getFLDText and escaped by
 * sanitizeFLDText, which TranslationTemplate also uses.
 */
package com.pritetec.configurator.autoinjectors.navigation.fld.templates;

import com.zenrilin.configurator.navigation0004.NavigationStep;
import com.pritetec.configurator.domain.TableAndColumnName;

import java.util.Collection;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;

public class TextTemplate implements Template {

	/**
	 * Stands in for each backslash-n pair while single backslashes are doubled.
	 */
	private static final String RSC_TEMP_TOKEN_TO_REPLACE = "RSC_TEMP_TOKEN_TO_REPLACE";

	public TextTemplate(){};

	/**
	 * Generic template for text fields: writes a CLICK line on the field
	 * followed by a VALUE line with the quoted, escaped value.
	 */
	@Override
	public String getOutput(Properties p) throws Exception {

		String formName = p.getProperty("formName");
		String blockName = p.getProperty("blockName");
		String fieldName = p.getProperty("fieldName");
		String value = p.getProperty("value");
		String counter = p.getProperty("counter");

		if (counter == null) {
			counter = "1";
		}
		StringBuffer buffer = new StringBuffer();

		// A missing field name gives empty output; a missing value throws below.
		if (fieldName == null) {
			return buffer.toString();
		}
		if (value != null) {				
			buffer.append("CLICK ");
			buffer.append(formName);
			buffer.append(" ");
			buffer.append(blockName);
			buffer.append(" ");
			buffer.append(fieldName);
			buffer.append(" ");
			buffer.append(counter);
			buffer.append("\n");
			buffer.append("VALUE ");
			buffer.append(formName);
			buffer.append(" ");
			buffer.append(blockName);
			buffer.append(" ");
			buffer.append(fieldName);
			buffer.append(" ");
			buffer.append(counter);
			buffer.append(" ");
			buffer.append(getFLDText(value));
			buffer.append("\n");
		} else {
			throw new Exception("No value specified in the table for this column");
		}
		return buffer.toString();
	}

	public static StringBuffer getFLDText(String text)throws Exception{			
		StringBuffer toReturn = new StringBuffer("");		
		// A value of exactly two double quotes is written unchanged, as an empty quoted string.
		if(text.equals("\"\"")){
			return toReturn.append(text);
		}
		return toReturn.append("\"").append(sanitizeFLDText(text)).append("\"");
	}

	public static String sanitizeFLDText(String text)throws Exception{			
		String toReturn = text;			
		// A carriage return becomes the two characters backslash and n; line feeds are left as
		// they are.
		toReturn = StringUtils.replace(toReturn, "\r", "\\n" );
		boolean hasCarriageReturn = false;
		// protect the "\n" sequences so their backslash is not doubled below
		if(toReturn.indexOf("\\n") != -1){
			toReturn = StringUtils.replace(toReturn, "\\n", RSC_TEMP_TOKEN_TO_REPLACE);
			hasCarriageReturn = true;
		}
		// Example: C:\dir becomes C:\\dir, but C:\new keeps its single backslash, having been
		// swapped for the placeholder.
		if(toReturn.indexOf("\\") != -1){
			toReturn = StringUtils.replace(toReturn, "\\", "\\\\");				
		}
		if(hasCarriageReturn){
			toReturn = StringUtils.replace(toReturn, RSC_TEMP_TOKEN_TO_REPLACE, "\\n");				
		}
		// Quotes are escaped last so their added backslash is not doubled: a"b becomes a\"b.
		if(toReturn.indexOf("\"") != -1){
			toReturn = StringUtils.replace(toReturn, "\"", "\\\"");				
		}
		return toReturn;			
	}

	@Override
	public Collection<TableAndColumnName> getTableAndColumnNames(NavigationStep navigationStep) {
		return null;
	}

}
