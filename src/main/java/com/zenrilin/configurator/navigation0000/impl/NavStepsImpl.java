/*
 * Exposes the repeatable nav_step child elements as an ordered, array-style list over the XmlBeans
 * store: whole-array get and set, indexed get and set, count, insert, append and remove. Indices
 * are positions among nav_step elements only, and inserting or removing shifts the positions after
 * it. Each indexed or counting accessor locks the document monitor and checks that this object is
 * still attached first.
 */
package com.zenrilin.configurator.navigation0000.impl;

import com.zenrilin.configurator.navigation0000.NavStep;
import com.zenrilin.configurator.navigation0000.NavSteps;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.impl.values.XmlComplexContentImpl;

/**
 * XML nav_steps(@http://navigation0000.configurator.zenrilin.com).
 *
 * This is a complex type.
 */
public class NavStepsImpl extends XmlComplexContentImpl implements NavSteps
{
    private static final long serialVersionUID = 1L;
    
    public NavStepsImpl(SchemaType sType)
    {
        super(sType);
    }
    
    private static final javax.xml.namespace.QName NAVSTEP$0 
        = new javax.xml.namespace.QName("http://navigation0000.configurator.zenrilin.com", "nav_step");
    
    
    /**
     * Gets array of all "nav_step" elements
     */
    public NavStep[] getNavStepArray()
    {
        synchronized (monitor())
        {
            check_orphaned();
            // Collects the live elements into a fresh array sized to the count, so a list with no
            // steps yields an empty array, never null.
            java.util.List targetList = new java.util.ArrayList();
            get_store().find_all_element_users(NAVSTEP$0, targetList);
            NavStep[] result = new NavStep[targetList.size()];
            targetList.toArray(result);
            return result;
        }
    }
    
    /**
     * Gets ith "nav_step" element
     */
    public NavStep getNavStepArray(int i)
    {
        synchronized (monitor())
        {
            check_orphaned();
            NavStep target = null;
            target = (NavStep)get_store().find_element_user(NAVSTEP$0, i);
            if (target == null)
            {
                // With three steps, i = 3 finds nothing and throws here rather than returning
                // null.
                throw new IndexOutOfBoundsException();
            }
            return target;
        }
    }
    
    /**
     * Returns number of "nav_step" element
     */
    public int sizeOfNavStepArray()
    {
        synchronized (monitor())
        {
            check_orphaned();
            return get_store().count_elements(NAVSTEP$0);
        }
    }
    
    /**
     * Sets array of all "nav_step" element
     */
    public void setNavStepArray(NavStep[] navStepArray)
    {
        check_orphaned();
        // arraySetterHelper makes the stored nav_step elements match the given array in count and
        // order, replacing whatever was there.
        arraySetterHelper(navStepArray, NAVSTEP$0);
    }
    
    /**
     * Sets ith "nav_step" element
     */
    public void setNavStepArray(int i, NavStep navStep)
    {
        synchronized (monitor())
        {
            check_orphaned();
            NavStep target = null;
            target = (NavStep)get_store().find_element_user(NAVSTEP$0, i);
            if (target == null)
            {
                // Only existing positions can be replaced; to grow the list use insertNewNavStep
                // or addNewNavStep.
                throw new IndexOutOfBoundsException();
            }
            target.set(navStep);
        }
    }
    
    /**
     * Inserts and returns a new empty value (as xml) as the ith "nav_step" element
     */
    public NavStep insertNewNavStep(int i)
    {
        synchronized (monitor())
        {
            check_orphaned();
            NavStep target = null;
            // The new empty step takes position i and later ones move up: with steps A, B, C,
            // insertNewNavStep(1) gives A, new, B, C.
            target = (NavStep)get_store().insert_element_user(NAVSTEP$0, i);
            return target;
        }
    }
    
    /**
     * Appends and returns a new empty value (as xml) as the last "nav_step" element
     */
    public NavStep addNewNavStep()
    {
        synchronized (monitor())
        {
            check_orphaned();
            NavStep target = null;
            target = (NavStep)get_store().add_element_user(NAVSTEP$0);
            return target;
        }
    }
    
    /**
     * Removes the ith "nav_step" element
     */
    public void removeNavStep(int i)
    {
        synchronized (monitor())
        {
            check_orphaned();
            // Steps after position i shift down by one, so indices held by callers go stale.
            get_store().remove_element(NAVSTEP$0, i);
        }
    }
}
