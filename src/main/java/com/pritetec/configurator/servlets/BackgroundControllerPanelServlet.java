/*
 * Control panel for the background generation workers: it starts or stops the controller, adds a
 * single worker, or downloads all job records as a spreadsheet. Whether the controller runs is
 * tracked in the servlet-context attribute JOB_CONTROLLER_STATUS, which Authenticate.startWorkers
 * sets to START and this servlet sets to STOP. Every command except the export ends in a redirect
 * to backgroundControllerPanel.jsp, with an optional message.
 */
package com.pritetec.configurator.servlets;

import com.pritetec.configurator.dao.SystemGenerationHistoryDao;
import com.pritetec.configurator.utility.SCUtil;
import com.pritetec.configurator.utility.SpringUtil;
import com.pritetec.configurator.utility.WorkbookUtil;

import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.apache.poi.ss.usermodel.Workbook;

public class BackgroundControllerPanelServlet extends HttpServlet {

    private static final String CONTENT_TYPE = "text/html; charset=MS874";

    /**
     * Key of the servlet-context attribute that holds one of the two status values below.
     */
    public static final String JOB_CONTROLLER_STATUS = "JOB_CONTROLLER_STATUS";
    public static final String JOB_CONTROLLER_STATUS_START = "JOB_CONTROLLER_STATUS_START";
    public static final String JOB_CONTROLLER_STATUS_STOP = "JOB_CONTROLLER_STATUS_STOP";

    public void doGet(HttpServletRequest request, HttpServletResponse response)throws ServletException, IOException {
        doPost(request, response);
    }

    public void doPost(HttpServletRequest request,HttpServletResponse response)throws ServletException, IOException {
        response.setContentType(CONTENT_TYPE);
        try{
            // Without a command parameter the equalsIgnoreCase call below throws inside the try;
            // the exception is only printed and no redirect is sent.
            String command = request.getParameter("command");
            String message = null;
            SystemGenerationHistoryDao sghd = SpringUtil.getBean(SystemGenerationHistoryDao.class);
            ServletContext sc= getServletContext();
            if (command.equalsIgnoreCase("startScriptFifo")) {
            	String generationControllerStatus = SCUtil.getStringProperty(sc, JOB_CONTROLLER_STATUS, false);
            	// Starting again while the status is START is refused with a message, so a second
            	// set of workers is not launched.
            	if (generationControllerStatus!=null && generationControllerStatus.equals(JOB_CONTROLLER_STATUS_START)){
            		message="The Generation controller is already started.";
            	} else {
            		Authenticate.startWorkers(sc, sghd);
            	}
            } else if (command.equalsIgnoreCase("stopScriptFifo")) {
                // Stopping is refused while any job is active; otherwise the workers are cleaned
                // up and the status is set to STOP.
                if (sghd.isExistActiveJobs()) {
                       message="A job is currently under progress. Please cancel the generation before stopping the controller.";      
                } else {
                	sghd.cleanUpWorkers();
                	sc.setAttribute(JOB_CONTROLLER_STATUS, JOB_CONTROLLER_STATUS_STOP);
                }
            } else if (command.equalsIgnoreCase("addWorker")) {
            	// Adds one worker for the given job class whatever the controller status is.
            	int jobClass = SCUtil.getIntegerProperty(request,"jobClass");
            	Authenticate.addWorker(sc, jobClass);   
            } else if (command.equalsIgnoreCase("getAllJobRecordsAsExcel")) {
                getAllJobRecordsAsExcel(request,response);
                // Returns before forward because the response body has already been written.
                return;
            }
            forward(response, message);
        } catch(Exception e)  {
            e.printStackTrace();
        }
    }
    
    /**
     * The message is appended to the redirect URL as given.
     */
    private void forward(HttpServletResponse response,String message) {
        try {
            if(message!=null)
                response.sendRedirect("backgroundControllerPanel.jsp?message="+message);
            else
                response.sendRedirect("backgroundControllerPanel.jsp");                               
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }
    
    private void getAllJobRecordsAsExcel(HttpServletRequest request, HttpServletResponse response) throws IOException {
         OutputStream outS = null;
         try {         
             Workbook tempWB = SpringUtil.getBean(SystemGenerationHistoryDao.class).getAllJobRecordsAsExcel();
             String fileName = WorkbookUtil.getFilename("jobQueueRecords", tempWB);
             // reset clears headers set earlier, including the content type from doPost, before
             // the file name and workbook content type are set.
             response.reset();
             SCUtil.setFileNameToResponseHeaderDependsOnBrowser(request, response,  fileName);        
             WorkbookUtil.setResponseContentTypeForWorkbook(response,tempWB); 
             outS = response.getOutputStream();
             tempWB.write(outS);
         } finally {
             // The stream is closed even when writing fails; an IOException still reaches the
             // caller, where doPost prints it.
             IOUtils.closeQuietly(outS);
         }          
     }
    
}
