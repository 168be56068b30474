/*
 * Holds fixed names and navigation-type values that the navigation code shares, and converts type
 * strings into NavigationType enumeration constants. The static block fills the list of valid
 * types once, when the class is initialized, and getValidNavigationTypes exposes it read-only.
 */
package com.zenrilin.configurator.navigation0001;

import com.zenrilin.configurator.inventory0003.InventoryConstants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Constants class for Navigation
 */
public class NavigationConstants {
    public static final String GENERATION_OUTPUT_DUMP_TEMP_FILE_NAME = "dumping.txt";
    public static final String GENERATION_LOG_DUMP_TEMP_FILE_NAME = "dumpingLog.txt";
    public static final String GENERATION_DOC_LOG_TEMP_FILE_NAME = "dumpingLog.txt";

    /**
     * Taken as a String from InventoryConstants, unlike the two constants below, which are
     * enumeration values.
     */
    public static final String TYPE_FLDFORM = InventoryConstants.TYPE_FLDFORM.toString();
    public static final NavigationType.Enum TYPE_NEWFLDFORM = NavigationType.NEWFLDFORM;
    public static final NavigationType.Enum TYPE_HTMLFORM = NavigationType.HTMLFORM;
    /**
     * Holds TYPE_NEWFLDFORM and then TYPE_HTMLFORM, in that order, and is filled only in the
     * static block.
     */
    private static final List<NavigationType.Enum> ALL_NAVIGATION_TYPES = new ArrayList<NavigationType.Enum>();
    public static final String NAVIGATION_SEARCH_ATTRIBUTE = "search_attribute";
    public static final String NAVIGATION_PROPERTY_SEPARATOR_ATTRIBUTE = "##%!%##";


    static {
        ALL_NAVIGATION_TYPES.add(TYPE_NEWFLDFORM);
        ALL_NAVIGATION_TYPES.add(TYPE_HTMLFORM);
    }

    public static NavigationType.Enum getTypeEnum(String navigationType) {
        // forString returns null for text that matches no enumeration value, which the check below
        // turns into a failure.
        final NavigationType.Enum toReturn = NavigationType.Enum.forString(navigationType);
        if (null == toReturn) {
            // Error is not an Exception subclass, so callers that only catch Exception will not
            // stop it.
            throw new Error("Invalid navigationType = " + navigationType);
        }
        return toReturn;
    }

    public static List<NavigationType.Enum> getValidNavigationTypes() {
        // Returns a read-only view, so add or remove calls on it throw
        // UnsupportedOperationException.
        return Collections.unmodifiableList(ALL_NAVIGATION_TYPES);
    }

}
