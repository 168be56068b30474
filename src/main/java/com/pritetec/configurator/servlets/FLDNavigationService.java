/*
 * Turns a Navigation definition into the text that fills a navigation-step editor grid. setup
 * resets state with refresh and copies the definition-level values. For each step it adds one
 * entry per column: a mode, a flow-control flag with its target, a table and column target, three
 * actions and nine parameters. Afterwards setModesString converts the modes to positions, and
 * NavigationEditorService.getStringFromList formats each other column into the string a getter
 * returns.
 */
package com.pritetec.configurator.servlets;

import com.zenrilin.configurator.navigation0004.MapperUseType;
import com.zenrilin.configurator.navigation0004.NavigationStep;
import com.pritetec.configurator.NavigationFactory;
import com.pritetec.configurator.domain.Navigation;

import java.util.ArrayList;
import java.util.List;

public class FLDNavigationService
{
    /**
     * Eighteen labels pair by position with the eighteen widths below; 'Navigate To *', the sixth,
     * gets the wide 500 width.
     */
    public static final String FLD_NAVIGATION_EDITOR_TABLE_HEADERS = "[' ','Step','Order','Mode','Flow Control','Navigate To *','PreAction','Action','PostAction','Parameter1','Parameter2','Parameter3','Parameter4','Parameter5','Parameter6','Parameter7','Parameter8','Parameter9']";
    
    public static final String FLD_NAVIGATION_EDITOR_TABLE_HEADER_WIDTHS = "[20,40,40,180,180,500,180,180,180,180,180,180,180,180,180,180,180,180]";
    /**
     * The position of each name here equals the number setModesString emits for it, from INSERT as
     * 0 to NOT_APPLICABLE as 4, so reordering one without the other mislabels every mode.
     */
    public static final String FLD_NAVIGATION_MODES = "['INSERT','QUERY','SEEDED','UPDATE','NOT_APPLICABLE']";
    
    /**
     * Number of steps in the last definition passed to setup.
     */
    private int rowCount;
    private String modules; 
    private String description; 
    private boolean validateParentChildRelationshipsForMappedData;
    private final List<String> fldModes = new ArrayList<String>();
    private String fldModesString;
    /**
     * Holds "1" for steps whose target is a flow-control or not-applicable section and "0"
     * otherwise; toControls carries that section id only in the "1" case.
     */
    private final List<String> areControls = new ArrayList<String>();
    private String areControlsString;
    private final List<String> toControls = new ArrayList<String>();
    private String toControlsString;
    private final List<String> toTables = new ArrayList<String>();
    private String toTablesString;
    private final List<String> toColumns = new ArrayList<String>();
    private String toColumnsString;
    private final List<String> preActions = new ArrayList<String>();
    private String preActionsString;
    private final List<String> actions = new ArrayList<String>();
    private String actionsString;
    private final List<String> postActions = new ArrayList<String>();
    private String postActionsString;
    private final List<String> para1s = new ArrayList<String>();
    private String para1sString;
    private final List<String> para2s = new ArrayList<String>();
    private String para2sString;
    private final List<String> para3s = new ArrayList<String>();
    private String para3sString;
    private final List<String> para4s = new ArrayList<String>();
    private String para4sString;
    private final List<String> para5s = new ArrayList<String>();
    private String para5sString;
    private final List<String> para6s = new ArrayList<String>();
    private String para6sString;
    private final List<String> para7s = new ArrayList<String>();
    private String para7sString;
    private final List<String> para8s = new ArrayList<String>();
    private String para8sString;
    private final List<String> para9s = new ArrayList<String>();
    private String para9sString;
    /**
     * Null until the first setup; refresh sets UNDEFINED, and setup then replaces it with the
     * definition's own value.
     */
    private MapperUseType.Enum mapperType;

    public FLDNavigationService()
    {
    }
    
    public String getActionsString()
    {
        return actionsString;
    }
    
    public String getAreControlsString()
    {
        return areControlsString;
    }

    public String getDescription()
    {
        return description;
    }
    
    public String getFldModesString()
    {
        return fldModesString;
    }
    
    public String getModules()
    {
        return modules;
    }
    
    public boolean getValidateParentChildRelationshipsForMappedData()
    {
    	return this.validateParentChildRelationshipsForMappedData;
    }
    
    public String getPara1sString()
    {
        return para1sString;
    }
    
    public String getPara2sString()
    {
        return para2sString;
    }

    public String getPara3sString()
    {
        return para3sString;
    }

    public String getPara4sString()
    {
        return para4sString;
    }

    public String getPara5sString()
    {
        return para5sString;
    }

    public String getPara6sString()
    {
        return para6sString;
    }

    public String getPara7sString()
    {
        return para7sString;
    }

    public String getPara8sString()
    {
        return para8sString;
    }

    public String getPara9sString()
    {
    	return para9sString;
    }

    public String getPostActionsString()
    {
        return postActionsString;
    }
    
    public String getPreActionsString()
    {
        return preActionsString;
    }

    public int getRowCount()
    {
        return rowCount;
    }

    public String getToColumnsString()
    {
        return toColumnsString;
    }

    public String getToControlsString()
    {
        return toControlsString;
    }

    public String getToTablesString()
    {
        return toTablesString;
    }
    
    public MapperUseType.Enum getMapperType() 
    {
        return mapperType;
    } 
    
    private void refresh()
    {
        rowCount = 0;
        modules = ""; 
        description = ""; 
        // These defaults only last until setup, which overwrites the flag and the mapper type
        // straight after refresh.
        validateParentChildRelationshipsForMappedData = true;
        fldModes.clear();
        fldModesString = "";
        areControls.clear();
        areControlsString = "";
        toControls.clear();
        toControlsString = "";
        toTables.clear();
        toTablesString = "";
        toColumns.clear();
        toColumnsString = "";
        preActions.clear();
        preActionsString = "";
        actions.clear();
        actionsString = "";
        postActions.clear();
        postActionsString = "";
        para1s.clear();
        para1sString = "";
        para2s.clear();
        para2sString = "";
        para3s.clear();
        para3sString = "";
        para4s.clear();
        para4sString = "";
        para5s.clear();
        para5sString = "";
        para6s.clear();
        para6sString = "";
        para7s.clear();
        para7sString = "";
        para8s.clear();
        para8sString = ""; 
        para9s.clear();
        para9sString = "";  
        mapperType = MapperUseType.UNDEFINED;
    }

    /**
     * Converts mode names, ignoring case, into their positions in FLD_NAVIGATION_MODES. Any other
     * value, including the empty string stored for a null mode, adds a null entry, so this array
     * holds one entry per step.
     */
    private void setModesString()
    {
        List<String> media = new ArrayList<String>();
        // For example, modes "query", "" and "Update" become 1, null and 3.
        for (int i = 0; i < fldModes.size(); i++)
        {
            String type = fldModes.get(i);
            if (type.equalsIgnoreCase("INSERT"))
            {
                media.add("0");
            }
            else if (type.equalsIgnoreCase("QUERY"))
            {
                media.add("1");
            }
            else if (type.equalsIgnoreCase("SEEDED"))
            {
                media.add("2");
            }
            else if (type.equalsIgnoreCase("UPDATE"))
            {
                media.add("3");
            }
            else if (type.equalsIgnoreCase("NOT_APPLICABLE"))
            {
                media.add("4");
            }
            else
            {
                media.add("null");
            }
        }

        // Modes use the number-array formatter, while every other column in setup goes through
        // getStringFromList.
        fldModesString = InventoryEditorService.getNumberArrayAsString(media);
    }

    public void setup(Navigation set)
    {
        // Clears the reused final lists first, otherwise a second setup would append this
        // definition's steps after the previous one's.
        refresh();

        description = set.getDescription();
        
        modules = set.getModules();
        mapperType = set.getMapperUseType();
        this.validateParentChildRelationshipsForMappedData = set.getValidateParentChildRelationshipsForMappedData();
        List<NavigationStep> steps = set.getSteps();
        rowCount = steps.size();
        for (int i = 0; i < rowCount; i++)
        {
            NavigationStep step = steps.get(i);

            String fldMode = step.getMode();
            // A null mode is stored as "" so setModesString can call equalsIgnoreCase without a
            // null check; "" then falls to the null entry.
            fldModes.add(fldMode == null ? "" : fldMode);

            // The generated section id picks one of three cases. Each case adds exactly one entry
            // to areControls, toControls, toTables and toColumns, so those columns stay one row
            // per step.
            String toSectionId = NavigationFactory.generateSectionID(step);
            // No target at all: the row is not a control, and every target column is blank.
            if ("".equals(toSectionId)) {
                areControls.add("0");
                toControls.add(""); 
                toTables.add("");
                toColumns.add("");
            } else if (NavigationFactory.isFlowControlSection(toSectionId) 
                    || NavigationFactory.isNotApplicableSection(toSectionId)) {
                areControls.add("1");
                toControls.add(toSectionId); 
                toTables.add("");
                toColumns.add("");
            } else {
                areControls.add("0");
                toControls.add("");                
                // Any other id is split into a table and a column name for the separate Navigate
                // To table and column cells.
                InventoryEditorService.TableAndColumn tableAndColumn = InventoryEditorService.getTableAndColumn(toSectionId);
                // If either part is null or empty, both cells are left blank, so a half-known
                // target never shows just one part.
                if (tableAndColumn.tableName == null || 
                        tableAndColumn.columnName == null || 
                        tableAndColumn.tableName.equals("") || 
                        tableAndColumn.columnName.equals("")) {
                    toTables.add("");
                    toColumns.add("");
                } else {
                    String tName = tableAndColumn.tableName;
                    tName = InventoryEditorService.escapeQuotes(tName); 
                    String cName = tableAndColumn.columnName;
                    cName = InventoryEditorService.escapeQuotes(cName); 
                    // Trimming happens after escaping, so leading or trailing spaces around a name
                    // are dropped from the cell.
                    toTables.add(tName.trim());
                    toColumns.add(cName.trim());
                }
            } 
            
            String preAction = step.getPreAction();
            // Null actions become "" so each action list still gets one entry for every step.
            preActions.add(preAction == null ? "" : preAction);
            
            String action = step.getAction();
            actions.add(action == null ? "" : action);
           
            String postAction = step.getPostAction();
            postActions.add(postAction == null ? "" : postAction);
          
            // Collect the step arguments into the parameter columns
            NavigationEditorService.addArgumentToStringList(step, para1s, 0);
            // Argument index i feeds the column headed Parameter(i+1), so index 0 goes to
            // Parameter1 and index 8 to Parameter9.
            NavigationEditorService.addArgumentToStringList(step, para2s, 1);
            NavigationEditorService.addArgumentToStringList(step, para3s, 2);
            NavigationEditorService.addArgumentToStringList(step, para4s, 3);
            NavigationEditorService.addArgumentToStringList(step, para5s, 4);
            NavigationEditorService.addArgumentToStringList(step, para6s, 5);
            NavigationEditorService.addArgumentToStringList(step, para7s, 6);
            NavigationEditorService.addArgumentToStringList(step, para8s, 7);
            NavigationEditorService.addArgumentToStringList(step, para9s, 8);
        }

        // Runs after the loop because the mode positions are built from the full fldModes list.
        setModesString();
        // Every column except the modes is formatted with the same false flag.
        preActionsString = NavigationEditorService.getStringFromList(preActions, false);
        actionsString = NavigationEditorService.getStringFromList(actions, false);
        postActionsString = NavigationEditorService.getStringFromList(postActions, false);
        
        areControlsString = NavigationEditorService.getStringFromList(areControls, false);
        toControlsString = NavigationEditorService.getStringFromList(toControls, false);
        toTablesString = NavigationEditorService.getStringFromList(toTables, false);
        toColumnsString = NavigationEditorService.getStringFromList(toColumns, false);
        
        para1sString = NavigationEditorService.getStringFromList(para1s, false);
        para2sString = NavigationEditorService.getStringFromList(para2s, false);
        para3sString = NavigationEditorService.getStringFromList(para3s, false);
        para4sString = NavigationEditorService.getStringFromList(para4s, false);
        para5sString = NavigationEditorService.getStringFromList(para5s, false);
        para6sString = NavigationEditorService.getStringFromList(para6s, false);
        para7sString = NavigationEditorService.getStringFromList(para7s, false);
        para8sString = NavigationEditorService.getStringFromList(para8s, false);
        para9sString = NavigationEditorService.getStringFromList(para9s, false);
    }
}
