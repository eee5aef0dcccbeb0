/*
 * Wraps java.io.File calls for external storage. The root path is read once in the constructor and
 * put before relative names, so callers make folders with createSDDir before files with
 * createSDFile.
 */
package com.letv.util;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

/**
 * Files on external storage. isFileExist, createSDDir and createSDFile take paths relative to
 * the storage's root, e.g. "lexiaobao/share/a.mp3"; deleteFile takes a full path.
 */
public class FileUtils {
	private final String SDPATH;

	public FileUtils() {
		SDPATH = Environment.getExternalStorageDirectory() + "/";
	}

	/** Whether the file or folder exists under the storage's root. */
	public boolean isFileExist(String fileName) {
		return new File(SDPATH + fileName).exists();
	}

	/** Makes the folder, with its missing parents, under the storage's root. */
	public File createSDDir(String dirName) {
		File dir = new File(SDPATH + dirName);
		// The boolean from mkdirs is dropped; the File is returned whether or not the folder was
		// made by this call.
		dir.mkdirs();
		return dir;
	}

	/** Makes an empty file under the storage's root; its folder must exist. */
	public File createSDFile(String fileName) throws IOException {
		File file = new File(SDPATH + fileName);
		// createNewFile leaves an existing file as it is, and the File is returned either way.
		file.createNewFile();
		return file;
	}

	/** Deletes the file at this full path, if it is there. */
	public boolean deleteFile(String path) {
		return new File(path).delete();
	}
}
