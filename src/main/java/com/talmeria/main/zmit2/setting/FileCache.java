package com.talmeria.main.zmit2.setting;

import java.io.File;
import java.text.DecimalFormat;

/** Sizes and removal of cached files. */
public class FileCache {
	/** The bytes of file, or of every file under a folder. */
	public static long getFileSize(File file) {
		if (file.isFile()) {
			return file.length();
		}
		long size = 0;
		File[] children = file.listFiles();
		for (int i = 0; children != null && i < children.length; i++) {
			size += getFileSize(children[i]);
		}
		return size;
	}

	/** size with a one-letter unit: "900B", "12K", "3.5M", "1.2G". */
	public static String FormatFileSize(long size) {
		DecimalFormat format = new DecimalFormat("#.#");
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			return format.format(size / 1024.0) + "K";
		} else if (size < 1024L * 1024 * 1024) {
			return format.format(size / 1024.0 / 1024) + "M";
		}
		return format.format(size / 1024.0 / 1024 / 1024) + "G";
	}

	/** Removes file, or a folder with all under it. */
	public static void recursionDeleteFile(File file) {
		File[] children = file.listFiles();
		for (int i = 0; children != null && i < children.length; i++) {
			recursionDeleteFile(children[i]);
		}
		file.delete();
	}
}
