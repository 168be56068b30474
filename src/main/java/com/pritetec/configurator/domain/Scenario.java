/*
 * Holds a name, a description and an ordered list of injector lines. getXML writes them into one
 * document, with one injector element per line in list order. The id is not written to the XML.
 */
package com.pritetec.configurator.domain;

import java.util.List;
import java.util.Vector;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * A scenario header with its injector lines, as exported to and parsed back from XML by
 * ScenarioParser.
 */
public class Scenario {

	private Integer id;
	private String name;
	private String description;
	/**
	 * getDetailScript returns this live list, so callers add lines in place; setDetailScript
	 * replaces it outright.
	 */
	private List<ScenarioDetail> detailScript = new Vector<ScenarioDetail>();

	/**
	 * Text values pass through StringEscapeUtils.escapeXml; one injector element per detail line.
	 */
	public StringBuffer getXML() {
		StringBuffer res = new StringBuffer("");
		// The declaration says UTF-8, so whoever turns the buffer into bytes must encode it as
		// UTF-8 to match.
		res.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		res.append("<scenario>\n");
		// escapeXml returns null for a null input, so a null name is written as the text null.
		res.append("<name>" + StringEscapeUtils.escapeXml(name) + "</name>\n");
		res.append("<description>" + StringEscapeUtils.escapeXml(description) + "</description>\n");
		for (ScenarioDetail sd : detailScript) {
			res.append("<injector>\n");
			res.append("<injectorName>" + StringEscapeUtils.escapeXml(sd.getInjectorName()) + "</injectorName>\n");
			res.append("<injectorType>" + StringEscapeUtils.escapeXml(sd.getInjectorType()) + "</injectorType>\n");
			res.append("<mapperName>" + StringEscapeUtils.escapeXml(sd.getMapperName()) + "</mapperName>\n");
			res.append("</injector>\n");
		}
		res.append("</scenario>\n");
		return res;
	}

	public Integer getId() {
		return id;
	}

	/**
	 * Spelled setID, with a capital D, unlike getId.
	 */
	public void setID(Integer id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public List<ScenarioDetail> getDetailScript() {
		return detailScript;
	}

	public void setDetailScript(Vector<ScenarioDetail> detailScript) {
		this.detailScript = detailScript;
	}
}
