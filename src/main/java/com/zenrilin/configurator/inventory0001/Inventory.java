package com.zenrilin.configurator.inventory0001;

/**
 * An XML Inventory type.
 *
 * This is a complex type.
 */
public interface Inventory extends org.apache.xmlbeans.XmlObject
{
    /**
     * Resolved once from the schema resources visible to this interface's class loader. A missing
     * type system or handle fails initialisation for good. TableSequence and ID are optional
     * attributes with int getters. An int cannot show absence, so check isSetTableSequence or
     * isSetId before trusting the value. On the xml side TableSequence is NonNegativeInt32 and ID
     * is Int32WithMinus1. FunctionIDs reads and writes as one String; only xgetFunctionIds and
     * xsetFunctionIds see it as ListOfIntegers. FldFormData is an optional element, so test
     * isSetFldFormData before relying on getFldFormData. Field repeats, and indexes for
     * getFieldArray(i), setFieldArray(i, ...) and removeField(i) run from 0 to sizeOfFieldArray()
     * minus one. For example, with three Field elements the valid indexes are 0, 1 and 2.
     */
    public static final org.apache.xmlbeans.SchemaType type = (org.apache.xmlbeans.SchemaType)
        org.apache.xmlbeans.XmlBeans.typeSystemForClassLoader(Inventory.class.getClassLoader(), "schemaorg_apache_xmlbeans.system.sA8888BA3784C2AF9105F86D67A2D96C5").resolveHandle("inventoryd6adtype");
    
    /**
     * Gets the "Type" attribute
     */
    com.zenrilin.configurator.inventory0001.Type.Enum getType();
    
    /**
     * Gets (as xml) the "Type" attribute
     */
    com.zenrilin.configurator.inventory0001.Type xgetType();
    
    /**
     * Sets the "Type" attribute
     */
    void setType(com.zenrilin.configurator.inventory0001.Type.Enum type);
    
    /**
     * Sets (as xml) the "Type" attribute
     */
    void xsetType(com.zenrilin.configurator.inventory0001.Type type);
    
    /**
     * Gets the "TableSequence" attribute
     */
    int getTableSequence();
    
    /**
     * Gets (as xml) the "TableSequence" attribute
     */
    com.zenrilin.configurator.xsdutility.NonNegativeInt32 xgetTableSequence();
    
    /**
     * True if has "TableSequence" attribute
     */
    boolean isSetTableSequence();
    
    /**
     * Sets the "TableSequence" attribute
     */
    void setTableSequence(int tableSequence);
    
    /**
     * Sets (as xml) the "TableSequence" attribute
     */
    void xsetTableSequence(com.zenrilin.configurator.xsdutility.NonNegativeInt32 tableSequence);
    
    /**
     * Unsets the "TableSequence" attribute
     */
    void unsetTableSequence();
    
    /**
     * Gets the "FunctionIDs" attribute
     */
    java.lang.String getFunctionIds();
    
    /**
     * Gets (as xml) the "FunctionIDs" attribute
     */
    com.zenrilin.configurator.xsdutility.ListOfIntegers xgetFunctionIds();
    
    /**
     * Sets the "FunctionIDs" attribute
     */
    void setFunctionIds(java.lang.String functionIds);
    
    /**
     * Sets (as xml) the "FunctionIDs" attribute
     */
    void xsetFunctionIds(com.zenrilin.configurator.xsdutility.ListOfIntegers functionIds);
    
    /**
     * Gets the "RSCTableName" element
     */
    java.lang.String getRscTableName();
    
    /**
     * Gets (as xml) the "RSCTableName" element
     */
    org.apache.xmlbeans.XmlNormalizedString xgetRscTableName();
    
    /**
     * Sets the "RSCTableName" element
     */
    void setRscTableName(java.lang.String rscTableName);
    
    /**
     * Sets (as xml) the "RSCTableName" element
     */
    void xsetRscTableName(org.apache.xmlbeans.XmlNormalizedString rscTableName);
    
    /**
     * Gets the "RSCParentTableName" element
     */
    java.lang.String getRscParentTableName();
    
    /**
     * Gets (as xml) the "RSCParentTableName" element
     */
    org.apache.xmlbeans.XmlNormalizedString xgetRscParentTableName();
    
    /**
     * Sets the "RSCParentTableName" element
     */
    void setRscParentTableName(java.lang.String rscParentTableName);
    
    /**
     * Sets (as xml) the "RSCParentTableName" element
     */
    void xsetRscParentTableName(org.apache.xmlbeans.XmlNormalizedString rscParentTableName);
    
    /**
     * Gets the "RSCTableDescription" element
     */
    java.lang.String getRscTableDescription();
    
    /**
     * Gets (as xml) the "RSCTableDescription" element
     */
    org.apache.xmlbeans.XmlNormalizedString xgetRscTableDescription();
    
    /**
     * Sets the "RSCTableDescription" element
     */
    void setRscTableDescription(java.lang.String rscTableDescription);
    
    /**
     * Sets (as xml) the "RSCTableDescription" element
     */
    void xsetRscTableDescription(org.apache.xmlbeans.XmlNormalizedString rscTableDescription);
    
    /**
     * Gets the "FldFormData" element
     */
    com.zenrilin.configurator.inventory0001.FldFormData getFldFormData();
    
    /**
     * True if has "FldFormData" element
     */
    boolean isSetFldFormData();
    
    /**
     * Sets the "FldFormData" element
     */
    void setFldFormData(com.zenrilin.configurator.inventory0001.FldFormData fldFormData);
    
    /**
     * Appends and returns a new empty "FldFormData" element
     */
    com.zenrilin.configurator.inventory0001.FldFormData addNewFldFormData();
    
    /**
     * Unsets the "FldFormData" element
     */
    void unsetFldFormData();
    
    /**
     * Gets array of all "Field" elements
     */
    com.zenrilin.configurator.inventory0001.Field[] getFieldArray();
    
    /**
     * Gets ith "Field" element
     */
    com.zenrilin.configurator.inventory0001.Field getFieldArray(int i);
    
    /**
     * Returns number of "Field" element
     */
    int sizeOfFieldArray();
    
    /**
     * Sets array of all "Field" element
     */
    void setFieldArray(com.zenrilin.configurator.inventory0001.Field[] fieldArray);
    
    /**
     * Sets ith "Field" element
     */
    void setFieldArray(int i, com.zenrilin.configurator.inventory0001.Field field);
    
    /**
     * Inserts and returns a new empty value (as xml) as the ith "Field" element
     */
    com.zenrilin.configurator.inventory0001.Field insertNewField(int i);
    
    /**
     * Appends and returns a new empty value (as xml) as the last "Field" element
     */
    com.zenrilin.configurator.inventory0001.Field addNewField();
    
    /**
     * Removes the ith "Field" element
     */
    void removeField(int i);
    
    /**
     * Gets the "ID" attribute
     */
    int getId();
    
    /**
     * Gets (as xml) the "ID" attribute
     */
    com.zenrilin.configurator.xsdutility.Int32WithMinus1 xgetId();
    
    /**
     * True if has "ID" attribute
     */
    boolean isSetId();
    
    /**
     * Sets the "ID" attribute
     */
    void setId(int id);
    
    /**
     * Sets (as xml) the "ID" attribute
     */
    void xsetId(com.zenrilin.configurator.xsdutility.Int32WithMinus1 id);
    
    /**
     * Unsets the "ID" attribute
     */
    void unsetId();
    
    /**
     * A factory class with static methods for creating instances
     * of this type.
     */
    
    public static final class Factory
    {
        /**
         * Created through the thread's context class loader, not the loader that resolved the type
         * constant, so both must see the schema resources. A new instance has no attributes, no
         * FldFormData and no Field elements.
         */
        public static com.zenrilin.configurator.inventory0001.Inventory newInstance() {
          return (com.zenrilin.configurator.inventory0001.Inventory) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newInstance( com.zenrilin.configurator.inventory0001.Inventory.type, null ); }
        
        /**
         * The options are passed to the loader unchanged. Null in the other overload means
         * defaults.
         */
        public static com.zenrilin.configurator.inventory0001.Inventory newInstance(org.apache.xmlbeans.XmlOptions options) {
          return (com.zenrilin.configurator.inventory0001.Inventory) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newInstance( com.zenrilin.configurator.inventory0001.Inventory.type, options ); }
        
        /** @param xmlAsString the string value to parse */
        public static com.zenrilin.configurator.inventory0001.Inventory parse(java.lang.String xmlAsString) throws org.apache.xmlbeans.XmlException {
          // The result is not validated against the schema. A TableSequence below zero or a
          // malformed FunctionIDs list is only caught by validate().
          return (com.zenrilin.configurator.inventory0001.Inventory) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( xmlAsString, com.zenrilin.configurator.inventory0001.Inventory.type, null ); }
        
        /**
         * The options govern loading, for example keeping line numbers for later error messages.
         */
        public static com.zenrilin.configurator.inventory0001.Inventory parse(java.lang.String xmlAsString, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException {
          return (com.zenrilin.configurator.inventory0001.Inventory) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( xmlAsString, com.zenrilin.configurator.inventory0001.Inventory.type, options ); }
        
        /** @param file the file from which to load an xml document */
        public static com.zenrilin.configurator.inventory0001.Inventory parse(java.io.File file) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          // The loader opens the file itself. IO problems surface as IOException, and content
          // problems as XmlException.
          return (com.zenrilin.configurator.inventory0001.Inventory) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( file, com.zenrilin.configurator.inventory0001.Inventory.type, null ); }
        
        public static com.zenrilin.configurator.inventory0001.Inventory parse(java.io.File file, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.zenrilin.configurator.inventory0001.Inventory) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( file, com.zenrilin.configurator.inventory0001.Inventory.type, options ); }
        
        /**
         * Fetching the URL can fail with IOException before any XML is read.
         */
        public static com.zenrilin.configurator.inventory0001.Inventory parse(java.net.URL u) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.zenrilin.configurator.inventory0001.Inventory) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( u, com.zenrilin.configurator.inventory0001.Inventory.type, null ); }
        
        public static com.zenrilin.configurator.inventory0001.Inventory parse(java.net.URL u, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.zenrilin.configurator.inventory0001.Inventory) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( u, com.zenrilin.configurator.inventory0001.Inventory.type, options ); }
        
        /**
         * Raw bytes are decoded using the XML declaration or byte-order mark.
         */
        public static com.zenrilin.configurator.inventory0001.Inventory parse(java.io.InputStream is) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.zenrilin.configurator.inventory0001.Inventory) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( is, com.zenrilin.configurator.inventory0001.Inventory.type, null ); }
        
        public static com.zenrilin.configurator.inventory0001.Inventory parse(java.io.InputStream is, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.zenrilin.configurator.inventory0001.Inventory) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( is, com.zenrilin.configurator.inventory0001.Inventory.type, options ); }
        
        /**
         * Characters are already decoded, so an encoding named in the XML declaration plays no
         * part.
         */
        public static com.zenrilin.configurator.inventory0001.Inventory parse(java.io.Reader r) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.zenrilin.configurator.inventory0001.Inventory) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( r, com.zenrilin.configurator.inventory0001.Inventory.type, null ); }
        
        public static com.zenrilin.configurator.inventory0001.Inventory parse(java.io.Reader r, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.zenrilin.configurator.inventory0001.Inventory) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( r, com.zenrilin.configurator.inventory0001.Inventory.type, options ); }
        
        /**
         * Only XmlException is declared, so checked failures from the reader arrive wrapped in it.
         */
        public static com.zenrilin.configurator.inventory0001.Inventory parse(javax.xml.stream.XMLStreamReader sr) throws org.apache.xmlbeans.XmlException {
          return (com.zenrilin.configurator.inventory0001.Inventory) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( sr, com.zenrilin.configurator.inventory0001.Inventory.type, null ); }
        
        public static com.zenrilin.configurator.inventory0001.Inventory parse(javax.xml.stream.XMLStreamReader sr, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException {
          return (com.zenrilin.configurator.inventory0001.Inventory) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( sr, com.zenrilin.configurator.inventory0001.Inventory.type, options ); }
        
        /**
         * Works from an existing DOM tree, with no IO or encoding step.
         */
        public static com.zenrilin.configurator.inventory0001.Inventory parse(org.w3c.dom.Node node) throws org.apache.xmlbeans.XmlException {
          return (com.zenrilin.configurator.inventory0001.Inventory) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( node, com.zenrilin.configurator.inventory0001.Inventory.type, null ); }
        
        public static com.zenrilin.configurator.inventory0001.Inventory parse(org.w3c.dom.Node node, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException {
          return (com.zenrilin.configurator.inventory0001.Inventory) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( node, com.zenrilin.configurator.inventory0001.Inventory.type, options ); }
        
        /**
         * Errors from this event stream surface as XMLStreamException, not IOException.
         */
        public static com.zenrilin.configurator.inventory0001.Inventory parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return (com.zenrilin.configurator.inventory0001.Inventory) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( xis, com.zenrilin.configurator.inventory0001.Inventory.type, null ); }
        
        public static com.zenrilin.configurator.inventory0001.Inventory parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return (com.zenrilin.configurator.inventory0001.Inventory) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( xis, com.zenrilin.configurator.inventory0001.Inventory.type, options ); }
        
        /**
         * Returns a stream that checks events against the Inventory type while being read.
         * Problems appear during reading rather than when this method returns.
         */
        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(org.apache.xmlbeans.xml.stream.XMLInputStream xis) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newValidatingXMLInputStream( xis, com.zenrilin.configurator.inventory0001.Inventory.type, null ); }
        
        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(org.apache.xmlbeans.xml.stream.XMLInputStream xis, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newValidatingXMLInputStream( xis, com.zenrilin.configurator.inventory0001.Inventory.type, options ); }
        
        private Factory() { } // No instance of this class allowed
    }
}
