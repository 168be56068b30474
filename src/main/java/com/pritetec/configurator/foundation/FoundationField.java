/*
 * Holds one foundation field's metadata and its mass-update state. The metadata covers variable
 * name, module, title, length limit and default value, plus where its list of allowed values comes
 * from. The mass-update state covers the old and new value, target tables and columns, and an
 * update count. Values are set through the setters and addLov before the getters and getLovs read
 * them. The two final collections exist from construction and are filled in place by callers
 * through their getters.
 */
package com.pritetec.configurator.foundation;

import com.pritetec.configurator.service.DataService;
import com.pritetec.configurator.utility.SpringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class FoundationField {

    private String varName;
    private String module;
    private String title;
    private String maxLength;
    private String defaultValue;
    private String lovTableName;
    private String lovColumnName;
    private List<String> lov;
    /**
     * Final and created with the object, so it is never null. The getter returns this same map, so
     * callers add entries to it directly; massUpdateColumns behaves the same way.
     */
    private final Map<String, List<String>> tablesToUpdate = new HashMap<String, List<String>>();
    private final List<String> massUpdateColumns = new ArrayList<String>(); 

    private boolean isMassUpdate = false;
    private boolean isReadOnly = false;
    private String oldValue;
    private String newValue;
    private int updatedCount;
    private String desc;

    private Map<String, Map<String, Properties>> tableCols;

    /**
     * The list is created on the first call, so lov stays null until a value is added; duplicates
     * are kept in insertion order.
     */
    public void addLov(String val) {
        if (lov == null) {
            lov = new ArrayList<String>();
        }
        lov.add(val);
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public String getDesc() {
        return desc;
    }

    /**
     * When a table name is set, each call queries the DataService bean through SpringUtil with the
     * table, column and filter, and ignores any values added by addLov. Otherwise it returns the
     * lov list itself, or null if addLov was never called.
     */
    public List<String> getLovs(String inclusiveFilter) {
        if (lovTableName == null) {
            if (lov == null) {
                return null;
            } else {
                return lov;
            }
        } else {
            List<String> lovTemp = SpringUtil.getBean(DataService.class).getValuesAt(lovTableName, lovColumnName,
                    inclusiveFilter);
            return lovTemp;
        }
    }

    public List<String> getMassUpdateColumns() {
        return massUpdateColumns;
    }

    public String getMaxLength() {
        return maxLength;
    }

    public String getModule() {
        return module;
    }

    public String getNewValue() {
        return newValue;
    }

    public String getOldValue() {
        return oldValue;
    }

    public Map<String, Map<String, Properties>> getTableCols() {
        return tableCols;
    }

    public Map<String, List<String>> getTablesToUpdate() {
        return tablesToUpdate;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Stays 0 until setUpdatedCount is called.
     */
    public int getUpdatedCount() {
        return updatedCount;
    }

    public String getVarName() {
        return varName;
    }

    public boolean isMassUpdate() {
        return isMassUpdate;
    }

    public boolean isReadOnly() {
        return isReadOnly;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setLovColumnName(String lovColumnName) {
        this.lovColumnName = lovColumnName;
    }

    public void setLovTableName(String lovTableName) {
        this.lovTableName = lovTableName;
    }

    public void setMassUpdate(boolean isMassUpdate) {
        this.isMassUpdate = isMassUpdate;
    }

    public void setMaxLength(String maxLength) {
        this.maxLength = maxLength;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public void setNewValue(String newValue) {
        this.newValue = newValue;
    }

    public void setOldValue(String oldValue) {
        this.oldValue = oldValue;
    }

    public void setReadOnly(boolean isReadOnly) {
        this.isReadOnly = isReadOnly;
    }

    public void setTableCols(Map<String, Map<String, Properties>> tableCols) {
        this.tableCols = tableCols;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUpdatedCount(int updatedCount) {
        this.updatedCount = updatedCount;
    }

    public void setVarName(String varName) {
        this.varName = varName;
    }

}
