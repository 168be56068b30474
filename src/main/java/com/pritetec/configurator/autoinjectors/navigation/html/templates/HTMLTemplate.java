/*
 * Contract for one navigation template: turns a step's properties into an instruction line, with
 * the engine available for extra context.
 */
package com.pritetec.configurator.autoinjectors.navigation.html.templates;

import com.pritetec.configurator.autoinjectors.navigation.html.HTMLNavigationEngine;

import java.util.Properties;

public interface HTMLTemplate {

	public String getOutput(Properties properties, HTMLNavigationEngine htmlNavigationEngine) throws Exception;
}
