/*
 * Holds an old-format script: an id, a name, five header strings, and three lists of script lines,
 * mappers and mapper lines, and writes them out as one XML document. A table-id-to-name map is
 * filled from the mapper lines by addTableNames, which must run before toXML for the
 * table_mappings section to have entries. toXML first replaces null header values with empty
 * strings on the object itself. It then writes the header, each list item through that item's own
 * toXML, and finally the table mappings.
 */
package com.pritetec.configurator.domain;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import static org.apache.commons.lang.StringEscapeUtils.escapeXml;

public class OldScript
implements IdAndName
{

	/**
	 * Null until setID is called. getId unboxes it, so calling getId before then throws
	 * NullPointerException.
	 */
	private Integer id;
	private String name;

	private String FILE_NAME;
	private String DESCRIPTION;
	private String COUNTERS;
	private String GROUPS;
	private String FILE_TYPE;
	
	/**
	 * These lists default to empty. Their getters return the live lists, and their setters replace
	 * them by reference.
	 */
	private List<OldScriptLine> oldScriptLines = new ArrayList<OldScriptLine>();
	private List<OldScriptMapper> oldScriptMappers = new ArrayList<OldScriptMapper>();
	private List<OldScriptMapperLine> oldScriptMapperLines = new ArrayList<OldScriptMapperLine>();
	/**
	 * Filled only by addTableNames; its keys are the TABLE_ID property values.
	 */
	private final Map<String,String> tableNames=new HashMap<String, String>();
	
	/**
	 * For each mapper line, merges its table properties with its parent table properties and
	 * records each table id's name. The first name seen for an id wins: if "T1" arrives first as
	 * "ORDERS" and later as "ORD", "ORDERS" is kept.
	 */
	public void addTableNames() throws Exception{
		OldScriptMapperLine oldScriptMapperLine;
		List<Properties> temp;
		List<Properties> temp2;
		Properties p;
		String tableId;
		String tableName;
		String name;
		for (int i=0;i<oldScriptMapperLines.size();i++){
			oldScriptMapperLine = oldScriptMapperLines.get(i);
			temp=oldScriptMapperLine.getTableProperties();
			temp2=oldScriptMapperLine.getParentTableProperties();
			temp.addAll(temp2);
			for (int j=0;j<temp.size();j++){
				p = temp.get(j);
				tableId = p.getProperty("TABLE_ID");
				tableName = p.getProperty("TABLE_NAME");
				name = tableNames.get(tableId);
				// A null from get also covers an id stored with a null name, so a later non-null
				// name for the same id replaces it.
				if (name == null){
					tableNames.put(tableId,tableName);
				}
			}
		}
	}
	
	public int getId()
	{
		return id;
	}

	public String getName()
	{
		return name;
	}

	public List<OldScriptLine> getOldScriptLines()
	{
		return oldScriptLines;
	}

	public List<OldScriptMapperLine> getOldScriptMapperLines()
	{
		return oldScriptMapperLines;
	}

	public List<OldScriptMapper> getOldScriptMappers()
	{
		return oldScriptMappers;
	}
	
	
	public String getSCRIPT_HDR_COUNTERS(){
		return COUNTERS; 
	}

	public String getSCRIPT_HDR_DESC(){
		return DESCRIPTION; 
	}
	
	public String getSCRIPT_HDR_FILENAME(){
		return FILE_NAME; 
	}	
	
	public String getSCRIPT_HDR_FILETYPE(){
		return FILE_TYPE; 
	}	
	
	public String getSCRIPT_HDR_GROUPS(){
		return GROUPS; 
	}	
	
	public Map<String,String> getTableNames(){
		return tableNames; 
	}	
	
	public void setID(Integer id)
	{
		this.id = id;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public void setOldScriptLines(List<OldScriptLine> oldScriptLines)
	{
		this.oldScriptLines = oldScriptLines;
	}

	public void setOldScriptMapperLines(List<OldScriptMapperLine> oldScriptMapperLines)
	{
		this.oldScriptMapperLines = oldScriptMapperLines;
	}

	public void setOldScriptMappers(List<OldScriptMapper> oldScriptMappers)
	{
		this.oldScriptMappers = oldScriptMappers;
	}
	
	public void setSCRIPT_HDR_COUNTERS(String COUNTERS){
		this.COUNTERS = COUNTERS;
	}

	public void setSCRIPT_HDR_DESC(String DESCRIPTION){
		this.DESCRIPTION = DESCRIPTION;
	}
	
	public void setSCRIPT_HDR_FILENAME(String FILE_NAME){
		this.FILE_NAME = FILE_NAME;
	}	
	
	public void setSCRIPT_HDR_FILETYPE(String FILE_TYPE){
		this.FILE_TYPE = FILE_TYPE;
	}	
	
	public void setSCRIPT_HDR_GROUPS(String GROUPS){
		this.GROUPS = GROUPS;
	}	

	public String toXML(){

		// Writes the empty-string defaults back into the fields, so after toXML these getters
		// return "" rather than null.
		if (name==null)                  {name="";}
		if (FILE_NAME==null)             {FILE_NAME="";}
		if (DESCRIPTION==null)           {DESCRIPTION="";}
		if (COUNTERS==null)              {COUNTERS="";}
		if (GROUPS==null)                {GROUPS="";}
		if (FILE_TYPE==null)             {FILE_TYPE="";}

		StringBuffer res= new StringBuffer();
		
		// The UTF-8 declaration is fixed text, whatever encoding the returned string is later
		// written in.
		res.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		res.append("<script>\n");

		res.append("<header>\n");
		res.append("<SCRIPT_HDR_NAME>"+escapeXml(name)+"</SCRIPT_HDR_NAME>\n");
		res.append("<SCRIPT_HDR_FILENAME>"+escapeXml(FILE_NAME)+"</SCRIPT_HDR_FILENAME>\n");
		res.append("<SCRIPT_HDR_DESC>"+escapeXml(DESCRIPTION)+"</SCRIPT_HDR_DESC>\n");
		res.append("<SCRIPT_HDR_COUNTERS>"+escapeXml(COUNTERS)+"</SCRIPT_HDR_COUNTERS>\n");
		res.append("<SCRIPT_HDR_GROUPS>"+escapeXml(GROUPS)+"</SCRIPT_HDR_GROUPS>\n");
		res.append("<SCRIPT_HDR_FILETYPE>"+escapeXml(FILE_TYPE)+"</SCRIPT_HDR_FILETYPE>\n");
		res.append("</header>\n");
		
		
		res.append("<script_lines>\n");
		OldScriptLine oldScriptLine;
		String scriptLineXML;
		// Each item serializes itself, and the list order is kept in the output.
		for (int i=0;i<oldScriptLines.size();i++){
			oldScriptLine=oldScriptLines.get(i);
			scriptLineXML=oldScriptLine.toXML();
			res.append(scriptLineXML);
		}
		res.append("</script_lines>\n");
		
		
		res.append("<script_mappers>\n");
		OldScriptMapper oldScriptMapper;
		String scriptMapperXML;
		for (int i=0;i<oldScriptMappers.size();i++){
			oldScriptMapper=oldScriptMappers.get(i);
			scriptMapperXML=oldScriptMapper.toXML();
			res.append(scriptMapperXML);
		}
		res.append("</script_mappers>\n");
		
		
		res.append("<script_mappers_lines>\n");
		OldScriptMapperLine oldScriptMapperLine;
		String scriptMapperLinesXML;
		for (int i=0;i<oldScriptMapperLines.size();i++){
			oldScriptMapperLine=oldScriptMapperLines.get(i);
			scriptMapperLinesXML=oldScriptMapperLine.toXML();
			res.append(scriptMapperLinesXML);
		}
		res.append("</script_mappers_lines>\n");
		
		
		
		// The map is a HashMap, so the order of table_mapping elements is not fixed between runs.
		final Set<String> keySet=tableNames.keySet();
		final Iterator<String> iterator=keySet.iterator();
		String tableId;
		String tableName;
		res.append("<table_mappings>\n");
		while (iterator.hasNext()){
			res.append("<table_mapping>\n");
			
			res.append("<TABLE_ID>");	
			tableId = iterator.next();
			res.append(tableId);
			res.append("</TABLE_ID>");			

			res.append("<TABLE_NAME>");	
			tableName = tableNames.get(tableId);
			res.append(tableName);
			res.append("</TABLE_NAME>\n");			

			res.append("</table_mapping>\n");
		}
		res.append("</table_mappings>\n");
		
		res.append("</script>");

		return res.toString();
		
	}

	@Override
	public String toString()
	{
		// Lists and the map are printed through their elements' own toString.
		return "OldScript [id=" + id + ", name=" + name + ", FILE_NAME=" + FILE_NAME + ", DESCRIPTION=" + DESCRIPTION
				+ ", COUNTERS=" + COUNTERS + ", GROUPS=" + GROUPS + ", FILE_TYPE=" + FILE_TYPE + ", oldScriptLines="
				+ oldScriptLines + ", oldScriptMappers=" + oldScriptMappers + ", oldScriptMapperLines="
				+ oldScriptMapperLines + ", tableNames=" + tableNames + "]";
	}
	
}
