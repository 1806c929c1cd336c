/*
 * Keeps one lazily created shared instance; synchronized so that concurrent first calls still make
 * only one.
 */
package com.selnotec.util;

/**
 * description：应用级缓存对象，BaseApplication启动时取得（目前没有页面存取内容）
 */

public class ActivityACache {

	private static ActivityACache sInstance;

	public static synchronized ActivityACache bind() {
		if (sInstance == null)
			sInstance = new ActivityACache();
		return sInstance;
	}
}
