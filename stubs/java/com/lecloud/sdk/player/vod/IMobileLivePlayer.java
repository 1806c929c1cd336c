// Stand-in for the live player SDK (not served): only the members its video views call.
package com.lecloud.sdk.player.vod;

import com.lecloud.sdk.player.IMediaDataPlayer;

public interface IMobileLivePlayer extends IMediaDataPlayer {
	int startRecordStreamer(String rtmpUrl, String streamName);

	int stopRecordStreamer();
}
