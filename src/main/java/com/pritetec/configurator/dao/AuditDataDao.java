/*
 * Declares access to audit data: counting audit rows per inventory reference over a date range,
 * either for a table given by schema and physical name or for given references, and writing audit
 * rows to a report callback.
 */
package com.pritetec.configurator.dao;

import com.pritetec.configurator.dao.util.AuditReportGeneratorCallback;
import com.pritetec.configurator.domain.IdAndName;

import java.util.Date;
import java.util.List;
import java.util.SortedMap;
import java.util.SortedSet;

public interface AuditDataDao {

	void init();

	SortedMap<Long, SortedSet<IdAndName>> getAuditRowCountToInventoryReferenceListMap(
			String databaseSchemaName, 
			String tablePhysicalName,
			List<String> columnNames,
			Date fromDate,
			Date toDate);

	SortedMap<Long, SortedSet<IdAndName>> getAuditRowCountToInventoryReferenceListMap(List<IdAndName> references,
			List<String> columnNames, Date fromDate, Date toDate);

	void writeAuditData(AuditReportGeneratorCallback auditReportGeneratorCallback, List<IdAndName> inventoryReferences,
			List<String> columnNames, Date fromDate, Date toDate);
}
