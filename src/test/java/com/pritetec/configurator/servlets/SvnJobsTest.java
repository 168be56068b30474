/*
 * Commits zips to a local Subversion repository through the /svn servlet, then reads the
 * repository back with SVNKit to check file content, deletions and log messages. upload posts one
 * zip with the repository URL, the build flag and a message; content reads a file at HEAD. The
 * steps run in order: a build, a patch, a second build, then a post with no path.
 */
package com.pritetec.configurator.servlets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pritetec.configurator.WebappTestBase;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.tmatesoft.svn.core.SVNLogEntry;
import org.tmatesoft.svn.core.SVNNodeKind;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.io.SVNRepository;
import org.tmatesoft.svn.core.io.SVNRepositoryFactory;

/** Job P11: upload a build or patch zip to SVN (uploadSvnZip.jsp posting to svn). */
public class SvnJobsTest extends WebappTestBase {

	@Test
	public void buildThenPatchZip() throws Exception {
		loginAs(1, -1);
		// force = true replaces any repository left in target/svn-repo, so revisions start again
		// at 1 on every run.
		SVNURL url = SVNRepositoryFactory.createLocalRepository(new File("target/svn-repo"), true, true);
		String page = upload(url, "true", "First build", "data/a.xml", "<a>1</a>", "b.txt", "b1");
		assertTrue(page, page.contains("Committed revision 1 to " + url));
		// A patch commits only what its zip holds, so b.txt from the build stays (checked below).
		page = upload(url, "false", "A patch", "data/a.xml", "<a>2</a>");
		assertTrue(page, page.contains("Committed revision 2 to " + url));
		SVNRepository repository = SVNRepositoryFactory.create(url);
		assertEquals("<a>2</a>", content(repository, "data/a.xml"));
		assertEquals("b1", content(repository, "b.txt"));
		List<String> messages = new ArrayList<String>();
		// Revisions 1 to -1 (HEAD), without changed paths, give one message per commit in order.
		for (Object entry : repository.log(new String[] {""}, null, 1, -1, false, false)) {
			messages.add(((SVNLogEntry) entry).getMessage());
		}
		assertEquals(List.of("First build", "A patch"), messages);
		// a build zip replaces the folder's content: what it no longer holds is deleted
		page = upload(url, "true", "Second build", "b.txt", "b2");
		assertTrue(page, page.contains("Committed revision 3 to " + url));
		// The second build's zip has no data folder, so the build commit deletes it.
		assertEquals(SVNNodeKind.NONE, repository.checkPath("data", -1));
		assertEquals("b2", content(repository, "b.txt"));
		page = postMultipart("/svn", Map.of("svnPath", "", "buildZip", "true", "commitMessage", "x"), "myFile", "p.zip", zip("b.txt", "b3")).body();
		// An empty svnPath is refused with this message.
		assertTrue(page, page.contains("<div class=\"error\">The SVN path must be entered.</div>"));
	}

	private static String upload(SVNURL url, String buildZip, String message, String... namesAndContents) throws Exception {
		// The zip is built from alternating entry names and contents.
		return postMultipart("/svn", Map.of("svnPath", url.toString(), "buildZip", buildZip, "commitMessage", message), "myFile", "p.zip",
				zip(namesAndContents)).body();
	}

	private static String content(SVNRepository repository, String path) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Revision -1 reads the latest revision.
		repository.getFile(path, -1, null, out);
		return out.toString("UTF-8");
	}
}
