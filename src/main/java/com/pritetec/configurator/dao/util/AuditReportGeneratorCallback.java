/*
 * Declares the callbacks an audit report writer implements to start each inventory, take the
 * current row and change date, print rows and close its output; FILE_TYPE names the HTML and Excel
 * formats.
 */
package com.pritetec.configurator.dao.util;

import com.pritetec.configurator.domain.AuditDataRow;
import com.pritetec.configurator.domain.IdAndName;

import java.util.Date;

public interface AuditReportGeneratorCallback {

	public enum FILE_TYPE {
	    HTML,
	    EXCEL
	}

    public void startNewInventory(IdAndName inventory);
	
	public void setCurrentRowAndIncrementCount(final AuditDataRow currentRow);
		
	public void resetCurrentRowAndDontIncrementCount(final AuditDataRow currentRow);

	public void setCurrentChangeDate(Date currentChangeDate);

	public void printCurrentRow();

	public void printBifurcatedRowsIfPresent();

	public void closeOutputFile();
	    
}
