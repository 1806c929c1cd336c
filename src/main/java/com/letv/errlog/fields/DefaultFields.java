/*
 * Supplies no extra fields: addParams returns the map it was given without adding or changing any
 * entry.
 */
package com.letv.errlog.fields;

import com.letv.statistics.ParamsBuilder;
import com.letv.statistics.PlayerStats;

import java.util.Map;

public final class DefaultFields extends ParamsBuilder {

     public DefaultFields(PlayerStats playerStats) {
          super(playerStats);
     }

     @Override
     protected final Map<String, String> addParams(Map<String, String> params) {
          return params;
     }
}
