package com.pritetec.configurator.domain;

/**
 * One injector line of a scenario: the injector's name and type and its mapper's name.
 */
public class ScenarioDetail {

	private String injectorName;
	private String injectorType;
	private String mapperName;

	public String getInjectorName() {
		return injectorName;
	}

	public void setInjectorName(String injectorName) {
		this.injectorName = injectorName;
	}

	public String getInjectorType() {
		return injectorType;
	}

	public void setInjectorType(String injectorType) {
		this.injectorType = injectorType;
	}

	public String getMapperName() {
		return mapperName;
	}

	public void setMapperName(String mapperName) {
		this.mapperName = mapperName;
	}
}
