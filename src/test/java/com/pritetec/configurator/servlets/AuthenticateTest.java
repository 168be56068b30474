package com.pritetec.configurator.servlets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pritetec.configurator.WebappTestBase;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Map;

import org.junit.Test;

/** L1 and every other Authenticate action stay behind the licence check: without a licence file each shows the licence message. */
public class AuthenticateTest extends WebappTestBase {

	/** The redirect target of a GET, not followed (the gate's targets carry unencoded spaces). */
	static String location(String path) throws Exception {
		HttpResponse<String> r = HttpClient.newBuilder().cookieHandler(client.cookieHandler().get()).build()
				.send(HttpRequest.newBuilder(URI.create(base + path)).build(), HttpResponse.BodyHandlers.ofString());
		assertEquals(302, r.statusCode());
		return r.headers().firstValue("Location").get();
	}

	// L1
	@Test
	public void loginWithoutLicenceFileShowsTheLicenceMessage() throws Exception {
		get("/login.jsp");
		HttpResponse<String> r = post("/Authenticate", Map.of("username", "admin", "password", "admin"));
		assertTrue(r.body(), r.body().contains("MISSING LICENSE FILE"));
		assertTrue(r.body().contains("name=\"loginForm\""));
		assertTrue(location("/mainmenu.jsp").contains("login.jsp?error-login=Session timeout"));
	}

	// L2 log out, L4 list sessions, L5 force logout and A8 schedule a shutdown all pass through
	// Authenticate, which re-reads the licence first: here they show the licence message and do nothing.
	@Test
	public void authenticateActionsNeedTheLicence() throws Exception {
		loginAs(1, -1);
		for (String query : new String[] { "action=logout&userId=1", "action=usersSession", "action=forceLogout&userId=1",
				"action=INITIATE_SHUTDOWN&SHUTDOWN_TIME_MINUTES=5&SHUTDOWN_MESSAGE=bye" }) {
			assertTrue(query, get("/Authenticate?" + query).body().contains("MISSING LICENSE FILE"));
		}
		assertNull(Authenticate.getServerShutdownTime());
		assertTrue(get("/userlist.jsp").uri().getPath().endsWith("userlist.jsp"));
	}
}
