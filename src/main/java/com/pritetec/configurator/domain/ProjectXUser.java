/*
 * Flags are set one by one through the setters after construction, and throwErrorIfInvalid checks
 * the combination once they are all set. User keeps these objects keyed by project id and asks
 * them for each right.
 */
package com.pritetec.configurator.domain;

/**
 * One PROJECT_X_USER row: a user's rights on a project and whether it is the user's default
 * project. All flags start false.
 */
public class ProjectXUser {

	/**
	 * Boxed so that a missing id stays null and throwErrorIfInvalid can detect it.
	 */
	private Integer projectId;
	private Integer userId;
	private boolean readPermission = false;
	private boolean writePermission = false;
	private boolean executePermission = false;
	/**
	 * Independent of read: throwErrorIfInvalid does not tie it to read, which matches
	 * Project.checkPermissions, where LIBRARIAN needs only this flag.
	 */
	private boolean librarianPermission = false;
	private boolean defaultProject = false;

	public ProjectXUser(Integer projectId, Integer userId) {
		this.projectId = projectId;
		this.userId = userId;
	}

	/**
	 * A record needs both ids, and write or execute rights only come with read.
	 */
	public void throwErrorIfInvalid() {
		// Throws an Error rather than an Exception, so catch (Exception) blocks let it pass.
		if (projectId == null || userId == null) {
			throw new Error("Error:  Invalid project permission, both project and user are required: " + this);
		}
		// For example, write true with read false fails, librarian alone passes, and all flags
		// false passes.
		if ((writePermission || executePermission) && !readPermission) {
			throw new Error("Error:  Invalid project permission, write and execute require read: " + this);
		}
	}

	public Integer getProjectId() {
		return projectId;
	}

	public Integer getUserId() {
		return userId;
	}

	public boolean hasReadPermission() {
		return readPermission;
	}

	public void setReadPermission(boolean readPermission) {
		this.readPermission = readPermission;
	}

	public boolean hasWritePermission() {
		return writePermission;
	}

	public void setWritePermission(boolean writePermission) {
		this.writePermission = writePermission;
	}

	public boolean hasExecutePermission() {
		return executePermission;
	}

	public void setExecutePermission(boolean executePermission) {
		this.executePermission = executePermission;
	}

	public boolean hasLibrarianPermission() {
		return librarianPermission;
	}

	public void setLibrarianPermission(boolean librarianPermission) {
		this.librarianPermission = librarianPermission;
	}

	/**
	 * Reads defaultProject, the flag that marks this as the user's default project.
	 */
	public boolean isDefault() {
		return defaultProject;
	}

	public void setDefaultProject(boolean defaultProject) {
		this.defaultProject = defaultProject;
	}

	@Override
	public String toString() {
		return "ProjectXUser [projectId=" + projectId + ", userId=" + userId + ", read=" + readPermission + ", write="
				+ writePermission + ", execute=" + executePermission + ", librarian=" + librarianPermission + ", default="
				+ defaultProject + "]";
	}
}
