/*
 * Uploads or resets a logo image, chosen by the "command" parameter, for the logo named by the
 * "source" parameter. upload takes the first file part from the multipart request through getImage
 * and stores it with SystemMiscDao. It then removes the "image-"+source session attribute and
 * redirects to closeImageWindow.jsp. Upload failures go to the session and back to imageLogo.jsp.
 * reset failures, and a missing command, surface as ServletException.
 */
package com.pritetec.configurator.servlets;

import com.pritetec.configurator.dao.SystemMiscDao;
import com.pritetec.configurator.utility.SCUtil;
import com.pritetec.configurator.utility.SpringUtil;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.fileupload.FileItem;

public class UploadLogoServlet extends HttpServlet {

    public void doGet(HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException {
    	doPost(request,response);
    }

    public void doPost(HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException {
		try {
		    String command= request.getParameter("command");
		    if (command.equalsIgnoreCase("upload")) {
		    	upload(request,response);
			} else if (command.equalsIgnoreCase("reset")) {
	        	reset(request,response);			
			}    	
		} catch (Exception e) {
			e.printStackTrace();
			throw new ServletException(e);
		}    
    }

	/**
	 * Returns the bytes of the first file part, or null if the request has none. Form fields are
	 * skipped.
	 */
	private byte[] getImage(HttpServletRequest request) throws Exception {
		int imageSizeLimit=200;
		List<FileItem> fileItems = SCUtil.getUploadedFileItems(request);			            
        Iterator<FileItem> itr = fileItems.iterator();
        byte[] output=null;
		while (itr.hasNext()) {
            FileItem item = itr.next();
            String requestFileName=item.getName();
            if (item.isFormField()) {
                String name = item.getFieldName();
                String value = item.getString();
            } else {
            	// The size is rounded down to whole thousands of bytes. For example, 200,999 bytes
            	// gives 200 and passes, while 201,000 gives 201 and is rejected.
            	long itemSize = item.getSize()/1000;
            	System.out.println("request file size: "+itemSize+" KB");            	
            	if (itemSize>imageSizeLimit) {
					throw new Exception("The image size is limited to "+imageSizeLimit+" KB. The uploaded image size was "+itemSize+" KB . Please try again.");		                        		
            	}
            	String fileExtension=SCUtil.getFileExtension(requestFileName);
        		// The extension is checked case-insensitively against jpg, jpeg, gif, bmp and png;
        		// the file content itself is not inspected.
        		if (fileExtension.equalsIgnoreCase("jpg")||
        				fileExtension.equalsIgnoreCase("jpeg")||
        				fileExtension.equalsIgnoreCase("gif")||
        				fileExtension.equalsIgnoreCase("bmp")||
        				fileExtension.equalsIgnoreCase("png")) {
        			//only from selected file types.    
        		} else {
                	throw new Exception("The file extension '"+fileExtension+"' is not supported");                    	
        		}
            	output=item.get();
            	// Only the first file part is used; any later files are ignored.
            	break;
            }
        }
		return output;
	}

	/**
	 * Resets the stored logo status for source and removes the session image attribute. Any
	 * exception reaches doPost and becomes a ServletException.
	 */
	private void reset(HttpServletRequest request, HttpServletResponse response) throws Exception {
		String source = request.getParameter("source");
		System.out.println("source="+source);		
		SystemMiscDao smd = SpringUtil.getBean(SystemMiscDao.class);
		smd.resetStatus(source);				
		HttpSession session = request.getSession();
		session.removeAttribute("image-"+source);
    	response.sendRedirect("closeImageWindow.jsp");			   				
	}

	private void upload(HttpServletRequest request, HttpServletResponse response) throws Exception {
		HttpSession session = request.getSession();
        String source = request.getParameter("source");
    	try {
            System.out.println("source="+source);
			byte[] image = getImage(request);
    		SystemMiscDao smd = SpringUtil.getBean(SystemMiscDao.class);
    		smd.saveLogoImage(image,source);
    		// Removing the attribute means the session no longer holds the image that was there
    		// before the upload.
    		session.removeAttribute("image-"+source);
        	response.sendRedirect("closeImageWindow.jsp");			   				    		
    		
    	} catch (Exception e) {
    		e.printStackTrace();
        	String url="imageLogo.jsp?source="+source;
        	session.setAttribute("error-upload-image",e);
        	response.sendRedirect(url);			    		
    	}		
	}
}
