/*
 * Runs a generation over a set of data blocks for one navigation and collects the emitted text in
 * temp dump files. load reads the inventory blocks for a navigation id into a name-sorted map,
 * reads the navigation, and loads and filters each block's data. Then it either exports
 * spreadsheet templates and stops, or indexes blocks by section id and links parent and child
 * blocks. generate writes a header, resolves the credentials, then advances the master block row
 * by row, asking the navigation for output until no master rows remain. validate runs the checks
 * picked in the choices string. load must run before generate, validate or the lookups, because
 * they read the maps and navigation it sets.
 */
package com.pritetec.configurator.autoinjectors.engines.fld;

import com.pritetec.configurator.autoinjectors.general.GeneralConstants;
import com.pritetec.configurator.autoinjectors.general.GeneralMnt;
import com.pritetec.configurator.autoinjectors.navigation.fld.FLDNavigation;
import com.pritetec.configurator.domain.FLDBlock;
import com.pritetec.configurator.domain.Inventory;
import com.pritetec.configurator.knowledge.ValidationEngine;
import com.pritetec.configurator.service.DataService;
import com.pritetec.configurator.service.GenerationService;
import com.pritetec.configurator.service.InventoryService;
import com.pritetec.configurator.service.ParameterService;
import com.pritetec.configurator.utility.CurrentProjectContextHolder;
import com.pritetec.configurator.utility.SCUtil;
import com.pritetec.configurator.utility.SpringUtil;
import com.pritetec.configurator.utility.WorkbookUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import org.apache.commons.io.IOUtils;

/**
 * Holds the state of one run. load replaces the block map, navigation and filters each time it is
 * called, and callers set the history ids before generating or validating.
 */
public class FLDEngine { 
	
	private FLDNavigation fldNavigation;
	private final GeneralMnt generalMnt;	
	/**
	 * Built by initSectionIdsFLDBlocks, where each section id maps to exactly one block. It stays
	 * null when load returns early in template mode.
	 */
	private Map<String, FLDBlock> sectionIdsFLDBlocksMapping;
	private String inclusiveFilters;
	private int navigationId;
	/**
	 * A TreeMap keyed by block name, so every pass over its values visits blocks in case-sensitive
	 * name order.
	 */
	private Map<String, FLDBlock> theFLDBlocks;
	private final boolean generateExcelTemplates;
	/**
	 * Passed to SCUtil and the exports to choose the temp folder that dumping.txt and the
	 * templates go to.
	 */
	private Integer historySequence;
	private Integer historyId;
	/**
	 * Credentials are set either by the three-argument generate or from the module parameters
	 * found in getParameters, which override them when found.
	 */
	private String responsibility;
	private String userName;
	private String password;
	
	private Map<String, String> languagesMapping;	
	/**
	 * When true, generate also writes the GeneralMnt log to dumpingLog.txt at the end of the run.
	 */
	private boolean loggingStatus=false; 
	/**
	 * Searched as a plain substring for PCIN, DUIN and NAVMAP. A null value makes validate return
	 * null without running any check.
	 */
	private final String validationChoices;
	private String navigationName;
	/**
	 * Only the first element is read, as a yes/no flag, in load.
	 */
	private final List<String> params;
	private boolean shouldApplySubstitutionWhileLoading;

	/**
	 * Only stores settings. No data is read until load is called.
	 */
	public FLDEngine(boolean generateExcelTemplates,boolean loggingStatus,	
			final String validationChoices,boolean shouldApplySubstitutionWhileLoading,List<String> params) {		
		this.loggingStatus=loggingStatus;			
		generalMnt=new GeneralMnt(loggingStatus);
		this.generateExcelTemplates=generateExcelTemplates;
		this.validationChoices=validationChoices;				
		this.params = params;
		this.shouldApplySubstitutionWhileLoading = shouldApplySubstitutionWhileLoading;
	}	
	
	/**
	 * Each block applies the label filters to its own loaded data. The engine only walks the map
	 * in name order.
	 */
	private void applyFilters(Map<String, FLDBlock> fldBlocks,String inclusiveFilters) {	
		Collection<FLDBlock> collection= fldBlocks.values();
		Iterator<FLDBlock> iterator= collection.iterator();	
		while (iterator.hasNext()) {		
			FLDBlock fldBlock=iterator.next();		
			fldBlock.applyFilters(inclusiveFilters);
		}		
	}	
	
	private void applyNavigationFilters(Map<String, FLDBlock> fldBlocks,String navigationName) throws Exception {	
		Collection<FLDBlock> collection= fldBlocks.values();
		Iterator<FLDBlock> iterator= collection.iterator();	
		while (iterator.hasNext()) {		
			FLDBlock fldBlock=iterator.next();		
			fldBlock.applyNavigationFilters(navigationName);
		}		
	}	
	
	private void applySubstitution(Map<String, FLDBlock> fldBlocks) throws Exception {		
		Collection<FLDBlock> collection= fldBlocks.values();
		Iterator<FLDBlock> iterator= collection.iterator();	
		while (iterator.hasNext()) {		
			FLDBlock fldBlock=iterator.next();		
			fldBlock.applySubstitution();
		}		
	}

	/**
	 * Missing query fields only produce a logged warning and never stop the load.
	 */
	private void checkFieldsQuery(Map<String, FLDBlock> fldBlocks) {		
		Collection<FLDBlock> collection= fldBlocks.values();
		Iterator<FLDBlock> iterator= collection.iterator();	
		while (iterator.hasNext()) {		
			FLDBlock fldBlock=iterator.next();		
			boolean hasFieldsQuery=fldBlock.hasFieldsQuery();
			if (!hasFieldsQuery) {
				String msg="FLD generation warning: the table :'"+fldBlock.getName()+"' has no fields set to Query!!";  
				generalMnt.printTimeStamp(msg);
			}
		}		
	}	

	/**
	 * Exports the three parameter-named tables under the same history sequence and filters, then
	 * one workbook per block in name order. Each block's current structure and filtered data are
	 * used.
	 */
	private void createExcelTemplates(Map<String, FLDBlock> fldBlocks,boolean isBlankTemplateIncluded) throws Exception {
		ParameterService.ParameterValueMap parameterValueMap=SpringUtil.getBean(ParameterService.class).getParameterValueMap();
		DataService dataDao=SpringUtil.getBean(DataService.class);
		dataDao.exportRSCTable(parameterValueMap.get(ParameterService.Parameter.TABLE_RESP_MODULE_MAPPING), historySequence, inclusiveFilters);
		dataDao.exportRSCTable(parameterValueMap.get(ParameterService.Parameter.TABLE_VALIDATE_VALUE_SETS), historySequence, inclusiveFilters);
		dataDao.exportRSCTable(parameterValueMap.get(ParameterService.Parameter.TABLE_VALIDATE_COLUMN_WIDTH), historySequence, inclusiveFilters);
		
		Collection<FLDBlock> collection= fldBlocks.values();
		Iterator<FLDBlock> iterator= collection.iterator();	
		while (iterator.hasNext()) {		
			FLDBlock fldBlock=iterator.next();		
			WorkbookUtil.exportData(fldBlock.getDataStructure(), fldBlock.getData(),historySequence,true,isBlankTemplateIncluded);
		}		
	}
	
	/**
	 * Non-simulation run. If no module yields credentials, the fallback lookup in getParameters
	 * throws instead of generating.
	 */
	public void generate() throws Exception {	
		boolean queryResp=true;
		boolean isSimulation=false;
		generate(queryResp,isSimulation);
	}
	
	/**
	 * Both public entry points pass queryResp as true. In template mode only the header is built
	 * and returned. Otherwise all text is flushed to dumping.txt, and the buffer is replaced with
	 * an empty one before it is returned.
	 */
	private StringBuffer generate(boolean queryResp, boolean isSimulation) throws Exception {
		
		generalMnt.printTimeStamp("Starting the generation...");
		StringBuffer result=new StringBuffer("");
		
		result.append("# FLD GENERATION OUTPUT\n");
		result.append("# HEADER:" + "\n");
		Date today = new Date(); 
		// Pattern is day.month.year, then the literal word "at", then 24-hour
		// hours:minutes:seconds.
		SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy 'at' HH:mm:ss"); 
		String datenewformat = formatter.format(today);
		String hostName="";

		// A failed host lookup only changes the header text to "unknownHost" and does not abort
		// the run.
		try {
			InetAddress addr = InetAddress.getLocalHost();
			hostName = addr.getHostName();
		}
		catch (UnknownHostException ex)
		{
			hostName="unknownHost";
		}

		result.append("#     - Server: '"+hostName+"'" + "\n");
		result.append("#     - Project: '"+CurrentProjectContextHolder.getProject().getName()+"'" + "\n");
		result.append("#     - Generation Date: '"+datenewformat+"'" + "\n");
		result.append("#     - Navigation name: '" + fldNavigation.getNavigation().getName() + "'"+"\n");
		result.append("#     - Navigation id: '" + navigationId + "'"+"\n");
		result.append("#     - Labels: '");
		result.append(inclusiveFilters);
		result.append("'"+"\n");

		
		// In template mode load has already exported the workbooks and returned early, so the
		// section index and parent links needed below were never built.
		if (generateExcelTemplates) {
			generalMnt.printTimeStamp("Generating Excel templates... Exiting.");
			return result;
		}
		// getParameters returns null only in simulation when nothing is found, so the credentials
		// given to the three-argument generate are kept in that case.
		if (queryResp) {		
			Properties properties=getParameters(inclusiveFilters,isSimulation);
			if (properties!=null) {			
				responsibility=properties.getProperty("responsibility");
				userName=properties.getProperty("userName");
				password=properties.getProperty("password");
			}
		}
		
		//navigate differently when the navigation
		//has a repeating group
		boolean hasRepeatingGroup=fldNavigation.hasRepeatingGroup();
		
		// Counts master-row passes and is handed to navigate. It stays 0 on the repeating-group
		// path.
		int iteration=0;
		if (!hasRepeatingGroup) { 

			while(true) {		
				generalMnt.printTimeStamp("***************************************************************");		
				generalMnt.printTimeStamp("***************************************************************");	
				generalMnt.printTimeStamp("***************************************************************");	
				iteration++;
				// Bounds memory on long runs. At iteration 2000 the header plus the output of
				// iterations 1 to 1999 is flushed, and at iteration 4000 the output of iterations
				// 2000 to 3999 is flushed.
				int iterationMod=iteration%2000;					
				if (iterationMod==0) {
					SCUtil.writeToTempFile(result,historySequence,true,"dumping.txt");
					result=new StringBuffer();
				}
				generalMnt.printTimeStamp("ITERATION NUMBER "+iteration+" of the generation");	
				generalMnt.printTimeStamp("***************************************************************");		
				generalMnt.printTimeStamp("***************************************************************");	
				generalMnt.printTimeStamp("***************************************************************");					
				// setNextRows advances this block first, and the loop ends only when it reports no
				// more rows.
				FLDBlock masterBlock=fldNavigation.getMasterBlock();		
				
				//go through the tabs and set the rows		
				setNextRows(masterBlock);
				
				boolean hasRowsToInsert=hasMasterBlockRowsToInsert(masterBlock);		
				if (!hasRowsToInsert) {			
					//no more rows to insert for the master table
					//means that we reached the end of the command
					generalMnt.printTimeStamp("The Master table does not have anymore rows to insert.");			
					// Only when the master block had no rows on the very first pass is the login
					// text appended here. This gives the output a login section even with nothing
					// to insert.
					if (iteration==1) {
						String res=fldNavigation.generateLogin(responsibility,userName,password);										
						result.append("\n");
						result.append(res);	
					}
					break;
				}  		
				
				generalMnt.printTimeStamp("\n");
				generalMnt.printTimeStamp("Printing data after setting the rows:");	
				printData(masterBlock);		
				
				//for debugging
				generalMnt.printTimeStamp("\n");
				generalMnt.printTimeStamp("\n");									

				// false tells the navigation it is handling a single master row, not a repeating
				// group.
				String output=fldNavigation.navigate(theFLDBlocks,responsibility,userName,password,iteration,false);			
				result.append(output);
				
				//mark the current rows as query		
				markCurrentRowstoQuery(theFLDBlocks);
			}
		} else {
			// The header is flushed first. navigate is then called once with iteration 0 and the
			// repeating-group flag, instead of once per master row.
			SCUtil.writeToTempFile(result,historySequence,true,"dumping.txt");
			result=new StringBuffer();	
			//run navigate for the repeating group
			fldNavigation.navigate(theFLDBlocks,responsibility,userName,password,iteration,hasRepeatingGroup);			
		}
		//close the oracle forms instance
		StringBuffer res=fldNavigation.closeOracle();			
		result.append("\n");
		result.append(res);	
		SCUtil.writeToTempFile(result,historySequence,true,"dumping.txt");
		result=new StringBuffer();
		
		// The log goes to the same temp folder as dumping.txt and is overwritten, not appended, as
		// UTF-8. mkdirs makes sure the folder exists, and closeQuietly closes the writer before
		// the stream without raising close errors.
		if (loggingStatus) {
			StringBuffer log=getLog();
			String targetFolder=SCUtil.generateTempFolderName(CurrentProjectContextHolder.getProjectId(), historySequence);			
			File folder = new File(targetFolder);		
			folder.mkdirs();
			Writer out = null;
			FileOutputStream fos=null;
			try {
				String fileName=targetFolder+GeneralConstants.FOLDER_SEPARATOR+"dumpingLog.txt";
				fos = new FileOutputStream(fileName,false);
				out = new OutputStreamWriter(fos, "UTF-8");						 
				out.write(log.toString());			
			} finally {
				IOUtils.closeQuietly(out);	
				IOUtils.closeQuietly(fos);	
			}
		}
		
		generalMnt.printTimeStamp("End of generation.");
		return result;
	}
	
	/**
	 * Simulation run. The given credentials are stored first and are replaced only if a module
	 * lookup finds some, and a failed lookup does not throw.
	 */
	public void generate(String responsibility, String userName, String password) throws Exception {
		this.responsibility=responsibility;
		this.userName=userName;
		this.password=password;	
		
		boolean queryResp=true;
		boolean isSimulation=true;
		generate(queryResp,isSimulation);
	}

	/**
	 * A null or blank id, such as "  " which trims to "", returns null instead of failing. A
	 * non-blank id with no block throws. The index exists only after a non-template load.
	 */
	public FLDBlock getFLDBlock(String sectionId) throws Exception {
		if (sectionId==null || sectionId.trim().equalsIgnoreCase("")) {
			return null;
		}
		FLDBlock fldBlock=sectionIdsFLDBlocksMapping.get(sectionId);
		if (fldBlock==null) {
			String errMsg=new StringBuilder("Error, there is no table associated with the section id: '")
					.append(sectionId)
					.append("' . Please")
					.append(" fix your inventory/ navigation files and try again.")
					.toString();
			throw new Exception(errMsg);
		}
		return fldBlock;
	}
	
	private FLDNavigation getFLDNavigation() {
		return fldNavigation;
	}

	public GeneralMnt getGeneralMnt() {
		return generalMnt;
	}

	public Integer getHistorySequence() {
		return historySequence;
	}

	public String getLabels() {
		return inclusiveFilters;
	}

	/**
	 * Exact, case-sensitive lookup by block name. Unlike findLoadedTable, it has no ignore-case
	 * fallback.
	 */
	public FLDBlock getInventoryByName(String tableName) throws Exception {
		FLDBlock inventory=theFLDBlocks.get(tableName);
		if (inventory==null) {
			String errMsg=new StringBuilder("There is no table associated with the name: '")
					.append(tableName)
					.append("' . Please")
					.append(" fix your inventory/ navigation files and try again.")
					.toString();
			throw new Exception(errMsg);
		}
		return inventory;

	}

	public Map<String, String> getLanguagesMapping() {
		return languagesMapping;
	}

	private StringBuffer getLog() {
		return generalMnt.getLog();
	}

	/**
	 * Tries the comma-separated internal modules in order and stops at the first that yields
	 * parameters. Segments are not trimmed, so "A, B" tries "A" then " B". If none match, or no
	 * modules are defined, it uses the module derived from the navigation name with the
	 * throw-on-missing flag set.
	 */
	private Properties getParameters(String inclusiveFilter,boolean isSimulation) throws Exception {
		FLDNavigation navigation=getFLDNavigation();
		String module=null;
		List<String> params=null;
		String navigationName=navigation.getNavigationName();
		String allowedModules=navigation.getNavigation().getModules();		
		if (allowedModules!=null && !allowedModules.trim().equalsIgnoreCase("")) {
			String temp=allowedModules;
			generalMnt.printTimeStamp("Internal modules defined:"+ allowedModules);
			boolean COMPLETED=false;
			while (!COMPLETED) {
				// Splits one segment per pass. When no comma remains, the rest of the string is
				// the last module tried.
				int indexOf=temp.indexOf(",");
				String mod=null;
				if (indexOf==(-1)) {
					COMPLETED=true;
					mod=temp;
				} else {
					mod=temp.substring(0,indexOf);
					temp=temp.substring(indexOf+1);					
				}
				generalMnt.printTimeStamp("Trying Internal module:"+ mod);
				params=getParameters(mod, inclusiveFilter,isSimulation,false);
				if (params!=null) {
					COMPLETED=true;
					generalMnt.printTimeStamp("Success");
				}				
			}
			if (params==null) { 
				//if the previous returned nothing then take name from the 
				//navigation file
				module=FLDNavigation.getModule(navigationName);	
				generalMnt.printTimeStamp("Used Internal modules but NO RESULT, so using nav name:"+ module);
				params=getParameters(module, inclusiveFilter,isSimulation,true);			
			} 
			
		} else {
			module=FLDNavigation.getModule(navigationName);	
			generalMnt.printTimeStamp("no internal modules defined using nav name:"+ module);
			params=getParameters(module, inclusiveFilter,isSimulation,true);		
			
		}
		//nothing found in simulation mode: keep the given credentials
		if (params==null) {
			return null;
		}
		// Expects at least three positional entries in the order responsibility, user name,
		// password. A shorter list would throw IndexOutOfBoundsException.
		String responsibility=params.get(0);
		String userName=params.get(1);
		String password=params.get(2);
		if (responsibility==null || userName==null || password==null) {
			throw new Exception(new StringBuilder("generation error, the responsibility, user name and password are not defined for the module: '")
			.append(module)
			.append("' and")
			.append(" any of the inclusive filters: '")
			.append(inclusiveFilter)
			.append("' when generating ")
			.append(" navigation: '")
			.append(navigationName)
			.append("' ")
			.toString());
		}			
		Properties res=new Properties();
		
		res.put("responsibility", responsibility);
		res.put("userName", userName);
		res.put("password", password);
		return res;
	}

	/**
	 * An empty list becomes null. It throws only outside simulation and only when asked to, which
	 * is the final fallback lookup. The message uses the navigationName field set in load.
	 */
	private List<String> getParameters(String module, String inclusiveFilter,boolean isSimulation,boolean isThrowErrorIfNotFound) throws Exception {
		List<String> params=FLDNavigation.getParameters(module, inclusiveFilter);
		if (params.isEmpty()) {
			if (!isSimulation && isThrowErrorIfNotFound) {
				throw new Exception(new StringBuilder("generation error, the responsibility, user name and password are not defined for the module: '")
				.append(module)
				.append("' and")
				.append(" any of the inclusive filters: '")
				.append(inclusiveFilter)
				.append("' when generating ")
				.append(" navigation: '")
				.append(navigationName)
				.append("' ")
				.toString());
			}				
			return null;
		} 
		return params;
	}

	/**
	 * Logs the master table name and returns whether its last advance found another row.
	 */
	private boolean hasMasterBlockRowsToInsert(FLDBlock masterBlock) {
		generalMnt.printTimeStamp("FLD generation log: the master table is: '"+masterBlock.getName()+"' ");		
		boolean hasMoreRows=masterBlock.hasMoreRows();
		return hasMoreRows;
	}

	/**
	 * The first pass links each child to its parent. Blocks whose parent name is null or not found
	 * among the loaded blocks are left unlinked. The second pass must come after
	 * setMasterBlockFlag, because it reads isMasterBlock to mark unlinked non-master blocks as
	 * singletons.
	 */
	private void initParentChildRelationship(Map<String, FLDBlock> fldBlocks) throws Exception{

		Collection<FLDBlock> collection= fldBlocks.values();
		Iterator<FLDBlock> iterator= collection.iterator();	

		while (iterator.hasNext()) {		
			FLDBlock fldBlock=iterator.next();		
			String childTableName=fldBlock.getName();
			String parentTableName=fldBlock.getRscTableParent();		

			if (parentTableName==null) {
				//null means no relationship 
				continue;
			}
			generalMnt.printTimeStamp("Looking for the parent: '"+parentTableName+"'  related to the child: '"+childTableName+"'");			
			boolean isTableLoaded=isTableLoaded(parentTableName);

			if (!isTableLoaded) {
				//table does not have a parent loaded
				continue;
			}
			generalMnt.printTimeStamp("Adding child: '"+childTableName+"' to the parent table: '"+parentTableName+"' ");
			FLDBlock parentBlock=findLoadedTable(fldBlocks,parentTableName);	
			if (parentBlock==null ){
				//this means that there is a missing table
				throw new Exception("FLD generation error: Cannot find the table: '"+parentTableName+"' that is the parent of the table: '"+childTableName+"'." +
						" Please, import your inventory file and try again.");
			}
			fldBlock.setParent(parentBlock);
			parentBlock.addChild(fldBlock);
		}
		//take the tables that do not have a parent and are not master blocks  
		//and mark them as singleton
		collection= fldBlocks.values();
		iterator= collection.iterator();	

		while (iterator.hasNext()) {		
			FLDBlock fldBlock=iterator.next();		
			if (!fldBlock.isMasterBlock() && !fldBlock.hasParent()) {
				fldBlock.setSingleton();
			}
		}
	}

	/**
	 * Each block builds its own section-id-to-column map. load runs this after any substitution.
	 */
	private void initSectionIdsColumnsMapping(Map<String, FLDBlock> fldBlocks) {
		Collection<FLDBlock> collection= fldBlocks.values();
		Iterator<FLDBlock> iterator= collection.iterator();	
		while (iterator.hasNext()) {		
			FLDBlock fldBlock=iterator.next();		
			fldBlock.initSectionIdsColumnsMapping();
		}
	}


	/**
	 * Rebuilds the index from scratch on each call. A block with no section ids throws. An id
	 * already claimed by another block throws, naming both tables and their table ids, so each id
	 * resolves to exactly one block.
	 */
	private void initSectionIdsFLDBlocks(Map<String, FLDBlock> fldBlocks) throws Exception {
		sectionIdsFLDBlocksMapping=new HashMap<String, FLDBlock>();
		Collection<FLDBlock> collection= fldBlocks.values();
		Iterator<FLDBlock> iterator= collection.iterator();	



		while (iterator.hasNext()) {		
			FLDBlock fldBlock=iterator.next();		
			String tableName=fldBlock.getTableName();
			Collection<String> sectionIds=fldBlock.getAllDistinctSectionIds();

			if (sectionIds.isEmpty()) {
				String errMsg=new StringBuilder("FLD Inventory Parser error, there is no mapping ids associated with the table '")
						.append(tableName)
						.append("' . Please")
						.append(" fix your inventory file and try again.")
						.toString();
				throw new Exception(errMsg);
			}

			Iterator<String> iteratorSectionIds=sectionIds.iterator();
			while (iteratorSectionIds.hasNext()) {		
				String sectionId=iteratorSectionIds.next();		


				FLDBlock fldBlockTemp=sectionIdsFLDBlocksMapping.get(sectionId);	
				if (fldBlockTemp!=null) {
					String tableNameTemp=fldBlockTemp.getTableName();
					FLDBlockStructure strTemp=fldBlockTemp.getDataStructure();
					FLDBlockStructure str=fldBlock.getDataStructure();
					String errMsg=new StringBuilder("FLD Inventory Parser error, there already is a table: '")
							.append(tableNameTemp)
							.append("' (").append(strTemp.getTableId()).append(") associated \n")
							.append("with the section Id: '")
							.append(sectionId)
							.append("' . CANNOT")
							.append(" use the following table: '")
							.append(fldBlock.getName())
							.append("' (").append(str.getTableId()).append(") .\n")
							.append("Please")
							.append(" fix your inventory file and try again.")
							.toString();
					throw new Exception(errMsg);
				}

				sectionIdsFLDBlocksMapping.put(sectionId, fldBlock);
			}
		}

	}

	public boolean isGenerateExcelTemplates() {
		return generateExcelTemplates;
	}

	/**
	 * Uses the same exact-then-ignore-case match as findLoadedTable, so a parent named "orders"
	 * still counts as loaded when the block is named "ORDERS".
	 */
	private boolean isTableLoaded(String parentTableName) {
		return findLoadedTable(theFLDBlocks,parentTableName)!=null;
	}

	/**
	 * Finds a block by exact name first, then by name ignoring case, unlike the map lookups,
	 * which are keyed by exact name.
	 */
	private FLDBlock findLoadedTable(Map<String, FLDBlock> fldBlocks, String tableName) {
		FLDBlock exact=fldBlocks.get(tableName);
		if (exact!=null) {
			return exact;
		}
		// The ignore-case scan returns the first match in TreeMap order. With both "Orders" and
		// "orders" present, a search for "ORDERS" returns "Orders", since uppercase sorts first.
		for (FLDBlock fldBlock : fldBlocks.values()) {
			if (fldBlock.getName().equalsIgnoreCase(tableName)) {
				return fldBlock;
			}
		}
		return null;
	}

	/**
	 * The steps run in a fixed order: blocks, navigation, data, navigation filters, label filters,
	 * then either template export or substitution, section mapping, master flag and parent links.
	 */
	public void load(int navigationId,String inclusiveFilters) throws Exception {
		generalMnt.printTimeStamp("Loading the inventory for id: "+navigationId);
		
		List<Inventory> fldBlocks =SpringUtil.getBean(InventoryService.class).getBlocks(navigationId);
		// The language mapping is fetched with the same label filters before the null check on the
		// blocks.
		languagesMapping=SpringUtil.getBean(DataService.class).getLanguages(inclusiveFilters);
		this.inclusiveFilters=inclusiveFilters;
		this.navigationId=navigationId;
		if (fldBlocks==null) {
			throw new Exception("FLD Engine error: there are no Tables associated with the navigation id: "+navigationId+" . Please, check your navigation and " +
					"inventory files.");
		}
		// Blocks are keyed by name, so if two inventories share a name, the later one in the list
		// replaces the earlier.
		Map<String, FLDBlock> map=new TreeMap<String, FLDBlock>();
		for (int i=0;i<fldBlocks.size();i++) {
			// Every Inventory returned for the navigation must be an FLDBlock, or this cast throws
			// ClassCastException.
			FLDBlock fldBlock=(FLDBlock)fldBlocks.get(i);
			map.put(fldBlock.getName(), fldBlock);
		}
		theFLDBlocks=map;
		
		generalMnt.printTimeStamp("Loading the navigation for id: "+navigationId);
		// The navigation gets this engine so it can call back into the lookups. It is read before
		// filtering because applyNavigationFilters needs its name.
		fldNavigation=new FLDNavigation(this);
		fldNavigation.readNavigation(navigationId);	
		
		
		checkFieldsQuery(theFLDBlocks);	

		loadData(theFLDBlocks,inclusiveFilters);		

		navigationName=fldNavigation.getNavigationName();
		applyNavigationFilters(theFLDBlocks,navigationName);
		
		applyFilters(theFLDBlocks,inclusiveFilters);	
		//in case we are completing the template sheets
		if (generateExcelTemplates) {
			boolean isBlankTemplateIncluded=SCUtil.getYesOrNoAsBoolean(params.get(0));
			createExcelTemplates(theFLDBlocks,isBlankTemplateIncluded);
			return;
		}		
		isLogIterationNumbers=SCUtil.getYesOrNoAsBoolean(params.get(0));
		//need to apply substitution before mapping the
		//section id's to columns
		if (shouldApplySubstitutionWhileLoading) {
			applySubstitution(theFLDBlocks);
		}		
		initSectionIdsColumnsMapping(theFLDBlocks);		
		initSectionIdsFLDBlocks(theFLDBlocks);		
		// Must precede initParentChildRelationship, whose singleton pass relies on the master flag
		// being set.
		fldNavigation.setMasterBlockFlag();		
		initParentChildRelationship(theFLDBlocks);
	}	

	/**
	 * Each block gets a fresh FLDBlockMnt, and all of them share the engine's GeneralMnt, so their
	 * messages go to one log.
	 */
	private void loadData(Map<String, FLDBlock> fldBlocks,String inclusiveFiltersParam) {
		Collection<FLDBlock> collection= fldBlocks.values();
		Iterator<FLDBlock> iterator= collection.iterator();	
		while (iterator.hasNext()) {		
			FLDBlock fldBlock=iterator.next();			
			FLDBlockMnt blockMnt=new FLDBlockMnt(generalMnt);
			blockMnt.loadData(fldBlock,inclusiveFiltersParam);
		}		
	}
	
	/**
	 * After a pass's output is produced, every block's current row is marked "Q", before the next
	 * pass advances the rows.
	 */
	private void markCurrentRowstoQuery(Map<String, FLDBlock> fldBlocks) {
		Collection<FLDBlock> collection= fldBlocks.values();
		Iterator<FLDBlock> iterator= collection.iterator();	
		while (iterator.hasNext()) {		
			FLDBlock fldBlock=iterator.next();						
			fldBlock.markCurrentRowAsInsertOrQuery("Q");
		}		
	}	
	
	private void printData(FLDBlock masterBlock) throws Exception {
		masterBlock.printData(true);
	}
	
	public void setHistoryId(Integer historyId) {
		this.historyId=historyId;
	}

	public void setHistorySequence(Integer historySequence) {
		this.historySequence = historySequence;
	}
	
	/**
	 * The master block advances with no parent. Each non-master singleton then advances on its own
	 * in name order, since no parent will do it for them.
	 */
	private void setNextRows(FLDBlock masterBlock)throws Exception  {
		
		FLDBlock parentBlock=null;
		masterBlock.setNextRow(parentBlock);

		//set the next row of every block that is not
		//the master block and is in singleton state
		Collection<FLDBlock> collection= theFLDBlocks.values();
		Iterator<FLDBlock> iterator= collection.iterator();	
		while (iterator.hasNext()) {		
			FLDBlock fldBlock=iterator.next();	
			if (!fldBlock.isMasterBlock() && fldBlock.isSingleton()) {				
				fldBlock.setNextRow(parentBlock);				
			}					
		}		
	}
	
	
	/**
	 * validateValues always runs, and the other checks run only when their code appears anywhere
	 * in the choices string. For example, with "PCIN,NAVMAP", a parent-child error gives
	 * VALIDATION_FAILED even if the navigation mapper check warns. Failure outranks warning.
	 */
	public String validate() throws Exception {		
		StringBuffer result=new StringBuffer();
		if (validationChoices==null) {
			return null;
		}
		boolean isValidationSuccessful=true;
		Properties status=new Properties();
		int indexOf=validationChoices.indexOf("PCIN");
		if (indexOf!=-1) {
			Map<String, Inventory> inventoriesNavigatedAsControlOnlyMap=fldNavigation.getInventoriesNavigatedAsControlOnly();
			String res=ValidationEngine.validatePC(theFLDBlocks, status,inventoriesNavigatedAsControlOnlyMap);
			if (status.get("ERROR")!=null) {
				isValidationSuccessful=false;
			}			
			result.append(res);						
		}		
		indexOf=validationChoices.indexOf("DUIN");
		if (indexOf!=-1) {	
			// Each check gets a fresh Properties, so an ERROR or WARNING key from an earlier check
			// is not read again.
			status=new Properties();
			String res=ValidationEngine.validateDuplicate(theFLDBlocks, status);
			if (status.get("ERROR")!=null) {
				isValidationSuccessful=false;
			}
			result.append(res);
		}				
		status=new Properties();
		String resTmp=ValidationEngine.validateValues(this.theFLDBlocks,status,this.validationChoices);
		boolean isWarning=false;
		if (status.get("WARNING")!=null) {
			isWarning=true;
		}
		
		if (status.get("ERROR")!=null) {
			isValidationSuccessful=false;
		}		
		result.append(resTmp);
		indexOf=validationChoices.indexOf("NAVMAP");
		if (indexOf!=-1) {	
			status=new Properties();
			// Uses the history id from setHistoryId. This check can only raise a warning, never
			// fail the validation.
			Map<String, String> navigationFromScenario = SpringUtil.getBean(GenerationService.class).getNavigationReferences(historyId);
			String res=ValidationEngine.validateNavigationMappers(this.theFLDBlocks,navigationFromScenario,status);
			if (status.get("WARNING")!=null) {
				isWarning=true;
			}
			result.append(res);
		}	
		// The combined check reports go to the same dumping.txt used by generation.
		SCUtil.writeToTempFile(result,historySequence,true,"dumping.txt");
		String validationRes=null;
		if (isValidationSuccessful) {
			validationRes="VALIDATION_SUCCESS";
			if (isWarning) {
				validationRes="VALIDATION_WARNING";
			}
		} else {
			validationRes="VALIDATION_FAILED";
		}
		return validationRes;		
	}
	
	/**
	 * Set in load from the first param, and only on the non-template path. In template mode it
	 * keeps its default false.
	 */
	private boolean isLogIterationNumbers=false;
	public boolean isLogIterationNumbers() {
		return isLogIterationNumbers;
	}
	
}
