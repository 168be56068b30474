/*
 * Drives audit-report output for a sequence of tables (inventories), splitting each table's rows
 * into numbered files in outputDir and leaving the format to subclasses. A caller starts each
 * table with startNewInventory, then for each row calls setCurrentRowAndIncrementCount followed by
 * printCurrentRow. printCurrentRow logs progress every 100 rows, rolls over to a new file every
 * maximumLineCountPerFile rows, and writes new column headers whenever a row's column names differ
 * from the current ones. Rows that carry column names for a following SCN are also spooled to a
 * temp file and replayed under those names once a row with a different SCN arrives.
 */
package com.pritetec.configurator.knowledge.reports;

import com.pritetec.configurator.dao.UserDao;
import com.pritetec.configurator.dao.util.AuditReportGeneratorCallback;
import com.pritetec.configurator.domain.AuditDataRow;
import com.pritetec.configurator.domain.IdAndName;
import com.pritetec.configurator.domain.User;
import com.pritetec.configurator.service.GenerationService;
import com.pritetec.configurator.utility.SpringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

public abstract class AuditReportGeneratorCallbackImpl implements AuditReportGeneratorCallback {

	private File outputDir = null;
	private int maximumLineCountPerFile = 0;
	protected Map<Integer,User> users = null;
	/**
	 * Expected row count per table: its size is the table count and its values sum to
	 * totalExpectedRowCount, and both feed only the progress messages.
	 */
	Map<IdAndName, Long> inventoryReferenceToAuditRowCountMap = null;
	private long totalExpectedRowCount = 0;
	
	protected AuditReportGeneratorCallbackImpl(File outputDir, int maximumLineCountPerFile, Map<IdAndName, Long> inventoryReferenceToAuditRowCountMap)
	{
		this.outputDir = outputDir;
		this.maximumLineCountPerFile = maximumLineCountPerFile;
		this.inventoryReferenceToAuditRowCountMap = inventoryReferenceToAuditRowCountMap;
		for (Long count : inventoryReferenceToAuditRowCountMap.values())
		{
			totalExpectedRowCount+=count;
		}		 
		// The user map is loaded once from the Spring context; printRowData looks users up in it
		// by lastUpdatedBy.
		this.users = SpringUtil.getBean(UserDao.class).getUserIdToUserMap();
	}
	
	public static AuditReportGeneratorCallback newInstance(File outputDir, FILE_TYPE fileType, int maximumLineCountPerFile, Map<IdAndName, Long> inventoryReferenceToAuditRowCountMap)
	{
		// Any type other than EXCEL, null included, produces HTML output.
		if (FILE_TYPE.EXCEL.equals(fileType))
		{
			return new AuditReportGeneratorCallbackExcelImpl(outputDir, maximumLineCountPerFile, inventoryReferenceToAuditRowCountMap);
		}
		else
		{
			return new AuditReportGeneratorCallbackHtmlImpl(outputDir, maximumLineCountPerFile, inventoryReferenceToAuditRowCountMap);
		}
	}

	private int inventoryCounter = 0;
	private long totalRowCounter = 0;

	private IdAndName currentInventoryReference = null;

	public void startNewInventory(IdAndName inventoryReference)
	{
		// Finishes the previous table's last file before the per-table state below is reset.
		if (null != out)
		{
			closeOutputFile();
		}
		this.currentInventoryReference = inventoryReference;

		// Starts at -1 so the first counted row is 0; printCurrentRow uses it to split files and
		// time status messages.
		this.rowCountMinusOne = -1;
		this.fileCounter = 1;
		this.currentColumnHeadersForOutput = null;
		this.currentRow = null;
		this.out = null;
		openOutputFile();
		// Incremented after opening, so while table k (counting from 1) is exported this holds k.
		inventoryCounter++;
		
	}
	
	private static final String OUTPUT_FILE_INFIX = "-";

	private void updateStatusMessage()
	{
		// Example: with 3 tables and 10,000 expected rows, if table 2 starts after 6,000 printed
		// rows, then 2 of 3 tables (67%) and 4,000 of 10,000 rows (40%) remain, counting the
		// current table and row.
		long remainingRowCount = totalExpectedRowCount - totalRowCounter;
		long remainingTableCount = inventoryReferenceToAuditRowCountMap.size() - inventoryCounter + 1;
		double percentTablesRemain = ((double)remainingTableCount)/inventoryReferenceToAuditRowCountMap.size();
		double percentRowsRemain = ((double)remainingRowCount)/totalExpectedRowCount;
		
		ReportUtils.writeToLogFile("Now exporting "+NumberFormat.getIntegerInstance().format(inventoryReferenceToAuditRowCountMap.get(currentInventoryReference))	 + "" +
					" audit rows from table '"+currentInventoryReference.getName()+"' <br/>Including this table, " +
					remainingTableCount+" of "+inventoryReferenceToAuditRowCountMap.size() +
					" tables ("+NumberFormat.getPercentInstance().format(percentTablesRemain)+") and " +
					NumberFormat.getIntegerInstance().format(remainingRowCount) + " of " +
					NumberFormat.getIntegerInstance().format(totalExpectedRowCount) + " rows ("+ NumberFormat.getPercentInstance().format(percentRowsRemain)+") remain to be processed.");
	}
	
	abstract String getOutputFileExtension();

	/**
	 * Dots instead of colons in the time keep the result usable in file names on systems that
	 * reject ':'.
	 */
	private SimpleDateFormat outputFileSdf = new SimpleDateFormat("yyyy.MM.dd-HH.mm.ss");
	/**
	 * Six-digit zero-padded file counter, so 1 becomes 000001.
	 */
	private DecimalFormat sdfFileCounter = new DecimalFormat("000000");
	private File outputFile = null;
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd-HH:mm:ss");
	private SimpleDateFormat sdfColumnHeader = new SimpleDateFormat("yyyy.MM.dd");

	protected String formatDate(Date date)
	{
		return sdf.format(date);
	}
	
	private AuditDataRow currentRow = null;

	public void setCurrentRowAndIncrementCount(AuditDataRow currentRow)
	{
		this.currentRow = currentRow;
		incrementRowCount();

		// Checked once per counted row. It is thrown as an Error, so the catch (Exception) blocks
		// around file and replay handling don't wrap it, while their finally blocks still run.
		if (SpringUtil.getBean(GenerationService.class).isCurrentJobCancelled())
		{
			ReportUtils.writeToLogFile("CANCELLED");
			throw new Error("AUDIT REPORT CANCELLED");
		}
	}

	public void resetCurrentRowAndDontIncrementCount(AuditDataRow currentRow)
	{
		// Unlike the method above, this neither counts the row nor checks for cancellation.
		this.currentRow = currentRow;
	}

	/**
	 * Must be set before any file is opened, because generateOutputFileName formats it and a null
	 * date makes opening fail.
	 */
	private Date currentChangeDate = null;
	
	public void setCurrentChangeDate(Date date)
	{
		currentChangeDate = date;
	}
	
	public long rowCountMinusOne = -1;
	
	public void incrementRowCount()
	{
		rowCountMinusOne++;
	}
	
	private String generateOutputFileName()
	{
		// Post-increments fileCounter, giving names such as Orders-000001-<date>.xls for the first
		// file and 000002 for the next.
		return currentInventoryReference.getName()+OUTPUT_FILE_INFIX+sdfFileCounter.format((fileCounter++))+OUTPUT_FILE_INFIX + outputFileSdf.format(currentChangeDate)+getOutputFileExtension();
	}
	
	private String getHeader()
	{
		// fileCounter was already advanced by generateOutputFileName, so subtracting 1 repeats the
		// number in the current file's name.
		return "Audit Data - "+currentInventoryReference.getName()+" - "+sdfFileCounter.format((fileCounter -1));
	}
	
	private int fileCounter = 1;

	private void openOutputFile()
	{
		try
		{
			// Creates the output directory on demand for each file.
			outputDir.mkdirs();
			outputFile = new File(
					outputDir, generateOutputFileName());
			out = new FileOutputStream(outputFile);
			writeHeader(getHeader());
		}
		catch (Exception e)
		{
			throw new Error(e);
		}
	}
	
	public void closeOutputFile()
	{
		// Order matters: first the open column section is closed, then the footer is written, and
		// only then is the stream closed.
		closeExistingColumnOutput();
		writeFooter();
		IOUtils.closeQuietly(out);
		// Null marks that no file is open, which startNewInventory checks.
		out  = null;
	}

	private String[] currentColumnHeadersForOutput = null;

	private ObjectOutputStream outTemp = null;
	
	private File getTempFile()
	{
		// Fixed name inside outputDir, reused for each spool.
		return new File(outputDir,"temp.dat");
	}
	
	public void printBifurcatedRowsIfPresent()
	{
		if (outTemp == null)
		{
			return;
		}

		// Closed before reading so every serialized row is flushed to disk.
		IOUtils.closeQuietly(outTemp);
		outTemp = null;

		ObjectInputStream ois = null;
		try
		{
			// Saved because setCurrentRowAndIncrementCount below overwrites currentRow.
			AuditDataRow bufferedCurrentRow = currentRow;
			ois = new ObjectInputStream(new FileInputStream(getTempFile()));
			for (int i=0; i<writtenObjectCount; i++)
			{
				AuditDataRow tempRow = (AuditDataRow)ois.readObject();
				//swap values in
				tempRow.setDataEntryDataColumnsNamesInUseAsOfRowScn(tempRow.getDataEntryDataColumnsNamesInUseAsOfNextRowScn());
				tempRow.setDataEntryDataColumnsNamesInUseAsOfNextRowScn(null);
				tempRow.clearDataValues();
				
				// Replayed rows count like new rows, so they can trigger a file split and the
				// cancellation check.
				setCurrentRowAndIncrementCount(tempRow);
				// false keeps replayed rows from being spooled again.
				printCurrentRow(false);
			}			
			currentRow = bufferedCurrentRow;
			out.flush();
		}
		catch (Exception e)
		{
			throw new Error(e);
		}
		finally
		{
			IOUtils.closeQuietly(ois);
			// The file is deleted and the count reset even when replay fails, so the next spool
			// starts empty.
			FileUtils.deleteQuietly(getTempFile());
			writtenObjectCount = 0;
		}
	}
	private BigInteger lastBifurcatedScn = null;
	private int writtenObjectCount = 0;
	
	private void handleBifurcation()
	{
		
		try
		{
			// A row with a new SCN ends the spooled group: the group is replayed before this row
			// is printed.
			if (lastBifurcatedScn != null && !lastBifurcatedScn.equals(currentRow.getScn()))
			{
				printBifurcatedRowsIfPresent();
				lastBifurcatedScn = null;
				// With lastBifurcatedScn now null, this pass reaches the else branch and may spool
				// the current row.
				handleBifurcation();
			}
			else
			{
				// Deleted rows are never spooled, even when next-SCN column names are present.
				if (null != currentRow.getDataEntryDataColumnsNamesInUseAsOfNextRowScn() && !currentRow.getChangeType().equals(AuditDataRow.AUDIT_CHANGE_TYPE.D))
				{
					this.lastBifurcatedScn = currentRow.getScn();
					if (outTemp == null)
					{
						outTemp = new ObjectOutputStream(new FileOutputStream(getTempFile()));
					}
					outTemp.writeObject(currentRow);
					writtenObjectCount++;
				}
			}
		}
		catch (Exception e)
		{
			throw new Error(e);
		}
	}

	private OutputStream out = null;
	
	private final static int NUMBER_OF_ROWS_TO_UPDATE_STATUS_MESSAGE = 100;

	public OutputStream getOutputStream()
	{
		return out;
	}

	public void printCurrentRow()
	{
		printCurrentRow(true);
	}
	
	protected void printCurrentRow(boolean handleBifurcation)
	{
		if (handleBifurcation)
		{
			handleBifurcation();
		}

		// Fires on counted rows 0, 100, 200 and so on within the current table.
		if (rowCountMinusOne%NUMBER_OF_ROWS_TO_UPDATE_STATUS_MESSAGE==0)
		{
			updateStatusMessage();
		}		
		totalRowCounter++;
		boolean newFile = false;
		// With a maximum of 1000, rows 0 to 999 fill file 1 and row 1000 opens file 2. The maximum
		// must be positive, since it is used as a modulus.
		if (rowCountMinusOne != 0 && ((rowCountMinusOne)%maximumLineCountPerFile == 0))
		{
			newFile = true;
			closeOutputFile();
			openOutputFile();
		
			// The fresh file has no column headers yet, so the current set is written again when
			// the row still matches it.
			if (null != currentColumnHeadersForOutput && currentRow.isDataEntryDataColumnsNamesInUseAsOfRowScnEqualTo(currentColumnHeadersForOutput))
			{
				writeColumnHeaders(sdfColumnHeader.format(currentRow.getChangeDate()),currentColumnHeadersForOutput);
			}			
		}
		String[] dataEntryDataColumnsNamesInUseAsOfRowScn = currentRow.getDataEntryDataColumnsNamesInUseAsOfRowScn();

		// After a file switch there is no open section in the new file to close.
		if (null != currentColumnHeadersForOutput && !currentRow.isDataEntryDataColumnsNamesInUseAsOfRowScnEqualTo(currentColumnHeadersForOutput) && !newFile)
		{
			closeExistingColumnOutput();
		}
		
		// Also runs for the first row of a table, when no column set exists yet.
		if (null == currentColumnHeadersForOutput || !currentRow.isDataEntryDataColumnsNamesInUseAsOfRowScnEqualTo(currentColumnHeadersForOutput))
		{
			//current column output needed
		    currentColumnHeadersForOutput = dataEntryDataColumnsNamesInUseAsOfRowScn;			 
		    writeColumnHeaders(sdfColumnHeader.format(currentRow.getChangeDate()),currentColumnHeadersForOutput);			
		}
		printRowData(currentRow, currentColumnHeadersForOutput);
	}
	
	abstract protected void printRowData(AuditDataRow currentRow, String[] currentColumnHeadersForOutput);
	abstract protected void writeColumnHeaders(String label, String[] currentColumnHeadersForOutput);
	abstract protected void closeExistingColumnOutput();
	abstract protected void writeHeader(String header);
	abstract protected void writeFooter();
		
	public void finalize()
	{
		//close any streams still left open
		IOUtils.closeQuietly(out);
		IOUtils.closeQuietly(outTemp);
	}
}
