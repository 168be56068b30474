/*
 * Turns API script XML into ApiScript domain objects. Input from a stream or reader is read whole
 * into a string. It is then handed to SCUtil.parseVersionedXmlBeanDocument together with this
 * factory's versioned parser list and its error log. The only registered parser, version 0, parses
 * with XmlBeans and schema-validates the result. The document then goes through the private
 * validation step without schema checks and is wrapped in an ApiScript.
 */
package com.pritetec.configurator;

import com.zenrilin.configurator.apiscript0000.ApiScriptDocument;
import com.pritetec.configurator.domain.ApiScript;
import com.pritetec.configurator.utility.Log;
import com.pritetec.configurator.utility.SCUtil;

import java.io.InputStream;
import java.io.Reader;

import org.apache.commons.io.IOUtils;
import org.apache.commons.io.input.XmlStreamReader;
import org.apache.xmlbeans.XmlObject;

public class ApiScriptFactory
{
    /**
     * Shared by every parse made through this instance and never cleared here, so messages from
     * earlier calls stay in it.
     */
    private Log errorLog=null;
    /**
     * Filled by the constructor; parseXML hands it to SCUtil, so it must be set before any parse
     * runs.
     */
    private SCUtil.VersionedXmlBeanParser[] versionedXmlBeanParsers = null;

    public ApiScriptFactory() {
        errorLog=new Log();
        this.initVersionedXmlBeanParsers();
    }

    /**
     * Runs schema validation only when asked, merging its log into errorLog. Any exception raised
     * inside, including a schema failure, is caught and passed to
     * errorLog.addMessageAndThrowException. The full document text is framed by dashed lines so
     * the log shows what failed.
     */
    private static void validateApiScriptDocument(boolean performSchemaValidation, ApiScriptDocument apiScriptDoc, Log errorLog, boolean throwException) throws Exception {
        Log tempErrorLog = new Log();
        try {
            if (performSchemaValidation) {
                SCUtil.validateXmlBeanDocument(apiScriptDoc);
            }
            errorLog.mergeAllMessages(tempErrorLog);
            if (throwException && (tempErrorLog.hasErrors() || tempErrorLog.hasWarnings())) {
                throw new Exception(tempErrorLog.toString());
            }
        }
        catch (Exception e) {
            errorLog.addMessageAndThrowException(Log.TYPE.ERROR, "ApiScript validation failed.  ApiScript text = \n-----------------------------------\n" + apiScriptDoc.toString() + "\n-----------------------------------\n", e);
        }
    }

    /**
     * Strict public form: it always schema-validates, sets throwException, and logs into a
     * throwaway Log rather than a factory's own.
     */
    public static void validateApiScriptDocument(ApiScriptDocument apiScriptDoc) throws Exception {
        validateApiScriptDocument(true, apiScriptDoc, new Log(), true);
    }

    public Log getErrorLog()
    {
        return errorLog;
    }

    private void initVersionedXmlBeanParsers() {
        versionedXmlBeanParsers = new SCUtil.VersionedXmlBeanParser[] {
            new SCUtil.VersionedXmlBeanParser() {

                public String getName() {
                    return "parse0000XML";
                }

                public int getVersion() {
                    return 0;
                }

                // Calls the enclosing instance's parse0000XML, so each parser object is tied to
                // the factory that built it.
                public XmlObject parse(Reader reader) throws Exception {
                    return ApiScriptFactory.this.parse0000XML(reader);
                }

                // The version-0 parser offers no upgrade; calling this throws an Error, not an
                // Exception.
                public XmlObject upgrade(XmlObject old) throws Exception {
                    throw new Error("There is no upgrade from apiscript0000.");
                }
            }
        };
    }

    /**
     * Schema validation happens here at parse time, through the strict public validator.
     */
    private ApiScriptDocument parse0000XML(Reader reader) throws Exception {
        ApiScriptDocument toReturn = ApiScriptDocument.Factory.parse(reader);
        validateApiScriptDocument(toReturn);
        return toReturn;
    }

    public ApiScript parseApiScript(InputStream is)
    throws Exception
    {
        // The charset is taken from the BOM or the XML encoding declaration, defaulting to UTF-8.
        return this.parseApiScript(new XmlStreamReader(is));
    }

    public ApiScript parseApiScript(Reader reader) throws Exception 
    {
        try {
            ApiScriptDocument apiScriptDoc = parseXML(reader);
            // Schema checks are switched off and throwing is disabled here; the registered
            // version-0 parser already runs the strict check itself.
            validateApiScriptDocument(false, apiScriptDoc, this.getErrorLog(), false);
            return new ApiScript(apiScriptDoc);
        }
        catch (Exception e) {
            // Every failure, including a validation failure, is rethrown as a plain Exception. Its
            // message carries the original exception's class name and message.
            throw new Exception("Parsing of apiScript failed with the following exception: " 
                                + e.getClass().getName() + " :: " + e.getMessage());
        }
    }

    private ApiScriptDocument parseXML(Reader reader) throws Exception 
    {
        // The whole input is read into memory, since SCUtil takes the XML as a string.
        String originalXML = IOUtils.toString(reader);
        return (ApiScriptDocument) SCUtil.parseVersionedXmlBeanDocument(SCUtil.ControlDataType.API_SCRIPT, versionedXmlBeanParsers, originalXML, this.getErrorLog());
    }
}
