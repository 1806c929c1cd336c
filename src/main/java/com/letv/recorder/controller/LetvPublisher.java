/*
 * Extends Publisher with a lookup of machine entries for an activity and switching of the push URL
 * between them. init stores the activity id, user id and secret key in statics that handleMachine
 * needs before it starts a LiveInfoFetcher, and selectMachine then reads recorderInfo. stopPublish
 * cancels the fetch and drops recorderInfo, while release also clears the credentials and the
 * shared instance.
 */
package com.letv.recorder.controller;

import android.text.TextUtils;

import com.letv.recorder.request.publish.LiveInfoFetcher;
import com.letv.recorder.bean.LivesInfo;
import com.letv.recorder.bean.RecorderInfo;
import com.letv.recorder.callback.LetvRecorderCallback;
import com.letv.recorder.util.LeLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class LetvPublisher extends Publisher {

	/**
	 * activityId
	 */
	private static String activityId;
	/**
	 * 机位数据
	 */
	RecorderInfo recorderInfo;
	/**
	 * 机位请求客户端
	 */
	private LiveInfoFetcher machineClient;
	/**
	 * userId
	 */
	private static String userId;
	/**
	 * secretKey
	 */
	private static String secretKey;

	/**
	 * 获取 LetvPublisher 实例化对象
	 */
	public static LetvPublisher getInstance() {
		// The instance slot comes from the superclass; an instance of another type found there is
		// dropped with a warning and replaced.
		if (null != instance && !(instance instanceof LetvPublisher)) {
			LeLog.w("程序错误....，这里不合理的逻辑需要优化它");
			instance = null;
		}
		if (null == instance) {
			synchronized (LetvPublisher.class) {
				if (null == instance) {
					instance = new LetvPublisher();
					mobileMode = false;
				}
			}
		}
		return (LetvPublisher) instance;
	}

	/**
	 * 
	 * @param activityId
	 *            活动ID
	 * @param userId
	 *            用户ID
	 * @param secretKey
	 *            秘钥key
	 * 
	 *            应当在正式使用之前，调用这行代码
	 */
	public static void init(String activityId, String userId, String secretKey) {
		LetvPublisher.userId = userId;
		LetvPublisher.secretKey = secretKey;
		LetvPublisher.activityId = activityId;
	}

	/**
	 * @param callback
	 *            机位回调
	 */
	public void handleMachine(
			final LetvRecorderCallback<ArrayList<LivesInfo>> callback) {
		// If any credential is null or empty, this only logs a warning and the callback is not
		// called.
		if (TextUtils.isEmpty(activityId) || TextUtils.isEmpty(userId)
				|| TextUtils.isEmpty(secretKey)) {
			LeLog.w("请注意你是否调用过LetvPublisher.init()方法？？");
		} else {

			LeLog.d("handleMachine,活动ID:" + activityId);
			LeLog.d("handleMachine,用户ID:" + userId);
			LeLog.d("handleMachine,secretKey:" + "******");
			LeLog.d("handleMachine,时间:"
					+ new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
							.format(new Date()));
			machineClient = new LiveInfoFetcher();
			machineClient.start(userId, secretKey, activityId,
					new PublishCallback(this, callback));
		}
	}

	@Override
	public void release() {
		super.release();
		if (machineClient != null) {
			this.machineClient.cancel();
			this.machineClient = null;
		}
		if (recorderInfo != null) {
			this.recorderInfo = null;
		}
		// The credentials are static, so init must run again before the next handleMachine; the
		// null instance makes getInstance build a new object.
		this.activityId = null;
		this.userId = null;
		this.secretKey = null;
		this.instance = null;
	}

	/**
	 * 选择机位推流,这方法在已经开始推流的时候，从机位A切换到机位B
	 * 
	 * @param index
	 *            机位下标
	 */
	public boolean selectMachine(int index) {
		boolean canSwitchMc = false;
		// Needs recorderInfo to be filled and index to be inside its list, or this throws. Only an
		// entry with status 0 changes the URL; the log counts from one, so index 0 appears as 1.
		LivesInfo machineInfo = recorderInfo.livesInfos.get(index);
		if (machineInfo.status == 0) {
			setUrl(machineInfo.pushUrl);
			canSwitchMc = true;
		}
		LeLog.d("选择机位，当前选择机位：" + (index + 1) + ";选择机位"
				+ (canSwitchMc ? "成功" : "失败"));
		return canSwitchMc;
	}

	/**
	 * 停止推流，销毁资源
	 */
	@Override
	public void stopPublish() {
		super.stopPublish();
		if (machineClient != null) {
			machineClient.cancel();
			machineClient = null;
		}
		if (recorderInfo != null) {
			recorderInfo = null;
		}
	}
}
