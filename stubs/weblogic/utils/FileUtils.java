/*
 * Stand-in for the application server's weblogic.utils.FileUtils (no such jar is served):
 * only the member the project calls, handing on to commons-io.
 */
package weblogic.utils;

import java.io.File;
import java.io.IOException;

public class FileUtils {

	public static void copy(File source, File target) throws IOException {
		org.apache.commons.io.FileUtils.copyFile(source, target);
	}
}
