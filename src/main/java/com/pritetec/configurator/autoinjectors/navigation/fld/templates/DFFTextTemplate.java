/*
 * Turns a flex-field step's properties into FLD lines. It splits the "sequence" property into a
 * segment and a segment number, and writes an update and a validate line when a non-blank value is
 * present. It ends with an accept line when "lastFlexField" is set. getTableAndColumnNames returns
 * null, so it names no table columns.
 */
package com.pritetec.configurator.autoinjectors.navigation.fld.templates;

import com.zenrilin.configurator.navigation0004.NavigationStep;
import com.pritetec.configurator.domain.TableAndColumnName;

import java.util.Collection;
import java.util.Properties;

public class DFFTextTemplate implements Template
{

	@Override
	public Collection<TableAndColumnName> getTableAndColumnNames(NavigationStep step)
	{
		return null;
	}

	@Override
	public String getOutput(Properties properties)
	{
		String sequence = properties.getProperty("sequence");

		String segment;
		String segmentNbr;
		// Only the first comma splits: "ATTR1,3" gives segment "ATTR1" and number "3", while
		// "ATTR1,3,4" gives number "3,4".
		int i = sequence.indexOf(",");
		if ( i == -1)
		{
			// no segment number in the sequence: default to 0
			segment =  sequence;
			segmentNbr = "0";
		}
		else
		{
			segment =  sequence.substring(0,i);
			segmentNbr =  sequence.substring(i+1);
		}

		String lastFlexField = properties.getProperty("lastFlexField");
		String value = properties.getProperty("value");

		StringBuffer sb = new StringBuffer("");

		// A value of only spaces counts as blank and produces no update or validate lines; a
		// non-blank value is written untrimmed inside double quotes.
		if (value != null && !value.trim().equalsIgnoreCase(""))
		{
			sb.append("USER_EXIT FLEX UPDATE ");
			sb.append(segment);
			sb.append(" ");
			sb.append(segmentNbr);
			sb.append(" \"");
			sb.append(value);
			sb.append("\"");
			sb.append("\n");

			sb.append("USER_EXIT FLEX VALIDATE ");
			sb.append(segment);
			sb.append(" ");
			sb.append(segmentNbr);
			sb.append("\n");
		}
		// Only the presence of lastFlexField matters, not its content, so even an empty string
		// adds the accept line, which is the whole output when value is blank.
		if (lastFlexField != null)
		{
			sb.append("USER_EXIT FLEX ACCEPT");
			sb.append("\n");
		}
		return sb.toString();
	}
}
