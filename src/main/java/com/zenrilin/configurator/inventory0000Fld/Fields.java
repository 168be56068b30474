/*
 * Models an XML element type whose content is a repeated sequence of Field children, accessed like
 * an indexed array, plus a nested Factory that creates or parses instances of that type. The
 * static type handle is resolved when the interface is initialised, and each Factory method passes
 * it to the context type loader, so every object created or parsed here is bound to the same
 * schema type. Each Factory overload without options forwards null for its options argument, while
 * the two-argument forms pass the caller's options through unchanged.
 */
package com.zenrilin.configurator.inventory0000Fld;

import java.io.IOException;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlOptions;

public interface Fields extends XmlObject
{
    /**
     * Looks up the schema type by its handle in the type system found through this interface's own
     * class loader, not the thread context loader that the Factory later uses, so both loaders
     * must see the same schema classes.
     */
    public static final SchemaType type = (SchemaType)
        XmlBeans.typeSystemForClassLoader(Fields.class.getClassLoader(), "schemaorg_apache_xmlbeans.system.sA8888BA3784C2AF9105F86D67A2D96C5").resolveHandle("fields1e6etype");
    
    /**
     * Returns all Field children at once, while the indexed overload below reads a single child at
     * the given position.
     */
    Field[] getFieldArray();
    
    Field getFieldArray(int index);
    
    int sizeOfFieldArray();
    
    /**
     * The array form replaces the whole child sequence; the indexed form replaces just the child
     * at that position.
     */
    void setFieldArray(Field[] array);
    
    void setFieldArray(int index, Field field);
    
    /**
     * Creates an empty Field at the given position, whereas addNewField places one after the
     * existing children; both return the new element so the caller can fill it.
     */
    Field insertNewField(int index);
    
    Field addNewField();
    
    void removeField(int index);
    
    /**
     * Every method resolves the loader through XmlBeans.getContextTypeLoader() on each call and
     * casts its result to Fields, so the thread's context class loader must be able to see this
     * schema's classes.
     */
    public static final class Factory
    {
        public static Fields newInstance()
        {
          // Produces an empty instance of the schema type with default options.
          return (Fields) XmlBeans.getContextTypeLoader().newInstance( Fields.type, null );
        }
        
        public static Fields newInstance( XmlOptions options )
        {
          return (Fields) XmlBeans.getContextTypeLoader().newInstance( Fields.type, options );
        }
        
        /** @param xmlAsString the string value to parse */
        public static Fields parse( java.lang.String xmlAsString ) throws XmlException
        {
          // Parses the whole string as a document of this type.
          return (Fields) XmlBeans.getContextTypeLoader().parse( xmlAsString, Fields.type, null );
        }
        
        public static Fields parse( java.lang.String xmlAsString, XmlOptions options ) throws XmlException
        {
          return (Fields) XmlBeans.getContextTypeLoader().parse( xmlAsString, Fields.type, options );
        }
        
          /** @param file the file from which to load an xml document */
        public static Fields parse( java.io.File file ) throws XmlException, IOException
        {
          return (Fields) XmlBeans.getContextTypeLoader().parse( file, Fields.type, null );
        }
        
        public static Fields parse( java.io.File file, XmlOptions options )
            throws XmlException, IOException
        {
          return (Fields) XmlBeans.getContextTypeLoader().parse( file, Fields.type, options );
        }
        
        public static Fields parse( java.net.URL u ) throws XmlException, IOException
        {
          return (Fields) XmlBeans.getContextTypeLoader().parse( u, Fields.type, null );
        }
        
        public static Fields parse( java.net.URL u, XmlOptions options )
            throws XmlException, IOException
        {
          return (Fields) XmlBeans.getContextTypeLoader().parse( u, Fields.type, options );
        }
        
        public static Fields parse( java.io.InputStream is ) throws XmlException, IOException
        {
          return (Fields) XmlBeans.getContextTypeLoader().parse( is, Fields.type, null );
        }
        
        public static Fields parse( java.io.InputStream is, XmlOptions options )
            throws XmlException, IOException
        {
          return (Fields) XmlBeans.getContextTypeLoader().parse( is, Fields.type, options );
        }
        
        public static Fields parse( java.io.Reader r ) throws XmlException, IOException
        {
          return (Fields) XmlBeans.getContextTypeLoader().parse( r, Fields.type, null );
        }
        
        public static Fields parse( java.io.Reader r, XmlOptions options )
            throws XmlException, IOException
        {
          return (Fields) XmlBeans.getContextTypeLoader().parse( r, Fields.type, options );
        }
        
        /**
         * Overloads differ only in input source: string, file, URL, byte stream, character reader,
         * StAX reader, DOM node or the library's own XMLInputStream.
         */
        public static Fields parse( javax.xml.stream.XMLStreamReader sr ) throws XmlException
        {
          return (Fields) XmlBeans.getContextTypeLoader().parse( sr, Fields.type, null );
        }
        
        public static Fields parse( javax.xml.stream.XMLStreamReader sr, XmlOptions options )
            throws XmlException
        {
          return (Fields) XmlBeans.getContextTypeLoader().parse( sr, Fields.type, options );
        }
        
        public static Fields parse( org.w3c.dom.Node node ) throws XmlException
        {
          return (Fields) XmlBeans.getContextTypeLoader().parse( node, Fields.type, null );
        }
        
        public static Fields parse( org.w3c.dom.Node node, XmlOptions options )
            throws XmlException
        {
          return (Fields) XmlBeans.getContextTypeLoader().parse( node, Fields.type, options );
        }
        
        public static Fields parse( org.apache.xmlbeans.xml.stream.XMLInputStream xis )
            throws XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException
        {
          return (Fields) XmlBeans.getContextTypeLoader().parse( xis, Fields.type, null );
        }
        
        public static Fields parse( org.apache.xmlbeans.xml.stream.XMLInputStream xis, XmlOptions options )
            throws XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException
        {
          return (Fields) XmlBeans.getContextTypeLoader().parse( xis, Fields.type, options );
        }
        
        /**
         * Wraps the given stream so that events read from it are checked against this schema type
         * instead of being parsed into an object.
         */
        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream( org.apache.xmlbeans.xml.stream.XMLInputStream xis )
            throws XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException
        {
          return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream( xis, Fields.type, null );
        }
        
        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream( org.apache.xmlbeans.xml.stream.XMLInputStream xis, XmlOptions options )
            throws XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException
        {
          return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream( xis, Fields.type, options );
        }
        
        /**
         * The private constructor keeps Factory a holder of static methods only.
         */
        private Factory() { } // No instance of this class allowed
    }
}
