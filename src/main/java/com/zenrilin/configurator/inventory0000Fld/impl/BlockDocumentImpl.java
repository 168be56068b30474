/*
 * Backs a document type whose content is one "block" element, reading and changing that element in
 * the underlying XML store. Getter and adder lock the store's monitor and reject use of a detached
 * object before touching the store, while the setter hands the work to the base class helper.
 */
package com.zenrilin.configurator.inventory0000Fld.impl;

import com.zenrilin.configurator.inventory0000Fld.Block;
import com.zenrilin.configurator.inventory0000Fld.BlockDocument;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.impl.values.XmlComplexContentImpl;

public class BlockDocumentImpl extends XmlComplexContentImpl implements BlockDocument
{
    private static final long serialVersionUID = 1L;
    
    public BlockDocumentImpl(SchemaType sType)
    {
        super(sType);
    }
    
    /**
     * Qualified name, namespace plus local part, used for both the lookup and the append below.
     */
    private static final QName BLOCK$0 = 
        new QName("http://inventory0000-fld.configurator.zenrilin.com", "block");
    
    
    /**
     * Gets the "block" element
     */
    public Block getBlock()
    {
        synchronized (monitor())
        {
            check_orphaned();
            Block target = null;
            // Finds the first "block" child by position 0; the store yields null when none exists,
            // and the getter passes that null on.
            target = (Block)get_store().find_element_user(BLOCK$0, 0);
            if (target == null)
            {
                return null;
            }
            return target;
        }
    }
    
    /**
     * Sets the "block" element
     */
    public void setBlock(Block block)
    {
        // The singleton kind makes the helper work on the lone "block" element at position 0
        // rather than on a list of them.
        generatedSetterHelperImpl(block, BLOCK$0, 0, org.apache.xmlbeans.impl.values.XmlObjectBase.KIND_SETTERHELPER_SINGLETON);
    }
    
    /**
     * Appends and returns a new empty "block" element
     */
    public Block addNewBlock()
    {
        synchronized (monitor())
        {
            check_orphaned();
            Block target = null;
            // The returned object is live, so changes made to it go straight into this document.
            target = (Block)get_store().add_element_user(BLOCK$0);
            return target;
        }
    }
}
