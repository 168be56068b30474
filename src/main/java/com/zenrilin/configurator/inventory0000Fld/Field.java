package com.zenrilin.configurator.inventory0000Fld;

/**
 * An XML element.
 *
 * This is a complex type.
 */
public interface Field extends org.apache.xmlbeans.XmlObject
{
    /**
     * Resolved once, when Field is first initialized, through Field's own class loader and the
     * same type system as Block. A failed lookup fails initialization, and later uses of Field's
     * statics fail as well. No element of Field has isSet or unset accessors, unlike Type and
     * TableSequence in Block. Sequence is a ListOfIntegers, but getSequence and setSequence carry
     * it as one String; xgetSequence returns the typed value. Mandatory uses xsdutility.Boolean,
     * which shares its simple name with java.lang.Boolean. It is written fully qualified here, and
     * importing it would shadow the platform type in this file.
     */
    static final org.apache.xmlbeans.SchemaType type =
            (org.apache.xmlbeans.SchemaType)
            org.apache.xmlbeans.XmlBeans.typeSystemForClassLoader(
                    Field.class.getClassLoader(),
                    "schemaorg_apache_xmlbeans.system.sA8888BA3784C2AF9105F86D67A2D96C5").resolveHandle(
                    "fieldf83ftype");

    /**
     * Gets the "OracleFieldLabel" element.
     */
    java.lang.String getOracleFieldLabel();

    /**
     * Gets (as xml) the "OracleFieldLabel" element.
     */
    org.apache.xmlbeans.XmlNormalizedString xgetOracleFieldLabel();

    /**
     * Sets the "OracleFieldLabel" element.
     */
    void setOracleFieldLabel(java.lang.String oracleFieldLabel);

    /**
     * Sets (as xml) the "OracleFieldLabel" element.
     */
    void xsetOracleFieldLabel(org.apache.xmlbeans.XmlNormalizedString oracleFieldLabel);

    /**
     * Gets the "OracleFieldName" element.
     */
    java.lang.String getOracleFieldName();

    /**
     * Gets (as xml) the "OracleFieldName" element.
     */
    org.apache.xmlbeans.XmlNormalizedString xgetOracleFieldName();

    /**
     * Sets the "OracleFieldName" element.
     */
    void setOracleFieldName(java.lang.String oracleFieldName);

    /**
     * Sets (as xml) the "OracleFieldName" element.
     */
    void xsetOracleFieldName(org.apache.xmlbeans.XmlNormalizedString oracleFieldName);

    /**
     * Gets the "OracleFieldType" element.
     */
    java.lang.String getOracleFieldType();

    /**
     * Gets (as xml) the "OracleFieldType" element.
     */
    org.apache.xmlbeans.XmlNormalizedString xgetOracleFieldType();

    /**
     * Sets the "OracleFieldType" element.
     */
    void setOracleFieldType(java.lang.String oracleFieldType);

    /**
     * Sets (as xml) the "OracleFieldType" element.
     */
    void xsetOracleFieldType(org.apache.xmlbeans.XmlNormalizedString oracleFieldType);

    /**
     * Gets the "SectionId" element.
     */
    java.lang.String getSectionId();

    /**
     * Gets (as xml) the "SectionId" element.
     */
    org.apache.xmlbeans.XmlNormalizedString xgetSectionId();

    /**
     * Sets the "SectionId" element.
     */
    void setSectionId(java.lang.String sectionId);

    /**
     * Sets (as xml) the "SectionId" element.
     */
    void xsetSectionId(org.apache.xmlbeans.XmlNormalizedString sectionId);

    /**
     * Gets the "Sequence" element.
     */
    java.lang.String getSequence();

    /**
     * Gets (as xml) the "Sequence" element.
     */
    com.zenrilin.configurator.xsdutility.ListOfIntegers xgetSequence();

    /**
     * Sets the "Sequence" element.
     */
    void setSequence(java.lang.String sequence);

    /**
     * Sets (as xml) the "Sequence" element.
     */
    void xsetSequence(com.zenrilin.configurator.xsdutility.ListOfIntegers sequence);

    /**
     * Gets the "Querable" element.
     */
    com.zenrilin.configurator.xsdutility.YesNoXBlank.Enum getQuerable();

    /**
     * Gets (as xml) the "Querable" element.
     */
    com.zenrilin.configurator.xsdutility.YesNoXBlank xgetQuerable();

    /**
     * Sets the "Querable" element.
     */
    void setQuerable(com.zenrilin.configurator.xsdutility.YesNoXBlank.Enum querable);

    /**
     * Sets (as xml) the "Querable" element.
     */
    void xsetQuerable(com.zenrilin.configurator.xsdutility.YesNoXBlank querable);

    /**
     * Gets the "Updatable" element.
     */
    com.zenrilin.configurator.xsdutility.YesNoXBlank.Enum getUpdatable();

    /**
     * Gets (as xml) the "Updatable" element.
     */
    com.zenrilin.configurator.xsdutility.YesNoXBlank xgetUpdatable();

    /**
     * Sets the "Updatable" element.
     */
    void setUpdatable(com.zenrilin.configurator.xsdutility.YesNoXBlank.Enum updatable);

    /**
     * Sets (as xml) the "Updatable" element.
     */
    void xsetUpdatable(com.zenrilin.configurator.xsdutility.YesNoXBlank updatable);

    /**
     * Gets the "Mandatory" element.
     */
    com.zenrilin.configurator.xsdutility.Boolean.Enum getMandatory();

    /**
     * Gets (as xml) the "Mandatory" element.
     */
    com.zenrilin.configurator.xsdutility.Boolean xgetMandatory();

    /**
     * Sets the "Mandatory" element.
     */
    void setMandatory(com.zenrilin.configurator.xsdutility.Boolean.Enum mandatory);

    /**
     * Sets (as xml) the "Mandatory" element.
     */
    void xsetMandatory(com.zenrilin.configurator.xsdutility.Boolean mandatory);

    /**
     * Gets the "TemplateId" element.
     */
    java.lang.String getTemplateId();

    /**
     * Gets (as xml) the "TemplateId" element.
     */
    org.apache.xmlbeans.XmlNormalizedString xgetTemplateId();

    /**
     * Sets the "TemplateId" element.
     */
    void setTemplateId(java.lang.String templateId);

    /**
     * Sets (as xml) the "TemplateId" element.
     */
    void xsetTemplateId(org.apache.xmlbeans.XmlNormalizedString templateId);

    /**
     * Gets the "RscColumnName" element.
     */
    java.lang.String getRscColumnName();

    /**
     * Gets (as xml) the "RscColumnName" element.
     */
    org.apache.xmlbeans.XmlNormalizedString xgetRscColumnName();

    /**
     * Sets the "RscColumnName" element.
     */
    void setRscColumnName(java.lang.String rscColumnName);

    /**
     * Sets (as xml) the "RscColumnName" element.
     */
    void xsetRscColumnName(org.apache.xmlbeans.XmlNormalizedString rscColumnName);

    /**
     * Gets the "RscColumnFkName" element.
     */
    java.lang.String getRscColumnFkName();

    /**
     * Gets (as xml) the "RscColumnFkName" element.
     */
    org.apache.xmlbeans.XmlNormalizedString xgetRscColumnFkName();

    /**
     * Sets the "RscColumnFkName" element.
     */
    void setRscColumnFkName(java.lang.String rscColumnFkName);

    /**
     * Sets (as xml) the "RscColumnFkName" element.
     */
    void xsetRscColumnFkName(org.apache.xmlbeans.XmlNormalizedString rscColumnFkName);

    /**
     * Gets the "RscSubstitutionColumn" element.
     */
    java.lang.String getRscSubstitutionColumn();

    /**
     * Gets (as xml) the "RscSubstitutionColumn" element.
     */
    org.apache.xmlbeans.XmlNormalizedString xgetRscSubstitutionColumn();

    /**
     * Sets the "RscSubstitutionColumn" element.
     */
    void setRscSubstitutionColumn(java.lang.String rscSubstitutionColumn);

    /**
     * Sets (as xml) the "RscSubstitutionColumn" element.
     */
    void xsetRscSubstitutionColumn(org.apache.xmlbeans.XmlNormalizedString rscSubstitutionColumn);

    /**
     * Gets the "FieldMaxSize" element.
     */
    int getFieldMaxSize();

    /**
     * Gets (as xml) the "FieldMaxSize" element.
     */
    com.zenrilin.configurator.xsdutility.Int32WithMinus1 xgetFieldMaxSize();

    /**
     * Sets the "FieldMaxSize" element.
     */
    void setFieldMaxSize(int fieldMaxSize);

    /**
     * Sets (as xml) the "FieldMaxSize" element.
     */
    void xsetFieldMaxSize(com.zenrilin.configurator.xsdutility.Int32WithMinus1 fieldMaxSize);

    /**
     * Gets the "ValidationParentTable" element.
     */
    java.lang.String getValidationParentTable();

    /**
     * Gets (as xml) the "ValidationParentTable" element.
     */
    org.apache.xmlbeans.XmlNormalizedString xgetValidationParentTable();

    /**
     * Sets the "ValidationParentTable" element.
     */
    void setValidationParentTable(java.lang.String validationParentTable);

    /**
     * Sets (as xml) the "ValidationParentTable" element.
     */
    void xsetValidationParentTable(org.apache.xmlbeans.XmlNormalizedString validationParentTable);

    /**
     * Gets the "ValidationParentColumn" element.
     */
    java.lang.String getValidationParentColumn();

    /**
     * Gets (as xml) the "ValidationParentColumn" element.
     */
    org.apache.xmlbeans.XmlNormalizedString xgetValidationParentColumn();

    /**
     * Sets the "ValidationParentColumn" element.
     */
    void setValidationParentColumn(java.lang.String validationParentColumn);

    /**
     * Sets (as xml) the "ValidationParentColumn" element.
     */
    void xsetValidationParentColumn(org.apache.xmlbeans.XmlNormalizedString validationParentColumn);

    /**
     * Gets the "FieldFormName" element.
     */
    java.lang.String getFieldFormName();

    /**
     * Gets (as xml) the "FieldFormName" element.
     */
    org.apache.xmlbeans.XmlNormalizedString xgetFieldFormName();

    /**
     * Sets the "FieldFormName" element.
     */
    void setFieldFormName(java.lang.String fieldFormName);

    /**
     * Sets (as xml) the "FieldFormName" element.
     */
    void xsetFieldFormName(org.apache.xmlbeans.XmlNormalizedString fieldFormName);

    /**
     * Gets the "FieldBlockName" element.
     */
    java.lang.String getFieldBlockName();

    /**
     * Gets (as xml) the "FieldBlockName" element.
     */
    org.apache.xmlbeans.XmlNormalizedString xgetFieldBlockName();

    /**
     * Sets the "FieldBlockName" element.
     */
    void setFieldBlockName(java.lang.String fieldBlockName);

    /**
     * Sets (as xml) the "FieldBlockName" element.
     */
    void xsetFieldBlockName(org.apache.xmlbeans.XmlNormalizedString fieldBlockName);

    /**
     * A factory class with static methods for creating instances
     * of this type.
     */
    public static final class Factory
    {
        /**
         * Returns a new Field with no child elements set, using default options.
         */
        public static Field newInstance()
        {
            // Null options selects the loader's defaults. The options overload falls back to the
            // same defaults when handed null.
            return (Field) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newInstance(type, null );
        }

        /**
         * Same as newInstance() with caller options; null gives the no-argument result.
         */
        public static Field newInstance( org.apache.xmlbeans.XmlOptions options )
        {
            return (Field)
                    org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newInstance(type, options);
        }

        /**
         * Parses the string as a Field. Malformed XML raises XmlException and nothing is returned.
         * Schema rules, including the allowed values of Querable, Updatable and Mandatory and the
         * range of FieldMaxSize, are checked only when validate() is called on the result.
         */
        public static Field parse( java.lang.String xmlAsString) throws org.apache.xmlbeans.XmlException
        {
            return (Field)
                    org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(xmlAsString, type, null);
        }

        /**
         * Options pass through unchanged; null acts like parse(String).
         */
        public static Field parse( java.lang.String xmlAsString, org.apache.xmlbeans.XmlOptions options ) throws org.apache.xmlbeans.XmlException
        {
            return (Field)
                    org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(xmlAsString, type, options);
        }

        /**
         * File read failures surface as IOException, separate from XmlException for content that
         * cannot be parsed.
         */
        public static Field parse(
                java.io.File file)
                throws org.apache.xmlbeans.XmlException, java.io.IOException
        {
            return (Field)
                    org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(file, type, null);
        }

        public static Field parse(
                java.io.File file,
                org.apache.xmlbeans.XmlOptions options)
                throws org.apache.xmlbeans.XmlException, java.io.IOException
        {
            return (Field)
                    org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(file, type, options);
        }

        /**
         * URL fetch failures surface as IOException before any parsing.
         */
        public static Field parse(java.net.URL u)
                throws org.apache.xmlbeans.XmlException, java.io.IOException
        {
            return (Field)
                    org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(u, type, null);
        }

        public static Field parse(java.net.URL u, org.apache.xmlbeans.XmlOptions options)
                throws org.apache.xmlbeans.XmlException, java.io.IOException
        {
            return (Field)
                    org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(u, type, options);
        }

        /**
         * With default options the parser decodes the bytes, taking the encoding from the
         * document.
         */
        public static Field parse(java.io.InputStream is)
                throws org.apache.xmlbeans.XmlException, java.io.IOException
        {
            return (Field)
                    org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(is, type, null);
        }

        public static Field parse(
                java.io.InputStream is,
                org.apache.xmlbeans.XmlOptions options)
                throws org.apache.xmlbeans.XmlException, java.io.IOException
        {
            return (Field)
                    org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(is, type, options);
        }

        /**
         * Characters arrive already decoded, so the XML declaration's encoding is not applied.
         */
        public static Field parse(java.io.Reader r)
                throws org.apache.xmlbeans.XmlException, java.io.IOException
        {
            return (Field)
                    org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(r, type, null);
        }

        public static Field parse(java.io.Reader r, org.apache.xmlbeans.XmlOptions options)
                throws org.apache.xmlbeans.XmlException, java.io.IOException
        {
            return (Field)
                    org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(r, type, options);
        }

        /**
         * StAX source; only XmlException is declared, not IOException.
         */
        public static Field parse(javax.xml.stream.XMLStreamReader sr)
                throws org.apache.xmlbeans.XmlException
        {
            return (Field)
                    org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(sr, type, null);
        }

        public static Field parse(
                javax.xml.stream.XMLStreamReader sr,
                org.apache.xmlbeans.XmlOptions options)
                throws org.apache.xmlbeans.XmlException
        {
            return (Field)
                    org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(sr, type, options);
        }

        /**
         * Builds the Field from a DOM node rather than serialized text.
         */
        public static Field parse(org.w3c.dom.Node node)
                throws org.apache.xmlbeans.XmlException
        {
            return (Field)
                    org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(node, type, null);
        }

        public static Field parse(
                org.w3c.dom.Node node,
                org.apache.xmlbeans.XmlOptions options)
                throws org.apache.xmlbeans.XmlException
        {
            return (Field)
                    org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(node, type, options);
        }

        /**
         * Library-specific XMLInputStream, not StAX, which adds XMLStreamException to the declared
         * failures.
         */
        public static Field parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis)
                throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException
        {
            return (Field)
                    org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(xis, type, null);
        }

        public static Field parse(
                org.apache.xmlbeans.xml.stream.XMLInputStream xis,
                org.apache.xmlbeans.XmlOptions options)
                throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException
        {
            return (Field)
                    org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(xis, type, options);
        }

        /**
         * Wraps xis so events are checked against the Field type while they are read; no Field
         * object is built.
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
         * Private constructor; Factory holds static methods only.
         */
        private Factory()
        {
        } // No instance of this class allowed
    }
}
