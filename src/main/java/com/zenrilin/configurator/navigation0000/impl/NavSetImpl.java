/*
 * Maps the navSet complex type onto typed Java accessors for seven child elements in one
 * namespace, each found in the XmlBeans store by its qualified name. Every accessor locks the
 * document's monitor, checks that this object is still attached, then finds, adds or removes the
 * first element with that name. Plain getters and setters convert between element text and an int
 * or a String, while the x-prefixed pairs read or copy schema-typed XML values. Only set_id and
 * set_name have presence tests and removal; nav_steps is a nested NavSteps object rather than
 * text.
 */
package com.zenrilin.configurator.navigation0000.impl;

import com.zenrilin.configurator.navigation0000.NavSet;
import com.zenrilin.configurator.navigation0000.NavSteps;
import com.zenrilin.configurator.xsdutility.NonNegativeInt32;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.SimpleValue;
import org.apache.xmlbeans.XmlNormalizedString;
import org.apache.xmlbeans.impl.values.XmlComplexContentImpl;

/**
 * XML navSet(@http://navigation0000.configurator.zenrilin.com).
 *
 * This is a complex type.
 */
public class NavSetImpl extends XmlComplexContentImpl implements NavSet
{
    private static final long serialVersionUID = 1L;
    
    public NavSetImpl(SchemaType sType)
    {
        super(sType);
    }
    
    /**
     * Every find, add, count and remove below matches child elements by these names together with
     * their namespace, so an element written under another namespace or local name is invisible to
     * these accessors.
     */
    private static final javax.xml.namespace.QName SETID$0 
        = new javax.xml.namespace.QName("http://navigation0000.configurator.zenrilin.com", "set_id");
    private static final javax.xml.namespace.QName SETNAME$2 
        = new javax.xml.namespace.QName("http://navigation0000.configurator.zenrilin.com", "set_name");
    private static final javax.xml.namespace.QName DESCRIPTION$4 
        = new javax.xml.namespace.QName("http://navigation0000.configurator.zenrilin.com", "description");
    private static final javax.xml.namespace.QName ENGINETYPE$6 
        = new javax.xml.namespace.QName("http://navigation0000.configurator.zenrilin.com", "engineType");
    private static final javax.xml.namespace.QName NAVIGATIONTYPE$8 
        = new javax.xml.namespace.QName("http://navigation0000.configurator.zenrilin.com", "navigationType");
    private static final javax.xml.namespace.QName MODULES$10 
        = new javax.xml.namespace.QName("http://navigation0000.configurator.zenrilin.com", "modules");
    private static final javax.xml.namespace.QName NAVSTEPS$12 
        = new javax.xml.namespace.QName("http://navigation0000.configurator.zenrilin.com", "nav_steps");
    
    
    /**
     * Gets the "set_id" element
     */
    public int getSetId()
    {
        // Holding monitor() makes the lookup and the read one step against other threads that lock
        // the same document, so the element cannot be removed between find_element_user and
        // getIntValue.
        synchronized (monitor())
        {
            // Rejects calls on an object that has been detached from its document before the store
            // is touched.
            check_orphaned();
            SimpleValue target = null;
            // Index 0 reads only the first set_id child; every set_id getter, setter and remove in
            // this class addresses that same first position.
            target = (SimpleValue)get_store().find_element_user(SETID$0, 0);
            if (target == null)
            {
                // An absent set_id reads as 0, the same as a stored 0, so callers that need to
                // tell them apart must ask isSetSetId first.
                return 0;
            }
            // getIntValue converts the element text to an int, so text 42 gives 42.
            return target.getIntValue();
        }
    }
    
    /**
     * Gets (as xml) the "set_id" element
     */
    public NonNegativeInt32 xgetSetId()
    {
        synchronized (monitor())
        {
            check_orphaned();
            NonNegativeInt32 target = null;
            // Returns the live XML object, or null when set_id is absent, unlike getSetId, which
            // turns absence into 0.
            target = (NonNegativeInt32)get_store().find_element_user(SETID$0, 0);
            return target;
        }
    }
    
    /**
     * True if has "set_id" element
     */
    public boolean isSetSetId()
    {
        synchronized (monitor())
        {
            check_orphaned();
            // Any count above zero counts as present, so two set_id children still give true.
            return get_store().count_elements(SETID$0) != 0;
        }
    }
    
    /**
     * Sets the "set_id" element
     */
    public void setSetId(int setId)
    {
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue)get_store().find_element_user(SETID$0, 0);
            // Reusing the found element means repeated calls overwrite rather than append:
            // setSetId(7) on an empty set adds the element holding 7, and a later setSetId(9)
            // overwrites it in place, leaving the count at 1.
            if (target == null)
            {
                target = (SimpleValue)get_store().add_element_user(SETID$0);
            }
            target.setIntValue(setId);
        }
    }
    
    /**
     * Sets (as xml) the "set_id" element
     */
    public void xsetSetId(NonNegativeInt32 setId)
    {
        synchronized (monitor())
        {
            check_orphaned();
            NonNegativeInt32 target = null;
            target = (NonNegativeInt32)get_store().find_element_user(SETID$0, 0);
            if (target == null)
            {
                target = (NonNegativeInt32)get_store().add_element_user(SETID$0);
            }
            // set copies the value of the given object into the stored element; the argument
            // itself is not attached to this document.
            target.set(setId);
        }
    }
    
    /**
     * Unsets the "set_id" element
     */
    public void unsetSetId()
    {
        synchronized (monitor())
        {
            check_orphaned();
            // Removes only the first set_id; afterwards getSetId reads 0 and isSetSetId is false
            // unless another set_id remained.
            get_store().remove_element(SETID$0, 0);
        }
    }
    
    /**
     * Gets the "set_name" element
     */
    public String getSetName()
    {
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue)get_store().find_element_user(SETNAME$2, 0);
            if (target == null)
            {
                // Null here means there is no set_name element; isSetSetName gives the same answer
                // without reading the text.
                return null;
            }
            return target.getStringValue();
        }
    }
    
    /**
     * Gets (as xml) the "set_name" element
     */
    public XmlNormalizedString xgetSetName()
    {
        synchronized (monitor())
        {
            check_orphaned();
            XmlNormalizedString target = null;
            // Returns the first set_name as an XmlNormalizedString, or null when absent; changes
            // made through that object land in this document.
            target = (XmlNormalizedString)get_store().find_element_user(SETNAME$2, 0);
            return target;
        }
    }
    
    /**
     * True if has "set_name" element
     */
    public boolean isSetSetName()
    {
        synchronized (monitor())
        {
            check_orphaned();
            return get_store().count_elements(SETNAME$2) != 0;
        }
    }
    
    /**
     * Sets the "set_name" element
     */
    public void setSetName(String setName)
    {
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue)get_store().find_element_user(SETNAME$2, 0);
            if (target == null)
            {
                // Same find-then-add step as setSetId, so a set_name element is created on first
                // assignment only.
                target = (SimpleValue)get_store().add_element_user(SETNAME$2);
            }
            // setStringValue replaces the entire text of the element with the given string.
            target.setStringValue(setName);
        }
    }
    
    /**
     * Sets (as xml) the "set_name" element
     */
    public void xsetSetName(XmlNormalizedString setName)
    {
        synchronized (monitor())
        {
            check_orphaned();
            XmlNormalizedString target = null;
            target = (XmlNormalizedString)get_store().find_element_user(SETNAME$2, 0);
            if (target == null)
            {
                target = (XmlNormalizedString)get_store().add_element_user(SETNAME$2);
            }
            target.set(setName);
        }
    }
    
    /**
     * Unsets the "set_name" element
     */
    public void unsetSetName()
    {
        synchronized (monitor())
        {
            check_orphaned();
            get_store().remove_element(SETNAME$2, 0);
        }
    }
    
    /**
     * Gets the "description" element
     */
    public String getDescription()
    {
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            // description has no presence test or removal method here, so a null return is the
            // only sign it is missing, and once added it can be changed but not removed through
            // this class.
            target = (SimpleValue)get_store().find_element_user(DESCRIPTION$4, 0);
            if (target == null)
            {
                return null;
            }
            return target.getStringValue();
        }
    }
    
    /**
     * Gets (as xml) the "description" element
     */
    public XmlNormalizedString xgetDescription()
    {
        synchronized (monitor())
        {
            check_orphaned();
            XmlNormalizedString target = null;
            target = (XmlNormalizedString)get_store().find_element_user(DESCRIPTION$4, 0);
            return target;
        }
    }
    
    /**
     * Sets the "description" element
     */
    public void setDescription(String description)
    {
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue)get_store().find_element_user(DESCRIPTION$4, 0);
            if (target == null)
            {
                target = (SimpleValue)get_store().add_element_user(DESCRIPTION$4);
            }
            target.setStringValue(description);
        }
    }
    
    /**
     * Sets (as xml) the "description" element
     */
    public void xsetDescription(XmlNormalizedString description)
    {
        synchronized (monitor())
        {
            check_orphaned();
            XmlNormalizedString target = null;
            target = (XmlNormalizedString)get_store().find_element_user(DESCRIPTION$4, 0);
            if (target == null)
            {
                target = (XmlNormalizedString)get_store().add_element_user(DESCRIPTION$4);
            }
            target.set(description);
        }
    }
    
    /**
     * Gets the "engineType" element
     */
    public String getEngineType()
    {
        // engineType, navigationType and modules repeat the description pattern: String getters
        // returning null when absent, find-then-add setters, and no presence test or removal.
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue)get_store().find_element_user(ENGINETYPE$6, 0);
            if (target == null)
            {
                return null;
            }
            return target.getStringValue();
        }
    }
    
    /**
     * Gets (as xml) the "engineType" element
     */
    public XmlNormalizedString xgetEngineType()
    {
        synchronized (monitor())
        {
            check_orphaned();
            XmlNormalizedString target = null;
            target = (XmlNormalizedString)get_store().find_element_user(ENGINETYPE$6, 0);
            return target;
        }
    }
    
    /**
     * Sets the "engineType" element
     */
    public void setEngineType(String engineType)
    {
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue)get_store().find_element_user(ENGINETYPE$6, 0);
            if (target == null)
            {
                target = (SimpleValue)get_store().add_element_user(ENGINETYPE$6);
            }
            target.setStringValue(engineType);
        }
    }
    
    /**
     * Sets (as xml) the "engineType" element
     */
    public void xsetEngineType(XmlNormalizedString engineType)
    {
        synchronized (monitor())
        {
            check_orphaned();
            XmlNormalizedString target = null;
            target = (XmlNormalizedString)get_store().find_element_user(ENGINETYPE$6, 0);
            if (target == null)
            {
                // xset creates the element before copying, so passing a value while engineType is
                // absent both adds the element and fills it.
                target = (XmlNormalizedString)get_store().add_element_user(ENGINETYPE$6);
            }
            target.set(engineType);
        }
    }
    
    /**
     * Gets the "navigationType" element
     */
    public String getNavigationType()
    {
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue)get_store().find_element_user(NAVIGATIONTYPE$8, 0);
            if (target == null)
            {
                return null;
            }
            return target.getStringValue();
        }
    }
    
    /**
     * Gets (as xml) the "navigationType" element
     */
    public XmlNormalizedString xgetNavigationType()
    {
        synchronized (monitor())
        {
            check_orphaned();
            XmlNormalizedString target = null;
            target = (XmlNormalizedString)get_store().find_element_user(NAVIGATIONTYPE$8, 0);
            return target;
        }
    }
    
    /**
     * Sets the "navigationType" element
     */
    public void setNavigationType(String navigationType)
    {
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue)get_store().find_element_user(NAVIGATIONTYPE$8, 0);
            if (target == null)
            {
                target = (SimpleValue)get_store().add_element_user(NAVIGATIONTYPE$8);
            }
            target.setStringValue(navigationType);
        }
    }
    
    /**
     * Sets (as xml) the "navigationType" element
     */
    public void xsetNavigationType(XmlNormalizedString navigationType)
    {
        synchronized (monitor())
        {
            check_orphaned();
            XmlNormalizedString target = null;
            target = (XmlNormalizedString)get_store().find_element_user(NAVIGATIONTYPE$8, 0);
            if (target == null)
            {
                target = (XmlNormalizedString)get_store().add_element_user(NAVIGATIONTYPE$8);
            }
            target.set(navigationType);
        }
    }
    
    /**
     * Gets the "modules" element
     */
    public String getModules()
    {
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue)get_store().find_element_user(MODULES$10, 0);
            if (target == null)
            {
                return null;
            }
            // The modules value comes back as one string; this class does no splitting or parsing
            // of it.
            return target.getStringValue();
        }
    }
    
    /**
     * Gets (as xml) the "modules" element
     */
    public XmlNormalizedString xgetModules()
    {
        synchronized (monitor())
        {
            check_orphaned();
            XmlNormalizedString target = null;
            target = (XmlNormalizedString)get_store().find_element_user(MODULES$10, 0);
            return target;
        }
    }
    
    /**
     * Sets the "modules" element
     */
    public void setModules(String modules)
    {
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue)get_store().find_element_user(MODULES$10, 0);
            if (target == null)
            {
                target = (SimpleValue)get_store().add_element_user(MODULES$10);
            }
            // setModules replaces the whole text of the first modules element; there is no
            // per-module add or remove here.
            target.setStringValue(modules);
        }
    }
    
    /**
     * Sets (as xml) the "modules" element
     */
    public void xsetModules(XmlNormalizedString modules)
    {
        synchronized (monitor())
        {
            check_orphaned();
            XmlNormalizedString target = null;
            target = (XmlNormalizedString)get_store().find_element_user(MODULES$10, 0);
            if (target == null)
            {
                target = (XmlNormalizedString)get_store().add_element_user(MODULES$10);
            }
            target.set(modules);
        }
    }
    
    /**
     * Gets the "nav_steps" element
     */
    public NavSteps getNavSteps()
    {
        synchronized (monitor())
        {
            check_orphaned();
            NavSteps target = null;
            // Only the first nav_steps child is returned; null means the set has no step list yet,
            // and addNewNavSteps is then the way to create one.
            target = (NavSteps)get_store().find_element_user(NAVSTEPS$12, 0);
            if (target == null)
            {
                return null;
            }
            return target;
        }
    }
    
    /**
     * Sets the "nav_steps" element
     */
    public void setNavSteps(NavSteps navSteps)
    {
        // The singleton helper overwrites the first nav_steps element with a copy of navSteps, or
        // adds one when none exists, so the caller's object is not itself attached.
        generatedSetterHelperImpl(navSteps, NAVSTEPS$12, 0, org.apache.xmlbeans.impl.values.XmlObjectBase.KIND_SETTERHELPER_SINGLETON);
    }
    
    /**
     * Appends and returns a new empty "nav_steps" element
     */
    public NavSteps addNewNavSteps()
    {
        synchronized (monitor())
        {
            check_orphaned();
            NavSteps target = null;
            // add_element_user always appends, so calling this when nav_steps already exists
            // creates a second one, while getNavSteps and setNavSteps keep addressing the first.
            target = (NavSteps)get_store().add_element_user(NAVSTEPS$12);
            return target;
        }
    }
}
