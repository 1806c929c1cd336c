/*
 * Common HTTP request for statistics reports. It targets the /sdk/epl path on the FEED_BACK_LOG
 * domain over http and builds its URL parameters from device and app details plus the per-report
 * map set through setExtraParams. The client and header parameter maps are always empty, and the
 * response is never parsed.
 */
package com.lecloud.sdk.api.stats.request;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;

import com.lecloud.sdk.api.ad.util.DeviceInfoUtils;
import com.lecloud.sdk.api.domain.DomainConfig;
import com.lecloud.sdk.config.LeCloudPlayerConfig;
import com.lecloud.sdk.http.request.HttpRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * 统计服务请求
 */
public class BaseStatsRequest extends HttpRequest {

    /**
     * 额外的统计参数
     */
    protected Map<String, String> extraParams;

    public BaseStatsRequest(Context context, String url,
                            String method) {
        super(context, url, method);
    }

    /**
     * Must be called before the URL parameters are built, because buildUrlParameter merges this
     * map with putAll, which throws on null.
     */
    public final void setExtraParams(Map<String, String> extraParams) {
        this.extraParams = extraParams;
    }

    @Override
    public final Map<String, String> buildHttpClientParameter() {
        return new HashMap<String, String>();
    }

    @Override
    public final Map<String, String> buildHttpHeadParameter() {
        return new HashMap<String, String>();
    }

    @Override
    public final Uri.Builder buildUrl() {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme("http");
        builder.authority(new DomainConfig().getDomain("FEED_BACK_LOG"));
        builder.path("/sdk/epl");

        return builder;
    }

    /*
     * 获得请求参数
     */
    @Override
    public final Map<String, String> buildUrlParameter() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("ver", "2.0");
        // p3 is "330" when the player config's cf equals "android-tv" and "322" otherwise.
        if (LeCloudPlayerConfig.getInstance().getCf().equals("android-tv")) {
            params.put("p3", "330");
        } else {
            params.put("p3", "322");
        }
        params.put("packagename", mContext.getPackageName());
        params.put("deviceid", DeviceInfoUtils.getDeviceId(mContext));
        params.put("pver", "4.5");
        params.put("mtype", "cloud");
        params.put("type", "1");
        params.put("mac", DeviceInfoUtils.getMacAddress(mContext));
        params.put("wmac", DeviceInfoUtils.getMacAddress(mContext));
        params.put("os", "android");
        params.put("osv", Build.VERSION.RELEASE);
        params.put("bd", DeviceInfoUtils.getBrand());
        params.put("xh", DeviceInfoUtils.getModel());
        String networkType = null;
        ConnectivityManager cm = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo netWorkInfo = cm.getActiveNetworkInfo();
            if (netWorkInfo != null) {
                int nType = netWorkInfo.getType();
                // 仅移动网络记为3G，其余均记为wifi
                if (ConnectivityManager.TYPE_WIFI != nType && nType == ConnectivityManager.TYPE_MOBILE) {
                    networkType = "3G";
                } else {
                    networkType = "wifi";
                }
            }
        }
        params.put("nt", networkType);
        // The extra parameters go in last, so a report key that matches a common key replaces the
        // common value.
        params.putAll(extraParams);
        return params;
    }

    /*
     * 解析数据
     */
    @Override
    public final Object parseData(Object result) {
        // Returns null for every result, so reporting ignores the server reply.
        return null;
    }

}
