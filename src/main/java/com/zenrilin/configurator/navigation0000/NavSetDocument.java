/*
 * Declares the XmlBeans document type that wraps one NavSet as the root element of an XML
 * document, with a Factory for creating and parsing such documents. A whole NavSet file is read
 * through NavSetDocument.Factory.parse, after which getNavSet gives the root content. A new
 * document is built with newInstance followed by addNewNavSet or setNavSet. Every Factory method
 * passes NavSetDocument.type, resolved from the same compiled schema type system as NavSet.type,
 * to the context type loader and casts the result.
 */
package com.zenrilin.configurator.navigation0000;

import java.io.IOException;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlOptions;
import org.apache.xmlbeans.xml.stream.XMLInputStream;
import org.apache.xmlbeans.xml.stream.XMLStreamException;

/**
 * A holder for a NavSet element.
 * <p>
 * This is a document type.
 */
public interface NavSetDocument extends org.apache.xmlbeans.XmlObject{
    
    /**
     * Uses a different handle from NavSet.type in the same type system: this one names the
     * document that holds the element, not the element's own content type.
     */
    public static final SchemaType type = (SchemaType)
      XmlBeans.typeSystemForClassLoader(NavSetDocument.class.getClassLoader(), 
      "schemaorg_apache_xmlbeans.system.sA8888BA3784C2AF9105F86D67A2D96C5").
      resolveHandle("navset6e88doctype");

    /**
     * Gets the NavSet element.
     * @return the element's value 
     */
    public NavSet getNavSet();

    /**
     * Sets the NavSet element.
     * @param navSet the new element value
     */
    public void setNavSet(NavSet navSet);

    /**
     * Adds the NavSet element.
     * @return the element created
     */
    public NavSet addNewNavSet();


    // =========================================================================
    // Factory class for instantiation factory methods

    /**
     * A factory class with static methods for creating instances
     * of this type.
     */

    public static final class Factory {
        /**
         * Creates an empty document, in which the NavSet root does not exist until addNewNavSet or
         * setNavSet is called.
         */
        public static NavSetDocument newInstance() {
          return (NavSetDocument) XmlBeans.getContextTypeLoader().newInstance( NavSetDocument.type, null ); }
        
        public static NavSetDocument newInstance( XmlOptions options )
        { return (NavSetDocument)
            XmlBeans.getContextTypeLoader().newInstance( NavSetDocument.type, options ); }
        
        /** @param xmlAsString the string value to parse */
        public static NavSetDocument parse( java.lang.String xmlAsString )
            throws XmlException
        {
          // The cast relies on the loader building a NavSetDocument because NavSetDocument.type is
          // passed, and the null options select defaults.
          return (NavSetDocument) XmlBeans.getContextTypeLoader().parse( xmlAsString, NavSetDocument.type, null );
        }
        
        /** @param xmlAsString the string value to parse */
        public static NavSetDocument parse( java.lang.String xmlAsString, XmlOptions options )
            throws XmlException
        {
          return (NavSetDocument) XmlBeans.getContextTypeLoader().parse( xmlAsString, NavSetDocument.type, options );
        }
        
        /** @param file the file from which to load an xml document */
        public static NavSetDocument parse( java.io.File file )
            throws XmlException, IOException
        {
          // Reads the file and then parses it, so IOException covers failures while reading and
          // XmlException covers content that cannot be parsed.
          return (NavSetDocument) XmlBeans.getContextTypeLoader().parse( file, NavSetDocument.type, null );
        }
        
        public static NavSetDocument parse( java.io.File file, XmlOptions options )
            throws XmlException, IOException
        { return (NavSetDocument)
            XmlBeans.getContextTypeLoader().parse( file, NavSetDocument.type, options ); }
        
        public static NavSetDocument parse( java.net.URL u )
            throws XmlException, IOException
        { return (NavSetDocument)
            XmlBeans.getContextTypeLoader().parse( u, NavSetDocument.type, null ); }
        
        public static NavSetDocument parse( java.net.URL u, XmlOptions options )
            throws XmlException, IOException
        { return (NavSetDocument)
            XmlBeans.getContextTypeLoader().parse( u, NavSetDocument.type, options ); }
        
        public static NavSetDocument parse( java.io.InputStream is )
            throws XmlException, IOException
        { return (NavSetDocument)
            XmlBeans.getContextTypeLoader().parse( is, NavSetDocument.type, null ); }
        
        public static NavSetDocument parse( java.io.InputStream is, XmlOptions options )
            throws XmlException, IOException
        { return (NavSetDocument)
            XmlBeans.getContextTypeLoader().parse( is, NavSetDocument.type, options ); }
        
        public static NavSetDocument parse( java.io.Reader r )
            throws XmlException, IOException
        { return (NavSetDocument)
            XmlBeans.getContextTypeLoader().parse( r, NavSetDocument.type, null ); }
        
        public static NavSetDocument parse( java.io.Reader r, XmlOptions options )
            throws XmlException, IOException
        { return (NavSetDocument)
            XmlBeans.getContextTypeLoader().parse( r, NavSetDocument.type, options ); }
        
        public static NavSetDocument parse( javax.xml.stream.XMLStreamReader sr )
            throws XmlException
        {
          // Declares no IOException because the StAX reader already supplies parsed events rather
          // than raw input.
          return (NavSetDocument) XmlBeans.getContextTypeLoader().parse( sr, NavSetDocument.type, null );
        }
        
        public static NavSetDocument parse( javax.xml.stream.XMLStreamReader sr, XmlOptions options )
            throws XmlException
        { return (NavSetDocument)
            XmlBeans.getContextTypeLoader().parse( sr, NavSetDocument.type, options ); }
        
        public static NavSetDocument parse( org.w3c.dom.Node node )
            throws XmlException
        { return (NavSetDocument)
            XmlBeans.getContextTypeLoader().parse( node, NavSetDocument.type, null ); }
        
        public static NavSetDocument parse( org.w3c.dom.Node node, XmlOptions options )
            throws XmlException
        { return (NavSetDocument)
            XmlBeans.getContextTypeLoader().parse( node, NavSetDocument.type, options ); }
        
        public static NavSetDocument parse( XMLInputStream xis )
            throws XmlException, XMLStreamException
        {
          // Accepts the XmlBeans XMLInputStream rather than a StAX reader, so stream errors
          // surface as XMLStreamException.
          return (NavSetDocument) XmlBeans.getContextTypeLoader().parse( xis, NavSetDocument.type, null );
        }
        
        public static NavSetDocument parse( XMLInputStream xis, XmlOptions options )
            throws XmlException, XMLStreamException
        {
          return (NavSetDocument) XmlBeans.getContextTypeLoader().parse( xis, NavSetDocument.type, options );
        }
        
        /**
         * Gives back a wrapped stream, not a parsed document; it validates events against
         * NavSetDocument.type as they are consumed.
         */
        public static XMLInputStream newValidatingXMLInputStream( XMLInputStream xis )
            throws XmlException, XMLStreamException
          { return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream( xis, NavSetDocument.type, null ); }
        
        public static XMLInputStream newValidatingXMLInputStream( XMLInputStream xis, XmlOptions options )
            throws XmlException, XMLStreamException
          { return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream( xis, NavSetDocument.type, options ); }
        
        /**
         * The private constructor means Factory is never instantiated, and all of its members are
         * static.
         */
        private Factory() { } // No instance of this class allowed
    }
}
