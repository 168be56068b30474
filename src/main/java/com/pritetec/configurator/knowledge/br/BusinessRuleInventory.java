/*
 * Names a table in a business rule together with the project it belongs to. The Inventory itself
 * is looked up only by validate, so getInventory, hasInventory and getTableId reflect the most
 * recent validation and read as unresolved before it.
 */
package com.pritetec.configurator.knowledge.br;

import com.pritetec.configurator.domain.Inventory;
import com.pritetec.configurator.domain.Project;

public class BusinessRuleInventory extends BusinessRuleToken {
	
	protected Inventory inventory;
	private final String tableName;
	private final BusinessRule br;
	private final Project projectWhereInventoryBelongTo;
	
	public BusinessRuleInventory(BusinessRule br, String tableName, Project projectWhereInventoryBelongTo) throws Exception {
		this.tableName = tableName;
		this.br = br;
		this.projectWhereInventoryBelongTo = projectWhereInventoryBelongTo;
		// Fields are stored before these checks, so the table name is available for the messages.
		if (projectWhereInventoryBelongTo == null) {
			throw new Exception("Project missing for table: '"+tableName+"'");
		}
		if (br == null) {
			throw new Exception("Business rule not set for table: '"+tableName+"'");
		}
	}

	public BusinessRule getBusinessRule() {
		return br;
	}

	public Inventory getInventory() {
		return inventory;
	}
	
	public Project getProjectWhereInventoryBelongTo() {
		return projectWhereInventoryBelongTo;
	}

	public int getTableId() {
		if (inventory==null) {
			// -1 marks a table that has not been resolved or was not found.
			return -1;
		}
		return inventory.getId();
	}

	public String getTableName() {
		return tableName;
	}
	
	public boolean hasInventory() {
		return inventory!=null;
	}

	public boolean validate(StringBuffer errorMessage) {
		// Each call looks the table up again in the owning project, and a failed lookup sets
		// inventory back to null.
		inventory = br.getBusinessRuleEngine().getInventory(projectWhereInventoryBelongTo.getId(),tableName);
		if (inventory==null) {
			// The message is HTML. Spaces in the table name become &nbsp; so the name is not split
			// across lines.
			errorMessage.append("&nbsp; - The table: '"+tableName.replaceAll(" ","&nbsp;")+"' cannot be found");
			errorMessage.append(" in the project: '"+projectWhereInventoryBelongTo.getName()+"'");
			errorMessage.append("<br/>");
			return false;
		}
		return true;
	}
	
}
