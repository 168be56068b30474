/*
 * Drives one form-generation run by delegating to an HTMLNavigationEngine that it builds with a
 * reference to itself and a shared GeneralMnt log. A caller first calls initByNavId or
 * initByNavName, which load the navigation and its inventories, map sections, load data, apply
 * filters and, in template mode, create the templates. generate then either returns an empty
 * string in template mode or runs the navigation and, when logging is on, writes the collected log
 * to disk. The history sequence names the temp folder and is passed to template creation, so it is
 * set before those steps.
 */
package com.pritetec.configurator.autoinjectors.engines.html;

import com.pritetec.configurator.autoinjectors.general.GeneralConstants;
import com.pritetec.configurator.autoinjectors.general.GeneralMnt;
import com.pritetec.configurator.autoinjectors.navigation.html.HTMLNavigationEngine;
import com.pritetec.configurator.utility.CurrentProjectContextHolder;
import com.pritetec.configurator.utility.SCUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.IOUtils;

public class HTMLEngine
{
	/**
	 * The same instance is handed to the navigation engine, and its log buffer is what generate
	 * writes to dumpingLog.txt.
	 */
	private final GeneralMnt generalMnt;
    /**
     * Not set by the constructor, so it stays null until setHistorySequence is called.
     */
    private Integer historySequence;
	private final HTMLNavigationEngine htmlNavigationEngine;
	private final String inclusiveFilters;
	private final boolean generateExcelTemplates;
	private final String validationChoices;
	/**
	 * Only the first element is read, as a Y/N flag for including a blank template, and only in
	 * template mode.
	 */
	private final List<String>params;
	private final boolean loggingStatus;
	
	public HTMLEngine(boolean loggingStatus, String inclusiveFiltersParam,boolean generateExcelTemplates,String validationChoices, List<String>params){
		this.generateExcelTemplates=generateExcelTemplates;
		this.inclusiveFilters=inclusiveFiltersParam;
		this.validationChoices=validationChoices;
		this.params=params;
		
		this.loggingStatus=loggingStatus;
		// Built before the navigation engine because that engine's constructor takes it.
		generalMnt=new GeneralMnt(loggingStatus);
		this.htmlNavigationEngine=new HTMLNavigationEngine(this,generalMnt);
	}
	
	/**
	 * Appends '#'-prefixed lines for host, project, date, navigation name and id, and labels, then
	 * a blank line, and returns the same buffer so calls can be chained. It reads the navigation
	 * held by the navigation engine, which the init methods load.
	 */
	public StringBuffer appendHeader(StringBuffer result){
		result.append("# HTML FORM GENERATION OUTPUT\n");
		result.append("# HEADER:\n");
		Date today = new Date();
		SimpleDateFormat formatter;
		// Day.month.year, the literal word "at", then 24-hour time.
		formatter = new SimpleDateFormat("dd.MM.yyyy 'at' HH:mm:ss");
		String datenewformat = formatter.format(today);
	    String hostName="";
	    try{
		    InetAddress addr = InetAddress.getLocalHost();
		    hostName=addr.getHostName();
	    }catch (UnknownHostException e){
	      hostName="unknownHost";
	    } 
		result.append("#     - Server: '"+hostName+"'\n");
	    
	    String projectName= CurrentProjectContextHolder.getProject().getName();	    
	    result.append("#     - Project: '"+projectName+"'\n");	    	    
		result.append("#     - Generation Date: '"+datenewformat+"'\n");	    	    
		result.append("#     - Navigation name: '"+htmlNavigationEngine.getNavigation().getName()+"'\n");
		result.append("#     - Navigation id: '"+htmlNavigationEngine.getNavigation().getId()+"'\n");
		result.append("#     - Labels: '"+inclusiveFilters+"'\n");
		result.append("\n");
		return result;
	}
		
    /**
     * Writes the buffer to dumping.txt in the temp folder chosen by the current history sequence.
     */
    public void dumpOutputToTempFile( StringBuffer output) throws Exception{
      SCUtil.writeToTempFile(output, historySequence,true,"dumping.txt");
    }
	
	public void generate() throws Exception{
		generate(true);
	}
	
	public String generate(boolean enableBufferingToDisk) throws Exception{		
		
		// In template mode the templates were already produced during init, so no navigation runs
		// and an empty string is returned.
		if (generateExcelTemplates==true){
			generalMnt.printTimeStamp("Generating Excel templates... Exiting.");
			return "";
		} else{
			String output=htmlNavigationEngine.navigate(enableBufferingToDisk);
			generalMnt.printTimeStamp("End of generation.");			
			if(loggingStatus){
				StringBuffer log=getLog();
			    // One folder per project id and history sequence; mkdirs creates missing parents
			    // and leaves an existing folder as it is.
			    String targetFolder=SCUtil.generateTempFolderName(CurrentProjectContextHolder.getProjectId(),historySequence);
			    File folder=new File(targetFolder);
			    folder.mkdirs();
				FileOutputStream fos =null;
				Writer out=null;
			    try{
					String fileName=targetFolder+GeneralConstants.FOLDER_SEPARATOR+"dumpingLog.txt";
				    // The false argument truncates any dumpingLog.txt from an earlier run instead
				    // of appending to it.
				    fos=new FileOutputStream (fileName,false);
				    // UTF-8 is named explicitly so the log does not depend on the platform default
				    // encoding.
				    out = new OutputStreamWriter(fos, "UTF-8");			
					out.write(log.toString());
			    }finally{
			    	// the writer is closed first so its buffer is flushed into the still open stream
			    	IOUtils.closeQuietly(out);
			    	IOUtils.closeQuietly(fos);
			    }				
			}
			return output;
		}
	}
    
    public Integer getHistorySequence()
    {
		return historySequence;
	}
	
	public String getLabels(){
		return inclusiveFilters;
	}
	
    private StringBuffer getLog(){
		return generalMnt.getLog();
	}
        
	public String getValidationChoices(){
		return validationChoices;
	}
	
	/**
	 * Navigation and inventories must both be loaded before initNavigation maps sections to
	 * inventories.
	 */
	public void initByNavId(int navigationId) throws Exception{
		htmlNavigationEngine.loadNavigationByNavId(navigationId);
		htmlNavigationEngine.loadInventoriesByNavId(navigationId);	
		initNavigation();
	}
	
	public void initByNavName(String navigationName) throws Exception{
		htmlNavigationEngine.loadNavigationByNavName(navigationName);
		htmlNavigationEngine.loadInventoriesByNavName(navigationName);
		initNavigation();
	}
	
	/**
	 * Runs in a fixed order: sections are mapped to inventories before data is loaded, and filters
	 * are applied to the loaded data.
	 */
	private void initNavigation() throws Exception{
		htmlNavigationEngine.mapSectionToInventory();
		htmlNavigationEngine.loadData();
		htmlNavigationEngine.applyNavigationFilters();
		
		if(isGenerateExcelTemplates()){
			// Throws IndexOutOfBoundsException when params is empty and template mode is on.
			String isBlankTemplateIncludedT=params.get(0);
			boolean isBlankTemplateIncluded=false;
			// Case-insensitive, so "y" or "Y" gives true and any other value gives false.
			if (isBlankTemplateIncludedT.equalsIgnoreCase("Y")){
				 isBlankTemplateIncluded=true;
			}
			htmlNavigationEngine.createExcelTemplates(historySequence,isBlankTemplateIncluded);
		}
	}
        
    public boolean isGenerateExcelTemplates() {
		return generateExcelTemplates;
	}




	public void setHistorySequence(Integer historySequence){
	    this.historySequence=historySequence;	
	}
    
    /**
     * Delegates to the navigation engine and returns its result string unchanged.
     */
    public String validate() throws Exception{
		return htmlNavigationEngine.validate();
	}		
}
