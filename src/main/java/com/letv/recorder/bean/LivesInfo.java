/*
 * Plain record with public fields for one entry of RecorderInfo.livesInfos.
 */
package com.letv.recorder.bean;

/** One machine (camera position) of a live activity and its push url; status 0 = usable. */
public class LivesInfo {
	public int machine;
	public int status;
	public String liveId;
	public String streamId;
	public String pushUrl;
}
