/*
 * Reads navigation XML written in any of five schema versions (0000 through 0004), brings it up to
 * the 0004 form, checks it and wraps it in a Navigation. parseXML passes the raw text and an array
 * of per-version parsers to SCUtil.parseVersionedXmlBeanDocument. Each array entry can parse its
 * own version and convert it to the next one up. Public converters also step documents down from
 * 0004 to 0003, 0003 to 0002 and 0002 to 0001. Warnings from the 0001-to-0002 step collect in the
 * instance's Log, and an optional InventoryFactory resolves section IDs there. A static entry
 * point rewrites XML files in place, optionally setting mapper use types from a data file.
 */
package com.pritetec.configurator;

import com.zenrilin.configurator.navigation0000.NavSetDocument;
import com.zenrilin.configurator.navigation0000.NavStep;
import com.zenrilin.configurator.navigation0002.ControlFlow;
import com.zenrilin.configurator.navigation0002.TableAndColumnName;
import com.zenrilin.configurator.navigation0004.MapperUseType;
import com.zenrilin.configurator.navigation0004.NavigationConstants;
import com.zenrilin.configurator.navigation0004.NavigationDocument;
import com.zenrilin.configurator.navigation0004.NavigationStep;
import com.pritetec.configurator.InventoryFactory.InventoryTableAndColumnName;
import com.pritetec.configurator.autoinjectors.general.GeneralMnt;
import com.pritetec.configurator.domain.Navigation;
import com.pritetec.configurator.utility.Log;
import com.pritetec.configurator.utility.Log.TYPE;
import com.pritetec.configurator.utility.SCUtil;
import com.pritetec.configurator.utility.SCUtil.VersionedXmlBeanParser;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.Reader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.apache.commons.io.input.XmlStreamReader;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.xmlbeans.XmlObject;

public class NavigationFactory {

	/**
	 * A control flow takes precedence over the table/column pair. A step without a control flow
	 * must carry a table/column pair, because its table and column are read with no null check.
	 */
	public static final String generateSectionID(NavigationStep step) {
		if (step.getControlFlow() != null){
			return NavigationConstants.generateSectionID(step.getControlFlow());
		}
		return InventoryFactory.generateSectionID(step.getTableAndColumnName().getTable(),step.getTableAndColumnName().getColumn());
	}
	
	/**
	 * Same rule as the 0004 overload, but for 0002 steps. convertFrom0002To0001 uses it to turn a
	 * step's control flow or table/column pair back into a single toSectionId string.
	 */
	public static final String generateSectionID(com.zenrilin.configurator.navigation0002.NavigationStep step) {
		if (step.getControlFlow() != null){
			return com.zenrilin.configurator.navigation0002.NavigationConstants.generateSectionID(step.getControlFlow());
		}
		return InventoryFactory.generateSectionID(step.getTableAndColumnName().getTable(),step.getTableAndColumnName().getColumn());
	}
	
	/**
	 * args[0] is a single file or a directory and must be present. args[1], if given, names the
	 * mapper information file; without it the map stays null and only the format upgrade happens.
	 * Both syntax lines are printed on every run, not just on bad input.
	 */
	public static void main(String args[]) throws Exception {
		System.err.println("Syntax:  ant updateNavigationFilesToCurrentFormat -Dfile=< file or path>");
		System.err.println("Syntax:  ant updateNavigationMapperInformation -Dfile=< file or path> -DmapperInfoFile=< file>");
		File path = new File(args[0]);
		System.err.println("Path to convert = " + path);
		Map<String,Navigation> mapperInfoMap = null;
		if (args.length >= 2) {
			System.err.println("Mapper information file = " + args[1]);
			mapperInfoMap = getMapperInfoList(args[1]);
		}
		updateNavigationFilesToCurrentFormat(path,mapperInfoMap);
	}
	
	/**
	 * Recurses through directories and skips any file whose name does not end in ".xml"
	 * (case-insensitive). Each file is read fully before FileWriter opens it, and FileWriter
	 * truncates the file on open, so this order must not change. Otherwise the file would be
	 * emptied before it was parsed. The factory is built with no InventoryFactory, so section IDs
	 * in 0001 files resolve only from their own text or fall back to UNKNOWN.
	 */
	public static void updateNavigationFilesToCurrentFormat(File path,Map<String,Navigation> mapperInfoMap) throws Exception {
		if (path.isDirectory()) {
			for (File file : path.listFiles()) {
				updateNavigationFilesToCurrentFormat(file,mapperInfoMap);
			}
			return;
		}
		if (!path.getName().toLowerCase().endsWith(".xml")) {
			return;
		}
		FileReader fr = null;
		FileWriter fw = null;
		try {
			fr = new FileReader(path);
			// A fresh factory per file gives each file its own error log and parser array.
			Navigation navigation = (new NavigationFactory(null)).parseNavigation(fr);
			updateMapperInformation(navigation,mapperInfoMap);
			String newXML = navigation.getXML();
			fw = new FileWriter(path);
			fw.write(newXML,0,newXML.length());
		} finally {
			// closeQuietly ignores null, which covers the case where the reader or writer was
			// never opened because an earlier step threw.
			IOUtils.closeQuietly(fr);
			IOUtils.closeQuietly(fw);
		}
	}
	
	/**
	 * Runs after the upgrade to 0004. A schema failure is passed to the log with the document's
	 * XML, escaped and inside pre tags, so it shows as text in HTML output. The second check runs
	 * whether or not schema validation was requested.
	 */
	private static void validateNavigationDocument(boolean performSchemaValidation, NavigationDocument navigationDoc, Log errorLog) throws Exception {
		try {
			if (performSchemaValidation) {
				SCUtil.validateXmlBeanDocument(navigationDoc);
			}
		} catch (Exception e) {
			errorLog.addMessageAndThrowException(TYPE.ERROR,new StringBuilder().append("Navigation validation failed.  Navigation text = <pre>\n-----------------------------------\n" ).append( StringEscapeUtils.escapeXml( navigationDoc.toString() ) ).append( "\n-----------------------------------\n" ).append("</pre>").toString(),e);
		}
		
		// Only steps that have a table/column pair are checked, so control-flow steps pass. A name
		// made only of spaces counts as empty because of the trim; for example, table "  " with
		// column "A" is rejected.
		for(NavigationStep step:navigationDoc.getNavigation().getStepArray()){
			if (step.getTableAndColumnName() != null &&
				(step.getTableAndColumnName().getTable().trim().length() == 0 || 
				 step.getTableAndColumnName().getColumn().trim().length() == 0)){
				errorLog.addMessageAndThrowException(TYPE.ERROR,"Navigation contains empty table or column name");
			}
		}
		
	}

    /**
     * One Log per factory. Messages build up across every parse and conversion this instance
     * performs and are never cleared here.
     */
    private Log errorLog = null;
    /**
     * Built once in the constructor. The position in the array matches each entry's getVersion(),
     * from 0 to 4.
     */
    private VersionedXmlBeanParser[] versionedXmlBeanParsers = null;
	/**
	 * May be null. Every use checks for null and then skips inventory lookups and duplicate
	 * checks.
	 */
	private InventoryFactory inventoryFactory = null;
	
	/**
	 * errorLog must exist before parsing starts, because the parser entries reach the log through
	 * getErrorLog() when they run.
	 */
	public NavigationFactory (InventoryFactory inventoryFactory) {
		this.errorLog = new Log();
		setInventoryFactory(inventoryFactory);
		initVersionedXmlBeanParsers();
	}

    /**
     * Copies the nav_set header fields onto a new 0001 navigation, with setName becoming name.
     * Each NavStep then becomes a step whose nine fixed parameters collapse into a variable-length
     * argument list.
     */
    private com.zenrilin.configurator.navigation0001.NavigationDocument convertFrom0000To0001(NavSetDocument toConvert) throws Exception {
        com.zenrilin.configurator.navigation0001.NavigationDocument toReturn = com.zenrilin.configurator.navigation0001.NavigationDocument.Factory.newInstance();
        toReturn.addNewNavigation();

        toReturn.getNavigation().setDescription(toConvert.getNavSet().getDescription());
        toReturn.getNavigation().setEngineType(toConvert.getNavSet().getEngineType());
        toReturn.getNavigation().setModules(toConvert.getNavSet().getModules());
        toReturn.getNavigation().setName(toConvert.getNavSet().getSetName());
        toReturn.getNavigation().setType(com.zenrilin.configurator.navigation0001.NavigationConstants.getTypeEnum(toConvert.getNavSet().getNavigationType()));

        for (NavStep stepToConvert:toConvert.getNavSet().getNavSteps().getNavStepArray()) {
	        com.zenrilin.configurator.navigation0001.NavigationStep stepToReturn = toReturn.getNavigation().addNewStep();

	        stepToReturn.setAction(stepToConvert.getAction());

	        // An Arguments element is always added, even when every parameter turns out blank.
	        stepToReturn.addNewArguments();

			// Blank parameters are skipped instead of kept, so later ones move up. For example,
			// parameter1 "A", parameter2 "" and parameter3 "C" become arguments [A, C]. Parameters
			// 1 to 8 are trimmed without a null check; only parameter9 is checked for null first.
			if (!stepToConvert.getParameter1().trim().equals("")) {
                stepToReturn.getArguments().addArgument(stepToConvert.getParameter1());
			}
			if (!stepToConvert.getParameter2().trim().equals("")) {
                stepToReturn.getArguments().addArgument(stepToConvert.getParameter2());
			}
			if (!stepToConvert.getParameter3().trim().equals("")) {
                stepToReturn.getArguments().addArgument(stepToConvert.getParameter3());
			}
			if (!stepToConvert.getParameter4().trim().equals("")) {
                stepToReturn.getArguments().addArgument(stepToConvert.getParameter4());
			}
			if (!stepToConvert.getParameter5().trim().equals("")) {
                stepToReturn.getArguments().addArgument(stepToConvert.getParameter5());
			}
			if (!stepToConvert.getParameter6().trim().equals("")) {
                stepToReturn.getArguments().addArgument(stepToConvert.getParameter6());
			}
			if (!stepToConvert.getParameter7().trim().equals("")) {
                stepToReturn.getArguments().addArgument(stepToConvert.getParameter7());
			}
			if (!stepToConvert.getParameter8().trim().equals("")) {
                stepToReturn.getArguments().addArgument(stepToConvert.getParameter8());
			}
			if (stepToConvert.getParameter9() != null && !stepToConvert.getParameter9().trim().equals("")) {
                stepToReturn.getArguments().addArgument(stepToConvert.getParameter9());
			}

	        stepToReturn.setMode(stepToConvert.getMode());
	        stepToReturn.setPostAction(stepToConvert.getPostAction());
	        stepToReturn.setPreAction(stepToConvert.getPreAction());

	        // The literal text "null" becomes an empty search attribute. The equals call requires
	        // getSearchAttribute() to be non-null.
	        if (stepToConvert.getSearchAttribute().equals("null")) {
	        	stepToReturn.setSearchAttribute("");
	        } else {
	        	stepToReturn.setSearchAttribute(stepToConvert.getSearchAttribute());
	        }

	        // The section ID is copied unchanged. The 0001-to-0002 step later splits it into a
	        // control flow or a table/column pair.
	        stepToReturn.setToSectionId(stepToConvert.getToSectionId());
        }

        // Each converter validates its output, so a schema error is reported at the step that
        // produced it.
        SCUtil.validateXmlBeanDocument(toReturn);

        return toReturn;
    }

    /**
     * Adds default version-control info and fills in a missing engine type. Each step's free-text
     * toSectionId becomes either a ControlFlow or a table/column pair, using the inventory where
     * one is set.
     */
    private com.zenrilin.configurator.navigation0002.NavigationDocument convertFrom0001To0002(com.zenrilin.configurator.navigation0001.NavigationDocument toConvert) throws Exception {
        com.zenrilin.configurator.navigation0002.NavigationDocument toReturn = com.zenrilin.configurator.navigation0002.NavigationDocument.Factory.newInstance();
        toReturn.addNewNavigation();

        toReturn.getNavigation().addNewSvn();
        SCUtil.setDefaultXSDUtilitySVNInfoValues(toReturn.getNavigation().getSvn());

        toReturn.getNavigation().setDescription(toConvert.getNavigation().getDescription());
        toReturn.getNavigation().setType(com.zenrilin.configurator.navigation0002.NavigationConstants.getTypeEnum(toConvert.getNavigation().getType().toString()));
        // A blank engine type is derived from the navigation type. FLDFORM and NEWFLDFORM get
        // FORMS_PLAYBACK, and HTMLFORM gets XUL. Any other type throws Error, which is unchecked
        // and is not caught as an Exception by callers that only catch Exception.
        if (toConvert.getNavigation().getEngineType().trim().equals("")) {
        	if (toReturn.getNavigation().getType().equals(com.zenrilin.configurator.navigation0002.NavigationConstants.TYPE_FLDFORM) ||
        		toReturn.getNavigation().getType().equals(com.zenrilin.configurator.navigation0002.NavigationConstants.TYPE_NEWFLDFORM)) {
        	
					toReturn.getNavigation().setEngineType(com.zenrilin.configurator.navigation0002.NavigationConstants.ENGINE_TYPE_FORMS_PLAYBACK);
        	} else if (toReturn.getNavigation().getType().equals(com.zenrilin.configurator.navigation0002.NavigationConstants.TYPE_HTMLFORM)) {
        		toReturn.getNavigation().setEngineType(com.zenrilin.configurator.navigation0002.NavigationConstants.ENGINE_TYPE_XUL);
        	} else {
        		throw new Error("Unknown navigation type; cannot assign default engine type during navigation upgrade");
        	}
        } else {
        	// The stored engine type is upper-cased and trimmed before the enum lookup, so " xul "
        	// is looked up as "XUL".
        	String strEngineType = toConvert.getNavigation().getEngineType().toUpperCase().trim();
        	toReturn.getNavigation().setEngineType(com.zenrilin.configurator.navigation0002.NavigationConstants.getEngineTypeEnum(strEngineType));
        }
        toReturn.getNavigation().setModules(toConvert.getNavigation().getModules());
        toReturn.getNavigation().setName(toConvert.getNavigation().getName());

        for (com.zenrilin.configurator.navigation0001.NavigationStep stepToConvert:toConvert.getNavigation().getStepArray()) {
	        com.zenrilin.configurator.navigation0002.NavigationStep stepToReturn = toReturn.getNavigation().addNewStep();

	        stepToReturn.setAction(stepToConvert.getAction());

			// Copying stops at the first null or blank argument instead of skipping it. For
			// example, [A, "", C] becomes [A]. The same loop appears in every later converter.
			if (stepToConvert.getArguments() != null){
				stepToReturn.addNewArguments();
			for (String argument:stepToConvert.getArguments().getArgumentArray()){
				if (argument != null && argument.trim().length() != 0){
					stepToReturn.getArguments().addArgument(argument);
				}else{
					break;
				}
			}
			}
	        stepToReturn.setMode(stepToConvert.getMode());
	        stepToReturn.setPostAction(stepToConvert.getPostAction());
	        stepToReturn.setPreAction(stepToConvert.getPreAction());
	        stepToReturn.setSearchAttribute(stepToConvert.getSearchAttribute());
	        
	        // The section ID is tried as control-flow syntax first. When that works the step gets
	        // only a ControlFlow and no table/column pair.
	        ControlFlow controlFlow = com.zenrilin.configurator.navigation0002.NavigationConstants.parseControlFlowSectionID(stepToConvert.getToSectionId(), false);
	        
	        if (null!=controlFlow){
	        	stepToReturn.setControlFlow(controlFlow);
			} else{
				// When no Inventory table/column pair can be definitively resolved for the section name,
				// fall back to an 'UNKNOWN' pair and warn the user that those entries need fixing.
				final String UNKNOWN = "UNKNOWN";
				// Resolution order: first the inventory lookup by section name, which is null when
				// no factory is set, then parsing the ID text itself, and finally the UNKNOWN pair
				// with a warning.
				InventoryTableAndColumnName inventoryTableAndColumnName = getInventoryTableAndColumnNameForSectionID(stepToConvert.getToSectionId());
				if (null != inventoryTableAndColumnName){
					// noop 
				} else {
					inventoryTableAndColumnName = InventoryFactory.extractInventoryTableAndColumnNameFromSectionID(stepToConvert.getToSectionId());
					if (null != inventoryTableAndColumnName){
						// noop 
					} else {
						getErrorLog().addMessage(TYPE.WARNING,
								new StringBuilder().append(""
										+ "Unable resolve the given section name into a known Inventory table/column name pair.  ")
								.append("Section Name: '").append(stepToConvert.getToSectionId()).append("'.  ")
								.append("Setting both inventory table/column ")
								.append("name to: '").append(UNKNOWN).append("'.  ")
								.append("Please fix your navigation.")
								
								.toString() 
								);
						
						inventoryTableAndColumnName = new InventoryTableAndColumnName(UNKNOWN, UNKNOWN);
					}
				}
				
				// Even a pair that resolved is replaced with UNKNOWN when the inventory saw this
				// section name more than once, because the pair cannot be told apart.
				if(inventoryFactory != null && inventoryFactory.isSectionNameDuplicated(stepToConvert.getToSectionId())){
					getErrorLog().addMessage(TYPE.WARNING,
							new StringBuilder().append(""
									+ "The given section name occurred as a duplicate during Inventory parsing, "
									+ " therefore we cannot uniquely determine which inventory table/column "
									+ " it was intended to reference.  ")
							.append("Section Name: '").append(stepToConvert.getToSectionId()).append("'.  ")
							.append("Setting both inventory table/column ")
							.append("name to: '").append(UNKNOWN).append("'.  ")
							.append("Please fix your navigation.")
							
							.toString() 
							);
					inventoryTableAndColumnName = new InventoryTableAndColumnName(UNKNOWN, UNKNOWN);
				}

				// This check runs on whatever pair is current at this point, including an UNKNOWN
				// pair set just above. A duplicated field name also forces UNKNOWN.
				if (inventoryFactory != null && 
						inventoryFactory.isADuplicatedFieldName(
								inventoryTableAndColumnName.getTableName(), 
								inventoryTableAndColumnName.getColumnName())){
					getErrorLog().addMessage(TYPE.WARNING,
							new StringBuilder().append(""
									+ "The given Inventory Table/Column name occurred as a duplicate during Inventory parsing, "
									+ " therefore we cannot uniquely determine which inventory table/column "
									+ " it was intended to reference.  ")
							.append(" inventoryTableAndColumnName: '").append(inventoryTableAndColumnName).append("'.  ")
							.append("Setting both inventory table/column ")
							.append("name to: '").append(UNKNOWN).append("'.  ")
							.append("Please fix your navigation.")
							
							.toString() 
							);
					inventoryTableAndColumnName = new InventoryTableAndColumnName(UNKNOWN, UNKNOWN);
				}
				
		        // A table/column pair is written only on this branch, so each converted step
		        // carries exactly one of a control flow or a table/column pair.
		        TableAndColumnName tableAndColumnName = stepToReturn.addNewTableAndColumnName();
		        tableAndColumnName.setTable(inventoryTableAndColumnName.getTableName());
		        tableAndColumnName.setColumn(inventoryTableAndColumnName.getColumnName());
			}
		}

        SCUtil.validateXmlBeanDocument(toReturn);

        return toReturn;
    }

    /**
     * Downgrade with some loss. Any engine type other than XUL becomes an empty string, and no
     * version-control element is added. Each step's structured target is folded back into a
     * toSectionId string by generateSectionID.
     */
    public com.zenrilin.configurator.navigation0001.NavigationDocument convertFrom0002To0001(com.zenrilin.configurator.navigation0002.NavigationDocument toConvert) throws Exception {
        com.zenrilin.configurator.navigation0001.NavigationDocument toReturn = com.zenrilin.configurator.navigation0001.NavigationDocument.Factory.newInstance();
        toReturn.addNewNavigation();

        toReturn.getNavigation().setDescription(toConvert.getNavigation().getDescription());
        toReturn.getNavigation().setType(com.zenrilin.configurator.navigation0001.NavigationConstants.getTypeEnum(toConvert.getNavigation().getType().toString()));
        if(toConvert.getNavigation().getEngineType().equals(com.zenrilin.configurator.navigation0002.NavigationConstants.ENGINE_TYPE_XUL)) {
			toReturn.getNavigation().setEngineType("XUL");
        } else {
			toReturn.getNavigation().setEngineType("");
        }
        toReturn.getNavigation().setModules(toConvert.getNavigation().getModules());
        toReturn.getNavigation().setName(toConvert.getNavigation().getName());

        for (com.zenrilin.configurator.navigation0002.NavigationStep stepToConvert:toConvert.getNavigation().getStepArray()) {
	        com.zenrilin.configurator.navigation0001.NavigationStep stepToReturn = toReturn.getNavigation().addNewStep();

	        stepToReturn.setAction(stepToConvert.getAction());

			if (stepToConvert.getArguments() != null){
				stepToReturn.addNewArguments();
			for (String argument:stepToConvert.getArguments().getArgumentArray()){
				if (argument != null && argument.trim().length() != 0){
					stepToReturn.getArguments().addArgument(argument);
				}else{
					break;
				}
			}
			}

	        stepToReturn.setMode(stepToConvert.getMode());
	        stepToReturn.setPostAction(stepToConvert.getPostAction());
	        stepToReturn.setPreAction(stepToConvert.getPreAction());
	        stepToReturn.setSearchAttribute(stepToConvert.getSearchAttribute());

	        stepToReturn.setToSectionId(generateSectionID(stepToConvert));
        }

        SCUtil.validateXmlBeanDocument(toReturn);

        return toReturn;
    }
    
    /**
     * Every plain string is trimmed to empty, so null becomes "". Enums are matched again by their
     * string form in the 0004 constants. Parent/child relationship validation for mapped data is
     * always switched on for upgraded files. The 0003 paired-mapper value is not read, so it does
     * not reach 0004.
     */
    private NavigationDocument convertFrom0003To0004(com.zenrilin.configurator.navigation0003.NavigationDocument toConvert) throws Exception {
        NavigationDocument toReturn = NavigationDocument.Factory.newInstance();
        toReturn.addNewNavigation();

        toReturn.getNavigation().addNewSvn();
        SCUtil.setDefaultXSDUtilitySVNInfoValues(toReturn.getNavigation().getSvn());

        toReturn.getNavigation().setDescription(toConvert.getNavigation().getDescription());
        toReturn.getNavigation().setType(NavigationConstants.getTypeEnum(toConvert.getNavigation().getType().toString()));
        toReturn.getNavigation().setEngineType(NavigationConstants.getEngineTypeEnum(toConvert.getNavigation().getEngineType().toString()));
		toReturn.getNavigation().setModules(StringUtils.trimToEmpty(toConvert.getNavigation().getModules()));
		toReturn.getNavigation().setName(StringUtils.trimToEmpty(toConvert.getNavigation().getName()));
		toReturn.getNavigation().setMapperUseType(NavigationConstants.getMapperTypeEnum(toConvert.getNavigation().getMapperUseType().toString()));
		toReturn.getNavigation().setValidateParentChildRelationshipsForMappedData(true);

    	for (com.zenrilin.configurator.navigation0003.NavigationStep stepToConvert:toConvert.getNavigation().getStepArray()) {
	        NavigationStep stepToReturn = toReturn.getNavigation().addNewStep();

	        stepToReturn.setAction(StringUtils.trimToEmpty(stepToConvert.getAction()));

			if (stepToConvert.getArguments() != null){
				stepToReturn.addNewArguments();
			for (String argument:stepToConvert.getArguments().getArgumentArray()){
				if (argument != null && argument.trim().length() != 0){
					stepToReturn.getArguments().addArgument(argument);
				}else{
					break;
				}
			}
			}

	        stepToReturn.setMode(StringUtils.trimToEmpty(stepToConvert.getMode()));
	        stepToReturn.setPostAction(StringUtils.trimToEmpty(stepToConvert.getPostAction()));
	        stepToReturn.setPreAction(StringUtils.trimToEmpty(stepToConvert.getPreAction()));
	        stepToReturn.setSearchAttribute(StringUtils.trimToEmpty(stepToConvert.getSearchAttribute()));

			if (stepToConvert.getControlFlow() != null) {
				com.zenrilin.configurator.navigation0004.ControlFlow controlFlowToReturn = stepToReturn.addNewControlFlow();
				controlFlowToReturn.setId(stepToConvert.getControlFlow().getId());
				controlFlowToReturn.setType(NavigationConstants.getControlFlowTypeEnum(stepToConvert.getControlFlow().getType().toString()));
			} else {
				com.zenrilin.configurator.navigation0004.TableAndColumnName tableAndColumnName = stepToReturn.addNewTableAndColumnName();
				// A step with no control flow must have a table/column pair, because
				// getTableAndColumnName() is read with no null check.
				tableAndColumnName.setTable(StringUtils.trimToEmpty(stepToConvert.getTableAndColumnName().getTable()));
				tableAndColumnName.setColumn(StringUtils.trimToEmpty(stepToConvert.getTableAndColumnName().getColumn()));
			}
        }

        SCUtil.validateXmlBeanDocument(toReturn);

        return toReturn;
    }    

    /**
     * Downgrade. The 0004 parent/child validation flag has no target here, and pairedMapper is set
     * to an empty string. Unlike the upgrade, strings are copied without trimming.
     */
    public com.zenrilin.configurator.navigation0003.NavigationDocument convertFrom0004To0003(NavigationDocument toConvert) throws Exception {
        com.zenrilin.configurator.navigation0003.NavigationDocument toReturn = com.zenrilin.configurator.navigation0003.NavigationDocument.Factory.newInstance();
        toReturn.addNewNavigation();

        toReturn.getNavigation().addNewSvn();
        SCUtil.setDefaultXSDUtilitySVNInfoValues(toReturn.getNavigation().getSvn());

        toReturn.getNavigation().setDescription(toConvert.getNavigation().getDescription());
        toReturn.getNavigation().setType(com.zenrilin.configurator.navigation0003.NavigationConstants.getTypeEnum(toConvert.getNavigation().getType().toString()));
        toReturn.getNavigation().setEngineType(com.zenrilin.configurator.navigation0003.NavigationConstants.getEngineTypeEnum(toConvert.getNavigation().getEngineType().toString()));

        toReturn.getNavigation().setModules(toConvert.getNavigation().getModules());
        toReturn.getNavigation().setName(toConvert.getNavigation().getName());
        toReturn.getNavigation().setMapperUseType(com.zenrilin.configurator.navigation0003.NavigationConstants.getMapperTypeEnum(toConvert.getNavigation().getMapperUseType().toString()));
        toReturn.getNavigation().setPairedMapper("");

        for (NavigationStep stepToConvert:toConvert.getNavigation().getStepArray()) {
	        com.zenrilin.configurator.navigation0003.NavigationStep stepToReturn = toReturn.getNavigation().addNewStep();

	        stepToReturn.setAction(stepToConvert.getAction());

			if (stepToConvert.getArguments() != null){
				stepToReturn.addNewArguments();
			for (String argument:stepToConvert.getArguments().getArgumentArray()){
				if (argument != null && argument.trim().length() != 0){
					stepToReturn.getArguments().addArgument(argument);
				}else{
					break;
				}
			}
			}

	        stepToReturn.setMode(stepToConvert.getMode());
	        stepToReturn.setPostAction(stepToConvert.getPostAction());
	        stepToReturn.setPreAction(stepToConvert.getPreAction());
	        stepToReturn.setSearchAttribute(stepToConvert.getSearchAttribute());

			if (stepToConvert.getControlFlow() != null) {
				com.zenrilin.configurator.navigation0003.ControlFlow controlFlowToReturn = stepToReturn.addNewControlFlow();
				controlFlowToReturn.setId(stepToConvert.getControlFlow().getId());
				controlFlowToReturn.setType(com.zenrilin.configurator.navigation0003.NavigationConstants.getControlFlowTypeEnum(stepToConvert.getControlFlow().getType().toString()));
			} else {
				com.zenrilin.configurator.navigation0003.TableAndColumnName tableAndColumnName = stepToReturn.addNewTableAndColumnName();
				tableAndColumnName.setTable(stepToConvert.getTableAndColumnName().getTable());
				tableAndColumnName.setColumn(stepToConvert.getTableAndColumnName().getColumn());
			}
        }

        SCUtil.validateXmlBeanDocument(toReturn);

        return toReturn;
	}
    
	/**
	 * 0002 input carries no mapper use type here, so every upgraded file gets UNDEFINED and an
	 * empty paired mapper. getMapperInfoList and updateMapperInformation are the way to set real
	 * values afterwards.
	 */
	private com.zenrilin.configurator.navigation0003.NavigationDocument convertFrom0002To0003(com.zenrilin.configurator.navigation0002.NavigationDocument toConvert) throws Exception {
        com.zenrilin.configurator.navigation0003.NavigationDocument toReturn = com.zenrilin.configurator.navigation0003.NavigationDocument.Factory.newInstance();
        toReturn.addNewNavigation();

        toReturn.getNavigation().addNewSvn();
        SCUtil.setDefaultXSDUtilitySVNInfoValues(toReturn.getNavigation().getSvn());

        toReturn.getNavigation().setDescription(toConvert.getNavigation().getDescription());
        toReturn.getNavigation().setType(com.zenrilin.configurator.navigation0003.NavigationConstants.getTypeEnum(toConvert.getNavigation().getType().toString()));
        toReturn.getNavigation().setEngineType(com.zenrilin.configurator.navigation0003.NavigationConstants.getEngineTypeEnum(toConvert.getNavigation().getEngineType().toString()));

		toReturn.getNavigation().setModules(StringUtils.trimToEmpty(toConvert.getNavigation().getModules()));
		toReturn.getNavigation().setName(StringUtils.trimToEmpty(toConvert.getNavigation().getName()));
		toReturn.getNavigation().setMapperUseType(com.zenrilin.configurator.navigation0003.NavigationConstants.MAPPER_USE_TYPE_UNDEFINED);
        toReturn.getNavigation().setPairedMapper("");

        for (com.zenrilin.configurator.navigation0002.NavigationStep stepToConvert:toConvert.getNavigation().getStepArray()) {
	        com.zenrilin.configurator.navigation0003.NavigationStep stepToReturn = toReturn.getNavigation().addNewStep();

	        stepToReturn.setAction(StringUtils.trimToEmpty(stepToConvert.getAction()));

			if (stepToConvert.getArguments() != null) {
				stepToReturn.addNewArguments();
			for (String argument:stepToConvert.getArguments().getArgumentArray()) {
				if (argument != null && argument.trim().length() != 0) {
					stepToReturn.getArguments().addArgument(argument);
				} else {
					break;
				}
			}
			}

	        stepToReturn.setMode(StringUtils.trimToEmpty(stepToConvert.getMode()));
	        stepToReturn.setPostAction(StringUtils.trimToEmpty(stepToConvert.getPostAction()));
	        stepToReturn.setPreAction(StringUtils.trimToEmpty(stepToConvert.getPreAction()));
	        stepToReturn.setSearchAttribute(StringUtils.trimToEmpty(stepToConvert.getSearchAttribute()));

			if (stepToConvert.getControlFlow() != null) {
				com.zenrilin.configurator.navigation0003.ControlFlow controlFlowToReturn = stepToReturn.addNewControlFlow();
				controlFlowToReturn.setId(stepToConvert.getControlFlow().getId());
				controlFlowToReturn.setType(com.zenrilin.configurator.navigation0003.NavigationConstants.getControlFlowTypeEnum(stepToConvert.getControlFlow().getType().toString()));
			} else {
				com.zenrilin.configurator.navigation0003.TableAndColumnName tableAndColumnName = stepToReturn.addNewTableAndColumnName();
				tableAndColumnName.setTable(StringUtils.trimToEmpty(stepToConvert.getTableAndColumnName().getTable()));
				tableAndColumnName.setColumn(StringUtils.trimToEmpty(stepToConvert.getTableAndColumnName().getColumn()));
			}
        }

        SCUtil.validateXmlBeanDocument(toReturn);

        return toReturn;
    }

    /**
     * Downgrade. Mapper use type and paired mapper are not written. Control flow and table/column
     * pairs keep their structured form, because 0002 supports both.
     */
    public com.zenrilin.configurator.navigation0002.NavigationDocument convertFrom0003To0002(com.zenrilin.configurator.navigation0003.NavigationDocument toConvert) throws Exception {
        com.zenrilin.configurator.navigation0002.NavigationDocument toReturn = com.zenrilin.configurator.navigation0002.NavigationDocument.Factory.newInstance();
        toReturn.addNewNavigation();

        toReturn.getNavigation().addNewSvn();
        SCUtil.setDefaultXSDUtilitySVNInfoValues(toReturn.getNavigation().getSvn());

        toReturn.getNavigation().setDescription(toConvert.getNavigation().getDescription());
        toReturn.getNavigation().setType(com.zenrilin.configurator.navigation0002.NavigationConstants.getTypeEnum(toConvert.getNavigation().getType().toString()));
        toReturn.getNavigation().setEngineType(com.zenrilin.configurator.navigation0002.NavigationConstants.getEngineTypeEnum(toConvert.getNavigation().getEngineType().toString()));
        toReturn.getNavigation().setModules(toConvert.getNavigation().getModules());
        toReturn.getNavigation().setName(toConvert.getNavigation().getName());

        for (com.zenrilin.configurator.navigation0003.NavigationStep stepToConvert:toConvert.getNavigation().getStepArray()) {
	        com.zenrilin.configurator.navigation0002.NavigationStep stepToReturn = toReturn.getNavigation().addNewStep();

	        stepToReturn.setAction(stepToConvert.getAction());

			if (stepToConvert.getArguments() != null){
				stepToReturn.addNewArguments();
			for (String argument:stepToConvert.getArguments().getArgumentArray()){
				if (argument != null && argument.trim().length() != 0){
					stepToReturn.getArguments().addArgument(argument);
				}else{
					break;
				}
			}
			}

	        stepToReturn.setMode(stepToConvert.getMode());
	        stepToReturn.setPostAction(stepToConvert.getPostAction());
	        stepToReturn.setPreAction(stepToConvert.getPreAction());
	        stepToReturn.setSearchAttribute(stepToConvert.getSearchAttribute());

			if (stepToConvert.getControlFlow() != null) {
				ControlFlow controlFlowToReturn = stepToReturn.addNewControlFlow();
				controlFlowToReturn.setId(stepToConvert.getControlFlow().getId());
				controlFlowToReturn.setType(com.zenrilin.configurator.navigation0002.NavigationConstants.getControlFlowTypeEnum(stepToConvert.getControlFlow().getType().toString()));
			} else {
				TableAndColumnName tableAndColumnName = stepToReturn.addNewTableAndColumnName();
				tableAndColumnName.setTable(stepToConvert.getTableAndColumnName().getTable());
				tableAndColumnName.setColumn(stepToConvert.getTableAndColumnName().getColumn());
			}
        }

        SCUtil.validateXmlBeanDocument(toReturn);

        return toReturn;
    }
	
	/**
	 * Returns the same Log for the whole life of the factory, so callers see warnings from every
	 * earlier call as well.
	 */
	public Log getErrorLog() {
		return errorLog;
	}

	/**
	 * Returning null here is what sends convertFrom0001To0002 on to parsing the ID text.
	 */
	private InventoryTableAndColumnName getInventoryTableAndColumnNameForSectionID(
			String sectionName) {
		if (null != inventoryFactory){
			return inventoryFactory.getInventoryTableAndColumnNameForSectionName(sectionName);
		}
		return null;
	}

	/**
	 * Each entry's upgrade method returns a document of the next version, so 0 to 1, 1 to 2, 2 to
	 * 3 and 3 to 4. The entries call the enclosing instance's methods, so they see the current
	 * inventoryFactory and errorLog when they run, not when they were built.
	 */
	private void initVersionedXmlBeanParsers(){
		versionedXmlBeanParsers = new VersionedXmlBeanParser[]{
				new VersionedXmlBeanParser(){
					public String getName() {
						return "parse0000XML";
					}
					public int getVersion() {
						return 0;
					}
					public XmlObject parse(Reader reader) throws Exception {
						return parse0000XML(reader);
					}
					public XmlObject upgrade(XmlObject old) throws Exception {
						return convertFrom0000To0001((NavSetDocument)old);
					}
				}, new VersionedXmlBeanParser(){
					public String getName() {
						return "parse0001XML";
					}
					public int getVersion() {
						return 1;
					}
					public XmlObject parse(Reader reader) throws Exception {
						return parse0001XML(reader);
					}
					public XmlObject upgrade(XmlObject old) throws Exception {
						return convertFrom0001To0002((com.zenrilin.configurator.navigation0001.NavigationDocument)old);
					}
				}, new VersionedXmlBeanParser(){
					public String getName() {
						return "parse0002XML";
					}
					public int getVersion() {
						return 2;
					}
					public XmlObject parse(Reader reader) throws Exception {
						return parse0002XML(reader);
					}
					public XmlObject upgrade(XmlObject old) throws Exception {
						return convertFrom0002To0003((com.zenrilin.configurator.navigation0002.NavigationDocument) old);
					}
				}, new VersionedXmlBeanParser(){
					public String getName() {
						return "parse0003XML";
					}
					public int getVersion() {
						return 3;
					}
					public XmlObject parse(Reader reader) throws Exception {
						return parse0003XML(reader);
					}
					public XmlObject upgrade(XmlObject old) throws Exception {
						return convertFrom0003To0004((com.zenrilin.configurator.navigation0003.NavigationDocument) old);
					}
				}, new VersionedXmlBeanParser(){
					public String getName() {
						return "parse0004XML";
					}
					public int getVersion() {
						return 4;
					}
					public XmlObject parse(Reader reader) throws Exception {
						return parse0004XML(reader);
					}
					public XmlObject upgrade(XmlObject old) throws Exception {
						// Version 4 is the last in the chain and the type that parseXML casts its
						// result to, so nothing follows it.
						throw new UnsupportedOperationException("There is no upgrade from navigation0004.");
					}
				}
		};
	}
	
    private NavSetDocument parse0000XML(Reader reader) throws Exception {
    	// The whole reader is read into a string, because the fixes below are applied as text
    	// before XML parsing.
    	String originalXML = IOUtils.toString(reader);
        // Normalise legacy 0000 XML: add the missing namespace, blank out literal 'null' values
        // and replace non-numeric set ids with 0.
        String xmlWithSchemaDeclaration = originalXML.replaceAll("<nav_set>","<nav_set xmlns=\"http://navigation0000.configurator.zenrilin.com\">");
        // replaceAll treats its first argument as a regex. These tag patterns have no special
        // characters, so they match literally, and "<nav_set>" matches only when the tag has no
        // attributes.
        xmlWithSchemaDeclaration = xmlWithSchemaDeclaration.replaceAll("<parameter9>null</parameter9>","<parameter9></parameter9>");
        xmlWithSchemaDeclaration = xmlWithSchemaDeclaration.replaceAll("<search_attribute>null</search_attribute>","<search_attribute></search_attribute>");
        // \D+ must cover the whole tag content, so "<set_id>abc</set_id>" becomes
        // "<set_id>0</set_id>" while "<set_id>12a</set_id>" is left alone.
        xmlWithSchemaDeclaration = xmlWithSchemaDeclaration.replaceAll("<set_id>\\D+</set_id>","<set_id>0</set_id>");

        NavSetDocument toReturn = NavSetDocument.Factory.parse(xmlWithSchemaDeclaration);

        SCUtil.validateXmlBeanDocument(toReturn);

        return toReturn;
    }

    /**
     * This parser and the three after it differ only in bean type. Each reads the entire reader,
     * parses with that version's XMLBeans factory and validates against that version's schema
     * before any upgrade runs.
     */
    private com.zenrilin.configurator.navigation0001.NavigationDocument parse0001XML(Reader reader) throws Exception {
    	String originalXML = IOUtils.toString(reader);
        com.zenrilin.configurator.navigation0001.NavigationDocument toReturn = com.zenrilin.configurator.navigation0001.NavigationDocument.Factory.parse(originalXML);
        SCUtil.validateXmlBeanDocument(toReturn);
        return toReturn;
    }

    private com.zenrilin.configurator.navigation0002.NavigationDocument parse0002XML(Reader reader) throws Exception {
    	String originalXML = IOUtils.toString(reader);
        com.zenrilin.configurator.navigation0002.NavigationDocument toReturn = com.zenrilin.configurator.navigation0002.NavigationDocument.Factory.parse(originalXML);
        SCUtil.validateXmlBeanDocument(toReturn);
        return toReturn;
    }
    
    private com.zenrilin.configurator.navigation0003.NavigationDocument parse0003XML(Reader reader) throws Exception {
    	String originalXML = IOUtils.toString(reader);
        com.zenrilin.configurator.navigation0003.NavigationDocument toReturn = com.zenrilin.configurator.navigation0003.NavigationDocument.Factory.parse(originalXML);
        SCUtil.validateXmlBeanDocument(toReturn);
        return toReturn;
    }
    
    private NavigationDocument parse0004XML(Reader reader) throws Exception {
    	String originalXML = IOUtils.toString(reader);
        NavigationDocument toReturn = NavigationDocument.Factory.parse(originalXML);
        SCUtil.validateXmlBeanDocument(toReturn);
        return toReturn;
    }

    
	/**
	 * The charset is taken from the BOM or the XML encoding declaration, defaulting to UTF-8.
	 */
	public Navigation parseNavigation(InputStream is) throws Exception {
		// Wraps the stream so the Reader overload gets correctly decoded characters.
		return parseNavigation(new XmlStreamReader(is));
	}	

	/**
	 * The upgraded document is schema-checked again as 0004 and scanned for empty table or column
	 * names before it is wrapped.
	 */
	public Navigation parseNavigation(Reader reader) throws Exception {
	    NavigationDocument navigationDoc = parseXML(reader);
		// Now validate
		validateNavigationDocument(true,navigationDoc,getErrorLog());

        return new Navigation(navigationDoc);
	}

    /**
     * The whole text is read once so it can be passed to each version's parser. The cast requires
     * the chain to end in a 0004 NavigationDocument.
     */
    public NavigationDocument parseXML(Reader reader) throws Exception {
    	String originalXML = IOUtils.toString(reader);
        return (NavigationDocument) SCUtil.parseVersionedXmlBeanDocument(SCUtil.ControlDataType.NAVIGATION, versionedXmlBeanParsers, originalXML, getErrorLog());
    }


	/**
	 * Takes effect for conversions run after this call, since the parser entries read the field
	 * each time they run.
	 */
	public void setInventoryFactory(InventoryFactory inventoryFactory) {
		this.inventoryFactory = inventoryFactory;
	}

	/**
	 * Cuts off as many characters as control has, without checking that sectionId actually starts
	 * with control. ("IF12", "IF") gives 12. ("REPEAT", "REPEAT") leaves "" and fails. Any
	 * exception here, including a null argument or a control longer than the ID, becomes an Error
	 * with the same message.
	 */
	public static int getNumberOfSection(String sectionId, String control){
		try {
			String number 	= sectionId.substring(control.length());
			int res = Integer.valueOf(number);
			return res;
		} catch (Exception e) {
			throw new Error("Incorrect section format: '" + sectionId +"' the number is missing.");
		}
	}

	/**
	 * Case-insensitive prefix test, so "not_applicable_1" matches.
	 */
	public static boolean isNotApplicableSection(String sectionId){
		return sectionId.toUpperCase().startsWith("NOT_APPLICABLE");
	}

	/**
	 * Case-insensitive prefix test only, so any ID beginning with one of these words counts. For
	 * example, both "if3" and "ELSEIF2" return true.
	 */
	public static boolean isFlowControlSection(String sectionId){
		return sectionId.toUpperCase().startsWith("IF") || 
		sectionId.toUpperCase().startsWith("ELSE") || 
		sectionId.toUpperCase().startsWith("ENDIF") || 
		sectionId.toUpperCase().startsWith("REPEAT") || 
		sectionId.toUpperCase().startsWith("ENDREPEAT");
	}

	/**
	 * Each row gives a navigation name in column 0 and an optional mapper use type in column 1. A
	 * missing or unrecognised type string leaves userType null and becomes UNDEFINED. Empty rows
	 * are skipped. Rows are keyed by nav.getName(), so a later row with the same name replaces an
	 * earlier one.
	 */
	protected static Map<String,Navigation> getMapperInfoList(String infoFileName){
		List<String[]> data = GeneralMnt.getDataFromFile(infoFileName);
		Map<String,Navigation> mapperInfoMap = new HashMap<String,Navigation>();
		for (String[] lineData:data){
			if (lineData.length < 1) {
				continue;
			}
			Navigation nav = new Navigation();
			nav.setNavigationName(lineData[0].trim());
	
			MapperUseType.Enum userType = lineData.length < 2 ? null : MapperUseType.Enum.forString(lineData[1].trim());
			if (userType == null) {
				userType = NavigationConstants.MAPPER_USE_TYPE_UNDEFINED;
			}
			nav.setMapperUseType(userType);
			mapperInfoMap.put(nav.getName(),nav);
		}
		return mapperInfoMap;
	}

	/**
	 * Does nothing when no map was given or the navigation's name has no entry. Only the mapper
	 * use type is copied; the rest of the navigation is left as it was.
	 */
	protected static void updateMapperInformation(Navigation navigation, Map<String,Navigation> mapperInfoMap){
		if (mapperInfoMap != null) {
			Navigation mapperInfo = mapperInfoMap.get(navigation.getName());
			if (mapperInfo != null) {
				navigation.setMapperUseType(mapperInfo.getMapperUseType());
			}
		}
	}
}
