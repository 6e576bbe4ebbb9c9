package com.zenvonia.snap.common;

import android.os.Environment;

/**
 * Paths are fixed once, when the class loads. INFO_DIR ends with a slash and WORK_DIR does not, so
 * join them accordingly.
 */
public class GlobalConst {
	public static final int DOODLE_PAGE_COUNT = 10;
	
	/**
	 * working directory (External Env).
	 */
	public static final String WORK_DIR = Environment.getExternalStorageDirectory().getAbsolutePath()+"/DoodleSnap";
	
	/**
	 * information about working directory (External Env).
	 */
	public static final String INFO_DIR = Environment.getExternalStorageDirectory().getAbsolutePath()+"/.DoodleSnap/";
	
	/**
	 * information text file.
	 */
	public static final String INFO_FILE_PATH = INFO_DIR+"info.txt";
}
