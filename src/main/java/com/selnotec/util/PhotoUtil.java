/*
 * Makes file paths for new photos. On a background thread it also shrinks each chosen image so its
 * longest side is at most 1280 px, turns it upright from its EXIF orientation and saves it as a
 * new JPEG.
 */
package com.selnotec.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.selnotec.finals.Comm;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * description：拍照/选图用的文件，上传前把图片缩小并按EXIF转正
 */

public class PhotoUtil {

	private static final int MAX_SIDE = 1280;

	public interface PhotoListFixCallbackListener {
		/** 在后台线程回调 */
		void onFixed(ArrayList<String> filePaths);
	}

	/**
	 * 应用Photo目录下的新文件；name为null时按时间取名
	 */
	public static File newPhotoFile(String name) {
		File dir = FileUtil.getFileFolderPath(FileUtil.getAppPath() + "/Photo");
		if (name == null)
			name = "IMG_" + System.currentTimeMillis() + ".jpg";
		return new File(dir, name);
	}

	/**
	 * 后台处理每张图，处理好的图存到Comm.doImageSaveFolder；某张处理失败时保留原路径
	 */
	public static void fixPhotoList(Context context, final ArrayList<String> paths,
			final PhotoListFixCallbackListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The result keeps the input order and size, and a null list yields an empty one.
				// The listener must not be null.
				ArrayList<String> result = new ArrayList<>();
				if (paths != null) {
					for (int i = 0; i < paths.size(); i++) {
						String fixed = fixPhoto(paths.get(i), i);
						result.add(fixed != null ? fixed : paths.get(i));
					}
				}
				listener.onFixed(result);
			}
		}).start();
	}

	private static String fixPhoto(String path, int index) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The first pass reads only the dimensions and allocates no pixels. A file that cannot be
		// decoded leaves them non-positive and is skipped.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		if (opts.outWidth <= 0 || opts.outHeight <= 0)
			return null;
		int sample = 1;
		// Finds the smallest power-of-two sample that brings the longest side to 1280 or less,
		// using integer division. For 4000x3000 the side goes 4000, then 2000, then 1000, so the
		// sample is 4 and the decode is about 1000x750.
		while (Math.max(opts.outWidth, opts.outHeight) / sample > MAX_SIDE)
			sample *= 2;
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
		if (bitmap == null)
			return null;
		int degree = readDegree(path);
		if (degree != 0) {
			Matrix matrix = new Matrix();
			matrix.postRotate(degree);
			Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			// createBitmap may return the same bitmap, which must then stay alive.
			if (rotated != bitmap)
				bitmap.recycle();
			bitmap = rotated;
		}
		// Millisecond time plus the list index keeps names within one batch distinct.
		String name = "fix_" + System.currentTimeMillis() + "_" + index + ".jpg";
		ImageUtil.saveMyBitmap(name, Comm.doImageSaveFolder, bitmap);
		bitmap.recycle();
		File file = new File(Comm.doImageSaveFolder, name);
		// saveMyBitmap swallows errors, so success is judged by whether the file exists.
		return file.exists() ? file.getPath() : null;
	}

	private static int readDegree(String path) {
		try {
			int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			// Only pure rotations are handled; mirrored, transposed or unknown orientations, and
			// unreadable EXIF, give 0.
			switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					return 90;
				case ExifInterface.ORIENTATION_ROTATE_180:
					return 180;
				case ExifInterface.ORIENTATION_ROTATE_270:
					return 270;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return 0;
	}
}
