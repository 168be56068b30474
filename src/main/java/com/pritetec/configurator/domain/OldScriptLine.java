/*
 * Carries the eight string fields of one script line, filled and read through setters and getters
 * named after SCRIPT_SRC_* element names, and serializes them with toXML into a <script_line>
 * fragment. toXML first turns every null field into an empty string on the object itself. It then
 * writes one element per field: statement texts inside CDATA sections, group exceptions and
 * counter mapping XML-escaped, and the remaining fields as they are.
 */
package com.pritetec.configurator.domain;

import static org.apache.commons.lang.StringEscapeUtils.escapeXml;

public class OldScriptLine {
	
	private String ID;
	private String SEQUENCE;
	private String STATEMENT_TYPE;
	private String GROUP_ID;
	private String TEXT;
	private String TEXT_ORIGINAL;
	private String GROUP_EXCEPTIONS;
	private String COUNTER_MAPPING;

	public String getSCRIPT_SRC_COUNTERS_MAPPING(){
		return COUNTER_MAPPING;
	}
	
	public String getSCRIPT_SRC_GROUP_EXCEPTIONS(){
		return GROUP_EXCEPTIONS;
	}
	
	public String getSCRIPT_SRC_GROUP_ID(){
		return GROUP_ID;
	}
	
	public String getSCRIPT_SRC_LINE_ID(){
		return ID;
	}
	
	public String getSCRIPT_SRC_LINE_SEQ(){
		return SEQUENCE;
	}
	
	public String getSCRIPT_SRC_STMT(){
		return TEXT;
	}
	
	public String getSCRIPT_SRC_STMT_ORIGINAL(){
		return TEXT_ORIGINAL;
	}
	
	public String getSCRIPT_SRC_STMT_TYPE(){
		return STATEMENT_TYPE;
	}
	
	public void setSCRIPT_SRC_COUNTERS_MAPPING(String countersMapping){
		this.COUNTER_MAPPING=countersMapping;
	}

	public void setSCRIPT_SRC_GROUP_EXCEPTIONS(String groupExceptions){
		this.GROUP_EXCEPTIONS=groupExceptions;
	}
	
	public void setSCRIPT_SRC_GROUP_ID(String groupId){
		this.GROUP_ID=groupId;
	}
	
	public void setSCRIPT_SRC_LINE_ID(String lineId){
		this.ID=lineId;
	}
	
	public void setSCRIPT_SRC_LINE_SEQ(String lineSeq){
		this.SEQUENCE=lineSeq;
	}
	
	public void setSCRIPT_SRC_STMT(String stmt){
		this.TEXT=stmt;
	}
	
	public void setSCRIPT_SRC_STMT_ORIGINAL(String stmtOriginal){
		this.TEXT_ORIGINAL=stmtOriginal;
	}
	
	public void setSCRIPT_SRC_STMT_TYPE(String stmtType){
		this.STATEMENT_TYPE=stmtType;
	}
	
	public String toXML(){
		// The replacement is stored back into the field, so after a toXML call the getters return
		// empty strings rather than null for fields that were never set.
		if(ID==null){
			ID="";	
		}
		if(SEQUENCE==null){
			SEQUENCE="";
		}
		if(STATEMENT_TYPE==null){
			STATEMENT_TYPE="";
		}
		if(GROUP_ID==null){
			GROUP_ID="";
		}
		if(TEXT==null){
			TEXT="";
		}
		if(TEXT_ORIGINAL==null){
			TEXT_ORIGINAL="";
		}
		if(GROUP_EXCEPTIONS==null){
			GROUP_EXCEPTIONS="";
		}
		if(COUNTER_MAPPING==null){
			COUNTER_MAPPING="";
		}
		StringBuffer res=new StringBuffer();
		// Child elements are joined without separators; only the opening and closing wrapper tags
		// end in a newline.
		res.append("<script_line>\n");
		res.append("<SCRIPT_SRC_LINE_ID>"+ID+"</SCRIPT_SRC_LINE_ID>");
		res.append("<SCRIPT_SRC_LINE_SEQ>"+SEQUENCE+"</SCRIPT_SRC_LINE_SEQ>");
		res.append("<SCRIPT_SRC_STMT_TYPE>"+STATEMENT_TYPE+"</SCRIPT_SRC_STMT_TYPE>");
		res.append("<SCRIPT_SRC_GROUP_ID>"+GROUP_ID+"</SCRIPT_SRC_GROUP_ID>");
		// CDATA keeps characters such as < and & in statement text literal instead of escaping
		// them.
		res.append("<SCRIPT_SRC_STMT_ORIGINAL><![CDATA["+TEXT_ORIGINAL+"]]></SCRIPT_SRC_STMT_ORIGINAL>");
		res.append("<SCRIPT_SRC_STMT><![CDATA["+TEXT+"]]></SCRIPT_SRC_STMT>");
		res.append("<SCRIPT_SRC_STMT_ORIGINAL><![CDATA["+TEXT_ORIGINAL+"]]></SCRIPT_SRC_STMT_ORIGINAL>");
		// Only these two values pass through escapeXml; id, sequence, type and group id are
		// inserted unchanged.
		res.append("<SCRIPT_SRC_GROUP_EXCEPTIONS>"+escapeXml(GROUP_EXCEPTIONS)+"</SCRIPT_SRC_GROUP_EXCEPTIONS>");
		res.append("<SCRIPT_SRC_COUNTERS_MAPPING>"+escapeXml(COUNTER_MAPPING)+"</SCRIPT_SRC_COUNTERS_MAPPING>");
		res.append("</script_line>\n");
		return res.toString();
	}	
	
}
