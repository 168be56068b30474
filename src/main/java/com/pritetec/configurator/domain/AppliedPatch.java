/*
 * Holds one record of an applied patch: its id, name, the date and user id of application, its
 * patch log type and log text, all set once in the constructor and exposed only through getters.
 * The static getNames reduces a list of these records to the set of distinct patch names.
 */
package com.pritetec.configurator.domain;

import com.pritetec.configurator.service.ProjectBuildService;

import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AppliedPatch {

	private  Integer id = null;
	private String name = null;
	private Date appliedOn = null;
	private Integer appliedBy = null;
	private ProjectBuildService.PATCH_LOG_TYPE type = null;
	private String log = null;
	public Integer getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	public Date getAppliedOn() {
		return appliedOn;
	}
	public Integer getAppliedBy() {
		return appliedBy;
	}
	
	public ProjectBuildService.PATCH_LOG_TYPE getType() {
		return type;
	}
	public String getLog() {
		return log;
	}
	public AppliedPatch(Integer id, String name, Date appliedOn, Integer appliedBy, ProjectBuildService.PATCH_LOG_TYPE type, String log) {
		super();
		this.id = id;
		this.name = name;
		this.appliedOn = appliedOn;
		this.appliedBy = appliedBy;
		this.type = type;
		this.log = log;
	}
	@Override
	public String toString() {
		// The log text is left out of the string form.
		return "AppliedPatch [id=" + id + ", name=" + name + ", appliedOn="
				+ appliedOn + ", appliedBy=" + appliedBy + ", type=" + type
				+ "]";
	}
	
	/**
	 * Duplicate names collapse to one entry, an empty list gives an empty set, and the HashSet
	 * does not keep input order.
	 */
	public static Set<String> getNames(List<AppliedPatch> appliedPatches){
		Set<String> toReturn = new HashSet<String>();
		for (AppliedPatch appliedPatch : appliedPatches) {
			toReturn.add(appliedPatch.getName());
		}
		return toReturn;
	}
}
