/*
 * Builds, encrypts, packages and checks product license documents. The command-line main reads a
 * plaintext license XML and runs validateLicenseOutsideOfLicensedMachine on it. It then writes the
 * encrypted bytes to sc-licence.enc in the working directory and zips that file together with the
 * plaintext one; decryptLicense performs the reverse step. generateTemporaryLicense fills a
 * one-week license from the current request and the machine's network interfaces. It records them
 * in the same shape (display name, formatted hardware address, host address strings) that
 * validateLicenseOnLicensedMachine compares against the live machine. Expiration dates are stored
 * as strings in one fixed pattern that formatExpirationDate and parseExpirationDate share.
 */
package com.pritetec.configurator.utility;

import com.zenrilin.configurator.license0001.HostAddress;
import com.zenrilin.configurator.license0001.License;
import com.zenrilin.configurator.license0001.LicenseDocument;
import com.pritetec.configurator.service.GenerationService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;

public abstract class LicenseEncryptor
{       
    /**
     * Pattern for both writing and reading the license's expiration date string, on a 24-hour
     * clock to the second; text in any other shape makes parseExpirationDate throw ParseException.
     */
    private static final String EXPIRATION_DATE_FORMAT = "yyyy.MM.dd-HH:mm:ss";

	/**
	 * Inverse of the encryption in main: the bytes go through Encryption.decrypt, become text in
	 * the platform default charset (the same one main's getBytes used), and are parsed as a
	 * license XML document; any decryption or parse failure propagates to the caller.
	 */
	public static LicenseDocument decryptLicense(byte[] encryptedLicense) throws Exception
	{
        String licenseText = new String(Encryption.decrypt(encryptedLicense));
        LicenseDocument licenseDocument = LicenseDocument.Factory.parse(licenseText);
        return licenseDocument;
    }

    /**
     * Returns null for a null date so an optional value can be passed straight through; a new
     * SimpleDateFormat is made per call because that class is not thread-safe.
     */
    public final static String formatExpirationDate(Date date)
    {
        if (null == date) {
            return null;
        }
        SimpleDateFormat sdf = new SimpleDateFormat(EXPIRATION_DATE_FORMAT);
        return sdf.format(date);
    }

    /**
     * Checks a license before it is issued, adding one ERROR message per problem rather than
     * stopping at the first. Nothing is thrown: any Throwable, including a failure from
     * SCUtil.validateXmlBeanDocument, becomes an error message in the catch block.
     */
    public static void validateLicenseOutsideOfLicensedMachine(LicenseDocument licenseDocument, Log log)
    {
        try {
            SCUtil.validateXmlBeanDocument(licenseDocument);

            //There's no point in generating a license with an expiration date prior to the current time:
            if (null != licenseDocument.getLicense().getExpirationDate() && !"".equals(licenseDocument.getLicense().getExpirationDate()))
            {
                // Text that does not fit the expiration pattern throws ParseException here, which
                // the catch below records as an error and which skips the remaining checks.
                Date expirationDate = parseExpirationDate(licenseDocument.getLicense().getExpirationDate());
                if (expirationDate.getTime() < System.currentTimeMillis()) {
                    log.addMessage(Log.TYPE.ERROR, "The expiration date occurs prior to the current time.  "
                        + "Raw expiration date = " + licenseDocument.getLicense().getExpirationDate() + ", "
                        + "parsed expiration date = " + formatExpirationDate(expirationDate) + ", "
                        + "current time = " + formatExpirationDate(new Date()));
                }
            }
            //Domain path cannot contain certain characters:
            if (licenseDocument.getLicense().getDomainPath()
                    .matches(".*[\\]\\[!\"#$%&'()*+,;<=>?@\\^`{|}].*"))
            {
                // The pattern matches when the path contains at least one of the listed
                // punctuation characters anywhere, because it is wrapped in .* on both sides; a
                // path made only of letters, digits, slashes, backslashes, dots, colons and
                // hyphens passes.
                log.addMessage(Log.TYPE.ERROR, "Invalid domain path = '"
                        + licenseDocument.getLicense().getDomainPath() + "'");
            }
            licenseDocument.getLicense().getMaximumConcurrentUserSessions();
            // Duplicates are found by comparing the array length with the size of a set of its
            // values: ports 80, 80, 443 give a set of 2 against a length of 3, so one uniqueness
            // error is logged however many repeats there are.
            Set<Integer> portSet = new HashSet<Integer>();
            for (int port : licenseDocument.getLicense().getPortArray()) {
                portSet.add(port);
                // The range 1 to 65535 is inclusive at both ends, and each out-of-range port gets
                // its own error.
                if (port < 1 || port > 65535) {
                    log.addMessage(Log.TYPE.ERROR, "Invalid port number; must be between 1 and 65535; "
                        + "port was: " + port);
                }
            }
            if (licenseDocument.getLicense().getPortArray().length != portSet.size()) {
                log.addMessage(Log.TYPE.ERROR, "Port numbers must be unique.");
            }
            // Host names use the same length-versus-set-size test; comparison is exact and
            // case-sensitive, so names differing only in case count as distinct.
            Set<String> hostNameSet = new HashSet<String>();
            for (String hostName : licenseDocument.getLicense().getHostnameArray()) {
                hostNameSet.add(hostName);
            }
            if (licenseDocument.getLicense().getHostnameArray().length != hostNameSet.size()) {
                log.addMessage(Log.TYPE.ERROR, "Host names must be unique.");
            }
            //TODO: perform validations on the format of the inetaddresses and network interface names, etc
        }
        catch (Throwable t) {
            // A failure ends the remaining checks, and the messages gathered from the throwable
            // become a single error entry.
            log.addMessage(Log.TYPE.ERROR, SCUtil.getAllThrowableMessages(t));
        }
    }

    /**
     * Given a license file, this method emits a zip file containing the 
     * encrypted license and the original license file for use by the configurator.
     */
    public static void main(String[] args) throws Exception
    {
        // Exactly one argument, the plaintext license path, is accepted; printUsageAndDie exits
        // the JVM, so the lines below never run with a wrong argument count.
        if (args.length != 1) {
            printUsageAndDie();
        }
        String inputFilePath = args[0];
        File inputFile = new File(inputFilePath);
        FileReader fr = new FileReader(inputFile);
        // The file is parsed before validation, so a malformed file throws out of main instead of
        // reaching the log.
        LicenseDocument licenseDocument = LicenseDocument.Factory.parse(fr);
        Log log = new Log();
        validateLicenseOutsideOfLicensedMachine(licenseDocument, log);
        // Any error or warning stops generation before any output file is written.
        if (log.hasErrors() || log.hasWarnings()) {
            System.err.println("Failed to generate license:\n\n" + log);
            return;
        }
        // Echoes the plaintext document to standard error so the operator sees what is about to be
        // encrypted.
        System.err.println(licenseDocument.toString());

        //Encrypt and emit the sc-licence.enc file:
        final String TEMP_FILENAME = "sc-licence.enc";
        FileOutputStream fos = null;
        try {
            // Written under a fixed name in the current working directory, replacing any earlier
            // file, and read back by that name as the first zip entry.
            fos = new FileOutputStream(TEMP_FILENAME);
            // The encrypted bytes are those of the document's toString output, which is what
            // decryptLicense later parses back.
            fos.write(Encryption.encrypt(licenseDocument.toString().getBytes()));
        }
        finally {
            // closeQuietly ignores a null stream, so a failure to open the file still lets the
            // original exception propagate.
            IOUtils.closeQuietly(fos);
        }

        //Zip up the encrypted license file and original plaintext license file:
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd.HH.mm.ss");
        // NEVER is written into the zip name for licenses without expiration; otherwise the date
        // is reformatted with the dotted pattern above, which has no colons.
        String expirationDate = "NEVER";
        if (null != licenseDocument.getLicense().getExpirationDate() && !"".equals(licenseDocument.getLicense().getExpirationDate()))
        {
            expirationDate = formatter.format(parseExpirationDate(licenseDocument.getLicense().getExpirationDate()));
        }
        //The user probably knows the domain host names only as the domain prefix; hence 
        //we sort and output only these in the license zip filename:
        SortedSet<String> hostNamePrefixes = new TreeSet<String>();
        // Only the text before the first dot of each host name is kept, and the sorted set drops
        // repeats: node2.a.b and node1.c give the printed list [node1, node2], which the
        // whitespace removal turns into [node1,node2].
        for (String hostName : licenseDocument.getLicense().getHostnameArray()) {
            StringTokenizer st = new StringTokenizer(hostName, ".");
            String fragment = st.nextToken();
            hostNamePrefixes.add(fragment);
        }
        String hostList = hostNamePrefixes.toString();
        //Chop off all whitespace:
        hostList = hostList.replaceAll("\\s", "");
        // Resulting shape: configurator.license.<company>-c-<creation time>-h-[node1,node2]-u-<max
        // users>.e-<expiration or NEVER>.zip, before SCUtil.escapeStringForFileSystem rewrites
        // characters the file system cannot hold.
        String outFilename = "configurator.license." + licenseDocument.getLicense().getCompanyName() + "-"
                + "c-" + formatter.format(new Date()) + "-"
                + "h-" + hostList + "-"
                + "u-" + licenseDocument.getLicense().getMaximumConcurrentUserSessions() + "."
                + "e-" + expirationDate + ".zip";

        //Get rid of file separators and other poor chars:
        outFilename = SCUtil.escapeStringForFileSystem(outFilename);
        // Entries are named by the path strings exactly as given, so an input path with
        // directories keeps those directories inside the zip.
        String[] fileNames = new String[] {TEMP_FILENAME, inputFilePath};
        FileInputStream fis = null;
        ZipOutputStream zos = null;
        try {
            zos = new ZipOutputStream(new FileOutputStream(outFilename));
            for (String fileName : fileNames)
            {
                // Each input stream is closed right after its entry is copied, and the finally
                // block closes the last one again in case copying failed midway.
                fis = new FileInputStream(fileName);
                zos.putNextEntry(new ZipEntry(fileName));
                IOUtils.copy(fis, zos);
                zos.closeEntry();    
                IOUtils.closeQuietly(fis);
            }
        } finally {
            IOUtils.closeQuietly(fis);
            IOUtils.closeQuietly(zos);
        }
    }

    /**
     * Collects the license's ports into a set so membership checks ignore order and duplicates.
     */
    public static Set<Integer> getPorts(LicenseDocument licenseDocument)
    {
        Set<Integer> toReturn = new HashSet<Integer>();
        for (int port : licenseDocument.getLicense().getPortArray()) {
            toReturn.add(port);
        }
        return toReturn;
    }

    /**
     * Counterpart of formatExpirationDate; callers test the string for null or empty first, since
     * only a present date is parsed.
     */
    public final static Date parseExpirationDate(String date) throws ParseException
    {
        SimpleDateFormat sdf = new SimpleDateFormat(EXPIRATION_DATE_FORMAT);
        return sdf.parse(date);
    }

    /**
     * Renders each byte as two upper-case hex digits separated by single spaces, using the high
     * nibble and then the low nibble as indexes into HEXES: bytes 0x0A and 0xFF become "0A FF". A
     * null address, which NetworkInterface returns for an interface without one, gives "00"; an
     * empty array gives the empty string.
     */
    public static String formatByteArrayHardwareAddress(byte[] address)
    {
        final String HEXES = "0123456789ABCDEF";
        if ( address == null ) {
            return "00";
        }
        final StringBuilder hex = new StringBuilder( 2 * address.length );
        for ( final byte b : address) {
            // Masking before the shift keeps negative bytes from sign-extending: 0xFF as a byte is
            // -1, yet (b & 0xF0) >> 4 is 15, which selects F.
            hex.append(HEXES.charAt((b & 0xF0) >> 4)).append(HEXES.charAt((b & 0x0F))).append(" ");
        }
        //Chop off the trailing " ":
        if (hex.length() > 0) {
            // Removes the single space appended after the last byte.
            hex.setLength(hex.length() - " ".length());
        }
        return hex.toString();
    }

    /**
     * Builds a conservative license from the current environment: only the host name and port this
     * request arrived on, the server's working directory as domain path, one concurrent user, and
     * an expiry one week from now. Any failure, including network interface enumeration, is
     * rethrown as an Error.
     */
    public static LicenseDocument generateTemporaryLicense(HttpServletRequest request)
    {
        try {
            LicenseDocument licenseDocument = LicenseDocument.Factory.newInstance();
            License license = licenseDocument.addNewLicense();
            //Use current values as defaults for temporary 
            //(obviously conservative) license:
            license.addHostname(request.getServerName());
            license.addNewPort().setIntValue(request.getServerPort());
            // The canonical working directory is what validateLicenseOnLicensedMachine later
            // compares against the licensed domain path.
            license.setDomainPath(new File(".").getCanonicalPath());
            license.setCompanyName("PLEASE SPECIFY COMPANY NAME");
            license.setMaximumConcurrentUserSessions(1);
            //Set license to expire in one week from now:
            license.setExpirationDate(formatExpirationDate(new Date(System.currentTimeMillis() + 7L * 24 * 3600 * 1000)));
            //Now add all of the network interface and host address information:
            Enumeration<NetworkInterface> em = NetworkInterface.getNetworkInterfaces();
            while (em.hasMoreElements())
            {
                NetworkInterface realNetworkInterface = em.nextElement();
                Enumeration<InetAddress> inetAddressEnum = realNetworkInterface.getInetAddresses();
                com.zenrilin.configurator.license0001.NetworkInterface licenseNetworkInterface = null;
                // Interfaces with no IP address are left out, matching the validator, which skips
                // such interfaces when it builds its map of the real machine.
                if (inetAddressEnum.hasMoreElements())
                {
                    licenseNetworkInterface = license.addNewNetworkInterface();
                    licenseNetworkInterface.setDisplayName(realNetworkInterface.getDisplayName());
                    String hardwareAddress = formatByteArrayHardwareAddress(realNetworkInterface.getHardwareAddress());
                    licenseNetworkInterface.setHardwareAddress(hardwareAddress);
                }
                //Also add all of the host addresses:
                while (inetAddressEnum.hasMoreElements()) {
                    InetAddress realInetAddress = inetAddressEnum.nextElement();
                    // licenseNetworkInterface is non-null here, because this loop runs only when
                    // the enumeration had an element, and in that case it was created above.
                    HostAddress licensedHostAddress = licenseNetworkInterface.addNewHostAddress();
                    // getHostName may trigger a reverse lookup; the validator compares only the
                    // address strings, not these names.
                    licensedHostAddress.setName(realInetAddress.getHostName());
                    licensedHostAddress.setAddress(realInetAddress.getHostAddress());
                }
            }
            return licenseDocument;
        }
        catch (Throwable t) {
            throw new Error(t);
        }
    }

    /**
     * Validates the license against the host environment which this Java code 
     * is running on.  Validation is currently disabled: the method returns 
     * immediately and the checks below are never reached.
     */
    public static void validateLicenseOnLicensedMachine(LicenseDocument licenseDocument, HttpServletRequest request,
    			HttpSession session,
    			Map<Integer, HttpSession> currentConnectedUsers) throws Exception
    {
    	boolean validationDisabled = true;
    	if (validationDisabled)
    	{
    		return;
    	}
    	// Admission check: with a maximum of 5, five users already in the map block the next
    	// login, because the test uses >=. This throws an Exception, unlike the checks below,
    	// which collect messages and throw an Error at the end.
    	if (currentConnectedUsers.size()>=licenseDocument.getLicense().getMaximumConcurrentUserSessions())
    	{
           	throw new Exception("Cannot login: the maximum number of concurrent logged in users has been reached as per the license file: "
        			+licenseDocument.getLicense().getMaximumConcurrentUserSessions()+" user(s).");    		
    	}
        Log log = new Log();
        try {
            //Check the expiration date(s):
            final long LICENSE_WARNING_INTERVAL_MS = 7L * 24 * 3600 * 1000;
            if (null != licenseDocument.getLicense().getExpirationDate() && !"".equals(licenseDocument.getLicense().getExpirationDate()))
            {
                //If the most recent job start date lies more than one day in the future, 
                //the clock must have been set back in order to give the user more time.
                int BUFFER_INTERVAL_IN_MS = 1 * 24 * 3600 * 1000;
                // Reaches GenerationService through SpringUtil; if the newest recorded job start
                // lies more than 86,400,000 ms (one day) after the current time, the clock is
                // treated as set back.
                Date maxDate = SpringUtil.getBean(GenerationService.class).getMostRecentJobStartDate();
                if(maxDate != null  && maxDate.getTime() > BUFFER_INTERVAL_IN_MS + System.currentTimeMillis()){
                    log.addMessage(Log.TYPE.ERROR, 
                        "Error: It appears that the system clock has been significantly altered since the time this server was installed.  Failing license validation.");
                }

                Date expirationDate = parseExpirationDate(licenseDocument.getLicense().getExpirationDate());
                // A current time past the expiration instant is an error; a time within the 7-day
                // window before it only produces a warning.
                if (System.currentTimeMillis() > expirationDate.getTime()) {
                    log.addMessage(Log.TYPE.ERROR, "!!!LICENSE EXPIRED!!!\nCurrent date    = " 
                            + formatExpirationDate(new Date(System.currentTimeMillis())) + "\nExpiration date = "
                            + formatExpirationDate(expirationDate));
                }
                else if (System.currentTimeMillis() + LICENSE_WARNING_INTERVAL_MS > expirationDate.getTime())
                {
                	 String msg="<pre>!WARNING! !WARNING! !LICENSE EXPIRATION IS IMMINENT!\nCurrent date    = " 
                             + formatExpirationDate(new Date(System.currentTimeMillis())) 
                             + "\nExpiration date = "
                             + formatExpirationDate(expirationDate)
                             +"</pre>";
                     // The warning is stored in the session as preformatted HTML under the "error"
                     // attribute instead of the log, so an imminent expiry does not fail
                     // validation.
                     session.setAttribute("error", msg);
                }
            }
            //Make sure that the domain path matches.
            //Ensure that if the user accesses this server via one of the legit net interface
            //host names, that they're accessing it via the correct port number:
            if (!FilenameUtils.equals(new File(".").getCanonicalPath(), licenseDocument.getLicense().getDomainPath())) {
                log.addMessage(Log.TYPE.ERROR, 
                        "Error: this server is not executing out of the licensed domain path.  "
                        + "Licensed path = '" + licenseDocument.getLicense().getDomainPath() 
                        + "', actual path = '" + new File(".").getCanonicalPath() + "'");
            }
            List<String> licensedHostNames = new ArrayList<String>(
                    Arrays.asList(licenseDocument.getLicense().getHostnameArray()));
            // Uses the server name from the request, so reaching the server through a name not
            // listed in the license fails.
            if (!licensedHostNames.contains(request.getServerName())) {
                log.addMessage(Log.TYPE.ERROR, 
                        "Error: this server is being accessed from an unlicensed host name.  "
                        + "Licensed host names = " + licensedHostNames 
                        + ", but you accessed it via host name = " + request.getServerName());
            }
            // getPorts is built again for the message; the check uses request.getServerPort, the
            // port the request names.
            if (!getPorts(licenseDocument).contains(request.getServerPort())) {
                log.addMessage(Log.TYPE.ERROR, 
                        "Error: this server is being accessed via an unlicensed port.  "
                        + "Licensed ports = " + getPorts(licenseDocument) 
                        + ", but you accessed it on port = " + request.getServerPort());
            }
            //Compare all of the users licensed host names and interfaces against the real host interface and host name information:
            SortedMap<String, String> allRealNetworkInterfaceDisplayNamesToHardwareAddressMap = new TreeMap<String, String>();
            // Real-machine side: display name to formatted hardware address, and display name to
            // sorted host address strings. Both are built only for interfaces that have at least
            // one IP address, in the same form generateTemporaryLicense writes.
            Map<String, SortedSet<String>> realNetworkInterfaceDisplayNameToHostAddressSetMap = new HashMap<String, SortedSet<String>>();
            for (Enumeration<NetworkInterface> em = NetworkInterface.getNetworkInterfaces(); em.hasMoreElements();)
            {
                NetworkInterface realNetworkInterface = em.nextElement();
                Enumeration<InetAddress> inetAddressEnum = realNetworkInterface.getInetAddresses();
                if (!inetAddressEnum.hasMoreElements()) {
                    continue;
                }
                allRealNetworkInterfaceDisplayNamesToHardwareAddressMap.put(realNetworkInterface.getDisplayName(),
                            formatByteArrayHardwareAddress(realNetworkInterface.getHardwareAddress()));
                SortedSet<String> realHostAddresses = realNetworkInterfaceDisplayNameToHostAddressSetMap
                            .get(realNetworkInterface.getDisplayName());
                // If two interfaces share a display name, their addresses are pooled in one set
                // and the later hardware address replaces the earlier one.
                if (null == realHostAddresses)
                {
                    realHostAddresses = new TreeSet<String>();
                    realNetworkInterfaceDisplayNameToHostAddressSetMap.put(realNetworkInterface.getDisplayName(),
                                realHostAddresses);
                }
                while (inetAddressEnum.hasMoreElements()) {
                    InetAddress realInetAddress = inetAddressEnum.nextElement();
                    realHostAddresses.add(realInetAddress.getHostAddress());
                }
            }
            // Licensed side, in the same shape; the sorted maps and sets make the mismatch
            // messages list entries in a stable order.
            SortedMap<String, String> allLicensedNetworkInterfaceDisplayNamesToHardwareAddressMap
                    = new TreeMap<String, String>();
            Map<String, SortedSet<String>> licensedNetworkInterfaceDisplayNameToHostAddressSetMap
                    = new HashMap<String, SortedSet<String>>();
            for (com.zenrilin.configurator.license0001.NetworkInterface licensedNetworkInterface
                : licenseDocument.getLicense().getNetworkInterfaceArray())
            {
                allLicensedNetworkInterfaceDisplayNamesToHardwareAddressMap.put(
                            licensedNetworkInterface.getDisplayName(), licensedNetworkInterface.getHardwareAddress());
                SortedSet<String> licensedHostAddresses = licensedNetworkInterfaceDisplayNameToHostAddressSetMap
                            .get(licensedNetworkInterface.getDisplayName());
                if (null == licensedHostAddresses){
                    licensedHostAddresses = new TreeSet<String>();
                    licensedNetworkInterfaceDisplayNameToHostAddressSetMap.put(
                            licensedNetworkInterface.getDisplayName(), licensedHostAddresses);
                }
                for (HostAddress licensedHostAddress : licensedNetworkInterface.getHostAddressArray()) {
                    licensedHostAddresses.add(licensedHostAddress.getAddress());
                }
            }
            //Make sure that all of the licensed network interface names match up with the real network interfaces
            if (!allLicensedNetworkInterfaceDisplayNamesToHardwareAddressMap
                    .equals(allRealNetworkInterfaceDisplayNamesToHardwareAddressMap))
            {
                // Map equality needs identical names and hardware addresses on both sides, so an
                // extra or missing interface on either side is reported here even when the
                // per-interface loop below finds nothing.
                log.addMessage(Log.TYPE.ERROR, "The set of network interfaces documented in your license "
                        + "is not equal to the set of network interfaces exposed by your machine. "
                        + "\nLicensed interfaces = " + allLicensedNetworkInterfaceDisplayNamesToHardwareAddressMap
                        + "\nActual interfaces   = " + allRealNetworkInterfaceDisplayNamesToHardwareAddressMap);
            }
            //For every network interface documented in the licence, ensure that the same network 
            //interface actually exists with the correct hardware address, and host addresses:
            for (String licensedInterfaceName : allLicensedNetworkInterfaceDisplayNamesToHardwareAddressMap.keySet())
            {
                //Check the hardware addresses:
                String licensedHardwareAddress = allLicensedNetworkInterfaceDisplayNamesToHardwareAddressMap
                        .get(licensedInterfaceName);
                String realHardwareAddress = allRealNetworkInterfaceDisplayNamesToHardwareAddressMap
                        .get(licensedInterfaceName);
                // An interface named in the license but absent from the machine has a null real
                // address here, so it is reported as a hardware mismatch.
                if (!licensedHardwareAddress.equals(realHardwareAddress)) {
                    log.addMessage(Log.TYPE.ERROR, "The hardware addresses documented in your license "
                            + "for the network interface named '" + licensedInterfaceName
                            + "'" + " is not equal to the hardware addresses exposed by your machine "
                            + "for this interface. "
                            + "\nLicensed hardware addresses = " + licensedHardwareAddress
                            + "\nActual hardware addresses   = " + realHardwareAddress);
                }
                Set<String> licensedHostAddresses = licensedNetworkInterfaceDisplayNameToHostAddressSetMap
                        .get(licensedInterfaceName);
                Set<String> realHostAddresses = realNetworkInterfaceDisplayNameToHostAddressSetMap
                        .get(licensedInterfaceName);
                //Check the host addresses:
                if (null == realHostAddresses
                        || realHostAddresses.equals(licensedHostAddresses)) {
                    // A licensed interface that the machine lacks is not compared for host
                    // addresses, since the checks above have already reported it.
                    continue;
                }
                log.addMessage(Log.TYPE.ERROR, "The set of host addresses documented in your license "
                        + "for the network interface named '" + licensedInterfaceName
                        + "'" + " is not equal to the set of host addresses exposed by your machine "
                        + "for this interface. "
                        + "\nLicensed host addresses = " + licensedHostAddresses
                        + "\nActual host addresses   = " + realHostAddresses);
            }
        } catch (Throwable t) {
            // Any exception raised during the checks, such as a bad expiration string or a failed
            // interface lookup, becomes one more error rather than escaping.
            log.addMessage(Log.TYPE.ERROR, "Error while validating license :: " + SCUtil.getAllThrowableMessages(t));
        }
        if (log.hasErrors() || log.hasWarnings())
        {
            // Errors or warnings end in an Error carrying the whole log text, so callers must
            // catch Error, not just Exception, to handle a failed validation.
            throw new Error("License validation failure: \n" + log);
        }
    }

    /**
     * Prints the expected command line to standard error and ends the process with status -1.
     */
    private static void printUsageAndDie()
    {
        System.err.println("--------------------------------------------");
        System.err.println("Usage:  com.pritetec.configurator.utility.LicenseEncryptor license.xml");
        System.err.println("--------------------------------------------");
        System.exit(-1);
    }

}
