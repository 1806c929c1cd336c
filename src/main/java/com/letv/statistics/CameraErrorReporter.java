/*
 * Sends lifecycle reports for one push session and uploads the local log file. An instance keeps
 * one PlayerStats that startReport fills with URL parts, device data and a fresh uuid.
 * reportPushState, reportHeartbeat, stopReport and onPushStopped then overwrite its status and
 * timing fields and hand it to a new upload task whose listener only logs non-200 replies. The
 * static side shares one ErrorLogInfo: startReport replaces it and stores URL parts and the state
 * label, and sendLogFile adds device data and uploads the file at LeLog.getPath(). startReport
 * should run first, since later reports reuse the uuid, URL fields and time it sets.
 */
package com.letv.statistics;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.letv.errlog.fields.DefaultFields;
import com.letv.errlog.fields.DeviceErrorFields;
import com.letv.errlog.fields.ErrorDetailFields;
import com.letv.errlog.fields.StreamStatsFields;
import com.letv.errlog.fields.TypeFields;
import com.letv.errlog.upload.ErrorLogInfo;
import com.letv.errlog.upload.ErrorLogUploadTask;
import com.letv.recorder.bean.CameraParams;
import com.letv.recorder.callback.LetvRecorderCallback;
import com.letv.recorder.util.LeLog;
import com.letv.recorder.util.LogTarget;
import com.letv.recorder.util.MD5Utls;
import com.letv.recorder.util.NetworkUtils;
import com.letv.recorder.util.SystemUtils;

import java.util.Date;

public final class CameraErrorReporter {
    /**
     * Log-upload metadata shared by all instances; because startReport replaces it, a later
     * sendLogFile carries the URL, domain, stream name and state label of the most recent session.
     */
    private static ErrorLogInfo sharedData = new ErrorLogInfo();
    /**
     * When set, onPushFailed() and reportError() upload the local log with no callback.
     */
    private static boolean flushPending = false;
    /**
     * Each report creates a new task and stores it in its field here, so each field references
     * only the newest task of that kind.
     */
    private DeviceErrorFields startTask;
    private ErrorDetailFields runTask;
    private StreamStatsFields heartbeatTask;
    private TypeFields stopTask;
    private DefaultFields endTask;
    /**
     * The single model reused by every report of this instance; each report changes some fields
     * and keeps the rest, so an error code set by one reportPushState still appears in later
     * heartbeats.
     */
    private PlayerStats dataModel;
    private Context context;
    /**
     * Wall-clock ms of the latest reportPushState; heartbeats measure tpushtime from it, and while
     * it is still 0 that value equals the current epoch time.
     */
    private long lastRunTime = 0;

    public CameraErrorReporter(Context context) {
        this.context = context;
        this.dataModel = new PlayerStats();
        this.lastRunTime = 0;
    }

    /**
     * Fills sharedData with SDK and device details, starts an upload of the log at LeLog.getPath()
     * and returns the uuid held by sharedData. With no log path it returns an empty string and
     * reports code -1 to a non-null callback.
     */
    public static String sendLogFile(LetvRecorderCallback callback) {
        LeLog.d("上传本地日志文件");
        if (TextUtils.isEmpty(LeLog.getPath())) {
            String result = "没有本地日志文件:" + LeLog.getPath();
            LeLog.w(result);
            if (callback == null) {
                LeLog.w("callback 为空？不需要知道文件是否上传成功？");
            } else {
                callback.onFailed(-1, "没有本地日志文件:" + LeLog.getPath());
            }
            return "";
        }
        sharedData.setVersion(SystemUtils.getSDKVersion());
        sharedData.setTime(System.currentTimeMillis());
        sharedData.setPackageName(SystemUtils.getPackageName());
        sharedData.setManufacture(SystemUtils.getPhoneName());
        sharedData.setDevice(SystemUtils.getPhoneType());
        sharedData.setCpu(SystemUtils.getCPUTypeOne());
        sharedData.setOs("Android" + SystemUtils.getSystemSDK());
        sharedData.setLogFilePath(LeLog.getPath());
        ErrorLogUploadTask errorLogTask = new ErrorLogUploadTask(sharedData);
        errorLogTask.setMode(2);
        errorLogTask.setListener(new UploadCallback(callback));
        // Log writing is banned before start() so the file is not written while it is sent;
        // UploadCallback lifts the ban as its first step when the result arrives.
        LeLog.setBanWrite(true);
        errorLogTask.start();
        return sharedData.getUuid();
    }

    public static void onPushFailed() {
        if (flushPending) {
            sendLogFile(null);
        }
    }

    public static void reportError() {
        onPushFailed();
    }

    /**
     * The flag is static, so one call changes the behaviour of onPushFailed and reportError for
     * every reporter; it starts as false.
     */
    public static void setAutoUpdateLogFile(boolean flush) {
        flushPending = flush;
    }

    /**
     * Marks the session as ended, stamps the time and sends the model; a failed send is only
     * logged, by EndCallback.
     */
    public final synchronized void onPushStopped() {
        this.dataModel.setStatus("end");
        this.dataModel.setTime(new Date().getTime());
        this.endTask = new DefaultFields(this.dataModel);
        this.endTask.setMode(0);
        LeLog.d(LogTarget.KLogConsoleOnly, "Statistics", "发送end状态" + this.dataModel.toString());
        this.endTask.setListener(new EndCallback(this));
        this.endTask.execute();
    }

    /**
     * Copies one sample of encoder and upload counters, the network type and the carrier into the
     * model with status heartbeat, then sends it. tpushtime counts from the last reportPushState:
     * a run report at 10000 ms and a heartbeat at 13000 ms give 3000.
     */
    public final synchronized void reportHeartbeat(int fps, int dropFrames, int frameInBuf, long bufSize, long aByteInBuf, long uploadbps, long uploadByte, long lossByte, int dropRate, int bitrateLevel) {
        this.dataModel.setStatus("heartbeat");
        this.dataModel.setFrame(fps);
        this.dataModel.setLossFrame(dropFrames);
        this.dataModel.setFrameInBuf(frameInBuf);
        this.dataModel.setActualbufsize(bufSize);
        this.dataModel.setVByteInBuf(bufSize);
        this.dataModel.setAByteInBuf(aByteInBuf);
        this.dataModel.setUploadbps(uploadbps);
        this.dataModel.setUploadBytes(uploadByte);
        this.dataModel.setLossBytes(lossByte);
        this.dataModel.setBrakeRate(dropRate);
        // The bitrate level is stored in the filterName field.
        this.dataModel.setFilterName(bitrateLevel);
        this.dataModel.setTime(new Date().getTime());
        this.dataModel.setTpushtime(new Date().getTime() - this.lastRunTime);
        this.dataModel.setNt(NetworkUtils.getNetType(this.context));
        this.dataModel.setCarrier(NetworkUtils.getNetCarrier(this.context));
        LeLog.d(LogTarget.KLogConsoleOnly, "Statistics", "发送heartbeat状态" + this.dataModel.toString());
        this.heartbeatTask = new StreamStatsFields(this.dataModel);
        this.heartbeatTask.setMode(0);
        this.heartbeatTask.setListener(new HeartbeatCallback(this));
        this.heartbeatTask.execute();
    }

    /**
     * Sends a run report with the encoder type and server address. An error code and message are
     * written only when errorcode is non-zero, so a call with 0 leaves any earlier error in the
     * model.
     */
    public final synchronized void reportPushState(int encType, String sip, int errorcode, String errorMessage) {
        this.dataModel.setStatus("run");
        this.dataModel.setEncType(encType);
        this.dataModel.setSip(sip);
        if (errorcode != 0) {
            this.dataModel.setErrorcode(String.valueOf(errorcode));
            this.dataModel.setErrorMessage(errorMessage);
        }
        // time still holds the previous report's stamp here, so pushTime is the gap since that
        // report of any status: start at 1000 ms and run at 1500 ms give 500. It must be computed
        // before the next line overwrites time.
        this.dataModel.setPushTime(new Date().getTime() - this.dataModel.getTime());
        this.dataModel.setTime(new Date().getTime());
        this.dataModel.setNt(NetworkUtils.getNetType(this.context));
        this.lastRunTime = new Date().getTime();
        LeLog.d(LogTarget.KLogConsoleOnly, "Statistics", "发送Run状态" + this.dataModel.toString());
        this.runTask = new ErrorDetailFields(this.dataModel);
        this.runTask.setMode(0);
        this.runTask.setListener(new RunCallback(this));
        this.runTask.execute();
    }

    /**
     * Starts a session: replaces sharedData, parses the push URL, makes a new uuid and sends a
     * start report with device data and the camera's resolution and video bitrate. land picks one
     * of two state labels. cameraParam is dereferenced without a check, so it must not be null.
     */
    public final void startReport(String url, CameraParams cameraParam, boolean land) {
        int index;
        sharedData = new ErrorLogInfo();
        this.dataModel.setUrl(Uri.encode(url));
        sharedData.setUrl(Uri.encode(url));
        // Path parts after the host: application path segments, then the stream name.
        String[] splitUrl = url.split("\\?")[0].split("/");
        // Example: the text before '?' of a URL with host h and path live/s splits into [scheme:,
        // empty, h, live, s], giving domain h, appName live and streamName s. Path a/b/s gives
        // appName a/b. With exactly four parts (path s only), appName and streamName are both s.
        // Fewer than four parts only logs an error and leaves these fields unchanged.
        if (splitUrl != null && splitUrl.length >= 4) {
            this.dataModel.setDomain(splitUrl[2]);
            sharedData.setDomain(splitUrl[2]);
            if (splitUrl.length == 4) {
                this.dataModel.setAppName(splitUrl[3]);
            } else {
                String appName = "";
                index = 3;
                // Joins segments 3 through length-2, each followed by a slash; the substring below
                // drops the final slash.
                while (index < splitUrl.length - 1) {
                    appName = appName + splitUrl[index] + "/";
                    index++;
                }
                this.dataModel.setAppName(appName.substring(0, appName.length() - 1));
            }
            this.dataModel.setStreamName(splitUrl[splitUrl.length - 1]);
            sharedData.setStreamName(splitUrl[splitUrl.length - 1]);
        } else {
            LeLog.e("推流地址有问题", null);
        }
        // Hashes the domain, stream name, the value from SystemUtils.getPaoneID and the current
        // time. Each startReport therefore yields a new id, which every later report of the
        // session carries.
        this.dataModel.setUuid(MD5Utls.stringToMD5(this.dataModel.getDomain() + this.dataModel.getStreamName() + SystemUtils.getPaoneID() + new Date().getTime()));
        this.dataModel.setTime(new Date().getTime());
        this.dataModel.setVer(SystemUtils.getSDKVersion());
        if (land) {
            this.dataModel.setState("移动直播");
            sharedData.setState("移动直播");
        } else {
            this.dataModel.setState("标准直播");
            sharedData.setState("标准直播");
        }
        this.dataModel.setPack(SystemUtils.getPackageName());
        this.dataModel.setStatus("start");
        this.dataModel.setManufacture(SystemUtils.getPhoneName());
        this.dataModel.setDevice(SystemUtils.getPhoneType());
        this.dataModel.setCpu(SystemUtils.getCPUTypeOne());
        this.dataModel.setOs("Android" + SystemUtils.getSystemSDK());
        this.dataModel.setResolution(cameraParam.getWidth() + "*" + cameraParam.getHeight());
        this.dataModel.setGivenbps((long) cameraParam.getVideoBitrate());
        this.dataModel.resetBufsize();
        LeLog.d(LogTarget.KLogConsoleOnly, "Statistics", "发送Start状态:" + this.dataModel.toString());
        this.startTask = new DeviceErrorFields(this.dataModel);
        this.startTask.setMode(0);
        this.startTask.setListener(new StartCallback(this));
        this.startTask.execute();
    }

    /**
     * Sends a stop report; a type of true is recorded as 0 and false as 1.
     */
    public final synchronized void stopReport(boolean type) {
        this.dataModel.setStatus("stop");
        if (type) {
            this.dataModel.setType(0);
        } else {
            this.dataModel.setType(1);
        }
        this.dataModel.setTime(new Date().getTime());
        LeLog.d(LogTarget.KLogConsoleOnly, "Statistics", "发送Stop状态" + this.dataModel.toString());
        this.stopTask = new TypeFields(this.dataModel);
        this.stopTask.setMode(0);
        this.stopTask.setListener(new StopCallback(this));
        this.stopTask.execute();
    }
}
