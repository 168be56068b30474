/*
 * Provides typed access to an XML document whose root holds one Block element, bound through
 * Apache XmlBeans. The static type handle is looked up once from a compiled schema type system,
 * found through this interface's class loader. Every Factory method passes that handle to the
 * context type loader and casts the result to BlockDocument. Callers either parse existing XML
 * with a parse overload, or call newInstance and then addNewBlock to build the Block child.
 * getBlock and setBlock read or replace that child.
 */
package com.zenrilin.configurator.inventory0000Fld;

/**
 * A document containing one Block element.
 *
 * This is a complex type.
 */
public interface BlockDocument extends org.apache.xmlbeans.XmlObject
{
    /**
     * Every factory method depends on this handle. It names the document type, not the Block
     * complex type that Block.type resolves. If it pointed at the Block type, the loader would
     * create objects of that type and the casts to BlockDocument in Factory would fail. The handle
     * is resolved when the interface is first initialized, so a missing type system shows up on
     * first use of any member.
     */
    static final org.apache.xmlbeans.SchemaType type =
            (org.apache.xmlbeans.SchemaType)
            org.apache.xmlbeans.XmlBeans.typeSystemForClassLoader(
                    BlockDocument.class.getClassLoader(),
                    "schemaorg_apache_xmlbeans.system.sA8888BA3784C2AF9105F86D67A2D96C5").resolveHandle(
                    "block27dcdoctype");

    /**
     * Gets the "Block" element.
     */
    Block getBlock();

    /**
     * Sets the "Block" element.
     */
    void setBlock(Block block);

    /**
     * Appends and returns a new empty "Block" element.
     */
    Block addNewBlock();

    /**
     * A factory class with static methods for creating instances
     * of this type.
     */
    public static final class Factory
    {
        /**
         * The new document starts with no Block child; call addNewBlock or setBlock to give it
         * one. Passing null options tells the loader to use its defaults.
         */
        public static BlockDocument newInstance()
        {
            return (BlockDocument) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newInstance(type, null );
        }

        /**
         * The options go to the loader unchanged, so any load or creation settings they carry
         * apply to this new document.
         */
        public static BlockDocument newInstance( org.apache.xmlbeans.XmlOptions options )
        {
            return (BlockDocument)
                    org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newInstance(type, options);
        }

        /**
         * The whole string is parsed as this document type. Malformed XML raises XmlException
         * instead of returning a partial object.
         */
        public static BlockDocument parse( java.lang.String xmlAsString) throws org.apache.xmlbeans.XmlException
        {
            return (BlockDocument)
                    org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(xmlAsString, type, null);
        }

        /**
         * Same as the string overload, with caller-supplied options handed to the loader for this
         * parse.
         */
        public static BlockDocument parse( java.lang.String xmlAsString, org.apache.xmlbeans.XmlOptions options ) throws org.apache.xmlbeans.XmlException
        {
            return (BlockDocument)
                    org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(xmlAsString, type, options);
        }

        /**
         * Failures to read the file raise IOException. Problems in the XML content raise
         * XmlException.
         */
        public static BlockDocument parse(
                java.io.File file)
                throws org.apache.xmlbeans.XmlException, java.io.IOException
        {
            return (BlockDocument)
                    org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(file, type, null);
        }

        public static BlockDocument parse(
                java.io.File file,
                org.apache.xmlbeans.XmlOptions options)
                throws org.apache.xmlbeans.XmlException, java.io.IOException
        {
            return (BlockDocument)
                    org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(file, type, options);
        }

        /**
         * The content is fetched from the URL, so network or access failures surface as
         * IOException.
         */
        public static BlockDocument parse(java.net.URL u)
                throws org.apache.xmlbeans.XmlException, java.io.IOException
        {
            return (BlockDocument)
                    org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(u, type, null);
        }

        public static BlockDocument parse(java.net.URL u, org.apache.xmlbeans.XmlOptions options)
                throws org.apache.xmlbeans.XmlException, java.io.IOException
        {
            return (BlockDocument)
                    org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(u, type, options);
        }

        /**
         * The bytes are read from the caller's stream; XML errors raise XmlException and read
         * errors raise IOException.
         */
        public static BlockDocument parse(java.io.InputStream is)
                throws org.apache.xmlbeans.XmlException, java.io.IOException
        {
            return (BlockDocument)
                    org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(is, type, null);
        }

        public static BlockDocument parse(
                java.io.InputStream is,
                org.apache.xmlbeans.XmlOptions options)
                throws org.apache.xmlbeans.XmlException, java.io.IOException
        {
            return (BlockDocument)
                    org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(is, type, options);
        }

        /**
         * Reads characters instead of bytes, so the character decoding has already been done by
         * the Reader.
         */
        public static BlockDocument parse(java.io.Reader r)
                throws org.apache.xmlbeans.XmlException, java.io.IOException
        {
            return (BlockDocument)
                    org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(r, type, null);
        }

        public static BlockDocument parse(java.io.Reader r, org.apache.xmlbeans.XmlOptions options)
                throws org.apache.xmlbeans.XmlException, java.io.IOException
        {
            return (BlockDocument)
                    org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(r, type, options);
        }

        /**
         * Builds the document from the events supplied by a StAX reader. Only XmlException is
         * declared, because reading happens through the reader.
         */
        public static BlockDocument parse(javax.xml.stream.XMLStreamReader sr)
                throws org.apache.xmlbeans.XmlException
        {
            return (BlockDocument)
                    org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(sr, type, null);
        }

        public static BlockDocument parse(
                javax.xml.stream.XMLStreamReader sr,
                org.apache.xmlbeans.XmlOptions options)
                throws org.apache.xmlbeans.XmlException
        {
            return (BlockDocument)
                    org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(sr, type, options);
        }

        /**
         * Builds the document from an existing DOM node instead of from text.
         */
        public static BlockDocument parse(org.w3c.dom.Node node)
                throws org.apache.xmlbeans.XmlException
        {
            return (BlockDocument)
                    org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(node, type, null);
        }

        public static BlockDocument parse(
                org.w3c.dom.Node node,
                org.apache.xmlbeans.XmlOptions options)
                throws org.apache.xmlbeans.XmlException
        {
            return (BlockDocument)
                    org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(node, type, options);
        }

        /**
         * Accepts the XmlBeans XMLInputStream type. Stream failures surface as XMLStreamException.
         */
        public static BlockDocument parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis)
                throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException
        {
            return (BlockDocument)
                    org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(xis, type, null);
        }

        public static BlockDocument parse(
                org.apache.xmlbeans.xml.stream.XMLInputStream xis,
                org.apache.xmlbeans.XmlOptions options)
                throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException
        {
            return (BlockDocument)
                    org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(xis, type, options);
        }

        /**
         * Returns a wrapper around the given stream that checks its events against this document
         * type as they are read. It does not build a BlockDocument.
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
         * The private constructor keeps Factory from being instantiated, since it only holds
         * static methods.
         */
        private Factory()
        {
        } // No instance of this class allowed
    }
}
