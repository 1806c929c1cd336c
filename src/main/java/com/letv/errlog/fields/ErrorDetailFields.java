/*
 * Adds encoding type, server address, error code and message, push time, network type and
 * resolution from PlayerStats to the map it is given, and returns that same map.
 */
package com.letv.errlog.fields;

import com.letv.statistics.ParamsBuilder;
import com.letv.statistics.PlayerStats;

import java.util.Map;

public final class ErrorDetailFields extends ParamsBuilder {

     public ErrorDetailFields(PlayerStats playerStats) {
          super(playerStats);
     }

     @Override
     protected final Map<String, String> addParams(Map<String, String> params) {
          params.put("encType", String.valueOf(stats.getEncType()));
          params.put("sip", stats.getServerIp());
          params.put("errorcode", stats.getErrorCode());
          params.put("errormessage", stats.getErrorMessage());
          params.put("pushtime", String.valueOf(stats.getPushTime()));
          params.put("nt", stats.getNetType());
          // The key is spelled "Resolution" with a capital R; map keys are case-sensitive, so
          // changing the spelling changes the reported field.
          params.put("Resolution", stats.getResolution());
          return params;
     }
}
