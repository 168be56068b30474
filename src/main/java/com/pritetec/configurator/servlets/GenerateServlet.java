/*
 * Dispatches configurator requests by their "action" parameter to one of six handlers: profile XML
 * export, profile import, profile generation, single-injector generation, validation, and purging
 * generation history. Each branch first calls Project.checkPermissions with the level that action
 * needs. A private handler then reads request parameters and loads profile properties or
 * navigation data through Spring-provided DAOs and services. It either writes a download or queues
 * a PendingJob with an ordered list of string parameters. On failure the handlers store the
 * exception in the session under an action-specific attribute and redirect to a JSP; most
 * successes redirect to the generation history page for the project held by
 * CurrentProjectContextHolder.
 */
package com.pritetec.configurator.servlets;

import com.zenrilin.configurator.navigation0004.NavigationConstants;
import com.pritetec.configurator.autoinjectors.general.GeneralConstants;
import com.pritetec.configurator.dao.ProfileDao;
import com.pritetec.configurator.dao.ProjectDao;
import com.pritetec.configurator.dao.ProjectGenerationDao;
import com.pritetec.configurator.domain.Navigation;
import com.pritetec.configurator.domain.Project;
import com.pritetec.configurator.domain.UserFilterPermissions;
import com.pritetec.configurator.generation.GenerationCreationResult;
import com.pritetec.configurator.scenario.allpending.PendingJob;
import com.pritetec.configurator.service.ControlDataImportService;
import com.pritetec.configurator.service.DataService;
import com.pritetec.configurator.service.GenerationService;
import com.pritetec.configurator.service.NavigationService;
import com.pritetec.configurator.utility.BuildLog;
import com.pritetec.configurator.utility.CurrentProjectContextHolder;
import com.pritetec.configurator.utility.SCUtil;
import com.pritetec.configurator.utility.SpringUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.fileupload.FileItem;

/**
 * The servlet has no instance fields, so every handler works only from the request, the session
 * and the current project context.
 */
@SuppressWarnings("serial")
public class GenerateServlet
    extends HttpServlet {


    /**
     * These are request parameter names for form checkboxes; the handlers only test whether the
     * parameter is present, except the Excel one, whose value must equal "Y" ignoring case.
     */
    public static final String CHECKBOX_IS_LOG_ITERATION_NUMBERS = "IS_LOG_ITERATION_NUMBERS";
    public static final String CHECKBOX_IS_GENERATE_EXCEL = "isGenerateExcel";
    public static final String CHECKBOX_IS_BLANK_TEMPLATE_INCLUDED = "isBlankTemplateIncluded";

    /**
     * Process incoming HTTP GET requests
     *
     * @param request  Object that encapsulates the request to the servlet
     * @param response Object that encapsulates the response from the servlet
     */
    public void doGet(HttpServletRequest request, HttpServletResponse response)
        throws ServletException, IOException {
        // GET requests are handed to doPost, so both verbs share the same dispatch and error
        // handling.
        response.setContentType(CONTENT_TYPE);
        request.setCharacterEncoding("UTF8");
        doPost(request, response);
    }

    /**
     * Process incoming HTTP POST requests
     *
     * @param request  Object that encapsulates the request to the servlet
     * @param response Object that encapsulates the response from the servlet
     */
	public void doPost(HttpServletRequest request, HttpServletResponse response)
        throws ServletException, IOException {
        response.setContentType(CONTENT_TYPE);
        request.setCharacterEncoding("UTF-8");

        String action;
        try {
            // A request without an action makes equalsIgnoreCase throw NullPointerException, which
            // the catch below only prints; an action matching no branch does nothing, so in both
            // cases no redirect is sent.
            action = request.getParameter("action");
            if (action.equalsIgnoreCase("exportToXML")) {
                // Any exception thrown by checkPermissions lands in the same catch, so the handler
                // is skipped.
                Project.checkPermissions(Project.PERMISSIONS_REQUIRED.READ_ONLY);
                exportToXML(request,response);
            } else if (action.equalsIgnoreCase("importProfile")) {
                Project.checkPermissions(Project.PERMISSIONS_REQUIRED.READ_WRITE);
                importProfile(request,response);
            } else if (action.equalsIgnoreCase("generateSingleBWP")) {
                Project.checkPermissions(Project.PERMISSIONS_REQUIRED.READ_WRITE_EXECUTE);
                generateSingleBWP(request,response);
            } else if (action.equalsIgnoreCase("validate")) {
                Project.checkPermissions(Project.PERMISSIONS_REQUIRED.READ_WRITE);
                validate(request,response);
            } else if (action.equalsIgnoreCase("generateProfile")) {
                Project.checkPermissions(Project.PERMISSIONS_REQUIRED.READ_WRITE_EXECUTE);
                generateProfile(request,response);
            } else if (action.equalsIgnoreCase("purgeGeneration")) {
                Project.checkPermissions(Project.PERMISSIONS_REQUIRED.READ_WRITE_EXECUTE);
                purgeGeneration(request,response);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void exportToXML(HttpServletRequest request,
                             HttpServletResponse response) throws IOException {
          HttpSession mySession = request.getSession(false);
          try {
              Integer profileId = SCUtil.getIntegerProperty(request, "objId");
              Properties profile = SpringUtil.getBean(ProfileDao.class).getProfileProperties(profileId);
              // The profile properties are loaded only to name the download, e.g. profileName
              // "Payroll" gives "Payroll.xml"; the export itself is a separate DAO call.
              String fileName = profile.getProperty("profileName") + ".xml";
              response.setContentType(CONTENT_TYPE);
              // The file-name header has to be set before anything is written to the output
              // stream, because written bytes can commit the response and its headers.
              SCUtil.setFileNameToResponseHeaderDependsOnBrowser(request, response, fileName);
              String xml = SpringUtil.getBean(ProfileDao.class).exportProfile(profileId);
              OutputStream outS = response.getOutputStream();
              // The export string is written as UTF-8 bytes, matching the charset in CONTENT_TYPE.
              outS.write(xml.getBytes("UTF-8"));
          } catch (Exception ex) {
              ex.printStackTrace();
              // The profile list page can pick the failure up from the session under
              // error-exp-prof.
              mySession.setAttribute("error-exp-prof", ex);
              String targetPage = "newprofilelist.jsp";
              response.sendRedirect("newprofilelist.jsp");
          }                  
    }

    /**
     * Sends the browser to the generation history for the profileId in the request and the current
     * project; purgeGeneration calls this after purging, and redirect failures are only printed.
     */
    private void forward(HttpServletRequest request,
                         HttpServletResponse response) {
          Integer profileId = SCUtil.getIntegerProperty(request, "profileId");
          try {
              // redirect to a different page
              response.sendRedirect("scn-generationhistory.jsp?" + "profileId" +
                                    "=" + profileId + "&" + "projectId" +
                                    "=" + CurrentProjectContextHolder.getProjectId());
          } catch (Exception ex) {
              ex.printStackTrace();
          }

    }

    /**
     * Queues either a BWP generation (BG) or an Excel template generation (TG) for a profile. All
     * label checks run before createGeneration, so a rejected request creates no generation record
     * and queues no job.
     */
    private void generateProfile(HttpServletRequest request,HttpServletResponse response) throws IOException {
        HttpSession session = request.getSession(false);
        Integer profileId = SCUtil.getIntegerProperty(request, "profileId");
        String profileName = request.getParameter("profileName");
        String targetPage = "scr_generateprofile.jsp";
        try {
        	Project myProjectSession = CurrentProjectContextHolder.getProject();
            //get profile properties
          	Properties properties = SpringUtil.getBean(ProfileDao.class).getProfileProperties(profileId);
          		
            String inclusiveFilter = properties.getProperty("filterInclusive");
            // A profile whose label is missing or blank after trimming cannot be generated; the
            // message reaches the user through the session attribute set in the catch.
            if (inclusiveFilter == null || inclusiveFilter.trim().equalsIgnoreCase("")) {
                throw new Exception(
                        "You must set the label for this profile before generating.");
            }
            String strIsBWPEncrypted = request.getParameter("isEncrypt");
        	// A missing isEncrypt parameter counts as "N", so the conversion below always gets a
        	// value.
        	if (strIsBWPEncrypted == null) {
        		strIsBWPEncrypted = "N";        		        		
        	}
        	boolean isBWPEncrypted = SCUtil.getYesOrNoAsBoolean(strIsBWPEncrypted);
        	
        	String isGenerateExcel = request.getParameter(CHECKBOX_IS_GENERATE_EXCEL);
        	PendingJob.JOB_TYPE jobType = null;
        	List<String> params = new ArrayList<String>();
        	// Excel output is chosen only by the value "Y"; any other value, or none, gives a BWP
        	// job. Both branches fill slot 0 of params: for TG it holds the blank-template flag,
        	// for BG a placeholder that is replaced after createGeneration.
        	if (isGenerateExcel!=null && isGenerateExcel.equalsIgnoreCase("Y")) {
        		jobType = PendingJob.JOB_TYPE.TG;
            	String isBlankTemplateIncluded = request.getParameter(CHECKBOX_IS_BLANK_TEMPLATE_INCLUDED);
        		params.add(SCUtil.getBooleanAsYesOrNo(isBlankTemplateIncluded!=null));        		
        	} else { // create BWPs
        		jobType = PendingJob.JOB_TYPE.BG;
        		params.add(SCUtil.getBooleanAsYesOrNo(false)); // isBlankTemplateIncluded
        	}
        	boolean isVersionControlForGenerationEnabled = myProjectSession.isVersionControlBWPEnabled();
        	// jobType is assigned in both branches above, so it is not null here. A new label is
        	// required only for BWP jobs in projects with version-controlled BWPs, and only when
        	// hasOnlyOldEngineScripts returns false for the profile.
        	if (isVersionControlForGenerationEnabled && jobType.equals(PendingJob.JOB_TYPE.BG)) {
        		boolean hasOnlyOldEngineScripts = SpringUtil.getBean(ProfileDao.class).hasOnlyOldEngineScripts(profileId);
        		if (!hasOnlyOldEngineScripts) {
        			String newIF = request.getParameter("newIF");
	                SCUtil.validateLabel(newIF);
	                if (newIF == null || (newIF.trim().equals(""))) {
	                    throw new Exception(
	                            "You must provide the new label.");
	                }
	                // The comparison trims and ignores case, so with current label "Rel1" a new
	                // label " rel1 " is rejected.
	                if (inclusiveFilter.toLowerCase()
	                        .trim().equalsIgnoreCase(
	                                (newIF.toLowerCase()
	                                        .trim()))) {
	                    throw new Exception(
	                            "The new label cannot be the same as the  current one for this profile: '" +inclusiveFilter+"'");
	                }
	                // Any exception from these label, permission and pending-job checks goes to
	                // the catch, which returns the user to the form before anything is created.
	                SpringUtil.getBean(ProfileDao.class).ensureFilterNotSet(newIF);
	                Integer projectId = myProjectSession.getId();
	                Map<String, UserFilterPermissions> permissions = SpringUtil.getBean(DataService.class).getFilterPermissionsForCurrentUser();
	                SpringUtil.getBean(DataService.class).checkFilterPermissions(newIF,permissions);
	                SpringUtil.getBean(ProjectDao.class).ensureNoJobForFilter(projectId, newIF);
	                params.add(newIF);
        		}
        	}
        	// The server name is always the last element. For example, a BG job with new label
        	// "Rel2" ends up as [flag, Rel2, host], while a TG job is [Y or N, host].
        	params.add(request.getServerName());
            Integer scenarioId = SCUtil.getIntegerProperty(properties, "scenarioId");
        	// The last argument is the validation choices string, null for generation; validate
        	// passes its choices in that position and always passes false for encryption.
        	GenerationCreationResult generationCreationResult = SpringUtil.getBean(GenerationService.class).createGeneration(profileId, inclusiveFilter, scenarioId, isBWPEncrypted, null);
        	int historyId = generationCreationResult.getHistoryId();
        	boolean hasPrefixAndSuffix = generationCreationResult.getHasPrefixAndSuffix();
			// A BWP job (BG) reads slot 0 as the prefix/suffix flag returned by createGeneration,
			// so the job sees [flag, newIF?, serverName]; an Excel job (TG) keeps the
			// blank-template flag there.
			if (jobType.equals(PendingJob.JOB_TYPE.BG)) {
				params.set(0,SCUtil.getBooleanAsYesOrNo(hasPrefixAndSuffix));
			}
			GenerationService generationService = SpringUtil.getBean(GenerationService.class);
			// The history sequence is fetched here and queued together with the history id, unlike
			// generateSingleBWP, which takes the sequence returned by the queue call.
			int historySequence = generationService.getNextHistorySeq();
			Integer projectId = myProjectSession.getId();
			generationService.insertJobIntoQueue(projectId,jobType, params, historySequence,Integer.valueOf(historyId));
        	targetPage = "scn-generationhistory.jsp?" + "profileId" + "=" + profileId + "&" + "projectId" + "=" + projectId;
            response.sendRedirect(targetPage);
        } catch (Throwable ex) {
            ex.printStackTrace();
            session.setAttribute("error-generation-profile", ex);
            targetPage = "scr_generateprofile.jsp?profileId=" + profileId +"&profileName="+profileName;
            response.sendRedirect(targetPage);
        }
    }

    /**
     * Queues a single-injector BWP job (SB) for the navigation named by injectorName, then
     * redirects to that job's output page keyed by the returned history sequence. No generation
     * record is created here; the history id sequence is advanced directly before queueing.
     */
    private void generateSingleBWP(HttpServletRequest request,HttpServletResponse response) {
        HttpSession session = request.getSession(false);
        String injectorName = request.getParameter("injectorName");
        String targetPage = "generateSingleBWPOutput.jsp?injectorName="+injectorName;
        try {
        	GenerationService generationService = SpringUtil.getBean(GenerationService.class);
        	Navigation nav = SpringUtil.getBean(NavigationService.class).getNavigationByName(injectorName);
	    	int injectorId = nav.getId();
	    	String injectorType = nav.getType() == null ? null : nav.getType().toString();
	        String inclusiveFilters = request.getParameter("inclFilter");
	        String isLogIterationNumbers = request.getParameter(CHECKBOX_IS_LOG_ITERATION_NUMBERS);
	        // A navigation without a type is treated as TYPE_NEWFLDFORM.
	        if (injectorType==null){
	        	injectorType = NavigationConstants.TYPE_NEWFLDFORM.toString();
	        }
			generationService.incrementGenerationHistoryIdSequence();
			Project currentProject = CurrentProjectContextHolder.getProject();
	        Integer projectId = currentProject.getId();
	        List<String> params = new ArrayList<String>();
	        // The parameter order is [injector id, type, name, inclusive filters, Y/N log flag];
	        // the log flag is Y whenever the checkbox parameter is present at all.
	        params.add(""+injectorId);
	        params.add(injectorType);
	        params.add(injectorName);
	        params.add(inclusiveFilters);
	        params.add(SCUtil.getBooleanAsYesOrNo(isLogIterationNumbers!=null));
			PendingJob.JOB_TYPE jobType = PendingJob.JOB_TYPE.SB;
			int historySequence = generationService.insertJobIntoQueue(projectId,jobType, params);
            targetPage = "generateSingleBWPOutput.jsp?" + "historySequence" + "=" + historySequence;          
			response.sendRedirect(targetPage);	        
        } catch (Exception e) {
            targetPage = "generateSingleBWP.jsp?navName="+injectorName;
            session.setAttribute("error-gensingleBWP", e);           
            try {
				response.sendRedirect(targetPage);
			} catch (Exception ee) {
				// The method declares no checked exceptions, so a failing redirect is wrapped in
				// an Error, which doPost's catch does not intercept.
				throw new Error(ee);
			}
        }
    }

    /**
     * Imports profiles from an uploaded file and collects the import messages in a BuildLog. The
     * SCUtil call after the import judges the outcome from that log; if it throws, the user goes
     * back to the import page with the exception under error-profile-list, the same key validate
     * uses.
     */
    private void importProfile(HttpServletRequest request,
                               HttpServletResponse response) throws Exception {
        HttpSession session = request.getSession(false);
        String url = null;

        try {
        	FileItem item = SCUtil.getFileItemFromHttpRequest(request);
        	BuildLog buildLog = new BuildLog();
        	SpringUtil.getBean(ControlDataImportService.class).importProfiles(item,null, false,null, buildLog);
        	SCUtil.setFileCountSuccessMessageAndThrowExceptionIfContainsErrorsOrWarnings(SCUtil.ControlDataType.PROFILE,session,buildLog);
            url = "newprofilelist.jsp";
            response.sendRedirect("newprofilelist.jsp");
        } catch (Exception e) {
            session.setAttribute("error-profile-list", e);
            String targetPage = "importProfileFromXML.jsp";
            response.sendRedirect("importProfileFromXML.jsp");
        }

    }
    private void purgeGeneration(HttpServletRequest request,
                                 HttpServletResponse response) {
        // Purges the history entry by passing historyId and historySequence to purgeGeneration,
        // then redirects through forward.
        Integer historyId = SCUtil.getIntegerProperty(request, "historyId");
        Integer historySequence = SCUtil.getIntegerProperty(request, "historySequence");        
    	GeneralConstants.JOB_STATUS status = SpringUtil.getBean(ProjectGenerationDao.class).getHistoryStatus(historyId);
    	// Pending and running jobs are refused with an Error rather than an Exception, so it
    	// bypasses doPost's catch and no redirect is sent.
    	if (status.equals(GeneralConstants.JOB_STATUS.IN_PROGRESS) || status.equals(GeneralConstants.JOB_STATUS.PENDING)) {
    		throw new Error("Cannot purge a job with status = "+status);
    	}
        SpringUtil.getBean(ProjectGenerationDao.class).purgeGeneration(historyId, historySequence);
        forward(request,response);
    }
    
    /**
     * Queues a validation job (VG) for a profile. It creates a generation record with encryption
     * off and the chosen validation codes, then queues params [N, choices]; the N fills the
     * blank-template slot that the other job types use.
     */
    private void validate(HttpServletRequest request,
			HttpServletResponse response) throws IOException {
        HttpSession mySession = request.getSession(false);
        Integer profileId = SCUtil.getIntegerProperty(request, "objId");
    	String targetPage = null;
    	try {
    		Project myProjectSession = CurrentProjectContextHolder.getProject();
    		
    		// Each checkbox counts as selected when its parameter is present, whatever its value.
    		boolean pcInternalValidation= null != request.getParameter("pcInternalValidation");
    	    boolean mandatoryInternalValidation= null != request.getParameter("mandatoryInternalValidation");
    	    boolean lengthInternalValidation= null != request.getParameter("lengthInternalValidation");
            boolean duplicateInternalValidation= null != request.getParameter("duplicateInternalValidation");

            boolean leadingInternalValidation= null != request.getParameter("leadingInternalValidation");
            boolean lookupInternalValidation= null != request.getParameter("lookupInternalValidation");
            boolean trailingInternalValidation= null != request.getParameter("trailingInternalValidation");
            boolean doubleQInternalValidation= null != request.getParameter("doubleQInternalValidation");

            boolean substitutionInternalValidation= null != request.getParameter("substitutionInternalValidation");
            boolean navigationMapInternalValidation= null != request.getParameter("navigationMapInternalValidation");
            
            String validationChoices = generateValidationChoicesString(pcInternalValidation,
			        mandatoryInternalValidation,
			        lengthInternalValidation,
			        duplicateInternalValidation,
			        leadingInternalValidation,
			        lookupInternalValidation,
		            trailingInternalValidation, 
		            doubleQInternalValidation,
		            substitutionInternalValidation,
		            navigationMapInternalValidation);
                    
    	    //get profile properties
    	  	Properties properties = SpringUtil.getBean(ProfileDao.class).getProfileProperties(profileId);        		
            String inclusiveFilter = properties.getProperty("filterInclusive");
            // The same blank-label rule as generateProfile applies before any generation record is
            // created.
            if (inclusiveFilter == null || inclusiveFilter.trim().equalsIgnoreCase("")) {
                throw new Exception(
                        "You must set the label for this profile before validating.");
            }
            Integer scenarioId = SCUtil.getIntegerProperty(properties, "scenarioId");
        	GenerationService generationService = SpringUtil.getBean(GenerationService.class);
        	GenerationCreationResult generationCreationResult = generationService.createGeneration(profileId, inclusiveFilter, scenarioId, false, validationChoices);
        	Integer historyId = generationCreationResult.getHistoryId();
			int historySequence = generationService.getNextHistorySeq();
			Integer projectId = myProjectSession.getId();
	        List<String> params = new ArrayList<String>();
	        params.add(SCUtil.getBooleanAsYesOrNo(false)); // isBlank Template included
	        params.add(validationChoices);
			PendingJob.JOB_TYPE jobType = PendingJob.JOB_TYPE.VG;
			generationService.insertJobIntoQueue(projectId,jobType, params, historySequence,historyId);
    		targetPage = "scn-generationhistory.jsp?" + "profileId" + "="+ profileId + "&" + "projectId" + "=" + projectId;
    		response.sendRedirect(targetPage);	 		 		     
    	} catch (Exception ex) {
    		// Failures return to the profile list rather than to a validation form, with the
    		// exception under error-profile-list.
    		ex.printStackTrace();
    		mySession.setAttribute("error-profile-list", ex);
    		targetPage = "newprofilelist.jsp";
            response.sendRedirect(targetPage);
    	}				
	}
    /**
     * Concatenates one code per selected check, in the fixed parameter order, each code ending
     * with "-". The first assignment uses = but the string is still empty then, so the result is
     * the same as with +=. With no checks selected the result is empty; with only pc and length
     * selected it is "PCIN-LENIN-".
     */
    public static String generateValidationChoicesString(boolean pcInternalValidation,
	        boolean mandatoryInternalValidation,
	        boolean lengthInternalValidation,
	        boolean duplicateInternalValidation,
	        boolean leadingInternalValidation,
	        boolean lookupInternalValidation,
	        boolean trailingInternalValidation, 
	        boolean doubleQInternalValidation,
	        boolean substitutionInternalValidation,
	        boolean navigationMapInternalValidation) {
    	String validationChoices = "";
		if (pcInternalValidation){
	       	validationChoices = "PCIN-";
	       }
	       if (mandatoryInternalValidation){
	       	validationChoices += "MANIN-";
	       }
	       if (lengthInternalValidation){
	       	validationChoices += "LENIN-";
	       }
	       if (duplicateInternalValidation){
	    	validationChoices += "DUIN-";
	       }
	       if (leadingInternalValidation){
	    	validationChoices += "LEAIN-";
	       }
	       if (lookupInternalValidation){
	    	validationChoices += "LOOIN-";
	       }
	       if (trailingInternalValidation){
	    	validationChoices += "TRAIN-";
	       }
	       if (doubleQInternalValidation){
	    	validationChoices += "DOUIN-";
	       }
	       if (substitutionInternalValidation){
	    	validationChoices += "SUBIN-";
	       }
	       if (navigationMapInternalValidation){
	    	validationChoices += "NAVMAP-";
	       }
	       return validationChoices;
	   }
    /**
     * The constant is declared last but is static, so the handlers above can use it; every
     * response from this servlet, including the XML export, is given this content type.
     */
    private static final String CONTENT_TYPE = "text/html; charset=UTF-8";
}
