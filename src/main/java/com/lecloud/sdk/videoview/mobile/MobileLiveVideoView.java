/*
 * Mobile live video view that creates a MobileLivePlayer over the inherited streamer and forwards
 * recording start and stop to it. The cache watermark, pre-size, max size and maximum delay
 * settings are kept in fields and pushed to the player only when event 208 arrives. A setter call
 * therefore takes effect at the next such event.
 */
package com.lecloud.sdk.videoview.mobile;

import android.content.Context;
import android.os.Bundle;

import com.lecloud.sdk.player.live.MobileLivePlayer;
import com.lecloud.sdk.player.vod.IMobileLivePlayer;
import com.lecloud.sdk.videoview.base.BaseMediaDataVideoView;

/**
 * 移动直播播放界面
 */
public class MobileLiveVideoView extends BaseMediaDataVideoView implements IMobileLiveVideoView {

    /**
     * These defaults are used when no setter has been called before event 208.
     */
    private int mWaterMarkHight = 500;

    private int mWaterMarkLow = 100;

    private int mCachePreSize = 200;

    private int mMaxDelayTime = 1000;
    
    private int mCacheMaxSize = 10 * 1000;

    public MobileLiveVideoView(Context context, String customId) {
        super(context);
        setCustomId(customId);
    }

    public MobileLiveVideoView(Context context, String customId, boolean isFullView) {
        super(context, isFullView);
        setCustomId(customId);
    }

    @Override
    protected void initPlayer() {
        player = new MobileLivePlayer(context, streamer);
    }

    @Override
    protected void notifyPlayerEvent(int event, Bundle bundle) {
        super.notifyPlayerEvent(event, bundle);

        switch (event) {
            // Applies the four stored cache settings after the base view has handled the event.
            case 208:
                player.setCacheWatermark(mWaterMarkHight, mWaterMarkLow);
                player.setCachePreSize(mCachePreSize);
                player.setMaxDelayTime(mMaxDelayTime);
                player.setCacheMaxSize(mCacheMaxSize);
                break;
        }
    }

    @Override
    public void setCacheWatermark(int cacheHightMils, int cacheLowMils) {
        mWaterMarkHight = cacheHightMils;
        mWaterMarkLow = cacheLowMils;
    }

    @Override
    public void setCachePreSize(int cachePreSizeMils) {
        mCachePreSize = cachePreSizeMils;
    }

    @Override
    public void setCacheMaxSize(int size) {
        mCacheMaxSize = size;
    }

    @Override
    public void setMaxDelayTime(int maxDelayTime) {
        this.mMaxDelayTime = maxDelayTime;
    }

    @Override
    public int startStreamer(String rtmpUrl, String streamName) {
        // Returns -1 when no player exists; otherwise the player is cast to IMobileLivePlayer and
        // its result is returned.
        return player != null ? ((IMobileLivePlayer) player).startRecordStreamer(rtmpUrl, streamName) : -1;
    }

    @Override
    public int stopStreamer() {
        return player != null ? ((IMobileLivePlayer) player).stopRecordStreamer() : -1;
    }

}
