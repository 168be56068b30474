/*
 * Describes an XML element that holds an ordered, repeatable sequence of NavStep children, bound
 * through Apache XMLBeans to a compiled schema type. The static type handle is resolved once, when
 * the interface is initialized, and every Factory method passes that same handle to the context
 * type loader so the returned object is typed as NavSteps. Accessors index NavStep children from
 * zero in document order. insertNewNavStep and addNewNavStep return a new empty child that callers
 * then fill through NavStep's setters, and after removeNavStep(i) the child that followed it takes
 * index i.
 */
package com.zenrilin.configurator.navigation0000;

/**
 * An XML NavSteps.
 *
 * This is a complex type.
 */
public interface NavSteps extends org.apache.xmlbeans.XmlObject
{
    /**
     * Looked up from a named type system on this interface's own class loader, during interface
     * initialization. The lookup therefore runs once, and all Factory methods below reuse this
     * SchemaType instance instead of resolving it on each call.
     */
    public static final org.apache.xmlbeans.SchemaType type = (org.apache.xmlbeans.SchemaType)
        org.apache.xmlbeans.XmlBeans.typeSystemForClassLoader(NavSteps.class.getClassLoader(), "schemaorg_apache_xmlbeans.system.sA8888BA3784C2AF9105F86D67A2D96C5").resolveHandle("navsteps6c9dtype");
    
    /**
     * Gets array of all "NavStep" elements
     */
    com.zenrilin.configurator.navigation0000.NavStep[] getNavStepArray();
    
    /**
     * Gets ith "NavStep" element
     */
    com.zenrilin.configurator.navigation0000.NavStep getNavStepArray(int i);
    
    /**
     * Returns number of "NavStep" element
     */
    int sizeOfNavStepArray();
    
    /**
     * Sets array of all "NavStep" element
     */
    void setNavStepArray(com.zenrilin.configurator.navigation0000.NavStep[] navStepArray);
    
    /**
     * Sets ith "NavStep" element
     */
    void setNavStepArray(int i, com.zenrilin.configurator.navigation0000.NavStep navStep);
    
    /**
     * Inserts and returns a new empty value (as xml) as the ith "NavStep" element
     */
    com.zenrilin.configurator.navigation0000.NavStep insertNewNavStep(int i);
    
    /**
     * Appends and returns a new empty value (as xml) as the last "NavStep" element
     */
    com.zenrilin.configurator.navigation0000.NavStep addNewNavStep();
    
    /**
     * Removes the ith "NavStep" element
     */
    void removeNavStep(int i);
    
    /**
     * A factory class with static methods for creating instances
     * of this type.
     */
    
    public static final class Factory
    {
        /**
         * Creates a detached, empty NavSteps; children are then added with addNewNavStep or
         * insertNewNavStep. Here and in the other overloads without options, null is passed so the
         * loader uses its default options.
         */
        public static com.zenrilin.configurator.navigation0000.NavSteps newInstance() {
          return (com.zenrilin.configurator.navigation0000.NavSteps) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newInstance( com.zenrilin.configurator.navigation0000.NavSteps.type, null );
        }
        
        /**
         * Works like the no-argument form, but the caller's XmlOptions are applied when the
         * instance is created.
         */
        public static com.zenrilin.configurator.navigation0000.NavSteps newInstance(org.apache.xmlbeans.XmlOptions options) {
          return (com.zenrilin.configurator.navigation0000.NavSteps) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newInstance( com.zenrilin.configurator.navigation0000.NavSteps.type, options );
        }
        
        /** @param xmlAsString the string value to parse */
        public static com.zenrilin.configurator.navigation0000.NavSteps parse(java.lang.String xmlAsString) throws org.apache.xmlbeans.XmlException {
            // Parses an in-memory XML string and types the result as NavSteps. Text that is not
            // well-formed XML surfaces as XmlException, so the caller gets either a typed object
            // or an exception, never a partial result.
            return (com.zenrilin.configurator.navigation0000.NavSteps) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( xmlAsString, com.zenrilin.configurator.navigation0000.NavSteps.type, null );
        }
        
        /**
         * Same string parse, with caller options passed to the loader to change how the text is
         * loaded.
         */
        public static com.zenrilin.configurator.navigation0000.NavSteps parse(java.lang.String xmlAsString, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException {
            return (com.zenrilin.configurator.navigation0000.NavSteps) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( xmlAsString, com.zenrilin.configurator.navigation0000.NavSteps.type, options );
        }
        
        /** @param file the file from which to load an xml document */
        public static com.zenrilin.configurator.navigation0000.NavSteps parse(java.io.File file) throws org.apache.xmlbeans.XmlException, java.io.IOException {
            // Reads the whole file and parses it. Failures to read the file come back as
            // IOException, and failures in the XML content come back as XmlException.
            return (com.zenrilin.configurator.navigation0000.NavSteps) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( file, com.zenrilin.configurator.navigation0000.NavSteps.type, null );
        }
        
        /**
         * File variant that forwards the caller's options to the loader.
         */
        public static com.zenrilin.configurator.navigation0000.NavSteps parse(java.io.File file, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
            return (com.zenrilin.configurator.navigation0000.NavSteps) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( file, com.zenrilin.configurator.navigation0000.NavSteps.type, options );
        }
        
        public static com.zenrilin.configurator.navigation0000.NavSteps parse(java.net.URL u) throws org.apache.xmlbeans.XmlException, java.io.IOException {
            // Opens the URL and parses what it returns. Failures to open or read the resource
            // appear as IOException, separate from XmlException for bad content.
            return (com.zenrilin.configurator.navigation0000.NavSteps) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( u, com.zenrilin.configurator.navigation0000.NavSteps.type, null );
        }
        
        public static com.zenrilin.configurator.navigation0000.NavSteps parse(java.net.URL u, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
            // URL variant that forwards the caller's options.
            return (com.zenrilin.configurator.navigation0000.NavSteps) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( u, com.zenrilin.configurator.navigation0000.NavSteps.type, options );
        }
        
        public static com.zenrilin.configurator.navigation0000.NavSteps parse(java.io.InputStream is) throws org.apache.xmlbeans.XmlException, java.io.IOException {
            // Reads raw bytes, so the character encoding is taken from the XML content itself
            // rather than chosen by the caller.
            return (com.zenrilin.configurator.navigation0000.NavSteps) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( is, com.zenrilin.configurator.navigation0000.NavSteps.type, null );
        }
        
        public static com.zenrilin.configurator.navigation0000.NavSteps parse(java.io.InputStream is, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
            // Byte-stream variant that forwards the caller's options.
            return (com.zenrilin.configurator.navigation0000.NavSteps) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( is, com.zenrilin.configurator.navigation0000.NavSteps.type, options );
        }
        
        public static com.zenrilin.configurator.navigation0000.NavSteps parse(java.io.Reader r) throws org.apache.xmlbeans.XmlException, java.io.IOException {
            // Reads characters that the Reader has already decoded, so any encoding named in the
            // XML declaration does not affect how the characters are read.
            return (com.zenrilin.configurator.navigation0000.NavSteps) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( r, com.zenrilin.configurator.navigation0000.NavSteps.type, null );
        }
        
        public static com.zenrilin.configurator.navigation0000.NavSteps parse(java.io.Reader r, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
            // Character-stream variant that forwards the caller's options.
            return (com.zenrilin.configurator.navigation0000.NavSteps) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( r, com.zenrilin.configurator.navigation0000.NavSteps.type, options );
        }
        
        public static com.zenrilin.configurator.navigation0000.NavSteps parse(javax.xml.stream.XMLStreamReader sr) throws org.apache.xmlbeans.XmlException {
            // Builds NavSteps from a StAX reader, reading events from the reader's current
            // position. Only XmlException is declared, because reading is done through the StAX
            // API.
            return (com.zenrilin.configurator.navigation0000.NavSteps) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( sr, com.zenrilin.configurator.navigation0000.NavSteps.type, null );
        }
        
        public static com.zenrilin.configurator.navigation0000.NavSteps parse(javax.xml.stream.XMLStreamReader sr, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException {
            // StAX variant that forwards the caller's options.
            return (com.zenrilin.configurator.navigation0000.NavSteps) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( sr, com.zenrilin.configurator.navigation0000.NavSteps.type, options );
        }
        
        public static com.zenrilin.configurator.navigation0000.NavSteps parse(org.w3c.dom.Node node) throws org.apache.xmlbeans.XmlException {
            // Builds NavSteps from an existing DOM node instead of from serialized text.
            return (com.zenrilin.configurator.navigation0000.NavSteps) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( node, com.zenrilin.configurator.navigation0000.NavSteps.type, null );
        }
        
        public static com.zenrilin.configurator.navigation0000.NavSteps parse(org.w3c.dom.Node node, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException {
            // DOM variant that forwards the caller's options.
            return (com.zenrilin.configurator.navigation0000.NavSteps) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( node, com.zenrilin.configurator.navigation0000.NavSteps.type, options );
        }
        
        public static com.zenrilin.configurator.navigation0000.NavSteps parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          // Parses from the XMLBeans XMLInputStream event API. Errors in the stream itself appear
          // as XMLStreamException, separate from XmlException.
          return (com.zenrilin.configurator.navigation0000.NavSteps) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( xis, com.zenrilin.configurator.navigation0000.NavSteps.type, null );
        }
        
        public static com.zenrilin.configurator.navigation0000.NavSteps parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          // XMLInputStream variant that forwards the caller's options.
          return (com.zenrilin.configurator.navigation0000.NavSteps) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( xis, com.zenrilin.configurator.navigation0000.NavSteps.type, options );
        }
        
        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(org.apache.xmlbeans.xml.stream.XMLInputStream xis) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          // Wraps the given stream so that its events are checked against the NavSteps schema type
          // as they are read. It returns a stream rather than a parsed object, so the caller still
          // has to read the events.
          return org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newValidatingXMLInputStream( xis, com.zenrilin.configurator.navigation0000.NavSteps.type, null );
        }
        
        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(org.apache.xmlbeans.xml.stream.XMLInputStream xis, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          // Validating wrapper that also applies the caller's options.
          return org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newValidatingXMLInputStream( xis, com.zenrilin.configurator.navigation0000.NavSteps.type, options );
        }
        
        /**
         * All members are static, so the class only groups entry points keyed to NavSteps.type.
         */
        private Factory() { } // No instance of this class allowed
    }
}
