/*
 * Imports data delivered as two XML streams. The second stream is parsed once in the constructor
 * to learn the header, the distinct labels and the row count. The first is parsed in processData,
 * where the handler streams rows into the base class's batch and commit methods. Each pass uses
 * its own XmlDataParser, one in preliminary and one in data mode, and closes its stream when
 * parsing ends.
 */
package com.pritetec.configurator.importdata;

import com.zenrilin.configurator.dataMigration0000.DataMigration;
import com.pritetec.configurator.dao.MiscDao;
import com.pritetec.configurator.domain.UserFilterPermissions;
import com.pritetec.configurator.service.DataService;
import com.pritetec.configurator.service.InventoryService;
import com.pritetec.configurator.service.NavigationService;
import com.pritetec.configurator.utility.BuildLog;

import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.io.IOUtils;

public class XmlDataImporter extends DataImporter {

	public XmlDataImporter(
			InputStream inputStream1,
			InputStream inputStream2,
			String proposedTableName,
			String actualTableName,
			boolean isInclusiveFilterSub,
			boolean isInclusiveFilterSubBlank,
			boolean isInclusiveFilterSubAll,
			boolean isRemoveData,
			boolean isRemoveDataByUser,
			boolean isRemoveDataByFile,
			String inclusiveFilter, 
			ThreadXlsZIPImport threadXlsZIPImport,
			Map<String, UserFilterPermissions> permissions, 
			DataService dataService, 
			InventoryService inventoryService, 
			NavigationService navigationService,
			MiscDao miscDao,
			BuildLog dataImportLog,
			DataMigration dataMigration
			) 	throws Exception {

		// The mandatory-columns flag is fixed to true, and inputStream1 becomes the base class's
		// inputStream that processData parses.
		super(proposedTableName,actualTableName, isInclusiveFilterSub,isInclusiveFilterSubBlank, isInclusiveFilterSubAll, inclusiveFilter,permissions, true,
				inputStream1, 
				threadXlsZIPImport, 
				isRemoveData, isRemoveDataByUser, isRemoveDataByFile,
				dataService, inventoryService, navigationService, miscDao, dataImportLog, dataMigration);
		
		// The field initializers below run right after super returns, before this line, so they do
		// not undo this assignment.
		this.inputStream2 = inputStream2;
		localInit();
	}

	private XmlDataParser headerAndFilterXmlDataParser = null;
	private InputStream inputStream2 = null;

	/**
	 * Reads inputStream2 to the end, leaving header list, labels and row count in the parser for
	 * the getters below.
	 */
	private void localInit() throws Exception {		
		this.headerAndFilterXmlDataParser = new XmlDataParser(this, true);
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// do not resolve external entities from uploaded files
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		// setFeature throws if the parser does not recognize a feature name, which fails
		// construction.
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		SAXParser parser = factory.newSAXParser();
		try {
			parser.parse(this.inputStream2, this.headerAndFilterXmlDataParser);			
		} finally {
			IOUtils.closeQuietly(inputStream2);					
		}		
	}

	/**
	 * Rebuilt from the preliminary header list on every call, each header keyed to its position;
	 * nothing is cached.
	 */
	@Override
	Map<String, Short> getLowercaseDataColumnNameToIndexMap() throws Exception {
		Map<String,Short> toReturn = new HashMap<String,Short>();
		for (int i=0; i<this.headerAndFilterXmlDataParser.getHeaderList().size(); i++) {
			storeColumnNameAndPositionIntoColumnNameToIndexMap(this.headerAndFilterXmlDataParser.getHeaderList().get(i), i, toReturn);
		}
		return toReturn;
	}

	/**
	 * Labels that convert to the same value collapse into one entry.
	 */
	@Override
	Set<String> getUniqueLabels() throws Exception {
		Set<String> toReturn = new HashSet<String>();
		for (String label : this.headerAndFilterXmlDataParser.getLabels()) {
			toReturn.add(convertLabelValue(label));
		}
		return toReturn;
	}

	/**
	 * Counts every row element of the preliminary pass, all-blank rows included.
	 */
	@Override
	int getTotalRowCount() throws Exception {
		return this.headerAndFilterXmlDataParser.getRowCount();
	}

	/**
	 * The data-mode handler batches rows as they close and commits in endDocument, so when parse
	 * returns the data is committed and getRowCount is the number of non-blank rows. Errors thrown
	 * by the handler leave parse and skip the stop-time status.
	 */
	@Override
	public int processData() throws Exception {		
		if (threadXlsZIPImport != null) {
			threadXlsZIPImport.updateStatus("IMPORT_START_TIME_MS", String.valueOf(System.currentTimeMillis()), false);	
			threadXlsZIPImport.updateStatus("IMPORT_STATUS", "In Progress", false);					
			threadXlsZIPImport.updateStatus("IMPORT_MESSAGE", "Uploading data...", true);
		}
		XmlDataParser xmlDataParser = new XmlDataParser(this, false);
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// do not resolve external entities from uploaded files
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		SAXParser parser = factory.newSAXParser();
		try {
			parser.parse(this.inputStream, xmlDataParser);
			// Set only after the final commit in endDocument has already run.
			if (xmlDataParser.getRowCount() == 0) {
				updateStatusDueToZeroRows();				
			}
			if (threadXlsZIPImport != null) {
				threadXlsZIPImport.updateStatus("IMPORT_STOP_TIME_MS", String.valueOf(System.currentTimeMillis()), true);	
			}
			return xmlDataParser.getRowCount();
		} finally {
			IOUtils.closeQuietly(inputStream);			
		}		
	}

}
