/*
 * Maps one inventory XML element onto Java accessors, keeping every child value in the XMLBeans
 * store from get_store() instead of in instance fields. Most accessors lock monitor() and call
 * check_orphaned(), then look up children by the qualified names in the static constants.
 * Single-valued children are read at index 0, while the repeated "field" children use a
 * caller-supplied index. Plain getters convert the found element to a Java value, x-getters return
 * the typed XML object, and setters reuse the first matching child or append one when none exists.
 * Optional children also get isSet and unset methods.
 */
package com.zenrilin.configurator.inventory0002.impl;

import com.zenrilin.configurator.inventory0002.Field;
import com.zenrilin.configurator.inventory0002.FldFormData;
import com.zenrilin.configurator.inventory0002.Inventory;
import com.zenrilin.configurator.inventory0002.InventoryType;
import com.zenrilin.configurator.xsdutility.ListOfIntegers;
import com.zenrilin.configurator.xsdutility.NonNegativeInt32;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.XmlNormalizedString;
import org.apache.xmlbeans.impl.values.XmlComplexContentImpl;

public class InventoryImpl extends XmlComplexContentImpl implements Inventory
{
    private static final long serialVersionUID = 1L;
    
    /**
     * Passes sType to the base class unchanged and does nothing else, since all element content
     * lives in the store rather than in this object.
     */
    public InventoryImpl(SchemaType sType)
    {
        super(sType);
    }
    
    /**
     * Qualified names of the child elements, all in one namespace URI, so a child with the same
     * local name in a different namespace is never matched by any lookup here.
     */
    private static final QName TYPE$0 = 
        new QName("http://inventory0002.configurator.zenrilin.com", "type");
    private static final QName TABLESEQUENCE$2 = 
        new QName("http://inventory0002.configurator.zenrilin.com", "table_sequence");
    private static final QName FUNCTIONIDS$4 = 
        new QName("http://inventory0002.configurator.zenrilin.com", "function_ids");
    private static final QName RSCTABLENAME$6 = 
        new QName("http://inventory0002.configurator.zenrilin.com", "rsc_table_name");
    private static final QName RSCPARENTTABLENAME$8 = 
        new QName("http://inventory0002.configurator.zenrilin.com", "rsc_parent_table_name");
    private static final QName RSCTABLEDESCRIPTION$10 = 
        new QName("http://inventory0002.configurator.zenrilin.com", "rsc_table_description");
    private static final QName FLDFORMDATA$12 = 
        new QName("http://inventory0002.configurator.zenrilin.com", "fld_form_data");
    private static final QName FIELD$14 = 
        new QName("http://inventory0002.configurator.zenrilin.com", "field");

    /**
     * Gets the "type" element
     */
    public InventoryType.Enum getType()
    {
        // Holding the monitor across find and read keeps another thread from removing or replacing
        // the element between the two steps.
        synchronized(monitor())
        {
            // Rejects use of this object once it is detached from its document, before the store
            // is touched.
            check_orphaned();
            
            org.apache.xmlbeans.SimpleValue target = null;
            
            // Index 0 selects the first "type" child; a null from find_element_user means the
            // element is absent and becomes a null result.
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(TYPE$0, 0);
            
            if(target == null)
            {
                return null;
            }
            
            // The schema enumeration constant held by the element is cast to the
            // InventoryType.Enum type that callers see.
            return (InventoryType.Enum)target.getEnumValue();
        }
    }

    /**
     * Gets (as xml) the "type" element
     */
    public InventoryType xgetType()
    {
        synchronized(monitor())
        {
            check_orphaned();
            
            InventoryType target = null;
            
            // Unlike getType, this returns the typed XML object for the element, or null when
            // absent, so callers can inspect or validate it as XML.
            target = (InventoryType)get_store().find_element_user(TYPE$0, 0);
            
            return target;
        }
    }

    /**
     * Sets the "type" element
     */
    public void setType(InventoryType.Enum type)
    {
        synchronized(monitor())
        {
            check_orphaned();
            
            org.apache.xmlbeans.SimpleValue target = null;
            
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(TYPE$0, 0);
            
            // Appending only when no element exists means repeated calls overwrite one "type"
            // value instead of adding duplicate children.
            if(target == null)
            {
                target = (org.apache.xmlbeans.SimpleValue)get_store().add_element_user(TYPE$0);
            }
            
            target.setEnumValue(type);
        }
    }

    /**
     * Sets (as xml) the "type" element
     */
    public void xsetType(InventoryType type)
    {
        synchronized(monitor())
        {
            check_orphaned();
            
            InventoryType target = null;
            
            target = (InventoryType)get_store().find_element_user(TYPE$0, 0);
            
            if(target == null)
            {
                target = (InventoryType)get_store().add_element_user(TYPE$0);
            }
            
            // The argument's value is written into the element found or created above; the
            // argument object itself is not inserted into the store.
            target.set(type);
        }
    }

    /**
     * Gets the "table_sequence" element
     */
    public int getTableSequence()
    {
        synchronized(monitor())
        {
            check_orphaned();
            
            org.apache.xmlbeans.SimpleValue target = null;
            
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(TABLESEQUENCE$2, 0);
            
            // A missing element yields 0, the same as a stored 0, so only isSetTableSequence() can
            // tell them apart; for example, right after unsetTableSequence() this method returns
            // 0.
            if(target == null)
            {
                return 0;
            }
            
            return target.getIntValue();
        }
    }

    /**
     * Gets (as xml) the "table_sequence" element
     */
    public NonNegativeInt32 xgetTableSequence()
    {
        synchronized(monitor())
        {
            check_orphaned();
            
            NonNegativeInt32 target = null;
            
            // Returns null when the element is absent, unlike getTableSequence, which reports 0 in
            // that case.
            target = (NonNegativeInt32)get_store().find_element_user(TABLESEQUENCE$2, 0);
            
            return target;
        }
    }

    /**
     * True if has "table_sequence" element
     */
    public boolean isSetTableSequence()
    {
        synchronized(monitor())
        {
            check_orphaned();
            
            // Any count above zero, not only exactly one, reports the element as present.
            return (get_store().count_elements(TABLESEQUENCE$2) != 0);
        }
    }

    /**
     * Sets the "table_sequence" element
     */
    public void setTableSequence(int tableSequence)
    {
        synchronized(monitor())
        {
            check_orphaned();
            
            org.apache.xmlbeans.SimpleValue target = null;
            
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(TABLESEQUENCE$2, 0);
            
            if(target == null)
            {
                // The element is created only on first set, so calling setTableSequence(5) and
                // then setTableSequence(7) leaves a single element holding 7.
                target = (org.apache.xmlbeans.SimpleValue)get_store().add_element_user(TABLESEQUENCE$2);
            }
            
            target.setIntValue(tableSequence);
        }
    }

    /**
     * Sets (as xml) the "table_sequence" element
     */
    public void xsetTableSequence(NonNegativeInt32 tableSequence)
    {
        synchronized(monitor())
        {
            check_orphaned();
            
            NonNegativeInt32 target = null;
            
            target = (NonNegativeInt32)get_store().find_element_user(TABLESEQUENCE$2, 0);
            
            if(target == null)
            {
                target = (NonNegativeInt32)get_store().add_element_user(TABLESEQUENCE$2);
            }
            
            // Copies the value of the typed NonNegativeInt32 argument into the element, creating
            // the element first if needed, as in setTableSequence.
            target.set(tableSequence);
        }
    }

    /**
     * Unsets the "table_sequence" element
     */
    public void unsetTableSequence()
    {
        synchronized(monitor())
        {
            check_orphaned();
            
            // Removes only the child at index 0; with a single occurrence, isSetTableSequence()
            // then returns false and getTableSequence() returns 0.
            get_store().remove_element(TABLESEQUENCE$2,0);
        }
    }

    /**
     * Gets the "function_ids" element
     */
    public String getFunctionIds()
    {
        synchronized(monitor())
        {
            check_orphaned();
            
            org.apache.xmlbeans.SimpleValue target = null;
            
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(FUNCTIONIDS$4, 0);
            
            // The element is optional in the sense that a missing one yields null here; there is
            // no isSet or unset method for it, so presence is tested by a null check.
            if(target == null)
            {
                return null;
            }
            
            // The list comes back as its raw string form and is not parsed into integers;
            // xgetFunctionIds gives the ListOfIntegers object instead.
            return target.getStringValue();
        }
    }

    /**
     * Gets (as xml) the "function_ids" element
     */
    public ListOfIntegers xgetFunctionIds()
    {
        synchronized(monitor())
        {
            check_orphaned();
            
            ListOfIntegers target = null;
            
            target = (ListOfIntegers)get_store().find_element_user(FUNCTIONIDS$4, 0);
            
            return target;
        }
    }

    /**
     * Sets the "function_ids" element
     */
    public void setFunctionIds(String functionIds)
    {
        synchronized(monitor())
        {
            check_orphaned();
            
            org.apache.xmlbeans.SimpleValue target = null;
            
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(FUNCTIONIDS$4, 0);
            
            if(target == null)
            {
                target = (org.apache.xmlbeans.SimpleValue)get_store().add_element_user(FUNCTIONIDS$4);
            }
            
            // The string is stored exactly as given; this method does not split it or check that
            // its items are integers.
            target.setStringValue(functionIds);
        }
    }

    /**
     * Sets (as xml) the "function_ids" element
     */
    public void xsetFunctionIds(ListOfIntegers functionIds)
    {
        synchronized(monitor())
        {
            check_orphaned();
            
            ListOfIntegers target = null;
            
            target = (ListOfIntegers)get_store().find_element_user(FUNCTIONIDS$4, 0);
            
            if(target == null)
            {
                target = (ListOfIntegers)get_store().add_element_user(FUNCTIONIDS$4);
            }
            
            // Writes the typed list value into the first function_ids element, creating it when
            // absent, so an existing list is replaced rather than extended.
            target.set(functionIds);
        }
    }

    /**
     * Gets the "rsc_table_name" element
     */
    public String getRscTableName()
    {
        synchronized(monitor())
        {
            check_orphaned();
            
            org.apache.xmlbeans.SimpleValue target = null;
            
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(RSCTABLENAME$6, 0);
            
            // A String result can carry null, so absence is reported as null rather than as an
            // empty string.
            if(target == null)
            {
                return null;
            }
            
            return target.getStringValue();
        }
    }

    /**
     * Gets (as xml) the "rsc_table_name" element
     */
    public XmlNormalizedString xgetRscTableName()
    {
        synchronized(monitor())
        {
            check_orphaned();
            
            XmlNormalizedString target = null;
            
            // Gives the XmlNormalizedString view of the element, or null when it is absent.
            target = (XmlNormalizedString)get_store().find_element_user(RSCTABLENAME$6, 0);
            
            return target;
        }
    }

    /**
     * Sets the "rsc_table_name" element
     */
    public void setRscTableName(String rscTableName)
    {
        synchronized(monitor())
        {
            check_orphaned();
            
            org.apache.xmlbeans.SimpleValue target = null;
            
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(RSCTABLENAME$6, 0);
            
            // Reuses the first rsc_table_name child, so setting the name twice leaves one element
            // holding the last value.
            if(target == null)
            {
                target = (org.apache.xmlbeans.SimpleValue)get_store().add_element_user(RSCTABLENAME$6);
            }
            
            target.setStringValue(rscTableName);
        }
    }

    /**
     * Sets (as xml) the "rsc_table_name" element
     */
    public void xsetRscTableName(XmlNormalizedString rscTableName)
    {
        synchronized(monitor())
        {
            check_orphaned();
            
            XmlNormalizedString target = null;
            
            target = (XmlNormalizedString)get_store().find_element_user(RSCTABLENAME$6, 0);
            
            if(target == null)
            {
                target = (XmlNormalizedString)get_store().add_element_user(RSCTABLENAME$6);
            }
            
            // Replaces the value of the first existing element rather than adding the argument as
            // a new child.
            target.set(rscTableName);
        }
    }

    /**
     * Gets the "rsc_parent_table_name" element
     */
    public String getRscParentTableName()
    {
        synchronized(monitor())
        {
            check_orphaned();
            
            org.apache.xmlbeans.SimpleValue target = null;
            
            // Same lookup pattern as getRscTableName but keyed by the parent-table constant;
            // swapping the two QNames would silently read the other element.
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(RSCPARENTTABLENAME$8, 0);
            
            if(target == null)
            {
                return null;
            }
            
            return target.getStringValue();
        }
    }

    /**
     * Gets (as xml) the "rsc_parent_table_name" element
     */
    public XmlNormalizedString xgetRscParentTableName()
    {
        synchronized(monitor())
        {
            check_orphaned();
            
            XmlNormalizedString target = null;
            
            // Returns the typed element for the parent table name, or null when it is absent.
            target = (XmlNormalizedString)get_store().find_element_user(RSCPARENTTABLENAME$8, 0);
            
            return target;
        }
    }

    /**
     * Sets the "rsc_parent_table_name" element
     */
    public void setRscParentTableName(String rscParentTableName)
    {
        synchronized(monitor())
        {
            check_orphaned();
            
            org.apache.xmlbeans.SimpleValue target = null;
            
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(RSCPARENTTABLENAME$8, 0);
            
            if(target == null)
            {
                // Appended only when no parent-table-name child exists yet, keeping at most the
                // one element this setter manages.
                target = (org.apache.xmlbeans.SimpleValue)get_store().add_element_user(RSCPARENTTABLENAME$8);
            }
            
            target.setStringValue(rscParentTableName);
        }
    }

    /**
     * Sets (as xml) the "rsc_parent_table_name" element
     */
    public void xsetRscParentTableName(XmlNormalizedString rscParentTableName)
    {
        synchronized(monitor())
        {
            check_orphaned();
            
            XmlNormalizedString target = null;
            
            target = (XmlNormalizedString)get_store().find_element_user(RSCPARENTTABLENAME$8, 0);
            
            if(target == null)
            {
                target = (XmlNormalizedString)get_store().add_element_user(RSCPARENTTABLENAME$8);
            }
            
            // Overwrites the first parent-table-name element with the value of the given
            // XmlNormalizedString.
            target.set(rscParentTableName);
        }
    }

    /**
     * Gets the "rsc_table_description" element
     */
    public String getRscTableDescription()
    {
        synchronized(monitor())
        {
            check_orphaned();
            
            org.apache.xmlbeans.SimpleValue target = null;
            
            // Looks up the description at index 0 and yields null when the element is absent.
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(RSCTABLEDESCRIPTION$10, 0);
            
            if(target == null)
            {
                return null;
            }
            
            return target.getStringValue();
        }
    }

    /**
     * Gets (as xml) the "rsc_table_description" element
     */
    public XmlNormalizedString xgetRscTableDescription()
    {
        synchronized(monitor())
        {
            check_orphaned();
            
            XmlNormalizedString target = null;
            
            // Returns the typed description element, or null when it is absent.
            target = (XmlNormalizedString)get_store().find_element_user(RSCTABLEDESCRIPTION$10, 0);
            
            return target;
        }
    }

    /**
     * Sets the "rsc_table_description" element
     */
    public void setRscTableDescription(String rscTableDescription)
    {
        synchronized(monitor())
        {
            check_orphaned();
            
            org.apache.xmlbeans.SimpleValue target = null;
            
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(RSCTABLEDESCRIPTION$10, 0);
            
            if(target == null)
            {
                // Creates the description element on first set; later calls reuse it.
                target = (org.apache.xmlbeans.SimpleValue)get_store().add_element_user(RSCTABLEDESCRIPTION$10);
            }
            
            target.setStringValue(rscTableDescription);
        }
    }

    /**
     * Sets (as xml) the "rsc_table_description" element
     */
    public void xsetRscTableDescription(XmlNormalizedString rscTableDescription)
    {
        synchronized(monitor())
        {
            check_orphaned();
            
            XmlNormalizedString target = null;
            
            target = (XmlNormalizedString)get_store().find_element_user(RSCTABLEDESCRIPTION$10, 0);
            
            if(target == null)
            {
                target = (XmlNormalizedString)get_store().add_element_user(RSCTABLEDESCRIPTION$10);
            }
            
            // Writes the argument's value into the first description element, creating one when
            // none exists.
            target.set(rscTableDescription);
        }
    }

    /**
     * Gets the "fld_form_data" element
     */
    public FldFormData getFldFormData()
    {
        synchronized(monitor())
        {
            check_orphaned();
            
            FldFormData target = null;
            
            // The child is complex, so the stored FldFormData object is returned with no value
            // conversion, or null when absent.
            target = (FldFormData)get_store().find_element_user(FLDFORMDATA$12, 0);
            
            if(target == null)
            {
                return null;
            }
            
            return target;
        }
    }

    /**
     * True if has "fld_form_data" element
     */
    public boolean isSetFldFormData()
    {
        synchronized(monitor())
        {
            check_orphaned();
            
            // Reports presence by counting fld_form_data children, so any positive count is true.
            return (get_store().count_elements(FLDFORMDATA$12) != 0);
        }
    }

    /**
     * Sets the "fld_form_data" element
     */
    public void setFldFormData(FldFormData fldFormData)
    {
        
        // Index 0 together with the singleton kind targets the one fld_form_data slot, so this
        // replaces the content there rather than appending another child.
        generatedSetterHelperImpl(fldFormData, FLDFORMDATA$12, 0, org.apache.xmlbeans.impl.values.XmlObjectBase.KIND_SETTERHELPER_SINGLETON);
    }

    /**
     * Appends and returns a new empty "fld_form_data" element
     */
    public FldFormData addNewFldFormData()
    {
        synchronized(monitor())
        {
            check_orphaned();
            
            FldFormData target = null;
            
            // Appends without checking for an existing element, so calling it while
            // isSetFldFormData() is already true adds a second fld_form_data child, and
            // getFldFormData() keeps returning the first.
            target = (FldFormData)get_store().add_element_user(FLDFORMDATA$12);
            
            return target;
        }
    }

    /**
     * Unsets the "fld_form_data" element
     */
    public void unsetFldFormData()
    {
        synchronized(monitor())
        {
            check_orphaned();
            
            // Removes the fld_form_data child at index 0; with one occurrence, isSetFldFormData()
            // then returns false.
            get_store().remove_element(FLDFORMDATA$12, 0);
        }
    }

    /**
     * Gets array of all "field" elements
     */
    public Field[] getFieldArray()
    {
        synchronized(monitor())
        {
            check_orphaned();
            
            java.util.List targetList = new java.util.ArrayList();
            
            // Collects every "field" child into the list in store order.
            get_store().find_all_element_users(FIELD$14, targetList);
            
            // The array is sized to the exact count, so an inventory with no field children yields
            // an empty array rather than null.
            Field[] result = new Field[targetList.size()];
            
            targetList.toArray(result);
            
            return result;
        }
    }

    /**
     * Gets ith "field" element
     */
    public Field getFieldArray(int i)
    {
        synchronized(monitor())
        {
            check_orphaned();
            
            Field target = null;
            
            // find_element_user returns null for an index past the last field, for example i = 3
            // when there are three fields.
            target = (Field)get_store().find_element_user(FIELD$14, i);
            
            if(target == null)
            {
                // An index with no field becomes an exception instead of a null return, unlike the
                // single-valued getters.
                throw new IndexOutOfBoundsException();
            }
            
            return target;
        }
    }

    /**
     * Returns number of "field" element
     */
    public int sizeOfFieldArray()
    {
        synchronized(monitor())
        {
            check_orphaned();
            
            // Counts all field children; valid indexes for the indexed methods run from 0 to this
            // value minus 1.
            return get_store().count_elements(FIELD$14);
        }
    }

    /**
     * Sets array of all "field" element
     */
    public void setFieldArray(Field[] fieldArray)
    {
        check_orphaned();
        
        // Replaces the whole set of field children with the given array through the base-class
        // helper.
        arraySetterHelper(fieldArray, FIELD$14);
    }

    /**
     * Sets ith "field" element
     */
    public void setFieldArray(int i, Field field)
    {
        synchronized(monitor())
        {
            check_orphaned();
            
            Field target = null;
            
            // Only an existing position can be overwritten; an index equal to sizeOfFieldArray()
            // fails here, so growing the list needs insertNewField or addNewField.
            target = (Field)get_store().find_element_user(FIELD$14, i);
            
            if(target == null)
            {
                throw new IndexOutOfBoundsException();
            }
            
            // The given Field's value is written into the existing i-th element, which keeps its
            // position.
            target.set(field);
        }
    }

    /**
     * Inserts and returns a new empty value (as xml) as the ith "field" element
     */
    public Field insertNewField(int i)
    {
        synchronized(monitor())
        {
            check_orphaned();
            
            Field target = null;
            
            // Places a new empty field at position i and shifts the old i-th and later fields up
            // by one; inserting at 0 into [a, b] gives [new, a, b].
            target = (Field)get_store().insert_element_user(FIELD$14, i);
            
            return target;
        }
    }

    /**
     * Appends and returns a new empty value (as xml) as the last "field" element
     */
    public Field addNewField()
    {
        synchronized(monitor())
        {
            check_orphaned();
            
            Field target = null;
            
            // The new empty field goes last, so its index afterwards is sizeOfFieldArray() minus
            // 1.
            target = (Field)get_store().add_element_user(FIELD$14);
            
            return target;
        }
    }

    /**
     * Removes the ith "field" element
     */
    public void removeField(int i)
    {
        synchronized(monitor())
        {
            check_orphaned();
            
            // Later fields shift down after a removal; removing indexes 0 then 1 from [a, b, c]
            // removes a and c, so several removals should run from the highest index down.
            get_store().remove_element(FIELD$14, i);
        }
    }
}
