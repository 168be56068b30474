/*
 * Contract the templates implement: getOutput renders command text from string properties, and
 * getTableAndColumnNames reports names for a navigation step.
 */
package com.pritetec.configurator.autoinjectors.navigation.fld.templates;

import com.zenrilin.configurator.navigation0004.NavigationStep;
import com.pritetec.configurator.domain.TableAndColumnName;

import java.util.Collection;
import java.util.Properties;

public interface Template {
	
	public String getOutput(Properties parameters) throws Exception;
	
	public Collection<TableAndColumnName> getTableAndColumnNames(NavigationStep nsp);
	
}
