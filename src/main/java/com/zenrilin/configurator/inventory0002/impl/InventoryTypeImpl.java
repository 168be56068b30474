/*
 * Holds an InventoryType value as a string from the schema's enumeration.
 * JavaStringEnumerationHolderEx does all storage and matching, and the public constructor fixes
 * its flag to false.
 */
package com.zenrilin.configurator.inventory0002.impl;

import com.zenrilin.configurator.inventory0002.InventoryType;

import org.apache.xmlbeans.SchemaType;

public class InventoryTypeImpl extends org.apache.xmlbeans.impl.values.JavaStringEnumerationHolderEx implements InventoryType
{
    private static final long serialVersionUID = 1L;
    
    public InventoryTypeImpl(SchemaType sType)
    {
        super(sType, false);
    }
    
    protected InventoryTypeImpl(SchemaType sType, boolean b)
    {
        super(sType, b);
    }
}
