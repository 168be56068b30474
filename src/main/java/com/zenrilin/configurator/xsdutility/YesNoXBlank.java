/*
 * Declares an XmlBeans string type whose allowed values are Y, N, y, n, X, x and the empty string,
 * each tied to an enumeration constant with a fixed int code. The schema type is looked up once
 * from a compiled type system by handle. Each Factory method creates, parses or validates
 * instances of that type through the context type loader. Enum keeps the one shared table of
 * constants; forString and forInt look values up there. readResolve maps a deserialized constant
 * back to the table's instance.
 */
package com.zenrilin.configurator.xsdutility;

public interface YesNoXBlank extends org.apache.xmlbeans.XmlString
{
    /**
     * Resolved when the interface is initialized, by loading the named type system through this
     * interface's class loader and resolving a handle in it; every Factory method depends on this
     * value.
     */
    public static final org.apache.xmlbeans.SchemaType type = (org.apache.xmlbeans.SchemaType)
        org.apache.xmlbeans.XmlBeans.typeSystemForClassLoader(YesNoXBlank.class.getClassLoader(), "schemaorg_apache_xmlbeans.system.sA8888BA3784C2AF9105F86D67A2D96C5").resolveHandle("yesnoxblank26c5type");
    
    /**
     * Returns the current value as one of the constants from Enum's table.
     */
    org.apache.xmlbeans.StringEnumAbstractBase enumValue();
    void set(org.apache.xmlbeans.StringEnumAbstractBase e);
    
    /**
     * Built with Enum.forString, so these are the very instances held in the table. Upper- and
     * lower-case letters are separate constants with different codes; nothing here folds case.
     */
    public final static Enum Y = Enum.forString("Y");
    public final static Enum N = Enum.forString("N");
    public final static Enum Y_2 = Enum.forString("y");
    public final static Enum N_2 = Enum.forString("n");
    public final static Enum X = Enum.forString("X");
    public final static Enum X_2 = Enum.forString("x");
    /**
     * X_3 is the empty string, so a blank value is a legal member of this type.
     */
    public final static Enum X_3 = Enum.forString("");
    
    /**
     * Copies of Enum's package-private codes so callers can switch on intValue(); they run 1 to 7
     * in table order. Example: N_2 has the code 4.
     */
    public static final int INT_Y = Enum.INT_Y;
    public static final int INT_N = Enum.INT_N;
    public static final int INT_Y_2 = Enum.INT_Y_2;
    public static final int INT_N_2 = Enum.INT_N_2;
    public static final int INT_X = Enum.INT_X;
    public static final int INT_X_2 = Enum.INT_X_2;
    public static final int INT_X_3 = Enum.INT_X_3;
    
    public static final class Factory
    {
        /**
         * Converts an arbitrary object into this type through the schema type itself rather than
         * the loader.
         */
        public static com.zenrilin.configurator.xsdutility.YesNoXBlank newValue(Object obj) {
          return (com.zenrilin.configurator.xsdutility.YesNoXBlank) type.newValue( obj ); }
        
        public static com.zenrilin.configurator.xsdutility.YesNoXBlank newInstance() {
          // Passing null options makes the loader use its defaults.
          return (com.zenrilin.configurator.xsdutility.YesNoXBlank) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newInstance( type, null ); }
        
        public static com.zenrilin.configurator.xsdutility.YesNoXBlank newInstance(org.apache.xmlbeans.XmlOptions options) {
          return (com.zenrilin.configurator.xsdutility.YesNoXBlank) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newInstance( type, options ); }
        
        /**
         * Each parse overload hands its source and this type to the context type loader and casts
         * the result to YesNoXBlank. The forms without options pass null.
         */
        public static com.zenrilin.configurator.xsdutility.YesNoXBlank parse(java.lang.String xmlAsString) throws org.apache.xmlbeans.XmlException {
          return (com.zenrilin.configurator.xsdutility.YesNoXBlank) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( xmlAsString, type, null ); }
          
        public static com.zenrilin.configurator.xsdutility.YesNoXBlank parse(java.lang.String xmlAsString, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException {
          return (com.zenrilin.configurator.xsdutility.YesNoXBlank) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( xmlAsString, type, options ); }
          
        public static com.zenrilin.configurator.xsdutility.YesNoXBlank parse(java.io.File file) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.zenrilin.configurator.xsdutility.YesNoXBlank) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( file, type, null ); }
          
        public static com.zenrilin.configurator.xsdutility.YesNoXBlank parse(java.io.File file, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.zenrilin.configurator.xsdutility.YesNoXBlank) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( file, type, options ); }
          
        public static com.zenrilin.configurator.xsdutility.YesNoXBlank parse(java.net.URL u) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.zenrilin.configurator.xsdutility.YesNoXBlank) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( u, type, null ); }
          
        public static com.zenrilin.configurator.xsdutility.YesNoXBlank parse(java.net.URL u, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.zenrilin.configurator.xsdutility.YesNoXBlank) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( u, type, options ); }
          
        public static com.zenrilin.configurator.xsdutility.YesNoXBlank parse(java.io.InputStream is) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.zenrilin.configurator.xsdutility.YesNoXBlank) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( is, type, null ); }
          
        public static com.zenrilin.configurator.xsdutility.YesNoXBlank parse(java.io.InputStream is, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.zenrilin.configurator.xsdutility.YesNoXBlank) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( is, type, options ); }
          
        public static com.zenrilin.configurator.xsdutility.YesNoXBlank parse(java.io.Reader r) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.zenrilin.configurator.xsdutility.YesNoXBlank) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( r, type, null ); }
          
        public static com.zenrilin.configurator.xsdutility.YesNoXBlank parse(java.io.Reader r, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.zenrilin.configurator.xsdutility.YesNoXBlank) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( r, type, options ); }
          
        public static com.zenrilin.configurator.xsdutility.YesNoXBlank parse(javax.xml.stream.XMLStreamReader sr) throws org.apache.xmlbeans.XmlException {
          return (com.zenrilin.configurator.xsdutility.YesNoXBlank) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( sr, type, null ); }
          
        public static com.zenrilin.configurator.xsdutility.YesNoXBlank parse(javax.xml.stream.XMLStreamReader sr, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException {
          return (com.zenrilin.configurator.xsdutility.YesNoXBlank) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( sr, type, options ); }
          
        public static com.zenrilin.configurator.xsdutility.YesNoXBlank parse(org.w3c.dom.Node node) throws org.apache.xmlbeans.XmlException {
          return (com.zenrilin.configurator.xsdutility.YesNoXBlank) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( node, type, null ); }
          
        public static com.zenrilin.configurator.xsdutility.YesNoXBlank parse(org.w3c.dom.Node node, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException {
          return (com.zenrilin.configurator.xsdutility.YesNoXBlank) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( node, type, options ); }
          
        public static com.zenrilin.configurator.xsdutility.YesNoXBlank parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return (com.zenrilin.configurator.xsdutility.YesNoXBlank) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( xis, type, null ); }
          
        public static com.zenrilin.configurator.xsdutility.YesNoXBlank parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return (com.zenrilin.configurator.xsdutility.YesNoXBlank) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( xis, type, options ); }
          
        /**
         * Wraps a stream so it is validated against this type while it is read.
         */
        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(org.apache.xmlbeans.xml.stream.XMLInputStream xis) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newValidatingXMLInputStream( xis, type, null ); }
          
        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(org.apache.xmlbeans.xml.stream.XMLInputStream xis, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newValidatingXMLInputStream( xis, type, options ); }
        
        /**
         * Private constructor: Factory only groups static methods.
         */
        private Factory() { }
    }
    
    /**
     * Instances are created only in the table below, so each allowed string has exactly one
     * constant.
     */
    public final static class Enum extends org.apache.xmlbeans.StringEnumAbstractBase
    {
        /**
         * Looks the string up in the table as given, with no trimming or case change.
         */
        public static Enum forString(java.lang.String s)
            { return (Enum) table.forString(s); }
        /**
         * Looks a constant up by its code; for example forInt(5) gives the X constant.
         */
        public static Enum forInt(int i)
            { return (Enum) table.forInt(i); }
        
        private Enum(java.lang.String s, int i)
            { super(s, i); }
        
        /**
         * Package-private; code outside this package reads them through the INT_ copies on the
         * interface.
         */
        static final int INT_Y = 1;
        static final int INT_N = 2;
        static final int INT_Y_2 = 3;
        static final int INT_N_2 = 4;
        static final int INT_X = 5;
        static final int INT_X_2 = 6;
        static final int INT_X_3 = 7;
        
        /**
         * The array order matches the codes 1 to 7, and forString and forInt both search this one
         * table.
         */
        public static final org.apache.xmlbeans.StringEnumAbstractBase.Table table =
            new org.apache.xmlbeans.StringEnumAbstractBase.Table
        (
            new Enum[]
            {
                new Enum("Y", INT_Y),
                new Enum("N", INT_N),
                new Enum("y", INT_Y_2),
                new Enum("n", INT_N_2),
                new Enum("X", INT_X),
                new Enum("x", INT_X_2),
                new Enum("", INT_X_3),
            }
        );
        private static final long serialVersionUID = 1L;
        /**
         * Deserialization creates a new object; returning forInt(intValue()) swaps it for the
         * table's constant, so identity comparisons with Y, N and the rest still hold.
         */
        private java.lang.Object readResolve()
        {
            return forInt(intValue());
        }
    }
}
