/*
 * Handles two request commands, dispatched by doPost, to which doGet delegates. The
 * "applyBusinessRules" command checks the form input and stores the choices in the session under
 * "br-menu-*" keys so the form can be filled in again. It then prepares a temporary job folder,
 * queues an RR job under a fresh history sequence and redirects to the output page. The
 * "autoComplete" command writes an HTML fragment of matching set names or column values, or an
 * errors element when the lookup fails.
 */
package com.pritetec.configurator.servlets;

import com.pritetec.configurator.dao.DataDao;
import com.pritetec.configurator.dao.ProjectDao;
import com.pritetec.configurator.dao.SystemGenerationHistoryDao;
import com.pritetec.configurator.domain.Project;
import com.pritetec.configurator.domain.UserFilterPermissions;
import com.pritetec.configurator.knowledge.bre.BusinessRulesEditorUtils;
import com.pritetec.configurator.scenario.allpending.PendingJob;
import com.pritetec.configurator.service.GenerationService;
import com.pritetec.configurator.service.ParameterService;
import com.pritetec.configurator.utility.CurrentProjectContextHolder;
import com.pritetec.configurator.utility.SCUtil;
import com.pritetec.configurator.utility.SpringUtil;

import java.io.File;
import java.io.IOException;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class BusinessRulesServlet extends HttpServlet 
{
    private static final long serialVersionUID = 1L;
    
    /**
     * Any Throwable from job creation is stored in the session as "business-rule-error" and the
     * user is sent back to applyBusinessRules.jsp, which can read it from there. On success the
     * sequence goes into the redirect, so a job numbered 42 leads to
     * outputBusinessRules.jsp?historySequence=42.
     */
    private void applyBusinessRules(HttpServletRequest request, HttpServletResponse response) throws Exception 
    {   
        HttpSession session = request.getSession(false);
        try
        {    
            int jobId = createBusinessRulesJob(request);
            String targetPage = "outputBusinessRules.jsp?historySequence="+jobId;
            response.sendRedirect(targetPage);
        } 
        catch (Throwable e) 
        {
            session.setAttribute("business-rule-error", e);
            response.sendRedirect("applyBusinessRules.jsp");           
        }  
    }

    /**
     * Reads the form parameters, checks them and queues the job, returning the history sequence
     * that names both the temporary folder and the queued job. Any failed check throws before
     * anything is written to disk or queued.
     */
    public static int createBusinessRulesJob(final HttpServletRequest request) throws Exception
    {
        final HttpSession session = request.getSession(false); 
        final Project project = CurrentProjectContextHolder.getProject();

        final String brSetName = request.getParameter("brSetName");
        // Each choice is saved in the session before it is checked, so the form can show it again
        // after an error redirect.
        session.setAttribute("br-menu-brSetName", brSetName);

        final String brIdentifier = request.getParameter("brIdentifier");
        session.setAttribute("br-menu-brIdentifier", brIdentifier);

        // At least one of set name and identifier must be non-empty; giving both is allowed.
        if ((brIdentifier == null || brIdentifier.isEmpty()) && (brSetName == null || brSetName.isEmpty()))
        {
            throw new Exception("You must select a set name or an identifier (or both).");
        }

        final String selectedFilter = request.getParameter("selectedFilter");
        if (selectedFilter == null || selectedFilter.trim().isEmpty())
        {
            throw new Exception("The Data inclusive filter cannot be blank.");
        }
        session.setAttribute("br-menu-selectedInclusiveFilter", selectedFilter);
        final Integer projectId = project.getId();
        // The source filter passes the DataDao permission check before the mode-specific
        // destination handling runs.
        SpringUtil.getBean(DataDao.class).checkFilterPermissions(selectedFilter);
        String newIF = "";
        String brMode = request.getParameter("brMode");
        boolean isWorkbench = false;
        // Workbench mode ("W") fixes the destination to BR.WORKBENCH and never reads newIF. Any
        // other mode removes the session flag so it cannot carry over from an earlier workbench
        // run.
        if (brMode != null && brMode.equals("W"))
        {
            session.setAttribute("isWorkbenchMode", "true");
            isWorkbench = true;
            newIF = "BR.WORKBENCH";
        }
        else
        {
            session.removeAttribute("isWorkbenchMode");
            String temp = request.getParameter("newIF");
            // The trim only decides whether the value is blank; the untrimmed value is what gets
            // validated and queued.
            if (temp == null || temp.trim().equals(""))
            {
                throw new Exception("The Destination (new) inclusive filter cannot be blank.");
            }
            newIF = temp;
            SCUtil.validateLabel(newIF);
            // The destination label is checked for form first, then against the current user's
            // filter permission map.
            Map<String, UserFilterPermissions> permissions = SpringUtil.getBean(DataDao.class).getFilterPermissionsForCurrentUser();
            SpringUtil.getBean(DataDao.class).checkFilterPermissions(newIF,permissions);
        }

        // The source project id is not parsed or checked here and may be null; it is saved and
        // queued as given.
        String sourceProjectIdStr = request.getParameter("sourceProjectId");
        session.setAttribute("br-menu-sourceProjectId", sourceProjectIdStr);

        // One sequence value serves as the temporary folder key, the queued job's sequence and the
        // method's return value.
        int historySequence = SpringUtil.getBean(SystemGenerationHistoryDao.class).getNextHistorySequence();
        // The job reads these by position: set name, identifier, source filter, destination
        // filter, workbench flag as "true" or "false", then source project id. Reordering them
        // changes what the job receives.
        List<String> params = new ArrayList<String>();
        params.add(brSetName); 
        params.add(brIdentifier);
        params.add(selectedFilter);
        params.add(newIF);
        params.add(""+isWorkbench);
        params.add(sourceProjectIdStr);

        StringBuffer res = new StringBuffer("");
        // The result of mkdirs is ignored; the next call throws unless the folder exists and is a
        // directory, whether new or already there.
        File targetFolder = new File(SCUtil.generateTempFolderName(CurrentProjectContextHolder.getProjectId(), historySequence));
        targetFolder.mkdirs();
        SCUtil.throwExceptionIfFileDoesNotExistOrIsNotDirectory(targetFolder);
        // The empty buffer is written into JOB_OUTPUT.txt in that folder before the job is queued.
        SCUtil.writeToFile(res, false, targetFolder, "JOB_OUTPUT.txt");

        // Queuing comes last, so a failure in any earlier step leaves no job in the queue.
        SpringUtil.getBean(GenerationService.class).insertJobIntoQueue(projectId, PendingJob.JOB_TYPE.RR, params,  historySequence);
        return historySequence;
    }

    /**
     * GET requests take the same path as POST; anything doPost lets escape is only printed.
     */
    public void doGet (HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException 
    {
        try
        {
            doPost(request, response);
        }
        catch (Exception e) 
        {
            e.printStackTrace();
        }       
    }

    public void doPost (HttpServletRequest request, HttpServletResponse  response) throws ServletException, IOException 
    {
        try
        {
            // Command names are matched without regard to case, so "APPLYBUSINESSRULES" also
            // works.
            String command = request.getParameter("command");
            if (command == null)
            {
                throw new Exception("Missing 'command' parameter in the request.");
            }
            if (command.equalsIgnoreCase("applyBusinessRules"))
            {
                // The LIBRARIAN permission check applies only to applyBusinessRules; autoComplete
                // is dispatched without one here.
                Project.checkPermissions(Project.PERMISSIONS_REQUIRED.LIBRARIAN);
                applyBusinessRules(request, response);
            }
            else
            if (command.equalsIgnoreCase("autoComplete"))
            {
                processAutoCompleteRequest(request, response);
            }
            else
            {
                throw new Exception("Unknown 'command' parameter in the request.");
            }
        }
        catch (Exception e) 
        {
            e.printStackTrace();
            // After a redirect the response is usually committed, so a later failure is only
            // printed instead of turning into a 400 error.
            if (!response.isCommitted())
            {
                response.sendError(HttpServletResponse.SC_BAD_REQUEST, e.getMessage());
            }
        }
    }
    
    /**
     * Finds entries matching a typed value and writes them as one HTML fragment. Socket failures
     * are dropped silently; any other failure becomes an errors element in the same response.
     */
    private void processAutoCompleteRequest(HttpServletRequest request, HttpServletResponse response) throws IOException
    {
        response.setContentType("text/html; charset=UTF-8");
        response.setHeader("Cache-Control", "no-cache"); 
        ParameterService.ParameterValueMap parameterValueMap = SpringUtil.getBean(ParameterService.class).getParameterValueMap();
        StringBuffer responseContent = new StringBuffer("");
        try
        {
            request.getSession(false);
            Project project = CurrentProjectContextHolder.getProject();
            String identifier = request.getParameter("identifier");
            if (identifier == null || identifier.equals(""))
            {
                throw new Exception("The identifier parameter must be specified in the request.");
            }
            // The identifier parameter names the request parameter holding the typed text; for
            // example, identifier=brSetName reads the value of brSetName.
            String autoCompleteValue = request.getParameter(identifier);
            String target = request.getParameter("target");
            if (target == null)
            {
                throw new Exception("The target parameter must be specified in the request.");                
            }
            String resultSetLimitParameter = request.getParameter("resultSetLimit");
            // -1 is the default limit. A non-numeric value is printed and ignored, so the default
            // stays in effect.
            int resultSetLimit = -1;
            if (resultSetLimitParameter != null && !resultSetLimitParameter.isEmpty())
            {
                try
                {
                    resultSetLimit = Integer.valueOf(resultSetLimitParameter);
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
            String sourceProjectId = request.getParameter("projectId");
            // A projectId parameter replaces the current project as the source searched.
            if(sourceProjectId!=null && !sourceProjectId.isEmpty()){
                project = SpringUtil.getBean(ProjectDao.class).getProject(Integer.valueOf(sourceProjectId));
            }

            if (target.equalsIgnoreCase("AUTOCOMPLETE_TARGET_BR_SET_NAMES"))
            {
                responseContent.append(BusinessRulesEditorUtils.getHTMLDataForBusinessRulesSetNamesMatchingCriteria(project, autoCompleteValue, resultSetLimit));
            }
            else
            if (target.equalsIgnoreCase("AUTOCOMPLETE_TARGET_BR_SET_IDENTIFIER"))
            {
                String tableName = request.getParameter("tableName");
                String columnName = request.getParameter("columnName");
                // Identifier lookups are narrowed to the chosen set: the set-name column comes
                // from the parameter map and its value from brSetName, which becomes an empty
                // string when absent.
                String extraColumnName = parameterValueMap.get(ParameterService.Parameter.TABLE_BR$COLUMN_SET_NAME);
                String extraColumnValue = request.getParameter("brSetName");
                if (extraColumnValue == null)
                {
                    extraColumnValue = "";
                }
                Map<String,String> additionalColumnNamesWithCriteriasMap = new HashMap<String,String>();
                additionalColumnNamesWithCriteriasMap.put(extraColumnName,extraColumnValue);
                responseContent.append(BusinessRulesEditorUtils.getHTMLDataForTableColumnMatchingCriteria(project,
                    tableName,columnName,autoCompleteValue,additionalColumnNamesWithCriteriasMap,resultSetLimit));
            }
            else
            if (target.equalsIgnoreCase("AUTOCOMPLETE_TARGET_FROM_COLUMN"))
            {                
                String tableName = request.getParameter("tableName");
                String columnName = request.getParameter("columnName");
                // Column lookups from this target pass no extra criteria map.
                responseContent.append(BusinessRulesEditorUtils.getHTMLDataForTableColumnMatchingCriteria(project,
                    tableName,columnName,autoCompleteValue,null,resultSetLimit));
            }
            else
            {
                throw new Exception("Unknown target: '"+target+"'");
            }

            // The whole fragment is written in one call, only after the target was recognised and
            // the lookup succeeded.
            response.getWriter().println(responseContent.toString());
        }
        catch(SocketException se)
        {
            // the client closed the connection; nothing to send
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // The message is escaped because it can contain request text, such as the unknown
            // target name.
            response.getWriter().println(
                    "<errors><error>"+escapeMarkup(e.getMessage())+"</error></errors>");
        }        
    }

    // escapes markup characters so request data in error messages is returned as text
    private static String escapeMarkup(String text)
    {
        // A null message gives null, which the caller's concatenation prints as the text "null".
        if (text == null)
        {
            return null;
        }
        // The ampersand is replaced first so the entities added next are not escaped again; "<"
        // becomes "&lt;", not "&amp;lt;".
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&#39;");
    }
    
}
