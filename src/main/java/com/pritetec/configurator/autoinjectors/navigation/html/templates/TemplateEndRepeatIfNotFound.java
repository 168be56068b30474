/*
 * Emits the constant TEMPLATE_END_REPEAT_IF_NOT_FOUND line; the properties and the engine are
 * ignored, so the method cannot throw or return an empty string.
 */
package com.pritetec.configurator.autoinjectors.navigation.html.templates;

import com.pritetec.configurator.autoinjectors.navigation.html.HTMLNavigationEngine;

import java.util.Properties;

public class TemplateEndRepeatIfNotFound implements HTMLTemplate {

	@Override
	public String getOutput(Properties properties, HTMLNavigationEngine htmlNavigationEngine) throws Exception {
		StringBuffer buffer=new StringBuffer();
		buffer.append("TEMPLATE_END_REPEAT_IF_NOT_FOUND");
		buffer.append("\n");
		return buffer.toString();
	}

}
