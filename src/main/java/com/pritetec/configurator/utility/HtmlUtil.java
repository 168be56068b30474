/*
 * Serves a server-side file as a browser download: the byte count from
 * getFileLengthFromInputStream feeds prepareResponseForFileDownload, which must set the headers
 * before writeFileContentsToResponse streams the body, since headers cannot change once the
 * response is committed.
 */
package com.pritetec.configurator.utility;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;

/**
 * Sends a server-side file to the browser as a download.
 */
public class HtmlUtil {

	/**
	 * Counts the bytes by reading the file through a stream.
	 */
	public static int getFileLengthFromInputStream(File file) throws IOException {
		InputStream is = null;
		try {
			is = new FileInputStream(file);
			// IOUtils.skip reads to the end of the stream and returns how many bytes it passed.
			return (int) IOUtils.skip(is, Long.MAX_VALUE);
		} finally {
			IOUtils.closeQuietly(is);
		}
	}

	public static void prepareResponseForFileDownload(HttpServletResponse response, String fileName, String contentType, int contentLength) {
		response.setContentType(contentType);
		response.setContentLength(contentLength);
		// The attachment disposition makes the browser save the body under fileName instead of
		// displaying it.
		response.setHeader("Content-Disposition", "attachment; filename=\"" + fileName + "\"");
	}

	public static void writeFileContentsToResponse(File file, HttpServletResponse response) throws IOException {
		InputStream is = null;
		OutputStream os = null;
		try {
			is = new FileInputStream(file);
			os = response.getOutputStream();
			IOUtils.copy(is, os);
			os.flush();
		} finally {
			IOUtils.closeQuietly(is);
			IOUtils.closeQuietly(os);
		}
	}
}
