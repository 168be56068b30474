/*
 * Plain holder for a foundation injection choice. getFoundationInjectionType fills the scenario
 * and profile names; the source profile filter and scenario id are set and read elsewhere.
 */
package com.pritetec.configurator.foundation;

public class FoundationInjectionType {
	
	private String scenarioName;
	
	private String profileName;
	
	private String sourceProfileIncFilters;
	
	private Integer sourceProfileScenarioId;

	public String getProfileName() {
		return profileName;
	}

	public String getScenarioName() {
		return scenarioName;
	}

	public String getSourceProfileIncFilters() {
		return sourceProfileIncFilters;
	}

	public Integer getSourceProfileScenarioId() {
		return sourceProfileScenarioId;
	}

	public void setProfileName(String profileName) {
		this.profileName = profileName;
	}

	public void setScenarioName(String scenarioName) {
		this.scenarioName = scenarioName;
	}

	public void setSourceProfileIncFilters(String sourceProfileIncFilters) {
		this.sourceProfileIncFilters = sourceProfileIncFilters;
	}

	public void setSourceProfileScenarioId(Integer sourceProfileScenarioId) {
		this.sourceProfileScenarioId = sourceProfileScenarioId;
	}
}
