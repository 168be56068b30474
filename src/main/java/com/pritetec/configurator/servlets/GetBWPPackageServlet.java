/*
 * Serves downloads for generation history entries. doGet reads the command parameter and does one
 * of three things: it zips the template Excel files from a temp folder for the project and history
 * entry, it streams one generated BWP file after a read-permission check, or it hands the request
 * to GenerationService. generateZipFile builds the templates zip once, using getAllExcelFile to
 * collect the .xls/.xlsx paths, and later requests reuse it. Any exception from these paths is
 * caught in doGet, stored in the session and turned into a redirect to the generation history
 * page.
 */
package com.pritetec.configurator.servlets;

import com.pritetec.configurator.autoinjectors.general.GeneralConstants;
import com.pritetec.configurator.dao.ProjectDao;
import com.pritetec.configurator.dao.SystemGenerationHistoryDao;
import com.pritetec.configurator.domain.Project;
import com.pritetec.configurator.domain.ProjectXUser;
import com.pritetec.configurator.scenario.bwp.BWPGenerator;
import com.pritetec.configurator.service.GenerationService;
import com.pritetec.configurator.utility.CurrentProjectContextHolder;
import com.pritetec.configurator.utility.FileType;
import com.pritetec.configurator.utility.SCUtil;
import com.pritetec.configurator.utility.SpringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.io.IOUtils;

public class GetBWPPackageServlet extends HttpServlet
{

	/**
	 * Sent as the content type for both the templates zip and the single BWP download.
	 */
	public static final String CONTENT_TYPE = "application/bwp";

	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException
	{
	    request.setCharacterEncoding("UTF-8");
		HttpSession mySession = request.getSession(false);
		try
		{
            String command = request.getParameter("command");
            		
			// Commands match case-insensitively; a missing or unrecognised command falls through
			// to the full BWP zip from GenerationService.
			if(command != null && command.equalsIgnoreCase("getTemplates"))
			{
				getTemplatesZipFile(request,response);
			}
            else if(command != null && command.equalsIgnoreCase("getSingleBWP"))
            {
                getSingleBWP(request,response);
            }			
			else
			{
				SpringUtil.getBean(GenerationService.class).getBWPZipFile(request, response);
			}
		}
		catch (Exception e)
		{
			// The exception is kept in the session under error-history, and a session is created
			// here if the request had none. The servlet API refuses a redirect once the response
			// is committed, so this redirect cannot be sent if a download had already started
			// writing.
			e.printStackTrace();
			Integer profileId = SCUtil.getIntegerProperty(request, "profileId");
			String url = "scn-generationhistory.jsp?profileId=" + profileId;
			if (mySession == null)
			{
				mySession = request.getSession();
			}
			mySession.setAttribute("error-history", e); 
			response.sendRedirect(url);
		}
	}

	
	/**
	 * Writes every Excel file under path into a zip named fileName inside path itself. The file
	 * list is gathered before the zip is opened, so the new zip is never one of its own entries.
	 */
	private void generateZipFile(String path,String fileName)
	{
		File src = new File(path);
		List<String> result = new ArrayList<String>();
		result = getAllExcelFile(src,result);
		String[] filenames = new String[result.size()];
        for(int i = 0;i < result.size();i++)
        {
        	filenames[i] = result.get(i);
        }

		ZipOutputStream out = null;
		try
		{
			// Create the ZIP file
			String outFilename = path + GeneralConstants.FOLDER_SEPARATOR + fileName;
			out = new ZipOutputStream(new FileOutputStream(outFilename));

			// Compress the files
			byte[] buf = new byte[1024];
			for (int i = 0; i < filenames.length; i++)
			{
				FileInputStream in = null;
				try
				{
					in = new FileInputStream(filenames[i]);

					String filename = filenames[i];
					// Entries are flat: the name is cut after the last backslash, or failing that
					// after the last slash, so C:\t\a.xls and /t/x/b.xlsx become a.xls and b.xlsx.
					// Two files with the same name in different subfolders give a duplicate entry,
					// which ZipOutputStream rejects with a ZipException, taking the IOException
					// path below.
					int shortFileNameIndex = filename.lastIndexOf("\\");
					if (shortFileNameIndex != -1)
					{
						filename = filename.substring(shortFileNameIndex + 1);
					}
					else
					{
						shortFileNameIndex = filename.lastIndexOf("/");
						if (shortFileNameIndex != -1)
						{
							filename = filename.substring(shortFileNameIndex + 1);
						}
					}

					// Add ZIP entry to output stream.
					out.putNextEntry(new ZipEntry(filename));
					// Transfer bytes from the file to the ZIP file
					int len;
					while ((len = in.read(buf)) > 0)
					{
						out.write(buf, 0, len);
					}
				}
				finally
				{
					IOUtils.closeQuietly(in);
				}
				// Complete the entry
				out.closeEntry();
			}
		}
		catch (IOException e)
		{
			// Write errors are logged and the partial zip is removed, so the caller finds no file
			// at the target path.
			e.printStackTrace();
			IOUtils.closeQuietly(out);
			new File(path + GeneralConstants.FOLDER_SEPARATOR + fileName).delete();
		}
		finally
		{
			IOUtils.closeQuietly(out);
		}
	}
	
	/**
	 * Walks src depth first and appends the absolute path of each file whose lower-cased name ends
	 * in the XLS or XLSX extension; other files are only reported on standard output. Recursive
	 * calls fill and return the same result list.
	 */
	private List<String> getAllExcelFile (File src,List<String> result)
	{
		if(src.isDirectory())
		{
			String[] list = src.list();
			for(int i = 0;i < list.length;i++)
			{
				String src1 = src.getAbsolutePath()+"/"+list[i];
				getAllExcelFile(new File(src1),result);
			}
		}else
		{
			if(src.getName().toLowerCase().endsWith(FileType.XLS.getFileExtension())
					|| src.getName().toLowerCase().endsWith(FileType.XLSX.getFileExtension()))
			{
				result.add(src.getAbsolutePath());
			}
			else
			{
				System.out.println("ERROR THE FILE IS NOT EXCEL FORMAT");
			}
		}
		return result;
	}
	
	
	/**
	 * Streams one BWP file for a history entry as injectorName.bwp. The project id comes from the
	 * job info for historySequence, and the file is sent only if the current user's permission
	 * entry for that project grants read access. A missing map, project id or entry counts as no
	 * permission.
	 */
	private void getSingleBWP(HttpServletRequest request, HttpServletResponse response) throws Exception
	{
        Integer historySequence = SCUtil.getIntegerProperty(request, "historySequence");
        
        Properties prop = SpringUtil.getBean(SystemGenerationHistoryDao.class).getJobInfo(historySequence); 
        Integer projectId = SCUtil.getIntegerProperty(prop, "PROJECT_ID");
		
        String fromLine = request.getParameter("fromLine");
        String injectorName = request.getParameter("injectorName");
        Integer userId = CurrentProjectContextHolder.getUserId();
        
		 boolean hasReadPermissionTemp = false;   
		 Map<Integer,ProjectXUser> currentUserProjectsPermissions = SpringUtil.getBean(ProjectDao.class).getProjectIdToProjectXUserMap(userId);

		 if (currentUserProjectsPermissions != null && projectId != null)
		 {
			 ProjectXUser projectPermissions = currentUserProjectsPermissions.get(projectId);
			 if (projectPermissions != null)
			 {
			 hasReadPermissionTemp = projectPermissions.hasReadPermission();
			 }
		 }
		
		 // Without permission an HTML message is written and the method returns normally, so doGet
		 // does not redirect.
		 if (!hasReadPermissionTemp)
		 {
			 response.setContentType("text/html");
			 PrintWriter out = response.getWriter();
			 response.setContentType("text/html");
			 out.println("</br></br>");
			 out.println("<center><font size='3' color='red'><b>");
			 out.println("You do not have READ permission to this project. Please contact your project Administrator.");
			 out.println("</b></font></center>");		 

			 return;
		 }		 
        
		InputStream inputStream = null;
		OutputStream out = null;
		try
		{
			File file = BWPGenerator.getSingleBWP(historySequence,fromLine);
			
			inputStream = new FileInputStream(file);		
			// A null injectorName gives the download name null.bwp, since string concatenation
			// renders null that way.
			StringBuffer headerFileNameBuffer = new StringBuffer(injectorName+".bwp");
			response.setContentType(CONTENT_TYPE);
			response.setHeader("Content-disposition", "attachment; filename=" + headerFileNameBuffer.toString());
			out = response.getOutputStream();
			IOUtils.copy(inputStream, out);

		}
		finally
		{
			// release resources
			IOUtils.closeQuietly(inputStream);
			IOUtils.closeQuietly(out);			
		}
	}
	
	
	/**
	 * Builds the templates zip for the current project and historySequence on the first request
	 * and streams it; later requests reuse the file already on disk. If generation failed and
	 * removed the zip, opening it throws FileNotFoundException, which doGet turns into a redirect.
	 */
	private void getTemplatesZipFile(HttpServletRequest request, HttpServletResponse response) throws Exception
	{
        Integer historySequence = SCUtil.getIntegerProperty(request, "historySequence");
		
		HttpSession mySession = request.getSession(false);
		Project myProjectSession = CurrentProjectContextHolder.getProject();
	    
		Integer projectId = myProjectSession.getId();
		String targetFolder = SCUtil.generateTempFolderName(CurrentProjectContextHolder.getProjectId(),historySequence);
					
		// For historySequence 7 the name is templates-<pid string>-historySequence7.zip, with the
		// middle part from SCUtil.getPidString.
		String zipFileName = "templates-" + SCUtil.getPidString(projectId) + "-historySequence" + historySequence  +  ".zip";
				

		File tempZipFile = new File(targetFolder + GeneralConstants.FOLDER_SEPARATOR + zipFileName);
		if (!tempZipFile.exists())
		{
			generateZipFile(targetFolder,zipFileName);
		}
		
		File zipFile = new File(targetFolder + GeneralConstants.FOLDER_SEPARATOR + zipFileName);				

		InputStream inputStream = null;
		OutputStream out = null;
		try
		{
			inputStream = new FileInputStream(zipFile);
			response.setContentType(CONTENT_TYPE);
			StringBuffer headerFileNameBuffer = new StringBuffer();
			headerFileNameBuffer.append("attachment; filename=");

			// Spaces become hyphens only in the header name; the file on disk keeps its original
			// name.
			String temp = zipFileName.replaceAll(" ", "-");

			headerFileNameBuffer.append(temp);
			
			// Set the download file name
			response.setHeader("Content-disposition", headerFileNameBuffer.toString());
			out = response.getOutputStream();
			IOUtils.copy(inputStream, out);
		}
		finally
		{
			IOUtils.closeQuietly(inputStream);
			IOUtils.closeQuietly(out);			
		}
	}

}
