/*
 * Plain record with public fields. LiveActivityManager reads needRecord, activityState and
 * endTime, and livesInfos starts as an empty list.
 */
package com.letv.recorder.bean;

import java.util.ArrayList;

/** A live activity as the activity-info service describes it. Times are epoch seconds. */
public class RecorderInfo {
	public String activityId;
	public String liveNum;
	public String activityName;
	public String playerPageUrl;
	public String description;
	public String coverImgUrl;
	public long startTime;
	public long endTime;
	public int needRecord;
	public int activityState;
	public ArrayList<LivesInfo> livesInfos = new ArrayList<LivesInfo>();
}
