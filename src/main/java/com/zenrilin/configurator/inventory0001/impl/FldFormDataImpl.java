/*
 * Exposes five child elements of one complex XML element (menu_path, title, form_name,
 * function_name, block_name) as typed properties, built on the XmlBeans complex-content base
 * class. Each property has a plain getter and setter that work on the element's text, and an
 * x-prefixed pair that work on XmlNormalizedString objects. All four use the same lookup in the
 * backing store, which takes the first child with the matching qualified name. Every accessor
 * first locks monitor() and calls check_orphaned(), so a read, or a write that finds and then
 * adds, runs as one step against the shared store.
 */
package com.zenrilin.configurator.inventory0001.impl;

import com.zenrilin.configurator.inventory0001.FldFormData;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.SimpleValue;
import org.apache.xmlbeans.XmlNormalizedString;
import org.apache.xmlbeans.impl.values.XmlComplexContentImpl;

public class FldFormDataImpl extends XmlComplexContentImpl implements FldFormData {

	private static final long serialVersionUID = 1L;
	/**
	 * These qualified names are the keys used against the store, and all five share one namespace.
	 * A child matches only when both the namespace and the local name are exactly equal. If the
	 * schema element is renamed, the getters return null and the setters add a new child under the
	 * old name.
	 */
	private static final javax.xml.namespace.QName MENUPATH = new QName("http://inventory0001.configurator.zenrilin.com", "menu_path");
	private static final javax.xml.namespace.QName TITLE = new QName("http://inventory0001.configurator.zenrilin.com", "title");
	private static final javax.xml.namespace.QName FORMNAME = new QName("http://inventory0001.configurator.zenrilin.com", "form_name");
	private static final javax.xml.namespace.QName FUNCTIONNAME = new QName("http://inventory0001.configurator.zenrilin.com", "function_name");
	private static final javax.xml.namespace.QName BLOCKNAME = new QName("http://inventory0001.configurator.zenrilin.com", "block_name");

	/**
	 * Hands the schema type to the base class. The casts in every accessor rely on the store
	 * creating children of the types that this schema declares.
	 */
	public FldFormDataImpl(SchemaType sType) {
		super(sType);
	}

	@Override
	public java.lang.String getMenuPath() {
		synchronized (monitor()) {
			// Every accessor takes the lock and calls check_orphaned() before touching
			// get_store(), so no lookup runs on an object that has been cut off from its store.
			check_orphaned();
			java.lang.String target = null;
			// Index 0 reads only the first menu_path child, and any later duplicates are ignored.
			// When the child is absent the method returns null; when it is present but empty, the
			// method returns its empty text, not null.
			SimpleValue valueAs = (SimpleValue) get_store().find_element_user(MENUPATH, 0);
			if (valueAs == null) {
				return null;
			}
			target = valueAs.getStringValue();
			return target;
		}
	}

	@Override
	public org.apache.xmlbeans.XmlNormalizedString xgetMenuPath() {
		synchronized (monitor()) {
			check_orphaned();
			XmlNormalizedString target = null;
			// Returns the typed object the store finds, or null when there is no menu_path child.
			// The cast works only if the store built that child as an XmlNormalizedString.
			target = (XmlNormalizedString) get_store().find_element_user(MENUPATH, 0);
			return target;
		}
	}

	@Override
	public void setMenuPath(java.lang.String menu_path) {
		synchronized (monitor()) {
			check_orphaned();
			SimpleValue targetAs = null;
			targetAs = (SimpleValue) get_store().find_element_user(MENUPATH, 0);
			// Reuses the first existing child before adding one, so repeated calls overwrite a
			// single menu_path instead of adding more. Without the lock, two threads could both
			// see null here and each add an element.
			if (targetAs == null) {
				targetAs = (SimpleValue) get_store().add_element_user(MENUPATH);
			}
			targetAs.setStringValue(menu_path);
		}
	}

	@Override
	public void xsetMenuPath(org.apache.xmlbeans.XmlNormalizedString menu_path) {
		synchronized (monitor()) {
			check_orphaned();
			XmlNormalizedString targetAs = null;
			// Uses the same find-or-add as setMenuPath, but takes the value from the given
			// XmlNormalizedString with set() rather than from a String.
			targetAs = (XmlNormalizedString) get_store().find_element_user(MENUPATH, 0);
			if (targetAs == null) {
				targetAs = (XmlNormalizedString) get_store().add_element_user(MENUPATH);
			}
			targetAs.set(menu_path);
		}
	}

	@Override
	public java.lang.String getTitle() {
		synchronized (monitor()) {
			check_orphaned();
			java.lang.String target = null;
			// title follows the menu_path pattern: null when there is no title child, otherwise
			// the text of the first one.
			SimpleValue valueAs = (SimpleValue) get_store().find_element_user(TITLE, 0);
			if (valueAs == null) {
				return null;
			}
			target = valueAs.getStringValue();
			return target;
		}
	}

	@Override
	public org.apache.xmlbeans.XmlNormalizedString xgetTitle() {
		synchronized (monitor()) {
			check_orphaned();
			XmlNormalizedString target = null;
			target = (XmlNormalizedString) get_store().find_element_user(TITLE, 0);
			return target;
		}
	}

	@Override
	public void setTitle(java.lang.String title) {
		synchronized (monitor()) {
			check_orphaned();
			SimpleValue targetAs = null;
			// The first call on an element with no title child adds one. For example,
			// setTitle("A") followed by setTitle("B") leaves one title child whose text is B.
			targetAs = (SimpleValue) get_store().find_element_user(TITLE, 0);
			if (targetAs == null) {
				targetAs = (SimpleValue) get_store().add_element_user(TITLE);
			}
			targetAs.setStringValue(title);
		}
	}

	@Override
	public void xsetTitle(org.apache.xmlbeans.XmlNormalizedString title) {
		synchronized (monitor()) {
			check_orphaned();
			XmlNormalizedString targetAs = null;
			targetAs = (XmlNormalizedString) get_store().find_element_user(TITLE, 0);
			if (targetAs == null) {
				targetAs = (XmlNormalizedString) get_store().add_element_user(TITLE);
			}
			targetAs.set(title);
		}
	}

	@Override
	public java.lang.String getFormName() {
		synchronized (monitor()) {
			check_orphaned();
			java.lang.String target = null;
			// form_name is read the same way, and an absent child gives null rather than an empty
			// string.
			SimpleValue valueAs = (SimpleValue) get_store().find_element_user(FORMNAME, 0);
			if (valueAs == null) {
				return null;
			}
			target = valueAs.getStringValue();
			return target;
		}
	}

	@Override
	public org.apache.xmlbeans.XmlNormalizedString xgetFormName() {
		synchronized (monitor()) {
			check_orphaned();
			XmlNormalizedString target = null;
			target = (XmlNormalizedString) get_store().find_element_user(FORMNAME, 0);
			return target;
		}
	}

	@Override
	public void setFormName(java.lang.String form_name) {
		synchronized (monitor()) {
			check_orphaned();
			SimpleValue targetAs = null;
			targetAs = (SimpleValue) get_store().find_element_user(FORMNAME, 0);
			if (targetAs == null) {
				targetAs = (SimpleValue) get_store().add_element_user(FORMNAME);
			}
			targetAs.setStringValue(form_name);
		}
	}

	@Override
	public void xsetFormName(org.apache.xmlbeans.XmlNormalizedString form_name) {
		synchronized (monitor()) {
			check_orphaned();
			XmlNormalizedString targetAs = null;
			targetAs = (XmlNormalizedString) get_store().find_element_user(FORMNAME, 0);
			// form_name is added only when the index-0 lookup finds nothing, so this x-setter
			// never creates a second form_name.
			if (targetAs == null) {
				targetAs = (XmlNormalizedString) get_store().add_element_user(FORMNAME);
			}
			targetAs.set(form_name);
		}
	}

	@Override
	public java.lang.String getFunctionName() {
		synchronized (monitor()) {
			check_orphaned();
			java.lang.String target = null;
			// Returns the first function_name child's text, or null when there is none.
			SimpleValue valueAs = (SimpleValue) get_store().find_element_user(FUNCTIONNAME, 0);
			if (valueAs == null) {
				return null;
			}
			target = valueAs.getStringValue();
			return target;
		}
	}

	@Override
	public org.apache.xmlbeans.XmlNormalizedString xgetFunctionName() {
		synchronized (monitor()) {
			check_orphaned();
			XmlNormalizedString target = null;
			target = (XmlNormalizedString) get_store().find_element_user(FUNCTIONNAME, 0);
			return target;
		}
	}

	@Override
	public void setFunctionName(java.lang.String function_name) {
		synchronized (monitor()) {
			check_orphaned();
			SimpleValue targetAs = null;
			targetAs = (SimpleValue) get_store().find_element_user(FUNCTIONNAME, 0);
			if (targetAs == null) {
				targetAs = (SimpleValue) get_store().add_element_user(FUNCTIONNAME);
			}
			targetAs.setStringValue(function_name);
		}
	}

	@Override
	public void xsetFunctionName(org.apache.xmlbeans.XmlNormalizedString function_name) {
		synchronized (monitor()) {
			check_orphaned();
			XmlNormalizedString targetAs = null;
			targetAs = (XmlNormalizedString) get_store().find_element_user(FUNCTIONNAME, 0);
			if (targetAs == null) {
				targetAs = (XmlNormalizedString) get_store().add_element_user(FUNCTIONNAME);
			}
			targetAs.set(function_name);
		}
	}

	@Override
	public java.lang.String getBlockName() {
		synchronized (monitor()) {
			check_orphaned();
			java.lang.String target = null;
			// block_name is read the same way. A second block_name child in parsed input is never
			// reached by these accessors.
			SimpleValue valueAs = (SimpleValue) get_store().find_element_user(BLOCKNAME, 0);
			if (valueAs == null) {
				return null;
			}
			target = valueAs.getStringValue();
			return target;
		}
	}

	@Override
	public org.apache.xmlbeans.XmlNormalizedString xgetBlockName() {
		synchronized (monitor()) {
			check_orphaned();
			XmlNormalizedString target = null;
			target = (XmlNormalizedString) get_store().find_element_user(BLOCKNAME, 0);
			return target;
		}
	}

	@Override
	public void setBlockName(java.lang.String block_name) {
		synchronized (monitor()) {
			check_orphaned();
			SimpleValue targetAs = null;
			targetAs = (SimpleValue) get_store().find_element_user(BLOCKNAME, 0);
			if (targetAs == null) {
				targetAs = (SimpleValue) get_store().add_element_user(BLOCKNAME);
			}
			targetAs.setStringValue(block_name);
		}
	}

	@Override
	public void xsetBlockName(org.apache.xmlbeans.XmlNormalizedString block_name) {
		synchronized (monitor()) {
			check_orphaned();
			XmlNormalizedString targetAs = null;
			// As in the other x-setters, each name gains at most one child through this class, and
			// the index-0 lookup finds that same child on every later call.
			targetAs = (XmlNormalizedString) get_store().find_element_user(BLOCKNAME, 0);
			if (targetAs == null) {
				targetAs = (XmlNormalizedString) get_store().add_element_user(BLOCKNAME);
			}
			targetAs.set(block_name);
		}
	}

}
