/*
 * Emits the fixed TEMPLATE_CLOSE_WINDOW line and ignores both the properties and the engine, so it
 * never throws or returns an empty string.
 */
package com.pritetec.configurator.autoinjectors.navigation.html.templates;

import com.pritetec.configurator.autoinjectors.navigation.html.HTMLNavigationEngine;

import java.util.Properties;

public class TemplateCloseWindow implements HTMLTemplate {

	@Override
	public String getOutput(Properties properties, HTMLNavigationEngine htmlNavigationEngine) throws Exception {
		StringBuffer buffer=new StringBuffer();
		buffer.append("TEMPLATE_CLOSE_WINDOW");
		buffer.append("\n");
		return buffer.toString();
	}

}
