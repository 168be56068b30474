package com.pritetec.configurator.servlets;

import static com.pritetec.configurator.servlets.AuthenticateTest.location;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pritetec.configurator.WebappTestBase;
import com.pritetec.configurator.dao.ProjectDao;
import com.pritetec.configurator.dao.UserDao;
import com.pritetec.configurator.domain.Project;
import com.pritetec.configurator.domain.User;
import com.pritetec.configurator.utility.SpringUtil;

import java.net.CookieManager;
import java.net.http.HttpClient;
import java.net.http.HttpResponse;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpSession;

import org.junit.Before;
import org.junit.Test;

/** Users and groups (U1–U6), the session jobs L3, L4, L6, L7, and the login steps behind the licence check (L1). */
public class UserJobsTest extends WebappTestBase {

	private UserDao users;

	static HttpClient newClient() {
		return HttpClient.newBuilder().cookieHandler(new CookieManager()).followRedirects(HttpClient.Redirect.NORMAL).build();
	}

	@Before
	public void adminSession() throws Exception {
		users = SpringUtil.getBean(UserDao.class);
		client = newClient();
		loginAs(1, -1);
	}

	static Map<String, String> form(String... kv) {
		Map<String, String> m = new HashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put(kv[i], kv[i + 1]);
		}
		return m;
	}

	/** One project for the tests of this part, made once through the copy-project job. */
	static synchronized int project() throws Exception {
		Project p = SpringUtil.getBean(ProjectDao.class).getProject("Admin jobs");
		return p != null ? p.getId() : createProject("Admin jobs");
	}

	private static String sessionId() {
		return ((CookieManager) client.cookieHandler().get()).getCookieStore().getCookies().stream()
				.filter(c -> c.getName().equals("JSESSIONID")).findFirst().get().getValue();
	}

	/** The window token a page puts in its URLs, in place of the session id. */
	private static String windowToken() throws Exception {
		String page = get("/importFromZipFile.jsp").body();
		Matcher token = Pattern.compile("sessionId=([^&\"']+)").matcher(page);
		assertTrue(page, token.find() && !page.contains(sessionId()));
		return token.group(1);
	}

	private int newUser(String login, String group) throws Exception {
		Map<String, String> f = form("firstName", "Ann", "lastName", "Tester", "userLogin", login, "password", "secret7", "userStatus", "Y");
		if (group != null) {
			f.put("grp" + group, "on");
		}
		HttpResponse<String> r = post("/ProjectServlet?command=saveUser&userId=null", f);
		assertTrue(r.uri().getPath().endsWith("userlist.jsp"));
		return users.getUser(login).getId();
	}

	// L1 behind the licence check: validateLogin's checks, the working project chosen (a user without
	// a default project gets the N/A project), and the session it leaves (given by loginAs) opening the main menu.
	@Test
	public void loginStepsBehindTheLicenceCheck() throws Exception {
		int userId = newUser("carl", null);
		assertEquals(Integer.valueOf(userId), users.validateLogin("carl", "secret7"));
		for (String[] bad : new String[][] { { "carl", "Secret7", "password entered is incorrect" }, { "nobody", "secret7", "does not exist" } }) {
			try {
				users.validateLogin(bad[0], bad[1]);
				throw new AssertionError("accepted " + bad[0]);
			} catch (Exception e) {
				assertTrue(e.getMessage(), e.getMessage().contains(bad[2]));
			}
		}
		assertNull(SpringUtil.getBean(ProjectDao.class).getDefaultProject(userId));
		loginAs(userId, -1);
		HttpResponse<String> menu = get("/mainmenu.jsp");
		assertTrue(menu.uri().getPath().endsWith("mainmenu.jsp"));
		assertTrue(menu.body(), menu.body().contains("<b id=\"currentProject\">N/A</b>"));
		users.deleteUser(userId);
	}

	// U4 create group, U2 create and edit a user in it, U1 list, U6 rename group and members, U3 delete user, U5 delete group.
	@Test
	public void usersAndGroups() throws Exception {
		post("/ProjectServlet?command=createGroup", form("GROUP_NAME", "Testers"));
		assertTrue(get("/groupList.jsp").body().contains("Testers"));
		int groupId = users.getGroups().stream().filter(g -> g.getName().equals("Testers")).findFirst().get().getId();

		int userId = newUser("ann", String.valueOf(groupId));
		String list = get("/userlist.jsp").body();
		assertTrue(list, list.contains("Ann&nbsp;Tester") && list.contains("Testers"));
		assertTrue(get("/userSizes.jsp").body().contains("Ann&nbsp;Tester"));
		User ann = users.getUser(userId);
		assertTrue(ann.isEnabled() && !ann.isAdmin());
		assertEquals(Integer.valueOf(userId), users.validateLogin("ann", "secret7"));

		// edit: the page posts back the stored hash, which is kept
		post("/ProjectServlet?command=saveUser&userId=" + userId, form("firstName", "Anna", "lastName", "Tester", "userLogin", "ann",
				"password", ann.getPassword(), "userStatus", "N", "isAdmin", "on"));
		User anna = users.getUser(userId);
		assertEquals("Anna", anna.getFirstName());
		assertTrue(anna.isAdmin() && !anna.isEnabled() && anna.getGroups().isEmpty());
		assertEquals(ann.getPassword(), anna.getPassword());
		try {
			users.validateLogin("ann", "secret7");
			throw new AssertionError("disabled user accepted");
		} catch (Exception e) {
			assertTrue(e.getMessage().contains("has been deactivated"));
		}

		// U6: rename, and make admin (u1) the only member
		post("/ProjectServlet?command=updateGroup&GROUP_ID=" + groupId, form("GROUP_NAME", "Checkers", "u1", "on"));
		assertEquals("Checkers", users.getGroup(groupId).getName());
		String detail = get("/groupDetail.jsp?GROUP_ID=" + groupId).body();
		assertTrue(detail, detail.contains("value=\"Checkers\"") && detail.indexOf("member_1") < detail.indexOf("Non Members"));

		// U3: the current user may not be deleted; another user may
		String reasons = post("/ProjectServlet?command=validateDeleteUserList", form("ids", "1," + userId)).body();
		assertTrue(reasons, reasons.contains("is the current user") && !reasons.contains("Anna"));
		post("/ProjectServlet?command=deleteUserList", form("userList", String.valueOf(userId)));
		assertFalse(get("/userlist.jsp").body().contains("Anna&nbsp;Tester"));

		// U5
		get("/ProjectServlet?command=deleteGroup&GROUP_ID=" + groupId);
		assertFalse(get("/groupList.jsp").body().contains("Checkers"));
	}

	// U2 rules: the checks saveUser makes before saving, shown on user.jsp.
	@Test
	public void saveUserRefusesBadInput() throws Exception {
		String[][] cases = { { "", "secret7", "x", "The user first name must be entered." },
				{ "X", "abc", "x", "Passwords must be a minimum of 5 characters" },
				{ "X", "secret7", "admin", "This user login: 'admin' already exists." } };
		for (String[] c : cases) {
			HttpResponse<String> r = post("/ProjectServlet?command=saveUser&userId=null", form("firstName", c[0], "lastName", "X", "userLogin", c[2],
					"password", c[1], "userStatus", "Y"));
			assertTrue(r.body(), r.uri().getPath().endsWith("user.jsp") && r.body().contains(c[3]));
		}
		assertNull(users.getUser("x"));
	}

	// U2 for a user who is not an administrator: user.jsp sends only the password, which saves
	// the user's own account and no other.
	@Test
	public void nonAdminSavesOnlyOwnPassword() throws Exception {
		int userId = newUser("dora", null);
		String adminPassword = users.getUser(1).getPassword();
		client = newClient();
		loginAs(userId, -1);
		post("/ProjectServlet?command=saveUser&userId=" + userId, form("password", "newer7"));
		assertEquals(Integer.valueOf(userId), users.validateLogin("dora", "newer7"));
		HttpResponse<String> r = post("/ProjectServlet?command=saveUser&userId=1", form("password", "newer7"));
		assertTrue(r.body(), r.uri().getPath().endsWith("user.jsp") && r.body().contains("Non-admin users may only modify their own account."));
		assertEquals(adminPassword, users.getUser(1).getPassword());
		users.deleteUser(userId);
	}

	// U2 for a user who is not an administrator: user.jsp shows the user's own account (the only
	// link userlist.jsp gives them) and not another's.
	@Test
	public void nonAdminViewsOnlyOwnUser() throws Exception {
		int userId = newUser("eve", null);
		client = newClient();
		loginAs(userId, -1);
		assertTrue(get("/user.jsp?userId=" + userId).body().contains("value=\"eve\""));
		String page = get("/user.jsp?userId=1").body();
		assertTrue(page, page.contains("User Editor") && !page.contains("value=\"admin\"") && !page.contains(users.getUser(1).getPassword()));
		users.deleteUser(userId);
	}

	// L7: the password check of userPWD.jsp.
	@Test
	public void checkOwnPassword() throws Exception {
		assertEquals("<result>success</result>", post("/ProjectServlet", form("command", "checkPasswordInUserTheObject", "scPassword", "admin")).body());
		assertEquals("<result>failed</result>", post("/ProjectServlet", form("command", "checkPasswordInUserTheObject", "scPassword", "Admin")).body());
	}

	// L4: the session list (the page Authenticate?action=usersSession leads to) shows the sessions
	// a login registers.
	@Test
	public void userSessionList() throws Exception {
		int userId = newUser("bob", null);
		HttpClient admin = client;
		client = newClient();
		loginAs(userId, -1);
		Map<Integer, HttpSession> connected = Authenticate.getUsersSession(context.getServletContext());
		connected.put(userId, context.getManager().findSession(sessionId()).getSession());
		client = admin;
		String page = get("/userSessionList.jsp").body();
		assertTrue(page, page.contains("Ann&nbsp;Tester") && page.contains("forceLogout&userId=" + userId));
		connected.remove(userId);
		users.deleteUser(userId);
	}

	// L6: a stale window's token, the page's token (not the session id), no session, and a session
	// not logged in (which is dropped).
	@Test
	public void sessionGate() throws Exception {
		assertTrue(location("/mainmenu.jsp?sessionId=stale").contains("/"+"tokenerror.jsp?errorSyncToken=Your session timed out or you switched project"));
		assertEquals(200, get("/mainmenu.jsp?sessionId=" + windowToken()).statusCode());
		client = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
		assertTrue(location("/userlist.jsp").endsWith("/login.jsp?error-login=Session timeout. Please, login again."));
		get("/login.jsp");
		String id = sessionId();
		assertTrue(location("/userlist.jsp").endsWith("/login.jsp?error-login=Session timeout! Please, login again"));
		assertNull(context.getManager().findSession(id));
	}

	// L3: switching the working project renews the session on the new project, so the old window's
	// token is refused; an unknown project is refused.
	@Test
	public void switchProject() throws Exception {
		int projectId = project();
		String before = sessionId();
		String token = windowToken();
		HttpResponse<String> r = get("/ProjectServlet?command=switchProject&projectId=" + projectId);
		assertTrue(r.uri().getPath().endsWith("mainmenu.jsp"));
		HttpSession session = context.getManager().findSession(sessionId()).getSession();
		assertFalse(before.equals(sessionId()));
		assertEquals(projectId, session.getAttribute("PROJECT_ID"));
		assertTrue(r.body().contains("<b id=\"currentProject\">Admin jobs</b>"));
		assertTrue(location("/mainmenu.jsp?sessionId=" + token).contains("/"+"tokenerror.jsp?errorSyncToken="));
		assertTrue(get("/ProjectServlet?command=switchProject&projectId=99999").body().contains("Invalid project id for resetSessionProject: 99999"));
	}
}
