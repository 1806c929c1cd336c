package com.selnotec.finals;

import com.selnotec.util.FileUtil;

/**
 * description：公共常量
 */

public class Comm {

	/** 选图后压缩好的图片目录，发布页面退出时删除 */
	public static String doImageSaveFolder = FileUtil.getAppPath() + "/Images";
}
