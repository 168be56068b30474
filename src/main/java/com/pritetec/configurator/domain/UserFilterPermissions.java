package com.pritetec.configurator.domain;

/**
 * A user's right on one label (inclusive filter). Write is the default: a user without a stored
 * entry may write, so only entries without write are stored.
 */
public class UserFilterPermissions {

	private Integer userId;
	private String filterValue;
	private boolean writePermission = true;

	public UserFilterPermissions(Integer userId, String filterValue) {
		this.userId = userId;
		this.filterValue = filterValue;
	}

	public boolean isDefault() {
		return writePermission;
	}

	public Integer getUserId() {
		return userId;
	}

	public String getFilterValue() {
		return filterValue;
	}

	public boolean hasWritePermission() {
		return writePermission;
	}

	public void setWritePermission(boolean writePermission) {
		this.writePermission = writePermission;
	}
}
