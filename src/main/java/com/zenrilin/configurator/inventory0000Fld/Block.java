package com.zenrilin.configurator.inventory0000Fld;

/**
 * An XML element.
 *
 * This is a complex type.
 */
public interface Block extends org.apache.xmlbeans.XmlObject
{
    /**
     * Resolved once, when Block is first initialized, through the class loader that defined Block,
     * not the thread context loader the Factory methods use. The type-system name and handle must
     * match the compiled schema resources visible to that loader. If the lookup throws,
     * initialization fails, and later uses of Block's statics fail as well. Only Type and
     * TableSequence can be tested for presence and removed. TableSequence can also be nil, so for
     * it absent, nil and set are three separate states.
     */
    static final org.apache.xmlbeans.SchemaType type =
            (org.apache.xmlbeans.SchemaType)
            org.apache.xmlbeans.XmlBeans.typeSystemForClassLoader(
                    Block.class.getClassLoader(),
                    "schemaorg_apache_xmlbeans.system.sA8888BA3784C2AF9105F86D67A2D96C5").resolveHandle(
                    "block99cctype");

    /**
     * Gets the "Type" element.
     *
     * @return The value of the element.
     */
    java.lang.String getType();

    /**
     * Gets (as xml) the "Type" element.
     *
     * @return The (XML) value of the element.
     */
    org.apache.xmlbeans.XmlNormalizedString xgetType();

    /**
     * True if has "Type" element.
     */
    boolean isSetType();

    /**
     * Sets the "Type" element.
     *
     * @param type The value of the element.
     */
    void setType(java.lang.String type);

    /**
     * Sets (as xml) the "Type" element.
     *
     * @param type The (XML) value of the element.
     */
    void xsetType(org.apache.xmlbeans.XmlNormalizedString type);

    /**
     * Unsets the "Type" element.
     */
    void unsetType();

    /**
     * Gets the "TableSequence" element.
     *
     * @return The value of the element.
     */
    int getTableSequence();

    /**
     * Gets (as xml) the "TableSequence" element.
     *
     * @return The (XML) value of the element.
     */
    com.zenrilin.configurator.xsdutility.NonNegativeInt32 xgetTableSequence();

    /**
     * Tests for nil "TableSequence" element.
     *
     * @return Whether the nil value is set.
     */
    boolean isNilTableSequence();

    /**
     * True if has "TableSequence" element.
     */
    boolean isSetTableSequence();

    /**
     * Sets the "TableSequence" element.
     *
     * @param tableSequence The value of the element.
     */
    void setTableSequence(int tableSequence);

    /**
     * Sets (as xml) the "TableSequence" element.
     *
     * @param tableSequence The (XML) value of the element.
     */
    void xsetTableSequence(com.zenrilin.configurator.xsdutility.NonNegativeInt32 tableSequence);

    /**
     * Nils the "TableSequence" element.
     */
    void setNilTableSequence();

    /**
     * Unsets the "TableSequence" element.
     */
    void unsetTableSequence();

    /**
     * Gets the "Title" element.
     */
    java.lang.String getTitle();

    /**
     * Gets (as xml) the "Title" element.
     */
    org.apache.xmlbeans.XmlNormalizedString xgetTitle();

    /**
     * Sets the "Title" element.
     */
    void setTitle(java.lang.String title);

    /**
     * Sets (as xml) the "Title" element.
     */
    void xsetTitle(org.apache.xmlbeans.XmlNormalizedString title);

    /**
     * Gets the "FormName" element.
     */
    java.lang.String getFormName();

    /**
     * Gets (as xml) the "FormName" element.
     */
    org.apache.xmlbeans.XmlNormalizedString xgetFormName();

    /**
     * Sets the "FormName" element.
     */
    void setFormName(java.lang.String formName);

    /**
     * Sets (as xml) the "FormName" element.
     */
    void xsetFormName(org.apache.xmlbeans.XmlNormalizedString formName);

    /**
     * Gets the "FunctionId" element.
     */
    java.lang.String getFunctionId();

    /**
     * Gets (as xml) the "FunctionId" element.
     */
    com.zenrilin.configurator.xsdutility.ListOfIntegers xgetFunctionId();

    /**
     * Sets the "FunctionId" element.
     */
    void setFunctionId(java.lang.String functionId);

    /**
     * Sets (as xml) the "FunctionId" element.
     */
    void xsetFunctionId(com.zenrilin.configurator.xsdutility.ListOfIntegers functionId);

    /**
     * Gets the "FunctionName" element.
     */
    java.lang.String getFunctionName();

    /**
     * Gets (as xml) the "FunctionName" element.
     */
    org.apache.xmlbeans.XmlNormalizedString xgetFunctionName();

    /**
     * Sets the "FunctionName" element.
     */
    void setFunctionName(java.lang.String functionName);

    /**
     * Sets (as xml) the "FunctionName" element.
     */
    void xsetFunctionName(org.apache.xmlbeans.XmlNormalizedString functionName);

    /**
     * Gets the "MenuPath" element.
     */
    java.lang.String getMenuPath();

    /**
     * Gets (as xml) the "MenuPath" element.
     */
    org.apache.xmlbeans.XmlNormalizedString xgetMenuPath();

    /**
     * Sets the "MenuPath" element.
     */
    void setMenuPath(java.lang.String menuPath);

    /**
     * Sets (as xml) the "MenuPath" element.
     */
    void xsetMenuPath(org.apache.xmlbeans.XmlNormalizedString menuPath);

    /**
     * Gets the "BlockName" element.
     */
    java.lang.String getBlockName();

    /**
     * Gets (as xml) the "BlockName" element.
     */
    org.apache.xmlbeans.XmlNormalizedString xgetBlockName();

    /**
     * Sets the "BlockName" element.
     */
    void setBlockName(java.lang.String blockName);

    /**
     * Sets (as xml) the "BlockName" element.
     */
    void xsetBlockName(org.apache.xmlbeans.XmlNormalizedString blockName);

    /**
     * Gets the "RscTableName" element.
     */
    java.lang.String getRscTableName();

    /**
     * Gets (as xml) the "RscTableName" element.
     */
    org.apache.xmlbeans.XmlNormalizedString xgetRscTableName();

    /**
     * Sets the "RscTableName" element.
     */
    void setRscTableName(java.lang.String rscTableName);

    /**
     * Sets (as xml) the "RscTableName" element.
     */
    void xsetRscTableName(org.apache.xmlbeans.XmlNormalizedString rscTableName);

    /**
     * Gets the "RscParentTableName" element.
     */
    java.lang.String getRscParentTableName();

    /**
     * Gets (as xml) the "RscParentTableName" element.
     */
    org.apache.xmlbeans.XmlNormalizedString xgetRscParentTableName();

    /**
     * Sets the "RscParentTableName" element.
     */
    void setRscParentTableName(java.lang.String rscParentTableName);

    /**
     * Sets (as xml) the "RscParentTableName" element.
     */
    void xsetRscParentTableName(org.apache.xmlbeans.XmlNormalizedString rscParentTableName);

    /**
     * Gets the "RscTableDescription" element.
     */
    java.lang.String getRscTableDescription();

    /**
     * Gets (as xml) the "RscTableDescription" element.
     */
    org.apache.xmlbeans.XmlNormalizedString xgetRscTableDescription();

    /**
     * Sets the "RscTableDescription" element.
     */
    void setRscTableDescription(java.lang.String rscTableDescription);

    /**
     * Sets (as xml) the "RscTableDescription" element.
     */
    void xsetRscTableDescription(org.apache.xmlbeans.XmlNormalizedString rscTableDescription);

    /**
     * Gets the "Fields" element.
     */
    Fields getFields();

    /**
     * Sets the "Fields" element.
     */
    void setFields(Fields fields);

    /**
     * Appends and returns a new empty "Fields" element.
     */
    Fields addNewFields();

    /**
     * A factory class with static methods for creating instances
     * of this type.
     */
    public static final class Factory
    {
        /**
         * Returns a new Block of type with no child elements set, using default options.
         */
        public static Block newInstance()
        {
            // Null options selects the loader's defaults. The options overload below gives the
            // same result when it is handed null.
            return (Block) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newInstance(type, null );
        }

        /**
         * Same as newInstance() but with caller options; null options gives the same result as the
         * no-argument form.
         */
        public static Block newInstance( org.apache.xmlbeans.XmlOptions options )
        {
            return (Block)
                    org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newInstance(type, options);
        }

        /**
         * Parses the whole string as an instance of type. Malformed XML raises XmlException and
         * nothing is returned. Parsing does not check the content against the schema. Limits such
         * as TableSequence being a NonNegativeInt32 are enforced only when validate() is called on
         * the result.
         */
        public static Block parse( java.lang.String xmlAsString) throws org.apache.xmlbeans.XmlException
        {
            return (Block)
                    org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(xmlAsString, type, null);
        }

        /**
         * Options pass through unchanged; null behaves like parse(String).
         */
        public static Block parse( java.lang.String xmlAsString, org.apache.xmlbeans.XmlOptions options ) throws org.apache.xmlbeans.XmlException
        {
            return (Block)
                    org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(xmlAsString, type, options);
        }

        /**
         * Reading the file can fail with IOException. This is kept apart from XmlException, which
         * signals content that cannot be parsed.
         */
        public static Block parse(
                java.io.File file)
                throws org.apache.xmlbeans.XmlException, java.io.IOException
        {
            return (Block)
                    org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(file, type, null);
        }

        public static Block parse(
                java.io.File file,
                org.apache.xmlbeans.XmlOptions options)
                throws org.apache.xmlbeans.XmlException, java.io.IOException
        {
            return (Block)
                    org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(file, type, options);
        }

        /**
         * Fetching the URL content can fail with IOException before any XML is read.
         */
        public static Block parse(java.net.URL u)
                throws org.apache.xmlbeans.XmlException, java.io.IOException
        {
            return (Block)
                    org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(u, type, null);
        }

        public static Block parse(java.net.URL u, org.apache.xmlbeans.XmlOptions options)
                throws org.apache.xmlbeans.XmlException, java.io.IOException
        {
            return (Block)
                    org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(u, type, options);
        }

        /**
         * The parser decodes the bytes itself, so with default options the encoding comes from the
         * document, not from the caller.
         */
        public static Block parse(java.io.InputStream is)
                throws org.apache.xmlbeans.XmlException, java.io.IOException
        {
            return (Block)
                    org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(is, type, null);
        }

        public static Block parse(
                java.io.InputStream is,
                org.apache.xmlbeans.XmlOptions options)
                throws org.apache.xmlbeans.XmlException, java.io.IOException
        {
            return (Block)
                    org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(is, type, options);
        }

        /**
         * The Reader supplies characters already decoded, so an encoding named in the XML
         * declaration does not change how they are read.
         */
        public static Block parse(java.io.Reader r)
                throws org.apache.xmlbeans.XmlException, java.io.IOException
        {
            return (Block)
                    org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(r, type, null);
        }

        public static Block parse(java.io.Reader r, org.apache.xmlbeans.XmlOptions options)
                throws org.apache.xmlbeans.XmlException, java.io.IOException
        {
            return (Block)
                    org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(r, type, options);
        }

        /**
         * Reads from a StAX reader; this overload declares only XmlException, not IOException.
         */
        public static Block parse(javax.xml.stream.XMLStreamReader sr)
                throws org.apache.xmlbeans.XmlException
        {
            return (Block)
                    org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(sr, type, null);
        }

        public static Block parse(
                javax.xml.stream.XMLStreamReader sr,
                org.apache.xmlbeans.XmlOptions options)
                throws org.apache.xmlbeans.XmlException
        {
            return (Block)
                    org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(sr, type, options);
        }

        /**
         * Builds the Block from an existing DOM node instead of serialized text.
         */
        public static Block parse(org.w3c.dom.Node node)
                throws org.apache.xmlbeans.XmlException
        {
            return (Block)
                    org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(node, type, null);
        }

        public static Block parse(
                org.w3c.dom.Node node,
                org.apache.xmlbeans.XmlOptions options)
                throws org.apache.xmlbeans.XmlException
        {
            return (Block)
                    org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(node, type, options);
        }

        /**
         * XMLInputStream is the library's own streaming interface, distinct from StAX, and brings
         * its own XMLStreamException.
         */
        public static Block parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis)
                throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException
        {
            return (Block)
                    org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(xis, type, null);
        }

        public static Block parse(
                org.apache.xmlbeans.xml.stream.XMLInputStream xis,
                org.apache.xmlbeans.XmlOptions options)
                throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException
        {
            return (Block)
                    org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(xis, type, options);
        }

        /**
         * Returns a wrapper over xis that checks events against type as they are read, rather than
         * building a Block.
         */
        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(org.apache.xmlbeans.xml.stream.XMLInputStream xis)
                throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException
        {
            return org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newValidatingXMLInputStream(xis, type, null);
        }

        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(org.apache.xmlbeans.xml.stream.XMLInputStream xis, org.apache.xmlbeans.XmlOptions options)
                throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException
        {
            return org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newValidatingXMLInputStream(xis, type, options);
        }

        /**
         * Private constructor keeps Factory a holder of static methods only.
         */
        private Factory()
        {
        } // No instance of this class allowed
    }
}
