/*
 * Derives a build version label from an XML file and falls back to "N/A" when it cannot. The
 * servlet overload builds the path of version.txt at the web application root and passes it to the
 * string overload. That overload reads the first url element's second-to-last path segment and the
 * first commit element's revision attribute, and joins the two with a dot. main runs the same
 * parse and writes the label as a version= property line.
 */
package com.pritetec.configurator.utility;

import java.io.File;
import java.io.FileInputStream;
import java.net.URL;

import javax.servlet.ServletContext;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.w3c.dom.Element;

public class VersionStringExtractor
{	
	public static String getVersion( ServletContext application )
	{
		try
		{
		    // The path of the root resource is used as a directory prefix, so version.txt is
		    // looked up directly inside it.
		    URL url = application.getResource("/");
		    String applicationPath = url.getPath();
		    String realPath = applicationPath+"version.txt";
		    return getVersion(realPath)	;
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
		return "N/A";
	}
	
	public static String getVersion( String pathToVersionXml )
	{
		FileInputStream fin = null;
		try
		{
		    fin = new FileInputStream(pathToVersionXml);
		    DomParser parser = new DomParser(fin);
		    String urlTag = parser.getFirstElementValue("url");
		    String prefix = "";
		    if( urlTag != null )
		    {
		    	// For "x/y/z" the segments are x, y, z and prefix becomes "y". A url with no slash
		    	// makes the index -1, which throws and ends in the catch returning "N/A".
		    	String[] urlSegments = urlTag.split("/");
		    	prefix = urlSegments[urlSegments.length-2];
		    }
		    Element element = parser.getFirstElement("commit");
		    if( element == null )
		    {
		    	return "N/A";
		    }
		    String attrValue = element.getAttribute("revision");
		    if( attrValue == null || attrValue.isEmpty() )
		    {
		    	return "N/A";
		    }
		    else
		    {
		    	// Prefix "y" and revision "42" give "y.42"; with no url element the result is
		    	// ".42".
		    	return prefix+"."+attrValue;
		    }
		}
		catch (Exception e)
		{
			return "N/A";
		}
		finally
		{
			IOUtils.closeQuietly(fin);
		}
	}
	
	public static void main (String[] args) throws Exception
	{
		// Expects two arguments: the XML path to read and the file to overwrite with the property
		// line.
		String inputPath = args[0];
		String outputPath = args[1];
		String versionString = getVersion(inputPath);
		System.err.println("versionString = "+versionString); 
		String propertyLine = "version="+versionString;
		FileUtils.writeStringToFile(new File(outputPath), propertyLine);
	}	
}
