/*
 * Defines a typed XML view of one navigation definition: a name, description, navigation type,
 * engine type, modules text and an ordered list of NavigationStep children. Each single-valued
 * text property has a String getter and setter plus an x-prefixed pair that works with
 * XmlNormalizedString, while the type property uses the NavigationType enumeration. The static
 * type field ties the interface to its schema type. The nested Factory builds or parses instances
 * by passing that type to the context type loader. NavigationConstants turns strings into the
 * enumeration values that getType returns and setType takes.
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
 * Because this is an XmlObject, a Navigation can be validated against its schema type.
 */
public interface Navigation extends XmlObject {
    /**
     * Resolved when the interface is initialized, through this interface's class loader, from the
     * same type system as ArgumentArray and NavigationDocument. All Factory methods depend on it.
     */
    public static final SchemaType type = (SchemaType) XmlBeans.typeSystemForClassLoader(Navigation.class.getClassLoader(), "schemaorg_apache_xmlbeans.system.sA8888BA3784C2AF9105F86D67A2D96C5").resolveHandle("navigationa7f9type");

    /**
     * Among the single-valued properties only name has isSetName and unsetName, so only its
     * presence can be tested or removed through this interface.
     */
    public String getName();

    public XmlNormalizedString xgetName();

    /**
     * Tells an absent name apart from one set to text; after unsetName it returns false until
     * setName or xsetName is called again.
     */
    public boolean isSetName();

    public void setName(String name);

    public void xsetName(XmlNormalizedString name);

    public void unsetName();

    /**
     * Description, type, engine type and modules have no isSet or unset methods, so this interface
     * can replace them but not remove them.
     */
    public String getDescription();

    public XmlNormalizedString xgetDescription();

    public void setDescription(String description);

    public void xsetDescription(XmlNormalizedString description);

    /**
     * Returns a NavigationType.Enum constant such as NavigationType.NEWFLDFORM or
     * NavigationType.HTMLFORM, not the text of the value.
     */
    public NavigationType.Enum getType();

    /**
     * Returns the typed XML value object rather than the enum constant.
     */
    public NavigationType xgetType();

    /**
     * Takes a constant, so text must first go through NavigationConstants.getTypeEnum, which
     * throws Error for an unknown string.
     */
    public void setType(NavigationType.Enum type);

    public void xsetType(NavigationType type);

    public String getEngineType();

    public XmlNormalizedString xgetEngineType();

    public void setEngineType(String engineType);

    public void xsetEngineType(XmlNormalizedString engineType);

    /**
     * Modules is a single normalized-string value rather than a repeated element.
     */
    public String getModules();

    public XmlNormalizedString xgetModules();

    public void setModules(String modules);

    public void xsetModules(XmlNormalizedString modules);

    /**
     * Steps are repeated NavigationStep children in document order, and the index-based methods
     * below use zero-based positions from 0 to sizeOfStepArray() minus one.
     */
    public NavigationStep[] getStepArray();

    public NavigationStep getStepArray(int i);

    public int sizeOfStepArray();

    /**
     * Replaces all steps at once, so the resulting count equals the array length.
     */
    public void setStepArray(NavigationStep[] stepArray);

    public void setStepArray(int i, NavigationStep step);

    /**
     * Inserts an empty step before position i and returns it, so with steps [s0, s1] inserting at
     * 1 gives [s0, new, s1].
     */
    public NavigationStep insertNewStep(int i);

    /**
     * Appends an empty step at index sizeOfStepArray() and returns it for the caller to fill in.
     */
    public NavigationStep addNewStep();

    /**
     * Removes the step at i and shifts later steps down by one index.
     */
    public void removeStep(int i);

    /**
     * Each method forwards to the context type loader with Navigation.type and casts the result,
     * and a null options argument selects the library defaults.
     */
    public static final class Factory {
        public static Navigation newInstance() {
            return (Navigation) XmlBeans.getContextTypeLoader().newInstance(Navigation.type, null);
        }

        public static Navigation newInstance(XmlOptions options) {
            return (Navigation) XmlBeans.getContextTypeLoader().newInstance(Navigation.type, options);
        }

        /**
         * Parses XML text into a Navigation and throws XmlException when the text cannot be
         * parsed.
         */
        public static Navigation parse(String xmlAsString) throws XmlException {
            return (Navigation) XmlBeans.getContextTypeLoader().parse(xmlAsString, Navigation.type, null);
        }

        public static Navigation parse(String xmlAsString, XmlOptions options) throws XmlException {
            return (Navigation) XmlBeans.getContextTypeLoader().parse(xmlAsString, Navigation.type, options);
        }

        /**
         * The File, URL, InputStream and Reader sources also declare IOException for read
         * failures.
         */
        public static Navigation parse(File file) throws XmlException, IOException {
            return (Navigation) XmlBeans.getContextTypeLoader().parse(file, Navigation.type, null);
        }

        public static Navigation parse(File file, XmlOptions options) throws XmlException, IOException {
            return (Navigation) XmlBeans.getContextTypeLoader().parse(file, Navigation.type, options);
        }

        public static Navigation parse(URL url) throws XmlException, IOException {
            return (Navigation) XmlBeans.getContextTypeLoader().parse(url, Navigation.type, null);
        }

        public static Navigation parse(URL url, XmlOptions options) throws XmlException, IOException {
            return (Navigation) XmlBeans.getContextTypeLoader().parse(url, Navigation.type, options);
        }

        public static Navigation parse(InputStream inputStream) throws XmlException, IOException {
            return (Navigation) XmlBeans.getContextTypeLoader().parse(inputStream, Navigation.type, null);
        }

        public static Navigation parse(InputStream inputStream, XmlOptions options) throws XmlException, IOException {
            return (Navigation) XmlBeans.getContextTypeLoader().parse(inputStream, Navigation.type, options);
        }

        public static Navigation parse(Reader reader) throws XmlException, IOException {
            return (Navigation) XmlBeans.getContextTypeLoader().parse(reader, Navigation.type, null);
        }

        public static Navigation parse(Reader reader, XmlOptions options) throws XmlException, IOException {
            return (Navigation) XmlBeans.getContextTypeLoader().parse(reader, Navigation.type, options);
        }

        public static Navigation parse(XMLStreamReader xmlStreamReader) throws XmlException {
            return (Navigation) XmlBeans.getContextTypeLoader().parse(xmlStreamReader, Navigation.type, null);
        }

        public static Navigation parse(XMLStreamReader xmlStreamReader, XmlOptions options) throws XmlException {
            return (Navigation) XmlBeans.getContextTypeLoader().parse(xmlStreamReader, Navigation.type, options);
        }

        /**
         * Parses from an existing DOM node instead of from text.
         */
        public static Navigation parse(Node node) throws XmlException {
            return (Navigation) XmlBeans.getContextTypeLoader().parse(node, Navigation.type, null);
        }

        public static Navigation parse(Node node, XmlOptions options) throws XmlException {
            return (Navigation) XmlBeans.getContextTypeLoader().parse(node, Navigation.type, options);
        }

        /**
         * Uses the older org.apache.xmlbeans.xml.stream API, which is why these overloads declare
         * its XMLStreamException.
         */
        public static Navigation parse(org.apache.xmlbeans.xml.stream.XMLInputStream xmlInputStream) throws XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
            return (Navigation) XmlBeans.getContextTypeLoader().parse(xmlInputStream, Navigation.type, null);
        }

        public static Navigation parse(org.apache.xmlbeans.xml.stream.XMLInputStream xmlInputStream, XmlOptions options) throws XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
            return (Navigation) XmlBeans.getContextTypeLoader().parse(xmlInputStream, Navigation.type, options);
        }

        /**
         * Returns a wrapping stream that validates events against Navigation.type as they pass
         * through.
         */
        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(org.apache.xmlbeans.xml.stream.XMLInputStream xmlInputStream) throws XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
            return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream(xmlInputStream, Navigation.type, null);
        }

        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(org.apache.xmlbeans.xml.stream.XMLInputStream xmlInputStream, XmlOptions options) throws XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
            return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream(xmlInputStream, Navigation.type, options);
        }

        private Factory() {
        } // No instance of this class allowed
    }
}
