/*
 * Holds one user's access to a project; only the user id, the default flag and the formatted date
 * are exposed, and toString prints all four fields.
 */
package com.pritetec.configurator.domain;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A user's latest access to a project, from PROJECT_X_USER_ACCESS.
 */
public class ProjectAccessRecord {

	private Integer userId;
	private Integer projectId;
	private boolean defaultAccess;
	private Date lastAccessDate;

	/**
	 * userId arrives as an int and is boxed, so it is never null here, while projectId may be.
	 */
	public ProjectAccessRecord(int userId, Integer projectId, boolean defaultAccess, Date lastAccessDate) {
		this.userId = userId;
		this.projectId = projectId;
		this.defaultAccess = defaultAccess;
		this.lastAccessDate = lastAccessDate;
	}

	public Integer getUserId() {
		return userId;
	}

	public boolean isDefaultAccess() {
		return defaultAccess;
	}

	/**
	 * Formatted like the access dates of the project access export, e.g. 2024.01.31-17:05:09.
	 */
	public String getFormattedLastAccessDate() {
		// A new formatter is built on each call because SimpleDateFormat keeps mutable state; a
		// null lastAccessDate throws here and so also in toString.
		return new SimpleDateFormat("yyyy.MM.dd-HH:mm:ss").format(lastAccessDate);
	}

	@Override
	public String toString() {
		return "ProjectAccessRecord [userId=" + userId + ", projectId=" + projectId + ", defaultAccess=" + defaultAccess
				+ ", lastAccessDate=" + getFormattedLastAccessDate() + "]";
	}
}
