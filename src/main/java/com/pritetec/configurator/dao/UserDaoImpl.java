/*
 * Stores users, groups, group membership and per-user project permissions through a multi-schema
 * JDBC wrapper built in init, and keeps permissions in step with membership. Every user built by
 * the row mapper also gets its project permissions from projectDao and its groups from
 * getGroupsForUser, so each user row read costs further queries. Saving a user or a group rewrites
 * the GROUP_X_USER rows and clears the group of any project whose owner left it. It then adds
 * permissions for the group's projects and drops the rest, keeping each project's owner. init must
 * run after setDataSource, since every query goes through sjt.
 */
package com.pritetec.configurator.dao;

import com.pritetec.configurator.dao.util.DaoUtil;
import com.pritetec.configurator.dao.util.JdbcTemplateMultiSchemaWrapper;
import com.pritetec.configurator.domain.IdAndName;
import com.pritetec.configurator.domain.IdAndNameImpl;
import com.pritetec.configurator.domain.IdAndNameUtils;
import com.pritetec.configurator.domain.Project;
import com.pritetec.configurator.domain.ProjectXUser;
import com.pritetec.configurator.domain.User;
import com.pritetec.configurator.utility.SCUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;

import javax.sql.DataSource;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.util.Assert;

public class UserDaoImpl implements UserDao {

	private DataSource dataSource;
	private ProjectDao projectDao;
	private JdbcTemplateMultiSchemaWrapper sjt;


	public void setDataSource(DataSource dataSource) {
		this.dataSource = dataSource;
	}

	public void setProjectDao(ProjectDao projectDao) {
		this.projectDao = projectDao;
	}

	
	/**
	 * Builds sjt from the injected data source; call it after setDataSource and before any other
	 * method, all of which use sjt.
	 */
	public void init() {
		sjt = new JdbcTemplateMultiSchemaWrapper(new JdbcTemplate(dataSource), true);
	}
	
	/**
	 * Maps one USERS row to a User and then loads that user's project permissions and groups, so a
	 * query returning n users runs 2n further lookups.
	 */
	private final class UserRowMapper implements RowMapper<User> {
		public User mapRow(ResultSet rs, int rowNum) throws SQLException {
			Integer userId = rs.getInt("ID");
			String userLogin = rs.getString("LOGIN");
			String userPassword = rs.getString("PASSWORD");
			// Enum.valueOf throws IllegalArgumentException if STATUS holds a name that is not a
			// User.STATUS constant.
			User.STATUS userActive = User.STATUS.valueOf(rs.getString("STATUS"));
			String firstName = rs.getString("FIRST_NAME");
			String lastName = rs.getString("LAST_NAME");
			boolean isAdmin = SCUtil.getYesOrNoAsBoolean(rs.getString("IS_ADMIN"));
			boolean isFoundationOnly = SCUtil.getYesOrNoAsBoolean(rs.getString("IS_FOUNDATION_ONLY"));
			User user = new User(userId, userLogin, userPassword, userActive, firstName, lastName, isAdmin, isFoundationOnly);
			return populateMultiValuedLists(user);
		}
	}

	/**
	 * Returns, per user id, a two-element array of total owned datafile size in MiB and owned
	 * project count. Every non-deleted user is seeded with {0,0}, so users owning nothing still
	 * appear. Example: user 7 owns projects of 12 and 30 MiB, giving {42, 2}.
	 */
	public Map<Integer, Integer[]> getUserIdToUserOwnedProjectSizeSumInMebiBytesAndProjectCountMap() {
		Map<Integer, Integer[]> toReturn = new HashMap<Integer, Integer[]>();
		Map<Integer,Integer> projectIdToProjectDatafileSizeInMebiBytesMap = projectDao.getProjectIdToProjectDatafileSizeInMebiBytesMap();
		Map<Integer,Integer>  projectIdToOwnerIdMap = projectDao.getProjectIdToOwnerIdMap();
		
		for (int userId : getUserIdToUserMap().keySet()) {
			Integer [] sizeAndCount = new Integer[] {0,0};
			toReturn.put(userId, sizeAndCount);
		}
		
		for (int projectId : projectIdToOwnerIdMap.keySet()) {
			int ownerId = projectIdToOwnerIdMap.get(projectId);
			Integer [] sizeAndCount = toReturn.get(ownerId);
			
			int projectSize = projectIdToProjectDatafileSizeInMebiBytesMap.get(projectId);
			sizeAndCount[0] += projectSize;
			sizeAndCount[1]++;
		}
		
		return toReturn; 
	}

	/**
	 * Members of one group, leaving out DELETED users, sorted case-insensitively by first name and
	 * then last name.
	 */
	public List<User> getUsers(int groupId) {
		return sjt.query("select u.* from users u, group_x_user gxu where gxu.user_id = u.id and gxu.group_id = ? and u.status <> ? order by upper(FIRST_NAME),upper(LAST_NAME)",
				new UserRowMapper(), groupId, User.STATUS.DELETED.toString());
	}

	public List<User> getAdminUsers() {
		return sjt.query(" select * from USERS where STATUS = ? and IS_ADMIN = 'Y' order by upper(FIRST_NAME),upper(LAST_NAME)", new UserRowMapper(),
				User.STATUS.ENABLED.toString());
	}

	/**
	 * Without activeOnly every status but DELETED is returned; with it only ENABLED rows pass both
	 * conditions.
	 */
	public List<User> getUsers(boolean activeOnly) {
		String sql = "select * from USERS ";
		sql += " where STATUS <> ?";
		if (activeOnly) {
			sql += " and STATUS = '" + User.STATUS.ENABLED.toString() + "'";
		}
		sql += " order by upper(FIRST_NAME),upper(LAST_NAME)";
		return sjt.query(sql, new UserRowMapper(), User.STATUS.DELETED.toString());
	}

	/**
	 * Next value of the USER_ID sequence; an insert through saveUserHeader binds the id last, so
	 * it must be set on the User beforehand.
	 */
	public Integer getNewUserId() {
		return sjt.queryForInt("select USER_ID.NEXTVAL FROM DUAL");
	}

	/**
	 * Unlike the login lookup, this does not filter out DELETED users.
	 */
	public User getUser(int userId) {
		List<User> temp = sjt.query("SELECT * FROM users where id = ?", new UserRowMapper(), userId);
		User toReturn = DaoUtil.getSingleReturnValueFromListOrNull(temp);
		return populateMultiValuedLists(toReturn);
	}
	
	public User getUser(String login) {
		// DELETED rows are skipped, so a deleted login reads as not found in validateLogin.
		List<User> temp = sjt.query("SELECT * FROM users where LOGIN=? and status <> ?", new UserRowMapper(), login, User.STATUS.DELETED.toString());
		User toReturn =  DaoUtil.getSingleReturnValueFromListOrNull(temp);
		return populateMultiValuedLists(toReturn);
	}

	/**
	 * Accepts null and returns it unchanged, so single-user lookups can pass through a missing
	 * row.
	 */
	private User populateMultiValuedLists(User toReturn) {
		if (toReturn != null) {
			Map<Integer, ProjectXUser> projectsPermissions = projectDao.getProjectIdToProjectXUserMap(toReturn.getId());
			toReturn.setProjectsPermissions(projectsPermissions);
			toReturn.setGroups(getGroupsForUser(toReturn.getId()));
		}
		return toReturn;
		
	}
	
	/**
	 * Keyed by user id, holding every user whose status is not DELETED.
	 */
	public Map<Integer, User> getUserIdToUserMap() {
		Map<Integer, User> usersMap = new HashMap<Integer, User>();
		List<User> users = getUsers(false);
		for (int i = 0; i < users.size(); i++) {
			User user = users.get(i);
			Integer userId = user.getId();
			usersMap.put(userId, user);
		}
		return usersMap;
	}

	/**
	 * DELETED users are not counted. On update, one match is taken as the user being edited. On
	 * insert any match conflicts, and so do two or more on update.
	 */
	public boolean hasUserLogin(String userLogin, boolean isUpdate) {
		int res =	sjt.queryForInt("select COUNT(*) RES from USERS where STATUS<>? AND LOGIN=?",User.STATUS.DELETED.toString(),userLogin);
		if( res==0 ) {
			return false;
		} else if(res==1 && isUpdate) {
			return false;
		}
		return true;
	}

	/**
	 * The header is written first so the row exists. setUserGroups then rewrites membership and
	 * recomputes permissions, and the final call recomputes them once more from the same group
	 * list.
	 */
	public void saveUser(User user, List<Integer> groupIdsForUser, boolean isUpdate) throws Exception {
		saveUserHeader(user, isUpdate);
		setUserGroups(user.getId(), groupIdsForUser);
		updateProjectPermissionsBasedOnGroupMembership(user, groupIdsForUser);
	}

	/**
	 * Group-side sync. Each project in the group gets an entry for every listed user who lacks
	 * one. Any user with a permission who is not listed is removed unless they own the project.
	 * Each project's permissions are then written back through projectDao.
	 */
	private void updateProjectPermissionsBasedOnGroupMembership(int groupId, List<Integer> userIdsForGroup) {
		List<Project> projectsInGroup = projectDao.getProjectsInGroup(groupId);
		
		for (Project project : projectsInGroup) {
			
			//add new users who are now in group but didn't previously have access to the project
			for (Integer userId : userIdsForGroup) {
				if (!project.getUsersPermissions().containsKey(userId)) {
					 ProjectXUser pxu = new ProjectXUser(project.getId(), userId);
					 project.getUsersPermissions().put(userId, pxu);
				}
			}
			
			//remove any users who no longer belong to the group
			Set<Integer> userIdsThatHaveProjectPermissions = new HashSet<Integer>(project.getUsersPermissions().keySet());
			for (Integer userId : userIdsThatHaveProjectPermissions) {
				//do not remove the user if they are the owner
				if (!userIdsForGroup.contains(userId) && project.getOwnerId() != userId) {
					project.getUsersPermissions().remove(userId);
				}
			}
			
			projectDao.updateProjectXUser(project);
		}
		
	}

	/**
	 * User-side sync. Collects every project in the user's groups and adds a permission for each
	 * missing one. It then removes permissions for projects outside those groups unless the user
	 * owns them, and writes the result through projectDao.
	 */
	private void updateProjectPermissionsBasedOnGroupMembership(User user, List<Integer> groupIdsForUser) {
		Map<Integer, ProjectXUser> projectPermissions = projectDao.getProjectIdToProjectXUserMap(user.getId());
		Set<Integer> allProjectIdsForAllGroupsUserBelongsTo = new HashSet<Integer>();
		
		for (Integer groupId : groupIdsForUser) {
			for (Project project : projectDao.getProjectsInGroup(groupId)) {
				//add any projects that the user is not already set to for the group they are about to become a member of
				allProjectIdsForAllGroupsUserBelongsTo.add(project.getId());
				if (!projectPermissions.containsKey(project.getId())) {
					 ProjectXUser pxu = new ProjectXUser(project.getId(), user.getId());
					 projectPermissions.put(project.getId(), pxu);
				}
			}
		}
		
		// Copying the keys allows removal from projectPermissions inside the loop.
		Set<Integer> projectIdsForProjectPermissions = new HashSet<Integer>(projectPermissions.keySet());
		//remove any projects that the user is no longer a member of (no longer a member of the groups for the projects)
		for (Integer projectId : projectIdsForProjectPermissions) {
			// Loads each project once to test ownership, one query per permission entry.
			Project project = projectDao.getProject(projectId);
			if (!allProjectIdsForAllGroupsUserBelongsTo.contains(projectId) && !user.isOwner(project)) {
				projectPermissions.remove(projectId);
			}
		}
		user.setProjectsPermissions(projectPermissions);
		projectDao.updateProjectXUser(user);
	}

	/**
	 * Both statements bind the same eight values in the same order, with id last as the WHERE key
	 * or the inserted id.
	 */
	public void saveUserHeader(User user, boolean isUpdate) {
		String sql = null;
		if (isUpdate) {
			sql = "update USERS set  LOGIN=?,PASSWORD=?,STATUS=?,FIRST_NAME=?,LAST_NAME=?  ,IS_ADMIN=?,IS_FOUNDATION_ONLY=? where id=?";
		} else {
			sql = "insert into USERS(LOGIN,PASSWORD,STATUS,FIRST_NAME,LAST_NAME,IS_ADMIN,IS_FOUNDATION_ONLY,id) values(?,?,?,?,?,?,?,?)";
		}
		sjt.update(sql, user.getLogin(), user.getPassword(), user.getStatus().toString(), user.getFirstName(), user.getLastName(), SCUtil.getBooleanAsYesOrNo(user.isAdmin()),
				SCUtil.getBooleanAsYesOrNo(user.isFoundationOnly()), user.getId());
	}

	/**
	 * Soft delete: the USERS row stays with status DELETED, while its membership and permission
	 * rows are removed outright.
	 */
	public void deleteUser(int userId) {
		sjt.update("update USERS set STATUS = ? where ID = ?", User.STATUS.DELETED.toString(), userId);
		sjt.update("delete from GROUP_X_USER where USER_ID = ?", userId);
		sjt.update("delete from PROJECT_X_USER where USER_ID = ?", userId);
	}

	/**
	 * Returns the user id when the stored password equals SCUtil.getPasswordHash of the input,
	 * compared ignoring case. Otherwise it throws one of three exceptions: wrong password, login
	 * not enabled, or login absent or DELETED.
	 */
	public Integer validateLogin(String userName, String password) throws Exception {
		User user = getUser(userName);
		if (null != user && user.isEnabled()) {
			if (user.getPassword().equalsIgnoreCase(SCUtil.getPasswordHash(password))) {
				return user.getId();
			} else {
				String errorMessage = new StringBuilder().append("The password entered is incorrect for the login name: '").append(userName).append("' .").append(" Please,")
						.append(" try again (warning: password is case sensitive).").toString();
				throw new Exception(errorMessage);
			}
		} else if (null != user && !user.isEnabled()) {
			String errorMessage = new StringBuilder().append("The login name: '").append(userName).append("' has been deactivated. Please,").append(" contact your project manager for more information.")
					.toString();
			throw new Exception(errorMessage);
		} else {
			String errorMessage = new StringBuilder().append("The login name: '").append(userName).append("' does not exist. Please,")
					.append(" try again or contact your project manager.  Note: both login names and passwords are case-sensitive.").toString();
			throw new Exception(errorMessage);
		}

	}

	public List<IdAndName> getGroups() {
		return sjt.query("select * from groups order by name ", new DaoUtil.IdAndNameRowMapper());
	}

	/**
	 * The id comes from the group_id sequence.
	 */
	public void createGroup(String name) {
		Assert.isTrue(name != null, "Group Name may not be null");
		sjt.update("insert into groups (id, name) values (group_id.nextval, ?)", name);
	}

	/**
	 * The order matters. Permissions are deleted while projects still point at the group, or the
	 * subquery would find none. Owners keep their permission. Projects are detached before
	 * membership and the group row itself are deleted.
	 */
	public void deleteGroup(int id) {
		//must delete project permissions
		sjt.update(" delete from project_x_user pxu where pxu.project_id in  (select p.id from project p where p.group_id = ? and p.owner_id <> pxu.user_id)", id);
		//must delete group membership
		sjt.update("update project set group_id = null where group_id = ? ", id);
		sjt.update("delete from group_x_user where group_id = ?", id);
		
		sjt.update("delete from groups where id = ?", id);
	}

	public List<IdAndName> getGroupsForUser(int userId) {
		return sjt.query("select g.* from group_x_user gxu, groups g where g.id = gxu.group_id and gxu.user_id = ? order by g.name ", new DaoUtil.IdAndNameRowMapper(), userId);
	}

	public SortedMap<IdAndName, Integer> getGroupToMemberCountMap() {
		SortedMap<IdAndName, Integer> toReturn = IdAndNameUtils.getEmptySortedMapSortedByName();
		
		// The correlated subquery counts members per group, so a group without members gets 0.
		List<Map<String, Object>> temp = sjt.queryForList(" select id, name,  (select count(*) from group_x_user gxu where gxu.group_id = g.id) as count  from groups g ");
		for (Map<String, Object> map : temp) {
			int id = DaoUtil.getIntegerFromResultMap(map, "id");  
			String name = (String) map.get("name");
			int count = DaoUtil.getIntegerFromResultMap(map, "count");
			toReturn.put(new IdAndNameImpl(id, name), count);
		}
		
		return toReturn;
	}

	public IdAndName getGroup(int groupId) {
		return DaoUtil.getSingleReturnValueFromListOrNull(sjt.query("select * from groups where id = ?", new DaoUtil.IdAndNameRowMapper(), groupId));
	}

	/**
	 * Replaces the whole membership, so an empty userIds leaves the group with no members.
	 * Projects whose owners left are then detached before permissions are synced to the new list.
	 */
	public void updateGroup(int id, String name, List<Integer> userIds) {
		sjt.update("update groups set name = ? where id = ? ", name, id);
		//must delete group membership
		sjt.update("delete from group_x_user where group_id = ?", id);
		List<Object[]> batchArgs = new ArrayList<Object[]>();
		for (int userId : userIds) {
			batchArgs.add(new Object[]{id, userId});
		}
		
		sjt.batchUpdate("insert into group_x_user (group_id, user_id) values (?, ?)", batchArgs); 
		nullifyProjectGroupMembershipForAllProjectsWhoseOwnersNoLongerBelongToTheirGroups();
		updateProjectPermissionsBasedOnGroupMembership(id, userIds);
	}

	/**
	 * Replaces all of this user's memberships, then reloads the user so the permission sync works
	 * from current data.
	 */
	public void setUserGroups(int userId, List<Integer> groupIds) {
		sjt.update("delete from group_x_user where user_id = ?", userId);
		
		for (Integer groupId : groupIds) {
			sjt.update("insert into group_x_user (group_id, user_id) values (?,?)", groupId, userId);
		}
		nullifyProjectGroupMembershipForAllProjectsWhoseOwnersNoLongerBelongToTheirGroups();
		updateProjectPermissionsBasedOnGroupMembership(getUser(userId), groupIds);
	}

	/**
	 * Sets group_id to null on each non-DELETED project whose owner has no GROUP_X_USER row for
	 * that group. A project already without a group also matches and stays null.
	 */
	private void nullifyProjectGroupMembershipForAllProjectsWhoseOwnersNoLongerBelongToTheirGroups() {
		sjt.update(" update project p set group_id = null  where p.status <> 'DELETED'  and (select count(*) from GROUP_X_USER GXU where gxu.group_id = p.group_id and gxu.user_id = p.owner_id) = 0 ");
	}

	/**
	 * fullName is used as a LIKE pattern against "first last", compared in lower case, so callers
	 * may include % wildcards.
	 */
	public List<User> getUsersByFullName(String fullName) {
		Assert.notNull(fullName);
		String sql = "select * from USERS where lower(first_name || ' ' || last_name) like lower(?)";
		return sjt.query(sql, new UserRowMapper(), fullName);
	}

}
