/*
 * Describes a typed XML view of a list of argument values, each held as a normalized string, on
 * top of the XmlBeans object model. The static type field binds the interface to one schema type
 * from a compiled type system. Every Factory method hands that type to the context type loader, so
 * new or parsed content comes back as an ArgumentArray. Callers read and edit the entries either
 * as plain Strings or as XmlNormalizedString objects, and both views address the same entries by
 * zero-based index.
 */
package com.zenrilin.configurator.navigation0001;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.URL;

import javax.xml.stream.XMLStreamReader;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlNormalizedString;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlOptions;
import org.apache.xmlbeans.xml.stream.XMLInputStream;
import org.apache.xmlbeans.xml.stream.XMLStreamException;
import org.w3c.dom.Node;

/**
 * Extending XmlObject means every instance also supports the generic XmlBeans operations such as
 * copy, validate and save.
 */
public interface ArgumentArray extends XmlObject {
    /**
     * Resolved once, when the interface is initialized: the type system is looked up through this
     * interface's own class loader, and the handle picks one type from it. Every Factory method
     * passes this value, so the whole Factory depends on this lookup succeeding.
     */
    public static final SchemaType type = (SchemaType) XmlBeans.typeSystemForClassLoader(ArgumentArray.class.getClassLoader(), "schemaorg_apache_xmlbeans.system.sA8888BA3784C2AF9105F86D67A2D96C5").resolveHandle("argumentarray8c4ftype");

    /**
     * Returns the values as a String array in document order.
     */
    public String[] getArgumentArray();

    /**
     * Index i is zero-based and must be below sizeOfArgumentArray().
     */
    public String getArgumentArray(int i);

    /**
     * Gives the same entries typed as xs:normalizedString, whose whitespace rule turns each tab,
     * line feed and carriage return into a space, so a value written as "a<tab>b" reads as "a b".
     */
    public XmlNormalizedString[] xgetArgumentArray();

    public XmlNormalizedString xgetArgumentArray(int i);

    /**
     * The valid index range for the indexed methods is 0 to this count minus one, so 3 entries
     * allow indices 0, 1 and 2.
     */
    public int sizeOfArgumentArray();

    /**
     * Replaces the whole list, so afterwards the size equals the array length.
     */
    public void setArgumentArray(String[] argumentArray);

    /**
     * Overwrites the entry at an existing index and does not change the size.
     */
    public void setArgumentArray(int i, String argument);

    public void xsetArgumentArray(XmlNormalizedString[] argument);

    /**
     * Typed counterpart of the indexed String setter, taking the value from another
     * XmlNormalizedString.
     */
    public void xsetArgumentArray(int i, XmlNormalizedString argument);

    /**
     * Inserts before position i and shifts later entries up by one, so inserting "x" at 1 into [a,
     * b] gives [a, x, b].
     */
    public void insertArgument(int i, String argument);

    /**
     * Appends at the end, so the new entry's index is the old sizeOfArgumentArray().
     */
    public void addArgument(String argument);

    /**
     * Creates an empty entry at i and returns it for the caller to fill, for when the value is set
     * through the typed object instead of a String.
     */
    public XmlNormalizedString insertNewArgument(int i);

    /**
     * Appends an empty entry and returns it, so its index is the size before the call.
     */
    public XmlNormalizedString addNewArgument();

    /**
     * Later entries move down one index, so a loop that removes several entries should run from
     * the highest index down.
     */
    public void removeArgument(int i);

    /**
     * Each static method forwards to the context type loader with ArgumentArray.type and casts the
     * result. Overloads without options pass null, which selects the default options.
     */
    public static final class Factory {
        public static ArgumentArray newInstance() {
            return (ArgumentArray) XmlBeans.getContextTypeLoader().newInstance(ArgumentArray.type, null);
        }

        public static ArgumentArray newInstance(XmlOptions options) {
            return (ArgumentArray) XmlBeans.getContextTypeLoader().newInstance(ArgumentArray.type, options);
        }

        /**
         * Parses XML text and throws XmlException when the content cannot be parsed as this type.
         */
        public static ArgumentArray parse(String xmlAsString) throws XmlException {
            return (ArgumentArray) XmlBeans.getContextTypeLoader().parse(xmlAsString, ArgumentArray.type, null);
        }

        public static ArgumentArray parse(String xmlAsString, XmlOptions options) throws XmlException {
            return (ArgumentArray) XmlBeans.getContextTypeLoader().parse(xmlAsString, ArgumentArray.type, options);
        }

        /**
         * The File, URL, InputStream and Reader overloads also declare IOException for failures
         * while reading the source.
         */
        public static ArgumentArray parse(File file) throws XmlException, IOException {
            return (ArgumentArray) XmlBeans.getContextTypeLoader().parse(file, ArgumentArray.type, null);
        }

        public static ArgumentArray parse(File file, XmlOptions options) throws XmlException, IOException {
            return (ArgumentArray) XmlBeans.getContextTypeLoader().parse(file, ArgumentArray.type, options);
        }

        public static ArgumentArray parse(URL url) throws XmlException, IOException {
            return (ArgumentArray) XmlBeans.getContextTypeLoader().parse(url, ArgumentArray.type, null);
        }

        public static ArgumentArray parse(URL url, XmlOptions options) throws XmlException, IOException {
            return (ArgumentArray) XmlBeans.getContextTypeLoader().parse(url, ArgumentArray.type, options);
        }

        public static ArgumentArray parse(InputStream inputStream) throws XmlException, IOException {
            return (ArgumentArray) XmlBeans.getContextTypeLoader().parse(inputStream, ArgumentArray.type, null);
        }

        public static ArgumentArray parse(InputStream inputStream, XmlOptions options) throws XmlException, IOException {
            return (ArgumentArray) XmlBeans.getContextTypeLoader().parse(inputStream, ArgumentArray.type, options);
        }

        public static ArgumentArray parse(Reader reader) throws XmlException, IOException {
            return (ArgumentArray) XmlBeans.getContextTypeLoader().parse(reader, ArgumentArray.type, null);
        }

        public static ArgumentArray parse(Reader reader, XmlOptions options) throws XmlException, IOException {
            return (ArgumentArray) XmlBeans.getContextTypeLoader().parse(reader, ArgumentArray.type, options);
        }

        public static ArgumentArray parse(XMLStreamReader xmlStreamReader) throws XmlException {
            return (ArgumentArray) XmlBeans.getContextTypeLoader().parse(xmlStreamReader, ArgumentArray.type, null);
        }

        public static ArgumentArray parse(XMLStreamReader xmlStreamReader, XmlOptions options) throws XmlException {
            return (ArgumentArray) XmlBeans.getContextTypeLoader().parse(xmlStreamReader, ArgumentArray.type, options);
        }

        public static ArgumentArray parse(Node node) throws XmlException {
            return (ArgumentArray) XmlBeans.getContextTypeLoader().parse(node, ArgumentArray.type, null);
        }

        public static ArgumentArray parse(Node node, XmlOptions options) throws XmlException {
            return (ArgumentArray) XmlBeans.getContextTypeLoader().parse(node, ArgumentArray.type, options);
        }

        /**
         * Uses the older org.apache.xmlbeans.xml.stream API, which is why these overloads declare
         * its XMLStreamException.
         */
        public static ArgumentArray parse(XMLInputStream xmlInputStream) throws XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
            return (ArgumentArray) XmlBeans.getContextTypeLoader().parse(xmlInputStream, ArgumentArray.type, null);
        }

        public static ArgumentArray parse(XMLInputStream xmlInputStream, XmlOptions options) throws XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
            return (ArgumentArray) XmlBeans.getContextTypeLoader().parse(xmlInputStream, ArgumentArray.type, options);
        }

        /**
         * Wraps a stream so the events it yields are checked against this schema type as they are
         * read, instead of being parsed into an object.
         */
        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(org.apache.xmlbeans.xml.stream.XMLInputStream xmlInputStream) throws XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
            return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream(xmlInputStream, ArgumentArray.type, null);
        }

        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(org.apache.xmlbeans.xml.stream.XMLInputStream xmlInputStream, XmlOptions options) throws XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
            return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream(xmlInputStream, ArgumentArray.type, options);
        }

        private Factory() {
        } // No instance of this class allowed
    }
}
