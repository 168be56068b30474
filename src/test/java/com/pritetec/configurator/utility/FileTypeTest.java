/*
 * Checks that FileType picks the type from the text after the last dot in any letter case, that a
 * name with an unknown extension or no dot gives null, and that getAllLowerCase lists the
 * extensions in the order xls, xlsx, xml.
 */
package com.pritetec.configurator.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;

public class FileTypeTest {

	@Test
	public void detectsTheTypeFromTheExtensionIgnoringCase() {
		assertEquals(FileType.XLS, FileType.getFileType(new File("dir/ORDERS.xls")));
		assertEquals(FileType.XLSX, FileType.getFileType(new File("ORDERS.old.XLSX")));
		assertEquals(FileType.XML, FileType.getFileType(new File("orders.Xml")));
		assertEquals(Arrays.asList("xls", "xlsx", "xml"), Arrays.asList(FileType.getAllLowerCase()));
	}

	@Test
	public void anUnknownFileHasNoType() {
		assertNull(FileType.getFileType(new File("orders.csv")));
		assertNull(FileType.getFileType(new File("xls")));
	}
}
