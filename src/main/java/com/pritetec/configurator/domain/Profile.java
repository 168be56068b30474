/*
 * Holds a profile's id, name, description, include text, scenario id and name, and foundation
 * flag, exposes id and name through IdAndName, and renders the descriptive fields as a <profile>
 * XML fragment with getXML. Fields start with non-null defaults, except scenarioName, which starts
 * as null.
 */
package com.pritetec.configurator.domain;

import org.apache.commons.lang.StringEscapeUtils;

public class Profile implements IdAndName {
	/**
	 * getId returns this boxed value as int, so setting it to null makes getId throw
	 * NullPointerException.
	 */
	private Integer id = -1;
	private String name = "";
	private String profile_description = "";
	private String profile_inc = "";
	private boolean isFoundation = false;

	public boolean isFoundation() {
		return isFoundation;
	}


	public void setFoundation(boolean isFoundation) {
		this.isFoundation = isFoundation;
	}


	private int Scenario_id = 0;
	private String scenarioName;

	
	@Override
	public int getId() {
		return id;
	}
	
	@Override
	public String getName() {
		return name;
	}
	
	public String getProfileDescription() {
		return profile_description;
	}
		
	public String getProfileInc() {
		return profile_inc;
	}
		
	public int getProfileScenario() {
		return Scenario_id;
	}
	
	public String getScenarioName() {
		return scenarioName;
	}
	
	/**
	 * Every element goes on its own line and every text value is escaped; id and scenario id are
	 * not written. Null description and include text are replaced in the fields, while a null
	 * scenario name only prints as empty.
	 */
	public StringBuffer getXML() {
		StringBuffer res = new StringBuffer("");
		res.append("<profile>\n");
		res.append("<name>" + StringEscapeUtils.escapeXml(name) + "</name>\n");

		if (profile_description == null) {
			profile_description = "";			
		}
		
		res.append("<description>" + StringEscapeUtils.escapeXml(profile_description) + "</description>\n");	
		
		if (profile_inc == null) {
			profile_inc = "";
		}
		
		res.append("<profile_inc>" + StringEscapeUtils.escapeXml(profile_inc) + "</profile_inc>\n");
		res.append("<scenario_name>" + (scenarioName == null ? "" : StringEscapeUtils.escapeXml(scenarioName)) + "</scenario_name>\n");
		res.append("<is_foundation>"+isFoundation+"</is_foundation>\n");
		res.append("</profile>\n");
		return res;
	}
	
	public void setID(Integer id) {
		this.id = id;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public void setProfileDescription(String description) {
		this.profile_description = description;
	}
	
	public void setProfileInc(String profileInc) {
		this.profile_inc =profileInc;
	}
	
	public void setProfileScenario(int scenarioId) {
		this.Scenario_id = scenarioId;
	}
	
	public void setScenarioName(String scenarioName) {
		this.scenarioName = scenarioName;
	}
	
	@Override
	public String toString() {
		return "Profile [id=" + id + ", name=" + name + ", profile_description=" + profile_description + ", profile_inc="
				+ profile_inc + ", Scenario_id=" + Scenario_id + ", scenarioName=" + scenarioName + "]";
	}

}
