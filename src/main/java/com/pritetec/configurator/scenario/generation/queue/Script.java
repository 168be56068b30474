package com.pritetec.configurator.scenario.generation.queue;

import com.pritetec.configurator.domain.IdAndName;

/**
 * One injector of a scenario or of a generation: a navigation, script, API script or child
 * scenario. As an IdAndName its id is the script id and its name the file name.
 */
public class Script implements IdAndName {

	private int scriptId;
	private String fileName;
	private String inclusive;
	private String injectorType;
	private String realInjectorTypeThatHasntBeenCorruptedToNewFLDFormOrFLDForm;
	private String lang;
	private int mapperId;
	private String navigationType;
	private String scenarioNamePath;
	private int sequence;

	@Override
	public int getId() {
		return scriptId;
	}

	@Override
	public String getName() {
		return fileName;
	}

	public int getScriptId() {
		return scriptId;
	}

	public void setScriptId(int scriptId) {
		this.scriptId = scriptId;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getInclusive() {
		return inclusive;
	}

	public void setInclusive(String inclusive) {
		this.inclusive = inclusive;
	}

	public String getInjectorType() {
		return injectorType;
	}

	public void setInjectorType(String injectorType) {
		this.injectorType = injectorType;
	}

	/**
	 * The type as read from the database, which setInjectorType may later replace with a form
	 * type.
	 */
	public String getRealInjectorTypeThatHasntBeenCorruptedToNewFLDFormOrFLDForm() {
		return realInjectorTypeThatHasntBeenCorruptedToNewFLDFormOrFLDForm;
	}

	public void setRealInjectorTypeThatHasntBeenCorruptedToNewFLDFormOrFLDForm(String realInjectorType) {
		this.realInjectorTypeThatHasntBeenCorruptedToNewFLDFormOrFLDForm = realInjectorType;
	}

	public String getLang() {
		return lang;
	}

	public int getMapperId() {
		return mapperId;
	}

	public void setMapperId(int mapperId) {
		this.mapperId = mapperId;
	}

	public String getNavigationType() {
		return navigationType;
	}

	public void setNavigationType(String navigationType) {
		this.navigationType = navigationType;
	}

	public String getScenarioNamePath() {
		return scenarioNamePath;
	}

	public void setScenarioNamePath(String scenarioNamePath) {
		this.scenarioNamePath = scenarioNamePath;
	}

	public int getSequence() {
		return sequence;
	}

	public void setSequence(int sequence) {
		this.sequence = sequence;
	}
}
