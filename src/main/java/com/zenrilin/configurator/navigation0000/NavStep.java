package com.zenrilin.configurator.navigation0000;

/**
 * An XML NavStep.
 *
 * This is a complex type.
 */
public interface NavStep extends org.apache.xmlbeans.XmlObject
{
    /**
     * The schema type for NavStep, looked up once when the interface is first initialized. The
     * lookup goes through the class loader that loaded NavStep, so the schema type system
     * resources must be visible to that loader. If they are not, initialization fails and every
     * use of this interface fails with it. Only FromSectionId and Parameter9 have isSet and unset,
     * so they are the only values that can be left absent through this interface. All values are
     * schema normalized strings, whose rules turn tabs and line breaks into spaces.
     */
    public static final org.apache.xmlbeans.SchemaType type = (org.apache.xmlbeans.SchemaType)
        org.apache.xmlbeans.XmlBeans.typeSystemForClassLoader(NavStep.class.getClassLoader(), "schemaorg_apache_xmlbeans.system.sA8888BA3784C2AF9105F86D67A2D96C5").resolveHandle("navstep83actype");
    
    /**
     * Gets the "Mode" value
     */
    java.lang.String getMode();
    
    /**
     * Gets (as xml) the "Mode" value
     */
    org.apache.xmlbeans.XmlNormalizedString xgetMode();
    
    /**
     * Sets the "Mode" value
     */
    void setMode(java.lang.String mode);
    
    /**
     * Sets (as xml) the "Mode" value
     */
    void xsetMode(org.apache.xmlbeans.XmlNormalizedString mode);
    
    /**
     * Gets the "PreAction" value
     */
    java.lang.String getPreAction();
    
    /**
     * Gets (as xml) the "PreAction" value
     */
    org.apache.xmlbeans.XmlNormalizedString xgetPreAction();
    
    /**
     * Sets the "PreAction" value
     */
    void setPreAction(java.lang.String preAction);
    
    /**
     * Sets (as xml) the "PreAction" value
     */
    void xsetPreAction(org.apache.xmlbeans.XmlNormalizedString preAction);
    
    /**
     * Gets the "Action" value
     */
    java.lang.String getAction();
    
    /**
     * Gets (as xml) the "Action" value
     */
    org.apache.xmlbeans.XmlNormalizedString xgetAction();
    
    /**
     * Sets the "Action" value
     */
    void setAction(java.lang.String action);
    
    /**
     * Sets (as xml) the "Action" value
     */
    void xsetAction(org.apache.xmlbeans.XmlNormalizedString action);
    
    /**
     * Gets the "PostAction" value
     */
    java.lang.String getPostAction();
    
    /**
     * Gets (as xml) the "PostAction" value
     */
    org.apache.xmlbeans.XmlNormalizedString xgetPostAction();
    
    /**
     * Sets the "PostAction" value
     */
    void setPostAction(java.lang.String postAction);
    
    /**
     * Sets (as xml) the "PostAction" value
     */
    void xsetPostAction(org.apache.xmlbeans.XmlNormalizedString postAction);
    
    /**
     * Gets the "FromSectionId" value
     */
    java.lang.String getFromSectionId();
    
    /**
     * Gets (as xml) the "FromSectionId" value
     */
    org.apache.xmlbeans.XmlNormalizedString xgetFromSectionId();
    
    /**
     * True if has "FromSectionId" value
     */
    boolean isSetFromSectionId();
    
    /**
     * Sets the "FromSectionId" value
     */
    void setFromSectionId(java.lang.String fromSectionId);
    
    /**
     * Sets (as xml) the "FromSectionId" value
     */
    void xsetFromSectionId(org.apache.xmlbeans.XmlNormalizedString fromSectionId);
    
    /**
     * Unsets the "FromSectionId" value
     */
    void unsetFromSectionId();
    
    /**
     * Gets the "ToSectionId" value
     */
    java.lang.String getToSectionId();
    
    /**
     * Gets (as xml) the "ToSectionId" value
     */
    org.apache.xmlbeans.XmlNormalizedString xgetToSectionId();
    
    /**
     * Sets the "ToSectionId" value
     */
    void setToSectionId(java.lang.String toSectionId);
    
    /**
     * Sets (as xml) the "ToSectionId" value
     */
    void xsetToSectionId(org.apache.xmlbeans.XmlNormalizedString toSectionId);
    
    /**
     * Gets the "Parameter1" value
     */
    java.lang.String getParameter1();
    
    /**
     * Gets (as xml) the "Parameter1" value
     */
    org.apache.xmlbeans.XmlNormalizedString xgetParameter1();
    
    /**
     * Sets the "Parameter1" value
     */
    void setParameter1(java.lang.String parameter1);
    
    /**
     * Sets (as xml) the "Parameter1" value
     */
    void xsetParameter1(org.apache.xmlbeans.XmlNormalizedString parameter1);
    
    /**
     * Gets the "Parameter2" value
     */
    java.lang.String getParameter2();
    
    /**
     * Gets (as xml) the "Parameter2" value
     */
    org.apache.xmlbeans.XmlNormalizedString xgetParameter2();
    
    /**
     * Sets the "Parameter2" value
     */
    void setParameter2(java.lang.String parameter2);
    
    /**
     * Sets (as xml) the "Parameter2" value
     */
    void xsetParameter2(org.apache.xmlbeans.XmlNormalizedString parameter2);
    
    /**
     * Gets the "Parameter3" value
     */
    java.lang.String getParameter3();
    
    /**
     * Gets (as xml) the "Parameter3" value
     */
    org.apache.xmlbeans.XmlNormalizedString xgetParameter3();
    
    /**
     * Sets the "Parameter3" value
     */
    void setParameter3(java.lang.String parameter3);
    
    /**
     * Sets (as xml) the "Parameter3" value
     */
    void xsetParameter3(org.apache.xmlbeans.XmlNormalizedString parameter3);
    
    /**
     * Gets the "Parameter4" value
     */
    java.lang.String getParameter4();
    
    /**
     * Gets (as xml) the "Parameter4" value
     */
    org.apache.xmlbeans.XmlNormalizedString xgetParameter4();
    
    /**
     * Sets the "Parameter4" value
     */
    void setParameter4(java.lang.String parameter4);
    
    /**
     * Sets (as xml) the "Parameter4" value
     */
    void xsetParameter4(org.apache.xmlbeans.XmlNormalizedString parameter4);
    
    /**
     * Gets the "Parameter5" value
     */
    java.lang.String getParameter5();
    
    /**
     * Gets (as xml) the "Parameter5" value
     */
    org.apache.xmlbeans.XmlNormalizedString xgetParameter5();
    
    /**
     * Sets the "Parameter5" value
     */
    void setParameter5(java.lang.String parameter5);
    
    /**
     * Sets (as xml) the "Parameter5" value
     */
    void xsetParameter5(org.apache.xmlbeans.XmlNormalizedString parameter5);
    
    /**
     * Gets the "Parameter6" value
     */
    java.lang.String getParameter6();
    
    /**
     * Gets (as xml) the "Parameter6" value
     */
    org.apache.xmlbeans.XmlNormalizedString xgetParameter6();
    
    /**
     * Sets the "Parameter6" value
     */
    void setParameter6(java.lang.String parameter6);
    
    /**
     * Sets (as xml) the "Parameter6" value
     */
    void xsetParameter6(org.apache.xmlbeans.XmlNormalizedString parameter6);
    
    /**
     * Gets the "Parameter7" value
     */
    java.lang.String getParameter7();
    
    /**
     * Gets (as xml) the "Parameter7" value
     */
    org.apache.xmlbeans.XmlNormalizedString xgetParameter7();
    
    /**
     * Sets the "Parameter7" value
     */
    void setParameter7(java.lang.String parameter7);
    
    /**
     * Sets (as xml) the "Parameter7" value
     */
    void xsetParameter7(org.apache.xmlbeans.XmlNormalizedString parameter7);
    
    /**
     * Gets the "Parameter8" value
     */
    java.lang.String getParameter8();
    
    /**
     * Gets (as xml) the "Parameter8" value
     */
    org.apache.xmlbeans.XmlNormalizedString xgetParameter8();
    
    /**
     * Sets the "Parameter8" value
     */
    void setParameter8(java.lang.String parameter8);
    
    /**
     * Sets (as xml) the "Parameter8" value
     */
    void xsetParameter8(org.apache.xmlbeans.XmlNormalizedString parameter8);
    
    /**
     * Gets the "Parameter9" value
     */
    java.lang.String getParameter9();
    
    /**
     * Gets (as xml) the "Parameter9" value
     */
    org.apache.xmlbeans.XmlNormalizedString xgetParameter9();
    
    /**
     * True if has "Parameter9" value
     */
    boolean isSetParameter9();
    
    /**
     * Sets the "Parameter9" value
     */
    void setParameter9(java.lang.String parameter9);
    
    /**
     * Sets (as xml) the "Parameter9" value
     */
    void xsetParameter9(org.apache.xmlbeans.XmlNormalizedString parameter9);
    
    /**
     * Unsets the "Parameter9" value
     */
    void unsetParameter9();
    
    /**
     * Gets the "SearchAttribute" value
     */
    java.lang.String getSearchAttribute();
    
    /**
     * Gets (as xml) the "SearchAttribute" value
     */
    org.apache.xmlbeans.XmlNormalizedString xgetSearchAttribute();
    
    /**
     * Sets the "SearchAttribute" value
     */
    void setSearchAttribute(java.lang.String searchAttribute);
    
    /**
     * Sets (as xml) the "SearchAttribute" value
     */
    void xsetSearchAttribute(org.apache.xmlbeans.XmlNormalizedString searchAttribute);
    
    /**
     * A factory class with static methods for creating instances
     * of this type.
     */
    
    public static final class Factory
    {
        /**
         * Creates an empty NavStep with none of its values set. The type loader comes from the
         * current thread's context class loader, while the explicit type says what to build.
         * Passing null options gives the default behaviour. The new object has no Mode, Action or
         * other values yet, so it does not match the schema until they are set.
         */
        public static com.zenrilin.configurator.navigation0000.NavStep newInstance() {
          return (com.zenrilin.configurator.navigation0000.NavStep) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newInstance( com.zenrilin.configurator.navigation0000.NavStep.type, null );
        }
        
        /**
         * Same as the no-argument form but with caller options. Passing null behaves exactly like
         * that form, which passes null itself.
         */
        public static com.zenrilin.configurator.navigation0000.NavStep newInstance(org.apache.xmlbeans.XmlOptions options) {
          return (com.zenrilin.configurator.navigation0000.NavStep) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newInstance( com.zenrilin.configurator.navigation0000.NavStep.type, options );
        }
        
        /** @param xmlAsString the string value to parse */
        public static com.zenrilin.configurator.navigation0000.NavStep parse(java.lang.String xmlAsString) throws org.apache.xmlbeans.XmlException {
            // Parses complete XML text as a NavStep, and malformed text raises XmlException.
            // Parsing alone does not confirm that values like Mode or Action are present; call
            // validate() on the result for that. The cast relies on the loader building an object
            // of the type passed in.
            return (com.zenrilin.configurator.navigation0000.NavStep) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( xmlAsString, com.zenrilin.configurator.navigation0000.NavStep.type, null );
        }
        
        public static com.zenrilin.configurator.navigation0000.NavStep parse(java.lang.String xmlAsString, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException {
            // Options go to the loader unchanged, and null behaves like the single-argument form.
            return (com.zenrilin.configurator.navigation0000.NavStep) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( xmlAsString, com.zenrilin.configurator.navigation0000.NavStep.type, options );
        }
        
        /** @param file the file from which to load an xml document */
        public static com.zenrilin.configurator.navigation0000.NavStep parse(java.io.File file) throws org.apache.xmlbeans.XmlException, java.io.IOException {
            // Reads and parses the whole file. Failures to read raise IOException and bad content
            // raises XmlException, so callers must handle both.
            return (com.zenrilin.configurator.navigation0000.NavStep) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( file, com.zenrilin.configurator.navigation0000.NavStep.type, null );
        }
        
        public static com.zenrilin.configurator.navigation0000.NavStep parse(java.io.File file, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
            // Same as the file form, with options handed to the loader as given.
            return (com.zenrilin.configurator.navigation0000.NavStep) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( file, com.zenrilin.configurator.navigation0000.NavStep.type, options );
        }
        
        public static com.zenrilin.configurator.navigation0000.NavStep parse(java.net.URL u) throws org.apache.xmlbeans.XmlException, java.io.IOException {
            // Fetches the content behind the URL and parses it. Failures to reach or read it raise
            // IOException.
            return (com.zenrilin.configurator.navigation0000.NavStep) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( u, com.zenrilin.configurator.navigation0000.NavStep.type, null );
        }
        
        public static com.zenrilin.configurator.navigation0000.NavStep parse(java.net.URL u, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
            return (com.zenrilin.configurator.navigation0000.NavStep) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( u, com.zenrilin.configurator.navigation0000.NavStep.type, options );
        }
        
        public static com.zenrilin.configurator.navigation0000.NavStep parse(java.io.InputStream is) throws org.apache.xmlbeans.XmlException, java.io.IOException {
            // The character encoding is taken from the XML itself, from its declaration or byte
            // order mark. This differs from the Reader form.
            return (com.zenrilin.configurator.navigation0000.NavStep) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( is, com.zenrilin.configurator.navigation0000.NavStep.type, null );
        }
        
        public static com.zenrilin.configurator.navigation0000.NavStep parse(java.io.InputStream is, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
            return (com.zenrilin.configurator.navigation0000.NavStep) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( is, com.zenrilin.configurator.navigation0000.NavStep.type, options );
        }
        
        public static com.zenrilin.configurator.navigation0000.NavStep parse(java.io.Reader r) throws org.apache.xmlbeans.XmlException, java.io.IOException {
            // The Reader already supplies characters, so an encoding named in the XML declaration
            // plays no part in decoding.
            return (com.zenrilin.configurator.navigation0000.NavStep) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( r, com.zenrilin.configurator.navigation0000.NavStep.type, null );
        }
        
        public static com.zenrilin.configurator.navigation0000.NavStep parse(java.io.Reader r, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
            return (com.zenrilin.configurator.navigation0000.NavStep) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( r, com.zenrilin.configurator.navigation0000.NavStep.type, options );
        }
        
        public static com.zenrilin.configurator.navigation0000.NavStep parse(javax.xml.stream.XMLStreamReader sr) throws org.apache.xmlbeans.XmlException {
            // Builds a NavStep from events pulled from a StAX reader that the caller supplies.
            return (com.zenrilin.configurator.navigation0000.NavStep) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( sr, com.zenrilin.configurator.navigation0000.NavStep.type, null );
        }
        
        public static com.zenrilin.configurator.navigation0000.NavStep parse(javax.xml.stream.XMLStreamReader sr, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException {
            return (com.zenrilin.configurator.navigation0000.NavStep) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( sr, com.zenrilin.configurator.navigation0000.NavStep.type, options );
        }
        
        public static com.zenrilin.configurator.navigation0000.NavStep parse(org.w3c.dom.Node node) throws org.apache.xmlbeans.XmlException {
            // Builds a NavStep from an existing DOM node.
            return (com.zenrilin.configurator.navigation0000.NavStep) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( node, com.zenrilin.configurator.navigation0000.NavStep.type, null );
        }
        
        public static com.zenrilin.configurator.navigation0000.NavStep parse(org.w3c.dom.Node node, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException {
            return (com.zenrilin.configurator.navigation0000.NavStep) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( node, com.zenrilin.configurator.navigation0000.NavStep.type, options );
        }
        
        public static com.zenrilin.configurator.navigation0000.NavStep parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          // Besides XmlException, this form also throws XMLStreamException for errors raised by
          // the stream itself.
          return (com.zenrilin.configurator.navigation0000.NavStep) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( xis, com.zenrilin.configurator.navigation0000.NavStep.type, null );
        }
        
        public static com.zenrilin.configurator.navigation0000.NavStep parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return (com.zenrilin.configurator.navigation0000.NavStep) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( xis, com.zenrilin.configurator.navigation0000.NavStep.type, options );
        }
        
        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(org.apache.xmlbeans.xml.stream.XMLInputStream xis) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          // Returns a wrapping stream, not a NavStep. Events read through it are checked against
          // the NavStep type as reading goes on, so problems show up during reading rather than
          // before it starts.
          return org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newValidatingXMLInputStream( xis, com.zenrilin.configurator.navigation0000.NavStep.type, null );
        }
        
        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(org.apache.xmlbeans.xml.stream.XMLInputStream xis, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          // Same wrapping with caller options, and null gives the defaults.
          return org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newValidatingXMLInputStream( xis, com.zenrilin.configurator.navigation0000.NavStep.type, options );
        }
        
        private Factory() { } // No instance of this class allowed
    }
}
