/*
 * Builds zip archives in the configured temp folder from a generation history's scripts: a full
 * .bwp, a single-script .bwp, or a .zip of validation logs. getBWP writes each script's output,
 * using calculateScriptFileExtension to name the entries, then adds the job's control folder if
 * present. Finally addSpecificationFile writes a "Specifications" entry combining
 * getBWPSpecificationProperties with numbered per-script keys. getSingleBWP copies lines from a
 * dumping.txt file in the job's temp folder and writes an equivalent specification by hand. All
 * three builders open their stream through initOutputStream and read the project from
 * CurrentProjectContextHolder, so that context must be set for the right project first.
 */
package com.pritetec.configurator.scenario.bwp;

import com.zenrilin.configurator.navigation0004.EngineType;
import com.zenrilin.configurator.navigation0004.NavigationConstants;
import com.pritetec.configurator.autoinjectors.engines.api.APIEngine;
import com.pritetec.configurator.autoinjectors.general.GeneralConstants;
import com.pritetec.configurator.dao.ProjectGenerationDao;
import com.pritetec.configurator.dao.SystemGenerationHistoryDao;
import com.pritetec.configurator.dao.UserDao;
import com.pritetec.configurator.domain.Navigation;
import com.pritetec.configurator.domain.User;
import com.pritetec.configurator.scenario.bwp.specification.SpecificationWriter;
import com.pritetec.configurator.scenario.statistic.VOScript;
import com.pritetec.configurator.service.GenerationService;
import com.pritetec.configurator.service.NavigationService;
import com.pritetec.configurator.utility.Config;
import com.pritetec.configurator.utility.CurrentProjectContextHolder;
import com.pritetec.configurator.utility.Encryption;
import com.pritetec.configurator.utility.FileType;
import com.pritetec.configurator.utility.SCUtil;
import com.pritetec.configurator.utility.SpringUtil;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.CipherOutputStream;

import org.apache.commons.io.IOUtils;
import org.springframework.util.Assert;

public class BWPGenerator {
	
	/**
	 * The specification is a key/value list: history properties first, then SCRIPT_NAME_n,
	 * SCRIPT_TYPE_n and an optional SCRIPT_API_n or SCRIPT_ENGINE_n with n counting from 1, then
	 * SCRIPTS_COUNT. Names here already carry the extensions getBWP appended through setName.
	 */
	private static void addSpecificationFile(Integer historyId, ZipOutputStream zos,List<VOScript> generatedScripts)  throws Exception {
		
		SpecificationWriter specificationWriter=new SpecificationWriter();
		
		Properties props=getBWPSpecificationProperties(historyId);
		
		for (Iterator<Object> iterator=props.keySet().iterator();iterator.hasNext();) {
			String propName=(String)iterator.next();
			String propValue=props.getProperty(propName);
			specificationWriter.add(propName,propValue);
		}
		// Gathers template names of HTML-form scripts only, so the engine types come from one
		// batch lookup instead of one call per script.
		List<String> navigations = new ArrayList<String>();
		for(int i=0; i<generatedScripts.size(); i++) {
			VOScript voScript = generatedScripts.get(i);
			if(voScript.getType().equalsIgnoreCase(NavigationConstants.TYPE_HTMLFORM.toString())) {
				navigations.add(voScript.getTemplateScriptName());
			}
		}
		Map<String,EngineType.Enum> navigationNameToEngineTypeMap = SpringUtil.getBean(NavigationService.class).getNavigationNameToEngineTypeMap(navigations);
	
		int scriptNumber=0;
		for(int i=0; i<generatedScripts.size(); i++) {
		
			VOScript voScript = generatedScripts.get(i);
	    	String fileName = voScript.getName();
	    	String fileType = "";
			// lastIndexOf takes the last dot, so "a.b.il" gives type "IL".
			int indexDot = fileName.toLowerCase().lastIndexOf(".");
			if ((voScript.getType()).equals("API")) {
				fileName = fileName + FileType.XML.getFileExtension();
				fileType = "API";
			} else {
				// if there is no "." in the script name
				if(indexDot == -1) {
					fileName = fileName + ".fld" ;
					fileType = "FLD";
				} else {
					String temp = fileName.substring((indexDot+1));
					fileType = temp.toUpperCase();
				}
			}
			scriptNumber++;
			specificationWriter.add("SCRIPT_NAME_"+scriptNumber,fileName);
			specificationWriter.add("SCRIPT_TYPE_"+scriptNumber,fileType);
			EngineType.Enum engineType=null;
			if ((voScript.getType()).equalsIgnoreCase("API")) {
				specificationWriter.add("SCRIPT_API_"+scriptNumber,String.valueOf(voScript.getScriptId()));
			} else {
				// Only scripts whose template name has an entry in the map get a SCRIPT_ENGINE_
				// key; the map was requested for HTML-form names only.
				engineType=navigationNameToEngineTypeMap.get(voScript.getTemplateScriptName());
			}
			if (null!=engineType) {
				specificationWriter.add("SCRIPT_ENGINE_"+scriptNumber,engineType.toString());
			}
		}
		specificationWriter.add("SCRIPTS_COUNT",String.valueOf(scriptNumber));
		// Written after all script entries, which getBWP has already added to the same stream.
		ZipEntry scriptZipEntry = new ZipEntry("Specifications");
		zos.putNextEntry(scriptZipEntry);
		specificationWriter.save(zos);
		zos.closeEntry();
	}
	

	/**
	 * Entry order is scripts, then the control folder, then the specification. A null script type
	 * throws here, and an unknown type throws from calculateScriptFileExtension. Each VOScript's
	 * name is changed in place to include its extension, which addSpecificationFile depends on.
	 */
	public static File getBWP(Integer historyId, Integer jobId) throws Exception {
		
		List<VOScript> generatedScripts = SpringUtil.getBean(ProjectGenerationDao.class).getGeneratedScripts(historyId,false);
		
	    ZipOutputStream zos = null;
	    File zipFileTemp = File.createTempFile("tempBWP", ".bwp", Config.getTempFolderRootAsFile());
	    try{
	    	zos = initOutputStream(historyId,zipFileTemp);
		    for(int i=0; i<generatedScripts.size(); i++) {
		    	VOScript gs = generatedScripts.get(i);
		    	String fileName = gs.getName();
		    	String type=gs.getType();
		    	if (null==type) {
		    		throw new Exception("no injector type for this injector: '"+fileName+"'");
		    	}
		    	fileName = fileName+BWPGenerator.calculateScriptFileExtension(fileName,type);
		    	gs.setName(fileName);
				if (type.equalsIgnoreCase("API")) {
					APIEngine.addOutputToArchive(zos,jobId,gs.getName(),gs.getScriptId());
				} else {
			    	ZipEntry scriptZipEntry = new ZipEntry(gs.getName());
					zos.putNextEntry(scriptZipEntry);
					if (!type.equalsIgnoreCase(NavigationConstants.TYPE_NEWFLDFORM.toString()) && !type.equalsIgnoreCase(NavigationConstants.TYPE_HTMLFORM.toString())) {
						String text = SpringUtil.getBean(ProjectGenerationDao.class).getOutputFromOldEngine(gs.getScriptId());
						// Empty or null old-engine output is replaced by one space so the entry
						// has content.
						if(text == null || text.length() == 0) {
							text = " ";
						}	
						// getBytes() uses the platform default charset, whereas getSingleBWP
						// writes UTF-8.
						byte[] data = text.getBytes();
						zos.write(data);
					} else {
						SpringUtil.getBean(ProjectGenerationDao.class).addToZIPOutputFromNavigation(gs.getScriptId(), zos, false);
					}
					zos.closeEntry();								
				}
		    }
		    // The control folder lives under the job's temp folder and is archived only when it
		    // exists as a directory.
		    File controlFolder = new File(new File(SCUtil.generateTempFolderName(CurrentProjectContextHolder.getProjectId(),jobId)),"control");
		    if (controlFolder.exists() && controlFolder.isDirectory()) {
		    	APIEngine.addFolderToArchive(zos,controlFolder);
		    }
			addSpecificationFile(historyId,zos,generatedScripts);
	    } finally {
	    	// Closing finishes the zip's trailing data and closes the underlying cipher or file
	    	// stream; exceptions from closing are swallowed.
	    	IOUtils.closeQuietly(zos);
	    }
	    
	    return zipFileTemp;
	}
	
	/**
	 * Examples: FLDFORM "orders" gives ".fld" while FLDFORM "orders.txt" gives ""; NEWFLDFORM
	 * always gives ".fld"; HTMLFORM gives ".il"; API gives "". Any other type throws.
	 */
	public static String calculateScriptFileExtension(String fileName, String type) throws Exception {
		String toReturn="";
		if (type.equalsIgnoreCase(NavigationConstants.TYPE_FLDFORM)) {
			if (fileName.toLowerCase().indexOf(".") == -1) {
				toReturn = ".fld";
			}
		} else if (type.equalsIgnoreCase(NavigationConstants.TYPE_NEWFLDFORM.toString())) {
			toReturn = ".fld";
		} else if (type.equalsIgnoreCase(NavigationConstants.TYPE_HTMLFORM.toString())) {
			toReturn = ".il";
		} else if (type.equalsIgnoreCase("API")) {
		} else {
			throw new Exception("Unknown injector type: '"+type+"' for this injector: '"+fileName+"'");
		}
		return toReturn;
	}

  /**
   * Any exception is printed and yields empty Properties, so the specification then holds only
   * script keys. The host name falls back to "N/A" when it cannot be resolved.
   */
  public static Properties getBWPSpecificationProperties(Integer historyId) {
    try {
      Properties properties = SpringUtil.getBean(GenerationService.class).getHistoryProperties(historyId);
      String hostName="";
     	try
      {
        InetAddress addr = InetAddress.getLocalHost();
        hostName = addr.getHostName();
      }
      catch (UnknownHostException e)
      {
      	hostName="N/A";
      }
      properties.put("SPEC_HEADER_SERVER_NAME", hostName);
      properties.put("SPEC_HEADER_PROJECT_NAME", CurrentProjectContextHolder.getProject().getName());
      // stored as a String so that Properties.getProperty can read it back
      properties.put("SPEC_HEADER_GENERATION_ID", String.valueOf(historyId));
      return properties;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return new Properties();
  }

  /**
   * Job info is read by history sequence: PARAM2 holds the injector type, PARAM3 the injector name
   * and PARAM4 the filters. The assertion requires the job's project to be the current context
   * project.
   */
  public static File getSingleBWP(Integer historySequence, String fromLine) throws Exception {
      Properties genProperties = SpringUtil.getBean(SystemGenerationHistoryDao.class).getJobInfo(historySequence);
	    Integer historyId = SCUtil.getIntegerProperty(genProperties,"HISTORY_ID");
	    int historyIdInt=Integer.valueOf(historyId);
	    Integer projectId = SCUtil.getIntegerProperty(genProperties,"PROJECT_ID");
	    Assert.isTrue(projectId.equals(CurrentProjectContextHolder.getProjectId()));
	    String injectorName = genProperties.getProperty("PARAM3");
	    String injectorType = genProperties.getProperty("PARAM2");
	    String inclusiveFilters = genProperties.getProperty("PARAM4");
	    String targetFolder = SCUtil.generateTempFolderName(CurrentProjectContextHolder.getProjectId(),historySequence);
	    
		  ZipOutputStream zos = null;
		   try{
			  String fileExtension=null;
				if (injectorType.equalsIgnoreCase(NavigationConstants.TYPE_NEWFLDFORM.toString())) {
					fileExtension = "fld";
				} else if (injectorType.equalsIgnoreCase(NavigationConstants.TYPE_HTMLFORM.toString())) {
					fileExtension = "il";
				}
			    File zipFileTemp = File.createTempFile("tempBWP", ".bwp", Config.getTempFolderRootAsFile());
				zos = initOutputStream(historyIdInt,zipFileTemp);
				// The same name is reused for SCRIPT_NAME_1. Example: history 42, injector
				// "Orders", HTML form gives "1-gen42-Orders.il".
				String header = "1-gen"+historyId+"-";
		    	ZipEntry scriptZipEntry = new ZipEntry(header+injectorName+"."+fileExtension);
				zos.putNextEntry(scriptZipEntry);
				// Now process the file 
				String fileName = "dumping.txt";
				BufferedReader br = null;
				File tempFile = new File(targetFolder+GeneralConstants.FOLDER_SEPARATOR+"dumping.txt");
			     Reader fr=null;
				try {
					fr = new InputStreamReader( new FileInputStream(tempFile), "UTF-8");
					br = new BufferedReader(fr);
					// A null fromLine leaves -1, so every line passes the counter >= fromLineInt
					// test.
					int fromLineInt = -1;
					if (fromLine!=null) {
						fromLineInt = Integer.valueOf(fromLine);
					}
					int counter = 0;
					boolean isIterationStarted = false;
					for ( String lineIn = null; (lineIn = br.readLine()) != null; ) {
						counter++;
						if (!isIterationStarted && lineIn.startsWith("# ITERATION NUMBER")) {
							isIterationStarted = true;
						}
						if (!isIterationStarted) {
							// Each line is re-terminated with "\n" and encoded as UTF-8, whatever
							// the file's original line endings were.
							byte[] data = (lineIn+"\n").getBytes("UTF-8");
							zos.write(data);
							continue;
						}
						if (counter >= fromLineInt) {
							byte[] data = (lineIn+"\n").getBytes("UTF-8");
							zos.write(data);														
						} else {
							continue;
						}
					}					
				} catch (Exception e) {
					e.printStackTrace();
					throw e;
				} finally{
					IOUtils.closeQuietly(br);
					IOUtils.closeQuietly(fr);
				}
				zos.closeEntry();

				// Add Specification File
				scriptZipEntry = new ZipEntry("Specifications");
				zos.putNextEntry(scriptZipEntry);
				
				// The specification is written line by line here, not through SpecificationWriter,
				// with keys matching the ones getBWP produces.
				UserDao userDao=SpringUtil.getBean(UserDao.class);
				User user=userDao.getUser(CurrentProjectContextHolder.getUserId());
				
				// The current context user id must resolve to a user, since first and last name
				// are read from it.
				zos.write(("SPEC_HEADER_GENERATED_BY="+user.getFirstName()+" "+user.getLastName()+"\n").getBytes());
				zos.write(("SPEC_HEADER_INJECTOR_NAME="+injectorName+"\n").getBytes());				
				zos.write(("SPEC_HEADER_FILTERS="+inclusiveFilters+"\n").getBytes());

				String hostName="";
				try
			    {
			      InetAddress addr = InetAddress.getLocalHost();
			      hostName = addr.getHostName();
			    }
			    catch (UnknownHostException e)
			    {
			    	hostName="N/A";
			    }
			    
				zos.write(("SPEC_HEADER_SERVER_NAME="+hostName+"\n").getBytes());				
				zos.write(("SPEC_HEADER_PROJECT_NAME="+CurrentProjectContextHolder.getProject().getName()+"\n").getBytes());				
				zos.write(("SPEC_HEADER_GENERATED_ON="+(new Date())+"\n").getBytes());
				
				zos.write(("SCRIPT_NAME_1="+header+injectorName+"."+fileExtension+"\n").getBytes());
				zos.write(("SCRIPT_TYPE_1="+(fileExtension)+"\n").getBytes());
				
				// Only HTML-form injectors get an engine line, looked up by injector name.
				if (injectorType.equalsIgnoreCase(NavigationConstants.TYPE_HTMLFORM.toString())) {
					Navigation navigation=SpringUtil.getBean(NavigationService.class).getNavigationByName(injectorName);
					zos.write(("SCRIPT_ENGINE_1="+navigation.getEngineType()+"\n").getBytes());					
				}
				
				zos.write(("SCRIPTS_COUNT=1\n").getBytes());
				
			   zos.closeEntry();
		    // The return runs before the outer finally closes the stream, so the caller receives a
		    // finished archive.
		    return zipFileTemp;
		   } finally{
			   IOUtils.closeQuietly(zos);
		   }
	}

	/**
	 * Uses the generated-scripts lookup with true, gives each entry the script name plus ".html",
	 * and adds no specification entry.
	 */
	public static File getValidationLogs(Integer historyId) throws Exception {
		List<VOScript> generatedScripts = SpringUtil.getBean(ProjectGenerationDao.class).getGeneratedScripts(historyId,true);
	    ZipOutputStream zos = null;
	    File zipFileTemp = File.createTempFile("tempBWP", ".zip", Config.getTempFolderRootAsFile());
	    try{
	    	zos = initOutputStream(historyId,zipFileTemp);
		    // Prints the script count to standard output.
		    System.out.println("generatedScripts.size():"+generatedScripts.size());
		    for(int i=0; i<generatedScripts.size(); i++) {
		    	VOScript gs = generatedScripts.get(i);
		    	String fileName = gs.getName();
		    	String type=gs.getType();
		    	ZipEntry scriptZipEntry = new ZipEntry(fileName+".html");
				zos.putNextEntry(scriptZipEntry);
				if(!type.equalsIgnoreCase(NavigationConstants.TYPE_NEWFLDFORM.toString()) && !type.equalsIgnoreCase(NavigationConstants.TYPE_HTMLFORM.toString())){
					String text = SpringUtil.getBean(ProjectGenerationDao.class).getOutputFromOldEngine(gs.getScriptId());
					if(text == null || text.length() == 0) {
						text = " ";
					}	
					byte[] data = text.getBytes();
					zos.write(data);							
				}else{
					SpringUtil.getBean(ProjectGenerationDao.class).addToZIPOutputFromNavigation(gs.getScriptId(), zos, true);
				}
				zos.closeEntry();
		    }
	    }finally{
	    	IOUtils.closeQuietly(zos);
	    }
	    return zipFileTemp;
	}


		/**
		 * Whether to encrypt is decided per history. When it is, the zip writes through a
		 * CipherOutputStream over the buffered file stream, so the bytes on disk are encrypted.
		 * Closing the returned stream closes the whole chain.
		 */
		private static ZipOutputStream initOutputStream(Integer historyId, File zipFileTemp) throws Exception {
		BufferedOutputStream fileOutputStream = new BufferedOutputStream(new FileOutputStream(zipFileTemp));
		ZipOutputStream zipOutputStream=null;
		boolean isEncryptedBWP=SpringUtil.getBean(GenerationService.class).hasEncryptedBwp(historyId);
		if (isEncryptedBWP) {
			CipherOutputStream cipherOutputStream = new CipherOutputStream(fileOutputStream, Encryption.getEncryptedCipherInstance());
			zipOutputStream=new ZipOutputStream(cipherOutputStream);
		} else {
			zipOutputStream=new ZipOutputStream(fileOutputStream);
		}
		zipOutputStream.setMethod(ZipOutputStream.DEFLATED);
		return zipOutputStream;
	}
	
}
