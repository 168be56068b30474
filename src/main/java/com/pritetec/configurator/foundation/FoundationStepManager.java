/*
 * Handles each form submission of the multi-step foundation wizard: doGet forwards to doPost,
 * which reads the action, currentStepId and optional profileId parameters and passes them to
 * doAction. doAction picks the work for the action, such as starting a step worker, calling a
 * static template helper or posting a job, and returns a number. That number is usually the next
 * step id, but for business-rule submits and replace-template uploads it is a job sequence. doPost
 * then looks up the target page for the action in
 * FoundationConstants.foundationCurrentStepTargetMapping and redirects there with the step,
 * profile and a time-based parameter. Errors are stored in the session under "error-foundation"
 * before an error page is chosen.
 */
package com.pritetec.configurator.foundation;

import com.pritetec.configurator.service.FoundationService;
import com.pritetec.configurator.servlets.BusinessRulesServlet;
import com.pritetec.configurator.utility.Config;
import com.pritetec.configurator.utility.SCUtil;
import com.pritetec.configurator.utility.SpringUtil;

import java.io.IOException;
import java.util.Date;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class FoundationStepManager extends HttpServlet {
	
	private static final String CONTENT_TYPE = "text/html; charset=UTF-8";
	
	/**
	 * Returns the step id to show next, computed from currentStepId: for example, with "3", a NEXT
	 * action gives 4, a BACK action gives 2 and a CURRENT action gives 3. Any exception, including
	 * an unknown action, propagates to doPost's inner catch.
	 */
	private int doAction(String action, 
			String currentStepId,
			Integer profileId,
			HttpServletRequest req,
			HttpServletResponse resp) throws Exception {
		int result = -1;
		HttpSession session = req.getSession(false);
		// A non-numeric currentStepId throws NumberFormatException here, before any action runs.
		int currentStepIdNumber = Integer.valueOf(currentStepId);
		
		//0) error actions stay on the current step
		if (action.indexOf("ERROR") != -1) {
			// This branch is tested first and uses a case-sensitive substring match, so any action
			// containing "ERROR" stays on the current step even if it would also match a later
			// branch.
			result = currentStepIdNumber;
		//1) Generate BWP
		} else if (action.indexOf("ACTION_GENERATE_BWP") != -1) {
			FoundationStepBWP stepBWP = new FoundationStepBWP(session,profileId);
			stepBWP.start();
			result = currentStepIdNumber;
		//2) business rules submit
		} else if (action.indexOf("ACTION_BRE_SUBMIT") != -1) {
			// The returned value is a job sequence, not a step id; doPost puts it in
			// historySequence and keeps currentStepId unchanged.
			result = BusinessRulesServlet.createBusinessRulesJob(req);
		//3) ACTION_PRO_INIT
		} else if (action.equalsIgnoreCase("ACTION_PRO_INIT")) {
			result = currentStepIdNumber;
		//4) ACTION_PRO_SELECT
		} else if (action.equalsIgnoreCase("ACTION_PRO_SELECT")) {
			result = currentStepIdNumber + 1;
		//5) ACTION_PRO_IMPORT_XML_SPEC
		} else if (action.equalsIgnoreCase("ACTION_PRO_IMPORT_XML_SPEC")) {
			FoundationFieldManager.importXMLSpec(req);
			result = currentStepIdNumber;
		
		//6) ACTION_DOS_CURRENT, ACTION_CAL_CURRENT, ACTION_DAS_CURRENT, ACTION_SEG_CURRENT, ACTION_MAN_CURRENT, ACTION_REPLACE_CURRENT, ACTION_BRE_CURRENT
		//ACTION_BRE_OUTPUT_NEXT
		} else if (action.equalsIgnoreCase("ACTION_DOS_CURRENT") ||
				action.equalsIgnoreCase("ACTION_CAL_CURRENT") ||
				action.equalsIgnoreCase("ACTION_DAS_CURRENT") ||
				action.equalsIgnoreCase("ACTION_SEG_CURRENT") ||
				action.equalsIgnoreCase("ACTION_MAN_CURRENT") ||
				action.equalsIgnoreCase("ACTION_REPLACE_CURRENT") ||
				action.equalsIgnoreCase("ACTION_BRE_CURRENT") ||
				action.equalsIgnoreCase("ACTION_BRE_OUTPUT_NEXT")) {

			result = currentStepIdNumber;
			
		//7) action a page 'back' event
		} else if (action.equalsIgnoreCase("ACTION_DOS_BACK") ||
				action.equalsIgnoreCase("ACTION_CAL_BACK") ||
				action.equalsIgnoreCase("ACTION_VAL_BACK") ||
				action.equalsIgnoreCase("ACTION_DAS_BACK") ||
				action.equalsIgnoreCase("ACTION_CUR_BACK") ||
				action.equalsIgnoreCase("ACTION_SEG_BACK") ||
				action.equalsIgnoreCase("ACTION_ALA_BACK") ||
				action.equalsIgnoreCase("ACTION_MAN_BACK") ||
				action.equalsIgnoreCase("ACTION_REPLACE_BACK") ||
				action.equalsIgnoreCase("ACTION_BRE_BACK") ||
				action.equalsIgnoreCase("ACTION_VALIDATE_BACK")) {
			result = currentStepIdNumber - 1;

		//8) action a page 'next' event
		} else if (action.equalsIgnoreCase("ACTION_DOS_NEXT") ||
				action.equalsIgnoreCase("ACTION_CUR_NEXT") ||
				action.equalsIgnoreCase("ACTION_VAL_NEXT") ||
				action.equalsIgnoreCase("ACTION_DAS_NEXT") ||
				action.equalsIgnoreCase("ACTION_SEG_NEXT") ||
				action.equalsIgnoreCase("ACTION_ALA_NEXT") ||
				action.equalsIgnoreCase("ACTION_MAN_NEXT") ||
				action.equalsIgnoreCase("ACTION_REPLACE_NEXT") ||
				action.equalsIgnoreCase("ACTION_CAL_NEXT")) {
			result = currentStepIdNumber + 1;

		}else if (action.equalsIgnoreCase("ACTION_BRE_NEXT")) {
			if(Config.isValidationInFoundationEnabled()){
				// The mapping is static, so this choice of page for ACTION_BRE_NEXT affects every
				// later lookup, not only this request; doPost reads the entry after doAction
				// returns.
				FoundationConstants.foundationCurrentStepTargetMapping.put("ACTION_BRE_NEXT","foundation-step-validate.jsp");
				FoundationStepValidate stepValidate = new FoundationStepValidate(session,profileId);
				// run() is called directly rather than start(), so this call returns before the
				// step id is advanced.
				stepValidate.run();
				result = currentStepIdNumber + 1;
			}else{
				FoundationConstants.foundationCurrentStepTargetMapping.put("ACTION_BRE_NEXT","foundation-step-bwp.jsp");
				FoundationStepBWP stepBWP = new FoundationStepBWP(session,profileId);
				stepBWP.start();
				result = currentStepIdNumber;
			}
			
		//9) ACTION_SEG_VALIDATION
		} else if (action.equalsIgnoreCase("ACTION_SEG_VALIDATION")) {
			FoundationStepSEG stepSEG = new FoundationStepSEG(session,profileId,req, "VALIDATION");
			stepSEG.start();
			result = currentStepIdNumber;
			
		//10) ACTION_PRO_CREATE
		} else if (action.equalsIgnoreCase("ACTION_PRO_CREATE")) {
			// FoundationStepPRO is a Thread, so start() returns at once and profile creation
			// continues in the background, reporting progress through session attributes.
			FoundationStepPRO stepPRO = new FoundationStepPRO(session,req);
			stepPRO.start();
			
			result = currentStepIdNumber;
			
		//11) ACTION_PRO_COPY
		} else if (action.equalsIgnoreCase("ACTION_PRO_COPY")) {
			FoundationStepPRO stepPRO = new FoundationStepPRO(session,req);
			stepPRO.start();
			
			result = currentStepIdNumber;

		//12) ACTION_CAL_SAVE
		} else if (action.equalsIgnoreCase("ACTION_CAL_SAVE")) {
			FoundationStepCAL stepCAL = new FoundationStepCAL(session,profileId,req);
			// validateInput is called before start, so the save step only begins once validation
			// has been called on the request input.
			stepCAL.validateInput();
			stepCAL.start();
			result = currentStepIdNumber;

		//13) ACTION_VAL_DOWNLOAD_TEMPLATE
		} else if (action.equalsIgnoreCase("ACTION_VAL_DOWNLOAD_TEMPLATE")) {
			// The download helpers are given the response; doPost does not redirect for actions
			// containing "DOWNLOAD", so the helper's output is what the user receives.
			FoundationStepVAL.downloadTemplate(req,resp,profileId);
			result = currentStepIdNumber;

		//14) ACTION_VAL_UPLOAD_TEMPLATE
		} else if (action.equalsIgnoreCase("ACTION_VAL_UPLOAD_TEMPLATE")) {
			FoundationStepVAL stepVAL = new FoundationStepVAL(session,profileId,req);
			stepVAL.uploadTemplate();
			result = currentStepIdNumber;

		//15) ACTION_DAS_SAVE
		} else if (action.equalsIgnoreCase("ACTION_DAS_SAVE")) {
			FoundationStepDAS stepDAS = new FoundationStepDAS(session,profileId,req);
			stepDAS.start();
			result = currentStepIdNumber;

		//16) ACTION_CUR_DOWNLOAD_TEMPLATE
		} else if (action.equalsIgnoreCase("ACTION_CUR_DOWNLOAD_TEMPLATE")) {
			FoundationStepCUR.downloadTemplate(req,resp,profileId);
			result = currentStepIdNumber;

		//17) ACTION_CUR_UPLOAD_TEMPLATE
		} else if (action.equalsIgnoreCase("ACTION_CUR_UPLOAD_TEMPLATE")) {
			FoundationStepCUR stepCUR = new FoundationStepCUR(session,profileId,req);
			stepCUR.uploadTemplate();
			result = currentStepIdNumber;

		//18) ACTION_SEG_DOWNLOAD_TEMPLATE
		} else if (action.equalsIgnoreCase("ACTION_SEG_DOWNLOAD_TEMPLATE")) {
			FoundationStepSEG.downloadTemplate(req,resp,profileId);
			result = currentStepIdNumber;

		//19) ACTION_SEG_UPLOAD_TEMPLATE
		} else if (action.equalsIgnoreCase("ACTION_SEG_UPLOAD_TEMPLATE")) {
			FoundationStepSEG stepSEG = new FoundationStepSEG(session,profileId,req, "UPLOAD");
			stepSEG.start();
			result = currentStepIdNumber;

		//20) ACTION_ALA_DOWNLOAD_TEMPLATE
		} else if (action.equalsIgnoreCase("ACTION_ALA_DOWNLOAD_TEMPLATE")) {
			FoundationStepALA.downloadTemplate(req,resp,profileId);
			result = currentStepIdNumber;

		//21) ACTION_ALA_UPLOAD_TEMPLATE
		} else if (action.equalsIgnoreCase("ACTION_ALA_UPLOAD_TEMPLATE")) {
			FoundationStepALA stepALA = new FoundationStepALA(session,profileId,req);
			stepALA.uploadTemplate();
			result = currentStepIdNumber;

		//22) ACTION_REPLACE_DOWNLOAD_TEMPLATE
		} else if (action.equalsIgnoreCase("ACTION_REPLACE_DOWNLOAD_TEMPLATE")) {
			FoundationConfReplace.downloadTemplate(req,resp,profileId);
			result = currentStepIdNumber;

		//23) ACTION_REPLACE_UPLOAD_TEMPLATE
		} else if (action.equalsIgnoreCase("ACTION_REPLACE_UPLOAD_TEMPLATE")) {
			String filters = SpringUtil.getBean(FoundationService.class).getFoundationProfileAllInclFilters(profileId);
			// postJob returns a job sequence, which doPost puts in historySequence for the fixed
			// upload-job page.
			result = SpringUtil.getBean(FoundationService.class).postJob(filters,true,req);
			
		} else {
			// Unknown actions have no page mapped for action + "_ERROR" and end up on the
			// foundation error page.
			throw new Exception("Cannot match the action: '" + action + "' to the predefined list.");
		}
		return result;
	}
	
	public void doGet(HttpServletRequest req,
            HttpServletResponse resp) throws ServletException, IOException {
		resp.setContentType(CONTENT_TYPE);
		req.setCharacterEncoding("UTF8");
		doPost(req, resp);
	}
	
	public void doPost(HttpServletRequest req,
            HttpServletResponse resp) throws ServletException, IOException {
		HttpSession session = req.getSession(false);
		String targetPage = null;
		try {
			resp.setContentType(CONTENT_TYPE);
			req.setCharacterEncoding("UTF-8");
			// The status is reset to "Pending" before any action runs, so a processing page does
			// not show a status left over from an earlier action.
			session.setAttribute("foundation-processing-msg", "Pending");
			
			Integer profileId = SCUtil.getIntegerProperty(req,"profileId");
			String action = req.getParameter("action");
			if(action == null) {
				throw new Exception("Error, action is missing in the request parameters, " +
						"action: '"+ action +"' ");
			}
			String currentStepId = req.getParameter("currentStepId");
			if (currentStepId == null) {
				throw new Exception("Error, currentStepId: '"+ currentStepId +"' is missing in the request" +
						" parameters.");
			}
			int newStepId = -1;
			try {
				newStepId = doAction(action,currentStepId,profileId,req,resp);
			}
			catch(Exception e) {
				e.printStackTrace();
				session.setAttribute("error-foundation",e);
				// An error page can be mapped per action under the key action + "_ERROR", for
				// example "ACTION_CAL_SAVE_ERROR"; otherwise the generic error page is used.
				targetPage = FoundationConstants.foundationCurrentStepTargetMapping.get(action+"_"+"ERROR");
				if (targetPage == null) {
					targetPage = "foundation-error-page.jsp";
				}
				targetPage = targetPage + "?" + "currentStepId" + "=" + currentStepId;
				if (profileId != null) {
				targetPage = targetPage +  "&" + "profileId" + "=" + profileId;
				}				
				System.out.println("ERROR, Redirecting to the target page: '"+targetPage+"'");
				resp.sendRedirect(targetPage);
				return;
			}
		
			targetPage = FoundationConstants.foundationCurrentStepTargetMapping.get(action);
			// ACTION_REPLACE_UPLOAD_TEMPLATE needs no mapping because its target page is fixed
			// below.
			if((targetPage == null) && !(action.equalsIgnoreCase("ACTION_REPLACE_UPLOAD_TEMPLATE"))) {
				throw new Exception("Error, no target page defined for the action: '"+action+"' ");
			}

			if(action.equalsIgnoreCase("ACTION_REPLACE_UPLOAD_TEMPLATE")) {
				targetPage = "butemplateuploadJob.jsp?historySequence=" + newStepId + "&";
			}
			else if(action.equalsIgnoreCase("ACTION_BRE_SUBMIT")) {
				targetPage = targetPage + "?historySequence=" + newStepId + "&";
			}
			else if((targetPage != null) && targetPage.startsWith("foundation-processing-step.jsp")) {
				targetPage = targetPage + "&";
			}
			else {
				targetPage = targetPage + "?";
			}
			// With the page "p.jsp", ACTION_DOS_NEXT, currentStepId "3" and profileId 7, the URL
			// becomes "p.jsp?currentStepId=4&profileId=7&todayTime<millis>=true".
			targetPage = targetPage + "currentStepId" + "=";
			// For a business rules submit or a replace-template upload, newStepId holds the job
			// sequence, so the step stays at currentStepId.
			if(action.equalsIgnoreCase("ACTION_BRE_SUBMIT") ||
					action.equalsIgnoreCase("ACTION_REPLACE_UPLOAD_TEMPLATE")) {
				targetPage = targetPage + currentStepId;
			}
			else {
				targetPage = targetPage + newStepId;
			}
			if (profileId != null) {
				targetPage = targetPage + "&" + "profileId" + "=" + profileId;
			}
 			
			Date today = new Date();
			long todayTime = today.getTime();
			// The current time in milliseconds is appended to the parameter name, so each redirect
			// URL differs from the ones before it.
			targetPage = targetPage + "&todayTime" + todayTime + "=true";
			
			// Download actions have already written the response, so no redirect is sent for them.
			if((action.indexOf("DOWNLOAD") == -1)) {
				resp.sendRedirect(targetPage);
			}
		}catch(Throwable e) {
			// Failures outside doAction land here, such as a missing parameter or an unmapped
			// target. If targetPage was already set from the mapping, the redirect goes to that
			// page without the step or profile parameters.
			e.printStackTrace();
			session.setAttribute("error-foundation",e);
			if(targetPage == null) {
				targetPage = "foundation-error-page.jsp";
			}
			resp.sendRedirect(targetPage);
		}
    }
}
