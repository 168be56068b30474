/*
 * Fields is the XMLBeans binding for an ordered list of field elements, each one a Field. The
 * array methods use zero-based positions. For example, with three entries, insertNewField(1) puts
 * an empty Field at index 1, moves the old index 1 to 2 and the old index 2 to 3, and
 * sizeOfFieldArray then returns 4. removeField(1) undoes that. The nested Factory creates or
 * parses a whole list against this type, and Inventory exposes one Fields through its fields
 * accessors.
 */
package com.zenrilin.configurator.inventory0000Html;

import java.io.IOException;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlOptions;

/**
 * XMLBeans type for a list of fields.
 */
public interface Fields extends org.apache.xmlbeans.XmlObject {
	/**
	 * Uses the same compiled type system as Field and Inventory but resolves a different handle.
	 * Every Factory method and its cast to Fields depend on this value.
	 */
	public static final SchemaType type = (SchemaType) XmlBeans.typeSystemForClassLoader(Fields.class.getClassLoader(),
			"schemaorg_apache_xmlbeans.system.sA8888BA3784C2AF9105F86D67A2D96C5").resolveHandle("fields61a5type");

	/**
	 * Gets array of all "field" elements
	 */
	Field[] getFieldArray();

	/**
	 * Gets ith "field" element
	 */
	Field getFieldArray(int i);

	/**
	 * Returns number of "field" element
	 */
	int sizeOfFieldArray();

	/**
	 * Sets array of all "field" element
	 */
	void setFieldArray(Field[] fieldArray);

	/**
	 * Sets ith "field" element
	 */
	void setFieldArray(int i, Field field);

	/**
	 * Inserts and returns a new empty value (as xml) as the ith "field" element
	 */
	Field insertNewField(int i);

	/**
	 * Appends and returns a new empty value (as xml) as the last "field" element
	 */
	Field addNewField();

	/**
	 * Removes the ith "field" element
	 */
	void removeField(int i);

	/**
	 * A factory class with static methods for creating instances of this type.
	 */
	public static final class Factory {
		/**
		 * Starts an empty list of this type. Entries are then added with addNewField or
		 * insertNewField.
		 */
		public static Fields newInstance() {
			return (Fields) XmlBeans.getContextTypeLoader().newInstance(Fields.type, null);
		}

		/**
		 * The options variant hands the caller's XmlOptions to the loader. The plain variant
		 * passes null.
		 */
		public static Fields newInstance(XmlOptions options) {
			return (Fields) XmlBeans.getContextTypeLoader().newInstance(Fields.type, options);
		}

		/** @param xmlAsString the string value to parse */
		public static Fields parse(java.lang.String xmlAsString) throws XmlException {
			// Parses XML text as a list of fields. Malformed input surfaces as XmlException.
			return (Fields) XmlBeans.getContextTypeLoader().parse(xmlAsString, Fields.type, null);
		}

		public static Fields parse(java.lang.String xmlAsString, XmlOptions options) throws XmlException {
			return (Fields) XmlBeans.getContextTypeLoader().parse(xmlAsString, Fields.type, options);
		}

		/** @param file the file from which to load an xml document */
		public static Fields parse(java.io.File file) throws XmlException, IOException {
			// The File, URL, InputStream and Reader overloads also declare IOException, for
			// failures while reading the source.
			return (Fields) XmlBeans.getContextTypeLoader().parse(file, Fields.type, null);
		}

		public static Fields parse(java.io.File file, XmlOptions options) throws XmlException, IOException {
			return (Fields) XmlBeans.getContextTypeLoader().parse(file, Fields.type, options);
		}

		public static Fields parse(java.net.URL u) throws XmlException, IOException {
			return (Fields) XmlBeans.getContextTypeLoader().parse(u, Fields.type, null);
		}

		public static Fields parse(java.net.URL u, XmlOptions options) throws XmlException, IOException {
			return (Fields) XmlBeans.getContextTypeLoader().parse(u, Fields.type, options);
		}

		public static Fields parse(java.io.InputStream is) throws XmlException, IOException {
			return (Fields) XmlBeans.getContextTypeLoader().parse(is, Fields.type, null);
		}

		public static Fields parse(java.io.InputStream is, XmlOptions options) throws XmlException, IOException {
			return (Fields) XmlBeans.getContextTypeLoader().parse(is, Fields.type, options);
		}

		public static Fields parse(java.io.Reader r) throws XmlException, IOException {
			return (Fields) XmlBeans.getContextTypeLoader().parse(r, Fields.type, null);
		}

		public static Fields parse(java.io.Reader r, XmlOptions options) throws XmlException, IOException {
			return (Fields) XmlBeans.getContextTypeLoader().parse(r, Fields.type, options);
		}

		/**
		 * The StAX reader and DOM node overloads read from a source that is already open, so only
		 * XmlException is declared.
		 */
		public static Fields parse(javax.xml.stream.XMLStreamReader sr) throws XmlException {
			return (Fields) XmlBeans.getContextTypeLoader().parse(sr, Fields.type, null);
		}

		public static Fields parse(javax.xml.stream.XMLStreamReader sr, XmlOptions options) throws XmlException {
			return (Fields) XmlBeans.getContextTypeLoader().parse(sr, Fields.type, options);
		}

		public static Fields parse(org.w3c.dom.Node node) throws XmlException {
			return (Fields) XmlBeans.getContextTypeLoader().parse(node, Fields.type, null);
		}

		public static Fields parse(org.w3c.dom.Node node, XmlOptions options) throws XmlException {
			return (Fields) XmlBeans.getContextTypeLoader().parse(node, Fields.type, options);
		}

		/**
		 * These overloads take the deprecated XMLBeans XMLInputStream, and the annotation silences
		 * the resulting warnings.
		 */
		@SuppressWarnings("deprecation")
		public static Fields parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis) throws XmlException,
				org.apache.xmlbeans.xml.stream.XMLStreamException {
			return (Fields) XmlBeans.getContextTypeLoader().parse(xis, Fields.type, null);
		}

		@SuppressWarnings("deprecation")
		public static Fields parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis, XmlOptions options)
				throws XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
			return (Fields) XmlBeans.getContextTypeLoader().parse(xis, Fields.type, options);
		}

		@SuppressWarnings("deprecation")
		public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(
				org.apache.xmlbeans.xml.stream.XMLInputStream xis) throws XmlException,
				org.apache.xmlbeans.xml.stream.XMLStreamException {
			// Wraps the stream so that events read from it are validated against Fields.type. No
			// Fields object is returned.
			return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream(xis, Fields.type, null);
		}

		@SuppressWarnings("deprecation")
		public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(
				org.apache.xmlbeans.xml.stream.XMLInputStream xis, XmlOptions options) throws XmlException,
				org.apache.xmlbeans.xml.stream.XMLStreamException {
			return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream(xis, Fields.type, options);
		}

		private Factory() {} // No instance of this class allowed
	}
}
