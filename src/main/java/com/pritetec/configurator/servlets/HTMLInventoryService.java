/*
 * Turns one HTMLInventory into string forms for an HTML inventory editor table. setup clears all
 * state with refresh, copies the table-level values, then walks the fields and appends one value
 * per field to each parallel list, so index m of every list describes field m. setStrings then
 * converts each list into its String counterpart through InventoryEditorService, and the getters
 * expose only those strings and the scalar values. An instance can be reused, because each setup
 * call replaces the previous inventory's data rather than adding to it.
 */
package com.pritetec.configurator.servlets;

import com.pritetec.configurator.domain.HTMLInventory;
import com.pritetec.configurator.inventory0006.Field;

import java.util.ArrayList;
import java.util.List;

public class HTMLInventoryService
{

	/**
	 * Header labels and widths are array literals of eighteen entries each, paired by position. A
	 * column added to one must be added to the other at the same index.
	 */
	public static final String HTML_INVENTORY_EDITOR_TABLE_HEADERS = "[' ','Field','Order','Column Name *','Column Type *','Max Length','HTML Template','HTML Tag Name','HTML ID Attribute','HTML Name Attribute','HTML Title Attribute','HTML Text Node','Foreign Key','Table Name Map','Field Name Map','Substitution','Mandatory','Is Primary Key']";

	public static final String HTML_INVENTORY_EDITOR_TABLE_HEADER_WIDTHS = "[20,40,40,180,180,180,180,180,180,180,180,180,180,180,180,180,180,180]";
	
    /**
     * Parent table name, with the literal text null mapped to an empty string; exposed by
     * getParentName.
     */
    private String rscParentTableName;

    private String rscTableDescription;

    private String functionId;
    
    private String tableSequence;
    
    private String defineNavigationMapper;

    private String updateNavigationMapper;
        
    /**
     * Number of fields in the last inventory passed to setup; each per-field list holds this many
     * entries.
     */
    private int rowCount;

    /**
     * Each List below holds one value per field and is paired with a String field that setStrings
     * fills from it. The lists are final, so refresh clears them instead of replacing them.
     */
    private final List<String> columnNames = new ArrayList<String>();
    
    private String columnNamesString;
    
    private final List<String> columnTypes = new ArrayList<String>();
    
    private String columnTypesString;

    private final List<String> parentTables = new ArrayList<String>();

    private String parentTablesString;    
    
    private final List<String> foreignKeys = new ArrayList<String>();
    
    private String foreignKeysString;
 
    private final List<String> columnMaxLengths = new ArrayList<String>();
    
    private String columnMaxLengthsString;    
    
    private final List<String> htmlTemplates = new ArrayList<String>();
    
    private String htmlTemplatesString;
    
    private final List<String> htmlTags = new ArrayList<String>();
    
    private String htmlTagsString;
    
    private final List<String> htmlTextNodes = new ArrayList<String>();
    
    private String htmlTextNodesString;
    
    private final List<String> topForeignKeys = new ArrayList<String>();
    
    private String topForeignKeysString;
    
    private final List<String> htmlIdAttributes = new ArrayList<String>();
    
    private String htmlIdAttributesString;
    
    private final List<String> htmlNameAttributes = new ArrayList<String>();
    
    private String htmlNameAttributesString;
    
    private final List<String> htmlTitleAttributes = new ArrayList<String>();
    
    private String htmlTitleAttributesString;    

    private final List<String> mandatories = new ArrayList<String>();
    
	private String mandatoriesString;     
	
    private final List<String> substitutions = new ArrayList<String>();
    
	private String substitutionsString; 
    
	private final List<String> primaryKeys = new ArrayList<String>();
	   
    private String primaryKeysString;      
	
 
	public String getColumnMaxLengthsString()
	{
		return columnMaxLengthsString;
	}

	public String getColumnNamesString()
	{
		return columnNamesString;
	}

	public String getColumnTypesString()
	{
		return columnTypesString;
	}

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
    
	public String getForeignKeysString()
	{
		return foreignKeysString;
	}
	
    public String getFunctionId()
    {
        return functionId;
    }	
	
	public String getHtmlIdAttributesString()
	{
		return htmlIdAttributesString;
	}

	public String getHtmlNameAttributesString()
	{
		return htmlNameAttributesString;
	}

	public String getHtmlTagsString()
	{
		return htmlTagsString;
	}

	public String getHtmlTemplatesString()
	{
		return htmlTemplatesString;
	}

	public String getHtmlTextNodesString()
	{
		return htmlTextNodesString;
	}

	public String getHtmlTitleAttributesString()
	{
		return htmlTitleAttributesString;
	}

	public String getMandatoriesString()
	{
		return mandatoriesString;
	}

	public String getParentName()
	{
		return rscParentTableName;
	}

	public String getParentTablesString()
	{
		return parentTablesString;
	}

	public int getRowCount()
	{
		return rowCount;
	}
	
	public String getSequence()
	{
		return tableSequence;
	}	
	
	public String getSubstitutionsString()
	{
		return substitutionsString;
	}
	
	public String getTopForeignKeysString()
	{
		return topForeignKeysString;
	}
	
	public String getPrimaryKeysString()
	{
		return primaryKeysString;
	}	
		
	
	/**
	 * Resets every value so a reused instance starts empty. Without the clear calls, the lists
	 * would keep the previous inventory's rows ahead of the new ones, and their sizes would no
	 * longer match rowCount.
	 */
	private void refresh()
	{
		rowCount = 0;
		rscParentTableName = "";
		rscTableDescription = "";
		tableSequence = "";
		functionId = "";
		defineNavigationMapper = "";
		updateNavigationMapper = "";
		
		columnNames.clear();
		columnNamesString = "";

		parentTables.clear();
		parentTablesString = "";

		foreignKeys.clear();
		foreignKeysString = "";
		
		columnTypes.clear();
		columnTypesString = "";

		columnMaxLengths.clear();
		columnMaxLengthsString = "";

		htmlTemplates.clear();
		htmlTemplatesString = "";

		htmlTags.clear();
		htmlTagsString = "";
		
		htmlTextNodes.clear();
		htmlTextNodesString = "";
		
		topForeignKeys.clear();
		topForeignKeysString = "";

		htmlIdAttributes.clear();
		htmlIdAttributesString = "";

		htmlNameAttributes.clear();
		htmlNameAttributesString = "";		

		htmlTitleAttributes.clear();
		htmlTitleAttributesString = "";
 
		substitutions.clear();
		substitutionsString = "";

		mandatories.clear();
		mandatoriesString = "";
		
		primaryKeys.clear();
		primaryKeysString = "";		
	}
	

	/**
	 * Converts each per-field list into its string form. strList is a scratch list: values are
	 * copied into it with addToList, converted with getStringArrayAsString, and cleared before the
	 * next list. This way the source lists keep their entries and each string holds only its own
	 * list's values.
	 */
	private void setStrings()
	{
		List<String> strList = new ArrayList<String>();
		InventoryEditorService.addToList(columnNames, strList);		
		columnNamesString = InventoryEditorService.getStringArrayAsString(strList);
		strList.clear();
		
		InventoryEditorService.addToList(columnTypes, strList);		
		columnTypesString = InventoryEditorService.getStringArrayAsString(strList);
		strList.clear();
		
		InventoryEditorService.addToList(columnMaxLengths, strList);		
		columnMaxLengthsString = InventoryEditorService.getStringArrayAsString(strList);
		strList.clear();

		InventoryEditorService.addToList(parentTables, strList);		
		parentTablesString = InventoryEditorService.getStringArrayAsString(strList);
		strList.clear();
		
		InventoryEditorService.addToList(foreignKeys, strList);		
		foreignKeysString = InventoryEditorService.getStringArrayAsString(strList);
		strList.clear();		
		
		InventoryEditorService.addToList(substitutions, strList);		
		substitutionsString = InventoryEditorService.getStringArrayAsString(strList);
		strList.clear();
		
		InventoryEditorService.addToList(mandatories, strList);		
		mandatoriesString = InventoryEditorService.getStringArrayAsString(strList);
		strList.clear();
		
		InventoryEditorService.addToList(htmlTemplates, strList);		
		htmlTemplatesString = InventoryEditorService.getStringArrayAsString(strList);
		strList.clear();
		
		InventoryEditorService.addToList(htmlTags, strList);		
		htmlTagsString = InventoryEditorService.getStringArrayAsString(strList);
		strList.clear();
		
		InventoryEditorService.addToList(htmlIdAttributes, strList);		
		htmlIdAttributesString = InventoryEditorService.getStringArrayAsString(strList);
		strList.clear();

		InventoryEditorService.addToList(htmlNameAttributes, strList);		
		htmlNameAttributesString = InventoryEditorService.getStringArrayAsString(strList);
		strList.clear();
		
		InventoryEditorService.addToList(htmlTitleAttributes, strList);		
		htmlTitleAttributesString = InventoryEditorService.getStringArrayAsString(strList);
		strList.clear();
		
		InventoryEditorService.addToList(htmlTextNodes, strList);		
		htmlTextNodesString = InventoryEditorService.getStringArrayAsString(strList);
		strList.clear();
		
		InventoryEditorService.addToList(topForeignKeys, strList);		
		topForeignKeysString = InventoryEditorService.getStringArrayAsString(strList);
		strList.clear();
		
		InventoryEditorService.addToList(primaryKeys, strList);		
		primaryKeysString = InventoryEditorService.getStringArrayAsString(strList);		
	}

	
	/**
	 * Loads html into this instance after discarding the previous inventory's values.
	 * html.getParentName() must not be null, since equals is called on it directly.
	 */
	public void setup(HTMLInventory html)
	{

		refresh();

		rscParentTableName = html.getParentName().equals("null") ? "" : html.getParentName();
		rscTableDescription = html.getDescription();
		functionId = html.getFunctionIds();
        // The sequence is stored as text, so getSequence returns its string form.
        tableSequence = String.valueOf(html.getSequence());  
        defineNavigationMapper = html.getDefineNavigationMapperName();
        updateNavigationMapper = html.getUpdateNavigationMapperName();
        
		// Each field must supply HtmlFormFieldData and a non-null column type, because both are
		// dereferenced for every row.
		List<Field> fields = html.getFields(); 
		
		rowCount = fields.size();
		for(int m=0;m<rowCount;m++)
		{
			Field field = fields.get(m);
			
			columnNames.add(InventoryEditorService.escapeQuotes(field.getName()));
			parentTables.add(InventoryEditorService.escapeQuotes(field.getHtmlFormFieldData().getMapTableName()));
			foreignKeys.add(InventoryEditorService.escapeQuotes(field.getHtmlFormFieldData().getMapColumnName()));

			columnTypes.add(InventoryEditorService.escapeQuotes(field.getHtmlFormFieldData().getRscColumnType().toString()));
			// Max length, mandatory and primary-key values are added as plain text without
			// escapeQuotes.
			columnMaxLengths.add(field.getMaxSize()+"");
			htmlTemplates.add(InventoryEditorService.escapeQuotes(field.getHtmlFormFieldData().getHtmlTemplate()));
			htmlTags.add(InventoryEditorService.escapeQuotes(field.getHtmlFormFieldData().getHtmlTagName()));
			htmlTextNodes.add(InventoryEditorService.escapeQuotes(field.getHtmlFormFieldData().getHtmlTextNodeValue()));
			// topForeignKeys takes the field's own parent name, while parentTables and foreignKeys
			// take the mapped table and column names from the form data.
			topForeignKeys.add(InventoryEditorService.escapeQuotes(field.getParentName()));
			htmlIdAttributes.add(InventoryEditorService.escapeQuotes(field.getHtmlFormFieldData().getHtmlIdAttribute()));
			htmlNameAttributes.add(InventoryEditorService.escapeQuotes(field.getHtmlFormFieldData().getHtmlNameAttribute()));
			htmlTitleAttributes.add(InventoryEditorService.escapeQuotes(field.getHtmlFormFieldData().getHtmlTitleAttribute()));
			String subst = InventoryEditorService.escapeQuotes(field.getSubstitution());
			// double backslashes so they survive the generated script string
			subst = subst.replaceAll("\\\\","\\\\\\\\");
			substitutions.add(subst);
			mandatories.add(String.valueOf(field.getMandatory()));
			primaryKeys.add(String.valueOf(field.getComponentOfPrimaryKey()));
		}

		// Strings are built only after the loop, once every list holds all rowCount entries.
		setStrings();
	}


}
