/*
 * Wraps a single navigation element as a whole XML document, the level at which files, streams and
 * strings are parsed. Callers parse or create a NavigationDocument through its Factory, then reach
 * the content with getNavigation, or build it with addNewNavigation and fill in the returned
 * object. The static type field binds the interface to the document schema type in the same type
 * system as Navigation, and each Factory method passes that type to the context type loader.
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
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlOptions;
import org.apache.xmlbeans.xml.stream.XMLInputStream;
import org.apache.xmlbeans.xml.stream.XMLStreamException;
import org.w3c.dom.Node;

/**
 * No index-based methods are offered, so getNavigation, setNavigation and addNewNavigation all act
 * on the single root element of the document.
 */
public interface NavigationDocument extends XmlObject {
    /**
     * Resolved at interface initialization through this interface's class loader. The handle names
     * the document type, which differs from Navigation.type, the type of the element's content.
     */
    public static final SchemaType type = (SchemaType) XmlBeans.typeSystemForClassLoader(NavigationDocument.class.getClassLoader(), "schemaorg_apache_xmlbeans.system.sA8888BA3784C2AF9105F86D67A2D96C5").resolveHandle("navigationd5e9doctype");

    /**
     * Gets the "navigation" element
     */
    public Navigation getNavigation();

    /**
     * Sets the "navigation" element
     */
    public void setNavigation(Navigation navigation);

    /**
     * Appends and returns a new empty "navigation" element
     */
    public Navigation addNewNavigation();

    /**
     * Entry points for whole documents: each call forwards to the context type loader with
     * NavigationDocument.type and casts the result, and a null options argument means defaults.
     */
    public static final class Factory {
        /**
         * Creates an empty document, so addNewNavigation has to run before there is any navigation
         * content to fill in.
         */
        public static NavigationDocument newInstance() {
            return (NavigationDocument) XmlBeans.getContextTypeLoader().newInstance(NavigationDocument.type, null);
        }

        public static NavigationDocument newInstance(XmlOptions options) {
            return (NavigationDocument) XmlBeans.getContextTypeLoader().newInstance(NavigationDocument.type, options);
        }

        /**
         * Parses XML text and throws XmlException when it cannot be read as this document type.
         */
        public static NavigationDocument parse(String xmlAsString) throws XmlException {
            return (NavigationDocument) XmlBeans.getContextTypeLoader().parse(xmlAsString, NavigationDocument.type, null);
        }

        public static NavigationDocument parse(String xmlAsString, XmlOptions options) throws XmlException {
            return (NavigationDocument) XmlBeans.getContextTypeLoader().parse(xmlAsString, NavigationDocument.type, options);
        }

        /**
         * The File, URL, InputStream and Reader overloads add IOException for failures while
         * reading.
         */
        public static NavigationDocument parse(File file) throws XmlException, IOException {
            return (NavigationDocument) XmlBeans.getContextTypeLoader().parse(file, NavigationDocument.type, null);
        }

        public static NavigationDocument parse(File file, XmlOptions options) throws XmlException, IOException {
            return (NavigationDocument) XmlBeans.getContextTypeLoader().parse(file, NavigationDocument.type, options);
        }

        /**
         * Reads the content from the URL before parsing it.
         */
        public static NavigationDocument parse(URL url) throws XmlException, IOException {
            return (NavigationDocument) XmlBeans.getContextTypeLoader().parse(url, NavigationDocument.type, null);
        }

        public static NavigationDocument parse(URL url, XmlOptions options) throws XmlException, IOException {
            return (NavigationDocument) XmlBeans.getContextTypeLoader().parse(url, NavigationDocument.type, options);
        }

        public static NavigationDocument parse(InputStream inputStream) throws XmlException, IOException {
            return (NavigationDocument) XmlBeans.getContextTypeLoader().parse(inputStream, NavigationDocument.type, null);
        }

        public static NavigationDocument parse(InputStream inputStream, XmlOptions options) throws XmlException, IOException {
            return (NavigationDocument) XmlBeans.getContextTypeLoader().parse(inputStream, NavigationDocument.type, options);
        }

        public static NavigationDocument parse(Reader reader) throws XmlException, IOException {
            return (NavigationDocument) XmlBeans.getContextTypeLoader().parse(reader, NavigationDocument.type, null);
        }

        public static NavigationDocument parse(Reader reader, XmlOptions options) throws XmlException, IOException {
            return (NavigationDocument) XmlBeans.getContextTypeLoader().parse(reader, NavigationDocument.type, options);
        }

        /**
         * Reads from a javax.xml.stream XMLStreamReader, the standard StAX API, unlike the
         * XMLInputStream overloads below.
         */
        public static NavigationDocument parse(XMLStreamReader xmlStreamReader) throws XmlException {
            return (NavigationDocument) XmlBeans.getContextTypeLoader().parse(xmlStreamReader, NavigationDocument.type, null);
        }

        public static NavigationDocument parse(XMLStreamReader xmlStreamReader, XmlOptions options) throws XmlException {
            return (NavigationDocument) XmlBeans.getContextTypeLoader().parse(xmlStreamReader, NavigationDocument.type, options);
        }

        /**
         * Builds the document from an existing DOM node.
         */
        public static NavigationDocument parse(Node node) throws XmlException {
            return (NavigationDocument) XmlBeans.getContextTypeLoader().parse(node, NavigationDocument.type, null);
        }

        public static NavigationDocument parse(Node node, XmlOptions options) throws XmlException {
            return (NavigationDocument) XmlBeans.getContextTypeLoader().parse(node, NavigationDocument.type, options);
        }

        /**
         * Uses the older XmlBeans stream API and so declares that API's XMLStreamException.
         */
        public static NavigationDocument parse(org.apache.xmlbeans.xml.stream.XMLInputStream xmlInputStream) throws XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
            return (NavigationDocument) XmlBeans.getContextTypeLoader().parse(xmlInputStream, NavigationDocument.type, null);
        }

        public static NavigationDocument parse(org.apache.xmlbeans.xml.stream.XMLInputStream xmlInputStream, XmlOptions options) throws XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
            return (NavigationDocument) XmlBeans.getContextTypeLoader().parse(xmlInputStream, NavigationDocument.type, options);
        }

        /**
         * Wraps the stream so that its events are validated against the document type while they
         * are read.
         */
        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(org.apache.xmlbeans.xml.stream.XMLInputStream xmlInputStream) throws XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
            return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream(xmlInputStream, NavigationDocument.type, null);
        }

        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(org.apache.xmlbeans.xml.stream.XMLInputStream xmlInputStream, XmlOptions options) throws XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
            return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream(xmlInputStream, NavigationDocument.type, options);
        }

        private Factory() {
        } // No instance of this class allowed
    }
}
