/*
 * Inventory is the XMLBeans binding for one inventory entry. It describes a table through string
 * properties, a table sequence number, a function id list and an id, and it holds one Fields list
 * of Field entries. Plain get/set methods work on Java values and xget/xset methods work on
 * schema-typed objects. The table sequence can be absent or nil, the id can be absent, and the
 * other properties have no absent state here. The nested Factory creates or parses instances
 * against the static type.
 */
package com.zenrilin.configurator.inventory0000Html;

import com.zenrilin.configurator.xsdutility.Int32WithMinus1;
import com.zenrilin.configurator.xsdutility.ListOfIntegers;
import com.zenrilin.configurator.xsdutility.NonNegativeInt32;

import java.io.IOException;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlNormalizedString;
import org.apache.xmlbeans.XmlOptions;

/**
 * XMLBeans type for an inventory.
 */
public interface Inventory extends org.apache.xmlbeans.XmlObject {
	/**
	 * Looked up once, through Inventory's own class loader, in the same compiled type system as
	 * Field and Fields. Each Factory method and its cast to Inventory depend on this value.
	 */
	public static final SchemaType type = (SchemaType) XmlBeans.typeSystemForClassLoader(
			Inventory.class.getClassLoader(),
			"schemaorg_apache_xmlbeans.system.sA8888BA3784C2AF9105F86D67A2D96C5").resolveHandle("inventory79d6type");

	/**
	 * getType is an ordinary property read and returns the type text from the document. It is
	 * separate from the static type field, which holds the SchemaType that the Factory uses.
	 */
	java.lang.String getType();

	XmlNormalizedString xgetType();

	void setType(java.lang.String type);

	void xsetType(XmlNormalizedString type);

	/**
	 * The table sequence has three states: set to a value, present but marked nil, or not set at
	 * all. isNilTableSequence and isSetTableSequence tell them apart, and setNilTableSequence and
	 * unsetTableSequence move the property into the last two states.
	 */
	int getTableSequence();

	NonNegativeInt32 xgetTableSequence();

	boolean isNilTableSequence();

	boolean isSetTableSequence();

	void setTableSequence(int tableSequence);

	void xsetTableSequence(NonNegativeInt32 tableSequence);

	void setNilTableSequence();

	void unsetTableSequence();

	java.lang.String getRscTableName();

	XmlNormalizedString xgetRscTableName();

	void setRscTableName(java.lang.String rscTableName);

	void xsetRscTableName(XmlNormalizedString rscTableName);

	java.lang.String getRscTableDescription();

	XmlNormalizedString xgetRscTableDescription();

	void setRscTableDescription(java.lang.String rscTableDescription);

	void xsetRscTableDescription(XmlNormalizedString rscTableDescription);

	/**
	 * The function id is a String on the get/set side but a ListOfIntegers object on the xget/xset
	 * side. The plain form therefore holds the list as text, not as parsed numbers.
	 */
	java.lang.String getFunctionId();

	ListOfIntegers xgetFunctionId();

	void setFunctionId(java.lang.String functionId);

	void xsetFunctionId(ListOfIntegers functionId);

	java.lang.String getRscParentTableName();

	XmlNormalizedString xgetRscParentTableName();

	void setRscParentTableName(java.lang.String rscParentTableName);

	void xsetRscParentTableName(XmlNormalizedString rscParentTableName);

	/**
	 * The fields list has no isSet or unset method. addNewFields creates an empty Fields child and
	 * returns it, and entries are then added to that list.
	 */
	Fields getFields();

	void setFields(Fields fields);

	Fields addNewFields();

	/**
	 * The id can be left out: isSetId reports whether it is present, and unsetId removes it. Its
	 * schema type is Int32WithMinus1.
	 */
	int getId();

	Int32WithMinus1 xgetId();

	boolean isSetId();

	void setId(int id);

	void xsetId(Int32WithMinus1 id);

	void unsetId();

	/**
	 * A factory class with static methods for creating instances of this type.
	 */
	public static final class Factory {
		/**
		 * Builds an empty Inventory through the context type loader with default options.
		 */
		public static Inventory newInstance() {
			return (Inventory) XmlBeans.getContextTypeLoader().newInstance(Inventory.type, null);
		}

		public static Inventory newInstance(XmlOptions options) {
			return (Inventory) XmlBeans.getContextTypeLoader().newInstance(Inventory.type, options);
		}

		/** @param xmlAsString the string value to parse */
		public static Inventory parse(java.lang.String xmlAsString) throws XmlException {
			// Parses XML text into an Inventory. Malformed input surfaces as XmlException.
			return (Inventory) XmlBeans.getContextTypeLoader().parse(xmlAsString, Inventory.type, null);
		}

		public static Inventory parse(java.lang.String xmlAsString, XmlOptions options) throws XmlException {
			return (Inventory) XmlBeans.getContextTypeLoader().parse(xmlAsString, Inventory.type, options);
		}

		/** @param file the file from which to load an xml document */
		public static Inventory parse(java.io.File file) throws XmlException, IOException {
			// The File, URL, InputStream and Reader overloads also declare IOException, for
			// failures while reading the source.
			return (Inventory) XmlBeans.getContextTypeLoader().parse(file, Inventory.type, null);
		}

		public static Inventory parse(java.io.File file, XmlOptions options) throws XmlException, IOException {
			return (Inventory) XmlBeans.getContextTypeLoader().parse(file, Inventory.type, options);
		}

		public static Inventory parse(java.net.URL u) throws XmlException, IOException {
			return (Inventory) XmlBeans.getContextTypeLoader().parse(u, Inventory.type, null);
		}

		public static Inventory parse(java.net.URL u, XmlOptions options) throws XmlException, IOException {
			return (Inventory) XmlBeans.getContextTypeLoader().parse(u, Inventory.type, options);
		}

		public static Inventory parse(java.io.InputStream is) throws XmlException, IOException {
			return (Inventory) XmlBeans.getContextTypeLoader().parse(is, Inventory.type, null);
		}

		public static Inventory parse(java.io.InputStream is, XmlOptions options) throws XmlException, IOException {
			return (Inventory) XmlBeans.getContextTypeLoader().parse(is, Inventory.type, options);
		}

		public static Inventory parse(java.io.Reader r) throws XmlException, IOException {
			return (Inventory) XmlBeans.getContextTypeLoader().parse(r, Inventory.type, null);
		}

		public static Inventory parse(java.io.Reader r, XmlOptions options) throws XmlException, IOException {
			return (Inventory) XmlBeans.getContextTypeLoader().parse(r, Inventory.type, options);
		}

		public static Inventory parse(javax.xml.stream.XMLStreamReader sr) throws XmlException {
			return (Inventory) XmlBeans.getContextTypeLoader().parse(sr, Inventory.type, null);
		}

		public static Inventory parse(javax.xml.stream.XMLStreamReader sr, XmlOptions options) throws XmlException {
			return (Inventory) XmlBeans.getContextTypeLoader().parse(sr, Inventory.type, options);
		}

		public static Inventory parse(org.w3c.dom.Node node) throws XmlException {
			return (Inventory) XmlBeans.getContextTypeLoader().parse(node, Inventory.type, null);
		}

		public static Inventory parse(org.w3c.dom.Node node, XmlOptions options) throws XmlException {
			return (Inventory) XmlBeans.getContextTypeLoader().parse(node, Inventory.type, options);
		}

		/**
		 * These overloads take the deprecated XMLBeans XMLInputStream, and the annotation silences
		 * those warnings.
		 */
		@SuppressWarnings("deprecation")
		public static Inventory parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis) throws XmlException,
				org.apache.xmlbeans.xml.stream.XMLStreamException {
			return (Inventory) XmlBeans.getContextTypeLoader().parse(xis, Inventory.type, null);
		}

		@SuppressWarnings("deprecation")
		public static Inventory parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis, XmlOptions options)
				throws XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
			return (Inventory) XmlBeans.getContextTypeLoader().parse(xis, Inventory.type, options);
		}

		@SuppressWarnings("deprecation")
		public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(
				org.apache.xmlbeans.xml.stream.XMLInputStream xis) throws XmlException,
				org.apache.xmlbeans.xml.stream.XMLStreamException {
			// Returns a wrapped stream that validates events against Inventory.type as they are
			// read. No Inventory is built.
			return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream(xis, Inventory.type, null);
		}

		@SuppressWarnings("deprecation")
		public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(
				org.apache.xmlbeans.xml.stream.XMLInputStream xis, XmlOptions options) throws XmlException,
				org.apache.xmlbeans.xml.stream.XMLStreamException {
			return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream(xis, Inventory.type, options);
		}

		private Factory() {} // No instance of this class allowed
	}
}
