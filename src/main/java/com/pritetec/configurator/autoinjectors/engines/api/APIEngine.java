/*
 * Stages and packages the files of an API-script generation run. generate loads the script by
 * injector id and finds the inventory its package names. Into the project's temporary folder for
 * the history sequence it writes the inventory XML, the inventory's data exported with the
 * inclusive filter, the script XML and, when a migration lookup exists, control files.
 * addOutputToArchive later reads the data, inventory and script files back from the folder for the
 * same project and job number and copies each into a zip stream through addFileContentToArchive.
 * Both sides rebuild the file names from the generation script id and the same suffixes, so they
 * must be called with matching ids.
 */
package com.pritetec.configurator.autoinjectors.engines.api;

import com.bea.core.repackaged.springframework.util.Assert;
import com.zenrilin.configurator.apiscript0000.ApiScriptDocument;
import com.zenrilin.configurator.apiscript0000.ApiScriptPackage;
import com.pritetec.configurator.dao.ApiScriptDao;
import com.pritetec.configurator.dao.DataMigrationPackageDao;
import com.pritetec.configurator.domain.DataMigrationPackage;
import com.pritetec.configurator.domain.DataMigrationPackageLookup;
import com.pritetec.configurator.domain.Inventory;
import com.pritetec.configurator.inventory0006.Field;
import com.pritetec.configurator.knowledge.reports.ReportUtils;
import com.pritetec.configurator.service.DataService;
import com.pritetec.configurator.service.InventoryService;
import com.pritetec.configurator.utility.CurrentProjectContextHolder;
import com.pritetec.configurator.utility.FileType;
import com.pritetec.configurator.utility.SCUtil;
import com.pritetec.configurator.utility.SpringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

public class APIEngine
{
    /**
     * Key passed to getApiScriptByID when generate loads the script document.
     */
    private final int injectorId;
    /**
     * Sent to the data export under RSCCOLUMN_EXTRA_INCLUSIVE_FILTER to restrict which rows are
     * exported.
     */
    private final String inclusiveFilter;
    /**
     * Combined with the current project id to name the temporary folder; it must be non-null,
     * because generate unboxes it.
     */
    private final Integer historySequence;
    private final int generationScriptId;
    private final String scriptFileName;
    
    /**
     * Middle parts of the output names, giving for example "12.data.xml" and "12.inventory.xml"
     * for generation script id 12.
     */
    private static final String GENERATION_API_DATA_SUFFIX = "data";
    private static final String GENERATION_API_INVENTORY_SUFFIX = "inventory";
    
    public APIEngine(Integer historySequence , int generationScriptId, 
            int injectorId, String inclusiveFilter, String scriptFileName)
    {
        this.injectorId = injectorId;
        this.inclusiveFilter = inclusiveFilter;
        this.historySequence = historySequence;
        this.generationScriptId = generationScriptId;
        this.scriptFileName = scriptFileName;
    }
    
    /**
     * Throws before writing any file when no inventory matches the name in the script package; the
     * folder is created before any file is written into it.
     */
    public void generate() throws Exception
    {
    	ApiScriptDocument apiScriptDocument = (SpringUtil.getBean(ApiScriptDao.class)).getApiScriptByID(injectorId).getApiScriptDocument();
    	ApiScriptPackage apiScriptPackage = apiScriptDocument.getApiScript().getApiScriptPackage();
        String inventoryName = apiScriptPackage.getInventoryName();    	
        Inventory inventory = SpringUtil.getBean(InventoryService.class).getInventoryByName(inventoryName);
        if (inventory == null) {
            throw new Exception("Cannot find the inventory for the table: '"+inventoryName+"'");
        }
        //Saving the inventory object in a file
        File tempGenerationFolder = new File(SCUtil.generateTempFolderName(CurrentProjectContextHolder.getProjectId().intValue (),historySequence.intValue()));
        // mkdirs returns false when the folder already exists; the result is not checked, so a
        // second run for the same project and sequence writes into the existing folder.
        tempGenerationFolder.mkdirs();
        String inventoryOutputFileName = generationScriptId + "." + GENERATION_API_INVENTORY_SUFFIX + ".xml";
        File inventoryOutputFile = new File(tempGenerationFolder, inventoryOutputFileName.toLowerCase());
        ReportUtils.writeToFile(inventoryOutputFile,inventory.getXMLVersion5(),false);
        Map<String,String> filters= new HashMap<String,String>();
        filters.put("RSCCOLUMN_EXTRA_INCLUSIVE_FILTER" , inclusiveFilter);
        String dataOutputFileName = generationScriptId + "." + GENERATION_API_DATA_SUFFIX + ".xml";
        File dataOutputFile = new File(tempGenerationFolder, dataOutputFileName.toLowerCase());
        SpringUtil.getBean(DataService.class).exportDataToRSCXML(inventory.getId(), filters, dataOutputFile);
        
        List<Field> fields = inventory.getFieldsUsedForDataEntry();
        List<String> columnHeaders = new ArrayList<String>();
        for (Field field: fields) {
            columnHeaders.add(field.getName());
        }
        //Writes the script XML file
        File scriptXMLFile = new File(tempGenerationFolder, scriptFileName);
        // The script is saved under the name given to the constructor, as the document's string
        // form.
        ReportUtils.writeToFile(scriptXMLFile,apiScriptDocument.toString(),false);
        
        //Generates XML file in Control folder
        DataMigrationPackageDao dataMigrationPackageDao = SpringUtil.getBean(DataMigrationPackageDao.class);
        // Without a lookup for the inventory only a message is printed and no control folder is
        // made, so the run still completes with just the inventory, data and script files.
        DataMigrationPackageLookup dataMigrationPackageLookup = dataMigrationPackageDao.getDataMigrationPackageLookupByInventoryId(inventory.getId());
        if(null==dataMigrationPackageLookup) {
        	System.err.println("Data Migration Lookup not found for inventory = " + inventory.getName());
        }else {
        	DataMigrationPackage dataMigrationPackage = dataMigrationPackageDao.getDataMigrationPackageByFileName(apiScriptPackage.getFileName());
        	// Control files go under control/ followed by the data-migration-packages directory
        	// name; passing the control folder to addFolderToArchive gives entries that begin with
        	// "control/".
        	File sqlOutputFolder = new File(new File(tempGenerationFolder, "control") , SCUtil.ControlDataType.DATA_MIGRATION_PACKAGES.getControlDataDirectoryNameAsAllLowercase());
        	sqlOutputFolder.mkdirs();
        	// The lookup is saved under its own name plus the XML extension, and the package SQL
        	// under the file name taken from the script package.
        	FileUtils.writeByteArrayToFile(new File(sqlOutputFolder, dataMigrationPackageLookup.getName() + FileType.XML.getFileExtension()), dataMigrationPackageLookup.getBytes());
        	FileUtils.writeByteArrayToFile(new File(sqlOutputFolder, apiScriptPackage.getFileName()), dataMigrationPackage.getSql());        	
        }       
    }
    
    /**
     * Entries are added in the order data file, inventory file, script file; the script entry name
     * gets the XML extension appended, so script name "s" reads file "s" but writes entry "s" plus
     * the extension. The finally block deletes the data file whether or not the copying succeeded.
     */
    public static void addOutputToArchive(ZipOutputStream zipOutputStream,
            Integer jobId,
            String scriptName,  int generationScriptId)
        throws Exception
    {

        File dataOutputFile = null;
        try
        {
    
            // jobId takes the place of the history sequence used by generate, so the two must be
            // equal for the files to be found.
            File tempGenerationFolder = new File(SCUtil.generateTempFolderName(CurrentProjectContextHolder.getProjectId().intValue(),jobId.intValue()));
            String dataOutputFileName = generationScriptId + "." + GENERATION_API_DATA_SUFFIX + FileType.XML.getFileExtension();
            dataOutputFile = new File(tempGenerationFolder, dataOutputFileName);
            addFileContentToArchive(zipOutputStream, dataOutputFileName, dataOutputFile);
            String inventoryOutputFileName = generationScriptId + "." + GENERATION_API_INVENTORY_SUFFIX + FileType.XML.getFileExtension();
            File inventoryOutputFile = new File(tempGenerationFolder, inventoryOutputFileName);
            addFileContentToArchive(zipOutputStream, inventoryOutputFileName, inventoryOutputFile);

            //Add the script XML file to Archive
            File scriptXMLFile = new File(tempGenerationFolder, scriptName);
            String zipEntryName = scriptName + FileType.XML.getFileExtension();
            addFileContentToArchive(zipOutputStream, zipEntryName, scriptXMLFile);
        }
        finally
        {
            dataOutputFile.delete();
        }
    }
    
    /**
     * Writes one complete entry per call: opens the entry, copies the whole file, then in finally
     * closes the input and the entry, so the file handle is released even when copying fails.
     * Reusing a name already in the stream makes putNextEntry throw a ZipException.
     */
    public static void addFileContentToArchive(ZipOutputStream zipOutputStream, String zipEntryName, File file)
            throws Exception
        {
            FileInputStream is = null;
            try {                
                ZipEntry zipEntry = new ZipEntry(zipEntryName);
                zipOutputStream.putNextEntry(zipEntry);
                is = new FileInputStream(file);
                IOUtils.copy(is, zipOutputStream);            
            } finally {                
                IOUtils.closeQuietly(is);
                zipOutputStream.closeEntry();
            }
        }
    
    /**
     * Throws IllegalArgumentException unless folder is an existing directory, then adds one entry
     * for each file that SCUtil.getFiles returns.
     */
    public static void addFolderToArchive(ZipOutputStream zipOutputStream, File folder) throws Exception
    {
        Assert.isTrue(folder.exists() && folder.isDirectory());
        for(File file: SCUtil.getFiles(folder)) {                    
            // The entry name is "<folder name>/" followed by the path relative to the folder, e.g.
            // "/tmp/gen/control/a/b.xml" under folder "control" gives "control/a/b.xml", and
            // "/tmp/control/x/control/y.xml" under "/tmp/control" gives "control/x/control/y.xml".
            String path = folder.getName() + "/" + folder.toURI().relativize(file.toURI()).getPath();
            addFileContentToArchive(zipOutputStream, path , file);
        }        
    }
    
}
