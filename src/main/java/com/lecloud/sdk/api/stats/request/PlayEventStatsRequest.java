/*
 * Builds the play-event statistics request by calling BaseStatsRequest with the context, null and
 * the GET method.
 */
package com.lecloud.sdk.api.stats.request;

import android.content.Context;

/** The player statistics request (play event report): BaseStatsRequest with the report's fields as extra params. */
public class PlayEventStatsRequest extends BaseStatsRequest {
	public PlayEventStatsRequest(Context context) {
		super(context, null, "GET");
	}
}
