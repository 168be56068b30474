/*
 * Wraps a complete XML document whose root is the single Inventory element, while the Inventory
 * type covers only that element's content. getInventory reads the root, setInventory replaces it,
 * and addNewInventory creates an empty root to fill in. The nested Factory creates empty documents
 * or parses sources into this document type, in each case passing the static type handle to the
 * context type loader. A freshly created document has no root yet, so addNewInventory or
 * setInventory must run before any inventory content can be set.
 */
package com.zenrilin.configurator.inventory0001;

/**
 * A document containing one Inventory element.
 *
 * This is a complex type.
 */
public interface InventoryDocument extends org.apache.xmlbeans.XmlObject
{
    /**
     * Document-level schema type that every Factory method below passes to the loader. It is
     * resolved once, at interface initialization, from the same compiled type system as the
     * Inventory content type, but under a different handle.
     */
    public static final org.apache.xmlbeans.SchemaType type = (org.apache.xmlbeans.SchemaType)
        org.apache.xmlbeans.XmlBeans.typeSystemForClassLoader(InventoryDocument.class.getClassLoader(), "schemaorg_apache_xmlbeans.system.sA8888BA3784C2AF9105F86D67A2D96C5").resolveHandle("inventory64bddoctype");
    
    /**
     * Gets the "Inventory" element
     */
    com.zenrilin.configurator.inventory0001.Inventory getInventory();
    
    /**
     * Sets the "Inventory" element
     */
    void setInventory(com.zenrilin.configurator.inventory0001.Inventory inventory);
    
    /**
     * Appends and returns a new empty "Inventory" element
     */
    com.zenrilin.configurator.inventory0001.Inventory addNewInventory();
    
    /**
     * A factory class with static methods for creating instances
     * of this type.
     */
    
    public static final class Factory
    {
        /**
         * Creates an empty document with no Inventory root. Callers add one with addNewInventory
         * before setting attributes, fields or form data.
         */
        public static com.zenrilin.configurator.inventory0001.InventoryDocument newInstance() {
          // The cast relies on the loader producing an object for InventoryDocument.type; null
          // options mean the loader's defaults.
          return (com.zenrilin.configurator.inventory0001.InventoryDocument) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newInstance( com.zenrilin.configurator.inventory0001.InventoryDocument.type, null ); }
        
        /**
         * Empty-document creation with caller options passed through to the loader.
         */
        public static com.zenrilin.configurator.inventory0001.InventoryDocument newInstance(org.apache.xmlbeans.XmlOptions options) {
          return (com.zenrilin.configurator.inventory0001.InventoryDocument) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newInstance( com.zenrilin.configurator.inventory0001.InventoryDocument.type, options ); }
        
        /** @param xmlAsString the string value to parse */
        public static com.zenrilin.configurator.inventory0001.InventoryDocument parse(java.lang.String xmlAsString) throws org.apache.xmlbeans.XmlException {
          // Parses the text as a whole document. Because the target is a document type, a root
          // element other than the expected Inventory element fails with XmlException, as does
          // malformed XML.
          return (com.zenrilin.configurator.inventory0001.InventoryDocument) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( xmlAsString, com.zenrilin.configurator.inventory0001.InventoryDocument.type, null ); }
        
        /**
         * String parse with options, for example to strip whitespace or substitute namespaces
         * before the root element check.
         */
        public static com.zenrilin.configurator.inventory0001.InventoryDocument parse(java.lang.String xmlAsString, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException {
          return (com.zenrilin.configurator.inventory0001.InventoryDocument) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( xmlAsString, com.zenrilin.configurator.inventory0001.InventoryDocument.type, options ); }
        
        /** @param file the file from which to load an xml document */
        public static com.zenrilin.configurator.inventory0001.InventoryDocument parse(java.io.File file) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          // Reads the whole file as one inventory document. Read failures throw IOException, and
          // bad XML or a wrong root throws XmlException.
          return (com.zenrilin.configurator.inventory0001.InventoryDocument) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( file, com.zenrilin.configurator.inventory0001.InventoryDocument.type, null ); }
        
        /**
         * File parse with caller options; the failure cases match the option-free file overload.
         */
        public static com.zenrilin.configurator.inventory0001.InventoryDocument parse(java.io.File file, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.zenrilin.configurator.inventory0001.InventoryDocument) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( file, com.zenrilin.configurator.inventory0001.InventoryDocument.type, options ); }
        
        /**
         * Fetches the document from the URL first, so connection problems surface as IOException
         * before any root element check.
         */
        public static com.zenrilin.configurator.inventory0001.InventoryDocument parse(java.net.URL u) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.zenrilin.configurator.inventory0001.InventoryDocument) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( u, com.zenrilin.configurator.inventory0001.InventoryDocument.type, null ); }
        
        public static com.zenrilin.configurator.inventory0001.InventoryDocument parse(java.net.URL u, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.zenrilin.configurator.inventory0001.InventoryDocument) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( u, com.zenrilin.configurator.inventory0001.InventoryDocument.type, options ); }
        
        /**
         * Byte input, so the parser determines the encoding from the document itself, which
         * matters for inventory files saved in non-default encodings.
         */
        public static com.zenrilin.configurator.inventory0001.InventoryDocument parse(java.io.InputStream is) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.zenrilin.configurator.inventory0001.InventoryDocument) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( is, com.zenrilin.configurator.inventory0001.InventoryDocument.type, null ); }
        
        public static com.zenrilin.configurator.inventory0001.InventoryDocument parse(java.io.InputStream is, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.zenrilin.configurator.inventory0001.InventoryDocument) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( is, com.zenrilin.configurator.inventory0001.InventoryDocument.type, options ); }
        
        /**
         * Character input that is already decoded, so any encoding in the XML declaration is not
         * used to read the text.
         */
        public static com.zenrilin.configurator.inventory0001.InventoryDocument parse(java.io.Reader r) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.zenrilin.configurator.inventory0001.InventoryDocument) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( r, com.zenrilin.configurator.inventory0001.InventoryDocument.type, null ); }
        
        public static com.zenrilin.configurator.inventory0001.InventoryDocument parse(java.io.Reader r, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.zenrilin.configurator.inventory0001.InventoryDocument) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( r, com.zenrilin.configurator.inventory0001.InventoryDocument.type, options ); }
        
        /**
         * Builds the document from a StAX reader's events and declares only XmlException.
         */
        public static com.zenrilin.configurator.inventory0001.InventoryDocument parse(javax.xml.stream.XMLStreamReader sr) throws org.apache.xmlbeans.XmlException {
          return (com.zenrilin.configurator.inventory0001.InventoryDocument) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( sr, com.zenrilin.configurator.inventory0001.InventoryDocument.type, null ); }
        
        public static com.zenrilin.configurator.inventory0001.InventoryDocument parse(javax.xml.stream.XMLStreamReader sr, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException {
          return (com.zenrilin.configurator.inventory0001.InventoryDocument) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( sr, com.zenrilin.configurator.inventory0001.InventoryDocument.type, options ); }
        
        /**
         * Converts an existing DOM node into this document type instead of parsing text; the root
         * check still applies.
         */
        public static com.zenrilin.configurator.inventory0001.InventoryDocument parse(org.w3c.dom.Node node) throws org.apache.xmlbeans.XmlException {
          return (com.zenrilin.configurator.inventory0001.InventoryDocument) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( node, com.zenrilin.configurator.inventory0001.InventoryDocument.type, null ); }
        
        public static com.zenrilin.configurator.inventory0001.InventoryDocument parse(org.w3c.dom.Node node, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException {
          return (com.zenrilin.configurator.inventory0001.InventoryDocument) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( node, com.zenrilin.configurator.inventory0001.InventoryDocument.type, options ); }
        
        /**
         * Reads through the XmlBeans XMLInputStream interface, which adds its own
         * XMLStreamException to the declared failures.
         */
        public static com.zenrilin.configurator.inventory0001.InventoryDocument parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return (com.zenrilin.configurator.inventory0001.InventoryDocument) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( xis, com.zenrilin.configurator.inventory0001.InventoryDocument.type, null ); }
        
        public static com.zenrilin.configurator.inventory0001.InventoryDocument parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return (com.zenrilin.configurator.inventory0001.InventoryDocument) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( xis, com.zenrilin.configurator.inventory0001.InventoryDocument.type, options ); }
        
        /**
         * Returns a stream that validates an inventory document against this schema type as it is
         * read, without building a document object.
         */
        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(org.apache.xmlbeans.xml.stream.XMLInputStream xis) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newValidatingXMLInputStream( xis, com.zenrilin.configurator.inventory0001.InventoryDocument.type, null ); }
        
        /**
         * Validating stream with caller options, for callers that need non-default validation
         * behaviour.
         */
        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(org.apache.xmlbeans.xml.stream.XMLInputStream xis, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newValidatingXMLInputStream( xis, com.zenrilin.configurator.inventory0001.InventoryDocument.type, options ); }
        
        private Factory() { } // No instance of this class allowed
    }
}
