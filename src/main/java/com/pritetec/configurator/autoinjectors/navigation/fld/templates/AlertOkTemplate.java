/*
 * Produces a fixed one-line command, ALERT OK followed by a newline, and reads nothing from the
 * properties passed in.
 */
package com.pritetec.configurator.autoinjectors.navigation.fld.templates;

import com.zenrilin.configurator.navigation0004.NavigationStep;
import com.pritetec.configurator.domain.TableAndColumnName;

import java.util.Collection;
import java.util.Properties;

public class AlertOkTemplate implements Template {
    public String getOutput(Properties df) {
        StringBuffer res = new StringBuffer();
        res.append("ALERT OK");
        res.append("\n");
        return res.toString();
    }
    
    public Collection<TableAndColumnName> getTableAndColumnNames(NavigationStep navigationStep) {
        // Callers get null here rather than an empty collection, so they have to check for null
        // before iterating.
        return null;
    }
}
