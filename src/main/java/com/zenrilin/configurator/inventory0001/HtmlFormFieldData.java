/*
 * Binds a schema complex type describing one HTML form field to Java objects through XmlBeans. The
 * field carries an enumerated RSCColumnType attribute and eight normalized-string elements: HTML
 * template and tag details, a mapped table and column name, and a text node value. Each of these
 * has a get/set pair that works on plain Java values and an xget/xset pair that works on the typed
 * XML value, and none of them has an isSet or unset form. The nested Factory creates or parses
 * instances. Every Factory method hands the static type handle to the context type loader, so each
 * object it returns is already bound to this schema type and can be cast to this interface.
 */
package com.zenrilin.configurator.inventory0001;

/**
 * An XML HtmlFormFieldData type.
 */
public interface HtmlFormFieldData extends org.apache.xmlbeans.XmlObject
{
    /**
     * Schema type that every Factory method below passes to the loader. It is looked up once, when
     * the interface is initialized, in the compiled type system found through this interface's own
     * class loader, and is then resolved by its internal handle string.
     */
    public static final org.apache.xmlbeans.SchemaType type = (org.apache.xmlbeans.SchemaType)
        org.apache.xmlbeans.XmlBeans.typeSystemForClassLoader(HtmlFormFieldData.class.getClassLoader(), "schemaorg_apache_xmlbeans.system.sA8888BA3784C2AF9105F86D67A2D96C5").resolveHandle("htmlformfielddata4874type");
    
    /**
     * Gets the "RSCColumnType" attribute
     */
    com.zenrilin.configurator.inventory0001.RscColumnType.Enum getRscColumnType();
    
    /**
     * Gets (as xml) the "RSCColumnType" attribute
     */
    com.zenrilin.configurator.inventory0001.RscColumnType xgetRscColumnType();
    
    /**
     * Sets the "RSCColumnType" attribute
     */
    void setRscColumnType(com.zenrilin.configurator.inventory0001.RscColumnType.Enum rscColumnType);
    
    /**
     * Sets (as xml) the "RSCColumnType" attribute
     */
    void xsetRscColumnType(com.zenrilin.configurator.inventory0001.RscColumnType rscColumnType);
    
    /**
     * Gets the "HTMLTemplate" element
     */
    java.lang.String getHtmlTemplate();
    
    /**
     * Gets (as xml) the "HTMLTemplate" element
     */
    org.apache.xmlbeans.XmlNormalizedString xgetHtmlTemplate();
    
    /**
     * Sets the "HTMLTemplate" element
     */
    void setHtmlTemplate(java.lang.String htmlTemplate);
    
    /**
     * Sets (as xml) the "HTMLTemplate" element
     */
    void xsetHtmlTemplate(org.apache.xmlbeans.XmlNormalizedString htmlTemplate);
    
    /**
     * Gets the "HTMLTagName" element
     */
    java.lang.String getHtmlTagName();
    
    /**
     * Gets (as xml) the "HTMLTagName" element
     */
    org.apache.xmlbeans.XmlNormalizedString xgetHtmlTagName();
    
    /**
     * Sets the "HTMLTagName" element
     */
    void setHtmlTagName(java.lang.String htmlTagName);
    
    /**
     * Sets (as xml) the "HTMLTagName" element
     */
    void xsetHtmlTagName(org.apache.xmlbeans.XmlNormalizedString htmlTagName);
    
    /**
     * Gets the "HTMLIDAttribute" element
     */
    java.lang.String getHtmlIdAttribute();
    
    /**
     * Gets (as xml) the "HTMLIDAttribute" element
     */
    org.apache.xmlbeans.XmlNormalizedString xgetHtmlIdAttribute();
    
    /**
     * Sets the "HTMLIDAttribute" element
     */
    void setHtmlIdAttribute(java.lang.String htmlIdAttribute);
    
    /**
     * Sets (as xml) the "HTMLIDAttribute" element
     */
    void xsetHtmlIdAttribute(org.apache.xmlbeans.XmlNormalizedString htmlIdAttribute);
    
    /**
     * Gets the "HTMLNameAttribute" element
     */
    java.lang.String getHtmlNameAttribute();
    
    /**
     * Gets (as xml) the "HTMLNameAttribute" element
     */
    org.apache.xmlbeans.XmlNormalizedString xgetHtmlNameAttribute();
    
    /**
     * Sets the "HTMLNameAttribute" element
     */
    void setHtmlNameAttribute(java.lang.String htmlNameAttribute);
    
    /**
     * Sets (as xml) the "HTMLNameAttribute" element
     */
    void xsetHtmlNameAttribute(org.apache.xmlbeans.XmlNormalizedString htmlNameAttribute);
    
    /**
     * Gets the "HTMLTitleAttribute" element
     */
    java.lang.String getHtmlTitleAttribute();
    
    /**
     * Gets (as xml) the "HTMLTitleAttribute" element
     */
    org.apache.xmlbeans.XmlNormalizedString xgetHtmlTitleAttribute();
    
    /**
     * Sets the "HTMLTitleAttribute" element
     */
    void setHtmlTitleAttribute(java.lang.String htmlTitleAttribute);
    
    /**
     * Sets (as xml) the "HTMLTitleAttribute" element
     */
    void xsetHtmlTitleAttribute(org.apache.xmlbeans.XmlNormalizedString htmlTitleAttribute);
    
    /**
     * Gets the "RSCMapTableName" element
     */
    java.lang.String getRscMapTableName();
    
    /**
     * Gets (as xml) the "RSCMapTableName" element
     */
    org.apache.xmlbeans.XmlNormalizedString xgetRscMapTableName();
    
    /**
     * Sets the "RSCMapTableName" element
     */
    void setRscMapTableName(java.lang.String rscMapTableName);
    
    /**
     * Sets (as xml) the "RSCMapTableName" element
     */
    void xsetRscMapTableName(org.apache.xmlbeans.XmlNormalizedString rscMapTableName);
    
    /**
     * Gets the "RSCMapColumnName" element
     */
    java.lang.String getRscMapColumnName();
    
    /**
     * Gets (as xml) the "RSCMapColumnName" element
     */
    org.apache.xmlbeans.XmlNormalizedString xgetRscMapColumnName();
    
    /**
     * Sets the "RSCMapColumnName" element
     */
    void setRscMapColumnName(java.lang.String rscMapColumnName);
    
    /**
     * Sets (as xml) the "RSCMapColumnName" element
     */
    void xsetRscMapColumnName(org.apache.xmlbeans.XmlNormalizedString rscMapColumnName);
    
    /**
     * Gets the "HTMLTextNodeValue" element
     */
    java.lang.String getHtmlTextNodeValue();
    
    /**
     * Gets (as xml) the "HTMLTextNodeValue" element
     */
    org.apache.xmlbeans.XmlNormalizedString xgetHtmlTextNodeValue();
    
    /**
     * Sets the "HTMLTextNodeValue" element
     */
    void setHtmlTextNodeValue(java.lang.String htmlTextNodeValue);
    
    /**
     * Sets (as xml) the "HTMLTextNodeValue" element
     */
    void xsetHtmlTextNodeValue(org.apache.xmlbeans.XmlNormalizedString htmlTextNodeValue);
    
    /**
     * A factory class with static methods for creating instances
     * of this type.
     */
    
    public static final class Factory
    {
        /**
         * Creates an empty instance of this type through the type loader of the current thread's
         * context class loader. No attribute or element holds a value until one of the setters
         * runs.
         */
        public static com.zenrilin.configurator.inventory0001.HtmlFormFieldData newInstance() {
          // The cast to this interface relies on the loader building an object for exactly
          // HtmlFormFieldData.type. Passing null options selects the loader's default behaviour.
          return (com.zenrilin.configurator.inventory0001.HtmlFormFieldData) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newInstance( com.zenrilin.configurator.inventory0001.HtmlFormFieldData.type, null ); }
        
        /**
         * Same as the no-argument form, except that the caller's options reach the loader; a null
         * argument behaves like the no-argument form.
         */
        public static com.zenrilin.configurator.inventory0001.HtmlFormFieldData newInstance(org.apache.xmlbeans.XmlOptions options) {
          return (com.zenrilin.configurator.inventory0001.HtmlFormFieldData) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newInstance( com.zenrilin.configurator.inventory0001.HtmlFormFieldData.type, options ); }
        
        /** @param xmlAsString the string value to parse */
        public static com.zenrilin.configurator.inventory0001.HtmlFormFieldData parse(java.lang.String xmlAsString) throws org.apache.xmlbeans.XmlException {
          // Parses the whole string as XML and types the result as HtmlFormFieldData. Text that is
          // not well-formed throws XmlException rather than yielding null.
          return (com.zenrilin.configurator.inventory0001.HtmlFormFieldData) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( xmlAsString, com.zenrilin.configurator.inventory0001.HtmlFormFieldData.type, null ); }
        
        /**
         * Options can change how the text is loaded, for example by stripping whitespace or
         * substituting namespaces, while the target type stays fixed.
         */
        public static com.zenrilin.configurator.inventory0001.HtmlFormFieldData parse(java.lang.String xmlAsString, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException {
          return (com.zenrilin.configurator.inventory0001.HtmlFormFieldData) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( xmlAsString, com.zenrilin.configurator.inventory0001.HtmlFormFieldData.type, options ); }
        
        /** @param file the file from which to load an xml document */
        public static com.zenrilin.configurator.inventory0001.HtmlFormFieldData parse(java.io.File file) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          // Reads and parses the file. A missing or unreadable file surfaces as IOException, and
          // malformed content surfaces as XmlException.
          return (com.zenrilin.configurator.inventory0001.HtmlFormFieldData) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( file, com.zenrilin.configurator.inventory0001.HtmlFormFieldData.type, null ); }
        
        /**
         * File form with caller options; the failure cases match the option-free file overload.
         */
        public static com.zenrilin.configurator.inventory0001.HtmlFormFieldData parse(java.io.File file, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.zenrilin.configurator.inventory0001.HtmlFormFieldData) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( file, com.zenrilin.configurator.inventory0001.HtmlFormFieldData.type, options ); }
        
        /**
         * Opens and reads the resource at the URL, so connection or protocol failures reach the
         * caller as IOException before any XML is checked.
         */
        public static com.zenrilin.configurator.inventory0001.HtmlFormFieldData parse(java.net.URL u) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.zenrilin.configurator.inventory0001.HtmlFormFieldData) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( u, com.zenrilin.configurator.inventory0001.HtmlFormFieldData.type, null ); }
        
        public static com.zenrilin.configurator.inventory0001.HtmlFormFieldData parse(java.net.URL u, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.zenrilin.configurator.inventory0001.HtmlFormFieldData) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( u, com.zenrilin.configurator.inventory0001.HtmlFormFieldData.type, options ); }
        
        /**
         * Reads raw bytes, so the parser determines the character encoding from the XML content
         * itself, as XML requires for byte input.
         */
        public static com.zenrilin.configurator.inventory0001.HtmlFormFieldData parse(java.io.InputStream is) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.zenrilin.configurator.inventory0001.HtmlFormFieldData) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( is, com.zenrilin.configurator.inventory0001.HtmlFormFieldData.type, null ); }
        
        public static com.zenrilin.configurator.inventory0001.HtmlFormFieldData parse(java.io.InputStream is, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.zenrilin.configurator.inventory0001.HtmlFormFieldData) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( is, com.zenrilin.configurator.inventory0001.HtmlFormFieldData.type, options ); }
        
        /**
         * Takes characters that are already decoded, so an encoding named in the XML declaration
         * does not change how the text is read.
         */
        public static com.zenrilin.configurator.inventory0001.HtmlFormFieldData parse(java.io.Reader r) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.zenrilin.configurator.inventory0001.HtmlFormFieldData) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( r, com.zenrilin.configurator.inventory0001.HtmlFormFieldData.type, null ); }
        
        public static com.zenrilin.configurator.inventory0001.HtmlFormFieldData parse(java.io.Reader r, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.zenrilin.configurator.inventory0001.HtmlFormFieldData) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( r, com.zenrilin.configurator.inventory0001.HtmlFormFieldData.type, options ); }
        
        /**
         * Consumes events from a StAX reader. Unlike the file, URL and stream forms, it declares
         * only XmlException.
         */
        public static com.zenrilin.configurator.inventory0001.HtmlFormFieldData parse(javax.xml.stream.XMLStreamReader sr) throws org.apache.xmlbeans.XmlException {
          return (com.zenrilin.configurator.inventory0001.HtmlFormFieldData) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( sr, com.zenrilin.configurator.inventory0001.HtmlFormFieldData.type, null ); }
        
        public static com.zenrilin.configurator.inventory0001.HtmlFormFieldData parse(javax.xml.stream.XMLStreamReader sr, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException {
          return (com.zenrilin.configurator.inventory0001.HtmlFormFieldData) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( sr, com.zenrilin.configurator.inventory0001.HtmlFormFieldData.type, options ); }
        
        /**
         * Builds the instance from an existing DOM node instead of from text, still typed as
         * HtmlFormFieldData.
         */
        public static com.zenrilin.configurator.inventory0001.HtmlFormFieldData parse(org.w3c.dom.Node node) throws org.apache.xmlbeans.XmlException {
          return (com.zenrilin.configurator.inventory0001.HtmlFormFieldData) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( node, com.zenrilin.configurator.inventory0001.HtmlFormFieldData.type, null ); }
        
        public static com.zenrilin.configurator.inventory0001.HtmlFormFieldData parse(org.w3c.dom.Node node, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException {
          return (com.zenrilin.configurator.inventory0001.HtmlFormFieldData) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( node, com.zenrilin.configurator.inventory0001.HtmlFormFieldData.type, options ); }
        
        /**
         * Uses the XmlBeans XMLInputStream interface rather than StAX, so it can also throw that
         * API's own XMLStreamException.
         */
        public static com.zenrilin.configurator.inventory0001.HtmlFormFieldData parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return (com.zenrilin.configurator.inventory0001.HtmlFormFieldData) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( xis, com.zenrilin.configurator.inventory0001.HtmlFormFieldData.type, null ); }
        
        public static com.zenrilin.configurator.inventory0001.HtmlFormFieldData parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return (com.zenrilin.configurator.inventory0001.HtmlFormFieldData) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( xis, com.zenrilin.configurator.inventory0001.HtmlFormFieldData.type, options ); }
        
        /**
         * Builds no object. It returns a stream that validates events against this schema type
         * while the caller reads them, using default options.
         */
        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(org.apache.xmlbeans.xml.stream.XMLInputStream xis) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newValidatingXMLInputStream( xis, com.zenrilin.configurator.inventory0001.HtmlFormFieldData.type, null ); }
        
        /**
         * Validating wrapper as above, with caller-supplied options governing the validation.
         */
        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(org.apache.xmlbeans.xml.stream.XMLInputStream xis, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newValidatingXMLInputStream( xis, com.zenrilin.configurator.inventory0001.HtmlFormFieldData.type, options ); }
        
        private Factory() { } // No instance of this class allowed
    }
}
