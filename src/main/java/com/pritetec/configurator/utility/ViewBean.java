/*
 * Carries one row of tree data from the data access layer into Viewer. Menu nodes use the menu and
 * submenu ids, prompt and function id, table nodes use the table id, title, description and child
 * count, and navigation nodes use the navigation id and name. Accessors are plain, with no
 * validation.
 */
package com.pritetec.configurator.utility;

public class ViewBean {
	
	private Integer MENU_ID;
	private Integer SUBMENU_ID;
	private String PROMPT;
	private Integer FUNCTION_ID;
	private Integer tableId;
	private String title;
	private Integer navId;
	private String navName;
	private String description;
	private int childrenCount;
	
	public int getChildrenCount() {
		return childrenCount;
	}

	public String getDescription() {
		return description;
	}

	public Integer getFUNCTION_ID() {
		return FUNCTION_ID;
	}

	public Integer getMENU_ID() {
		return MENU_ID;
	}

	/**
	 * navId is held as an Integer but exposed as int, so this getter unboxes and needs setNavId to
	 * have been called first.
	 */
	public int getNavId() {
		return navId;
	}

	public String getNavName() {
		return navName;
	}

	public String getPROMPT() {
		return PROMPT;
	}

	public Integer getSUBMENU_ID() {
		return SUBMENU_ID;
	}
	
	public Integer getTableId() {
		return tableId;
	}

	public String getTitle() {
		return title;
	}

	public void setChildrenCount(final int childrenCount) {
		this.childrenCount = childrenCount;
	}

	public void setFUNCTION_ID(final Integer fUNCTIONID) {
		FUNCTION_ID = fUNCTIONID;
	}
	
	public void setMENU_ID(final Integer mENUID) {
		MENU_ID = mENUID;
	}
	
	public void setNavId(final int navId) {
		this.navId = navId;
	}

	public void setNavName(final String navName) {
		this.navName = navName;
	}

	public void setPROMPT(final String pROMPT) {
		PROMPT = pROMPT;
	}
	
	public void setSUBMENU_ID(final Integer sUBMENUID) {
		SUBMENU_ID = sUBMENUID;
	}
	
	public void setTableId(final Integer tableId) {
		this.tableId = tableId;
	}
	
	public void setTitle(final String title) {
		this.title = title;
	}
	
}
