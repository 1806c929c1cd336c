// Stand-in for the live player SDK (not served): only the members this app calls.
package com.lecloud.sdk.videoview;

import android.os.Bundle;

import java.util.LinkedHashMap;

public interface VideoViewListener {
	void onStateResult(int event, Bundle bundle);

	String onGetVideoRateList(LinkedHashMap<String, String> map);
}
