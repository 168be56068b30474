/*
 * Takes an uploaded 7z or ZIP file and commits its content to a Subversion folder, then redirects
 * back to the upload page with an info or error message in the session. The upload is saved under
 * a new history sequence for the current project, unpacked into that build folder's "zip"
 * subfolder, and the SVN path is checked out at HEAD into its "svn" subfolder. For a build upload,
 * working-copy entries absent from the archive are first scheduled for deletion. The archive
 * content is then copied over the working copy, new files are added, and everything is committed
 * in one revision.
 */
package com.pritetec.configurator.servlets;

import com.pritetec.configurator.autoinjectors.general.GeneralConstants;
import com.pritetec.configurator.service.GenerationService;
import com.pritetec.configurator.utility.CurrentProjectContextHolder;
import com.pritetec.configurator.utility.SCUtil;
import com.pritetec.configurator.utility.SpringUtil;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.tmatesoft.svn.core.SVNCommitInfo;
import org.tmatesoft.svn.core.SVNDepth;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.wc.SVNClientManager;
import org.tmatesoft.svn.core.wc.SVNRevision;
import org.tmatesoft.svn.core.wc.SVNWCClient;

/**
 * Commits a project (build) or patch 7z/ZIP file uploaded by uploadSvnZip.jsp to the SVN folder svnPath.
 */
public class SvnServlet extends HttpServlet {

	public void doPost(HttpServletRequest request, HttpServletResponse response)
	throws ServletException, IOException {
		// The session is fetched before the try block because the catch block writes the error
		// message to it.
		HttpSession session = request.getSession();
		SVNClientManager svn = SVNClientManager.newInstance();
		try {
			SCUtil.throwExceptionIfUnacceptableUserAgent(request.getHeader("User-Agent"));
			int projectId = CurrentProjectContextHolder.getProject().getId();
			int historySequence = SpringUtil.getBean(GenerationService.class).getNextHistorySeq();
			SCUtil.UploadedObject uploadedObject = SCUtil.saveBuildFile(request, projectId, historySequence, true);
			Map<String, String> parameters = uploadedObject.parameterNameToValueMap;
			String svnPath = StringUtils.trimToEmpty(parameters.get("svnPath"));
			String commitMessage = parameters.get("commitMessage");
			if (svnPath.length() == 0) {
				throw new Exception("The SVN path must be entered.");
			}
			if (StringUtils.isBlank(commitMessage)) {
				throw new Exception("The commit message must be entered.");
			}
			File buildFolder = SCUtil.getBuildFolder(projectId, historySequence);
			File zipContent = new File(buildFolder, "zip");
			File workingCopy = new File(buildFolder, "svn");
			SCUtil.decompressFile(new File(buildFolder, uploadedObject.fileName), zipContent);
			// The checkout must come first so that deletions, copies and adds act on a versioned
			// working copy.
			svn.getUpdateClient().doCheckout(SVNURL.parseURIEncoded(svnPath), workingCopy, SVNRevision.HEAD, SVNRevision.HEAD, SVNDepth.INFINITY, false);
			// Only a full build replaces the folder's content; a patch upload just overlays its
			// files and removes nothing.
			if (Boolean.parseBoolean(parameters.get("buildZip"))) {
				deleteFilesNotInZip(svn.getWCClient(), zipContent, workingCopy);
			}
			FileUtils.copyDirectory(zipContent, workingCopy);
			// Force is set so that already versioned files are skipped instead of failing, leaving
			// only new files scheduled for addition.
			svn.getWCClient().doAdd(workingCopy, true, false, false, SVNDepth.INFINITY, false, false);
			SVNCommitInfo commitInfo = svn.getCommitClient().doCommit(new File[] {workingCopy}, false, commitMessage, null, null, false, false, SVNDepth.INFINITY);
			// SVNKit returns a negative revision when nothing changed, so an identical upload ends
			// here as an error.
			if (commitInfo.getNewRevision() < 0) {
				throw new Exception("The file holds no change to commit to " + svnPath);
			}
			session.setAttribute("infoMessage", "Committed revision " + commitInfo.getNewRevision() + " to " + svnPath);
			session.removeAttribute("errorMessage");
		} catch (Throwable e) {
			e.printStackTrace();
			session.setAttribute("errorMessage", e.getMessage());
			session.removeAttribute("infoMessage");
		} finally {
			svn.dispose();
		}
		response.sendRedirect("uploadSvnZip.jsp");
	}

	/** Schedules for deletion what the working copy holds and the unpacked build zip no longer does. */
	private void deleteFilesNotInZip(SVNWCClient wcClient, File zipFolder, File workingCopyFolder) throws SVNException {
		for (File file : workingCopyFolder.listFiles()) {
			File inZip = new File(zipFolder, file.getName());
			// The control folder is skipped, because deleting it would break the working copy.
			if (file.getName().equals(GeneralConstants.SUBVERSION_CONTROL_FOLDER_NAME)) {
				continue;
			}
			// For example, if the working copy holds a.txt and lib/b.jar and the archive holds
			// only lib/b.jar, then a.txt is scheduled for deletion and lib is recursed into.
			if (!inZip.exists()) {
				wcClient.doDelete(file, true, false);
			} else if (file.isDirectory()) {
				deleteFilesNotInZip(wcClient, inZip, file);
			}
		}
	}
}
