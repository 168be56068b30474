/*
 * Declares the XmlBeans binding for the NavSet complex type, with accessors for its set id, set
 * name, description, engine type, navigation type, modules and nav steps, and a nested Factory
 * that creates and parses instances. Each simple value has a plain Java getter and setter and an
 * x-prefixed pair that works with the schema-typed XmlObject instead, while nav steps is reached
 * as a NavSteps child. Only set id and set name carry isSet and unset methods, so they are the
 * only values a caller can test for and remove here. Every Factory method hands NavSet.type to the
 * context type loader and casts what it returns to NavSet.
 */
package com.zenrilin.configurator.navigation0000;

import com.zenrilin.configurator.xsdutility.NonNegativeInt32;

import java.io.IOException;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlNormalizedString;
import org.apache.xmlbeans.XmlOptions;
import org.apache.xmlbeans.xml.stream.XMLInputStream;
import org.apache.xmlbeans.xml.stream.XMLStreamException;

/**
 * The NavSet XML type.
 * <p>
 * This is a complex type.
 */
public interface NavSet extends org.apache.xmlbeans.XmlObject{
    
    /**
     * Resolved once, when the interface is loaded, by looking up the named handle in the compiled
     * schema type system found through this interface's class loader; every Factory method depends
     * on it.
     */
    public static final SchemaType type = (SchemaType)
      XmlBeans.typeSystemForClassLoader(NavSet.class.getClassLoader(), 
      "schemaorg_apache_xmlbeans.system.sA8888BA3784C2AF9105F86D67A2D96C5").
      resolveHandle("navset2fc3type");

    /**
     * Returns a Java int, while xgetSetId gives the same value as NonNegativeInt32, the schema's
     * constrained type.
     */
    public int getSetId();

    public NonNegativeInt32 xgetSetId();

    /**
     * Tells whether the optional set id element is present, so absence can be told apart from a
     * stored value.
     */
    public boolean isSetSetId();

    public void setSetId(int setId);

    public void xsetSetId(NonNegativeInt32 setId);

    /**
     * Removes the set id element itself instead of storing a value in it.
     */
    public void unsetSetId();

    public String getSetName();

    public XmlNormalizedString xgetSetName();

    public boolean isSetSetName();

    public void setSetName(String setName);

    public void xsetSetName(XmlNormalizedString setName);

    public void unsetSetName();

    /**
     * Description, engine type, navigation type and modules have no isSet or unset methods, so
     * callers cannot test for them or remove them through this interface.
     */
    public String getDescription();

    public XmlNormalizedString xgetDescription();

    public void setDescription(String description);

    public void xsetDescription(XmlNormalizedString description);

    public String getEngineType();

    public XmlNormalizedString xgetEngineType();

    public void setEngineType(String engineType);

    public void xsetEngineType(XmlNormalizedString engineType);

    public String getNavigationType();

    public XmlNormalizedString xgetNavigationType();

    public void setNavigationType(String navigationType);

    public void xsetNavigationType(XmlNormalizedString navigationType);

    public String getModules();

    public XmlNormalizedString xgetModules();

    public void setModules(String modules);

    public void xsetModules(XmlNormalizedString modules);

    /**
     * Returns the nested NavSteps child; addNewNavSteps creates an empty one for the caller to
     * fill, while setNavSteps takes one that is already built.
     */
    public NavSteps getNavSteps();

    public void setNavSteps(NavSteps navSteps);

    public NavSteps addNewNavSteps();


    /**
     * A factory class with static methods for creating instances
     * of this type.
     */

    public static final class Factory {
        /**
         * Builds an empty NavSet; the null options mean the loader uses its defaults.
         */
        public static NavSet newInstance() {
          return (NavSet) XmlBeans.getContextTypeLoader().newInstance( NavSet.type, null ); }
        
        public static NavSet newInstance( XmlOptions options )
        { return (NavSet)
            XmlBeans.getContextTypeLoader().newInstance( NavSet.type, options ); }
        
        /** @param xmlAsString the string value to parse */
        public static NavSet parse( java.lang.String xmlAsString )
            throws XmlException
        {
          // Parses the whole string as NavSet content, and XML that cannot be parsed raises
          // XmlException.
          return (NavSet) XmlBeans.getContextTypeLoader().parse( xmlAsString, NavSet.type, null );
        }
        
        /** @param xmlAsString the string value to parse */
        public static NavSet parse( java.lang.String xmlAsString, XmlOptions options )
            throws XmlException
        {
          return (NavSet) XmlBeans.getContextTypeLoader().parse( xmlAsString, NavSet.type, options );
        }
        
        /** @param file the file from which to load an xml document */
        public static NavSet parse( java.io.File file )
            throws XmlException, IOException
        {
          // The File, URL, InputStream and Reader variants can also fail while reading their
          // source, so they add IOException.
          return (NavSet) XmlBeans.getContextTypeLoader().parse( file, NavSet.type, null );
        }
        
        public static NavSet parse( java.io.File file, XmlOptions options )
            throws XmlException, IOException
        { return (NavSet)
            XmlBeans.getContextTypeLoader().parse( file, NavSet.type, options ); }
        
        public static NavSet parse( java.net.URL u )
            throws XmlException, IOException
        { return (NavSet)
            XmlBeans.getContextTypeLoader().parse( u, NavSet.type, null ); }
        
        public static NavSet parse( java.net.URL u, XmlOptions options )
            throws XmlException, IOException
        { return (NavSet)
            XmlBeans.getContextTypeLoader().parse( u, NavSet.type, options ); }
        
        public static NavSet parse( java.io.InputStream is )
            throws XmlException, IOException
        { return (NavSet)
            XmlBeans.getContextTypeLoader().parse( is, NavSet.type, null ); }
        
        public static NavSet parse( java.io.InputStream is, XmlOptions options )
            throws XmlException, IOException
        { return (NavSet)
            XmlBeans.getContextTypeLoader().parse( is, NavSet.type, options ); }
        
        public static NavSet parse( java.io.Reader r )
            throws XmlException, IOException
        { return (NavSet)
            XmlBeans.getContextTypeLoader().parse( r, NavSet.type, null ); }
        
        public static NavSet parse( java.io.Reader r, XmlOptions options )
            throws XmlException, IOException
        { return (NavSet)
            XmlBeans.getContextTypeLoader().parse( r, NavSet.type, options ); }
        
        /**
         * StAX and DOM sources reach the loader as events or nodes rather than raw input, so these
         * variants declare only XmlException.
         */
        public static NavSet parse( javax.xml.stream.XMLStreamReader sr )
            throws XmlException
        {
          return (NavSet) XmlBeans.getContextTypeLoader().parse( sr, NavSet.type, null );
        }
        
        public static NavSet parse( javax.xml.stream.XMLStreamReader sr, XmlOptions options )
            throws XmlException
        { return (NavSet)
            XmlBeans.getContextTypeLoader().parse( sr, NavSet.type, options ); }
        
        public static NavSet parse( org.w3c.dom.Node node )
            throws XmlException
        { return (NavSet)
            XmlBeans.getContextTypeLoader().parse( node, NavSet.type, null ); }
        
        public static NavSet parse( org.w3c.dom.Node node, XmlOptions options )
            throws XmlException
        { return (NavSet)
            XmlBeans.getContextTypeLoader().parse( node, NavSet.type, options ); }
        
        /**
         * These overloads take the XmlBeans XMLInputStream in place of StAX and can raise its
         * XMLStreamException.
         */
        public static NavSet parse( XMLInputStream xis )
            throws XmlException, XMLStreamException
        {
          return (NavSet) XmlBeans.getContextTypeLoader().parse( xis, NavSet.type, null );
        }
        
        public static NavSet parse( XMLInputStream xis, XmlOptions options )
            throws XmlException, XMLStreamException
        {
          return (NavSet) XmlBeans.getContextTypeLoader().parse( xis, NavSet.type, options );
        }
        
        /**
         * Returns a wrapped stream instead of a parsed object, and the wrapper checks events
         * against NavSet.type as they pass through.
         */
        public static XMLInputStream newValidatingXMLInputStream( XMLInputStream xis )
            throws XmlException, XMLStreamException
          { return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream( xis, NavSet.type, null ); }
        
        public static XMLInputStream newValidatingXMLInputStream( XMLInputStream xis, XmlOptions options )
            throws XmlException, XMLStreamException
          { return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream( xis, NavSet.type, options ); }
        
        /**
         * A private constructor keeps Factory a holder of static methods only.
         */
        private Factory() { } // No instance of this class allowed
    }
}
