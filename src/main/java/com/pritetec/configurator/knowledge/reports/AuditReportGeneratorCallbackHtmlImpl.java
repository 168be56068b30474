/*
 * Writes audit rows as one HTML page per output file. writeHeader wraps the base class's stream in
 * a PrintWriter and opens the document. writeColumnHeaders opens a bordered table for each set of
 * value columns, printRowData adds one table row, and closeExistingColumnOutput closes that table
 * again. Text taken from the data is HTML-escaped before printing.
 */
package com.pritetec.configurator.knowledge.reports;

import com.pritetec.configurator.domain.AuditDataRow;
import com.pritetec.configurator.domain.IdAndName;

import java.io.File;
import java.io.PrintWriter;
import java.util.Map;

import org.apache.commons.lang.StringEscapeUtils;

public class AuditReportGeneratorCallbackHtmlImpl extends AuditReportGeneratorCallbackImpl {

	/**
	 * Replaced by writeHeader for each file; it stays null until the first file is opened.
	 */
	private PrintWriter writer = null;

	@Override
	String getOutputFileExtension()
	{
		return ".html";
	}
	
	protected AuditReportGeneratorCallbackHtmlImpl(File outputDir, int maximumLineCountPerFile, Map<IdAndName, Long> inventoryReferenceToAuditRowCountMap)
	{
		super(outputDir, maximumLineCountPerFile, inventoryReferenceToAuditRowCountMap);
	}

	protected void printRowData(AuditDataRow currentRow, String[] currentColumnHeadersForOutput)
	{
		String userName = "n/a";
		if (currentRow.getLastUpdatedBy() != null)
		{
			userName = users.get(currentRow.getLastUpdatedBy()).getLogin();
		}
		String navigationFilter = currentRow.getNavigationMapper();
		if (null == navigationFilter)
		{
			navigationFilter = "N/A";
		}		
		
		writer.print("<tr><td>");
		// Uses the same yyyy.MM.dd-HH:mm:ss form as the Excel output.
		writer.print(formatDate(currentRow.getChangeDate()));
		writer.print("</td><td>");
		// SCN, ID and change type are printed through toString without escaping.
		writer.print(currentRow.getScn());
		writer.print("</td><td>");	
		writer.print(currentRow.getId());
		writer.print("</td><td>");
		writer.print(currentRow.getChangeType());
		writer.print("</td><td>");
		writer.print(StringEscapeUtils.escapeHtml(currentRow.getLabel()));
		writer.print("</td><td>");
		writer.print(StringEscapeUtils.escapeHtml(navigationFilter));
		writer.print("</td><td>");
		writer.print(StringEscapeUtils.escapeHtml(userName));
		writer.print("</td>");
		
		// Two cells per value column, change type and then value, matching the "V O" and name
		// header pair.
		for (int i = 0; i < currentColumnHeadersForOutput.length; i++)
		{
			if (currentRow.getValueChangeType(i) != null)
			{
				writer.print("<td>");
				writer.print(currentRow.getValueChangeType(i));
				writer.print("</td><td>");
				writer.print(currentRow.getValue(i)==null?"":StringEscapeUtils.escapeHtml(currentRow.getValue(i)));
				writer.print("</td>");
			}
			else
			{	
				//placeholders to keep the data rows aligned with the column headers	
				writer.print("<td/><td/>");
			}			
		}
		// Every method flushes because the base class closes the underlying file stream directly,
		// not this writer, so buffered text would otherwise never reach the file.
		writer.flush();
	}
	
	protected void writeColumnHeaders(String label, String[] currentColumnHeadersForOutput)
	{
		// The blockquote indents each column-set table, and closeExistingColumnOutput closes both
		// tags.
		writer.print("<blockquote><table border=\"1\"><tr>");
		writer.print("<th>Date</th><th>Row SCN</th><th>Row ID</th><th>R O</th><th>Label</th><th>Nav. Filter</th><th>User ID</th>");
		for (int i = 0; i < currentColumnHeadersForOutput.length; i++)
		{
			writer.print("<th>V O</th><th>");
			writer.print(StringEscapeUtils.escapeHtml(currentColumnHeadersForOutput[i]));
			writer.print("</th>");
		}
		writer.print("</tr>");
		writer.flush();
	}
		
	public void closeExistingColumnOutput()
	{
		writer.print("</table></blockquote>");
		writer.flush();
	}

	protected void writeHeader(String header)
	{
		// Created here rather than in the constructor because the stream exists only once the base
		// class has opened the file.
		writer = new PrintWriter(getOutputStream());
		// nowrap keeps each cell on one line, so wide tables scroll instead of wrapping.
		writer.print("<html><head><title>"+StringEscapeUtils.escapeHtml(header)+" </title></head><style>td, th { white-space: nowrap }</style><body>");
		writer.flush();
	}

	protected void writeFooter()
	{
		writer.print("</table></blockquote></body></html>");
		writer.flush();
	}

}
