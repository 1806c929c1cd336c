/*
 * Adds a single entry, "type", holding the PlayerStats type converted to text with String.valueOf,
 * and returns the same map it received.
 */
package com.letv.errlog.fields;

import com.letv.statistics.ParamsBuilder;
import com.letv.statistics.PlayerStats;

import java.util.Map;

public final class TypeFields extends ParamsBuilder {

     public TypeFields(PlayerStats playerStats) {
          super(playerStats);
     }

     @Override
     protected final Map<String, String> addParams(Map<String, String> params) {
          params.put("type", String.valueOf(stats.getType()));
          return params;
     }
}
