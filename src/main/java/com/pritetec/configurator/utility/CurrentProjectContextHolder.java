/*
 * Keeps the current project id, user id and history sequence for the calling thread, filled by the
 * setState overloads and emptied by clearState. The getters read these values, resolve ids into
 * Project and User through DAO beans fetched from SpringUtil, and derive schema names. The assert
 * methods then switch the current schema on a JdbcTemplate. Values stay on the thread until
 * clearState or another setState replaces them.
 */
package com.pritetec.configurator.utility;

import com.pritetec.configurator.dao.ProjectDao;
import com.pritetec.configurator.dao.UserDao;
import com.pritetec.configurator.domain.Project;
import com.pritetec.configurator.domain.User;

import javax.servlet.http.HttpSession;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.util.Assert;

//   This class is used to facilitate accessing project context without resorting to any kind of
//   global variable.  The idea here is that all context is either stored in the session
//   or in this class.
public class CurrentProjectContextHolder
{
	private static final ThreadLocal<Integer> contextHolderProjectId= new ThreadLocal<Integer>() ;
	private static final ThreadLocal<Integer> contextHolderUserId= new ThreadLocal<Integer>() ;
	private static final ThreadLocal<Integer> contextHolderHistorySequence= new ThreadLocal<Integer>() ;

	/**
	 * Removes all three values. Without this call, later work on the same thread would still see
	 * the previous project and user.
	 */
	public static void clearState()
	{
		contextHolderProjectId.remove();
		contextHolderUserId.remove();
		contextHolderHistorySequence.remove();
	}
	public static Integer getProjectId()
	{
		return contextHolderProjectId.get();
	}
	
	public static Integer getUserId()
	{
		return contextHolderUserId.get();
	}

	public static Integer getHistorySequence()
	{
		return contextHolderHistorySequence.get();
	}
	
	/**
	 * When the DAO returns null, builds a temporary project for the current id instead of
	 * returning null.
	 */
	public static Project getProject()
	{
		Project toReturn=SpringUtil.getBean(ProjectDao.class).getProject(getProjectId());
		if (null==toReturn)
		{
			//Fall back to a temporary project when none is stored.
			toReturn=Project.createTemporaryProjectForBuildProcess(getProjectId());
		}
		return toReturn;		
	}
	
	public static User getUser()
	{
		// Unboxes the user id, so calling this before a user is set on the thread throws.
		return SpringUtil.getBean(UserDao.class).getUser(getUserId().intValue());
	}

	public static void setState(int projectId)
	{
		// Requires a user to be set on this thread already, and changes only the project id.
		Assert.notNull(contextHolderUserId.get(),"User must not be null");
		contextHolderProjectId.set(projectId);
	}
	
	/**
	 * Leaves any earlier history sequence on the thread untouched.
	 */
	public static void setState(int projectId, int userId)
	{
		contextHolderProjectId.set(projectId);
		contextHolderUserId.set(userId);
	}
	
	public static void setState(int projectId,int userId,int historySequence)
	{
		setState(projectId,userId);
		contextHolderHistorySequence.set(historySequence);
	}
	
	/**
	 * Both ids must be present in the session; they are asserted before anything is stored, so a
	 * failure leaves the thread's state unchanged.
	 */
	public static void setState(final HttpSession session)
	{
		final Integer userId = SCUtil.getIntegerProperty(session,"USER_ID");
		Assert.notNull(userId,"UserId in session may not be null");
		final Integer projectId = SCUtil.getIntegerProperty(session,"PROJECT_ID");
		Assert.notNull(projectId,"ProjectId in session may not be null");
		setState(projectId.intValue(),userId.intValue());
	}

	public static String getProjectSchema()
	{
		Assert.notNull(getProjectId());
		return SCUtil.generateProjectSchemaName(getProjectId());
	}
	
	public static void assertProjectSchema(final JdbcTemplate sjt)
	{
		// Concatenates the derived schema name into ALTER SESSION SET CURRENT_SCHEMA and runs it
		// through the given template.
		final String sql="ALTER SESSION SET CURRENT_SCHEMA="+CurrentProjectContextHolder.getProjectSchema();
    	sjt.update(sql);
	}

	public static String getPrimarySchema()
	{
		return Config.getPrimarySchemaName();
	}

	public static void assertPrimarySchema(final JdbcTemplate sjt)
	{
		final String sql="ALTER SESSION SET CURRENT_SCHEMA="+CurrentProjectContextHolder.getPrimarySchema();
    	sjt.update(sql);
	}
	
	
	
	
}
