/*
 * Resolves the app's storage directory and creates or recursively deletes directories under it.
 */
package com.selnotec.util;

import com.selnotec.activity.base.BaseApplication;

import java.io.File;

/**
 * description：应用文件目录
 */

public class FileUtil {

	/**
	 * 应用自己的外部文件目录（无需存储权限），没有外部存储时用内部目录
	 */
	public static String getAppPath() {
		BaseApplication app = BaseApplication.getInstance();
		File dir = app.getExternalFilesDir(null);
		if (dir == null)
			dir = app.getFilesDir();
		return dir.getPath();
	}

	/**
	 * 返回目录，不存在时创建
	 */
	public static File getFileFolderPath(String path) {
		File dir = new File(path);
		if (!dir.exists())
			dir.mkdirs();
		return dir;
	}

	/**
	 * 删除文件或整个目录
	 */
	public static void delete(File file) {
		if (file == null || !file.exists())
			return;
		File[] children = file.listFiles();
		if (children != null) {
			// Children go first because a directory can only be deleted once it is empty;
			// listFiles returns null for plain files.
			for (File child : children)
				delete(child);
		}
		file.delete();
	}
}
