/*
 * Gives typed access to nine child elements of one complex XML element: three name, label and type
 * strings, a sequence, two boolean flags, a template id, and a form name and block name. Each
 * property pairs a plain getter and setter on Java values with an x-prefixed pair on XmlBeans
 * value objects, whose types are XmlNormalizedString, XmlBoolean, or the imported ListOfIntegers,
 * CapsAndNumericShortOrBlank and CapsNumbersAndUnderscoreOrBlank. Every accessor looks up the
 * first child with the matching qualified name while holding the monitor() lock and after
 * check_orphaned(). Setters add that child only when none exists. When a child is absent, the
 * string getters return null but the two boolean getters return false.
 */
package com.zenrilin.configurator.inventory0001.impl;

import com.zenrilin.configurator.inventory0001.FldFormFieldData;
import com.zenrilin.configurator.xsdutility.CapsAndNumericShortOrBlank;
import com.zenrilin.configurator.xsdutility.CapsNumbersAndUnderscoreOrBlank;
import com.zenrilin.configurator.xsdutility.ListOfIntegers;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.SimpleValue;
import org.apache.xmlbeans.XmlBoolean;
import org.apache.xmlbeans.XmlNormalizedString;
import org.apache.xmlbeans.impl.values.XmlComplexContentImpl;

public class FldFormFieldDataImpl extends XmlComplexContentImpl implements FldFormFieldData {

	private static final long serialVersionUID = 1L;
	/**
	 * All nine names share one namespace. Each local name must equal the schema's element name
	 * exactly, spelling included, or lookups miss and setters add a differently named child.
	 */
	private static final javax.xml.namespace.QName ORACLEFIELDLABEL = new QName("http://inventory0001.configurator.zenrilin.com", "oracle_field_label");
	private static final javax.xml.namespace.QName ORACLEFIELDNAME = new QName("http://inventory0001.configurator.zenrilin.com", "oracle_field_name");
	private static final javax.xml.namespace.QName ORACLEFIELDTYPE = new QName("http://inventory0001.configurator.zenrilin.com", "oracle_field_type");
	private static final javax.xml.namespace.QName SEQUENCE = new QName("http://inventory0001.configurator.zenrilin.com", "sequence");
	private static final javax.xml.namespace.QName QUERABLE = new QName("http://inventory0001.configurator.zenrilin.com", "querable");
	private static final javax.xml.namespace.QName UPDATABLE = new QName("http://inventory0001.configurator.zenrilin.com", "updatable");
	private static final javax.xml.namespace.QName TEMPLATEID = new QName("http://inventory0001.configurator.zenrilin.com", "template_id");
	private static final javax.xml.namespace.QName FIELDFORMNAME = new QName("http://inventory0001.configurator.zenrilin.com", "field_form_name");
	private static final javax.xml.namespace.QName FIELDBLOCKNAME = new QName("http://inventory0001.configurator.zenrilin.com", "field_block_name");

	/**
	 * Passes the schema type to the base class. The casts below depend on the store creating each
	 * child with the type this schema declares.
	 */
	public FldFormFieldDataImpl(SchemaType sType) {
		super(sType);
	}

	@Override
	public java.lang.String getOracleFieldLabel() {
		synchronized (monitor()) {
			check_orphaned();
			java.lang.String target = null;
			// Reads the first oracle_field_label child's text. It returns null only when the child
			// is absent; an empty child gives an empty string.
			SimpleValue valueAs = (SimpleValue) get_store().find_element_user(ORACLEFIELDLABEL, 0);
			if (valueAs == null) {
				return null;
			}
			target = valueAs.getStringValue();
			return target;
		}
	}

	@Override
	public org.apache.xmlbeans.XmlNormalizedString xgetOracleFieldLabel() {
		synchronized (monitor()) {
			check_orphaned();
			XmlNormalizedString target = null;
			// Returns the typed child or null. The cast to XmlNormalizedString works only when the
			// store built the child with that type.
			target = (XmlNormalizedString) get_store().find_element_user(ORACLEFIELDLABEL, 0);
			return target;
		}
	}

	@Override
	public void setOracleFieldLabel(java.lang.String oracle_field_label) {
		synchronized (monitor()) {
			check_orphaned();
			SimpleValue targetAs = null;
			targetAs = (SimpleValue) get_store().find_element_user(ORACLEFIELDLABEL, 0);
			// Find-or-add under the lock keeps exactly one oracle_field_label once set. Without
			// the lock, two concurrent setters could both see null and add two children.
			if (targetAs == null) {
				targetAs = (SimpleValue) get_store().add_element_user(ORACLEFIELDLABEL);
			}
			targetAs.setStringValue(oracle_field_label);
		}
	}

	@Override
	public void xsetOracleFieldLabel(org.apache.xmlbeans.XmlNormalizedString oracle_field_label) {
		synchronized (monitor()) {
			check_orphaned();
			XmlNormalizedString targetAs = null;
			// Same lookup as the String setter. set() then copies the value from the given
			// XmlNormalizedString into the stored child.
			targetAs = (XmlNormalizedString) get_store().find_element_user(ORACLEFIELDLABEL, 0);
			if (targetAs == null) {
				targetAs = (XmlNormalizedString) get_store().add_element_user(ORACLEFIELDLABEL);
			}
			targetAs.set(oracle_field_label);
		}
	}

	@Override
	public java.lang.String getOracleFieldName() {
		synchronized (monitor()) {
			check_orphaned();
			java.lang.String target = null;
			// oracle_field_name follows the same null-when-absent rule as the label.
			SimpleValue valueAs = (SimpleValue) get_store().find_element_user(ORACLEFIELDNAME, 0);
			if (valueAs == null) {
				return null;
			}
			target = valueAs.getStringValue();
			return target;
		}
	}

	@Override
	public org.apache.xmlbeans.XmlNormalizedString xgetOracleFieldName() {
		synchronized (monitor()) {
			check_orphaned();
			XmlNormalizedString target = null;
			target = (XmlNormalizedString) get_store().find_element_user(ORACLEFIELDNAME, 0);
			return target;
		}
	}

	@Override
	public void setOracleFieldName(java.lang.String oracle_field_name) {
		synchronized (monitor()) {
			check_orphaned();
			SimpleValue targetAs = null;
			// Overwrites the first oracle_field_name child if one exists, and otherwise adds one.
			targetAs = (SimpleValue) get_store().find_element_user(ORACLEFIELDNAME, 0);
			if (targetAs == null) {
				targetAs = (SimpleValue) get_store().add_element_user(ORACLEFIELDNAME);
			}
			targetAs.setStringValue(oracle_field_name);
		}
	}

	@Override
	public void xsetOracleFieldName(org.apache.xmlbeans.XmlNormalizedString oracle_field_name) {
		synchronized (monitor()) {
			check_orphaned();
			XmlNormalizedString targetAs = null;
			targetAs = (XmlNormalizedString) get_store().find_element_user(ORACLEFIELDNAME, 0);
			if (targetAs == null) {
				targetAs = (XmlNormalizedString) get_store().add_element_user(ORACLEFIELDNAME);
			}
			targetAs.set(oracle_field_name);
		}
	}

	@Override
	public java.lang.String getOracleFieldType() {
		synchronized (monitor()) {
			check_orphaned();
			java.lang.String target = null;
			// Returns the first oracle_field_type child's text, or null if there is none.
			SimpleValue valueAs = (SimpleValue) get_store().find_element_user(ORACLEFIELDTYPE, 0);
			if (valueAs == null) {
				return null;
			}
			target = valueAs.getStringValue();
			return target;
		}
	}

	@Override
	public org.apache.xmlbeans.XmlNormalizedString xgetOracleFieldType() {
		synchronized (monitor()) {
			check_orphaned();
			XmlNormalizedString target = null;
			target = (XmlNormalizedString) get_store().find_element_user(ORACLEFIELDTYPE, 0);
			return target;
		}
	}

	@Override
	public void setOracleFieldType(java.lang.String oracle_field_type) {
		synchronized (monitor()) {
			check_orphaned();
			SimpleValue targetAs = null;
			targetAs = (SimpleValue) get_store().find_element_user(ORACLEFIELDTYPE, 0);
			if (targetAs == null) {
				targetAs = (SimpleValue) get_store().add_element_user(ORACLEFIELDTYPE);
			}
			targetAs.setStringValue(oracle_field_type);
		}
	}

	@Override
	public void xsetOracleFieldType(org.apache.xmlbeans.XmlNormalizedString oracle_field_type) {
		synchronized (monitor()) {
			check_orphaned();
			XmlNormalizedString targetAs = null;
			// Adds oracle_field_type only when the index-0 lookup fails, so later calls overwrite
			// rather than append.
			targetAs = (XmlNormalizedString) get_store().find_element_user(ORACLEFIELDTYPE, 0);
			if (targetAs == null) {
				targetAs = (XmlNormalizedString) get_store().add_element_user(ORACLEFIELDTYPE);
			}
			targetAs.set(oracle_field_type);
		}
	}

	@Override
	public java.lang.String getSequence() {
		synchronized (monitor()) {
			check_orphaned();
			java.lang.String target = null;
			// Returns the sequence child's content as one unparsed string. For example, a child
			// holding 3 5 8 comes back as that text, and no integer conversion happens here.
			SimpleValue valueAs = (SimpleValue) get_store().find_element_user(SEQUENCE, 0);
			if (valueAs == null) {
				return null;
			}
			target = valueAs.getStringValue();
			return target;
		}
	}

	@Override
	public ListOfIntegers xgetSequence() {
		synchronized (monitor()) {
			check_orphaned();
			ListOfIntegers target = null;
			// Use this getter instead of getSequence for typed access. The result is null when
			// there is no sequence child, and the cast expects the store to have built it as
			// ListOfIntegers.
			target = (ListOfIntegers) get_store().find_element_user(SEQUENCE, 0);
			return target;
		}
	}

	@Override
	public void setSequence(java.lang.String sequence) {
		synchronized (monitor()) {
			check_orphaned();
			SimpleValue targetAs = null;
			targetAs = (SimpleValue) get_store().find_element_user(SEQUENCE, 0);
			// The String goes straight to setStringValue on the list-typed child, so any checking
			// of its form is left to that child's type.
			if (targetAs == null) {
				targetAs = (SimpleValue) get_store().add_element_user(SEQUENCE);
			}
			targetAs.setStringValue(sequence);
		}
	}

	@Override
	public void xsetSequence(ListOfIntegers sequence) {
		synchronized (monitor()) {
			check_orphaned();
			ListOfIntegers targetAs = null;
			// Same find-or-add, but the stored sequence and the argument are both cast to
			// ListOfIntegers.
			targetAs = (ListOfIntegers) get_store().find_element_user(SEQUENCE, 0);
			if (targetAs == null) {
				targetAs = (ListOfIntegers) get_store().add_element_user(SEQUENCE);
			}
			targetAs.set(sequence);
		}
	}

	@Override
	public boolean getQuerable() {
		synchronized (monitor()) {
			check_orphaned();
			java.lang.Object target = null;
			// An absent querable child yields false, so an absent child and an explicit false look
			// the same here. Callers that must tell them apart should test xgetQuerable() for
			// null.
			target = get_store().find_element_user(QUERABLE, 0);
			if (target == null) {
				return false;
			}
			return ((SimpleValue) target).getBooleanValue();
		}
	}

	@Override
	public XmlBoolean xgetQuerable() {
		synchronized (monitor()) {
			check_orphaned();
			org.apache.xmlbeans.XmlBoolean target = null;
			// Returns null when querable is absent, which makes this the only getter here that can
			// tell a missing flag from false.
			target = (org.apache.xmlbeans.XmlBoolean) get_store().find_element_user(QUERABLE, 0);
			return target;
		}
	}

	@Override
	public void setQuerable(boolean querable) {
		synchronized (monitor()) {
			check_orphaned();
			org.apache.xmlbeans.SimpleValue targetAs = null;
			targetAs = (org.apache.xmlbeans.SimpleValue) get_store().find_element_user(QUERABLE, 0);
			// Always writes the child, even for false. After setQuerable(false), the element
			// exists and xgetQuerable() is no longer null.
			if (targetAs == null) {
				targetAs = (org.apache.xmlbeans.SimpleValue) get_store().add_element_user(QUERABLE);
			}
			targetAs.setBooleanValue(querable);
		}
	}

	@Override
	public void xsetQuerable(org.apache.xmlbeans.XmlBoolean querable) {
		synchronized (monitor()) {
			check_orphaned();
			org.apache.xmlbeans.XmlBoolean targetAs = null;
			// Works like setQuerable but copies the value from an XmlBoolean object with set().
			targetAs = (org.apache.xmlbeans.XmlBoolean) get_store().find_element_user(QUERABLE, 0);
			if (targetAs == null) {
				targetAs = (org.apache.xmlbeans.XmlBoolean) get_store().add_element_user(QUERABLE);
			}
			targetAs.set(querable);
		}
	}

	@Override
	public boolean getUpdatable() {
		synchronized (monitor()) {
			check_orphaned();
			java.lang.Object target = null;
			// Same default as getQuerable: a missing updatable child reads as false.
			target = get_store().find_element_user(UPDATABLE, 0);
			if (target == null) {
				return false;
			}
			return ((SimpleValue) target).getBooleanValue();
		}
	}

	@Override
	public org.apache.xmlbeans.XmlBoolean xgetUpdatable() {
		synchronized (monitor()) {
			check_orphaned();
			org.apache.xmlbeans.XmlBoolean target = null;
			target = (org.apache.xmlbeans.XmlBoolean) get_store().find_element_user(UPDATABLE, 0);
			return target;
		}
	}

	@Override
	public void setUpdatable(boolean updatable) {
		synchronized (monitor()) {
			check_orphaned();
			org.apache.xmlbeans.SimpleValue targetAs = null;
			targetAs = (org.apache.xmlbeans.SimpleValue) get_store().find_element_user(UPDATABLE, 0);
			// Creates the updatable child on first use. For example, calling setUpdatable(true) on
			// an empty element adds one child, and a later setUpdatable(false) rewrites that same
			// child.
			if (targetAs == null) {
				targetAs = (org.apache.xmlbeans.SimpleValue) get_store().add_element_user(UPDATABLE);
			}
			targetAs.setBooleanValue(updatable);
		}
	}

	@Override
	public void xsetUpdatable(org.apache.xmlbeans.XmlBoolean updatable) {
		synchronized (monitor()) {
			check_orphaned();
			org.apache.xmlbeans.XmlBoolean targetAs = null;
			// Reuses the first updatable child, or adds one, and then copies the given XmlBoolean
			// into it.
			targetAs = (org.apache.xmlbeans.XmlBoolean) get_store().find_element_user(UPDATABLE, 0);
			if (targetAs == null) {
				targetAs = (org.apache.xmlbeans.XmlBoolean) get_store().add_element_user(UPDATABLE);
			}
			targetAs.set(updatable);
		}
	}

	@Override
	public java.lang.String getTemplateId() {
		synchronized (monitor()) {
			check_orphaned();
			java.lang.String target = null;
			// Returns the template_id text, or null when the child is absent.
			SimpleValue valueAs = (SimpleValue) get_store().find_element_user(TEMPLATEID, 0);
			if (valueAs == null) {
				return null;
			}
			target = valueAs.getStringValue();
			return target;
		}
	}

	@Override
	public org.apache.xmlbeans.XmlNormalizedString xgetTemplateId() {
		synchronized (monitor()) {
			check_orphaned();
			XmlNormalizedString target = null;
			target = (XmlNormalizedString) get_store().find_element_user(TEMPLATEID, 0);
			return target;
		}
	}

	@Override
	public void setTemplateId(java.lang.String template_id) {
		synchronized (monitor()) {
			check_orphaned();
			SimpleValue targetAs = null;
			targetAs = (SimpleValue) get_store().find_element_user(TEMPLATEID, 0);
			if (targetAs == null) {
				targetAs = (SimpleValue) get_store().add_element_user(TEMPLATEID);
			}
			targetAs.setStringValue(template_id);
		}
	}

	@Override
	public void xsetTemplateId(org.apache.xmlbeans.XmlNormalizedString template_id) {
		synchronized (monitor()) {
			check_orphaned();
			XmlNormalizedString targetAs = null;
			// Adds template_id only when none exists, so the property stays single-valued through
			// these setters.
			targetAs = (XmlNormalizedString) get_store().find_element_user(TEMPLATEID, 0);
			if (targetAs == null) {
				targetAs = (XmlNormalizedString) get_store().add_element_user(TEMPLATEID);
			}
			targetAs.set(template_id);
		}
	}

	@Override
	public java.lang.String getFieldFormName() {
		synchronized (monitor()) {
			check_orphaned();
			java.lang.String target = null;
			// field_form_name is read as plain text, and its typed value is reachable through
			// xgetFieldFormName.
			SimpleValue valueAs = (SimpleValue) get_store().find_element_user(FIELDFORMNAME, 0);
			if (valueAs == null) {
				return null;
			}
			target = valueAs.getStringValue();
			return target;
		}
	}

	@Override
	public CapsAndNumericShortOrBlank xgetFieldFormName() {
		synchronized (monitor()) {
			check_orphaned();
			CapsAndNumericShortOrBlank target = null;
			// Casts to CapsAndNumericShortOrBlank and returns null when there is no
			// field_form_name child.
			target = (CapsAndNumericShortOrBlank) get_store().find_element_user(FIELDFORMNAME, 0);
			return target;
		}
	}

	@Override
	public void setFieldFormName(java.lang.String field_form_name) {
		synchronized (monitor()) {
			check_orphaned();
			SimpleValue targetAs = null;
			targetAs = (SimpleValue) get_store().find_element_user(FIELDFORMNAME, 0);
			// The String is assigned with setStringValue on the stored child, without going
			// through a CapsAndNumericShortOrBlank instance built by the caller.
			if (targetAs == null) {
				targetAs = (SimpleValue) get_store().add_element_user(FIELDFORMNAME);
			}
			targetAs.setStringValue(field_form_name);
		}
	}

	@Override
	public void xsetFieldFormName(CapsAndNumericShortOrBlank field_form_name) {
		synchronized (monitor()) {
			check_orphaned();
			CapsAndNumericShortOrBlank targetAs = null;
			// Finds or adds field_form_name as CapsAndNumericShortOrBlank, then copies the
			// argument into it with set().
			targetAs = (CapsAndNumericShortOrBlank) get_store().find_element_user(FIELDFORMNAME, 0);
			if (targetAs == null) {
				targetAs = (CapsAndNumericShortOrBlank) get_store().add_element_user(FIELDFORMNAME);
			}
			targetAs.set(field_form_name);
		}
	}

	@Override
	public java.lang.String getFieldBlockName() {
		synchronized (monitor()) {
			check_orphaned();
			java.lang.String target = null;
			// Returns the first field_block_name child's text, or null when it is absent.
			SimpleValue valueAs = (SimpleValue) get_store().find_element_user(FIELDBLOCKNAME, 0);
			if (valueAs == null) {
				return null;
			}
			target = valueAs.getStringValue();
			return target;
		}
	}

	@Override
	public CapsNumbersAndUnderscoreOrBlank xgetFieldBlockName() {
		synchronized (monitor()) {
			check_orphaned();
			CapsNumbersAndUnderscoreOrBlank target = null;
			// Casts to CapsNumbersAndUnderscoreOrBlank, so this field's typed getter returns a
			// different type from xgetFieldFormName.
			target = (CapsNumbersAndUnderscoreOrBlank) get_store().find_element_user(FIELDBLOCKNAME, 0);
			return target;
		}
	}

	@Override
	public void setFieldBlockName(java.lang.String field_block_name) {
		synchronized (monitor()) {
			check_orphaned();
			SimpleValue targetAs = null;
			targetAs = (SimpleValue) get_store().find_element_user(FIELDBLOCKNAME, 0);
			// Overwrites the existing field_block_name or adds one, and the text goes through
			// setStringValue.
			if (targetAs == null) {
				targetAs = (SimpleValue) get_store().add_element_user(FIELDBLOCKNAME);
			}
			targetAs.setStringValue(field_block_name);
		}
	}

	@Override
	public void xsetFieldBlockName(CapsNumbersAndUnderscoreOrBlank field_block_name) {
		synchronized (monitor()) {
			check_orphaned();
			CapsNumbersAndUnderscoreOrBlank targetAs = null;
			// This is the last find-or-add. Like the others, it holds the lock across the lookup,
			// the possible add and the set(), so no other thread using the same monitor sees a
			// half-added child.
			targetAs = (CapsNumbersAndUnderscoreOrBlank) get_store().find_element_user(FIELDBLOCKNAME, 0);
			if (targetAs == null) {
				targetAs = (CapsNumbersAndUnderscoreOrBlank) get_store().add_element_user(FIELDBLOCKNAME);
			}
			targetAs.set(field_block_name);
		}
	}

}
