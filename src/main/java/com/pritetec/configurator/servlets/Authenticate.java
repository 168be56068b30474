/*
 * Handles login, logout, forced logout, the connected-user list and scheduling or aborting a
 * server shutdown, and at servlet start it loads configuration, starts background job workers,
 * creates the temp folder and starts the temp file cleaner. Every request first re-reads and
 * decrypts the license file into the servlet context, then dispatches on the "action" parameter;
 * any Exception forwards to login.jsp with its message. Connected users are tracked in one
 * servlet-context map from user id to HttpSession, which login, logout, the user list and the
 * shutdown thread all read and rewrite. The static shutdown fields are set by requests and polled
 * by a separate ShutdownTimer thread, and logout, the timer's final pass and startWorkers all lock
 * on Authenticate.class.
 */
package com.pritetec.configurator.servlets;

import com.bea.core.repackaged.springframework.util.Assert;
import com.zenrilin.configurator.license0001.LicenseDocument;
import com.pritetec.configurator.autoinjectors.general.GeneralConstants;
import com.pritetec.configurator.dao.ProjectDao;
import com.pritetec.configurator.dao.SystemGenerationHistoryDao;
import com.pritetec.configurator.dao.UserDao;
import com.pritetec.configurator.domain.Project;
import com.pritetec.configurator.domain.User;
import com.pritetec.configurator.foundation.FoundationFieldManager;
import com.pritetec.configurator.scenario.generation.manager.scriptfifo.ScriptFifoManager;
import com.pritetec.configurator.utility.Config;
import com.pritetec.configurator.utility.CurrentProjectContextHolder;
import com.pritetec.configurator.utility.LicenseEncryptor;
import com.pritetec.configurator.utility.SCUtil;
import com.pritetec.configurator.utility.SpringUtil;
import com.pritetec.configurator.utility.TempFileCleaner;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.xmlbeans.XmlException;

public class Authenticate extends HttpServlet implements HttpSessionListener {

    private static final String CONTENT_TYPE = "text/html; charset=UTF-8";
    public static final String ATTRIBUTE_LICENSE_VALUES = "LICENSE_VALUES";
    public static final String SESSION_ATTRIBUTE_LOGGED_IN = "LOGGED_IN";
    public static final String SESSION_ATTRIBUTE_USER_ID = "USER_ID";
    public static final String SESSION_CONTEXT_CURRENT_CONNECTED_USERS = "currentConcUsers";
    
    public static final String COMMAND_INITIATE_SHUTDOWN = "INITIATE_SHUTDOWN";
    public static final String COMMAND_ABORT_SHUTDOWN = "ABORT_SHUTDOWN";
    public static final String SHUTDOWN_TIME_REMAINING_MS = "SHUTDOWN_TIME_REMAINING_MS";
    public static final String SHUTDOWN_TIME_MINUTES = "SHUTDOWN_TIME_MINUTES";
    public static final String SHUTDOWN_MESSAGE = "SHUTDOWN_MESSAGE";
 
    /**
     * Set to true only by ShutdownTimer once the scheduled time passes, and reset by an abort;
     * while true, validateLogin refuses every login.
     */
    private static boolean isServerShutdown=false;
    public static synchronized boolean isServerShutdown() {
        return isServerShutdown;
    }
    
    /**
     * Null means no shutdown is scheduled; the timer loop and getServerShutdownMessage both test
     * for null.
     */
    private static Long serverShutdownTime = null; // the time for which the server has been scheduled to be shutdown
    public static Long getServerShutdownTime() {
        return serverShutdownTime;
    }
    
    private static String serverShutdownMessage = null; // the message displayed to the users about the upcoming server shutdown
    public static String getServerShutdownMessage() {
        // With nothing scheduled this yields an empty string; otherwise it builds the banner that
        // ShutdownTimer prints to stderr every 5 seconds.
        if (serverShutdownTime == null) return "";
        return 
              "!!!------------------------------\n" +
              "!!!SERVER SHUTDOWN SCHEDULED FOR: " + SCUtil.getStandardDateAsString(new Date(serverShutdownTime)) + "\n" +
              "!!!CURRENT SYSTEM TIME          : " + SCUtil.getStandardDateAsString(new Date(System.currentTimeMillis())) + "\n" +
              "!!!SHUTDOWN MESSAGE             : " + serverShutdownMessage + "\n" +
              "!!!------------------------------\n";
    }
    
    public Authenticate() {
        super();           
    }

    @Override
    public void init(ServletConfig config) throws ServletException {
        // All setup steps share one try, so a failure in an earlier step skips the later ones; the
        // exception is only printed and the servlet still comes up.
        super.init(config);
        try {
        	Config.updateConfigProperties();
            SpringUtil.setStaticServletContext(this.getServletContext());
            // Runs after the servlet context is handed to SpringUtil, because startWorkers looks
            // up a DAO bean through it.
            startWorkers();
            createTempFolders();
            startTempFileCleaner();
            FoundationFieldManager.parseFoundationConfigs();
        } catch(Exception e)  {
            e.printStackTrace();
        }
    }

    public void doGet(HttpServletRequest request, HttpServletResponse response)throws ServletException, IOException {
        response.setContentType(CONTENT_TYPE);
        // doPost does not set the content type itself, so only GET requests get CONTENT_TYPE here.
        doPost(request, response);
    }

    public void doPost(HttpServletRequest request,HttpServletResponse response)throws ServletException, IOException {
    	
    	// Failures here are thrown as Error, which the catch(Exception) below does not catch, so a
    	// missing or unreadable license fails the request before any action runs.
    	processLicenseFile(request); // refresh the license on every request
    	
        String userName = (String) request.getParameter("username");
        // Used only by the logout and forceLogout actions, which may name a user other than the
        // caller.
        Integer userIdParam = SCUtil.getIntegerProperty(request,"userId");
        String password = (String) request.getParameter("password");
        String action = (String) request.getParameter("action");
        // getSession(false) yields null when the client has no session, so no session is created
        // just by calling this servlet.
        HttpSession session =  request.getSession(false);
        try{
            if (action!=null && action.equalsIgnoreCase("logout")){
                logout(userIdParam);
                response.sendRedirect("login.jsp"); // Don't depend on the ultimate page after logout, this is why we always send it to login
            } else if (action!=null && action.equalsIgnoreCase("forceLogout")){
                // forceLogout needs an existing session; it ends the session of the user named by
                // userId, not the caller's, and returns to the list.
                if (session==null)
                    response.sendRedirect("login.jsp");
                else {
                    logout(userIdParam);
                    response.sendRedirect("userSessionList.jsp");
                }
            } else if (action!=null && action.equalsIgnoreCase("usersSession")){
                if (session==null)
                    response.sendRedirect("login.jsp");
                else {
                	ServletContext sc= getServletContext(); 
                    // getUsersSession drops timed-out sessions and stores the pruned map back in
                    // the context before it is copied into the caller's session for
                    // userSessionList.jsp.
                    Map<Integer,HttpSession> usersSession = getUsersSession(sc);
                    session.setAttribute("usersSession",usersSession);
                    response.sendRedirect("userSessionList.jsp");
                }
            } else if (action!=null && action.equals(COMMAND_INITIATE_SHUTDOWN)) {
                // A non-admin makes Assert throw IllegalArgumentException, which the catch below
                // turns into a forward to login.jsp.
                Assert.isTrue(CurrentProjectContextHolder.getUser().isAdmin());
            	int timeToShutdownInMinutes = SCUtil.getIntegerProperty(request,SHUTDOWN_TIME_MINUTES);
            	String shutdownMessage = request.getParameter(SHUTDOWN_MESSAGE);
            	// These Errors are not Exceptions, so they skip the catch below and propagate out
            	// of doPost instead of forwarding to login.jsp.
            	if (timeToShutdownInMinutes<=0) {
            		throw new Error("You may not specify a shutdown interval of less than 1 minute."); 
            	}
            	if (shutdownMessage==null || shutdownMessage.trim().length()==0) {
            		throw new Error("You may not specify an empty shutdown message."); 
            	}
            	// The deadline is an absolute epoch time in milliseconds; for example 5 minutes
            	// gives now + 5 * 60 * 1000 = now + 300000.
            	serverShutdownTime = (System.currentTimeMillis() + timeToShutdownInMinutes * 60 * 1000);
            	serverShutdownMessage = shutdownMessage;
            	// Each call starts a new timer thread; all of them poll the same static deadline.
            	ShutdownTimer.initiateShutdown(this);
                response.sendRedirect("version.jsp"); 
            } else if (action!=null && action.equals(COMMAND_ABORT_SHUTDOWN)) {
                Assert.isTrue(CurrentProjectContextHolder.getUser().isAdmin());
            	// Clearing the deadline makes any running timer loop exit at its next check
            	// without logging anyone out, and resetting the flag lets logins succeed again.
            	serverShutdownTime = null;
            	serverShutdownMessage = null;
            	isServerShutdown=false;
                response.sendRedirect("version.jsp"); 
            } else {
                 // Any other or missing action is treated as a login attempt.
                 validateLogin(request, response, userName, password, session);
            }            
        } catch(Exception ex) {
            ex.printStackTrace();
            // The exception message goes to login.jsp as the error-login parameter; forward keeps
            // the same request and response.
            String urlError = "login.jsp?error-login=" + ex.getMessage();
            request.getRequestDispatcher(urlError).forward(request, response);
        }
    }

    /**
     * Background thread that waits for the scheduled deadline and then logs out every connected
     * user; it keeps the servlet only to reach its context and its logout method.
     */
    private static class ShutdownTimer implements Runnable {
    	private Authenticate authenticate;
    	ShutdownTimer(Authenticate authenticate) {
    		this.authenticate = authenticate;
    	}
    	
    	public static void initiateShutdown(Authenticate authenticate) {
    		Thread t = new Thread(new ShutdownTimer(authenticate));
    		t.start();
    	}
    	
    	@Override
        public void run() {
    		// Polls every 5 seconds, printing the banner each time; the loop ends when the
    		// deadline passes or when an abort sets it to null.
    		while (serverShutdownTime!=null && System.currentTimeMillis()<serverShutdownTime) {
    			System.err.println(getServerShutdownMessage());
    			try {
    				Thread.currentThread().sleep(5000);
    			} catch (Throwable t) {
    				throw new Error(t);
    			}
    		}
    		// Checked again so that an abort ends the thread quietly while an expired deadline
    		// shuts the server down.
    		if (serverShutdownTime!=null && System.currentTimeMillis()>=serverShutdownTime) {
    			// Same lock as logout, startWorkers and isServerShutdown(), so the flag flips and
    			// the logouts run without interleaving with those.
    			synchronized(Authenticate.class) {
    				isServerShutdown =true;
    				Map<Integer,HttpSession> usersSession = getUsersSession(authenticate.getServletContext());
    				for (int userId: usersSession.keySet()) {
    					authenticate.logout(userId);
    				}
    			}
    		}
    	}
    }
    
    /**
     * Refuses logins during shutdown, resolves the user, picks a working project, replaces any
     * earlier session of the same user, runs the license check against live sessions, then
     * registers the session and redirects to the main menu.
     */
    private void validateLogin(HttpServletRequest request, HttpServletResponse response, String userName, String password, HttpSession session) throws Exception, IOException {
        if (isServerShutdown()) { 
            throw new Exception("Server has been shutdown:  " + serverShutdownMessage);
        }
        Integer userId = SpringUtil.getBean(UserDao.class).validateLogin(userName,password);
        session.setAttribute("userName", userName);
        User user = SpringUtil.getBean(UserDao.class).getUser(userId);       
        Project defaultProject = SpringUtil.getBean(ProjectDao.class).getDefaultProject(userId); // this may be an enabled or not enabled project.  
        Project project = defaultProject; // start out assuming no magic here
        // The default project is kept only if the user can read it and it is enabled; otherwise
        // the user gets the placeholder project that forces a project selection.
        if (null!= project) {
            boolean defaultProjectReadPermission=user.hasReadPermission(project.getId());
            if (!defaultProjectReadPermission) {
                project = null; // User does not have read permission
            }
        }
        if (project==null || (!project.isEnabled())) {
        	project = Project.createNAProjectForLackOfProjectSelection();
        }
        ServletContext sc= getServletContext(); 
    	// The connected-user map lives in the servlet context; it is created here when no login
    	// has stored it yet.
    	Map<Integer,HttpSession> currentConnectedUsers =(Map<Integer,HttpSession>) sc.getAttribute(SESSION_CONTEXT_CURRENT_CONNECTED_USERS);
        if (currentConnectedUsers==null)
            currentConnectedUsers = new HashMap<Integer,HttpSession> ();
        // A user holds at most one entry: an earlier session for the same id is invalidated and
        // removed before the new one is registered.
        HttpSession tmp=currentConnectedUsers.get(userId);
        if(tmp!=null) {                
            logout(userId);
        }
	    
        // Pruned before the license check so the map passed to it holds only sessions that still
        // accept attributes.
        currentConnectedUsers=removeTimeoutSessions(currentConnectedUsers);
        LicenseDocument licenseDocument=(LicenseDocument)sc.getAttribute(ATTRIBUTE_LICENSE_VALUES);
        LicenseEncryptor.validateLicenseOnLicensedMachine(licenseDocument, request, session, currentConnectedUsers);
        // When the user logs in again from the same browser, logout above has just invalidated
        // this very session, so setAttribute throws IllegalStateException and a fresh session is
        // created instead.
        try {
            session.setAttribute(SESSION_ATTRIBUTE_LOGGED_IN,true);
        } catch (IllegalStateException ill) {
            session=request.getSession(true);
            session.setAttribute(SESSION_ATTRIBUTE_LOGGED_IN,true);
        }            
        // The map is written back to the context so other requests and the shutdown thread see
        // this login.
        currentConnectedUsers.put(userId,session);
        session.setAttribute(SESSION_ATTRIBUTE_USER_ID,userId);
        sc.setAttribute(SESSION_CONTEXT_CURRENT_CONNECTED_USERS, currentConnectedUsers);
        session.setAttribute(ATTRIBUTE_LICENSE_VALUES,licenseDocument);
        // Sets the current project and user id in CurrentProjectContextHolder before the working
        // project is written into the session.
        CurrentProjectContextHolder.setState(project.getId(),userId); 
        project.setWorkingProjectInHttpSession(session);            
        if(null!=defaultProject) { // This is a "record project access" only if there is a default project 
        	// Note user only gets this screen due to either having to select a project, OR ceasing to have read access to one.
        	// In the case where we have to reset to "N/A - User Selection Required", there is no default project, so no update
        	// to the database here.
        	SpringUtil.getBean(ProjectDao.class).recordProjectAccess(true);
        }
        response.sendRedirect("mainmenu.jsp");
    }	   
    
    /**
     * Always returns a non-null map of live sessions and replaces the context attribute with it,
     * so callers share the pruned copy.
     */
    public static Map<Integer,HttpSession> getUsersSession(ServletContext sc) {
        Map<Integer,HttpSession> hm =(Map<Integer,HttpSession>) sc.getAttribute(SESSION_CONTEXT_CURRENT_CONNECTED_USERS);
        if (hm==null)
            hm = new HashMap<Integer,HttpSession> ();
        hm=removeTimeoutSessions(hm);
        sc.setAttribute(SESSION_CONTEXT_CURRENT_CONNECTED_USERS, hm);
        return hm;
    }

    /**
     * Probes each session by setting a dummy attribute: an invalidated session throws
     * IllegalStateException and is left out. The input map is not changed and a new map is
     * returned; for example {1: live, 2: invalidated} yields {1: live}.
     */
    private static Map<Integer,HttpSession> removeTimeoutSessions(Map<Integer,HttpSession> hm){    
        Iterator<Integer> itera=hm.keySet().iterator();
        Map<Integer,HttpSession> newHM = new HashMap<Integer,HttpSession> ();
        while(itera.hasNext()) {
            Integer userIdKey=itera.next();
            HttpSession temp=hm.get(userIdKey);
            try{
                try {
                    temp.setAttribute("dummyAttribute","yes");
                } catch (java.lang.NullPointerException crazyExceptionThatShouldNotOccur) {
                    //If temp becomes null while this code is running, the ONLY time that code can possibly be reached 
                    // is if there is a race condition or some bug where two threads are running in this code at once.   
                    if (temp==null) {
                        throw new Error(crazyExceptionThatShouldNotOccur);
                    }
                }
                newHM.put(userIdKey,temp);
            }
            catch(IllegalStateException e)
            {
                // The session is timed out.  No need to do anything, and a new hash map will not be filled.
            }           
        }
        hm=null;
        return newHM;
}
    
    private void createTempFolders() {       
        try {                                          
            // mkdirs creates any missing parent folders; an already existing folder is left as is.
            File folder = new File(Config.getTempFolderRoot());
            folder.mkdirs();
	    } catch(Exception ex) {
	        ex.printStackTrace();
	    }   
    }
    
    /**
     * Holds the class lock so the read, remove and invalidate of the shared map cannot interleave
     * with the shutdown thread or another logout. An id with no entry does nothing, and a session
     * that is already invalid is ignored.
     */
    private void logout(Integer userIdParam) {
        //important to lock for the system this is why we synchronize (instead of performing the getattribute in a sessionDestroyed storing in a local variable)
        synchronized (Authenticate.class){
        	ServletContext sc= getServletContext();
        	Map<Integer,HttpSession> hm =(Map<Integer,HttpSession>) sc.getAttribute(SESSION_CONTEXT_CURRENT_CONNECTED_USERS);
            if (hm==null)
                hm = new HashMap<Integer,HttpSession> ();
            HttpSession temp=hm.get(userIdParam);
            hm.remove(userIdParam);
            if (temp!=null) {
            	try {
            		temp.invalidate();
            	} catch (IllegalStateException ex) {
            		
            	}
            }
        }
    }
                    
    public void sessionCreated(HttpSessionEvent event) {
    }

    // Logs that the session is over
    public void sessionDestroyed(HttpSessionEvent event){    
        System.out.println("Session " + event.getSession().getId() + " destroyed");
    }
            
    /**
     * Reads the whole license file, decrypts it and stores the result under the same key as
     * ATTRIBUTE_LICENSE_VALUES, which validateLogin then reads. Every failure is rethrown as an
     * Error.
     */
    private void processLicenseFile(HttpServletRequest request) {
    	FileInputStream fis = null;
    	try {
	        fis = new FileInputStream(GeneralConstants.CONFIGURATION_LICENCE_FILE); 
	        byte[]  encryptedLicense=IOUtils.toByteArray(fis);
	        LicenseDocument  licenseDocument = LicenseEncryptor.decryptLicense(encryptedLicense);
	        this.getServletConfig().getServletContext().setAttribute("LICENSE_VALUES",licenseDocument);
    	} catch (XmlException  e) {
    		throw new Error("Error processing decrypted license file.");
    	} catch (FileNotFoundException e) {        		
    		String msg;
    		try {
                // For a missing file this builds an HTML block holding the escaped temporary
                // license text and prints it. The Error thrown here is caught by the Throwable
                // handler just below and wrapped once more.
                msg=(  
                   		"<pre>\n"+        		
    	        			"--------------------------------------------\n"+
    	        			" ERROR - MISSING LICENSE FILE " + "\n"+
    	        			"--------------------------------------------\n"+
    	        			" PLEASE CONTACT NORTHWIND SOLUTIONS FOR A LICENSE KEY.  THEY WILL REQUIRE THE FOLLOWING TEXT IN ITS ENTIRETY.  (DO NOT SCREEN-CAPTURE): \n" +
    	        			"--------------------------------------------\n" +
    	        			StringEscapeUtils.escapeXml(LicenseEncryptor.generateTemporaryLicense(request).toString())+"\n" +
    	        			"--------------------------------------------\n" +
    	        		"</pre>\n"
    	        	);
    	        System.err.println(msg);
    	        throw new Error(msg);
    		} catch (Throwable tt) {
    			throw new Error(tt);
    		}
        } catch (Throwable t) {
        	throw new Error(t);
        } finally {
        	// closeQuietly also accepts null, which is the case when opening the file failed.
        	IOUtils.closeQuietly(fis);
        }
    }

    private void startTempFileCleaner() {
        try {    
        	// Three days is used unless TEMP_FOLDER_EXPIRY_DAYS is set; a value that does not
        	// parse is printed and the default is kept.
        	int expiryDays = 3;
        	try {
	        	String expiryDaysString = Config.getProperty("TEMP_FOLDER_EXPIRY_DAYS");
	        	if (expiryDaysString!=null) {
	        		expiryDays = Integer.valueOf(expiryDaysString);
	        	}
        	} catch (Exception e) {
        		e.printStackTrace();
        	}
        	
        	TempFileCleaner cleaner = new TempFileCleaner(expiryDays);                        
            cleaner.start();
	    } catch(Exception ex) {
	        ex.printStackTrace();
	    }   
    } 
    
    /**
     * Names are collected first and removed afterwards, so the context attributes are not changed
     * while they are still being enumerated.
     */
    private static void clearOldWorkerEntries(ServletContext sc) {
    	Set<String> namesToBeRemoved = new HashSet<String>();
    	Enumeration e = sc.getAttributeNames();
    	while (e.hasMoreElements()) {
    		String  name = (String)e.nextElement();
    		if (name.startsWith("Worker id: ")) {
    			namesToBeRemoved.add(name);
    		}
    	}
    	for (String nameToBeRemoved: namesToBeRemoved) {
    		System.err.println("Removing defunct worker thread from servlet context: "+nameToBeRemoved);
    		sc.removeAttribute(nameToBeRemoved);
    	}
    }
    
    private void startWorkers() {
        try {                                              
        	ServletContext sc = getServletContext();
        	SystemGenerationHistoryDao sghd = SpringUtil.getBean(SystemGenerationHistoryDao.class);
        	// Jobs recorded as running are cancelled before any new worker is started.
        	sghd.cancelAllRunningJobs(); 
        	startWorkers(sc,sghd);
	    } catch(Exception ex) {
	        ex.printStackTrace();
	    }   
    } 
    
    /**
     * Each call starts one more ScriptFifoManager for the job class; it is used by the startup
     * loop and by the control panel's addWorker command.
     */
    public static void addWorker(ServletContext sc, int jobClass) {
        ScriptFifoManager sfm = new ScriptFifoManager(jobClass, sc);        
        sfm.start();                      
    }
    
    /**
     * Replaced each time startWorkers runs; read through the synchronized getter.
     */
    private static Config.JobQueueConfiguration currentJobQueueConfiguration = null;
    public static synchronized Config.JobQueueConfiguration getCurrentJobQueueConfiguration() {
    	return currentJobQueueConfiguration;
    }
    
    /**
     * Locks Authenticate.class, marks the controller as started, drops old worker entries, reloads
     * the job queue configuration and starts the configured number of workers per job class. For
     * example {1: 2, 3: 1} starts three workers with a 500 ms pause after each, holding the lock
     * about 1.5 seconds.
     */
    public synchronized static void startWorkers(ServletContext sc, SystemGenerationHistoryDao sghd) {
        try {                                              
        	sc.setAttribute(BackgroundControllerPanelServlet.JOB_CONTROLLER_STATUS, BackgroundControllerPanelServlet.JOB_CONTROLLER_STATUS_START);
            System.out.println("A generation controller has been started...");    	
            
            clearOldWorkerEntries(sc);
            // scan for the new job queue configuration
            currentJobQueueConfiguration = Config.getJobQueueConfiguration();
            for (Map.Entry<Integer, Integer> entry: currentJobQueueConfiguration.getJobClassToWorkerCountMap().entrySet()) {
            	int numberOfWorkersToStart = entry.getValue();
            	for (int i=0; i<numberOfWorkersToStart; i++) {
            		addWorker(sc,entry.getKey());            
            		// Staggers the worker starts by half a second.
            		Thread.sleep(500);	            		
            	}
            }
	                     
	    } catch(Exception ex) {
	        ex.printStackTrace();
	    }   
    }   
    
}
