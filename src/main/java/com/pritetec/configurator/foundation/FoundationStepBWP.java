/*
 * Generates the foundation BWP for a profile on a background thread after binding the session as
 * project context. It publishes the history id as a string, a start date and a COMPLETED message
 * in session attributes. On failure it stores the error under error-foundation but leaves
 * foundation-currentStep unchanged.
 */
package com.pritetec.configurator.foundation;

import com.pritetec.configurator.service.FoundationService;
import com.pritetec.configurator.utility.CurrentProjectContextHolder;
import com.pritetec.configurator.utility.SpringUtil;

import java.util.Date;

import javax.servlet.http.HttpSession;

public class FoundationStepBWP extends Thread {

	private final HttpSession session;
	
	private final Integer profileId;
	
	public FoundationStepBWP(HttpSession session, Integer profileId) {
		this.session = session;
		this.profileId = profileId;
	}
	
	@Override
	public void run() {
		try {
			CurrentProjectContextHolder.setState(session);			
			Integer historyId = SpringUtil.getBean(FoundationService.class).generateFoundationBWP(profileId);
			session.setAttribute("foundation-bwp-historyId", ""+historyId);
			Date date = new Date();
			session.setAttribute("foundation-bwp-startDate", date);
			session.setAttribute("foundation-processing-msg", 
					"COMPLETED");
		} catch (Throwable e) {
			e.printStackTrace();
			if (session != null) {
				session.setAttribute("error-foundation", e);			
			}
		}
	}
	
}
