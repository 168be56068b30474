package com.pritetec.configurator.domain;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * A row of string values with identity, navigation and audit metadata. Equality depends only on
 * the values array and the navigation mapper.
 */
public class DataRow
implements Serializable
{
	private Integer id = null;	
	private Integer parentId = null;
	String [] values = null;
	private Integer sequence = null;
	private String label = null;
	private String navigationMapper = null;
	private String queryOrInsertOrProcessedOrUnprocessed = null;

	private Integer lastUpdatedBy = null;
	private Date lastUpdatedOn = null;

	private String reverseCreatedByName = null;
	private Date reverseCreatedByDate = null;
	private String reverseLastUpdatedByName = null;
	private Date reverseLastUpdatedByDate = null;
	private Integer reverseCreatedById = null;
	private Integer reverseLastUpdatedById = null;
	private Integer reverseRowId = null;
	private String reverseRowIdDescription = null;
	private String reverseSourceKey = null;

	private String transactionID = null;
		
	/**
	 * Leaves values null, so getValueCount returns 0 and getValue returns null for any index.
	 */
	DataRow() {
		//default constructor
	}
	
	/**
	 * Copies the values array but shares its strings. Sequence, the query/insert marker,
	 * transactionID, composite key, colour data and the comparison flag are not carried over, so
	 * the flag is back to true. A null values array in the source throws NullPointerException.
	 */
	public DataRow(DataRow other){
		this(other.id ,other.parentId,Arrays.copyOf(other.values, other.values.length), other.label, other.navigationMapper,other.lastUpdatedBy, other.lastUpdatedOn, other.reverseCreatedByName, other.reverseCreatedByDate, other.reverseLastUpdatedByName, other.reverseLastUpdatedByDate, other.reverseCreatedById, other.reverseLastUpdatedById, other.reverseRowId, other.reverseRowIdDescription, other.reverseSourceKey);
	}
	
	/**
	 * Every slot starts as null.
	 */
	public DataRow(int columnCount) {
		values = new String[columnCount];
	}

	/**
	 * The array is stored as given, not copied, so later changes by the caller show in this row.
	 * Label and navigation mapper go through their setters, so "N/A" is stored as null.
	 */
	public DataRow(Integer id, Integer parentId,  String [] values, String label, String navigationMapper,Integer lastUpdatedBy,Date lastUpdatedOn,
			String reverseCreatedByName, Date reverseCreatedByDate, String reverseLastUpdatedByName,
			Date reverseLastUpdatedByDate, Integer reverseCreatedById, Integer reverseLastUpdatedById, Integer reverseRowId,
			String reverseRowIdDescription, String reverseSourceKey) {
		this.id = id;
		this.parentId = parentId;
		this.values = values;
		setLabel(label);
		setNavigationMapper(navigationMapper);
		this.lastUpdatedBy = lastUpdatedBy;
		this.lastUpdatedOn = lastUpdatedOn;
		this.reverseCreatedByName = reverseCreatedByName;
		this.reverseCreatedByDate = reverseCreatedByDate;
		this.reverseLastUpdatedByName = reverseLastUpdatedByName;
		this.reverseLastUpdatedByDate = reverseLastUpdatedByDate;
		this.reverseCreatedById = reverseCreatedById;
		this.reverseLastUpdatedById = reverseLastUpdatedById;
		this.reverseRowId = reverseRowId;
		this.reverseRowIdDescription = reverseRowIdDescription;
		this.reverseSourceKey = reverseSourceKey;
	}
	

	/**
	 * Same array sharing and "N/A" handling as above. Parent id and the audit fields stay null.
	 */
	public DataRow(Integer id, String [] values, Integer sequence, String label, String navigationMapper, String queryOrInsertOrProcessedOrUnprocessed) {
		this.id = id;
		this.values = values;
		this.sequence = sequence;
		setLabel(label);
		setNavigationMapper(navigationMapper);
		this.queryOrInsertOrProcessedOrUnprocessed = queryOrInsertOrProcessedOrUnprocessed;
	}
	
	/**
	 * Stores the caller's array itself, not a copy.
	 */
	public DataRow(String [] values) {
		this.values = values;
	}

    /**
     * Returns the ID associated to this DataRow.
     */    
    public Integer getId() {
        return id;
    }

    /**
     * Sets the ID associated to this DataRow.
     * 
     * @param id
     */    
    public void setId(Integer id) {
        this.id = id;
    }

    /**
     * Returns the label associated to this DataRow.
     */    
    public String getLabel() {
        return label;
    }
    

	/**
	 * Returns the lastUpdatedBy
	 */
	public Integer getLastUpdatedBy() {
		return lastUpdatedBy;
	}

	/**
	 * @return the lastUpdatedOn
	 */
	public Date getLastUpdatedOn() {
		return lastUpdatedOn;
	}

    /**
     * Returns the navigation mapper associated to this DataRow.
     */
    public String getNavigationMapper() {
        return navigationMapper;
    }    

    /**
     * Returns the query, insert or processed or unprocessed value associated to this DataRow.
     * 
     * This value identifies whether the DataRow instance is originally part of the query, insert or processed or unprocessed.
     */
    public String getQueryOrInsertOrProcessedOrUnprocessed() {
        return queryOrInsertOrProcessedOrUnprocessed;
    }

	/**
	 * @return the reverseCreatedByDate
	 */
	public Date getReverseCreatedByDate() {
		return reverseCreatedByDate;
	}

	/**
	 * @return the reverseCreatedById
	 */
	public Integer getReverseCreatedById() {
		return reverseCreatedById;
	}

	/**
	 * @return the reverseCreatedByName
	 */
	public String getReverseCreatedByName() {
		return reverseCreatedByName;
	}

	/**
	 * @return the reverseLastUpdatedByDate
	 */
	public Date getReverseLastUpdatedByDate() {
		return reverseLastUpdatedByDate;
	}

	/**
	 * @return the reverseLastUpdatedById
	 */
	public Integer getReverseLastUpdatedById() {
		return reverseLastUpdatedById;
	}

	/**
	 * @return the reverseLastUpdatedByName
	 */
	public String getReverseLastUpdatedByName() {
		return reverseLastUpdatedByName;
	}

	/**
	 * @return the reverseRowId
	 */
	public Integer getReverseRowId() {
		return reverseRowId;
	}

	/**
	 * @return the reverseRowIdDescription
	 */
	public String getReverseRowIdDescription() {
		return reverseRowIdDescription;
	}

	/**
	 * @return the reverseSourceKey
	 */
	public String getReverseSourceKey() {
		return reverseSourceKey;
	}

    /**
     * Returns the sequence associated to this DataRow.
     */    
    public Integer getSequence() {
        return sequence;
    }

    /**
     * Returns the transactionID.
     */
    public String getTransactionID() {
        return transactionID;
    }
	/**
     * Returns the value at the specified index.
     * 
     * @param index
     */
    public String getValue(Integer index) {
    	// Any failure, such as an index out of range or a null index, is rethrown as an Error.
    	// Handlers that catch only Exception will not stop it.
    	try {
			// With no array, every index yields null instead of failing.
			if (null == values) {
				return null;
			} else {
	            return values[index.intValue()];
	        }	        
    	} catch (Throwable t) {
    		throw new Error("Error while getting value from " + this + ", index=" + index + ", value array length = " + values.length + ", available values = " + Arrays.asList(values), t);
    	}
    }    
    
    /**
     * Returns the number of values associated to this DataRow.
     */    
    public Integer getValueCount() {
        if(null == values) {
            return 0;
        }
        return values.length;
    }

    /**
     * Returns the values contained in the DataRow.
     */    
    public String[] getValues() {
        // Returns the internal array. Writing to it changes this row's equals and hashCode
        // results.
        return values;
    }

    /**
     * Sets the label for this DataRow.
     */    
    public void setLabel(String label) {
        this.label = label;
    }
    

	/**
	 * @param lastUpdatedBy the lastUpdatedBy to set
	 */
	public void setLastUpdatedBy(Integer lastUpdatedBy) {
		this.lastUpdatedBy = lastUpdatedBy;
	}

	/**
	 * @param lastUpdatedOn the lastUpdatedOn to set
	 */
	public void setLastUpdatedOn(Date lastUpdatedOn) {
		this.lastUpdatedOn = lastUpdatedOn;
	}

	/**
     * Sets the navigation mapper for this DataRow; "N/A" is stored as null.
     */    
    public void setNavigationMapper(String navigationMapper) {
        this.navigationMapper = navigationMapper;
        // Only the exact, case-sensitive text "N/A" is treated as absent.
        if (this.navigationMapper != null && this.navigationMapper.equals("N/A")) {
        	this.navigationMapper = null;
        }
    }

    /**
     * Sets the query, insert or processed or unprocessed value associated to this DataRow.
     * 
     * This value identifies whether the DataRow instance is originally part of the query, insert or processed or unprocessed.
     */
    public void setQueryOrInsertOrProcessedOrUnprocessed(
            String queryOrInsertOrProcessedOrUnprocessed) {
        this.queryOrInsertOrProcessedOrUnprocessed = queryOrInsertOrProcessedOrUnprocessed;
    }

	/**
	 * @param reverseCreatedByDate the reverseCreatedByDate to set
	 */
	public void setReverseCreatedByDate(Date reverseCreatedByDate) {
		this.reverseCreatedByDate = reverseCreatedByDate;
	}

	/**
	 * @param reverseCreatedById the reverseCreatedById to set
	 */
	public void setReverseCreatedById(Integer reverseCreatedById) {
		this.reverseCreatedById = reverseCreatedById;
	}

	/**
	 * @param reverseCreatedByName the reverseCreatedByName to set
	 */
	public void setReverseCreatedByName(String reverseCreatedByName) {
		this.reverseCreatedByName = reverseCreatedByName;
	}

	/**
	 * @param reverseLastUpdatedByDate the reverseLastUpdatedByDate to set
	 */
	public void setReverseLastUpdatedByDate(Date reverseLastUpdatedByDate) {
		this.reverseLastUpdatedByDate = reverseLastUpdatedByDate;
	}

	/**
	 * @param reverseLastUpdatedById the reverseLastUpdatedById to set
	 */
	public void setReverseLastUpdatedById(Integer reverseLastUpdatedById) {
		this.reverseLastUpdatedById = reverseLastUpdatedById;
	}

	/**
	 * @param reverseLastUpdatedByName the reverseLastUpdatedByName to set
	 */
	public void setReverseLastUpdatedByName(String reverseLastUpdatedByName) {
		this.reverseLastUpdatedByName = reverseLastUpdatedByName;
	}

	/**
	 * @param reverseRowId the reverseRowId to set
	 */
	public void setReverseRowId(Integer reverseRowId) {
		this.reverseRowId = reverseRowId;
	}

	/**
	 * @param reverseRowIdDescription the reverseRowIdDescription to set
	 */
	public void setReverseRowIdDescription(String reverseRowIdDescription) {
		this.reverseRowIdDescription = reverseRowIdDescription;
	}

	/**
	 * @param reverseSourceKey the reverseSourceKey to set
	 */
	public void setReverseSourceKey(String reverseSourceKey) {
		this.reverseSourceKey = reverseSourceKey;
	}

    /**
     * Sets the transactionID for the data row.
     */
    public void setTransactionID(String transactionID) {
        this.transactionID = transactionID;
    }

    /**
     * Sets a value at the specified index.
     * 
     * @param index
     * @param value
     */
    public void setValue(Integer index, String value) {
    	// An out-of-range index surfaces as an Error, not an exception.
    	try {

	        values[index.intValue()] = value;
    	} catch (Throwable t) {
    		throw new Error("Error while getting value to " + this + ", index=" + index + ", value array length = " + values.length, t);
    	}
    }        
		
	@Override
	public String toString() {
		// Only the id is shown. This text appears in the Error messages of getValue and setValue.
		return "DataRow:id=" + getId();	
	}
	
	@Override
	public boolean equals( Object object ){
		if( object != null && object instanceof DataRow ){
			DataRow dataRow = (DataRow) object;
			// Id, label and metadata are ignored. Two rows are equal when their arrays hold equal
			// strings in the same order, or when both arrays are null, under the same mapper.
			return Arrays.equals(values, dataRow.getValues()) && Objects.equals(navigationMapper, dataRow.getNavigationMapper());
		}
		return false;
	}
	
	@Override
	public int hashCode(){
		// Sum of the array hash and, when set, the navigation mapper hash. Overflow wraps
		// silently.
		int toReturn = Arrays.hashCode(getValues());
		if (null != getNavigationMapper()) {
			toReturn += getNavigationMapper().hashCode();
		}
		return toReturn;
	}

	/**
	 * Collects the distinct non-blank navigation mappers of the given rows.
	 */
	public static Set<String> getNavigationMappers(Collection<DataRow> rows) {
		Set<String> toReturn = new HashSet<String>();
		for (DataRow row: rows) {	
			// Null, empty and whitespace-only mappers are skipped. Duplicates collapse, and the
			// result has no order. A null collection or a null row throws NullPointerException.
			if (row.getNavigationMapper() != null && row.getNavigationMapper().trim().length() != 0){
				toReturn.add(row.getNavigationMapper());	
			}
		}
		return toReturn;
	}

	private String compositePrimaryKey = null;
	
	public String getCompositePrimaryKey() {
		return compositePrimaryKey;
	}

	public void setCompositePrimaryKey(String compositePrimaryKey) {
		this.compositePrimaryKey = compositePrimaryKey;
	}
	
	private Map<String, Boolean> columnNameToUseSpecialColorMap = null;
	
	public Map<String, Boolean> getColumnNameToUseSpecialColorMap() {
		return columnNameToUseSpecialColorMap;
	}

	public void setColumnNameToUseSpecialColorMap(
			Map<String, Boolean> columnNameToUseSpecialColorMap) {
		this.columnNameToUseSpecialColorMap = columnNameToUseSpecialColorMap;
	}

	private boolean [] columnSequenceUseSpecialColor = null;

	public boolean [] getColumnSequenceUseSpecialColor() {
		return columnSequenceUseSpecialColor;
	}

	public void setColumnSequenceUseSpecialColor(
			boolean [] columnSequenceUseSpecialColor) {
		this.columnSequenceUseSpecialColor = columnSequenceUseSpecialColor;
	}
	
	/**
	 * Defaults to true for every constructor, including the copy constructor.
	 */
	private boolean isComparisonSourceAndNotTarget = true;

	public void setIsComparisonSourceAndNotTarget(boolean isComparisonSourceAndNotTarget) {
		this.isComparisonSourceAndNotTarget = isComparisonSourceAndNotTarget;
	}

	public boolean isComparisonSourceAndNotTarget() {
		return isComparisonSourceAndNotTarget;
	}
}
