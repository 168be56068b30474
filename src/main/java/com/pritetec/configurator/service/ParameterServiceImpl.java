/*
 * Loads name/value rows from the configured parameter table into a lookup keyed by the Parameter
 * enum, and checks that table for errors. Both getParameterValueMap and validate re-read the table
 * through the data service on every call. They turn each row's trimmed name column into an enum
 * constant with valueOf. Lookups fail with an Error rather than returning null, and use the
 * inventory service to tell an absent table from an empty one. Both setters must be called before
 * either method is used.
 */
package com.pritetec.configurator.service;

import com.pritetec.configurator.domain.DataRow;
import com.pritetec.configurator.utility.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

public class ParameterServiceImpl implements ParameterService {

    protected static final int NAME_COLUMN_INDEX = 0;
    protected static final int VALUE_COLUMN_INDEX = 1;
    protected static final int DESCRIPTION_COLUMN_INDEX = 2;

    protected DataService dataService = null;
    private InventoryService inventoryService;

    public void setDataService(DataService dataService) {
        this.dataService = dataService;
    }

    public void setInventoryService(InventoryService inventoryService) {
        this.inventoryService = inventoryService;
    }

    /**
     * Non-static inner class, so get can reach the enclosing inventoryService when it builds its
     * error message.
     */
    class ParameterValueMapImpl implements ParameterService.ParameterValueMap {

        private Map<Parameter, String> map = null;

        private ParameterValueMapImpl(Map<Parameter, String> map) {
            this.map = map;
        }

        public String get(Parameter parameter) {
            String returnValue = map.get(parameter);
            // A null means no row mapped to this parameter, or its row held a null value.
            if (returnValue == null) {
                // An empty map means no row mapped at all, so the message blames the table
                // instead. It says the table is empty if the inventory knows its name, and missing
                // otherwise.
                if (map.size() == 0) {
                    if (inventoryService.inventoryNameExists(Config.getParameterTableName())) {
                        throw new Error("Table '" + Config.getParameterTableName() + "' is empty.");
                    } else {
                        throw new Error("Could not find table '" + Config.getParameterTableName() + "'.");
                    }
                } else {
                    throw new Error("Could not find the parameter '" + parameter +  "' in table '" + Config.getParameterTableName() +
                            "'.\nAvailable parameters are: " + map);
                }
            } else {
                return returnValue;
            }
        }

        /**
         * Unlike get, this never throws; a row whose value is null counts as absent.
         */
        public boolean hasParameter(Parameter parameter) {
            String value = map.get(parameter);
            return value != null;
        }

    }

    public ParameterValueMap getParameterValueMap() {
        Map<Parameter, String> valueMap = new HashMap<Parameter, String>();
        List<DataRow> dataRows = dataService.getData(Config.getParameterTableName(), null);
        // A blank or unknown name makes valueOf throw, and that row is skipped. When a name
        // repeats, the later row's value replaces the earlier one.
        for (DataRow dataRow : dataRows) {
            try {
                valueMap.put(getParameter(dataRow), getParameterValue(dataRow));
            } catch (Exception e) {
                //just ignore rows that do not map to a known parameter.
            }
        }
        return new ParameterValueMapImpl(valueMap);
    }

    public Collection<String> validate() {
        // A set, so identical messages, such as the same invalid name on two rows, are reported
        // once.
        Set<String> errorSet = new HashSet<String>();
        List<DataRow> dataRows = dataService.getData(Config.getParameterTableName(), null);
        Set<Parameter> duplicateCheckList = new HashSet<Parameter>();
        List<Parameter> missingCheckList = new ArrayList<Parameter>();
        // Starts with every constant, and each row naming one removes it, so whatever remains
        // after the loop had no row.
        missingCheckList.addAll(Arrays.asList(Parameter.values()));
        for (DataRow dataRow : dataRows) {
            Parameter parameter = null;
            try {
                parameter = getParameter(dataRow);
                missingCheckList.remove(parameter);
            } catch (IllegalArgumentException e) {
                errorSet.add("'" + dataRow.getValue(Integer.valueOf(NAME_COLUMN_INDEX)) + "' is not a valid parameter's name.");
                continue;
            } catch (NullPointerException e) {
                errorSet.add("The name of parameter in row id # " + dataRow.getSequence() + " is empty.");
                continue;
            }
            // Only the first row for a parameter has its value checked; later rows with that name
            // are reported only as duplicates.
            if (!duplicateCheckList.add(parameter)) {
                errorSet.add("Parameter '" + parameter + "' is duplicated.");
            } else {
                if (StringUtils.isBlank(getParameterValue(dataRow))) {
                    errorSet.add("The value of parameter '" + parameter + "' is empty.");
                }
            }
        }
        for (Parameter parameter : missingCheckList) {
            errorSet.add("Parameter '" + parameter + "' is missing.");
        }
        return errorSet;
    }

    protected ParameterService.Parameter getParameter(DataRow dataRow) {
        // The name is trimmed before valueOf, so a name padded with spaces still matches, but its
        // case must match exactly.
        return ParameterService.Parameter.valueOf(StringUtils.trim(dataRow.getValue(Integer.valueOf(NAME_COLUMN_INDEX))));
    }

    protected String getParameterValue(DataRow dataRow) {
        return StringUtils.trim(dataRow.getValue(VALUE_COLUMN_INDEX));
    }

    protected String getParameterDescription(DataRow dataRow) {
        return StringUtils.trim(dataRow.getValue(DESCRIPTION_COLUMN_INDEX));
    }

}
