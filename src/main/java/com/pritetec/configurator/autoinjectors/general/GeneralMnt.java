/*
 * Collects timestamped messages in a per-instance buffer when logging is enabled, and offers
 * static helpers that write job output into a project's temp folder and read rows from an XML or
 * workbook file chosen by extension.
 */
package com.pritetec.configurator.autoinjectors.general;

import com.pritetec.configurator.DataFactory;
import com.pritetec.configurator.utility.FileType;
import com.pritetec.configurator.utility.SCUtil;
import com.pritetec.configurator.utility.WorkbookUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class GeneralMnt
{			
	/**
	 * Creates the folder if needed and checks that it is a directory before JOB_OUTPUT.txt is
	 * written into it.
	 */
	public static void writeToJobOutput(int projectId, int historySequence , String msg){
	    File targetFolder=new File(SCUtil.generateTempFolderName(projectId, historySequence));
		targetFolder.mkdirs();
		SCUtil.throwExceptionIfFileDoesNotExistOrIsNotDirectory(targetFolder);
	    SCUtil.writeToFile(msg, false, targetFolder,GeneralConstants.JOB_OUTPUT_FILE);
	}
	
	/**
	 * getLog returns this buffer itself, so callers see and share later appends.
	 */
	private final StringBuffer log;
	public GeneralMnt(){
		log=new StringBuffer("");
	}
	
	private boolean loggingStatus=false;
	
	public GeneralMnt(boolean loggingStatus){
		// Runs the no-argument constructor first so the log buffer exists.
		this();
		this.loggingStatus=loggingStatus;
	}
	
	public StringBuffer getLog(){
		return log;
	}
	
	public void printTimeStamp(String message){
	  if(loggingStatus){
	  	Date today = new Date();
	    SimpleDateFormat formatter;
	    formatter = new SimpleDateFormat("dd.MM.yyyy 'at' HH:mm:ss");
	    String datenewformat = formatter.format(today);
	    log.append(datenewformat+":   "+message+"\n");
	  }
	}
    
	/**
	 * Dispatches on the lowercased extension; an unrecognized one throws Error, which a catch of
	 * Exception does not intercept.
	 */
	public static List<String[]> getDataFromFile(String fileName){
		  List<String[]> toReturn=null;
		  if (fileName.toLowerCase().endsWith(FileType.XML.getFileExtension())){
			  toReturn=DataFactory.parseDataDocumentAsListOfStringArrays(new File(fileName));
		  }else if( (fileName.toLowerCase().endsWith(FileType.XLS.getFileExtension())) || (fileName.toLowerCase().endsWith(FileType.XLSX.getFileExtension())) ){
			  toReturn= WorkbookUtil.getDataFromXLS(fileName);
		  }else{
			  throw new Error("Unrecognized file extension for filename = '"+fileName+"'");
		  }
		  return toReturn;
	}

}
