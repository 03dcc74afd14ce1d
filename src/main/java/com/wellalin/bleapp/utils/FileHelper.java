package com.wellalin.bleapp.utils;

import android.os.Environment;

import java.io.File;

public class FileHelper {

	/**
	 * Makes the folder at the given path under external storage; true when it exists afterwards.
	 */
	public static boolean createDirIfNotExists(String path) {
		File folder = new File(Environment.getExternalStorageDirectory(), path);
		return folder.exists() || folder.mkdirs();
	}
}
