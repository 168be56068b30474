/*
 * Wraps an ApiScriptDocument XML bean, reading and writing the script's name and Svn block through
 * the document's ApiScript element, while the numeric id lives only on this object. The
 * no-argument constructor builds a new document and adds an empty ApiScript element, which the
 * name and Svn accessors need because each of them calls getApiScript(); getXML serialises the
 * whole document through SCUtil.
 */
package com.pritetec.configurator.domain;

import com.zenrilin.configurator.apiscript0000.ApiScriptDocument;
import com.zenrilin.configurator.xsdutility.Svn;
import com.pritetec.configurator.utility.SCUtil;

public class ApiScript implements IdAndName {

	private ApiScriptDocument apiScriptDocument = null;
	/**
	 * Stays -1 until setId is called, and is never written into the XML.
	 */
	private int id = -1;

	public ApiScript() {
		apiScriptDocument = ApiScriptDocument.Factory.newInstance();
		getApiScriptDocument().addNewApiScript();
	}

	/**
	 * Wraps the given document as is; the name and Svn accessors expect it to already hold an
	 * ApiScript element.
	 */
	public ApiScript(ApiScriptDocument apiScriptDocument) {
		this.apiScriptDocument = apiScriptDocument;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return getApiScriptDocument().getApiScript().getName();
	}

	public ApiScriptDocument getApiScriptDocument() {
		return apiScriptDocument;
	}

	public Svn getSvnInformation() {
		return getApiScriptDocument().getApiScript().getSvn();
	}

	public String getXML() {
		return SCUtil.getXMLFromXMLBean(getApiScriptDocument());
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public void setName(String rscTableName) {
		getApiScriptDocument().getApiScript().setName(rscTableName);
	}
	
	public void setSvnInformation(Svn svn) {
		getApiScriptDocument().getApiScript().setSvn(svn);		
	}
	
	/**
	 * Replaces the Svn block with SCUtil's default Svn object, so later getXML output carries that
	 * default.
	 */
	public void resetSvnBlockInXml() {
		apiScriptDocument.getApiScript().setSvn(SCUtil.getDefaultSvnInfoObject());
	}

}
