/*
 * Field is the XMLBeans binding for one field entry. Each property comes as four methods: get and
 * set work on a plain Java value, and xget and xset work on a schema-typed XmlObject. The nested
 * Factory creates or parses instances against the static type. Field objects are the entries held
 * by Fields, which Inventory carries in turn. No property here has an isSet, unset or nil method,
 * so the interface cannot mark a field property as absent, only overwrite it.
 */
package com.zenrilin.configurator.inventory0000Html;

import com.zenrilin.configurator.xsdutility.Int32WithMinus1;

import java.io.IOException;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlNormalizedString;
import org.apache.xmlbeans.XmlOptions;

/**
 * XMLBeans type for a field.
 */
public interface Field extends org.apache.xmlbeans.XmlObject {
	/**
	 * Resolved once, when the interface is initialized. The lookup uses Field's own class loader
	 * to find the compiled type system and then resolves this type's handle in it. Every Factory
	 * method passes this one SchemaType to the loader, and the cast to Field in each one depends
	 * on it.
	 */
	public static final SchemaType type = (SchemaType) XmlBeans.typeSystemForClassLoader(
			Field.class.getClassLoader(),
			"schemaorg_apache_xmlbeans.system.sA8888BA3784C2AF9105F86D67A2D96C5").resolveHandle("fieldc1f4type");

	/**
	 * getSectionId returns the text as a String. xgetSectionId returns it as an
	 * XmlNormalizedString object, which keeps its xs:normalizedString schema type. All the string
	 * properties below follow this same four-method pattern.
	 */
	java.lang.String getSectionId();

	XmlNormalizedString xgetSectionId();

	void setSectionId(java.lang.String sectionId);

	/**
	 * xset takes a schema-typed object, for example one taken from another Field's xget, so a
	 * value can move between documents without being turned into a String.
	 */
	void xsetSectionId(XmlNormalizedString sectionId);

	java.lang.String getRscColumnName();

	XmlNormalizedString xgetRscColumnName();

	void setRscColumnName(java.lang.String rscColumnName);

	void xsetRscColumnName(XmlNormalizedString rscColumnName);

	java.lang.String getRscParentColumnName();

	XmlNormalizedString xgetRscParentColumnName();

	void setRscParentColumnName(java.lang.String rscParentColumnName);

	void xsetRscParentColumnName(XmlNormalizedString rscParentColumnName);

	java.lang.String getRscColumnType();

	XmlNormalizedString xgetRscColumnType();

	void setRscColumnType(java.lang.String rscColumnType);

	void xsetRscColumnType(XmlNormalizedString rscColumnType);

	/**
	 * Unlike the string properties, the max size is a primitive int on the get/set side and an
	 * Int32WithMinus1 object on the xget/xset side.
	 */
	int getFieldMaxSize();

	Int32WithMinus1 xgetFieldMaxSize();

	void setFieldMaxSize(int fieldMaxSize);

	void xsetFieldMaxSize(Int32WithMinus1 fieldMaxSize);

	/**
	 * The html properties from here on use the same String and XmlNormalizedString pairing as the
	 * rsc properties above.
	 */
	java.lang.String getHtmlTemplate();

	XmlNormalizedString xgetHtmlTemplate();

	void setHtmlTemplate(java.lang.String htmlTemplate);

	void xsetHtmlTemplate(XmlNormalizedString htmlTemplate);

	java.lang.String getHtmlTagName();

	XmlNormalizedString xgetHtmlTagName();

	void setHtmlTagName(java.lang.String htmlTagName);

	void xsetHtmlTagName(XmlNormalizedString htmlTagName);

	java.lang.String getHtmlIdAttribute();

	XmlNormalizedString xgetHtmlIdAttribute();

	void setHtmlIdAttribute(java.lang.String htmlIdAttribute);

	void xsetHtmlIdAttribute(XmlNormalizedString htmlIdAttribute);

	java.lang.String getHtmlNameAttribute();

	XmlNormalizedString xgetHtmlNameAttribute();

	void setHtmlNameAttribute(java.lang.String htmlNameAttribute);

	void xsetHtmlNameAttribute(XmlNormalizedString htmlNameAttribute);

	java.lang.String getHtmlTitleAttribute();

	XmlNormalizedString xgetHtmlTitleAttribute();

	void setHtmlTitleAttribute(java.lang.String htmlTitleAttribute);

	void xsetHtmlTitleAttribute(XmlNormalizedString htmlTitleAttribute);

	java.lang.String getRscSubstitutionColumn();

	XmlNormalizedString xgetRscSubstitutionColumn();

	void setRscSubstitutionColumn(java.lang.String rscSubstitutionColumn);

	void xsetRscSubstitutionColumn(XmlNormalizedString rscSubstitutionColumn);

	/**
	 * Mandatory is typed through the xsdutility Boolean schema type, not java.lang.Boolean.
	 * getMandatory returns its Enum constant and setMandatory takes one, so a plain Java true or
	 * false cannot be passed.
	 */
	com.zenrilin.configurator.xsdutility.Boolean.Enum getMandatory();

	com.zenrilin.configurator.xsdutility.Boolean xgetMandatory();

	void setMandatory(com.zenrilin.configurator.xsdutility.Boolean.Enum mandatory);

	void xsetMandatory(com.zenrilin.configurator.xsdutility.Boolean mandatory);

	/**
	 * The map table and map column are two separate properties, each with its own accessors. The
	 * interface does not tie them together or require both to be set.
	 */
	java.lang.String getRscMapTableName();

	XmlNormalizedString xgetRscMapTableName();

	void setRscMapTableName(java.lang.String rscMapTableName);

	void xsetRscMapTableName(XmlNormalizedString rscMapTableName);

	java.lang.String getRscMapColumnName();

	XmlNormalizedString xgetRscMapColumnName();

	void setRscMapColumnName(java.lang.String rscMapColumnName);

	void xsetRscMapColumnName(XmlNormalizedString rscMapColumnName);

	java.lang.String getHtmlTextNodeValue();

	XmlNormalizedString xgetHtmlTextNodeValue();

	void setHtmlTextNodeValue(java.lang.String htmlTextNodeValue);

	void xsetHtmlTextNodeValue(XmlNormalizedString htmlTextNodeValue);

	/**
	 * The validation parent table and column follow the same pattern. Nothing in this interface
	 * relates them to the map properties.
	 */
	java.lang.String getValidationParentTable();

	XmlNormalizedString xgetValidationParentTable();

	void setValidationParentTable(java.lang.String validationParentTable);

	void xsetValidationParentTable(XmlNormalizedString validationParentTable);

	java.lang.String getValidationParentColumn();

	XmlNormalizedString xgetValidationParentColumn();

	void setValidationParentColumn(java.lang.String validationParentColumn);

	void xsetValidationParentColumn(XmlNormalizedString validationParentColumn);

	/**
	 * A factory class with static methods for creating instances of this type.
	 */
	public static final class Factory {
		/**
		 * Builds an empty Field of Field.type through the context type loader. Null options means
		 * the library defaults.
		 */
		public static Field newInstance() {
			return (Field) XmlBeans.getContextTypeLoader().newInstance(Field.type, null);
		}

		public static Field newInstance(XmlOptions options) {
			return (Field) XmlBeans.getContextTypeLoader().newInstance(Field.type, options);
		}

		/** @param xmlAsString the string value to parse */
		public static Field parse(java.lang.String xmlAsString) throws XmlException {
			// Parses XML text into a Field. Malformed input surfaces as XmlException.
			return (Field) XmlBeans.getContextTypeLoader().parse(xmlAsString, Field.type, null);
		}

		/**
		 * Each overload that takes XmlOptions works like its null-options twin but passes the
		 * caller's parse settings to the loader.
		 */
		public static Field parse(java.lang.String xmlAsString, XmlOptions options) throws XmlException {
			return (Field) XmlBeans.getContextTypeLoader().parse(xmlAsString, Field.type, options);
		}

		/** @param file the file from which to load an xml document */
		public static Field parse(java.io.File file) throws XmlException, IOException {
			// The File, URL, InputStream and Reader overloads also declare IOException, for
			// failures while reading the source.
			return (Field) XmlBeans.getContextTypeLoader().parse(file, Field.type, null);
		}

		public static Field parse(java.io.File file, XmlOptions options) throws XmlException, IOException {
			return (Field) XmlBeans.getContextTypeLoader().parse(file, Field.type, options);
		}

		public static Field parse(java.net.URL u) throws XmlException, IOException {
			return (Field) XmlBeans.getContextTypeLoader().parse(u, Field.type, null);
		}

		public static Field parse(java.net.URL u, XmlOptions options) throws XmlException, IOException {
			return (Field) XmlBeans.getContextTypeLoader().parse(u, Field.type, options);
		}

		public static Field parse(java.io.InputStream is) throws XmlException, IOException {
			return (Field) XmlBeans.getContextTypeLoader().parse(is, Field.type, null);
		}

		public static Field parse(java.io.InputStream is, XmlOptions options) throws XmlException, IOException {
			return (Field) XmlBeans.getContextTypeLoader().parse(is, Field.type, options);
		}

		public static Field parse(java.io.Reader r) throws XmlException, IOException {
			return (Field) XmlBeans.getContextTypeLoader().parse(r, Field.type, null);
		}

		public static Field parse(java.io.Reader r, XmlOptions options) throws XmlException, IOException {
			return (Field) XmlBeans.getContextTypeLoader().parse(r, Field.type, options);
		}

		/**
		 * The StAX reader and DOM node overloads read from a source that is already open, so they
		 * declare only XmlException.
		 */
		public static Field parse(javax.xml.stream.XMLStreamReader sr) throws XmlException {
			return (Field) XmlBeans.getContextTypeLoader().parse(sr, Field.type, null);
		}

		public static Field parse(javax.xml.stream.XMLStreamReader sr, XmlOptions options) throws XmlException {
			return (Field) XmlBeans.getContextTypeLoader().parse(sr, Field.type, options);
		}

		public static Field parse(org.w3c.dom.Node node) throws XmlException {
			return (Field) XmlBeans.getContextTypeLoader().parse(node, Field.type, null);
		}

		public static Field parse(org.w3c.dom.Node node, XmlOptions options) throws XmlException {
			return (Field) XmlBeans.getContextTypeLoader().parse(node, Field.type, options);
		}

		/**
		 * These overloads take the deprecated XMLBeans XMLInputStream, and the annotation silences
		 * the warnings that type raises.
		 */
		@SuppressWarnings("deprecation")
		public static Field parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis) throws XmlException,
				org.apache.xmlbeans.xml.stream.XMLStreamException {
			return (Field) XmlBeans.getContextTypeLoader().parse(xis, Field.type, null);
		}

		@SuppressWarnings("deprecation")
		public static Field parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis, XmlOptions options)
				throws XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
			return (Field) XmlBeans.getContextTypeLoader().parse(xis, Field.type, options);
		}

		@SuppressWarnings("deprecation")
		public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(
				org.apache.xmlbeans.xml.stream.XMLInputStream xis) throws XmlException,
				org.apache.xmlbeans.xml.stream.XMLStreamException {
			// Does not build a Field. It wraps the given stream so that events read through it are
			// validated against Field.type.
			return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream(xis, Field.type, null);
		}

		@SuppressWarnings("deprecation")
		public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(
				org.apache.xmlbeans.xml.stream.XMLInputStream xis, XmlOptions options) throws XmlException,
				org.apache.xmlbeans.xml.stream.XMLStreamException {
			return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream(xis, Field.type, options);
		}

		private Factory() {} // No instance of this class allowed
	}
}
