/*
 * Starts the webapp from src/main/webapp in embedded Tomcat on a free loopback port, once per JVM,
 * and gives subclasses static HTTP helpers that share one cookie-keeping client. The first
 * startWebapp deletes the database folder and empties the temp folder, then builds the engine,
 * host, context and connector and records base and context; later calls only replace the client,
 * so each test class starts with a fresh session. loginAs reaches into the server's session
 * manager to set the login attributes directly, and createProject drives the admin pages through
 * that session, then polls the job history with waitForJob. Spring beans are fetched through
 * SpringUtil in the same JVM, so tests can seed and read the database alongside their HTTP calls.
 */
package com.pritetec.configurator;

import com.pritetec.configurator.autoinjectors.general.GeneralConstants.JOB_STATUS;
import com.pritetec.configurator.dao.ProjectDao;
import com.pritetec.configurator.dao.SystemGenerationHistoryDao;
import com.pritetec.configurator.dao.UserDao;
import com.pritetec.configurator.domain.Project;
import com.pritetec.configurator.domain.User;
import com.pritetec.configurator.utility.CurrentProjectContextHolder;
import com.pritetec.configurator.utility.SpringUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.CookieManager;
import java.net.ServerSocket;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.StringJoiner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.servlet.http.HttpSession;

import org.apache.catalina.Context;
import org.apache.catalina.Engine;
import org.apache.catalina.Host;
import org.apache.catalina.LifecycleListener;
import org.apache.catalina.core.StandardContext;
import org.apache.catalina.startup.ContextConfig;
import org.apache.catalina.startup.Embedded;
import org.junit.Assert;
import org.junit.BeforeClass;

/**
 * Starts the real webapp (web.xml, Spring context, stand-in database) once per test run in an
 * embedded Tomcat 6 on 127.0.0.1, and drives it over HTTP with a client that keeps its session.
 */
public abstract class WebappTestBase {

	protected static String base;
	/**
	 * The root context; loginAs uses its session manager to find the session behind the client's
	 * cookie.
	 */
	protected static Context context;
	/**
	 * Replaced for each test class, so cookies and the session do not carry over from one class
	 * into the next.
	 */
	protected static HttpClient client;

	/**
	 * Static synchronized, so two classes starting at once in one JVM cannot both see base as null
	 * and start two servers.
	 */
	@BeforeClass
	public static synchronized void startWebapp() throws Exception {
		if (base != null) {
			client = newClient();
			return;
		}
		// each run starts on a new database, and on an empty temp folder to match its job numbers
		org.apache.commons.io.FileUtils.deleteDirectory(new File(System.getProperty("configurator.db.dir")));
		for (File old : new File("swiftconfigurator_temp").listFiles((dir, name) -> !name.equals(".gitignore"))) {
			org.apache.commons.io.FileUtils.forceDelete(old);
		}
		int port;
		// Binding port 0 makes the system pick a free port; the socket is closed right away and
		// the number is reused for the connector.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		// The Tomcat base is a test-tomcat folder beside the database folder; webapps has to exist
		// because the host uses it as its app base.
		File catalinaBase = new File(System.getProperty("configurator.db.dir"), "../test-tomcat");
		new File(catalinaBase, "webapps").mkdirs();
		Embedded embedded = new Embedded();
		embedded.setCatalinaBase(catalinaBase.getAbsolutePath());
		embedded.setUseNaming(false);
		Engine engine = embedded.createEngine();
		engine.setDefaultHost("localhost");
		Host host = embedded.createHost("localhost", new File(catalinaBase, "webapps").getAbsolutePath());
		engine.addChild(host);
		// The empty path makes this the root context, so pages are reached as base plus a path
		// such as "/login.jsp".
		context = embedded.createContext("", new File("src/main/webapp").getAbsolutePath());
		// ContextConfig merges a default descriptor with the webapp's own web.xml; here the
		// default one is taken from the test resources.
		for (LifecycleListener l : ((StandardContext) context).findLifecycleListeners()) {
			if (l instanceof ContextConfig) {
				((ContextConfig) l).setDefaultWebXml(new File("src/test/resources/tomcat-default-web.xml").getAbsolutePath());
			}
		}
		// Makes the test's class loader the webapp's parent, so classes on the test classpath are
		// visible inside the webapp.
		context.setParentClassLoader(WebappTestBase.class.getClassLoader());
		host.addChild(context);
		embedded.addEngine(engine);
		embedded.addConnector(embedded.createConnector("127.0.0.1", port, false));
		embedded.start();
		// Set only after start returns, so a failed start leaves base null and the next test class
		// tries again.
		base = "http://127.0.0.1:" + port;
		client = newClient();
	}

	private static HttpClient newClient() {
		// The CookieManager keeps JSESSIONID across requests, and redirects are followed, so a
		// post's response holds the final page and its URI.
		return HttpClient.newBuilder().cookieHandler(new CookieManager()).followRedirects(HttpClient.Redirect.NORMAL).build();
	}

	/** Gives this client's session the state that a successful login leaves, behind the licence check. */
	protected static void loginAs(int userId, int projectId) throws Exception {
		get("/login.jsp");
		// The login page request above makes the server create a session, so the cookie store now
		// holds its JSESSIONID, which is then looked up in the context's manager.
		String sessionId = null;
		for (java.net.HttpCookie c : ((CookieManager) client.cookieHandler().get()).getCookieStore().getCookies()) {
			if ("JSESSIONID".equals(c.getName())) {
				sessionId = c.getValue();
			}
		}
		HttpSession session = context.getManager().findSession(sessionId).getSession();
		// The attributes are set on the server-side session object itself, giving the state a
		// login leaves without posting the login form.
		session.setAttribute("LOGGED_IN", true);
		session.setAttribute("USER_ID", userId);
		CurrentProjectContextHolder.setState(projectId, userId);
		Project project = SpringUtil.getBean(ProjectDao.class).getProject(projectId);
		// The project loaded by id stores itself as the working project in the session, as
		// choosing a project would.
		project.setWorkingProjectInHttpSession(session);
	}

	/** Stores an enabled user with no groups and no admin rights, and returns its id. */
	protected static int createPlainUser(String login, String firstName, String lastName) throws Exception {
		UserDao users = SpringUtil.getBean(UserDao.class);
		int id = users.getNewUserId();
		users.saveUser(new User(id, login, "x", User.STATUS.ENABLED, firstName, lastName, false, false), new ArrayList<>(), false);
		return id;
	}

	/**
	 * As admin, creates a blank project through the copy-project job (copyProject.jsp's form, reached
	 * by the main menu's "New blank project" link, in group "Test group", made first if missing) and returns its id.
	 */
	protected static int createProject(String name) throws Exception {
		return createProject(name, false);
	}

	/** As createProject(name), with "Enable FBA/Audit in New Project" chosen when audited. */
	protected static synchronized int createProject(String name, boolean audited) throws Exception {
		// User 1 with project -1, the same id the main menu's blank-project link carries.
		loginAs(1, -1);
		UserDao userDao = SpringUtil.getBean(UserDao.class);
		// On first use the group is created and then updated with the checkbox u1 on, which puts
		// user 1 in it; later calls find it among user 1's groups and skip this.
		if (userDao.getGroupsForUser(1).stream().noneMatch(g -> "Test group".equals(g.getName()))) {
			post("/ProjectServlet", Map.of("command", "createGroup", "GROUP_NAME", "Test group"));
			int groupId = userDao.getGroups().stream().filter(g -> "Test group".equals(g.getName())).findFirst().get().getId();
			post("/ProjectServlet", Map.of("command", "updateGroup", "GROUP_ID", "" + groupId, "GROUP_NAME", "Test group", "u1", "on"));
		}
		String menu = get("/mainmenu.jsp").body();
		// The link is read from the menu page rather than built, so the test fails if the menu
		// stops offering it.
		Matcher link = Pattern.compile("href=\"(copyProject\\.jsp\\?projectId=-1)\">New blank project<").matcher(menu);
		Assert.assertTrue(menu, link.find());
		String page = get("/" + link.group(1)).body();
		Matcher group = Pattern.compile("<option value=\"(\\d+)\">Test group<").matcher(page);
		// The page's selectedFilters value is sent back as it was given.
		Matcher labels = Pattern.compile("name=\"selectedFilters\" id=\"selectedFilters\" value=\"([^\"]*)\"").matcher(page);
		Assert.assertTrue(page, group.find() && labels.find());
		// the fields the page's form sends: the checked radios (status, audit), the group, the labels
		Map<String, String> form = new HashMap<>(Map.of("projectName", name, "projectDescription", "Test project " + name,
				"GROUP_ID", group.group(1), "selectedFilters", labels.group(1)));
		// Each radio marked checked is copied in as name=value; the pattern matches only tags
		// where value comes right before checked.
		for (Matcher radio = Pattern.compile("name=\"(\\w+)\" value=\"(\\w+)\" checked").matcher(page); radio.find();) {
			form.put(radio.group(1), radio.group(2));
		}
		if (audited) {
			// The audit option is asserted to be on the page before it is chosen, so a page
			// without it fails here.
			Assert.assertTrue(page, page.contains("name=\"enableAudit\" value=\"true\""));
			form.put("enableAudit", "true");
		}
		// After the redirect the final URI carries the job's history sequence and the new project
		// id, e.g. historySequence=7&newProjectId=12 gives job 7 and project 12.
		HttpResponse<String> r = post("/ProjectServlet?command=copyProject&fromProjectId=-1", form);
		Matcher target = Pattern.compile("historySequence=(\\d+)&newProjectId=(\\d+)").matcher(r.uri().toString());
		Assert.assertTrue(r.uri() + "\n" + r.body(), target.find());
		// The copy runs as a queued job; the id is returned only once that job has COMPLETED.
		Assert.assertEquals(JOB_STATUS.COMPLETED, waitForJob(Integer.parseInt(target.group(1))));
		return Integer.parseInt(target.group(2));
	}

	protected static HttpResponse<String> get(String path) throws Exception {
		return client.send(HttpRequest.newBuilder(URI.create(base + path)).build(), HttpResponse.BodyHandlers.ofString());
	}

	protected static HttpResponse<String> post(String path, Map<String, String> form) throws Exception {
		// Each key and value is URL-encoded as UTF-8 and the pairs are joined with &, e.g. {"a b":
		// "x&y"} gives a+b=x%26y; the map's order sets the field order.
		StringJoiner body = new StringJoiner("&");
		for (Map.Entry<String, String> e : form.entrySet()) {
			body.add(URLEncoder.encode(e.getKey(), StandardCharsets.UTF_8) + "=" + URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8));
		}
		return client.send(HttpRequest.newBuilder(URI.create(base + path))
				.header("Content-Type", "application/x-www-form-urlencoded")
				.POST(HttpRequest.BodyPublishers.ofString(body.toString())).build(), HttpResponse.BodyHandlers.ofString());
	}

	/** Posts a multipart form: the fields, and one file under fileField. */
	protected static HttpResponse<String> postMultipart(String path, Map<String, String> fields, String fileField, String fileName, byte[] content) throws Exception {
		// nanoTime makes the boundary unlikely to occur inside the content; parts are separated by
		// CRLF, as multipart requires.
		String boundary = "----test" + System.nanoTime();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (Map.Entry<String, String> e : fields.entrySet()) {
			body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"\r\n\r\n" + e.getValue() + "\r\n").getBytes(StandardCharsets.UTF_8));
		}
		body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fileField + "\"; filename=\"" + fileName
				+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8));
		body.write(content);
		// The closing delimiter is the boundary followed by two dashes, which ends the body.
		body.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
		return client.send(HttpRequest.newBuilder(URI.create(base + path)).header("Content-Type", "multipart/form-data; boundary=" + boundary)
				.POST(HttpRequest.BodyPublishers.ofByteArray(body.toByteArray())).build(), HttpResponse.BodyHandlers.ofString());
	}

	protected static HttpResponse<byte[]> download(String path) throws Exception {
		return client.send(HttpRequest.newBuilder(URI.create(base + path)).build(), HttpResponse.BodyHandlers.ofByteArray());
	}

	/** A zip holding the given files: name, content, name, content, ... */
	protected static byte[] zip(String... namesAndContents) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// try-with-resources closes the zip stream, which writes the zip's directory before the
		// bytes are taken.
		try (ZipOutputStream z = new ZipOutputStream(bytes)) {
			// Arguments are read in pairs; an odd count throws ArrayIndexOutOfBoundsException on
			// the last name.
			for (int i = 0; i < namesAndContents.length; i += 2) {
				z.putNextEntry(new ZipEntry(namesAndContents[i]));
				z.write(namesAndContents[i + 1].getBytes(StandardCharsets.UTF_8));
			}
		}
		return bytes.toByteArray();
	}

	/** Waits, at most two minutes, for a queued job to leave PENDING and IN_PROGRESS; returns its final status. */
	protected static JOB_STATUS waitForJob(int historySequence) throws Exception {
		SystemGenerationHistoryDao history = SpringUtil.getBean(SystemGenerationHistoryDao.class);
		// A deadline of 120000 ms; each poll sleeps half a second, so about 240 polls at most.
		long end = System.currentTimeMillis() + 120000;
		JOB_STATUS status;
		// Any status other than PENDING or IN_PROGRESS ends the wait, failures included; the
		// caller asserts on what comes back.
		while ((status = history.getJobStatus(historySequence)) == JOB_STATUS.PENDING || status == JOB_STATUS.IN_PROGRESS) {
			Assert.assertTrue("job " + historySequence + " still " + status, System.currentTimeMillis() < end);
			Thread.sleep(500);
		}
		return status;
	}
}
