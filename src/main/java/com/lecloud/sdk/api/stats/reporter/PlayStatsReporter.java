/*
 * Builds and sends playback statistics for on-demand and live playback: error, exit and play-event
 * reports. Each report method first checks that the inherited stats entity exists and that
 * reporting is not disabled. It then fills a key-value map from inherited state (video or live
 * info, activity info, uuid, app run id), attaches the map to a request and starts it with
 * executeOnPoolExecutor. isVod() decides whether the fields describe on-demand or live content.
 * getCustomerId2 supplies the customer id used in the channel and customer fields of the error and
 * play-event reports.
 */
package com.lecloud.sdk.api.stats.reporter;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.lecloud.sdk.api.stats.request.ErrorStatsRequest;
import com.lecloud.sdk.api.stats.request.ExitStatsRequest;
import com.lecloud.sdk.api.stats.request.PlayEventStatsRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * 播放过程统计
 */
public final class PlayStatsReporter extends BaseStatsReporter {

    public PlayStatsReporter(Context context) {
        super.context = context;
    }

    /**
     * 错误统计
     */
    public final void reportError(Bundle bundle) {
        // Nothing is sent when no stats entity exists or reporting is disabled; the same guard
        // opens reportExit and reportPlayEvent.
        if (statsEntity != null && !statsEntity.isReportDisabled()) {
            ErrorStatsRequest ecErrorStatsRequest = new ErrorStatsRequest(context);
            Map<String, String> extraParams;
            if (isVod()) {
                // 点播错误统计数据
                extraParams = new HashMap<>();
                if (videoInfo != null) {
                    extraParams.put("cid", videoInfo.getCid());
                    extraParams.put("pid", videoInfo.getPid());
                    extraParams.put("vid", videoInfo.getVideoId());
                }
                // The ep value is a nested query string: Uri.Builder renders the parameters as
                // "?ch=...&custid=...", and substring(1) drops the leading question mark, e.g.
                // "ch=bcloud_42&custid=42". The uuid inside ep is the video's UU value, which is
                // distinct from the top-level uuid added below.
                Uri.Builder builder = new Uri.Builder();
                builder.appendQueryParameter("ch", "bcloud_" + this.getCustomerId2());
                builder.appendQueryParameter("custid", this.getCustomerId2());
                if (videoInfo != null) {
                    builder.appendQueryParameter("uuid", videoInfo.getUU());
                    builder.appendQueryParameter("vu", videoInfo.getVU());
                }
                extraParams.put("vtype", "0");
                extraParams.put("ep", builder.toString().substring(1));
            } else {
                // 直播错误统计数据
                extraParams = new HashMap<>();
                // Live reports carry the live id and the stream id picked for the current vtype;
                // both are skipped when no live info is present.
                if (liveInfo != null) {
                    extraParams.put("lid", liveInfo.getLiveId());
                    extraParams.put("sid", liveInfo.getStreamIdByVtype(this.getVtype()));
                }

                Uri.Builder builder = new Uri.Builder();
                builder.appendQueryParameter("ch", "bcloud_" + this.getCustomerId2());
                builder.appendQueryParameter("custid", this.getCustomerId2());
                if (liveInfo != null) {
                    builder.appendQueryParameter("liveId", liveInfo.getLiveId());
                    builder.appendQueryParameter("streamId", liveInfo.getStreamIdByVtype(this.getVtype()));
                }
                if (activityInfo != null) {
                    builder.appendQueryParameter("activityId", activityInfo.getActivityId());
                }
                if (TextUtils.isEmpty(builder.toString())) {
                    extraParams.put("ep", "");
                } else {
                    extraParams.put("ep", builder.toString().substring(1));
                }
                extraParams.put("vtype", "1");
            }
            // Fields common to both branches are added after them. err is the bundle's status_code
            // integer, which Bundle.getInt returns as 0 when the key is absent, so a missing code
            // is reported as "0".
            extraParams.put("ap", "1");
            extraParams.put("apprunid", this.getAppRunId());
            extraParams.put("err", String.valueOf(bundle.getInt("status_code")));
            extraParams.put("uuid", uuid);
            ecErrorStatsRequest.setExtraParams(extraParams);
            ecErrorStatsRequest.executeOnPoolExecutor();
        }
    }

    /**
     * 获取错误统计参数
     */
    protected final Map<String, String> buildErrorParams(Bundle bundle) {
        // Assembles error details from the bundle into a map without sending anything. ec, subcode
        // and the section name and version are copied as stored and may be null, while the last
        // four keys fall back to an empty string when absent. cvid is the video id for on-demand
        // or the current stream id for live, and "-" when the matching info object is missing.
        Map<String, String> extraParams = new HashMap<>();

        extraParams.put("ec", bundle.getString("ec"));
        extraParams.put("subcode", bundle.getString("subcode"));
        extraParams.put("errSectionName", bundle.getString("errSectionName"));
        extraParams.put("errSectionVersion", bundle.getString("errSectionVersion"));
        // 区分直点播
        if (isVod()) {
            extraParams.put("vtype", "0");
            if (videoInfo != null) {
                extraParams.put("cvid", videoInfo.getVideoId());
            } else {
                extraParams.put("cvid", "-");
            }
        } else {
            extraParams.put("vtype", "1");
            if (liveInfo != null) {
                extraParams.put("cvid", liveInfo.getStreamIdByVtype(this.getVtype()));
            } else {
                extraParams.put("cvid", "-");
            }
        }
        extraParams.put("uuid", uuid);
        extraParams.put("ch", "bcloud_" + this.getCustomerId2());
        extraParams.put("cuid", this.getCustomerId2());

        extraParams.put("logcontent", bundle.getString("logcontent", ""));
        extraParams.put("leid", bundle.getString("leid", ""));
        extraParams.put("leport", bundle.getString("leport", ""));
        extraParams.put("cdn_ip", bundle.getString("cdn_ip", ""));
        return extraParams;
    }

    /**
     * 获取客户id：点播取用户id，直播依次取两处的客户id
     */
    @Override
    public final String getCustomerId2() {
        // On-demand returns the user id, or "" when no user info exists. Live tries the live
        // customer info first and falls back to the activity customer info when that gives null or
        // an empty string; with neither present the result is null.
        String customerId = "";
        if (isVod()) {
            if (getVodUserInfo() != null) {
                customerId = getVodUserInfo().getUserId();
            }
        } else {
            if (getLiveCustomerInfo() != null) {
                customerId = getLiveCustomerInfo().getCustomerId();
            } else {
                customerId = null;
            }
            if (TextUtils.isEmpty(customerId) && getActivityCustomerInfo() != null) {
                customerId = getActivityCustomerInfo().getCustomerId();
            }
        }
        return customerId;
    }

    /**
     * 播放退出时统计
     */
    public final void reportExit() {
        if (statsEntity != null && !statsEntity.isReportDisabled()) {
            ExitStatsRequest ecExitStatsRequest = new ExitStatsRequest(context);
            Map<String, String> extraParams = new HashMap<>();
            extraParams.put("apprunid", this.getAppRunId());
            extraParams.put("uuid", uuid);
            ecExitStatsRequest.setExtraParams(extraParams);
            ecExitStatsRequest.executeOnPoolExecutor();
        }
    }

    /**
     * 播放事件上报
     */
    public final void reportPlayEvent() {
        if (statsEntity != null && !statsEntity.isReportDisabled()) {
            PlayEventStatsRequest ecPlayEventStatsRequest = new PlayEventStatsRequest(context);
            Map<String, String> extraParams = new HashMap<>();

            // py packs the replay type and the business line from playParams into one value, e.g.
            // replay type 1 and business line "x" give "replaytype=1&p=x"; a missing business line
            // leaves "p=" empty.
            extraParams.put("ac", action);
            extraParams.put("pay", "0");
            extraParams.put("ch", "bcloud_" + getCustomerId2());
            extraParams.put("vt", this.getVtype());
            extraParams.put("py", "replaytype=" + replayType + "&p=" + playParams.getString("businessline", ""));
            extraParams.put("ap", "1");
            extraParams.put("custid", this.getCustomerId2());
            extraParams.put("uuid", uuid);
            extraParams.put("apprunid", this.getAppRunId());
            if (isVod()) { // 点播
                if (videoInfo != null) {
                    extraParams.put("cid", videoInfo.getCid());
                    extraParams.put("pid", videoInfo.getPid());
                    extraParams.put("vid", videoInfo.getVideoId());
                }
                extraParams.put("vtype", "0");
                // vlen comes from the stats entity for on-demand, but live always sends the fixed
                // string "6000".
                extraParams.put("vlen", "" + statsEntity.getVideoLength());
            } else { // 直播
                if (liveInfo != null) {
                    extraParams.put("lid", liveInfo.getLiveId());
                    extraParams.put("sid", liveInfo.getStreamIdByVtype(this.getVtype()));
                }

                if (activityInfo != null) {
                    extraParams.put("zid", activityInfo.getActivityId());
                }

                extraParams.put("vtype", "1");
                extraParams.put("vlen", "6000");
            }
            // prg is the progress divided by 1000 and truncated, e.g. 65400 becomes "65"; zero or
            // negative progress is sent as "0".
            extraParams.put("prg", String.valueOf((int) (statsEntity.getProgress() > 0 ? statsEntity.getProgress() / 1000L : 0)));
            // Only the play action adds stc, a nested query string of the mr, gslbr, address and
            // pr values with its leading question mark stripped, plus the joint value.
            if (action == "play") {
                Uri.Builder builder = new Uri.Builder();
                builder.appendQueryParameter("mr", String.valueOf(statsEntity.getMr()));
                builder.appendQueryParameter("gslbr", String.valueOf(statsEntity.getGslbr()));
                builder.appendQueryParameter("addr", String.valueOf(address));
                builder.appendQueryParameter("pr", String.valueOf(pr));
                extraParams.put("stc", builder.toString().substring(1));
                extraParams.put("joint", String.valueOf(statsEntity.getJoint()));
            }
            // The time action adds pt, which is playTime divided by 1000; zero or negative values
            // are sent as "0".
            if (action == "time") {
                if (playTime <= 0) {
                    extraParams.put("pt", "0");
                } else {
                    extraParams.put("pt", "" + playTime / 1000);
                }
            }
            ecPlayEventStatsRequest.setExtraParams(extraParams);
            ecPlayEventStatsRequest.executeOnPoolExecutor();
        }
    }
}
