/*
 * Supplies the link, title and text of a share, with either a remote or a local image.
 */
package com.selnotec.listener;

/**
 * description：分享内容，由发起分享的页面提供
 */

public interface ShareListener {
	String getShareUrl();

	String getShareTitle();

	String getShareText();

	/** 网络图片地址 */
	String getShareImageUrl();

	/** 本地图片路径 */
	String getShareImageFile();
}
