/*
 * Tests Project.checkPermissions for each required level against the current thread's user and
 * project. A proxied UserDao answers getUser with the static currentUser, and setUpSpring wires it
 * into a Spring context that a proxied ServletContext hands to SpringUtil. login replaces
 * currentUser and sets the current project and user in CurrentProjectContextHolder before each
 * check. clearState resets the holder after each test, and restoreSpring puts back the servlet
 * context that was there before.
 */
package com.pritetec.configurator.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.pritetec.configurator.dao.UserDao;
import com.pritetec.configurator.domain.Project.PERMISSIONS_REQUIRED;
import com.pritetec.configurator.utility.CurrentProjectContextHolder;
import com.pritetec.configurator.utility.SpringUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.web.context.support.GenericWebApplicationContext;

/**
 * Project.checkPermissions for the current thread's user (served by a UserDao stand-in) on the
 * current project.
 */
public class ProjectPermissionsTest {

	private static final int PROJECT_ID = 7;
	/**
	 * Read by the UserDao proxy on every getUser call, so each login changes the user that later
	 * checks see.
	 */
	private static User currentUser;
	private static Object previousServletContext;

	@BeforeClass
	public static void setUpSpring() throws Exception {
		// Read through reflection before SpringUtil is given the test context, so that
		// restoreSpring can write the same object back.
		previousServletContext = servletContextField().get(null);
		// Every method named getUser returns currentUser whatever its arguments are, and every
		// other method returns null.
		final UserDao userDao = (UserDao) Proxy.newProxyInstance(UserDao.class.getClassLoader(), new Class<?>[] { UserDao.class },
				(proxy, method, args) -> method.getName().equals("getUser") ? currentUser : null);
		final GenericWebApplicationContext context = new GenericWebApplicationContext();
		// The bean is registered by type and the context is refreshed, so lookups of UserDao
		// resolve to the proxy.
		context.registerBean(UserDao.class, () -> userDao);
		context.refresh();
		// Every getAttribute call returns the Spring context, whatever attribute name is asked
		// for, and all other ServletContext methods return null.
		SpringUtil.setStaticServletContext((ServletContext) Proxy.newProxyInstance(ServletContext.class.getClassLoader(),
				new Class<?>[] { ServletContext.class }, (proxy, method, args) -> method.getName().equals("getAttribute") ? context : null));
	}

	/** Other tests in this JVM may have set the real context. */
	@AfterClass
	public static void restoreSpring() throws Exception {
		servletContextField().set(null, previousServletContext);
	}

	private static Field servletContextField() throws Exception {
		Field field = SpringUtil.class.getDeclaredField("servletContext");
		field.setAccessible(true);
		return field;
	}

	@After
	public void clearState() {
		CurrentProjectContextHolder.clearState();
	}

	/**
	 * Rights are always stored under PROJECT_ID, while projectId only chooses the current project.
	 * Passing 8 therefore leaves the user with rights on a project that is not the current one.
	 * The user id 11 matches the id given to the holder.
	 */
	private static void login(boolean admin, int projectId, boolean read, boolean write, boolean execute, boolean librarian) {
		currentUser = new User(11, "jdoe", "x", User.STATUS.ENABLED, "John", "Doe", admin, false);
		Map<Integer, ProjectXUser> permissions = new HashMap<Integer, ProjectXUser>();
		ProjectXUser pxu = new ProjectXUser(PROJECT_ID, 11);
		pxu.setReadPermission(read);
		pxu.setWritePermission(write);
		pxu.setExecutePermission(execute);
		pxu.setLibrarianPermission(librarian);
		permissions.put(PROJECT_ID, pxu);
		currentUser.setProjectsPermissions(permissions);
		CurrentProjectContextHolder.setState(projectId, 11);
	}

	/** The levels that pass, in PERMISSIONS_REQUIRED order. */
	private static List<Boolean> permitted() {
		// Indexed by ordinal, so the list's order follows the enum's declaration order whatever
		// order values() yields.
		Boolean[] toReturn = new Boolean[PERMISSIONS_REQUIRED.values().length];
		for (PERMISSIONS_REQUIRED level : PERMISSIONS_REQUIRED.values()) {
			// The false argument makes a refused level return false rather than throw, so every
			// level can be collected in one pass.
			toReturn[level.ordinal()] = Project.checkPermissions(level, false);
		}
		return Arrays.asList(toReturn);
	}

	@Test
	public void nonAdminGetsExactlyTheLevelsHisRightsCover() {
		// order: READ_ONLY, READ_WRITE, READ_EXECUTE, READ_WRITE_EXECUTE, LIBRARIAN
		login(false, PROJECT_ID, true, true, false, false);
		assertEquals(Arrays.asList(true, true, false, false, false), permitted());
		login(false, PROJECT_ID, true, false, true, false);
		assertEquals(Arrays.asList(true, false, true, false, false), permitted());
		login(false, PROJECT_ID, true, true, true, false);
		assertEquals(Arrays.asList(true, true, true, true, false), permitted());
		// With read off but write, execute and librarian on, the user still fails every READ level
		// and passes only LIBRARIAN.
		login(false, PROJECT_ID, false, true, true, true);
		assertEquals(Arrays.asList(false, false, false, false, true), permitted());
		login(false, 8, true, true, true, true); // rights on another project only
		assertEquals(Arrays.asList(false, false, false, false, false), permitted());
	}

	@Test
	public void adminPassesEveryLevelWithoutRights() {
		login(true, PROJECT_ID, false, false, false, false);
		assertEquals(Arrays.asList(true, true, true, true, true), permitted());
	}

	@Test
	public void withoutAProjectOnlyReadOnlyPasses() {
		login(false, Project.createNAProjectForLackOfProjectSelection().getId(), false, false, false, false);
		assertEquals(Arrays.asList(true, false, false, false, false), permitted());
	}

	@Test
	public void failedCheckThrowsUnlessAskedNotTo() {
		login(false, PROJECT_ID, true, false, false, false);
		// The one-argument form returns true when the level is allowed and throws
		// SecurityException when it is not.
		assertTrue(Project.checkPermissions(PERMISSIONS_REQUIRED.READ_ONLY));
		assertFalse(Project.checkPermissions(PERMISSIONS_REQUIRED.READ_WRITE, false));
		try {
			Project.checkPermissions(PERMISSIONS_REQUIRED.READ_WRITE);
			fail("READ_WRITE must be refused to a read-only user");
		} catch (SecurityException expected) {
		}
	}

	@Test
	public void onlyEnabledUsersAndProjectsAreEnabled() {
		assertTrue(new User(1, "a", "x", User.STATUS.ENABLED, "A", "B", false, false).isEnabled());
		assertFalse(new User(1, "a", "x", User.STATUS.DISABLED, "A", "B", false, false).isEnabled());
		assertFalse(new User(1, "a", "x", User.STATUS.DELETED, "A", "B", false, false).isEnabled());
		assertFalse(Project.createNAProjectForLackOfProjectSelection().isEnabled());
	}
}
