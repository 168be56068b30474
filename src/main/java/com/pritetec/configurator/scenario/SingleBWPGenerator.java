/*
 * Runs the generation job for a single injector in two passes. First an engine configured with
 * every validation choice validates the injector; on VALIDATION_FAILED the job status is set and
 * nothing is generated. Otherwise dumping.txt is deleted from the job folder and a second engine
 * of the same kind generates. A null or NEWFLDFORM type uses the FLD engine, HTMLFORM uses the
 * HTML engine, and any other type fails. Exceptions are stored as the job status instead of being
 * thrown.
 */
package com.pritetec.configurator.scenario;

import com.zenrilin.configurator.navigation0004.NavigationConstants;
import com.pritetec.configurator.autoinjectors.engines.fld.FLDEngine;
import com.pritetec.configurator.autoinjectors.engines.html.HTMLEngine;
import com.pritetec.configurator.dao.SystemGenerationHistoryDao;
import com.pritetec.configurator.servlets.GenerateServlet;
import com.pritetec.configurator.utility.CurrentProjectContextHolder;
import com.pritetec.configurator.utility.SCUtil;
import com.pritetec.configurator.utility.SpringUtil;

import java.io.File;
import java.util.Collections;
import java.util.List;

public class SingleBWPGenerator {

	private final int injectorId;
	private final String injectorType;
	private final String inclusiveFilters;
	private final Integer historySequence;
	private final boolean isLogEnabled;
	private final String responsibility;
	private final boolean isLogIterationNumbers;
	
	/**
	 * Reads params by position: 0 injector id (must not parse to null, as the field is an int), 1
	 * type, 2 unused, 3 inclusive filters, 4 yes/no iteration logging, 5 log flag, 6
	 * responsibility. Boolean.valueOf treats anything but "true", ignoring case, as false.
	 */
	public SingleBWPGenerator(	Integer historySequence, 
			List<String> params) {
		super();
		this.historySequence = historySequence;
		int index = 0;
		this.injectorId = SCUtil.parseIntegerWithNull(params.get(index++));
		this.injectorType = params.get(index++);
		index++;
		this.inclusiveFilters = params.get(index++);
		this.isLogIterationNumbers = SCUtil.getYesOrNoAsBoolean((params.get(index++)));
		this.isLogEnabled = Boolean.valueOf(params.get(index++));
		this.responsibility= params.get(index++);
	}

	
	/**
	 * Uses separate engine instances because validation is configured with the choices string,
	 * while the generating engine gets null.
	 */
	private void generateHTMLEngine() throws Exception{
		HTMLEngine validateHtmlEngine=new HTMLEngine(this.isLogEnabled, this.inclusiveFilters, false, 
				GenerateServlet.generateValidationChoicesString(true,true,true,true,true,true,true,true,true,true), null);
		validateHtmlEngine.setHistorySequence(this.historySequence);
		validateHtmlEngine.initByNavId(this.injectorId);
		String validationResult=validateHtmlEngine.validate();
		if(validationResult!=null && validationResult.equalsIgnoreCase("VALIDATION_FAILED")){
			//validation failed, no need to continue the generation
			SpringUtil.getBean(SystemGenerationHistoryDao.class).updateJobStatus(this.historySequence, "VALIDATION_FAILED");
			return;
		}
		
		//delete the dumping file before generating
		File tempFile=new File(SCUtil.generateTempFolderName(CurrentProjectContextHolder.getProjectId(),this.historySequence),
				"dumping.txt");
		// The delete result is ignored, so a missing dumping file is not an error.
		tempFile.delete();
		
		HTMLEngine generateHtmlEngine=new HTMLEngine(this.isLogEnabled, this.inclusiveFilters, false, null, null);
		generateHtmlEngine.setHistorySequence(this.historySequence);
		generateHtmlEngine.initByNavId(this.injectorId);
		generateHtmlEngine.generate();	
	}
	
	private void generateNewFLDEngine()  throws Exception {
		FLDEngine validationFldEngine=new FLDEngine(false, this.isLogEnabled, GenerateServlet.generateValidationChoicesString(true,true,true,true,true,true,true,true,true,true), false, 
				Collections.singletonList(SCUtil.getBooleanAsYesOrNo(this.isLogIterationNumbers)));
		validationFldEngine.setHistorySequence(this.historySequence);
		validationFldEngine.load(Integer.valueOf(this.injectorId), this.inclusiveFilters);
		
		String validationResult=validationFldEngine.validate();
		if(validationResult!=null && validationResult.equalsIgnoreCase("VALIDATION_FAILED")){
			//validation failed, no need to continue the generation
			SpringUtil.getBean(SystemGenerationHistoryDao.class).updateJobStatus(this.historySequence, "VALIDATION_FAILED");
			return;
		}
		
		//delete the dumping file before generating
		File tempFile=new File(SCUtil.generateTempFolderName(CurrentProjectContextHolder.getProjectId(),this.historySequence),
				"dumping.txt");
		tempFile.delete();
		
		FLDEngine generationFldEngine=new FLDEngine(false, this.isLogEnabled, null, true, 
				Collections.singletonList(SCUtil.getBooleanAsYesOrNo(this.isLogIterationNumbers)));
		generationFldEngine.setHistorySequence(this.historySequence);				
		generationFldEngine.load(Integer.valueOf(this.injectorId), this.inclusiveFilters);
		
		// A non-empty responsibility selects the three-argument generate with fixed "CONSULT" and
		// "ORACLE" values; null or "" uses the plain generate.
		if (this.responsibility!=null && !this.responsibility.equalsIgnoreCase("")){
			generationFldEngine.generate(this.responsibility,"CONSULT","ORACLE");	
		}else{
			generationFldEngine.generate();	
		}			
	}
	
	/**
	 * Public entry point. Every Exception, including an unknown type, ends up in the job status
	 * rather than reaching the caller; Errors are not caught.
	 */
	public void startGeneration() {
		try{
			
			if (this.injectorType == null || this.injectorType.equalsIgnoreCase(NavigationConstants.TYPE_NEWFLDFORM.toString())) {	
				this.generateNewFLDEngine();
			}else if (this.injectorType.equalsIgnoreCase(NavigationConstants.TYPE_HTMLFORM.toString())) {
				this.generateHTMLEngine();
			}
			else {
				throw new Exception("Unknown injector type: '"+this.injectorType+"'");
			}
		}catch (Exception e) {
			try{
				// Stores e.toString() as the status, e.g. "java.lang.Exception: Unknown injector
				// type: 'X'". A failure to record it is only printed.
				SpringUtil.getBean(SystemGenerationHistoryDao.class).updateJobStatus(this.historySequence, e.toString());
			}catch (Exception e2) {
				e2.printStackTrace();
			}
		}
	}

}
