package com.pritetec.configurator.utility;

import java.io.File;

/**
 * Data file formats. The extension includes the leading dot; getAllLowerCase gives the names
 * without it, as compared with SCUtil.getFileExtension.
 */
public enum FileType {
	XLS(".xls"),
	XLSX(".xlsx"),
	XML(".xml");

	private final String fileExtension;

	FileType(String fileExtension) {
		this.fileExtension = fileExtension;
	}

	public String getFileExtension() {
		return fileExtension;
	}

	public static String[] getAllLowerCase() {
		FileType[] types = values();
		String[] toReturn = new String[types.length];
		for (int i = 0; i < types.length; i++) {
			toReturn[i] = types[i].toString().toLowerCase();
		}
		return toReturn;
	}

	/**
	 * Judged by the name's extension only, ignoring case; the file need not exist. Returns null
	 * when the extension is missing or is none of these types.
	 */
	public static FileType getFileType(File file) {
		String name = file.getName().toLowerCase();
		for (FileType type : values()) {
			if (name.endsWith(type.getFileExtension())) {
				return type;
			}
		}
		return null;
	}
}
