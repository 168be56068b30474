package com.pritetec.configurator.servlets;

import static com.pritetec.configurator.servlets.UserJobsTest.form;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pritetec.configurator.WebappTestBase;
import com.pritetec.configurator.autoinjectors.general.GeneralConstants.JOB_STATUS;
import com.pritetec.configurator.dao.MiscDao;
import com.pritetec.configurator.dao.SystemGenerationHistoryDao;
import com.pritetec.configurator.domain.AppliedPatch;
import com.pritetec.configurator.scenario.allpending.PendingJob.JOB_TYPE;
import com.pritetec.configurator.service.GenerationService;
import com.pritetec.configurator.utility.Config;
import com.pritetec.configurator.utility.SpringUtil;
import com.pritetec.configurator.utility.TempFileCleaner;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.servlet.ServletContext;

import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.junit.Before;
import org.junit.Test;

/** Job controller (A1–A5), patches (A6, A7), server usage report (A9), logos (A10, A11), workers and start-up (W1–W3). */
public class AdminJobsTest extends WebappTestBase {

	@Before
	public void adminSession() throws Exception {
		client = UserJobsTest.newClient();
		loginAs(1, -1);
	}

	private static long workers(String jobClassSuffix) {
		ServletContext sc = context.getServletContext();
		@SuppressWarnings("unchecked")
		java.util.Enumeration<String> names = sc.getAttributeNames();
		return Collections.list(names).stream().filter(n -> n.startsWith("Worker id: ") && n.endsWith(jobClassSuffix)).count();
	}

	private static void await(String what, java.util.function.BooleanSupplier condition) throws Exception {
		long end = System.currentTimeMillis() + 60000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out: " + what, System.currentTimeMillis() < end);
			Thread.sleep(250);
		}
	}

	// W3 start-up: configuration read, temp root made, workers started as the shipped job-queue
	// configuration says (W1's rules: one class per ';' segment in order, "*" the default class).
	@Test
	public void startUpAndJobQueueConfiguration() throws Exception {
		Config.JobQueueConfiguration c = Config.getJobQueueConfiguration();
		assertEquals(24, c.getJobClassToWorkerCountMap().size());
		assertTrue(c.getJobClassToWorkerCountMap().values().stream().allMatch(n -> n == 1));
		assertEquals(23, c.getDefaultJobClass());
		assertEquals(0, c.getJobClass(JOB_TYPE.BG));
		assertEquals(20, c.getJobClass(JOB_TYPE.US));
		assertEquals("[Update Project Size Data]", c.getJobCodeNamesForJobClass(20).toString());
		assertEquals(23, Authenticate.getCurrentJobQueueConfiguration().getDefaultJobClass());
		assertTrue(new File(Config.getTempFolderRoot()).isDirectory());
		await("a worker per class", () -> workers("") >= 24);
	}

	// W2: the cleaner removes temp folders older than the expiry and keeps newer ones.
	@Test
	public void tempFolderCleaner() throws Exception {
		File old = new File(Config.getTempFolderRoot(), "admin-jobs-old");
		File fresh = new File(Config.getTempFolderRoot(), "admin-jobs-fresh");
		assertTrue(new File(old, "x").mkdirs() && fresh.mkdirs());
		old.setLastModified(System.currentTimeMillis() - 4L * 24 * 3600 * 1000);
		TempFileCleaner cleaner = new TempFileCleaner(3);
		cleaner.start();
		await("old folder removed", () -> !old.exists());
		cleaner.interrupt();
		assertTrue(fresh.exists());
		fresh.delete();
	}

	// A1 dashboard, W1 a worker runs a queued job, A2 stop and start the controller, A4 cancel a
	// pending job, A3 add a worker, A5 export the job records.
	@Test
	public void jobController() throws Exception {
		int projectId = UserJobsTest.project();
		GenerationService jobs = SpringUtil.getBean(GenerationService.class);
		SystemGenerationHistoryDao history = SpringUtil.getBean(SystemGenerationHistoryDao.class);
		String page = get("/backgroundControllerPanel.jsp").body();
		assertTrue(page, page.contains("command=addWorker&jobClass=23") && page.contains("All Others") && page.contains("stopScriptFifo"));

		int done = jobs.insertJobIntoQueue(-1, JOB_TYPE.US, new ArrayList<>());
		assertEquals(JOB_STATUS.COMPLETED, waitForJob(done));
		page = get("/backgroundControllerPanel.jsp?showHistory=1&numberOfRecordsToRetrieve=50").body();
		assertTrue(page, page.contains("Job Queue History") && page.contains("Update Project Size Data"));

		await("no active job", () -> !history.isExistActiveJobs());
		try {
			page = get("/BackgroundControllerPanelServlet?command=stopScriptFifo").body();
			assertTrue(page, page.contains("startScriptFifo"));
			await("workers stopped", () -> workers("") == 0);
			int pending = jobs.insertJobIntoQueue(-1, JOB_TYPE.US, new ArrayList<>());
			page = get("/backgroundControllerPanel.jsp").body();
			assertTrue(page.contains("command=cancelJob&historySequence=" + pending));
			loginAs(1, projectId); // cancelJob marks the job's history in the working project's schema
			get("/ProjectServlet?command=cancelJob&historySequence=" + pending);
			assertEquals(JOB_STATUS.CANCELED, history.getJobStatus(pending));
		} finally {
			get("/BackgroundControllerPanelServlet?command=startScriptFifo");
		}
		await("workers restarted", () -> workers("") == 24);
		assertTrue(AuthenticateTest.location("/BackgroundControllerPanelServlet?command=startScriptFifo")
				.endsWith("backgroundControllerPanel.jsp?message=The Generation controller is already started."));

		get("/BackgroundControllerPanelServlet?command=addWorker&jobClass=0");
		await("second worker of class 0", () -> workers(":0") == 2);

		HttpResponse<byte[]> xls = download("/BackgroundControllerPanelServlet?command=getAllJobRecordsAsExcel");
		assertTrue(xls.headers().firstValue("Content-Disposition").orElse("").contains("jobQueueRecords"));
		try (Workbook wb = WorkbookFactory.create(new ByteArrayInputStream(xls.body()))) {
			assertTrue(wb.getSheetAt(0).getLastRowNum() >= 2);
		}
	}

	// A7 record a patch by hand, A6 view its log (version.jsp itself needs the licence values of a real login).
	@Test
	public void fakePatchAndItsLog() throws Exception {
		int projectId = UserJobsTest.project();
		loginAs(1, projectId);
		get("/ProjectServlet?command=fakePatch&PATCH_NAME=hand-patch");
		AppliedPatch patch = SpringUtil.getBean(MiscDao.class).getAppliedPatches().stream().filter(p -> p.getName().equals("hand-patch")).findFirst().get();
		String log = get("/ProjectServlet?command=viewPatchLog&PATCH_ID=" + patch.getId()).body();
		assertTrue(log, log.contains("PATCH application log for: hand-patch") && log.contains("Fake Patch Entry"));
	}

	// A9: the report runs in a thread while the status page polls. The report reads the licence
	// file, so here it never completes: the page keeps waiting and the download is refused.
	@Test
	public void serverUsageReport() throws Exception {
		HttpResponse<String> r = get("/TreeNodeEditorServlet?command=generateServerUsageReport");
		assertTrue(r.uri().toString(), r.uri().getPath().endsWith("serverUsageReportStatus.jsp"));
		assertTrue(r.body().contains("Please Wait..."));
		String download = get("/TreeNodeEditorServlet?command=downloadServerUsageReport&" + r.uri().getRawQuery()).body();
		assertTrue(download, download.contains("Cannot download a report that is not yet complete."));
	}

	// A10 upload and reset a logo, A11 serve it (a PNG of its own when none was uploaded); a wrong
	// file type and an oversized image are refused.
	@Test
	public void logos() throws Exception {
		for (String source : new String[] { "application", "company" }) {
			assertTrue(source, isImage("png", download("/ReloadImageServlet?source=" + source).body()));
		}
		byte[] image = { (byte) 0x89, 'P', 'N', 'G', 1, 2, 3 };
		HttpResponse<String> r = postMultipart("/UploadLogoServlet?command=upload&source=company", Map.of(), "image", "logo.png", image);
		assertTrue(r.uri().getPath().endsWith("closeImageWindow.jsp"));
		assertArrayEquals(image, download("/ReloadImageServlet?source=company").body());

		r = postMultipart("/UploadLogoServlet?command=upload&source=company", Map.of(), "image", "logo.txt", image);
		assertTrue(r.body(), r.uri().getPath().endsWith("imageLogo.jsp") && r.body().contains("The file extension 'txt' is not supported"));
		r = postMultipart("/UploadLogoServlet?command=upload&source=company", Map.of(), "image", "big.png", new byte[201 * 1000 + 999]);
		assertTrue(r.body(), r.body().contains("The image size is limited to 200 KB"));
		assertArrayEquals(image, download("/ReloadImageServlet?source=company").body());

		get("/UploadLogoServlet?command=reset&source=company");
		assertFalse(java.util.Arrays.equals(image, download("/ReloadImageServlet?source=company").body()));
	}

	// A10, A11: after a reset, a logo uploaded twice is served as the last one uploaded.
	@Test
	public void logoUploadedAgainAfterReset() throws Exception {
		byte[] first = { (byte) 0x89, 'P', 'N', 'G', 4 };
		byte[] last = { (byte) 0x89, 'P', 'N', 'G', 5 };
		try {
			postMultipart("/UploadLogoServlet?command=upload&source=company", Map.of(), "image", "first.png", first);
			get("/UploadLogoServlet?command=reset&source=company");
			postMultipart("/UploadLogoServlet?command=upload&source=company", Map.of(), "image", "first.png", first);
			postMultipart("/UploadLogoServlet?command=upload&source=company", Map.of(), "image", "last.png", last);
			assertArrayEquals(last, download("/ReloadImageServlet?source=company").body());
		} finally {
			get("/UploadLogoServlet?command=reset&source=company");
		}
	}

	// Every image that a page, script or servlet names is served, in the format its name gives.
	@Test
	public void pageImages() throws Exception {
		for (String name : ("ajax-loader.gif apply.gif btn-addnew.gif btn-applyfilter.GIF btn-back.gif btn-cancel.gif btn-delete-all.gif"
				+ " btn-delete.gif btn-deletetable.gif btn-export-xls.gif btn-export-xml.gif btn-extract.gif btn-generate.gif btn-import.gif"
				+ " btn-ok.gif btn-remove.gif btn-removeall.gif btn-resetfilter.GIF btn-save.gif btn-start.gif btn-stop.gif btn-submit.GIF btn-upload.GIF"
				+ " btn-updateall.gif btn-updateall.png btn-warning.png bulletContracted.gif bulletExpanded.gif bulletOKgreen.gif"
				+ " bulletREDx.gif copy.gif indicator.gif middle.gif next.gif point.png printer.gif table.gif trash.gif").split(" ")) {
			assertTrue(name, isImage(name.substring(name.lastIndexOf('.') + 1), download("/images/" + name).body()));
		}
	}

	private static boolean isImage(String format, byte[] bytes) throws Exception {
		java.util.Iterator<ImageReader> readers = ImageIO.getImageReaders(ImageIO.createImageInputStream(new ByteArrayInputStream(bytes)));
		return readers.hasNext() && readers.next().getFormatName().equalsIgnoreCase(format) && ImageIO.read(new ByteArrayInputStream(bytes)) != null;
	}
}
