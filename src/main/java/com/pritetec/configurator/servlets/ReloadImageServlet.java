/*
 * Serves image bytes for the "source" parameter. It looks first in a per-session cache keyed
 * "image-"+source, then at the logo from SystemMiscDao, then at a file in the web application's
 * images folder. init refreshes Config and passes the servlet context to SpringUtil before any
 * request is handled.
 */
package com.pritetec.configurator.servlets;

import com.pritetec.configurator.autoinjectors.general.GeneralConstants;
import com.pritetec.configurator.dao.SystemMiscDao;
import com.pritetec.configurator.utility.Config;
import com.pritetec.configurator.utility.SCUtil;
import com.pritetec.configurator.utility.SpringUtil;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.io.IOUtils;

public class ReloadImageServlet extends HttpServlet {		

	@Override
	public void init(ServletConfig config) throws ServletException {
		// super.init must run first so that getServletContext works in the next calls.
		super.init(config);
		Config.updateConfigProperties();
		SpringUtil.setStaticServletContext(getServletContext());
	}	

	private void loadImage(HttpServletRequest request,  HttpServletResponse response) throws Exception{		
		String source = request.getParameter("source");
		HttpSession session = request.getSession(false);
		byte[] imageBytes = null;		
		// Without an existing session nothing is cached, so each request reads the DAO or the file
		// again.
		if(session != null) {
			imageBytes = (byte[]) session.getAttribute("image-"+source);
		}
		if (imageBytes == null) {
	    	SystemMiscDao smd = SpringUtil.getBean(SystemMiscDao.class);
			imageBytes = smd.getLogoImage(source);
			if(imageBytes == null) {
				imageBytes = loadImageFromFile(source);
			}
		    // Whatever was found, including the file fallback, is cached, so later requests for
		    // the same source skip the DAO and the disk.
		    if(session != null) {
		    	session.setAttribute("image-"+source, imageBytes);
		    }
		}
		OutputStream stream = response.getOutputStream();
		stream.write(imageBytes);
	}


	/**
	 * "application" (any case) picks one file; any other source, including null, picks the other.
	 * A missing file returns a one-byte array instead of throwing, other I/O errors propagate, and
	 * the stream is closed quietly.
	 */
	private byte[] loadImageFromFile(String source)  throws Exception {
		FileInputStream in = null; 
		try {
			String applicationPath = getServletContext().getRealPath("/");
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			String imagePath = applicationPath+GeneralConstants.FOLDER_SEPARATOR+"images"+GeneralConstants.FOLDER_SEPARATOR;
			if("application".equalsIgnoreCase(source)) {
				imagePath+="SwiftConfigurator-Large.png";
			} else {
				imagePath+="RSC1.png";
			}
			try {
				in = new FileInputStream(imagePath);
				while (true) {
					int b = in.read();
					if (b == -1) {
						break;
					}
					bytes.write(b);
				}
				return bytes.toByteArray();
			} catch(FileNotFoundException ignored) {
			}
			return new byte[] { 0xb };
		} finally {
			IOUtils.closeQuietly(in);
		}
	}	

   /**
    * Overriding service sends every HTTP method to loadImage; exceptions go to SCUtil and are not
    * rethrown.
    */
   public void service(HttpServletRequest request,  HttpServletResponse response) throws ServletException, IOException {
		try{
			response.setHeader("Cache-Control", "no-cache");
			response.setHeader("Pragma", "no-cache");
			loadImage(request,response);
		}catch(Exception e){
			SCUtil.printStackTraceIfNotPageLoadAbortedException(e);
		}
   }

}
