/*
 * SAX handler for the import XML, run in one of two modes chosen at construction. Elements are
 * matched by qualified name: h wraps the header, c is a cell, r a row and e a mapper entry. In
 * preliminary mode it records headers, each row's label and a row count. In data mode it drops
 * blank rows and feeds the rest to the importer's batch method, then commits at document end.
 */
package com.pritetec.configurator.importdata;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XmlDataParser extends DefaultHandler {

	private boolean insideHeaders = false;
	private String[] currentRow = null;
	private int currentColumnIndex = 0;
	private final StringBuffer currentContentBuffer = new StringBuffer(1024);

	private final List<String> mapperList = new ArrayList<String>();
	public List<String> getMapperList() {
		return mapperList;
	}
	private final List<String> headerList = new ArrayList<String>();
	public List<String> getHeaderList() {
		return headerList;
	}

	private int rowCount = 0;
	public int getRowCount() {
		return rowCount;
	}

	private Short indexOfLabelColumn = null;	
	/**
	 * getLabels needs a preliminary parse that closed an h element, since unmodifiableSet rejects
	 * null.
	 */
	private Set<String> labels = null;
	public Collection<String> getLabels() {
		return Collections.unmodifiableSet(labels);
	}

	private XmlDataImporter xmlDataImporter = null;

	private Boolean isPreliminaryParseAndNotDataRowParse = null;

	public XmlDataParser(XmlDataImporter xmlDataImporter, boolean isPreliminaryParseAndNotDataRowParse) {		
		this.xmlDataImporter = xmlDataImporter;
		this.isPreliminaryParseAndNotDataRowParse = isPreliminaryParseAndNotDataRowParse;
	}


	/**
	 * The third argument is a length, as SAX passes it and StringBuffer.append takes it; one text
	 * node may arrive in several calls, so text is accumulated.
	 */
	@Override
	public void characters(char [] chars, int startIndex, int endIndex) {
		this.currentContentBuffer.append(chars, startIndex, endIndex);
	}

	@Override
	public void endElement(
			String namespaceUri,
			String localName,
			String qualifiedName)
	throws SAXException {
		if (qualifiedName.equals("c")) {
			String data = currentContentBuffer.toString();
			if (insideHeaders) {
				headerList.add(data.trim());
			} else {
				// Stored untrimmed at the next position; a row with more cells than headers runs
				// past the array sized at its start tag.
				currentRow[currentColumnIndex++] = data;					
			}
		} else if (qualifiedName.equals("r")) {
			handleCurrentRow();
			currentColumnIndex = 0;
		} else if (qualifiedName.equals("e")) {
			this.mapperList.add(currentContentBuffer.toString().trim());
		} else if (qualifiedName.equals("h")) {
			insideHeaders = false;
			if (this.isPreliminaryParseAndNotDataRowParse) {
				try {
					this.labels = new HashSet<String>();
					// Resolved only now because the importer's header map is built from
					// headerList, complete once the header closes; checked exceptions are wrapped
					// in Error to leave parse unchecked.
					this.indexOfLabelColumn = DataImporter.getLabelColumnIndex(this.xmlDataImporter.getLowercaseDataColumnNameToIndexMap());
				} catch (Exception e) {
					throw new Error(e);
				}
			}
		}
	}

	/**
	 * The same list goes to the importer on every batch call and to the final commit.
	 */
	private final List<String[]> tempList = new ArrayList<String[]>();

	/**
	 * In data mode a row counts only if one of its first getColumnCount() cells has non-whitespace
	 * text. rowCount is passed as both record number and running total, and Integer.MAX_VALUE as
	 * the total, which a streamed parse does not know.
	 */
	private void handleCurrentRow() {
		if (this.isPreliminaryParseAndNotDataRowParse==false) {
			boolean skip = true;
			for(int k=0;k<xmlDataImporter.getColumnCount();k++){
				if (currentRow[k] != null && !currentRow[k].trim().equalsIgnoreCase("")){
					skip = false;
					break;
				}
			}
			if (skip) {
				return;
			}
			rowCount++;			
			tempList.add(currentRow);
			try {
				this.xmlDataImporter.optionallyExecuteBatchBasedOnRecordCount(rowCount, Integer.MAX_VALUE, rowCount, tempList);
			} catch (Exception e) {
				throw new Error(e);
			}
		} else {
			// Keeps the label untrimmed, null if the row ended before the label cell, and counts
			// blank rows too.
			String label = currentRow[this.indexOfLabelColumn.shortValue()];
			labels.add(label);
			rowCount++;
		}
	}

	@Override
	public void endDocument()
	throws SAXException {
		if (this.isPreliminaryParseAndNotDataRowParse==false) {
			try {
				this.xmlDataImporter.performFinalProcessDataOperationsCommitAndCleanUp(getRowCount(), tempList);
			} catch (Exception e) {
				throw new Error(e);
			}

		}
	}

	@Override
	public void startElement(
			String namespaceUri,
			String localName,
			String qualifiedName,
			Attributes attributes)
	throws SAXException {
		// Resetting at every start tag keeps whitespace between elements out of cell text.
		this.currentContentBuffer.setLength(0);
		if (qualifiedName.equals("r")) {
			// Sized by the headers read so far, so the header must come before any row.
			this.currentRow = new String[headerList.size()];
		} else if (qualifiedName.equals("h")) {
			insideHeaders = true;			
		}
	}

}
