package com.pritetec.configurator.dao;

import com.pritetec.configurator.domain.IdAndName;
import com.pritetec.configurator.domain.User;

import java.util.List;
import java.util.Map;
import java.util.SortedMap;

public interface UserDao {
  
  /**
   * @param includeDisabled whether to include disabled users or not
   */
  public List<User> getUsers(boolean includeDisabled);
  
  /**
   * Selects the users of one group. This differs from the boolean overload, which filters on the
   * disabled state.
   */
  public List<User> getUsers(int groupId);
  
  /**
   * Only reserves an id. Pass it to saveUser with isNewUser true to create the user.
   */
  public Integer getNewUserId();
  
  public User getUser(int userId);
  
  public User getUser(String loginName);
  
  public Map<Integer, User> getUserIdToUserMap();
  
  /**
   * With excludeCurrentUser true, the current user's own login does not count as taken, which
   * allows renaming a user to its own login.
   */
  public boolean hasUserLogin(String loginName, boolean excludeCurrentUser);
  
  public void init();
  
  /**
   * groupIds replaces the user's group membership. Declared to throw, so a failed save must be
   * handled by the caller.
   */
  public void saveUser(User userToSave, List<Integer> groupIds, boolean isNewUser) throws Exception;
  
  /**
   * Saves without the project link and the disabled attribute
   */
  public void saveUserHeader(User userToSave, boolean isNewUser);
  
  public void deleteUser(int userId);
  
  /**
   * The Integer return allows a failed login to be reported as null instead of an id.
   */
  public Integer validateLogin(String oaLoginName, String oaPassword) throws Exception;
  
  public void createGroup(String groupName);
  
  public void deleteGroup(int groupId);
  
  public SortedMap<IdAndName,Integer> getGroupToMemberCountMap();

  public IdAndName getGroup(int id);
  
  /**
   * userIds is the full member list of the group after the update.
   */
  public void updateGroup(int groupId, String groupName, List<Integer> userIds);

  public List<IdAndName> getGroups();

  public List<IdAndName> getGroupsForUser(int userId);

  public List<User> getAdminUsers();
  
  /**
   * groupIds is the full set of groups for the user, not an addition.
   */
  public void setUserGroups(int userId, List<Integer> groupIds);
  
  /**
   * Used to populate the projects table user quotas.
   * Only returns users that owned projects some /reclaimable/ data (data exists in either datastore or database in a non deleted state), this data is not duplicated. 
   * @return Map of userId to Integer[] (containing two elements):<br>
   *   mapToReturn.get(userId)[0] is the Integer object containing the user owned project size in MBs<br>
   *   mapToReturn.get(userId)[1] is the Integer object containing the user owned project count<br>
   */
  public Map<Integer, Integer[]> getUserIdToUserOwnedProjectSizeSumInMebiBytesAndProjectCountMap();
  
  public List<User> getUsersByFullName(String fullNameSearch);

}
