/*
 * Creates a new foundation profile on a background thread from form values captured when the
 * thread object is built. The constructor reads all request parameters on the request thread, so
 * run() works only with the session and the stored strings. run() writes progress, the final
 * message and any error into session attributes, which other pages read to follow the outcome.
 */
package com.pritetec.configurator.foundation;

import com.pritetec.configurator.service.FoundationService;
import com.pritetec.configurator.utility.CurrentProjectContextHolder;
import com.pritetec.configurator.utility.SpringUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class FoundationStepPRO extends Thread {
	
	private final HttpSession session;
	private final String profileName;
	private final String profileInclusiveFilter;
	private final String profileAccStructSeg;
	
	private final String injectionType;
	private final String injectionModule;
	private final String injectionName;
	
	public FoundationStepPRO(HttpSession session,HttpServletRequest request) {
		this.session = session;
		this.profileName = request.getParameter("profileName");
		this.profileInclusiveFilter = request.getParameter("profileIF");
		this.profileAccStructSeg = request.getParameter("profileAccStructSeg");
		this.injectionType = request.getParameter("foundationInjectionType");
		this.injectionModule = request.getParameter("foundationInjectionModule");
		this.injectionName = request.getParameter("foundationInjectionName");
	}
	
	public void run() {
		try{
			// The session is handed to CurrentProjectContextHolder on this new thread before the
			// service call.
			CurrentProjectContextHolder.setState(session);
			session.setAttribute("foundation-processing-msg", "Processing Profile creation");
			int res = SpringUtil.getBean(FoundationService.class).createNewProfile(profileName,profileInclusiveFilter,injectionType,injectionModule,injectionName,profileAccStructSeg);
			// The message reports the record count that createNewProfile returns.
			session.setAttribute("foundation-msg", "The profile: '" + profileName + "' has been created. " +
					res + " records were copied.");
			session.setAttribute("foundation-processing-msg", "COMPLETED");
		}catch(Throwable e){
			e.printStackTrace();
			if(session != null){
				session.setAttribute("error-foundation",e);
				// On failure, the step is marked with the action's error key, matching the
				// "_ERROR" naming that doPost uses when it looks up error pages.
				session.setAttribute("foundation-currentStep","ACTION_PRO_CREATE_ERROR");
			}
		}
	}
}
