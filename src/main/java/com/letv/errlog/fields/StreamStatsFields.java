/*
 * Collects a snapshot of stream health for reporting. Device, network and carrier identity come
 * first, followed by bitrate, frame, buffer and upload counters from PlayerStats, each turned into
 * text. It writes into the caller's map and returns it, so existing keys with the same names are
 * replaced.
 */
package com.letv.errlog.fields;

import com.letv.statistics.ParamsBuilder;
import com.letv.statistics.PlayerStats;

import java.util.Map;

public final class StreamStatsFields extends ParamsBuilder {

     public StreamStatsFields(PlayerStats playerStats) {
          super(playerStats);
     }

     @Override
     protected final Map<String, String> addParams(Map<String, String> param) {
          param.put("manufacture", stats.getManufacture());
          param.put("device", stats.getDevice());
          param.put("nt", stats.getNetType());
          param.put("sip", stats.getServerIp());
          param.put("carrier", stats.getCarrier());

          // Numeric counters are converted with String.valueOf so that every value in the map is a
          // String.
          param.put("givenbps", String.valueOf(stats.getGivenBps()));
          param.put("frame", String.valueOf(stats.getFrame()));
          param.put("lossFrame", String.valueOf(stats.getLossFrame()));
          param.put("frameInBuf", String.valueOf(stats.getFrameInBuf()));
          param.put("bufsize", String.valueOf(stats.getBufSize()));
          param.put("actualbufsize", String.valueOf(stats.getActualBufSize()));
          param.put("vByteInBuf", String.valueOf(stats.getVideoBytesInBuf()));
          param.put("aByteInBuf", String.valueOf(stats.getAudioBytesInBuf()));
          param.put("uploadbps", String.valueOf(stats.getUploadBps()));
          param.put("uploadBytes", String.valueOf(stats.getUploadBytes()));
          // Unlike the identity fields above, the filter name also passes through String.valueOf,
          // so a null name becomes the text "null".
          param.put("filterName", String.valueOf(stats.getFilterName()));
          param.put("encType", String.valueOf(stats.getEncType()));
          param.put("tpushtime", String.valueOf(stats.getTotalPushTime()));
          return param;
     }

}
