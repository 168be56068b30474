/*
 * A plain holder of one generated script's id, name, template script name, type and sequence
 * number, filled through its setters.
 */
package com.pritetec.configurator.scenario.statistic;

/**
 * One generated script of a generation run, as listed in its BWP package.
 */
public class VOScript {

	/**
	 * Boxed, so it stays null until setScriptId is called, while sequenceNumber defaults to 0.
	 */
	private Integer scriptId;
	private String name;
	private String templateScriptName;
	private String type;
	private int sequenceNumber;

	public Integer getScriptId() {
		return scriptId;
	}

	public void setScriptId(Integer scriptId) {
		this.scriptId = scriptId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTemplateScriptName() {
		return templateScriptName;
	}

	public void setTemplateScriptName(String templateScriptName) {
		this.templateScriptName = templateScriptName;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setSequenceNumber(int sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}
}
