package com.zenrilin.configurator.navigation0000.impl;

import com.zenrilin.configurator.navigation0000.NavSet;
import com.zenrilin.configurator.navigation0000.NavSetDocument;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.impl.values.XmlComplexContentImpl;

/**
 * An XML document.
 * This is a document type whose content model has exactly one element.
 * This interface may be used to access the unique root element in an instance.
 */
public class NavSetDocumentImpl extends XmlComplexContentImpl implements NavSetDocument
{
    private static final long serialVersionUID = 1L;
    
    public NavSetDocumentImpl(SchemaType sType)
    {
        super(sType);
    }
    
    /**
     * The namespace and local name must match the schema exactly; an element under any other name
     * is not found by these accessors.
     */
    private static final javax.xml.namespace.QName NAVSET$0 
        = new javax.xml.namespace.QName("http://navigation0000.configurator.zenrilin.com", "nav_set");
    
    
    /**
     * Gets the "nav_set" element
     */
    public NavSet getNavSet()
    {
        synchronized (monitor())
        {
            check_orphaned();
            NavSet target = null;
            // Only the first nav_set is read. Null means the document has no root element yet.
            target = (NavSet)get_store().find_element_user(NAVSET$0, 0);
            if (target == null)
            {
                return null;
            }
            return target;
        }
    }
    
    /**
     * Sets the "nav_set" element
     */
    public void setNavSet(NavSet navSet)
    {
        generatedSetterHelperImpl(navSet, NAVSET$0, 0, org.apache.xmlbeans.impl.values.XmlObjectBase.KIND_SETTERHELPER_SINGLETON);
    }
    
    /**
     * Appends and returns a new empty "nav_set" element
     */
    public NavSet addNewNavSet()
    {
        synchronized (monitor())
        {
            check_orphaned();
            NavSet target = null;
            // Appends without removing an existing nav_set, so calling this twice leaves two, and
            // getNavSet still returns the first.
            target = (NavSet)get_store().add_element_user(NAVSET$0);
            return target;
        }
    }
}
