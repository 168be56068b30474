/*
 * Maps the display_name, hardware_address and host_address child elements of a NetworkInterface
 * XML element onto Java accessors, and reads and writes them through the XmlBeans store from
 * get_store(). Nearly every method first takes the lock from monitor() and calls check_orphaned(),
 * so the store is used only while this object is still attached to its tree. Values live in the
 * store and not in fields of this class. The two single-valued elements each have a String
 * accessor pair and an XmlNormalizedString pair, while the repeating host_address is read,
 * counted, inserted, appended and removed by index.
 */
package com.zenrilin.configurator.license0001.impl;

import com.zenrilin.configurator.license0001.HostAddress;
import com.zenrilin.configurator.license0001.NetworkInterface;

import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.XmlNormalizedString;
import org.apache.xmlbeans.impl.values.XmlComplexContentImpl;

/**
 * Implementation of the NetworkInterface complex type.
 */
public class NetworkInterfaceImpl extends XmlComplexContentImpl implements NetworkInterface{
	private static final long serialVersionUID = 1L;
	/**
	 * Qualified names that identify each child element in the store; all three share one
	 * namespace, and every store call for an element passes the same name.
	 */
	private static final QName DISPLAYNAME$0 = 
        new QName("http://license0001.configurator.zenrilin.com", "display_name");
    private static final QName HARDWAREADDRESS$2 = 
        new QName("http://license0001.configurator.zenrilin.com", "hardware_address");
    private static final QName HOSTADDRESS$4 = 
        new QName("http://license0001.configurator.zenrilin.com", "host_address");

    public NetworkInterfaceImpl(SchemaType sType) {
        super(sType);
    }

    @Override
    public String getDisplayName() {
        synchronized (monitor()) {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            // Index 0 asks for the first display_name child; find_element_user gives null when
            // there is none, and the getter returns that null.
            target = (org.apache.xmlbeans.SimpleValue) get_store().find_element_user(DISPLAYNAME$0, 0);
            if (target == null) {
                return null;
            }
            return target.getStringValue();
        }
    }

    @Override
    public XmlNormalizedString xgetDisplayName() {
        synchronized (monitor()) {
            check_orphaned();
            XmlNormalizedString target = null;
            // The result is the live typed node, so changes made to it change the document; it is
            // null when the element is absent.
            target = (XmlNormalizedString)get_store().find_element_user(DISPLAYNAME$0, 0);
            return target;
        }
    }

    @Override
    public void setDisplayName(String displayName) {
        synchronized (monitor()) {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            target = (org.apache.xmlbeans.SimpleValue) get_store().find_element_user(DISPLAYNAME$0, 0);
            // The element is created only when it is missing, so repeated calls overwrite the
            // first display_name and never add a second one.
            if (target == null) {
                target = (org.apache.xmlbeans.SimpleValue) get_store().add_element_user(DISPLAYNAME$0);
            }
            target.setStringValue(displayName);
        }
    }

    @Override
    public void xsetDisplayName(XmlNormalizedString displayName) {
        synchronized (monitor()) {
            check_orphaned();
            XmlNormalizedString target = null;
            target = (XmlNormalizedString)get_store().find_element_user(DISPLAYNAME$0, 0);
            if (target == null) {
                target = (XmlNormalizedString)get_store().add_element_user(DISPLAYNAME$0);
            }
            target.set(displayName);
        }
    }

    @Override
    public String getHardwareAddress() {
        synchronized (monitor()) {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            target = (org.apache.xmlbeans.SimpleValue) get_store().find_element_user(HARDWAREADDRESS$2, 0);
            if (target == null) {
                return null;
            }
            return target.getStringValue();
        }
    }

    @Override
    public XmlNormalizedString xgetHardwareAddress() {
        synchronized (monitor()) {
            check_orphaned();
            XmlNormalizedString target = null;
            target = (XmlNormalizedString)get_store().find_element_user(HARDWAREADDRESS$2, 0);
            return target;
        }
    }

    @Override
    public void setHardwareAddress(String hardwareAddress) {
        synchronized (monitor()) {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            target = (org.apache.xmlbeans.SimpleValue) get_store().find_element_user(HARDWAREADDRESS$2, 0);
            // Writes create a missing hardware_address, but reads never do.
            if (target == null) {
                target = (org.apache.xmlbeans.SimpleValue) get_store().add_element_user(HARDWAREADDRESS$2);
            }
            target.setStringValue(hardwareAddress);
        }
    }

    @Override
    public void xsetHardwareAddress(XmlNormalizedString hardwareAddress) {
        synchronized (monitor()) {
            check_orphaned();
            XmlNormalizedString target = null;
            target = (XmlNormalizedString)get_store().find_element_user(HARDWAREADDRESS$2, 0);
            if (target == null) {
                target = (XmlNormalizedString)get_store().add_element_user(HARDWAREADDRESS$2);
            }
            target.set(hardwareAddress);
        }
    }

    @Override
    public HostAddress[] getHostAddressArray() {
        synchronized (monitor()) {
            check_orphaned();
            // find_all_element_users fills the list with every host_address child in document
            // order, and the list is copied into an array of the same size, so with no children
            // the result is an empty array, not null.
            List targetList = new ArrayList();
            get_store().find_all_element_users(HOSTADDRESS$4, targetList);
            HostAddress[] result = new HostAddress[targetList.size()];
            targetList.toArray(result);
            return result;
        }
    }

    @Override
    public HostAddress getHostAddressArray(int i) {
        synchronized (monitor()) {
            check_orphaned();
            HostAddress target = null;
            // With two host_address children, i = 0 or 1 finds an element, while i = 2 gets null
            // from the store and is turned into IndexOutOfBoundsException here.
            target = (HostAddress)get_store().find_element_user(HOSTADDRESS$4, i);
            if (target == null) {
                throw new IndexOutOfBoundsException();
            }
            return target;
        }
    }

    @Override
    public int sizeOfHostAddressArray() {
        synchronized (monitor()) {
            check_orphaned();
            return get_store().count_elements(HOSTADDRESS$4);
        }
    }

    @Override
    public void setHostAddressArray(HostAddress[] hostAddressArray) {
        check_orphaned();
        // arraySetterHelper from the base class makes the host_address children match the given
        // array in count and order.
        arraySetterHelper(hostAddressArray, HOSTADDRESS$4);
    }

    @Override
    public void setHostAddressArray(int i, HostAddress hostAddress) {
        synchronized (monitor()) {
            check_orphaned();
            HostAddress target = null;
            // Only an existing position can be overwritten; a new position must first be made with
            // insertNewHostAddress or addNewHostAddress.
            target = (HostAddress)get_store().find_element_user(HOSTADDRESS$4, i);
            if (target == null) {
                throw new IndexOutOfBoundsException();
            }
            target.set(hostAddress);
        }
    }

    @Override
    public HostAddress insertNewHostAddress(int i) {
        synchronized (monitor()) {
            check_orphaned();
            HostAddress target = null;
            // The new empty element is placed at position i among the host_address children, so
            // the element that was at i moves to i + 1.
            target = (HostAddress)get_store().insert_element_user(HOSTADDRESS$4, i);
            return target;
        }
    }

    @Override
    public HostAddress addNewHostAddress() {
        synchronized (monitor()) {
            check_orphaned();
            HostAddress target = null;
            // Appends an empty host_address after the last one; with three present, the new one is
            // then at index 3.
            target = (HostAddress)get_store().add_element_user(HOSTADDRESS$4);
            return target;
        }
    }

    @Override
    public void removeHostAddress(int i) {
        synchronized (monitor()) {
            check_orphaned();
            // Later host_address children shift down by one, so indexes saved before the call may
            // now point to different elements.
            get_store().remove_element(HOSTADDRESS$4, i);
        }
    }
}
