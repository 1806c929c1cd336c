// Stand-in for the player SDK's statistics base (the player is not served): only the members
// PlayStatsReporter uses. The stand-in player fills the play state (live id, stream id, customer).
package com.lecloud.sdk.api.stats.reporter;

import android.content.Context;
import android.os.Bundle;

import java.util.UUID;

public class BaseStatsReporter {
	public static class StatsEntity {
		public boolean reportDisabled;
		public long videoLength, progress;
		public int mr, gslbr, joint;

		public boolean isReportDisabled() {
			return reportDisabled;
		}

		public long getVideoLength() {
			return videoLength;
		}

		public long getProgress() {
			return progress;
		}

		public int getMr() {
			return mr;
		}

		public int getGslbr() {
			return gslbr;
		}

		public int getJoint() {
			return joint;
		}
	}

	public static class VideoInfo {
		public String cid, pid, videoId, uu, vu;

		public String getCid() {
			return cid;
		}

		public String getPid() {
			return pid;
		}

		public String getVideoId() {
			return videoId;
		}

		public String getUU() {
			return uu;
		}

		public String getVU() {
			return vu;
		}
	}

	public static class LiveInfo {
		public String liveId, streamId;

		public String getLiveId() {
			return liveId;
		}

		public String getStreamIdByVtype(String vtype) {
			return streamId;
		}
	}

	public static class ActivityInfo {
		public String activityId;

		public String getActivityId() {
			return activityId;
		}
	}

	public static class CustomerInfo {
		public String customerId, userId;

		public String getCustomerId() {
			return customerId;
		}

		public String getUserId() {
			return userId;
		}
	}

	private static final String APP_RUN_ID = UUID.randomUUID().toString();

	protected Context context;
	public StatsEntity statsEntity = new StatsEntity();
	public VideoInfo videoInfo;
	public LiveInfo liveInfo = new LiveInfo();
	public ActivityInfo activityInfo;
	public CustomerInfo vodUserInfo;
	public CustomerInfo liveCustomerInfo = new CustomerInfo();
	public CustomerInfo activityCustomerInfo;
	public String uuid = UUID.randomUUID().toString();
	public String action;
	public int replayType;
	public Bundle playParams = new Bundle();
	public String address;
	public int pr;
	public long playTime;
	public boolean vod;
	public String vtype = "1";

	public boolean isVod() {
		return vod;
	}

	public String getVtype() {
		return vtype;
	}

	public String getAppRunId() {
		return APP_RUN_ID;
	}

	public CustomerInfo getVodUserInfo() {
		return vodUserInfo;
	}

	public CustomerInfo getLiveCustomerInfo() {
		return liveCustomerInfo;
	}

	public CustomerInfo getActivityCustomerInfo() {
		return activityCustomerInfo;
	}

	protected String getCustomerId2() {
		return liveCustomerInfo == null ? "" : liveCustomerInfo.getCustomerId();
	}
}
