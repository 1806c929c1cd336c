/*
 * Fills the caller's parameter map with device, CPU, OS and error fields read from the shared
 * PlayerStats, replacing any entries already stored under the same keys, and returns that same
 * map.
 */
package com.letv.errlog.fields;

import com.letv.statistics.ParamsBuilder;
import com.letv.statistics.PlayerStats;

import java.util.Map;

public final class DeviceErrorFields extends ParamsBuilder {

     public DeviceErrorFields(PlayerStats playerStats) {
          super(playerStats);
     }

     @Override
     protected final Map<String, String> addParams(Map<String, String> params) {
          params.put("manufacture", stats.getManufacture());
          params.put("device", stats.getDevice());
          params.put("cpu", stats.getCpu());
          params.put("os", stats.getOs());
          params.put("errorcode", stats.getErrorCode());
          params.put("errormessage", stats.getErrorMessage());
          // The retry count goes through String.valueOf because the map holds only String values,
          // while the other getters are put as they return.
          params.put("retrycount", String.valueOf(stats.getRetryCount()));
          return params;
     }
}
