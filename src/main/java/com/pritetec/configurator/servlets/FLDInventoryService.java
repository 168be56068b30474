/*
 * Turns one FLDBlock into the text that fills an inventory editor grid. setup first clears earlier
 * state with refresh and copies the block-level values. It then walks the block's fields, adding
 * one value per field to each of fifteen parallel lists. Last, setStrings formats each list into
 * its matching string through InventoryEditorService. The getters only return those stored
 * results, so they give null (or a row count of 0) until setup has run once. After each later
 * setup they reflect only the most recent block.
 */
package com.pritetec.configurator.servlets;

import com.pritetec.configurator.domain.FLDBlock;
import com.pritetec.configurator.inventory0006.Field;

import java.util.ArrayList;
import java.util.List;

public class FLDInventoryService
{
    /**
     * The eighteen header labels pair by position with the eighteen widths below, so the leading
     * blank, Field and Order columns get the narrow 20, 40 and 40 widths.
     */
    public static final String FLD_INVENTORY_EDITOR_TABLE_HEADERS = "[' ','Field','Order','Template ID','Column Name *'," + 
            "'Sequence','Max Length', 'Form Name','Block Name',"
            + "'Oracle Field Type *'," + "'Oracle Field Name','Oracle Field Label','Foreign Key','Substitution','Mandatory'," + "'Updatable','Queryable','Is Primary Key']";
    /**
     * Keep this list the same length and order as the header list; a column added to one without
     * the other shifts every later width onto the wrong header.
     */
    public static final String FLD_INVENTORY_EDITOR_TABLE_HEADER_WIDTHS = "[20,40,40,180,180,180,180,180,180,180,180,180,180,180,180,180,180,180]";
   
    /**
     * Number of fields in the last block passed to setup; after setup every per-field list holds
     * exactly this many entries.
     */
    private int rowCount;
    // FLD Header data
    private String formTitle;
    private String formName;
    private String functionId;
    private String functionName;
    private String menuPath;
    private String tableSequence;
    private String blockName;
    private String rscParentTableName;
    private String rscTableDescription;
    private String defineNavigationMapper;
    private String updateNavigationMapper;
    /**
     * Each list and string pair works the same way: the final list gathers one raw entry per field
     * during setup, and the string holds the formatted result built from it by setStrings.
     */
    private final List<String> fieldFormNames = new ArrayList<String>(); 
    private String fieldFormNamesString;    
    private final List<String> fieldBlockNames = new ArrayList<String>();
    private String fieldBlockNamesString;    
    private final List<String> templateIds = new ArrayList<String>();
    private String templateIdString;
    private final List<String> oracleFieldLabels = new ArrayList<String>();
    private String oracleFieldLabelsString;
    private final List<String> oracleFieldNames = new ArrayList<String>();
    private String oracleFieldNamesString;
    private final List<String> oracleFieldTypes = new ArrayList<String>();
    private String oracleFieldTypesString;
    private final List<String> sequences = new ArrayList<String>();
    private String sequencesString;
    private final List<String> queryables = new ArrayList<String>();
    private String queryablesString;
    private final List<String> mandatories = new ArrayList<String>();
    private String mandatoriesString;
    private final List<String> updatables = new ArrayList<String>();
    private String updatablesString;
    
    private final List<String> columnNames = new ArrayList<String>();
    private String columnNamesString;
    private final List<String> columnMaxLengths = new ArrayList<String>();
    private String columnMaxLengthsString;
    private final List<String> foreignKeys = new ArrayList<String>();
    private String foreignKeysString;
    private final List<String> substitutions = new ArrayList<String>();
    private String substitutionsString;
    private final List<String> primaryKeys = new ArrayList<String>();
    private String primaryKeysString;
    
    public FLDInventoryService()
    {
    }
    
    public String getBlockName()
    {
        return blockName;
    }   
    
    public String getColumnMaxLengthsString()
    {
        return columnMaxLengthsString;
    }
    
    public String getColumnNamesString()
    {
        return columnNamesString;
    }

    /**
     * Returns the table-level description of the block, not any per-field value.
     */
    public String getDescription()
    {
        return rscTableDescription;
    }
    
    public String getDefineNavigationMapper()
    {
        return defineNavigationMapper; 
    }

    public String getUpdateNavigationMapper()
    {
        return updateNavigationMapper; 
    }    

    public String getFieldBlockNamesString()
    {
        return fieldBlockNamesString;
    }

    public String getFieldFormNamesString()
    {
        return fieldFormNamesString;
    }
    
    public String getForeignKeysString()
    {
        return foreignKeysString;
    }
    
    public String getFormName()
    {
        return formName;
    }

    public String getFormTitle()
    {
        return formTitle;
    }
    
    public String getFunctionId()
    {
        return functionId;
    }

    public String getFunctionName()
    {
        return functionName;
    }
    
    public String getMandatoriesString()
    {
    	return mandatoriesString; 
    }

    public String getMenuPath()
    {
        return menuPath;
    }    
    
    public String getOracleFieldLabelsString()
    {
        // String array of oracle field labels
        return oracleFieldLabelsString;
    }
    
    public String getOracleFieldNamesString()
    {
     // String array of oracle field names
        return oracleFieldNamesString;
    }
    
    public String getOracleFieldTypesString()
    {
     // String array of oracle field types
        return oracleFieldTypesString;
    }
    
    /**
     * Returns the parent table name, which setup has already turned from the literal text "null"
     * into an empty string.
     */
    public String getParentName()
    {
        return rscParentTableName;
    }
    
    public String getQueryablesString()
    {
     // String array of queryable flags
        return queryablesString;
    }
    
    public int getRowCount()
    {
        return rowCount;
    }

    /**
     * Table-level sequence as text, separate from getSequencesString, which holds one sequence per
     * field.
     */
    public String getSequence()
    {
        return tableSequence;
    }
    
    public String getSequencesString() 
    {
    	return sequencesString; 
    }
    
    public String getSubstitutionsString()
    {
        // String array of field substitutions
        return substitutionsString;
    }    
    
    public String getTemplateIdString()
    {
        return templateIdString;
    }

    public String getUpdatablesString()
    {
        return updatablesString;
    }
    
    public String getPrimaryKeysString()
    {
        return primaryKeysString;
    }

    /**
     * Empties every list and sets each string to "" so a new block starts from nothing; the lists
     * are final fields reused across calls, so this is the only place their old rows are removed.
     */
    private void refresh()
    {
        formTitle = ""; 
        formName = ""; 
        functionId = ""; 
        functionName = ""; 
        menuPath = ""; 
        tableSequence = ""; 
        blockName = ""; 
        rscParentTableName = ""; 
        rscTableDescription = ""; 
        defineNavigationMapper = ""; 
        updateNavigationMapper = "";
        
        fieldBlockNames.clear(); 
        fieldBlockNamesString = "";
         
        fieldFormNames.clear(); 
        fieldFormNamesString = "";
        
        templateIds.clear(); 
        templateIdString = "";
        
        oracleFieldLabels.clear(); 
        oracleFieldLabelsString = "";
        
        oracleFieldNames.clear(); 
        oracleFieldNamesString = "";
        
        oracleFieldTypes.clear(); 
        oracleFieldTypesString = "";
        
        sequences.clear();
        sequencesString = "";
        
        queryables.clear(); 
        queryablesString = "";
        
        mandatories.clear();
        mandatoriesString = "";
        
        updatables.clear();
        updatablesString = "";
        
        columnNames.clear(); 
        columnNamesString = "";
        
        columnMaxLengths.clear(); 
        columnMaxLengthsString = "";
        
        foreignKeys.clear(); 
        foreignKeysString = "";
        
        substitutions.clear(); 
        substitutionsString = "";
        
        primaryKeys.clear();
        primaryKeysString = "";
    }

    private void setStrings()
    {
        // One scratch list is reused for every column, so each block must clear it before the next
        // column is added; without the clear, the templateIds string would also carry the
        // max-length values, and so on down the chain.
        List<String> strList = new ArrayList<String>();
        
        // Format string arrays
        InventoryEditorService.addToList(columnMaxLengths, strList);
        columnMaxLengthsString = InventoryEditorService.getStringArrayAsString(strList);    
        strList.clear();    
        
        InventoryEditorService.addToList(templateIds, strList);
        templateIdString = InventoryEditorService.getStringArrayAsString(strList);    
        strList.clear();
        
        InventoryEditorService.addToList(columnNames, strList);
        columnNamesString = InventoryEditorService.getStringArrayAsString(strList);    
        strList.clear();
        
        InventoryEditorService.addToList(fieldFormNames, strList);
        fieldFormNamesString = InventoryEditorService.getStringArrayAsString(strList);    
        strList.clear();
        
        InventoryEditorService.addToList(fieldBlockNames, strList);
        fieldBlockNamesString = InventoryEditorService.getStringArrayAsString(strList);    
        strList.clear();
        
        InventoryEditorService.addToList(oracleFieldTypes, strList);
        oracleFieldTypesString = InventoryEditorService.getStringArrayAsString(strList);    
        strList.clear();
        
        InventoryEditorService.addToList(oracleFieldNames, strList);
        oracleFieldNamesString = InventoryEditorService.getStringArrayAsString(strList);    
        strList.clear();
        
        InventoryEditorService.addToList(oracleFieldLabels, strList);
        oracleFieldLabelsString = InventoryEditorService.getStringArrayAsString(strList);    
        strList.clear();
        
        InventoryEditorService.addToList(foreignKeys, strList);
        foreignKeysString = InventoryEditorService.getStringArrayAsString(strList);    
        strList.clear();

        InventoryEditorService.addToList(substitutions, strList);
        substitutionsString = InventoryEditorService.getStringArrayAsString(strList);     
        strList.clear();
        
        InventoryEditorService.addToList(sequences, strList);
        sequencesString = InventoryEditorService.getStringArrayAsString(strList);     
        strList.clear();
        
        InventoryEditorService.addToList(mandatories, strList);
        mandatoriesString = InventoryEditorService.getStringArrayAsString(strList);     
        strList.clear();
        
        InventoryEditorService.addToList(queryables, strList);
        queryablesString = InventoryEditorService.getStringArrayAsString(strList);     
        strList.clear();
        
        InventoryEditorService.addToList(updatables, strList);
        updatablesString = InventoryEditorService.getStringArrayAsString(strList);     
        strList.clear();
        
        InventoryEditorService.addToList(primaryKeys, strList);
        // The last column is not followed by a clear because strList is local and discarded when
        // the method returns.
        primaryKeysString = InventoryEditorService.getStringArrayAsString(strList);     
    }

    //set table registry and inventory data
    public void setup(FLDBlock fld)
    {
        // Must run before anything is appended, otherwise a second setup on the same instance
        // would add its rows after the previous block's rows.
        refresh();
        // Set table registry data here to the container/model
        formTitle = fld.getTitle();
        formName = fld.getFormName(); 
        functionId = fld.getFunctionIds(); 
        functionName = fld.getFunctionName(); 
        menuPath = fld.getMenuPath(); 
        blockName = fld.getBlockName();
        // The sequence is stored as text, so a sequence of 3 becomes "3".
        tableSequence = String.valueOf(fld.getSequence());
         
        rscParentTableName = fld.getParentName();
        
        // Only the four-character text "null" is blanked here; an actual null parent name passes
        // through unchanged.
        if (rscParentTableName != null && rscParentTableName.equals("null"))
        {
        	rscParentTableName = "";
        }
        
        rscTableDescription = fld.getDescription();
        defineNavigationMapper = fld.getDefineNavigationMapperName();
        updateNavigationMapper = fld.getUpdateNavigationMapperName();    

        // Set table inventory
        List<Field> fields = fld.getFields();

        // The loop bound comes from the field list, so an empty list leaves every column empty and
        // setStrings formats empty lists.
        rowCount = fields.size();
        for (int i = 0; i < rowCount; i++)
        {
            Field field = fields.get(i);
            
            // Each pass appends exactly one entry to each of the fifteen lists, so index i names
            // the same field in every column; skipping an add for one list would shift all later
            // rows of that column.
            fieldFormNames.add(InventoryEditorService.escapeQuotes(field.getFldFormFieldData().getFieldFormName()));
            fieldBlockNames.add(InventoryEditorService.escapeQuotes(field.getFldFormFieldData().getFieldBlockName()));
            oracleFieldLabels.add(InventoryEditorService.escapeQuotes(field.getFldFormFieldData().getOracleFieldLabel()));
            oracleFieldNames.add(InventoryEditorService.escapeQuotes(field.getFldFormFieldData().getOracleFieldName()));
            oracleFieldTypes.add(field.getFldFormFieldData().getOracleFieldType());  
            // String concatenation turns the numeric sequence into text, for example 10 becomes
            // "10"; max length on its own line below is handled the same way.
            sequences.add("" + field.getFldFormFieldData().getSequence());
            // Flag values are stored as their String.valueOf text rather than escaped, unlike the
            // name-like columns around them.
            queryables.add(String.valueOf(field.getFldFormFieldData().getQueryable())); 
            updatables.add(String.valueOf(field.getFldFormFieldData().getUpdatable())); 
            mandatories.add(String.valueOf(field.getMandatory())); 
            columnNames.add(InventoryEditorService.escapeQuotes(field.getName()));
            columnMaxLengths.add("" + field.getMaxSize());   
            foreignKeys.add(InventoryEditorService.escapeQuotes(field.getParentName()));
            String subst = InventoryEditorService.escapeQuotes(field.getSubstitution());  
            // The regex matches one backslash and the replacement writes two, so a\b becomes a\\b.
            // Because this runs after escapeQuotes, any backslash that call produced is doubled as
            // well.
            subst = subst.replaceAll("\\\\", "\\\\\\\\");
            substitutions.add(subst); 
            // toString is called on the template id directly, so a field without one throws
            // NullPointerException. That leaves this setup with partly filled lists and every
            // formatted string still empty.
            templateIds.add(InventoryEditorService.escapeQuotes(field.getFldFormFieldData().getTemplateId().toString()));
            primaryKeys.add(String.valueOf(field.getComponentOfPrimaryKey())); 
         
        }
        // Formatting runs once, after every field has been added, so the strings always describe
        // the complete field list.
        setStrings();
    }
}
