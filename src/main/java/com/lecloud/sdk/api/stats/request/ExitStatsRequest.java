/*
 * Builds the exit-report statistics request by calling BaseStatsRequest with the context, null and
 * the GET method.
 */
package com.lecloud.sdk.api.stats.request;

import android.content.Context;

/** The player statistics request (exit report): BaseStatsRequest with the report's fields as extra params. */
public class ExitStatsRequest extends BaseStatsRequest {
	public ExitStatsRequest(Context context) {
		super(context, null, "GET");
	}
}
