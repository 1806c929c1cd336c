/*
 * Mutable snapshot of one push session that the reporter fills step by step and the upload tasks
 * read. It holds the URL parts and uuid from the start report, device data, run-time error and
 * server data, and per-heartbeat counters; status names the report it was last prepared for.
 * Several getters are named differently from their fields: getServerIp returns sip, getNetType
 * returns nt, getTotalPushTime returns tpushtime, and getVideoBytesInBuf and getAudioBytesInBuf
 * return vByteInBuf and aByteInBuf.
 */
package com.letv.statistics;

import java.io.Serializable;

public final class PlayerStats implements Serializable {
    private String url;
    private String domain;
    /**
     * All path segments between the host and the stream name, joined with slashes.
     */
    private String appName;
    private String streamName;
    private String uuid;
    /**
     * Epoch ms of the latest report prepared with this model; reportPushState derives pushTime
     * from its previous value before replacing it.
     */
    private long time;
    private String ver;
    /**
     * One of two labels chosen by startReport's land flag; the same label is also written to the
     * shared log-upload data.
     */
    private String state;
    /**
     * Application package name, set once per session by startReport.
     */
    private String pack;
    /**
     * CameraErrorReporter sets this to start, run, heartbeat, stop or end before each send.
     */
    private String status;
    private String manufacture;
    private String device;
    private String cpu;
    private String os;
    /**
     * Decimal text of a non-zero error code; it stays null until the first error report and is
     * never cleared by a later successful one.
     */
    private String errorcode;
    private String errorMessage;
    private int retryCount;
    private int encType;
    /**
     * Server address passed to reportPushState.
     */
    private String sip;
    /**
     * Gap in ms between the previous report and the latest run report.
     */
    private long pushTime;
    /**
     * Network type text, refreshed on run and heartbeat reports.
     */
    private String nt;
    /**
     * Width and height joined by '*', for example 1280*720 for a 1280x720 camera.
     */
    private String resolution;
    /**
     * Carrier name, refreshed only on heartbeat reports.
     */
    private String carrier;
    /**
     * Configured video bitrate from CameraParams, widened to long.
     */
    private long givenbps;
    private int frame;
    private int lossFrame;
    private int frameInBuf;
    /**
     * Changed only by resetBufsize, which sets 1000; there is no setter.
     */
    private long bufsize;
    private long actualbufsize;
    private long vByteInBuf;
    private long aByteInBuf;
    private long uploadbps;
    private long uploadBytes;
    /**
     * Holds the bitrate level given to reportHeartbeat.
     */
    private int filterName;
    /**
     * Time in ms since the latest run report, as computed by reportHeartbeat.
     */
    private long tpushtime;
    /**
     * 0 or 1, from the flag passed to stopReport.
     */
    private int type;
    /**
     * lossBytes and brakeRate have no getters; within this class only toString reads them.
     */
    private long lossBytes;
    private int brakeRate;

    public final int getFrameInBuf() {
        return this.frameInBuf;
    }

    public final void setFrameInBuf(int frameInBuf) {
        this.frameInBuf = frameInBuf;
    }

    public final long getBufSize() {
        return this.bufsize;
    }

    /**
     * startReport calls this for each new session, so every session starts with a buffer size of
     * 1000.
     */
    public final void resetBufsize() {
        this.bufsize = 1000L;
    }

    public final long getActualBufSize() {
        return this.actualbufsize;
    }

    public final void setActualbufsize(long actualbufsize) {
        this.actualbufsize = actualbufsize;
    }

    public final long getVideoBytesInBuf() {
        return this.vByteInBuf;
    }

    public final void setVByteInBuf(long vByteInBuf) {
        this.vByteInBuf = vByteInBuf;
    }

    public final long getAudioBytesInBuf() {
        return this.aByteInBuf;
    }

    public final void setAByteInBuf(long aByteInBuf) {
        this.aByteInBuf = aByteInBuf;
    }

    public final long getUploadBps() {
        return this.uploadbps;
    }

    public final void setUploadbps(long uploadbps) {
        this.uploadbps = uploadbps;
    }

    public final long getUploadBytes() {
        return this.uploadBytes;
    }

    public final void setUploadBytes(long uploadBytes) {
        this.uploadBytes = uploadBytes;
    }

    public final int getFilterName() {
        return this.filterName;
    }

    public final void setFilterName(int filterName) {
        this.filterName = filterName;
    }

    public final long getTotalPushTime() {
        return this.tpushtime;
    }

    public final void setTpushtime(long tpushtime) {
        this.tpushtime = tpushtime;
    }

    public final int getType() {
        return this.type;
    }

    public final void setType(int type) {
        this.type = type;
    }

    public final void setLossBytes(long lossBytes) {
        this.lossBytes = lossBytes;
    }

    public final void setBrakeRate(int brakeRate) {
        this.brakeRate = brakeRate;
    }

    public final void setFrame(int frame) {
        this.frame = frame;
    }

    public final void setLossFrame(int lossFrame) {
        this.lossFrame = lossFrame;
    }

    public final void setNt(String nt) {
        this.nt = nt;
    }

    public final void setCarrier(String carrier) {
        this.carrier = carrier;
    }

    public final long getPushTime() {
        return this.pushTime;
    }

    public final String getServerIp() {
        return this.sip;
    }

    public final void setSip(String sip) {
        this.sip = sip;
    }

    public final String getUrl() {
        return this.url;
    }

    public final void setUrl(String url) {
        this.url = url;
    }

    public final String getDomain() {
        return this.domain;
    }

    public final void setDomain(String domain) {
        this.domain = domain;
    }

    public final String getAppName() {
        return this.appName;
    }

    public final void setAppName(String appName) {
        this.appName = appName;
    }

    public final String getStreamName() {
        return this.streamName;
    }

    public final void setStreamName(String streamName) {
        this.streamName = streamName;
    }

    public final String getUuid() {
        return this.uuid;
    }

    public final void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public final long getTime() {
        return this.time;
    }

    public final void setTime(long time) {
        this.time = time;
    }

    public final String getVer() {
        return this.ver;
    }

    public final void setVer(String ver) {
        this.ver = ver;
    }

    public final String getState() {
        return this.state;
    }

    public final void setState(String state) {
        this.state = state;
    }

    public final String getPack() {
        return this.pack;
    }

    public final void setPack(String pack) {
        this.pack = pack;
    }

    public final String getStatus() {
        return this.status;
    }

    public final void setStatus(String status) {
        this.status = status;
    }

    public final String getManufacture() {
        return this.manufacture;
    }

    public final void setManufacture(String manufacture) {
        this.manufacture = manufacture;
    }

    public final String getDevice() {
        return this.device;
    }

    public final void setDevice(String device) {
        this.device = device;
    }

    public final String getCpu() {
        return this.cpu;
    }

    public final void setCpu(String cpu) {
        this.cpu = cpu;
    }

    public final String getOs() {
        return this.os;
    }

    public final void setOs(String os) {
        this.os = os;
    }

    public final String getErrorCode() {
        return this.errorcode;
    }

    public final void setErrorcode(String errorcode) {
        this.errorcode = errorcode;
    }

    public final String getErrorMessage() {
        return this.errorMessage;
    }

    public final void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public final int getRetryCount() {
        return this.retryCount;
    }

    public final int getEncType() {
        return this.encType;
    }

    public final void setEncType(int encType) {
        this.encType = encType;
    }

    public final String getNetType() {
        return this.nt;
    }

    public final String getResolution() {
        return this.resolution;
    }

    public final void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public final String getCarrier() {
        return this.carrier;
    }

    public final long getGivenBps() {
        return this.givenbps;
    }

    public final void setGivenbps(long givenbps) {
        this.givenbps = givenbps;
    }

    public final int getFrame() {
        return this.frame;
    }

    public final int getLossFrame() {
        return this.lossFrame;
    }

    public final void setPushTime(long pushTime) {
        this.pushTime = pushTime;
    }

    /**
     * Lists every field under the label StatisticsDataModel; the reporter writes this text to its
     * debug log before each send.
     */
    @Override
    public final String toString() {
        return "StatisticsDataModel{url='" + this.url + '\'' + ", domain='" + this.domain + '\'' + ", appName='" + this.appName + '\'' + ", streamName='" + this.streamName + '\'' + ", uuid='" + this.uuid + '\'' + ", time=" + this.time + ", ver='" + this.ver + '\'' + ", state='" + this.state + '\'' + ", pack='" + this.pack + '\'' + ", status='" + this.status + '\'' + ", manufacture='" + this.manufacture + '\'' + ", device='" + this.device + '\'' + ", cpu='" + this.cpu + '\'' + ", os='" + this.os + '\'' + ", errorcode='" + this.errorcode + '\'' + ", errorMessage='" + this.errorMessage + '\'' + ", retryCount=" + this.retryCount + ", encType=" + this.encType + ", sip='" + this.sip + '\'' + ", pushTime=" + this.pushTime + ", nt='" + this.nt + '\'' + ", resolution='" + this.resolution + '\'' + ", carrier='" + this.carrier + '\'' + ", givenbps=" + this.givenbps + ", frame=" + this.frame + ", lossFrame=" + this.lossFrame + ", frameInBuf=" + this.frameInBuf + ", bufsize=" + this.bufsize + ", actualbufsize=" + this.actualbufsize + ", vByteInBuf=" + this.vByteInBuf + ", aByteInBuf=" + this.aByteInBuf + ", uploadbps=" + this.uploadbps + ", uploadBytes=" + this.uploadBytes + ", filterName=" + this.filterName + ", tpushtime=" + this.tpushtime + ", type=" + this.type + ", lossBytes=" + this.lossBytes + ", brakeRate=" + this.brakeRate + '}';
    }
}
