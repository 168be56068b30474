/*
 * Runs on its own thread after start. It binds the current-project context to the session, reads
 * the profile's filter and scenario, creates a generation with every validation choice on, and
 * queues a VG job for it. Results reach the page only through session attributes: the history id
 * and COMPLETED on success, or the caught throwable under "error-foundation" on failure.
 */
package com.pritetec.configurator.foundation;

import com.pritetec.configurator.dao.ProfileDao;
import com.pritetec.configurator.generation.GenerationCreationResult;
import com.pritetec.configurator.scenario.allpending.PendingJob;
import com.pritetec.configurator.service.GenerationService;
import com.pritetec.configurator.servlets.GenerateServlet;
import com.pritetec.configurator.utility.CurrentProjectContextHolder;
import com.pritetec.configurator.utility.SCUtil;
import com.pritetec.configurator.utility.SpringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.servlet.http.HttpSession;

/**
 * Queues a validation (VG) job for the foundation profile with every validation option on, as the
 * profile list's validate action does, and leaves its history id in the session for
 * foundation-step-validate.jsp.
 */
public class FoundationStepValidate extends Thread {

	private final HttpSession session;

	private final Integer profileId;

	public FoundationStepValidate(HttpSession session, Integer profileId) {
		this.session = session;
		this.profileId = profileId;
	}

	@Override
	public void run() {
		try {
			// Must come first: getProjectId and the services read the current thread's project,
			// and this thread starts without one.
			CurrentProjectContextHolder.setState(session);
			Properties properties = SpringUtil.getBean(ProfileDao.class).getProfileProperties(profileId);
			String inclusiveFilter = properties.getProperty("filterInclusive");
			Integer scenarioId = SCUtil.getIntegerProperty(properties, "scenarioId");
			// Ten trues switch on every option; the same string goes both into the generation and
			// into the job's parameters.
			String validationChoices = GenerateServlet.generateValidationChoicesString(
					true, true, true, true, true, true, true, true, true, true);
			GenerationService generationService = SpringUtil.getBean(GenerationService.class);
			GenerationCreationResult generationCreationResult = generationService.createGeneration(
					profileId, inclusiveFilter, scenarioId, false, validationChoices);
			Integer historyId = generationCreationResult.getHistoryId();
			// The queue sequence is fetched apart from the generation's history id, and both go to
			// the job.
			int historySequence = generationService.getNextHistorySeq();
			List<String> params = new ArrayList<String>();
			// The job's parameters are, in order, false as a yes/no string and then the validation
			// choices.
			params.add(SCUtil.getBooleanAsYesOrNo(false)); // isBlank Template included
			params.add(validationChoices);
			generationService.insertJobIntoQueue(CurrentProjectContextHolder.getProjectId(), PendingJob.JOB_TYPE.VG,
					params, historySequence, historyId);
			// Set only after queuing succeeds, so COMPLETED means the job is queued, not that
			// validation has finished.
			session.setAttribute("foundation-validate-historyId", historyId);
			session.setAttribute("foundation-processing-msg", "COMPLETED");
		} catch (Throwable e) {
			e.printStackTrace();
			if (session != null) {
				session.setAttribute("error-foundation", e);
			}
		}
	}

}
