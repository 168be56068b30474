package com.pritetec.configurator.domain;

import com.pritetec.configurator.utility.Config;
import com.pritetec.configurator.utility.CurrentProjectContextHolder;
import com.pritetec.configurator.utility.SCUtil;

import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpSession;

/**
 * A project row. The id -1 stands for "no project selected"; the working project of a session is
 * kept as its id in the session attribute PROJECT_ID.
 */
public class Project {

	public static enum STATUS { ENABLED, DISABLED, DELETING, DELETED }

	/**
	 * Every level but LIBRARIAN includes READ; LIBRARIAN needs only the librarian flag.
	 */
	public static enum PERMISSIONS_REQUIRED { READ_ONLY, READ_WRITE, READ_EXECUTE, READ_WRITE_EXECUTE, LIBRARIAN }

	public static final int NA_PROJECT_ID = -1;
	private static final String SESSION_ATTRIBUTE_PROJECT_ID = "PROJECT_ID";

	private String name;
	private Integer id;
	private String schemaName;
	private String schemaPassword;
	private STATUS status;
	private String description;
	private String oracleVersion;
	private String kBVersion;
	private Integer ownerId;
	private Integer groupId;
	private Date creationDate;
	private boolean versionControlBWPEnabled;
	private boolean audited;
	private boolean autoProjectExportEnabled;
	private Integer autoExportIntervalInHours;
	private Map<Integer, ProjectXUser> usersPermissions = new HashMap<Integer, ProjectXUser>();

	public Project(String name, Integer id, String schemaName, String schemaPassword, STATUS status, String description,
			String oracleVersion, String kBVersion, Integer ownerId, Integer groupId, Date creationDate,
			boolean versionControlBWPEnabled, boolean audited, boolean autoProjectExportEnabled, int autoExportIntervalInHours) {
		this.name = name;
		this.id = id;
		this.schemaName = schemaName;
		this.schemaPassword = schemaPassword;
		this.status = status;
		this.description = description;
		this.oracleVersion = oracleVersion;
		this.kBVersion = kBVersion;
		this.ownerId = ownerId;
		this.groupId = groupId;
		this.creationDate = creationDate;
		this.versionControlBWPEnabled = versionControlBWPEnabled;
		this.audited = audited;
		this.autoProjectExportEnabled = autoProjectExportEnabled;
		this.autoExportIntervalInHours = autoExportIntervalInHours;
	}

	/**
	 * The placeholder used while the user has no (readable, enabled) project: id -1, named "N/A",
	 * disabled, with no permissions.
	 */
	public static Project createNAProjectForLackOfProjectSelection() {
		return new Project("N/A", NA_PROJECT_ID, null, null, STATUS.DISABLED, "N/A - User Selection Required",
				null, null, null, null, new Date(), false, false, false, 0);
	}

	/**
	 * Stands in for a project that has no PROJECT row (yet), e.g. while it is being built: its
	 * schema name follows from the id, and new project schemas get the configured password.
	 */
	public static Project createTemporaryProjectForBuildProcess(Integer projectId) {
		return new Project("TEMPORARY_PROJECT_" + projectId, projectId, SCUtil.generateProjectSchemaName(projectId),
				Config.getProjectSchemaPassword(),
				STATUS.ENABLED, null, null, null, null, null, new Date(), false, false, false, 0);
	}

	public static boolean checkPermissions(PERMISSIONS_REQUIRED permissionsRequired) {
		return checkPermissions(permissionsRequired, true);
	}

	/**
	 * Checks the current thread's user against the current project. Administrators pass every
	 * level. With no project selected (id -1) only READ_ONLY passes, so the pages that pick a
	 * project stay reachable. A failed check throws a SecurityException when throwIfNotPermitted,
	 * and returns false otherwise.
	 */
	public static boolean checkPermissions(PERMISSIONS_REQUIRED permissionsRequired, boolean throwIfNotPermitted) {
		final User user = CurrentProjectContextHolder.getUser();
		final int projectId = CurrentProjectContextHolder.getProjectId();
		boolean permitted;
		if (user.isAdmin()) {
			permitted = true;
		} else if (projectId == NA_PROJECT_ID) {
			permitted = permissionsRequired == PERMISSIONS_REQUIRED.READ_ONLY;
		} else {
			switch (permissionsRequired) {
			case LIBRARIAN:
				permitted = user.hasLibrarianPermission(projectId);
				break;
			case READ_WRITE:
				permitted = user.hasReadPermission(projectId) && user.hasWritePermission(projectId);
				break;
			case READ_EXECUTE:
				permitted = user.hasReadPermission(projectId) && user.hasExecutePermission(projectId);
				break;
			case READ_WRITE_EXECUTE:
				permitted = user.hasReadPermission(projectId) && user.hasWritePermission(projectId)
						&& user.hasExecutePermission(projectId);
				break;
			default:
				permitted = user.hasReadPermission(projectId);
			}
		}
		if (!permitted && throwIfNotPermitted) {
			throw new SecurityException("You do not have " + permissionsRequired
					+ " permission to this project. Please contact your project Administrator.");
		}
		return permitted;
	}

	/**
	 * Makes this the session's working project and the current thread's project.
	 */
	public void setWorkingProjectInHttpSession(HttpSession session) {
		session.setAttribute(SESSION_ATTRIBUTE_PROJECT_ID, id);
		CurrentProjectContextHolder.setState(id);
	}

	public boolean isEnabled() {
		return STATUS.ENABLED.equals(status);
	}

	/**
	 * Oracle E-Business Suite release 12 projects have an Oracle version 12.x.y.
	 */
	public boolean isR12Project() {
		return oracleVersion != null && oracleVersion.startsWith("12.");
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Integer getId() {
		return id;
	}

	public String getSchemaName() {
		return schemaName;
	}

	public String getSchemaPassword() {
		return schemaPassword;
	}

	public STATUS getStatus() {
		return status;
	}

	public void setStatus(STATUS status) {
		this.status = status;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getOracleVersion() {
		return oracleVersion;
	}

	public String getKBVersion() {
		return kBVersion;
	}

	public Integer getOwnerId() {
		return ownerId;
	}

	public void setOwnerId(Integer ownerId) {
		this.ownerId = ownerId;
	}

	public Integer getGroupId() {
		return groupId;
	}

	public void setGroupId(Integer groupId) {
		this.groupId = groupId;
	}

	public Date getCreationDate() {
		return creationDate;
	}

	public boolean isVersionControlBWPEnabled() {
		return versionControlBWPEnabled;
	}

	public void setVersionControlBWPEnabled(boolean versionControlBWPEnabled) {
		this.versionControlBWPEnabled = versionControlBWPEnabled;
	}

	public boolean isAudited() {
		return audited;
	}

	public boolean isAutoProjectExportEnabled() {
		return autoProjectExportEnabled;
	}

	public void setAutoProjectExportEnabled(boolean autoProjectExportEnabled) {
		this.autoProjectExportEnabled = autoProjectExportEnabled;
	}

	public Integer getAutoExportIntervalInHours() {
		return autoExportIntervalInHours;
	}

	public void setAutoExportIntervalInHours(Integer autoExportIntervalInHours) {
		this.autoExportIntervalInHours = autoExportIntervalInHours;
	}

	/**
	 * Keyed by user id. The map itself is returned, and callers edit it in place.
	 */
	public Map<Integer, ProjectXUser> getUsersPermissions() {
		return usersPermissions;
	}

	public void setUsersPermissions(Map<Integer, ProjectXUser> usersPermissions) {
		this.usersPermissions = usersPermissions;
	}

	@Override
	public String toString() {
		return "Project [id=" + id + ", name=" + name + ", status=" + status + ", ownerId=" + ownerId + ", groupId=" + groupId + "]";
	}

	/**
	 * Orders projects by name, ignoring case.
	 */
	public static class CaseInsensitiveNameComparator implements Comparator<Project> {
		@Override
		public int compare(Project one, Project two) {
			return one.getName().compareToIgnoreCase(two.getName());
		}
	}
}
