/*
 * Holds an RscColumnType value as one of the schema's enumerated strings through
 * JavaStringEnumerationHolderEx. The public constructor passes false, and the protected one lets
 * subclasses choose the flag.
 */
package com.zenrilin.configurator.inventory0002.impl;

import com.zenrilin.configurator.inventory0002.RscColumnType;

import org.apache.xmlbeans.SchemaType;

public class RscColumnTypeImpl extends org.apache.xmlbeans.impl.values.JavaStringEnumerationHolderEx implements RscColumnType
{
    private static final long serialVersionUID = 1L;
    
    public RscColumnTypeImpl(SchemaType sType)
    {
        super(sType, false);
    }
    
    protected RscColumnTypeImpl(SchemaType sType, boolean b)
    {
        super(sType, b);
    }
}
