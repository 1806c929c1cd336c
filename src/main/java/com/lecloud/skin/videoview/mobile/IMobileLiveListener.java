/*
 * Media data view contract extended with a hook to recompute the surface size.
 */
package com.lecloud.skin.videoview.mobile;

import com.lecloud.sdk.videoview.IMediaDataVideoView;

/**
 * UI视频播放器监听器
 */
public interface IMobileLiveListener extends IMediaDataVideoView {

    public void computeSurfaceViewSize();
}
