/*
 * Represents a column reference inside a rule expression, tied to the inventory it belongs to. It
 * may carry a function name split off from the column text, or a parameter name that makes it an
 * alias parameter. Validation resolves the name against the inventory's fields and then against
 * the engine's data column for the project, and it caches that data column. getColumnId,
 * isColumnIdSet and getColumnSequence rely on that cached value, so they need a successful
 * validate first.
 */
package com.pritetec.configurator.knowledge.br;

import com.pritetec.configurator.domain.DataColumn;
import com.pritetec.configurator.domain.Inventory;
import com.pritetec.configurator.inventory0006.Field;

import java.util.List;

public class BusinessRuleColumn extends BusinessRuleToken {
	
	private final BusinessRuleInventory inventory;
	
	/**
	 * Null until validate finds the field in the inventory and the engine returns a matching data
	 * column.
	 */
	private DataColumn dataColumn;
	
	private String columnName;
	
	private boolean hasFunction;
	
	private String functionName;
	
	private String parameterName;
	
	/**
	 * Rejecting a null inventory here lets every later method call the inventory without checking
	 * it.
	 */
	public BusinessRuleColumn(BusinessRuleInventory inventory, String columnName) throws Exception {
		super();
		if (inventory == null) {
			throw new Exception("Internal error: inventory cannot be null, column name:"+columnName);
		}
		this.inventory = inventory;
		this.columnName = columnName;
	}
	
	public BusinessRuleColumn(BusinessRuleInventory inventory, String columnLong, boolean hasFunction) throws Exception {
		super();
		if (inventory == null) {
			throw new Exception("Internal error: inventory cannot be null, column name:"+columnLong);
		}
		this.inventory = inventory;
		this.hasFunction = hasFunction;
		if (columnLong != null) {
			// the part before the marker is the function name, the part after it the column name
			int indexOf = columnLong.indexOf("***COLUMNRSC***");
			// For example, 'UPPER***COLUMNRSC***Name' gives function 'UPPER' and column 'Name'.
			// Without the marker, the whole text becomes the column name and the function name
			// stays null. hasFunction is stored as passed, whether or not the marker is found.
			if (indexOf != -1) {
				this.columnName = columnLong.substring(indexOf+"***COLUMNRSC***".length());
				this.functionName = columnLong.substring(0, indexOf);
			} else {
				this.columnName = columnLong;
			}
		} 
	}
	
	/**
	 * This dereferences dataColumn directly, so calling it before validate has resolved the column
	 * ends in a NullPointerException.
	 */
	public int getColumnId() {
		return dataColumn.getId();
	}
	
	public String getColumnName() {
		return columnName;
	}
	
	public int getColumnSequence() throws Exception {
		if (dataColumn == null) {
			throw new Exception("Internal error: data column is null for column name: '"+columnName+"'");
		}
		return dataColumn.getSequence();
	}
	
	public String getFunctionName() {
		return functionName;
	}
	
	public BusinessRuleInventory getInventory() {
		return inventory;
	}
	
	public String getParameterName() {
		return parameterName;
	}
	
	public boolean hasFunction() {
		return hasFunction;
	}
	
	public boolean isAliasParameter() {
		return parameterName != null;
	}
	
	public boolean isColumnIdSet() {
		return getColumnId() != -1;
	}
	
	/**
	 * The three keyword checks match case-insensitively. The same literals are tested again inside
	 * validate.
	 */
	public boolean isInclusiveFilter() {
		return columnName != null && columnName.equalsIgnoreCase("inclusive Filter");
	}
	
	public boolean isNavigationMapper() {
		return columnName != null && columnName.equalsIgnoreCase("navigation mapper");
	}

	public boolean isRownumKeyword() {
		return columnName != null && columnName.equalsIgnoreCase("BRE_ROWNUM");
	}

	public void setParameterName(String parameterName) {
		this.parameterName = parameterName;
	}
	
	/**
	 * A column with a parameter name passes without any lookup. Otherwise the inventory must be
	 * valid first, a null name is reported, and keyword columns are accepted. Only then is the
	 * name looked up, first among the inventory fields and then among the engine's data columns.
	 * Messages are HTML fragments using &nbsp; and <br/>.
	 */
	public boolean validate(StringBuffer errorMessage) {
		if (parameterName != null) {
			return true;
		}
		boolean isValid = inventory.validate(errorMessage);
		if (!isValid) {
			return false;
		}
		if (columnName == null) {
			errorMessage.append("&nbsp; - The column: '"+BusinessRuleUtils.replaceSpaceByHTMLNonBreakSpace(columnName)+"' is undefined "
					+"in the table: '"+BusinessRuleUtils.replaceSpaceByHTMLNonBreakSpace(inventory.getTableName())+"'<br/>");
			return false;
		}
		// Keyword columns are not real fields, so they skip the field and data-column lookups
		// entirely.
		if (columnName != null && (columnName.equalsIgnoreCase("inclusive Filter") || columnName.equalsIgnoreCase("navigation mapper") || columnName.equalsIgnoreCase("BRE_ROWNUM"))) {
			return true;
		}
		Inventory inv = inventory.getInventory();
		Field field = null;
		if (inv != null) {
			field = inv.getField(columnName);
			if (field == null) {
				List<Field> fields = inv.getFields();
				// Lists every field name of the inventory so that the message shows what would
				// have been accepted.
				StringBuffer sb = new StringBuffer("");
				sb.append("Allowed column names are: ");
				for (Field fieldInv : fields) {
					// This local hides the field of the same name only inside the loop. The
					// message appended after the loop uses the field.
					String columnName = fieldInv.getName();
					sb.append("'"+BusinessRuleUtils.replaceSpaceByHTMLNonBreakSpace(columnName)+"' ");						
				}
				isValid = false;
				errorMessage.append("&nbsp; - The column: '"+BusinessRuleUtils.replaceSpaceByHTMLNonBreakSpace(columnName)+"' cannot be found "
						+"in the table: '"+BusinessRuleUtils.replaceSpaceByHTMLNonBreakSpace(inventory.getTableName())+"' ("+sb.toString()+")<br/>");
			} else {
				// The data column is keyed by project id, table name and column name. The lookup
				// goes from the inventory through its rule to the engine.
				dataColumn = inventory.getBusinessRule().getBusinessRuleEngine().getDataColumn(inventory.getProjectWhereInventoryBelongTo().getId(), inventory.getTableName(), columnName);
				if (dataColumn == null) {
					isValid = false;
					errorMessage.append("&nbsp; - The column: '"+BusinessRuleUtils.replaceSpaceByHTMLNonBreakSpace(columnName)+"' cannot be found "
							+"in the table: '"+BusinessRuleUtils.replaceSpaceByHTMLNonBreakSpace(inventory.getTableName())+"' "
							+"(project: "+inventory.getProjectWhereInventoryBelongTo().getName()+")<br/>");
				}
			}
		} else {
			errorMessage.append("&nbsp; - no inventory defined for the column: '"+BusinessRuleUtils.replaceSpaceByHTMLNonBreakSpace(columnName)+"' <br/>");
			isValid = false;
		}
		return isValid;
	}
	
}
