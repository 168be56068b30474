/*
 * A mutable record describing one pending or running job: its history ids, profile, project,
 * schema, job type and class, start and end times, owning user and group, and project status.
 * Callers fill it through setters. The copy constructor feeds getIncognitoVersionOfMe, which hands
 * out a masked copy and leaves the original untouched. getDifferenceBetweenStartAndDatesInMS
 * derives elapsed time from the two dates and the history status.
 */
package com.pritetec.configurator.scenario.allpending;

import com.pritetec.configurator.autoinjectors.general.GeneralConstants;
import com.pritetec.configurator.domain.IdAndName;
import com.pritetec.configurator.domain.Project;
import com.pritetec.configurator.domain.User;

import java.util.Date;

public class PendingJob {

	private int historyId;
	private int sequence;
	private int profileId;
	private String profileName;
	private GeneralConstants.JOB_STATUS historyStatus;
	private String projectName;
	private int projectId;
	private String schemaName;
	private String schemaPassword;
	private JOB_TYPE jobType;
	private int jobClass;
	private Date startDate;
	private Date endDate;
	private User user;
	private IdAndName group;
	private Project.STATUS projectStatus;

	/**
	 * Two-letter job codes, each paired with a readable description returned by getDescription;
	 * toString, equals and switch use the constant name, not the description.
	 */
	public enum JOB_TYPE {
		BG("BWP generation"),
		BU("Mass change template"),
		BZ("Build project from zip file"),
		CP("Copy Project"),
		DI("Data import"),
		DP("Project deletion"),
		GR("Generate Reinjection Labels"),
		IE("Scenario inventories export"),
		MC("Mass copy"),
		MD("Mass delete"),
		PE("Project export"),
		PZ("Patch project from zip file"),
		RG("Report"),
		RR("Business Rules"),
		SB("Single BWP generation"),
		SI("Generation simulation"),
		TG("Templates generation"),
		VC("Version control"),
		VG("Validation"),
		GS("Gather Database Statistics"),
		US("Update Project Size Data"),
        DD("Delete Duplicate Records"),
		FP("Create Fake Parents"),
        ;

		private String description;

		public String getDescription() {
			return description;
		}

		private JOB_TYPE(String description) {
			this.description = description;
		}
	}

	/**
	 * True only for BZ and CP. jobType must be set before calling, because equals is invoked on
	 * the value getJobType returns.
	 */
	public boolean isJobNewProjectBuild() {
		return getJobType().equals(PendingJob.JOB_TYPE.BZ) ||
				getJobType().equals(PendingJob.JOB_TYPE.CP);
	}

	public PendingJob() {

	}

	/**
	 * Shallow copy: startDate, endDate, user and group are the same object references as in the source,
	 * so changing a Date through one instance shows in the other.
	 */
	public PendingJob(PendingJob other) {
		historyId = other.historyId;
		sequence = other.sequence;
		profileId = other.profileId;
		profileName = other.profileName;
		historyStatus = other.historyStatus;
		projectName = other.projectName;
		projectId = other.projectId;
		schemaName = other.schemaName;
		schemaPassword = other.schemaPassword;
		jobType = other.jobType;
		jobClass = other.jobClass;
		startDate = other.startDate;
		endDate = other.endDate;
		user = other.user;
		group = other.group;
		projectStatus = other.projectStatus;
	}

	/**
	 * Copies this job through the shallow copy constructor, then replaces four fields on the copy:
	 * project name and profile name become "-", profile id becomes -1, and user becomes
	 * User.getIncognitoUser(). The receiver keeps its real values. The dates and group stay shared
	 * object references with the receiver.
	 */
	public PendingJob getIncognitoVersionOfMe() {
		PendingJob toReturn = new PendingJob(this);
		toReturn.setProjectName("-");
		toReturn.setUser(User.getIncognitoUser());
		toReturn.setProfileId(-1);
		toReturn.setProfileName("-");
		return toReturn;
	}

	public Date getEndDate() {
		return endDate;
	}

	public int getHistoryId() {
		return historyId;
	}

	public GeneralConstants.JOB_STATUS getHistoryStatus() {
		return historyStatus;
	}

	public JOB_TYPE getJobType() {
		return jobType;
	}

	public int getJobClass() {
		return jobClass;
	}

	public int getProfileId() {
		return profileId;
	}

	public String getProfileName() {
		return profileName;
	}

	public int getProjectId() {
		return projectId;
	}

	public String getProjectName() {
		return projectName;
	}

	public Project.STATUS getProjectStatus() {
		return projectStatus;
	}

	public String getSchemaName() {
		return schemaName;
	}

	public String getSchemaPassword() {
		return schemaPassword;
	}

	public int getSequence() {
		return sequence;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public void setHistoryId(int historyId) {
		this.historyId = historyId;
	}

	public void setHistoryStatus(GeneralConstants.JOB_STATUS historyStatus) {
		this.historyStatus = historyStatus;
	}

	public void setJobClass(int jobClass) {
		this.jobClass = jobClass;
	}

	public void setJobType(JOB_TYPE jobType) {
		this.jobType = jobType;
	}

	public void setProfileId(int profileId) {
		this.profileId = profileId;
	}

	public void setProfileName(String profileName) {
		this.profileName = profileName;
	}

	public void setProjectId(int projectId) {
		this.projectId = projectId;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	public void setProjectStatus(Project.STATUS projectStatus) {
		this.projectStatus = projectStatus;
	}

	public void setSchemaName(String schemaName) {
		this.schemaName = schemaName;
	}

	public void setSchemaPassword(String schemaPassword) {
		this.schemaPassword = schemaPassword;
	}

	public void setSequence(int sequence) {
		this.sequence = sequence;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public User getUser() {
		return user;
	}

	public void setGroup(IdAndName group) {
		this.group = group;
	}

	public IdAndName getGroup() {
		return group;
	}

	/**
	 * Returns null while no start date is set or while the status is PENDING. When the start date
	 * is set, historyStatus must be non-null, because equals is called on it. With no end date the
	 * caller's now stands in, so a running job reports time elapsed so far. Example: start 10,000
	 * ms, end null, now 25,000 ms gives 15,000.
	 */
	public Long getDifferenceBetweenStartAndDatesInMS(Date now) {
		Long toReturn = null;
		if (getStartDate()!=null && !historyStatus.equals(GeneralConstants.JOB_STATUS.PENDING)) {
			Date end = getEndDate();
			if (end==null) {
				end = now;
			}
			toReturn = end.getTime()-getStartDate().getTime();
		}
		return toReturn;
	}

	@Override
	public String toString() {
		// Prints only sequence, ids, the two statuses, job type and start date; names, schema,
		// user and end date are left out.
		return 	"sequence="+sequence+
				",historyId="+historyId+
				",projectId="+projectId+
				",historyStatus="+historyStatus+
				",projectStatus="+projectStatus+
				",jobType="+jobType+
				",startDate="+startDate;
	}

}
