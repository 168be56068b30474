package com.pritetec.configurator;

import com.pritetec.configurator.domain.Project;
import com.pritetec.configurator.utility.CurrentProjectContextHolder;
import com.pritetec.configurator.utility.SCUtil;
import com.pritetec.configurator.utility.SpringUtil;

import java.io.IOException;
import java.util.UUID;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class SessionFilter
  implements Filter
{

	/**
	 * The window token that pages put in their sessionId parameter in place of the session id, which
	 * must not appear in a URL: a random value made once per session. A new session (a project
	 * switch) gets a new one, so the windows of the old session are refused.
	 */
	public static String getWindowToken(HttpSession session)
	{
		synchronized (session)
		{
			String token = (String) session.getAttribute("WINDOW_TOKEN");
			if (token == null)
			{
				token = UUID.randomUUID().toString();
				session.setAttribute("WINDOW_TOKEN", token);
			}
			return token;
		}
	}

	/**
	 * Returns true when the request carries no sessionId parameter or one equal, ignoring case, to
	 * the current session's window token. Otherwise it redirects to tokenerror.jsp and returns false,
	 * and the caller must not continue the chain. The session must be non-null; it is only called
	 * from the branch that has one.
	 */
	private boolean checkToken(HttpServletRequest req,HttpServletResponse res) throws Exception
	{
		HttpSession mySession = req.getSession(false);
		String previousSessionId = req.getParameter("sessionId");
		if (previousSessionId == null)
		{
			return true;
		}
		String sessionId = getWindowToken(mySession);
		if (previousSessionId.equalsIgnoreCase(sessionId))
		{
			return true;
		}
		System.out.println("INVALID REQUEST... SESSION IDS ARE DIFFERENT.");
		String msg =  "Your session timed out or you switched project. The page that you tried to access can not be displayed from this window.";
		String targetPage = "tokenerror.jsp";
		targetPage = targetPage + "?errorSyncToken=" + msg;
		res.sendRedirect(targetPage);
		return false;
	}

	public void destroy()
	{
	}

	public void doFilter(ServletRequest request, ServletResponse response,
		      FilterChain chain) throws ServletException, IOException
	{
		HttpServletRequest req = (HttpServletRequest) request;
		HttpServletResponse res = (HttpServletResponse) response;
		HttpSession mySession = ((HttpServletRequest) request).getSession(false);

		// Set before any parameter is read, including the sessionId read in checkToken, so
		// parameters decode as UTF-8.
		req.setCharacterEncoding("UTF-8");
		String url = req.getRequestURL().toString();
		// Only the last path segment is matched below, e.g. ".../app/pages/login.jsp" becomes
		// "login.jsp".
		int slashPos = url.lastIndexOf("/");
		url = url.substring(slashPos + 1, url.length());
		try
		{
			if (mySession == null)
			{
				// without a session only the login pages are let through
				int indexOf = url.indexOf("login.jsp");
				if(indexOf == -1){
					// "loginCNI.jsp" does not contain "login.jsp", so it needs its own check.
					indexOf = url.indexOf("loginCNI.jsp");
					if(indexOf == -1){
						String contextPath = req.getContextPath(); 
						res.sendRedirect(contextPath + "/" + "login.jsp?error-login=Session timeout. Please, login again.");
						return;	
					}
				}
				chain.doFilter(request, response);
				return ;
			}
			else
			{
				Boolean isLoggedIn = SCUtil.getBooleanFromHttpSession(mySession, "LOGGED_IN");
				
				int indexOf = url.indexOf("login.jsp");
				int indexOf2 = url.indexOf("ReloadImageServlet"); 
				int indexOf3 = url.indexOf("Authenticate"); 
				int indexOf4 = url.indexOf(".css"); 
				int indexOf5 = url.indexOf(".gif"); 
				
				// Any non-null LOGGED_IN value passes this gate, even false. Without one, only
				// login, image, authentication, .css and .gif requests pass; the rest invalidate
				// the session and redirect.
				if (isLoggedIn != null || indexOf != -1 || indexOf2 != -1 || indexOf3 != -1 || indexOf4 != -1 || indexOf5 != -1)
			    {
					if(checkToken(req,res))
					{
					    // The project state and the READ_ONLY permission check apply only when the
					    // flag is true and the Spring context is available.
					    if(isLoggedIn != null && isLoggedIn && !SpringUtil.isStaticServletContextNull()){
					        // expose the session's project state to the current thread
					        CurrentProjectContextHolder.setState(mySession);
							Project.checkPermissions(Project.PERMISSIONS_REQUIRED.READ_ONLY , true);
					    }
					    chain.doFilter(request, response);
					}
					// Returns whether or not checkToken redirected, because a redirected response
					// must not reach the chain.
					return;
			    }
				mySession.invalidate();
				String contextPath = req.getContextPath(); 
				res.sendRedirect(contextPath + "/" + "login.jsp?error-login=Session timeout! Please, login again");
				return;
			}				
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new ServletException(e.getMessage(), e);
		}
		catch (Error err)
		{
			System.out.println("Error caught in SessionFilter:");
			err.printStackTrace();
			// Errors are logged and rethrown unchanged. Exceptions are rethrown as a
			// ServletException with their message and cause.
			throw err;
		}
	}

	public void init(FilterConfig config)
		      throws ServletException
	{
	
	}
	
}
