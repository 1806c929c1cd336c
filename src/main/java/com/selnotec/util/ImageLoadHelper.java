/*
 * Builds the Universal-Image-Loader configuration and the display options used across the app.
 */
package com.selnotec.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.ydh6.sports.R;

/**
 * description：Universal-Image-Loader的配置和显示参数
 */

public class ImageLoadHelper {

	public static ImageLoaderConfiguration initImageLoaderConfig(Context context) {
		// Lower thread priority keeps loading behind the UI, and only one size per image is held
		// in memory. The disk cache is 50 MB (52,428,800 bytes). LIFO loads the most recently
		// requested images first, such as rows just scrolled into view.
		return new ImageLoaderConfiguration.Builder(context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheSize(50 * 1024 * 1024)
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.build();
	}

	/**
	 * 默认图为default_error。type只有2（普通图片）被用到，目前各type相同
	 */
	public static DisplayImageOptions setOptions(int type) {
		return setCustomOptions(R.drawable.default_error);
	}

	/**
	 * 加载中、地址为空、加载失败时显示drawableRes
	 */
	public static DisplayImageOptions setCustomOptions(int drawableRes) {
		// RGB_565 uses 2 bytes per pixel instead of 4 and has no alpha. considerExifParams shows
		// photos upright by their EXIF orientation.
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(drawableRes)
				.showImageForEmptyUri(drawableRes)
				.showImageOnFail(drawableRes)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}
}
