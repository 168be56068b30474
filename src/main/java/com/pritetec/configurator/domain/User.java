/*
 * Represents one user, with the rights checks that Project.checkPermissions calls. Each
 * hasXPermission method looks up the ProjectXUser stored for a project id and returns false when
 * none is stored. Group membership is checked against the groups list, and ownership against a
 * project's owner id. The groups and permissions collections are returned as they are, so edits
 * made through the getters change this user.
 */
package com.pritetec.configurator.domain;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A USERS row with its groups and its per-project permissions (keyed by project id). Users are
 * equal when their ids are equal, and sort by first then last name, ignoring case.
 */
public class User implements IdAndName, Comparable<User> {

	public static enum STATUS { ENABLED, DISABLED, DELETED }

	/**
	 * Boxed, while getId returns an int, so a null id throws in getId, equals, hashCode and
	 * isOwner.
	 */
	private Integer id;
	private String login;
	private String password;
	private STATUS status;
	private String firstName;
	private String lastName;
	private boolean admin;
	private boolean foundationOnly;
	private List<IdAndName> groups = new ArrayList<IdAndName>();
	/**
	 * Keyed by project id; a missing key means no rights on that project.
	 */
	private Map<Integer, ProjectXUser> projectsPermissions = new HashMap<Integer, ProjectXUser>();

	public User(Integer id, String login, String password, STATUS status, String firstName, String lastName,
			boolean admin, boolean foundationOnly) {
		this.id = id;
		this.login = login;
		this.password = password;
		this.status = status;
		this.firstName = firstName;
		this.lastName = lastName;
		this.admin = admin;
		this.foundationOnly = foundationOnly;
	}

	/**
	 * Stands for a user whose identity must not be shown: id -1, no rights.
	 */
	public static User getIncognitoUser() {
		// First name "-" and last name "" give the full name "- " with a trailing space.
		return new User(-1, "-", null, STATUS.ENABLED, "-", "", false, false);
	}

	public boolean hasReadPermission(int projectId) {
		// The int projectId is autoboxed for the lookup, so it matches the Integer keys.
		ProjectXUser pxu = projectsPermissions.get(projectId);
		return pxu != null && pxu.hasReadPermission();
	}

	public boolean hasWritePermission(int projectId) {
		ProjectXUser pxu = projectsPermissions.get(projectId);
		return pxu != null && pxu.hasWritePermission();
	}

	public boolean hasExecutePermission(int projectId) {
		ProjectXUser pxu = projectsPermissions.get(projectId);
		return pxu != null && pxu.hasExecutePermission();
	}

	public boolean hasLibrarianPermission(int projectId) {
		ProjectXUser pxu = projectsPermissions.get(projectId);
		return pxu != null && pxu.hasLibrarianPermission();
	}

	public boolean isMemberOfGroup(Integer groupId) {
		for (IdAndName group : groups) {
			// The int == Integer comparison unboxes groupId, so the null check must come first; a
			// null groupId always gives false.
			if (groupId != null && group.getId() == groupId) {
				return true;
			}
		}
		return false;
	}

	public boolean isOwner(Project project) {
		// Uses Integer.equals, so a null owner id gives false; for example, user 7 owns a project
		// whose owner id is 7.
		return project != null && id.equals(project.getOwnerId());
	}

	public boolean isEnabled() {
		return STATUS.ENABLED.equals(status);
	}

	@Override
	public int getId() {
		return id;
	}

	/**
	 * The full name.
	 */
	@Override
	public String getName() {
		return getFullName();
	}

	public String getFullName() {
		// A null part prints as "null", e.g. "Ann null".
		return firstName + " " + lastName;
	}

	public String getLogin() {
		return login;
	}

	public String getPassword() {
		return password;
	}

	public STATUS getStatus() {
		return status;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public boolean isAdmin() {
		return admin;
	}

	public boolean isFoundationOnly() {
		return foundationOnly;
	}

	public List<IdAndName> getGroups() {
		return groups;
	}

	public void setGroups(List<IdAndName> groups) {
		this.groups = groups;
	}

	public Map<Integer, ProjectXUser> getProjectsPermissions() {
		return projectsPermissions;
	}

	public void setProjectsPermissions(Map<Integer, ProjectXUser> projectsPermissions) {
		this.projectsPermissions = projectsPermissions;
	}

	@Override
	public int compareTo(User other) {
		// String.valueOf turns a null name into "null", which then sorts as that word instead of
		// throwing. For example, "ann" against "Bob" compares negative, so Ann sorts first; a tie
		// on first name falls to the last name.
		int toReturn = String.valueOf(firstName).compareToIgnoreCase(String.valueOf(other.firstName));
		if (toReturn == 0) {
			toReturn = String.valueOf(lastName).compareToIgnoreCase(String.valueOf(other.lastName));
		}
		return toReturn;
	}

	@Override
	public boolean equals(Object object) {
		// Compares only ids, which keeps equals consistent with hashCode; two users with the same
		// id but different names are equal.
		return object instanceof User && id.equals(((User) object).id);
	}

	@Override
	public int hashCode() {
		return id.hashCode();
	}

	@Override
	public String toString() {
		// The password is left out.
		return "User [id=" + id + ", login=" + login + ", status=" + status + ", firstName=" + firstName + ", lastName=" + lastName
				+ ", admin=" + admin + ", foundationOnly=" + foundationOnly + "]";
	}
}
