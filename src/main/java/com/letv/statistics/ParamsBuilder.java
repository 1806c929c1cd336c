/*
 * Base for statistics upload tasks on BaseUploadTask. It supplies a fixed http endpoint, turns ten
 * common PlayerStats fields into request parameters and lets each subclass add its own through
 * addParams. parseResult only logs the request URL and returns the response unchanged.
 */
package com.letv.statistics;

import android.net.Uri;

import com.b.a.a.upload.BaseUploadTask;
import com.letv.recorder.util.LeLog;
import com.letv.recorder.util.LogTarget;

import java.util.HashMap;
import java.util.Map;

public abstract class ParamsBuilder extends BaseUploadTask {
    protected PlayerStats stats;

    public ParamsBuilder(PlayerStats model) {
        this.stats = model;
    }

    @Override
    public final Uri.Builder buildUri() {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme("http");
        builder.authority("log.cdn.streaming.example");
        builder.path("/sdk/tl/");
        return builder;
    }

    @Override
    public final Object parseResult(Object o) {
        LeLog.d(LogTarget.KLogFileOnly, "StatisticsRequest", "日志上报地址:" + getUrl());
        return o;
    }

    /**
     * Values are read from the model when this runs, not when the task is built, so later changes
     * to the same PlayerStats appear in the request.
     */
    @Override
    public final Map<String, String> buildParams() {
        Map<String, String> params = new HashMap<>();
        params.put("url", this.stats.getUrl());
        params.put("domain", this.stats.getDomain());
        params.put("appname", this.stats.getAppName());
        params.put("streamname", this.stats.getStreamName());
        params.put("uuid", this.stats.getUuid());
        params.put("time", String.valueOf(this.stats.getTime()));
        params.put("ver", this.stats.getVer());
        params.put("state", this.stats.getState());
        params.put("package", this.stats.getPack());
        params.put("status", this.stats.getStatus());
        return addParams(params);
    }

    /**
     * Receives the map with the common keys; whatever it returns becomes the result of
     * buildParams, so it should keep those keys.
     */
    protected abstract Map<String, String> addParams(Map<String, String> map);
}
