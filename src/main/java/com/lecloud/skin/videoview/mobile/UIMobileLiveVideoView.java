/*
 * Mobile live video view with an on-screen controller and a horizontally scrollable video surface.
 * initUICon, run by both constructors, overlays the controller and wires its callbacks to the
 * player. notifyPlayerEvent passes each player event to the base view and then to the controller,
 * and reacts to loading, error and size events. When the surface is a VideoDragSurfaceView it is
 * wrapped in a HorizontalScrollView. computeSurfaceViewSize then scales the video to the scroll
 * view's height and scrolls to the middle when the video is wider.
 */
package com.lecloud.skin.videoview.mobile;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lecloud.sdk.player.IMediaDataPlayer;
import com.lecloud.sdk.surfaceview.ISurfaceView;
import com.lecloud.sdk.surfaceview.impl.BaseSurfaceView;
import com.lecloud.sdk.utils.NetworkUtils;
import com.lecloud.sdk.videoview.mobile.MobileLiveVideoView;
import com.lecloud.skin.ui.ILetvLiveUICon;
import com.lecloud.skin.ui.LetvLiveUIListener;
import com.lecloud.skin.ui.impl.LetvLiveUICon;
import com.lecloud.skin.ui.utils.ScreenUtils;
import com.lecloud.skin.ui.view.VideoNoticeView;

/**
 * 带UI的移动直播视频播放界面
 */
public class UIMobileLiveVideoView extends MobileLiveVideoView implements IMobileLiveListener {

    protected ILetvLiveUICon letvLiveUICon;

    protected boolean isPano;

    /**
     * Set by the controller when a seek starts, and cleared when the seek ends or when event 209
     * arrives.
     */
    boolean isSeeking = false;

    /**
     * support scroll
     */
    private int mVideoWidth, mVideoHeight, mScrollViewWidth, width;

    private HorizontalScrollView scrollView;

    private ISurfaceView surfaceView;

    public UIMobileLiveVideoView(Context context, String customId) {
        super(context, customId);
        initUICon(context);
    }

    public UIMobileLiveVideoView(Context context, String customId, boolean isFullView) {
        super(context, customId, isFullView);
        initUICon(context);
    }

    private void initUICon(final Context context) {
        letvLiveUICon = new LetvLiveUICon(context);
        letvLiveUICon.canGesture(false);
        if (isPano) {
            letvLiveUICon.setLiveUIOnClickListener();
        }
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        addView(letvLiveUICon.getView(), layoutParams);
        // Replay retries the player; report parameters come from the player cast to
        // IMediaDataPlayer.
        letvLiveUICon.setRePlayListener(new VideoNoticeView.IReplayListener() {

            @Override
            public void onRePlay() {
                player.retry();
            }

            @Override
            public Bundle getReportParams() {
                return ((IMediaDataPlayer) player).getReportParams();
            }
        });
        letvLiveUICon.setLetvLiveUIListener(new LetvLiveUIListener() {

            @Override
            public void setRequestedOrientation(int rotation) {
                // Orientation requests are ignored unless the context is an Activity.
                if (context instanceof Activity) {
                    ((Activity) context).setRequestedOrientation(rotation);
                }
            }

            @Override
            public void resetPlay() {
            }

            @Override
            public void onSetDefination(int definition) {
            }

            @Override
            public void onSeekTo(float progress) {
                if (player != null) {
                    // The progress is cast to long, dropping any fraction, e.g. 1234.9 seeks to
                    // 1234.
                    player.seekTo((long) progress);
                }
            }

            @Override
            public void onClickPlay() {
                // Without a connection only a toast appears and nothing changes. Otherwise the
                // controller's play state is first set to the opposite of the player's current
                // state. A playing player then gives up audio focus and is stopped, reset and
                // released with the controller hidden, while a stopped one is retried with the
                // controller shown.
                if (!NetworkUtils.hasConnect(context)) {
                    Toast.makeText(context, "没有网络,不能播放..", Toast.LENGTH_SHORT).show();
                } else {
                    letvLiveUICon.setPlayState(!player.isPlaying());
                    if (player.isPlaying()) {
                        releaseAudioFocus();
                        player.stop();
                        player.reset();
                        player.release();
                        letvLiveUICon.showController(false);
                    } else {
                        player.retry();
                        letvLiveUICon.showController(true);
                    }
                }
            }

            @Override
            public void onUIEvent(int event, Bundle bundle) {
            }

            // The pano mode switches delegate to switchControllMode and switchDisplayMode, which
            // return 0 here unless a subclass overrides them.
            @Override
            public int onSwitchPanoControllMode(int ctrlMode) {
                return switchControllMode(ctrlMode);
            }

            @Override
            public int onSwitchPanoDisplayMode(int displayMode) {
                return switchDisplayMode(displayMode);
            }

            @Override
            public void onProgressChanged(int progress) {
            }

            @Override
            public void onStartSeek() {
                isSeeking = true;
            }

            @Override
            public void onEndSeek() {
                isSeeking = false;
            }
        });
        letvLiveUICon.setVrDisplayMode(false);
    }

    protected int switchControllMode(int ctrlMode) {
        return 0;
    }

    protected int switchDisplayMode(int displayMode) {
        return 0;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Portrait passes ORIENTATION_PORTRAIT to the controller and any other orientation passes
        // 0, before the base view handles the change.
        if (ScreenUtils.getOrientation(getContext()) == Configuration.ORIENTATION_PORTRAIT) {
            letvLiveUICon.setRequestedOrientation(Configuration.ORIENTATION_PORTRAIT, this);
        } else {
            letvLiveUICon.setRequestedOrientation(0, this);
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void notifyPlayerEvent(int event, Bundle bundle) {
        // The base view handles the event first, which on event 208 also applies the cache
        // settings. The controller then updates, and a visible error tip forces the paused play
        // state.
        super.notifyPlayerEvent(event, bundle);
        letvLiveUICon.processPlayerState(event, bundle);
        if (letvLiveUICon.showErrorTip()) {
            // 报错显示UI时，暂停播放
            letvLiveUICon.setPlayState(false);
        }
        switch (event) {
            case 202:
                letvLiveUICon.setPlayState(false);
                break;
            case 205:
                bundle.getInt("status_code");
                letvLiveUICon.hideLoading();
                break;
            case 206:
                int errorType = bundle.getInt("status_code");
                // 500004 shows the loading indicator only when connected and not already showing;
                // 500005 and 500006 both mark the controller as playing and hide loading.
                switch (errorType) {
                    case 500004:
                        if (NetworkUtils.hasConnect(context) && !letvLiveUICon.isShowLoading()) {
                            letvLiveUICon.showLoadingProgress();
                        }
                        break;
                    case 500005:
                        letvLiveUICon.setPlayState(true);
                        letvLiveUICon.hideLoading();
                        break;
                    case 500006:
                        letvLiveUICon.setPlayState(true);
                        letvLiveUICon.hideLoading();
                        break;
                    default:
                        break;
                }
                break;
            case 208:
                if (NetworkUtils.hasConnect(context) && !letvLiveUICon.isShowLoading()) {
                    letvLiveUICon.showLoadingProgress();
                }
                if (scrollView != null) {
                    // Recentres the scroll with the last computed sizes, e.g. a width of 3413 and
                    // a scroll view width of 1080 scroll to 1166.
                    scrollView.scrollTo((width - mScrollViewWidth) / 2, 0);
                }
                break;
            case 209:
                if (isSeeking) {
                    isSeeking = false;
                }
                break;
            // support scroll
            case 210:
                mVideoWidth = bundle.getInt("width");
                mVideoHeight = bundle.getInt("height");
                computeSurfaceViewSize();
                break;
        }
    }

    //support scroll
    @Override
    public void computeSurfaceViewSize() {
        // Waits until a scroll view exists and the video width is known. The width is scaled to
        // the scroll view height, e.g. a 1920x1080 video in a 1080x1920 scroll view gives
        // 1920*1920/1080 = 3413. Narrower videos are centred; wider ones keep wrap-content width
        // and are scrolled to the middle, (3413-1080)/2 = 1166.
        if (scrollView == null || mVideoWidth == 0) {
            return;
        }
        mScrollViewWidth = scrollView.getMeasuredWidth();
        int mScrollViewHeight = scrollView.getMeasuredHeight();
        width = mVideoWidth * mScrollViewHeight / mVideoHeight;
        if (width < mScrollViewWidth) {//video's width < view's width
            FrameLayout.LayoutParams layout_horiz1 = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);
            layout_horiz1.gravity = Gravity.CENTER_HORIZONTAL;
            ((BaseSurfaceView) surfaceView).setLayoutParams(layout_horiz1);
        } else {
            FrameLayout.LayoutParams layout_horiz = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);
            ((BaseSurfaceView) surfaceView).setLayoutParams(layout_horiz);
            scrollView.scrollTo((width - mScrollViewWidth) / 2, 0);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public boolean isComplete() {
        // True only when a player exists and its status equals 5.
        return player != null && player.getStatus() == 5;
    }

    @Override
    public void onResume() {
        // The first resume only requests portrait through the controller and clears the flag,
        // skipping the base onResume; later resumes call it. The controller is shown on every
        // resume.
        if (isFirstPlay) {
            letvLiveUICon.setRequestedOrientation(Configuration.ORIENTATION_PORTRAIT, this);
            isFirstPlay = false;
        } else {
            super.onResume();
        }
        letvLiveUICon.showController(true);
    }

    /**
     * support scroll
     */
    @Override
    protected void prepareVideoSurface() {
        // Always supplies a drag surface, so setVideoView takes its scroll view branch.
        VideoDragSurfaceView surfaceView = new VideoDragSurfaceView(context);
        setVideoView(surfaceView);
    }

    @Override
    protected void setVideoView(ISurfaceView videoView) {
        // The reference is kept before branching so getSurfaceView and computeSurfaceViewSize see
        // the new surface.
        this.surfaceView = videoView;
        if (videoView instanceof VideoDragSurfaceView) {//support scroll
            // For a drag surface, current playback is stopped and released and the container is
            // emptied first. The surface is then wrapped in a HorizontalScrollView with
            // wrap-content width, so it can be wider than the view and scroll. It is added to the
            // container and given this view as its listener.
            this.stopAndRelease();

            removeSurfaceCallback();
            videoContiner.removeAllViews();

            videoView.getHolder().addCallback(surfaceCallback);

            RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            relativeParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            FrameLayout.LayoutParams surfaceViewLayout = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);
            scrollView = new HorizontalScrollView(context);
            scrollView.addView((View) videoView, surfaceViewLayout);
            videoContiner.addView(scrollView, relativeParams);

            ((VideoDragSurfaceView) videoView).setListener(this);
        } else {
            super.setVideoView(videoView);
        }
        // Drag surfaces forward clicks to the controller; other surfaces turn off video drag and
        // let the controller set its own click listener.
        if (videoView instanceof VideoDragSurfaceView) {
            ((View) videoView).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    letvLiveUICon.performClick();
                }
            });
        } else {
            letvLiveUICon.setVideoDrag(false);
            letvLiveUICon.setLiveUIOnClickListener();
        }
    }

    public ISurfaceView getSurfaceView() {
        return surfaceView;
    }


    public int getCacheDuration() {
        // Returns 0 when no player exists.
        int duration = 0;
        if (player != null) {
            duration = player.getCachedDuration();
        }

        return duration;
    }
}
