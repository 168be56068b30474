package com.pritetec.configurator.autoinjectors.navigation.fld.templates;

import com.zenrilin.configurator.navigation0004.NavigationStep;
import com.pritetec.configurator.domain.TableAndColumnName;

import java.util.Collection;
import java.util.Properties;

/**
 * This class implements the Template interface for generating the FLD corresponding to the:
 * View Requests
 */
public class MenuCustomViewRequestsTemplate implements Template
{

		@Override
		public Collection<TableAndColumnName> getTableAndColumnNames(NavigationStep step)
		{
			return null;
		}
		
		/**
		 * Writes the same single line on every call; the properties are not read.
		 */
		@Override
		public String getOutput(Properties properties) throws Exception
		{
			 StringBuffer output = new StringBuffer("");

    	output.append("MENU CUSTOM VIEW REQUESTS" + "\n");
   
			return output.toString();	
		}
	}
