package com.pritetec.configurator.knowledge.reports;

import com.pritetec.configurator.autoinjectors.general.GeneralConstants;
import com.pritetec.configurator.utility.WorkbookUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * One menu in the report's menu tree. It holds its child menus and its tables, and renders both
 * the header index and the body of the report.
 */
public class MenuNode {	

	private final Integer menuId;
	private final String menuName;
	private final Integer subMenuId;	
	private final Integer menuSeq;	
	private final Integer level;

	private final static int paddingLeft=2;
	private MenuNode parentNode;
	private List<MenuNode> children;
	private List<TableNode> tables;
	private boolean isToRemove;
	private final ReportGenerationEngine reportGenerationEngine;
	
	public MenuNode(Integer menuId, Integer subMenuId, String menuName, 
			Integer level, Integer menuSeq, ReportGenerationEngine reportGenerationEngine) {
		this.menuId = menuId;
		this.subMenuId = subMenuId;
		this.menuName = menuName;
		this.level = level;
		this.menuSeq = menuSeq;
		this.reportGenerationEngine = reportGenerationEngine;
		children = new ArrayList<MenuNode>();
		tables = new ArrayList<TableNode>();
	}

	public void addChild(MenuNode childNode) {
		children.add(childNode);		
	}
	
	/**
	 * Replaces the current table list rather than appending to it. The list passed in is kept as
	 * is, and null is tolerated by getTablesCount and markNodesToRemove.
	 */
	public void addTables(List<TableNode> tables) {
		this.tables = tables;
	}
	
	public void generateBodyHTML(Set<Integer> selectedTableIdsToReport) throws Exception {
		generateBodyHTML("1",null,selectedTableIdsToReport);
	}
	
	/**
	 * levelPath is the dotted number shown for this menu, such as "1.2.3". textPath is the
	 * breadcrumb HTML built up from the ancestors.
	 */
	private void generateBodyHTML(String levelPath, StringBuffer textPath,Set<Integer> selectedTableIdsToReport) throws Exception {	
		if (isToRemove||reportGenerationEngine.isJobCancelled()) {
			return;
		}
		String key=generateMenuKey(levelPath);
		StringBuffer newTextPath=new StringBuffer("");
		if (textPath!=null) {
			newTextPath.append(textPath);		
		}
		newTextPath.append("&nbsp;&nbsp;");
		newTextPath.append(levelPath);
		newTextPath.append(".");
		newTextPath.append("&nbsp;&nbsp;");
		newTextPath.append(menuName);
		newTextPath.append("<br/>\n");		
		
		// Only kept children advance the counter, so visible numbering has no gaps. For example,
		// children kept, removed, kept get 1.1, 1.1 and 1.2, and the removed one returns at once.
		// The header walk uses the same scheme so that keys match.
		int tempInt=0;
		for (int i = 0; i < children.size(); i++) {
			MenuNode childNode=children.get(i);
			if (!childNode.isToRemove) {	
				tempInt++;
			}
			String levelPathTemp=levelPath+"."+tempInt;
			childNode.generateBodyHTML(levelPathTemp,newTextPath,selectedTableIdsToReport);
		}
		
		for (int i = 0; i < tables.size(); i++) {
			TableNode tableNode=tables.get(i);
			if (selectedTableIdsToReport.contains(tableNode.getTableId())) {
				Integer tableId=tableNode.getTableId();			
				String tableKey=key+"-"+tableId;												
				// The table is recorded before it is generated, so a table listed under several
				// menus is rendered only once. A table already processed is skipped, and a
				// cancellation stops this menu's remaining tables.
				if(reportGenerationEngine.isJobCancelled()){
					return;
				}
				if(reportGenerationEngine.isTableAlreadyProcessed(tableNode.getTableId())){
					continue;
				}
				reportGenerationEngine.recordTableAsProcessed(tableNode.getTableId());
				tableNode.generateHTMLData(tableKey, newTextPath);
			}
		}
		newTextPath=null;
	}

	private String generateMenuKey(String levelPath) {
		// For example, levelPath "1.2", menuId 15 and menuSeq 3 give "myvar1.2-15-3". This key is
		// used as the HTML id prefix that the header links and scripts refer to.
		String key="myvar"+levelPath+"-"+menuId+"-"+menuSeq;
		return key;
	}
	
	public void generateHeaderHTML(boolean isShowOutputInBrowser) throws Exception {
		// Starting at -1 gives the root a padding of 0em.
		generateHeaderHTML(-1,"1",isShowOutputInBrowser);
	}
	
	private void generateHeaderHTML(int previousLevel, String levelPath,boolean isShowOutputInBrowser) throws Exception {
		if (isToRemove) {
			return;
		}
		String key=generateMenuKey(levelPath);
		StringBuffer outputHeader=reportGenerationEngine.getOutputHeader();
		outputHeader.append("<div id=\"");
		outputHeader.append(key);					
		outputHeader.append("\" ");
		outputHeader.append("style=\"padding-left: ");
		// The padding is (previousLevel+1)*2 em. Children receive this node's level, so a level-2
		// menu pads its children by 6em, and its tables by 5em more.
		outputHeader.append((previousLevel+1)*paddingLeft);
		outputHeader.append("em;\" >");
		outputHeader.append("&nbsp;&nbsp;&nbsp;&nbsp;");
		outputHeader.append("<img id=\"");
		outputHeader.append(key);
		outputHeader.append("image\" src=\"images/bulletContracted.gif\" ");
		outputHeader.append("onclick=\"switchMenu('");
		outputHeader.append(key);
		outputHeader.append("hide');switchImages('");
		outputHeader.append(key);
		outputHeader.append("image');pageScroll();\" >\n");
		outputHeader.append("&nbsp;&nbsp;");
		
		outputHeader.append("<font style=\"cursor:pointer;\"  id=\"");
		outputHeader.append(key);
		outputHeader.append("Name\" onclick=\"setTarget('");
		outputHeader.append(key);
		outputHeader.append("');\" >");
		outputHeader.append(levelPath);
		outputHeader.append(".");
		outputHeader.append("&nbsp;&nbsp;");
		outputHeader.append(menuName);
		
		outputHeader.append("</font>");
		
		outputHeader.append("<br/>\n");
		outputHeader.append("</div>\n");
		
		// Wraps the children and tables. It is hidden until switchMenu toggles key+"hide", and it
		// is closed after the table loop.
		outputHeader.append("<div id=\"");
		outputHeader.append(key);
		outputHeader.append("hide\" style=\"display: none\" >\n");
				
		int tempInt=0;
		for (int i = 0; i < children.size(); i++) {
			MenuNode childNode=children.get(i);
			if (!childNode.isToRemove) {	
				tempInt++;
			}
			String levelPathTemp=levelPath+"."+tempInt;
			childNode.generateHeaderHTML(level, levelPathTemp,isShowOutputInBrowser);
		}
		
		for (int i = 0; i < tables.size(); i++) {
			TableNode tableNode=tables.get(i);
			Integer tableId=tableNode.getTableId();
			String tableName=tableNode.getTableName();
			String tableKey=key+"-"+tableId;

			// Empty tables are left out of the index unless the engine embeds empty tables.
			if ((tableNode.isTableEmpty()) && (!reportGenerationEngine.isEmptyTablesEmbedded())) {
				continue;
			}
			outputHeader.append("<div style=\"padding-left: ");
			outputHeader.append(((previousLevel+1)*paddingLeft)+5);
			outputHeader.append("em;\" >");
			outputHeader.append("&nbsp;&nbsp;&nbsp;&nbsp;");
			outputHeader.append("&nbsp;&nbsp;&nbsp;&nbsp;");
			
			if (isShowOutputInBrowser) {
				// The link extension depends on how many columns are displayed.
				String fileType=WorkbookUtil.getFileType(tableNode.getColumnNamesToDisplay().size()).getFileExtension();
				outputHeader.append("<a href=\"./data/");
				outputHeader.append(tableName);
				outputHeader.append(fileType);
				outputHeader.append("\">");
				
				outputHeader.append("<img id=\"");
				outputHeader.append(tableKey);
				outputHeader.append("image\" src=\"images/table.gif\" border=\"0\" >");
				outputHeader.append("</a>\n");
				outputHeader.append("&nbsp;&nbsp;");
			}			
			
			outputHeader.append("<a href=\"#");
			outputHeader.append(tableId);
			outputHeader.append("\" >\n");
			outputHeader.append(tableName);
			outputHeader.append("</a><br>\n");
			outputHeader.append("</div>");
		}
		outputHeader.append("</div>\n");
	}
	
	public MenuNode getParentMenuNode() {
		if (parentNode==null) {
			return this;
		}
		return parentNode;	
	}
	
	/**
	 * Walks up until it reaches the ancestor whose level equals level-1. It returns the topmost
	 * node if none matches.
	 */
	public MenuNode getParentMenuNode(int level) {
		if (parentNode==null) {
			return this;
		}
		int parentLevel=parentNode.level;
		if (parentLevel==(level-1)) {
			return parentNode;
		}
		return parentNode.getParentMenuNode(level);	
	}

	
	public Integer getSubMenuId() {
		return subMenuId;
	}

	public int getTablesCount() throws Exception {
		int count=0;
		for (int i = 0; i < children.size(); i++) {
			MenuNode menuNode=children.get(i);
			int tmp=menuNode.getTablesCount();
			count=count+tmp;
		}
		if (tables==null) {
			return count;
		}
		count=count+tables.size();
		return count;
	}
	
	/**
	 * Returns true when this node is to be removed. A node is kept if it has any table (only
	 * non-empty tables count when skipEmptyTables is set) or any kept child. Every child is
	 * visited with no short circuit, so the whole subtree gets marked.
	 */
	public boolean markNodesToRemove(boolean skipEmptyTables) throws Exception {
		isToRemove=true;
		if ( (tables!=null) && (!tables.isEmpty())) {
			for (int i = 0; i < tables.size(); i++) {
				TableNode ti=tables.get(i);
				boolean isTableEmpty=ti.isTableEmpty();
				if (skipEmptyTables) {
					if (!isTableEmpty) {
						isToRemove=false;
					}
				} else {
					isToRemove=false;
				}				
			}
		} else {
			isToRemove=true;
		}
		for (int i = 0; i < children.size(); i++) {
			MenuNode menuNode=children.get(i);
			boolean isChildToRemove=menuNode.markNodesToRemove(skipEmptyTables);
			if (!isChildToRemove) {
				isToRemove=false;
			}
		}
		return isToRemove;
	}
	
	public void setParentMenuNode(MenuNode parentMenuNode) {
		this.parentNode=parentMenuNode;
	}
	
	public void sortChildrenbyDocSeq() {
		List<MenuNode> res=new ArrayList<MenuNode>();
		
		Map<String,MenuNode> resp=new HashMap<String,MenuNode>();
		for (int i = 0; i < children.size(); i++) {
			MenuNode menuNode=children.get(i);
			
			//for menu id -2, sort by menu name instead of menu seq
			if(menuId==GeneralConstants.TREE_NODE_ID_REPOSITORY) {
				resp.put(menuNode.menuName+"\u0000"+String.format("%010d", i), menuNode);
			}else {
				int menuSeq=menuNode.menuSeq;
				if (!res.isEmpty()) {
					boolean added=false;
					//insert the menuNode inside res at the right position
					for (int j = 0; j < res.size(); j++) {
						MenuNode menuNodeTemp=res.get(j);
						int menuNodeSeqTemp=menuNodeTemp.menuSeq;
						// The strict < keeps children with equal menuSeq in their original order.
						// A null menuSeq throws when unboxed.
						if (menuSeq<menuNodeSeqTemp) {
							res.add(j,menuNode);
							added=true;
							break;
						}						
					}
					if (!added) {
						//insert the menuNode at the end of res
						res.add(menuNode);						
					}
				} else {
					res.add(menuNode);
				}
			}

		}
		
		if(menuId==GeneralConstants.TREE_NODE_ID_REPOSITORY) {
		  	TreeSet<String> sortedSet = new TreeSet<String>(resp.keySet());
		  	Iterator<String> iterator = sortedSet.iterator();			
			while (iterator.hasNext()) {
				String tempName = iterator.next();
				MenuNode mN = resp.get(tempName);
				res.add(mN);			
			}
		}
		
		// Children are replaced first, then each subtree is sorted recursively.
		children=res;
		for (int i = 0; i < children.size(); i++) {
			MenuNode menuNode=children.get(i);
			menuNode.sortChildrenbyDocSeq();
		}
	}

	@Override
	public String toString() {
		return "MenuNode [menuId=" + menuId + ", menuName=" + menuName
				+ ", subMenuId=" + subMenuId + ", parentNode=" + parentNode+", isToRemove=" + isToRemove + "]";
	}
	
}
