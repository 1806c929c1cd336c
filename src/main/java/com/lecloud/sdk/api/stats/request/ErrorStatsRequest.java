/*
 * Builds the error-report statistics request by calling BaseStatsRequest with the context, null
 * and the GET method.
 */
package com.lecloud.sdk.api.stats.request;

import android.content.Context;

/** The player statistics request (error report): BaseStatsRequest with the report's fields as extra params. */
public class ErrorStatsRequest extends BaseStatsRequest {
	public ErrorStatsRequest(Context context) {
		super(context, null, "GET");
	}
}
