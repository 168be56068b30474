/*
 * Collects the inventories used by one scenario's injectors and packs them, with their reverse-SQL
 * and validate-rule control files, into a ZIP archive in a per-job temp folder. startExport logs
 * the start, then export creates the folder and calls exportInventories, which writes one XML file
 * per kept inventory under tempFiles. If no inventory is kept, export throws an Error; otherwise
 * it adds the patch log and targetVersion.txt before compressing tempFiles. Progress messages go
 * through writeToLog into JOB_OUTPUT.txt in the folder chosen by project id and history sequence.
 */
package com.pritetec.configurator.scenario;

import com.zenrilin.configurator.apiscript0000.ApiScriptDocument;
import com.zenrilin.configurator.navigation0004.NavigationConstants;
import com.pritetec.configurator.autoinjectors.general.GeneralConstants;
import com.pritetec.configurator.autoinjectors.navigation.html.HTMLNavigationEngine;
import com.pritetec.configurator.dao.ApiScriptDao;
import com.pritetec.configurator.dao.ReverseSqlDao;
import com.pritetec.configurator.dao.ScenarioDao;
import com.pritetec.configurator.dao.ScriptDao;
import com.pritetec.configurator.dao.ValidateRulesDao;
import com.pritetec.configurator.domain.ApiScript;
import com.pritetec.configurator.domain.Inventory;
import com.pritetec.configurator.domain.Project;
import com.pritetec.configurator.domain.ReverseSql;
import com.pritetec.configurator.domain.ReverseSqlPackage;
import com.pritetec.configurator.domain.ValidateRulesLookup;
import com.pritetec.configurator.domain.ValidateRulesPackage;
import com.pritetec.configurator.generation.TDataMapper;
import com.pritetec.configurator.generation.TDataStructure;
import com.pritetec.configurator.generation.TScriptDataSource;
import com.pritetec.configurator.generation.TUniloadScript;
import com.pritetec.configurator.inventory0006.InventoryConstants;
import com.pritetec.configurator.inventory0006.InventoryType;
import com.pritetec.configurator.projects.manager.ProjectExporter;
import com.pritetec.configurator.scenario.generation.queue.Script;
import com.pritetec.configurator.service.InventoryService;
import com.pritetec.configurator.service.ParameterService;
import com.pritetec.configurator.utility.CurrentProjectContextHolder;
import com.pritetec.configurator.utility.FileType;
import com.pritetec.configurator.utility.SCUtil;
import com.pritetec.configurator.utility.SpringUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

public class ScenarioInventoriesExporter {
	
	/**
	 * Together with the current project id, this job number picks the temp folder used for both
	 * the export files and the log.
	 */
	private final Integer historySequence;

	private final String scenarioName;
	private final Integer scenarioId;
	/**
	 * True writes each inventory with getXML; false writes it with getXMLVersion5.
	 */
	private final boolean isNewNotOldInventoryVersion;

	/**
	 * Puts the current project's Oracle version into the folder that gets zipped, so the archive
	 * carries it. Any exception, including a missing project, is only printed, so the archive is
	 * then built without this file.
	 */
	private static void createTargetVersion(String folderToZip) {
		Writer out = null;
		try {
			String fileName = folderToZip+GeneralConstants.FOLDER_SEPARATOR+"targetVersion.txt";
			FileOutputStream fos = new FileOutputStream(fileName, false);
			out = new OutputStreamWriter( fos, "UTF-8");
			Project project = CurrentProjectContextHolder.getProject();
			out.write(project.getOracleVersion());
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally{
			IOUtils.closeQuietly(out);
		}
	}
	
	/**
	 * Creates the job's temp folder if it is missing, then writes msg to JOB_OUTPUT.txt.
	 * Exceptions are printed and swallowed, so a logging failure never stops an export.
	 */
	public static void writeToLog(String msg, Integer historySequence){
		try{
			StringBuffer res = new StringBuffer("");		
	        
	        res.append(msg);				
			File targetFolder =new File(SCUtil.generateTempFolderName(CurrentProjectContextHolder.getProjectId(), historySequence));
			if (!targetFolder.exists()){
				targetFolder.mkdirs();
			}
			SCUtil.throwExceptionIfFileDoesNotExistOrIsNotDirectory(targetFolder);	
			SCUtil.writeToFile(res, false,targetFolder,"JOB_OUTPUT.txt");			
		} catch (final Exception e) {
			e.printStackTrace();
		}			
	}

	/**
	 * Reads params by position: index 0 is the scenario id and must parse as an integer, index 1
	 * is the name, and index 2 is a yes/no flag for the XML format. A list with fewer than three
	 * entries fails with an index exception.
	 */
	public ScenarioInventoriesExporter(Integer historySequence, List<String> params) {
		super();
		this.historySequence=historySequence;
		int index = 0;
		this.scenarioId = new Integer(params.get(index++));
		this.scenarioName = params.get(index++);
		this.isNewNotOldInventoryVersion = SCUtil.getYesOrNoAsBoolean((params.get(index++)));
	}
	
	/**
	 * Checked exceptions from exportInventories are wrapped in Error, and an empty result also
	 * throws Error, so the archive is only built when at least one inventory was written.
	 */
	private void export() {
		String exportFolder=SCUtil.generateTempFolderName(CurrentProjectContextHolder.getProjectId(), this.historySequence);
		
		File folder = new File(exportFolder);
		folder.mkdirs();
		
		boolean hasInventories = false;
		try{
			hasInventories = exportInventories(exportFolder);
		}catch (Exception e) {
			throw new Error(e);
		}
		
		if (!hasInventories) {
			throw new Error("No inventories found in this scenario: '"+scenarioName + "' . Nothing to export.");
		}
		
		// Only this subfolder is archived. Inventory XML files and control files are all written
		// below it.
		String folderToZip=exportFolder+GeneralConstants.FOLDER_SEPARATOR
				+"tempFiles";
		
		ProjectExporter.exportPatchLog(new File(folderToZip));
		
		// Spaces in the scenario name become hyphens; for example, "My Scen" gives
		// reverse-scenario-My-Scen, with no extension added here.
		String compressedFileNameWithoutExtension=exportFolder+GeneralConstants.FOLDER_SEPARATOR+
				"reverse-scenario-"+scenarioName.replaceAll(" ", "-");
		
		writeToLog("Creating the ZIP archive...",historySequence);
		
		// Must run before compressFiles so targetVersion.txt is inside the archive.
		createTargetVersion(folderToZip);
		SCUtil.compressFiles(new File(folderToZip), compressedFileNameWithoutExtension);
	}

	/**
	 * For each injector of the scenario, picks the inventories by injector type and writes each
	 * kept one into a subfolder for that script. It then writes reverse SQL and validate rules
	 * once per distinct inventory, plus the shared packages. Returns true when at least one
	 * inventory was kept.
	 */
	private boolean exportInventories(String exportFolder) throws Exception {
		
		ParameterService.ParameterValueMap parameterValueMap = SpringUtil.getBean(
				ParameterService.class).getParameterValueMap();

		ScriptDao scriptDao = SpringUtil.getBean(ScriptDao.class);
		ApiScriptDao apiScriptDao = SpringUtil.getBean(ApiScriptDao.class);
		ScenarioDao scenarioDao = SpringUtil.getBean(ScenarioDao.class);
		ReverseSqlDao reverseSqlDao = SpringUtil.getBean(ReverseSqlDao.class);
		ValidateRulesDao validateRulesDao = SpringUtil.getBean(ValidateRulesDao.class);

		InventoryService inventoryService = SpringUtil.getBean(InventoryService.class);
		List<Script> scripts = scenarioDao.getScenarioInjectors(this.scenarioId);
		// A set, so an inventory used by several scripts gets its control files written only once;
		// this relies on Inventory's equals and hashCode.
		Set<Inventory> allInventories = new HashSet<>();		
		// Pads script sequences to four digits, e.g. 7 becomes 0007, so the subfolders sort in run
		// order.
		DecimalFormat df = new DecimalFormat("0000"); 
		
		for (int i=0;i<scripts.size();i++){
			writeToLog("Reading scripts: "+(i+1)+" / "+scripts.size(),this.historySequence);
			Script script = scripts.get(i);
			int navigationId = script.getScriptId();
			String scriptName = script.getFileName();
			List<Inventory> inventoriesTemp=new ArrayList<Inventory>();

			// Only the first two tests check for a null injector type.
			if (script.getInjectorType()!= null && script.getInjectorType().equalsIgnoreCase(NavigationConstants.TYPE_NEWFLDFORM.toString())) {
				inventoriesTemp = inventoryService.getBlocks(navigationId);
			} else if (script.getInjectorType() == null) {
				// no injector type: no inventories to collect
			} else if (script.getInjectorType().equalsIgnoreCase(NavigationConstants.TYPE_HTMLFORM.toString())) {
				// HTML forms: the navigation must be loaded before its inventories. Inventories
				// typed as old tables are retyped as HTML forms on the loaded object before
				// export.
				HTMLNavigationEngine htmlEngine = new HTMLNavigationEngine(null, null);
				htmlEngine.loadNavigationByNavId(navigationId);
				htmlEngine.loadInventoriesByNavId(navigationId);
				if (htmlEngine.getInventoryNameToInventoryObjectMap() != null) {
					Iterator<String> tempIter = htmlEngine.getInventoryNameToInventoryObjectMap().keySet().iterator();
					while (tempIter.hasNext()) {
						String tn = tempIter.next();
						Inventory inv = htmlEngine.getInventoryNameToInventoryObjectMap().get(tn);
						InventoryType.Enum type = inv.getType();
						if (type.equals(InventoryConstants.TYPE_OLDTABLE)) {
							inv.setType(InventoryConstants.TYPE_HTMLFORM);
						}
						inventoriesTemp.add(inv);
					}
				}
			} else if (script.getInjectorType().equalsIgnoreCase(NavigationConstants.TYPE_FLDFORM)) {
				// FLD forms: loads the script's data mappers from the database and, for the
				// script's mapper, takes the inventory named by each data source's structure
				// title. If the mapper is not found, the loop does not run and nothing is added.
				int mapperId = script.getMapperId();
				TUniloadScript uniloadScript = new TUniloadScript(navigationId, mapperId, script.getLang(), "", "", "", "", false, null, "", "", "NORMAL", false, null);
				scriptDao.loadTDataMappersFromDB(uniloadScript.getDataMappers(), navigationId);
				TDataMapper currentMapper = uniloadScript.getDataMappers().findDataMapper(mapperId);
				for (int ds=0;currentMapper!=null && ds<currentMapper.getDataSources().size();ds++) {
					TScriptDataSource sds = currentMapper.getDataSources().get(ds);	
					TDataStructure dataStructure = sds.getDataStructure();
					dataStructure.loadDetails();
					Inventory inv = inventoryService.getInventoryByName(dataStructure.getTitle() );
					inventoriesTemp.add(inv);
				}
			} else if (script.getInjectorType().equalsIgnoreCase("API")) {
				// API injectors contribute the single inventory named in the API script package.
				ApiScript apiScript = apiScriptDao.getApiScriptByID(script.getScriptId());
				ApiScriptDocument asd = apiScript.getApiScriptDocument();
				String tableName = asd.getApiScript().getApiScriptPackage().getInventoryName();
				Inventory inv = inventoryService.getInventoryByName(tableName);
				inventoriesTemp.add(inv);
			}
			
			for (Inventory inventory : inventoriesTemp) {
				// The inventory named by the TABLE_RESP_MODULE_MAPPING parameter, and every
				// control-type inventory, are neither written nor added to allInventories, so they
				// also get no control files.
				if (inventory.getName().equals(
						parameterValueMap.get(ParameterService.Parameter.TABLE_RESP_MODULE_MAPPING)) || inventory.isControlTypeInventory()) {
					continue;//skip the responsibility module mapping table and control inventories
				}
				allInventories.add(inventory);
				// Only the part after the first "//" is kept; e.g. "Scen//Folder/Sub" becomes
				// "Folder/Sub". A null path becomes "", so the subfolder then starts with the
				// separator.
				String temp=script.getScenarioNamePath();
				if(temp!=null){
					int indexOf=temp.indexOf("//");
					if(indexOf!=-1){
						//remove the NameOfScenario part of the path name
						temp=temp.substring(indexOf+2);
					}
				}else{
					temp="";
				}

				// For example, path "Folder", sequence 3 and script "load" give "Folder" +
				// separator + "0003-load".
				String subFolderPath= temp+GeneralConstants.FOLDER_SEPARATOR+df.format(script.getSequence())+"-"+scriptName;		
				writeInventoryToFile(exportFolder, subFolderPath, inventory);
			}
		}

		// Control files go under tempFiles/control, in one subfolder per control data type, using
		// the type's lowercase directory name.
		File controlFolder = new File(new File(exportFolder, "tempFiles"), "control");
		File reverseSqlFolder = new File(controlFolder, SCUtil.ControlDataType.REVERSE_SQL.getControlDataDirectoryNameAsAllLowercase());
		for (Inventory inventory : allInventories) {
			for (ReverseSql reverseSql : reverseSqlDao.getReverseSqlByInventoryId(inventory.getId())) {
				FileUtils.writeByteArrayToFile(new File(reverseSqlFolder, reverseSql.getFileName()), reverseSql.getSql());
			}
		}
		
		// The reverse-SQL package is written once, whatever inventories were found.
		ReverseSqlPackage reverseSqlPackage = reverseSqlDao.getReverseSqlPackage();
		if (null != reverseSqlPackage) {
			FileUtils.writeByteArrayToFile(new File(reverseSqlFolder, reverseSqlPackage.getFileName()), reverseSqlPackage.getSql());
		}

		File validateSqlFolder = new File(controlFolder, SCUtil.ControlDataType.VALIDATE_RULES.getControlDataDirectoryNameAsAllLowercase());
		for (Inventory inventory : allInventories) {
			// Writes at most one file per inventory, named after the inventory with the XML
			// extension, and only when a lookup exists.
			ValidateRulesLookup validateRulesLookup = validateRulesDao.getValidateRulesLookupByInventoryId(inventory.getId());
				if(null != validateRulesLookup) {
				FileUtils.writeByteArrayToFile(new File(validateSqlFolder, inventory.getName() + FileType.XML.getFileExtension()), validateRulesLookup.getBytes());
			}
		}
		
		ValidateRulesPackage validateRulesPackage = validateRulesDao.getValidateRulesPackage();
		if (null != validateRulesPackage) {
			FileUtils.writeByteArrayToFile(new File(validateSqlFolder, validateRulesPackage.getFileName()), validateRulesPackage.getSql());

		}
		return !allInventories.isEmpty();
	}

	/**
	 * Public entry point. The completion message is logged only if export returns; an Error from
	 * export propagates to the caller.
	 */
	public void startExport() {
		writeToLog("Exporting inventories for scenario: '"+this.scenarioName+"'",this.historySequence);
		export();
		writeToLog("Exporting inventories for scenario: '"+this.scenarioName+"' COMPLETED.",this.historySequence);
	}
	
	/**
	 * Builds exportFolder/tempFiles/subPath/ and chooses the XML format by the version flag. It
	 * prepends an XML declaration when none is present, then writes the content as UTF-8 bytes to
	 * <inventory name>.xml.
	 */
	private void writeInventoryToFile(String exportFolder, String subPath, Inventory inventory) throws Exception	{
		final String folderPath=exportFolder+
				GeneralConstants.FOLDER_SEPARATOR+"tempFiles"+GeneralConstants.FOLDER_SEPARATOR+
				subPath+GeneralConstants.FOLDER_SEPARATOR;

		File folder = new File(folderPath);
		String fileName = (inventory.getName() + ".xml");
		
		String content;
		if (this.isNewNotOldInventoryVersion) {
			content = inventory.getXML();
		}else{
			content = inventory.getXMLVersion5();
		}
		
		// The test looks for the declaration text anywhere in the content, not only at its start.
		int indexOf=content.indexOf("<?xml version=");
		if(indexOf==-1){
			//prepend the XML header when it is missing
			content="<?xml version='1.0' encoding='UTF-8' ?>\n"+content;
		}		
		ProjectExporter.createFile(folder, fileName, new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8)), true);
	}
}
