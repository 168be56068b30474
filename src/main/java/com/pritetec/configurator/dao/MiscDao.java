/*
 * Declares data-access operations for several concerns: building report menu trees from table
 * definitions, reading database sequences, exporting and reloading EBS responsibility menu entries
 * through streams, and recording applied patches. It holds signatures only, so the behavior and
 * any call order depend on the implementing class.
 */
package com.pritetec.configurator.dao;

import com.pritetec.configurator.domain.AppliedPatch;
import com.pritetec.configurator.knowledge.reports.MenuNode;
import com.pritetec.configurator.knowledge.reports.ReportGenerationEngine;
import com.pritetec.configurator.knowledge.reports.TableNode;
import com.pritetec.configurator.service.ProjectBuildService;
import com.pritetec.configurator.utility.ViewBean;
import com.pritetec.configurator.utility.Viewer;
import com.pritetec.configurator.utility.XmlNavigatorParser;

import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.util.List;
import java.util.Map;

public interface MiscDao {
	
	public void init();
	
	public MenuNode getMenuTree(Map<Integer, List<TableNode>> mDefinitions,
			MenuNode parentNode, ReportGenerationEngine engine);

	public List<ViewBean> getSubDataFromFunctionTableId(
			Integer functionTableId, Integer id,
			Viewer.MenuNodeType menuNodeType, Viewer.BrowseType browseType);

	public List<ViewBean> getSubDataFromMenuId(Integer menuId);

	public MenuNode getMenuNode(final String tableName, final String columnName,
			final ReportGenerationEngine engine);

	/**
	 * The result has the same map type as the first parameter of getMenuTree, so its output can be
	 * passed straight into that method.
	 */
	public Map<Integer, List<TableNode>> loadTablesStructures(final String tableName,
			final String updateTableName, final ReportGenerationEngine engine,
			final boolean isMenuTable);

    BigInteger getNextSequenceValue(String objectAttributeName);
    
    int getSequenceIncrement(String objectName, String objectAttributeName);
    
	/**
	 * Writes entries to the caller's stream, while the next method reads entries back from a
	 * stream.
	 */
	void exportEntriesFromEbsResponsibilityMenuTable(OutputStream os);

	void deleteOldAndInsertNewEntriesIntoEbsResponsibilityMenuTable(InputStream is);
	
	void insertEntriesIntoEbsResponsibilityMenuTable(List<XmlNavigatorParser.EbsResponsibilityRecord> records);

	List<AppliedPatch>  getAppliedPatches();

	void logPatch(String patchAttemptId, ProjectBuildService.PATCH_LOG_TYPE type,
			String comments);

	AppliedPatch getAppliedPatch(int patchOrder);

	/**
	 * Batch counterpart to logPatch, taking whole AppliedPatch records instead of an attempt id,
	 * type and comments.
	 */
	void logPatches(List<AppliedPatch> appliedPatches);

	String[] getCurrentOracleSessionIdAndSerialNumber();	
		    
}
