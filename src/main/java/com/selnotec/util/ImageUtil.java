/*
 * Saves bitmaps as JPEG files and decodes drawable resources.
 */
package com.selnotec.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * description：位图读写
 */

public class ImageUtil {

	/**
	 * 把bitmap存成folder下的JPEG文件fileName
	 */
	public static void saveMyBitmap(String fileName, String folder, Bitmap bitmap) {
		if (bitmap == null)
			return;
		FileOutputStream out = null;
		try {
			// An existing file of that name is overwritten. I/O errors are only printed, so
			// callers must check the file themselves, as PhotoUtil.fixPhoto does.
			out = new FileOutputStream(new File(FileUtil.getFileFolderPath(folder), fileName));
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// close still runs after a failed write, so the stream is not left open.
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static Bitmap readResource(Context context, int resId) {
		return BitmapFactory.decodeResource(context.getResources(), resId);
	}
}
