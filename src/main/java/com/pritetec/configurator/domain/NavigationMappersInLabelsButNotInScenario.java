/*
 * Immutable holder for one label, navigation mapper name, inventory name and row count. The values
 * are fixed by the constructor and only read back through getters.
 */
package com.pritetec.configurator.domain;

public class NavigationMappersInLabelsButNotInScenario {
	
	private String label;
	private String navigationMapper;
	private String inventoryName;
	private int rowCount;
	
	public NavigationMappersInLabelsButNotInScenario(String label, String navigationMapper, String inventoryName, int rowCount) {
		this.label = label;
		this.navigationMapper = navigationMapper;
		this.inventoryName = inventoryName;
		this.rowCount = rowCount;
	}

	public String getLabel() {
		return label;
	}

	public String getNavigationMapper() {
		return navigationMapper;
	}

	public String getInventoryName() {
		return inventoryName;
	}

	public int getRowCount() {
		return rowCount;
	}
	
}
