/*
 * Extends DataRow with audit data for one row change: the scn, the change date, the row change
 * type, and a change type kept per column value beside the inherited values array. The constructor
 * sizes both the values and the per-value change types to the number of data-entry column names in
 * use as of the row's scn, and setValue merges each new change into the type already stored for a
 * set value. The column names in use as of the next row scn are stored alongside and only read
 * back through their getter.
 */
package com.pritetec.configurator.domain;

import java.io.Serializable;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.Date;

/**
 * The purpose of this class is to store audit information such as scn and changeDate.
 */
public class AuditDataRow extends DataRow implements Serializable {
	
	/**
	 * setValue's merge rules cover only I, U and D pairings, so NA on an already set value leads
	 * to the Error there.
	 */
	public static enum AUDIT_CHANGE_TYPE  {D,U,I,NA};
	
	private AUDIT_CHANGE_TYPE changeType = null;
	public AUDIT_CHANGE_TYPE getChangeType() {
		return changeType;
	}
	
	private AUDIT_CHANGE_TYPE[] valueChangeTypes = null;
	/**
	 * Returns null after clearDataValues or for rows built with the package-private constructor;
	 * otherwise the type stored by setValue, which is null for an index never set.
	 */
	public AUDIT_CHANGE_TYPE getValueChangeType(int index) {
		
		if (valueChangeTypes == null) {
			return null;
		}
		
		return valueChangeTypes[index];
	}
	/**
	 * Drops both arrays together, so getValueChangeType then returns null.
	 */
	public void clearDataValues() {
		valueChangeTypes = null;
		super.values = null;
	}
	
	private BigInteger scn = null;	
	public BigInteger getScn() {
		return scn;
	}
	
	private Date changeDate = null; 
	public Date getChangeDate() {
		return changeDate;
	}
	
	private String[] dataEntryDataColumnsNamesInUseAsOfNextRowScn = null;
	public void setDataEntryDataColumnsNamesInUseAsOfNextRowScn(String[] dataEntryDataColumnsNamesInUseAsOfNextRowScn) {
		this.dataEntryDataColumnsNamesInUseAsOfNextRowScn = dataEntryDataColumnsNamesInUseAsOfNextRowScn;
	}
	public String[] getDataEntryDataColumnsNamesInUseAsOfNextRowScn() {
		return dataEntryDataColumnsNamesInUseAsOfNextRowScn;
	}
	
	private String[] dataEntryDataColumnsNamesInUseAsOfRowScn = null;
	public void setDataEntryDataColumnsNamesInUseAsOfRowScn(String[] dataEntryDataColumnsNamesInUseAsOfRowScn) {
		this.dataEntryDataColumnsNamesInUseAsOfRowScn = dataEntryDataColumnsNamesInUseAsOfRowScn;
	}
	public String[] getDataEntryDataColumnsNamesInUseAsOfRowScn() {
		return dataEntryDataColumnsNamesInUseAsOfRowScn;
	}
	
	/**
	 * Arrays.equals compares element by element: two null arrays are equal, a null and a non-null
	 * array are not.
	 */
	public boolean isDataEntryDataColumnsNamesInUseAsOfRowScnEqualTo(String[] other) {
		  return Arrays.equals(dataEntryDataColumnsNamesInUseAsOfRowScn, other);
	}
	
	AuditDataRow() {
	}

	public AuditDataRow(BigInteger scn, Date changeDate, AUDIT_CHANGE_TYPE rowChangeType, Integer id, String[] dataEntryDataColumnsNamesInUseAsOfRowScn, int sequence, String inclusiveFilter, String navigationFilter ) {
		// Both arrays take their length from the column names, e.g. three names give three value
		// slots and three change-type slots.
		super(id,new String[dataEntryDataColumnsNamesInUseAsOfRowScn.length], sequence, inclusiveFilter, navigationFilter, null);
		this.scn = scn;
		this.changeDate = changeDate;		
		this.changeType = rowChangeType;
		this.dataEntryDataColumnsNamesInUseAsOfRowScn = dataEntryDataColumnsNamesInUseAsOfRowScn;
		this.valueChangeTypes = new AUDIT_CHANGE_TYPE[dataEntryDataColumnsNamesInUseAsOfRowScn.length];	
	}
	
	public void setValue(Integer index, AUDIT_CHANGE_TYPE valueChangeType, String value) {
		String existingValue = getValue(index);
		AUDIT_CHANGE_TYPE finalValueChangeType = valueChangeType;
		if (existingValue != null) {
			AUDIT_CHANGE_TYPE existingChangeType = getValueChangeType(index);
			if (existingChangeType.equals(AUDIT_CHANGE_TYPE.I) && valueChangeType.equals(AUDIT_CHANGE_TYPE.U)) {
				finalValueChangeType = AUDIT_CHANGE_TYPE.U;
			}
			else if (existingChangeType.equals(AUDIT_CHANGE_TYPE.I) && valueChangeType.equals(AUDIT_CHANGE_TYPE.D)) {
				finalValueChangeType = AUDIT_CHANGE_TYPE.D; 
			}
			else if (existingChangeType.equals(AUDIT_CHANGE_TYPE.U) && valueChangeType.equals(AUDIT_CHANGE_TYPE.D)) {
				finalValueChangeType = AUDIT_CHANGE_TYPE.D;
			}
			else if (existingChangeType.equals(AUDIT_CHANGE_TYPE.D) && valueChangeType.equals(AUDIT_CHANGE_TYPE.I)) {
				finalValueChangeType = AUDIT_CHANGE_TYPE.U;
			}
			else {
				throw new Error("Unaccounted for value modification progression; existingChangeType = " + existingChangeType + ", valueChangeType = " + valueChangeType );
			}
		}
		
		super.setValue(index, value);
		valueChangeTypes[index] = finalValueChangeType;
	}	
	
	public String toString() {
		return "AuditDataRow:scn="+getScn()+",Op="+getChangeType()+",id="+getId();
	}
}
