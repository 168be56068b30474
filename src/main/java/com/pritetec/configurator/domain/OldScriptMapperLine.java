/*
 * Holds one data mapping line and extracts table ids from its details and parent-child strings,
 * optionally resolving each id to a table name. All four parsing loops use the same scheme: an id
 * is the text after a '$' up to the first '-', and parsing resumes after that '-'. The two
 * Properties methods parse first, then convert each id with SCUtil and look it up through the
 * InventoryService bean obtained from SpringUtil, returning TABLE_ID and TABLE_NAME pairs. toXML
 * fills null fields with empty strings in place and writes them unescaped.
 */
package com.pritetec.configurator.domain;

import com.pritetec.configurator.service.InventoryService;
import com.pritetec.configurator.utility.SCUtil;
import com.pritetec.configurator.utility.SpringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class OldScriptMapperLine {
	
	private String MAPPER_ID;
	private String ID;
	private String DETAILS;
	private String PARENT_CHILD;

	public String getDATA_LINE_ID(){
		return ID;
	}
	
	public String getDATA_MAP_ID(){
		return MAPPER_ID;
	}
	
	public String getDATA_MAPPING_DETAILS(){
		return DETAILS;
	}
	
	public String getDATA_MAPPING_PARENT_CHILD(){
		return PARENT_CHILD;
	}
	
	public List<String> getParentTableIds(){
		List<String>tableIds=new ArrayList<String>();
		if(PARENT_CHILD==null){
			return tableIds;
		}
		String temp=PARENT_CHILD;
		boolean COMPLETED=false;
		while(!COMPLETED){
			// Example: "$12-$34-" gives "12" with temp becoming "$34-", then "34" with temp empty,
			// then stops. If the first '-' in the remaining text lies before the '$', or none
			// exists, substring throws StringIndexOutOfBoundsException.
			int indexF = temp.indexOf("$");
			int indexL = temp.indexOf("-");
			if(indexF!=-1){
				String tableId=temp.substring(indexF+1,indexL);
				tableIds.add(tableId);
				temp=temp.substring(indexL+1);
			}else{
				COMPLETED=true;
			}
		}
		return tableIds;
	}
	
	 public  List<Properties>getParentTableProperties(){
		List<String> tableIds=new ArrayList<String>();
		String temp=PARENT_CHILD;
		if(PARENT_CHILD==null){
			return new ArrayList<Properties>();
		}
		boolean COMPLETED=false;
		while(!COMPLETED){
			int indexF = temp.indexOf("$");
			int indexL = temp.indexOf("-");
			if(indexF!=-1){
				String tableId=temp.substring(indexF+1,indexL);
				tableIds.add(tableId);
				temp=temp.substring(indexL+1);
			}else{
				COMPLETED=true;
			}
		}
		// Every id is parsed before any lookup runs, so a malformed string fails before the
		// service is called.
		Properties p=null;
		List<Properties>res=new ArrayList<Properties>();
		for(int i=0;i<tableIds.size();i++){
			Integer tableId=SCUtil.parseIntegerWithNull(tableIds.get(i));
			p=new Properties();
			// One inventory lookup per id, and the returned name becomes TABLE_NAME.
			String tableName=SpringUtil.getBean(InventoryService.class).getInventoryReferenceByID(tableId).getName();
			p.setProperty("TABLE_ID",String.valueOf(tableId));
			p.setProperty("TABLE_NAME",tableName);
			res.add(p);
		}
		return res;
	}
	
	public  List<String>getTableIds(){

		List<String>tableIds=new ArrayList<String>();
		if(DETAILS==null){
			return tableIds;
		}
		
		String temp=DETAILS;
		boolean COMPLETED=false;
		while(!COMPLETED){
			int indexF = temp.indexOf("$");
			int indexL = temp.indexOf("-");
			if(indexF!=-1){
				String tableId=temp.substring(indexF+1,indexL);
				tableIds.add(tableId);
				temp=temp.substring(indexL+1);
			}else{
				COMPLETED=true;
			}
		}
		return tableIds;

	}
	
	 public  List<Properties>getTableProperties() throws Exception{
		List<String> tableIds=new ArrayList<String>();
		String temp=DETAILS;
		if(DETAILS==null){
			return new ArrayList<Properties>();
		}
		boolean COMPLETED=false;
		while(!COMPLETED){
			int indexF = temp.indexOf("$");
			int indexL = temp.indexOf("-");
			if(indexF!=-1){
				String tableId=temp.substring(indexF+1,indexL);
				tableIds.add(tableId);
				temp=temp.substring(indexL+1);
			}else{
				COMPLETED=true;
			}
		}
		Properties p=null;
		List<Properties>res=new ArrayList<Properties>();
		for(int i=0;i<tableIds.size();i++){
			Integer tableId=SCUtil.parseIntegerWithNull(tableIds.get(i));
			// A null result from parseIntegerWithNull stops the whole call with an Exception
			// naming the raw id text; no partial list is returned.
			if(null==tableId){
				throw new Exception("Invalid Script - mapped table id not found: "+tableIds.get(i));
			}
			p=new Properties();		
			IdAndName inventoryReference= SpringUtil.getBean(InventoryService.class).getInventoryReferenceByID(tableId);
			String tableName=inventoryReference.getName();
			// Properties rejects null values, so a reference whose name is null makes setProperty
			// throw NullPointerException.
			p.setProperty("TABLE_ID",String.valueOf(tableId));
			p.setProperty("TABLE_NAME",tableName);
			res.add(p);
		}
		return res;
	}
	
	public void setDATA_LINE_ID(String dataLineId){
		this.ID=dataLineId;
	}
	
	public void setDATA_MAP_ID(String dataMapId){
		this.MAPPER_ID=dataMapId;
	}
	
	public void setDATA_MAPPING_DETAILS(String dataMappingDetails){
		this.DETAILS=dataMappingDetails;
	}
	
	public void setDATA_MAPPING_PARENT_CHILD(String dataMappingParentChild){
		this.PARENT_CHILD=dataMappingParentChild;
	}
	
	public String toXML(){
		// The empty-string defaults are written back into the fields; MAPPER_ID is emitted under
		// the MAPPER_DATA_MAP_ID tag although its accessors use DATA_MAP_ID.
		if(MAPPER_ID==null){
			MAPPER_ID="";
		}
		if(ID==null){
			ID="";
		}
		if(DETAILS==null){
			DETAILS="";
		}
		if(PARENT_CHILD==null){
			PARENT_CHILD="";
		}
		StringBuffer res=new StringBuffer();
		res.append("<script_mapper_line>\n");
		res.append("<MAPPER_DATA_MAP_ID>"+MAPPER_ID+"</MAPPER_DATA_MAP_ID>");
		res.append("<DATA_LINE_ID>"+ID+"</DATA_LINE_ID>");
		res.append("<DATA_MAPPING_DETAILS>"+DETAILS+"</DATA_MAPPING_DETAILS>");
		res.append("<DATA_MAPPING_PARENT_CHILD>"+PARENT_CHILD+"</DATA_MAPPING_PARENT_CHILD>");
		res.append("</script_mapper_line>\n");
		return res.toString();
	}
	@Override
	public String toString() {
		return "OldScriptMapperLine [MAPPER_ID=" + MAPPER_ID + ", ID=" + ID
				+ ", DETAILS=" + DETAILS + ", PARENT_CHILD=" + PARENT_CHILD
				+ "]";
	}
	
}
