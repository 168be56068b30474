/*
 * Holds a data map's id, name and sources and writes them as a <script_mapper> fragment, plus a
 * static parser that pulls ids out of a colon-and-space list. toXML fills null fields with empty
 * strings in place before writing, and only the name is XML-escaped.
 */
package com.pritetec.configurator.domain;

import java.util.ArrayList;
import java.util.List;

import static org.apache.commons.lang.StringEscapeUtils.escapeXml;

public class OldScriptMapper {
	
	private String ID;
	private String NAME;
	private String SOURCES;
	
	// Collects the id before each ':' in a space-separated list of entries
	public static List<String> getTableIds(String tableIdsParam){
		List<String>tableIds=new ArrayList<String>();
		// A null argument gives an empty list rather than null.
		if(tableIdsParam==null){
			return tableIds;
		}
		String temp=tableIdsParam;
		boolean COMPLETED=false;
		while(!COMPLETED){
			// Example: "12:a 34:b" yields "12" and cuts to "34:b", then yields "34" and breaks
			// because no space remains; a remainder without ':' ends the loop.
			int indexF = temp.indexOf(":");
			int indexL = temp.indexOf(" ");
			if(indexF!=-1){
				String tableId=temp.substring(0,indexF);
				tableIds.add(tableId);
				if(indexL==-1){
					break;
				}
				temp=temp.substring(indexL+1);
			}else{
				COMPLETED=true;
			}
		}
		return tableIds;
	}
	
	public String getDATA_MAP_ID(){
		return ID;
	}
	
	public String getDATA_MAP_SOURCES(){
		return SOURCES;
	}
	
	public void setDATA_MAP_ID(String dataMapId){
		this.ID=dataMapId;
	}
	
	public void setDATA_MAP_NAME(String dataMapName){
		this.NAME=dataMapName;
	}
	
	public void setDATA_MAP_SOURCES(String dataMapSources){
		this.SOURCES=dataMapSources;
	}
	
	public String toXML(){
		if(ID==null){
			ID="";
		}
		if(NAME==null){
			NAME="";
		}
		if(SOURCES==null){
			SOURCES="";
		}
		StringBuffer res=new StringBuffer();
		res.append("<script_mapper>\n");
		res.append("<DATA_MAP_ID>"+ID+"</DATA_MAP_ID>");
		res.append("<DATA_MAP_NAME>"+escapeXml(NAME)+"</DATA_MAP_NAME>");
		res.append("<DATA_MAP_SOURCES>"+SOURCES+"</DATA_MAP_SOURCES>");
		res.append("</script_mapper>\n");
		return res.toString();
	}
	
	@Override
	public String toString() {
		return "OldScriptMapper [ID=" + ID + ", NAME=" + NAME + ", SOURCES="
				+ SOURCES + "]";
	}
		

}
